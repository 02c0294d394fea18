package com.talvovex.slark.http.model;

public class GuildRankingHttp extends ErrorableHttp {
	public GuildRankingHttp.GuildScoreInfo[] rank_list;
	public GuildRankingHttp.GuildScoreInfo your_guild;

	public static class GuildScoreInfo {
		public int icon;
		public int id;
		public int max_members;
		public String name;
		public int numMember;
		public Integer rank;
		public int score;
	}
}
