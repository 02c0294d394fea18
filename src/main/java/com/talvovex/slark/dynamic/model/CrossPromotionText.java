/*
 * Lists promotion entries, each with per-platform URLs, an icon, a name, a lid and an int gem
 * reward.
 */
package com.talvovex.slark.dynamic.model;

public class CrossPromotionText {
	public CrossPromotionText.EntryText[] entries;

	public static class EntryText {
		public String android_url;
		public int gems_reward;
		public String icon;
		public String ios_url;
		public String lid;
		public String name;
	}
}
