/*
 * Carries a last fight time as a string, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class ServerBossUserLastFightTime extends ErrorableHttp {
	public String last_fight_time;
}
