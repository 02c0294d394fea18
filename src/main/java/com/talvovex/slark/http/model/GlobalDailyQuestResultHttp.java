/*
 * Holds ranked player entries of a daily quest and a local open date; it does not extend
 * ErrorableHttp, so it has no errorcode.
 */
package com.talvovex.slark.http.model;

public class GlobalDailyQuestResultHttp {
	public GlobalDailyQuestResultHttp.GlobalDailyQuestPlayerInfoHttp[] list;
	public String local_open_date;

	public static class GlobalDailyQuestPlayerInfoHttp {
		public long rank;
		public int received_reward;
		public String submit_hero;
		public int submit_local_time;
		public Integer user_id;
		public String user_name;
	}
}
