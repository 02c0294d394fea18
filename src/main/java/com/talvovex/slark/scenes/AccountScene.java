/*
 * Builds an account popup with change-password, log-out and delete-account buttons. Each button's
 * handler closes this popup and then pushes its own follow-up scene, and the log-out handler also
 * records an analytics event. The delete button is only shown and reachable by focus navigation
 * when the profile language is English.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;

public class AccountScene extends TablePopupScene {
	
	public AccountScene() {
		// Sized as a share of the configured screen: 65% of the scaled width and 55% of the
		// viewport height.
		super(GameConfig.scaledWidth * 0.65f, GameConfig.viewportHeight * 0.55f);
	}
	
	@Override
	public void create() {
		super.create();
		
		Actor changePasswordBtn = Game.uiController.createTextButton(Game.tModel.change_password);
		Actor logOutBtn = Game.uiController.createTextButton(Game.tModel.log_out);
		Actor deleteAccountBtn = Game.uiController.createTextButton("Delete game account");
		
		changePasswordBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Closing happens before the push, so the follow-up scene is pushed with this
				// popup already closed.
				AccountScene.this.close();
				Game.sceneManager.pushScene(new ChangePasswordScene());
			}
		});
		navigator.addFocusable(changePasswordBtn);
		
		logOutBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AccountScene.this.close();
				Game.sceneManager.pushScene(new LogOutScene());
				AnalyticsLogger.logLogoutClick();
			}
		});
		navigator.addFocusable(logOutBtn);
		
		deleteAccountBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AccountScene.this.close();
				Game.sceneManager.pushScene(new DeleteAccountScene());
			}
		});
		// The delete button is built and given a listener for every language, but only English
		// adds it to focus navigation here and to the table below, so in other languages it stays
		// off screen.
		if (Game.profile.language == RunConfig.Language.English) {
			navigator.addFocusable(deleteAccountBtn);
		}
		
		// All buttons share a width of 250; the larger 70 gap sets the delete button apart from
		// the other two.
		table.add(changePasswordBtn).width(250).fill().spaceBottom(30).row();
		table.add(logOutBtn).width(250).fill().spaceBottom(70).row();
		
		if (Game.profile.language == RunConfig.Language.English) {
			table.add(deleteAccountBtn).width(250).height(30).fill();
		}
	}
	
}
