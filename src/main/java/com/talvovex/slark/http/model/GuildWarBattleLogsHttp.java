/*
 * Holds guild war battle log entries with time strings, attacker guild name and an int win; it has
 * no errorcode.
 */
package com.talvovex.slark.http.model;

public class GuildWarBattleLogsHttp {
	public GuildWarBattleLogsHttp.GuildWarBattleLog[] list;

	public static class GuildWarBattleLog {
		public String attack_time;
		public String attacker_guild_name;
		public String now;
		public int win;
	}
}
