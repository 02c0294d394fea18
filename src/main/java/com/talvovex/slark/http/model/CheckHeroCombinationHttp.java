/*
 * Carries a current time in milliseconds as a long, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class CheckHeroCombinationHttp extends ErrorableHttp {
	public long current_time_in_milis;
}
