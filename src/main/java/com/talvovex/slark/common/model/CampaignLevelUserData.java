/*
 * Holds one campaign level's progress as plain public fields: whether it is unlocked and won, win
 * and play counts, completed missions, per-equipment drop misses and the level's attack shop. Only
 * the shop is built on demand, through getAttackShop, so a record loaded or made without one gets
 * an empty shop on first use.
 */
package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureLong;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's record for one campaign level.
 */
public class CampaignLevelUserData {

    public boolean unlocked = false;
    public boolean win = false;
    public int wins = 0;
    public int plays = 0;
    public int totalDuration = 0;
    public boolean beginSaid = false;
    public boolean currentAutoFight = false;
    public long lastProcessWinRewardOncePerDayTime = 0;
    public String currentMissionToCheck;
    public ArrayList<String> completedMissions = new ArrayList<String>();
    // equipment id to the number of times it did not drop
    public HashMap<String, Integer> dropMissMap = new HashMap<String, Integer>();
    private CampaignLevelAttackShopUserData attackShop;

    /**
     * The stock of the level's attack shop.
     */
    public static class CampaignLevelAttackShopUserData {
        public ArrayList<String> units = new ArrayList<String>();
        public ArrayList<String> equipments = new ArrayList<String>();
        public SecureLong lastAutoRefreshTime = new SecureLong(0);
    }

    /**
     * Use this rather than the field, since a loaded record may have no shop. The first call
     * stores a new empty shop, and later calls return that same object.
     */
    public CampaignLevelAttackShopUserData getAttackShop() {
        if (attackShop == null)
            attackShop = new CampaignLevelAttackShopUserData();
        return attackShop;
    }

    public boolean isMissionCompleted(String missionId) {
        return completedMissions.contains(missionId);
    }
}
