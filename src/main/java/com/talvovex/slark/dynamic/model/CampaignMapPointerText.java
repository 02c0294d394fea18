/*
 * Holds five String fields, including a map and a lid, with no behavior.
 */
package com.talvovex.slark.dynamic.model;

public class CampaignMapPointerText {
	public String description;
	public String lid;
	public String map;
	public String name;
	public String small_background;
}
