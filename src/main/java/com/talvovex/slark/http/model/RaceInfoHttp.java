/*
 * Holds race rows, remaining seconds, a reward and a top size; it has no errorcode.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class RaceInfoHttp {
	public RaceUserInfoHttp[] list;
	public Integer remain_seconds;
	public RewardText reward;
	public Integer top_size;
}
