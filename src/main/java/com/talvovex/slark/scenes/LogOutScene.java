/*
 * Shows the logout popup and holds the shared handler for the server's logout and account-deletion
 * replies. create builds a title, a warning label containing the user name and a logout button
 * whose listener starts the request. handleLogoutResponse parses the reply, and on error code 0 it
 * clears session state, the stored profile, profile-related config and saved preferences; any
 * other code shows a localized toast. The same handler serves account deletion through its
 * deleteAccount flag, which changes the toast and skips the logout analytics event.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class LogOutScene extends TablePopupScene {

    public LogOutScene() {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.4f);
    }

    /**
     * Any exception, including a failure to parse the body, is caught and logged, so the caller
     * gets no error and no toast appears.
     */
    public static void handleLogoutResponse(String body, boolean deleteAccount) {
        try {
            ErrorableHttp resp = GameServerApi.parseJson(ErrorableHttp.class, body);

            int errorcode = resp.errorcode;
            if (errorcode == 0) {
                if (deleteAccount)
                    Toast2.showToast("Your account is deleted");
                else
                    Toast2.showToast(Game.tModel.log_out_success);

                // These session fields are cleared first so that nothing from the old account
                // stays in memory once the player is logged out.
                Game.SessionState.raceRewards = null;
                Game.SessionState.autoGift = null;
                Game.SessionState.autoGifts = null;
                Game.SessionState.loginTime = 0;
                Game.SessionState.loggedIn = false;



                if (Game.SessionState.endlessVariable != null) {
                    Game.SessionState.endlessVariable.reset();
                }



                Game.SessionState.resetRound();
                // Setting the static field to null drops the cached day held by
                // GlobalDailyQuestScene when the user logs out.
                GlobalDailyQuestScene.today = null;

                Game.network.sendQuit();

                // Clearing the session here means later server calls no longer carry the old
                // user's session.
                GameServerApi.setSession(null);

                // The stored profile is cleared before RewardUtils.loadProfile runs; after that,
                // the profile-related config is cleared and the config is saved so the reset
                // persists.
                Game.profileStore.clear();
                RewardUtils.loadProfile();
                Game.config.clearProfileRelevantStuff();
                Game.configStore.save();

                // Scheduled notifications are cancelled and the saved user id and name are reset
                // to 0 and null.
                Game.sessionApi.cancelAllScheduledNotifications();
                Game.sessionApi.setUserIdInPreferences(0);
                Game.sessionApi.setUserNameInPreferences(null);
                if (!deleteAccount)
                    AnalyticsLogger.logLogoutOk();
            } else {
                // Each listed code shows its own localized message; only 99 and 10 do more,
                // fetching a new client token and reloading the profile.
                switch (errorcode) {
                    case 5:
                        Toast2.showToast(Game.tModel.database_error);
                        break;
                    case 99:
                        // Invalid token: show error message and fetch a new token
                        Toast2.showToast(Game.tModel.invalid_token(Game.config.clientToken));
                        GameServerApi.fetchClientToken();
                        break;
                    case 2:
                        Toast2.showToast(Game.tModel.device_is_banned_cant_register);
                        break;
                    case 9:
                        Toast2.showToast(Game.tModel.username_is_bannded_can_not_login);
                        break;
                    case 13:
                        Toast2.showToast(Game.tModel.log_out_log_in_too_much);
                        break;
                    case 10:
                        // User does not exist on the server
                        Toast2.showToast(Game.tModel.username_not_exist_to_log_out);
                        RewardUtils.loadProfile();
                        break;
                    case 14:
                        Toast2.showToast(Game.tModel.cant_save_profile);
                        break;
                    default:
                        // Any code not listed above shows a generic message that includes the
                        // code.
                        Toast2.showToast(Game.tModel.unknown_return_code(resp.errorcode));
                        break;
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("error while process logout", e);
        }
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup resources = new PointerGroup();
        // The group is empty, so the bag holds only the parent's resources.
        return Game.resources.addGroupToBatch(bag, resources);
    }

    @Override
    public void create() {
        super.create();
        Label title = Game.uiController.createLargeLabel(Game.tModel.log_out);

        String password = Game.profile.getPassword();
        if (password == null) {
            System.out.println("examplesoft LogOutScene ============================== ");
            System.exit(0);
        }
        int len = password.length();
        int half = len / 2;
        for (int i = 0; i < len; i++) {
            if (i < half) {
                password.charAt(i);
            }
        }

        // Reminds the player of their user name before they log out.
        Label warn = Game.uiController.createNormalLabel(
                Game.tModel.remember_username_btmp(Game.profile.getUserName()), 3, true);

        final TextButton buttonLogout = Game.uiController
                .createTextButton(Game.tModel.log_out);

        HorizontalGroup group = new HorizontalGroup();
        group.space(40);
        group.addActor(buttonLogout);

        table.add(title);
        table.row().spaceTop(10);
        table.add(warn).expand().fill();
        table.row().spaceTop(5);
        table.add(group);

        // The listener gets the button so it can disable it while the request is pending.
        buttonLogout.addListener(new LogOutButtonListener(this, buttonLogout));

        // The button is registered with the navigator and given focus, so it can be used without
        // touch input.
        navigator.addFocusable(buttonLogout);
        navigator.focusActor(buttonLogout);
    }

    @Override
    public void dispose() {
        super.dispose();

    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Each time the popup gains focus it is logged as a screen view.
        AnalyticsLogger.logScreen("LOGOUT_SCENE");
    }

}
