package com.talvovex.slark.dynamic.model;

import com.talvovex.slark.dynamic.model.ItemKind;

/**
 * Lists weighted rewards, each an ItemKind, a lid and an int weight, plus an items_per_row count.
 */
public class RandomRewardAdsText {
	public int items_per_row;
	public RandomRewardAdsText.RandomRewardItemText[] rewards;

	public static class RandomRewardItemText {
		public ItemKind kind;
		public String lid;
		public int weight;
	}
}
