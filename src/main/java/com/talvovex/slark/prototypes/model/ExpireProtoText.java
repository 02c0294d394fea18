/*
 * Component settings with a single float delay, zero by default.
 */
package com.talvovex.slark.prototypes.model;

public class ExpireProtoText implements ComponentProtoText {
	public float delay;
}
