/*
 * Pairs a RewardText with a rank_range int array whose length the type does not fix.
 */
package com.talvovex.slark.dynamic.model;

public class RewardByRankText {
	public int[] rank_range;
	public RewardText reward;
}
