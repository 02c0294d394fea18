/*
 * Holds fixed values shared by the dynamic configuration code: slot counts, limits, key strings,
 * default level ids, separators, per-step tables and a default price. The private constructor
 * blocks instances, and every member is static.
 */
package com.talvovex.slark.dynamic;

import com.talvovex.slark.dynamic.model.PriceText;

public class DynamicConstants {

	private DynamicConstants() {}

	// Logic
	
	public static final int ZERO_INDEX = 0;
	public static final int HERO_SLOTS = 6;
	public static final int UNIT_SLOTS = 6;
	public static final int EQUIP_SLOTS = 6;
	public static final int SKILL_SLOTS = 6;
	public static final int PAIR_SIZE = 2;
	public static final int GRID_SIZE = 8;
	public static final int MAX_STEPS = 20;
	public static final boolean DEBUG_MODE = false;
	public static final int RETRY_COUNT = 4;
	
	public static final String UP_KEY = "u";
	public static final String DOWN_KEY = "d";
	public static final int STAR_COUNT = 3;
	public static final int ONE_MINUTE_MILLIS = 60000;
	public static final int MAX_ITEMS = 50;

	// Resources
	
	public static final String PATH_SEPARATOR = "::";
	public static final String DEFAULT_CAMPAIGN_ID = "cm008";
	public static final String DEFAULT_LEVEL_ID = "cl015";
	/**
	 * Holds the same "::" value as PATH_SEPARATOR. EndlessCampaignConfig places it between a decor
	 * atlas name and a sprite name.
	 */
	public static final String ATLAS_SEPARATOR = "::";
	public static final String FALLBACK_LEVEL_ID = "cl010";
	
	public static final int MIN_PLAYERS = 2;
	public static final int MAX_PLAYERS = 8;
	public static final int TIMEOUT_SECONDS = 600;

	public static final int[] LEVEL_STEPS = { 10, 15, 20 };
	public static final float[] DAMAGE_STEPS = { 15, 10, 5 };
	public static final float[] ARMOR_STEPS = { 10, 7, 3 };

	// Price

	public static final float DEFAULT_RATIO = 0.2f;

	/**
	 * One instance is built at class load, with gems set to 5 by an instance initializer. Every
	 * caller shares it, so assigning its fields changes the default for all of them.
	 */
	public static final PriceText DEFAULT_PRICE = new PriceText() {
		{
			this.gems = 5;
		}
	};

}
