/*
 * Component settings mapping names to SoundPlayModel entries, each with a sound, its time and a
 * start-time ratio.
 */
package com.talvovex.slark.prototypes.model;

import java.util.HashMap;

public class SoundMapProtoText implements ComponentProtoText {
	public HashMap<String, SoundMapProtoText.SoundPlayModel> plays;

	public static class SoundPlayModel {
		public String sound;
		public float sound_time;
		public float sound_start_time_ratio;
	}
}
