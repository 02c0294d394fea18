/*
 * All four currencies are Integer, so an unset one is null rather than 0 and needs a check before
 * unboxing.
 */
package com.talvovex.slark.dynamic.model;

public class PriceText {
	public Integer gems;
	public Integer gold;
	public Integer stella;
	public Integer tickets;
}
