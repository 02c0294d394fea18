/*
 * Battle result screen that also grants a reward. The reward is chosen while resources are being
 * gathered, so its images are loaded with the scene. It is then shown, added to the profile,
 * counted toward the trophy on a win, and saved. Back always returns to the main menu.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.utils.CampaignUtils;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;

public class BattleRewardScene extends BattleResultScene {
        private Reward reward;

        public BattleRewardScene(boolean win) {
                super(win);
        }

        @Override
        public boolean back() {
                Game.sceneManager.gotoScene(new CampaignScene());
                return true;
        }

        @Override
        protected void processLevel() {
                // The reward was fixed in requireAdditional, so the display and the profile
                // receive the same reward.
                displayReward(reward);
                CardGameProfileUtils.addRewardToProfile(reward);
                if(isWin) {
                        CampaignUtils.IncreaseTrophy();
                }
                // Saving happens after both the reward and the trophy change, so one save records
                // both.
                Game.profileStore.save();
        }

        @Override
        protected void requireAdditional(PointerGroup resources) {
                reward = CampaignUtils.GetBattleReward(isWin);
                CardImageLoader.Reward(reward, resources);
        }
}
