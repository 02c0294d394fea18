/*
 * A server answer giving the top player of the campaign and of the boss challenge, on top of
 * ErrorableHttp's fields.
 */
package com.talvovex.slark.features.endless_team_vs.data.model;

import com.talvovex.slark.http.model.ErrorableHttp;

public class GetTopHttp extends ErrorableHttp {
	public GetTopHttp.TopUser campaign_top;
	public GetTopHttp.TopUser boss_challenge_top;

	public static class TopUser {
		public String hero;
		public Integer level;
		public String user_name;
	}
}
