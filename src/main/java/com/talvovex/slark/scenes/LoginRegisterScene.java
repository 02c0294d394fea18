/*
 * Shows a popup with two pages, a login form and a register form, built by the same createForm.
 * Pressing submit runs local checks and then validateAndSubmit, which disables the button and
 * sends the request. A login first goes through a game-version check; a register is sent directly.
 * The shared HttpCallback routes the reply to handleLoginResult or handleRegisterResult. On
 * success, saveUserSession stores the profile and preferences, the popup closes and onSuccess
 * runs. Callbacks are tied to actorStage, which updateScene advances, handleBack drains and
 * dispose releases.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.StateListener;
import com.talvovex.slark.http.model.UserLogInResultHttp;
import com.talvovex.slark.http.model.UserSignInResultHttp;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.Toast2;

import java.util.Arrays;
import java.util.List;

public class LoginRegisterScene extends TablePopupScene {
	// ------------------------------------------------------------------------
	// CONSTANT
	// ------------------------------------------------------------------------
	private final List<String> weakPasswords = Arrays.asList(
		"123", "123456", "abc", "abcdef", "abcxyz", "password"
	);

	// ------------------------------------------------------------------------
	// ATTRIBUTE
	// ------------------------------------------------------------------------
	private final TaskExecutor actorStage = new TaskExecutor();
	/**
	 * Passed by both shorter constructors as true; create() reads it once.
	 */
	private final boolean showTabOnCreate;
	/**
	 * May be null; each success path checks for null before running it.
	 */
	private final Runnable onSuccess;
	/**
	 * Assigned in create(); the switch-mode listeners call it, so forms are only usable after
	 * create().
	 */
	private PageSwitcher tabPane;

	// ------------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------------
	public LoginRegisterScene(boolean showTabOnCreate, Runnable onSuccess) {
		// The popup is 60% of the viewport's width and 80% of its height.
		super(GameConfig.viewportWidth * 0.6f, GameConfig.viewportHeight * 0.8f);
		this.showTabOnCreate = showTabOnCreate;
		this.onSuccess = onSuccess;
	}
	
	public LoginRegisterScene(Runnable onSuccess) {
		this(true, onSuccess);
	}
	
	public LoginRegisterScene() {
		this(true, null);
	}

	// ------------------------------------------------------------------------
	// PRIVATE
	// ------------------------------------------------------------------------
	private Actor createForm(final boolean isRegister) {
		// 1 Title
		Label title = Game.uiController.createNormalLabel(isRegister ? Game.tModel.register : Game.tModel.log_in);

		// 2 Username
		Label userNameLbl = Game.uiController.createNormalLabel(Game.tModel.user_name_colon);
		final TextField userNameTxt = Game.uiController.createTextField();
		String prevUsername = Game.sessionApi.getUserNameInPreferences();
		// The saved username is filled in only when a user id other than 0 is also stored in
		// preferences.
		if(Game.sessionApi.getUserIdInPreferences() != 0 && prevUsername != null) {
			userNameTxt.setText(prevUsername);
		}
		userNameTxt.setMessageText(Game.tModel.user_name);

		// 3 Password
		Label passwordLbl = Game.uiController.createNormalLabel(Game.tModel.password_colon);
		final TextField passwordTxt = Game.uiController.createTextField();
		passwordTxt.setPasswordCharacter('*');
		passwordTxt.setPasswordMode(true);
		passwordTxt.setMessageText(Game.tModel.password);

		// 4 Re type Password
		Label retypePasswordLbl;
		// The retype label and field exist only on the register form; on the login form both stay
		// null.
		if (isRegister)
			retypePasswordLbl = Game.uiController.createNormalLabel(Game.tModel.retype_password_colon);
		else
			retypePasswordLbl = null;
		final TextField retypePasswordTxt;
		if (isRegister)
			retypePasswordTxt = Game.uiController.createTextField();
		else
			retypePasswordTxt = null;
		if (retypePasswordTxt != null) {
			retypePasswordTxt.setPasswordCharacter('*');
			retypePasswordTxt.setPasswordMode(true);
			retypePasswordTxt.setMessageText(Game.tModel.retype_password);
		}

		// Layout
		{
			Table table = Game.uiController.createTable();
			// On the register form only, a note spanning both columns sits above the inputs.
			if (isRegister) {
				Label noteLbl = Game.uiController.createNormalLabel(Game.tModel.user_name_can_only, Align.center, true);
				table.add(noteLbl).colspan(2).fill();
				table.row().spaceTop(15);
			}
			table.add(userNameLbl).right();
			table.add(userNameTxt).spaceLeft(10).width(200);
			navigator.addFocusable(userNameTxt);
			// The username field is focused first. Because both forms are built in create(), the
			// register form's field is the last one given focus.
			navigator.focusActor(userNameTxt);

			table.row().spaceTop(10);
			table.add(passwordLbl).right();
			table.add(passwordTxt).spaceLeft(5).width(200);
			navigator.addFocusable(passwordTxt);

			if (isRegister) {
				table.row().spaceTop(5);
				table.add(retypePasswordLbl).right();
				table.add(retypePasswordTxt).spaceLeft(5).width(200);
				navigator.addFocusable(retypePasswordTxt);
			}

			final Button submitButton = Game.uiController.createTextButtonLarge(isRegister ? Game.tModel.register : Game.tModel.log_in);
			Actor switchModeButton = Game.uiController.createTextButtonLarge(isRegister ? Game.tModel.log_in : Game.tModel.register);

			Table content = Game.uiController.createTable();
			content.add(title).colspan(2);
			content.row().spaceTop(5);
			content.add(table).expand().fill().colspan(2);
			content.row().spaceTop(5);
			content.add(submitButton).minSize(170, 60).colspan(2);

			// Only the login form gets the forgot-password button, which pushes a
			// SupportContactScene on top of this popup.
			if (!isRegister) {
				Button btn = Game.uiController.createTextButtonLarge(Game.tModel.forgotpass);
				btn.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushScene(new SupportContactScene(true));
					}
				});
				content.row().spaceTop(50);
				content.add(btn).size(270, 40).colspan(2);
			}

			// Footer
			content.row().spaceTop(40);
			content.add(Game.uiController.createNormalLabel(isRegister ? Game.tModel.already_have_account_tap_to_login : Game.tModel.not_have_account_tap_to_register)).right();
			content.add(switchModeButton).size(150, 40).spaceLeft(5).left();

			// Local checks before submitting, for registration only: matching retyped password
			// first, then a rule that the password is neither the username nor listed in
			// weakPasswords. For example, user "bob" with password "bob" fails the second check.
			// Login skips all of this and goes straight to validateAndSubmit.
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					boolean correct = true;
					if (isRegister) {
						String password = passwordTxt.getText();
						String retypePassword = retypePasswordTxt.getText();
						if (!password.equals(retypePassword)) {
							Toast2.showToast(Game.tModel.mismatch_password);
							correct = false;
						} else if (password.equals(userNameTxt.getText())
							|| weakPasswords.contains(password)) {
							Toast2.showToast(Game.tModel.password_is_not_safe);
							correct = false;
						}
					}
					if (correct) {
						validateAndSubmit(isRegister, userNameTxt, passwordTxt, submitButton);
					}
				}
			};

			Toast2.bindTextInput(userNameTxt,
				Game.tModel.next,
				new Runnable() {
					@Override
					public void run() {
						Toast2.showKeyboard(passwordTxt);
					}
				}
			);
			Toast2.bindPasswordInput(passwordTxt,
				Game.tModel.next,
				new Runnable() {
					@Override
					public void run() {
						// The "next" action on the password field opens the retype keyboard only
						// on the register form, where that field exists.
						if (isRegister) {
							Toast2.showKeyboard(retypePasswordTxt);
						}
					}
				}
			);
			if (isRegister) {
				Toast2.bindPasswordInput(retypePasswordTxt,
					Game.tModel.next,
					null
				);
			}

			// LISTENERS
			submitButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Keyboards are hidden before validation, so any toast that follows is not
					// covered.
					Toast2.hideKeyboards(userNameTxt, passwordTxt, retypePasswordTxt);
					runnable.run();
				}
			});
			navigator.addFocusable(submitButton);
			switchModeButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Switching is ignored while submitButton is disabled, that is, while a
					// request started by validateAndSubmit is still waiting. This keeps the other
					// page from opening mid-request.
					if (submitButton.isDisabled()) {
						return;
					}
					Toast2.hideKeyboards(userNameTxt, passwordTxt, retypePasswordTxt);
					tabPane.showPage(isRegister ? Game.tModel.log_in : Game.tModel.register);
				}
			});
			navigator.addFocusable(switchModeButton);

			return content;
		}
	}

	/**
	 * Called only after the server reports errorcode 0. Both the login and register paths go
	 * through here.
	 */
	private void saveUserSession(int userId, String userName, String password) {
		Game.SessionState.loggedIn = true;
		Game.SessionState.loginTime = System.currentTimeMillis();
		// save profile
		{
			Game.profile.setUserId(userId);
			Game.profile.setUserName(userName);
			Game.profile.setPassword(password);
			// last_smallest_gamecodeversion keeps the lowest client version seen, and 0 counts as
			// unset. A stored 0 becomes the current version; a stored 15 with a current version of
			// 12 becomes 12. highestGameCodeVersion keeps the maximum the same way.
			if (Game.profile.last_smallest_gamecodeversion == 0
				|| Game.profile.last_smallest_gamecodeversion > GameServerApi.GAME_CODE_VERSION) {
				Game.profile.last_smallest_gamecodeversion = GameServerApi.GAME_CODE_VERSION;
			}
			if(GameServerApi.GAME_CODE_VERSION > Game.profile.highestGameCodeVersion) {
				Game.profile.highestGameCodeVersion = GameServerApi.GAME_CODE_VERSION;
			}
			// The profile is saved before the preferences are written, and the preferences are
			// read back through the profile getters. They therefore hold the same id and name the
			// profile now has.
			Game.profileStore.save();
		}
		// save user id and user name to be prepared for later use
		{
			Game.sessionApi.setUserIdInPreferences(Game.profile.getUserId());
			Game.sessionApi.setUserNameInPreferences(Game.profile.getUserName());
		}
		{
			// The server-state refresh and the two GameCommonUtil checks run last, after the new
			// identity is fully stored.
			GameServerApi.refreshUserState();
			GameCommonUtil.checkHackedPayments();
			GameCommonUtil.checkBigbossHack();
		}
	}

	/**
	 * Length rules differ by mode. Register needs a username and a password of 4 to 32 characters
	 * each; login needs a username of 3 to 32 and does not check the password. For example, the
	 * username "abc" passes at login but fails at register. Both failing checks can show a toast
	 * in the same call.
	 */
	private void validateAndSubmit(final boolean isRegister, final TextField userNameTxt, final TextField passwordTxt, final Button button) {
		String username = userNameTxt.getText().trim();
		// The trimmed username is written back to the field, so the field shows exactly what is
		// sent. The password is not trimmed.
		userNameTxt.setText(username);
		final String password = passwordTxt.getText();
		boolean correct = true;
		if (isRegister) {
			if (username.length() < 4 || username.length() > 32) {
				correct = false;
				Toast2.showToast(Game.tModel.username_invalid);
			}
			if (password.length() < 4 || password.length() > 32) {
				correct = false;
				Toast2.showToast(Game.tModel.password_invalid);
			}
		} else {
			if (username.length() < 3 || username.length() > 32) {
				correct = false;
				Toast2.showToast(Game.tModel.username_invalid);
			}
		}
		if (!correct) {
			return;
		}
		// The button stays disabled until the callback runs or one of the early-exit paths
		// re-enables it.
		button.setDisabled(true);
		final HttpCallback callback = new HttpCallback(actorStage) {
			@Override
			protected void execute() {
				// Network or HTTP failures re-enable the button and skip the parsing. On success
				// the button is also re-enabled, after the result handler has run.
				if (!success || responseCode != 200) {
					GameServerApi.showRequestError(success, responseCode);
					button.setDisabled(false);
					return;
				}
				AppLog.debug("login/register response: ", body);
				if (isRegister) {
					handleRegisterResult(body, password);
				} else {
					handleLoginResult(body, password);
				}
				button.setDisabled(false);
			}
		};
		if (isRegister) {
			registerOverHttp(username, password, callback);
			// registerOverHttp does not get the button, so when it refuses with the update dialog
			// the button is re-enabled here instead. Login handles this inside loginOverHttp.
			if (!Game.sessionApi.isSiCorrect()) {
				button.setDisabled(false);
			}
		} else {
			loginOverHttp(username, password, callback, button);
		}
	}

	/**
	 * The login request itself is sent only from the listener's onStart, after checkGameVersion
	 * reports back.
	 */
	private void loginOverHttp(final String userName, final String password, final HttpCallback callback, final Button button) {
		if (!Game.sessionApi.isSiCorrect()) {
			button.setDisabled(false);
			Game.sceneManager.pushScene(new MessageDialogScene(
				Game.tModel.update_application,
				Game.tModel.update_application_to_login,
				new Runnable() {
					@Override
					public void run() {
						GameCommonUtil.validateSessionOrLogout();
					}
				}));
			return;
		}

		StateListener stateListener = new StateListener() {
			@Override
			public void onStart() {
				GameServerApi.login(userName, password, callback);
			}

			@Override
			public void onStateChanged(boolean requireUpdateClient, boolean clientUpdated) {
				// When a client update is required, the login is not sent: the pending callback is
				// cancelled and the button freed. Otherwise onStart sends the login.
				if (requireUpdateClient) {
					Game.sceneManager.pushScene(new MessageDialogScene(
						Game.tModel.update_application,
						Game.tModel.update_application_to_login,
						new Runnable() {
							@Override
							public void run() {
								GameCommonUtil.validateSessionOrLogout();
							}
						}));
					callback.cancel();
					button.setDisabled(false);
				} else {
					onStart();
				}
			}

			// Treated as a failed connection: the button is re-enabled, the callback is cancelled
			// and a toast is shown. The toast includes the response code only when
			// GameConfig.autoSaveEnabled is set.
			@Override
			public void onProgress(int responseCode) {
				button.setDisabled(false);
				callback.cancel();
				if (GameConfig.autoSaveEnabled) {
					Toast2.showFormattedToast(Game.tModel.cant_connect_to_server, "ResponseCode: ", responseCode);
				} else {
					Toast2.showToast(Game.tModel.cant_connect_to_server);
				}
			}
		};
		GameServerApi.checkGameVersion(
			"login",
			actorStage,
			stateListener
		);
	}

	/**
	 * Unlike login, registration has no version-check step and goes straight to the server once
	 * isSiCorrect passes.
	 */
	private void registerOverHttp(final String username, final String password, final HttpCallback callback) {
		if (!Game.sessionApi.isSiCorrect()) {
			Game.sceneManager.pushScene(new MessageDialogScene(
				Game.tModel.update_application,
				Game.tModel.update_application_to_login,
				new Runnable() {
					@Override
					public void run() {
						GameCommonUtil.validateSessionOrLogout();
					}
				}));
			return;
		}

		GameServerApi.register(username, password, callback);
	}

	/**
	 * Errorcode 0 means success. A non-zero code picks a toast or message from the switch;
	 * unlisted codes show the number through unknown_return_code. Any exception, including a parse
	 * failure or a missing config, is logged and ends in the generic login-error toast.
	 */
	private void handleLoginResult(String body, String password) {
		try {
			UserLogInResultHttp response = GameServerApi.parseJson(UserLogInResultHttp.class, body);
			if (response.errorcode == 0) {
				boolean notNewer = false;
				boolean newer = false;
				// response.config is parsed as a Profile only to compare versions. If its
				// highestGameCodeVersion is above this client's GAME_CODE_VERSION (for example 12
				// against 10), the stored profile is not loaded.
				if (GameServerApi.parseJson(Profile.class, response.config).highestGameCodeVersion > GameServerApi.GAME_CODE_VERSION) {
					newer = true;
				} else {
					notNewer = true;
				}

				boolean saved = false;
				if (notNewer) {
					if (Game.profileStore.loadFromString(response.config)) {
						saved = true;
					}
				}

				// The in-memory profile is replaced only after a successful load. In the
				// newer-profile case the user is sent toward the store update; if loading fails,
				// the user state is refreshed. Neither case saves a session.
				if (saved) {
					// reload profile into memory
					Game.profile = Game.profileStore.getData();
				} else {
					if (newer) {
						Toast2.showMessageWithCallback(
							Game.tModel.new_profile_in_old_version_title,
							Game.tModel.new_profile_in_old_version_description,
							new Runnable() {
								@Override
								public void run() {
									Game.sessionApi.gotoUrl(Game.sessionApi.store.updateUrl);
								}
							}
						);
						return;
					} else {
						AppLog.warning("can not load profile from string when log in, string: ", response.config);
						Toast2.showToast(Game.tModel.cant_load_profile_user_current);
						GameServerApi.refreshUserState();
						return;
					}
				}

				// Finish log in
				saveUserSession(response.user_id, response.user_name, password);

				Toast2.showToast(Game.tModel.log_in_successful);
				// A confirmation is sent to the server after the session is saved. Its result is
				// only logged and does not affect closing the popup.
				GameServerApi.confirmLogin(new HttpCallback(actorStage) {
					@Override
					protected void execute() {
						if (!success || responseCode != 200) {
							AppLog.warning("login confirm to server failed");
						} else {
							AppLog.info("login confirm to server response: ", body);
						}
					}
				});
				close();
				if (onSuccess != null) {
					onSuccess.run();
				}
			} else {
				switch (response.errorcode) {
					case 10:
						Toast2.showToast(Game.tModel.invalid_username_password);
						break;
					case 9:
						Toast2.showToast(Game.tModel.username_is_bannded_can_not_login);
						break;
					case 12:
						Toast2.showMessageSimple(Game.tModel.can_not_log_in, Game.tModel.log_out_before_log_in);
						break;
					case 5:
						Toast2.showToast(Game.tModel.database_error);
						break;
					case 2:
						Toast2.showToast(Game.tModel.device_is_banned_cant_register);
						break;
					// Code 99 also resets the client token, after the toast has shown the current
					// value.
					case 99:
						Toast2.showToast(Game.tModel.invalid_token(Game.config.clientToken));
						GameServerApi.resetClientToken();
						break;
					case 11:
						Toast2.showToast(Game.tModel.cant_load_profile_data_on_server);
						break;
					default:
						Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						break;
				}
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("Error while processing log in result", e);
			System.out.println("gameclient: Error while processing log in result " + e.toString());
			Toast2.showToast(Game.tModel.unknown_error_when_login);
		}
	}

	/**
	 * Mirrors handleLoginResult, but no profile is downloaded: the local profile is kept and its
	 * revealed rating is submitted after the session is saved. Registration is tracked only after
	 * the popup closes and onSuccess has run. Code 6 shows nothing.
	 */
	private void handleRegisterResult(String body, String password) {
		try {
			UserSignInResultHttp response = GameServerApi.parseJson(UserSignInResultHttp.class, body);
			if (response.errorcode == 0) {
				saveUserSession(response.user_id, response.user_name, password);
				GameServerApi.submitRating(Game.profile.rating.reveal());
				Toast2.showToast(Game.tModel.sign_in_successful);

				close();
				if (onSuccess != null) {
					onSuccess.run();
				}
				GameServerApi.trackRegistration(response.user_id, response.user_name);
				AnalyticsLogger.logRegistration();
			} else {
				switch (response.errorcode) {
					case 1:
						Toast2.showToast(Game.tModel.username_already_exist);
						break;
					case 3:
						Toast2.showToast(Game.tModel.username_is_not_acceptable);
						break;
					case 7:
						Toast2.showToast(Game.tModel.username_too_short);
						break;
					case 8:
						Toast2.showToast(Game.tModel.username_too_long);
						break;
					case 5:
						Toast2.showToast(Game.tModel.database_error);
						break;
					case 2:
						Toast2.showToast(Game.tModel.device_is_banned_cant_register);
						break;
					case 6:
						break;
					case 4:
						Toast2.showToast(Game.tModel.device_created_too_much_account);
						break;
					case 99:
						Toast2.showToast(Game.tModel.invalid_token(Game.config.clientToken));
						GameServerApi.resetClientToken();
						break;
					default:
						Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						break;
				}
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("Error while processing register result", e);
			Toast2.showToast(Game.tModel.unknown_error_when_register);
		}
	}

	// ------------------------------------------------------------------------
	// LIFE CYCLE
	// ------------------------------------------------------------------------
	@Override
	public ResourceBag getResources() {
		ResourceBag bag = super.getResources();
		PointerGroup group = new PointerGroup();
		// Adds a fresh PointerGroup to the parent's resource bag.
		bag = Game.resources.addGroupToBatch(bag, group);
		return bag;
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
		// actorStage is advanced only here, along with the popup's own update.
		actorStage.update(deltaTime);
	}

	@Override
	public void create() {
		super.create();
		tabPane = new PageSwitcher();
		// The login page is added first and the register page second. showTabOnCreate then calls
		// tabPane.next() once after both pages exist.
		tabPane.addPage(Game.tModel.log_in, createForm(false));
		tabPane.addPage(Game.tModel.register, createForm(true));

		table.add(tabPane).expand().fill();
		if (showTabOnCreate)
			tabPane.next();
	}

	@Override
	public void dispose() {
		super.dispose();
		// actorStage is released after the parent is disposed.
		actorStage.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();
		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// actorStage is drained before the parent handles back navigation.
		actorStage.drain();
		return super.handleBack();
	}
}
