/*
 * Carries a config string, a user id, and forceload and is_force_logout values as ints.
 */
package com.talvovex.slark.http.model;

public class ForceLoadResponseHttp extends ErrorableHttp {
	public String config;
	public int forceload;
	public int is_force_logout;
	public int user_id;
}
