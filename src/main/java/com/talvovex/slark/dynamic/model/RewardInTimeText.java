/*
 * Pairs a RewardText with a boolean array of open days whose length the type does not fix.
 */
package com.talvovex.slark.dynamic.model;

public class RewardInTimeText {
	public boolean[] open_days_of_week;
	public RewardText reward;
}
