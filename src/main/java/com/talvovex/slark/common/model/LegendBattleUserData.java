package com.talvovex.slark.common.model;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's legend battle season: the heroes it requires, the day of the last battle and the
 * ranking rewards received.
 */
public class LegendBattleUserData {

    public int seasonId = -1;
    public ArrayList<String> requiredHeroes = new ArrayList<String>();
    public long lastBattleTime = 0;
    // season id to the rank whose reward was granted
    public HashMap<Integer, Integer> rankingRewards = new HashMap<Integer, Integer>();

    /**
     * One battle a day.
     */
    public boolean CanBattle(long now) {
        return lastBattleTime <= 0 || !DateUtils.isSameDay(lastBattleTime, now);
    }

    public void startBattle(long now) {
        lastBattleTime = now;
    }

    /**
     * True when the server reports another season than the one stored; the stored season then
     * starts over with six heroes of the configured border level to fight with.
     */
    public boolean CheckAndSetupNewSeason(int season) {
        if (season == seasonId)
            return false;
        seasonId = season;
        lastBattleTime = 0;
        requiredHeroes = GameDataUtils.getTierNames(Game.dynamicData.legendBattle.requiredHeroesBorderLevel.reveal(), 6);
        return true;
    }

    public ArrayList<String> GetRequiredHeroes() {
        return requiredHeroes;
    }

    public ArrayList<String> GetRequiredHeroes(boolean copy) {
        return copy ? new ArrayList<String>(requiredHeroes) : requiredHeroes;
    }

    public void storeRankingReward(int season, int rank, DynamicIndex.Reward reward) {
        rankingRewards.put(season, rank);
    }
}
