/*
 * Tracks how many attempts each super boss has used today, against that boss's maxAttemptsPerDay
 * from dynamic data. Counts are SecureInt values in the profile's map, keyed by hero id. A counter
 * is created at zero on first access. updateSuperBossTimestamp zeroes all counters when the entry
 * day changes. Each write saves the profile store.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.SuperBosses;
import com.talvovex.slark.dynamic.DynamicIndex.SuperBosses.SuperBoss;

import java.util.HashMap;
import java.util.Map;

public class SuperBossAttempts {

    public static void updateSuperBossTimestamp(long enterTime) {
        Profile p = Game.profile;
        HashMap<String, SecureInt> attempt = p.superBossesAttempt;
        // A new day resets every boss's attempt count
        if (!DateUtils.isSameDay(p.lastSuperBossEnterTimeStamp, enterTime)) {
            p.lastSuperBossEnterTimeStamp = enterTime;

            for (Map.Entry<String, SecureInt> entry : attempt.entrySet()) {
                entry.getValue().store(0);
            }
        }

        // The profile is saved whether or not the day changed.
        Game.profileStore.save();
    }

    /**
     * An unknown id gets a limit of 0, so it can never be attempted. Reading the count may also
     * create a zero entry and save it.
     */
    public static boolean canAttempt(String heroLid) {
        int limit = getAttemptLimit(heroLid);
        int count = getAttemptCount(heroLid);
        return count < limit;
    }

    private static HashMap<String, SecureInt> getOrCreateAttempt(String heroLid) {
        Profile p = Game.profile;
        HashMap<String, SecureInt> superBossesAttempt = p.superBossesAttempt;
        if (!superBossesAttempt.containsKey(heroLid)) {
            superBossesAttempt.put(heroLid, new SecureInt(0));
            Game.profileStore.save();
        }
        return superBossesAttempt;
    }

    public static int getAttemptCount(String heroLid) {
        SuperBosses heroes = Game.dynamicData.superBosses;
        return getOrCreateAttempt(heroLid).get(heroLid).reveal();
    }

    public static int getAttemptLimit(String heroLid) {
        // Linear scan; the first boss whose lid matches supplies the limit.
        for (SuperBoss boss : Game.dynamicData.superBosses.bosses) {
            if (boss.lid.equals(heroLid)) {
                return boss.maxAttemptsPerDay.reveal();
            }
        }

        return 0;
    }

    private static void incrementAttempt(String heroLid) {
        getOrCreateAttempt(heroLid).get(heroLid).add(1);
        Game.profileStore.save();
    }

    public static void setAttemptCount(String heroLid, int value) {
        getOrCreateAttempt(heroLid).get(heroLid).store(value);
        Game.profileStore.save();
    }

    /**
     * Checks, then increments. With a limit of 3 and a count of 2, this returns true and stores 3;
     * the next call returns false because 3 < 3 fails.
     */
    public static boolean tryConsumeAttempt(String heroLid) {
        boolean result = canAttempt(heroLid);

        if (result) {
            incrementAttempt(heroLid);
        }

        return result;
    }

}
