/*
 * Holds the sections of one data index as public fields and declares no methods. It has two
 * string-to-string maps and typed arrays of levels, campaign maps and campaign levels, bots,
 * equipment, units, islands, cosmetics, combinations and heroes. It also has three single typed
 * objects, and many feature sections kept as raw strings. Every field starts null until code
 * outside the class assigns it.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class DynamicIndexText {
	public HashMap<String, String> strings_by_language;
	/**
	 * constants is kept as a raw string, not as a typed object.
	 */
	public String constants;
	public LevelText[]  online_levels;
	public LevelText[]        boss_levels;
	public CampaignMapPointerText[] campaign_maps;
	public CampaignLevelText[] campaign_levels;
	public OnlineBotText[] online_bots;
	public HashMap<String, String> level_backgrounds;
	public EquipmentText[] equipments;
	public UnitText[] units;
	public IslandText[] islands;
	public CosmeticText[] cosmetics;
	public CombinationText[] combinations;
	public HeroText[] heroes;
	public HeroCombinationText hero_combinations;
	public WeeklyDungeonText weekly_dungeon;
	/**
	 * From here to card_game every section is a plain String, and nothing in this class turns one
	 * into a typed model such as HeroSubscriptionsText.
	 */
	public String show_rating_after_level;
	public String gacha;
	public String hero_subscriptions;
	public String subscriptions;
	public String iap_ads;
	public String daily_rewards;
	public String attack_defend;
	public String conquer;
	public String legend_battle;
	public String shop;
	public String cash_shop;
	public String island_farm_rob;
	public String discount;
	public String xmas_discount;
	public String dummy_boss;
	public String boss_party;
	public String endless_campaigns;
	public String campaign_suggest;
	public String buyer_discount;
	public String nation_war;
	public String pv_collection;
	public String cosmetic_shop;
	public String gacha_collection;
	public String parties_versus;
	public String endless_team_vs;
	public String special_offer_shop;
	public String ads_random_rewards;
	public String grand_arena;
	public String ga_collection;
	public String global_daily_quest;
	public String academy;
	public String guild;
	public String super_bosses;
	public String cross_promotion;
	public String minigame_stickfight;
	public String card_game;

	public HomeButtonsShowHideConditionText home_buttons_show_hide_condition;
}
