/*
 * An array of unit strings with a time and loop time.
 */
package com.talvovex.slark.dynamic.model;

public class UnitWaveText {
	public float loop_time;
	public float time;
	public String[] units;
}
