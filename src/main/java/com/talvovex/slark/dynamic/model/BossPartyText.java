/*
 * Field-only holder whose nested types give the element shapes. These are level extras, key and
 * quick-pass packs, and point rewards, which extend RewardByPointText with an id.
 */
package com.talvovex.slark.dynamic.model;

public class BossPartyText {
	/**
	 * This is an array of arrays, so each inner array holds its own run of point rewards and may
	 * differ in length from the others.
	 */
	public BossPartyText.BossPartyRewardByPointText[][] additional_reward_by_points_lists;
	public String boss_party_heroes_shop;
	/**
	 * keys_packs and quick_pass_packs share the BossPartyMoreKeysPacksText element type.
	 */
	public BossPartyText.BossPartyMoreKeysPacksText[] keys_packs;
	public int[] keys_regen_each_x_hours;
	public BossPartyText.BossPartyLevelExtraText[] levels;
	public int lose_cooldown;
	public BossPartyText.BossPartyMoreKeysPacksText[] quick_pass_packs;
	public BossPartyText.BossPartyRewardByPointText[] reward_by_points;

	public static class BossPartyHeroesShopText {
		public BossPartyText.BossPartyHeroesShopText.BossPartyHeroesShopItemText[] list;
		public int total_order_ids_to_show;

		public static class BossPartyHeroesShopItemText {
			public float cash;
			public String hero;
			public String lid;
		}
	}

	public static class BossPartyLevelExtraText {
		public String level;
		public int suggested_amount_of_heroes;
		public int suggested_hero_border_level;
		public int win_points;
	}

	public static class BossPartyMoreKeysPacksText {
		public float cash;
		public String name;
		public String pack;
		public int value;
	}

	public static class BossPartyRewardByPointText extends RewardByPointText {
		public String id;
	}
}
