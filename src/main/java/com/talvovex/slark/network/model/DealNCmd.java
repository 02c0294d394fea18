/*
 * Plain data holder with two public int fields and no behavior.
 */
package com.talvovex.slark.network.model;

public class DealNCmd {
	public int gemsBetIndex;
	public int passed;
}
