/*
 * Holds farm rob entries (action, robbed reward, robber and a time string) and a server timezone
 * offset that is null when unset.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.dynamic.model.RewardText;

public class FarmRobHistoryHttp extends ErrorableHttp {
	public FarmRobHistoryHttp.FarmRobTrackHttp[] list;
	public Integer server_timezone_offset;

	public static class FarmRobTrackHttp {
		public String action;
		public RewardText robbed_reward;
		public int robber_user_id;
		public String robber_user_name;
		public String time;
	}
}
