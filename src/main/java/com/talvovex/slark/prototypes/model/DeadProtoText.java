/*
 * Public-field component settings: a play name, time, fade flag, jump, z-index increment and
 * centering flag.
 */
package com.talvovex.slark.prototypes.model;

public class DeadProtoText implements ComponentProtoText {
	public String play;
	public float time;
	public boolean fade;
	public float jump;
	public int inc_z_index;
	public boolean move_spine_animation_to_center;
}
