/*
 * Component settings for a box: a HitBoxType, center, width, height and a float delay.
 */
package com.talvovex.slark.prototypes.model;

import com.talvovex.slark.ingame.model.HitBoxType;

public class HitBoxProtoText implements ComponentProtoText {
	public HitBoxType type;
	public float center_x;
	public float center_y;
	public float width;
	public float height;
	public float delay;
}
