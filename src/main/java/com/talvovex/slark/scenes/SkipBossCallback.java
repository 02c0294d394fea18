/*
 * Handles the server reply to a skip-wait request from SkipBossListener. After errorcode 0 and a
 * passing gem check, it stores the amount as the boss's lastSkipGems, saves the profile,
 * re-enables the fight button, hides the countdown and price button, and logs the skip. Every
 * error path shows the same processing-server toast.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

class SkipBossCallback extends HttpCallback {

    final SkipBossListener listener;
    final int amount;
    final ServerBossHttp boss;

    SkipBossCallback(SkipBossListener listener, TaskExecutor scheduler,
            int amount, ServerBossHttp boss) {
        super(scheduler);
        this.listener = listener;
        this.amount = amount;
        this.boss = boss;
    }

    @Override
    protected void execute() {
        if (success && responseCode == 200) {
            try {
                AppLog.info(body);
                final ErrorableHttp result = GameServerApi.parseJson(
                        ErrorableHttp.class, body);
                if (result.errorcode == 0) {
                    // Gems go in the second argument slot. The listener checked affordability
                    // before sending, and this checks it again once the server has accepted.
                    if (CostUtils.canAffordGoldGems(0, amount)) {
                        // Reads the entry that FightBossCallback creates. If it is absent, the
                        // NullPointerException lands in the catch below and shows the toast.
                        Game.profile.serverBossUserDataMap.get(boss.id).lastSkipGems
                                .store(amount);
                        Game.profileStore.save();

                        listener.button.setDisabled(false);
                        listener.countdown.setVisible(false);
                        listener.valueButton.setVisible(false);

                        AnalyticsLogger.logSkipWaitServerBoss(amount);
                    }
                } else {
                    Toast2.showToast(Game.tModel.error_processing_server);
                }
            } catch (Exception e) {
                Toast2.showToast(Game.tModel.error_processing_server);
            }
        } else {
            Toast2.showToast(Game.tModel.error_processing_server);
        }
    }
}
