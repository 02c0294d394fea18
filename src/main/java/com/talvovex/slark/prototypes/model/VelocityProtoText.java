/*
 * Component settings with one float max, zero unless set.
 */
package com.talvovex.slark.prototypes.model;

public class VelocityProtoText implements ComponentProtoText {
	public float max;
}
