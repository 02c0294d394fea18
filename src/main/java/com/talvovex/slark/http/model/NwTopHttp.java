/*
 * Lists top rows, each with a long place, hourly point gain and user.
 */
package com.talvovex.slark.http.model;

public class NwTopHttp extends ErrorableHttp {
	public NwTopHttp.NwTopTrackHttp[] list;

	public static class NwTopTrackHttp {
		public long place;
		public Integer point_gain_per_hour;
		public int user_id;
		public String user_name;
	}
}
