/*
 * Describes a cosmetic relative to its owner: placement ratios on the owner's hitbox, a z offset,
 * percentage stat increases and an optional skill with its own trigger holder.
 */
package com.talvovex.slark.dynamic.model;

public class CosmeticDetailsText {
	public int border_level;
	public int delta_z_with_owner;
	public String description;
	public CosmeticDetailsText.CosmeticIncStatsByPercentText increase_owner_stats_by_percent;
	public CosmeticDetailsText.CosmeticSkillText skill;
	public boolean stick_to_owner;
	public float x_ratio_on_owner_hitbox;
	public float y_ratio_on_owner_hitbox;

	public static class CosmeticIncStatsByPercentText {
		public float armor;
		public float attack_speed;
		public float critical_chance;
		public float damage;
		public float health;
	}

	/**
	 * Inherits every field of SkillText and adds a use_on condition holder.
	 */
	public static class CosmeticSkillText extends SkillText {
		public CosmeticDetailsText.SkillConditionText use_on;
	}

	public static class SkillConditionText {
		/**
		 * Both fields are Float, so either can be null and must be checked before unboxing.
		 */
		public Float each_seconds;
		public Float once_owner_health_percent_lower_than;
	}
}
