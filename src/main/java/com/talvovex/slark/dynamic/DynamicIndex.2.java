package com.talvovex.slark.dynamic;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.loader.TextureRegionLoader;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.model.AcademyText;
import com.talvovex.slark.dynamic.model.AttackDefendText;
import com.talvovex.slark.dynamic.model.BossPartyText;
import com.talvovex.slark.dynamic.model.BuyerDiscountText;
import com.talvovex.slark.dynamic.model.CampaignSuggestText;
import com.talvovex.slark.dynamic.model.CashShopText;
import com.talvovex.slark.dynamic.model.ConquerText;
import com.talvovex.slark.dynamic.model.CosmeticShopText;
import com.talvovex.slark.dynamic.model.CrossPromotionText;
import com.talvovex.slark.dynamic.model.DailyRewardsText;
import com.talvovex.slark.dynamic.model.DiscountText;
import com.talvovex.slark.dynamic.model.DummyBossText;
import com.talvovex.slark.dynamic.model.DynamicConstantsText;
import com.talvovex.slark.dynamic.model.DynamicIndexText;
import com.talvovex.slark.dynamic.model.EndlessCampaignText;
import com.talvovex.slark.dynamic.model.GachaCollectionText;
import com.talvovex.slark.dynamic.model.GachaText;
import com.talvovex.slark.dynamic.model.GlobalDailyQuestText;
import com.talvovex.slark.dynamic.model.GuildText;
import com.talvovex.slark.dynamic.model.HeroSubscriptionsText;
import com.talvovex.slark.dynamic.model.IapAdsText;
import com.talvovex.slark.dynamic.model.IslandFarmRobText;
import com.talvovex.slark.dynamic.model.LevelBackgroundText;
import com.talvovex.slark.dynamic.model.NationWarText;
import com.talvovex.slark.dynamic.model.RandomRewardAdsText;
import com.talvovex.slark.dynamic.model.ShopText;
import com.talvovex.slark.dynamic.model.SpecialOfferShopText;
import com.talvovex.slark.dynamic.model.SubscriptionsText;
import com.talvovex.slark.dynamic.model.SuperBossesText;
import com.talvovex.slark.dynamic.model.WeeklyDungeonText;
import com.talvovex.slark.dynamic.model.XmasDiscountText;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVsText;
import com.talvovex.slark.scenes.minigames.model.stickmanflash.StickFightDynamicIndexTxt;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightDynamicIndex;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.DateTimeUtils;
import com.talvovex.slark.utils.JsonConfigurer;
import com.talvovex.slark.utils.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DynamicIndex {

    private static TextureRegionLoader.TextureRegionParameters textureParameters;
    private static JsonPathResolver activeStrings;
    private static com.badlogic.gdx.utils.StringBuilder sharedBuilder;

    /**
     * Thirteen ids: b001 to b005, bg001 to bg005, then b006, b007 and b008. Heroes whose id is in
     * this list still go into heroesById and heroes2, but they are left out of stringsById.
     */
    private final ArrayList<String> backgroundNames = new ArrayList<String>() {
        {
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
     * Exits the whole process if no strings are active, meaning no DynamicIndex has been built
     * since start or since reset(). The return after System.exit only satisfies the compiler,
     * since exit does not return. A null key gives null without touching the resolver.
     */
    private static String localize(String key) {
        if (activeStrings == null) {
            System.out.println("talvovex DynamicIndex.getRealString ============================== ");
            System.exit(0);
            return null;
        }

        if (key == null)
            return null;

        return activeStrings.resolve(key);
    }

    public ArrayList<Refreshable> campaignLevelDetailsList;
    public final ConstantsData constants;
    public final JsonPathResolver levels;
    public final HomeButtonsIndex homeButtons;

    public final HashMap<String, Hero> heroesById;
    public final ArrayList<Hero> heroes2;
    public final HashMap<Integer, Lazy<String>> stringsById;

    public final HashMap<String, UnitData> unitsById;
    public final ArrayList<UnitData> units;
    public final HashMap<Integer, Lazy<String>> bossTalks;

    public final HashMap<String, Equipment> effectsById;
    public final ArrayList<Equipment> effects;

    public final HashMap<Integer, Lazy<String>> chatsByIndex;
    public final HashMap<String, LevelBackground> backgroundsById;
    public final ArrayList<CampaignLevel> campaignLevels;
    public final HashMap<String, CampaignLevel> campaignLevelsById;
    public final ArrayList<BossLevel> bossLevels;
    public final HashMap<String, BossLevel> bossLevelsById;
    public final ArrayList<CampaignMapPointer> campaignMapPointers;
    public final ArrayList<CampaignMap> campaignMapList;
    public final HashMap<String, CampaignMap> campaignMapsById;
    public final HashMap<String, CampaignMapPointer> campaignMapsByLevel;
    public final CampaignSuggestMap bossParty;
    public final ArrayList<OnlineLevel> levelList;

    public final HashMap<String, OnlineLevel> onlineLevelsById;
    public final ArrayList<OnlineBotEntry> onlineBotList;
    public final int levelCount;

    public final ArrayList<CombinationInfo> combinations;
    public final HashMap<String, CombinationInfo> combinationsById;
    public final AcademyTabs academy;
    public final ArrayList<IslandEntry> islandList;
    public final HashMap<String, IslandEntry> campaignsByName;
    public final Gacha gacha;
    public final GachaCollection gachaCollection;
    public final Shop shop;
    public final CashShop cashShop;
    public final SpecialOfferShop bossConfig;
    public final IapAds iapAds;
    public final CrossPromotion crossPromotion;
    public final Conquer conquer;
    public final DailyRewards dailyRewards;
    public final DailyQuest dailyQuest;
    public final AttackDefend attackDefend;
    public final SuperBosses heroes;
    public final WeeklyDungeon combat;
    public final BossParty bossParty2;

    public final HashMap<String, Cosmetic> cosmeticsById;
    public final ArrayList<Cosmetic> cosmetics;

    public final CosmeticShop cosmeticShop;
    public final Discount discount;
    public final Guild guild;
    public final AttackDefend defaultGuild;
    public final GachaCollection aiHeroes;

    public final AttackDefend eventData;
    public final GachaCollection grandArenaCollection;
    public final IslandFarmRob achievements;
    public final HeroCombination heroCombinations;
    public final Subscriptions badges;
    public final BuyerDiscount buyerDiscount;
    public final NationWar heroCombinationData;
    public final XmasDiscount buildings;
    public EndlessCampaignConfig currentBoss;
    public final DummyBossConfig dummyBoss;
    public final RankedBossConfig cacheConfig;
    public final RandomRewardSnapshot adsRandomRewards;
    public final String locale;
    public final HeroSubscriptions fonts;
    public final StickFightDynamicIndex stickFightIndex;
    public final EndlessTeamVsConfig endlessTeamVs;

    /**
     * Reuses the BuyerDiscount item type. source.list must be non-null. With a duplicate lid, the
     * map keeps the last item while the list keeps both.
     */
    public static class XmasDiscount {
        private HashMap<String, BuyerDiscount.BuyerDiscountItem> itemsById;
        public final long expiredDate;
        public ArrayList<BuyerDiscount.BuyerDiscountItem> items;

        public XmasDiscount(XmasDiscountText source) {
            // The expiry time is parsed once, at construction.
            expiredDate = DateTimeUtils.parseDateTime(source.expired_date);
            itemsById = new HashMap<>();
            items = new ArrayList<>();
            for (int i = 0; i < source.list.length; i++) {
                BuyerDiscountText.BuyerDiscountItemText entry = source.list[i];
                BuyerDiscount.BuyerDiscountItem item =
                        new BuyerDiscount.BuyerDiscountItem(entry);
                itemsById.put(entry.lid, item);
                items.add(item);
            }
        }

        /**
         * Returns null for an id that is not listed.
         */
        public BuyerDiscount.BuyerDiscountItem getItem(String id) {
            return itemsById.get(id);
        }
    }

    /**
     * The reversed copy is computed once in the constructor. Every read checks the requested entry
     * with CheckHashUtils.verifyAt against heroList and that copy.
     */
    public static class HeroSubscriptions extends Subscriptions {
        private final ArrayList<String> heroList = new ArrayList<>();
        private final ArrayList<String> sortedHeroes;
        public final String message;

        public HeroSubscriptions(HeroSubscriptionsText source) {
            super(source);
            heroList.addAll(Arrays.asList(source.heroes));
            sortedHeroes = CheckHashUtils.reverseList(heroList);
            message = source.message;
        }

        /**
         * An index outside 0 to size minus one returns null instead of throwing. With three
         * heroes, both 3 and -1 give null.
         */
        public String takeHero(int index) {
            if (index >= heroList.size()) return null;
            if (index < 0) return null;
            String hero = heroList.get(index);
            CheckHashUtils.verifyAt(heroList, sortedHeroes, hero);
            return hero;
        }

        /**
         * Verifies every entry before returning, so each call costs time proportional to the list
         * length. The list returned is the field itself, not a copy.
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

    public static class WeeklyDungeon {
        public final String useCampaignMap;
        public final boolean enable;

        /**
         * use_campaign_map must be non-null. Interning makes equal ids share one String instance.
         */
        public WeeklyDungeon(WeeklyDungeonText source) {
            useCampaignMap = source.use_campaign_map.intern();
            enable = source.enable;
        }
    }

    /**
     * Builds all dynamic data from index.txt through the given resolver. Constants and strings
     * load first; every other section follows in a fixed order. Any missing file or malformed JSON
     * fails the constructor.
     */
    public DynamicIndex(FileHandleResolver resolver, String localeName) {
        // One configured Json instance is shared by every loader below.
        Json json = JsonConfigurer.configure(new Json());
        campaignLevelDetailsList = new ArrayList<Refreshable>();

        long start = System.currentTimeMillis();
        DynamicIndexText index = json.fromJson(DynamicIndexText.class,
                resolver.resolve("index.txt"));
        AppLog.debug("load index text take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        constants = new ConstantsData(json, json.fromJson(DynamicConstantsText.class, resolver
                .resolve(index.constants)));
        AppLog.debug("load constants take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // Strings are looked up for the requested locale, then for "en", and the process exits if
        // neither exists. For example, "fr" missing with "en" present logs a warning and loads the
        // English file.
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
        levels = new JsonPathResolver(new JsonReader().parse(resolver.resolve(url)));
        // Publishes this instance's strings to the static localize(). The most recently built
        // DynamicIndex wins for every caller, and from this point on localize works for everything
        // built below.
        activeStrings = levels;
        AppLog.debug("load strings take: ", System.currentTimeMillis() - start);

        homeButtons = new HomeButtonsIndex(index.home_buttons_show_hide_condition);
        // These retry settings are static, so they apply to every ResourcePointer from this point
        // on, not only to this instance.
        ResourcePointer.retryEnabled = true;
        ResourcePointer.retryTimeoutShortMs = GameConfig.retryTimeoutShortMs;
        ResourcePointer.retryTimeoutLongMs = GameConfig.retryTimeoutLongMs;

        start = System.currentTimeMillis();
        heroesById = new HashMap<>();
        heroes2 = new ArrayList<>();
        stringsById = new HashMap<>();
        // Heroes are grouped by getCount() in stringsById, each group in index order. A group is
        // created the first time its count is seen.
        for (int i = 0, n = index.heroes.length; i < n; i++) {
            Hero hero = new Hero(resolver, json, index.heroes[i]);
            heroesById.put(hero.id, hero);
            heroes2.add(hero);
            if (!backgroundNames.contains(hero.id)) {
                if (!stringsById.containsKey(hero.getCount()))
                    stringsById.put(hero.getCount(), new Lazy<>(new ArrayList<String>()));
                stringsById.get(hero.getCount()).add(hero.id);
            }
        }
        AppLog.debug("load heroes take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        unitsById = new HashMap<>();
        units = new ArrayList<>();
        bossTalks = new HashMap<>();
        for (int i = 0, n = index.units.length; i < n; i++) {
            UnitData e = new UnitData(resolver, json, index.units[i]);
            unitsById.put(e.id, e);
            units.add(e);

            // Only units that are not portable are grouped by count in bossTalks. All units still
            // go into unitsById and units.
            if (!e.portable) {
                if (!bossTalks.containsKey(e.getCount()))
                    bossTalks.put(e.getCount(), new Lazy<>(new ArrayList<>()));
                bossTalks.get(e.getCount()).add(e.id);
            }
        }
        AppLog.debug("load units take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        effectsById = new HashMap<>();
        effects = new ArrayList<>();
        chatsByIndex = new HashMap<>();
        for (int i = 0, n = index.equipments.length; i < n; i++) {
            Equipment e = new Equipment(resolver, json, index.equipments[i]);
            effectsById.put(e.id, e);
            effects.add(e);
            // Only equipment that is equipable and not hidden is grouped by count in chatsByIndex.
            // Every item is still registered by id.
            if (e.getDetails().data.equipable && !e.getDetails().hidden) {
                if (!chatsByIndex.containsKey(e.getCount()))
                    chatsByIndex.put(e.getCount(), new Lazy<>(new ArrayList<>()));
                chatsByIndex.get(e.getCount()).add(e.id);
            }
        }
        AppLog.debug("load equipments take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        backgroundsById = new HashMap<>();
        // Backgrounds are keyed by the interned key from the index map, not by anything inside the
        // loaded file.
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
        int inMainFlowCount = 0;
        // The value passed is i minus the main-flow levels seen so far, which is the number of
        // extra levels before this one; the counter moves only after construction, so a level
        // never counts itself. For main, main, extra, main, extra the values are 0, 0, 0, 1, 1.
        for (int i = 0, n = index.campaign_levels.length; i < n; i++) {
            CampaignLevel e = new CampaignLevel(resolver, i - inMainFlowCount, json,
                    index.campaign_levels[i]);
            campaignLevels.add(e);
            campaignLevelsById.put(e.id, e);

            if (!e.isExtra) {
                inMainFlowCount++;
            }
        }
        AppLog.debug("load campaign levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        bossLevels = new ArrayList<>();
        bossLevelsById = new HashMap<>();
        for (int i = 0, n = index.boss_levels.length; i < n; i++) {
            BossLevel e = new BossLevel(resolver, json, index.boss_levels[i]);
            bossLevels.add(e);
            bossLevelsById.put(e.id, e);
        }
        AppLog.debug("load boss levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        campaignMapPointers = new ArrayList<>();
        campaignMapList = new ArrayList<>();
        campaignMapsById = new HashMap<>();
        campaignMapsByLevel = new HashMap<>();
        // campaignMapsById is keyed by the pointer's levelId. campaignMapsByLevel maps every level
        // listed in a map's levelIndices to its pointer; if a level appears in two maps, the later
        // pointer replaces the earlier one.
        for (int i = 0, n = index.campaign_maps.length; i < n; i++) {
            CampaignMapPointer pointer = new CampaignMapPointer(resolver, json,
                    index.campaign_maps[i]);
            campaignMapPointers.add(pointer);
            campaignMapList.add(pointer.map);
            campaignMapsById.put(pointer.levelId, pointer.map);
            for (Map.Entry<String, Integer> j : pointer.map.levelIndices.entrySet())
                campaignMapsByLevel.put(j.getKey(), pointer);
        }

        bossParty = new CampaignSuggestMap(json.fromJson(CampaignSuggestText.class,
                resolver.resolve(index.campaign_suggest)));

        AppLog.debug("load campaign map take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        levelList = new ArrayList<>();
        onlineLevelsById = new HashMap<>();
        for (int i = 0, n = index.online_levels.length; i < n; i++) {
            OnlineLevel e = new OnlineLevel(resolver, json, index.online_levels[i]);
            levelList.add(e);
            onlineLevelsById.put(e.id, e);
        }
        AppLog.debug("load online levels take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        onlineBotList = new ArrayList<>();
        // levelCount is the highest bot level found, or 0 when the index lists no bots.
        int maxLevel = 0;
        for (int i = 0, n = index.online_bots.length; i < n; i++) {
            OnlineBotEntry e = new OnlineBotEntry(resolver, json, index.online_bots[i]);
            onlineBotList.add(e);
            maxLevel = Math.max(e.level, maxLevel);
        }
        levelCount = maxLevel;
        AppLog.debug("load online bots take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();

        combinations = new ArrayList<>();
        combinationsById = new HashMap<>();
        for (int i = 0, n = index.combinations.length; i < n; i++) {
            // Each combination receives its position in the index list.
            CombinationInfo e = new CombinationInfo(resolver, i, json, index.combinations[i]);
            combinations.add(e);
            combinationsById.put(e.id, e);
        }
        AppLog.debug("load combinations take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        academy = new AcademyTabs(json.fromJson(AcademyText.class, resolver
                .resolve(index.academy)));
        AppLog.debug("load academy take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // island_farm_rob is loaded before the island list is built.
        achievements = new IslandFarmRob(json.fromJson(IslandFarmRobText.class,
                resolver.resolve(index.island_farm_rob)));
        islandList = new ArrayList<>();
        campaignsByName = new HashMap<>();
        for (int i = 0, n = index.islands.length; i < n; i++) {
            IslandEntry e = new IslandEntry(resolver, json, index.islands[i]);
            islandList.add(e);
            campaignsByName.put(e.id, e);
        }
        AppLog.debug("load island take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        gacha = new Gacha(json.fromJson(GachaText.class, resolver.resolve(index.gacha)));
        gachaCollection = new GachaCollection(json.fromJson(GachaCollectionText.class,
                resolver.resolve(index.gacha_collection)));
        AppLog.debug("load gacha take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        shop = new Shop(json.fromJson(ShopText.class, resolver.resolve(index.shop)));

        cashShop = new CashShop(json.fromJson(CashShopText.class, resolver
                .resolve(index.cash_shop)));

        bossConfig = new SpecialOfferShop(json.fromJson(SpecialOfferShopText.class, resolver
                .resolve(index.special_offer_shop)));

        iapAds = new IapAds(json.fromJson(IapAdsText.class, resolver.resolve(index.iap_ads)));

        crossPromotion = new CrossPromotion(json.fromJson(CrossPromotionText.class, resolver
                .resolve(index.cross_promotion)));

        conquer = new Conquer(json.fromJson(ConquerText.class, resolver.resolve(index.conquer)));

        dailyRewards = new DailyRewards(json.fromJson(DailyRewardsText.class, resolver
                .resolve(index.daily_rewards)));

        dailyQuest = new DailyQuest(json.fromJson(GlobalDailyQuestText.class, resolver
                .resolve(index.global_daily_quest)));

        attackDefend = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.attack_defend)));

        heroes = new SuperBosses(resolver, json, json.fromJson(SuperBossesText.class, resolver
                .resolve(index.super_bosses)));

        // Weekly dungeon settings come straight from index.txt; there is no separate file to
        // resolve.
        combat = new WeeklyDungeon(index.weekly_dungeon);

        bossParty2 = new BossParty(json.fromJson(BossPartyText.class, resolver
                .resolve(index.boss_party)), resolver, json);

        cosmeticsById = new HashMap<>();
        cosmetics = new ArrayList<>();
        for (int i = 0, n = index.cosmetics.length; i < n; i++) {
            Cosmetic e = new Cosmetic(resolver, json, index.cosmetics[i]);
            cosmeticsById.put(e.id, e);
            cosmetics.add(e);
        }

        cosmeticShop = new CosmeticShop(json.fromJson(CosmeticShopText.class, resolver
                .resolve(index.cosmetic_shop)));

        discount = new Discount(json.fromJson(DiscountText.class, resolver
                .resolve(index.discount)));

        guild = new Guild(json.fromJson(GuildText.class, resolver
                .resolve(index.guild)));

        // The same AttackDefend type is built from three files: attack_defend, parties_versus and
        // grand_arena.
        defaultGuild = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.parties_versus)));

        aiHeroes = new GachaCollection(json.fromJson(GachaCollectionText.class, resolver
                .resolve(index.pv_collection)));

        eventData = new AttackDefend(resolver, json, json.fromJson(AttackDefendText.class, resolver
                .resolve(index.grand_arena)));

        grandArenaCollection = new GachaCollection(json.fromJson(GachaCollectionText.class, resolver
                .resolve(index.ga_collection)));

        // start is reset here, so the figure logged as other stuffs covers everything from hero
        // combinations onward. The shop through ga_collection loads are not timed separately.
        start = System.currentTimeMillis();
        heroCombinations = new HeroCombination(resolver, json, index.hero_combinations);

        AppLog.debug("load combinations take: ", System.currentTimeMillis() - start);

        badges = new Subscriptions(json.fromJson(SubscriptionsText.class, resolver
                .resolve(index.subscriptions)));

        buyerDiscount = new BuyerDiscount(json.fromJson(BuyerDiscountText.class, resolver
                .resolve(index.buyer_discount)));

        heroCombinationData = new NationWar(resolver, json, json.fromJson(NationWarText.class, resolver
                .resolve(index.nation_war)));

        buildings = new XmasDiscount(json.fromJson(XmasDiscountText.class, resolver
                .resolve(index.xmas_discount)));

        currentBoss = new EndlessCampaignConfig(json.fromJson(EndlessCampaignText.class,
                resolver.resolve(index.endless_campaigns)), resolver, json);

        dummyBoss = new DummyBossConfig(json.fromJson(DummyBossText.class,
                resolver.resolve(index.dummy_boss)));

        // legend_battle is optional. When it is absent, cacheConfig is null, so callers must check
        // for null. The file is read with the DummyBossText schema.
        String legendBattleName = index.legend_battle;
        cacheConfig = legendBattleName != null ? new RankedBossConfig(json.
                fromJson(DummyBossText.class, resolver.resolve(legendBattleName))) : null;

        adsRandomRewards = new RandomRewardSnapshot(json.fromJson(
                RandomRewardAdsText.class, resolver.resolve(index.ads_random_rewards)));

        // This receives show_rating_after_level from the index, not the localeName argument.
        locale = index.show_rating_after_level;

        fonts = new HeroSubscriptions(json.fromJson(HeroSubscriptionsText.class, resolver
                .resolve(index.hero_subscriptions)));

        stickFightIndex = new StickFightDynamicIndex(json.fromJson(StickFightDynamicIndexTxt.class,
                resolver.resolve(index.minigame_stickfight)), json, resolver);

        endlessTeamVs = new EndlessTeamVsConfig(json.fromJson(EndlessTeamVsText.class, resolver
                .resolve(index.endless_team_vs)), resolver, json);

        AppLog.debug("load other stuffs take: ", System.currentTimeMillis() - start);

        start = System.currentTimeMillis();
        // Id registration runs only while this GameConfig flag is set. Its time is logged as
        // validation.
        if (GameConfig.isReviewPending)
            IdRegistry.registerAll(this);

        AppLog.debug("validate dynamic data take: ", System.currentTimeMillis() - start);

        // Campaign levels are queued in reverse order, last level first. Three levels c0, c1, c2
        // give c2, c1, c0.
        for (int i = campaignLevels.size() - 1; i >= 0; i--)
            campaignLevelDetailsList.add(campaignLevels.get(i));

        AppLog.debug("pending to load details count: ", campaignLevelDetailsList.size());
    }

    /**
     * Static and shared by all instances. It replaces the shared builder and the texture
     * parameters (linear filtering) and clears activeStrings, so localize() exits the process
     * until another DynamicIndex has been constructed.
     */
    public static void reset() {
        sharedBuilder = new com.badlogic.gdx.utils.StringBuilder();
        textureParameters = new TextureRegionLoader.TextureRegionParameters(Texture.TextureFilter.Linear);
        activeStrings = null;
    }
}
