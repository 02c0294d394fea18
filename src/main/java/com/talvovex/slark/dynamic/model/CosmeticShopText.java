/*
 * Lists cosmetic shop entries, each with a nullable Float cash, a PriceText and an int use count.
 */
package com.talvovex.slark.dynamic.model;

public class CosmeticShopText {
	public CosmeticShopText.CosmeticShopItemText[] list;

	public static class CosmeticShopItemText {
		public Float cash;
		public String cosmetic;
		public String lid;
		public PriceText price;
		public int use_count;
	}
}
