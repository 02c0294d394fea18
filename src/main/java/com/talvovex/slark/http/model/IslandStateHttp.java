/*
 * Holds an island's state: defense, farm duration, full and remaining rewards, hero, robbed value,
 * state code, and now and start time strings.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class IslandStateHttp extends ErrorableHttp {
	public int defense;
	public int farm_duration;
	public RewardText full_reward;
	public String hero;
	public String now;
	public RewardText remain_reward;
	public int robbed;
	public String start_time;
	public int state;
}
