/*
 * Describes a daily quest with an enable flag, target equipment, open time range and ranked
 * rewards.
 */
package com.talvovex.slark.dynamic.model;

public class GlobalDailyQuestText {
	public String campaign_level_have_it;
	public String description;
	public boolean enable;
	public String equipment_to_find;
	public TimeRangeText open_time_range;
	public RewardByRankText[] reward_by_ranks;
}
