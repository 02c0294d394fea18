package com.talvovex.slark.scenes.minigames.stickmanflash.data;

import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;

/**
 * The weekly ranking rewards of the stick fight: RankingRewards[i] goes to rank i + 1.
 */
public class StickFightWeeklyReward {

	public final DynamicIndex.Reward[] RankingRewards;

	public StickFightWeeklyReward(StickFightDynamicIndexTxt.WeeklyRewardText text) {
		RankingRewards = new DynamicIndex.Reward[text.RankingRewards.length];
		for (int i = 0; i < RankingRewards.length; i++) {
			RankingRewards[i] = new DynamicIndex.Reward(text.RankingRewards[i]);
		}
	}
}
