/*
 * Configures gacha ranges, each with a condition_to_see, weighted items and packs. GachaItemText
 * carries an int weight, and GachaPackText holds int counts, intervals and minimum weights with
 * two PriceText values.
 */
package com.talvovex.slark.dynamic.model;

public class GachaText {
	public GachaText.GachaRangeText[] ranges;

	public static class GachaItemText {
		public String equipment;
		public String hero;
		public int min_pack_quantity_to_get;
		public String unit;
		/**
		 * An int, so an unset weight reads as 0.
		 */
		public int weight;
	}

	public static class GachaPackText {
		public int bad_open_count_to_get_good_item;
		public String description;
		public int ensure_good_items;
		public PriceText fast_price;
		public int first_open_good_items;
		public boolean free_open_at_first_time;
		public int free_open_interval;
		public int good_item_min_weight;
		public int max_free_open_per_day;
		public int min_item_weight;
		public int multiple_times;
		public String name;
		public String pid;
		public PriceText price;
		public int quantity;
	}

	public static class GachaRangeText {
		public ConditionText condition_to_see;
		public String description;
		public GachaText.GachaItemText[] items;
		public String lid;
		public String name;
		public GachaText.GachaPackText[] packs;
	}
}
