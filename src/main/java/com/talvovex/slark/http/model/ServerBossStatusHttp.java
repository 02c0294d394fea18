/*
 * Carries the current time, the damage taken and the health as longs; it has no errorcode.
 */
package com.talvovex.slark.http.model;

public class ServerBossStatusHttp {
	public long current_time;
	public long damaged;
	public long health;
}
