package com.talvovex.slark.http.model;

public class GuildInfoHttp extends ErrorableHttp {
	public GuildListHttp.GuildInfo info;
	public String message;
	public int previous_ranking;
}
