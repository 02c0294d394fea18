/*
 * Names a bot by lid and name, with details, hard and rating.
 */
package com.talvovex.slark.dynamic.model;

public class OnlineBotText {
	public String details;
	public int hard;
	public String lid;
	public String name;
	public int rating;
}
