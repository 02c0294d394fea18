/*
 * Groups controller settings: each nested static class holds the parameters of one controller
 * kind, and the outer class keeps one reference per kind, eight in all, plus two boolean flags.
 * Any reference left unset stays null, so null means that controller kind is absent.
 */
package com.talvovex.slark.prototypes.model;

public class AmmoSkillControllerProtoText implements ComponentProtoText {
	public AmmoSkillControllerProtoText.AccelerateControllerText accelerate;
	public AmmoSkillControllerProtoText.ArrowControllerText arrow;
	public AmmoSkillControllerProtoText.CatapultControllerText catapult;
	public AmmoSkillControllerProtoText.ForwardControllerText forward;
	public boolean remove_at_ground;
	public AmmoSkillControllerProtoText.RotateAroundControllerText rotate_around;
	public boolean rotation;
	public AmmoSkillControllerProtoText.SpinControllerText spin;
	public AmmoSkillControllerProtoText.StickControllerText stick;
	public AmmoSkillControllerProtoText.YoyoControllerText yoyo;

	public static class AccelerateControllerText {
		public float x;
		public float y;
	}

	public static class ArrowControllerText {
		public float gravity_factor;
		public float recoil;
	}

	public static class CatapultControllerText {
		public float gravity_factor;
		public float height;
		public float recoil;
	}

	/**
	 * Has no fields, so the forward setting can only be present as an instance or absent as null.
	 */
	public static class ForwardControllerText {
	}

	public static class RotateAroundControllerText {
		public int axis;
		public float radius;
		public float relative_x;
		public float relative_y;
	}

	public static class SpinControllerText {
		public float rotate_speed;
	}

	public static class StickControllerText {
		public float relative_x;
		public float relative_y;
	}

	public static class YoyoControllerText {
		public float distance;
	}
}
