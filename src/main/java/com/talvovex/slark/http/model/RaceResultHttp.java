/*
 * Holds race result rows, a reward and a start string; it has no errorcode.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class RaceResultHttp {
	public RaceUserInfoHttp[] list;
	public RewardText reward;
	public String start;
}
