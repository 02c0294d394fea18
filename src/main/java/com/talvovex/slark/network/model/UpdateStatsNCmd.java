/*
 * Holds newRating and deltaRating ints plus a float scoreMultipler, with no behavior.
 */
package com.talvovex.slark.network.model;

public class UpdateStatsNCmd {
	public int newRating;
	public int deltaRating;
	public float scoreMultipler;
}
