/*
 * Describes the shop: item arrays for equipment, heroes and units, priced combos, and one heroes
 * package. Combos carry both a float cash and a PriceText, while the heroes package uses three
 * float prices and start and end time strings that nothing here parses.
 */
package com.talvovex.slark.dynamic.model;

public class ShopText {
	public ShopText.ShopComboText[] combos;
	public ShopText.ShopItemText[] equipments;
	public ShopText.ShopItemText[] heroes;
	public ShopText.HeroesPackageText heroes_package;
	public ShopText.ShopItemText[] units;

	public static class HeroesPackageText {
		public float cheap_price;
		public String end_time;
		public String[] heroes_to_choose;
		public String lid;
		public float normal_price;
		public int num_heroes_to_choose;
		public float old_price;
		public String start_time;
	}

	public static class ShopComboText {
		public float cash;
		public ConditionText condition_to_see;
		public String description;
		public String[] equipments;
		public String[] heroes;
		public String lid;
		public String name;
		public String[] offer_at_campaign_levels;
		public String[] offer_says;
		public boolean only_buy_once;
		public PriceText price;
		public String[] units;
	}

	public static class ShopItemText {
		public ConditionText condition_to_use;
		/**
		 * A float, so an unset discount reads as 0.
		 */
		public float discount_percent;
		public String item;
	}
}
