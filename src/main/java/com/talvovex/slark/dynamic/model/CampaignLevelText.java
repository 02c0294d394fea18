/*
 * Adds one boolean, in_main_flow, to the fields inherited from LevelText.
 */
package com.talvovex.slark.dynamic.model;

public class CampaignLevelText extends LevelText {
	public boolean in_main_flow;
}
