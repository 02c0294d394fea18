/*
 * Online battle stage whose pause dialog logs the pause and then the player's choice. A yes answer
 * goes to a BattleArenaScene built with true.
 */
package com.talvovex.slark.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.scenes.BattleArenaScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.utils.ResourceCollector;

public class OnlineBotBattle extends IngameStage {

	private PickData[] pickDatas;

	public OnlineBotBattle(Batch batch, PickData pickData, PickData[] pickDatas, BattleContext battleContext) {
		super(batch, pickData, battleContext);
		this.pickDatas = pickDatas;
	}

	/**
	 * Covers every entry of pickDatas, not only the player's pick, so previews for all of them are
	 * loaded.
	 */
	public PointerGroup createResources() {
		PointerGroup group = new PointerGroup();
		ResourceCollector.addAllPickPreviewResources(group, pickDatas);
		return group;
	}

	@Override
		public boolean pause() {
		AnalyticsLogger.logServerBossBattlePause();
		Game.sceneManager.pushResultScene(
				new YesNoDialogScene(
						Game.tModel.quit_online_battle,
						Game.tModel.quit_online_battle_description),
				new Listener2<Boolean>() {
					@Override
					public void accept(Object sender, Boolean arg) {
						if (arg) {
							Game.sceneManager.gotoScene(new BattleArenaScene(true));
							AnalyticsLogger.logServerBossBattlePauseQuit();
						} else {
							AnalyticsLogger.logServerBossBattlePauseBack();
						}
					}
				});
		// The parent's pause runs after the dialog is pushed, and its result is returned.
		// TotalDamageQuitBattle replaces this whole method.
		return super.pause();
	}

}
