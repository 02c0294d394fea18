/*
 * Lists purchasable packs with cash, a RewardText and gacha contents, and shows whose buttons
 * carry a pack string, sprite names and int coordinates.
 */
package com.talvovex.slark.dynamic.model;

public class IapAdsText {
	public IapAdsText.IapAdsPackText[] packs;
	public IapAdsText.IapAdsShowText[] shows;

	public static class IapAdsPackText {
		public float cash;
		public RewardText content;
		public RewardGachaText[] contents_gacha;
		public String lid;
	}

	public static class IapAdsShowText {
		public String background;
		public IapAdsText.IapAdsShowText.IapAdsShowButtonText[] buttons;
		public int id;

		public static class IapAdsShowButtonText {
			public String normal;
			public String pack;
			public String pressed;
			public int x;
			public int y;
		}
	}
}
