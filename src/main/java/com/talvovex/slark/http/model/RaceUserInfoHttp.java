/*
 * One race row; every field is boxed, so each may be null.
 */
package com.talvovex.slark.http.model;

public class RaceUserInfoHttp {
	public Boolean banned;
	public String last_hero;
	public Long rank;
	public Long score;
	public Integer user_id;
	public String user_name;
}
