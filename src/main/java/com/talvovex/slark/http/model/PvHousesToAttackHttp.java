/*
 * Lists houses to attack, each with PvHouseHttp details, place, hourly gain, user id and user
 * name.
 */
package com.talvovex.slark.http.model;

public class PvHousesToAttackHttp extends ErrorableHttp {
	public PvHousesToAttackHttp.PvHouseToAttackHttp[] list;

	public static class PvHouseToAttackHttp {
		public PvHouseHttp.PvHouseDetails details;
		public Integer place;
		public Integer point_gain_per_hour;
		public int user_id;
		public String user_name;
	}
}
