/*
 * Static helpers that act on the shared Game state: they rebuild the localized UI and hud, make
 * weighted random picks, wire controller and focus navigation, set integrity flags on the profile,
 * choose server lists and check versions, and show reward and share dialogs. Nearly every method
 * reads or writes static fields on Game (profile, sessionApi, hudView, uiController,
 * sceneManager), so those must be set up before any of them is called. restartGameUi runs its
 * steps in a fixed order: text and resources for the new language, then fonts, then a fresh skin
 * factory, then the hud through rebuildMainUi, then the special-offer countdown through
 * onCounterTick, and finally the main menu. createGuideNavigation, openNavigation and
 * closeNavigation all reach into Game.hudView, so rebuildMainUi must have run first.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.input.controller.EmptyControllerListener;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.StateListener;
import com.talvovex.slark.http.model.GameServerListHttp;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.scenes.DynamicDataPrepareScene;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.ScreenshotShareScene;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.TopUi;
import com.talvovex.slark.uinew.UiSkinFactory;
import mapping.DefaultControllerMapping;
import j.PaymentPlatform;

import java.util.ArrayList;
import java.util.Arrays;

public class GameCommonUtil {
	/**
	 * The body is empty, so calling this has no effect; the same holds for the two methods below.
	 */
	public static void onEventStub(int level, int rnd, String eventId) {
	}

	public static void onHackCheckStub() {

	}

	public static void onRenderStub(BattleSideController bsController) {
	}

	public static void restartGameUi() {
		Game.tModel = TextStrings.create(Game.profile.language.shortName);
		Game.services = SlarkCommonResources.forLocale(Game.profile.language.shortName);

		FontManager.disposeFonts();
		FontManager.setLanguage(Game.profile.language.shortName);

		// The old skin is disposed before its replacement is created and initialised, and
		// rebuildMainUi runs only after that, so the new hud is built while the new skin is
		// current.
		Game.uiController.dispose();

		Game.uiController = new UiSkinFactory();
		Game.uiController.init();

		rebuildMainUi();

		DynamicDataLoader.resetDynamicIndex();

		// A countdown of 0 and then a tick gives -1, which wraps to the next countdown and re-initialises
		// SpecialOffers.
		Game.SessionState.countdownToRecalculateSpecialOffers = 0;
		onCounterTick();

		Game.sceneManager.gotoScene(new MainMenuScene().enableOverlayMode());
	}

	public static void rebuildMainUi() {
		// On the first call there is no hud yet. Later calls remove the old hud's input processor
		// and dispose it before building the replacement, so two huds never take input at once.
		if (Game.hudView != null) {
			Game.uiFactory.remove(Game.hudView);
			Game.hudView.dispose();
		}

		Game.hudView = new TopUi(Game.batch);
		Game.hudView.leftPanel.showDefault();

		// The hud draws over every scene, so it takes touches before the scenes do.
		Game.uiFactory.addProcessor(0, Game.hudView);

	}

	public static void setLanguage(RunConfig.Language language) {
		Game.profile.language = language;
		Game.profile.hasSelectedLanguage = true;

		// Commit these changes
		Game.profileStore.save();
	}

	public static void showPurchaseFailure(PaymentPlatform.PaymentStep step) {
		Toast2.showToast(Game.tModel.purchase_failed);

		if (step == PaymentPlatform.PaymentStep.StepVerify) {
			Toast2.showMessageSimple(Game.tModel.iap_verity_failed_help_title, Game.tModel.iap_verity_failed_help_description);
		}
	}

	/**
	 * Draws r in 0..sum-1 and walks the indices in shuffled order, subtracting each weight until r
	 * falls inside one. Each index covers a band as wide as its weight, so it is picked with
	 * chance weight/sum whatever the order. Example: weights {1,3}, r=2, order [0,1]: 2<1 fails, r
	 * becomes 1, then 1<3 picks index 1. An empty array or all-zero weights return 0.
	 */
	public static int weightedRandomIndex(int[] weights) {
		int weightsSum = 0;
		for (int w : weights) {
			weightsSum += w;
		}

		int result = 0;
		int[] shuffledIndices = shuffledIndices(weights.length);
		// MathUtils.random(int) includes its upper bound, hence the -1.
		int r = weightsSum > 0 ? MathUtils.random(weightsSum - 1) : 0; // 0..weightsSum-1
		for (int k = 0; k < shuffledIndices.length; k++) {
			int i = shuffledIndices[k];
			if (r < weights[i]) {
				result = i;
				break;
			} else {
				r -= weights[i];
			}
		}

		return result;
	}

	/**
	 * Builds a permutation of 0..size-1 by swapping each position with a random position anywhere
	 * in the array. A size of 0 yields an empty array without calling random.
	 */
	public static int[] shuffledIndices(int size) {
		int[] result = new int[size];
		// fill identity
		for (int i = 0; i < size; i++) {
			result[i] = i;
		}

		// swap randomly
		int swap;
		int temp;
		for (int i = 0; i < size; i++) {
			swap = MathUtils.random(size - 1);
			temp = result[i];
			result[i] = result[swap];
			result[swap] = temp;
		}

		return result;
	}

	/**
	 * Logs hit counts for 1000 rolls. The weights sum to 1600, so index 9 (weight 500) should land
	 * near 312 hits and indices 0 and 1 near 6 each.
	 */
	public static void testRandomRoll() {
		int[] weights = {
				10,
				10,
				20,
				25,
				35,
				100,
				200,
				300,
				400,
				500
		};

		int[] count = new int[weights.length];
		AppLog.info("test 1000 times roll");
		for (int i = 0; i < 1000; i++) {
			int k = weightedRandomIndex(weights);
			count[k]++;
		}

		for (int i = 0; i < count.length; i++) {
			AppLog.info(TextFormat.join("index:", i, " hit:", count[i]));
		}

	}

	/**
	 * Returns null when controller input is off, so callers must handle a null listener. Button R
	 * advances the tab and button L resets the selection. Focus is refreshed only when a button
	 * ends up selected, and returning true consumes the press.
	 */
	public static ControllerListener bindControllerNavigation(final TabPanel panel, final FocusNavigator navigator) {
		if (InputBindings.isControllerEnabled()) {

			//create ControllerListener
			EmptyControllerListener listener = new EmptyControllerListener() {

				@Override
				public boolean onButtonDown(Controller controller, DefaultControllerMapping buttonMapping, int buttonCode) {

					boolean handled = false;
					if (buttonCode == buttonMapping.buttonR) {
						panel.selectNext();
						handled = true;
					} else if (buttonCode == buttonMapping.buttonL) {
						panel.resetSelection();
						handled = true;
					}

					if (handled) {
						if (panel.getSelectedButton() != null) {
							navigator.refocusCurrent();
						}
						return true;
					}

					return false;
				}
			};

			return Game.inputController.registerListener(listener);
		}

		return null;
	}

	/**
	 * The flag is only ever set here, never cleared. Once it is true the method returns at once.
	 * Otherwise any hero id starting with "b" or "u", either the current hero or one in the owned
	 * list, sets it.
	 */
	public static void checkBigbossHack() {
		if (Game.profile.hackedBigboss) return;

		if (Game.profile.hero != null) {
			if (Game.profile.hero.startsWith("b") || Game.profile.hero.startsWith("u")) {
				Game.profile.hackedBigboss = true;
			}
		}

		if (Game.profile.heroes != null) {
			for (int i = 0; i < Game.profile.heroes.size(); i++) {
				String heroId = Game.profile.heroes.get(i);
				if (heroId.startsWith("b") || heroId.startsWith("u")) {
					Game.profile.hackedBigboss = true;
				}
			}
		}
	}

	/**
	 * The loop does not stop at the first bad id, so one pass can set both flags. Example: ["abc",
	 * "order123"] sets hackedNormalPayment from "abc" and hasAtLeastOneValidNormalPayment from
	 * "order123". Once the first flag is true, later calls return before updating the valid flag.
	 */
	public static void checkHackedPayments() {
		if (Game.profile.hackedNormalPayment) return;

		ArrayList<String> orders = Game.profile.normalPaymentOrdersId;
		if (orders != null) {
			for (int i = 0, sz = orders.size(); i < sz; i++) {
				if (orders.get(i) == null) {
					// Order should not be null
					Game.profile.hackedNormalPayment = true;
				} else if (orders.get(i).length() <= 5) {
					// Orders of 5 or fewer characters are treated as invalid
					Game.profile.hackedNormalPayment = true;
				} else {
					Game.profile.hasAtLeastOneValidNormalPayment = true;
				}
			}
		}
	}

	/**
	 * A top-level list that matches both versions is returned as is. Otherwise other_lists is
	 * scanned: each entry with a matching game version replaces the current choice, and one that
	 * also matches the data version ends the scan. Example: game 5, data 7, lists
	 * [(5,6),(4,7),(5,7)] gives (5,7); [(5,6),(5,8)] gives (5,8), the last game match. If nothing
	 * matches the game version, the original list comes back.
	 */
	public static GameServerListHttp selectMatchingServerList(GameServerListHttp serverList_) {
		// The override flags in GameConfig take precedence over the built-in code version and the
		// loaded dynamic data version.
		int gameVersion = GameConfig.overrideGameCodeVersion ? GameConfig.gameCodeVersionOverride : GameServerApi.GAME_CODE_VERSION;
		int dynDataVersion = GameConfig.overrideDynamicDataVersion ? GameConfig.dynamicDataVersionOverride : Game.config.dynamicDataVersion;

		boolean gameVersionMismatch = serverList_.require_game_code_version != gameVersion;
		boolean dataVersionMismatch = serverList_.require_dynamic_data_version != dynDataVersion;

		GameServerListHttp serverList = serverList_;
		if (gameVersionMismatch || dataVersionMismatch) {
			if (serverList_.other_lists != null && serverList_.other_lists.length > 0) {

				// Match server with current game version
				for (int i = 0, sz = serverList_.other_lists.length; i < sz; i++) {
					if (serverList_.other_lists[i].require_game_code_version == gameVersion) {
						// For better result, we also try to check for dyn data also
						serverList = serverList_.other_lists[i]; // saving current best result
						if (serverList_.other_lists[i].require_dynamic_data_version == dynDataVersion) {
							// Current server list is the best matching
							serverList = serverList_.other_lists[i];
							break;
						}
					}
				}

			}
		}

		return serverList;
	}

	/**
	 * Overloads with fewer arguments pass null for the modes they omit, so the result is null when
	 * an omitted mode is chosen.
	 */
	public static <T> T pickByInputMode(T controller, T restricted) {
		return pickByInputMode(controller, restricted, null, null);
	}

	public static <T> T pickByInputMode(T controller, T restricted, T remote) {
		return pickByInputMode(controller, restricted, remote, null);
	}

	/**
	 * The checks run in priority order: controller when it is forced or any controller is
	 * connected, then restricted for a TV session, then keyboard when supported, and remote
	 * otherwise.
	 */
	public static <T> T pickByInputMode(T controller, T restricted, T remote, T keyboard) {
		if (GameConfig.forceControllerInput || Controllers.getControllers().size > 0) return controller;
		if (isSessionRestricted()) return restricted;
		if (KeyboardShortcuts.isKeyboardSupported()) return keyboard;
		return remote;
	}

	/**
	 * Counts down. At zero or below it wraps to nextCountdownToRecalculateSpecialOffers and re-initialises SpecialOffers.
	 */
	public static void onCounterTick() {
		Game.SessionState.countdownToRecalculateSpecialOffers--;
		// The test uses <= rather than ==, so the -1 that restartGameUi produces by ticking from 0
		// still triggers the reset.
		if (Game.SessionState.countdownToRecalculateSpecialOffers <= 0) {
			Game.SessionState.countdownToRecalculateSpecialOffers = Game.SessionState.nextCountdownToRecalculateSpecialOffers;
			SpecialOffers.init();
		}
	}

	/**
	 * Builds a navigator with the skin's highlight patch and a framed tooltip whose text depends
	 * on input mode. It then registers the navigator with the hud's left panel, so the hud must
	 * already exist.
	 */
	public static FocusNavigator createGuideNavigation() {
		FocusNavigator navigator = new FocusNavigator(
				InputBindings.isControllerEnabled(),
				Game.uiController.createHighlightPatch(),
				null,
				8);
		// Add navigation hint
		Label navLabel = null;
		// If label creation throws IllegalArgumentException the process prints the error and
		// exits, so navLabel is non-null when it is used below.
		try {
			navLabel = Game.uiController.createNormalLabel("", Align.center, false);
		} catch (IllegalArgumentException ex) {
			System.out.println("talvovex JUiNavigator ============================== " + ex.toString());
			System.exit(0);
		}
		navLabel.setColor(Color.WHITE);

		Container<Label> navContainer = new Container<Label>(navLabel);
		navContainer.setBackground(Game.uiController.getFrameDrawable());
		navContainer.pad(5, 20, 5, 20);

		navigator.setTooltip(
				navContainer,
				pickByInputMode(
						Game.tModel.navigate_guide_move_in_controller,
						Game.tModel.navigate_guide_move_in_remote),
				pickByInputMode(
						Game.tModel.navigate_guide_move_out_controller,
						Game.tModel.navigate_guide_move_out_remote));

		navigator.setScrollTiming(0.5f, 0.15f, 0.01f);

		Game.hudView.leftPanel.registerFocus(navigator);

		return navigator;
	}

	public static void checkVersionAndProceed(
			String ekt,
			TaskExecutor executor,
			final Button buttonToReactive,
			final Scene screenToClose,
			final Runnable onSuccess) {

		// The button is disabled for the duration of the check. Every branch re-enables it except
		// a successful onStart, where onSuccess ran and the button stays disabled.
		buttonToReactive.setDisabled(true);
		// When the local session check fails, no server request is made. The first time is
		// recorded once, guarded by usedModVersion, and the update prompt's action goes to
		// validateSessionOrLogout.
		if (!Game.sessionApi.isSiCorrect()) {
			if (!Game.profile.usedModVersion) {
				Game.profile.usedModVersion = true;
				Game.profile.firstSeenSi = System.currentTimeMillis();
			}
			Toast2.showMessageWithCallback(Game.tModel.update_application,
					Game.tModel.need_update_game_application_to_continue,
					new Runnable() {
						@Override
						public void run() {
							validateSessionOrLogout();
						}

					});

			buttonToReactive.setDisabled(false);
			if (screenToClose != null) screenToClose.close();
		} else {
			GameServerApi.checkGameVersion(ekt, executor, new StateListener() {

				@Override
				public void onStart() {
					if (!LoginHelper.runIfLoggedIn(onSuccess)) {
						buttonToReactive.setDisabled(false);
					}

					if (screenToClose != null) screenToClose.close();
				}

				@Override
				public void onStateChanged(boolean mod, boolean data) {
					if (mod) {
						Toast2.showMessageWithCallback(Game.tModel.update_application,
								Game.tModel.need_update_game_application_to_continue,
								new Runnable() {
									@Override
									public void run() {
										validateSessionOrLogout();
									}

								});
					} else {
						Toast2.showMessageWithCallback(Game.tModel.update_data,
								Game.tModel.need_update_game_data_to_continue,
								new Runnable() {
									@Override
									public void run() {
										Game.sceneManager.pushScene(new DynamicDataPrepareScene(false));
									}

								});
					}

					buttonToReactive.setDisabled(false);

					if (screenToClose != null) screenToClose.close();
				}

				@Override
				public void onProgress(int responseCode) {
					if (GameConfig.autoSaveEnabled) {
						Toast2.showMessageSimple(
								Game.tModel.can_not_connect_to_server,
								Game.tModel.cant_connect_to_server + " ResponseCode: " + responseCode);
					} else {
						Toast2.showMessageSimple(
								Game.tModel.can_not_connect_to_server,
								Game.tModel.cant_connect_to_server);
					}

					buttonToReactive.setDisabled(false);

					if (screenToClose != null) screenToClose.close();
				}

			});
		}

	}

	public static void checkVersion(String ekt, TaskExecutor executor, final Button buttonToReactive, final Runnable onSuccess) {
		checkVersionAndProceed(ekt, executor, buttonToReactive, null, onSuccess);
	}

	/**
	 * Arrays.binarySearch needs the array sorted in natural order. Its negative insertion-point
	 * result, such as -3 for a key that belongs at index 2, is collapsed to -1. With duplicate
	 * keys any one matching index may be returned.
	 */
	public static <T> int binarySearchIndex(T[] all, T key) {
		int result = Arrays.binarySearch(all, key);
		if (result < 0) return -1;
		return result;
	}

	public static String getCurrentProfileId() {
		return Game.sessionApi.getDeviceId();
	}

	/**
	 * When an update URL endpoint exists, the fetched text is trimmed and used as a URL if it is
	 * non-empty. A null or blank reply, or a gotoUrl that returns false, falls back to the store's
	 * update URL.
	 */
	public static void validateSessionOrLogout() {
		if (Game.sessionApi.http_get_update_url != null) {
			String raw = GameServerApi.fetchVersionInfo();
			String token = (raw != null) ? raw.trim() : null;
			if (token != null && token.length() > 0) {
				if (Game.sessionApi.gotoUrl(token)) return;
			}
		}
		Game.sessionApi.gotoUrl(Game.sessionApi.store.updateUrl);
	}

	/**
	 * When GameConfig.isVsyncOn is true this returns false whatever the profile flags say.
	 */
	public static boolean isHackedProfile() {
		if (GameConfig.isVsyncOn) return false;

		if (Game.profile.hackedNormalPayment) return true;
		if (Game.profile.hackedBigboss) return true;

		return false;
	}

	public static boolean isSessionRestricted() {
		return Game.sessionApi.isTv();
	}

	/**
	 * openNavigation and closeNavigation are a pair: the first binds input and shows the
	 * highlight, and the second unbinds, hides it and clears the right panel's navigator.
	 */
	public static void openNavigation(Scene screen, FocusNavigator navigator) {
		InputBindings.bindNavigationControls(screen, navigator);
		navigator.showHighlight();
		Game.hudView.rightPanel.setNavigator(navigator);
	}
	
	public static void closeNavigation(Scene screen, FocusNavigator navigator) {
		InputBindings.unbindControls(screen);
		navigator.hideHighlight();
		Game.hudView.rightPanel.setNavigator(null);
	}
	
	/**
	 * Before the reward is claimed, the dialog shows the revealed amount and its action pays once:
	 * the profile's liked flag is re-checked inside the callback, so repeated confirms do not add
	 * the reward twice. After it is claimed, the page opens directly. The analytics event is
	 * logged in both branches.
	 */
	public static void showLikeFacebookReward() {
		if (!Game.profile.likedFacebook) {
			final int reward = Game.sessionApi.gemsLikeFacebook.reveal();
			Game.sceneManager.pushScene(
					new MessageDialogScene(
							Game.tModel.like,
							Game.tModel.like_us_to_receive_tmp(reward),
							new Runnable() {

								@Override
								public void run() {
									Game.sessionApi.gotoLikeFacebook();

									if (!Game.profile.likedFacebook) {
										CostUtils.add(0, reward);
										Game.profile.likedFacebook = true;
									}
								}
							}));
		} else {
			Game.sessionApi.gotoLikeFacebook();
		}
		AnalyticsLogger.logLikeFacebook();
	}

	public static boolean shareScreenCapture(String title, String content, int width, int height, Runnable callback) {
		if (Game.SessionState.lastScreenCaptureFileName != null) {
			// The last capture name is resolved under the external "ehw/" folder, then cleared
			// whatever the outcome, so each capture is offered at most once.
			FileHandle file = Gdx.files.external(TextFormat.joinToString("ehw/", Game.SessionState.lastScreenCaptureFileName));
			ScreenshotShareScene scene = ScreenshotShareScene.awaitAndCreate(title, content, file, width, height, callback);
			Game.SessionState.lastScreenCaptureFileName = null;
			if (scene != null) {
				Game.sceneManager.pushScene(scene);
				return true;
			} else {
				// When no scene could be created, an existing file is deleted and a failed delete
				// is only logged. The method returns true only when a share scene was pushed.
				if (file.exists()) {
					if (!file.delete()) {
						AppLog.warning("can not delete corrupt screen capture file: ", file.path());
					}
				}
			}
		}

		return false;
	}
	
	public static void showVoteReward() {
		// The reward dialog needs both an unvoted profile and the server flag isVoteRewardGems;
		// otherwise the vote URL opens with no reward. The callback re-checks voted so the reward
		// is added once.
		if (!Game.profile.voted && Game.sessionApi.isVoteRewardGems) {
			final int reward = Game.sessionApi.gemsVote.reveal();
			Game.sceneManager.pushScene(
					new MessageDialogScene(
							Game.tModel.vote,
							Game.tModel.vote_us_to_receive_tmp(reward),
							new Runnable() {

								@Override
								public void run() {
									Game.sessionApi.gotoUrl(Game.sessionApi.store.voteUrl);
									if (!Game.profile.voted) {
										CostUtils.add(0, reward);
										Game.profile.voted = true;
									}
								}
							}));
		} else {
			Game.sessionApi.gotoUrl(Game.sessionApi.store.voteUrl);
		}
		AnalyticsLogger.logVoteGame();
	}
	
	/**
	 * Builds six characters from a 62-character alphabet. Math.random()*62 lies in [0,62), so
	 * floor gives 0..61, always a valid index. That allows 62^6, about 56.8 billion, codes, but
	 * nothing prevents two calls from returning the same one.
	 */
	public static String generateRandomCode() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		String id = "";
		for (int i = 0; i < 6; i++) {
			id = TextFormat.join(id, chars.charAt((int) Math.floor(Math.random() * chars.length())));
		}
		return id;
	}
	
}
