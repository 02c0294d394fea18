/*
 * Carries the current time and the season start and end as long values.
 */
package com.talvovex.slark.http.model;

public class GuildSeasonHttp extends ErrorableHttp {
	public long current_time;
	public long season_end;
	public long season_start;
}
