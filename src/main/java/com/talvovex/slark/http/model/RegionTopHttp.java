/*
 * Lists a region's top rows, each with hero and levels, a long place, hourly gain and user.
 */
package com.talvovex.slark.http.model;

public class RegionTopHttp extends ErrorableHttp {
	public RegionTopHttp.RegionTopTrackHttp[] list;

	public static class RegionTopTrackHttp {
		public String hero;
		public Integer hero_level;
		public long place;
		public Integer point_gain_per_hour;
		public int tower_level;
		public int user_id;
		public String user_name;
	}
}
