/*
 * Carries the points from an ad claim as a Long, null when unset.
 */
package com.talvovex.slark.http.model;

public class ClaimAdPointResultHttp extends ErrorableHttp {
	public Long point;
}
