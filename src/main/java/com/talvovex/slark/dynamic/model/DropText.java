/*
 * Describes one equipment drop with a float percent, a miss count limit and a condition_to_see.
 */
package com.talvovex.slark.dynamic.model;

public class DropText {
	public ConditionText condition_to_see;
	public String equipment;
	public int first_drop_max_miss_count;
	public float percent;
}
