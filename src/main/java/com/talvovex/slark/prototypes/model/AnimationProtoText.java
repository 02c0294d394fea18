/*
 * Component settings holding a sprite_sheet name, a split array, name-keyed AnimationPlayModel
 * entries and start values; init_frame is boxed, so it may be null.
 */
package com.talvovex.slark.prototypes.model;

import java.util.HashMap;

public class AnimationProtoText implements ComponentProtoText {
	public String sprite_sheet;
	public int[] split;
	public HashMap<String, AnimationProtoText.AnimationPlayModel> plays;
	public Integer init_frame;
	public float center_x;
	public float center_y;
	public String start_play;
	public float start_play_time;

	public static class AnimationPlayModel {
		public int[] frames;
		public float loop_time_factor;
	}
}
