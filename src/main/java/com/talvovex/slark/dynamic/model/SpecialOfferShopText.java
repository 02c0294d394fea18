/*
 * Holds an array of offers. Each offer carries cash and old cash amounts, a save percent, reward
 * and gacha contents, text fields, HTTP message and buy-condition objects, and a nested condition.
 * That condition has an enable flag and two string arrays of heroes.
 */
package com.talvovex.slark.dynamic.model;

public class SpecialOfferShopText {
	public SpecialOfferShopText.SpecialOfferText[] offers;

	public static class SpecialOfferConditionText {
		public boolean enable;
		public String[] has_any_heroes;
		public HttpMessageText http_case;
		public String[] not_has_heroes;
	}

	public static class SpecialOfferText {
		public float cash;
		public SpecialOfferShopText.SpecialOfferConditionText condition;
		public RewardText content;
		public RewardGachaText content_gacha;
		public String description;
		public HttpConditionText http_condition_to_buy;
		public HttpMessageText http_message;
		public String lid;
		public String name;
		public float old_cash;
		public float save_percent;
	}
}
