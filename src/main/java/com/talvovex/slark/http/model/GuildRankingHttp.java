package com.talvovex.slark.http.model;

public class GuildRankingHttp extends ErrorableHttp {
	public GuildRankingHttp.GuildScoreInfo[] rank_list;
	public GuildRankingHttp.GuildScoreInfo your_guild;

	/**
	 * A guild as the ranking lists it: the guild's info, its rank and its score.
	 */
	public static class GuildScoreInfo extends GuildListHttp.GuildInfo {
		public Integer rank;
		public int score;
	}
}
