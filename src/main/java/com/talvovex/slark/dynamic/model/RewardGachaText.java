/*
 * Names a gacha pack and range, with an int count of opens.
 */
package com.talvovex.slark.dynamic.model;

public class RewardGachaText {
	public int opens;
	public String pack;
	public String range;
}
