/*
 * Decides when the global daily quest should be flagged to the player, and opens it behind a login
 * check and a server version check. checkDailyQuestNotice reads the profile's daily quest data and
 * calls isDailyQuestDue. That method compares the cached server time against the quest's open time
 * range and the last submit day. A positive result sets noticeLevel. fetchDailyQuest chains
 * LoginHelper.runIfLoggedIn into GameServerApi.checkGameVersion and reacts to the listener
 * callbacks by pushing scenes or showing messages. Each listener path, and the not-logged-in path,
 * ends by running onComplete.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.GlobalDailyQuestUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.StateListener;
import com.talvovex.slark.scenes.DynamicDataPrepareScene;
import com.talvovex.slark.scenes.GlobalDailyQuestScene;

public class DailyQuestHelper {

  public static boolean checkDailyQuestNotice() {
    Profile p = Game.profile;
    GlobalDailyQuestUserData d = p.globalDailyQuestUserData;
    // A noticeLevel above zero means the notice was already raised. Setting it to 1 below keeps
    // this method returning false until that value is lowered again.
    if (d.noticeLevel <= 0) {
      // Rule to determine the notice
      if (d.lastSubmitDate != null) {
        if (p.getCampaignUserData("cl015").win) {
          if (isDailyQuestDue()) {
            d.noticeLevel = 1;
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean isDailyQuestDue() {
    // Without a valid server time cache the quest is never reported due.
    if (GameServerApi.isCacheValid()) {
      long serverTimeMillis = DateUtils.toLocalMillis(GameServerApi.serverTime);
      long serverSecondOfDay = DateUtils.secondsOfDay(serverTimeMillis);
      if (Game.dynamicData.dailyQuest.openTimeRange.contains(serverSecondOfDay)) {
        String serverDateDay = DateUtils.formatDate(serverTimeMillis);
        String lastSubmitDateDay = Game.profile.globalDailyQuestUserData.lastSubmitDate;
        // Days are compared as strings, so the result matches date order only if
        // DateUtils.formatDate yields text that sorts chronologically. A last submit day equal to
        // today's string gives compareTo 0, which is not due.
        if (lastSubmitDateDay == null || lastSubmitDateDay.compareTo(serverDateDay) < 0) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * When logged in, runIfLoggedIn runs the runnable at once and returns true. Otherwise it hands
   * the runnable to the pushed login scene and returns false, and onComplete runs right away
   * below.
   */
  public static void fetchDailyQuest(final Runnable onComplete) {
    if (!LoginHelper.runIfLoggedIn(new Runnable() {
      @Override
      public void run() {
        GameServerApi.checkGameVersion("global_daily_quest", Game.core, new StateListener() {

          @Override
          public void onStateChanged(boolean needToUpdateApplicationFacebook,
            boolean needToUpdateData) {
            // Both branches end in a message with a follow-up. An application update leads to
            // GameCommonUtil.validateSessionOrLogout; any other state change pushes a
            // DynamicDataPrepareScene.
            if (needToUpdateApplicationFacebook) {
              Toast2.showMessageWithCallback(Game.tModel.update_application, 
                                            Game.tModel.need_update_game_application_to_continue,
                                            new Runnable() {
                                              public void run() {
                                                GameCommonUtil.validateSessionOrLogout();
                                              }
                                            });
            }
            else {
              Toast2.showMessageWithCallback(Game.tModel.update_data, 
                                            Game.tModel.need_update_game_data_to_continue,
                                            new Runnable() {
                                              public void run() {
                                                Game.sceneManager.pushScene(new DynamicDataPrepareScene(false));
                                              }
                                            });
            }
            if (onComplete != null) onComplete.run();
          }

          @Override
          public void onStart() {
            // onStart is the path that opens the quest: the quest scene is pushed before
            // onComplete runs.
            Game.sceneManager.pushScene(new GlobalDailyQuestScene());
            if (onComplete != null) onComplete.run();
          }

          @Override
          public void onProgress(int responseCode) {
            // autoSaveEnabled picks a dialog that includes the response code, or else a short
            // toast. Either way onComplete still runs so the caller is not left waiting.
            if (GameConfig.autoSaveEnabled) {
              Toast2.showMessageSimple(
                Game.tModel.can_not_connect_to_server, 
                Game.tModel.cant_connect_to_server + " ResponseCode: " + responseCode 
              );
            }
            else {
              Toast2.showToast(Game.tModel.can_not_connect_to_server);
            }
            if (onComplete != null) onComplete.run();
          }
        });
      }
    })) {
      if (onComplete != null) onComplete.run();
    }
  }
}
