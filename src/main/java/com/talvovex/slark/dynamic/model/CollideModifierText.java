/*
 * Groups collision effects as nullable references, one field per effect kind, each pointing to a
 * small holder of floats and ints. change_attributes is an array, so several attribute changes can
 * be listed at once. Nothing here checks or defaults a field, so a reader must null-check each
 * effect before use.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.AttributeName;

public class CollideModifierText {
	public CollideModifierText.AttachedModifierText attached;
	public CollideModifierText.AttributeModifierText[] change_attributes;
	public CollideModifierText.ExplodeModifierText explode;
	public CollideModifierText.ManaModifierText mana;
	public CollideModifierText.PullModifierText pull;
	public CollideModifierText.PushModifierText push;
	public CollideModifierText.ScaleModifierText scale;
	public CollideModifierText.SilentModifierText silent;
	public CollideModifierText.StunModifierText stun;

	public static class AttachedModifierText {
		public float duration;
		public String entity;
		public float height;
		public String play;
		public float play_time;
		public float relative_x;
		public float relative_y;
		public float rotate_radius;
		public float rotate_speed;
		public float width;
	}

	/**
	 * Has the same five fields as HeroPresenterText.AttributeSubPresenterText but is a distinct
	 * class, so neither can be assigned to the other.
	 */
	public static class AttributeModifierText {
		public float amount;
		public AttributeName attribute_name;
		public int count;
		public float duration;
		public boolean multiple;
	}

	public static class ExplodeModifierText {
		public int direction;
		public float force;
		public float xy_ratio;
	}

	/**
	 * A primitive field defaults to 0 when unset, so an absent amount reads as zero rather than as
	 * missing.
	 */
	public static class ManaModifierText {
		public float amount;
	}

	public static class PullModifierText {
		public float force;
		public float max_distance;
		public float radius;
		public float x_center;
	}

	public static class PushModifierText {
		public float duration;
		public float force;
	}

	public static class ScaleModifierText {
		public float duration;
		public float x;
		public float y;
	}

	public static class SilentModifierText {
		public float duration;
	}

	public static class StunModifierText {
		public float duration;
	}
}
