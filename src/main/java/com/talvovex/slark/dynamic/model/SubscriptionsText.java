/*
 * Subscription offer data: cooldown_days defaults to 1 and each item's special to false, while
 * every other field starts null.
 */
package com.talvovex.slark.dynamic.model;

public class SubscriptionsText {
	public Integer cooldown_days = 1; // 1 day or 24hs
	public Float cash;
	public String package_lid;
	public SubscriptionsItemText[] list;

	public static class SubscriptionsItemText {
		public Boolean special = false;
		public String lid;
		public RewardText reward;
	}
}
