/*
 * A popup with a button that sends a support email for the current user, labeled with the support
 * address for the session's store channel. The default constructor opens a smaller popup. The
 * boolean constructor opens a larger one that, when true, adds a password-recovery description row
 * across both columns above the contact row.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;

public class SupportContactScene extends TablePopupScene {
	private boolean forgotPassword = false;

	public SupportContactScene() {
		super(0.55f * GameConfig.scaledWidth, 0.4f * GameConfig.viewportHeight);
		this.forgotPassword = false;
	}

	public SupportContactScene(boolean forgotPassword) {
		super(0.75f * GameConfig.scaledWidth, 0.75f * GameConfig.viewportHeight);
		this.forgotPassword = forgotPassword;
	}

	@Override
	public void create() {
		super.create();
		Actor supportEmailButton;
		if (Game.sessionApi.store == RunConfig.StoreChannel.BazaarCafe) {
			supportEmailButton = Game.uiController.createTextButtonLarge("support@partner-store.example");
		} else {
			supportEmailButton = Game.uiController.createTextButtonLarge("support@game-studio.example");
		}
		supportEmailButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor buttonx) {
				String userName = Game.profile.getUserName();
				// A player without a user name is sent with the placeholder name instead.
				userName = userName == null ? "unregistered-user" : userName;
				Game.sessionApi.sendEmailSupport(userName);
			}
		});
		
		if (forgotPassword) {
			 table.row();
			 table.add(
					 Game.uiController.createNormalLabel(Game.tModel.forgotpass_des, 1, true)
					 ).colspan(2).fill();
			 table.row();
		}
		table.add(Game.uiController.createNormalLabel(Game.tModel.contact_support_email));
		table.add(supportEmailButton);
		// Focus starts on the email button, so the navigator selects it when the popup opens.
		navigator.focusActor(supportEmailButton);
	}
}
