/*
 * Component settings with a single long max, zero by default.
 */
package com.talvovex.slark.prototypes.model;

public class HealthProtoText implements ComponentProtoText {
	public long max;
}
