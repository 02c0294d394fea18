/*
 * Tracks progress and reward claims for two mission sets, beginner and daily, all stored on
 * Game.profile.cardGameUserdata. LogAction counts each action in two maps keyed by
 * ActionType name: ActionLogs for the lifetime total and DailyActionLogs for today. A mission's
 * requirement is met when the count for its type reaches its Requirement. Each claimed mission
 * sets the bit at its list position in a SecureInt flag word. A set's final reward opens once
 * the number of set bits reaches the mission count. CheckTimeDailyActions wipes the daily state
 * whenever the local date differs from the stored daily timestamp.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.data.MissionData;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.data.models.ActionType;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.data.models.MissionsText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.utils.DateUtils;

import java.util.HashMap;

public class MissionRewardUtils {

    /**
     * Returns true when something is ready but unclaimed: first the final reward, then each
     * mission whose requirement is met and whose claim bit is still clear.
     */
    public static boolean CheckAnyClaimableBeginnerMissionCompleted() {
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();

        if (canClaimBeginnerMissionFinalReward()) {
            if (!userdata.BeginnerMissionFinalRewardClaimed) {
                return true;
            }
        }

        // The loop index is both the mission's list position and its bit position in
        // BeginnerMissionRewardClaimed.
        for (int i = 0; i < cardGameIndex.BeginnerMissions.list.size(); ++i) {
            if (canClaimBeginnerMissionReward(i)) {
                if (!IsBeginnerMissionRewardClaimed(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same check as the beginner version, but it reads DailyMissions, DailyActionLogs and the
     * daily claim flags.
     */
    public static boolean CheckAnyClaimableDailyMissionCompleted() {
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();

        if (canClaimDailyMissionFinalReward()) {
            if (!userdata.DailyMissionFinalRewardClaimed) {
                return true;
            }
        }

        for (int i = 0; i < cardGameIndex.DailyMissions.list.size(); ++i) {
            if (canClaimDailyMissionReward(i)) {
                if (!IsDailyMissionRewardClaimed(i)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resets daily missions when the day has changed. It uses the cached server time if
     * GameServerApi accepts it, otherwise it fetches the time asynchronously. If that fetch
     * fails, nothing is reset, so yesterday's daily progress stays until a later call succeeds.
     */
    public static void CheckTimeDailyActions() {
        if (GameServerApi.isCacheValid()) {
            // The server timestamp goes through DateUtils.calcLocalTime before the date
            // comparison, so the day boundary follows the local date rather than the raw server
            // clock.
            long now = DateUtils.toLocalMillis(GameServerApi.serverTime);
            long dmTs = Game.profile.cardGameUserdata.DailyMissionTimestamp.reveal();
            if (!DateUtils.isSameDay(dmTs, now)) {
                resetDailyMissions(now);
            }
        } else {
            // Do load to confirm
            GameServerApi.syncServerTime(Game.core, new TimeListener() {
                @Override
                public void onFinish() {
                    // Do nothing
                }

                @Override
                public void onTick(long timestamp) {
                    // This runs later than the call that started it, so it reads the stored
                    // timestamp again instead of using a value captured earlier.
                    long now = DateUtils.toLocalMillis(timestamp);
                    long dmTs = Game.profile.cardGameUserdata.DailyMissionTimestamp.reveal();
                    if (!DateUtils.isSameDay(dmTs, now)) {
                        resetDailyMissions(now);
                    }
                }
            });
        }
    }

    /**
     * Returns early if the final reward was already claimed. Otherwise it marks the reward claimed
     * and saves the profile after claimFinalReward returns, whether or not that call paid out.
     */
    public static void ClaimBeginnerMissionFinalReward() {
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();
        if (userdata.BeginnerMissionFinalRewardClaimed)
            return;

        claimFinalReward(userdata.BeginnerMissionRewardClaimed, cardGameIndex.BeginnerMissions);
        userdata.BeginnerMissionFinalRewardClaimed = true;
        Game.profileStore.save();
    }

    /**
     * Checks run in this order: index in range, not already claimed, requirement met. Any failing
     * check returns silently without changing anything.
     */
    public static void ClaimBeginnerMissionReward(int index) {
        CardGameData cardGameIndex = getCardGameIndex();
        CardGameUserdata userdata = getCardGameUserdata();

        if (index < 0 || index >= cardGameIndex.BeginnerMissions.list.size())
            return;
        if (IsBeginnerMissionRewardClaimed(index))
            return;
        if (!canClaimBeginnerMissionReward(index))
            return;

        Reward reward = cardGameIndex.BeginnerMissions.list.get(index).Reward;
        // claimMissionReward sets bit index in the flag word and then grants this entry's Reward.
        claimMissionReward(userdata.BeginnerMissionRewardClaimed, reward, index);
    }

    public static void ClaimDailyMissionFinalReward() {
        CardGameUserdata userdata = getCardGameUserdata();
        CardGameData cardGameIndex = getCardGameIndex();
        if (userdata.DailyMissionFinalRewardClaimed)
            return;

        claimFinalReward(userdata.DailyMissionRewardClaimed, cardGameIndex.DailyMissions);
        userdata.DailyMissionFinalRewardClaimed = true;
        Game.profileStore.save();
    }

    public static void ClaimDailyMissionReward(int index) {
        CardGameData cardGameIndex = getCardGameIndex();
        CardGameUserdata userdata = getCardGameUserdata();

        if (index < 0 || index >= cardGameIndex.DailyMissions.list.size())
            return;
        if (IsDailyMissionRewardClaimed(index))
            return;
        if (!canClaimDailyMissionReward(index))
            return;

        Reward reward = cardGameIndex.DailyMissions.list.get(index).Reward;
        claimMissionReward(userdata.DailyMissionRewardClaimed, reward, index);
    }

    /**
     * Reads the lifetime log; the Trophy type reads the campaign trophy count instead (see
     * getActionCount).
     */
    public static int GetBeginnerActionLogs(MissionsText.MissionType type) {
        CardGameUserdata userdata = getCardGameUserdata();
        return getActionCount(type, userdata.ActionLogs);
    }

    public static int GetDailyActionLogs(MissionsText.MissionType type) {
        CardGameUserdata userdata = getCardGameUserdata();
        return getActionCount(type, userdata.DailyActionLogs);
    }

    /**
     * Each mission index maps to one bit of an int, so a set can track at most 32 missions as
     * distinct claims.
     */
    public static boolean IsBeginnerMissionRewardClaimed(int index) {
        CardGameUserdata userdata = getCardGameUserdata();
        return isBitSet(userdata.BeginnerMissionRewardClaimed.reveal(), index);
    }

    public static boolean IsDailyMissionRewardClaimed(int index) {
        CardGameUserdata userdata = getCardGameUserdata();
        return isBitSet(userdata.DailyMissionRewardClaimed.reveal(), index);
    }

    /**
     * One action counts toward both the lifetime log and the daily log.
     */
    public static void LogAction(ActionType type) {
        recordActionLog(type);
        recordDailyActionLog(type);
    }

    /**
     * Compares how many claim bits are set with the number of missions. With 5 missions, flags
     * 0b11111 give 5 >= 5, which is true; flags 0b10111 give 4, which is false. An empty mission
     * list always counts as completed.
     */
    private static boolean areAllMissionsCompleted(SecureInt claimedFlags, MissionData missionData) {
        int missionCount = missionData.list.size();
        int claimedCount = BitUtils.countBitSet(claimedFlags.reveal());
        return claimedCount >= missionCount;
    }

    /**
     * No range check is done here; list.get fails for an index outside the list. The Claim methods
     * validate the index before calling this.
     */
    private static boolean isMissionRequirementMet(int index, MissionData missionData, HashMap<String, SecureInt> actionLogs) {
        MissionData.MissionEntry entry = missionData.list.get(index);
        int current = getActionCount(entry.Type, actionLogs);
        return current >= entry.Requirement.reveal();
    }

    /**
     * Once the final reward is flagged as claimed this stays false until the daily reset clears
     * the daily flag. The beginner flag is never reset in this class.
     */
    public static boolean canClaimBeginnerMissionFinalReward() {
        CardGameUserdata userdata = getCardGameUserdata();
        if (userdata.BeginnerMissionFinalRewardClaimed)
            return false;
        CardGameData cardGameIndex = getCardGameIndex();
        return areAllMissionsCompleted(userdata.BeginnerMissionRewardClaimed, cardGameIndex.BeginnerMissions);
    }

    public static boolean canClaimBeginnerMissionReward(int index) {
        CardGameData cardGameIndex = getCardGameIndex();
        CardGameUserdata userdata = getCardGameUserdata();
        return isMissionRequirementMet(index, cardGameIndex.BeginnerMissions, userdata.ActionLogs);
    }

    public static boolean canClaimDailyMissionFinalReward() {
        CardGameUserdata userdata = getCardGameUserdata();
        if (userdata.DailyMissionFinalRewardClaimed)
            return false;
        CardGameData cardGameIndex = getCardGameIndex();
        return areAllMissionsCompleted(userdata.DailyMissionRewardClaimed, cardGameIndex.DailyMissions);
    }

    public static boolean canClaimDailyMissionReward(int index) {
        CardGameData cardGameIndex = getCardGameIndex();
        CardGameUserdata userdata = getCardGameUserdata();
        return isMissionRequirementMet(index, cardGameIndex.DailyMissions, userdata.DailyActionLogs);
    }

    /**
     * Pays FinalReward only when every mission's bit is set. It does not record anything itself;
     * the callers set the final-claimed flag.
     */
    public static void claimFinalReward(SecureInt claimedFlags, MissionData missionData) {
        if (areAllMissionsCompleted(claimedFlags, missionData)) {
            CardGameProfileUtils.addRewardToProfile(missionData.FinalReward);
        }
    }

    /**
     * Returns false and grants nothing if the bit is already set. Example: bits 0b0101 with index
     * 1 becomes 0b0111 before the reward is added.
     */
    public static boolean claimMissionReward(SecureInt claimedFlags, Reward reward, int index) {
        int bits = claimedFlags.reveal();

        // Sanity checking
        if (isBitSet(bits, index)) {
            return false;
        }

        // Set bit
        bits |= 1 << index;
        claimedFlags.store(bits);

        // Give reward
        CardGameProfileUtils.addRewardToProfile(reward);
        return true;
    }

    /**
     * Trophy missions measure the campaign trophy count and ignore actionLogs. Other types look up
     * the log by the mapped ActionType name, and a missing key counts as zero.
     */
    private static int getActionCount(MissionsText.MissionType type, HashMap<String, SecureInt> actionLogs) {
        CardGameUserdata userdata = getCardGameUserdata();

        // Special case
        if (type == MissionsText.MissionType.Trophy) {
            return userdata.Campaign.GetTrophy();
        }

        // Common case
        if (actionLogs.get(type.getActionType().name()) == null)
            return 0;
        return actionLogs.get(type.getActionType().name()).reveal();
    }

    private static CardGameData getCardGameIndex() {
        return Game.dynamicData.cardGame;
    }

    private static CardGameUserdata getCardGameUserdata() {
        return Game.profile.cardGameUserdata;
    }

    /**
     * A missing entry is created at 0 and stored, so the first action of a type yields a count of
     * 1.
     */
    private static void incrementActionLog(HashMap<String, SecureInt> actionLogs, ActionType type) {
        SecureInt count = actionLogs.get(type.name());
        if (count == null) {
            count = new SecureInt(0);
            actionLogs.put(type.name(), count);
        }
        count.add(1);
    }

    private static boolean isBitSet(int bits, int index) {
        return (bits & (1 << index)) != 0;
    }

    /**
     * Creates the lifetime map on first use, so a profile without one can still record actions.
     */
    private static void recordActionLog(ActionType type) {
        CardGameUserdata userdata = Game.profile.cardGameUserdata;

        if (userdata.ActionLogs == null) {
            userdata.ActionLogs = new HashMap<String, SecureInt>();
        }

        incrementActionLog(userdata.ActionLogs, type);
    }

    private static void recordDailyActionLog(ActionType type) {
        CardGameUserdata userdata = Game.profile.cardGameUserdata;

        if (userdata.DailyActionLogs == null) {
            userdata.DailyActionLogs = new HashMap<String, SecureInt>();
        }

        incrementActionLog(userdata.DailyActionLogs, type);
    }

    /**
     * DailyActionLogs may not exist yet. It clears the daily counts, claim bits and final flag,
     * stores the new day's timestamp and saves the profile.
     */
    private static void resetDailyMissions(long timestamp) {
        CardGameUserdata userdata = Game.profile.cardGameUserdata;
        if (userdata.DailyActionLogs != null) {
            userdata.DailyActionLogs.clear();
        }
        userdata.DailyMissionRewardClaimed.store(0);
        userdata.DailyMissionTimestamp.store(timestamp);
        userdata.DailyMissionFinalRewardClaimed = false;
        Game.profileStore.save();
    }
}
