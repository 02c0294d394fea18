package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureLong;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CashShopText;
import com.talvovex.slark.dynamic.model.CrossPromotionText;
import com.talvovex.slark.dynamic.model.GlobalDailyQuestText;
import com.talvovex.slark.dynamic.model.HeroCombinationText;
import com.talvovex.slark.dynamic.model.HttpConditionText;
import com.talvovex.slark.dynamic.model.HttpMessageText;
import com.talvovex.slark.dynamic.model.IapAdsText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.OnlineBotDetailsText;
import com.talvovex.slark.dynamic.model.OnlineBotText;
import com.talvovex.slark.dynamic.model.RewardGachaText;
import com.talvovex.slark.dynamic.model.SpecialOfferShopText;
import com.talvovex.slark.dynamic.model.TowerDetailsText;
import com.talvovex.slark.dynamic.model.TowerText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightDynamicIndex;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicIndex {
	private static TextureRegionLoader.TextureRegionParameters textureRegionParameters;

	public static class AcademyTabs {
		static public class AcademyTab {
			public final String name;
			public final String[] list;
			public final boolean openAtFirst;
			public final String[] inCampaignLevels;
			public int payment;
			public String[] haveOneItems;

			public AcademyTab(AcademyText.AcademyTabText dat) {
				this.name = localize(dat.name);
				this.inCampaignLevels = localizeAll(dat.in_campaign_levels_to_see);
				this.openAtFirst = dat.open_at_first;
				this.list = localizeAll(dat.list);
				this.payment = dat.payment;
				this.haveOneItems = localizeAll(dat.have_one_items);
			}
		}

		public final AcademyTab[] tabs;

		public AcademyTabs(AcademyText dat) {
			tabs = new AcademyTab[dat.tabs.length];
			for (int i = 0, size = tabs.length; i < size; i++) {
				tabs[i] = new AcademyTab(dat.tabs[i]);
			}
		}
	}

	public static class CrossPromotion {
		static public class CrossPromotionEntry {
			public final String lid;
			public final String name;
			public final ResourcePointer icon;
			public final String androidUrl;
			public final String iosUrl;
			public final SimpleSecureInt gemsReward;

			public CrossPromotionEntry(CrossPromotionText.EntryText dat) {
				// Ids are interned so equal ids share one String instance.
				lid = dat.lid.intern();
				name = dat.name;
				icon = loadCharacter(dat.icon);
				androidUrl = dat.android_url;
				iosUrl = dat.ios_url;
				gemsReward = new SimpleSecureInt(dat.gems_reward);
			}
		}

		public final CrossPromotionEntry[] entries;

		public CrossPromotion(CrossPromotionText dat) {
			entries = new CrossPromotionEntry[dat.entries.length];
			for (int i = 0, size = entries.length; i < size; i++) {
				entries[i] = new CrossPromotionEntry(dat.entries[i]);
			}
		}
	}

	public static class IapAds {
		static public class IapAdsPack {
			public final String lid;
			public final float cash;
			public final Reward content;
			public final GachaReward[] contentsGacha;

			public IapAdsPack(IapAdsText.IapAdsPackText dat) {
				lid = dat.lid.intern();
				cash = dat.cash;
				content = dat.content != null ? new Reward(dat.content) : null;
				// A missing or empty gacha list is stored as null, never as an empty array, so
				// callers must null-check contentsGacha. The same holds for content.
				contentsGacha = dat.contents_gacha != null && dat.contents_gacha.length > 0 ? new GachaReward[dat.contents_gacha.length] : null;
				if (contentsGacha != null)
				{
					for (int i = 0, size = contentsGacha.length; i < size; i ++)
						contentsGacha[i] = new GachaReward(dat.contents_gacha[i]);
				}
			}
		}

		static public class IapAdsShow {

			static public class IapAdsShowButton {
				public final String pack;
				public final ResourcePointer normal;
				public final ResourcePointer pressed;
				public final int x;
				public final int y;

				public IapAdsShowButton(IapAdsText.IapAdsShowText.IapAdsShowButtonText dat) {
					pack = dat.pack.intern();
					normal = loadCharacter(dat.normal);
					// With no pressed image, the button shows the normal image in both states.
					pressed = dat.pressed != null ? loadCharacter(dat.pressed) : normal;
					x = dat.x;
					y = dat.y;
				}
			}

			public final int id;
			public final ResourcePointer background;
			public final IapAdsShowButton[] buttons;

			public IapAdsShow(IapAdsText.IapAdsShowText dat) {
				id = dat.id;
				background = loadCharacter(dat.background);
				buttons = new IapAdsShowButton[dat.buttons.length];
				for (int i = 0, size = buttons.length; i < size; i ++) {
					buttons[i] = new IapAdsShowButton(dat.buttons[i]);
				}
			}
		}

		public final IapAdsPack[] packs;
		public final IapAdsShow[] shows;

		public IapAds(IapAdsText dat) {
			packs = new IapAdsPack[dat.packs.length];
			for (int i = 0, size = packs.length; i < size; i ++) {
				packs[i] = new IapAdsPack(dat.packs[i]);
			}

			shows = new IapAdsShow[dat.shows.length];
			for (int i = 0, size = shows.length; i < size; i ++) {
				shows[i] = new IapAdsShow(dat.shows[i]);
			}
		}

		/**
		 * Linear search by lid. Returns null when nothing matches, including for a null lid.
		 */
		public IapAdsPack findPack(String lid) {
			int size = packs.length;
			for (int i = 0; i < size; i ++) {
				IapAdsPack pack = packs[i];
				if (pack.lid.equals(lid)) return pack;
			}
			return null;
		}

		/**
		 * MathUtils.random includes both bounds, so every show can be picked. Returns null when
		 * there are no shows.
		 */
		public IapAdsShow randomShow() {
			if (shows.length > 0) {
				return shows[MathUtils.random(0, shows.length - 1)];
			}
			return null;
		}

	}

	public static class SpecialOfferShop {
		public static class SpecialOfferCondition {
			public final boolean enable;
			public final HttpMessage httpCase;
			public final String[] notHasHeroes;
			public final String[] hasAnyHeroes;

			public SpecialOfferCondition(SpecialOfferShopText.SpecialOfferConditionText dat) {
				enable = dat.enable;
				httpCase = dat.http_case != null ? new HttpMessage(dat.http_case) : null;
				notHasHeroes = dat.not_has_heroes;
				hasAnyHeroes = dat.has_any_heroes;
			}
		}

		public static class SpecialOffer {
			public final String lid;
			public final String name;
			public final String description;
			public final float oldCash;
			public final float cash;
			public final float savePercent;
			public final Reward content;
			public final GachaReward contentGacha;
			public final SpecialOfferCondition condition;
			public final HttpMessage httpRequest;
			public final HttpConditionRequest httpCondition;

			public String purchaseTag;
			public boolean purchased;
			public String label;

			/**
			 * content and condition are required. The gacha content, http message and http
			 * condition are optional and stay null when absent.
			 */
			public SpecialOffer(SpecialOfferShopText.SpecialOfferText dat) {
				this.lid = dat.lid.intern();
				this.name = localize(dat.name);
				this.description = localize(dat.description);
				this.oldCash = dat.old_cash;
				this.cash = dat.cash;
				this.savePercent = dat.save_percent;
				this.content = new Reward(dat.content);
				this.contentGacha = dat.content_gacha != null ? new GachaReward(dat.content_gacha) : null;
				this.condition = new SpecialOfferCondition(dat.condition);
				this.httpRequest = dat.http_message != null ? new HttpMessage(dat.http_message) : null;
				this.httpCondition = dat.http_condition_to_buy != null ? new HttpConditionRequest(dat.http_condition_to_buy) : null;

				// Every offer starts unpurchased and untagged. The purchase state is set later,
				// not read from data.
				this.purchased = false;
				this.purchaseTag = null;
			}
		}

		public final SpecialOffer[] offers;
		public final HashMap<String, SpecialOffer> offersById;

		public SpecialOfferShop(SpecialOfferShopText dat) {
			offers = new SpecialOffer[dat.offers.length];
			offersById = new HashMap<String, SpecialOfferShop.SpecialOffer>();
			for (int i = 0, size = offers.length; i < size; i ++) {
				SpecialOffer newOffer = new SpecialOffer(dat.offers[i]);
				offers[i] = newOffer;
				// Duplicate offer ids are a fatal data error
				if (offersById.put(newOffer.lid, newOffer) != null) {
					System.out.println("talvovex DynamicIndex ============================== ");
					System.exit(0);
				}
			}
		}

		public SpecialOffer getOffer(String lid) {
			return offersById.get(lid);
		}
	}

	public static class CashShop {
		public static class CashPackage {
			public final String lid;
			public final String name;
			public final float cash;
			public final PriceData value;
			public final float savePercent;
			public final ArrayList<String> countriesDiscount = new ArrayList<String>();
			public final float minCashToSee;

			private String checksum;

			public CashPackage(CashShopText.CashPackageText dat) {
				this.lid = dat.lid.intern();
				this.name = localize(dat.name);
				this.cash = dat.cash;
				this.value = new PriceData(dat.value);
				this.savePercent = dat.save_percent;
				this.minCashToSee = dat.min_cash_used_to_see;
				if (dat.countries_discount != null ) {
					for (int i = 0, size = dat.countries_discount.length; i < size; i ++)
						countriesDiscount.add(dat.countries_discount[i]);
				}

				// The checksum is taken once, from the values as loaded. updateChecksum later
				// compares the current key against it, so any change to stella, gems or gold after
				// construction no longer matches.
				checksum = CheckHashUtils.reverse3(getKey());
			}

			/**
			 * This only verifies. The stored checksum is never rewritten after the constructor.
			 */
			public void updateChecksum (){
				CheckHashUtils.verifyReversed(getKey(), checksum);
			}

			/**
			 * The key has the form "lid,stella,gems,gold", for example "p1,100,50,0". Changing
			 * this format also changes what the stored checksum must match.
			 */
			public String getKey() {
				return lid + "," + value.stella.get() + "," + value.gems.get() + "," + value.gold.get();
			}
		}

		public final CashPackage[] packages;
		public final HashMap<String, CashPackage> packagesById;

		public CashShop(CashShopText dat) {
			packages = new CashPackage[dat.packages.length];
			packagesById = new HashMap<String, CashPackage>();
			for (int i = 0, size = packages.length; i < size; i ++) {
				CashPackage newPack = new CashPackage(dat.packages[i]);
				packages[i] = newPack;
				// A repeated lid replaces the earlier package in packagesById, but both stay in
				// packages.
				packagesById.put(newPack.lid, newPack);
			}
		}

		public CashPackage getPackage(String lid) {
			return packagesById.get(lid);
		}
	}

	public static class DailyQuest {

		public final boolean enable;
		public final String description;
		public final TimeRange openTimeRange;
		public final String equipmentToFind;
		public final String campaignLevelHaveIt;
		public final RankReward[] rewardByRanks;

		public DailyQuest(GlobalDailyQuestText dat) {
			enable = dat.enable;
			description = localize(dat.description);
			openTimeRange = new TimeRange(dat.open_time_range);
			// Both fields are required. A missing value fails at intern().
			equipmentToFind = dat.equipment_to_find.intern();
			campaignLevelHaveIt = dat.campaign_level_have_it.intern();
			rewardByRanks = new RankReward[dat.reward_by_ranks.length];
			for (int i = 0, size = rewardByRanks.length; i < size; i ++) {
				rewardByRanks[i] = new RankReward(dat.reward_by_ranks[i]);
			}
		}
	}

	public static class HeroCombination {

		public final ArrayList<CombinationInfo> combinations = new ArrayList<CombinationInfo>();
		public final HashMap<String, CombinationInfo> combinationsById = new HashMap<String, CombinationInfo>();
		public String[] completeLevelIds;

		public HeroCombination(FileHandleResolver resolver, Json json, HeroCombinationText dat) {
			if (dat.combinations != null) {
				for (int i = 0, size = dat.combinations.length; i < size; i ++) {
					CombinationInfo newOne = new CombinationInfo(resolver, i, json, dat.combinations[i]);
					combinations.add(newOne);
					// A repeated lid overwrites the earlier entry in combinationsById, while
					// combinations keeps both. The list position i is passed in as well.
					combinationsById.put(newOne.lid, newOne);
				}
			}
			completeLevelIds = dat.complete_level_to_combine;
		}

		/**
		 * An empty completeLevelIds counts as every level won.
		 */
		public boolean allLevelsWon() {
			for (int i = 0; i < completeLevelIds.length; i ++) {
				if (!Game.profile.getCampaignUserData(completeLevelIds[i]).win) return false;
			}
			return true;
		}
	}

	static public class TowerDetails {

		public final SimpleSecureInt boostDuration;
		public final SimpleSecureInt boostArmor;
		public final SimpleSecureInt boostDamage;
		public final SimpleSecureInt maxAdPoints;
		public final SimpleSecureLong health;
		public final SimpleSecureInt armor;
		public final SimpleSecureFloat reflectDamageRatio;
		public final SimpleSecureInt mana;
		public final SimpleSecureFloat manaRegenSpeed;
		public final HashMap<String, SimpleSecureFloat>[] incLevels;
		protected final Skill[][] skills;
		public final int maxLevel;

		public TowerDetails(FileHandleResolver resolver, Json json, TowerDetailsText dat) {
			boostDuration = new SimpleSecureInt(dat.boost_duration);
			boostArmor = new SimpleSecureInt(dat.boost_armor);
			boostDamage = new SimpleSecureInt(dat.boost_damage);
			maxAdPoints = new SimpleSecureInt(dat.max_ad_point_can_hold);

			// The value goes through intValue() before it is wrapped as a long.
			health = new SimpleSecureLong(dat.health.intValue());
			armor = new SimpleSecureInt(dat.armor);
			reflectDamageRatio = new SimpleSecureFloat(dat.reflect_damage_ratio);
			mana = new SimpleSecureInt(dat.mana);
			manaRegenSpeed = new SimpleSecureFloat(dat.mana_regen_speed);

			// Level rows with a null entry reuse the previous level's array, so row 0 must be
			// present or the lookup of skills[i - 1] runs off the front of the array. Consecutive
			// null rows all end up sharing one array.
			skills = new Skill[dat.skills.length][];
			for (int i = 0, size = skills.length; i < size; i ++) {
				if (dat.skills[i] != null) {
					Skill[] arr = new Skill[dat.skills[i].length];
					for (int j = 0, size2 = arr.length; j < size2; j ++) {
						SkillDetails reSkillDetails = null;
						if (i > 0 && j < skills[i - 1].length) { // Nếu có nâng cấp thì dùng thông tin cũ chỉ khi nâng cấp
							reSkillDetails = skills[i - 1][j].details;
						}
						arr[j] = new Skill(j, resolver, json, dat.skills[i][j], 1, reSkillDetails);
					}
					skills[i] = arr;
				} else { // Nếu bỏ qua thì dùng lại skill cũ
					skills[i] = skills[i - 1];
				}
			}

			maxLevel = dat.max_level_for_player;
			incLevels = toSecureFloatMaps(dat.inc_levels);
		}

		/**
		 * Level is 1-based and clamped rather than rejected. With three rows, level 0 or below
		 * gives row 0 and level 5 gives row 2.
		 */
		public Skill[] getSkills(int level) {
			level -= 1;
			level = MathUtils.clamp(level, 0, skills.length - 1);
			return skills[level];
		}
	}

	public static class TowerEntry implements Refreshable {

		public final String lid;
		public final String name;
		public final ResourcePointer[] icons;
		public final ResourcePointer[] iconsCircle;
		public final ResourcePointer[] entities;
		public final ResourcePointer[] entityEffects;
		private TowerDetails details;
		private FileHandleResolver resolver;
		private Json json;
		private String detailsPath;

		public TowerEntry(FileHandleResolver resolver, Json json, TowerText dat) {
			lid = dat.lid.intern();
			name = localize(dat.name);

			// A null icon means "same as the previous level". The first icon must therefore be
			// non-null.
			icons = new ResourcePointer[dat.icons.length];
			for (int i = 0, size = icons.length; i < size; i ++) {
				if (dat.icons[i] != null) {
					icons[i] = loadCharacter(dat.icons[i]);
				} else {
					icons[i] = icons[i - 1];
				}
			}
			// Without a circle list, the circle icons are the very same array as icons, not a
			// copy.
			if (dat.icons_circle == null)
				iconsCircle = icons;
			else {
				iconsCircle = new ResourcePointer[dat.icons_circle.length];
				for (int i = 0, size = iconsCircle.length; i < size; i ++) {
					if (dat.icons_circle[i] != null) {
						iconsCircle[i] = loadCharacter(dat.icons_circle[i]);
					} else {
						iconsCircle[i] = iconsCircle[i - 1];
					}
				}
			}

			// Both arrays are indexed by level and filled in step. A null entry repeats the
			// previous level's entity and effect, so entity 0 must be given.
			entities = new ResourcePointer[dat.entities.length];
			entityEffects = new ResourcePointer[dat.entities.length];
			for (int i = 0, size = entities.length; i < size; i ++) {
				if (dat.entities[i] != null) {
					entities[i] = new ResourcePointer(ComponentCollectingPrototype.class, dat.entities[i], null, false);
					// The effect pointer uses the entity path with "::" appended and the
					// EntityPrototype type.
					entityEffects[i] = new ResourcePointer(EntityPrototype.class, dat.entities[i] + "::", null, false);
				} else {
					entities[i] = entities[i - 1];
					entityEffects[i] = entityEffects[i - 1];
				}
			}
			this.resolver = resolver;
			this.json = json;
			this.detailsPath = dat.details;

			// The current hero's details are loaded right away, the others on demand
			if (Game.profile != null && Game.profile.hero != null && Game.profile.hero.equals(lid)) getDetails();
		}

		/**
		 * Loads on the first call only. The resolver, json and path are then dropped, which is
		 * fine because details is non-null from then on and they are never read again.
		 */
		public TowerDetails getDetails() {
			if (details == null) {
				details = new TowerDetails(resolver, json, json.fromJson(TowerDetailsText.class, resolver.resolve(detailsPath)));
				resolver = null;
				json = null;
				detailsPath = null;
			}
			return details;
		}

		@Override
		public void refresh() {
			getDetails();
		}

		/**
		 * The level-indexed getters all clamp level - 1 into range, so out-of-range levels return
		 * the first or last entry.
		 */
		public ResourcePointer getEffect(int level) {
			return entityEffects[MathUtils.clamp(level - 1, 0, entityEffects.length - 1)];
		}

		public ResourcePointer getEntity(int level) {
			return entities[MathUtils.clamp(level - 1, 0, entities.length - 1)];
		}

		public ResourcePointer getIcon(int level) {
			return icons[MathUtils.clamp(level - 1, 0, icons.length - 1)];
		}

		public ResourcePointer getCircleIcon(int level) {
			return iconsCircle[MathUtils.clamp(level - 1, 0, iconsCircle.length - 1)];
		}
	}

	public static class BossLevelDetails {

		public final LevelDescription description;
		public final Reward reward;
		public final boolean dropAtMostOne;
		public final Drop[] drops;

		public BossLevelDetails(Json json, BossLevelDetailsText dat) {
			description = new LevelDescription(dat.description);
			reward = new Reward(dat.reward);
			dropAtMostOne = dat.drop_at_most_one;
			// drops is null when the data lists none. dropAtMostOne is kept separately and not
			// applied here.
			drops = dat.drops != null ? new Drop[dat.drops.length] : null;
			if (drops != null) {
				for (int i = 0, size = drops.length; i < size; i ++) {
					drops[i] = new Drop(dat.drops[i]);
				}
			}
		}
	}

	public static class BossLevel extends LevelBase {

		public final BossLevelDetails details;

		public BossLevel(FileHandleResolver resolver, Json json, LevelText dat) {
			super(dat, new ResourcePointer(CampaignLevelInGame.class, dat.ingame_details, false));
			// Unlike tower and bot details, boss details are read from their file as soon as the
			// level is built.
			details = new BossLevelDetails(json, json.fromJson(BossLevelDetailsText.class, resolver.resolve(dat.details)));
		}
	}

	public static class OnlineBotDetails {

		public final AiHero hero;
		public final String cosmetic;
		public final HashMap<String, Integer> upgrades;
		public final String[] equipments;
		public final UnitWave[] waves;
		public final int heroLevel;
		public final String[] unitNames;
		public final int power;

		public OnlineBotDetails(OnlineBotDetailsText dat) {
			hero = new AiHero(dat.hero);
			cosmetic = dat.cosmetic != null ? dat.cosmetic.intern() : null;
			upgrades = new HashMap<String, Integer>(dat.upgrades);
			copyUpgrades(dat.upgrades, upgrades);
			equipments = localizeAll(dat.equipments);
			waves = new UnitWave[dat.waves.length];
			for (int i = 0, size = waves.length; i < size; i ++) {
				waves[i] = new UnitWave(dat.waves[i]);
			}

			// A hero with no entry in upgrades gets level 0.
			Integer lvl = upgrades.get(hero.hero);
			heroLevel = lvl == null ? 0 : lvl;

			// Power is computed once, from the hero, the upgrades, the equipments and the distinct
			// unit names found across all waves.
			unitNames = GameDataUtils.collectUniqueKeys(waves);
			power = BattleUtils.computeTeamPowerFromMap(
					GameDataUtils.toUnitArrayFromBlueprints(new AiHero[] {hero}),
					upgrades,
					GameDataUtils.toItemArray(equipments),
					GameDataUtils.toUnitArrayFromStringArray(unitNames)
					);
		}
	}

	static public class OnlineBotEntry {

		public final String levelId;
		public final int hard;
		public final String displayName;
		public final int rating;
		private OnlineBotDetails details;
		private FileHandleResolver resolver;
		private Json json;
		private String detailsPath;

		public OnlineBotEntry(FileHandleResolver resolver, Json json, OnlineBotText dat) {
			this.levelId = dat.lid.intern();
			this.hard = dat.hard;
			this.displayName = localize((String) identity(dat.name));
			this.rating = dat.rating;
			this.resolver = resolver;
			this.json = json;
			this.detailsPath = dat.details;
		}

		/**
		 * Lazy load with the same one-shot pattern as TowerEntry.getDetails. Here nothing triggers
		 * it early.
		 */
		public OnlineBotDetails getDetails() {
			if (details == null) {
				details = new OnlineBotDetails(json.fromJson(OnlineBotDetailsText.class, resolver.resolve(detailsPath)));
				resolver = null;
				json = null;
				detailsPath = null;
			}
			return details;
		}
	}

	public static class HttpMessage {

		public static interface HttpCallback {
			public void onResponse(String body);

			public void onError(String message);
		}

		public final String url;
		public final HashMap<String, String> parameters;

		public HttpMessage(HttpMessageText dat) {
			url = (String) identity(dat.url);
			parameters = dat.parameters;
		}

	}

	public static class HttpConditionRequest extends HttpMessage {

		public static interface HttpConditionCallback {
			public void onSuccess();

			public void onFailure(String message);
		}

		public final String successResult;

		public HttpConditionRequest(HttpConditionText dat) {
			super(dat);
			successResult = (String) identity(dat.success_result);
		}
	}

	static public class GachaReward {
		public final String range;
		public final String pack;
		public final SimpleSecureInt opens;

		public GachaReward(RewardGachaText dat) {
			range = dat.range.intern();
			pack = dat.pack.intern();
			opens = new SimpleSecureInt(dat.opens);
		}
	}

	public static class AiHero {
		public final String hero;
		public final AiType aiType;
		public final int aiLevel;
		public final float spawnDeltaX;

		public AiHero(AiHeroText dat) {
			hero = dat.hero.intern();
			aiType = dat.ai_type;
			aiLevel = dat.ai_level;
			spawnDeltaX = dat.spawn_delta_x;
		}
	}

	public static class UnitWave {
		public final float time;
		public final float loopTime;
		public final String[] units;

		public UnitWave(UnitWaveText dat) {
			time = dat.time;
			loopTime = dat.loop_time;
			this.units = localizeAll((String[]) identity(dat.units));
		}
	}

	public final ConstantsData constants;
	public final JsonPathResolver levels;
	public final HomeButtonsIndex homeButtons;
	public final HashMap<String, Hero> heroesById;
	public final ArrayList<Hero> heroes2;
	public final HashMap<Integer, Lazy<String>> bossTalks;
	public final HashMap<String, BossLevel> bossLevelsById;
	public final ArrayList<OnlineLevel> levelList;
	public final ArrayList<CombinationInfo> combinations;
	public final AcademyTabs academy;
	public final HashMap<String, IslandEntry> campaignsByName;
	public final Shop shop;
	public final CashShop cashShop;
	public final SpecialOfferShop specialOfferShop;
	public final IapAds iapAds;
	public final CrossPromotion crossPromotion;
	public final Conquer conquer;
	public final DailyRewards dailyRewards;
	public final DailyQuest dailyQuest;
	public final CosmeticShop cosmeticShop;
	public final GachaCollection gachaCollection;
	public final NationWar nationWar;
	public final RandomRewardSnapshot adsRandomRewards;
	public final StickFightDynamicIndex stickFightIndex;

	private static com.badlogic.gdx.utils.StringBuilder sharedBuilder;
	private static JsonPathResolver bossLevelCache = null;
}
