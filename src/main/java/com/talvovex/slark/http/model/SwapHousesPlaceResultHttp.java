/*
 * Carries the attacker's last highest place and its place after a swap.
 */
package com.talvovex.slark.http.model;

public class SwapHousesPlaceResultHttp extends ErrorableHttp {
	public int attacker_last_highest_place;
	public int attacker_place_after;
}
