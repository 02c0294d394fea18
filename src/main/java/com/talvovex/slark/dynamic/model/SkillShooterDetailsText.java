/*
 * Holds a shooter's stats, timings, start position, target_enemy flag and per-level increase maps;
 * health is int here but long in HeroDetailsText.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class SkillShooterDetailsText {
	public int armor;
	public float attack_delay;
	public int health;
	public HashMap<String, Float>[] inc_levels;
	public float life_time;
	public float range;
	public float speed;
	public float start_x;
	public float start_y;
	public boolean target_enemy;
}
