/*
 * Field-only description of a campaign map. It covers auto-fight settings, backgrounds, boss
 * places, decorations, and string-keyed maps for islands, level positions and level buttons.
 * Nested types give the shape of each map value and array element, and no type here has methods.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class CampaignMapText {
	public boolean allow_auto_fight;
	public boolean allow_pass_auto_fight;
	public AutoFightPassStoneKind auto_fight_pass_stone_kind;
	public int auto_fight_require_pass_stones;
	public String[] background;
	public CampaignMapText.BossPlaceText[] boss_places;
	public ConditionText condition_to_open;
	public CampaignMapText.CampaignMapDecorationText[] decorations;
	/**
	 * islands and levels share CampaignLevelPositionText values, so both hold a button, a level
	 * name to win for unlocking, and x, y coordinates.
	 */
	public HashMap<String, CampaignMapText.CampaignLevelPositionText> islands;
	public HashMap<String, CampaignMapText.CampaignLevelButtonText> level_buttons;
	public HashMap<String, CampaignMapText.CampaignLevelPositionText> levels;
	public boolean need_chooser;
	public boolean need_level_pointer;
	public boolean extended;
	public boolean[] open_days_of_week;
	public String[] sky;

	public static class BossPlaceText {
		public String button;
		public String custom_navigator;
		public String custom_navigator_disable;
		public String custom_preview_background;
		public HttpMessageText http_case;
		public HttpMessageText http_message;
		public String[] levels;
		public String lid;
		public boolean loop_last_level;
		/**
		 * This is an array of TimeRangeText, so a boss place can list several open ranges or none.
		 */
		public TimeRangeText[] open_time_ranges;
		public float x;
		public float y;
	}

	public static class CampaignLevelButtonText {
		public float center_x;
		public float center_y;
		/**
		 * Six state fields (decor, locked, passed, passed_pressed, pressed, unlocked) share the
		 * CampaignLevelButtonStateText type, which holds frames, a loop flag and a time.
		 */
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText decor;
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText locked;
		public float name_dy;
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText passed;
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText passed_pressed;
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText pressed;
		public int[] split;
		public String sprite_sheet;
		public CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText unlocked;

		public static class CampaignLevelButtonStateText {
			public int[] frames;
			public boolean loop;
			public float time;
		}
	}

	public static class CampaignLevelPositionText {
		public String button;
		public String win_level_to_unlock;
		public float x;
		public float y;
	}

	public static class CampaignMapDecorationText {
		public String animation;
		public String effect;
		public float height;
		public float hud_anchor_x;
		public float hud_anchor_y;
		public String spine;
		public boolean touchable;
		public float width;
		public float x;
		public float y;
		public int z;
	}
}
