/*
 * Holds current and last-season ranking lists, the current time in milliseconds and as a string,
 * an end date, a season id, and in lb_info a battle count and a damage total.
 */
package com.talvovex.slark.http.model;

public class LBGetServerInfoHttp extends ErrorableHttp {
	public LBGetServerInfoHttp.LBRankingInfo[] current_ranking_list;
	public long current_time_in_milis;
	public String current_time_string;
	public String end_date;
	public LBGetServerInfoHttp.LBRankingInfo[] last_season_ranking;
	public LBInfoHttp lb_info;
	public int season_id;

	public static class LBRankingInfo {
		public int season_id;
		public long total_damage;
		public int user_id;
		public String user_name;
	}

	public static class LBInfoHttp {
		public int num_battles;
		public int total_damage;
	}
}
