/*
 * Extends LevelInGameDetailsText with level content: AI heroes, unit waves, equipment, upgrade
 * counts by key, and a story made of talk arrays for start, win, lose and heroes.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class CampaignLevelInGameDetailsText extends LevelInGameDetailsText {
	public int additional_hero_spawn_point_x;
	public String cosmetic;
	public String[] equipments;
	public AiHeroText[] heroes;
	public CampaignLevelInGameDetailsText.CampaignStoryText story;
	public HashMap<String, Integer> upgrades;
	public UnitWaveText[] waves;

	public static class CampaignStoryText {
		public HashMap<String, String> characters;
		/**
		 * This field is two-dimensional, unlike start, win and lose, so it holds several separate
		 * talk sequences.
		 */
		public CampaignLevelInGameDetailsText.CampaignTalkText[][] heroes_talk;
		public CampaignLevelInGameDetailsText.CampaignTalkText[] lose;
		public CampaignLevelInGameDetailsText.CampaignTalkText[] start;
		public CampaignLevelInGameDetailsText.CampaignTalkText[] win;
	}

	public static class CampaignTalkText {
		public String say;
		public int side;
		public String who;
	}
}
