/*
 * Configures an endless campaign: background, region and sky string arrays plus nested types.
 * Difficulty sets enemy hero, equipment and unit counts and levels, level and boss level layouts,
 * and fixed and random rewards. EndlessCampaignRegionText holds map placement, floor animation
 * frames and timings, and difficulty names.
 */
package com.talvovex.slark.dynamic.model;

public class EndlessCampaignText {
	public String[] background;
	public String[] regions;
	public String[] sky;

	public static class Difficulty {
		public int enemy_hero_border;
		public int enemy_hero_level;
		public int enemy_num_heroes;
		public int enemy_num_equips;
		public int enemy_equip_border;
		public int enemy_unit_border;
		public int enemy_unit_level;
		public int enemy_num_unit;
		public String[] enemy_boss_heroes;
		public int enemy_boss_level;
		public LevelInGameDetailsText level;
		public LevelInGameDetailsText boss_level;
		public RewardText fixed_rewards;
		public EndlessCampaignText.RandomRewardText random_rewards;
	}

	public static class EndlessCampaignRegionText {
		public String closed_reason;
		public ConditionText condition_to_join;
		public String decor_atlas;
		public String[] decor_sprites;
		public String[] difficulties;
		public float first_place_dx;
		public float first_place_dy;
		public int[] floor_closed;
		public boolean floor_closed_loop;
		public float floor_closed_time;
		public int[] floor_open;
		public boolean floor_open_loop;
		public float floor_open_time;
		public int[] floor_pressed;
		public boolean floor_pressed_loop;
		public float floor_pressed_time;
		public String icon;
		public int id;
		public int levels_per_difficulty;
		public String name;
		public float name_dy;
		public boolean open;
		public int[] split;
		public String sprite_sheet;
		public float x;
		public float y;
	}

	/**
	 * Inside EndlessCampaignText this nested class shadows the package's top-level
	 * RandomRewardText, so the simple name here means this amount-and-pool type.
	 */
	public static class RandomRewardText {
		public int amount;
		public String[] equipments_pool;
	}
}
