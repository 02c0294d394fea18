/*
 * Holds a hero's base stats, prices, flags, skills and per-level increase maps.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class HeroDetailsText {
	public int armor;
	public String attack_type;
	public boolean big_boss;
	/**
	 * border_level is Integer and may be null, unlike the other numeric stats; health is long
	 * while armor and mana are int.
	 */
	public Integer border_level;
	public float buy_price_in_ad_point_additional_ratio;
	public boolean buyable;
	public String description;
	public long health;
	public float hire_price_additional_ratio;
	public HashMap<String, Float>[] inc_levels;
	public int mana;
	public float mana_regen_speed;
	public int max_level_for_player;
	public PriceText price;
	public float reflect_damage_ratio;
	public PriceText sell_price;
	public boolean sellable;
	public SkillText[] skills;
	public float speed;
	public boolean use_big_boss_ai;
}
