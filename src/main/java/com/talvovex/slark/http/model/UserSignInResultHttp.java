/*
 * Carries the user id and name after sign in, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class UserSignInResultHttp extends ErrorableHttp {
	public int user_id;
	public String user_name;
}
