/*
 * Holds one guild's GuildInfo, a message and the previous ranking entries.
 */
package com.talvovex.slark.http.model;
import com.talvovex.slark.common.model.GuildRankingUserData;

public class GuildInfoHttp extends ErrorableHttp {
	public GuildListHttp.GuildInfo info;
	public String message;
	public GuildRankingUserData[] previous_ranking;
}
