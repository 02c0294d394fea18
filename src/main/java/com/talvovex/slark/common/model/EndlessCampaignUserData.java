/*
 * Keeps one record per endless-campaign region, keyed by the region number as text. Each region
 * holds progress and reset counts in SecureInt values, plus a string derived from the progress
 * that SetCurrentProgress rebuilds. Its generated level can derive a string from its rewards with
 * makeHashReward and compare against it later with checkHashReward, so makeHashReward has to run
 * after Level and Rewards are set.
 */
package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.utils.CheckHashUtils;

import java.util.HashMap;

/**
 * The player's progress in each region of the endless campaign, and the level generated for it.
 */
public class EndlessCampaignUserData {

    // region number, as text, to its progress
    public HashMap<String, EndlessCampaignRegionUserData> regionsMap = new HashMap<String, EndlessCampaignRegionUserData>();

    public static class EndlessCampaignLevelData {
        public int Level;
        public boolean IsBoss;
        public String[] Heroes;
        public int[] HeroesLevel;
        public String[] Equipments;
        public String[] Units;
        public int[] UnitsLevel;
        public RewardText Rewards;
        private String rewardsHash;

        /**
         * Joins the prefix, the level, gold, gems, tickets and the comma-joined equipment list
         * with no separators. Level 3 with 100 gold, 5 gems and 0 tickets starts "endless310050".
         * Rewards must not be null.
         */
        private String rewardsKey() {
            return "endless" + Level + Rewards.gold + Rewards.gems + Rewards.tickets
                    + CheckHashUtils.joinComma(Rewards.equipments);
        }

        public void makeHashReward() {
            rewardsHash = CheckHashUtils.reverse(rewardsKey());
        }

        public void checkHashReward() {
            CheckHashUtils.verifyReversed(rewardsKey(), rewardsHash);
        }
    }

    public static class EndlessCampaignRegionUserData {
        public SecureInt CurrentProgress = new SecureInt(0);
        private String progressHash;
        public boolean ShouldFightBoss = false;
        public SecureInt ResetCount = new SecureInt(0);
        public EndlessCampaignLevelData LevelData;

        public Integer GetCurrentProgress() {
            return CurrentProgress.reveal();
        }

        /**
         * Writing CurrentProgress directly would leave progressHash derived from the old value.
         */
        public void SetCurrentProgress(int progress) {
            CurrentProgress.store(progress);
            makeHashedLevel();
        }

        public void ResetProgress() {
            ResetCount.add(1);
            ShouldFightBoss = false;
            SetCurrentProgress(0);
        }

        public void makeHashedLevel() {
            progressHash = CheckHashUtils.reverse("endlessProgress" + CurrentProgress.reveal());
        }
    }
}
