/*
 * Plain fields filled from JSON by name: the map art, the boss challenge's health, timings and
 * stepwise increases, and the campaign's button and difficulty file names. Each Difficulty holds
 * one such file's enemy settings and rewards.
 */
package com.talvovex.slark.features.endless_team_vs.data.model;

import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.RewardText;

/**
 * The endless team-vs config as read from the index's endless_team_vs file. Each campaign
 * difficulty is a separate file, named in campaign.difficulties.
 */
public class EndlessTeamVsText {
	public String sky;
	public String[] backgrounds;
	public BossChallengeText boss_challenge;
	public CampaignText campaign;

	public static class ButtonDetails {
		/**
		 * Boxed, so a coordinate missing from the file stays null rather than 0.
		 */
		public Float x;
		public Float y;
		public String sprite_sheet;
		public Integer[] split;
		public String name;
	}

	public static class BossChallengeText {
		public ButtonDetails button;
		public String boss_level_lid;
		/**
		 * A long, so boss health may exceed the int range.
		 */
		public long health;
		public float double_damage_interval;
		public float double_armor_interval;
		public float increase_damage_interval;
		public int increase_damage;
		public float increase_armor_interval;
		public int increase_armor;
		public float battle_duration;
	}

	public static class CampaignText {
		public ButtonDetails button;
		public int levels_per_difficulty;
		public String[] difficulties;
	}

	public static class Difficulty {
		public int enemy_hero_border;
		public int enemy_hero_level;
		public int enemy_num_equips;
		public int enemy_equip_border;
		public LevelInGameDetailsText level;
		public RewardText fixed_rewards;
		public RandomRewardText random_rewards;
	}

	public static class RandomRewardText {
		public int amount;
		public String[] equipments_pool;
	}
}
