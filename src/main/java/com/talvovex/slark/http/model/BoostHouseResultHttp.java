/*
 * Carries a house boost duration, 0 when unset, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class BoostHouseResultHttp extends ErrorableHttp {
	public int boost_duration;
}
