/*
 * Holds a race reward with its race info id, a start string and an int type.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class RaceUserRewardHttp {
	public Integer race_info_id;
	public RewardText reward;
	public String start;
	public int type;
}
