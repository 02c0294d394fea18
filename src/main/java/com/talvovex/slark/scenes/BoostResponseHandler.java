/*
 * Processes the answer to a boost request on the scene's TaskExecutor, so it runs during
 * updateScene. It re-enables the boost button first. On success it redraws the boost panel with
 * the new remaining time, plays the effect and sound and uploads the profile. Any failure, whether
 * a bad connection, an error code or a parse error, shows a toast and gives the tickets back,
 * except in dev mode where none were charged.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.BoostHouseResultHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

class BoostResponseHandler extends HttpCallback {

  final BoostClickListener listener;
  final int duration;
  /**
   * Carried over from the click: duration for the analytics log and tickets for the refund.
   */
  final int tickets;

  BoostResponseHandler(BoostClickListener listener, TaskExecutor executor, int duration, int tickets) {
    super(executor);
    this.listener = listener;
    this.duration = duration;
    this.tickets = tickets;
  }

  @Override
  protected void execute() {
    listener.scene.boostButton.setDisabled(false);
    // Starts as true and is cleared only on error code 0, so every other path refunds.
    boolean error = true;
    if (success && responseCode == 200) {
      try {
        BoostHouseResultHttp response =
            GameServerApi.parseJson(BoostHouseResultHttp.class, this.body);
        if (response.errorcode == 0) {
          error = false;
          listener.scene.boostPanel.showLevel(listener.scene.currentTowerLevel.reveal(), response.boost_duration);
          AnalyticsLogger.logAdBoostHouse(listener.scene.house.id, duration);
          // Reaching the maximum boost time disables the button again, matching the check in
          // applyHouseData.
          if (response.boost_duration >= listener.scene.gameModel.maxBoostDuration.reveal()) {
            listener.scene.boostButton.setDisabled(true);
          }

          listener.stack.addActor(new ParticleActor(
                  listener.scene.effectPool.obtain()));
          listener.scene.soundPlayer.play();

          GameServerApi.updateProfile(true, null, null, false);
        } else {
          Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
        }
      } catch (Exception e) {
        AppLog.errorWithThrowable("error parsing boost house response", e);
      }
    } else {
      Toast2.showToast(Game.tModel.can_not_connect_to_server);
    }

    if (error) {
      Toast2.showToast(Game.tModel.can_not_connect_to_server);
      CostUtils.add(0, 0, GameConfig.devMode ? 0 : tickets);
    }
  }
}
