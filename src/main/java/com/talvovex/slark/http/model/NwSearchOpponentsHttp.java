/*
 * Lists opponents found, each with NwUserData details, a nullable place and hourly gain, and a
 * user name.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.common.model.NwUserData;

public class NwSearchOpponentsHttp extends ErrorableHttp {
	public NwSearchOpponentsHttp.NwOpponentDetailsHttp[] list;

	public static class NwOpponentDetailsHttp {
		public NwUserData details;
		public Integer place;
		public Integer point_gain_per_hour;
		public String user_name;
	}
}
