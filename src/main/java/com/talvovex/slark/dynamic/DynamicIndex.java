package com.talvovex.slark.dynamic;
import com.talvovex.slark.features.cardgame.data.CardGameData;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.esotericsoftware.spine.SkeletonData;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureLong;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.ParticleEffectPoolLoader;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.model.AcademyText.AcademyTabText;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdAttackShopText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdRegionText;
import com.talvovex.slark.dynamic.model.AttackDefendText.AdShopText;
import com.talvovex.slark.dynamic.model.AttackDefendText.MaxPointGainByPlaceText;
import com.talvovex.slark.dynamic.model.AttackDefendText;
import com.talvovex.slark.dynamic.model.AutoFightPassStoneKind;
import com.talvovex.slark.dynamic.model.BossLevelDetailsText;
import com.talvovex.slark.dynamic.model.BossPartyText;
import com.talvovex.slark.dynamic.model.BuyerDiscountText;
import com.talvovex.slark.dynamic.model.CampaignLevelDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText.CampaignTalkText;
import com.talvovex.slark.dynamic.model.CampaignLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.CampaignLevelText;
import com.talvovex.slark.dynamic.model.CampaignMapPointerText;
import com.talvovex.slark.dynamic.model.CampaignMapText;
import com.talvovex.slark.dynamic.model.CampaignSuggestText;
import com.talvovex.slark.dynamic.model.CashShopText;
import com.talvovex.slark.dynamic.model.CollideModifierText;
import com.talvovex.slark.dynamic.model.CombinationDetailsText;
import com.talvovex.slark.dynamic.model.CombinationText;
import com.talvovex.slark.dynamic.model.CommonText;
import com.talvovex.slark.dynamic.model.ConditionText;
import com.talvovex.slark.dynamic.model.ConquerText;
import com.talvovex.slark.dynamic.model.CosmeticDetailsText;
import com.talvovex.slark.dynamic.model.CosmeticShopText;
import com.talvovex.slark.dynamic.model.CosmeticText;
import com.talvovex.slark.dynamic.model.CrossPromotionText;
import com.talvovex.slark.dynamic.model.DailyRewardsText;
import com.talvovex.slark.dynamic.model.DateTimeRangeText;
import com.talvovex.slark.dynamic.model.DiscountText;
import com.talvovex.slark.dynamic.model.DropText;
import com.talvovex.slark.dynamic.model.DummyBossText;
import com.talvovex.slark.dynamic.model.DynamicConstantsText;
import com.talvovex.slark.dynamic.model.DynamicIndexText;
import com.talvovex.slark.dynamic.model.EndlessCampaignText;
import com.talvovex.slark.dynamic.model.EquipmentDetailsText;
import com.talvovex.slark.dynamic.model.EquipmentKind;
import com.talvovex.slark.dynamic.model.EquipmentText;
import com.talvovex.slark.dynamic.model.GachaCollectionText;
import com.talvovex.slark.dynamic.model.GachaText;
import com.talvovex.slark.dynamic.model.GlobalDailyQuestText;
import com.talvovex.slark.dynamic.model.GuildText;
import com.talvovex.slark.dynamic.model.HeroCombinationText;
import com.talvovex.slark.dynamic.model.HeroDetailsText;
import com.talvovex.slark.dynamic.model.HeroPresenterText;
import com.talvovex.slark.dynamic.model.HeroSubscriptionsText;
import com.talvovex.slark.dynamic.model.HeroText;
import com.talvovex.slark.dynamic.model.HomeButtonsShowHideConditionText;
import com.talvovex.slark.dynamic.model.HttpConditionText;
import com.talvovex.slark.dynamic.model.HttpMessageText;
import com.talvovex.slark.dynamic.model.IapAdsText;
import com.talvovex.slark.dynamic.model.IslandFarmRobText;
import com.talvovex.slark.dynamic.model.IslandText.IslandDetailsText;
import com.talvovex.slark.dynamic.model.IslandText.IslandEnhanceLevelText;
import com.talvovex.slark.dynamic.model.IslandText;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.dynamic.model.LevelBackgroundText;
import com.talvovex.slark.dynamic.model.LevelDescriptionText;
import com.talvovex.slark.dynamic.model.LevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.LevelStructureText;
import com.talvovex.slark.dynamic.model.LevelText;
import com.talvovex.slark.dynamic.model.NationWarText.NationWarCityText;
import com.talvovex.slark.dynamic.model.NationWarText.NwGuardianText;
import com.talvovex.slark.dynamic.model.NationWarText;
import com.talvovex.slark.dynamic.model.OnlineBotDetailsText;
import com.talvovex.slark.dynamic.model.OnlineBotText;
import com.talvovex.slark.dynamic.model.OnlineLevelDetailsText;
import com.talvovex.slark.dynamic.model.OnlineLevelInGameDetailsText;
import com.talvovex.slark.dynamic.model.PortableSkillDetailsText;
import com.talvovex.slark.dynamic.model.PriceText;
import com.talvovex.slark.dynamic.model.RandomRewardAdsText;
import com.talvovex.slark.dynamic.model.RandomRewardText;
import com.talvovex.slark.dynamic.model.RewardByPointText;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.dynamic.model.RewardGachaText;
import com.talvovex.slark.dynamic.model.RewardInTimeText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.dynamic.model.ShopText;
import com.talvovex.slark.dynamic.model.SkillDetailsText;
import com.talvovex.slark.dynamic.model.SkillShooterDetailsText;
import com.talvovex.slark.dynamic.model.SkillText;
import com.talvovex.slark.dynamic.model.SpecialOfferShopText;
import com.talvovex.slark.dynamic.model.SubscriptionsText;
import com.talvovex.slark.dynamic.model.SuperBossesText;
import com.talvovex.slark.dynamic.model.TimeRangeText;
import com.talvovex.slark.dynamic.model.TowerDetailsText;
import com.talvovex.slark.dynamic.model.TowerText;
import com.talvovex.slark.dynamic.model.UnitDetailsText;
import com.talvovex.slark.dynamic.model.UnitText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.dynamic.model.WeeklyDungeonText;
import com.talvovex.slark.dynamic.model.XmasDiscountText;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVsText;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.AttributeName;
import com.talvovex.slark.ingame.model.DamageType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.SkillType;
import com.talvovex.slark.ingame.model.SuggestSituation;
import com.talvovex.slark.ingame.model.SuggestTarget;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightDynamicIndex;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.JsonConfigurer;
import com.talvovex.slark.utils.Lazy;
import spineloaders.SkeletonLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DynamicIndex {

    /**
     * Texture parameters with a linear filter, created by reset() and handed to every
     * TextureRegion pointer that loadTextureRegion builds, so all of them share one object;
     * releaseLoadingState() sets it back to null.
     */
    private static TextureRegionLoader.TextureRegionParameters textureParameters;
    /**
     * The strings of the chosen language that localize reads. The constructor sets it right after
     * parsing the strings file; reset() and releaseLoadingState() clear it, after which any
     * localize call ends the process.
     */
    private static JsonPathResolver activeStrings;
    /**
     * One builder reused for every texture pointer name and for the numbered upgrade keys in
     * addNumberedKeys; reset() creates it and releaseLoadingState() drops it.
     */
    private static com.badlogic.gdx.utils.StringBuilder sharedBuilder;

    /**
     * Thirteen ids: b001 to b005, bg001 to bg005, then b006, b007 and b008. Heroes whose id is in
     * this list still go into heroesById and heroList, but they are left out of heroIdsByBorderLevel.
     */
    private final ArrayList<String> backgroundNames = new ArrayList<String>() {
        {
            // Each pass adds one "b" id and one "bg" id, so the list interleaves them as b001,
            // bg001, b002, bg002 and so on before the three trailing ids; the constructor only
            // calls contains on it, so the order does not matter there.
            for (int i = 1; i <= 5; i++) {
                add("b00" + i);
                add("bg00" + i);
            }
            add("b006");
            add("b007");
            add("b008");
        }
    };

    /**
     * Translates a key through activeStrings. Every nested constructor that shows text to the
     * player goes through here, so it only works between the moment the constructor sets
     * activeStrings and the next reset() or releaseLoadingState(); a lazy details load that
     * reaches localize outside that window ends the process.
     */
    private static String localize(String key) {
        // No strings loaded means localize was reached before the constructor parsed the language
        // file or after the strings were released; the process exits with status 0 rather than
        // returning untranslated keys.
        if (activeStrings == null) {
            System.out.println("talvovex DynamicIndex.getRealString ============================== ");
            System.exit(0);
            return null;
        }

        // Optional text fields pass null straight through, so callers such as LevelBase and
        // CommonEntry get null names instead of a lookup for a null key.
        if (key == null)
            return null;

        return activeStrings.resolve(key);
    }

    /**
     * Filled at the very end of the constructor with every campaign level in reverse file order;
     * each element is a Refreshable whose refresh() parses that level's details file. The field is
     * public and not final, so other code can replace or drain it.
     */
    public ArrayList<Refreshable> campaignLevelDetailsList;
    /**
     * Built first, before the strings file is read, so nothing in ConstantsData may call localize.
     */
    public final ConstantsData constants;
    /**
     * The parsed strings file of the chosen language (or the "en" fallback); the same object is
     * stored in the static activeStrings for localize.
     */
    public final JsonPathResolver strings;
    public final HomeButtonsIndex homeButtons;

    /**
     * Every hero from index.heroes, keyed by its interned lid; a duplicate lid keeps the later
     * hero in the map while heroList keeps both.
     */
    public final HashMap<String, Hero> heroesById;
    public final ArrayList<Hero> heroList;
    /**
     * Hero ids grouped by getCount(), which for a hero is its border level clamped to 1..8, so
     * keys fall in that range; background ids listed in backgroundNames are left out.
     */
    public final HashMap<Integer, Lazy<String>> heroIdsByBorderLevel;

    public final HashMap<String, UnitData> unitsById;
    public final ArrayList<UnitData> units;
    /**
     * Ids of non-portable units grouped by their details border level, clamped to 1..8 in
     * UnitDetails.
     */
    public final HashMap<Integer, Lazy<String>> unitIdsByBorderLevel;

    public final HashMap<String, Equipment> equipmentsById;
    public final ArrayList<Equipment> equipments;

    /**
     * Ids of equipment that is equipable and not hidden, grouped by Equipment2.borderLevel, which
     * is clamped to 1..8.
     */
    public final HashMap<Integer, Lazy<String>> equipmentIdsByBorderLevel;
    /**
     * Level backgrounds keyed by the interned keys of index.level_backgrounds; getBackground looks
     * them up here.
     */
    public final HashMap<String, LevelBackground> backgroundsById;
    public final ArrayList<CampaignLevel> campaignLevels;
    public final HashMap<String, CampaignLevel> campaignLevelsById;
    public final ArrayList<BossLevel> bossLevels;
    public final HashMap<String, BossLevel> bossLevelsById;
    public final ArrayList<CampaignMapPointer> campaignMapPointers;
    public final ArrayList<CampaignMap> campaignMapList;
    public final HashMap<String, CampaignMap> campaignMapsById;
    /**
     * For each level id listed in any campaign map, the pointer of the map that contains it;
     * filled while the maps are loaded, with later maps replacing earlier ones for a shared level
     * id.
     */
    public final HashMap<String, CampaignMapPointer> campaignMapsByLevel;
    public final CampaignSuggestMap campaignSuggest;
    /**
     * Online levels in file order; getRandomOnlineLevel picks from this list.
     */
    public final ArrayList<OnlineLevel> levelList;

    public final HashMap<String, OnlineLevel> onlineLevelsById;
    public final ArrayList<OnlineBotEntry> onlineBotList;
    /**
     * The highest hard value over all online bots, 0 when there are none; for bots with hard 2, 5
     * and 3 it is 5.
     */
    public final int levelCount;

    /**
     * Combinations from index.combinations; each one's file position is kept as the tie-break
     * index used by CombinationInfo.compareTo.
     */
    public final ArrayList<CombinationInfo> combinations;
    public final HashMap<String, CombinationInfo> combinationsById;
    public final AcademyTabs academy;
    public final ArrayList<IslandEntry> islandList;
    public final HashMap<String, IslandEntry> islandsById;
    public final Gacha gacha;
    public final GachaCollection gachaCollection;
    public final Shop shop;
    public final CashShop cashShop;
    /**
     * Holds the SpecialOfferShop built from index.special_offer_shop.
     */
    public final SpecialOfferShop bossConfig;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final DailyQuest dailyQuest;
    public final AttackDefend attackDefend;
    public final SuperBosses superBosses;
    public final WeeklyDungeon weeklyDungeon;
    /**
     * Holds the BossParty built from index.boss_party.
     */
    public final BossParty bossParty2;

    public final HashMap<String, Cosmetic> cosmeticsById;
    public final ArrayList<Cosmetic> cosmetics;

    public final CosmeticShop cosmeticShop;
    public final Discount discount;
    public final Guild guild;
    /**
     * Uses the same AttackDefend type as attackDefend, read from index.parties_versus; grandArena
     * below does the same with index.grand_arena.
     */
    public final AttackDefend partiesVersus;
    public final GachaCollection pvCollection;

    public final AttackDefend grandArena;
    public final GachaCollection grandArenaCollection;
    public final IslandFarmRobSettings islandFarmRob;
    public final HeroCombination heroCombinations;
    /**
     * Holds the Subscriptions built from index.subscriptions.
     */
    public final Subscriptions badges;
    public final BuyerDiscount buyerDiscount;
    public final NationWar nationWar;
    /**
     * Holds the XmasDiscount built from index.xmas_discount.
     */
    public final XmasDiscount buildings;
    /**
     * Not final, unlike the other sections, so it can be replaced after construction.
     */
    public EndlessCampaignConfig endlessCampaigns;
    public final DummyBossConfig dummyBoss;
    public final RankedBossConfig legendBattle;
    /**
     * Holds the RandomRewardSnapshot built from index.ads_random_rewards.
     */
    public final RandomRewardSnapshot adsRandomRewards;
    /**
     * Copied unchanged from index.show_rating_after_level; may be null when the index omits it.
     */
    public final String showRatingAfterLevel;
    /**
     * Holds the HeroSubscriptions built from index.hero_subscriptions.
     */
    public final HeroSubscriptions fonts;
    public final StickFightDynamicIndex stickFightIndex;
    public final EndlessTeamVsConfig endlessTeamVs;
    /** The card game (index key card_game); null when the index has no such section. */
    public final CardGameData cardGame;

    /**
     * A discount list with an expiry time, whose items reuse the BuyerDiscountItem type; items
     * keeps file order, while the private map gives lookup by lid.
     */
    public static class XmasDiscount {
        private HashMap<String, BuyerDiscount.BuyerDiscountItem> itemsById;
        /**
         * Milliseconds as produced by DateUtils.parseDateTime from the file's expired_date text.
         */
        public final long expiredDate;
        public ArrayList<BuyerDiscount.BuyerDiscountItem> items;

        public XmasDiscount(XmasDiscountText source) {
            expiredDate = DateUtils.parseDateTime(source.expired_date);
            itemsById = new HashMap<>();
            items = new ArrayList<>();
            // Each entry goes into both collections; two entries with the same lid both stay in
            // items, but getItem returns only the later one.
            for (int i = 0; i < source.list.length; i++) {
                BuyerDiscountText.BuyerDiscountItemText entry = source.list[i];
                BuyerDiscount.BuyerDiscountItem item =
                        new BuyerDiscount.BuyerDiscountItem(entry);
                itemsById.put(entry.lid, item);
                items.add(item);
            }
        }

        public BuyerDiscount.BuyerDiscountItem getItem(String id) {
            return itemsById.get(id);
        }
    }

    /**
     * A Subscriptions section that also carries a list of hero ids and a message; every read of a
     * hero id is checked against a reversed copy taken at construction.
     */
    public static class HeroSubscriptions extends Subscriptions {
        private final ArrayList<String> heroList = new ArrayList<>();
        /**
         * Built once by CheckHashUtils.reverseList from heroList and used as the reference that
         * verifyAt checks each hero id against.
         */
        private final ArrayList<String> sortedHeroes;
        public final String message;

        public HeroSubscriptions(HeroSubscriptionsText source) {
            super(source);
            heroList.addAll(Arrays.asList(source.heroes));
            sortedHeroes = CheckHashUtils.reverseList(heroList);
            message = source.message;
        }

        /**
         * Returns the hero id at index or null when index is outside 0..size-1; for a list of 3
         * ids, takeHero(3) and takeHero(-1) both give null. The id is checked against sortedHeroes
         * before it is returned.
         */
        public String takeHero(int index) {
            if (index >= heroList.size()) return null;
            if (index < 0) return null;
            String hero = heroList.get(index);
            CheckHashUtils.verifyAt(heroList, sortedHeroes, hero);
            return hero;
        }

        /**
         * Checks every hero id against sortedHeroes, in list order, and then returns the internal
         * list itself, not a copy, so changes a caller makes show up in later calls.
         */
        public ArrayList<String> getHeroes() {
            int heroCount = heroList.size();
            for (int i = 0; i < heroCount; i++) {
                String hero = heroList.get(i);
                CheckHashUtils.verifyAt(heroList, sortedHeroes, hero);
            }
            return heroList;
        }
    }

    /**
     * The weekly dungeon switch and the id of the campaign map it uses, read inline from the index
     * rather than from a separate file.
     */
    public static class WeeklyDungeon {
        public final String useCampaignMap;
        public final boolean enable;

        public WeeklyDungeon(WeeklyDungeonText source) {
            // The id is interned, so use_campaign_map must be present; a missing value makes
            // intern throw NullPointerException.
            useCampaignMap = source.use_campaign_map.intern();
            enable = source.enable;
        }
    }

    public DynamicIndex(FileHandleResolver resolver, String localeName) {
        // One Json instance, configured by JsonConfigurer, parses every file in this constructor
        // and is handed to each lazily loading entry for its later details parse.
        Json json = JsonConfigurer.configure(new Json());
        campaignLevelDetailsList = new ArrayList<Refreshable>();

        // Each section follows the same pattern: reset start, build the section, and log the
        // elapsed milliseconds through AppLog.debug.
        long start = System.currentTimeMillis();
        // index.txt is the root file; every other file read below is a path taken from one of its
        // fields and resolved through the same resolver.
        DynamicIndexText index = json.fromJson(DynamicIndexText.class,
                resolver.resolve("index.txt"));
        AppLog.debug("load index text take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // The constants are read before the strings file, which is why ConstantsData does no
        // localizing.
        constants = new ConstantsData(json, json.fromJson(DynamicConstantsText.class, resolver
                .resolve(index.constants)));
        AppLog.debug("load constants take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // Picks the strings file for localeName, falling back to "en" with a warning; for
        // localeName "fr" and a map holding only "en" and "vi", the "en" file is used.
        HashMap<String, String> map = index.strings_by_language;
        String url = map.get(localeName);
        if (url == null) {
            url = map.get("en");
            if (url != null) {
                AppLog.warning("Do not have strings for language: ", localeName,
                        ". Use strings of default language (", "en", ")");
            } else {
                // Neither the requested nor the default language has strings
                System.out
                        .println("talvovex DynamicIndex ============================== ");
                System.exit(0);
            }
        }
        // The strings file is parsed into a generic JsonValue tree that JsonPathResolver then
        // answers key lookups from.
        strings = new JsonPathResolver(new JsonReader().parse(resolver.resolve(url)));
        // From here on, every localize call in the nested constructors translates through these
        // strings.
        activeStrings = strings;
        AppLog.debug("load strings take: ", System.currentTimeMillis() - start);

        // Built before any profile check runs; each ButtonCondition only reads Game.profile when
        // asked.
        homeButtons = new HomeButtonsIndex(index.home_buttons_show_hide_condition);
        // These unload settings are static, so they apply to every ResourcePointer from this point
        // on, not only to this instance.
        ResourcePointer.forceUnload = true;
        // Retry timeouts from GameConfig become the short and long expiry times of every
        // ResourcePointer.
        ResourcePointer.shortExpiryMillis = GameConfig.retryTimeoutShortMs;
        ResourcePointer.longExpiryMillis = GameConfig.retryTimeoutLongMs;

        start = System.currentTimeMillis();
        heroesById = new HashMap<>();
        heroList = new ArrayList<>();
        heroIdsByBorderLevel = new HashMap<>();
        // Heroes are grouped by getCount() in heroIdsByBorderLevel, each group in index order. A group is
        // created the first time its count is seen.
        for (int i = 0, n = index.heroes.length; i < n; i++) {
            // The Hero constructor may already parse the details file when this hero is the
            // profile's current hero.
            Hero hero = new Hero(resolver, json, index.heroes[i]);
            heroesById.put(hero.lid, hero);
            heroList.add(hero);
            // A linear search over the 13 background ids; matching heroes are still registered by
            // id and in heroList.
            if (!backgroundNames.contains(hero.lid)) {
                // getCount() parses this hero's details file if it is not parsed yet, so every
                // grouped hero has its details loaded once construction ends.
                if (!heroIdsByBorderLevel.containsKey(hero.getCount()))
                    heroIdsByBorderLevel.put(hero.getCount(), new Lazy<>(new ArrayList<String>()));
                heroIdsByBorderLevel.get(hero.getCount()).add(hero.lid);
            }
        }
        AppLog.debug("load heroes take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        unitsById = new HashMap<>();
        units = new ArrayList<>();
        unitIdsByBorderLevel = new HashMap<>();
        for (int i = 0, n = index.units.length; i < n; i++) {
            // The UnitData constructor ends the process when a unit lists neither a details file
            // nor portable skill details.
            UnitData e = new UnitData(resolver, json, index.units[i]);
            unitsById.put(e.lid, e);
            units.add(e);

            // Only units that are not portable are grouped by count in unitIdsByBorderLevel. All units still
            // go into unitsById and units.
            if (!e.portable) {
                // getCount() parses the unit's details here, so every non-portable unit leaves
                // construction with its details loaded.
                if (!unitIdsByBorderLevel.containsKey(e.getCount()))
                    unitIdsByBorderLevel.put(e.getCount(), new Lazy<>(new ArrayList<>()));
                unitIdsByBorderLevel.get(e.getCount()).add(e.lid);
            }
        }
        AppLog.debug("load units take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        equipmentsById = new HashMap<>();
        equipments = new ArrayList<>();
        equipmentIdsByBorderLevel = new HashMap<>();
        // Every equipment item has its details parsed during this loop, because the grouping test
        // calls getDetails().
        for (int i = 0, n = index.equipments.length; i < n; i++) {
            Equipment e = new Equipment(resolver, json, index.equipments[i]);
            equipmentsById.put(e.lid, e);
            equipments.add(e);
            // Only equipment that is equipable and not hidden is grouped by count in equipmentIdsByBorderLevel.
            // Every item is still registered by id.
            if (e.getDetails().kind.equipable && !e.getDetails().hidden) {
                if (!equipmentIdsByBorderLevel.containsKey(e.getCount()))
                    equipmentIdsByBorderLevel.put(e.getCount(), new Lazy<>(new ArrayList<>()));
                equipmentIdsByBorderLevel.get(e.getCount()).add(e.lid);
            }
        }
        AppLog.debug("load equipments take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        backgroundsById = new HashMap<>();
        // Each value of index.level_backgrounds is a path to one LevelBackgroundText file; the key
        // becomes the id getBackground answers to.
        for (Map.Entry<String, String> i : index.level_backgrounds.entrySet()) {
            LevelBackgroundText source = json.fromJson(LevelBackgroundText.class, resolver
                    .resolve(i.getValue()));
            LevelBackground e = new LevelBackground(source);
            backgroundsById.put(i.getKey().intern(), e);
        }
        AppLog.debug("load backgrounds take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        campaignLevels = new ArrayList<>();
        campaignLevelsById = new HashMap<>();
        // Counts main-flow levels in file order; it becomes each main-flow level's flowIndex.
        int inMainFlowCount = 0;
        // The value passed is the number of main-flow levels seen so far; the counter moves only
        // after construction, so a level never counts itself. For main, main, extra, main, extra
        // the values are 0, 1, 2, 2, 3.
        for (int i = 0, n = index.campaign_levels.length; i < n; i++) {
            CampaignLevel e = new CampaignLevel(resolver, inMainFlowCount, json,
                    index.campaign_levels[i]);
            campaignLevels.add(e);
            campaignLevelsById.put(e.lid, e);

            if (e.inMainFlow) {
                inMainFlowCount++;
            }
        }
        AppLog.debug("load campaign levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        bossLevels = new ArrayList<>();
        bossLevelsById = new HashMap<>();
        for (int i = 0, n = index.boss_levels.length; i < n; i++) {
            // The BossLevel constructor parses the details file immediately, unlike campaign
            // levels.
            BossLevel e = new BossLevel(resolver, json, index.boss_levels[i]);
            bossLevels.add(e);
            bossLevelsById.put(e.lid, e);
        }
        AppLog.debug("load boss levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        campaignMapPointers = new ArrayList<>();
        campaignMapList = new ArrayList<>();
        campaignMapsById = new HashMap<>();
        campaignMapsByLevel = new HashMap<>();
        // campaignMapsById is keyed by the pointer's levelId. campaignMapsByLevel maps every level
        // listed in a map's levels to its pointer; if a level appears in two maps, the later
        // pointer replaces the earlier one.
        for (int i = 0, n = index.campaign_maps.length; i < n; i++) {
            // The pointer constructor parses the map file right away and creates its sky and
            // background pointers with the keep-loaded flag set.
            CampaignMapPointer pointer = new CampaignMapPointer(resolver, json,
                    index.campaign_maps[i]);
            campaignMapPointers.add(pointer);
            campaignMapList.add(pointer.map);
            campaignMapsById.put(pointer.levelId, pointer.map);
            // Only the keys of the map's levels section are used here; island positions and boss
            // places are not indexed by level.
            for (Map.Entry<String, CampaignMap.LevelPosition> j : pointer.map.levels.entrySet())
                campaignMapsByLevel.put(j.getKey(), pointer);
        }

        // The suggestion file maps level ids to suggestion entries; it is read eagerly in one
        // piece.
        campaignSuggest = new CampaignSuggestMap(json.fromJson(CampaignSuggestText.class,
                resolver.resolve(index.campaign_suggest)));

        AppLog.debug("load campaign map take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        levelList = new ArrayList<>();
        onlineLevelsById = new HashMap<>();
        for (int i = 0, n = index.online_levels.length; i < n; i++) {
            // The OnlineLevel constructor parses the level's details file at once; only the
            // in-game details stay behind a ResourcePointer.
            OnlineLevel e = new OnlineLevel(resolver, json, index.online_levels[i]);
            levelList.add(e);
            onlineLevelsById.put(e.lid, e);
        }
        AppLog.debug("load online levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        onlineBotList = new ArrayList<>();
        int maxLevel = 0;
        for (int i = 0, n = index.online_bots.length; i < n; i++) {
            // Bot details are not parsed here; OnlineBotEntry.getDetails parses them on first
            // access.
            OnlineBotEntry e = new OnlineBotEntry(resolver, json, index.online_bots[i]);
            onlineBotList.add(e);
            // Tracks the largest hard value so levelCount ends as the maximum; with no bots it
            // stays 0.
            maxLevel = Math.max(e.hard, maxLevel);
        }
        levelCount = maxLevel;
        AppLog.debug("load online bots take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        combinations = new ArrayList<>();
        combinationsById = new HashMap<>();
        for (int i = 0, n = index.combinations.length; i < n; i++) {
            // The loop index i is passed as the entry's order index, which
            // CombinationInfo.compareTo uses to break ties.
            CombinationInfo e = new CombinationInfo(resolver, i, json, index.combinations[i]);
            combinations.add(e);
            combinationsById.put(e.lid, e);
        }
        AppLog.debug("load combinations take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        academy = new AcademyTabs(json.fromJson(AcademyText.class, resolver
                .resolve(index.academy)));
        AppLog.debug("load academy take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // The IslandFarmRobSettings constructor ends the process when its per-farm arrays differ
        // in length.
        islandFarmRob = new IslandFarmRobSettings(json.fromJson(IslandFarmRobText.class,
                resolver.resolve(index.island_farm_rob)));
        islandList = new ArrayList<>();
        islandsById = new HashMap<>();
        for (int i = 0, n = index.islands.length; i < n; i++) {
            // Each island derives its number from its lid and parses its details file immediately.
            IslandEntry e = new IslandEntry(resolver, json, index.islands[i]);
            islandList.add(e);
            islandsById.put(e.lid, e);
        }
        AppLog.debug("load island take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        gacha = new Gacha(json.fromJson(GachaText.class, resolver.resolve(index.gacha)));
        gachaCollection = new GachaCollection(json.fromJson(GachaCollectionText.class,
                resolver.resolve(index.gacha_collection)));
        AppLog.debug("load gacha take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // The Shop constructor stores a reversed key over its hero and unit item ids for later
        // checking by apply().
        shop = new Shop(json.fromJson(ShopText.class, resolver.resolve(index.shop)));

        cashShop = new CashShop(json.fromJson(CashShopText.class, resolver
                .resolve(index.cash_shop)));

        bossConfig = new SpecialOfferShop(json.fromJson(SpecialOfferShopText.class, resolver
                .resolve(index.special_offer_shop)));

        iapAds = new IapAds(json.fromJson(IapAdsText.class, resolver.resolve(index.iap_ads)));

        crossPromotion = new CrossPromotion(json.fromJson(CrossPromotionText.class, resolver
                .resolve(index.cross_promotion)));

        // Conquer reads its quests from the base list plus any conditional lists, all sharing one
        // id map.
        conquer = new Conquer(json.fromJson(ConquerText.class, resolver.resolve(index.conquer)));

        dailyRewards = new DailyRewards(json.fromJson(DailyRewardsText.class, resolver
                .resolve(index.daily_rewards)));

        dailyQuest = new DailyQuest(json.fromJson(GlobalDailyQuestText.class, resolver
                .resolve(index.global_daily_quest)));

        // attackDefend, partiesVersus and grandArena are three separate AttackDefend instances
        // built from three different files with the same schema.
        attackDefend = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.attack_defend)));

        superBosses = new SuperBosses(resolver, json, json.fromJson(SuperBossesText.class, resolver
                .resolve(index.super_bosses)));

        // Unlike the other sections, the weekly dungeon settings are stored inline in the index
        // itself.
        weeklyDungeon = new WeeklyDungeon(index.weekly_dungeon);

        // Note the argument order: the BossParty constructor takes the parsed text first and the
        // resolver and Json after, using them to read the heroes shop file.
        bossParty2 = new BossParty(json.fromJson(BossPartyText.class, resolver
                .resolve(index.boss_party)), resolver, json);

        cosmeticsById = new HashMap<>();
        cosmetics = new ArrayList<>();
        for (int i = 0, n = index.cosmetics.length; i < n; i++) {
            // The Cosmetic constructor parses its details file at once, so every cosmetic is fully
            // loaded after this loop.
            Cosmetic e = new Cosmetic(resolver, json, index.cosmetics[i]);
            cosmeticsById.put(e.lid, e);
            cosmetics.add(e);
        }

        cosmeticShop = new CosmeticShop(json.fromJson(CosmeticShopText.class, resolver
                .resolve(index.cosmetic_shop)));

        discount = new Discount(json.fromJson(DiscountText.class, resolver
                .resolve(index.discount)));

        guild = new Guild(json.fromJson(GuildText.class, resolver
                .resolve(index.guild)));

        partiesVersus = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.parties_versus)));

        pvCollection = new GachaCollection(json.fromJson(GachaCollectionText.class, resolver
                .resolve(index.pv_collection)));

        grandArena = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.grand_arena)));

        grandArenaCollection = new GachaCollection(json.fromJson(GachaCollectionText.class, resolver
                .resolve(index.ga_collection)));

        start = System.currentTimeMillis();
        // hero_combinations is inline in the index; its combinations are numbered from 0 again and
        // kept apart from the combinations list above.
        heroCombinations = new HeroCombination(resolver, json, index.hero_combinations);

        AppLog.debug("load combinations take: ", System.currentTimeMillis() - start);

        badges = new Subscriptions(json.fromJson(SubscriptionsText.class, resolver
                .resolve(index.subscriptions)));

        buyerDiscount = new BuyerDiscount(json.fromJson(BuyerDiscountText.class, resolver
                .resolve(index.buyer_discount)));

        nationWar = new NationWar(resolver, json, json.fromJson(NationWarText.class, resolver
                .resolve(index.nation_war)));

        // The Xmas discount expiry is parsed from the file's date text when the object is built.
        buildings = new XmasDiscount(json.fromJson(XmasDiscountText.class, resolver
                .resolve(index.xmas_discount)));

        endlessCampaigns = new EndlessCampaignConfig(json.fromJson(EndlessCampaignText.class,
                resolver.resolve(index.endless_campaigns)), resolver, json);

        dummyBoss = new DummyBossConfig(json.fromJson(DummyBossText.class,
                resolver.resolve(index.dummy_boss)));

        // legend_battle is optional. When it is absent, legendBattle is null, so callers must check
        // for null. The file is read with the DummyBossText schema.
        String legendBattleName = index.legend_battle;
        legendBattle = legendBattleName != null ? new RankedBossConfig(json.
                fromJson(DummyBossText.class, resolver.resolve(legendBattleName))) : null;

        // A snapshot of the random rewards offered through ads, read from
        // index.ads_random_rewards.
        adsRandomRewards = new RandomRewardSnapshot(json.fromJson(
                RandomRewardAdsText.class, resolver.resolve(index.ads_random_rewards)));

        showRatingAfterLevel = index.show_rating_after_level;

        fonts = new HeroSubscriptions(json.fromJson(HeroSubscriptionsText.class, resolver
                .resolve(index.hero_subscriptions)));

        // The stick fight minigame gets its own index object, which also receives the Json and
        // resolver to read its files.
        stickFightIndex = new StickFightDynamicIndex(json.fromJson(StickFightDynamicIndexTxt.class,
                resolver.resolve(index.minigame_stickfight)), json, resolver);

        endlessTeamVs = new EndlessTeamVsConfig(json.fromJson(EndlessTeamVsText.class, resolver
                .resolve(index.endless_team_vs)), resolver, json);

        // The card game file is read only when the index names one; CardGameData.load does the
        // parsing.
        cardGame = index.card_game != null ? CardGameData.load(resolver.resolve(index.card_game)) : null;

        AppLog.debug("load other stuffs take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // Id validation runs only when GameConfig.validateDynamicDataIds is on;
        // IdRegistry.registerAll receives the finished index.
        if (GameConfig.validateDynamicDataIds)
            IdRegistry.registerAll(this);

        AppLog.debug("validate dynamic data take: ", System.currentTimeMillis() - start);

        // Adds the campaign levels from last to first; for levels c1, c2, c3 the list holds c3,
        // c2, c1.
        for (int i = campaignLevels.size() - 1; i >= 0; i--)
            campaignLevelDetailsList.add(campaignLevels.get(i));

        AppLog.debug("pending to load details count: ", campaignLevelDetailsList.size());
    }

    /**
     * Creates a fresh shared builder and linear-filter texture parameters and clears
     * activeStrings; run it before building a new index so texture pointers get their parameters,
     * and the constructor will set the strings again.
     */
    public static void reset() {
        sharedBuilder = new com.badlogic.gdx.utils.StringBuilder();
        textureParameters = new TextureRegionLoader.TextureRegionParameters(Texture.TextureFilter.Linear);
        activeStrings = null;
    }


	/**
	 * Interns each string in place and returns the same array, so callers and the text model share
	 * one array; a null array comes back as null. A null element gets a console print and then
	 * makes intern throw NullPointerException.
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
				String key = TextFormat.joinWith(sharedBuilder, entry.getKey(), "!", i);
				if (!target.containsKey(key)) {
					target.put(key, entry.getValue());
				}
			}
		}
	}

	/**
	 * Turns a missing mandatory field into a RuntimeException while the index is read; a present
	 * value comes back unchanged.
	 */
	private static <T> T required(T value) {
		if (value == null) {
			throw new RuntimeException("A required value is null while reading dynamic index");
		}
		return value;
	}

	/**
	 * Particle effect pool pointers get their own parameters with imagesDir null and a name formed
	 * from the path and "::"; the last flag is false, the same one loadTextureRegion calls
	 * keepLoaded.
	 */
	private static ResourcePointer loadParticleEffect(String path) {
		ParticleEffectPoolLoader.ParticleEffectPoolParameters parameters = new ParticleEffectPoolLoader.ParticleEffectPoolParameters();
		parameters.imagesDir = null;
		return new ResourcePointer(ParticleEffectPool.class, TextFormat.join(path, "::"), parameters,
				false);
	}

	/**
	 * Sound pointers use the plain constructor with the flag false.
	 */
	private static ResourcePointer loadSound(String path) {
		return new ResourcePointer(Sound.class, path, false);
	}

	/**
	 * Every texture in this file except the campaign map sky and background goes through here,
	 * with the keep-loaded flag off.
	 */
	private static ResourcePointer loadCharacter(String path) {
		return loadTextureRegion(path, false);
	}

	/**
	 * Every texture pointer shares the one static textureParameters object and builds its
	 * name through sharedBuilder.
	 */
	private static ResourcePointer loadTextureRegion(String path, boolean keepLoaded) {
		// The name is joined from path and "::" in sharedBuilder, so reset() must have created the
		// builder and parameters first.
		return new ResourcePointer(TextureRegion.class, TextFormat.joinWith(sharedBuilder, path, "::"), textureParameters,
				keepLoaded);
	}

	/**
	 * Public entry to localize for code outside this class; the same activeStrings rules apply.
	 */
	public static String getLocalized(String text) {
		return localize(text);
	}

	/**
	 * Public entry that builds a texture region pointer without the keep-loaded flag, the same way
	 * the nested constructors do.
	 */
	public static ResourcePointer getTexture(String path) {
		return loadCharacter(path);
	}

	/**
	 * Package-level wrapper around required; it returns Object, so each caller casts the result
	 * back to its type.
	 */
	static Object requireValue(Object value) {
		return required(value);
	}

	/**
	 * Localizes each element in place and returns the same array; a null array stays null, and a
	 * null element stays null because localize passes null keys through.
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
		// After this call localize ends the process, so every lazy details load that shows text
		// has to be done before it.
		sharedBuilder = null;
		activeStrings = null;
		textureParameters = null;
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
	 * The single-map counterpart of toSimpleSecureFloatMaps, wrapping values in SecureFloat; a
	 * null map gives null and null values stay null entries.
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

	/**
	 * Wraps each Integer in a SecureInt at the same position; a null array gives null.
	 */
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

	/**
	 * Wraps each int into a SimpleSecureInt at the same position; RandomReward uses it for its
	 * gold, gems and tickets lists, and a null array gives null.
	 */
	private static SimpleSecureInt[] toFunds(int[] values) {
		if (values == null) {
			return null;
		}
		SimpleSecureInt[] funds = new SimpleSecureInt[values.length];
		for (int i = 0; i < values.length; i++) {
			funds[i] = new SimpleSecureInt(values[i]);
		}
		return funds;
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
	 * MathUtils.random(0, n - 1) is inclusive on both ends, so every level can be picked; an empty
	 * list returns null.
	 */
	public OnlineLevel getRandomOnlineLevel() {
		if (levelList.size() > 0) {
			ArrayList<OnlineLevel> list = levelList;
			return list.get(MathUtils.random(0, list.size() - 1));
		}
		return null;
	}

	/**
	 * Scans heroes in heroList order and each hero's skills in array order, returning the first
	 * skill whose lid matches; null when no hero has it.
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
		// A found unit whose stored lid differs from the requested id ends the process; a missing
		// unit just returns null.
		UnitData unit = unitsById.get(lid);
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

	/**
	 * A level of any kind: campaign, boss or online, in that order.
	 */
	public LevelBase getLevel(String lid) {
		LevelBase level = campaignLevelsById.get(lid);
		if (level == null) {
			level = bossLevelsById.get(lid);
		}
		if (level == null) {
			level = onlineLevelsById.get(lid);
		}
		return level;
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
		// saveCache rebuilds the item's cache key and checks it against the key stored when its
		// details were parsed; an unknown id prints a message and returns null.
		Equipment item = equipmentsById.get(lid);
		if (item != null) {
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
		// Like getEquipment, the hero's cache key is checked first, and a stored lid that differs
		// from the requested one ends the process; an unknown id returns null without a message.
		Hero hero = heroesById.get(lid);
		if (hero != null) {
			hero.saveCache();
			if (!hero.lid.equals(lid)) {
				System.out.println("talvovex DynamicIndex.getHero ============================== ");
				System.exit(0);
			}
		}
		return hero;
	}

    /**
     * An online bot opponent whose display data is read at once and whose details file is parsed
     * on first use.
     */
    public static class OnlineBotEntry {
        public final String levelId;
        public final int hard;
        public final String displayName;
        public final int rating;
        private OnlineBotDetails details;

        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;

        public OnlineBotEntry(FileHandleResolver resolver, Json json, OnlineBotText o) {
    		this.levelId     = o.lid.intern();
    		this.hard = o.hard;
    		// The bot name is mandatory: requireValue throws before localize runs when name is
    		// missing.
    		this.displayName = localize((String) requireValue(o.name));
    		this.rating      = o.rating;

    		this.resolver    = resolver;
    		this.json        = json;
    		this.detailsPath = o.details;
        }

        // Details are parsed on first access; the loader references are released afterwards.
        public OnlineBotDetails getDetails() {
            // The first call parses the file and then clears resolver, json and detailsPath; later
            // calls return the cached object, so the path cannot be read again.
            if (details == null) {
            	OnlineBotDetailsText detailsText = json.fromJson(OnlineBotDetailsText.class, resolver.resolve(detailsPath));
            	this.details = new OnlineBotDetails(detailsText);
            	this.resolver = null;
            	this.json = null;
            	this.detailsPath = null;
            }
            return details;
        }
    }

    /**
     * The academy screen's tabs in file order, each wrapping one AcademyTabText.
     */
    public static class AcademyTabs {
        public final AcademyTab[] tabs;

        public AcademyTabs(AcademyText o) {
        	tabs = new AcademyTab[o.tabs.length];
        	for (int i = 0, len = tabs.length; i < len; i++) {
        		tabs[i] = new AcademyTab(o.tabs[i]);
        	}
        }

        public static class AcademyTab {
        	public final String name;
        	public final String[] inCampaignLevels;
        	public final boolean openAtFirst;
        	public final String list[];
        	public int payment;
        	public String haveOneItems[];

        	/**
        	 * The three id arrays are interned in place; payment and haveOneItems stay writable
        	 * after construction.
        	 */
        	public AcademyTab(AcademyText.AcademyTabText o) {
        		this.name = localize(o.name);
        		this.inCampaignLevels = internStrings(o.in_campaign_levels_to_see);
        		this.openAtFirst = o.open_at_first;
        		this.list = internStrings(o.list);
        		this.payment = o.payment;
        		this.haveOneItems = internStrings(o.have_one_items);
        	}
        }
    }

    public static class OnlineLevel extends LevelBase {
        public final OnlineLevelDetails details;

        /**
         * The in-game details are only a ResourcePointer of type OnlineLevelInGame, loaded later
         * through the resource system, while the level's description file is parsed here.
         */
        public OnlineLevel(FileHandleResolver rs, Json json, LevelText o) {
    		super(o, new ResourcePointer(OnlineLevelInGame.class, o.ingame_details, false));

    		OnlineLevelDetailsText detailsText = json.fromJson(OnlineLevelDetailsText.class, rs.resolve(o.details));
    		this.details = new OnlineLevelDetails(json, detailsText);
        }
    }

    public static class CampaignMapPointer {
        public final String levelId;
        public final String displayName;
        public final String description;
        public final ResourcePointer smallBackground;
        public final CampaignMap map;

        /**
         * The map file is parsed at once; smallBackground is null when the pointer names no small
         * background.
         */
        public CampaignMapPointer(FileHandleResolver rs, Json json, CampaignMapPointerText o) {
    		this.levelId    = o.lid.intern();
    		this.displayName = localize(o.name);
    		this.description = localize(o.description);
    		this.smallBackground = o.small_background != null ? loadCharacter(o.small_background) : null;

    		CampaignMapText mapText = json.fromJson(CampaignMapText.class, rs.resolve(o.map));
    		// The map receives the pointer's interned levelId, which is also the key
    		// campaignMapsById uses.
    		this.map = new CampaignMap(levelId, mapText);
        }
    }

    public static class BossLevel extends LevelBase {
        public final BossLevelDetails details;

        public BossLevel(FileHandleResolver rs, Json json, LevelText o) {
    		// Boss levels point their in-game details at CampaignLevelInGame, the same type as
    		// campaign levels.
    		super(o, new ResourcePointer(CampaignLevelInGame.class, o.ingame_details, false));

    		BossLevelDetailsText detailsText = json.fromJson(BossLevelDetailsText.class, rs.resolve(o.details));
    		this.details = new BossLevelDetails(json, detailsText);
        }
    }

    public static class CampaignLevel extends LevelBase implements Refreshable {
        public final boolean inMainFlow;
        public final int flowIndex;
        private CampaignLevelDetails details;

        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;

        public CampaignLevel(FileHandleResolver rs, int flowIndex, Json json, CampaignLevelText o) {
    		super(o, new ResourcePointer(CampaignLevelInGame.class, o.ingame_details, false));

    		this.inMainFlow = o.in_main_flow;
    		// Levels outside the main flow get -1, so only main-flow levels carry a position; the
    		// main-flow levels number 0, 1, 2 and so on in file order.
    		this.flowIndex = inMainFlow ? flowIndex : -1;

    		this.resolver = rs;
    		this.json = json;
    		this.detailsPath = o.details;
        }

        // Details are parsed on first access; the loader references are released afterwards.
        public CampaignLevelDetails getDetails() {
            // The first call parses the file and clears the loader references; later calls return
            // the cached details.
            if (details == null) {
            	CampaignLevelDetailsText detailsText = json.fromJson(CampaignLevelDetailsText.class, this.resolver.resolve(this.detailsPath));
            	this.details = new CampaignLevelDetails(json, detailsText);
            	this.resolver = null;
            	this.json = null;
            	this.detailsPath = null;
            }
            return details;
        }

		@Override
		public void refresh() {
			this.getDetails();
		}
    }

    public static class LevelBase {
        public final String lid;
        public final String name;
        public final ResourcePointer ingameDetails;

        /**
         * lid is interned, so a level without one throws NullPointerException; the name goes
         * through localize.
         */
        public LevelBase(LevelText o, ResourcePointer ingame) {
    		this.lid       = o.lid.intern();
    		this.name      = localize(o.name);
    		this.ingameDetails = ingame;
        }
    }

    public static class CampaignTalk {
        public final String who;
        public final int side;
        public final String say;

        /**
         * who and say are mandatory here; side is copied as given.
         */
        public CampaignTalk(CampaignLevelInGameDetailsText.CampaignTalkText o) {
    		this.who  = o.who.intern();
    		this.side = o.side;
    		this.say  = localize(o.say);
        }
    }

    public static class LevelBackground {
        public final ResourcePointer back;
        public final ResourcePointer front;
        public final float backDy;
        public final float frontDy;
        
        /**
         * Both back and front are mandatory texture paths; the dy values are copied as they are.
         */
        public LevelBackground(LevelBackgroundText o) {
    		this.back = loadCharacter(o.back);
    		this.front = loadCharacter(o.front);
    		this.backDy = o.back_dy;
    		this.frontDy = o.front_dy;
        }
    }

	public static class CommonEntry {
		public final String lid;
		public final String name;
		public final ResourcePointer icon;
		
        /**
         * Shared by heroes, units, equipment, cosmetics, skills and islands; each of lid, name and
         * icon is null when its source field is missing.
         */
        public CommonEntry(CommonText o) {
        	this.lid = o.lid != null ? o.lid.intern() : null;
        	this.name = o.name != null ? localize(o.name) : null;
        	this.icon = o.icon != null ? loadCharacter(o.icon) : null;
        }
	}

	public static class HttpCondition extends HttpMessage {
		public final String successResult;

		/**
		 * A HttpMessage with a mandatory success_result; requireValue throws when it is missing.
		 */
		public HttpCondition(HttpConditionText text) {
			super(text);
			successResult = (String) DynamicIndex.requireValue(text.success_result);
		}

		/**
		 * One of the two methods is called per check: onFailed or onResult with the server's
		 * reply.
		 */
		public interface ConditionCallback {
			void onFailed();

			void onResult(String result);
		}
	}

	public static class BuyerDiscount {

		public final ResourcePointer title;
		public final ResourcePointer titleText;

		private HashMap<String, BuyerDiscountItem> itemsById;

		/**
		 * title and title_text are mandatory; items are kept only by lid, with a later duplicate
		 * replacing an earlier one.
		 */
		public BuyerDiscount(BuyerDiscountText text) {
			title = loadCharacter(text.title);
			titleText = loadCharacter(text.title_text);
			itemsById = new HashMap<String, BuyerDiscountItem>();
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
				// The boss party heroes shop is built only when the flag is set; otherwise the
				// content stays null.
				useBossPartyHeroesShop = text.use_boss_party_heroes_shop == true;
				bossPartyHeroesShopContent = useBossPartyHeroesShop ? new BossParty.HeroesShop(text.boss_party_heroes_shop_content) : null;
				heroes = text.heroes;
				equips = text.equips;
				// cash is wrapped from the file value; title and the hero background are optional
				// textures.
				cash = new SimpleSecureFloat(text.cash);
				useWinterTheme = text.use_winter_theme;
				title = text.title != null ? loadCharacter(text.title) : null;
				heroBackground = text.hero_background != null ? loadCharacter(text.hero_background)
						: null;
			}

			/**
			 * Converts a Discount item: lid, heroes, equips and cash are shared with the source
			 * item, not copied, and every other field gets its default.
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

	/**
	 * A subscription package with its cash price, a cooldown in days and the subscription items
	 * kept in a list and by lid.
	 */
	public static class Subscriptions {
		public final String packageLid;
		public final SecureFloat cash;
		public final ArrayList<SubscriptionItem> items;
		public final HashMap<String, SubscriptionItem> itemsById;
		public final SimpleSecureInt cooldownDays;

		public Subscriptions(SubscriptionsText text) {
			packageLid = text.package_lid;
			// cash and cooldown_days are unboxed with floatValue and intValue, so both fields must
			// be present in the file.
			cash = new SecureFloat(text.cash.floatValue());
			items = new ArrayList<>();
			itemsById = new HashMap<>();
			int length = text.list.length;
			for (int i = 0; i < length; i++) {
				// A later item with the same lid replaces the earlier one in itemsById while both
				// stay in items.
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

			/**
			 * Each item carries one Reward, built with its own signature.
			 */
			public SubscriptionItem(SubscriptionsText.SubscriptionsItemText text) {
				lid = text.lid;
				reward = new Reward(text.reward);
				special = text.special;
			}
		}
	}

    static public class BossLevelDetails {
        public final LevelDescription description;
        public final Reward reward;

        public final boolean dropAtMostOne;
        public final Drop[] drops;

        /**
         * The Json parameter is not used; the description and reward are built at once and drops
         * stays null when the file has none.
         */
        public BossLevelDetails(Json json,
                                BossLevelDetailsText text) {
            description = new LevelDescription(text.description);
            reward = new Reward(text.reward);

            dropAtMostOne = text.drop_at_most_one;
            drops = text.drops != null ? new Drop[text.drops.length] : null;
            if (drops != null) {
                for (int i = 0, n = drops.length; i < n; ++i) {
                    drops[i] = new Drop(text.drops[i]);
                }
            }
        }
    }

    // ///////////////////////////////////////////////////////////////
    // /////////////////////// CAMPAIGN UTILS ////////////////////////
    // ///////////////////////////////////////////////////////////////
    static public class AiHero {
        /**
         * Describes a computer-controlled hero: its interned hero id, AI type and level, and the
         * spawn x offset.
         */
        public final String hero;
        public final AiType aiType;
        public final int aiLevel;
        public final float spawnDeltaX;

        public AiHero(AiHeroText text) {
            hero = text.hero.intern();
            aiType = text.ai_type;
            aiLevel = text.ai_level;
            spawnDeltaX = text.spawn_delta_x;
        }
    }

    /**
     * Guild settings from one file: icons, boss key packs, the fee to create a guild, boss levels
     * and bosses, key regeneration, the guild shop and ranking points.
     */
    static public class Guild {

        public final ResourcePointer[] iconResources;

        public final GuildBossKeysPack[] keysPacks;

        public final PriceData createGuildFee;

        public final SecureInt donateHeroLevelBorder;
        public final SecureInt heroCooldownTime;

        public final GuildBossLevel[] bossLevels;
        public final HashMap<String, GuildBoss> bossesById;
        public final ArrayList<GuildBoss> bossList;

        public final SimpleSecureInt[] keysRegen;
        public final float autoRefreshInterval;

        public final GuildShop shop;

        public final SecureInt[] top10RankingRewardPoints;

        public final SecureInt guildWarWinPoint;

        public Guild(GuildText text) {
            // The icon array is sized before the packs are built and filled after them; the order
            // only affects when the texture pointers are created.
            iconResources = new ResourcePointer[text.icons_path.length];
            keysPacks = new GuildBossKeysPack[text.keys_packs.length];
            for (int i = 0, n = keysPacks.length; i < n; ++i) {
                keysPacks[i] = new GuildBossKeysPack(text.keys_packs[i]);
            }
            for (int i = 0, n = text.icons_path.length; i < n; ++i) {
                iconResources[i] = loadCharacter(text.icons_path[i]);
            }
            createGuildFee = new PriceData(text.create_guild_fee);
            donateHeroLevelBorder = new SecureInt(
                    text.donate_hero_level_border);
            heroCooldownTime = new SecureInt(
                    text.hero_cooldown_time_in_seconds);

            bossLevels = new GuildBossLevel[text.boss_level.length];
            for (int i = 0, n = text.boss_level.length; i < n; ++i) {
                bossLevels[i] = new GuildBossLevel(text.boss_level[i]);
            }

            // Bosses are kept in file order and by the lid from the text, so a duplicate lid
            // leaves both in the list and the later one in the map.
            bossesById = new HashMap<String, GuildBoss>();
            bossList = new ArrayList<GuildBoss>();
            for (int i = 0, n = text.boss_list.length; i < n; ++i) {
                GuildBoss boss = new GuildBoss(text.boss_list[i]);
                bossesById.put(text.boss_list[i].lid, boss);
                bossList.add(boss);
            }

            // Exactly the first two values of keys_regen_each_x_hours are read; a shorter array
            // throws ArrayIndexOutOfBoundsException and extra values are ignored.
            keysRegen = new SimpleSecureInt[2];
            keysRegen[0] = new SimpleSecureInt(text.keys_regen_each_x_hours[0]);
            keysRegen[1] = new SimpleSecureInt(text.keys_regen_each_x_hours[1]);

            shop = new GuildShop(text.shop);

            this.autoRefreshInterval = text.auto_refresh_request_list_interval;

            // The top-ten ranking points are optional and stay null when missing.
            if (text.top_10_guild_ranking_reward_point != null) {
                top10RankingRewardPoints = new SecureInt[text.top_10_guild_ranking_reward_point.length];
                for (int i = 0; i < top10RankingRewardPoints.length; ++i) {
                    top10RankingRewardPoints[i] = new SecureInt(text.top_10_guild_ranking_reward_point[i]);
                }
            } else {
                top10RankingRewardPoints = null;
            }

            guildWarWinPoint = new SecureInt(text.guild_war_winpoint);
        }

        /**
         * A linear scan by lid; the argument must not be null, because lid.equals is called on it.
         */
        public GuildBossKeysPack findKeysPack(String lid) {

            for (int i = 0; i < keysPacks.length; ++i) {
                if (lid.equals(keysPacks[i].lid)) {
                    return keysPacks[i];
                }
            }

            return null;
        }

        static public class GuildBossLevel {
            public final SimpleSecureInt[] winPoints;
            public final SecureInt escapeTime;
            public final SecureFloat rate;

            /**
             * Each boss level keeps its win points as a SimpleSecureInt array, the escape time in
             * seconds and a rate.
             */
            GuildBossLevel(GuildText.GuildBossLevelText text) {
                winPoints = new SimpleSecureInt[text.win_point.length];
                for (int i = 0; i < winPoints.length; ++i) {
                    winPoints[i] = new SimpleSecureInt(text.win_point[i]);
                }
                escapeTime  = new SecureInt(text.escape_time_in_seconds);
                rate        = new SecureFloat(text.rate);
            }
        }

        static public class GuildBoss {
            public final String lid;
            public final SecureFloat rate;
            public final String level;

            GuildBoss(GuildText.GuildBossText text) {
                lid         = text.lid;
                rate        = new SecureFloat(text.rate);
                level       = text.level;
            }
        }

        static public class GuildBossKeysPack {
            public final String lid;
            public final String name;
            public final SecureFloat cash;
            public final SecureInt  value;

            private String serializedKey;

            GuildBossKeysPack(GuildText.GuildBossKeysPackText text) {
                lid = text.lid;
                name = text.name;
                cash = new SecureFloat(text.cash);
                value = new SecureInt(text.value);

                // Save serialized key
                serializedKey = CheckHashUtils.reverse(serialize());
            }

            /**
             * Rebuilds the serialized form from the current values and lets
             * CheckHashUtils.verifyReversed compare it with the key taken at construction.
             */
            public void save() {
                CheckHashUtils.verifyReversed(serialize(),
                                              serializedKey);
            }

            /**
             * Joins lid, cash and value with commas; for lid "pack1", cash 4.99 and value 50 it
             * gives "pack1,4.99,50".
             */
            public String serialize() {
                return lid + "," + cash.reveal() + "," + value.reveal();
            }
        }

        static public class GuildShop extends AttackDefend.AdShop {

            public final HashMap<String, CosmeticGuildShopItem> cosmeticsByLid;

            /**
             * The AdShop part is read from the same text; cosmetics are optional and indexed by
             * lid, with a later duplicate winning.
             */
            public GuildShop(GuildText.GuildShopText text) {
                super(text);

                cosmeticsByLid = new HashMap<String, CosmeticGuildShopItem>();
                if (text.cosmetics != null) {
                    for (int i = 0; i < text.cosmetics.length; ++i) {
                        cosmeticsByLid.put(text.cosmetics[i].lid,
                                           new CosmeticGuildShopItem(text.cosmetics[i]));
                    }
                }
            }

        }

        static public class CosmeticGuildShopItem {
            public final String lid;
            public final SecureInt gpoint;
            public final SecureInt useCount;

            /**
             * gpoint and use_count are wrapped in SecureInt as read.
             */
            public CosmeticGuildShopItem(GuildText.CosmeticGuildShopText text) {
                lid         = text.lid;
                gpoint      = new SecureInt(text.gpoint);
                useCount    = new SecureInt(text.use_count);
            }
        }

    }

    static public class Discount {
        public final ResourcePointer title;
        public final ResourcePointer titleText;
        public final ResourcePointer titleTextVi;

        public final DiscountItem[] items;
        public final HashMap<String, DiscountItem> itemsById;

        public boolean hasItemWithoutHeroes = false;
        public final ArrayList<String> heroesList = new ArrayList<String>();

        public DiscountItem specialEventItem = null;

        /**
         * The three titles are mandatory textures; a missing list leaves items null and itemsById
         * empty.
         */
        public Discount(DiscountText text) {
            title = loadCharacter(text.title);
            titleText = loadCharacter(text.title_text);
            titleTextVi = loadCharacter(text.title_text_vi);
            itemsById = new HashMap<String, DiscountItem>();
            if (text.list != null) {
                items = new DiscountItem[text.list.length];
                for (int i = 0; i < text.list.length; ++i) {
                    DiscountItem item = new DiscountItem(text.list[i]);
                    items[i] = item;
                    itemsById.put(item.lid, item);
                    // Items that name countries add them all to heroesList, so values repeat when
                    // several items share a country; any item with none sets hasItemWithoutHeroes.
                    if (items[i].countries != null
                            && items[i].countries.size() > 0) {
                        heroesList.addAll(items[i].countries);
                    } else {
                        hasItemWithoutHeroes = true;
                    }
                    // Matches by substring of link, so the last item whose link contains that text
                    // becomes specialEventItem; link must be present.
                    if (item.link.contains("special_event_hero_pack")) {
                        this.specialEventItem = item;
                    }
                }
            } else {
                items = null;
            }
        }

        static public class DiscountItem {
            public final ArrayList<String> countries = new ArrayList<String>();
            public final String link;
            public final ResourcePointer image;
            public final String lid;
            public final String lidFirstTime;
            public final ResourcePointer title;
            public final ResourcePointer titleText;
            public final ResourcePointer heroBackground;
            public final ResourcePointer heroText;
            public final ResourcePointer rewardBackground;
            public final String message;

            public final ResourcePointer bannerTitle;
            public final ResourcePointer bannerTitleVi;
            public final int bannerTitleHAlign;
            public final int bannerTitleVAlign;
            public final int[] bannerTitlePad;

            public final SecureInt gold;
            public final SecureInt gems;
            public final SecureInt bossPartyKeys;
            public final SecureInt bossPartyQuickPass;
            public final String[] heroes;
            public final String payHero;
            public final String[] units;
            public final String[] equips;

            public final SimpleSecureFloat cash;
            public final SimpleSecureFloat cashFirstTime;

            public final long expiredDate;
            public final Boolean ignoreCheckHeroes;

            public final Integer spineSize;

            public final Boolean isHeroesPackage;
            public final SecureInt maxHeroesPerBuy;

            public DiscountItem(DiscountText.DiscountItemText text) {
                // Copies each entry of text.country into countries; a missing country array leaves
                // the list empty.
                if (text.country != null) {
                    for (String heroName : text.country) {
                        countries.add(heroName);
                    }
                }
                link = text.link;
                image = loadCharacter(text.image);
                lid = text.lid;
                lidFirstTime = text.lid_first_time;
                title = text.title != null ? loadCharacter(text.title) : null;
                titleText = text.title_text != null ? loadCharacter(text.title_text) : null;
                heroBackground = text.hero_background != null ? loadCharacter(text.hero_background) : null;
                heroText = text.hero_text != null ? loadCharacter(text.hero_text) : null;
                rewardBackground = text.reward_background != null ? loadCharacter(text.reward_background) : null;

                this.heroes = text.heroes;
                this.payHero = text.pay_hero;
                // Missing equips or units become empty arrays, so callers can loop without a null
                // check, while heroes stays null when absent.
                this.equips = text.equips != null ? internStrings(text.equips) : new String[0];
                this.units = text.units != null ? internStrings(text.units) : new String[0];

                this.gold = new SecureInt(text.gold);
                this.gems = new SecureInt(text.gems);
                this.bossPartyKeys = new SecureInt(text.boss_party_keys);
                this.bossPartyQuickPass = new SecureInt(text.boss_party_quick_pass);

                spineSize = text.spine_size;

                // The expiry is parsed from the item's expired_date text with
                // DateUtils.parseDateTime.
                expiredDate = DateUtils.parseDateTime(text.expired_date);

                ignoreCheckHeroes = text.ignore_check_has_heroes;

                // cash and cashFirstTime are null when the file omits them, so each purchase path
                // must check for null.
                if (text.cash != null) {
                    cash = new SimpleSecureFloat(text.cash);
                } else {
                    cash = null;
                }

                if (text.cash_first_time != null) {
                    cashFirstTime = new SimpleSecureFloat(text.cash_first_time);
                } else {
                    cashFirstTime = null;
                }

                isHeroesPackage = text.is_heroes_package;
                maxHeroesPerBuy = new SecureInt(text.max_heroes_per_buy);

                bannerTitle = text.banner_title_en != null ? loadCharacter(text.banner_title_en) : null;
                bannerTitleVi = text.banner_title_vi != null ? loadCharacter(text.banner_title_vi) : null;
                bannerTitleHAlign = text.banner_title_h_align;
                bannerTitleVAlign = text.banner_title_v_align;
                // The padding values are copied into a new int array; null when the file has none.
                if (text.banner_title_pad != null) {
                    bannerTitlePad = new int[text.banner_title_pad.length];
                    for (int i=0; i<text.banner_title_pad.length; ++i) {
                        bannerTitlePad[i] = text.banner_title_pad[i];
                    }
                } else {
                    bannerTitlePad = null;
                }

                message = text.message;
            }
        }
    }

    static public class CosmeticShop {

        public final CosmeticShopItem items[];
        public final HashMap<String, CosmeticShopItem> itemsByLid;
        private String serialized;

        /**
         * Items are kept in file order and by lid; the reversed list of lids is stored for save()
         * to check against later.
         */
        public CosmeticShop(CosmeticShopText text) {
            this.items = new CosmeticShopItem[text.list.length];
            this.itemsByLid = new HashMap<String, CosmeticShopItem>();

            for (int i = 0; i < text.list.length; ++i) {
                this.items[i] = new CosmeticShopItem(text.list[i]);
                itemsByLid.put(this.items[i].lid, this.items[i]);
            }

            serialized = CheckHashUtils.reverse(serialize());
        }

        public void save() {
            if (items == null) return;
            CheckHashUtils.verifyReversed(serialize(), serialized);
        }

        /**
         * Concatenates the lids in order with no separator; items "c1" and "c2" give "c1c2".
         */
        public String serialize() {
            if (items == null) return null;
            String str = "";
            for (int i = 0; i < items.length; ++i) {
                str += items[i].lid;
            }
            return str;
        }

        static public class CosmeticShopItem {
            public final String lid;
            public final String cosmetic;
            public final SimpleSecureInt useCount;
            public final SimpleSecureFloat cash;
            public final PriceData price;

            /**
             * cash and price are each null when missing; use_count is wrapped in a
             * SimpleSecureInt.
             */
            public CosmeticShopItem(CosmeticShopText.CosmeticShopItemText text) {
                this.lid        = text.lid;
                this.cosmetic   = text.cosmetic;
                this.useCount   = new SimpleSecureInt(text.use_count);
                this.cash       = text.cash == null ? null : new SimpleSecureFloat(text.cash);
                this.price      = text.price == null ? null : new PriceData(text.price);
            }
        }

    }

    static public class CosmeticDetails {
        public final int     borderLevel;
        public final String  description;
        public final int     deltaZWithOwner;
        public final IncStatsByPercent increaseOwnerStats;
        public final boolean stickToOwner;
        public final CosmeticSkill skill;
        public final float xRatioOnOwnerHitbox;
        public final float yRatioOnOwnerHitbox;

        /**
         * The increase stats are mandatory; the skill is built only when the file has one, and its
         * details file is parsed at once.
         */
        public CosmeticDetails(FileHandleResolver resolver, Json json, CosmeticDetailsText text) {
            borderLevel = text.border_level;
            description = localize(text.description);
            deltaZWithOwner = text.delta_z_with_owner;
            increaseOwnerStats = new IncStatsByPercent(text.increase_owner_stats_by_percent);
            stickToOwner = text.stick_to_owner;
            if (text.skill != null) {
                skill = new CosmeticSkill(resolver, json, text.skill);
            } else {
                skill = null;
            }
            this.xRatioOnOwnerHitbox = text.x_ratio_on_owner_hitbox;
            this.yRatioOnOwnerHitbox = text.y_ratio_on_owner_hitbox;
        }

        static public class IncStatsByPercent {
            public final SimpleSecureFloat health;
            public final SimpleSecureFloat damage;
            public final SimpleSecureFloat armor;
            public final SimpleSecureFloat attackSpeed;
            public final SimpleSecureFloat criticalChance;

            /**
             * Every stat is read from the file and wrapped in a SimpleSecureFloat.
             */
            public IncStatsByPercent(CosmeticDetailsText.CosmeticIncStatsByPercentText text) {
                health          = new SimpleSecureFloat(text.health);
                damage          = new SimpleSecureFloat(text.damage);
                armor           = new SimpleSecureFloat(text.armor);
                attackSpeed     = new SimpleSecureFloat(text.attack_speed);
                criticalChance  = new SimpleSecureFloat(text.critical_chance);
            }
        }

        static public class CosmeticSkill extends Skill {

            public final SkillCondition useOn;

            public CosmeticSkill(FileHandleResolver resolver, Json json, CosmeticDetailsText.CosmeticSkillText text) {
                // A cosmetic skill is built as skill index 0 at level 1, so its getCount is 1.
                super(0, resolver, json, text, 1);
                useOn = new SkillCondition(text.use_on);
            }

        }

        static public class SkillCondition {
            public final SimpleSecureFloat eachSeconds;
            public final SimpleSecureFloat ownerHealthPercentLower;

            /**
             * Each trigger is null when the file omits it, letting the skill fire on a timer, on
             * low owner health, on both or on neither.
             */
            public SkillCondition(CosmeticDetailsText.SkillConditionText text) {
                eachSeconds = text.each_seconds != null
                        ? new SimpleSecureFloat(text.each_seconds) : null;
                ownerHealthPercentLower = text.once_owner_health_percent_lower_than != null
                        ? new SimpleSecureFloat(text.once_owner_health_percent_lower_than) : null;
            }

        }

    }

    static public class Cosmetic extends CommonEntry implements DynamicToggle {

        public final ResourcePointer prototype;
        public final ResourcePointer prototypeDetails;

        private FileHandleResolver resolver;
        private Json json;

        private String    detailsPath;
        private CosmeticDetails details;

        /**
         * Cosmetics point at the entity prototype twice: the plain entity and the same path with
         * "::" for the EntityPrototype.
         */
        public Cosmetic(FileHandleResolver resolver, Json json, CosmeticText text) {
            super(text);

            prototype = new ResourcePointer(ComponentCollectingPrototype.class, text.entity,
                                            null, false);

            prototypeDetails = new ResourcePointer(EntityPrototype.class, text.entity + "::",
                                                   null, false);

            this.resolver    = resolver;
            this.json        = json;

            this.detailsPath = text.details;

            // Load  Details
            if (details == null) {
                // details is still null here, so the details file is parsed during construction,
                // using the resolver and Json just stored.
                getDetails();
            }
        }

        @Override
        public int getCount() {
            // The border level comes straight from the details file, with no clamping.
            return getDetails().borderLevel;
        }

        public CosmeticDetails getDetails() {
            if (details == null) {
                // Parses on the first call and then clears the loader references, so later calls
                // return the cached details.
                CosmeticDetailsText detailsText = json.fromJson(CosmeticDetailsText.class,
                                                                resolver.resolve(detailsPath));
                details = new CosmeticDetails(resolver, json, detailsText);

                resolver = null;
                json = null;
                detailsPath = null;
            }

            return details;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

    }

    public static class RewardByPoint {
        public final SimpleSecureInt abovePoints;
        public final Reward reward;

        /**
         * abovePoints is the point threshold for this reward, wrapped in a SimpleSecureInt.
         */
        public RewardByPoint(RewardByPointText t) {
            this.abovePoints = new SimpleSecureInt(t.above_points);
            this.reward = new Reward(t.reward);
        }
    }

    public static class BossParty {

        public static class BossLevelExtra {
            public final String level;
            public final SimpleSecureInt winPoints;
            public final int suggestedAmountOfHeroes;
            public final int suggestedHeroBorderLevel;

            public BossLevelExtra(BossPartyText.BossPartyLevelExtraText t) {
                this.level = t.level.intern();
                // When GameConfig.isPreloadOn is set, the win points are multiplied by 20, so a
                // file value of 15 becomes 300.
                if (!GameConfig.isPreloadOn) {
                    this.winPoints = new SimpleSecureInt(t.win_points);
                } else {
                    this.winPoints = new SimpleSecureInt(t.win_points * 20);
                }
                this.suggestedAmountOfHeroes = t.suggested_amount_of_heroes;
                this.suggestedHeroBorderLevel = t.suggested_hero_border_level;
            }
        }

        public static class KeysPack {
            public final String pack;
            public final String name;
            public final SimpleSecureFloat cash;
            public final SimpleSecureInt value;

            /**
             * The pack id is interned and the name localized; cash and value are wrapped in secure
             * types.
             */
            public KeysPack(BossPartyText.BossPartyMoreKeysPacksText t) {
                this.pack = t.pack.intern();
                this.name = localize(t.name);
                this.cash = new SimpleSecureFloat(t.cash);
                this.value = new SimpleSecureInt(t.value);
            }
        }

        /**
         * Quick pass packs read the same fields as key packs and are kept in their own array.
         */
        public static class QuickPassPack extends KeysPack {
            public QuickPassPack(BossPartyText.BossPartyMoreKeysPacksText t) {
                super(t);
            }
        }

        public static class BossRewardByPoint extends RewardByPoint {
            public final String id;

            public BossRewardByPoint(BossPartyText.BossPartyRewardByPointText t) {
                super(t);
                this.id = t.id.intern();
            }
        }

        public final BossLevelExtra[] levels;
        public final SimpleSecureInt[] regenKeys;
        public final SimpleSecureInt loseCooldown;
        public final KeysPack[] keysPacks;
        public final QuickPassPack[] quickPassPacks;
        public final BossRewardByPoint[][] additionalRewardByPoints;
        public final HeroesShop heroesShop ;

        public BossParty(BossPartyText t, FileHandleResolver resolver, Json json) {
            this.levels = new BossLevelExtra[t.levels.length];
            for (int i = 0, len = this.levels.length; i < len; i++) {
                this.levels[i] = new BossLevelExtra(t.levels[i]);
            }
            // One SimpleSecureInt per entry of keys_regen_each_x_hours, in file order.
            this.regenKeys = new SimpleSecureInt[t.keys_regen_each_x_hours.length];
            for (int i = 0, len = this.regenKeys.length; i < len; i++) {
                this.regenKeys[i] = new SimpleSecureInt(t.keys_regen_each_x_hours[i]);
            }
            this.loseCooldown = new SimpleSecureInt(t.lose_cooldown);
            this.keysPacks = new KeysPack[t.keys_packs.length];
            for (int i = 0, len = this.keysPacks.length; i < len; i++) {
                this.keysPacks[i] = new KeysPack(t.keys_packs[i]);
            }
            this.quickPassPacks = new QuickPassPack[t.quick_pass_packs.length];
            for (int i = 0, len = this.quickPassPacks.length; i < len; i++) {
                this.quickPassPacks[i] = new QuickPassPack(t.quick_pass_packs[i]);
            }
            // Index 0 holds the base reward list, the rest the additional lists.
            this.additionalRewardByPoints = new BossRewardByPoint[(t.additional_reward_by_points_lists != null ? t.additional_reward_by_points_lists.length : 0) + 1][];
            for (int i = 0, len = this.additionalRewardByPoints.length; i < len; i++) {
                BossPartyText.BossPartyRewardByPointText[] ts = (i == 0 ? t.reward_by_points : t.additional_reward_by_points_lists[i - 1]);
                this.additionalRewardByPoints[i] = new BossRewardByPoint[ts.length];
                for (int j = 0, len2 = this.additionalRewardByPoints[i].length; j < len2; j++) {
                    this.additionalRewardByPoints[i][j] = new BossRewardByPoint(ts[j]);
                }
            }
            // The heroes shop lives in its own file named by boss_party_heroes_shop and is parsed
            // here.
            BossPartyText.BossPartyHeroesShopText text = json.fromJson(BossPartyText.BossPartyHeroesShopText.class,
                    resolver.resolve(t.boss_party_heroes_shop));
            this.heroesShop = new HeroesShop(text);
        }

        /**
         * A linear scan that compares each pack's id with the argument; null when nothing matches.
         */
        public KeysPack findKeysPack(String pack) {
            for (int i = 0, len = this.keysPacks.length; i < len; i++) {
                if (this.keysPacks[i].pack.equals(pack)) {
                    return this.keysPacks[i];
                }
            }
            return null;
        }

        public static class HeroesShop {
            public static class HeroesShopItem {
                public final String lid;
                public final String hero;
                public final SecureFloat cash;

                public HeroesShopItem(BossPartyText.BossPartyHeroesShopText.BossPartyHeroesShopItemText t) {
                    this.lid = t.lid;
                    this.hero = t.hero;
                    this.cash = new SecureFloat(t.cash);
                }
            }

            public final SecureInt totalOrderIds;
            public HeroesShopItem[] items;
            public HashMap<String, HeroesShopItem> itemsById;

            /**
             * Items are kept in file order and by lid; total_order_ids_to_show is wrapped in a
             * SecureInt.
             */
            public HeroesShop(BossPartyText.BossPartyHeroesShopText t) {
                this.totalOrderIds = new SecureInt(t.total_order_ids_to_show);
                this.items = new HeroesShopItem[t.list.length];
                this.itemsById = new HashMap<String, HeroesShopItem>();
                for (int i = 0; i < t.list.length; i++) {
                    this.items[i] = new HeroesShopItem(t.list[i]);
                    this.itemsById.put(this.items[i].lid, this.items[i]);
                }
            }
        }
    }

    public static class SuperBosses {
        public static class SuperBoss {
            public final String lid;
            public final boolean enable;
            public final Condition fightCondition;
            public final String bossLevel;
            public final boolean[] openDaysOfWeek;
            public final TimeRange[] openTimeRanges;
            public final ResourcePointer chooserBackground;
            public final int chooserBackgroundBorderX;
            public final int chooserBackgroundBorderY;
            public final ResourcePointer background;
            public final ResourcePointer effect;
            public final ResourcePointer fightNormal;
            public final ResourcePointer fightDown;
            public final ResourcePointer fightDisable;
            public final boolean useCustomUiPosition;
            public final SecureInt maxAttemptsPerDay;

            public SuperBoss(FileHandleResolver resolver, Json json, SuperBossesText.SuperBossText t) {
                this.lid = t.lid.intern();
                this.enable = t.enable;
                // The fight condition is optional; the boss level id is mandatory and interned.
                this.fightCondition = t.fight_condition != null ? new Condition(t.fight_condition) : null;
                this.bossLevel = t.boss_level.intern();
                this.openDaysOfWeek = t.open_days_of_week;
                // Days of the week must come as exactly seven flags; any other length throws.
                if (this.openDaysOfWeek.length != 7) {
                    throw new RuntimeException("Open days in week must have 7 elements");
                }
                this.openTimeRanges = new TimeRange[t.open_time_ranges.length];
                for (int i = 0, len = this.openTimeRanges.length; i < len; i++) {
                    this.openTimeRanges[i] = new TimeRange(t.open_time_ranges[i]);
                }
                this.chooserBackground = loadCharacter(t.chooser_background);
                this.chooserBackgroundBorderX = t.chooser_background_border_x;
                this.chooserBackgroundBorderY = t.chooser_background_border_y;
                this.background = t.background != null ? loadCharacter(t.background) : null;
                // The effect is a particle effect pool pointer; the other optional visuals are
                // texture pointers and stay null when missing.
                this.effect = t.effect != null ? loadParticleEffect(t.effect) : null;
                this.fightNormal = t.fight_normal != null ? loadCharacter(t.fight_normal) : null;
                this.fightDown = t.fight_down != null ? loadCharacter(t.fight_down) : null;
                this.fightDisable = t.fight_disable != null ? loadCharacter(t.fight_disable) : null;
                this.useCustomUiPosition = t.use_custom_ui_position;
                this.maxAttemptsPerDay = new SecureInt(t.max_attempts_per_day);
            }
        }

        public final SuperBoss[] bosses;
        public final ResourcePointer comingSoonBackground;

        public SuperBosses(FileHandleResolver resolver, Json json, SuperBossesText t) {
            this.bosses = new SuperBoss[t.bosses.length];
            for (int i = 0, len = this.bosses.length; i < len; i++) {
                this.bosses[i] = new SuperBoss(resolver, json, t.bosses[i]);
            }
            this.comingSoonBackground = t.coming_soon_background != null ? loadCharacter(t.coming_soon_background) : null;
        }
    }

    public static class GachaCollection {
        /**
         * One collectible stack that gives a hero, unit or equipment and may require other items;
         * stacks sort by sortWeight, which callers set after construction.
         */
        public static class GachaCollectionStack implements Comparable<GachaCollectionStack> {
            public final int index;
            public final String lid;
            public final String hero;
            public final String unit;
            public final String equipment;
            public final String requireHero;
            public final String requireUnit;
            public final SecureInt requireUnitAmount;
            public final String requireEquipment;
            public final SecureInt requireEquipmentAmount;

            public final String[] requireEquipments;
            public final SecureInt[] requireEquipmentsAmounts;
            public final PriceData price;

            public float sortWeight;

            public final String heroKey;
            public final String equipmentKey;
            public final String unitKey;
            public final String requireHeroKey;
            public final String requireEquipmentKey;
            public final String requireUnitKey;
            public final String[] requireEquipmentsKeys;

            public GachaCollectionStack(int index, GachaCollectionText.GachaStackText t) {
                this.index = index;
                this.lid = t.lid.intern();
                this.hero = t.hero != null ? t.hero.intern() : null;
                this.unit = t.unit != null ? t.unit.intern() : null;
                this.equipment = t.equipment != null ? t.equipment.intern() : null;
                this.requireHero = t.require_hero != null ? t.require_hero.intern() : null;
                this.requireUnit = t.require_unit != null ? t.require_unit.intern() : null;
                // A missing amount becomes 0, and a required unit with an amount of 0 or less
                // throws; the same rule applies to the required equipment below.
                this.requireUnitAmount = new SecureInt(t.require_unit_amount != null ?
                        t.require_unit_amount : 0);
                if (this.requireUnit != null && this.requireUnitAmount.reveal() <= 0) {
                    throw new RuntimeException("Require unit but have no amount");
                }
                this.requireEquipment = t.require_equipment != null ? t.require_equipment.intern() : null;
                this.requireEquipmentAmount = new SecureInt(t.require_equipment_amount != null ?
                        t.require_equipment_amount : 0);
                if (this.requireEquipment != null && this.requireEquipmentAmount.reveal() <= 0) {
                    throw new RuntimeException("Require equipment but have no amount");
                }
                // require_equipments and require_equipments_amount are parallel arrays; the
                // amounts array must be at least as long as the ids array.
                if (t.require_equipments != null) {
                    this.requireEquipments = new String[t.require_equipments.length];
                    this.requireEquipmentsAmounts = new SecureInt[t.require_equipments.length];
                    for (int i = 0, len = this.requireEquipments.length; i < len; i++) {
                        this.requireEquipments[i] = t.require_equipments[i].intern();
                        this.requireEquipmentsAmounts[i] = new SecureInt(t.require_equipments_amount[i]);
                    }
                } else {
                    this.requireEquipments = null;
                    this.requireEquipmentsAmounts = null;
                }
                this.price = t.price != null ? new PriceData(t.price) : null;
                this.sortWeight = 0;

                // Reversed copies of every id are stored for CheckHashUtils checks; null ids are
                // passed to the reverse helpers as they are.
                this.heroKey = CheckHashUtils.reverse(this.hero);
                this.equipmentKey = CheckHashUtils.reverse(this.equipment);
                this.unitKey = CheckHashUtils.reverse(this.unit);
                this.requireHeroKey = CheckHashUtils.reverse(this.requireHero);
                this.requireEquipmentKey = CheckHashUtils.reverse(this.requireEquipment);
                this.requireUnitKey = CheckHashUtils.reverse(this.requireUnit);
                this.requireEquipmentsKeys = CheckHashUtils.reverseAll(this.requireEquipments);
            }

            @Override
            public int compareTo(GachaCollectionStack o) {
                int c = Float.compare(o.sortWeight, this.sortWeight);
                if (c == 0) c = o.index - this.index;
                return c;
            }
        }

        public static class GachaCollectionTab {
            public final String name;
            public final Condition conditionToSee;
            public final String[] list;
            /**
             * The name is localized, the condition is optional and the list of stack ids is
             * interned in place.
             */
            public GachaCollectionTab(GachaCollectionText.GachaCollectionTabText t) {
                this.name = localize(t.name);
                this.conditionToSee = t.condition_to_see != null ? new Condition(t.condition_to_see) : null;
                this.list = internStrings(t.list);
            }

        }

        public final GachaCollectionStack[] all;
        public final HashMap<String, GachaCollectionStack> byId;

        public final GachaCollectionTab[] tabs;
        /**
         * Each stack's position in the all array becomes its index, so the file order decides ties
         * in compareTo.
         */
        public GachaCollection(GachaCollectionText t) {
            this.all = new GachaCollectionStack[t.all.length];
            this.byId = new HashMap<String, GachaCollectionStack>();
            for (int i = 0, len = this.all.length; i < len; i++) {
                this.all[i] = new GachaCollectionStack(i, t.all[i]);
                this.byId.put(this.all[i].lid, this.all[i]);
            }
            this.tabs = new GachaCollectionTab[t.tabs.length];
            for (int i = 0, len = this.tabs.length; i < len; i++) {
                this.tabs[i] = new GachaCollectionTab(t.tabs[i]);
            }
        }

        /**
         * A map lookup by lid; null when no stack has it.
         */
        public GachaCollectionStack findStack(String lid) {
            return this.byId.get(lid);
        }
    }

    public static class Gacha {

        public static class GachaPack {
            public final String pid;
            public final String name;
            public final String description;
            public final int quantity;
            public final int minItemWeight;
            public final int firstOpenGoodItems;
            public final int goodItemMinWeight;
            public final int ensureGoodItems;
            public final int badOpenCountToGetGoodItem;
            public final int freeOpenInterval;
            public final boolean freeOpenAtFirstTime;
            public final int maxFreeOpenPerDay;
            public final PriceData price;
            public final PriceData fastPrice;
            public final int multipleTimes;

            /**
             * The price is mandatory while the fast price is optional; the remaining fields are
             * copied as they are.
             */
            public GachaPack(GachaText.GachaPackText t) {
                this.pid = t.pid.intern();
                this.name = localize(t.name);
                this.description = localize(t.description);
                this.quantity = t.quantity;
                this.minItemWeight = t.min_item_weight;
                this.firstOpenGoodItems = t.first_open_good_items;
                this.goodItemMinWeight = t.good_item_min_weight;
                this.ensureGoodItems = t.ensure_good_items;
                this.badOpenCountToGetGoodItem = t.bad_open_count_to_get_good_item;
                this.freeOpenInterval = t.free_open_interval;
                this.freeOpenAtFirstTime = t.free_open_at_first_time;
                this.maxFreeOpenPerDay = t.max_free_open_per_day;
                this.price = new PriceData(t.price);
                this.fastPrice = t.fast_price != null ? new PriceData(t.fast_price) : null;
                this.multipleTimes = t.multiple_times;
            }
        }

        public static class GachaItem {
            public final String hero;
            public final String unit;
            public final String equipment;
            public final int weight;
            public final int minPackQuantityToGet;

            /**
             * Each item gives a hero, unit or equipment; the weight also sets the range's tier
             * count.
             */
            public GachaItem(GachaText.GachaItemText t) {
                this.hero = t.hero != null ? t.hero.intern() : null;
                this.unit = t.unit != null ? t.unit.intern() : null;
                this.equipment = t.equipment != null ? t.equipment.intern() : null;
                this.weight = t.weight;
                this.minPackQuantityToGet = t.min_pack_quantity_to_get;
            }
        }

        public static class GachaRange {

            public final String lid;
            public final String name;
            public final String description;
            public final Condition conditionToSee;
            public final GachaPack[] packs;
            public final GachaItem[] items;
            public final int tierCount;

            public GachaRange(GachaText.GachaRangeText t) {
                this.lid = t.lid.intern();
                this.name = localize(t.name);
                this.description = localize(t.description);
                this.conditionToSee = t.condition_to_see != null ? new Condition(t.condition_to_see) : null;
                this.packs = new GachaPack[t.packs.length];
                for (int i = 0, len = this.packs.length; i < len; i++) {
                    this.packs[i] = new GachaPack(t.packs[i]);
                }
                this.items = new GachaItem[t.items.length];
                int maxWeight = 0;
                // tierCount is the highest item weight plus one: weights 0, 2 and 1 give 3, and no
                // items or only non-positive weights give 1.
                for (int i = 0, len = this.items.length; i < len; i++) {
                    this.items[i] = new GachaItem(t.items[i]);
                    if (this.items[i].weight > maxWeight) maxWeight = this.items[i].weight;
                }
                this.tierCount = maxWeight + 1;
            }

        }

        public final GachaRange[] ranges;

        public Gacha(GachaText t) {
            this.ranges = new GachaRange[t.ranges.length];
            for (int i = 0, len = this.ranges.length; i < len; i++) {
                this.ranges[i] = new GachaRange(t.ranges[i]);
            }
        }

        /**
         * A linear scan by lid over the ranges in file order; null when nothing matches.
         */
        public GachaRange findRange(String lid) {
            for (int i = 0, len = this.ranges.length; i < len; i++) {
                if (this.ranges[i].lid.equals(lid)) {
                    return this.ranges[i];
                }
            }
            return null;
        }
    }

    /* ============================ NATION WAR ======================================= */
    public static class NationWar {

        public final NationWarCity[] cities;
        public final AttackDefend.MaxPointGain[] maxPointGainByPlace;
        public final ResourcePointer[] backgrounds;
        public final NwGuardian[] guardians;
        public final boolean allowGuardianInAttackMode;
        public final boolean[] allowGuardianCities;

        /**
         * Backgrounds, cities and guardians are mandatory arrays; the max point gain list is
         * optional.
         */
        public NationWar(FileHandleResolver resolver, Json json,
                NationWarText text) {
            this.backgrounds = new ResourcePointer[text.background.length];
            for (int i = 0, n = backgrounds.length; i < n; i++) {
                this.backgrounds[i] = loadCharacter(text.background[i]);
            }

            this.cities = new NationWarCity[text.cities.length];
            for (int i = 0, n = cities.length; i < n; i++) {
                this.cities[i] = new NationWarCity(text.cities[i]);
            }

            if (text.max_point_gain_by_places != null) {
                this.maxPointGainByPlace = new AttackDefend.MaxPointGain[text.max_point_gain_by_places.length];
                for (int i = 0; i < maxPointGainByPlace.length; i++) {
                    maxPointGainByPlace[i] = new AttackDefend.MaxPointGain(
                            text.max_point_gain_by_places[i]);
                }
            } else {
                this.maxPointGainByPlace = null;
            }

            this.guardians = new NwGuardian[text.guardians.length];
            for (int i = 0; i < guardians.length; i++) {
                guardians[i] = new NwGuardian(text.guardians[i]);
            }

            this.allowGuardianInAttackMode = text.allow_guardian_in_attack_mode;

            // One flag per city, taken from the file by position and padded with false; for four
            // cities and flags [true, false] it becomes [true, false, false, false].
            this.allowGuardianCities = new boolean[cities.length];
            for (int i = 0; i < allowGuardianCities.length; i++) {
                if (text.allow_guardian_cities != null
                        && i < text.allow_guardian_cities.length) {
                    this.allowGuardianCities[i] = text.allow_guardian_cities[i];
                } else {
                    this.allowGuardianCities[i] = false;
                }
            }
        }

        public static class NwGuardian {
            public final String lid;
            public final float uiScale;
            public final boolean isHero;
            public final float uiDeltaX;
            public final float uiDeltaY;
            public final SimpleSecureInt point;
            public final AiType aiType;

            /**
             * The point value is wrapped in a SimpleSecureInt; the other fields are copied as
             * read.
             */
            public NwGuardian(NwGuardianText text) {
                this.lid = text.lid;
                this.uiScale = text.ui_scale;
                this.isHero = text.is_hero;
                this.uiDeltaX = text.ui_delta_x;
                this.uiDeltaY = text.ui_delta_y;
                this.point = new SimpleSecureInt(text.point);
                this.aiType = text.ai_type;
            }
        }

        public static class NationWarCity {
            public final int id;
            public final String baseName;
            public final String name;
            public final boolean open;
            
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
            
            public final float posX, posY;
            public final float nameDy;
            public final float firstPlaceDx;
            public final float firstPlaceDy;

            public NationWarCity(NationWarCityText text) {
                this.id = text.id;
                this.baseName = text.base_name;
                this.name = text.name;
                this.open = text.open;
                
                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.floorClosed = text.floor_closed;
                for (int i = 0; i < floorClosed.length; i++) {
                    floorClosed[i] = floorClosed[i] - 1;
                }
                this.floorClosedTime = text.floor_closed_time;
                this.floorClosedLoop = text.floor_closed_loop;

                this.floorOpen = text.floor_open;
                for (int i = 0; i < floorOpen.length; i++) {
                    floorOpen[i] = floorOpen[i] - 1;
                }
                this.floorOpenTime = text.floor_open_time;
                this.floorOpenLoop = text.floor_open_loop;

                this.floorPressed = text.floor_pressed;
                for (int i = 0; i < floorPressed.length; i++) {
                    floorPressed[i] = floorPressed[i] - 1;
                }
                this.floorPressedTime = text.floor_pressed_time;
                this.floorPressedLoop = text.floor_pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;

                this.firstPlaceDx = text.first_place_dx;
                this.firstPlaceDy = text.first_place_dy;
            }
        }
    }

    /* ============================ ATTACK DEFEND ======================================= */
    public static class AttackDefend {
        public final int attacksPerDay;
        public final SimpleSecureInt battleDuration;
        public final SimpleSecureInt maxBoostDuration;

        public final float[] reviveDefenderHeroMaxDelays;
        public final float[] reviveDefenderHeroMinDelays;

        public final RankReward[] rewardFirstReachPlaces;
        public final MaxPointGain[] maxPointGainByPlace;
        public final SimpleSecureInt[] oneMoreAttackGemsPrices;
        public final Reward attackWinReward;
        public final ResourcePointer[] sky;
        public final ResourcePointer[] background;
        public final ResourcePointer island;
        public final AdRegion[] regions;
        public final AdShop shop;
        public final AdAttackShop attackShop;
        public final TowerEntry tower;

        /**
         * Reads one arena mode: attack limits, the optional tower and attack shop files, prices,
         * rewards, visuals, regions, the shop file and the optional point caps.
         */
        public AttackDefend(FileHandleResolver resolver, Json json,
                AttackDefendText text) {
            this.attacksPerDay = text.attacks_per_day;
            this.battleDuration = new SimpleSecureInt(text.battle_duration);
            this.maxBoostDuration = text.max_boost_duration != null ? new SimpleSecureInt(text.max_boost_duration) : null;

            this.reviveDefenderHeroMaxDelays = text.revive_defender_hero_max_delays;
            this.reviveDefenderHeroMinDelays = text.revive_defender_hero_min_delays;


            // The two revive delay arrays must both be missing or both be present with equal
            // length; max [1, 2] with min null throws, and lengths 2 and 3 throw too.
            if ((reviveDefenderHeroMinDelays != null || reviveDefenderHeroMaxDelays != null)
                    && (reviveDefenderHeroMaxDelays == null || reviveDefenderHeroMinDelays == null)
                    || (reviveDefenderHeroMaxDelays != null
                    && reviveDefenderHeroMinDelays != null
                    && reviveDefenderHeroMaxDelays.length != reviveDefenderHeroMinDelays.length
            )) {
                throw new RuntimeException("revive defender hero max and min delays must be same size or both null");
            }

            // The tower is optional; its constructor may parse its details at once when it matches
            // the profile's current hero.
            this.tower = text.tower != null ? new TowerEntry(resolver, json, text.tower) : null;

            this.attackShop = text.attack_shop != null ? new AdAttackShop(json
                    .fromJson(AdAttackShopText.class,
                            resolver.resolve(text.attack_shop))) : null;

            this.oneMoreAttackGemsPrices = new SimpleSecureInt[text.one_more_attack_gems_prices.length];
            for (int i = 0, n = oneMoreAttackGemsPrices.length; i < n; i++) {
                this.oneMoreAttackGemsPrices[i] = new SimpleSecureInt(text.one_more_attack_gems_prices[i]);
            }

            this.attackWinReward = new Reward(text.attack_win_reward);

            this.rewardFirstReachPlaces = new RankReward[text.reward_first_reach_places.length];
            for (int i = 0, n = rewardFirstReachPlaces.length; i < n; i++) {
                this.rewardFirstReachPlaces[i] = new RankReward(
                        text.reward_first_reach_places[i]);
            }

            this.sky = new ResourcePointer[text.sky.length];
            for (int i = 0, n = sky.length; i < n; i++) {
                this.sky[i] = loadCharacter(text.sky[i]);
            }

            this.background = new ResourcePointer[text.background.length];
            for (int i = 0, n = background.length; i < n; i++) {
                this.background[i] = loadCharacter(text.background[i]);
            }

            // The island texture is set only when island2024 is present and not empty; otherwise
            // it is null.
            this.island = (text.island2024 != null && !text.island2024.isEmpty()) ? loadCharacter(text.island2024) : null;

            this.regions = new AdRegion[text.regions.length];
            for (int i = 0, n = regions.length; i < n; i++) {
                this.regions[i] = new AdRegion(text.regions[i]);
            }

            // The shop is read from its own file named by text.shop.
            this.shop = new AdShop(json.fromJson(AdShopText.class,
                    resolver.resolve(text.shop)));

            if (text.max_point_gain_by_places != null) {
                this.maxPointGainByPlace = new MaxPointGain[text.max_point_gain_by_places.length];
                for (int i = 0; i < maxPointGainByPlace.length; i++) {
                    maxPointGainByPlace[i] = new MaxPointGain(
                            text.max_point_gain_by_places[i]);
                }
            } else {
                this.maxPointGainByPlace = null;
            }
        }

        public static class AdRegion {
            public final int id;
            public final String name;
            public final ResourcePointer icon;
            public final boolean open;
            public final String closedReason;
            public final Condition conditionToJoin;
            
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

            public final float posX, posY;
            public final float nameDy;
            public final float firstPlaceDx;
            public final float firstPlaceDy;
            
            public final SecureInt highestHeroBorderLevel;
            public final SecureInt lowestHeroBorderLevel;
            public final SecureInt pvMaxHero;

            public AdRegion(AdRegionText text) {
                this.id = text.id;
                this.name = localize(text.name);
                this.icon = loadCharacter(text.icon);
                this.open = text.open;
                this.closedReason = localize(text.closed_reason);
                
                // The join condition is optional; the name and closed reason are localized.
                this.conditionToJoin = text.condition_to_join != null ? new Condition(
                        text.condition_to_join) : null;

                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.floorClosed = text.floor_closed;
                for (int i = 0; i < floorClosed.length; i++) {
                    floorClosed[i] = floorClosed[i] - 1;
                }
                this.floorClosedTime = text.floor_closed_time;
                this.floorClosedLoop = text.floor_closed_loop;

                this.floorOpen = text.floor_open;
                for (int i = 0; i < floorOpen.length; i++) {
                    floorOpen[i] = floorOpen[i] - 1;
                }
                this.floorOpenTime = text.floor_open_time;
                this.floorOpenLoop = text.floor_open_loop;

                this.floorPressed = text.floor_pressed;
                for (int i = 0; i < floorPressed.length; i++) {
                    floorPressed[i] = floorPressed[i] - 1;
                }
                this.floorPressedTime = text.floor_pressed_time;
                this.floorPressedLoop = text.floor_pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;

                this.firstPlaceDx = text.first_place_dx;
                this.firstPlaceDy = text.first_place_dy;

                // The border level limits and the hero cap are wrapped in SecureInt.
                this.highestHeroBorderLevel = new SecureInt(text.highest_hero_border_level);
                this.lowestHeroBorderLevel = new SecureInt(text.lowest_hero_border_level);
                this.pvMaxHero = new SecureInt(text.pv_max_hero);
            }
        }

        public static class AdShop {
            public final int amount;
            public final SimpleSecureInt autoRefreshInterval;
            public final SimpleSecureInt[] refreshGemsPrices;

            public final SimpleSecureFloat priceRatio;
            public final String[] heroes;
            public final String[] units;
            public final String[] equipments;
            
            public final String[] rareEquipments;
            public final int amountRareEquipmentsToShow;
            public final boolean showRareEquipsIfOwned;

            public final ResourcePointer spriteSheet;
            public final int[] split;
            
            public final int[] normal;
            public final float normalTime;
            public final boolean normalLoop;
            
            public final int[] pressed;
            public final float pressedTime;
            public final boolean pressedLoop;

            public final float posX, posY;
            public final float nameDy;

            public AdShop(AdShopText text) {
                this.amount = text.amount;
                this.autoRefreshInterval = new SimpleSecureInt(text.auto_refresh_interval);

                // One gem price per refresh, in file order.
                this.refreshGemsPrices = new SimpleSecureInt[text.refresh_gems_prices.length];
                for (int i = 0, n = refreshGemsPrices.length; i < n; i++) {
                    this.refreshGemsPrices[i] = new SimpleSecureInt(text.refresh_gems_prices[i]);
                }

                this.priceRatio = new SimpleSecureFloat(text.price_ratio);
                // The id arrays are interned in place and may be null when the file omits them.
                this.heroes = internStrings(text.heroes);
                this.units = internStrings(text.units);
                this.equipments = internStrings(text.equipments);

                this.rareEquipments = internStrings(text.rare_equipments);
                this.amountRareEquipmentsToShow = text.amount_rare_equipments_to_show;
                this.showRareEquipsIfOwned = text.show_rare_equips_if_owned;

                this.spriteSheet = loadCharacter(text.sprite_sheet);
                this.split = text.split;
                
                // frame indices are shifted down by one in place
                this.normal = text.normal;
                // Unlike AdRegion, missing normal or pressed frame arrays are allowed and stay
                // null; present ones are shifted down by one in place.
                if (normal != null) {
                    for (int i = 0, n = normal.length; i < n; i++) {
                        normal[i] = normal[i] - 1;
                    }
                }
                this.normalTime = text.normal_time;
                this.normalLoop = text.normal_loop;
                
                this.pressed = text.pressed;
                if (pressed != null) {
                    for (int i = 0, n = pressed.length; i < n; i++) {
                        pressed[i] = pressed[i] - 1;
                    }
                }
                this.pressedTime = text.pressed_time;
                this.pressedLoop = text.pressed_loop;
                
                this.posX = text.x;
                this.posY = text.y;
                this.nameDy = text.name_dy;
            }
        }
        
        public static class AdAttackShop {
            public final int amount;
            public final int maxSlots;
            public final SimpleSecureInt autoRefreshInterval;
            public final SimpleSecureInt[] refreshGemsPrices;
            public final float priceRatio;
            public final String[] units;
            public final String[] equipments;

            /**
             * The attack shop reads its own file; its price ratio is a plain float.
             */
            public AdAttackShop(AdAttackShopText text) {
                this.amount = text.amount;
                this.maxSlots = text.max_slots;
                this.autoRefreshInterval = new SimpleSecureInt(text.auto_refresh_interval);
                this.refreshGemsPrices = new SimpleSecureInt[text.refresh_gems_prices.length];
                for (int i = 0, n = refreshGemsPrices.length; i < n; i++) {
                    this.refreshGemsPrices[i] = new SimpleSecureInt(text.refresh_gems_prices[i]);
                }
                
                this.priceRatio = text.price_ratio;
                this.units = internStrings(text.units);
                this.equipments = internStrings(text.equipments);
            }
        }

        public static class MaxPointGain {
            public final Integer[] rankRange;
            public final Integer point;

            /**
             * A null text gives a MaxPointGain with null rankRange and point; otherwise the rank
             * range is copied into a new array.
             */
            public MaxPointGain(MaxPointGainByPlaceText text) {
                if (text != null) {
                    this.rankRange = new Integer[text.rank_range.length];
                    for (int i = 0; i < rankRange.length; i++) {
                        this.rankRange[i] = text.rank_range[i];
                    }

                    this.point = text.point;
                } else {
                    this.rankRange = null;
                    this.point = null;
                }
            }
        }

    }

    /**
     * Settings for island farming and robbing, copied from one file; the per-farm arrays share one
     * index per farm.
     */
    public static class IslandFarmRobSettings {
        public final float winRatioWhenBalance;
        public final float differentWinRatio;
        public final float maxWinPercent;
        public final float minWinPercent;
        public final int minBattleDuration;
        public final int maxBattleDuration;
        public final int xForRewardEachXWin;
        public final int[] farmDurations;
        public final float goldMultiplierForFarmerHero;
        public final int[] robsEachFarm;
        public final int[]  maxNormalRobsEachFarm;
        public final int playersEachFindToRob;
        public final float robGoldRatio;
        public final float chanceToRobGems;
        public final float robGemsRatio;
        public final float chanceToRobTickets;
        public final float robTicketsRatio;
        public final float chanceToRobEquipments;
        public final int robMaxEquipments;
        public final float chanceToRobUnits;
        public final int robMaxUnits;
        public final float robWinRatioWhenBalance;
        public final float robDifferentWinRatio ;
        public final float robDecreaseWinPercentEachNonNormalRob;
        public final float robMinWinPercent;
        public final float robMaxWinPercent;

        /**
         * The float and int settings are copied as read; only the lengths of the three per-farm
         * arrays are checked.
         */
        public IslandFarmRobSettings(IslandFarmRobText text) {
            this.winRatioWhenBalance = text.win_ratio_when_balance;
            this.differentWinRatio = text.different_win_ratio;
            this.maxWinPercent = text.max_win_percent;
            this.minWinPercent = text.min_win_percent;
            this.minBattleDuration = text.min_battle_duration;
            this.maxBattleDuration = text.max_battle_duration;
            this.xForRewardEachXWin = text.x_for_reward_each_x_win;
            this.farmDurations = text.farm_durations;
            this.goldMultiplierForFarmerHero = text.gold_multipler_for_farmer_hero_from_final_reward;

            this.robsEachFarm = text.robs_each_farm;
            this.maxNormalRobsEachFarm = text.max_normal_robs_each_farm;

            // the per-farm arrays must all have the same length, otherwise the game quits
            if (robsEachFarm.length != farmDurations.length ||
                    maxNormalRobsEachFarm.length != robsEachFarm.length) {
                System.out.println("examplestudio DynamicIndex ============================== ");
                System.exit(0);
            }

            this.playersEachFindToRob = text.players_each_find_to_rob;
            this.robGoldRatio = text.rob_gold_ratio_from_remain_reward;

            this.chanceToRobGems = text.chance_to_rob_gems;
            this.robGemsRatio = text.rob_gems_ratio_from_remain_reward;

            this.chanceToRobTickets = text.chance_to_rob_tickets;
            this.robTicketsRatio = text.rob_tickets_ratio_from_remain_reward;

            this.chanceToRobEquipments = text.chance_to_rob_equipments;
            this.robMaxEquipments = text.rob_max_equipments;

            this.chanceToRobUnits = text.chance_to_rob_units;
            this.robMaxUnits = text.rob_max_units;

            this.robWinRatioWhenBalance = text.rob_win_ratio_when_balance;
            this.robDifferentWinRatio = text.rob_different_win_ratio;
            this.robDecreaseWinPercentEachNonNormalRob = text.rob_decrease_win_percent_each_non_normal_rob;
            this.robMinWinPercent = text.rob_min_win_percent;
            this.robMaxWinPercent = text.rob_max_win_percent;
        }
    }

    public static class IslandEntry extends CommonEntry {
        public final int islandNumber;
        public final IslandDetails details;

        /**
         * The island number is taken from the lid, and the island's details file is parsed at
         * once.
         */
        public IslandEntry(FileHandleResolver resolver, Json json, IslandText text) {
            super(text);

            {
                // the island number is the three digits starting at the first '0' of the lid
                int start = this.lid.indexOf('0');
                int end = start + 3;
                this.islandNumber = Integer.parseInt(this.lid.substring(start,
                        end));
            }

            this.details = new IslandDetails(json.fromJson(
                    IslandDetailsText.class,
                    resolver.resolve(text.details)));
        }

        public static class IslandEnhanceLevel {
            public final float percent;
            public final int ticketPerHour;

            /**
             * percent and ticket_per_hour are copied as read, one object per enhancement level.
             */
            public IslandEnhanceLevel(IslandEnhanceLevelText text) {
                this.percent = text.percent;
                this.ticketPerHour = text.ticket_per_hour;
            }
        }

        public static class IslandDetails {
            public final int defense;
            public final Reward rewardEachXWin;
            public final Reward reward;
            public final Drop[] drops;
            public final IslandEnhanceLevel[] productivityEnhanceLevels;
            public final IslandEnhanceLevel[] invisibilityEnhanceLevels;
            public final PriceData[] pricesToFindPlayersToRob;

            /**
             * Both rewards are mandatory, and drops is null when missing or empty; the enhancement
             * and price arrays are required.
             */
            public IslandDetails(IslandDetailsText text) {
                this.defense = text.defense;
                this.rewardEachXWin = new Reward(text.reward_each_x_win);
                this.reward = new Reward(text.reward);
                if (text.drops != null && text.drops.length > 0) {
                    this.drops = new Drop[text.drops.length];
                    for (int i = 0, n = drops.length; i < n; i++) {
                        this.drops[i] = new Drop(text.drops[i]);
                    }
                } else {
                    this.drops = null;
                }

                this.productivityEnhanceLevels = new IslandEnhanceLevel[text.productivity_enhance_levels.length];
                for (int i = 0, n = productivityEnhanceLevels.length; i < n; i++) {
                    this.productivityEnhanceLevels[i] = new IslandEnhanceLevel(text.productivity_enhance_levels[i]);
                }
                this.invisibilityEnhanceLevels = new IslandEnhanceLevel[text.invisibility_enhance_levels.length];
                for (int i = 0, n = invisibilityEnhanceLevels.length; i < n; i++) {
                    this.invisibilityEnhanceLevels[i] = new IslandEnhanceLevel(text.invisibility_enhance_levels[i]);
                }

                this.pricesToFindPlayersToRob = new PriceData[text.prices_to_find_players_to_rob.length];
                for (int i = 0, n = pricesToFindPlayersToRob.length; i < n; i++) {
                    this.pricesToFindPlayersToRob[i] = new PriceData(text.prices_to_find_players_to_rob[i]);
                }
            }
        }
    }

    public static class Drop {
        public final String equipment;
        public final float percent;
        public final int firstDropMaxMissCount;
        public final Condition conditionToSee;
        public final String equipmentKey;

        /**
         * The equipment id is mandatory and interned, and its reversed copy is kept for
         * CheckHashUtils checks.
         */
        public Drop(DropText text) {
            this.equipment = text.equipment.intern();
            this.percent = text.percent;
            this.firstDropMaxMissCount = text.first_drop_max_miss_count;
            this.conditionToSee = text.condition_to_see != null ? new Condition(
                    text.condition_to_see) : null;
            this.equipmentKey = CheckHashUtils.reverse(equipment);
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

			/**
			 * Each entry's lid is interned, its icon becomes a texture pointer and its gem reward
			 * a SimpleSecureInt; the store links are copied as read.
			 */
			public CrossPromotionEntry(CrossPromotionText.EntryText dat) {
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

			/**
			 * content is null when missing, and contentsGacha is null when the list is missing or
			 * empty, so a pack can carry either kind of reward.
			 */
			public IapAdsPack(IapAdsText.IapAdsPackText dat) {
				lid = dat.lid.intern();
				cash = dat.cash;
				content = dat.content != null ? new Reward(dat.content) : null;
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
					// A button without a pressed texture reuses the normal pointer for the pressed
					// state.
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
		 * A linear scan by lid; null when nothing matches.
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
		 * MathUtils.random(0, n - 1) is inclusive, so each show can be chosen; with no shows it
		 * returns null.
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

			/**
			 * Both HTTP case and hero lists are optional; the hero arrays are kept as read.
			 */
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
			 * content and condition are mandatory; the gacha content and both HTTP parts are
			 * optional. purchased and purchaseTag start unset and are runtime state that other
			 * code changes.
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

			/**
			 * The package's key is reversed and stored at construction so updateChecksum can check
			 * it later.
			 */
			public CashPackage(CashShopText.CashPackageText dat) {
				this.lid = dat.lid.intern();
				this.name = localize(dat.name);
				this.cash = dat.cash;
				this.value = new PriceData(dat.value);
				this.savePercent = dat.save_percent;
				this.minCashToSee = dat.min_cash_used_to_see;
				// Country codes are copied in file order; a missing list leaves countriesDiscount
				// empty.
				if (dat.countries_discount != null ) {
					for (int i = 0, size = dat.countries_discount.length; i < size; i ++)
						countriesDiscount.add(dat.countries_discount[i]);
				}

				checksum = CheckHashUtils.reverse(getKey());
			}

			/**
			 * Rebuilds the key from the current values and lets CheckHashUtils.verifyReversed
			 * compare it with the key stored at construction.
			 */
			public void updateChecksum (){
				CheckHashUtils.verifyReversed(getKey(), checksum);
			}

			/**
			 * Lid, then stella, gems and gold of the value; for lid "p1" with 0 stella, 100 gems
			 * and 0 gold it gives "p1,0,100,0".
			 */
			public String getKey() {
				return lid + "," + value.stella.reveal() + "," + value.gems.reveal() + "," + value.gold.reveal();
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

		/**
		 * The equipment to find and the campaign level that has it are mandatory and interned; the
		 * reward list is read by rank.
		 */
		public DailyQuest(GlobalDailyQuestText dat) {
			enable = dat.enable;
			description = localize(dat.description);
			openTimeRange = new TimeRange(dat.open_time_range);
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

		/**
		 * Combinations are optional and numbered from 0 in their own list;
		 * complete_level_to_combine is kept as read.
		 */
		public HeroCombination(FileHandleResolver resolver, Json json, HeroCombinationText dat) {
			if (dat.combinations != null) {
				for (int i = 0, size = dat.combinations.length; i < size; i ++) {
					CombinationInfo newOne = new CombinationInfo(resolver, i, json, dat.combinations[i]);
					combinations.add(newOne);
					combinationsById.put(newOne.lid, newOne);
				}
			}
			completeLevelIds = dat.complete_level_to_combine;
		}

		/**
		 * True only when the profile has won every listed level; an empty list gives true, and
		 * Game.profile must be set.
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

		/**
		 * Reads a tower's stats and a table of skills with one row per tower level.
		 */
		public TowerDetails(FileHandleResolver resolver, Json json, TowerDetailsText dat) {
			boostDuration = new SimpleSecureInt(dat.boost_duration);
			boostArmor = new SimpleSecureInt(dat.boost_armor);
			boostDamage = new SimpleSecureInt(dat.boost_damage);
			maxAdPoints = new SimpleSecureInt(dat.max_ad_point_can_hold);

			// health is read through intValue and stored in a SimpleSecureLong.
			health = new SimpleSecureLong(dat.health.intValue());
			armor = new SimpleSecureInt(dat.armor);
			reflectDamageRatio = new SimpleSecureFloat(dat.reflect_damage_ratio);
			mana = new SimpleSecureInt(dat.mana);
			manaRegenSpeed = new SimpleSecureFloat(dat.mana_regen_speed);

			skills = new Skill[dat.skills.length][];
			for (int i = 0, size = skills.length; i < size; i ++) {
				if (dat.skills[i] != null) {
					Skill[] arr = new Skill[dat.skills[i].length];
					for (int j = 0, size2 = arr.length; j < size2; j ++) {
						// A skill at the same position in the previous row offers its Skill2
						// details; Skill uses them only when this skill's own text has no details
						// path.
						Skill2 reSkillDetails = null;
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

			// max_level_for_player is copied; the level increments are converted into
			// SimpleSecureFloat maps.
			maxLevel = dat.max_level_for_player;
			incLevels = toSimpleSecureFloatMaps(dat.inc_levels);
		}

		/**
		 * Levels are 1-based and clamped to the rows: with three rows, level 0 gives row 0 and
		 * level 99 gives row 2.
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

		/**
		 * Builds per-level textures and entities, reusing the previous level's entry when a
		 * level's value is null.
		 */
		public TowerEntry(FileHandleResolver resolver, Json json, TowerText dat) {
			lid = dat.lid.intern();
			name = localize(dat.name);

			// For icons ["a", null, "b"] the array holds the pointers for a, a and b; a null first
			// entry would read index -1 and throw.
			icons = new ResourcePointer[dat.icons.length];
			for (int i = 0, size = icons.length; i < size; i ++) {
				if (dat.icons[i] != null) {
					icons[i] = loadCharacter(dat.icons[i]);
				} else {
					icons[i] = icons[i - 1];
				}
			}
			// Without circle icons the plain icon array itself is reused, so both fields point at
			// one array.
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

			entities = new ResourcePointer[dat.entities.length];
			entityEffects = new ResourcePointer[dat.entities.length];
			// Each entity gets a plain prototype pointer and an EntityPrototype pointer named with
			// "::"; null entries copy both from the previous level.
			for (int i = 0, size = entities.length; i < size; i ++) {
				if (dat.entities[i] != null) {
					entities[i] = new ResourcePointer(ComponentCollectingPrototype.class, dat.entities[i], null, false);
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
		 * The first call parses the details and clears the loader references; later calls return
		 * the cached object.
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
		 * Level is 1-based and clamped to the array, so level 0 gives the first effect and a level
		 * above the count gives the last; the other three getters follow the same rule.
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

	public static class OnlineBotDetails {

		public final AiHero hero;
		public final String cosmetic;
		public final HashMap<String, Integer> upgrades;
		public final String[] equipments;
		public final UnitWave[] waves;
		public final int heroLevel;
		public final String[] unitNames;
		public final int power;

		/**
		 * Reads the AI hero, cosmetic, upgrades, equipment and unit waves, then derives the hero
		 * level and team power.
		 */
		public OnlineBotDetails(OnlineBotDetailsText dat) {
			hero = new AiHero(dat.hero);
			cosmetic = dat.cosmetic != null ? dat.cosmetic.intern() : null;
			// A copy of the upgrade map, to which the six numbered variants of each key are added.
			upgrades = new HashMap<String, Integer>(dat.upgrades);
			addNumberedKeys(dat.upgrades, upgrades);
			equipments = internStrings(dat.equipments);
			waves = new UnitWave[dat.waves.length];
			for (int i = 0, size = waves.length; i < size; i ++) {
				waves[i] = new UnitWave(dat.waves[i]);
			}

			// The hero's level is the upgrade value stored under its id; no entry gives level 0.
			Integer lvl = upgrades.get(hero.hero);
			heroLevel = lvl == null ? 0 : lvl;

			// Unit names come from the waves through GameDataUtils, and the power calculation uses
			// the hero, upgrades, equipment and these units.
			unitNames = GameDataUtils.collectUniqueKeys(waves);
			power = BattleUtils.computeTeamPowerFromMap(
					GameDataUtils.toUnitArrayFromBlueprints(new AiHero[] {hero}),
					upgrades,
					GameDataUtils.toItemArray(equipments),
					GameDataUtils.toUnitArrayFromStringArray(unitNames)
					);
		}
	}

	static public class GachaReward {
		public final String range;
		public final String pack;
		public final SimpleSecureInt opens;

		/**
		 * range and pack are mandatory and interned; opens is wrapped in a SimpleSecureInt.
		 */
		public GachaReward(RewardGachaText dat) {
			range = dat.range.intern();
			pack = dat.pack.intern();
			opens = new SimpleSecureInt(dat.opens);
		}
	}

	public static class UnitWave {
		public final float time;
		public final float loopTime;
		public final String[] units;

		public UnitWave(UnitWaveText dat) {
			time = dat.time;
			loopTime = dat.loop_time;
			// units is mandatory: requireValue throws when it is missing, before interning.
			this.units = internStrings((String[]) requireValue(dat.units));
		}
	}

    public static class RandomReward {
        public final SimpleSecureInt[] gold;
        public final SimpleSecureInt[] gems;
        public final SimpleSecureInt[] tickets;
        public final String[][] heroes;
        public final String[][] units;
        public final String[][] equipments;
        public final boolean onlyOneKind;
        /**
         * Each currency list becomes SimpleSecureInt values through toFunds, and the id lists are
         * kept as read; Reward(RandomReward) later picks one value from each list.
         */
        public RandomReward(RandomRewardText text) {
            this.onlyOneKind = text.only_one_kind;
            this.gold = toFunds(text.gold_list);
            this.gems = toFunds(text.gems_list);
            this.tickets = toFunds(text.tickets_list);
            this.heroes = text.heroes_list;
            this.units = text.units_list;
            this.equipments = text.equipments_list;
        }
    }

    public static class DailyRewards {
        public final RewardGroup[] groups;
        public final HashMap<String, RewardGroup> groupsById;
        /**
         * Groups are kept in file order and by interned id; a later duplicate replaces the earlier
         * one in the map.
         */
        public DailyRewards(DailyRewardsText text) {
            this.groups = new RewardGroup[text.groups.length];
            this.groupsById = new HashMap<String, RewardGroup>();
            for (int i = 0, len = this.groups.length; i < len; ++i) {
                RewardGroup g = new RewardGroup(text.groups[i]);
                this.groups[i] = g;
                this.groupsById.put(g.id, g);
            }
        }

        public RewardGroup findGroup(String id) {
            return groupsById.get(id);
        }

        public static class RewardGroup {
            public final String id;
            public final DailyReward[] rewards;

            /**
             * Rewards are kept in file order.
             */
            public RewardGroup(DailyRewardsText.RewardOneGroupText text) {
                this.id = text.lid.intern();
                this.rewards = new DailyReward[text.rewards.length];
                for (int i = 0, len = this.rewards.length; i < len; ++i) {
                    this.rewards[i] = new DailyReward(text.rewards[i]);
                }
            }
        }

        public static class DailyReward {
            public final RandomReward chest;
            public final String hero;
            public final String unit;
            public final int unitCount;
            public final String equipment;
            public final int equipmentCount;
            public final SimpleSecureInt gold;
            public final SimpleSecureInt gems;
            public final SimpleSecureInt tickets;
            public final boolean highlight;

            /**
             * Every part is optional; absent gold, gems or tickets stay null. The reward's key is
             * built and reversed once at construction.
             */
            public DailyReward(DailyRewardsText.RewardOneText text) {
                this.chest = (text.chest != null) ? new RandomReward(text.chest) : null;
                this.hero = text.hero;
                this.unit = text.unit;
                this.unitCount = text.unit_count;
                this.equipment = text.equipment;
                this.equipmentCount = text.equipment_count;
                this.gold = (text.gold != null) ? new SimpleSecureInt(text.gold) : null;
                this.gems = (text.gems != null) ? new SimpleSecureInt(text.gems) : null;
                this.tickets = (text.tickets != null) ? new SimpleSecureInt(text.tickets) : null;
                this.highlight = text.highlight;
                this.key = CheckHashUtils.reverse(buildKey());
            }

            /**
             * Rebuilds the key from the current values and lets CheckHashUtils.verifyReversed
             * compare it with the stored one.
             */
            public void claim() {
                CheckHashUtils.verifyReversed(buildKey(), this.key);
            }

            /**
             * Present parts are joined with commas in a fixed order, and tickets gets no trailing
             * comma; hero "h1", gold 100, no gems and tickets 5 give "h1,100,5".
             */
            public String buildKey() {
                String key = "";
                if (this.hero != null) {
                    key += this.hero + ",";
                }
                if (this.unit != null) {
                    key += this.unit + ",";
                }
                if (this.equipment != null) {
                    key += this.equipment + ",";
                }
                if (this.gold != null) {
                    key += this.gold.reveal() + ",";
                }
                if (this.gems != null) {
                    key += this.gems.reveal() + ",";
                }
                if (this.tickets != null) {
                    key += this.tickets.reveal();
                }
                return key;
            }

            private String key;
        }
    }

    public static class Conquer {
        public final TimeRange[] refreshRanges;
        public final int questsEachRefresh;
        public final int maxConcurrentQuests;
        public final PriceData newQuestPrice;
        public final ConquerUpgrade[] upgradeList;
        public final HashMap<String, ConquerQuest> questsById;
        public final ConquerQuestList[] questLists;

        /**
         * Reads refresh windows, limits, the new-quest price, upgrades and quest lists, and
         * indexes every quest by id.
         */
        public Conquer(ConquerText text) {
            this.refreshRanges = new TimeRange[text.allow_refresh_time_ranges.length];
            for (int i = 0, len = this.refreshRanges.length; i < len; ++i) {
                this.refreshRanges[i] = new TimeRange(text.allow_refresh_time_ranges[i]);
            }
            this.questsEachRefresh = text.quests_each_refresh;
            this.maxConcurrentQuests = text.max_concurrent_quests;
            this.newQuestPrice = new PriceData(text.get_new_quests_price);
            this.upgradeList = new ConquerUpgrade[text.upgrades.length];
            for (int i = 0, len = this.upgradeList.length; i < len; ++i) {
                this.upgradeList[i] = new ConquerUpgrade(text.upgrades[i]);
            }
            this.questsById = new HashMap<String, ConquerQuest>();
            // Row 0 holds the base quests; conditional lists follow, so one conditional list gives
            // two rows.
            int numConditionalQuestLists = (text.conditional_quest_lists != null) ? text.conditional_quest_lists.length : 0;
            this.questLists = new ConquerQuestList[1 + numConditionalQuestLists];
            for (int i = 0, len = this.questLists.length; i < len; ++i) {
                if (i == 0) {
                    this.questLists[i] = new ConquerQuestList(text.quests);
                } else {
                    this.questLists[i] = new ConquerQuestList(text.conditional_quest_lists[i - 1]);
                }
                // All lists share questsById, so a quest id repeated in a later list replaces the
                // earlier entry.
                for (ConquerQuest q : this.questLists[i].quests) {
                    questsById.put(q.qid, q);
                }
            }
        }

        public ConquerQuest findQuest(String qid) {
            return questsById.get(qid);
        }

        public static class ConquerQuestList {
            public final Condition condition;
            public final float upgradeFactor;
            public final ConquerQuest[] quests;

            /**
             * A conditional list carries its own optional condition and upgrade factor;
             * upgrade_affected_factor must be present.
             */
            public ConquerQuestList(ConquerText.ConquerQuestListText text) {
                this(text.condition_to_see != null ? new Condition(text.condition_to_see) : null,
                        text.upgrade_affected_factor.floatValue(), text.quests);
            }

            /**
             * The base list has no condition and an upgrade factor of 1.0.
             */
            public ConquerQuestList(ConquerText.ConquerQuestText[] questTexts) {
                this(null, 1.0f, questTexts);
            }

            private ConquerQuestList(Condition condition, float upgradeFactor, ConquerText.ConquerQuestText[] questTexts) {
                this.condition = condition;
                this.upgradeFactor = upgradeFactor;
                this.quests = new ConquerQuest[questTexts.length];
                for (int i = 0, len = this.quests.length; i < len; ++i) {
                    this.quests[i] = new ConquerQuest(questTexts[i]);
                }
            }
        }

        public static class ConquerQuest {
            public final String qid;
            public final String name;
            public final int borderLevel;
            public final float showRatio;
            public final float duration;
            public final Reward reward;
            public final PriceData fastCompletePrice;

            /**
             * The fast-complete price is optional; the reward is mandatory.
             */
            public ConquerQuest(ConquerText.ConquerQuestText questText) {
                this.qid = questText.qid.intern();
                this.name = localize(questText.name);
                this.borderLevel = questText.border_level;
                this.showRatio = questText.show_ratio;
                this.duration = questText.duration;
                this.reward = new Reward(questText.reward);
                this.fastCompletePrice = (questText.fast_complete_price != null) ? new PriceData(questText.fast_complete_price) : null;
            }
        }

        public static class ConquerUpgrade {
            public final float rewardFactor;
            public final float durationFactor;
            public final int incQuestsEachRefresh;
            public final int incMaxConcurrentQuests;
            public final float fastCompletePriceFactor;
            public final Condition conditionToUse;
            public final PriceData price;
            public final SimpleSecureInt totalQuestsToFinish;

            /**
             * condition_to_use and price are optional and stay null when missing.
             */
            public ConquerUpgrade(ConquerText.ConquerUpgradeText text) {
                this.rewardFactor = text.reward_factor;
                this.durationFactor = text.duration_factor;
                this.incQuestsEachRefresh = text.inc_quests_each_refresh;
                this.incMaxConcurrentQuests = text.inc_max_concurrent_quests;
                this.fastCompletePriceFactor = text.fast_complete_price_factor;
                this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
                this.price = (text.price != null) ? new PriceData(text.price) : null;
                this.totalQuestsToFinish = new SimpleSecureInt(text.total_quests_to_finish);
            }
        }
    }

    /**
     * A daily time range given as "HH:mm" texts; an end before the start wraps past midnight.
     */
    public static class TimeRange {
        public final String startText;
        public final String endText;
        public final long startSeconds;
        public final long endSeconds;
        public final long lengthSeconds;

        public TimeRange(TimeRangeText text) {
            // Delegates to the text-based constructor with the start and end texts.
            this(text.start, text.end);
        }

        /**
         * Only the first two parts count as hours and minutes, so "08:30" gives 30600 seconds and
         * a third part is ignored.
         */
        private long parseSeconds(String text) {
            String[] groups = text.split(":");
            long seconds = 0;
            for (int i = 0, len = groups.length; i < len; ++i) {
                int numPart = Integer.parseInt(groups[i]);
                if (i == 0) { // is hour
                    seconds += TimeUnit.HOURS.toSeconds(numPart);
                } else if (i == 1) { // is minute
                    seconds += TimeUnit.MINUTES.toSeconds(numPart);
                }
            }
            return seconds;
        }

        /**
         * Both ends are inclusive. For 22:00 to 02:00 the start is 79200 and the end 7200, so 3600
         * is inside; equal start and end take the second branch, which accepts every time.
         */
        public boolean contains(long seconds) {
            if (startSeconds < endSeconds) {
                return seconds >= startSeconds && seconds <= endSeconds;
            } else {
                return seconds >= startSeconds || seconds <= endSeconds;
            }
        }

        public TimeRange(String startTimeText, String endTimeText) {
            this.startText = startTimeText;
            this.endText = endTimeText;
            this.startSeconds = parseSeconds(startTimeText);
            this.endSeconds = parseSeconds(endTimeText);
            // For 22:00 to 02:00 the length is 7200 + (86400 - 79200) = 14400 seconds; equal start
            // and end give a full 86400.
            if (this.endSeconds > this.startSeconds) {
                this.lengthSeconds = this.endSeconds - this.startSeconds;
            } else {
                this.lengthSeconds = this.endSeconds + (TimeUnit.HOURS.toSeconds(24) - this.startSeconds);
            }
        }
    }

    public static class DateTimeRange {
        public final long start;
        public final long end;

        /**
         * Both ends are parsed with DateUtils.parseDateTime.
         */
        public DateTimeRange(DateTimeRangeText text) {
            this.start = DateUtils.parseDateTime(text.start);
            this.end = DateUtils.parseDateTime(text.end);
        }
    }

    public static class Shop {
        public final ShopItem[] heroes;
        public final ShopItem[] units;
        public final ShopItem[] equipments;
        public final ShopCombo[] combos;
        public final HashMap<String, ShopCombo> combosById;
        public final HeroesPackage heroesPackage;
        private String key;

        /**
         * Reads three item lists, the combos, the heroes package and the reversed key over hero
         * and unit items.
         */
        public Shop(ShopText text) {
            this.heroes = convertItems(text.heroes);
            this.units = convertItems(text.units);
            this.equipments = convertItems(text.equipments);
            this.combos = new ShopCombo[text.combos.length];
            this.combosById = new HashMap<String, ShopCombo>();
            for (int i = 0, len = this.combos.length; i < len; ++i) {
                ShopCombo c = new ShopCombo(text.combos[i]);
                this.combos[i] = c;
                this.combosById.put(c.lid, c);
            }
            this.heroesPackage = new HeroesPackage(text.heroes_package);
            this.key = CheckHashUtils.reverse(itemKey());
        }

        /**
         * The source array must be present; each entry becomes a ShopItem in the same position.
         */
        private static ShopItem[] convertItems(ShopText.ShopItemText[] textItems) {
            final int length = textItems.length;
            ShopItem[] items = new ShopItem[length];
            for (int i = 0; i < length; ++i) {
                items[i] = new ShopItem(textItems[i]);
            }
            return items;
        }

        /**
         * Checks the stored key against the current hero and unit item ids.
         */
        public void apply() {
            if (this.heroes != null && this.units != null) {
                CheckHashUtils.verifyReversed(itemKey(), this.key);
            }
        }

        public ShopCombo findCombo(String id) {
            return this.combosById.get(id);
        }

        /**
         * Only hero and unit item ids go into the key, concatenated in order; equipment items are
         * not included.
         */
        public String itemKey() {
            String key = "";
            if (this.heroes != null) {
                for (int i = 0, len = this.heroes.length; i < len; ++i) {
                    key += this.heroes[i].item;
                }

            }
            if (this.units != null) {
                for (int i = 0, len = this.units.length; i < len; ++i) {
                    key += this.units[i].item;
                }

            }
            return key;
        }

        public static class ShopItem {
            public final String item;
            public final float discountPercent;
            public final Condition conditionToUse;

            public ShopItem(ShopText.ShopItemText text) {
                // The item id is mandatory; the discount is copied and the condition is optional.
                this.item = (String) requireValue(text.item);
                this.discountPercent = text.discount_percent;
                this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
            }
        }

        public static class ShopCombo {
            public final String lid;
            public final String name;
            public final String description;
            public final String[] heroes;
            public final String[] units;
            public final String[] equipments;
            public final float cash;
            public final PriceData price;
            public final Condition conditionToSee;
            public final boolean onlyBuyOnce;
            public final String[] offerAtCampaignLevels;
            public final String[] offerSays;

            /**
             * The price is mandatory; the id lists are interned in place and the offer lines are
             * localized in place.
             */
            public ShopCombo(ShopText.ShopComboText text) {
                this.lid = text.lid.intern();
                this.name = localize(text.name);
                this.description = localize(text.description);
                this.onlyBuyOnce = text.only_buy_once;
                this.heroes = internStrings(text.heroes);
                this.units = internStrings(text.units);
                this.equipments = internStrings(text.equipments);
                this.cash = text.cash;
                this.price = new PriceData(text.price);
                this.conditionToSee = (text.condition_to_see != null) ? new Condition(text.condition_to_see) : null;
                this.offerAtCampaignLevels = internStrings(text.offer_at_campaign_levels);
                this.offerSays = localizeStrings(text.offer_says);
            }
        }

        public static class HeroesPackage {
            public final String lid;
            public final SimpleSecureFloat oldPrice;
            public final SimpleSecureFloat cheapPrice;
            public final SimpleSecureFloat normalPrice;
            public final String startTime;
            public final String endTime;
            public final SimpleSecureInt numHeroesToChoose;
            public final String[] heroesToChoose;

            /**
             * The three prices and the number of heroes to choose are wrapped in secure types; the
             * hero ids are interned.
             */
            public HeroesPackage(ShopText.HeroesPackageText text) {
                this.lid = text.lid.intern();
                this.oldPrice = new SimpleSecureFloat(text.old_price);
                this.cheapPrice = new SimpleSecureFloat(text.cheap_price);
                this.normalPrice = new SimpleSecureFloat(text.normal_price);
                this.numHeroesToChoose = new SimpleSecureInt(text.num_heroes_to_choose);
                this.startTime = text.start_time;
                this.endTime = text.end_time;
                this.heroesToChoose = new String[text.heroes_to_choose.length];
                for (int i = 0, len = this.heroesToChoose.length; i < len; ++i) {
                    this.heroesToChoose[i] = text.heroes_to_choose[i].intern();
                }
            }
        }
    }

    public static class Combination {
        public final String description;
        public final Condition conditionToUse;
        public final HttpConditionRequest httpCondition;
        public final PriceData price;
        public final CombinationComponent[] components;
        private final String[] componentValues;
        private String key;
        public final ItemKind resultKind;
        public final String result;
        public final HashMap<String, Integer> resultForceLevelMap;
        public final HashMap<String, String> moveLevelMap;
        public final float moveLevelRatio;
        public final int startLevelToUseMoveLevelRatio;

        public SecureFloat hashHolder;
        private String priceKey;
        private final String reversedResult;

        /**
         * Builds the combination from its details file and a key starting with ",": each
         * component's reversed id, then the result part, then the reversed price key.
         */
        public Combination(CombinationDetailsText text) {
            // Normal logic
            this.description = localize(text.description);
            // The condition, HTTP check and price are optional; components, result kind and result
            // are mandatory.
            this.conditionToUse = (text.condition_to_use != null) ? new Condition(text.condition_to_use) : null;
            this.httpCondition = (text.http_condition_to_combine != null) ? new HttpConditionRequest(text.http_condition_to_combine) : null;
            this.price = (text.price != null) ? new PriceData(text.price) : null;
            this.components = new CombinationComponent[text.components.length];
            this.componentValues = new String[this.components.length];
            this.key = "";
            for (int i = 0, len = this.components.length; i < len; ++i) {
                this.components[i] = new CombinationComponent(text.components[i]);
                this.componentValues[i] = CheckHashUtils.reverse(this.components[i].component);
                this.key += "," + this.componentValues[i];
            }
            this.resultKind = (ItemKind) requireValue(text.result_kind);
            this.result = (String) requireValue(text.result);
            this.resultForceLevelMap = text.result_force_level_map;
            this.moveLevelMap = text.move_level_map;
            this.moveLevelRatio = text.move_level_ratio;
            this.startLevelToUseMoveLevelRatio = text.start_level_to_use_move_level_ratio;

            // Custom logic
            this.hashHolder = new SecureFloat(0f);
            this.reversedResult = reverse(this.result);
            this.key += "," + this.reversedResult;
            this.priceKey = CheckHashUtils.reverse(buildPriceKey());
            this.key += "," + this.priceKey;
        }


        /**
         * Joins the three currency amounts with labels, so 10 gems, 0 gold and 0 tickets give
         * "gem10gold0tickets0"; no price gives null.
         */
        private String buildPriceKey() {
            if (this.price == null) return null;
            return "gem" + (this.price.gems == null ? 0 : this.price.gems.reveal())
                        + "gold" + (this.price.gold == null ? 0 : this.price.gold.reveal()) + "tickets" + (this.price.tickets == null ? 0 : this.price.tickets.reveal());
        }

        private String reverse(String str) {
            return new StringBuilder(this.result).reverse().toString();
        }

        /**
         * Exits the game when the rebuilt key or the stored combine hash no longer matches.
         */
        public void checkTampering(String author) {
            final String key = buildKey();
            boolean isValid = key.equals(this.key);

            boolean isEasyToCrack = true;
            // When the profile holds a combine hash for author, both keys' hashCode must equal it;
            // without an entry only the key comparison counts.
            Integer recheckValue = Game.profile.combine_hash.get(author);
            if (recheckValue != null) {
                final int revealedValue = recheckValue.intValue();
                isEasyToCrack = (key.hashCode() == revealedValue) && (this.key.hashCode() == revealedValue);
            }
            if (!isValid || !isEasyToCrack) {
                Game.profile.triedtomodifyinventory = true; // PENALTY
                Game.profileStore.save();
                System.exit(0);
            }
        }

        /**
         * Checks each component's current id against its stored reversed value, then checks the
         * price.
         */
        public void applyComponents() {
            for (int i = 0; i < this.components.length; ++i) {
                CheckHashUtils.verifyReversed(this.components[i].component, this.componentValues[i]);
            }
            applyPrice();
        }

        /**
         * Skipped when there is no price, because no price key was stored.
         */
        public void applyPrice() {
            if (this.price != null && this.priceKey != null) {
                CheckHashUtils.verifyReversed(buildPriceKey(), this.priceKey);
            }
        }

        /**
         * Reverses the stored reversed result and requires it to equal the current result text.
         */
        public void verifyHash() {
            final String w_score_calculated = new StringBuilder(this.reversedResult)
                    .reverse().toString();

            if(!w_score_calculated.equals(this.result)){
                //This is modified value PENALTY
                Game.profile.triedtomodifyinventory = true;
                Game.profileStore.save();
                System.out.println("acmegames DynamicIndex.checkWithHashedResult ============================== ");
                System.exit(0);
            }
        }

        public String buildKey() {
            String key = "";
            for (int i = 0, len = this.components.length; i < len; ++i) {
                key += "," + CheckHashUtils.reverse(this.components[i].component);
            }
            key += "," + reverse(this.result);
            key += "," + CheckHashUtils.reverse(buildPriceKey());
            return key;
        }

        /**
         * The hash of the key built at construction, not of a freshly built key.
         */
        public int hash() {
            return this.key.hashCode();
        }

        public static class CombinationComponent {
            public final ItemKind kind;
            public final String component;
            public final SecureInt amount;
            public final SecureInt requiredBorderLevel;
            public SecureInt currentAmount;

            /**
             * kind is mandatory; amount and required_border_level are unboxed, so both must be
             * present. currentAmount starts at 0 and is runtime state.
             */
            public CombinationComponent(CombinationDetailsText.CombinationComponentText text) {
                this.kind = (ItemKind) requireValue(text.kind);
                this.component = text.component.intern();
                this.amount = new SecureInt(text.amount.intValue());
                this.requiredBorderLevel = new SecureInt(text.required_border_level.intValue());
                this.currentAmount = new SecureInt(0);
            }
        }

    }

	public static class LevelStructure {

		public final int width;

		/**
		 * Only the level width is read.
		 */
		public LevelStructure(LevelStructureText t) {
			width = t.width;
		}
	}

	public static class LevelDescription {

		public final String title;
		public final String content;

		/**
		 * Both texts are localized; missing ones stay null.
		 */
		public LevelDescription(LevelDescriptionText t) {
			title = localize(t.title);
			content = localize(t.content);
		}
	}

	/**
	 * A combination's lid and title, with its details file parsed on first access through
	 * ensureLoaded.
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
			this.selectedState = null;
		}

		@Override
		public int compareTo(CombinationInfo o) {
			ensureLoaded();
			o.ensureLoaded();
			if (cache.hashHolder.reveal() == 1.0f && o.cache.hashHolder.reveal() == 1.0f) {
				return -(index - o.index);
			} else if (cache.hashHolder.reveal() == 1.0f) {
				return -1;
			} else if (o.cache.hashHolder.reveal() == 1.0f) {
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
		 * Parses the details on the first call and clears the loader references; later calls
		 * return the cached Combination.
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

	public static class LevelInGameBase {

		public final String background;
		public final ResourcePointer music;
		public final LevelStructure structure;

		/**
		 * The background id is mandatory and interned; music is optional and becomes a Music
		 * pointer.
		 */
		public LevelInGameBase(LevelInGameDetailsText t) {
			this.background = t.background.intern();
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

		/**
		 * The Json parameter is not used; only the description is read.
		 */
		public OnlineLevelDetails(Json json, OnlineLevelDetailsText t) {
			description = new LevelDescription(t.description);
		}
	}

	public static class CampaignSuggestMap {

		public HashMap<String, CampaignLevelSuggest> suggestions =
				new HashMap<String, CampaignLevelSuggest>();

		/**
		 * Each level id maps to one suggestion built from its text.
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

			/**
			 * Every list is optional and interned in place when present; the three upgrade lists
			 * become SuggestUpgrade arrays or null.
			 */
			public CampaignLevelSuggest(CampaignSuggestText.CampaignLevelSuggestText t) {
				this.upgradeHeroes = toUpgrades(t.upgrade_heroes);
				this.upgradeSkills = toUpgrades(t.upgrade_skills);
				this.upgradeUnits = toUpgrades(t.upgrade_units);
				this.combine = internStrings(t.combine);
				this.completeOldLevels = internStrings(t.complete_old_levels);
				this.farmCompletedLevels = internStrings(t.farm_completed_levels);
				this.buyHeroes = internStrings(t.buy_heroes);
				this.buyUnits = internStrings(t.buy_units);
				this.buyEquipments = internStrings(t.buy_equipments);
				this.chooseHero = t.choose_hero != null ? t.choose_hero.intern() : null;
				this.chooseUnits = internStrings(t.choose_units);
				this.chooseEquipments = internStrings(t.choose_equipments);
				this.sellHeroes = internStrings(t.sell_heroes);
				this.sellUnits = internStrings(t.sell_units);
				this.sellEquipments = internStrings(t.sell_equipments);
				this.goOnline = t.go_online;
				this.goConquer = t.go_conquer;
				this.manualOrder = t.manual_order;
			}

			/**
			 * A null source gives null; otherwise each entry becomes a SuggestUpgrade at the same
			 * position.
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

			/**
			 * lid is interned; to_level is copied as read.
			 */
			public SuggestUpgrade(CampaignSuggestText.CampaignSuggestUpgradeText t) {
				lid = t.lid.intern();
				toLevel = t.to_level;
			}
		}
	}

	public static class CampaignMap {

		public final String levelId;
		public final boolean[] openDaysOfWeek;
		public final String openDaysText;
		public final boolean needChooser;
		public final boolean needLevelPointer;
		/**
		 * A map outside the main flow; the campaign button reopens the last one entered.
		 */
		public final boolean extended;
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

		/**
		 * Reads the map's rules, open days, auto fight settings, textures, decorations, level
		 * buttons, level and island positions and boss places.
		 */
		public CampaignMap(String levelId, CampaignMapText t) {
			this.levelId = levelId;
			this.needChooser = t.need_chooser;
			this.needLevelPointer = t.need_level_pointer;
			this.extended = t.extended;
			this.conditionToOpen = t.condition_to_open != null
					? new Condition(t.condition_to_open)
					: null;
			this.openDaysOfWeek = t.open_days_of_week != null
					? new boolean[t.open_days_of_week.length]
					: null;
			if (openDaysOfWeek != null) {
				// A day list of any length other than seven ends the process.
				if (openDaysOfWeek.length != 7) {
					// error
					System.out.println("talvovex DynamicIndex ============================== ");
					System.exit(0);
				}
				for (int i = 0, len = openDaysOfWeek.length; i < len; i++) {
					openDaysOfWeek[i] = t.open_days_of_week[i];
				}
			}

			// The open days' short names in week order, such as "Mon, Thu"; null with no day list.
			StringBuilder days = new StringBuilder();
			// getShortWeekdays is indexed by the Calendar day constants, with index 0 empty and 1
			// meaning Sunday, so openDaysOfWeek[0] is labelled with Sunday's short name; the names
			// follow the JVM's default locale.
			String[] dayNames = new java.text.DateFormatSymbols().getShortWeekdays();
			for (int i = 0; openDaysOfWeek != null && i < openDaysOfWeek.length; i++) {
				if (openDaysOfWeek[i]) {
					days.append(days.length() > 0 ? ", " : "").append(dayNames[i + 1]);
				}
			}
			this.openDaysText = openDaysOfWeek != null ? days.toString() : null;

			this.allowAutoFight = t.allow_auto_fight;
			this.allowPassAutoFight = t.allow_pass_auto_fight;
			this.autoFightPassStoneKind = t.auto_fight_pass_stone_kind;
			this.autoFightRequirePassStones =
					new SimpleSecureInt(t.auto_fight_require_pass_stones);

			// Sky and background textures are the only pointers in this file built with the
			// keep-loaded flag set.
			sky = new ResourcePointer[t.sky.length];
			for (int i = 0, len = sky.length; i < len; i++) {
				sky[i] = loadTextureRegion(t.sky[i], true);
			}

			background = new ResourcePointer[t.background.length];
			for (int i = 0, len = background.length; i < len; i++) {
				background[i] = loadTextureRegion(t.background[i], true);
			}

			if (t.decorations != null) {
				decorations = new MapDecoration[t.decorations.length];
				for (int i = 0, len = decorations.length; i < len; i++) {
					decorations[i] = new MapDecoration(t.decorations[i]);
				}
			} else {
				decorations = null;
			}

			// Buttons are keyed by the names that level positions refer to through their button
			// field.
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

			// Island positions are optional and the map is null without them.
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
		 * True when the map has no day list, or when the day of timeInMillis (local time) is one
		 * of its open days.
		 */
		public boolean isOpenAt(long timeInMillis) {
			return openDaysOfWeek == null
					|| openDaysOfWeek[com.talvovex.slark.utils.DateUtils.dayOfWeekIndex(timeInMillis)];
		}

		/**
		 * A linear scan by lid; null when no boss place matches.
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
		 * entry picked by DateUtils.dayOfWeekIndex.
		 */
		public boolean isOpenOn(long millis) {
			if (openDaysOfWeek != null) {
				int dayIndex = DateUtils.dayOfWeekIndex(millis);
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

			/**
			 * Position, button name and the level to win for unlocking are copied as read.
			 */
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

			/**
			 * The level list is mandatory; the open time ranges are required, while the HTTP parts
			 * and custom textures are optional.
			 */
			public BossPlace(CampaignMapText.BossPlaceText t) {
				this.lid = t.lid.intern();
				this.x = t.x;
				this.y = t.y;
				this.button = t.button;

				this.levels = internStrings((String[]) requireValue(t.levels));
				this.loopLastLevel = t.loop_last_level;

				this.httpCase = t.http_case != null ? new HttpMessage(t.http_case) : null;
				this.openTimeRanges = new TimeRange[t.open_time_ranges.length];
				for (int i = 0, len = openTimeRanges.length; i < len; i++) {
					openTimeRanges[i] = new TimeRange(t.open_time_ranges[i]);
				}
				this.httpMessage = t.http_message != null ? new HttpMessage(t.http_message) : null;

				// The custom navigator is set only when both its normal and disabled textures are
				// given; one alone leaves both null.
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

			/**
			 * Only the first two split values are read; decor is optional and the five other
			 * states are mandatory.
			 */
			public LevelButton(CampaignMapText.CampaignLevelButtonText t) {
				this.centerX = t.center_x;
				this.centerY = t.center_y;
				this.nameDy = t.name_dy;
				this.split = new int[2];
				this.split[0] = t.split[0];
				this.split[1] = t.split[1];
				this.spriteSheet = loadCharacter(t.sprite_sheet);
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

				/**
				 * Unlike the city and region frames, these are copied into a new array while
				 * shifting, so the text model keeps its 1-based values.
				 */
				public ButtonState(CampaignMapText.CampaignLevelButtonText.CampaignLevelButtonStateText t) {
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

			/**
			 * Reads position, size and touch settings, and optionally an animation, a Spine
			 * skeleton and a particle effect.
			 */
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
					animationFirst = Integer.parseInt(ss[1]);
					animationLast = Integer.parseInt(ss[2]);
					this.animationFps = Float.parseFloat(ss[4]);
					String[] ss2 = ss[3].split(",");
					this.animationFrames = new int[ss2.length];
					for (int i = 0, len = this.animationFrames.length; i < len; i++) {
						this.animationFrames[i] = Integer.parseInt(ss2[i]) - 1;
					}
				} else {
					this.animation = null;
					animationFirst = 0;
					animationLast = 0;
					this.animationFrames = null;
					this.animationFps = 0;
				}

				if (t.spine != null) {
					// format: skeleton::scale::animation
					String[] ss = t.spine.split("::");
					SkeletonLoader.SkeletonLoaderParameters spineParams =
							new SkeletonLoader.SkeletonLoaderParameters();
					spineParams.scale = Float.parseFloat(ss[1]);
					this.spine = new ResourcePointer(SkeletonData.class, ss[0], spineParams, false);
					this.spineAnimation = ss[2];
				} else {
					this.spine = null;
					this.spineAnimation = null;
				}

				if (t.effect != null) {
					this.effect = loadParticleEffect(t.effect);
				} else {
					this.effect = null;
				}
			}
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

		/**
		 * Adds the story, AI heroes, cosmetic, upgrades, equipment and waves to the shared in-game
		 * fields.
		 */
		public CampaignLevelInGame(CampaignLevelInGameDetailsText t) {
			super(t);
			this.story = t.story != null ? new CampaignStory(t.story) : null;
			this.additionalHeroSpawnPointX = t.additional_hero_spawn_point_x;
			this.heroes = new AiHero[t.heroes.length];
			this.cosmetic = t.cosmetic != null ? t.cosmetic.intern() : null;
			for (int i = 0, len = heroes.length; i < len; i++) {
				heroes[i] = new AiHero(t.heroes[i]);
			}
			// A copy of the upgrade map extended with the six numbered variants of each key, as
			// for online bots.
			this.upgrades = new HashMap<String, Integer>(t.upgrades);
			addNumberedKeys(t.upgrades, this.upgrades);
			this.equipments = internStrings(t.equipments);
			this.waves = new UnitWave[t.waves.length];
			for (int i = 0, len = waves.length; i < len; i++) {
				waves[i] = new UnitWave(t.waves[i]);
			}
		}
	}

  public static class HttpMessage {

    public static interface HttpCallback {
      public void onResponse(String data);

      public void onError(String message);
    }

    public final String url;
    public final HashMap<String, String> parameters;

    /**
     * url is mandatory; the parameter map is kept as the same object the text model holds.
     */
    public HttpMessage(HttpMessageText model) {
      this.url = (String) requireValue(model.url);
      this.parameters = model.parameters;
    }

  }

  public static class HttpConditionRequest extends HttpMessage {

    public static interface HttpConditionCallback {
      public void onSuccess();

      public void onFailure(String message);
    }

    public final String successResult;

    /**
     * Adds a mandatory success_result to the message's url and parameters.
     */
    public HttpConditionRequest(HttpConditionText model) {
      super(model);
      this.successResult = (String) requireValue(model.success_result);
    }

  }

  public static class CampaignLevelDetails {

    public final LevelDescription description;
    public final int dayOfWeekToOpen;
    public final Condition conditionToUnlock;
    public final SimpleSecureInt adPointEachFight;
    public final SimpleSecureInt winGold;
    public final SimpleSecureInt loseGold;
    public final RewardInTime winRewardOncePerDay;
    public final boolean dropAtMostOne;
    public final Drop[] drops;
    public final CampaignMission[] missions;
    public final String[] beginSays;
    public final PickData forcePlayerPick;
    public final HashMap<String, Integer> forcePlayerUpgrades;
    public final int attackShopSlots;
    public final int attackShopAmount;
    public final SimpleSecureInt[] attackShopRefreshGemsPrices;
    public final SimpleSecureInt attackShopAutoRefreshInterval;
    public final float attackShopPriceRatio;
    public final String[] attackShopUnits;
    public final String[] attackShopEquipments;

    /**
     * Reads the level's description, unlock rules, gold and drops, missions, opening lines, forced
     * pick and attack shop settings.
     */
    public CampaignLevelDetails(Json json, CampaignLevelDetailsText model) {
      this.description = new LevelDescription(model.description);
      // The file's day number is stored one lower: 1 becomes 0; day_of_week_to_open must be
      // present.
      this.dayOfWeekToOpen = model.day_of_week_to_open.intValue() - 1;
      this.conditionToUnlock = model.condition_to_unlock != null ?
          new Condition(model.condition_to_unlock) : null;
      this.adPointEachFight = new SimpleSecureInt(model.ad_point_each_fight);
      this.winGold = new SimpleSecureInt(model.win_gold);
      this.loseGold = new SimpleSecureInt(model.lose_gold);
      this.winRewardOncePerDay = model.win_reward_once_per_day != null ?
          new RewardInTime(model.win_reward_once_per_day) : null;
      this.dropAtMostOne = model.drop_at_most_one;
      this.drops = new Drop[model.drops.length];
      for (int i = 0, n = this.drops.length; i < n; i++) {
        this.drops[i] = new Drop(model.drops[i]);
      }
      this.missions = new CampaignMission[model.missions.length];
      for (int i = 0, n = this.missions.length; i < n; i++) {
        this.missions[i] = new CampaignMission(json, model.missions[i]);
      }
      this.beginSays = localizeStrings(model.begin_says);
      this.forcePlayerPick = model.force_player_pick;
      this.forcePlayerUpgrades = model.force_player_upgrades;
      // The attack shop settings are only read when there are shop slots
      this.attackShopSlots = this.forcePlayerPick != null ? model.attack_shop_slots.intValue() : 0;
      // The amount is at least the slot count: 3 slots and an amount of 2 give 3.
      this.attackShopAmount = this.attackShopSlots > 0 ?
          Math.max(this.attackShopSlots, model.attack_shop_amount.intValue()) : 0;
      // The gem prices are read even when there are no slots, so the array must be present.
      this.attackShopRefreshGemsPrices =
          new SimpleSecureInt[model.attack_shop_refresh_gems_prices.length];
      for (int i = 0, n = this.attackShopRefreshGemsPrices.length; i < n; i++) {
        this.attackShopRefreshGemsPrices[i] =
            new SimpleSecureInt(model.attack_shop_refresh_gems_prices[i]);
      }
      this.attackShopAutoRefreshInterval = this.attackShopSlots > 0 ?
          new SimpleSecureInt(model.attack_shop_auto_refresh_interval.intValue()) : null;
      this.attackShopPriceRatio = this.attackShopSlots > 0 ?
          model.attack_shop_price_ratio.floatValue() : 1.0F;
      this.attackShopUnits = this.attackShopSlots > 0 ? internStrings(model.attack_shop_units) : null;
      this.attackShopEquipments = this.attackShopSlots > 0 ?
          internStrings(model.attack_shop_equipments) : null;
    }

    public static class CampaignMission {

      public final String mid;
      public final String name;
      public final String description;
      public final CampaignObjective objective;
      public final Reward reward;
      public final Condition conditionToSee;

      /**
       * A mission without an id ends the process; the name and description are localized.
       */
      public CampaignMission(Json json, CampaignLevelDetailsText.CampaignMissionText model) {
        if (model.mid == null) {
          System.out.println("studio DynamicIndex ============================== ");
          System.exit(0);
        }
        this.mid = model.mid != null ? model.mid.intern() : null;
        this.name = localize(model.name);
        this.description = localize(model.description);
        this.objective = new CampaignObjective(model.objective);
        this.reward = new Reward(model.reward);
        this.conditionToSee = model.condition_to_see != null ?
            new Condition(model.condition_to_see) : null;
      }

    }

    public static class CampaignObjective {

      public final Boolean win;
      public final String useHero;
      public final SimpleSecureInt heroRemainHpPercent;
      public final SimpleSecureInt unitsKilled;
      public final SimpleSecureInt unitsGenerated;
      public final SimpleSecureInt battleEndBeforeSeconds;
      public final SimpleSecureInt battleEndAfterSeconds;
      public final Boolean notUseConsumableEquipment;
      public final Boolean notCarryEquipment;
      public final Boolean notGenerateUnit;
      public final Boolean onlyNormalAttack;

      /**
       * Each numeric goal is wrapped when present and null otherwise; the Boolean flags are copied
       * and may be null.
       */
      public CampaignObjective(CampaignLevelDetailsText.CampaignObjectiveText model) {
        this.win = model.win;
        this.useHero = model.use_hero;
        this.heroRemainHpPercent = model.hero_remain_hp_percent != null ?
            new SimpleSecureInt(model.hero_remain_hp_percent.intValue()) : null;
        this.unitsKilled = model.units_killed != null ?
            new SimpleSecureInt(model.units_killed.intValue()) : null;
        this.unitsGenerated = model.units_generated != null ?
            new SimpleSecureInt(model.units_generated.intValue()) : null;
        this.battleEndBeforeSeconds = model.battle_end_before_seconds != null ?
            new SimpleSecureInt(model.battle_end_before_seconds.intValue()) : null;
        // The "after" limit is only used when no "before" limit is given
        SimpleSecureInt endAfter = null;
        if (this.battleEndBeforeSeconds == null && model.battle_end_after_seconds != null) {
          endAfter = new SimpleSecureInt(model.battle_end_after_seconds);
        }
        this.battleEndAfterSeconds = endAfter;
        this.notUseConsumableEquipment = model.not_use_consumable_equipment;
        this.notCarryEquipment = model.not_carry_equipment;
        this.notGenerateUnit = model.not_generate_unit;
        this.onlyNormalAttack = model.only_normal_attack;
      }

    }
  }

  public static class Reward {

    public final SimpleSecureInt gold;
    public final SimpleSecureInt gems;
    public final SimpleSecureInt tickets;
    public final String[] heroes;
    public final String[] units;
    public final String[] equipments;
    public final HashMap<String, Integer> upgradeLevels;
    public final HashMap<String, SimpleSecureInt> cosmeticUse;
    
    private String signature;

    /**
     * An empty reward: zero currencies, no item lists and empty maps, with its signature taken at
     * once.
     */
    public Reward() {
      this.gold = new SimpleSecureInt(0);
      this.gems = new SimpleSecureInt(0);
      this.tickets = new SimpleSecureInt(0);
      this.heroes = null;
      this.units = null;
      this.equipments = null;
      this.upgradeLevels = new HashMap<String, Integer>();
      this.cosmeticUse = new HashMap<String, SimpleSecureInt>();

      this.signature = CheckHashUtils.reverse(signatureText());
    }

    public Reward(RewardText model) {
      this.gold = new SimpleSecureInt(model.gold);
      this.gems = new SimpleSecureInt(model.gems);
      this.tickets = new SimpleSecureInt(model.tickets);
      this.heroes = internStrings(model.heroes);
      this.units = internStrings(model.units);
      this.equipments = internStrings(model.equipments);
      if (model.upgrade_level_map != null) {
        this.upgradeLevels = new HashMap<String, Integer>();
        // Upgrade levels are stored one lower than in the file, so 3 becomes 2.
        for (Map.Entry<String, Integer> entry : model.upgrade_level_map.entrySet()) {
          this.upgradeLevels.put(entry.getKey(), entry.getValue() - 1);
        }
      } else {
        this.upgradeLevels = null;
      }
      if (model.cosmetic_use_map != null) {
        this.cosmeticUse = new HashMap<String, SimpleSecureInt>();
        for (Map.Entry<String, Integer> entry : model.cosmetic_use_map.entrySet()) {
          this.cosmeticUse.put(entry.getKey(), new SimpleSecureInt(entry.getValue()));
        }
      } else {
        this.cosmeticUse = null;
      }
      
      // The signature is the reversed signature text, checked later by save().
      this.signature = CheckHashUtils.reverse(signatureText());
    }

    public Reward(RandomReward model) {
      this(model, 0);
    }

    /**
     * Picks one value from each non-empty list of the random reward, using pickRandom with
     * selectType.
     */
    public Reward(RandomReward model, int selectType) {
      boolean[] needFields = new boolean[6];
      needFields[0] = model.gold != null && model.gold.length > 0;
      needFields[1] = model.gems != null && model.gems.length > 0;
      needFields[2] = model.tickets != null && model.tickets.length > 0;
      needFields[3] = model.heroes != null && model.heroes.length > 0;
      needFields[4] = model.units != null && model.units.length > 0;
      needFields[5] = model.equipments != null && model.equipments.length > 0;

      if (model.onlyOneKind) {
        // Walk the kinds from a random start and keep only
        // the first available kind found
        int rnd = MathUtils.random(5);
        boolean started = false;
        for (int i = 0; i < 6; i++) {
          if (needFields[(rnd + i) % 6] && !started) {
            started = true;
          } else {
            needFields[(rnd + i) % 6] = false;
          }
        }
      }

      if (needFields[0]) {
        this.gold = pickRandom(model.gold, selectType);
      } else {
        this.gold = new SimpleSecureInt(0);
      }
      
      if (needFields[1]) {
        this.gems = pickRandom(model.gems, selectType);
      } else {
        this.gems = new SimpleSecureInt(0);
      }
      
      if (needFields[2]) {
        this.tickets = pickRandom(model.tickets, selectType);
      } else {
        this.tickets = new SimpleSecureInt(0);
      }

      if (needFields[3]) {
        this.heroes = pickRandom(model.heroes, selectType);
      } else {
        this.heroes = null;
      }

      if (needFields[4]) {
        this.units = pickRandom(model.units, selectType);
      } else {
        this.units = null;
      }

      if (needFields[5]) {
        this.equipments = pickRandom(model.equipments, selectType);
      } else {
        this.equipments = null;
      }
      
      // Rewards built this way carry no upgrade or cosmetic maps.
      this.upgradeLevels = null;
      this.cosmeticUse = null;
    }

    // selectType 0 picks a random entry, a negative one the first, a positive one the last
    private static <T> T pickRandom(T[] array, int selectType) {
      if (selectType == 0) {
        return array[MathUtils.random(array.length - 1)];
      } else if (selectType < 0) {
        return array[0];
      } else {
        return array[array.length - 1];
      }
    }
    
    /**
     * Rebuilds the signature text and lets CheckHashUtils.verifyReversed compare it with the
     * stored signature.
     */
    public void save() {
      CheckHashUtils.verifyReversed(signatureText(), signature);
    }
    
    /**
     * For 5 gems, 100 gold, 0 tickets and no items the text is "gem5gold100tickets0", followed by
     * the joined hero and equipment ids when present.
     */
    public String signatureText() {
      String heroesString = CheckHashUtils.joinComma(heroes);
      String equipsString = CheckHashUtils.joinComma(equipments);
      return "gem" + (gems == null ? 0 : gems.reveal()) +
             "gold" + (gold == null ? 0 : gold.reveal()) +
             "tickets" + (tickets == null ? 0 : tickets.reveal()) + 
             (heroes == null ? "" : heroesString) + 
             (equipments == null ? "" : equipsString);
    }
    
    /**
     * Lists the positive currencies, then only the first non-empty one of heroes, equipments and
     * units, and finally drops the last character, the trailing separator.
     */
    public String describe() {
      String str = "";
      if (gold.reveal() > 0) {
        str = TextFormat.join("", "gold:" , gold.reveal(), "|");
      }
      if (gems.reveal() > 0) {
        str = TextFormat.join(str, "gems:" , gems.reveal(), "|");
      }
      if (tickets.reveal() > 0) {
        str = TextFormat.join(str, "tcks:" , tickets.reveal(), "|");
      }
      
      if (heroes != null && heroes.length > 0) {
        str = TextFormat.join(str, "heroes:" , joinNames(heroes), "|");
      } else if (equipments != null && equipments.length > 0) {
        str = TextFormat.join(str, "equips:" , joinNames(equipments), "|");
      } else if (units != null && units.length > 0) {
        str = TextFormat.join(str, "units:" , joinNames(units), "|");
      }
      
      if (str.length() > 1) {
        str = str.substring(0, str.length() - 1);
      }
      
      return str;
    }
    
    /**
     * Joins the ids with commas and drops the final comma; the list must not be empty.
     */
    private String joinNames(String[] list) {
      String str = "";
      for (int i = 0, n = list.length; i < n; i++) {
        str = TextFormat.join(str, list[i], ",");
      }
      return str.substring(0, str.length() - 1);
    }
    
  }

  public static class RewardInTime {
    public final boolean[] openDaysOfWeek;
    public final Reward reward;

    /**
     * The day flags may be missing, but when present they must number seven or the process ends.
     */
    public RewardInTime(RewardInTimeText model) {
      this.openDaysOfWeek = model.open_days_of_week;
      if (openDaysOfWeek != null && openDaysOfWeek.length != 7) {
        System.out.println("studio DynamicIndex ============================== ");
        System.exit(0);
      }
      reward = new Reward(model.reward);
    }
  }

  public static class RankReward {
    public final int[] rankRange;
    public final Reward reward;

    /**
     * rank_range is mandatory; requireValue throws when it is missing.
     */
    public RankReward(RewardByRankText model) {
      this.rankRange = (int[]) requireValue(model.rank_range);
      this.reward = new Reward(model.reward);
    }

  }

  public static class Condition {
    public final String winCampaignLevel;
    public final String[] completedMissions;
    public final String lockedCampaignLevel;
    public final Integer heroLevel;
    public final String hero;
    public final String[] carryEquipments;
    public final String[] carryUnits;
    public final DateTimeRange inDateTimeRange;
    public final TimeRange inTimeRange;
    public final int[] inSourcesId;
    public final Integer maxBorderLevelOfAllHeroes;
    public final Integer minBorderLevelOfAtLeastOneHero;

    /**
     * Copies every kind of condition that can gate content: levels, missions, hero state, carried
     * items, dates, times, sources and border levels.
     */
    public Condition(ConditionText model) {
      this.inSourcesId = model.in_sources_id;
      this.winCampaignLevel = model.win_campaign_level;
      // Completed missions are read only when a campaign level to win is given.
      this.completedMissions = this.winCampaignLevel != null ?
          internStrings(model.completed_missions) : null;
      this.lockedCampaignLevel = model.locked_campaign_level;
      this.heroLevel = model.hero_level;
      this.hero = model.hero != null ? model.hero.intern() : null;
      this.carryEquipments = internStrings(model.carry_equipments);
      this.carryUnits = internStrings(model.carry_units);
      this.inDateTimeRange = model.in_date_time_range != null ?
          new DateTimeRange(model.in_date_time_range) : null;
      this.inTimeRange = model.in_time_range != null ?
          new TimeRange(model.in_time_range) : null;
      this.maxBorderLevelOfAllHeroes = model.max_border_level_of_all_heroes;
      this.minBorderLevelOfAtLeastOneHero = model.min_border_level_of_at_least_one_hero;
      
      // A condition may use only one of the two border level rules; giving both ends the process.
      if (this.maxBorderLevelOfAllHeroes != null && this.minBorderLevelOfAtLeastOneHero != null) {
        System.out.println("studio DynamicIndex ============================== ");
        System.exit(0);
      }
    }

  }

  public static class CampaignStory {

    public final HashMap<String, ResourcePointer> characters;
    public final CampaignTalk[] start;
    public final CampaignTalk[][] heroesTalk;
    public final CampaignTalk[] win;
    public final CampaignTalk[] lose;

    /**
     * Each character name maps to a texture pointer; each talk list is optional and stays null
     * when missing.
     */
    public CampaignStory(CampaignLevelInGameDetailsText.CampaignStoryText model) {
      this.characters = new HashMap<String, ResourcePointer>();
      for (Map.Entry<String, String> entry : model.characters.entrySet()) {
        this.characters
            .put(entry.getKey(), loadCharacter(entry.getValue()));
      }
      this.start = model.start != null ? new CampaignTalk[model.start.length] : null;
      if (this.start != null) {
        for (int i = 0, n = this.start.length; i < n; i++) {
          this.start[i] = new CampaignTalk(model.start[i]);
        }
      }
      
      // heroesTalk has one row per entry in heroes_talk, each row holding that entry's lines.
      this.heroesTalk = model.heroes_talk != null ? new CampaignTalk[model.heroes_talk.length][] : null;
      if (this.heroesTalk != null) {
        for (int i = 0, n = this.heroesTalk.length; i < n; i++) {
          this.heroesTalk[i] = new CampaignTalk[model.heroes_talk[i].length];
          for (int k = 0, m = this.heroesTalk[i].length; k < m; k++) {
            this.heroesTalk[i][k] = new CampaignTalk(model.heroes_talk[i][k]);
          }
        }
      }

      this.win = model.win != null ? new CampaignTalk[model.win.length] : null;
      if (this.win != null) {
        for (int i = 0, n = this.win.length; i < n; i++) {
          this.win[i] = new CampaignTalk(model.win[i]);
        }
      }

      this.lose = model.lose != null ? new CampaignTalk[model.lose.length] : null;
      if (this.lose != null) {
        for (int i = 0, n = this.lose.length; i < n; i++) {
          this.lose[i] = new CampaignTalk(model.lose[i]);
        }
      }

    }

  }

    public static class Equipment2 {

        public String description;
        public final int borderLevel;
        public final PriceData price;
        public final boolean buyable;
        public final PriceData sellPrice;
        public final boolean sellable;
        public final String craftableWhenHeroKey;
        public final float hirePriceRatio;
        public final float buyInAdPointRatio;
        public final EquipmentKind kind;
        public final boolean consumable;
        public final boolean hidden;
        public final ResourcePointer useSound;
        public final HashMap<String, SecureFloat> incMap;

        private String priceKey;
        private String sellPriceKey;

        /**
         * Joins the sell price's three currencies with labels, as buildPriceKey does for the buy
         * price; null without a sell price.
         */
        private String buildSellPriceKey() {
            if (sellPrice == null) return null;
            StringBuilder sb = new StringBuilder();
            sb
                    .append("gem").append(sellPrice.gems == null ? 0 : sellPrice.gems.reveal())
                    .append("gold").append(sellPrice.gold == null ? 0 : sellPrice.gold.reveal())
                    .append("tickets").append(sellPrice.tickets == null ? 0 : sellPrice.tickets.reveal());
            return sb.toString();
        }

        /**
         * Skipped when there is no price or no stored key; otherwise the current price key is
         * checked against the reversed key from construction.
         */
        public void persistPriceKey() {
            if (price != null && priceKey != null) {
                CheckHashUtils.verifyReversed(buildPriceKey(), priceKey);
            }
        }

        /**
         * 10 gems, 0 gold and 0 tickets give "gem10gold0tickets0"; null without a price.
         */
        public String buildPriceKey() {
            if (price == null) return null;
            StringBuilder sb = new StringBuilder();
            sb
                    .append("gem").append(price.gems == null ? 0 : price.gems.reveal())
                    .append("gold").append(price.gold == null ? 0 : price.gold.reveal())
                    .append("tickets").append(price.tickets == null ? 0 : price.tickets.reveal());
            return sb.toString();
        }

        /**
         * Border levels are clamped to 1..8, so 0 becomes 1 and 12 becomes 8; the price is
         * mandatory because PriceData ends the process on null.
         */
        public Equipment2(Equipment e, FileHandleResolver resolver, Json json, EquipmentDetailsText text) {
            description = localize(text.description);
            borderLevel = MathUtils.clamp(text.border_level, 1, 8);
            price = new PriceData(text.price);
            buyable = text.buyable;
            sellPrice = (text.sell_price != null) ? new PriceData(text.sell_price) : null;
            sellable = text.sellable;
            craftableWhenHeroKey = text.craftable_when_have_hero_or_higher_hero != null ?
                    text.craftable_when_have_hero_or_higher_hero.intern() : null;
            hirePriceRatio = text.hire_price_additional_ratio;
            buyInAdPointRatio = text.buy_price_in_ad_point_additional_ratio;
            kind = text.kind;
            consumable = text.consumable;
            hidden = text.hidden;
            useSound = text.use_sound != null ? loadSound(text.use_sound) : null;

            // The increase map becomes SecureFloat values through toSecureFloatMap and is null
            // when missing.
            incMap = toSecureFloatMap(text.inc_map);
            // remembered price keys, checked later against the current prices
            this.priceKey = CheckHashUtils.reverse(buildPriceKey());
            this.sellPriceKey = CheckHashUtils.reverse(buildSellPriceKey());
        }
    }

    public static class PortableSkill {

        public final String description;
        public final int borderLevel;
        public final SimpleSecureInt foodCost;
        public final PriceData price;
        public final boolean buyable;
        public final PriceData sellPrice;
        public final boolean sellable;
        public final Skill skill;
        public final int skillLevel;
        public final float skillDelay;
        public final ShooterSkill shooter;

        /**
         * Reads the portable skill's prices, food cost and optional shooter, then builds the skill
         * from a text that takes its lid, name and icon from the unit.
         */
        public PortableSkill(UnitData u, FileHandleResolver resolver, Json json, PortableSkillDetailsText text) {
            this.description = localize(text.description);
            this.borderLevel = MathUtils.clamp(text.border_level, 1, 8);
            this.price = new PriceData(text.price);
            this.buyable = text.buyable;
            this.sellPrice = (text.sell_price != null) ? new PriceData(text.sell_price) : null;
            this.sellable = text.sellable;
            this.foodCost = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.food_cost);
            this.shooter = text.shooter != null ? new ShooterSkill(resolver, json, text.shooter) : null;

            // fill missing fields
            text.skill.lid = u.lid + "_ps";
            text.skill.name = u.name;
            text.skill.icon = u.icon.getPath();
            this.skill = new Skill(0, resolver, json, text.skill, text.skill_border_level);

            this.skillLevel = text.skill_level;
            this.skillDelay = text.skill_delay;
        }

        public static class ShooterSkill {

            public final ResourcePointer entity;
            public final float startX;
            public final float startY;
            public final int incZ;
            public final ShooterTransition enter;
            public final ShooterTransition exit;

            /**
             * Reads the shooter entity, start position, z step and the enter and exit transitions.
             */
            public ShooterSkill(FileHandleResolver resolver, Json json, PortableSkillDetailsText.ShooterText text) {
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false);
                this.startX = text.start_x;
                this.startY = text.start_y;
                this.incZ = text.inc_z;
                this.enter = new ShooterTransition(text.enter);
                this.exit = new ShooterTransition(text.exit);
            }
        }

        public static class ShooterTransition {

            public final String play;
            public final int cycles;
            public final float fade;
            public final float duration;
            public final ShooterFlash flash;
            public final ShooterMove move;

            public ShooterTransition(PortableSkillDetailsText.ShooterTransitionText r) {
                this.play = (String) requireValue(r.play);
                // Cycles below 2 become 1, so 0 gives 1 and 3 stays 3.
                this.cycles = r.cycles > 1 ? r.cycles : 1;
                this.fade = r.fade;
                this.duration = r.duration;
                this.flash = r.flash != null ? new ShooterFlash(r.flash) : null;
                this.move = r.move != null ? new ShooterMove(r.move) : null;
            }

            public static class ShooterMove {

                public final float amount;
                public final float jump;
                public final boolean autoFlip;

                public ShooterMove(PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionMoveText r) {
                    this.amount = r.amount;
                    this.jump = r.jump;
                    this.autoFlip = r.auto_flip;
                }
            }

            public static class ShooterFlash {

                /**
                 * Its text is accepted but no field is read from it.
                 */
                public ShooterFlash(PortableSkillDetailsText.ShooterTransitionText.ShooterTransitionFlashText r) {
                }
            }
        }
    }

    public static class SkillShooter {

        public final float startX;
        public final float startY;
        public final float lifeTime;
        public final com.talvovex.jarvis.crypto.SimpleSecureInt health;
        public final com.talvovex.jarvis.crypto.SimpleSecureInt armor;
        public final com.talvovex.jarvis.crypto.SimpleSecureFloat speed;
        public final float range;
        public final float attackDelay;
        public final boolean targetEnemy;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;


        /**
         * Copies the shooter's placement, stats and targeting and converts its level increments to
         * SimpleSecureFloat maps.
         */
        public SkillShooter(Json json, SkillShooterDetailsText text) {
            this.startX = text.start_x;
            this.startY = text.start_y;
            this.lifeTime = text.life_time;
            this.health = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.health);
            this.armor = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.armor);
            this.speed = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.speed);
            this.range = text.range;
            this.attackDelay = text.attack_delay;
            this.targetEnemy = text.target_enemy;
            this.incLevels = toSimpleSecureFloatMaps(text.inc_levels);
        }
    }

    public static class Skill2 {

        public final String description;
        public final int unlockedLevel;
        public final SkillType skillType;
        public final float delayDefault;
        public final SimpleSecureInt manaCost;
        public final SimpleSecureFloat cooldown;
        public final SimpleSecureInt damage;
        public final DamageType damageType;
        public final float damageCycle;
        public final int damageMaxHitCount;
        public final boolean damageToHeroOnly;
        public final SimpleSecureFloat criticalChance;
        public final SimpleSecureFloat lifeStealRatio;
        public final float lifeTime;
        public final boolean fade;
        public final SimpleSecureFloat speed;
        public final CollideModifier collideModifier;
        public final String play;
        public final float playLoopTime;
        public final float startX;
        public final float startY;
        public final float incZ;
        public final HeroPresenter heroPresenter;
        public final Float targetX;
        public final Float targetY;
        public final HeroPresenter.BackColorSubPresenter backColor;
        public final HeroPresenter.ShakeSubPresenter shake;
        public final int maxLevelForPlayer;
        public final HashMap<String, SimpleSecureFloat>[] levelIncrements;

        public final SimpleSecureInt suggestRange;
        public final SuggestTarget suggestTarget;
        public final SuggestSituation suggestSituation;

        /**
         * Reads a skill's full details; the presenter is mandatory while the collide modifier,
         * back colour and shake are optional.
         */
        public Skill2(Json json, SkillDetailsText text) {
            this.description = localize(text.description);
            // Stored one lower than in the file, so unlocking at hero level 1 gives 0.
            this.unlockedLevel = text.unlocked_hero_level - 1;
            this.skillType = text.skill_type;
            this.delayDefault = text.delay_default;
            this.manaCost = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.mana_cost);
            this.cooldown = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.cooldown);
            this.damage = new com.talvovex.jarvis.crypto.SimpleSecureInt(text.damage);
            this.damageType = text.damage_type;
            this.damageCycle = text.damage_cycle;
            this.damageMaxHitCount = text.damage_max_hit_count;
            this.damageToHeroOnly = text.damage_to_hero_only;
            this.criticalChance = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.critical_chance);
            this.lifeStealRatio = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.life_steal_ratio);
            this.lifeTime = text.life_time;
            this.fade = text.fade;
            this.speed = new com.talvovex.jarvis.crypto.SimpleSecureFloat(text.speed);
            this.collideModifier = text.collide_modifier != null ? new CollideModifier(json, text.collide_modifier) : null;
            this.play = text.play != null ? text.play.intern() : null;
            this.playLoopTime = text.play_loop_time;
            this.startX = text.start_x;
            this.startY = text.start_y;
            this.incZ = text.inc_z;
            this.heroPresenter = new HeroPresenter(text.hero_presenter);
            this.targetX = text.target_x;
            this.targetY = text.target_y;
            this.backColor = text.back_color != null ? new HeroPresenter.BackColorSubPresenter(text.back_color) : null;
            this.shake = text.skill_shake != null ? new HeroPresenter.ShakeSubPresenter(text.skill_shake) : null;
            this.maxLevelForPlayer = text.max_level_for_player;
            this.levelIncrements = toSimpleSecureFloatMaps(text.inc_levels);

            this.suggestRange = new SimpleSecureInt(text.suggest_range);
            this.suggestTarget = text.suggest_target;
            this.suggestSituation = text.suggest_situation;
        }

        public static class HeroPresenter {

            public final SecureFloat attackSpeed;
            public final String play;
            public final float pendingRatio;
            public final NormalPresenter normal;
            public final MoveForwardPresenter moveForward;
            public final YoyoPresenter yoyo;
            public final TeleportToNearestPresenter teleportToNearest;
            public final TeleportForwardPresenter teleportForward;
            public final MultipleShootsPresenter multipleShoots;
            public final MultipleGeneratePresenter multipleGenerate;
            public final AttributeSubPresenter[] attributes;
            public final BackColorSubPresenter backColor;
            public final ShakeSubPresenter shake;
            public final boolean useDefaultAttackSpeed;

            /**
             * A missing attack speed becomes 0; each presenter type is set only when the file has
             * it.
             */
            public HeroPresenter(HeroPresenterText text) {
                this.attackSpeed = new SecureFloat(text.attack_speed != null ? text.attack_speed : 0f);
                this.play = text.play != null ? text.play.intern() : null;
                this.pendingRatio = text.pending_ratio;
                this.normal = text.normal != null ? new NormalPresenter(text.normal) : null;
                this.moveForward = text.move_forward != null ? new MoveForwardPresenter(text.move_forward) : null;
                this.yoyo = text.yoyo != null ? new YoyoPresenter(text.yoyo) : null;
                this.teleportToNearest = text.teleport_to_nearest != null ? new TeleportToNearestPresenter(text.teleport_to_nearest) : null;
                this.teleportForward = text.teleport_forward != null ? new TeleportForwardPresenter(text.teleport_forward) : null;
                this.multipleShoots = text.multiple_shoots != null ? new MultipleShootsPresenter(text.multiple_shoots) : null;
                this.multipleGenerate = text.multiple_generate != null ? new MultipleGeneratePresenter(text.multiple_generate) : null;
                // attributes is null when the list is missing or empty.
                this.attributes = text.attributes_sub != null && text.attributes_sub.length > 0 ? new AttributeSubPresenter[text.attributes_sub.length] : null;
                if (this.attributes != null) {
                    for (int i = 0, n = this.attributes.length; i < n; i++) {
                        this.attributes[i] = new AttributeSubPresenter(text.attributes_sub[i]);
                    }
                }
                this.backColor = text.back_color_sub != null ? new BackColorSubPresenter(text.back_color_sub) : null;
                this.shake = text.shake_sub != null ? new ShakeSubPresenter(text.shake_sub) : null;
                this.useDefaultAttackSpeed = text.use_default_attack_speed;
            }

            public static class MultipleShootsPresenter {

                public final int count;
                public final float pauseTimeRatio;

                public MultipleShootsPresenter(HeroPresenterText.MultipleShootsPresenterText text) {
                    this.count = text.count;
                    this.pauseTimeRatio = text.pause_time_ratio;
                }
            }

            public static class MultipleGeneratePresenter {

                public final int amount;
                public final float generateDuration;
                public final boolean random;
                public final float randomWidth;
                public final float randomHeight;
                public final float stepX;
                public final float stepY;
                public final boolean mirrorHalf;

                public MultipleGeneratePresenter(HeroPresenterText.MultipleGeneratePresenterText text) {
                    this.amount = text.amount;
                    this.generateDuration = text.generate_duration;
                    this.random = text.random;
                    this.randomWidth = text.random_width;
                    this.randomHeight = text.random_height;
                    this.stepX = text.step_x;
                    this.stepY = text.step_y;
                    this.mirrorHalf = text.mirror_half;
                }
            }

            public static class TeleportForwardPresenter {

                public final float amount;
                public final String play;
                public final float playTimeRatio;
                public final float playPendingRatio;

                public TeleportForwardPresenter(HeroPresenterText.TeleportForwardPresenterText text) {
                    this.amount = text.amount;
                    // play is mandatory here; a missing value makes intern throw.
                    this.play = text.play.intern();
                    this.playTimeRatio = text.play_time_ratio;
                    this.playPendingRatio = text.play_pending_ratio;
                }
            }

            public static class TeleportToNearestPresenter {

                public final float space;
                public final String play;
                public final float playTimeRatio;
                public final float playPendingRatio;

                public TeleportToNearestPresenter(HeroPresenterText.TeleportToNearestPresenterText text) {
                    this.space = text.space;
                    this.play = text.play.intern();
                    this.playTimeRatio = text.play_time_ratio;
                    this.playPendingRatio = text.play_pending_ratio;
                }
            }

            public static class YoyoPresenter {

                public final float pivotX;
                public final float distance;
                public final int count;
                public final Float durationRatio;
                public final String playForward;
                public final String playBackward;
                public final boolean autoFlip;

                public YoyoPresenter(HeroPresenterText.YoyoPresenterText text) {
                    this.pivotX = text.pivot_x;
                    this.distance = text.distance;
                    this.count = text.count;
                    this.durationRatio = text.duration_ratio;
                    this.playForward = text.play_forward;
                    this.playBackward = text.play_backward;
                    this.autoFlip = text.auto_flip;
                }
            }

            public static class MoveForwardPresenter {

                public final float amount;
                public final float jump;
                public final float durationRatio;
                public final String play;
                public final boolean useSkillAfterMove;

                public MoveForwardPresenter(HeroPresenterText.MoveForwardPresenterText text) {
                    this.amount = text.amount;
                    this.jump = text.jump;
                    this.durationRatio = text.duration_ratio;
                    this.play = text.play.intern();
                    this.useSkillAfterMove = text.use_skill_after_move;
                }
            }

            public static class NormalPresenter {

                /**
                 * The constructor takes its text but reads no field from it.
                 */
                public NormalPresenter(HeroPresenterText.NormalPresenterText text) {
                }
            }

            public static class AttributeSubPresenter {

                public final AttributeName attributeName;
                public final boolean multiple;
                public final float amount;
                public final float duration;
                public final int count;

                public AttributeSubPresenter(HeroPresenterText.AttributeSubPresenterText text) {
                    this.attributeName = text.attribute_name;
                    this.multiple = text.multiple;
                    this.amount = text.amount;
                    this.duration = text.duration;
                    this.count = text.count;
                }
            }

            public static class BackColorSubPresenter {

                public final float red;
                public final float green;
                public final float blue;
                public final float duration;
                public final float transitionInRatio;
                public final float transitionOutRatio;

                public BackColorSubPresenter(HeroPresenterText.BackColorSubPresenterText text) {
                    this.red = text.r;
                    this.green = text.g;
                    this.blue = text.b;
                    this.duration = text.duration;
                    this.transitionInRatio = text.transition_in_ratio;
                    this.transitionOutRatio = text.transition_out_ratio;
                }
            }

            public static class ShakeSubPresenter {

                public final float force;
                public final float duration;

                public ShakeSubPresenter(HeroPresenterText.ShakeSubPresenterText text) {
                    this.force = text.force;
                    this.duration = text.duration;
                }
            }
        }

    }

    public static class Skill extends CommonEntry implements DynamicToggle {
        public final int index;
        public final ResourcePointer entity;
        public final SkillShooter shooter;
        public final ResourcePointer shooterEntity;
        public final Skill2 details;
        private final int level;

        /**
         * A skill whose text has no details path reuses sharedDetails when given; otherwise its
         * details file is parsed here.
         */
        public Skill(int index, FileHandleResolver resolver, Json json, SkillText text, int level, Skill2 sharedDetails) {
            super(text);
            this.index = index;
            String detailsPath = text.details;
            // Skills without their own details file reuse the shared details when given
            if (detailsPath == null && sharedDetails != null) {
                this.details = sharedDetails;
            } else {
                this.details = new Skill2(json, json.fromJson(SkillDetailsText.class, resolver.resolve(detailsPath)));
            }
            this.entity = text.entity != null ? new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false) : null;
            // The shooter details are parsed from their own file when named; the shooter entity
            // pointer is built without prototype parameters.
            this.shooter = text.shooter_details != null ? new SkillShooter(json, json.fromJson(SkillShooterDetailsText.class, resolver.resolve(text.shooter_details))) : null;
            this.shooterEntity = text.shooter_entity != null ? new ResourcePointer(ComponentCollectingPrototype.class, text.shooter_entity, false) : null;
            this.level = level;
        }

        public Skill(int index, FileHandleResolver resolver, Json json, SkillText text, int level) {
            this(index, resolver, json, text, level, null);
        }

        @Override
        public int getCount() {
            return level;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }

    public static class UnitDetails {
        public final String description;
        public final String attackType;
        public final int borderLevel;
        public final PriceData price;
        public final PriceData sellPrice;
        public final boolean buyable;
        public final boolean sellable;
        public final float hirePriceRatio;
        public final float buyPriceRatio;
        public final SimpleSecureInt    foodCost;
        public final SimpleSecureFloat  cooldown;
        public final SimpleSecureInt    generateAmount;
        public final ResourcePointer    generateSound;
        public final SimpleSecureInt    health;
        public final SimpleSecureInt    armor;
        public final ArmorKind          armorKind;
        public final SimpleSecureFloat  speed;
        public final SimpleSecureInt    damage;
        public final DamageType         damageType;
        public final float              damageCycle;
        public final int                damageMaxHitCount;
        public final SimpleSecureFloat  criticalChance;
        public final float              attackDelay;
        public final float              attackSpeed;
        public final float              attackPendingRatio;
        public final SimpleSecureFloat  range;
        public final Float              rangeRandom;
        public final UnitAmmo           ammo;
        public final CollideModifier    collideModifier;
        public final int maxLevel;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;

        /**
         * Reads a unit's prices, costs, stats and attack settings; the border level is clamped to
         * 1..8.
         */
        public UnitDetails(Json json, UnitDetailsText text) {
            this.description = localize(text.description);
            this.attackType = localize(text.attack_type);
            this.borderLevel = MathUtils.clamp(text.border_level.intValue(), 1, 8);
            this.price = new PriceData(text.price);
            this.buyable = text.buyable;
            this.sellPrice = text.sell_price != null ? new PriceData(text.sell_price) : null;
            this.sellable = text.sellable;
            this.hirePriceRatio = text.hire_price_additional_ratio;
            this.buyPriceRatio = text.buy_price_in_ad_point_additional_ratio;
            this.foodCost = new SimpleSecureInt(text.food_cost);
            this.cooldown = new SimpleSecureFloat(text.cooldown);
            this.generateAmount = new SimpleSecureInt(text.generate_amount);
            this.generateSound = text.generate_sound != null ? loadSound(text.generate_sound) : null;
            this.health = new SimpleSecureInt(text.health);
            this.armor = new SimpleSecureInt(text.armor);
            this.armorKind = text.armor_kind;
            // A unit without an armor kind is treated as fatal data
            if (this.armorKind == null) {
                System.out.println("acme DynamicIndex ============================== ");
                System.exit(0);
            }
            this.speed = new SimpleSecureFloat(text.speed);
            this.damage = new SimpleSecureInt(text.damage);
            this.damageType = text.damage_type;
            this.damageCycle = text.damage_cycle;
            this.damageMaxHitCount = text.damage_max_hit_count;
            this.criticalChance = new SimpleSecureFloat(text.critical_chance);
            this.attackDelay = text.attack_delay;
            this.attackSpeed = text.attack_speed;
            this.attackPendingRatio = text.attack_pending_ratio;
            this.range = new SimpleSecureFloat(text.range);
            this.rangeRandom = text.range_random;
            this.ammo = text.ammo != null ? new UnitAmmo(text.ammo) : null;
            this.collideModifier = text.collide_modifier != null ? new CollideModifier(json, text.collide_modifier) : null;
            this.maxLevel = text.max_level_for_player;
            this.incLevels = toSimpleSecureFloatMaps(text.inc_levels);
        }

        public static class UnitAmmo {
            public final ResourcePointer entity;
            public final float speed;
            public final float lifeTime;
            public final boolean fade;
            public final float startX;
            public final float startY;
            public final float pendingRatio;

            /**
             * The entity is a plain prototype pointer; the other ammo fields are copied as read.
             */
            public UnitAmmo(UnitDetailsText.UnitAmmoDetailsText text) {
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, false);
                this.speed = text.speed;
                this.lifeTime = text.life_time;
                this.fade = text.fade;
                this.startX = text.start_x;
                this.startY = text.start_y;
                this.pendingRatio = text.pending_ratio;
            }
        }
    }

    public static class CollideModifier {
        public final PushModifier push;
        public final ExplodeModifier explode;
        public final PullModifier pull;
        public final StunModifier stun;
        public final SilentModifier silent;
        public final AttributeModifier[] changeAttributes;
        public final ManaModifier mana;
        public final AttachedModifier attached;
        public final ScaleModifier scale;

        /**
         * Each effect is built only when present; changeAttributes is null when its list is
         * missing or empty.
         */
        public CollideModifier(Json json, CollideModifierText text) {
            this.push   = text.push   != null ? new PushModifier(text.push)     : null;
            this.explode= text.explode!= null ? new ExplodeModifier(text.explode) : null;
            this.pull   = text.pull   != null ? new PullModifier(text.pull)     : null;
            this.stun   = text.stun   != null ? new StunModifier(text.stun)     : null;
            this.silent = text.silent != null ? new SilentModifier(text.silent) : null;
            if (text.change_attributes != null && text.change_attributes.length > 0) {
                this.changeAttributes = new AttributeModifier[text.change_attributes.length];
                for (int i = 0, n = this.changeAttributes.length; i < n; ++i) {
                    this.changeAttributes[i] = new AttributeModifier(text.change_attributes[i]);
                }
            } else {
                this.changeAttributes = null;
            }

            this.mana   = text.mana   != null ? new ManaModifier(text.mana) : null;
            this.attached = text.attached != null ? new AttachedModifier(json, text.attached) : null;
            this.scale  = text.scale  != null ? new ScaleModifier(text.scale)     : null;
        }

        public static class PushModifier {
            public final float force;
            public final float duration;

            public PushModifier(CollideModifierText.PushModifierText text) {
                this.force    = text.force;
                this.duration = text.duration;
            }
        }

        public static class ExplodeModifier {
            public final int direction;
            public final float force;
            public final float xyRatio;

            public ExplodeModifier(CollideModifierText.ExplodeModifierText text) {
                this.direction = text.direction;
                this.force = text.force;
                this.xyRatio = text.xy_ratio;
            }
        }

        public static class PullModifier {
            public final float xCenter;
            public final float radius;
            public final float force;
            public final float maxDistance;

            public PullModifier(CollideModifierText.PullModifierText text) {
                this.xCenter = text.x_center;
                this.radius = text.radius;
                this.force = text.force;
                this.maxDistance = text.max_distance;
            }
        }

        public static class StunModifier {
            public final float duration;

            public StunModifier(CollideModifierText.StunModifierText text) {
                this.duration = text.duration;
            }
        }

        public static class SilentModifier {
            public final float duration;

            public SilentModifier(CollideModifierText.SilentModifierText text) {
                this.duration = text.duration;
            }
        }

        public static class ManaModifier {
            public final float amount;

            public ManaModifier(CollideModifierText.ManaModifierText text) {
                this.amount = text.amount;
            }
        }

        public static class AttachedModifier {
            public final ResourcePointer entity;
            public final float width;
            public final float height;
            public final float relativeX;
            public final float relativeY;
            public final float rotateRadius;
            public final float rotateSpeed;
            public final String play;
            public final float playTime;
            public final float duration;
            /**
             * The Json parameter is not used; play is mandatory and interned.
             */
            public AttachedModifier(Json json, CollideModifierText.AttachedModifierText text) {
                this.entity = new ResourcePointer(
                        ComponentCollectingPrototype.class, text.entity, null, false);
                this.width = text.width;
                this.height = text.height;
                this.relativeX = text.relative_x;
                this.relativeY = text.relative_y;
                this.rotateRadius = text.rotate_radius;
                this.rotateSpeed = text.rotate_speed;
                this.play = text.play.intern();
                this.playTime = text.play_time;
                this.duration = text.duration;
            }
        }

        public static class AttributeModifier {
            public final AttributeName attributeName;
            public final boolean multiple;
            public final float amount;
            public final float duration;
            public final int count;

            public AttributeModifier(CollideModifierText.AttributeModifierText text) {
                this.attributeName = text.attribute_name;
                this.multiple      = text.multiple;
                this.amount        = text.amount;
                this.duration      = text.duration;
                this.count         = text.count;
            }
        }

        public static class ScaleModifier {
            public final float x;
            public final float y;
            public final float duration;

            public ScaleModifier(CollideModifierText.ScaleModifierText text) {
                this.x        = text.x;
                this.y        = text.y;
                this.duration = text.duration;
            }
        }
    }

    public static class HeroDetails {
        public final String                 description;
        public final String                 attackType;
        public final SecureInt              borderLevel;
        public final PriceData              price;
        public final boolean                buyable;
        public final PriceData              sellPrice;
        public final boolean                sellable;
        public final float                  hirePriceRatio;
        public final float                  buyPriceRatio;
        public final boolean                bigBoss;
        public final boolean                useBigBossAi;
        public final SimpleSecureLong       health;
        public final SimpleSecureInt        armor;
        public final SimpleSecureFloat      reflectDamageRatio;
        public final SimpleSecureFloat      speed;
        public final SimpleSecureInt        mana;
        public final SimpleSecureFloat      manaRegenSpeed;
        public final Skill[]                skills;
        public final int                    maxLevel;
        public final HashMap<String, SimpleSecureFloat>[] incLevels;

        /**
         * Reads a hero's details; the border level is clamped to 1..8 and wrapped in a SecureInt.
         */
        public HeroDetails(FileHandleResolver resolver, Json json, HeroDetailsText text) {
            this.description            = localize(text.description);
            this.attackType = localize(text.attack_type);
            this.borderLevel = new SecureInt(MathUtils.clamp(text.border_level.intValue(), 1, 8));
            this.price                  = new PriceData(text.price);
            this.buyable                = text.buyable;
            this.sellPrice              = text.sell_price != null ? new PriceData(text.sell_price) : null;
            this.sellable               = text.sellable;
            this.hirePriceRatio         = text.hire_price_additional_ratio;
            this.buyPriceRatio          = text.buy_price_in_ad_point_additional_ratio;
            this.bigBoss                = text.big_boss;
            this.useBigBossAi           = text.use_big_boss_ai;
            this.health                 = new SimpleSecureLong(text.health);
            this.armor                  = new SimpleSecureInt(text.armor);
            this.reflectDamageRatio     = new SimpleSecureFloat(text.reflect_damage_ratio);
            this.speed                  = new SimpleSecureFloat(text.speed);
            this.mana                   = new SimpleSecureInt(text.mana);
            this.manaRegenSpeed         = new SimpleSecureFloat(text.mana_regen_speed);
            this.skills                 = new Skill[text.skills.length];
            // Each skill gets its position as index and the hero's clamped border level as its
            // level.
            for (int i = 0, n = skills.length; i < n; ++i) {
                this.skills[i] = new Skill(i, resolver, json, text.skills[i], this.borderLevel.reveal());
            }
            this.maxLevel = text.max_level_for_player;
            this.incLevels = toSimpleSecureFloatMaps(text.inc_levels);
        }
    }

    // Entity Data Types

    public static class Equipment extends CommonEntry
        implements DynamicToggle, Refreshable
    {
        private Equipment2 info;
        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;
        public String cachedKey;

        /**
         * Null until the details are parsed. Otherwise joins lid, border level, price key, the
         * icon's hash and the first five characters of the name with "_": a name "Dragon Sword"
         * contributes "Drago".
         */
        private String cacheKey() {
            if (info == null) {
                return null;
            } else {
                String nameStr = name == null ? "null" : name.length() > 5 ? name.substring(0, 5) : name;
                return lid + "_" + info.borderLevel + "_" + info.buildPriceKey() + "_" + icon.hashCode() + "_" + nameStr;
            }
        }

        @Override
        public boolean isEnabled() {
            // Parses the details if needed; true only for the GachaPiece kind.
            return this.getDetails().kind == EquipmentKind.GachaPiece;
        }

        @Override
        public void refresh() {
            getDetails();
        }

        /**
         * Only keeps the loader references; the details are parsed on first getDetails call.
         */
        public Equipment(FileHandleResolver resolver, Json json, EquipmentText text) {
            super(text);
            this.resolver   = resolver;
            this.json       = json;
            this.detailsPath = text.details;
            this.cachedKey = null;
        }

        @Override
        public int getCount() {
            return this.getDetails().borderLevel;
        }

        /**
         * Does nothing before the details are parsed; afterwards it checks the current cache key
         * against the one stored at parse time.
         */
        public void saveCache() {
            if (info == null) return;
            CheckHashUtils.verifyReversed(cacheKey(), cachedKey);
        }

        /**
         * The first call parses the details, stores the reversed cache key and clears the loader
         * references; later calls return the cached details.
         */
        public Equipment2 getDetails() {
            if (info == null) {
                info        = new Equipment2(this, resolver, json, json.fromJson(
                        EquipmentDetailsText.class, resolver.resolve(detailsPath)));
                cachedKey   = CheckHashUtils.reverse(cacheKey());
                resolver    = null;
                json        = null;
                detailsPath = null;
            }
            return info;
        }
    }

    public static class Hero extends CommonEntry
        implements DynamicToggle, Refreshable
    {
        public final ResourcePointer circleIcon;
        public final ResourcePointer entity;
        public final ResourcePointer effectEntity;
        private HeroDetails details;
        private FileHandleResolver resolver;
        private Json json;
        private String detailsPath;
        private String cacheKey;

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void refresh() {
            loadDetails();
        }

        public Hero(FileHandleResolver resolver, Json json, HeroText text) {
            super(text);
            // Falls back to the plain icon, so circleIcon is null only when both icons are missing.
            this.circleIcon         = text.icon_circle != null ? loadCharacter(text.icon_circle) : this.icon;
            // Heroes point at the entity prototype twice, once plain and once with "::" for the
            // EntityPrototype.
            this.entity             = new ResourcePointer(
                    ComponentCollectingPrototype.class, text.entity, null, false);
            this.effectEntity       = new ResourcePointer(
                    EntityPrototype.class, text.entity + "::", null, false);
            this.resolver           = resolver;
            this.json               = json;
            this.detailsPath        = text.details;
            // The profile's current hero is loaded eagerly
            if (Game.profile != null && Game.profile.hero != null &&
                    Game.profile.hero.equals(this.lid)) {
                this.loadDetails();
            }
            // Before the details are parsed cacheKey() is null, and loadDetails replaces this
            // value once they are.
            this.cacheKey = CheckHashUtils.reverse(cacheKey());
        }

        /**
         * Does nothing before the details are parsed; afterwards it checks the rebuilt key against
         * the stored one.
         */
        public void saveCache() {
            if (this.details == null) return;
            CheckHashUtils.verifyReversed(cacheKey(), this.cacheKey);
        }

        /**
         * The first call parses the details, clears the loader references and stores a new
         * reversed cache key; later calls return the cached details.
         */
        public HeroDetails loadDetails() {
            if (details == null) {
                details         = new HeroDetails(resolver, json, json.fromJson(HeroDetailsText.class, resolver.resolve(detailsPath)));
                resolver        = null;
                json            = null;
                detailsPath     = null;
                this.cacheKey   = CheckHashUtils.reverse(cacheKey());
            }
            return details;
        }

        @Override
        public int getCount() {
            // Parses the details if needed and returns the clamped border level.
            return this.loadDetails().borderLevel.reveal();
        }

        /**
         * Null until the details are parsed; otherwise joins lid, the two big boss flags, health
         * and the icon's hash.
         */
        public String cacheKey() {
            if (details == null) return null;
            return lid + ":bigBoss:" + details.bigBoss + "useBigBossAi:" + details.useBigBossAi +
                    "health:" + details.health.reveal() + "icon:" + icon.hashCode();
        }
    }

    public static class PriceData {
        public final SecureInt gold;
        public final SecureInt gems;
        public final SecureInt tickets;
        public final SecureInt stella;

        /**
         * Multiplies each amount by scale in int arithmetic, so 100 gold and 5 gems at scale 3
         * give 300 and 15; large products wrap around.
         */
        public PriceData scaled(int scale) {
            return new PriceData(
                gold   .reveal() * scale,
                gems   .reveal() * scale,
                tickets.reveal() * scale,
                stella .reveal() * scale
            );
        }

        public PriceData(int gold, int gems, int tickets, int stella) {
            this.gold    = new SecureInt(gold);
            this.gems    = new SecureInt(gems);
            this.tickets = new SecureInt(tickets);
            this.stella  = new SecureInt(stella);
        }

        public PriceData(int gold, int gems, int tickets) {
            this(gold, gems, tickets, 0);
        }

        public PriceData(int gold, int gems) {
            this(gold, gems, 0);
        }

        /**
         * A missing price ends the process; all four amounts are unboxed, so each must be present
         * in the file.
         */
        public PriceData(PriceText text) {
            if (text == null) {
                System.out.println("talvovex DynamicIndex.PriceData ============================== ");
                System.exit(0);
            }
            this.gold    = new SecureInt(text.gold.intValue());
            this.gems    = new SecureInt(text.gems.intValue());
            this.tickets = new SecureInt(text.tickets.intValue());
            this.stella  = new SecureInt(text.stella.intValue());
        }
    }

    public static class ConstantsData {
        public final int firstGold;
        public final int firstGems;
        public final int firstTickets;
        public final int firstUnitSlots;
        public final int firstEquipmentSlots;
        public final String[] firstHero;
        public final String[] firstUnits;
        public final String[] firstEquipments;
        public final HashMap<String, Integer> firstUpgradeMap;
        public final HashMap<String, Integer> firstCosmeticUseCountMap;
        public final int firstMatchMakingRating;
        public final SecureFloat gemsToGoldRatio;
        public final SecureFloat gemsToTicketsRatio;
        public final SecureFloat gemsToAdPointRatio;
        public final SecureFloat gemsToGuildPointRatio;
        public final SecureFloat gemsToPvPointRatio;
        public final SecureFloat gemsToGaPointRatio;
        public final SecureFloat equipmentSellRatio;
        public final SecureFloat unitSellRatio;
        public final SecureFloat heroSellRatio;
        public final PriceData[] unitSlotPrices;
        public final PriceData[] equipmentSlotPrices;
        public final String winCampaignLevelToJoinOnline;
        public final String winCampaignLevelToBetGems;
        public final float betGemsCooldownPerGem;
        public final float campaignAutoFightWinRatioWhenBalance;
        public final float campaignAutoFightMultipleHeroesFactor;
        public final float campaignAutoFightDifferentWinRatio;
        public final float campaignAutoFightMinDuration;
        public final float campaignAutoFightMaxDuration;
        public final int onlineBotsToShow;
        public final int adAttackerHeroAddSpeed;
        public final int adAttackerHeroAddAttackSpeed;
        public final int adDefenderHeroAddSpeed;
        public final int adDefenderHeroAddAttackSpeed;
        public final SecureFloat gemsCraftingReceiveGemsRatio;
        public final SecureInt   gemsCraftingDurationBase;
        public final SecureFloat gemsCraftingDurationByEquipmentsAmountFactor;
        public final SecureFloat gemsCraftingDurationByReceivedGemsFactor;
        public final SecureInt   gemsCraftingDurationMax;
        public final SecureFloat gemsCraftingReceiveGemsDurationRatio;
        public final SecureInt   gemsCraftingGoldPriceBase;
        public final SecureFloat gemsCraftingGoldPriceByReceiveGemsFactor;
        public final SecureInt   gemsCraftingMaxSlots;
        public final SecureFloat ticketsCraftingReceiveTicketsRatio;
        public final SecureInt   ticketsCraftingDurationBase;
        public final SecureFloat ticketsCraftingDurationByEquipmentsAmountFactor;
        public final SecureFloat ticketsCraftingDurationByReceivedTicketsFactor;
        public final SecureInt   ticketsCraftingDurationMax;
        public final SecureFloat ticketsCraftingReceiveTicketsDurationRatio;
        public final SecureInt   ticketsCraftingGoldPriceBase;
        public final SecureFloat ticketsCraftingGoldPriceByReceiveTicketsFactor;
        public final SecureInt   ticketsCraftingMaxSlots;
        public final float boughtGoldToCashFactor;
        public final float boughtGemsToCashFactor;
        public final boolean allowToSellHero;
        public final float pingCooldown;
        public final int bossPartyHeroAddSpeed;
        public final int bossPartyHeroAddAttackSpeed;
        public final SimpleSecureInt bossPartyKeysConvertedFromAllowedEquipment;

        /**
         * Copies the starting player values, exchange ratios, slot prices, level requirements,
         * auto fight tuning, crafting settings and boss party tuning.
         */
        public ConstantsData(Json json, DynamicConstantsText text) {
            this.firstGold                      = text.player_first_gold                  ;
            this.firstGems                      = text.player_first_gems                  ;
            this.firstTickets                   = text.player_first_tickets               ;
            this.firstUnitSlots                 = text.player_first_unit_slots            ;
            this.firstEquipmentSlots            = text.player_first_equipment_slots       ;
            // The first hero, units and equipment lists are mandatory; required throws when one is
            // missing.
            this.firstHero                      = internStrings(required(text.player_first_hero          ));
            this.firstUnits                     = internStrings(required(text.player_first_units         ));
            this.firstEquipments                = internStrings(required(text.player_first_equipments    ));
            this.firstUpgradeMap                = text.player_first_upgrade_map           ;
            this.firstCosmeticUseCountMap       = text.player_first_cosmetic_use_count_map;
            this.firstMatchMakingRating         = text.player_first_match_making_rating   ;
            this.gemsToGoldRatio                = new SecureFloat(text.gems_to_gold_ratio.floatValue());
            this.gemsToTicketsRatio             = new SecureFloat(text.gems_to_tickets_ratio.floatValue());
            this.gemsToAdPointRatio             = new SecureFloat(text.gems_to_ad_point_ratio.floatValue());
            this.gemsToGuildPointRatio          = new SecureFloat(text.gems_to_guild_point_ratio.floatValue());
            this.gemsToPvPointRatio             = new SecureFloat(text.gems_to_pv_point_ratio.floatValue());
            this.gemsToGaPointRatio             = new SecureFloat(text.gems_to_ga_point_ratio.floatValue());
            this.equipmentSellRatio             = new SecureFloat(text.equipment_sell_ratio.floatValue());
            this.unitSellRatio                  = new SecureFloat(text.unit_sell_ratio.floatValue());
            this.heroSellRatio                  = new SecureFloat(text.hero_sell_ratio.floatValue());
            this.unitSlotPrices                 = new PriceData[text.unit_slot_prices.length];
            for (int i = 0, l = unitSlotPrices.length; i < l; i++) {
                this.unitSlotPrices[i]          = new PriceData(text.unit_slot_prices[i]);
            }
            this.equipmentSlotPrices            = new PriceData[text.equipment_slot_prices.length];
            for (int i = 0, l = equipmentSlotPrices.length; i < l; i++) {
                this.equipmentSlotPrices[i]     = new PriceData(text.equipment_slot_prices[i]);
            }
            // The level to join online is optional, while the level to bet gems is mandatory.
            this.winCampaignLevelToJoinOnline   = text.win_campaign_level_to_join_online != null
                ? text.win_campaign_level_to_join_online.intern()
                : null;
            this.winCampaignLevelToBetGems      = text.win_campaign_level_to_bet_gems.intern();
            this.betGemsCooldownPerGem          = text.bet_gems_cooldown_per_gem;
            this.campaignAutoFightWinRatioWhenBalance = text.campaign_auto_fight_win_ratio_when_balance;
            this.campaignAutoFightMultipleHeroesFactor = text.campaign_auto_fight_multiple_heroes_factor;
            this.campaignAutoFightDifferentWinRatio= text.campaign_auto_fight_different_win_ratio;
            this.campaignAutoFightMinDuration    = text.campaign_auto_fight_min_duration;
            this.campaignAutoFightMaxDuration    = text.campaign_auto_fight_max_duration;
            this.onlineBotsToShow               = text.online_bots_to_show;
            this.adAttackerHeroAddSpeed         = text.ad_attacker_hero_add_speed;
            this.adAttackerHeroAddAttackSpeed   = text.ad_attacker_hero_add_attack_speed;
            this.adDefenderHeroAddSpeed         = text.ad_defender_hero_add_speed;
            this.adDefenderHeroAddAttackSpeed   = text.ad_defender_hero_add_attack_speed;
            this.gemsCraftingReceiveGemsRatio               = new SecureFloat(text.gems_crafting_receive_gems_ratio.floatValue());
            this.gemsCraftingDurationBase                   = new SecureInt(  text.gems_crafting_duration_base.intValue());
            this.gemsCraftingDurationByEquipmentsAmountFactor = new SecureFloat(text.gems_crafting_duration_by_equipments_amount_factor.floatValue());
            this.gemsCraftingDurationByReceivedGemsFactor   = new SecureFloat(text.gems_crafting_duration_by_received_gems_factor.floatValue());
            this.gemsCraftingDurationMax                    = new SecureInt(  text.gems_crafting_duration_max.intValue());
            this.gemsCraftingReceiveGemsDurationRatio       = new SecureFloat(text.gems_crafting_receive_gems_duration_ratio.floatValue());
            this.gemsCraftingGoldPriceBase                  = new SecureInt(  text.gems_crafting_gold_price_base.intValue());
            this.gemsCraftingGoldPriceByReceiveGemsFactor   = new SecureFloat(text.gems_crafting_gold_price_by_receive_gems_factor.floatValue());
            this.gemsCraftingMaxSlots                       = new SecureInt(  text.gems_crafting_max_slots.intValue());
            this.ticketsCraftingReceiveTicketsRatio               = new SecureFloat(text.tickets_crafting_receive_tickets_ratio.floatValue());
            this.ticketsCraftingDurationBase                   = new SecureInt(  text.tickets_crafting_duration_base.intValue());
            this.ticketsCraftingDurationByEquipmentsAmountFactor = new SecureFloat(text.tickets_crafting_duration_by_equipments_amount_factor.floatValue());
            this.ticketsCraftingDurationByReceivedTicketsFactor   = new SecureFloat(text.tickets_crafting_duration_by_received_tickets_factor.floatValue());
            this.ticketsCraftingDurationMax                    = new SecureInt(  text.tickets_crafting_duration_max.intValue());
            this.ticketsCraftingReceiveTicketsDurationRatio       = new SecureFloat(text.tickets_crafting_receive_tickets_duration_ratio.floatValue());
            this.ticketsCraftingGoldPriceBase                  = new SecureInt(  text.tickets_crafting_gold_price_base.intValue());
            this.ticketsCraftingGoldPriceByReceiveTicketsFactor   = new SecureFloat(text.tickets_crafting_gold_price_by_receive_tickets_factor.floatValue());
            this.ticketsCraftingMaxSlots                       = new SecureInt(  text.tickets_crafting_max_slots.intValue());
            this.boughtGoldToCashFactor                        = text.bought_gold_to_cash_factor;
            this.boughtGemsToCashFactor                        = text.bought_gems_to_cash_factor;
            this.allowToSellHero                               = text.allow_to_sell_hero;
            this.pingCooldown                                  = text.ping_cooldown;

            this.bossPartyHeroAddSpeed                         = text.boss_party_hero_add_speed;
            this.bossPartyHeroAddAttackSpeed                   = text.boss_party_hero_add_attack_speed;
            this.bossPartyKeysConvertedFromAllowedEquipment    = new SimpleSecureInt(text.boss_party_keys_converted_from_allowed_equipment);
        }
    }

    public static class HomeButtonsIndex {
        public final ButtonCondition campaign;
        public final ButtonCondition bossParty;
        public final ButtonCondition weeklyDungeon;
        public final ButtonCondition superBosses;
        public final ButtonCondition battleArena;
        public final ButtonCondition attackDefend;
        public final ButtonCondition academy;
        public final ButtonCondition shop;
        public final ButtonCondition gacha;
        public final ButtonCondition conquer;
        public final ButtonCondition gemsCrafting;
        public final ButtonCondition ticketsCrafting;
        public final ButtonCondition globalDailyQuest;
        public final ButtonCondition dailyReward;
        public final ButtonCondition news;
        public final ButtonCondition guild;
        public final ButtonCondition pv;
        public final ButtonCondition auctionHouse;

        /**
         * A missing button entry gives a ButtonCondition with both levels null, which is always
         * visible.
         */
        public HomeButtonsIndex(HomeButtonsShowHideConditionText json) {
            campaign        = new ButtonCondition(json.campaign_button);
            bossParty       = new ButtonCondition(json.boss_party_button);
            weeklyDungeon   = new ButtonCondition(json.weekly_dungeon_button);
            superBosses     = new ButtonCondition(json.super_bosses_button);
            battleArena     = new ButtonCondition(json.battle_arena_button);
            attackDefend    = new ButtonCondition(json.attack_defend_button);
            academy         = new ButtonCondition(json.academy_button);
            shop            = new ButtonCondition(json.shop_button);
            gacha           = new ButtonCondition(json.gacha_button);
            conquer         = new ButtonCondition(json.conquer_button);
            gemsCrafting    = new ButtonCondition(json.gems_crafting_button);
            ticketsCrafting = new ButtonCondition(json.tickets_crafting_button);
            globalDailyQuest= new ButtonCondition(json.global_daily_quest_button);
            dailyReward     = new ButtonCondition(json.daily_reward_button);
            news            = new ButtonCondition(json.news_button);
            guild           = new ButtonCondition(json.guild_button);
            pv              = new ButtonCondition(json.pv_button);
            auctionHouse    = new ButtonCondition(json.auction_house_button);
        }

        public static class ButtonCondition {
            public final String showAfterWinLevel;
            public final String hideAfterWinLevel;

            /**
             * Each level is interned when present and null otherwise, including when the whole
             * entry is missing.
             */
            public ButtonCondition(HomeButtonsShowHideConditionText.HomeButtonShowHideConditionText json) {
                this.showAfterWinLevel  = json != null && json.show_after_win_campaign_level != null
                    ? json.show_after_win_campaign_level.intern()
                    : null;
                this.hideAfterWinLevel  = json != null && json.hide_after_win_campaign_level != null
                    ? json.hide_after_win_campaign_level.intern()
                    : null;
            }

            /**
             * Needs Game.profile to be set when a hide level is given, because it reads that
             * level's win state.
             */
            public boolean isHiddenByWin() {
                if (hideAfterWinLevel != null && Game.profile.getCampaignUserData(hideAfterWinLevel).win) return true;
                return false;
            }

            /**
             * Without a profile this reports false; otherwise true while the show level is set and
             * not yet won.
             */
            public boolean isNotYetShown() {
                if (Game.profile == null) return false;
                if (showAfterWinLevel != null && !Game.profile.getCampaignUserData(showAfterWinLevel).win) return true;
                return false;
            }

            /**
             * Without a profile the button counts as visible. With show level "c5" not yet won it
             * is hidden, and once a hide level is won it is hidden again.
             */
            public boolean isVisible() {
                if (Game.profile == null) return true;
                if (showAfterWinLevel != null && !Game.profile.getCampaignUserData(showAfterWinLevel).win) return false;
                if (hideAfterWinLevel != null && Game.profile.getCampaignUserData(hideAfterWinLevel).win) return false;
                return true;
            }

        }
    }

    public static class UnitData extends CommonEntry implements DynamicToggle, Refreshable {

        /**
         * A unit with a details file is a normal unit with an entity; one with only portable skill
         * details is portable and has no entity; one with neither ends the process.
         */
        public UnitData(FileHandleResolver resolver, Json json, UnitText text) {
            super(text);
            if (text.details != null) {
                this.entity = new ResourcePointer(ComponentCollectingPrototype.class, text.entity, null, false);
                this.detailsPath = text.details;
                this.portable = false;
            } else if (text.portable_skill_details != null) {
                this.entity = null;
                this.portable = true;
                this.portableSkillDetailsPath = text.portable_skill_details;
            } else {
                System.out.println("talvovex DynamicIndex.UnitData ============================== ");
                System.exit(0);
                this.entity = null;
                this.portable = false;
            }
            this.resolver = resolver;
            this.json = json;
        }

        public final ResourcePointer entity;
        private String detailsPath;
        private String portableSkillDetailsPath;
        private UnitDetails details;
        private PortableSkill portableSkillDetails;
        public final boolean portable;

        // Kept only until the details are loaded lazily
        private FileHandleResolver resolver;
        private Json json;

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void refresh() {
            // Parses whichever details file the unit has.
            if (portable) this.getPortableSkillDetails();
            else          this.getDetails();
        }

        @Override
        public int getCount() {
            // Returns the border level of the details that match the unit kind, parsing them if
            // needed.
            if (portable) return getPortableSkillDetails().borderLevel;
            else          return getDetails().borderLevel;
        }

        /**
         * Calling this on a portable unit ends the process; otherwise the first call parses the
         * details and clears the loader references.
         */
        public UnitDetails getDetails() {
            if (portable) {
                System.out.println("talvovex DynamicIndex.details ============================== ");
                System.exit(0);
            }
            if (this.details == null) {
                this.details = new UnitDetails(json, json.fromJson(UnitDetailsText.class, resolver.resolve(detailsPath)));
                this.resolver = null;
                this.json = null;
                this.detailsPath = null;
            }
            return this.details;
        }

        /**
         * Calling this on a non-portable unit ends the process; the first call on a portable unit
         * parses its details with the unit passed in for its lid, name and icon.
         */
        public PortableSkill getPortableSkillDetails() {
            if (!portable) {
                System.out.println("talvovex DynamicIndex.PortableSkillDetails ============================== ");
                System.exit(0);
            }
            if (this.portableSkillDetails == null) {
                this.portableSkillDetails = new PortableSkill(this, resolver, json, json.fromJson(PortableSkillDetailsText.class, resolver.resolve(portableSkillDetailsPath)));
                this.resolver = null;
                this.json = null;
                this.detailsPath = null;
            }
            return this.portableSkillDetails;
        }

    }

	/**
	 * Any entry by lid: a hero, a unit, an equipment or a cosmetic, looked up in that order.
	 * The caller names the type it expects; null when no entry has this lid.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CommonEntry> T getEntry(String lid) {
		// The same lid in two maps resolves to the first in hero, unit, equipment, cosmetic order;
		// the cast is unchecked, so asking for the wrong type fails with ClassCastException where
		// the result is assigned.
		CommonEntry entry = heroesById.get(lid);
		if (entry == null) entry = unitsById.get(lid);
		if (entry == null) entry = equipmentsById.get(lid);
		if (entry == null) entry = cosmeticsById.get(lid);
		return (T) entry;
	}

	/**
	 * A text fetched from the server (GameServerApi.fetchText); the reply or the failure message
	 * comes back through Callback.
	 */
	public static class TextQuery {
		/**
		 * Exactly one of the two methods is expected per query: onSuccess with the text or
		 * onFailure with a message.
		 */
		public static interface Callback {
			public void onSuccess(String text);

			public void onFailure(String text);
		}
	}
}
