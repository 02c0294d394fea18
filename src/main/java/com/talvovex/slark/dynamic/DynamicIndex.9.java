package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.AutoFightPassStoneKind;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.CampaignMapPointerText;
import com.talvovex.slark.dynamic.model.CampaignMapText;
import com.talvovex.slark.dynamic.model.CampaignSuggestText;
import com.talvovex.slark.dynamic.model.CombinationDetailsText;
import com.talvovex.slark.dynamic.model.CombinationText;
import com.talvovex.slark.dynamic.model.DropText;
import com.talvovex.slark.dynamic.model.HttpMessageText;
import com.talvovex.slark.dynamic.model.LevelDescriptionText;
import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.LevelStructureText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.OnlineLevelDetailsText;
import com.talvovex.slark.dynamic.model.OnlineLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.Lazy;
import com.esotericsoftware.spine.SkeletonData;

import loaders.SkeletonDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parsed game data. Lookup tables are keyed by lid, and the heroLidsByOrder and unitLidsByOrder
 * tables are keyed by an integer order.
 */
public class DynamicIndex {

	private static com.badlogic.gdx.utils.StringBuilder stringBuilder;
	public final GeneralInfo general;
	public final DynamicConfig config;
	public final TextTable texts;
	public final HashMap<String, HeroInfo> heroesByLid;
	public final ArrayList<HeroInfo> heroes;
	public final HashMap<Integer, Lazy<String>> heroLidsByOrder;
	public final HashMap<String, UnitInfo> unitsByLid;
	public final ArrayList<UnitInfo> units;
	public final HashMap<Integer, Lazy<String>> unitLidsByOrder;
	public final HashMap<String, EquipmentInfo> equipmentsByLid;
	public final ArrayList<EquipmentInfo> equipments;
	public final ArrayList<CampaignLevel> campaignLevels;
	public final HashMap<String, CampaignLevel> campaignLevelsByLid;
	public final HashMap<String, BossLevel> bossLevelsByLid;
	public final ArrayList<CampaignMapPointer> campaignMaps;
	public final ArrayList<OnlineLevel> onlineLevels;
	public final ArrayList<CombinationInfo> combinations;
	public final AcademyTabs academy;
	public final ShopInfo shop;
	public final HashMap<String, SkillInfo> skillsByLid;
	public final ConquerInfo conquer;
	public final DailyRewardInfo dailyRewards;
	public final QuestInfo quests;
	public final TutorialInfo tutorial;
	public final UpgradeCostInfo upgradeCosts;
	public final PriceInfo prices;
	public final CosmeticInfo cosmetics;
	public final ChestInfo chests;
	public final LeagueInfo league;
	public final KingdomInfo kingdom;

	public static class AcademyTabs {

		public final AcademyTab[] tabs;

		/**
		 * Builds one AcademyTab per entry, keeping the order of the source tabs.
		 */
		public AcademyTabs(AcademyText root) {
			tabs = new AcademyTab[root.tabs.length];
			for (int i = 0, len = tabs.length; i < len; i++) {
				AcademyText.AcademyTabText t = root.tabs[i];
				tabs[i] = new AcademyTab(t);
			}
		}

		public static class AcademyTab {

			public final String name;
			public final String[] inCampaignLevels;
			public final boolean openAtFirst;
			public final String[] list;
			public int payment;
			public String[] haveOneItems;

			public AcademyTab(AcademyText.AcademyTabText t) {
				name = localize(t.name);
				inCampaignLevels = localizeAll(t.in_campaign_levels_to_see);
				openAtFirst = t.open_at_first;
				list = localizeAll(t.list);
				payment = t.payment;
				haveOneItems = localizeAll(t.have_one_items);
			}

		}
	}

	public static class CampaignTalk {

		public final String who;
		public final int side;
		public final String say;

		public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText t) {
			// Level, hero and equipment ids are interned throughout this file, so equal ids share
			// one String instance.
			who = t.who.intern();
			side = t.side;
			say = localize(t.say);
		}
	}

	public static class Drop {

		public final String equipment;
		public final String equipmentKey;
		public final float percent;
		public final int firstDropMaxMissCount;
		public final Condition conditionToSee;

		/**
		 * The equipment field must be assigned before equipmentKey, because the key is computed
		 * from it.
		 */
		public Drop(DropText t) {
			equipment = t.equipment.intern();
			percent = t.percent;
			firstDropMaxMissCount = t.first_drop_max_miss_count;
			// A missing condition_to_see stays null.
			conditionToSee = t.condition_to_see != null ? new Condition(t.condition_to_see) : null;
			equipmentKey = CheckHashUtils.reverse3(equipment);
		}

	}

	public static class HttpMessage {

		public final String url;
		public final HashMap<String, String> parameters;

		public HttpMessage(HttpMessageText t) {
			url = (String) identity(t.url);
			// Keeps the map object from the text model itself, so changes made through either
			// reference are seen by both.
			parameters = t.parameters;
		}

		public static interface HttpCallback {
			public void onResponse(String responseBody);

			public void onError(String errorMessage);
		}
	}

	public static class LevelStructure {

		public final int width;

		public LevelStructure(LevelStructureText t) {
			width = t.width;
		}
	}

	public static class LevelDescription {

		public final String title;
		public final String content;

		public LevelDescription(LevelDescriptionText t) {
			title = localize(t.title);
			content = localize(t.content);
		}
	}

	/**
	 * Details are parsed lazily on the first ensureLoaded or refresh, not in the constructor.
	 */
	public static class CombinationInfo implements Comparable<CombinationInfo>, Refreshable {

		private final int index;
		public final String lid;
		public final String title;
		private FileHandleResolver resolver;
		private Json json;
		private String details;
		public String selectedState;
		private Combination cache;

		public CombinationInfo(FileHandleResolver resolver, int index,
				Json json, CombinationText t) {
			this.index = index;
			this.lid = t.lid.intern();
			this.title = DynamicIndex.localize(t.name);
			this.resolver = resolver;
			this.json = json;
			this.details = t.details;
			// Starts unset. Nothing in this class writes it afterwards.
			this.selectedState = null;
		}

		@Override
		public int compareTo(CombinationInfo o) {
			ensureLoaded();
			// Entries whose value is exactly 1.0f sort first, and among those the higher index
			// comes first. For example, indexes 2 and 5 give 5 before 2. All other entries compare
			// equal to each other.
			if (cache.hashHolder.get() == 1.0f && o.cache.hashHolder.get() == 1.0f) {
				return -(index - o.index);
			} else if (cache.hashHolder.get() == 1.0f) {
				return -1;
			} else if (o.cache.hashHolder.get() == 1.0f) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public void refresh() {
			ensureLoaded();
		}

		/**
		 * Parses the details file once. Afterwards it drops the resolver, json and path so they
		 * can be garbage collected, and every later call returns the same cached instance.
		 */
		public Combination ensureLoaded() {
			if (this.cache == null) {
				this.cache = new Combination(json.fromJson(
						CombinationDetailsText.class, resolver.resolve(details)));
				resolver = null;
				json = null;
				details = null;
			}
			return cache;
		}
	}

	public static class OnlineLevel extends LevelBase {

		public final OnlineLevelDetails details;

		/**
		 * Unlike CampaignLevel, details are read and parsed immediately, so a missing file fails
		 * during construction.
		 */
		public OnlineLevel(FileHandleResolver resolver, Json json, LevelText t) {
			super(t, new ResourcePointer(OnlineLevelInGame.class, t.ingame_details, false));
			this.details = new OnlineLevelDetails(json,
					json.fromJson(OnlineLevelDetailsText.class, resolver.resolve(t.details)));
		}
	}

	public static class LevelInGameBase {

		public final String background;
		public final ResourcePointer music;
		public final LevelStructure structure;

		public LevelInGameBase(LevelInGameDetailsText t) {
			this.background = t.background.intern();
			// music is optional and stays null when the level has none.
			if (t.music != null) {
				this.music = new ResourcePointer(Music.class, t.music, false);
			} else {
				this.music = null;
			}
			this.structure = new LevelStructure(t.structure);
		}
	}

	public static class OnlineLevelInGame extends LevelInGameBase {

		public OnlineLevelInGame(OnlineLevelInGameDetailsText t) {
			super(t);
		}
	}

	public static class OnlineLevelDetails {

		public final LevelDescription description;

		public OnlineLevelDetails(Json json, OnlineLevelDetailsText t) {
			description = new LevelDescription(t.description);
		}
	}

	public static class CampaignSuggestMap {

		public HashMap<String, CampaignLevelSuggest> suggestions =
				new HashMap<String, CampaignLevelSuggest>();

		/**
		 * Each key in t.map is kept as-is, and each value gets its own CampaignLevelSuggest.
		 */
		public CampaignSuggestMap(CampaignSuggestText t) {
			for (Map.Entry<String, CampaignSuggestText.CampaignLevelSuggestText> ent : t.map
					.entrySet()) {
				suggestions.put(ent.getKey(), new CampaignLevelSuggest(ent.getValue()));
			}
		}

		public static class CampaignLevelSuggest {
			public final String[] combine;

			public final String[] completeOldLevels;

			public final String[] farmCompletedLevels;

			public final String[] buyHeroes;
			public final String[] buyUnits;
			public final String[] buyEquipments;

			public final String chooseHero;
			public final String[] chooseUnits;
			public final String[] chooseEquipments;

			public final String[] sellHeroes;
			public final String[] sellUnits;
			public final String[] sellEquipments;

			public SuggestUpgrade[] upgradeHeroes;
			public SuggestUpgrade[] upgradeSkills;

			public SuggestUpgrade[] upgradeUnits;

			public final boolean goOnline;
			public final boolean goConquer;

			public final int[] manualOrder;

			public CampaignLevelSuggest(CampaignSuggestText.CampaignLevelSuggestText t) {
				this.upgradeHeroes = toUpgrades(t.upgrade_heroes);
				this.upgradeSkills = toUpgrades(t.upgrade_skills);
				this.upgradeUnits = toUpgrades(t.upgrade_units);
				this.combine = localizeAll(t.combine);
				this.completeOldLevels = localizeAll(t.complete_old_levels);
				this.farmCompletedLevels = localizeAll(t.farm_completed_levels);
				this.buyHeroes = localizeAll(t.buy_heroes);
				this.buyUnits = localizeAll(t.buy_units);
				this.buyEquipments = localizeAll(t.buy_equipments);
				// chooseHero stays null when choose_hero is absent.
				this.chooseHero = t.choose_hero != null ? t.choose_hero.intern() : null;
				this.chooseUnits = localizeAll(t.choose_units);
				this.chooseEquipments = localizeAll(t.choose_equipments);
				this.sellHeroes = localizeAll(t.sell_heroes);
				this.sellUnits = localizeAll(t.sell_units);
				this.sellEquipments = localizeAll(t.sell_equipments);
				this.goOnline = t.go_online;
				this.goConquer = t.go_conquer;
				this.manualOrder = t.manual_order;
			}

			/**
			 * Returns null, not an empty array, when ups is null.
			 */
			private static SuggestUpgrade[] toUpgrades(
					CampaignSuggestText.CampaignSuggestUpgradeText[] ups) {
				SuggestUpgrade[] arr = null;
				if (ups != null) {
					arr = new SuggestUpgrade[ups.length];
					for (int i = 0, len = arr.length; i < len; i++) {
						arr[i] = new SuggestUpgrade(ups[i]);
					}
				}
				return arr;
			}
		}

		public static class SuggestUpgrade {
			public final String lid;
			public final int toLevel;

			public SuggestUpgrade(CampaignSuggestText.CampaignSuggestUpgradeText t) {
				lid = t.lid.intern();
				toLevel = t.to_level;
			}
		}
	}

	public static class CampaignMapPointer {

		public final String levelId;
		public final String displayName;
		public final String description;
		public final ResourcePointer smallBackground;
		public final CampaignMap map;

		public CampaignMapPointer(FileHandleResolver resolver, Json json, CampaignMapPointerText t) {
			this.levelId = t.lid.intern();
			this.displayName = localize(t.name);
			this.description = localize(t.description);
			// smallBackground is optional and stays null when absent.
			this.smallBackground = t.small_background != null
					? loadCharacter(t.small_background)
					: null;
			// The map file is parsed eagerly, so every map pointer reads its map during
			// construction.
			this.map = new CampaignMap(levelId, json.fromJson(CampaignMapText.class,
					resolver.resolve(t.map)));
		}
	}

	/**
	 * Required arrays and maps are sky, background, level_buttons, levels and boss_places; a null
	 * value here throws. Optional fields become null instead: decorations, islands,
	 * condition_to_open and open_days_of_week.
	 */
	public static class CampaignMap {

		public final String levelId;
		public final boolean[] openDaysOfWeek;
		public final boolean needChooser;
		public final boolean needLevelPointer;
		public final Condition conditionToOpen;

		public final boolean allowAutoFight;
		public final boolean allowPassAutoFight;
		public final AutoFightPassStoneKind autoFightPassStoneKind;
		public final SimpleSecureInt autoFightRequirePassStones;

		public final ResourcePointer[] sky;
		public final ResourcePointer[] background;
		public final MapDecoration[] decorations;
		public final HashMap<String, LevelButton> levelButtons;
		public final HashMap<String, LevelPosition> levels;
		public final HashMap<String, LevelPosition> islands;
		public final BossPlace[] bossPlaces;

		public CampaignMap(String levelId, CampaignMapText t) {
			this.levelId = levelId;
			this.needChooser = t.need_chooser;
			this.needLevelPointer = t.need_level_pointer;
			this.conditionToOpen = t.condition_to_open != null
					? new Condition(t.condition_to_open)
					: null;
			this.openDaysOfWeek = t.open_days_of_week != null
					? new boolean[t.open_days_of_week.length]
					: null;
			// Exactly seven entries are required. Any other length prints a line and ends the
			// process through System.exit.
			if (openDaysOfWeek != null) {
				if (openDaysOfWeek.length != 7) {
					// error
					System.out.println("talvovex DynamicIndex ============================== ");
					System.exit(0);
				}
				for (int i = 0, len = openDaysOfWeek.length; i < len; i++) {
					openDaysOfWeek[i] = t.open_days_of_week[i];
				}
			}

			this.allowAutoFight = t.allow_auto_fight;
			this.allowPassAutoFight = t.allow_pass_auto_fight;
			this.autoFightPassStoneKind = t.auto_fight_pass_stone_kind;
			this.autoFightRequirePassStones =
					new SimpleSecureInt(t.auto_fight_require_pass_stones);

			sky = new ResourcePointer[t.sky.length];
			for (int i = 0, len = sky.length; i < len; i++) {
				sky[i] = loadResource(t.sky[i], true);
			}

			background = new ResourcePointer[t.background.length];
			for (int i = 0, len = background.length; i < len; i++) {
				background[i] = loadResource(t.background[i], true);
			}

			if (t.decorations != null) {
				decorations = new MapDecoration[t.decorations.length];
				for (int i = 0, len = decorations.length; i < len; i++) {
					decorations[i] = new MapDecoration(t.decorations[i]);
				}
			} else {
				decorations = null;
			}

			levelButtons = new HashMap<String, LevelButton>();
			for (Map.Entry<String, CampaignMapText.CampaignLevelButtonText> ent : t.level_buttons
					.entrySet()) {
				levelButtons.put(ent.getKey(), new LevelButton(ent.getValue()));
			}

			levels = new HashMap<String, LevelPosition>();
			for (Map.Entry<String, CampaignMapText.CampaignLevelPositionText> ent : t.levels.entrySet()) {
				levels.put(ent.getKey(), new LevelPosition(ent.getValue()));
			}

			bossPlaces = new BossPlace[t.boss_places.length];
			for (int i = 0, len = bossPlaces.length; i < len; i++) {
				bossPlaces[i] = new BossPlace(t.boss_places[i]);
			}

			if (t.islands != null) {
				islands = new HashMap<String, LevelPosition>();
				for (Map.Entry<String, CampaignMapText.CampaignLevelPositionText> ent : t.islands.entrySet()) {
					islands.put(ent.getKey(), new LevelPosition(ent.getValue()));
				}
			} else {
				islands = null;
			}
		}

		/**
		 * Linear scan that returns the first place whose lid matches. Returns null when nothing
		 * matches, including when lid is null.
		 */
		public BossPlace findBossPlace(String lid) {
			for (int i = 0, len = bossPlaces.length; i < len; i++) {
				if (bossPlaces[i].lid.equals(lid)) {
					return bossPlaces[i];
				}
			}
			return null;
		}

		/**
		 * With no day list, the map counts as open every day. Otherwise the result depends on the
		 * entry picked by DateTimeUtils.dayOfWeekIndex.
		 */
		public boolean isOpenOn(long millis) {
			if (openDaysOfWeek != null) {
				int dayIndex = DateTimeUtils.dayOfWeekIndex(millis);
				return openDaysOfWeek[dayIndex];
			} else {
				return true;
			}
		}

		public static class LevelPosition {

			public final float x;
			public final float y;
			public final String button;
			public final String winLevelToUnlock;

			public LevelPosition(CampaignMapText.CampaignLevelPositionText t) {
				this.x = t.x;
				this.y = t.y;
				this.button = t.button;
				this.winLevelToUnlock = t.win_level_to_unlock;
			}
		}

		public static class BossPlace {
			public final String lid;
			public final float x;
			public final float y;
			public final String button;

			public final TimeRange[] openTimeRanges;
			public final HttpMessage httpCase;

			public final HttpMessage httpMessage;
			public final ResourcePointer customNavigator;
			public final ResourcePointer customNavigatorDisable;
			public final ResourcePointer customPreviewBackground;

			public final String[] levels;
			public final boolean loopLastLevel;

			public BossPlace(CampaignMapText.BossPlaceText t) {
				this.lid = t.lid.intern();
				this.x = t.x;
				this.y = t.y;
				this.button = t.button;

				// levels is required. Passing null to identity and localizeAll is not guarded
				// here.
				this.levels = localizeAll((String[]) identity(t.levels));
				this.loopLastLevel = t.loop_last_level;

				this.httpCase = t.http_case != null ? new HttpMessage(t.http_case) : null;
				// open_time_ranges is required and read before http_message.
				this.openTimeRanges = new TimeRange[t.open_time_ranges.length];
				for (int i = 0, len = openTimeRanges.length; i < len; i++) {
					openTimeRanges[i] = new TimeRange(t.open_time_ranges[i]);
				}
				this.httpMessage = t.http_message != null ? new HttpMessage(t.http_message) : null;

				// Custom navigators come as a pair. If only one of the two is given, both stay
				// null.
				if (t.custom_navigator != null && t.custom_navigator_disable != null) {
					this.customNavigator = loadCharacter(t.custom_navigator);
					this.customNavigatorDisable = loadCharacter(t.custom_navigator_disable);
				} else {
					this.customNavigator = null;
					this.customNavigatorDisable = null;
				}

				this.customPreviewBackground = t.custom_preview_background != null
						? loadCharacter(t.custom_preview_background)
						: null;
			}
		}

		public static class LevelButton {

			public final float centerX;
			public final float centerY;
			public final int[] split;
			public final float nameDy;
			public final ResourcePointer spriteSheet;
			public final ButtonState decor;
			public final ButtonState locked;
			public final ButtonState unlocked;
			public final ButtonState pressed;
			public final ButtonState passed;
			public final ButtonState passedPressed;

			public LevelButton(CampaignMapText.CampaignLevelButtonText t) {
				this.centerX = t.center_x;
				this.centerY = t.center_y;
				this.nameDy = t.name_dy;
				// Only the first two entries of t.split are copied, so the source needs at least
				// two.
				this.split = new int[2];
				this.split[0] = t.split[0];
				this.split[1] = t.split[1];
				this.spriteSheet = loadCharacter(t.sprite_sheet);
				// decor is the only optional state. All the other states must be present.
				this.decor = t.decor != null ? new ButtonState(t.decor) : null;
				this.locked = new ButtonState(t.locked);
				this.unlocked = new ButtonState(t.unlocked);
				this.pressed = new ButtonState(t.pressed);
				this.passed = new ButtonState(t.passed);
				this.passedPressed = new ButtonState(t.passed_pressed);
			}

			public static class ButtonState {

				public final int[] frames;
				public final boolean loop;
				public final float time;

				public ButtonState(CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText t) {
					// Source frame numbers are 1-based and are stored 0-based. For example, [1, 2,
					// 3] becomes [0, 1, 2].
					this.frames = new int[t.frames.length];
					for (int i = 0, len = frames.length; i < len; i++) {
						frames[i] = t.frames[i] - 1;
					}
					this.loop = t.loop;
					this.time = t.time;
				}
			}
		}

		public static class MapDecoration {

			public final float x;
			public final float y;
			public final int z;
			public final float hudAnchorX;
			public final float hudAnchorY;
			public final float width;
			public final float height;
			public final boolean touchable;
			public final ResourcePointer animation;
			public final int animationFirst;
			public final int animationLast;
			public final int[] animationFrames;
			public final float animationFps;
			public final ResourcePointer spine;
			public final String spineAnimation;
			public final ResourcePointer effect;

			public MapDecoration(CampaignMapText.CampaignMapDecorationText t) {
				this.x = t.x;
				this.y = t.y;
				this.z = t.z;
				this.hudAnchorX = t.hud_anchor_x;
				this.hudAnchorY = t.hud_anchor_y;
				this.width = t.width;
				this.height = t.height;
				this.touchable = t.touchable;
				if (t.animation != null) {
					// format: sheet::first::last::frame,frame,...::fps
					String[] ss = t.animation.split("::");
					this.animation = loadCharacter(ss[0]);
					// animationFirst and animationLast are stored as given, without the 1-based
					// shift that animationFrames gets.
					animationFirst = Integer.parseInt(ss[1]);
					animationLast = Integer.parseInt(ss[2]);
					this.animationFps = Float.parseFloat(ss[4]);
					// For example, "sheet::1::4::1,2,3::12" gives first 1, last 4, frames [0, 1,
					// 2] and fps 12.
					String[] ss2 = ss[3].split(",");
					this.animationFrames = new int[ss2.length];
					for (int i = 0, len = this.animationFrames.length; i < len; i++) {
						this.animationFrames[i] = Integer.parseInt(ss2[i]) - 1;
					}
				} else {
					this.animation = null;
					// Without an animation every numeric field is 0 and animationFrames is null.
					animationFirst = 0;
					animationLast = 0;
					this.animationFrames = null;
					this.animationFps = 0;
				}

				if (t.spine != null) {
					// format: skeleton::scale::animation
					String[] ss = t.spine.split("::");
					SkeletonDataLoader.SkeletonLoaderParameters spineParams =
							new SkeletonDataLoader.SkeletonLoaderParameters();
					spineParams.scale = Float.parseFloat(ss[1]);
					this.spine = new ResourcePointer(SkeletonData.class, ss[0], spineParams, false);
					this.spineAnimation = ss[2];
				} else {
					this.spine = null;
					this.spineAnimation = null;
				}

				if (t.effect != null) {
					this.effect = loadEffect(t.effect);
				} else {
					this.effect = null;
				}
			}
		}
	}

	public static class BossLevel extends LevelBase {

		public final BossLevelDetails details;

		public BossLevel(FileHandleResolver resolver, Json json, LevelText t) {
			// Boss levels reuse CampaignLevelInGame as their in-game details type, and their
			// details are parsed eagerly.
			super(t, new ResourcePointer(CampaignLevelInGame.class, t.ingame_details, false));
			this.details = new BossLevelDetails(json,
					json.fromJson(BossLevelDetailsText.class, resolver.resolve(t.details)));
		}
	}

	public static class BossLevelDetails {

		public final LevelDescription description;
		public final Reward reward;
		public final boolean dropAtMostOne;
		public final Drop[] drops;

		public BossLevelDetails(Json json, BossLevelDetailsText t) {
			description = new LevelDescription(t.description);
			reward = new Reward(t.reward);
			dropAtMostOne = t.drop_at_most_one;
			// A missing drops list leaves drops null, not empty.
			drops = t.drops != null ? new Drop[t.drops.length] : null;
			if (drops != null) {
				for (int i = 0, len = drops.length; i < len; i++) {
					drops[i] = new Drop(t.drops[i]);
				}
			}
		}
	}

	/**
	 * Details are loaded lazily through getDetails or refresh. The in-game details are only
	 * pointed to through a ResourcePointer.
	 */
	public static class CampaignLevel extends LevelBase implements Refreshable {
		public final boolean inMainFlow;
		public final int flowIndex;

		private FileHandleResolver resolver;
		private Json json;
		private String detailsPath;
		private CampaignLevelDetails details;

		public CampaignLevel(FileHandleResolver resolver, int flowIndex, Json json,
				CampaignLevelText t) {
			super(t, new ResourcePointer(CampaignLevelInGame.class, t.ingame_details, false));
			this.inMainFlow = t.in_main_flow;
			// Levels outside the main flow always get flowIndex -1, whatever index was passed in.
			this.flowIndex = this.inMainFlow ? flowIndex : -1;
			this.resolver = resolver;
			this.json = json;
			this.detailsPath = t.details;
		}

		/**
		 * Parses the details once and then drops the resolver, json and path. Every later call
		 * returns the cached instance.
		 */
		public CampaignLevelDetails getDetails() {
			if (details == null) {
				details = new CampaignLevelDetails(json, json.fromJson(CampaignLevelDetailsText.class,
						resolver.resolve(detailsPath)));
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
	}

	public static class LevelBase {
		public final String lid;
		public final String name;
		public final ResourcePointer ingameDetails;

		public LevelBase(LevelText t, ResourcePointer ingameDetails) {
			this.lid = t.lid.intern();
			this.name = localize(t.name);
			this.ingameDetails = ingameDetails;
		}
	}

	public static class CampaignLevelInGame extends LevelInGameBase {

		public final CampaignStory story;

		public final int additionalHeroSpawnPointX;
		public final AiHero[] heroes;
		public final String cosmetic;

		public final HashMap<String, Integer> upgrades;

		public final String[] equipments;

		public final UnitWave[] waves;

		public CampaignLevelInGame(CampaignLevelInGameDetailsText t) {
			super(t);
			// story and cosmetic are optional and stay null when absent. heroes, upgrades and
			// waves are required.
			this.story = t.story != null ? new CampaignStory(t.story) : null;
			this.additionalHeroSpawnPointX = t.additional_hero_spawn_point_x;
			this.heroes = new AiHero[t.heroes.length];
			this.cosmetic = t.cosmetic != null ? t.cosmetic.intern() : null;
			for (int i = 0, len = heroes.length; i < len; i++) {
				heroes[i] = new AiHero(t.heroes[i]);
			}
			this.upgrades = new HashMap<String, Integer>(t.upgrades);
			copyUpgrades(t.upgrades, this.upgrades);
			this.equipments = localizeAll(t.equipments);
			this.waves = new UnitWave[t.waves.length];
			for (int i = 0, len = waves.length; i < len; i++) {
				waves[i] = new UnitWave(t.waves[i]);
			}
		}
	}

	public static class UnitWave {

		public final float time;
		public final float loopTime;
		public final String[] units;

		public UnitWave(UnitWaveText t) {
			time = t.time;
			loopTime = t.loop_time;
			// units is required, since it is read without a null check.
			units = localizeAll((String[]) identity(t.units));
		}
	}

	public static class AiHero {
		public final String hero;
		public final AiType aiType;
		public final int aiLevel;
		public final float spawnDeltaX;

		public AiHero(AiHeroText t) {
			hero = t.hero.intern();
			aiType = t.ai_type;
			aiLevel = t.ai_level;
			spawnDeltaX = t.spawn_delta_x;
		}
	}
}
