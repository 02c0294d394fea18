/*
 * Carries a battle id and the current time in milliseconds.
 */
package com.talvovex.slark.http.model;

public class LBInformBattleHttp extends ErrorableHttp {
	public int battle_id;
	public long current_time_in_milis;
}
