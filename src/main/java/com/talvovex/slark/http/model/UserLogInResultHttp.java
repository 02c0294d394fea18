/*
 * Carries a config string, a user id and a user name after log in.
 */
package com.talvovex.slark.http.model;

public class UserLogInResultHttp extends ErrorableHttp {
	public String config;
	public int user_id;
	public String user_name;
}
