/*
 * Field-only record of an int AI level, an AiType, a hero string and a float x delta.
 */
package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.ingame.model.AiType;

public class AiHeroText {
	public int ai_level;
	public AiType ai_type;
	public String hero;
	public float spawn_delta_x;
}
