/*
 * Configures a quest system: refresh limits, a price and counters at the top level, plus flat and
 * conditional quest lists and an array of upgrades. ConquerQuestListText pairs a ConditionText
 * with its own quests, and ConquerUpgradeText carries factors and increments with a price and
 * condition.
 */
package com.talvovex.slark.dynamic.model;

public class ConquerText {
	public TimeRangeText[] allow_refresh_time_ranges;
	public ConquerText.ConquerQuestListText[] conditional_quest_lists;
	public PriceText get_new_quests_price;
	public int max_concurrent_quests;
	public ConquerText.ConquerQuestText[] quests;
	public int quests_each_refresh;
	public ConquerText.ConquerUpgradeText[] upgrades;

	public static class ConquerQuestListText {
		public ConditionText condition_to_see;
		public ConquerText.ConquerQuestText[] quests;
		/**
		 * Float rather than float, so it is null when unset, unlike the primitive factors in
		 * ConquerUpgradeText, which default to 0.
		 */
		public Float upgrade_affected_factor;
	}

	public static class ConquerQuestText {
		public int border_level;
		public float duration;
		public PriceText fast_complete_price;
		public String name;
		public String qid;
		public RewardText reward;
		public float show_ratio;
	}

	public static class ConquerUpgradeText {
		public ConditionText condition_to_use;
		public float duration_factor;
		public float fast_complete_price_factor;
		public int inc_max_concurrent_quests;
		public int inc_quests_each_refresh;
		public PriceText price;
		public float reward_factor;
		public int total_quests_to_finish;
	}
}
