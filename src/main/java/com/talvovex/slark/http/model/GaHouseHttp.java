/*
 * Holds a house's ban flag, place, current points and gain per hour, and details of three teams.
 * Each team is an array of heroes with their skill levels. The nested types are reused by
 * GaHousesToAttackHttp.
 */
package com.talvovex.slark.http.model;

public class GaHouseHttp extends ErrorableHttp {
	public boolean banned;
	public GaHouseHttp.GaHouseDetails details;
	public Integer place;
	public Integer point_current;
	public Integer point_gain_per_hour;

	public static class GaHeroDetailsHttp {
		public String hero;
		public Integer[] skill_level;
	}

	public static class GaHouseDetails {
		public GaHouseHttp.GaHeroDetailsHttp[] team1;
		public GaHouseHttp.GaHeroDetailsHttp[] team2;
		public GaHouseHttp.GaHeroDetailsHttp[] team3;
	}
}
