/*
 * Opens a yes/no confirmation dialog when the game-services sign-out button is tapped. The answer
 * goes to a LogoutConfirmListener built with this listener, which uses it to reach the menu scene,
 * the services object and the runnable that slides the game-services panel.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import base.BaseGameServices;

class GameServicesLogoutListener extends ClickListener {

	final MainMenuScene scene;
	final BaseGameServices services;
	final Runnable runnable;

	GameServicesLogoutListener(MainMenuScene scene, BaseGameServices services,
			Runnable runnable) {
		this.scene = scene;
		this.services = services;
		this.runnable = runnable;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		Game.sceneManager.pushResultScene(new YesNoDialogScene(
				Game.tModel.logout_game_services_title,
				Game.tModel.logout_game_services_description),
				new LogoutConfirmListener(this));
	}

}
