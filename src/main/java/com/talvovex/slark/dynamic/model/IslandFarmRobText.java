/*
 * Tunes farming and robbing with chances, win percent bounds, ratios from remaining rewards,
 * battle duration limits and per-farm counts.
 */
package com.talvovex.slark.dynamic.model;

public class IslandFarmRobText {
	/**
	 * Every scalar here is primitive, so an unset one reads as 0 rather than null; the three int
	 * arrays default to null.
	 */
	public float chance_to_rob_equipments;
	public float chance_to_rob_gems;
	public float chance_to_rob_tickets;
	public float chance_to_rob_units;
	public float different_win_ratio;
	public int[] farm_durations;
	public float gold_multipler_for_farmer_hero_from_final_reward;
	public int max_battle_duration;
	public int[] max_normal_robs_each_farm;
	public float max_win_percent;
	public int min_battle_duration;
	public float min_win_percent;
	public int players_each_find_to_rob;
	public float rob_decrease_win_percent_each_non_normal_rob;
	public float rob_different_win_ratio;
	public float rob_gems_ratio_from_remain_reward;
	public float rob_gold_ratio_from_remain_reward;
	public int rob_max_equipments;
	public int rob_max_units;
	public float rob_max_win_percent;
	public float rob_min_win_percent;
	public float rob_tickets_ratio_from_remain_reward;
	public float rob_win_ratio_when_balance;
	public int[] robs_each_farm;
	public float win_ratio_when_balance;
	public int x_for_reward_each_x_win;
}
