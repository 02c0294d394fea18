/*
 * Describes a titled list of discount offers; each DiscountItemText mixes banner layout ints,
 * display strings, granted items and currencies, and country and expiry strings.
 */
package com.talvovex.slark.dynamic.model;

public class DiscountText {
	public DiscountText.DiscountItemText[] list;
	public String title;
	public String title_text;
	public String title_text_vi;

	public static class DiscountItemText {
		public String banner_title_en;
		public int banner_title_h_align;
		public int[] banner_title_pad;
		public int banner_title_v_align;
		public String banner_title_vi;
		public int boss_party_keys;
		public int boss_party_quick_pass;
		/**
		 * cash and cash_first_time are Float and the two flags further down are Boolean, so each
		 * can be null, a third state besides a value.
		 */
		public Float cash;
		public Float cash_first_time;
		public String[] country;
		public String[] equips;
		public String expired_date;
		public int gems;
		public int gold;
		public String hero_background;
		public String hero_text;
		public String[] heroes;
		public Boolean ignore_check_has_heroes;
		public String image;
		public Boolean is_heroes_package;
		public String lid;
		public String lid_first_time;
		public String link;
		public int max_heroes_per_buy;
		public String message;
		public String pay_hero;
		public String reward_background;
		public Integer spine_size;
		public String title;
		public String title_text;
		public String[] units;
	}
}
