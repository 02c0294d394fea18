/*
 * Handles a tap on a pack button in the map preview by creating a BattleStartTask that reads this
 * listener's scene and pack.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsPack;
import com.talvovex.slark.dynamic.DynamicIndex.IapAds.IapAdsShow.IapAdsShowButton;
import com.talvovex.slark.scenes.basic.LoadingScene;

class StartBattleListener extends ChangeListener {

	final MapPreviewScene scene;
	final IapAdsPack pack;
	final IapAdsShowButton buttonData;

	StartBattleListener(MapPreviewScene scene, IapAdsPack pack,
			IapAdsShowButton buttonData) {
		this.scene = scene;
		this.pack = pack;
		this.buttonData = buttonData;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		LoadingScene loadingScene = new LoadingScene(Game.tModel.connecting);
		BattleStartTask task = new BattleStartTask(this, Game.core,
				loadingScene);

		// When the reward is already claimed, the purchase and the connecting scene are skipped
		// and the task is marked successful and scheduled at once. Otherwise the connecting scene
		// is shown and the task receives the purchase result.
		if (GameConfig.isRewardClaimed) {
			task.success = true;
			task.schedule();
		} else {
			Game.sceneManager.pushScene(loadingScene);
			Game.sessionApi.purchase(buttonData.pack, pack.cash, task);
		}
	}
}
