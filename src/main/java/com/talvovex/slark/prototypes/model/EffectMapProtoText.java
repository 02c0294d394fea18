/*
 * Component settings holding name-keyed EffectPlayModel entries in plays, one extra play_always
 * entry, and outer delta offsets. Each EffectPlayModel names an atlas and effect with its timing,
 * offsets and flip flags.
 */
package com.talvovex.slark.prototypes.model;

import java.util.HashMap;

public class EffectMapProtoText implements ComponentProtoText {
	public HashMap<String, EffectMapProtoText.EffectPlayModel> plays;
	public EffectMapProtoText.EffectPlayModel play_always;
	public float delta_x;
	public float delta_y;

	public static class EffectPlayModel {
		public String atlas;
		public String effect;
		public float effect_time;
		public float delta_x;
		public float delta_y;
		public int delta_z;
		public boolean allow_flip;
		public boolean flip_in_action;
		public float ui_delta_x;
		public float ui_delta_y;
	}
}
