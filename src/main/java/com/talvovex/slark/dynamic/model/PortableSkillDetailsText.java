/*
 * Describes a portable skill: cost, prices and flags, a SkillText with its level and delay, and a
 * ShooterText whose enter and exit share ShooterTransitionText. Each transition carries cycles, a
 * duration, a fade, an animation name and optional flash and move parts.
 */
package com.talvovex.slark.dynamic.model;

public class PortableSkillDetailsText {
	public int border_level;
	public boolean buyable;
	public String description;
	public int food_cost;
	public PriceText price;
	public PriceText sell_price;
	public boolean sellable;
	public PortableSkillDetailsText.ShooterText shooter;
	public SkillText skill;
	public int skill_border_level;
	public float skill_delay;
	public int skill_level;

	public static class ShooterText {
		public PortableSkillDetailsText.ShooterTransitionText enter;
		public String entity;
		public PortableSkillDetailsText.ShooterTransitionText exit;
		public int inc_z;
		public float start_x;
		public float start_y;
	}

	public static class ShooterTransitionText {
		public int cycles;
		public float duration;
		public float fade;
		public PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionFlashText flash;
		public PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionMoveText move;
		public String play;

		/**
		 * Has no fields, so only whether flash is null or not carries information.
		 */
		public static class ShooterTransitionFlashText {
		}

		public static class ShooterTransitionMoveText {
			public float amount;
			public boolean auto_flip;
			public float jump;
		}
	}
}
