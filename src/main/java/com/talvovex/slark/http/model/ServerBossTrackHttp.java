/*
 * One boss damage row; banned and user_id are boxed and may be null.
 */
package com.talvovex.slark.http.model;

public class ServerBossTrackHttp {
	public Boolean banned;
	public long damage;
	public String last_hero;
	public long rank;
	public Integer user_id;
	public String user_name;
}
