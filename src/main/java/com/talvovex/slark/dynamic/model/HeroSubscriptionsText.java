/*
 * Adds a message and an array of hero strings to the fields inherited from SubscriptionsText.
 */
package com.talvovex.slark.dynamic.model;

public class HeroSubscriptionsText extends SubscriptionsText {
	public String message;
	public String[] heroes;
}
