/*
 * Lists guilds; each GuildInfo holds text, icon, ids, member counts, a donated hero and a season
 * id.
 */
package com.talvovex.slark.http.model;

public class GuildListHttp extends ErrorableHttp {
	public GuildListHttp.GuildInfo[] list;

	public static class GuildInfo {
		public String about;
		public GuildMembersHttp.DonateHeroHttp donate_hero;
		public int icon;
		public Integer id;
		public Integer leaderId;
		public Integer max_members;
		public Integer membership_id;
		public String name;
		public String notice;
		public Integer numMember;
		/**
		 * An int, so it reads 0 when unset, while the Integer ids stay null.
		 */
		public int request_id;
		public Integer season_id;
	}
}
