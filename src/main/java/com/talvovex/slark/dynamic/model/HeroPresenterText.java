/*
 * Describes how a hero's attack is presented: nullable references to move, teleport, multiple
 * generate, multiple shoot, normal and yoyo presenters, plus optional attribute, back color and
 * shake sub-effects. Each nested class is a plain holder of ratios, durations, counts and
 * animation names with no logic. Nothing marks which presenter is set, so a reader has to
 * null-check each field.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.AttributeName;

public class HeroPresenterText {
	/**
	 * Float, so null when unset, unlike pending_ratio, which defaults to 0.
	 */
	public Float attack_speed;
	public HeroPresenterText.AttributeSubPresenterText[] attributes_sub;
	public HeroPresenterText.BackColorSubPresenterText back_color_sub;
	public HeroPresenterText.MoveForwardPresenterText move_forward;
	public HeroPresenterText.MultipleGeneratePresenterText multiple_generate;
	public HeroPresenterText.MultipleShootsPresenterText multiple_shoots;
	public HeroPresenterText.NormalPresenterText normal;
	public float pending_ratio;
	public String play;
	public HeroPresenterText.ShakeSubPresenterText shake_sub;
	public HeroPresenterText.TeleportForwardPresenterText teleport_forward;
	public HeroPresenterText.TeleportToNearestPresenterText teleport_to_nearest;
	public boolean use_default_attack_speed;
	public HeroPresenterText.YoyoPresenterText yoyo;

	/**
	 * Same fields as CollideModifierText.AttributeModifierText but a distinct class.
	 */
	public static class AttributeSubPresenterText {
		public float amount;
		public AttributeName attribute_name;
		public int count;
		public float duration;
		public boolean multiple;
	}

	public static class BackColorSubPresenterText {
		public float b;
		public float duration;
		public float g;
		public float r;
		public float transition_in_ratio;
		public float transition_out_ratio;
	}

	public static class MoveForwardPresenterText {
		public float amount;
		public float duration_ratio;
		public float jump;
		public String play;
		public boolean use_skill_after_move;
	}

	public static class MultipleGeneratePresenterText {
		public int amount;
		public float generate_duration;
		public boolean mirror_half;
		public boolean random;
		public float random_height;
		public float random_width;
		public float step_x;
		public float step_y;
	}

	public static class MultipleShootsPresenterText {
		public int count;
		public float pause_time_ratio;
	}

	/**
	 * Has no fields, so an instance carries only its presence: a non-null normal differs from null
	 * and nothing else.
	 */
	public static class NormalPresenterText {
	}

	public static class ShakeSubPresenterText {
		public float duration;
		public float force;
	}

	public static class TeleportForwardPresenterText {
		public float amount;
		public String play;
		public float play_pending_ratio;
		public float play_time_ratio;
	}

	public static class TeleportToNearestPresenterText {
		public String play;
		public float play_pending_ratio;
		public float play_time_ratio;
		public float space;
	}

	public static class YoyoPresenterText {
		public boolean auto_flip;
		public int count;
		public float distance;
		/**
		 * The one Float in YoyoPresenterText, so unlike the other numeric fields it can be null.
		 */
		public Float duration_ratio;
		public float pivot_x;
		public String play_backward;
		public String play_forward;
	}
}
