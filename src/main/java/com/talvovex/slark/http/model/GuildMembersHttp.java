/*
 * Lists guild members, each with ids, score, username and a donated hero given by level, lid and
 * skill levels; GuildListHttp reuses DonateHeroHttp.
 */
package com.talvovex.slark.http.model;

public class GuildMembersHttp extends ErrorableHttp {
	public GuildMembersHttp.UserHttp[] list;

	public static class DonateHeroHttp {
		public int level;
		public String lid;
		public Integer[] skill_level;
	}

	public static class UserHttp {
		public GuildMembersHttp.DonateHeroHttp donate_hero;
		public Integer id;
		public Integer membership_id;
		public int request_id;
		public int score;
		public String username;
	}
}
