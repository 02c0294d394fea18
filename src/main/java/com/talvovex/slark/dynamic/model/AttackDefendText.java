/*
 * Field-only data holder with no methods. Nested static types give the element shapes of its
 * arrays, such as regions and per-place point limits. Reference fields that are never assigned
 * stay null, and primitive ones stay 0 or false, so readers must handle missing values.
 */
package com.talvovex.slark.dynamic.model;

public class AttackDefendText {
	public String attack_shop;
	public RewardText attack_win_reward;
	public int attacks_per_day;
	public String[] background;
	public int battle_duration;
	public String island2024;
	/**
	 * This is a boxed Integer, so it can be null when no value is set, unlike the int fields,
	 * which default to 0.
	 */
	public Integer max_boost_duration;
	public AttackDefendText.MaxPointGainByPlaceText[] max_point_gain_by_places;
	public int[] one_more_attack_gems_prices;
	public AttackDefendText.AdRegionText[] regions;
	public float[] revive_defender_hero_max_delays;
	public float[] revive_defender_hero_min_delays;
	public RewardByRankText[] reward_first_reach_places;
	public String shop;
	public String[] sky;
	public TowerText tower;

	public static class AdAttackShopText {
		public int amount;
		public int auto_refresh_interval;
		public String[] equipments;
		public int max_slots;
		public float price_ratio;
		public int[] refresh_gems_prices;
		public String[] units;
	}

	public static class AdRegionText {
		public String closed_reason;
		public ConditionText condition_to_join;
		public float first_place_dx;
		public float first_place_dy;
		/**
		 * Each floor state (closed, open, pressed) is a triple of an int array, a loop flag and a
		 * float time, so the same shape is repeated three times.
		 */
		public int[] floor_closed;
		public boolean floor_closed_loop;
		public float floor_closed_time;
		public int[] floor_open;
		public boolean floor_open_loop;
		public float floor_open_time;
		public int[] floor_pressed;
		public boolean floor_pressed_loop;
		public float floor_pressed_time;
		public int highest_hero_border_level;
		public String icon;
		public int id;
		public int lowest_hero_border_level;
		public String name;
		public float name_dy;
		public boolean open;
		public int pv_max_hero;
		public int[] split;
		public String sprite_sheet;
		public float x;
		public float y;
	}

	public static class AdShopText {
		public int amount;
		public int amount_rare_equipments_to_show;
		public int auto_refresh_interval;
		public String[] equipments;
		public String[] heroes;
		public float name_dy;
		/**
		 * normal and pressed follow the same pattern of int array, loop flag and float time as the
		 * region floor states.
		 */
		public int[] normal;
		public boolean normal_loop;
		public float normal_time;
		public int[] pressed;
		public boolean pressed_loop;
		public float pressed_time;
		public float price_ratio;
		public String[] rare_equipments;
		public int[] refresh_gems_prices;
		public boolean show_rare_equips_if_owned;
		public int[] split;
		public String sprite_sheet;
		public String[] units;
		public float x;
		public float y;
	}

	/**
	 * Both fields are boxed, so point and each rank_range element may be null rather than 0.
	 */
	public static class MaxPointGainByPlaceText {
		public Integer point;
		public Integer[] rank_range;
	}
}
