/*
 * Carries a nullable place plus current points and hourly gain as longs.
 */
package com.talvovex.slark.http.model;

public class NwGetInfoHttp extends ErrorableHttp {
	public Integer place;
	public long point_current;
	public long point_gain_per_hour;
}
