/*
 * Implements the ComponentProtoText interface with two float fields, x and y.
 */
package com.talvovex.slark.prototypes.model;

public class AccelerationProtoText implements ComponentProtoText {
	public float x;
	public float y;
}
