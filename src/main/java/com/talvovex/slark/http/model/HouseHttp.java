/*
 * Holds a house's ban flag, boost duration, place, points and hourly gain, and details of its
 * hero, hero level, skill levels and tower level.
 */
package com.talvovex.slark.http.model;

public class HouseHttp extends ErrorableHttp {
	public boolean banned;
	public int boost_duration;
	public HouseHttp.HouseDetailsHttp details;
	public int place;
	public int point_current;
	public int point_gain_per_hour;

	public static class HouseDetailsHttp {
		public String hero;
		public Integer hero_level;
		public Integer[] hero_skills_level;
		public Integer tower_level;
	}
}
