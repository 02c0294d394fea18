/*
 * Handles the server reply to the last-fight-time request that FightBossListener sends. On
 * errorcode 0 it parses the time into the profile's per-boss data, creating that entry if absent,
 * and then requests the boss status using the listener's own callback. Every failure path shows a
 * toast and re-enables the listener's button, which the listener disabled before sending. On
 * success the button is left disabled here.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.ServerBossUserData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossUserLastFightTime;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.Toast2;

class FightBossCallback extends HttpCallback {

    final FightBossListener listener;
    final ServerBossHttp boss;

    FightBossCallback(FightBossListener listener, TaskExecutor scheduler,
            ServerBossHttp boss) {
        super(scheduler);
        this.listener = listener;
        this.boss = boss;
    }

    @Override
    protected void execute() {
        if (success && responseCode == 200) {
            try {
                // Logs the raw response body before parsing.
                AppLog.info(body);
                final ServerBossUserLastFightTime result = GameServerApi
                        .parseJson(ServerBossUserLastFightTime.class, body);
                if (result.errorcode == 0) {
                    long time = DateUtils
                            .parseDateTime(result.last_fight_time);
                    // Store user data
                    ServerBossUserData userData = Game.profile.serverBossUserDataMap
                            .get(boss.id);
                    // The entry is created on the first fight, so later readers of
                    // serverBossUserDataMap find it for this boss.
                    if (userData == null) {
                        userData = new ServerBossUserData();
                        Game.profile.serverBossUserDataMap.put(boss.id,
                                userData);
                    }
                    userData.lastFightTime = time;

                    // Chains to the status request. Handling that reply is up to
                    // listener.callback, which the scene supplied.
                    GameServerApi.getServerBossStatus(boss.id,
                            listener.callback);
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                    listener.button.setDisabled(false);
                }
            } catch (Exception e) {
                Toast2.showToast(Game.tModel.error);
                listener.button.setDisabled(false);
            }
        } else {
            Toast2.showToast(Game.tModel.error);
            listener.button.setDisabled(false);
        }
    }
}
