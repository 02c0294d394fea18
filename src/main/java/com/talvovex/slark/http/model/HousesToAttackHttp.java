/*
 * Lists houses to attack, each with boost duration, HouseHttp details, place, hourly gain, user id
 * and user name.
 */
package com.talvovex.slark.http.model;

public class HousesToAttackHttp extends ErrorableHttp {
	public HousesToAttackHttp.HouseToAttackHttp[] list;

	public static class HouseToAttackHttp {
		public int boost_duration;
		public HouseHttp.HouseDetailsHttp details;
		public int place;
		public int point_gain_per_hour;
		public int user_id;
		public String user_name;
	}
}
