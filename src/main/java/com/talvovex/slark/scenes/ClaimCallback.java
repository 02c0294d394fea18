/*
 * Handles the server's reply to a finish-farm request from ClaimListener, reading the reward,
 * scene and island data through that listener. A 200 reply whose trimmed body is "ok" grants the
 * remaining reward, spends its gold on hero upgrades, clears the farm fields that
 * FarmScene.startFarm filled, and saves the profile. Any other body refreshes the island and shows
 * a toast. A failed call only re-enables the claim button.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

class ClaimCallback extends HttpCallback {
    final ClaimListener listener;

    ClaimCallback(ClaimListener listener, TaskExecutor executor) {
        super(executor);
        this.listener = listener;
    }

    @Override
    protected void execute() {
        // Get state success
        if (success && responseCode == 200) {
            // Trimming lets a body with surrounding whitespace, such as a trailing newline, still
            // count as accepted.
            if (body.trim().equals("ok")) {
                listener.scene.requestIslandState();

                // Grant reward after the server accepted the claim
                RewardUtils.grantRewards(listener.reward, "ifr");
                // Sets the profile field to this claim's gem amount, replacing any earlier value
                // rather than adding to it.
                Game.profile.receivedGemsIfrFarm = listener.reward.gems.reveal();

                // Also need give back private gold for hero upgrade
                listener.scene.buildHeroUpgradeTable(listener.http, true);

                // These resets undo the fields FarmScene.startFarm wrote when the farm began.
                listener.data.currentHero = null;
                listener.data.currentFarmDuration = 0;
                listener.data.nextFarmDoneTime = null;

                listener.data.currentDefense = 0;
                listener.data.availableRobs.store(0);
                listener.data.maxNormalRobs = 0;
                listener.data.currentSearch.store(0);

                listener.data.robsWin = 0;
                listener.data.totalBattles = 0;
                listener.data.winCount = 0;

                Game.profileStore.save();
            } else {
                listener.scene.requestIslandState();

                Toast2.showToast(Game.tModel.can_not_claim_reward);
            }
        } else {
            // failed to connect to server
            Toast2.showToast(Game.tModel.can_not_connect_to_server);
            listener.button.setDisabled(false);
        }
    }
}
