/*
 * Carries the start time of a farm as a long.
 */
package com.talvovex.slark.http.model;

public class IslandStartFarmResultHttp extends ErrorableHttp {
	public long start_time;
}
