/*
 * Tower stats in public fields. Health is a boxed Integer, so unlike the int stats it can be null.
 * The skills form a two-level array.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class TowerDetailsText {
	public int armor;
	public int boost_armor;
	public int boost_damage;
	public int boost_duration;
	public Integer health;
	public HashMap<String, Float>[] inc_levels;
	public int mana;
	public float mana_regen_speed;
	public int max_ad_point_can_hold;
	public int max_level_for_player;
	public float reflect_damage_ratio;
	public SkillText[][] skills;
}
