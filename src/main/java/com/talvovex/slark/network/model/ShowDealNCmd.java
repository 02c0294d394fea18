/*
 * Wraps a single PlayerInfoSimpleNCmd in the opponent field, null until assigned.
 */
package com.talvovex.slark.network.model;

public class ShowDealNCmd {
	public PlayerInfoSimpleNCmd opponent;
}
