/*
 * Unit stats held in public fields: combat numbers, an armor kind and a damage type from the
 * in-game model package, prices, buy and sell flags, and an array of string-to-float maps under
 * inc_levels. The nested ammo class holds a projectile's entity, speed, life time, pending ratio
 * and start offset.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.DamageType;
import java.util.HashMap;

public class UnitDetailsText {
	public UnitDetailsText.UnitAmmoDetailsText ammo;
	public int armor;
	public ArmorKind armor_kind;
	public float attack_delay;
	public float attack_pending_ratio;
	public float attack_speed;
	public String attack_type;
	/**
	 * Boxed, so it may be null where the int fields always hold a number.
	 */
	public Integer border_level;
	public float buy_price_in_ad_point_additional_ratio;
	public boolean buyable;
	public CollideModifierText collide_modifier;
	public float cooldown;
	public float critical_chance;
	public int damage;
	public float damage_cycle;
	public int damage_max_hit_count;
	public DamageType damage_type;
	public String description;
	public int food_cost;
	public int generate_amount;
	public String generate_sound;
	public int health;
	public float hire_price_additional_ratio;
	public HashMap<String, Float>[] inc_levels;
	public int max_level_for_player;
	public PriceText price;
	public float range;
	/**
	 * Boxed Float, so it can be null, unlike range.
	 */
	public Float range_random;
	public PriceText sell_price;
	public boolean sellable;
	public float speed;

	public static class UnitAmmoDetailsText {
		public String entity;
		public boolean fade;
		public float life_time;
		public float pending_ratio;
		public float speed;
		public float start_x;
		public float start_y;
	}
}
