/*
 * Field-only description of a campaign level: attack-shop settings, an unlock condition, drops,
 * gold values, and an array of missions, each holding a CampaignObjectiveText.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.PickData;
import java.util.HashMap;

public class CampaignLevelDetailsText {
	public int ad_point_each_fight;
	/**
	 * The attack_shop_* fields mix boxed Integer and Float values with arrays, all of which may be
	 * null, so an unset value stays distinct from 0.
	 */
	public Integer attack_shop_amount;
	public Integer attack_shop_auto_refresh_interval;
	public String[] attack_shop_equipments;
	public Float attack_shop_price_ratio;
	public int[] attack_shop_refresh_gems_prices;
	public Integer attack_shop_slots;
	public String[] attack_shop_units;
	public String[] begin_says;
	public ConditionText condition_to_unlock;
	public Integer day_of_week_to_open;
	public LevelDescriptionText description;
	public boolean drop_at_most_one;
	public DropText[] drops;
	public PickData force_player_pick;
	public HashMap<String, Integer> force_player_upgrades;
	public int lose_gold;
	public CampaignLevelDetailsText.CampaignMissionText[] missions;
	public int win_gold;
	public RewardInTimeText win_reward_once_per_day;

	public static class CampaignMissionText {
		public ConditionText condition_to_see;
		public String description;
		public String mid;
		public String name;
		public CampaignLevelDetailsText.CampaignObjectiveText objective;
		public RewardText reward;
	}

	/**
	 * Every field is a reference type, so null marks a criterion that is not set, while false or 0
	 * is a real value.
	 */
	public static class CampaignObjectiveText {
		public Integer battle_end_after_seconds;
		public Integer battle_end_before_seconds;
		public Integer hero_remain_hp_percent;
		public Boolean not_carry_equipment;
		public Boolean not_generate_unit;
		public Boolean not_use_consumable_equipment;
		public Boolean only_normal_attack;
		public Integer units_generated;
		public Integer units_killed;
		public String use_hero;
		public Boolean win;
	}
}
