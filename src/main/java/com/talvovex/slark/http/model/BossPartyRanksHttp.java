/*
 * Holds a boss party's info and its ranking rows, each with a ban flag, hero, points, rank and
 * user.
 */
package com.talvovex.slark.http.model;

public class BossPartyRanksHttp extends ErrorableHttp {
	public BossPartyInfoHttp info;
	public BossPartyRanksHttp.RowHttp[] list;

	public static class RowHttp {
		public boolean banned;
		public String hero;
		public int points;
		public int rank;
		public int user_id;
		public String user_name;
	}
}
