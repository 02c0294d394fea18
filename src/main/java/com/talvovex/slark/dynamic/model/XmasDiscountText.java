/*
 * An expiry string and an array of buyer discount items.
 */
package com.talvovex.slark.dynamic.model;

public class XmasDiscountText {
	public String expired_date;
	public BuyerDiscountText.BuyerDiscountItemText[] list;
}
