package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.BuyerDiscountText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.CombinationText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.HeroCombinationText;
import com.talvovex.slark.dynamic.model.HeroSubscriptionsText;
import com.talvovex.slark.dynamic.model.HttpConditionText;
import com.talvovex.slark.dynamic.model.HttpMessageText;
import com.talvovex.slark.dynamic.model.LevelBackgroundText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.OnlineLevelDetailsText;
import com.talvovex.slark.dynamic.model.SubscriptionsText;
import com.talvovex.slark.dynamic.model.XmasDiscountText;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DynamicIndex {
	// ====================================================== static code

	private static JsonPathResolver loadingResolver;
	private static com.badlogic.gdx.utils.StringBuilder sharedBuilder;
	private static TextureRegionLoader.Parameters textureRegionParameters;

	public final GameSettings settings;
	public final JsonPathResolver resolver;
	public final ConstantsData constants;
	public final HashMap<String, Hero> heroesById;
	public final ArrayList<Hero> heroList;
	public final HashMap<String, UnitData> unitsById;
	public final ArrayList<UnitData> unitList;
	public final HashMap<Integer, Lazy<String>> bossTalks;
	public final HashMap<String, Equipment> equipmentsById;
	public final ArrayList<Equipment> equipmentList;
	public final HashMap<String, LevelBackground> backgroundsById;
	// Sorted by flow index
	public final ArrayList<CampaignLevel> campaignLevels;
	public final HashMap<String, CampaignLevel> campaignLevelsById;
	public final HashMap<String, BossLevel> bossLevelsById;
	public final ArrayList<CampaignMapPointer> campaignMapPointers;
	public final ArrayList<CampaignMap> campaignMapList;
	public final HashMap<String, CampaignMap> campaignMapsById;
	public final HashMap<String, CampaignMapPointer> campaignMapsByLevel;
	public final CampaignSuggestMap campaignSuggestMap;
	public final ArrayList<OnlineLevel> onlineLevels;
	public final HashMap<String, OnlineLevel> onlineLevelsById;
	public final ArrayList<OnlineBot> onlineBots;
	public final ArrayList<CombinationInfo> combinations;
	public final HashMap<String, CombinationInfo> combinationsById;
	public final AcademyTabs academy;
	public final Achievements achievements;
	public final ArrayList<IslandEntry> islands;
	public final HashMap<String, IslandEntry> islandsById;
	public final Gacha gacha;
	public final Shop shop;
	public final CashShop cashShop;
	public final SpecialOfferShop specialOfferShop;
	public final IapAds iapAds;
	public final CrossPromotion crossPromotion;
	public final Conquer conquer;
	public final DailyQuest dailyQuest;
	public final WeeklyDungeon weeklyDungeon;
	public final HashMap<String, Cosmetic> cosmeticsById;
	public final AttackDefend attackDefend;
	public final HomeButtonsIndex homeButtons;
	public final XmasDiscount xmasDiscount;

	// ====================================================== Classes

	public static class OnlineLevel extends LevelBase {
		public final OnlineLevelDetails details;

		public OnlineLevel(FileHandleResolver resolver, Json json, LevelText text) {
			// Unlike CampaignLevel, details are parsed right away in the constructor, so a missing
			// or broken details file fails while the index is being built.
			super(text, new ResourcePointer(OnlineLevelInGameDetails.class, text.ingame_details, false));
			details = new OnlineLevelDetails(json, json.fromJson(OnlineLevelDetailsText.class, resolver.resolve(text.details)));
		}
	}

	public static class BossLevel extends LevelBase {
		public final BossLevelDetails details;

		public BossLevel(FileHandleResolver resolver, Json json, LevelText text) {
			// The in-game details pointer uses the same CampaignLevelInGameDetails type as
			// campaign levels.
			super(text, new ResourcePointer(CampaignLevelInGameDetails.class, text.ingame_details, false));
			details = new BossLevelDetails(json, json.fromJson(BossLevelDetailsText.class, resolver.resolve(text.details)));
		}
	}

	public static class CampaignLevel extends LevelBase implements Preloadable {
		private CampaignLevelDetails details;
		public final boolean inMainFlow;
		public final int flowIndex;
		private FileHandleResolver resolver;
		private Json json;
		private String detailsPath;

		public CampaignLevel(FileHandleResolver resolver, int flowIndex, Json json, CampaignLevelText text) {
			super(text, new ResourcePointer(CampaignLevelInGameDetails.class, text.ingame_details, false));
			inMainFlow = text.in_main_flow.booleanValue();
			// Levels outside the main flow always get flowIndex -1, whatever index the caller
			// passed.
			this.flowIndex = inMainFlow ? flowIndex : -1;
			this.resolver = resolver;
			this.json = json;
			detailsPath = text.details;
		}

		// Details are read on first access; the loading state is dropped afterwards
		public CampaignLevelDetails getDetails() {
			// Loading happens once. If fromJson throws, details stays null and the resolver, json
			// and path are kept, so the next call tries again.
			if (details == null) {
				// Nulling these after a successful read frees the loader state. After that,
				// details is the only source.
				details = new CampaignLevelDetails(json, json.fromJson(CampaignLevelDetailsText.class, resolver.resolve(detailsPath)));
				resolver = null;
				json = null;
				detailsPath = null;
			}
			return details;
		}

		@Override
		public void preload() {
			getDetails();
		}
	}

	public static class LevelBase {
		public final String lid;
		public final String name;
		public final ResourcePointer ingameDetails;

		public LevelBase(LevelText text, ResourcePointer ingameDetails) {
			// text.lid must be non-null. Interning makes equal ids share one String instance.
			lid = text.lid.intern();
			name = DynamicIndex.localize(text.name);
			this.ingameDetails = ingameDetails;
		}
	}

	public static class CampaignTalk {
		public final String who;
		public final int side;
		public final String say;

		public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText text) {
			who = text.who.intern();
			side = text.side;
			say = DynamicIndex.localize(text.say);
		}
	}

	public static class HttpCondition extends HttpMessage {
		public final String successResult;

		public HttpCondition(HttpConditionText text) {
			super(text);
			successResult = (String) DynamicIndex.requireValue(text.success_result);
		}

		public interface ConditionCallback {
			void onFailed();

			void onResult(String result);
		}
	}

	public static class HttpMessage {
		public final String url;
		public final HashMap<String, String> parameters;

		public HttpMessage(HttpMessageText text) {
			url = (String) DynamicIndex.requireValue(text.url);
			parameters = text.parameters;
		}

		public interface MessageCallback {
			void onSuccess(String response);

			void onFailure(String error);
		}
	}

	public static class LevelBackground {
		public final ResourcePointer back;
		public final ResourcePointer front;
		public final float backDy;
		public final float frontDy;

		public LevelBackground(LevelBackgroundText text) {
			back = DynamicIndex.loadCharacter(text.back);
			front = DynamicIndex.loadCharacter(text.front);
			backDy = text.back_dy;
			frontDy = text.front_dy;
		}
	}

	public static class CommonEntry {
		public final String lid;
		public final String name;
		public final ResourcePointer icon;

		/**
		 * Each of lid, name and icon is optional; a null input leaves that field null instead of
		 * failing.
		 */
		public CommonEntry(CommonText text) {
			String lid = text.lid;
			this.lid = lid != null ? lid.intern() : null;
			String name = text.name;
			this.name = name != null ? DynamicIndex.localize(name) : null;
			String icon = text.icon;
			this.icon = icon != null ? DynamicIndex.loadCharacter(icon) : null;
		}
	}

	/**
	 * The array is changed in place and returned. A null array returns null.
	 */
	private static String[] internStrings(String[] strings) {
		if (strings != null) {
			int length = strings.length;
			for (int i = 0; i < length; i++) {
				if (strings[i] == null) {
					System.out.println("afdsa");
				}
				strings[i] = strings[i].intern();
			}
		}
		return strings;
	}

	// Adds every entry of source under its key numbered 1 to 6, unless target already has that key
	private static void addNumberedKeys(HashMap<String, Integer> source, HashMap<String, Integer> target) {
		for (Map.Entry<String, Integer> entry : source.entrySet()) {
			for (int i = 1; i <= 6; i++) {
				String key = TextFormat.appendIndexed(sharedBuilder, entry.getKey(), "!", i);
				if (!target.containsKey(key)) {
					target.put(key, entry.getValue());
				}
			}
		}
	}

	/**
	 * Turns a missing field in the index files into an immediate failure instead of a later null
	 * dereference.
	 */
	private static <T> T required(T value) {
		if (value == null) {
			throw new RuntimeException("A required value is null while reading dynamic index");
		}
		return value;
	}

	private static ResourcePointer loadParticleEffect(String path) {
		// A new Parameters object is made per call. The path is joined with concat, not
		// sharedBuilder, so this does not depend on the loading state.
		ParticleEffectPoolLoader.Parameters parameters = new ParticleEffectPoolLoader.Parameters();
		parameters.imageSource = null;
		return new ResourcePointer(ParticleEffectPool.class, TextFormat.concat(path, "::"), parameters,
				false);
	}

	private static ResourcePointer loadSound(String path) {
		return new ResourcePointer(Sound.class, path, false);
	}

	private static ResourcePointer loadCharacter(String path) {
		return loadTextureRegion(path, false);
	}

	/**
	 * Every texture pointer shares the one static textureRegionParameters object and builds its
	 * name through sharedBuilder.
	 */
	private static ResourcePointer loadTextureRegion(String path, boolean keepLoaded) {
		return new ResourcePointer(TextureRegion.class, TextFormat.append(sharedBuilder, path, "::"), textureRegionParameters,
				keepLoaded);
	}

	public static String getLocalized(String text) {
		return localize(text);
	}

	public static ResourcePointer getTexture(String path) {
		return loadCharacter(path);
	}

	static Object requireValue(Object value) {
		return required(value);
	}

	/**
	 * Localizes in place and returns the same array. A null array returns null.
	 */
	private static String[] localizeStrings(String[] strings) {
		if (strings == null) {
			return strings;
		}
		int length = strings.length;
		for (int i = 0; i < length; i++) {
			strings[i] = localize(strings[i]);
		}
		return strings;
	}

	// Drops the shared state used only while the index is being read
	public static void releaseLoadingState() {
		sharedBuilder = null;
		loadingResolver = null;
		textureRegionParameters = null;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, SimpleSecureFloat>[] toSimpleSecureFloatMaps(HashMap<String, Float>[] maps) {
		HashMap<String, SimpleSecureFloat>[] secureMaps;
		if (maps != null) {
			secureMaps = new HashMap[maps.length];
		} else {
			secureMaps = null;
		}
		if (secureMaps != null) {
			int length = secureMaps.length;
			for (int i = 0; i < length; i++) {
				HashMap<String, Float> map = maps[i];
				HashMap<String, SimpleSecureFloat> secureMap = secureMaps[i] = new HashMap<>();
				for (Map.Entry<String, Float> entry : map.entrySet()) {
					Float value = entry.getValue();
					secureMap.put(entry.getKey(),
							value != null ? new SimpleSecureFloat(value.floatValue()) : null);
				}
			}
		}
		return secureMaps;
	}

	/**
	 * A null map gives null. Null values are kept as null entries.
	 */
	private static HashMap<String, SecureFloat> toSecureFloatMap(HashMap<String, Float> map) {
		HashMap<String, SecureFloat> secureMap;
		if (map != null) {
			secureMap = new HashMap<>();
		} else {
			secureMap = null;
		}
		if (secureMap != null) {
			for (Map.Entry<String, Float> entry : map.entrySet()) {
				Float value = entry.getValue();
				secureMap.put(entry.getKey(),
						value != null ? new SecureFloat(value.floatValue()) : null);
			}
		}
		return secureMap;
	}

	private static SecureInt[] toSecureInts(Integer[] integers) {
		if (integers != null) {
			int length = integers.length;
			SecureInt[] secureInts = new SecureInt[length];
			for (int i = 0; i < length; i++) {
				secureInts[i] = new SecureInt(integers[i]);
			}
			return secureInts;
		}
		return null;
	}

	// ====================================================== getters

	public IslandEntry getIsland(String lid) {
		return islandsById.get(lid);
	}

	public LevelBackground getBackground(String lid) {
		return backgroundsById.get(lid);
	}

	public OnlineLevel getOnlineLevel(String lid) {
		return onlineLevelsById.get(lid);
	}

	/**
	 * MathUtils.random includes both bounds, so size - 1 is the last valid index. An empty list
	 * returns null.
	 */
	public OnlineLevel getRandomOnlineLevel() {
		if (onlineLevels.size() > 0) {
			ArrayList<OnlineLevel> list = onlineLevels;
			return list.get(MathUtils.random(0, list.size() - 1));
		}
		return null;
	}

	/**
	 * Heroes are searched in heroList order and the first skill with this lid wins. Every hero
	 * must have non-null details and skills.
	 */
	public Skill findSkill(String lid) {
		for (Hero hero : heroList) {
			Skill[] skills = hero.details.skills;
			int length = skills.length;
			for (int i = 0; i < length; i++) {
				if (skills[i].lid.equals(lid)) {
					return skills[i];
				}
			}
		}
		return null;
	}

	public UnitData getUnit(String lid) {
		UnitData unit = unitsById.get(lid);
		// A unit stored under a key different from its own lid stops the process.
		if (unit != null && !unit.lid.equals(lid)) {
			System.out.println("talvovex DynamicIndex.getUnit ============================== ");
			System.exit(0);
		}
		return unit;
	}

	public BossLevel getBossLevel(String lid) {
		return bossLevelsById.get(lid);
	}

	public CampaignLevel getCampaignLevel(String lid) {
		return campaignLevelsById.get(lid);
	}

	public CampaignMap getCampaignMap(String lid) {
		return campaignMapsById.get(lid);
	}

	public CombinationInfo getCombination(String lid) {
		return combinationsById.get(lid);
	}

	public Cosmetic getCosmetic(String lid) {
		return cosmeticsById.get(lid);
	}

	public Equipment getEquipment(String lid) {
		Equipment item = equipmentsById.get(lid);
		if (item != null) {
			// saveCache runs on every successful lookup, before the lid check. A miss only logs
			// and returns null.
			item.saveCache();
			if (!item.lid.equals(lid)) {
				System.out.println("talvovex DynamicIndex.getEquipment ============================== ");
				System.exit(0);
			}
		} else {
			System.out.println("============================== talvovex item invalid:" + lid);
		}
		return item;
	}

	public Hero getHero(String lid) {
		Hero hero = heroesById.get(lid);
		if (hero != null) {
			// Same contract as getEquipment, except a miss returns null without logging.
			hero.saveCache();
			if (!hero.lid.equals(lid)) {
				System.out.println("talvovex DynamicIndex.getHero ============================== ");
				System.exit(0);
			}
		}
		return hero;
	}

	public static class XmasDiscount {

		public final long expiredDate;

		private HashMap<String, BuyerDiscount.BuyerDiscountItem> itemsById;
		public ArrayList<BuyerDiscount.BuyerDiscountItem> items;

		/**
		 * text.list must be non-null. If two items share a lid, the map keeps the later one, but
		 * both stay in items.
		 */
		public XmasDiscount(XmasDiscountText text) {
			expiredDate = DateTimeUtils.parseDateTime(text.expired_date);
			itemsById = new HashMap<String, BuyerDiscount.BuyerDiscountItem>();
			items = new ArrayList<BuyerDiscount.BuyerDiscountItem>();
			for (int i = 0; i < text.list.length; i++) {
				BuyerDiscountText.BuyerDiscountItemText bditemText = text.list[i];
				BuyerDiscount.BuyerDiscountItem bditem = new BuyerDiscount.BuyerDiscountItem(bditemText);
				this.itemsById.put(bditemText.lid, bditem);
				this.items.add(bditem);
			}
		}

		public BuyerDiscount.BuyerDiscountItem getItem(String lid) {
			return itemsById.get(lid);
		}

	}

	public static class BuyerDiscount {

		public final ResourcePointer title;
		public final ResourcePointer titleText;

		private HashMap<String, BuyerDiscountItem> itemsById;

		public BuyerDiscount(BuyerDiscountText text) {
			title = loadCharacter(text.title);
			titleText = loadCharacter(text.title_text);
			itemsById = new HashMap<String, BuyerDiscountItem>();
			// Items are only kept by id. A duplicate lid replaces the earlier entry.
			for (int i = 0; i < text.list.length; i++) {
				BuyerDiscountText.BuyerDiscountItemText bditemText = text.list[i];
				itemsById.put(bditemText.lid, new BuyerDiscountItem(bditemText));
			}
		}

		public BuyerDiscountItem getItem(String lid) {
			return itemsById.get(lid);
		}

		public static class BuyerDiscountItem {
			public final String lid;
			public final String heroes[];
			public final String equips[];
			public final SimpleSecureFloat cash;
			public final boolean useWinterTheme;
			public final ResourcePointer title;
			public final ResourcePointer heroBackground;
			public final boolean useBossPartyHeroesShop;
			public final BossParty.HeroesShop bossPartyHeroesShopContent;

			public BuyerDiscountItem(BuyerDiscountText.BuyerDiscountItemText text) {
				lid = text.lid;
				useBossPartyHeroesShop = text.use_boss_party_heroes_shop == true;
				bossPartyHeroesShopContent = useBossPartyHeroesShop ? new BossParty.HeroesShop(text.boss_party_heroes_shop_content) : null;
				// heroes and equips refer to the same arrays as the text object; changes to one
				// show in the other.
				heroes = text.heroes;
				equips = text.equips;
				cash = new SimpleSecureFloat(text.cash);
				useWinterTheme = text.use_winter_theme;
				title = text.title != null ? loadCharacter(text.title) : null;
				heroBackground = text.hero_background != null ? loadCharacter(text.hero_background)
						: null;
			}

			/**
			 * Shares the heroes and equips arrays and the cash object with cnf. The theme, title
			 * and boss-party fields take fixed off or null values.
			 */
			public BuyerDiscountItem(Discount.DiscountItem cnf) {
				lid = cnf.lid;
				heroes = cnf.heroes;
				equips = cnf.equips;
				cash = cnf.cash;
				useWinterTheme = false;
				title = null;
				heroBackground = null;
				useBossPartyHeroesShop = false;
				bossPartyHeroesShopContent = null;
			}
		}
	}

	public static class HeroSubscriptions extends Subscriptions {
		private final ArrayList<String> heroes = new ArrayList<>();
		private final ArrayList<String> heroHashes;
		public final String message;

		/**
		 * heroes is filled before heroHashes, because the hashes are computed once from the list
		 * as it stands here.
		 */
		public HeroSubscriptions(HeroSubscriptionsText text) {
			super(text);
			heroes.addAll(Arrays.asList(text.heroes));
			heroHashes = CheckHashUtils.hashList(heroes);
			message = text.message;
		}

		/**
		 * Out-of-range indexes, negative or too large, return null. Only an in-range hero is
		 * checked against heroHashes.
		 */
		public String getHero(int index) {
			if (index >= heroes.size()) {
				return null;
			}
			if (index < 0) {
				return null;
			}
			String hero = heroes.get(index);
			CheckHashUtils.check(heroes, heroHashes, hero);
			return hero;
		}

		/**
		 * Returns the internal list itself after checking every entry. Callers that change it
		 * affect later checks.
		 */
		public ArrayList<String> getHeroes() {
			int size = heroes.size();
			for (int i = 0; i < size; i++) {
				CheckHashUtils.check(heroes, heroHashes, heroes.get(i));
			}
			return heroes;
		}
	}

	public static class Subscriptions {
		public final String packageLid;
		public final SecureFloat cash;
		public final ArrayList<SubscriptionItem> items;
		public final HashMap<String, SubscriptionItem> itemsById;
		public final SimpleSecureInt cooldownDays;

		/**
		 * cash, list and cooldown_days must be present, since they are unboxed or read without a
		 * null check. A duplicate item lid keeps the later item in itemsById; both remain in
		 * items.
		 */
		public Subscriptions(SubscriptionsText text) {
			packageLid = text.package_lid;
			cash = new SecureFloat(text.cash.floatValue());
			items = new ArrayList<>();
			itemsById = new HashMap<>();
			int length = text.list.length;
			for (int i = 0; i < length; i++) {
				SubscriptionItem item = new SubscriptionItem(text.list[i]);
				items.add(item);
				itemsById.put(item.lid, item);
			}
			cooldownDays = new SimpleSecureInt(text.cooldown_days.intValue());
		}

		public static class SubscriptionItem {
			public final String lid;
			public final Reward reward;
			public final boolean special;

			public SubscriptionItem(SubscriptionsText.SubscriptionsItemText text) {
				lid = text.lid;
				reward = new Reward(text.reward);
				special = text.special;
			}
		}
	}

	public static class HeroCombination {
		public final ArrayList<CombinationInfo> combinations = new ArrayList<>();
		public final HashMap<String, CombinationInfo> combinationsById = new HashMap<>();
		public String[] completeLevelToCombine;

		public HeroCombination(FileHandleResolver resolver, Json json, HeroCombinationText text) {
			CombinationText[] combinationTexts = text.combinations;
			if (combinationTexts != null) {
				int length = combinationTexts.length;
				for (int i = 0; i < length; i++) {
					// The index passed is the position in the text array, so it follows file
					// order.
					CombinationInfo combination = new CombinationInfo(resolver, i, json, text.combinations[i]);
					combinations.add(combination);
					combinationsById.put(combination.lid, combination);
				}
			}
			// This may be null if the text has none. canCombine reads it without a check.
			completeLevelToCombine = text.complete_level_to_combine;
		}

		// True once every required campaign level has been won
		public boolean canCombine() {
			// An empty list means no level is required, so this returns true.
			String[] levels = completeLevelToCombine;
			for (int i = 0; i < levels.length; i++) {
				if (!Game.userData.getCampaignUserData(levels[i]).win) {
					return false;
				}
			}
			return true;
		}
	}
}
