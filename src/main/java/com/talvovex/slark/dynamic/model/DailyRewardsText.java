/*
 * Organises daily rewards as groups, each a lid plus an array of one-day rewards that may name
 * equipment, a hero, a unit, currencies or a RandomRewardText chest.
 */
package com.talvovex.slark.dynamic.model;

public class DailyRewardsText {
	public DailyRewardsText.RewardOneGroupText[] groups;

	public static class RewardOneGroupText {
		public String lid;
		public DailyRewardsText.RewardOneText[] rewards;
	}

	public static class RewardOneText {
		public RandomRewardText chest;
		public String equipment;
		public int equipment_count;
		/**
		 * gems, gold and tickets are Integer and so nullable, while the two counts are int and
		 * default to 0.
		 */
		public Integer gems;
		public Integer gold;
		public String hero;
		public boolean highlight;
		public Integer tickets;
		public String unit;
		public int unit_count;
	}
}
