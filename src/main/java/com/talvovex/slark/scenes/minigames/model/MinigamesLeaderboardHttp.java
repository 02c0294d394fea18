/*
 * Minigame leaderboard reply: the inherited error fields plus one entry per listed player with
 * score, best score, id, name and week.
 */
package com.talvovex.slark.scenes.minigames.model;

import com.talvovex.slark.http.model.ErrorableHttp;

public class MinigamesLeaderboardHttp extends ErrorableHttp {
	public MinigamesLeaderboardHttp.LeaderboardUser[] list;

	public static class LeaderboardUser {
		public long highestScore;
		public long score;
		public int user_id;
		public String user_name;
		public int week_id;
	}
}
