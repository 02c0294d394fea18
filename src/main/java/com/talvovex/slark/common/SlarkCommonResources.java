/*
 * Builds the game's shared set of handles for art, particle effects, skeletons, sounds and music
 * as ResourcePointer fields, one object per locale, using the ResourceFactory helpers it inherits.
 * Callers get an instance from getDefault or forLocale. forLocale first sets the static
 * ResourcePointer options (forced unload and two cache expiry times taken from GameConfig) and
 * only then constructs, so those values are in place while the pointers are created. Handles that
 * don't depend on the locale are field initializers, which Java runs in textual order before the
 * constructor body. The constructor then fills the blank-final fields whose paths depend on the
 * locale string or on the store channel read from WarCryGame.instance. Several public arrays group
 * related pointers by index.
 */
package com.talvovex.slark.common;

import com.talvovex.warcry.WarCryGame;
import com.talvovex.jarvis.resources.ResourceFactory;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.esotericsoftware.spine.SkeletonData;
import spineloaders.SkeletonLoader;

/**
 * Every instance field is final, so a handle never changes once the object is built. The fields
 * fall into two kinds. Those initialized where they are declared never read the locale. The blank
 * finals in the block that starts at countryFlagLocale must be assigned by the constructor. Java
 * runs all field initializers, in textual order, before the constructor body, wherever they sit in
 * the file. That is why the constructor can read initializer-built fields declared below it.
 */
public class SlarkCommonResources extends ResourceFactory {

    /**
     * Directory prefixes for five localized groups. The constructor is their only reader and
     * passes each one to localizedRegion, which adds the locale and atlas pieces. Changing one
     * moves every region of its group at once; homeDir alone covers thirty-four home-screen
     * regions.
     */
    private static String homeDir = "image/home";
    private static String onlineDir = "image/online";
    private static String onlineWinloseDir = "image/online_winlose";
    private static String ifrDir = "image/ifr";
    private static String levelStartDir = "image/level_start";

    /**
     * Paths take the form atlas file, '::', region name. Loose images such as
     * splash/background.png go to the same factory method without the '::' part. This chat icon is
     * the only common.atlas region declared before the constructor; the rest of that atlas comes
     * after it.
     */
    public final ResourcePointer commonChat = newTextureRegionDefault("image/common.atlas::o_chat");
    /**
     * The thirteen picker flags are fetched under fixed two-letter region names, whatever locale
     * this instance was built for. The constructor separately requests the current locale's flag
     * as countryFlagLocale. For 'vi', the path image/country_flags.atlas::vi is therefore
     * requested twice, once here and once there.
     */
    public final ResourcePointer countryFlagEn = newTextureRegionDefault("image/country_flags.atlas::en");
    public final ResourcePointer countryFlagVi = newTextureRegionDefault("image/country_flags.atlas::vi");
    public final ResourcePointer countryFlagPt = newTextureRegionDefault("image/country_flags.atlas::pt");
    public final ResourcePointer countryFlagRu = newTextureRegionDefault("image/country_flags.atlas::ru");
    public final ResourcePointer countryFlagDe = newTextureRegionDefault("image/country_flags.atlas::de");
    public final ResourcePointer countryFlagEs = newTextureRegionDefault("image/country_flags.atlas::es");
    public final ResourcePointer countryFlagTh = newTextureRegionDefault("image/country_flags.atlas::th");
    public final ResourcePointer countryFlagId = newTextureRegionDefault("image/country_flags.atlas::id");
    public final ResourcePointer countryFlagFr = newTextureRegionDefault("image/country_flags.atlas::fr");
    public final ResourcePointer countryFlagZh = newTextureRegionDefault("image/country_flags.atlas::zh");
    public final ResourcePointer countryFlagKo = newTextureRegionDefault("image/country_flags.atlas::ko");
    public final ResourcePointer countryFlagJa = newTextureRegionDefault("image/country_flags.atlas::ja");
    public final ResourcePointer countryFlagTr = newTextureRegionDefault("image/country_flags.atlas::tr");

    /**
     * Pressed forms reuse the flag name with '_touch' appended, the same rule the constructor
     * applies to the locale for countryFlagLocaleTouch. Adding a picker language takes a plain and
     * a '_touch' region in country_flags.atlas, a pair of fields here and an alias pair further
     * down.
     */
    public final ResourcePointer countryFlagEnTouch = newTextureRegionDefault("image/country_flags.atlas::en_touch");
    public final ResourcePointer countryFlagViTouch = newTextureRegionDefault("image/country_flags.atlas::vi_touch");
    public final ResourcePointer countryFlagPtTouch = newTextureRegionDefault("image/country_flags.atlas::pt_touch");
    public final ResourcePointer countryFlagRuTouch = newTextureRegionDefault("image/country_flags.atlas::ru_touch");
    public final ResourcePointer countryFlagDeTouch = newTextureRegionDefault("image/country_flags.atlas::de_touch");
    public final ResourcePointer countryFlagEsTouch = newTextureRegionDefault("image/country_flags.atlas::es_touch");
    public final ResourcePointer countryFlagThTouch = newTextureRegionDefault("image/country_flags.atlas::th_touch");
    public final ResourcePointer countryFlagIdTouch = newTextureRegionDefault("image/country_flags.atlas::id_touch");
    public final ResourcePointer countryFlagFrTouch = newTextureRegionDefault("image/country_flags.atlas::fr_touch");
    public final ResourcePointer countryFlagZhTouch = newTextureRegionDefault("image/country_flags.atlas::zh_touch");
    public final ResourcePointer countryFlagKoTouch = newTextureRegionDefault("image/country_flags.atlas::ko_touch");
    public final ResourcePointer countryFlagJaTouch = newTextureRegionDefault("image/country_flags.atlas::ja_touch");
    public final ResourcePointer countryFlagTrTouch = newTextureRegionDefault("image/country_flags.atlas::tr_touch");

    /**
     * newTextureRegionSeries takes a prefix, a count, a suffix and a flag. Here the prefix is a
     * directory and the suffix is the '.png' extension. The atlas series further down instead pass
     * a prefix inside an atlas, with an empty or state suffix. The flag is false in every series
     * in this class except homeBgFrames.
     */
    public final ResourcePointer[] splashFrames = newTextureRegionSeries("splash/", 1, ".png", false);
    /**
     * Full-screen image that SplashScene lays under its logos.
     */
    public final ResourcePointer splashBackground = newTextureRegionDefault("splash/background.png");
    /**
     * Full-screen campaign backgrounds, one for every ten campaign levels (Toast2.currentCampaignBackground).
     */
    public final ResourcePointer[] campaignBackgrounds = newTextureRegionSeries("image/campaign_background_", 3, ".png", false);
    /**
     * The only call to newTextureRegionSeriesAt, which takes one more integer than
     * newTextureRegionSeries (0 here), placed between the count of 4 and the suffix. The prefix
     * stops right after '::' and the suffix is empty, so the region names inside about.atlas come
     * wholly from what the factory builds from those numbers.
     */
    public final ResourcePointer[] aboutFrames = newTextureRegionSeriesAt("image/about.atlas::", 4, 0, "", false);

    /**
     * Equivalent to forLocale(null). With a null locale, localizedRegion takes its unsuffixed
     * branch and each locale test in the constructor takes its default branch. This holds because
     * every one of those tests checks locale != null before calling equals.
     */
    public static SlarkCommonResources getDefault() {
        return forLocale(null);
    }

    /**
     * Assigns three class-wide ResourcePointer settings and then constructs, so the settings are
     * in place while this object's pointers are created. They are static, so they belong to
     * ResourcePointer as a whole, not to this instance. Every call repeats the assignments and
     * builds a new SlarkCommonResources; nothing here keeps or reuses an earlier instance.
     */
    public static SlarkCommonResources forLocale(String locale) {
        ResourcePointer.forceUnload = true;
        // The two expiry values are copied from GameConfig at the moment of the call. A later
        // change to GameConfig reaches ResourcePointer only when forLocale or getDefault runs
        // again.
        ResourcePointer.shortExpiryMillis = GameConfig.cacheTimeoutShortMs;
        ResourcePointer.longExpiryMillis = GameConfig.cacheTimeoutLongMs;
        // Construction happens last, inside this expression: first every field initializer runs,
        // then the constructor body with the same locale string.
        return new SlarkCommonResources(locale);
    }

    /**
     * Private, so the only ways in are forLocale and getDefault, and both set the static settings
     * first. When this body starts, all field initializers have already run, including those
     * declared after it, so fields like joystickA are assigned. The body must assign each
     * blank-final field exactly once on every path through the if/else chains below. A field left
     * out of one branch is a compile error, not a runtime null.
     */
    private SlarkCommonResources(String locale) {
        // Built by plain string concatenation, with no null or 'en' test as in localizedRegion.
        // getDefault therefore yields the region names 'null' and 'null_touch'. 'en' yields en and
        // en_touch, the same paths as countryFlagEn and countryFlagEnTouch.
        countryFlagLocale = newTextureRegionDefault("image/country_flags.atlas::" + locale);
        countryFlagLocaleTouch = newTextureRegionDefault("image/country_flags.atlas::" + locale + "_touch");

        // Home-screen art for this locale: the region names are fixed and only the atlas file
        // follows the locale. For locale 'pt' and region 'bar', localizedRegion hands
        // TextFormat.join the pieces image/home, '_', 'pt', '.atlas::' and 'bar'. For null or 'en'
        // the pieces are image/home, '.atlas::' and 'bar'. Most entries are on/off pairs; the all
        // button has plain, touch and disable forms, and conquer has plain and down.
        homeBar = localizedRegion(homeDir, locale, "bar");
        homeButtonAll = localizedRegion(homeDir, locale, "button_all");
        homeButtonAllTouch = localizedRegion(homeDir, locale, "button_all_touch");
        homeButtonAllDisable = localizedRegion(homeDir, locale, "button_all_disable");
        homeCampaignOn = localizedRegion(homeDir, locale, "campaign_on");
        homeCampaignOff = localizedRegion(homeDir, locale, "campaign_off");
        homeBossPartyOn = localizedRegion(homeDir, locale, "boss_party_on");
        homeBossPartyOff = localizedRegion(homeDir, locale, "boss_party_off");
        homeConquer = localizedRegion(homeDir, locale, "conquer");
        homeConquerDown = localizedRegion(homeDir, locale, "conquer_down");
        homeBattleOn = localizedRegion(homeDir, locale, "battle_on");
        homeBattleOff = localizedRegion(homeDir, locale, "battle_off");
        homeAcademyOn = localizedRegion(homeDir, locale, "academy_on");
        homeAcademyOff = localizedRegion(homeDir, locale, "academy_off");
        homeShopOn = localizedRegion(homeDir, locale, "shop_on");
        homeShopOff = localizedRegion(homeDir, locale, "shop_off");
        homeGachaOn = localizedRegion(homeDir, locale, "gacha_on");
        homeGachaOff = localizedRegion(homeDir, locale, "gacha_off");
        homeCraftGemsOn = localizedRegion(homeDir, locale, "craft_gems_on");
        homeCraftGemsOff = localizedRegion(homeDir, locale, "craft_gems_off");
        homeCraftTicketsOn = localizedRegion(homeDir, locale, "craft_tickets_on");
        homeCraftTicketsOff = localizedRegion(homeDir, locale, "craft_tickets_off");
        homeNewsOn = localizedRegion(homeDir, locale, "news_on");
        homeNewsOff = localizedRegion(homeDir, locale, "news_off");
        homeGlobalDailyQuestOn = localizedRegion(homeDir, locale, "global_daily_quest_on");
        homeGlobalDailyQuestOff = localizedRegion(homeDir, locale, "global_daily_quest_off");
        homeDailyRewardsOn = localizedRegion(homeDir, locale, "daily_rewards_on");
        homeDailyRewardsOff = localizedRegion(homeDir, locale, "daily_rewards_off");
        homeAdOn = localizedRegion(homeDir, locale, "ad_on");
        homeAdOff = localizedRegion(homeDir, locale, "ad_off");
        homeSuperBossesOn = localizedRegion(homeDir, locale, "super_bosses_on");
        homeSuperBossesOff = localizedRegion(homeDir, locale, "super_bosses_off");
        homeWeeklyDungeonOn = localizedRegion(homeDir, locale, "weekly_dungeon_on");
        homeWeeklyDungeonOff = localizedRegion(homeDir, locale, "weekly_dungeon_off");

        // Online lobby art under the online prefix, with the same locale rule. Each localized
        // online atlas is asked for eleven names: the left, right and find-match buttons in three
        // states each, plus the border and the banned notice.
        onlineBorder = localizedRegion(onlineDir, locale, "border");
        onlineBtnLeft = localizedRegion(onlineDir, locale, "btn_left");
        onlineBtnLeftDown = localizedRegion(onlineDir, locale, "btn_left_down");
        onlineBtnLeftDisable = localizedRegion(onlineDir, locale, "btn_left_disable");
        onlineBtnRight = localizedRegion(onlineDir, locale, "btn_right");
        onlineBtnRightDown = localizedRegion(onlineDir, locale, "btn_right_down");
        onlineBtnRightDisable = localizedRegion(onlineDir, locale, "btn_right_disable");
        onlineBanned = localizedRegion(onlineDir, locale, "banned");
        onlineBtnFindMatchOn = localizedRegion(onlineDir, locale, "btn_find_match_on");
        onlineBtnFindMatchOff = localizedRegion(onlineDir, locale, "btn_find_match_off");
        onlineBtnFindMatchDisable = localizedRegion(onlineDir, locale, "btn_find_match_disable");

        // Four regions from the online_winlose prefix. Even the cup and gem icons are looked up
        // per locale here, not in a shared atlas, so each localized atlas is asked for them too.
        winlossTitleVictory = localizedRegion(onlineWinloseDir, locale, "title_victory");
        winlossTitleDefeat = localizedRegion(onlineWinloseDir, locale, "title_defeat");
        winlossCup = localizedRegion(onlineWinloseDir, locale, "cup");
        winlossGem = localizedRegion(onlineWinloseDir, locale, "gem");

        // The ifr atlas uses hyphenated region names ('patrol-touched', 'history-robbed') where
        // the other groups use underscores, so new names here should follow that form. The history
        // button has four regions: plain, touched, robbed and defended.
        ifrPatrol = localizedRegion(ifrDir, locale, "patrol");
        ifrPatrolTouched = localizedRegion(ifrDir, locale, "patrol-touched");
        ifrChallenge = localizedRegion(ifrDir, locale, "challenge");
        ifrChallengeTouched = localizedRegion(ifrDir, locale, "challenge-touched");
        ifrChallengeDisabled = localizedRegion(ifrDir, locale, "challenge-disabled");
        ifrHistory = localizedRegion(ifrDir, locale, "history");
        ifrHistoryTouched = localizedRegion(ifrDir, locale, "history-touched");
        ifrHistoryRobbed = localizedRegion(ifrDir, locale, "history-robbed");
        ifrHistoryDefended = localizedRegion(ifrDir, locale, "history-defended");
        ifrLife = localizedRegion(ifrDir, locale, "life");

        // Two fight-button shapes, button_fight and button_fight_left, each in plain, '_touched'
        // and '_disable' forms: six localized regions in all.
        levelStartButtonFight = localizedRegion(levelStartDir, locale, "button_fight");
        levelStartButtonFightTouched = localizedRegion(levelStartDir, locale, "button_fight_touched");
        levelStartButtonFightDisable = localizedRegion(levelStartDir, locale, "button_fight_disable");
        levelStartButtonFightLeft = localizedRegion(levelStartDir, locale, "button_fight_left");
        levelStartButtonFightLeftTouched = localizedRegion(levelStartDir, locale, "button_fight_left_touched");
        levelStartButtonFightLeftDisable = localizedRegion(levelStartDir, locale, "button_fight_left_disable");

        // Cafe Bazaar builds take their combo price tags from a dedicated atlas
        if (WarCryGame.instance.market == RunConfig.StoreChannel.BazaarCafe) {
            // In this branch the locale is ignored for every combo price tag. Both the buy and the
            // old-cash regions come from the one fixed atlas. The market is read from
            // WarCryGame.instance, which must already be set when this constructor runs, or the
            // read throws a NullPointerException.
            shopCombosBuyCash199 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_199");
            shopCombosBuyCash199Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_199_down");
            shopCombosBuyCash299 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_299");
            shopCombosBuyCash299Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_299_down");
            shopCombosBuyCash699 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_699");
            shopCombosBuyCash699Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_699_down");
            shopCombosBuyCash1499 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_1499");
            shopCombosBuyCash1499Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_1499_down");
            shopCombosBuyCash1999 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_1999");
            shopCombosBuyCash1999Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_1999_down");
            shopCombosBuyCash3499 = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_3499");
            shopCombosBuyCash3499Down = newTextureRegionDefault("image/shop_combos_arab.atlas::buy_cash_3499_down");
            shopCombosOldCash399 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_399");
            shopCombosOldCash599 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_599");
            shopCombosOldCash1399 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_1399");
            shopCombosOldCash2999 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_2999");
            shopCombosOldCash3999 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_3999");
            shopCombosOldCash6999 = newTextureRegionDefault("image/shop_combos_arab.atlas::old_cash_6999");
        } else {
            // Outside the BazaarCafe channel, the six buy tags and their '_down' pressed forms
            // follow the locale through localizedRegion. Their atlas file changes with the locale,
            // while the region names stay the same as in the BazaarCafe branch.
            shopCombosBuyCash199 = localizedRegion("image/shop_combos", locale, "buy_cash_199");
            shopCombosBuyCash199Down = localizedRegion("image/shop_combos", locale, "buy_cash_199_down");
            shopCombosBuyCash299 = localizedRegion("image/shop_combos", locale, "buy_cash_299");
            shopCombosBuyCash299Down = localizedRegion("image/shop_combos", locale, "buy_cash_299_down");
            shopCombosBuyCash699 = localizedRegion("image/shop_combos", locale, "buy_cash_699");
            shopCombosBuyCash699Down = localizedRegion("image/shop_combos", locale, "buy_cash_699_down");
            shopCombosBuyCash1499 = localizedRegion("image/shop_combos", locale, "buy_cash_1499");
            shopCombosBuyCash1499Down = localizedRegion("image/shop_combos", locale, "buy_cash_1499_down");
            shopCombosBuyCash1999 = localizedRegion("image/shop_combos", locale, "buy_cash_1999");
            shopCombosBuyCash1999Down = localizedRegion("image/shop_combos", locale, "buy_cash_1999_down");
            shopCombosBuyCash3499 = localizedRegion("image/shop_combos", locale, "buy_cash_3499");
            shopCombosBuyCash3499Down = localizedRegion("image/shop_combos", locale, "buy_cash_3499_down");
            // In this branch the crossed-out old prices don't depend on the locale. They come from
            // shop_combos__shared.atlas, which also holds shopCombosBoard and the old_price and
            // buy_price regions declared further down. The BazaarCafe branch takes them from its
            // own atlas instead.
            shopCombosOldCash399 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_399");
            shopCombosOldCash599 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_599");
            shopCombosOldCash1399 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_1399");
            shopCombosOldCash2999 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_2999");
            shopCombosOldCash3999 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_3999");
            shopCombosOldCash6999 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_cash_6999");
        }
        // Built after the if/else, so it holds whichever atlas that branch chose. Its six entries
        // line up by index with shopCombosBuyCashFrames and shopCombosBuyCashDownFrames. Index 0
        // pairs old 399 with buy 199, index 3 pairs old 2999 with buy 1499, and index 5 pairs old
        // 6999 with buy 3499, so one index selects matching tags across all three arrays.
        shopCombosOldCashFrames = new ResourcePointer[]{
                shopCombosOldCash399, shopCombosOldCash599, shopCombosOldCash1399,
                shopCombosOldCash2999, shopCombosOldCash3999, shopCombosOldCash6999
        };
        // These three and the super-bosses header come after the market branch. They go through
        // localizedRegion in every market, BazaarCafe included, and always follow the locale.
        shopCombosStarterTitle = localizedRegion("image/shop_combos", locale, "starter_title");
        shopCombosBoosterTitle = localizedRegion("image/shop_combos", locale, "booster_title");
        shopCombosCanBeUpgraded = localizedRegion("image/shop_combos", locale, "can_be_upgraded");
        superBossesHeader = localizedRegion("image/super_bosses", locale, "header");
        // The order is A, X, B, Y, not the declaration order A, B, X, Y, so index 1 is joystickX
        // and index 2 is joystickB. The four fields come from initializers declared below the
        // constructor, which have already run by this point.
        joystickFrames = new ResourcePointer[]{joystickA, joystickX, joystickB, joystickY};
        // Both end-of-battle particle effects have fixed paths and don't read the locale; only
        // battleBeginEffect, just below, varies with it.
        victory2Effect = newParticlePool("effect/victory2", false);
        youloseEffect = newParticlePool("effect/youlose", false);

        // Any locale other than null or 'en' moves the locale into the region name inside the
        // single menu.atlas. For German, join receives 'image/menu.atlas::play_button_up_' and
        // 'de', and the battle-begin effect path gets the same treatment. This is the reverse of
        // localizedRegion, which keeps the region name and changes the atlas file. The null test
        // comes first, so equals is never called on null.
        if (locale != null && !locale.equals("en")) {
            playButtonUp = newTextureRegionDefault(TextFormat.join("image/menu.atlas::play_button_up_", locale));
            playButtonDown = newTextureRegionDefault(TextFormat.join("image/menu.atlas::play_button_down_", locale));
            battleBeginEffect = newParticlePool(TextFormat.join("effect/battle_begin_", locale), false);
        } else {
            playButtonUp = newTextureRegionDefault("image/menu.atlas::play_button_up");
            playButtonDown = newTextureRegionDefault("image/menu.atlas::play_button_down");
            battleBeginEffect = newParticlePool("effect/battle_begin", false);
        }

        // Only 'vi' has a localized campaign win screen; null, 'en' and every other locale share
        // win_screen.png. The join pieces are the path up to 'win_screen_', the locale and '.png'.
        // The underscore is part of the first piece here, whereas the story frames below pass it
        // as a separate piece.
        if (locale != null && locale.equals("vi")) {
            campaignWinScreen = newTextureRegionDefault(TextFormat.join("image/campaign_winlose/win_screen_", locale, ".png"));
        } else {
            campaignWinScreen = newTextureRegionDefault("image/campaign_winlose/win_screen.png");
        }

        // Only 'zh' switches these fields to the boss_party_zh, guild_zh and home_zh atlases,
        // keeping the same region names; every other locale uses the plain atlases. The switch
        // covers only the fields assigned here. bossPartyBack and the other boss-party
        // initializers, and guildSearch and the other guild initializers, always read the plain
        // atlases, so a zh instance draws from both.
        if (locale != null && locale.equals("zh")) {
            bossPartyBangRank = newTextureRegionDefault("image/boss_party_zh.atlas::bang_rank");
            bossPartyEasy = newTextureRegionDefault("image/boss_party_zh.atlas::easy");
            bossPartyEasyTouch = newTextureRegionDefault("image/boss_party_zh.atlas::easy_touch");
            bossPartyNormal = newTextureRegionDefault("image/boss_party_zh.atlas::normal");
            bossPartyNormalTouch = newTextureRegionDefault("image/boss_party_zh.atlas::normal_touch");
            bossPartyHard = newTextureRegionDefault("image/boss_party_zh.atlas::hard");
            bossPartyHardTouch = newTextureRegionDefault("image/boss_party_zh.atlas::hard_touch");
            bossPartyFight = newTextureRegionDefault("image/boss_party_zh.atlas::fight");
            bossPartyFightTouch = newTextureRegionDefault("image/boss_party_zh.atlas::fight_touch");
            bossPartyFightDisabled = newTextureRegionDefault("image/boss_party_zh.atlas::fight_disabled");
            bossPartyReward = newTextureRegionDefault("image/boss_party_zh.atlas::reward");
            bossPartyRewardTouch = newTextureRegionDefault("image/boss_party_zh.atlas::reward_touch");
            bossPartyRanking = newTextureRegionDefault("image/boss_party_zh.atlas::ranking");
            bossPartyRankingTouch = newTextureRegionDefault("image/boss_party_zh.atlas::ranking_touch");
            guildCreate = newTextureRegionDefault("image/guild_zh.atlas::guild_create");
            guildCreateOn = newTextureRegionDefault("image/guild_zh.atlas::guild_create_on");
            guildRanking = newTextureRegionDefault("image/guild_zh.atlas::guild_ranking");
            guildRankingOn = newTextureRegionDefault("image/guild_zh.atlas::guild_ranking_on");
            guildShop = newTextureRegionDefault("image/guild_zh.atlas::guild_shop");
            guildShopOn = newTextureRegionDefault("image/guild_zh.atlas::guild_shop_on");
            guildBoss = newTextureRegionDefault("image/guild_zh.atlas::guild_boss");
            guildBossOn = newTextureRegionDefault("image/guild_zh.atlas::guild_boss_on");
            guildBossDisabled = newTextureRegionDefault("image/guild_zh.atlas::guild_boss_disabled");
            guildBossFight = newTextureRegionDefault("image/guild_zh.atlas::guild_boss_fight");
            guildBossFightOn = newTextureRegionDefault("image/guild_zh.atlas::guild_boss_fight_on");
            homeGuildOn = newTextureRegionDefault("image/home_zh.atlas::guild_on");
            homeGuildOff = newTextureRegionDefault("image/home_zh.atlas::guild_off");
        } else {
            bossPartyBangRank = newTextureRegionDefault("image/boss_party.atlas::bang_rank");
            bossPartyEasy = newTextureRegionDefault("image/boss_party.atlas::easy");
            bossPartyEasyTouch = newTextureRegionDefault("image/boss_party.atlas::easy_touch");
            bossPartyNormal = newTextureRegionDefault("image/boss_party.atlas::normal");
            bossPartyNormalTouch = newTextureRegionDefault("image/boss_party.atlas::normal_touch");
            bossPartyHard = newTextureRegionDefault("image/boss_party.atlas::hard");
            bossPartyHardTouch = newTextureRegionDefault("image/boss_party.atlas::hard_touch");
            bossPartyFight = newTextureRegionDefault("image/boss_party.atlas::fight");
            bossPartyFightTouch = newTextureRegionDefault("image/boss_party.atlas::fight_touch");
            bossPartyFightDisabled = newTextureRegionDefault("image/boss_party.atlas::fight_disabled");
            bossPartyReward = newTextureRegionDefault("image/boss_party.atlas::reward");
            bossPartyRewardTouch = newTextureRegionDefault("image/boss_party.atlas::reward_touch");
            bossPartyRanking = newTextureRegionDefault("image/boss_party.atlas::ranking");
            bossPartyRankingTouch = newTextureRegionDefault("image/boss_party.atlas::ranking_touch");
            guildCreate = newTextureRegionDefault("image/guild.atlas::guild_create");
            guildCreateOn = newTextureRegionDefault("image/guild.atlas::guild_create_on");
            guildRanking = newTextureRegionDefault("image/guild.atlas::guild_ranking");
            guildRankingOn = newTextureRegionDefault("image/guild.atlas::guild_ranking_on");
            guildShop = newTextureRegionDefault("image/guild.atlas::guild_shop");
            guildShopOn = newTextureRegionDefault("image/guild.atlas::guild_shop_on");
            guildBoss = newTextureRegionDefault("image/guild.atlas::guild_boss");
            guildBossOn = newTextureRegionDefault("image/guild.atlas::guild_boss_on");
            guildBossDisabled = newTextureRegionDefault("image/guild.atlas::guild_boss_disabled");
            guildBossFight = newTextureRegionDefault("image/guild.atlas::guild_boss_fight");
            guildBossFightOn = newTextureRegionDefault("image/guild.atlas::guild_boss_fight_on");
            homeGuildOn = newTextureRegionDefault("image/home.atlas::guild_on");
            homeGuildOff = newTextureRegionDefault("image/home.atlas::guild_off");
        }

        // Fixed JPEG guides that ignore the locale. Because they are blank finals, they still need
        // this one assignment in the constructor.
        tvGuideUi = newTextureRegionDefault("image/tv/guide_ui.jpg");
        tvGuideBattle = newTextureRegionDefault("image/tv/guide_battle.jpg");

        // For 'vi', the suffix handed to the series is built from the pieces '_', 'vi' and '.png'
        // instead of plain '.png'. The prefix and the count of 4 are the same in both branches.
        if (locale != null && locale.equals("vi")) {
            storyFrames = newTextureRegionSeries("image/story/story", 4, TextFormat.join("_", locale, ".png"), false);
        } else {
            storyFrames = newTextureRegionSeries("image/story/story", 4, ".png", false);
        }

        // Assembled after both market branches, so it holds whichever buy tags were chosen. It is
        // ordered by price from 199 up to 3499 and index-aligned with shopCombosBuyCashDownFrames
        // and shopCombosOldCashFrames.
        shopCombosBuyCashFrames = new ResourcePointer[]{
                shopCombosBuyCash199, shopCombosBuyCash299, shopCombosBuyCash699,
                shopCombosBuyCash1499, shopCombosBuyCash1999, shopCombosBuyCash3499
        };
        // Pressed forms in the same order, so element i of shopCombosBuyCashFrames and element i
        // here are the normal and '_down' regions of one tag. For i = 2, both are the 699 tag.
        shopCombosBuyCashDownFrames = new ResourcePointer[]{
                shopCombosBuyCash199Down, shopCombosBuyCash299Down, shopCombosBuyCash699Down,
                shopCombosBuyCash1499Down, shopCombosBuyCash1999Down, shopCombosBuyCash3499Down
        };

        // Home-screen buttons, each with plain and '_touch' forms, taken from the unsuffixed
        // home.atlas for every locale even though they are assigned in the constructor. Note the
        // region 'button_minewweeper_touch' spelled as the atlas has it.
        homeButtonStickmanRun = newTextureRegionDefault("image/home.atlas::button_stickmanrun");
        homeButtonStickmanRunTouch = newTextureRegionDefault("image/home.atlas::button_stickmanrun_touch");
        homeButtonTappyBird = newTextureRegionDefault("image/home.atlas::button_tappybird");
        homeButtonTappyBirdTouch = newTextureRegionDefault("image/home.atlas::button_tappybird_touch");
        homeButtonTappyDunk = newTextureRegionDefault("image/home.atlas::button_tappydunk");
        homeButtonTappyDunkTouch = newTextureRegionDefault("image/home.atlas::button_tappydunk_touch");
        homeButtonGomoku = newTextureRegionDefault("image/home.atlas::button_gomoku");
        homeButtonGomokuTouch = newTextureRegionDefault("image/home.atlas::button_gomoku_touch");
        homeButtonTicTacToe = newTextureRegionDefault("image/home.atlas::button_tictactoe");
        homeButtonTicTacToeTouch = newTextureRegionDefault("image/home.atlas::button_tictactoe_touch");
        homeButtonMinesweeper = newTextureRegionDefault("image/home.atlas::button_minesweeper");
        homeButtonMinewweeperTouch = newTextureRegionDefault("image/home.atlas::button_minewweeper_touch");
        homeButtonBrickGame = newTextureRegionDefault("image/home.atlas::button_brickgame");
        homeButtonBrickGameTouch = newTextureRegionDefault("image/home.atlas::button_brickgame_touch");
        homeButtonBlockPuzzle = newTextureRegionDefault("image/home.atlas::button_blockpuzzle");
        homeButtonBlockPuzzleTouch = newTextureRegionDefault("image/home.atlas::button_blockpuzzle_touch");
        homeButtonStickFight = newTextureRegionDefault("image/home.atlas::button_stickfight");
        homeButtonStickFightTouch = newTextureRegionDefault("image/home.atlas::button_stickfight_touch");
    }

    /**
     * Chooses the atlas file, not the region: the suffix is always the region name and only the
     * file part varies. It is protected, so a subclass can build its own localized groups with the
     * same rule.
     */
    protected ResourcePointer localizedRegion(String prefix, String locale, String suffix) {
        // A null locale is tested first, so equals is never called on null. 'en' shares the null
        // branch. The comparison is case-sensitive, so 'EN' or 'en-US' take the suffixed branch.
        // Nothing here checks that the suffixed atlas exists, and there is no fallback to the
        // plain one.
        if (locale == null || locale.equals("en"))
            return newTextureRegionDefault(TextFormat.join(prefix, ".atlas::", suffix));
        else
            return newTextureRegionDefault(TextFormat.join(prefix, "_", locale, ".atlas::", suffix));
    }

    /**
     * Academy panel pieces. Like every initializer from here on, these are created before the
     * constructor body runs even though they are declared after it, and none of them read the
     * locale.
     */
    public final ResourcePointer academyPanelIn = newTextureRegionDefault("image/academy.atlas::panel_in");
    public final ResourcePointer academyAccessoryLeft = newTextureRegionDefault("image/academy.atlas::accessory_left");
    public final ResourcePointer academyAccessoryRight = newTextureRegionDefault("image/academy.atlas::accessory_right");
    public final ResourcePointer academyAccessoryTop = newTextureRegionDefault("image/academy.atlas::accessory_top");

    /**
     * Plus and minus circles come as plain and '_down' pairs; the arrow and the vertical line have
     * a single form each.
     */
    public final ResourcePointer academyPlusCircle = newTextureRegionDefault("image/academy.atlas::plus_circle");
    public final ResourcePointer academyPlusCircleDown = newTextureRegionDefault("image/academy.atlas::plus_circle_down");
    public final ResourcePointer academyMinusCircle = newTextureRegionDefault("image/academy.atlas::minus_circle");
    public final ResourcePointer academyMinusCircleDown = newTextureRegionDefault("image/academy.atlas::minus_circle_down");
    public final ResourcePointer academyArrow = newTextureRegionDefault("image/academy.atlas::arrow");
    public final ResourcePointer academyVerticalLine = newTextureRegionDefault("image/academy.atlas::vertical_line");

    /**
     * Attack-and-defend icons. The same atlas also supplies the house cards, the result background
     * and the shop header declared near the end of the class.
     */
    public final ResourcePointer attackDefendLvUp = newTextureRegionDefault("image/attack_defend.atlas::lv_up");
    public final ResourcePointer attackDefendLvDown = newTextureRegionDefault("image/attack_defend.atlas::lv_down");
    public final ResourcePointer attackDefendLeaderIcon = newTextureRegionDefault("image/attack_defend.atlas::leader_icon");
    public final ResourcePointer attackDefendBoostIcon = newTextureRegionDefault("image/attack_defend.atlas::boost_icon");
    public final ResourcePointer attackDefendProgressBar = newTextureRegionDefault("image/attack_defend.atlas::progress_bar");
    public final ResourcePointer attackDefendFirstPlaceCircle = newTextureRegionDefault("image/attack_defend.atlas::first_place_circle");

    /**
     * Six series over border_levels.atlas, all with count 8: three states (plain, '_down',
     * '_disable') for the unprefixed names, and the same three again for names starting with 'c'.
     * The state is carried only by the suffix argument. Arrays of one kind share prefix and count,
     * so their indexes stay aligned as long as the counts stay equal.
     */
    public final ResourcePointer[] borderLevelFrames = newTextureRegionSeries("image/border_levels.atlas::", 8, "", false);
    public final ResourcePointer[] borderLevelDownFrames = newTextureRegionSeries("image/border_levels.atlas::", 8, "_down", false);
    public final ResourcePointer[] borderLevelDisableFrames = newTextureRegionSeries("image/border_levels.atlas::", 8, "_disable", false);
    public final ResourcePointer[] borderLevelCFrames = newTextureRegionSeries("image/border_levels.atlas::c", 8, "", false);
    public final ResourcePointer[] borderLevelCDownFrames = newTextureRegionSeries("image/border_levels.atlas::c", 8, "_down", false);
    public final ResourcePointer[] borderLevelCDisableFrames = newTextureRegionSeries("image/border_levels.atlas::c", 8, "_disable", false);
    /**
     * The lock overlay has plain and '_down' forms but no '_disable' form, unlike the border
     * series above.
     */
    public final ResourcePointer borderLevelLocker = newTextureRegionDefault("image/border_levels.atlas::locker");
    public final ResourcePointer borderLevelLockerDown = newTextureRegionDefault("image/border_levels.atlas::locker_down");

    /**
     * Boss-start art. The boss_party regions from here down always come from boss_party.atlas,
     * even for 'zh'. The zh constructor branch redirects only the rank board and the difficulty,
     * fight, reward and ranking buttons.
     */
    public final ResourcePointer bossStartBg = newTextureRegionDefault("image/boss_start.atlas::boss_bg");
    public final ResourcePointer bossStartReward = newTextureRegionDefault("image/boss_start.atlas::boss_reward");
    public final ResourcePointer bossPartyBack = newTextureRegionDefault("image/boss_party.atlas::back");
    public final ResourcePointer bossPartyBackTouch = newTextureRegionDefault("image/boss_party.atlas::back_touch");
    public final ResourcePointer bossPartyBangDiemBoss = newTextureRegionDefault("image/boss_party.atlas::bang_diem_boss");
    public final ResourcePointer bossPartyBangKey = newTextureRegionDefault("image/boss_party.atlas::bang_key");
    public final ResourcePointer bossPartyKhungTo = newTextureRegionDefault("image/boss_party.atlas::khung_to");
    public final ResourcePointer bossPartyKhungBaoWeekTime = newTextureRegionDefault("image/boss_party.atlas::khung_bao_week_time");
    public final ResourcePointer bossPartyThanhWeekTime = newTextureRegionDefault("image/boss_party.atlas::thanh_week_time");
    public final ResourcePointer bossPartyBgNoelUi = newTextureRegionDefault("image/boss_party.atlas::bg_boss_noel_ui");
    public final ResourcePointer bossPartyKeyConvert = newTextureRegionDefault("image/boss_party.atlas::key_convert");
    public final ResourcePointer bossPartyQuickPassBar = newTextureRegionDefault("image/boss_party.atlas::quick_pass_bar");
    public final ResourcePointer bossPartyCheckbox = newTextureRegionDefault("image/boss_party.atlas::checkbox");
    public final ResourcePointer bossPartyCheckboxChecked = newTextureRegionDefault("image/boss_party.atlas::checkbox_checked");

    /**
     * Campaign map pieces. Most interactive ones come as plain and '_down' pairs, while the boss
     * navigator pairs with '_disable'.
     */
    public final ResourcePointer campaignStarsBarFull = newTextureRegionDefault("image/campaign_map.atlas::stars_bar_full");
    public final ResourcePointer campaignStarsBarEmpty = newTextureRegionDefault("image/campaign_map.atlas::stars_bar_empty");
    public final ResourcePointer campaignLevelPointer = newTextureRegionDefault("image/campaign_map.atlas::level_pointer");
    public final ResourcePointer campaignBossNavigator = newTextureRegionDefault("image/campaign_map.atlas::boss_navigator");
    public final ResourcePointer campaignBossNavigatorDisable = newTextureRegionDefault("image/campaign_map.atlas::boss_navigator_disable");
    public final ResourcePointer campaignButtonSuggest = newTextureRegionDefault("image/campaign_map.atlas::button_suggest");
    public final ResourcePointer campaignButtonSuggestDown = newTextureRegionDefault("image/campaign_map.atlas::button_suggest_down");
    public final ResourcePointer campaignFacebookAvatar = newTextureRegionDefault("image/campaign_map.atlas::facebook_default_avatar");
    public final ResourcePointer campaignMapChanger = newTextureRegionDefault("image/campaign_map.atlas::map_changer");
    public final ResourcePointer campaignMapChangerDown = newTextureRegionDefault("image/campaign_map.atlas::map_changer_down");
    public final ResourcePointer campaignIslandCheck = newTextureRegionDefault("image/campaign_map.atlas::island_check");

    public final ResourcePointer cashShopTitle = newTextureRegionDefault("image/cash_shop.atlas::title");
    public final ResourcePointer cashShopBorder = newTextureRegionDefault("image/cash_shop.atlas::border");
    /**
     * Pack series with different counts: 7 for gold and gems, 4 for stella, keys and the sand
     * clock, and 2 for guild keys. Each prefix ends in a region stem and each suffix is empty.
     */
    public final ResourcePointer[] cashShopGoldPackFrames = newTextureRegionSeries("image/cash_shop.atlas::gold_pack", 7, "", false);
    public final ResourcePointer[] cashShopGemsPackFrames = newTextureRegionSeries("image/cash_shop.atlas::gems_pack", 7, "", false);
    public final ResourcePointer[] cashShopStellaPackFrames = newTextureRegionSeries("image/cash_shop.atlas::stella_pack", 4, "", false);
    public final ResourcePointer[] cashShopKeysPackFrames = newTextureRegionSeries("image/cash_shop.atlas::keys_pack", 4, "", false);
    public final ResourcePointer[] cashShopSandClockFrames = newTextureRegionSeries("image/cash_shop.atlas::sand_clock", 4, "", false);
    public final ResourcePointer[] cashShopGuildKeysFrames = newTextureRegionSeries("image/cash_shop.atlas::guild_keys", 2, "", false);
    public final ResourcePointer cashShopGiftCode = newTextureRegionDefault("image/cash_shop.atlas::gift_code");
    public final ResourcePointer cashShopFb = newTextureRegionDefault("image/cash_shop.atlas::fb");
    public final ResourcePointer cashShopLike = newTextureRegionDefault("image/cash_shop.atlas::like");
    public final ResourcePointer cashShopVote = newTextureRegionDefault("image/cash_shop.atlas::vote");
    public final ResourcePointer cashShopAdVideo = newTextureRegionDefault("image/cash_shop.atlas::adVideo");
    public final ResourcePointer cashShopTapjoy = newTextureRegionDefault("image/cash_shop.atlas::tapjoy");
    public final ResourcePointer cashShopSaveOffFlag = newTextureRegionDefault("image/cash_shop.atlas::save_off_flag");
    public final ResourcePointer cashShopDiscountFlag = newTextureRegionDefault("image/cash_shop.atlas::discount_flag");

    /**
     * The bulk of common.atlas. Most regions are single images; buttons come in on/off or up/down
     * pairs, and some add disabled or checked forms.
     */
    public final ResourcePointer commonBgSticker = newTextureRegionDefault("image/common.atlas::bg_sticker");
    public final ResourcePointer commonNewDot = newTextureRegionDefault("image/common.atlas::new_dot");
    public final ResourcePointer commonScrollbarKnob = newTextureRegionDefault("image/common.atlas::scrollbar_knob");
    public final ResourcePointer commonScrollpaneLine = newTextureRegionDefault("image/common.atlas::scrollpane_line");
    public final ResourcePointer commonLoading = newTextureRegionDefault("image/common.atlas::loading");
    public final ResourcePointer commonEffectTouch = newTextureRegionDefault("image/common.atlas::effect-touch");
    public final ResourcePointer commonNavigator = newTextureRegionDefault("image/common.atlas::navigator");
    public final ResourcePointer commonHighlighter = newTextureRegionDefault("image/common.atlas::highlighter");
    public final ResourcePointer commonSpeaker = newTextureRegionDefault("image/common.atlas::speaker");
    public final ResourcePointer commonButtonHaveInvite = newTextureRegionDefault("image/common.atlas::button_have_invite");
    public final ResourcePointer commonButtonHaveInviteDown = newTextureRegionDefault("image/common.atlas::button_have_invite_down");
    public final ResourcePointer commonButtonHaveMmInvite = newTextureRegionDefault("image/common.atlas::button_have_mm_invite");
    public final ResourcePointer commonButtonHaveMmInviteDown = newTextureRegionDefault("image/common.atlas::button_have_mm_invite_down");
    /**
     * These health and food pieces are also collected, together with commonHealth2Full, into
     * commonPointers at the end of the class.
     */
    public final ResourcePointer commonHealthFrame = newTextureRegionDefault("image/common.atlas::health_frame");
    public final ResourcePointer commonHealthFull = newTextureRegionDefault("image/common.atlas::health_full");
    public final ResourcePointer commonHealth2Full = newTextureRegionDefault("image/common.atlas::health2_full");
    public final ResourcePointer commonHealthEmpty = newTextureRegionDefault("image/common.atlas::health_empty");
    public final ResourcePointer commonFoodFull = newTextureRegionDefault("image/common.atlas::food_full");
    public final ResourcePointer commonFoodBarEmpty = newTextureRegionDefault("image/common.atlas::food_bar_empty");
    public final ResourcePointer commonBasic = newTextureRegionDefault("image/common.atlas::basic");
    public final ResourcePointer commonHeroBorder = newTextureRegionDefault("image/common.atlas::hero_border");
    public final ResourcePointer commonHeroBorderFill = newTextureRegionDefault("image/common.atlas::hero_border_fill");
    /**
     * The one noel.atlas region in this run of common.atlas fields, declared beside
     * commonHeroBorderFill.
     */
    public final ResourcePointer noelBorderFill = newTextureRegionDefault("image/noel.atlas::border_fill_noel");
    public final ResourcePointer commonInfoLine = newTextureRegionDefault("image/common.atlas::info_line");
    /**
     * The general button has four states (on, off, disabled, checked); the back and X buttons have
     * on and off only.
     */
    public final ResourcePointer commonGeneralButtonOn = newTextureRegionDefault("image/common.atlas::general_button_on");
    public final ResourcePointer commonGeneralButtonOff = newTextureRegionDefault("image/common.atlas::general_button_off");
    public final ResourcePointer commonGeneralButtonDisabled = newTextureRegionDefault("image/common.atlas::general_button_disabled");
    public final ResourcePointer commonGeneralButtonChecked = newTextureRegionDefault("image/common.atlas::general_button_checked");
    public final ResourcePointer commonBackButtonOn = newTextureRegionDefault("image/common.atlas::back_button_on");
    public final ResourcePointer commonBackButtonOff = newTextureRegionDefault("image/common.atlas::back_button_off");
    public final ResourcePointer commonXButtonOn = newTextureRegionDefault("image/common.atlas::x_button_on");
    public final ResourcePointer commonXButtonOff = newTextureRegionDefault("image/common.atlas::x_button_off");
    /**
     * Resource bars for gold, gems, tickets and ad points. Matching icons follow, and matching
     * '_in' particle effects and sounds are declared further down.
     */
    public final ResourcePointer commonGoldBarSus = newTextureRegionDefault("image/common.atlas::gold_bar_sus");
    public final ResourcePointer commonDiamondBar = newTextureRegionDefault("image/common.atlas::diamond_bar");
    public final ResourcePointer commonTicketsBar = newTextureRegionDefault("image/common.atlas::tickets_bar");
    public final ResourcePointer commonAdPointBar = newTextureRegionDefault("image/common.atlas::ad_point_bar");

    public final ResourcePointer commonTien48 = newTextureRegionDefault("image/common.atlas::tien48");
    public final ResourcePointer commonKimcuong48 = newTextureRegionDefault("image/common.atlas::kimcuong48");
    public final ResourcePointer commonTicket = newTextureRegionDefault("image/common.atlas::ticket");
    public final ResourcePointer commonAdPoint = newTextureRegionDefault("image/common.atlas::ad_point");
    public final ResourcePointer commonArrowLeft = newTextureRegionDefault("image/common.atlas::arrow_left");
    public final ResourcePointer commonArrowLeftOn = newTextureRegionDefault("image/common.atlas::arrow_left_on");
    public final ResourcePointer commonShopBtnOn = newTextureRegionDefault("image/common.atlas::shop_btn_on");
    public final ResourcePointer commonShopBtnOff = newTextureRegionDefault("image/common.atlas::shop_btn_off");
    public final ResourcePointer commonShopBtnChecked = newTextureRegionDefault("image/common.atlas::shop_btn_checked");

    public final ResourcePointer commonRedline = newTextureRegionDefault("image/common.atlas::redline");
    public final ResourcePointer commonMissionBg = newTextureRegionDefault("image/common.atlas::mission_bg");

    public final ResourcePointer commonTabLine = newTextureRegionDefault("image/common.atlas::tab_line");
    public final ResourcePointer commonMissionBorder = newTextureRegionDefault("image/common.atlas::mission_border");
    public final ResourcePointer commonRewardBorder = newTextureRegionDefault("image/common.atlas::reward_border");
    public final ResourcePointer commonChatBorder = newTextureRegionDefault("image/common.atlas::chat_border");
    public final ResourcePointer commonCheckbox = newTextureRegionDefault("image/common.atlas::checkbox");
    public final ResourcePointer commonCheckboxChecked = newTextureRegionDefault("image/common.atlas::checkbox_checked");
    public final ResourcePointer commonTooltip = newTextureRegionDefault("image/common.atlas::tooltip");
    public final ResourcePointer commonIconCup = newTextureRegionDefault("image/common.atlas::icon-cup");
    public final ResourcePointer commonIconCupUp = newTextureRegionDefault("image/common.atlas::icon-cup-up");
    public final ResourcePointer commonIconShield = newTextureRegionDefault("image/common.atlas::icon-shield");
    public final ResourcePointer commonIconSword = newTextureRegionDefault("image/common.atlas::icon-sword");

    public final ResourcePointer commonSpecialOfferShopBtn = newTextureRegionDefault("image/common.atlas::special_offer_shop_btn");
    public final ResourcePointer commonSpecialOfferShopBtnDown = newTextureRegionDefault("image/common.atlas::special_offer_shop_btn_down");

    public final ResourcePointer commonUpArrowGreen = newTextureRegionDefault("image/common.atlas::up-arrow-green");
    public final ResourcePointer commonCheckFrame = newTextureRegionDefault("image/common.atlas::check_frame");
    public final ResourcePointer commonCheckSign = newTextureRegionDefault("image/common.atlas::check_sign");
    public final ResourcePointer commonUiSplitPattern = newTextureRegionDefault("image/common.atlas::ui-split-patern");

    public final ResourcePointer commonSpecialHeaderDecoration = newTextureRegionDefault("image/common.atlas::special_header_decoration");
    public final ResourcePointer commonFreeGemsBtn = newTextureRegionDefault("image/common.atlas::free_gems_btn");
    public final ResourcePointer commonFreeGemsBtnDown = newTextureRegionDefault("image/common.atlas::free_gems_btn_down");

    public final ResourcePointer commonDiemBoss = newTextureRegionDefault("image/common.atlas::diem_boss");
    public final ResourcePointer commonKeySmall = newTextureRegionDefault("image/common.atlas::key_small");
    public final ResourcePointer commonQuickPassIcon = newTextureRegionDefault("image/common.atlas::quick_pass_icon");

    /**
     * Point currencies, each with an icon and a bar: guild, pv, ga and stella. The event and
     * guild-boss-key icons follow. Stella and ga also have change/in particle pools further down.
     */
    public final ResourcePointer commonGuildPoint = newTextureRegionDefault("image/common.atlas::guild_point");
    public final ResourcePointer commonGuildPointBar = newTextureRegionDefault("image/common.atlas::guild_point_bar");
    public final ResourcePointer commonPvPoint = newTextureRegionDefault("image/common.atlas::pv_point");
    public final ResourcePointer commonPvPointBar = newTextureRegionDefault("image/common.atlas::pv_point_bar");
    public final ResourcePointer commonGaPoint = newTextureRegionDefault("image/common.atlas::ga_point");
    public final ResourcePointer commonGaPointBar = newTextureRegionDefault("image/common.atlas::ga_point_bar");
    public final ResourcePointer commonStella = newTextureRegionDefault("image/common.atlas::stella");
    public final ResourcePointer commonStellaBar = newTextureRegionDefault("image/common.atlas::stella_bar");
    public final ResourcePointer commonEventHlw = newTextureRegionDefault("image/common.atlas::event_hlw");
    public final ResourcePointer commonGuildBossKey = newTextureRegionDefault("image/common.atlas::guild_boss_key");

    /**
     * The nw coin icon and bar, matched by nwCoinChangeEffect and nwCoinInEffect below.
     */
    public final ResourcePointer commonNwCoin = newTextureRegionDefault("image/common.atlas::nw_coin");
    public final ResourcePointer commonNwCoinBar = newTextureRegionDefault("image/common.atlas::nw_coin_bar");

    /**
     * A clock border plus a ball series requested with count 5 from conquer.atlas. The refresh
     * button and panel declared near the end come from the same atlas.
     */
    public final ResourcePointer conquerClockBorder = newTextureRegionDefault("image/conquer.atlas::clock_border");
    public final ResourcePointer[] conquerBallFrames = newTextureRegionSeries("image/conquer.atlas::ball", 5, "", false);

    public final ResourcePointer dailyRewardsRect = newTextureRegionDefault("image/daily_rewards.atlas::rect");
    public final ResourcePointer dailyRewardsCheck = newTextureRegionDefault("image/daily_rewards.atlas::check");
    public final ResourcePointer dailyRewardsChest = newTextureRegionDefault("image/daily_rewards.atlas::chest");

    /**
     * This ads atlas uses camelCase region names (buttonClose), unlike the snake_case used
     * elsewhere, so look-ups must match that case.
     */
    public final ResourcePointer talvovexAdsButtonClose = newTextureRegionDefault("image/talvovex_ads.atlas::buttonClose");
    public final ResourcePointer talvovexAdsButtonCloseDown = newTextureRegionDefault("image/talvovex_ads.atlas::buttonCloseDown");
    /**
     * Home-screen buttons that don't follow the locale: they always read the unsuffixed
     * home.atlas. The home group built in the constructor switches atlas for any locale other than
     * null or 'en'.
     */
    public final ResourcePointer homeDecorButton = newTextureRegionDefault("image/home.atlas::decor_button");
    public final ResourcePointer homeDecorButtonTouch = newTextureRegionDefault("image/home.atlas::decor_button_touch");
    public final ResourcePointer commonCosmeticIcon = newTextureRegionDefault("image/common.atlas::cosmetic_icon");
    public final ResourcePointer homeHeroLibOn = newTextureRegionDefault("image/home.atlas::hero_lib_on");
    public final ResourcePointer homeHeroLibOff = newTextureRegionDefault("image/home.atlas::hero_lib_off");
    public final ResourcePointer homeDominationOn = newTextureRegionDefault("image/home.atlas::domination_on");
    public final ResourcePointer homeDominationOff = newTextureRegionDefault("image/home.atlas::domination_off");
    public final ResourcePointer homePvOn = newTextureRegionDefault("image/home.atlas::pv_on");
    public final ResourcePointer homePvOff = newTextureRegionDefault("image/home.atlas::pv_off");
    public final ResourcePointer homeArena2024 = newTextureRegionDefault("image/home.atlas::arena_2024");
    public final ResourcePointer homeArena2024Touch = newTextureRegionDefault("image/home.atlas::arena_2024_touch");
    public final ResourcePointer homeGaOn = newTextureRegionDefault("image/home.atlas::ga_on");
    public final ResourcePointer homeGaOff = newTextureRegionDefault("image/home.atlas::ga_off");
    public final ResourcePointer homeAuctionButton = newTextureRegionDefault("image/home.atlas::auction_button");
    public final ResourcePointer homeAuctionButtonDown = newTextureRegionDefault("image/home.atlas::auction_button_down");
    public final ResourcePointer homeNationsWar = newTextureRegionDefault("image/home.atlas::nations_war");
    public final ResourcePointer homeNationsWarTouch = newTextureRegionDefault("image/home.atlas::nations_war_touch");
    public final ResourcePointer homeButtonWarfare = newTextureRegionDefault("image/home.atlas::button_warfare");
    public final ResourcePointer homeButtonWarfareTouch = newTextureRegionDefault("image/home.atlas::button_warfare_touch");
    public final ResourcePointer homeDummyBossBtnTouch = newTextureRegionDefault("image/home.atlas::dummy_boss_btn_touch");
    public final ResourcePointer homeDummyBossBtn = newTextureRegionDefault("image/home.atlas::dummy_boss_btn");
    public final ResourcePointer homeLegendBossButtonTouch = newTextureRegionDefault("image/home.atlas::legend_boss_button_touch");
    public final ResourcePointer homeLegendBossButton = newTextureRegionDefault("image/home.atlas::legend_boss_button");
    public final ResourcePointer homeButtonTerminator = newTextureRegionDefault("image/home.atlas::button_terminator");

    /**
     * The only series in the class with the flag set to true. Like splashFrames, it uses a
     * directory prefix and a '.png' suffix, here with a count of 6.
     */
    public final ResourcePointer[] homeBgFrames = newTextureRegionSeries("image/home_bg/", 6, ".png", true);
    public final ResourcePointer gachaBg = newTextureRegionDefault("image/gacha.atlas::bg");
    /**
     * The gacha tier art is private and exposed only through the index-ordered arrays below.
     */
    private final ResourcePointer gachaBoardNormal = newTextureRegionDefault("image/gacha.atlas::board-normal");
    private final ResourcePointer gachaBoardMedium = newTextureRegionDefault("image/gacha.atlas::board-medium");
    private final ResourcePointer gachaBoardVip = newTextureRegionDefault("image/gacha.atlas::board-vip");

    /**
     * Index 0 is normal, 1 medium and 2 vip, the same order as gachaUpFrames and gachaDownFrames,
     * so one tier index picks the board and both button states. The elements must be declared
     * before this array: Java rejects an initializer that reads a field by simple name above that
     * field's declaration.
     */
    public final ResourcePointer[] gachaBoardFrames = {
            gachaBoardNormal, gachaBoardMedium, gachaBoardVip
    };

    private final ResourcePointer gachaNormalUp = newTextureRegionDefault("image/gacha.atlas::normal-up");
    private final ResourcePointer gachaNormalDown = newTextureRegionDefault("image/gacha.atlas::normal-down");
    private final ResourcePointer gachaMediumUp = newTextureRegionDefault("image/gacha.atlas::medium-up");
    private final ResourcePointer gachaMediumDown = newTextureRegionDefault("image/gacha.atlas::medium-down");
    private final ResourcePointer gachaVipUp = newTextureRegionDefault("image/gacha.atlas::vip-up");
    private final ResourcePointer gachaVipDown = newTextureRegionDefault("image/gacha.atlas::vip-down");

    /**
     * Unpressed tier buttons in the same normal, medium, vip order; index 2 is vip-up.
     */
    public final ResourcePointer[] gachaUpFrames = {
            gachaNormalUp, gachaMediumUp, gachaVipUp
    };

    /**
     * Pressed tier buttons in that order, so gachaUpFrames[i] and gachaDownFrames[i] are the two
     * states of one tier.
     */
    public final ResourcePointer[] gachaDownFrames = {
            gachaNormalDown, gachaMediumDown, gachaVipDown
    };

    public final ResourcePointer gachaCollectionBoard = newTextureRegionDefault("image/gacha.atlas::collection-board");
    public final ResourcePointer gachaCollectionUp = newTextureRegionDefault("image/gacha.atlas::collection-up");
    public final ResourcePointer gachaCollectionDown = newTextureRegionDefault("image/gacha.atlas::collection-down");

    /**
     * Built with the ResourcePointer constructor directly, not with a factory helper. It names
     * SkeletonData as the type, a spine JSON file, and a fresh SkeletonLoaderParameters object, so
     * each skeleton pointer carries its own parameters instance.
     */
    public final ResourcePointer gachaEffectSkeleton = new ResourcePointer(SkeletonData.class, "effect/gacha-effect.json", new SkeletonLoader.SkeletonLoaderParameters(), false);

    /**
     * Productivity uses one loose PNG and two particle pools, one for up and one for down.
     */
    public final ResourcePointer productivityEffect = newTextureRegionDefault("effect/productivity.png");
    public final ResourcePointer productivityUpEffect = newParticlePool("effect/productivity_up", false);
    public final ResourcePointer productivityDownEffect = newParticlePool("effect/productivity_down", false);

    /**
     * A second skeleton, built the same way as gachaEffectSkeleton, with its own parameters
     * object.
     */
    public final ResourcePointer invisibleEffect = new ResourcePointer(SkeletonData.class, "effect/invisible.json", new SkeletonLoader.SkeletonLoaderParameters(), false);

    /**
     * In-battle HUD art: stun, silent and slow status icons, the small health bar and its glass,
     * the pause on/off pair, and the avatar frames with their mask.
     */
    public final ResourcePointer inBattleShadow = newTextureRegionDefault("image/in_battle.atlas::shadow");
    public final ResourcePointer inBattleStunStatus = newTextureRegionDefault("image/in_battle.atlas::stun_status");
    public final ResourcePointer inBattleSilentStatus = newTextureRegionDefault("image/in_battle.atlas::silent_status");
    public final ResourcePointer inBattleSlowStatus = newTextureRegionDefault("image/in_battle.atlas::slow_status");
    public final ResourcePointer inBattleSmallHealth = newTextureRegionDefault("image/in_battle.atlas::small_health");
    public final ResourcePointer inBattleSmallHealthGlass = newTextureRegionDefault("image/in_battle.atlas::small_health_glass");
    public final ResourcePointer inBattlePauseOn = newTextureRegionDefault("image/in_battle.atlas::pause_on");
    public final ResourcePointer inBattlePauseOff = newTextureRegionDefault("image/in_battle.atlas::pause_off");
    public final ResourcePointer inBattleAvatarFrameLeft = newTextureRegionDefault("image/in_battle.atlas::avatar_frame_left");
    public final ResourcePointer inBattleAvatarFrameRight = newTextureRegionDefault("image/in_battle.atlas::avatar_frame_right");
    public final ResourcePointer inBattleAvatarMask = newTextureRegionDefault("image/in_battle.atlas::avatar_mask");
    public final ResourcePointer inBattleArrowButtonOn = newTextureRegionDefault("image/in_battle.atlas::arrow_button_on");
    public final ResourcePointer inBattleArrowButtonOff = newTextureRegionDefault("image/in_battle.atlas::arrow_button_off");
    public final ResourcePointer inBattleUnitIcon = newTextureRegionDefault("image/in_battle.atlas::unit_icon");
    public final ResourcePointer inBattlePlayerArrow = newTextureRegionDefault("image/in_battle.atlas::player_arrow");
    public final ResourcePointer inBattleParty = newTextureRegionDefault("image/in_battle.atlas::party");
    /**
     * The four joystick buttons. The constructor gathers them into joystickFrames in A, X, B, Y
     * order.
     */
    public final ResourcePointer joystickA = newTextureRegionDefault("image/in_battle.atlas::joystick-a");
    public final ResourcePointer joystickB = newTextureRegionDefault("image/in_battle.atlas::joystick-b");
    public final ResourcePointer joystickX = newTextureRegionDefault("image/in_battle.atlas::joystick-x");
    public final ResourcePointer joystickY = newTextureRegionDefault("image/in_battle.atlas::joystick-y");

    /**
     * Loose PNGs rather than atlas regions: a top strip and a bottom strip, each split into left,
     * middle and right pieces.
     */
    public final ResourcePointer topCutLeft = newTextureRegionDefault("image/in_battle_single/top_cut_left.png");
    public final ResourcePointer topCutMid = newTextureRegionDefault("image/in_battle_single/top_cut_mid.png");
    public final ResourcePointer topCutRight = newTextureRegionDefault("image/in_battle_single/top_cut_right.png");
    public final ResourcePointer bottomLeft = newTextureRegionDefault("image/in_battle_single/bottom_left.png");
    public final ResourcePointer bottomMid = newTextureRegionDefault("image/in_battle_single/bottom_mid.png");
    public final ResourcePointer bottomRight = newTextureRegionDefault("image/in_battle_single/bottom_right.png");

    /**
     * The menu background is a loose JPEG. Everything else on the menu comes from menu.atlas,
     * including the locale-dependent play button that the constructor builds.
     */
    public final ResourcePointer menuBg = newTextureRegionDefault("image/bg_menu.jpg");
    public final ResourcePointer menuLogo = newTextureRegionDefault("image/menu.atlas::logo");
    public final ResourcePointer menuButtonAboutDown = newTextureRegionDefault("image/menu.atlas::button_about_down");
    public final ResourcePointer menuButtonAboutUp = newTextureRegionDefault("image/menu.atlas::button_about_up");
    public final ResourcePointer menuButtonFacebookUp = newTextureRegionDefault("image/menu.atlas::button_facebook_up");
    public final ResourcePointer menuButtonFacebookDown = newTextureRegionDefault("image/menu.atlas::button_facebook_down");
    public final ResourcePointer menuButtonLikeDown = newTextureRegionDefault("image/menu.atlas::button_like_down");
    public final ResourcePointer menuButtonLikeUp = newTextureRegionDefault("image/menu.atlas::button_like_up");
    public final ResourcePointer menuButtonLoginDown = newTextureRegionDefault("image/menu.atlas::button_login_down");
    public final ResourcePointer menuButtonLoginUp = newTextureRegionDefault("image/menu.atlas::button_login_up");
    public final ResourcePointer menuButtonLogoutDown = newTextureRegionDefault("image/menu.atlas::button_logout_down");
    public final ResourcePointer menuButtonLogoutUp = newTextureRegionDefault("image/menu.atlas::button_logout_up");
    /**
     * The music, sound and notification toggles have three regions each ('_up', '_down',
     * '_down1'); the other menu buttons have an up/down pair.
     */
    public final ResourcePointer menuButtonMusicDown1 = newTextureRegionDefault("image/menu.atlas::button_music_down1");
    public final ResourcePointer menuButtonMusicDown = newTextureRegionDefault("image/menu.atlas::button_music_down");
    public final ResourcePointer menuButtonMusicUp = newTextureRegionDefault("image/menu.atlas::button_music_up");
    public final ResourcePointer menuButtonRateDown = newTextureRegionDefault("image/menu.atlas::button_rate_down");
    public final ResourcePointer menuButtonRateUp = newTextureRegionDefault("image/menu.atlas::button_rate_up");
    public final ResourcePointer menuButtonSettingDown = newTextureRegionDefault("image/menu.atlas::button_setting_down");
    public final ResourcePointer menuButtonSettingUp = newTextureRegionDefault("image/menu.atlas::button_setting_up");
    public final ResourcePointer menuButtonSoundDown1 = newTextureRegionDefault("image/menu.atlas::button_sound_down1");
    public final ResourcePointer menuButtonSoundDown = newTextureRegionDefault("image/menu.atlas::button_sound_down");
    public final ResourcePointer menuButtonSoundUp = newTextureRegionDefault("image/menu.atlas::button_sound_up");
    public final ResourcePointer menuButtonNotificationDown1 = newTextureRegionDefault("image/menu.atlas::button_notification_down1");
    public final ResourcePointer menuButtonNotificationDown = newTextureRegionDefault("image/menu.atlas::button_notification_down");
    public final ResourcePointer menuButtonNotificationUp = newTextureRegionDefault("image/menu.atlas::button_notification_up");
    public final ResourcePointer menuButtonYoutubeDown = newTextureRegionDefault("image/menu.atlas::button_youtube_down");
    public final ResourcePointer menuButtonYoutubeUp = newTextureRegionDefault("image/menu.atlas::button_youtube_up");
    public final ResourcePointer menuTvDetectOn = newTextureRegionDefault("image/menu.atlas::tv_detect_on");
    public final ResourcePointer menuTvDetectDown = newTextureRegionDefault("image/menu.atlas::tv_detect_down");
    public final ResourcePointer menuTvDetectOff = newTextureRegionDefault("image/menu.atlas::tv_detect_off");
    public final ResourcePointer menuBlackFlag = newTextureRegionDefault("image/menu.atlas::black_flag");
    /**
     * Two sets of service buttons, pgs and gc, each with an achievements icon and a leader-board
     * icon. Only pgs has a sign-out region, and its achievements region is spelled
     * 'pgs_achivements' in the atlas.
     */
    public final ResourcePointer menuPgs = newTextureRegionDefault("image/menu.atlas::pgs");
    public final ResourcePointer menuPgsAchievements = newTextureRegionDefault("image/menu.atlas::pgs_achivements");
    public final ResourcePointer menuPgsLeaderBoard = newTextureRegionDefault("image/menu.atlas::pgs_leader_board");
    public final ResourcePointer menuPgsSignOut = newTextureRegionDefault("image/menu.atlas::pgs_sign_out");
    public final ResourcePointer menuGc = newTextureRegionDefault("image/menu.atlas::gc");
    public final ResourcePointer menuGcAchievements = newTextureRegionDefault("image/menu.atlas::gc_achievements");
    public final ResourcePointer menuGcLeaderBoard = newTextureRegionDefault("image/menu.atlas::gc_leader_board");

    /**
     * The rate dialog's review button has plain, touched and disabled forms, and its later button
     * has plain and touched. The yellow and black stars are separate regions.
     */
    public final ResourcePointer rateBang = newTextureRegionDefault("image/rate.atlas::bang_rate");
    public final ResourcePointer rateLaterButton = newTextureRegionDefault("image/rate.atlas::later_button");
    public final ResourcePointer rateTouchLaterButton = newTextureRegionDefault("image/rate.atlas::touch_later_button");
    public final ResourcePointer rateReviewButton = newTextureRegionDefault("image/rate.atlas::review_button");
    public final ResourcePointer rateTouchReviewButton = newTextureRegionDefault("image/rate.atlas::touch_review_button");
    public final ResourcePointer rateDisabledReviewButton = newTextureRegionDefault("image/rate.atlas::disabled_review_button");
    public final ResourcePointer rateStarYellow = newTextureRegionDefault("image/rate.atlas::star_yellow");
    public final ResourcePointer rateStarBlack = newTextureRegionDefault("image/rate.atlas::star_black");

    /**
     * One icon per objective check kind, eleven in all, from objective_checks.atlas.
     */
    public final ResourcePointer objectiveWin = newTextureRegionDefault("image/objective_checks.atlas::win");
    public final ResourcePointer objectiveNone = newTextureRegionDefault("image/objective_checks.atlas::none");
    public final ResourcePointer objectiveHeroHealth = newTextureRegionDefault("image/objective_checks.atlas::hero_health");
    public final ResourcePointer objectiveUnitsKilled = newTextureRegionDefault("image/objective_checks.atlas::units_killed");
    public final ResourcePointer objectiveUnitsGenerated = newTextureRegionDefault("image/objective_checks.atlas::units_generated");
    public final ResourcePointer objectiveBattleEndBeforeSeconds = newTextureRegionDefault("image/objective_checks.atlas::battle_end_before_seconds");
    public final ResourcePointer objectiveBattleEndAfterSeconds = newTextureRegionDefault("image/objective_checks.atlas::battle_end_after_seconds");
    public final ResourcePointer objectiveNotConsume = newTextureRegionDefault("image/objective_checks.atlas::not_consume");
    public final ResourcePointer objectiveNotCarry = newTextureRegionDefault("image/objective_checks.atlas::not_carry");
    public final ResourcePointer objectiveNotGenerate = newTextureRegionDefault("image/objective_checks.atlas::not_generate");
    public final ResourcePointer objectiveOnlyNormalAttack = newTextureRegionDefault("image/objective_checks.atlas::only_normal_attack");

    public final ResourcePointer shopBtnDetailOn = newTextureRegionDefault("image/shop.atlas::shop_btn_detail_on");
    public final ResourcePointer shopBtnDetailOff = newTextureRegionDefault("image/shop.atlas::shop_btn_detail_off");
    public final ResourcePointer shopHeroBorder = newTextureRegionDefault("image/shop.atlas::shop_hero_border");
    public final ResourcePointer shopHeroBorderSmall = newTextureRegionDefault("image/shop.atlas::shop_hero_border_small");
    public final ResourcePointer shopOldPrice = newTextureRegionDefault("image/shop.atlas::shop_old_price");
    public final ResourcePointer shopXLine = newTextureRegionDefault("image/shop.atlas::x_line");
    public final ResourcePointer shopKhungToHeroesPackage = newTextureRegionDefault("image/shop.atlas::khung_to_heroes_package");
    public final ResourcePointer shopMuiTen = newTextureRegionDefault("image/shop.atlas::mui_ten");

    /**
     * The board shared by every combo, taken from the shared atlas in all markets and for all
     * locales.
     */
    public final ResourcePointer shopCombosBoard = newTextureRegionDefault("image/shop_combos__shared.atlas::board");

    /**
     * Private price tags, reachable only through the three arrays below. Each buy price has a
     * '_down' form; each old price has one form. The atlas names the 150 buy tag
     * 'buy_price_150_30k'.
     */
    private final ResourcePointer shopCombosOldPrice400 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_price_400");

    private final ResourcePointer shopCombosBuyPrice150 = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_150_30k");
    private final ResourcePointer shopCombosBuyPrice150Down = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_150_30k_down");

    private final ResourcePointer shopCombosOldPrice1600 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_price_1600");

    private final ResourcePointer shopCombosBuyPrice1120 = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_1120");
    private final ResourcePointer shopCombosBuyPrice1120Down = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_1120_down");

    private final ResourcePointer shopCombosOldPrice3400 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_price_3400");

    private final ResourcePointer shopCombosBuyPrice2380 = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_2380");
    private final ResourcePointer shopCombosBuyPrice2380Down = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_2380_down");

    private final ResourcePointer shopCombosOldPrice4500 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_price_4500");

    private final ResourcePointer shopCombosBuyPrice3150 = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_3150");
    private final ResourcePointer shopCombosBuyPrice3150Down = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_3150_down");

    private final ResourcePointer shopCombosOldPrice6200 = newTextureRegionDefault("image/shop_combos__shared.atlas::old_price_6200");

    private final ResourcePointer shopCombosBuyPrice4340 = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_4340");
    private final ResourcePointer shopCombosBuyPrice4340Down = newTextureRegionDefault("image/shop_combos__shared.atlas::buy_price_4340_down");

    /**
     * Six entries, index-aligned with shopCombosBuyPriceFrames and shopCombosBuyPriceDownFrames.
     * Indexes 0 and 1 hold the same pointer, old_price_400. Index 2 holds old_price_1600, which
     * lines up with buy_price_1120 in the buy array.
     */
    public final ResourcePointer[] shopCombosOldPriceFrames = {
            shopCombosOldPrice400, shopCombosOldPrice400, shopCombosOldPrice1600, shopCombosOldPrice3400,
            shopCombosOldPrice4500, shopCombosOldPrice6200
    };

    /**
     * Same layout as the old-price array: indexes 0 and 1 both hold shopCombosBuyPrice150, and
     * 1120, 2380, 3150 and 4340 fill indexes 2 to 5.
     */
    public final ResourcePointer[] shopCombosBuyPriceFrames = {
            shopCombosBuyPrice150, shopCombosBuyPrice150, shopCombosBuyPrice1120, shopCombosBuyPrice2380,
            shopCombosBuyPrice3150, shopCombosBuyPrice4340
    };

    /**
     * Pressed forms in identical order, so element i here is the '_down' region of element i in
     * shopCombosBuyPriceFrames.
     */
    public final ResourcePointer[] shopCombosBuyPriceDownFrames = {
            shopCombosBuyPrice150Down, shopCombosBuyPrice150Down, shopCombosBuyPrice1120Down, shopCombosBuyPrice2380Down,
            shopCombosBuyPrice3150Down, shopCombosBuyPrice4340Down
    };

    /**
     * Special-offer shop art. The buy button has plain, touched and disabled forms, and there are
     * two price tags, numbered 1 and 2.
     */
    public final ResourcePointer specialOfferBg = newTextureRegionDefault("image/special_offer_shop.atlas::bg");
    public final ResourcePointer specialOfferBigTitle = newTextureRegionDefault("image/special_offer_shop.atlas::big_title");
    public final ResourcePointer specialOfferTitle = newTextureRegionDefault("image/special_offer_shop.atlas::title");
    public final ResourcePointer specialOfferBoard = newTextureRegionDefault("image/special_offer_shop.atlas::board");
    public final ResourcePointer specialOfferPricetag1 = newTextureRegionDefault("image/special_offer_shop.atlas::pricetag1");
    public final ResourcePointer specialOfferButtonBuy = newTextureRegionDefault("image/special_offer_shop.atlas::button_buy");
    public final ResourcePointer specialOfferButtonBuyTouched = newTextureRegionDefault("image/special_offer_shop.atlas::button_buy_touched");
    public final ResourcePointer specialOfferButtonBuyDisabled = newTextureRegionDefault("image/special_offer_shop.atlas::button_buy_disabled");
    public final ResourcePointer specialOfferIconGachaNoel = newTextureRegionDefault("image/special_offer_shop.atlas::icon_gacha_noel");
    public final ResourcePointer specialOfferPricetag2 = newTextureRegionDefault("image/special_offer_shop.atlas::pricetag2");
    public final ResourcePointer specialOfferChain = newTextureRegionDefault("image/special_offer_shop.atlas::chain");
    public final ResourcePointer specialOfferShieldDecor = newTextureRegionDefault("image/special_offer_shop.atlas::shield_decor");
    public final ResourcePointer specialOfferSaleOff = newTextureRegionDefault("image/special_offer_shop.atlas::sale_off");

    /**
     * Ramadan event art in its own atlas. The buy button has three states, the check box is plain,
     * down or checked, and the info button is plain or down.
     */
    public final ResourcePointer ramadanIcon = newTextureRegionDefault("image/ramadan.atlas::icon");
    public final ResourcePointer ramadanIconDown = newTextureRegionDefault("image/ramadan.atlas::icon_down");
    public final ResourcePointer ramadanBanner = newTextureRegionDefault("image/ramadan.atlas::banner");
    public final ResourcePointer ramadanGroup = newTextureRegionDefault("image/ramadan.atlas::group");
    public final ResourcePointer ramadanBuy = newTextureRegionDefault("image/ramadan.atlas::buy");
    public final ResourcePointer ramadanBuyDown = newTextureRegionDefault("image/ramadan.atlas::buy_down");
    public final ResourcePointer ramadanBuyDisable = newTextureRegionDefault("image/ramadan.atlas::buy_disable");
    public final ResourcePointer ramadanCheck = newTextureRegionDefault("image/ramadan.atlas::check");
    public final ResourcePointer ramadanCheckDown = newTextureRegionDefault("image/ramadan.atlas::check_down");
    public final ResourcePointer ramadanCheckCheck = newTextureRegionDefault("image/ramadan.atlas::check_check");
    public final ResourcePointer ramadanPlus = newTextureRegionDefault("image/ramadan.atlas::plus");
    public final ResourcePointer ramadanSaleOff = newTextureRegionDefault("image/ramadan.atlas::sale_off");
    public final ResourcePointer ramadanGet = newTextureRegionDefault("image/ramadan.atlas::get");
    public final ResourcePointer ramadanInfo = newTextureRegionDefault("image/ramadan.atlas::info");
    public final ResourcePointer ramadanInfoDown = newTextureRegionDefault("image/ramadan.atlas::info_down");

    /**
     * The carnival button has plain, touch and disable forms in the same ramadan atlas.
     */
    public final ResourcePointer ramadanCarnivalButton = newTextureRegionDefault("image/ramadan.atlas::carnival_button");
    public final ResourcePointer ramadanCarnivalButtonTouch = newTextureRegionDefault("image/ramadan.atlas::carnival_button_touch");
    public final ResourcePointer ramadanCarnivalButtonDisable = newTextureRegionDefault("image/ramadan.atlas::carnival_button_disable");

    /**
     * Bid rows come in three outcomes (normal, lose, win), each with a '_checked' form.
     */
    public final ResourcePointer auctionBidNormal = newTextureRegionDefault("image/auction_house.atlas::bid_normal");
    public final ResourcePointer auctionBidNormalChecked = newTextureRegionDefault("image/auction_house.atlas::bid_normal_checked");
    public final ResourcePointer auctionBidLose = newTextureRegionDefault("image/auction_house.atlas::bid_lose");
    public final ResourcePointer auctionBidLoseChecked = newTextureRegionDefault("image/auction_house.atlas::bid_lose_checked");
    public final ResourcePointer auctionBidWin = newTextureRegionDefault("image/auction_house.atlas::bid_win");
    public final ResourcePointer auctionBidWinChecked = newTextureRegionDefault("image/auction_house.atlas::bid_win_checked");

    /**
     * Shop icons in plain/'_down' pairs; remove-ads uses '_up' and '_down' instead.
     */
    public final ResourcePointer commonDiscountIcon = newTextureRegionDefault("image/common.atlas::discount_icon");
    public final ResourcePointer commonDiscountIconDown = newTextureRegionDefault("image/common.atlas::discount_icon_down");
    public final ResourcePointer commonNoelIcon = newTextureRegionDefault("image/common.atlas::noel_icon");
    public final ResourcePointer commonNoelIconDown = newTextureRegionDefault("image/common.atlas::noel_icon_down");
    public final ResourcePointer commonRemoveAdsUp = newTextureRegionDefault("image/common.atlas::remove_ads_up");
    public final ResourcePointer commonRemoveAdsDown = newTextureRegionDefault("image/common.atlas::remove_ads_down");
    public final ResourcePointer commonSubsIcon = newTextureRegionDefault("image/common.atlas::subs_icon");
    public final ResourcePointer commonSubsIconDown = newTextureRegionDefault("image/common.atlas::subs_icon_down");

    /**
     * Both subscription titles, the generic one and the '_vi' one, are built for every locale.
     * Nothing in this class chooses between them, unlike the locale branches in the constructor.
     */
    public final ResourcePointer subscriptionSpecialItem = newTextureRegionDefault("image/subscription.atlas::special_item");
    public final ResourcePointer subscriptionTittle = newTextureRegionDefault("image/subscription.atlas::tittle");
    public final ResourcePointer subscriptionTittleVi = newTextureRegionDefault("image/subscription.atlas::tittle_vi");
    public final ResourcePointer subscriptionBannerGia = newTextureRegionDefault("image/subscription.atlas::banner_gia");

    /**
     * Noel event art. The buy button has plain, down and disable forms.
     */
    public final ResourcePointer noelBuy = newTextureRegionDefault("image/noel.atlas::buy");
    public final ResourcePointer noelBuyDown = newTextureRegionDefault("image/noel.atlas::buy_down");
    public final ResourcePointer noelBuyDisable = newTextureRegionDefault("image/noel.atlas::buy_disable");
    public final ResourcePointer noelBasic1 = newTextureRegionDefault("image/noel.atlas::basic1");
    public final ResourcePointer noelTitle = newTextureRegionDefault("image/noel.atlas::title");
    public final ResourcePointer noelCorner = newTextureRegionDefault("image/noel.atlas::corner");

    /**
     * Loose images outside any atlas: a keyboard guide JPEG, a plain white PNG, and two
     * lose/defeat images from the effect directory.
     */
    public final ResourcePointer keyboardGuideBattle = newTextureRegionDefault("image/keyboard/guide_battle.jpg");
    public final ResourcePointer whiteImage = newTextureRegionDefault("image/white.png");
    public final ResourcePointer loseEffectImage = newTextureRegionDefault("effect/hieu_ung_lose.png");
    public final ResourcePointer defeatLogoImage = newTextureRegionDefault("effect/logo_defeat.png");

    /**
     * Particle pools. tap is the only pool in the class created with the flag true; all the others
     * pass false.
     */
    public final ResourcePointer tapEffect = newParticlePool("effect/tap", true);
    public final ResourcePointer firedustEffect = newParticlePool("effect/firedust", false);
    /**
     * Each currency has a '_change' and an '_in' pool. Gold, stella, gems, tickets and ad points
     * are here; honor, ga and nw coin follow below.
     */
    public final ResourcePointer goldChangeEffect = newParticlePool("effect/gold_change", false);
    public final ResourcePointer goldInEffect = newParticlePool("effect/gold_in", false);
    public final ResourcePointer stellaChangeEffect = newParticlePool("effect/stella_change", false);
    public final ResourcePointer stellaInEffect = newParticlePool("effect/stella_in", false);
    public final ResourcePointer gemsChangeEffect = newParticlePool("effect/gems_change", false);
    public final ResourcePointer gemsInEffect = newParticlePool("effect/gems_in", false);
    public final ResourcePointer ticketsChangeEffect = newParticlePool("effect/tickets_change", false);
    public final ResourcePointer ticketsInEffect = newParticlePool("effect/tickets_in", false);
    public final ResourcePointer adPointChangeEffect = newParticlePool("effect/ad_point_change", false);
    public final ResourcePointer adPointInEffect = newParticlePool("effect/ad_point_in", false);

    /**
     * Honor has change and in pools but no bar or icon among the common.atlas fields.
     */
    public final ResourcePointer honorChangeEffect = newParticlePool("effect/honor_change", false);
    public final ResourcePointer honorInEffect = newParticlePool("effect/honor_in", false);

    public final ResourcePointer gaChangeEffect = newParticlePool("effect/ga_change", false);
    public final ResourcePointer gaInEffect = newParticlePool("effect/ga_in", false);

    /**
     * Level-up has back and front layers as two separate pools.
     */
    public final ResourcePointer levelupBackEffect = newParticlePool("effect/levelup_back", false);
    public final ResourcePointer levelupFrontEffect = newParticlePool("effect/levelup_front", false);
    public final ResourcePointer upgradeSoldierEffect = newParticlePool("effect/upgrade_soldier", false);
    public final ResourcePointer newItemCircleEffect = newParticlePool("effect/new_item_circle", false);
    public final ResourcePointer combineFrontEffect = newParticlePool("effect/combine_front", false);
    public final ResourcePointer upgradeConquerEffect = newParticlePool("effect/upgrade_conquer", false);
    public final ResourcePointer boostTowerAdEffect = newParticlePool("effect/boost_tower_ad", false);
    public final ResourcePointer mapAdEffect = newParticlePool("effect/map_ad", false);
    public final ResourcePointer buttonNoelEffect = newParticlePool("effect/button_noel_effect", false);

    public final ResourcePointer nwCoinChangeEffect = newParticlePool("effect/nw_coin_change", false);
    public final ResourcePointer nwCoinInEffect = newParticlePool("effect/nw_coin_in", false);

    public final ResourcePointer nextheroEffect = newParticlePool("effect/nexthero", false);
    public final ResourcePointer heroRebornEffect = newParticlePool("effect/hero_reborn", false);

    /**
     * Sounds, all MP3 and all with the flag false. The currency '_in' sounds exist only for gold,
     * gems, tickets and ad points.
     */
    public final ResourcePointer goldInSound = newSound("sound/gold_in.mp3", false);
    public final ResourcePointer gemsInSound = newSound("sound/gems_in.mp3", false);
    public final ResourcePointer ticketsInSound = newSound("sound/tickets_in.mp3", false);
    public final ResourcePointer adPointInSound = newSound("sound/ad_point_in.mp3", false);
    public final ResourcePointer goldGemsOutSound = newSound("sound/gold_gems_out.mp3", false);
    public final ResourcePointer upgradeSound = newSound("sound/upgrade.mp3", false);
    public final ResourcePointer unlockSlotSound = newSound("sound/unlock_slot.mp3", false);
    public final ResourcePointer combineSound = newSound("sound/combine.mp3", false);
    public final ResourcePointer sellSound = newSound("sound/sell.mp3", false);
    public final ResourcePointer rewardNewSound = newSound("sound/reward_new.mp3", false);
    public final ResourcePointer battleStartSound = newSound("sound/battle_start.mp3", false);
    public final ResourcePointer battleWinSound = newSound("sound/battle_win.mp3", false);
    public final ResourcePointer battleLoseSound = newSound("sound/battle_lose.mp3", false);
    public final ResourcePointer battleNextHeroSound = newSound("sound/battle_next_hero.mp3", false);
    public final ResourcePointer inviteSound = newSound("sound/invite.mp3", false);
    public final ResourcePointer invalidSound = newSound("sound/invalid.mp3", false);
    public final ResourcePointer gachaSound = newSound("sound/gacha.mp3", false);
    public final ResourcePointer boostSound = newSound("sound/boost.mp3", false);
    /**
     * The only music track, which passes true where every sound passes false.
     */
    public final ResourcePointer homeMusic = newMusic("music/home.mp3", true);

    /**
     * Guild regions that stay on guild.atlas for every locale, including 'zh'. The zh constructor
     * branch moves only the create, ranking, shop and boss buttons to guild_zh.atlas.
     */
    public final ResourcePointer guildSearch = newTextureRegionDefault("image/guild.atlas::guild_search");
    public final ResourcePointer guildSearchOn = newTextureRegionDefault("image/guild.atlas::guild_search_on");
    public final ResourcePointer guildBangKey = newTextureRegionDefault("image/guild.atlas::bang_key_guild");
    public final ResourcePointer guildBossMiniBg = newTextureRegionDefault("image/guild.atlas::boss_guild_mini_bg");
    public final ResourcePointer guildKhungBoss = newTextureRegionDefault("image/guild.atlas::khung_boss_guild");
    public final ResourcePointer guildIconLeader = newTextureRegionDefault("image/guild.atlas::icon_leader");
    public final ResourcePointer guildNo1 = newTextureRegionDefault("image/guild.atlas::no1");
    public final ResourcePointer guildNo2 = newTextureRegionDefault("image/guild.atlas::no2");
    public final ResourcePointer guildNo3 = newTextureRegionDefault("image/guild.atlas::no3");

    /**
     * Auction controls. Bid has plain, down and disabled forms; up, down and history are each a
     * plain/touch pair.
     */
    public final ResourcePointer auctionBidButtonDown = newTextureRegionDefault("image/auction_house.atlas::bid_button_down");
    public final ResourcePointer auctionBidButton = newTextureRegionDefault("image/auction_house.atlas::bid_button");
    public final ResourcePointer auctionBidButtonDisable = newTextureRegionDefault("image/auction_house.atlas::bid_button_disable");
    public final ResourcePointer auctionUpTouch = newTextureRegionDefault("image/auction_house.atlas::up_touch");
    public final ResourcePointer auctionUp = newTextureRegionDefault("image/auction_house.atlas::up");
    public final ResourcePointer auctionDownTouch = newTextureRegionDefault("image/auction_house.atlas::down_touch");
    public final ResourcePointer auctionDown = newTextureRegionDefault("image/auction_house.atlas::down");
    public final ResourcePointer auctionHistoryTouch = newTextureRegionDefault("image/auction_house.atlas::history_touch");
    public final ResourcePointer auctionHistory = newTextureRegionDefault("image/auction_house.atlas::history");

    /**
     * The fusion button in three states, plus its decor and frames; the combination icon has plain
     * and '_down'. The fusion panel and overlay from the same atlas are declared near the end.
     */
    public final ResourcePointer heroFusion = newTextureRegionDefault("image/hero_combinations.atlas::fusion");
    public final ResourcePointer heroFusionDown = newTextureRegionDefault("image/hero_combinations.atlas::fusion_down");
    public final ResourcePointer heroFusionDisable = newTextureRegionDefault("image/hero_combinations.atlas::fusion_disable");
    public final ResourcePointer heroFusionDecor = newTextureRegionDefault("image/hero_combinations.atlas::fusion_decor");
    public final ResourcePointer heroFusionIconFrame = newTextureRegionDefault("image/hero_combinations.atlas::fusion_icon_frame");
    public final ResourcePointer heroFusionFrame = newTextureRegionDefault("image/hero_combinations.atlas::fusion_frame");
    public final ResourcePointer heroCombinationIcon = newTextureRegionDefault("image/hero_combinations.atlas::icon");
    public final ResourcePointer heroCombinationIconDown = newTextureRegionDefault("image/hero_combinations.atlas::icon_down");

    /**
     * The pv collection pair, then a loose image under the test directory and snow decorations on
     * menu.atlas.
     */
    public final ResourcePointer pvCollection = newTextureRegionDefault("image/parties_versus.atlas::pv_collection");
    public final ResourcePointer pvCollectionTouch = newTextureRegionDefault("image/parties_versus.atlas::pv_collection_touch");
    public final ResourcePointer midArrowTest = newTextureRegionDefault("test/mid_arrow.png");
    public final ResourcePointer playSnowCover = newTextureRegionDefault("image/menu.atlas::play_snow_cover");
    public final ResourcePointer circleSnow = newTextureRegionDefault("image/menu.atlas::circle_snow");
    public final ResourcePointer circleSnowSmall = newTextureRegionDefault("image/menu.atlas::circle_snow_small");
    public final ResourcePointer commonHideSpot = newTextureRegionDefault("image/common.atlas::hide_spot");
    public final ResourcePointer commonVs = newTextureRegionDefault("image/common.atlas::vs");
    public final ResourcePointer commonFlagGrand = newTextureRegionDefault("image/common.atlas::flag_grand");
    public final ResourcePointer commonSelectHero = newTextureRegionDefault("image/common.atlas::select_hero");

    /**
     * Hero shop frames for three themes, each from its own atlas: normal, xmas and new year, each
     * with a different set of pieces.
     */
    public final ResourcePointer heroShopNormalFrame = newTextureRegionDefault("image/hero_shop_normal.atlas::frame");
    public final ResourcePointer heroShopNormalGoc1 = newTextureRegionDefault("image/hero_shop_normal.atlas::goc1");
    public final ResourcePointer heroShopNormalRongCenter = newTextureRegionDefault("image/hero_shop_normal.atlas::rong_center");
    public final ResourcePointer heroShopXmasFrame = newTextureRegionDefault("image/hero_shop_xmas.atlas::frame");
    public final ResourcePointer heroShopXmasCenter = newTextureRegionDefault("image/hero_shop_xmas.atlas::center");
    public final ResourcePointer heroShopNewYearFrame = newTextureRegionDefault("image/hero_shop_new_year.atlas::frame");
    public final ResourcePointer heroShopNewYearCenter = newTextureRegionDefault("image/hero_shop_new_year.atlas::center");
    public final ResourcePointer heroShopNewYearGoc = newTextureRegionDefault("image/hero_shop_new_year.atlas::goc");
    public final ResourcePointer heroShopNewYearQuat = newTextureRegionDefault("image/hero_shop_new_year.atlas::quat");

    /**
     * Blank finals from here through homeButtonStickFightTouch get their value in the constructor,
     * once on every path. Many follow the locale or the market; some, like tvGuideUi, don't.
     */
    public final ResourcePointer countryFlagLocale;
    public final ResourcePointer countryFlagLocaleTouch;
    public final ResourcePointer homeBar;
    public final ResourcePointer homeButtonAll;
    public final ResourcePointer homeButtonAllTouch;
    public final ResourcePointer homeButtonAllDisable;
    public final ResourcePointer homeCampaignOn;
    public final ResourcePointer homeCampaignOff;
    public final ResourcePointer homeBossPartyOn;
    public final ResourcePointer homeBossPartyOff;
    public final ResourcePointer homeConquer;
    public final ResourcePointer homeConquerDown;
    public final ResourcePointer homeBattleOn;
    public final ResourcePointer homeBattleOff;
    public final ResourcePointer homeAcademyOn;
    public final ResourcePointer homeAcademyOff;
    public final ResourcePointer homeShopOn;
    public final ResourcePointer homeShopOff;
    public final ResourcePointer homeGachaOn;
    public final ResourcePointer homeGachaOff;
    public final ResourcePointer homeCraftGemsOn;
    public final ResourcePointer homeCraftGemsOff;
    public final ResourcePointer homeCraftTicketsOn;
    public final ResourcePointer homeCraftTicketsOff;
    public final ResourcePointer homeNewsOn;
    public final ResourcePointer homeNewsOff;
    public final ResourcePointer homeGlobalDailyQuestOn;
    public final ResourcePointer homeGlobalDailyQuestOff;
    public final ResourcePointer homeDailyRewardsOn;
    public final ResourcePointer homeDailyRewardsOff;
    public final ResourcePointer homeAdOn;
    public final ResourcePointer homeAdOff;
    public final ResourcePointer homeSuperBossesOn;
    public final ResourcePointer homeSuperBossesOff;
    public final ResourcePointer homeWeeklyDungeonOn;
    public final ResourcePointer homeWeeklyDungeonOff;

    public final ResourcePointer onlineBorder;
    public final ResourcePointer onlineBtnLeft;
    public final ResourcePointer onlineBtnLeftDown;
    public final ResourcePointer onlineBtnLeftDisable;
    public final ResourcePointer onlineBtnRight;
    public final ResourcePointer onlineBtnRightDown;
    public final ResourcePointer onlineBtnRightDisable;
    public final ResourcePointer onlineBanned;
    public final ResourcePointer onlineBtnFindMatchOn;
    public final ResourcePointer onlineBtnFindMatchOff;
    public final ResourcePointer onlineBtnFindMatchDisable;

    public final ResourcePointer winlossTitleVictory;
    public final ResourcePointer winlossTitleDefeat;
    public final ResourcePointer winlossCup;
    public final ResourcePointer winlossGem;

    public final ResourcePointer ifrPatrol;
    public final ResourcePointer ifrPatrolTouched;
    public final ResourcePointer ifrChallenge;
    public final ResourcePointer ifrChallengeTouched;
    public final ResourcePointer ifrChallengeDisabled;
    public final ResourcePointer ifrHistory;
    public final ResourcePointer ifrHistoryTouched;
    public final ResourcePointer ifrHistoryRobbed;
    public final ResourcePointer ifrHistoryDefended;
    public final ResourcePointer ifrLife;

    public final ResourcePointer levelStartButtonFight;
    public final ResourcePointer levelStartButtonFightTouched;
    public final ResourcePointer levelStartButtonFightDisable;
    public final ResourcePointer levelStartButtonFightLeft;
    public final ResourcePointer levelStartButtonFightLeftTouched;
    public final ResourcePointer levelStartButtonFightLeftDisable;

    /**
     * Private buy tags, exposed only through shopCombosBuyCashFrames and
     * shopCombosBuyCashDownFrames, which the constructor fills from them.
     */
    private final ResourcePointer shopCombosBuyCash199;
    private final ResourcePointer shopCombosBuyCash199Down;
    private final ResourcePointer shopCombosBuyCash299;
    private final ResourcePointer shopCombosBuyCash299Down;
    private final ResourcePointer shopCombosBuyCash699;
    private final ResourcePointer shopCombosBuyCash699Down;
    private final ResourcePointer shopCombosBuyCash1499;
    private final ResourcePointer shopCombosBuyCash1499Down;
    private final ResourcePointer shopCombosBuyCash1999;
    private final ResourcePointer shopCombosBuyCash1999Down;
    private final ResourcePointer shopCombosBuyCash3499;
    private final ResourcePointer shopCombosBuyCash3499Down;

    /**
     * Private old-price tags, exposed only through shopCombosOldCashFrames.
     */
    private final ResourcePointer shopCombosOldCash399;
    private final ResourcePointer shopCombosOldCash599;
    private final ResourcePointer shopCombosOldCash1399;
    private final ResourcePointer shopCombosOldCash2999;
    private final ResourcePointer shopCombosOldCash3999;
    private final ResourcePointer shopCombosOldCash6999;
    public final ResourcePointer[] shopCombosOldCashFrames;

    public final ResourcePointer shopCombosStarterTitle;
    public final ResourcePointer shopCombosBoosterTitle;

    public final ResourcePointer shopCombosCanBeUpgraded;

    public final ResourcePointer superBossesHeader;

    public final ResourcePointer[] joystickFrames;

    public final ResourcePointer victory2Effect;
    public final ResourcePointer youloseEffect;

    /**
     * Assigned in a branch on the locale: suffixed regions for any locale except null and 'en'.
     */
    public final ResourcePointer playButtonUp;
    public final ResourcePointer playButtonDown;

    public final ResourcePointer battleBeginEffect;
    public final ResourcePointer campaignWinScreen;

    /**
     * These fourteen switch between boss_party_zh.atlas and boss_party.atlas depending on whether
     * the locale is 'zh'.
     */
    public final ResourcePointer bossPartyBangRank;
    public final ResourcePointer bossPartyEasy;
    public final ResourcePointer bossPartyEasyTouch;
    public final ResourcePointer bossPartyNormal;
    public final ResourcePointer bossPartyNormalTouch;
    public final ResourcePointer bossPartyHard;
    public final ResourcePointer bossPartyHardTouch;
    public final ResourcePointer bossPartyFight;
    public final ResourcePointer bossPartyFightTouch;
    public final ResourcePointer bossPartyFightDisabled;
    public final ResourcePointer bossPartyReward;
    public final ResourcePointer bossPartyRewardTouch;
    public final ResourcePointer bossPartyRanking;
    public final ResourcePointer bossPartyRankingTouch;

    /**
     * These eleven guild buttons switch between guild_zh.atlas and guild.atlas on the same 'zh'
     * test.
     */
    public final ResourcePointer guildCreate;
    public final ResourcePointer guildCreateOn;
    public final ResourcePointer guildRanking;
    public final ResourcePointer guildRankingOn;
    public final ResourcePointer guildShop;
    public final ResourcePointer guildShopOn;
    public final ResourcePointer guildBoss;
    public final ResourcePointer guildBossOn;
    public final ResourcePointer guildBossDisabled;
    public final ResourcePointer guildBossFight;
    public final ResourcePointer guildBossFightOn;

    public final ResourcePointer homeGuildOn;
    public final ResourcePointer homeGuildOff;

    public final ResourcePointer tvGuideUi;
    public final ResourcePointer tvGuideBattle;

    /**
     * Story series with count 4; for 'vi' the suffix carries the locale before '.png'.
     */
    public final ResourcePointer[] storyFrames;

    public final ResourcePointer[] shopCombosBuyCashFrames;
    public final ResourcePointer[] shopCombosBuyCashDownFrames;

    public final ResourcePointer homeButtonStickmanRun;
    public final ResourcePointer homeButtonStickmanRunTouch;
    public final ResourcePointer homeButtonTappyBird;
    public final ResourcePointer homeButtonTappyBirdTouch;
    public final ResourcePointer homeButtonTappyDunk;
    public final ResourcePointer homeButtonTappyDunkTouch;
    public final ResourcePointer homeButtonGomoku;
    public final ResourcePointer homeButtonGomokuTouch;
    public final ResourcePointer homeButtonTicTacToe;
    public final ResourcePointer homeButtonTicTacToeTouch;
    public final ResourcePointer homeButtonMinesweeper;
    public final ResourcePointer homeButtonMinewweeperTouch;
    public final ResourcePointer homeButtonBrickGame;
    public final ResourcePointer homeButtonBrickGameTouch;
    public final ResourcePointer homeButtonBlockPuzzle;
    public final ResourcePointer homeButtonBlockPuzzleTouch;
    public final ResourcePointer homeButtonStickFight;
    public final ResourcePointer homeButtonStickFightTouch;

    /**
     * Panels, frames and icons read by single scenes (shop, packs, opponents, region tops, robbing,
     * team pick, party-versus results) and the comet trail of the dev preview.
     */
    public final ResourcePointer shopItemPanel = newTextureRegionDefault("image/shop.atlas::item_panel");
    /**
     * A generic border and frame from common.atlas, plus a loose image under the test directory.
     */
    public final ResourcePointer borderTexture = newTextureRegionDefault("image/common.atlas::border");
    public final ResourcePointer frameTexture = newTextureRegionDefault("image/common.atlas::frame");
    public final ResourcePointer edgeTexture = newTextureRegionDefault("test/edge.png");
    public final ResourcePointer leftCoreImage = newTextureRegionDefault("image/special_offer_shop.atlas::left_core");
    public final ResourcePointer popupBackground = newTextureRegionDefault("image/special_offer_shop.atlas::popup_bg");
    /**
     * Region-top art: list frame, title, banner and frame, all from region_top.atlas.
     */
    public final ResourcePointer listFrame = newTextureRegionDefault("image/region_top.atlas::list_frame");
    public final ResourcePointer regionTopTitle = newTextureRegionDefault("image/region_top.atlas::title");
    public final ResourcePointer regionTopBanner = newTextureRegionDefault("image/region_top.atlas::banner");
    public final ResourcePointer regionTopFrame = newTextureRegionDefault("image/region_top.atlas::frame");
    /**
     * The opponent patches come from the unsuffixed online.atlas for every locale. The onlineDir
     * group in the constructor switches to a per-locale atlas for any locale except null and 'en'.
     */
    public final ResourcePointer opponentBackgroundPatch = newTextureRegionDefault("image/online.atlas::opponent_bg");
    public final ResourcePointer opponentFramePatch = newTextureRegionDefault("image/online.atlas::opponent_frame");
    /**
     * Pack popup art with a christmas twin. The five pack.atlas regions repeat in pack_xmas.atlas
     * under the same names, and the xmas atlas adds a title ornament.
     */
    public final ResourcePointer packPopupBackground = newTextureRegionDefault("image/pack.atlas::popup_bg");
    public final ResourcePointer packPanelBackground = newTextureRegionDefault("image/pack.atlas::panel_bg");
    public final ResourcePointer packButtonUp = newTextureRegionDefault("image/pack.atlas::button_up");
    public final ResourcePointer packButtonDown = newTextureRegionDefault("image/pack.atlas::button_down");
    public final ResourcePointer packButtonChecked = newTextureRegionDefault("image/pack.atlas::button_checked");
    public final ResourcePointer xmasPackPopupBackground = newTextureRegionDefault("image/pack_xmas.atlas::popup_bg");
    public final ResourcePointer xmasPackPanelBackground = newTextureRegionDefault("image/pack_xmas.atlas::panel_bg");
    public final ResourcePointer xmasPackButtonUp = newTextureRegionDefault("image/pack_xmas.atlas::button_up");
    public final ResourcePointer xmasPackButtonDown = newTextureRegionDefault("image/pack_xmas.atlas::button_down");
    public final ResourcePointer xmasPackButtonChecked = newTextureRegionDefault("image/pack_xmas.atlas::button_checked");
    public final ResourcePointer xmasPackTitleOrnament = newTextureRegionDefault("image/pack_xmas.atlas::title_ornament");
    /**
     * Team-pick and rob panels, each from its own atlas.
     */
    public final ResourcePointer panelNinePatch = newTextureRegionDefault("image/team_pick.atlas::panel");
    public final ResourcePointer teamPickTexture = newTextureRegionDefault("image/team_pick.atlas::team_pick");
    public final ResourcePointer panelTexture = newTextureRegionDefault("image/rob.atlas::panel");
    public final ResourcePointer robIconTexture = newTextureRegionDefault("image/rob.atlas::rob_icon");
    /**
     * Two pv result backgrounds, 'background' and 'background2', from one atlas.
     */
    public final ResourcePointer pvBattleResultBackground = newTextureRegionDefault("image/pv_result.atlas::background");
    public final ResourcePointer pvResultBackground = newTextureRegionDefault("image/pv_result.atlas::background2");
    public final ResourcePointer trail = newTextureRegionDefault("test/trail.png");

    /**
     * The language picker's buttons are the country flags above: up is the flag, down its "_touch"
     * form.
     */
    public final ResourcePointer englishButtonUp = countryFlagEn, englishButtonDown = countryFlagEnTouch;
    /**
     * Each alias is the same object as the flag field it names, not a second request, so comparing
     * a button pointer with its flag by identity gives true. These initializers can read the flag
     * fields because those fields are declared, and so initialized, earlier in the class.
     */
    public final ResourcePointer vietnameseButtonUp = countryFlagVi, vietnameseButtonDown = countryFlagViTouch;
    public final ResourcePointer portugueseButtonUp = countryFlagPt, portugueseButtonDown = countryFlagPtTouch;
    public final ResourcePointer russianButtonUp = countryFlagRu, russianButtonDown = countryFlagRuTouch;
    public final ResourcePointer germanButtonUp = countryFlagDe, germanButtonDown = countryFlagDeTouch;
    public final ResourcePointer spanishButtonUp = countryFlagEs, spanishButtonDown = countryFlagEsTouch;
    public final ResourcePointer thaiButtonUp = countryFlagTh, thaiButtonDown = countryFlagThTouch;
    public final ResourcePointer indonesianButtonUp = countryFlagId, indonesianButtonDown = countryFlagIdTouch;
    public final ResourcePointer frenchButtonUp = countryFlagFr, frenchButtonDown = countryFlagFrTouch;
    public final ResourcePointer chineseButtonUp = countryFlagZh, chineseButtonDown = countryFlagZhTouch;
    public final ResourcePointer koreanButtonUp = countryFlagKo, koreanButtonDown = countryFlagKoTouch;
    public final ResourcePointer japaneseButtonUp = countryFlagJa, japaneseButtonDown = countryFlagJaTouch;
    public final ResourcePointer turkishButtonUp = countryFlagTr, turkishButtonDown = countryFlagTrTouch;

    /**
     * Panels, frames and banners read by single scenes (level details, guild, hero packs and
     * picks, cosmetics, crafting, conquer, houses, server list, legend battle).
     */
    public final ResourcePointer panelBackground = newTextureRegionDefault("image/common.atlas::panel_background");
    /**
     * Generic panels, frames and backgrounds from common.atlas, shared across the listed scenes.
     */
    public final ResourcePointer panelFrame = newTextureRegionDefault("image/common.atlas::panel_frame");
    public final ResourcePointer innerPanelFrame = newTextureRegionDefault("image/common.atlas::inner_panel_frame");
    public final ResourcePointer rewardFrame = newTextureRegionDefault("image/common.atlas::reward_frame");
    public final ResourcePointer tableBackground = newTextureRegionDefault("image/common.atlas::table_background");
    public final ResourcePointer pageBackground = newTextureRegionDefault("image/common.atlas::page_background");
    public final ResourcePointer heroCellPanel = newTextureRegionDefault("image/common.atlas::hero_cell_panel");
    public final ResourcePointer serverItemBackground = newTextureRegionDefault("image/common.atlas::server_item_bg");
    /**
     * Cosmetic nine-patch panels in normal and wide forms, plus the empty-slot icon.
     */
    public final ResourcePointer ninePatchPanel = newTextureRegionDefault("image/cosmetic.atlas::panel");
    public final ResourcePointer ninePatchWidePanel = newTextureRegionDefault("image/cosmetic.atlas::wide_panel");
    public final ResourcePointer emptySlotIcon = newTextureRegionDefault("image/cosmetic.atlas::empty_slot");
    /**
     * Two regions of crafting.atlas, named panel and icon.
     */
    public final ResourcePointer sceneAtlas = newTextureRegionDefault("image/crafting.atlas::panel");
    public final ResourcePointer iconAtlas = newTextureRegionDefault("image/crafting.atlas::icon");
    /**
     * Guild panels and the ranking banner, on the plain guild.atlas for every locale.
     */
    public final ResourcePointer guildNinePatch = newTextureRegionDefault("image/guild.atlas::nine_patch");
    public final ResourcePointer guildPanelBackground = newTextureRegionDefault("image/guild.atlas::panel_bg");
    public final ResourcePointer rankingBanner = newTextureRegionDefault("image/guild.atlas::ranking_banner");
    /**
     * Guild ranking list panel and the season countdown bar (GuildRankingTable, SeasonCountdownTable).
     */
    public final ResourcePointer rankingPanelBackground = newTextureRegionDefault("image/guild.atlas::ranking_panel_bg");
    /**
     * The season bar is drawn from a frame region and a base region.
     */
    public final ResourcePointer seasonBarFrame = newTextureRegionDefault("image/guild.atlas::season_bar_frame");
    public final ResourcePointer seasonBarBase = newTextureRegionDefault("image/guild.atlas::season_bar_base");
    /**
     * Bid stepper background and buyout button of the auction bid panel.
     */
    public final ResourcePointer auctionStepperBackground = newTextureRegionDefault("image/auction_house.atlas::stepper_bg");
    /**
     * The buyout button as an up/down pair.
     */
    public final ResourcePointer auctionBuyUp = newTextureRegionDefault("image/auction_house.atlas::buy_button");
    public final ResourcePointer auctionBuyDown = newTextureRegionDefault("image/auction_house.atlas::buy_button_down");
    /**
     * Background of the cooldown badge on the top resource bar.
     */
    public final ResourcePointer badgeBackground = newTextureRegionDefault("image/common.atlas::badge_bg");
    /**
     * The shop banner and war background come from guild.atlas, like guildSearch, so they don't
     * change for 'zh'.
     */
    public final ResourcePointer shopBanner = newTextureRegionDefault("image/guild.atlas::shop_banner");
    public final ResourcePointer guildWarBg = newTextureRegionDefault("image/guild.atlas::guild_war_bg");
    /**
     * Hero package screen: the panel, a grid cell background with highlight and check overlays,
     * the background and the buy button.
     */
    public final ResourcePointer heroPackagePanel = newTextureRegionDefault("image/hero_package.atlas::panel");
    public final ResourcePointer heroPackageGridBackground = newTextureRegionDefault("image/hero_package.atlas::grid_bg");
    public final ResourcePointer heroPackageGridHighlight = newTextureRegionDefault("image/hero_package.atlas::grid_highlight");
    public final ResourcePointer heroPackageGridCheck = newTextureRegionDefault("image/hero_package.atlas::grid_check");
    public final ResourcePointer heroPackageBackground = newTextureRegionDefault("image/hero_package.atlas::background");
    public final ResourcePointer heroPackageBuyButton = newTextureRegionDefault("image/hero_package.atlas::buy_button");
    /**
     * The fusion panel and overlay share hero_combinations.atlas with the fusion buttons declared
     * earlier.
     */
    public final ResourcePointer heroFusionPanel = newTextureRegionDefault("image/hero_combinations.atlas::fusion_panel");
    public final ResourcePointer heroFusionOverlay = newTextureRegionDefault("image/hero_combinations.atlas::fusion_overlay");
    /**
     * The hero-select header and background from hero_select.atlas.
     */
    public final ResourcePointer headerTitle = newTextureRegionDefault("image/hero_select.atlas::header_title");
    public final ResourcePointer sceneBackground = newTextureRegionDefault("image/hero_select.atlas::background");
    /**
     * The house card frame and panel, from attack_defend.atlas.
     */
    public final ResourcePointer houseCardFrame = newTextureRegionDefault("image/attack_defend.atlas::house_card_frame");
    public final ResourcePointer houseCardPanel = newTextureRegionDefault("image/attack_defend.atlas::house_card_panel");
    /**
     * The refresh button and panel, from the same conquer.atlas as conquerBallFrames.
     */
    public final ResourcePointer refreshButtonBackground = newTextureRegionDefault("image/conquer.atlas::refresh_button");
    public final ResourcePointer conquerPanel = newTextureRegionDefault("image/conquer.atlas::panel");
    /**
     * Backgrounds, panels and icons read by single scenes (about, ad house battle and shop, legend
     * boss start and result, boss challenge ranking, campaign suggestions).
     */
    public final ResourcePointer aboutBackground = newTextureRegionDefault("image/about.atlas::background");
    /**
     * The about background and title share about.atlas with the aboutFrames series.
     */
    public final ResourcePointer aboutTitle = newTextureRegionDefault("image/about.atlas::title");
    /**
     * The result background and shop header, again from attack_defend.atlas.
     */
    public final ResourcePointer adBattleResultBackground = newTextureRegionDefault("image/attack_defend.atlas::result_bg");
    public final ResourcePointer adShopHeader = newTextureRegionDefault("image/attack_defend.atlas::ad_shop_header");
    /**
     * Three more boss_start.atlas regions that join bossStartBg and bossStartReward.
     */
    public final ResourcePointer battlePanelBackground = newTextureRegionDefault("image/boss_start.atlas::panel_bg");
    public final ResourcePointer bossPopupAsset = newTextureRegionDefault("image/boss_start.atlas::popup");
    public final ResourcePointer bossVictoryBackground = newTextureRegionDefault("image/boss_start.atlas::victory_bg");
    /**
     * Rank icons for places 1 to 3, in boss_party.atlas, so they never switch for 'zh'.
     */
    public final ResourcePointer rankFirstIcon = newTextureRegionDefault("image/boss_party.atlas::rank_1");
    public final ResourcePointer rankSecondIcon = newTextureRegionDefault("image/boss_party.atlas::rank_2");
    public final ResourcePointer rankThirdIcon = newTextureRegionDefault("image/boss_party.atlas::rank_3");
    /**
     * The gold button from common.atlas and the suggestion background from campaign_map.atlas.
     */
    public final ResourcePointer goldButtonTexture = newTextureRegionDefault("image/common.atlas::gold_button");
    public final ResourcePointer suggestBackground = newTextureRegionDefault("image/campaign_map.atlas::suggest_bg");
    /** The advisor portrait beside tutorial messages (TutorialStep), 450 by 450. */
    public final ResourcePointer tutorialPortrait = newTextureRegionDefault("image/tutorial_portrait.png");

    /**
     * The card game's boards, buttons, icons and campaign tiles (CardGameSkin and the card-game
     * scenes), the frame its battle loads, its pack icons (one per pack icon index) and
     * its click sound.
     */
    public final ResourcePointer cardGame_mainBoard = newTextureRegionDefault("image/card_game.atlas::main_board");
    /**
     * Card-game boards and menu pieces from card_game.atlas.
     */
    public final ResourcePointer cardGame_menuBG = newTextureRegionDefault("image/card_game.atlas::menu_bg");
    public final ResourcePointer cardGame_menuSplitter = newTextureRegionDefault("image/card_game.atlas::menu_splitter");
    public final ResourcePointer cardGame_menuTab = newTextureRegionDefault("image/card_game.atlas::menu_tab");
    /**
     * Button colors blue, yellow, green and orange, plus a disabled form; no pressed forms are
     * declared.
     */
    public final ResourcePointer cardGame_blueBtn = newTextureRegionDefault("image/card_game.atlas::blue_btn");
    public final ResourcePointer cardGame_yellowBtn = newTextureRegionDefault("image/card_game.atlas::yellow_btn");
    public final ResourcePointer cardGame_greenBtn = newTextureRegionDefault("image/card_game.atlas::green_btn");
    public final ResourcePointer cardGame_orangeBtn = newTextureRegionDefault("image/card_game.atlas::orange_btn");
    public final ResourcePointer cardGame_disableBtn = newTextureRegionDefault("image/card_game.atlas::disable_btn");
    /**
     * Navigation icons for back, campaign, challenge, home, shop and collection.
     */
    public final ResourcePointer cardGame_iconBack = newTextureRegionDefault("image/card_game.atlas::icon_back");
    public final ResourcePointer cardGame_iconCampaign = newTextureRegionDefault("image/card_game.atlas::icon_campaign");
    public final ResourcePointer cardGame_iconChallenge = newTextureRegionDefault("image/card_game.atlas::icon_challenge");
    public final ResourcePointer cardGame_iconHome = newTextureRegionDefault("image/card_game.atlas::icon_home");
    public final ResourcePointer cardGame_iconShop = newTextureRegionDefault("image/card_game.atlas::icon_shop");
    public final ResourcePointer cardGame_iconCollection = newTextureRegionDefault("image/card_game.atlas::icon_collection");
    /**
     * The mission button and board, and a progress bar split into background and foreground
     * regions.
     */
    public final ResourcePointer cardGame_missionBtn = newTextureRegionDefault("image/card_game.atlas::mission_btn");
    public final ResourcePointer cardGame_missionBoard = newTextureRegionDefault("image/card_game.atlas::mission_board");
    public final ResourcePointer cardGame_missionProgressBarBG = newTextureRegionDefault("image/card_game.atlas::mission_progress_bar_bg");
    public final ResourcePointer cardGame_missionProgressBarFG = newTextureRegionDefault("image/card_game.atlas::mission_progress_bar_fg");
    /**
     * Horizontal and vertical barriers and the title splitter.
     */
    public final ResourcePointer cardGame_horBarrier = newTextureRegionDefault("image/card_game.atlas::hor_barrier");
    public final ResourcePointer cardGame_titleSplitter = newTextureRegionDefault("image/card_game.atlas::title_splitter");
    public final ResourcePointer cardGame_verBarr = newTextureRegionDefault("image/card_game.atlas::ver_barr");
    public final ResourcePointer cardGame_card_slot = newTextureRegionDefault("image/card_game.atlas::card_slot");
    public final ResourcePointer cardGame_second_board = newTextureRegionDefault("image/card_game.atlas::second_board");
    public final ResourcePointer cardGame_green_tick = newTextureRegionDefault("image/card_game.atlas::green_tick");
    /**
     * Gold and gem each have an icon, a package and a bar.
     */
    public final ResourcePointer cardGame_gold_icon = newTextureRegionDefault("image/card_game.atlas::gold_icon");
    public final ResourcePointer cardGame_gold_package = newTextureRegionDefault("image/card_game.atlas::gold_package");
    public final ResourcePointer cardGame_gold_bar = newTextureRegionDefault("image/card_game.atlas::gold_bar");
    public final ResourcePointer cardGame_gem_icon = newTextureRegionDefault("image/card_game.atlas::gem_icon");
    public final ResourcePointer cardGame_gem_package = newTextureRegionDefault("image/card_game.atlas::gem_package");
    public final ResourcePointer cardGame_gem_bar = newTextureRegionDefault("image/card_game.atlas::gem_bar");
    public final ResourcePointer cardGame_random_card_icon = newTextureRegionDefault("image/card_game.atlas::random_card_icon");
    /**
     * The campaign checkpoint is plain or checked, the pad comes in claim, gray, green and yellow
     * forms, and the progress bar is plain or filled.
     */
    public final ResourcePointer cardGame_campaignCheckpoint = newTextureRegionDefault("image/card_game.atlas::campaign_checkpoint");
    public final ResourcePointer cardGame_campaignCheckpoint_checked = newTextureRegionDefault("image/card_game.atlas::campaign_checkpoint_checked");
    public final ResourcePointer cardGame_campaignPadClaim = newTextureRegionDefault("image/card_game.atlas::campaign_pad_claim");
    public final ResourcePointer cardGame_campaignPadGray = newTextureRegionDefault("image/card_game.atlas::campaign_pad_gray");
    public final ResourcePointer cardGame_campaignPadGreen = newTextureRegionDefault("image/card_game.atlas::campaign_pad_green");
    public final ResourcePointer cardGame_campaignPadYellow = newTextureRegionDefault("image/card_game.atlas::campaign_pad_yellow");
    public final ResourcePointer cardGame_campaignProgressBar = newTextureRegionDefault("image/card_game.atlas::campaign_progress_bar");
    public final ResourcePointer cardGame_campaignProgressBarFilled = newTextureRegionDefault("image/card_game.atlas::campaign_progress_bar_filled");
    /**
     * The frame loaded by the card-game battle, from card_game.atlas.
     */
    public final ResourcePointer frameOn = newTextureRegionDefault("image/card_game.atlas::frame_on");
    /**
     * Pack icons as a series requested with count 3 and an empty suffix.
     */
    public final ResourcePointer[] cardGame_pack_icon = newTextureRegionSeries("image/card_game.atlas::pack_icon", 3, "", false);
    /**
     * The card game's own click sound, with the flag false like every sound.
     */
    public final ResourcePointer cardgame_click_sound = newSound("sound/cardgame_click.mp3", false);
    /**
     * Endless team-vs: the battle stage's mode image, the arena behind the boss challenge card and
     * the nine-patch frame over it (EndlessTeamBattleWithResources, EndlessTeamVsFightScene).
     */
    public final ResourcePointer endlessTeamVsPointer = newTextureRegionDefault("image/endless_team_vs.atlas::team_vs");
    /**
     * Arena backgrounds requested as a series with count 1, so they are exposed as an array even
     * though one entry is requested.
     */
    public final ResourcePointer[] arenaBackgrounds = newTextureRegionSeries("image/endless_team_vs.atlas::arena_background", 1, "", false);
    /**
     * The nine-patch card frame from endless_team_vs.atlas.
     */
    public final ResourcePointer cardFrame = newTextureRegionDefault("image/endless_team_vs.atlas::card_frame");

    /** The free-gems notification badge, loaded with the card game home (cardgame GachaScene). */
    public final ResourcePointer freegemnotif = newTextureRegionDefault("image/common.atlas::free_gems_notif");
    /** The home screen's button that opens the card game. */
    public final ResourcePointer cardgame_icon = newTextureRegionDefault("image/home.atlas::button_cardgame");
    /**
     * The common.atlas bar pieces that the battle HUD's side, mana and food bars are drawn from
     * (IngameStage.getResourceManager).
     */
    public final ResourcePointer[] commonPointers = {
            commonHealthFull, commonHealthEmpty, commonHealthFrame, commonHealth2Full,
            commonFoodFull, commonFoodBarEmpty
    };
}
