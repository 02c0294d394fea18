/*
 * Configures a timed boss fight: float intervals paired with int increments for armor and damage,
 * a time limit, frame names and an array of ranking rewards.
 */
package com.talvovex.slark.dynamic.model;

public class DummyBossText {
	public String boss_level_lid;
	public float double_armor_interval;
	public float double_damage_interval;
	public int increase_armor;
	public float increase_armor_interval;
	public int increase_damage;
	public float increase_damage_interval;
	public String leader_frame_solo;
	public String leader_frame_team;
	public RewardText[] ranking_rewards;
	public int required_heroes_border_level;
	public float time_limit_in_seconds;
	public String title;
}
