/*
 * Carries the points from a claim as a long, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class NwClaimPointHttp extends ErrorableHttp {
	public long point;
}
