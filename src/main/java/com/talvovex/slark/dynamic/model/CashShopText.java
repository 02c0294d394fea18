/*
 * Lists cash packages, each with float amounts, a name, a lid, country strings and a PriceText
 * value.
 */
package com.talvovex.slark.dynamic.model;

public class CashShopText {
	public CashShopText.CashPackageText[] packages;

	public static class CashPackageText {
		public float cash;
		public String[] countries_discount;
		public String lid;
		public float min_cash_used_to_see;
		public String name;
		public float save_percent;
		public PriceText value;
	}
}
