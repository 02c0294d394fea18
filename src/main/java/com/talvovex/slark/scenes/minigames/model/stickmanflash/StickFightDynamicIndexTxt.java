package com.talvovex.slark.scenes.minigames.model.stickmanflash;

import com.talvovex.slark.dynamic.model.RewardText;

/**
 * The stick fight's index text (index key minigame_stickfight): the paths of its four data files,
 * and the text classes those files are read into. A skeleton is written "path::scale"; the atlas
 * sits beside the skeleton under the same name.
 */
public class StickFightDynamicIndexTxt {
	public String hero_spine;
	public String spine;
	public String game_data;
	public String weekly_reward;

	public static class HeroSpineText {
		public HeroText[] listData;
	}

	public static class HeroText {
		public String Name;
		public String SpineHeroID;
		public String SpineSkeleton;
		public String SpineAtlasPath;
		public String SpineJsonPath;
		public int[] base;
		public PassiveText[] passive;
		public String passive1, passive2, passive3;
		/** "cash" (in-app purchase iapLid at price) or "ruby" (price in shards). */
		public String buyType;
		public float price;
		public String iapLid;
		public int[] upgradeCost;
	}

	/** A hero passive: flatatk, dmgonboss, flathp, armor, recover, lifesteal, counter or revive. */
	public static class PassiveText {
		public String name;
		public float value;
	}

	public static class SpineText {
		public SpineEntryText[] listData;
	}

	public static class SpineEntryText {
		public String SpineID;
		public String SpineSkeletonInGame;
	}

	public static class GameDataText {
		public StageText[] listPhase;
	}

	public static class StageText {
		public int endPhase;
		public float spawnRate;
		public int maxEnemy;
		public boolean hasEnemy;
		public int numberOfEnemy;
		public int numberOfBoss;
		public BossText[] bossList;
		public float bossDelay;
		public int enemyNumToSpawnBoss;
		public float bossHpScale, bossAttackScale, enemyAttackScale, bossScoreScale, enemyScoreScale;
	}

	public static class BossText {
		public String id;
		/** "melee", "ranger", or anything else for a coin flip per attack. */
		public String bossType;
		public int[] skills;
	}

	public static class WeeklyRewardText {
		public RewardText[] RankingRewards;
	}
}
