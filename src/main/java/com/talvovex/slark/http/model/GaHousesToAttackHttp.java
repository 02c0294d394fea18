/*
 * Lists houses to attack, each with the GaHouseHttp team details, place, point gain per hour, user
 * id and user name.
 */
package com.talvovex.slark.http.model;

public class GaHousesToAttackHttp extends ErrorableHttp {
	public GaHousesToAttackHttp.GaHouseToAttackHttp[] list;

	public static class GaHouseToAttackHttp {
		public GaHouseHttp.GaHouseDetails details;
		public Integer place;
		public Integer point_gain_per_hour;
		public int user_id;
		public String user_name;
	}
}
