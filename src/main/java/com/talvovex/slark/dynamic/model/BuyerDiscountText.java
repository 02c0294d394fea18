/*
 * Titled list of items. Each carries a cash value, equipment and hero arrays, and an optional
 * embedded BossPartyHeroesShopText.
 */
package com.talvovex.slark.dynamic.model;

public class BuyerDiscountText {
	public BuyerDiscountText.BuyerDiscountItemText[] list;
	public String title;
	public String title_text;

	public static class BuyerDiscountItemText {
		public BossPartyText.BossPartyHeroesShopText boss_party_heroes_shop_content;
		public float cash;
		public String[] equips;
		public String hero_background;
		public String[] heroes;
		public String lid;
		public String title;
		public boolean use_boss_party_heroes_shop;
		public boolean use_winter_theme;
	}
}
