/*
 * Turns the parsed endless-campaign text into runtime objects. The constructor resolves each
 * region path with the FileHandleResolver, parses it with Json into region text and builds a
 * Region. Each Region in turn resolves and parses its difficulty files into Difficulty objects,
 * which carry the enemy setup and the rewards. Texture names are resolved through
 * DynamicIndex.getTexture along the way. Regions are kept both in file order and in a map keyed by
 * id.
 */
package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.dynamic.model.EndlessCampaignText;
import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;

import java.util.ArrayList;
import java.util.HashMap;

public class EndlessCampaignConfig {

	/**
	 * Inner, non-static class, so each Difficulty belongs to an EndlessCampaignConfig instance.
	 * Numbers are wrapped in SecureInt, while the boss hero lids and the level detail texts are
	 * kept as the parsed objects.
	 */
	public class Difficulty {

		public final SecureInt enemyHeroBorder;
		public final SecureInt enemyHeroLevel;

		public final SecureInt enemyNumHeroes;
		public final SecureInt enemyNumEquips;
		public final SecureInt enemyEquipBorder;

		public final SecureInt enemyUnitBorder;
		public final SecureInt enemyUnitLevel;
		public final SecureInt enemyNumUnit;

		public final String[] enemyBossHeroes;
		public final SecureInt enemyBossLevel;

		public final LevelInGameDetailsText level;
		public final LevelInGameDetailsText bossLevel;

		public final DynamicIndex.Reward fixedRewards;
		public final RandomRewards randomRewards;

		public Difficulty(EndlessCampaignText.Difficulty text) {
			this.enemyHeroBorder = new SecureInt(text.enemy_hero_border);
			this.enemyHeroLevel = new SecureInt(text.enemy_hero_level);

			this.enemyNumHeroes = new SecureInt(text.enemy_num_heroes);
			this.enemyNumEquips = new SecureInt(text.enemy_num_equips);
			this.enemyEquipBorder = new SecureInt(text.enemy_equip_border);

			this.enemyUnitBorder = new SecureInt(text.enemy_unit_border);
			this.enemyUnitLevel = new SecureInt(text.enemy_unit_level);
			this.enemyNumUnit = new SecureInt(text.enemy_num_unit);

			this.enemyBossHeroes = text.enemy_boss_heroes;
			this.enemyBossLevel = new SecureInt(text.enemy_boss_level);
			this.level = text.level;
			this.bossLevel = text.boss_level;

			// Both reward kinds are built from the same difficulty text: the fixed rewards become
			// a DynamicIndex.Reward and the random ones a RandomRewards.
			this.fixedRewards = new DynamicIndex.Reward(text.fixed_rewards);
			this.randomRewards = new RandomRewards(text.random_rewards);
		}

	}

	public class RandomRewards {

		public final SecureInt amount;
		public final ArrayList<String> equipmentsPool;

		/**
		 * Copies each pool entry into a new list in the same order. text.equipments_pool must be
		 * non-null, and an empty pool gives an empty list.
		 */
		public RandomRewards(EndlessCampaignText.RandomRewardText text) {
			this.amount = new SecureInt(text.amount);
			this.equipmentsPool = new ArrayList<String>();
			for (int i = 0; i < text.equipments_pool.length; i++) {
				this.equipmentsPool.add(text.equipments_pool[i]);
			}
		}

	}

	public class Region {

		public final int id;

		public final String name;
		public final ResourcePointer icon;

		public final boolean open;
		public final String closedReason;
		public final DynamicIndex.Condition condition;

		public final ResourcePointer spriteSheet;
		public final int[] split;
		public final int[] floorClosed;
		public final float floorClosedTime;
		public final boolean floorClosedLoop;
		public final int[] floorOpen;
		public final float floorOpenTime;
		public final boolean floorOpenLoop;
		public final int[] floorPressed;
		public final float floorPressedTime;
		public final boolean floorPressedLoop;

		public final float xPos;
		public final float yPos;
		public final float nameDy;
		public final float firstPlaceDx;
		public final float firstPlaceDy;

		public final SecureInt levelsPerDifficulty;
		public final ArrayList<Difficulty> difficulties;

		public final ResourcePointer[] decorSprites;

		public Region(EndlessCampaignText.EndlessCampaignRegionText text, FileHandleResolver resolver, Json loader) {
			this.id = text.id;

			this.name = DynamicIndex.getLocalized(text.name);
			this.icon = DynamicIndex.getTexture(text.icon);

			this.open = text.open;
			this.closedReason = DynamicIndex.getLocalized(text.closed_reason);
			// condition is null when the text has no condition_to_join, so readers must check it
			// before use.
			this.condition = text.condition_to_join != null ? new DynamicIndex.Condition(text.condition_to_join) : null;

			this.spriteSheet = DynamicIndex.getTexture(text.sprite_sheet);
			this.split = text.split;
			this.floorClosed = text.floor_closed;
			// Each frame number in the array taken from the text is lowered by one, so 1,2,3
			// becomes 0,1,2. The array is shared with text, so its values change there as well.
			for (int i = 0; i < this.floorClosed.length; i++)
				this.floorClosed[i] = this.floorClosed[i] - 1;

			this.floorClosedTime = text.floor_closed_time;
			this.floorClosedLoop = text.floor_closed_loop;
			this.floorOpen = text.floor_open;
			for (int i = 0; i < this.floorOpen.length; i++)
				this.floorOpen[i] = this.floorOpen[i] - 1;

			this.floorOpenTime = text.floor_open_time;
			this.floorOpenLoop = text.floor_open_loop;
			this.floorPressed = text.floor_pressed;
			for (int i = 0; i < this.floorPressed.length; i++)
				this.floorPressed[i] = this.floorPressed[i] - 1;

			this.floorPressedTime = text.floor_pressed_time;
			this.floorPressedLoop = text.floor_pressed_loop;

			this.xPos = text.x;
			this.yPos = text.y;
			this.nameDy = text.name_dy;
			this.firstPlaceDx = text.first_place_dx;
			this.firstPlaceDy = text.first_place_dy;

			this.levelsPerDifficulty = new SecureInt(text.levels_per_difficulty);
			this.difficulties = new ArrayList<EndlessCampaignConfig.Difficulty>();
			for (int i = 0; i < text.difficulties.length; i++) {
				// Each entry of text.difficulties is a path that is resolved to a file and parsed,
				// so difficulties keeps the order of the text.
				EndlessCampaignText.Difficulty difficulty = loader.fromJson(EndlessCampaignText.Difficulty.class, resolver.resolve(text.difficulties[i]));
				this.difficulties.add(new Difficulty(difficulty));
			}

			// Entered only when both decor_atlas and decor_sprites are set.
			if (text.decor_atlas != null && text.decor_sprites != null) {
				// Each sprite name is combined with decor_atlas and ATLAS_SEPARATOR into one
				// texture name before it is resolved. This gives one pointer per sprite, in the
				// same order.
				this.decorSprites = new ResourcePointer[text.decor_sprites.length];
				for (int i = 0; i < text.decor_sprites.length; i++) {
					this.decorSprites[i] = DynamicIndex.getTexture(TextFormat.join(text.decor_atlas, DynamicConstants.ATLAS_SEPARATOR, text.decor_sprites[i]));
				}
			} else {
				// If either field is missing, decorSprites stays null rather than empty, so
				// callers must check for null.
				this.decorSprites = null;
			}
		}

	}

	public Region[] regions;
	/**
	 * Filled alongside regions. If two regions share an id, the later one replaces the earlier one
	 * in this map, while both stay in the array.
	 */
	public HashMap<Integer, Region> regionsById;

	public ResourcePointer[] sky;
	public ResourcePointer[] background;

	public EndlessCampaignConfig(EndlessCampaignText endlessConfig, FileHandleResolver resolver, Json loader) {
		this.regions = new Region[endlessConfig.regions.length];
		this.regionsById = new HashMap<Integer, EndlessCampaignConfig.Region>();
		for (int i = 0; i < endlessConfig.regions.length; i++) {
			EndlessCampaignText.EndlessCampaignRegionText region = loader.fromJson(EndlessCampaignText.EndlessCampaignRegionText.class, resolver.resolve(endlessConfig.regions[i]));
			this.regions[i] = new Region(region, resolver, loader);
			this.regionsById.put(this.regions[i].id, this.regions[i]);
		}

		// sky and background each resolve their texture names one-to-one, keeping the text's order
		// and length.
		this.sky = new ResourcePointer[endlessConfig.sky.length];
		for (int i = 0, n = this.sky.length; i < n; i++) {
			this.sky[i] = DynamicIndex.getTexture(endlessConfig.sky[i]);
		}

		this.background = new ResourcePointer[endlessConfig.background.length];
		for (int i = 0, n = this.background.length; i < n; i++) {
			this.background[i] = DynamicIndex.getTexture(endlessConfig.background[i]);
		}

	}

}
