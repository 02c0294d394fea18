/*
 * Holds a house's ban flag, place, points and hourly gain, and its details as an array of heroes
 * with their skill levels.
 */
package com.talvovex.slark.http.model;

public class PvHouseHttp extends ErrorableHttp {
	public boolean banned;
	public PvHouseHttp.PvHouseDetails details;
	public int place;
	public int point_current;
	public int point_gain_per_hour;

	public static class PvHeroDetailsHttp {
		public String hero;
		public Integer[] skill_level;
	}

	public static class PvHouseDetails {
		public PvHouseHttp.PvHeroDetailsHttp[] heroes;
	}
}
