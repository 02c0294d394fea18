/*
 * Extends CommonText with a details string and nests IslandDetailsText, which holds defense,
 * drops, enhancement level arrays, rob search prices and rewards.
 */
package com.talvovex.slark.dynamic.model;

public class IslandText extends CommonText {
	public String details;

	public static class IslandDetailsText {
		public int defense;
		public DropText[] drops;
		public IslandText.IslandEnhanceLevelText[] invisibility_enhance_levels;
		public PriceText[] prices_to_find_players_to_rob;
		public IslandText.IslandEnhanceLevelText[] productivity_enhance_levels;
		public RewardText reward;
		public RewardText reward_each_x_win;
	}

	public static class IslandEnhanceLevelText {
		public float percent;
		public int ticket_per_hour;
	}
}
