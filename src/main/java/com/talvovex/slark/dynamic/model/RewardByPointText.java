/*
 * Pairs a RewardText with an int above_points threshold.
 */
package com.talvovex.slark.dynamic.model;

public class RewardByPointText {
	public int above_points;
	public RewardText reward;
}
