/*
 * Decides whether the daily reward can be claimed and prepares the profile's reward group before
 * the reward scene is shown. Both checks compare the profile's last-claim time with server time
 * converted to local millis. refreshDailyReward starts a background fetch of server time but works
 * with the value already cached, and shows no scene when nothing is cached. Choosing a group
 * clears the received rewards and the claim time, which makes canClaimDailyReward return true
 * again.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.DailyRewards.RewardGroup;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.DailyRewardScene;

public class DailyReward {

    /**
     * A claim time of zero or less counts as never claimed and needs no server time. Otherwise a
     * valid server-time cache is required, and without one the answer is false. Only the
     * day-of-month index is compared: a last claim on index 4 with the server on index 5 gives
     * true.
     */
    public static boolean canClaimDailyReward() {
        long lastDailyRewardReceivedTime = Game.profile.lastDailyRewardReceivedTime;

        if (lastDailyRewardReceivedTime <= 0) return true;

        if (GameServerApi.isCacheValid()) {
            long serverTimeInMillis = DateUtils.toLocalMillis(GameServerApi.serverTime);
            int dayServer = DateUtils.dayOfMonthIndex(serverTimeInMillis);
            int day = DateUtils.dayOfMonthIndex(lastDailyRewardReceivedTime);

            return dayServer != day;
        } else {
            return false;
        }
    }

    /**
     * An age under 7 picks groups[1], under 14 picks groups[2], and anything else keeps groups[0].
     * For example, age 10 gives groups[2]. The dynamic data must hold at least three groups.
     */
    private static void resetDailyRewardGroupByAge() {
        RewardGroup[] groups = Game.dynamicData.dailyRewards.groups;
        String groupId = groups[0].id;

        Profile profile = Game.profile;
        if (profile.getProfileAge() < 7) {
            groupId = groups[1].id;
        } else if (profile.getProfileAge() < 14) {
            groupId = groups[2].id;
        }

        profile.currentDailyRewardGroup = groupId;
        profile.receivedDailyRewards.store(0);
        profile.lastDailyRewardReceivedTime = 0;
    }

    /**
     * MathUtils.random(int) includes its upper bound, so passing length - 1 lets any index be
     * chosen.
     */
    private static void pickRandomDailyRewardGroup() {
        RewardGroup[] groups = Game.dynamicData.dailyRewards.groups;
        String groupId = groups[MathUtils.random(groups.length - 1)].id;

        Profile profile = Game.profile;
        profile.currentDailyRewardGroup = groupId;
        profile.receivedDailyRewards.store(0);
        profile.lastDailyRewardReceivedTime = 0;
    }

    public static void refreshDailyReward() {
        Profile profile = Game.profile;

        // The groups are based on age; assign one if none is set yet
        if (profile.currentDailyRewardGroup == null) {
            resetDailyRewardGroupByAge();
        }

        // Get a new time
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
            }
        });

        // Check the cached server time
        Long serverTimeInMillis = Game.sessionApi.servertimenow;

        // The task just queued writes servertimenow on the executor thread, so the value read here
        // may still be from an earlier fetch. With nothing cached yet, the method returns before
        // any month check or scene.
        if (serverTimeInMillis == null) return;

        // Convert to local millis
        serverTimeInMillis = DateUtils.toLocalMillis(serverTimeInMillis);

        long lastDailyRewardReceivedTime = Game.profile.lastDailyRewardReceivedTime;

        // If a reward was received before and the month changed, reset to the default group
        if (lastDailyRewardReceivedTime > 0) {
            int lastReceivedDateMonth = DateUtils.getMonth(lastDailyRewardReceivedTime);
            int currentMonth = DateUtils.getMonth(serverTimeInMillis);

            // Resetting on a month change also zeroes lastDailyRewardReceivedTime, so
            // canClaimDailyReward returns true afterwards.
            if (currentMonth != lastReceivedDateMonth) {
                resetDailyRewardGroupByAge();
            }
        }

        Game.sceneManager.pushScene(new DailyRewardScene(serverTimeInMillis));
    }

}
