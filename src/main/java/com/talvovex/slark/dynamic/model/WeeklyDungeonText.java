/*
 * An enable flag and a string naming a campaign map.
 */
package com.talvovex.slark.dynamic.model;

public class WeeklyDungeonText {
	public boolean enable;
	public String use_campaign_map;
}
