/*
 * Collects guild settings: boss levels and bosses, a creation fee, key packs and regeneration,
 * ranking points and a shop. GuildShopText extends AttackDefendText.AdShopText and adds cosmetics
 * priced in an int gpoint.
 */
package com.talvovex.slark.dynamic.model;

public class GuildText {
	public float auto_refresh_request_list_interval;
	public GuildText.GuildBossLevelText[] boss_level;
	public GuildText.GuildBossText[] boss_list;
	public PriceText create_guild_fee;
	public int donate_hero_level_border;
	public int guild_war_winpoint;
	public int hero_cooldown_time_in_seconds;
	public String[] icons_path;
	public GuildText.GuildBossKeysPackText[] keys_packs;
	public int[] keys_regen_each_x_hours;
	public GuildText.GuildShopText shop;
	public int[] top_10_guild_ranking_reward_point;

	public static class CosmeticGuildShopText {
		public int gpoint;
		public String lid;
		public int use_count;
	}

	public static class GuildBossKeysPackText {
		public float cash;
		public String lid;
		public String name;
		public int value;
	}

	/**
	 * boss_level and boss_list are separate arrays in the outer class; nothing here links an entry
	 * of one to an entry of the other.
	 */
	public static class GuildBossLevelText {
		public int escape_time_in_seconds;
		public float rate;
		public int[] win_point;
	}

	public static class GuildBossText {
		public String level;
		public String lid;
		public float rate;
	}

	public static class GuildShopText extends AttackDefendText.AdShopText {
		public GuildText.CosmeticGuildShopText[] cosmetics;
	}
}
