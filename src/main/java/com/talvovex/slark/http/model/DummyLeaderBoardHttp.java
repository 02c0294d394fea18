/*
 * Holds leaderboard rows, each with damage as a long, an info string and the user.
 */
package com.talvovex.slark.http.model;

public class DummyLeaderBoardHttp extends ErrorableHttp {
	public DummyLeaderBoardHttp.UserInfo[] result;

	public static class UserInfo {
		public long damage;
		public String info;
		public int user_id;
		public String user_name;
	}
}
