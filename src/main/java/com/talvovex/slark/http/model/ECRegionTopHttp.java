/*
 * Holds a limit and a region's top rows; level is a long, while hero_level is an Integer that may
 * be null.
 */
package com.talvovex.slark.http.model;

public class ECRegionTopHttp extends ErrorableHttp {
	public int limit;
	public ECRegionTopHttp.RegionTopTrackHttp[] list;

	public static class RegionTopTrackHttp {
		public String hero;
		public Integer hero_level;
		public long level;
		public int user_id;
		public String user_name;
	}
}
