/*
 * Holds suggestions per campaign level as plain public fields with no methods or checks: a map
 * from string keys to CampaignLevelSuggestText, whose three upgrade lists reuse
 * CampaignSuggestUpgradeText pairs of a lid and an int to_level.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class CampaignSuggestText {
	/**
	 * HashMap accepts null keys and values, and get on an absent key returns null, so a caller
	 * must handle a level that has no entry.
	 */
	public HashMap<String, CampaignSuggestText.CampaignLevelSuggestText> map;

	public static class CampaignLevelSuggestText {
		public String[] buy_equipments;
		public String[] buy_heroes;
		public String[] buy_units;
		public String[] choose_equipments;
		public String choose_hero;
		public String[] choose_units;
		public String[] combine;
		public String[] complete_old_levels;
		public String[] farm_completed_levels;
		public boolean go_conquer;
		public boolean go_online;
		public int[] manual_order;
		public String[] sell_equipments;
		public String[] sell_heroes;
		public String[] sell_units;
		public CampaignSuggestText.CampaignSuggestUpgradeText[] upgrade_heroes;
		public CampaignSuggestText.CampaignSuggestUpgradeText[] upgrade_skills;
		public CampaignSuggestText.CampaignSuggestUpgradeText[] upgrade_units;
	}

	public static class CampaignSuggestUpgradeText {
		public String lid;
		public int to_level;
	}
}
