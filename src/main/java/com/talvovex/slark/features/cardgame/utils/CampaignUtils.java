/*
 * Static helpers for the card game's campaign mode. They read milestone, card-pool and reward
 * tables from the global campaign config, and the trophy count and claimed-milestone list from the
 * saved profile. The trophy count drives the choices: it picks the card pool enemy decks come from
 * and which milestone is current. A claim grants the reward, records the index and saves the
 * profile straight away, so it survives a restart.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.CampaignConfig;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.utils.ItemPicker;

import java.util.ArrayList;

public class CampaignUtils {

    /**
     * Returns true only when the claim is recorded. The already-claimed test runs before the
     * bounds test, so an out-of-range index that was never claimed reaches the "no reward found"
     * toast. Whether the trophy count reaches the milestone is not tested here; MilestoneReached
     * holds that test.
     */
    public static boolean ClaimMilestoneReward(int milestoneIndex) {
        CampaignConfig config = Game.dynamicData.cardGame.Campaign;
        CardGameUserdata.CampaignUserdata userData = Game.profile.cardGameUserdata.Campaign;

        if (CampaignUtils.MilestoneRewardIsClaimed(milestoneIndex)) {
            Toast2.showToast("Already claimed!");
            return false;
        }

        // Invalid index
        if (milestoneIndex < 0 || milestoneIndex >= config.Milestones.size()) {
            Toast2.showToast("no reward found");
            return false;
        }

        Reward reward = config.Milestones.get(milestoneIndex).Reward;
        if (reward != null)
            CardGameProfileUtils.addRewardToProfile(reward);

        // The index is recorded even when the milestone has no reward, so it still counts as
        // claimed.
        userData.MilestoneRewardClaimedList.add(new SecureInt(milestoneIndex));

        // Save!
        Game.profileStore.save();

        return true;
    }

    public static ArrayList<String> GenerateEnemyDecks() {
        // Generate enemy decks
        ArrayList<String> result;
        int trophy = Game.profile.cardGameUserdata.Campaign.GetTrophy();
        ArrayList<CampaignConfig.CardPool> cardPools = Game.dynamicData.cardGame.Campaign.CardPools;
        CampaignConfig.CardPool selectedPool = null;
        // Scans the pools from last to first and takes the first whose TrophyFrom is at or below
        // the trophy count, so pools are expected in ascending TrophyFrom order. For example,
        // thresholds 0, 100 and 300 with 150 trophies pick index 1.
        for (int i = cardPools.size() - 1; i >= 0; i--) {
            if (trophy >= cardPools.get(i).TrophyFrom.reveal()) {
                selectedPool = cardPools.get(i);
                break;
            }
        }
        // A count below every threshold falls back to the first pool; an empty pool list throws
        // here.
        if (selectedPool == null) {
            selectedPool = cardPools.get(0);
        }
        ItemPicker<String> simplePool;
        // ItemPicker gets a copy of the pool's names, and six of them are requested for the enemy
        // deck.
        simplePool = new ItemPicker<String>(new ArrayList<String>(selectedPool.Pools));
        result = new ArrayList<String>(simplePool.ReceiveAmount(6));
        return result;
    }

    public static Reward GetBattleReward(boolean winning) {
        CampaignConfig config = Game.dynamicData.cardGame.Campaign;
        return winning ? config.BattleReward.Win : config.BattleReward.Lose;
    }

    public static CampaignConfig.Milestone GetCurrentMilestoneData() {
        return GetMilestoneData(GetCurrentMilestoneIndex());
    }

    public static int GetCurrentMilestoneIndex() {
        int currentTrophy = Game.profile.cardGameUserdata.Campaign.GetTrophy();
        return GetMilestoneIndexBaseOnTrophy(currentTrophy);
    }

    public static CampaignConfig.Milestone GetMilestoneData(int index) {
        return Game.dynamicData.cardGame.Campaign.Milestones.get(index);
    }

    /**
     * Returns the first milestone whose Trophy value is at or above the count. For example,
     * thresholds 50, 150 and 300 with 100 trophies give 1. A count above the last threshold gives
     * the last index, and an empty list gives -1.
     */
    public static int GetMilestoneIndexBaseOnTrophy(int trophy) {
        CampaignConfig config = Game.dynamicData.cardGame.Campaign;
        int i;
        for (i = 0; i < config.Milestones.size(); i++) {
            if (trophy <= config.Milestones.get(i).Trophy.reveal()) {
                return i;
            }
        }
        return config.Milestones.size() - 1;
    }

    public static void IncreaseTrophy() {
        CardGameUserdata.CampaignUserdata userdata = Game.profile.cardGameUserdata.Campaign;
        // The count before the win is kept in BattleState, so it can be compared with the raised
        // value afterwards.
        Game.SessionState.cardgame_trophy_old =  userdata.GetTrophy();
        CampaignConfig config = Game.dynamicData.cardGame.Campaign;
        userdata.AddTrophy(config.TrophyWinEachGame.reveal());
    }

    public static boolean MilestoneReached(int milestone) {
        CampaignConfig config = Game.dynamicData.cardGame.Campaign;
        CardGameUserdata.CampaignUserdata userData = Game.profile.cardGameUserdata.Campaign;
        // Out-of-range indexes are clamped, so 99 tests the last milestone and -1 the first.
        milestone = MathUtils.clamp(milestone, 0, config.Milestones.size() - 1);
        return userData.GetTrophy()>= config.Milestones.get(milestone).Trophy.reveal();
    }

    public static boolean MilestoneRewardIsClaimed(int index) {
        CardGameUserdata.CampaignUserdata userData = Game.profile.cardGameUserdata.Campaign;
        // A linear scan comparing each stored SecureInt's value with the index.
        int n = userData.MilestoneRewardClaimedList.size();
        for (int i = 0; i < n; i++)
            if (userData.MilestoneRewardClaimedList.get(i).reveal() == index)
                return true;
        return false;
    }

}
