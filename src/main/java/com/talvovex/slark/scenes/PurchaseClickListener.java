/*
 * Starts a purchase when the scene's buy button fires a change event. It disables the button and
 * builds a PurchaseCallback that carries a new loading scene. If GameConfig.isRewardClaimed is
 * set, the callback is marked successful and scheduled at once. Otherwise the loading scene is
 * pushed and sessionApi is asked to buy the scene's heroId at priceValue.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.basic.LoadingScene;

class PurchaseClickListener extends ChangeListener {
	final SpecialEventWatchAdsScene scene;
	final TextButton button;
	final Table watchRow;

	PurchaseClickListener(SpecialEventWatchAdsScene scene, TextButton button, Table watchRow) {
		super();
		this.scene = scene;
		this.button = button;
		this.watchRow = watchRow;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// Disabled before the request so a second click can't start another purchase;
		// PurchaseCallback re-enables it only on failure.
		button.setDisabled(true);
		LoadingScene loading = new LoadingScene(Game.tModel.connecting);
		PurchaseCallback callback = new PurchaseCallback(PurchaseClickListener.this,
				Game.core, loading);
		if (GameConfig.isRewardClaimed) {
			callback.success = true;
			callback.schedule();
		} else {
			Game.sceneManager.pushScene(loading);
			Game.sessionApi.purchase(scene.heroId, scene.priceValue, callback);
		}
	}
}
