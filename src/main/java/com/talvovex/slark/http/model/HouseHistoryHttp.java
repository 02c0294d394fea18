/*
 * Holds house attack history entries: attacker, defender, place offset, a start flag, a time
 * string and a nullable type.
 */
package com.talvovex.slark.http.model;

public class HouseHistoryHttp extends ErrorableHttp {
	public HouseHistoryHttp.HouseHistoryTrackHttp[] list;

	public static class HouseHistoryTrackHttp {
		public String attacker_user_name;
		public String defender_user_name;
		public Integer place_offset;
		public boolean start_attacking;
		public String time;
		public Integer type;
	}
}
