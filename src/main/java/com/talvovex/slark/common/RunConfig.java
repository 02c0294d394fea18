/*
 * Holds one run's platform settings and also serves as the base for platform hooks. Nested enums
 * describe the platform, store channel, partner, language and purchasing method, and the
 * constructor copies a RunConfigData into final fields, failing fast when a required value is
 * null. Optional URLs, rewards and service IDs are copied as given and may be null, while three
 * HTTP endpoints can be swapped for fixed development addresses by GameConfig switches. After
 * construction only app_versionCode, classes_dex_hash_code, servertimenow and game stay writable,
 * and game is filled later through setGame. The instance methods are overridable hooks for ads,
 * purchases, analytics, notifications and device data; in this class they do nothing or return
 * fixed fallbacks such as false, null, 0 or "none".
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.platform.shared.JAdsHelper;
import j.PaymentPlatform;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.warcry.WarCryGame;

import base.BaseGameServices;
import services.PermissionService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The class is not abstract, so it can be created directly; it then acts as a platform with no
 * ads, no working purchases and no device identity, and any non-final method can be overridden to
 * supply real behaviour.
 */
public class RunConfig {

    /**
     * Each constant's name field holds the same text as its identifier, for example iOS.name is
     * "iOS".
     */
    public static enum Platform {
        Desktop("Desktop"),
        Android("Android"),
        iOS("iOS");

        public final String name;

        private Platform(String name) {
            this.name = name;
        }
    }

    /**
     * Each constant bundles a publisherId, a sourceId, an update URL and a vote URL. The number
     * pairs are not unique: GooglePlay_EN and GooglePlay_EN_Origin both use 1 and 11, and several
     * channels share publisherId 1 or 3, so the numbers alone cannot pick out one constant.
     */
    public static enum StoreChannel {

        Development(0, 0,
                "http://203.0.113.20/~aod/epicheroeswar-android.apk",
                "http://www.studio.example"),

        // English store
        GooglePlay_EN(1, 11,
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en",
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en"),

        // English store
        GooglePlay_EN_Origin(1, 11,
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en",
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en"),
        
        // English store (slideme variant)
        SlideME_EN(1, 31,
                "market://details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en",
                "market://details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en"),

        // English ios store
        AppStore_EN(1, 23,
                "https://apps.apple.com/us/app/id1530763834",
                "https://apps.apple.com/us/app/id1530763834"),

        // Vietnam store
        FA_GooglePlay(3, 12,
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi",
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi"),

        FA_Normal(3, 13,
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi",
                "https://play.google.com/store/apps/details?id=com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi"),

        FA_AppStore(3, 21,
                "https://itunes.apple.com/us/app/than-tuong-mobi/id930758748?ls=1&mt=8",
                "https://itunes.apple.com/us/app/than-tuong-mobi/id930758748?ls=1&mt=8"),

        /**
         * Like Development, this channel gives updateUrl and voteUrl different addresses; every
         * other channel uses one address for both.
         */
        FA_NormaliOS(3, 22,
                "http://game-download.example/ios/", "https://itunes.apple.com/us/app/than-tuong-mobi/id930758748?ls=1&mt=8"),

        // Korea store
        GooglePlay_KR_For_Kakao(4, 41,
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en",
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en"),

        AppStore_KR_For_Kakao(4, 42,
                "https://itunes.apple.com/us/app/epic-heroes-war/id882229170?ls=1&mt=8",
                "https://itunes.apple.com/us/app/epic-heroes-war/id882229170?ls=1&mt=8"),

        // GToken store
        GooglePlay_GToken_EN(5, 51,
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en",
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en"),

        AppStore_GToken_EN(5, 52,
                "https://itunes.apple.com/us/app/epic-heroes-war/id882229170?ls=1&mt=8",
                "https://itunes.apple.com/us/app/epic-heroes-war/id882229170?ls=1&mt=8"),

        // Bazaar store
        BazaarCafe(1, 53,
                "https://[cafe[bazaar[]ir/app/com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en/",
                "https://[cafe[bazaar[]ir/app/com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en/"),
        
        // English store (freemium)
        GooglePlay_EN_Premium(1, 54,
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en.freemium",
                "https://play.google.com/store/apps/details?id=com.talvovex.epicheroeswar.en.freemium"),
                ;
        public final int publisherId;
        public final int sourceId;

        public final String updateUrl;

        // For voting game
        public final String voteUrl;

        /**
         * Stores the four values exactly as given, with no null or range check; the enum constants
         * are its only callers.
         */
        private StoreChannel(int publisherId, int sourceId, String updateUrl,
                String voteUrl) {
            this.publisherId = publisherId;
            this.sourceId = sourceId;
            this.updateUrl = updateUrl;
            this.voteUrl = voteUrl;
        }

    }

    /**
     * The constants carry no data, and the RunConfig constructor rejects a null partner.
     */
    public static enum Partner {
        None, FA_Mobile, Bazaar
    }

    /**
     * Each constant has a two-letter shortName, a display longName and an optional
     * secondaryShortName; Indonesian is the only one with a second code, "in" next to "id".
     */
    public static enum Language {
        English("en", "English"),
        Vietnamese("vi", "Vietnamese"),
        Portugese("pt", "Portuguese"),
        Russian("ru", "Russian"),
        German("de", "Deutsch"),
        Spanish("es", "Spanish"),
        Thai("th", "Thai"),
        Indonesian("id", "in", "Indonesian"),
        France("fr", "French"),
        Chinese("zh", "Chinese"),
        Korean("ko", "Korean"),
        Japanese("ja", "Japanese"),
        Turkish("tr", "Turkish"),
        ;
        public final String shortName;
        public final String longName;
        public final String secondaryShortName;

        /**
         * Delegates with a null secondary code, which the main constructor keeps as null.
         */
        private Language(String shortName, String longName) {
            this(shortName, null, longName);
        }

        /**
         * Both codes are cut to their first two characters, so "eng" would be stored as "en". A
         * code shorter than two characters makes substring throw while the enum class initialises,
         * which would break every use of Language.
         */
        private Language(String shortName, String secondaryShortName,
                String longName) {
            this.shortName = shortName.substring(0, 2);
            this.longName = longName;
            this.secondaryShortName = (secondaryShortName != null) ? secondaryShortName
                    .substring(0, 2) : null;
        }

        /**
         * Scans the constants in declaration order and returns the first whose primary or
         * secondary code equals shortN, so "in" resolves to Indonesian through its secondary code.
         * Matching is exact and case-sensitive against the stored two-letter codes, so "EN" or
         * "en_US" fall through to English, which is the fallback for any unknown code. A null
         * argument throws NullPointerException at shortN.equals.
         */
        public static Language getLang(String shortN) {
            for (Language o : Language.values()) {
                if (shortN.equals(o.shortName)) {
                    return o;
                } else if (o.secondaryShortName != null
                        && shortN.equals(o.secondaryShortName)) {
                    return o;
                }
            }
            return English;
        }

        /**
         * Builds a display price from a dollar amount without any exchange-rate lookup. Vietnamese
         * multiplies by 20 and rounds to the nearest whole number before adding the "k" suffix, so
         * 0.99 becomes 19.8, rounds to 20 and shows as "đ 20k". Every other language gets "$ "
         * followed by TextFormat.round(price, 2).
         */
        public String convertFromDollar(float price) {
            switch (this) {
            case Vietnamese: {
                int d = MathUtils.round(price * 20);
                return "đ " + d + "k";
            }
            default: {
                return "$ " + TextFormat.round(price, 2);
            }
            }
        }

    }

    /**
     * Only MobileCard_UseByDefault sets startNormalIabService to false; None and
     * MobileCard_CheckToServer both set it to true.
     */
    public static enum PurchasingMethod {
        None(true), 
        MobileCard_CheckToServer(true), 
        MobileCard_UseByDefault(false);
        
        public final boolean startNormalIabService;

        private PurchasingMethod(boolean startNormalIabService) {
            this.startNormalIabService = startNormalIabService;
        }
    }

    /**
     * The analytics hooks here have empty bodies, so events passed to analytic, analyticScreen or
     * analyticNew are dropped unless a subclass overrides them.
     */
    @Deprecated
    public void analytic(String event, HashMap<String, String> eventMap) {
    }

    public void analyticScreen(String screenName) {
    }

    public void analyticNew(String category, String action, long value) {
    }

    /**
     * The builder's array reference is kept as is rather than copied, and it may be null because
     * it does not go through notNull.
     */
    public final String[] args;

    public final Platform platform;

    public final StoreChannel store;

    public final Language language;
    public final Partner partner;

    public final int relaunch;

    public final int onlineRaceRegion;

    /**
     * These three endpoints are required: unless a GameConfig development switch replaces one, the
     * constructor rejects a null builder value.
     */
    public final String http_dynamic_data_versions;
    public final String http_api_prefix;
    public final String http_news;
    /**
     * Optional endpoints, down to http_get_update_url, are copied without a check and may be null,
     * so readers must test them before use.
     */
    public final String http_send_register_info_to_partner;
    public final String http_check_use_mobile_card;
    public final String http_pay_with_mobile_card;
    public final String http_paid_log_with_mobile_card;
    public final String http_check_enable_gift_code;
    public final String http_check_enable_boss_party_key_shop;
    public final String http_get_update_url;
    public final int goldBonusAtFirst;
    public final int gemsBonusAtFirst;

    public final boolean buyShopComboByCash;

    public final boolean showSpecialOffers;

    /**
     * SecureInt rewards are taken from the builder by reference, with no null check.
     */
    public final SecureInt gemsEachWatchAdColony;
    public final boolean hasUnity;

    public final SecureInt gemsShareFacebook;
    public final SecureInt gemsLikeFacebook;
    public final SecureInt gemsVote;

    /**
     * Both values are copied as given; neither is checked for being positive or compared with the
     * other.
     */
    public final long videoAdsRangeInMinutes;
    public final int videoAdsAllowViewsInRange;

    public final boolean hasGiftCode;
    public final boolean hasLikeFb;
    public final boolean hasShareFb;
    public final boolean hasVote;
    public final boolean hasYouTube;

    public final boolean isVoteRewardGems;

    /**
     * Holds either null or a non-empty array, never an empty one, so a null check alone tells
     * whether any claims exist.
     */
    public final SimpleSecureInt[] everydayGemsEachClaim;
    public final int everydayGemsWaitDuration;

    // Ads
    public final boolean hasAdColony;
    public final boolean hasTapjoy;

    // Youtube
    public final String youtubeLink;

    // Share screen capture
    public final int onlineBattleShareScreenCaptureGemsReward;
    public final int onlineBattleShareScreenCapturesInDay;

    public final boolean enableAds;

    public final boolean requireLoginBeforePurchasing;

    /**
     * Required: the constructor passes it through notNull, so it is never null after construction.
     */
    public final PurchasingMethod otherPurchasingMethod;

    public final boolean ignoreFirstSplash;
    public final boolean showGameServerPing;
    public final boolean keepScreenCaptureImage;
    public final boolean enableGameServices;

    /**
     * Game-service and event identifiers below are copied unchecked and may be null.
     */
    public final String LEADER_BOARD_1_ID;
    public final String ACH_COLLECT_X_ITEMS;
    public final String ACH_SELL_X_ITEMS;
    public final String ACH_CRAFT_GEMS_X_TIMES;
    public final String ACH_CONQUER_X_TIMES;
    public final String ACH_WIN_CAMPAIGN_X_TIMES;
    public final String ACH_WIN_ONLINE_X1_TIMES;
    public final String ACH_WIN_ONLINE_X2_TIMES;
    public final String ACH_USE_X_CONSUMABLE_ITEMS;
    public final String ACH_CLAIM_DAILY_REWARD_X_TIMES;
    public final String ACH_UPGRADE_SOLDIER;
    public final String ACH_UPGRADE_HERO;
    public final String ACH_COMBINE_ITEM;
    public final String ACH_BUY_HERO;
    public final String ACH_USE_AUTO_FIGHT;
    public final String ACH_CRAFT_GEMS;
    public final String ACH_UPGRADE_HERO_SKILL;
    public final String ACH_WIN_CAMPAIGN;
    public final String ACH_WIN_ONLINE;
    public final String ACH_USE_CONSUMABLE_ITEMS;

    public final String EVENT_GOLD_EARNED;
    public final String EVENT_GOLD_SPENT;
    public final String EVENT_GEMS_EARNED;
    public final String EVENT_GEMS_SPENT;


    public final boolean freemiumversion;


    // Mutable after create
    public int app_versionCode;
    /**
     * Starts as "none", set by the constructor and not taken from the builder. Any holder of the
     * config can reassign it later, and getCodeHash_classes_dex does not read it.
     */
    public String classes_dex_hash_code;
    /**
     * A boxed Long, so it stays null until assigned, and unboxing it before then throws
     * NullPointerException.
     */
    public Long servertimenow;

    /** The game-services state and progress that battles hand back to the services while they are on. */
    public String savedState;
    public int savedProgress;
    /**
     * Stays null until setGame is called, so code that runs before the game exists must not use
     * it.
     */
    public WarCryGame game;

    /**
     * Copies every builder field once. Platform, store, language, partner and
     * otherPurchasingMethod always pass through notNull, and the three main endpoints do unless a
     * development switch is on. A failing check throws partway through, so no instance is ever
     * built with one of those values missing.
     */
    public RunConfig(RunConfigData builder) {
        this.args = builder.args;
        this.platform = notNull(builder.platform);
        this.store = notNull(builder.store);
        this.language = notNull(builder.language);
        this.partner = notNull(builder.partner);
        this.relaunch = builder.relaunch;
        this.onlineRaceRegion = builder.onlineRaceRegion;

        // NOTE: use dev server for dev/test
        this.http_dynamic_data_versions = GameConfig.DEV_USE_DEV_SERVER_FOR_HTTP_DYNAMIC_DATA_VERSIONS ? "http://203.0.113.10/~warvnbeta/dynamic-data-version/versions.php"
                : notNull(builder.http_dynamic_data_versions);
        // When a GameConfig switch is on, the fixed development address wins and the builder's
        // value is neither used nor checked, so a null builder value only fails while the switch
        // is off. Each of the three endpoints has its own switch.
        this.http_api_prefix = GameConfig.DEV_USE_DEV_SERVER_FOR_HTTP_API_PREFIX ? "http://203.0.113.10/~warvnbeta/api/"
                : notNull(builder.http_api_prefix);
        this.http_news = GameConfig.DEV_USE_DEV_SERVER_FOR_HTTP_NEWS ? "http://203.0.113.10/~warvnbeta/news/news_vi.txt"
                : notNull(builder.http_news);

        // optional fields (not need to be not null)
        this.http_send_register_info_to_partner = builder.http_send_register_info_to_partner;
        this.http_check_use_mobile_card = builder.http_check_use_mobile_card;
        this.http_pay_with_mobile_card = builder.http_pay_with_mobile_card;
        this.http_paid_log_with_mobile_card = builder.http_paid_log_with_mobile_card;
        this.http_check_enable_gift_code = builder.http_check_enable_gift_code;
        this.http_check_enable_boss_party_key_shop = builder.http_check_enable_boss_party_key_shop;
        this.http_get_update_url = builder.http_get_update_url;

        this.goldBonusAtFirst = builder.goldBonusAtFirst;
        this.gemsBonusAtFirst = builder.gemsBonusAtFirst;
        this.buyShopComboByCash = builder.buyShopComboByCash;
        this.showSpecialOffers = builder.showSpecialOffers;

        this.gemsEachWatchAdColony = builder.gemsEachWatchAdColony;
        this.hasUnity = builder.hasUnity;

        this.gemsShareFacebook = builder.gemsShareFacebook;
        this.gemsLikeFacebook = builder.gemsLikeFacebook;
        this.gemsVote = builder.gemsVote;

        this.videoAdsRangeInMinutes = builder.videoAdsRangeInMinutes;
        this.videoAdsAllowViewsInRange = builder.videoAdsAllowViewsInRange;

        this.hasGiftCode = builder.hasGiftCode;
        this.hasLikeFb = builder.hasLikeFb;
        this.hasShareFb = builder.hasShareFb;
        this.hasVote = builder.hasVote;
        this.hasYouTube = builder.hasYouTube;

        this.isVoteRewardGems = builder.isVoteRewardGems;

        // A missing builder array and a zero-length one both become null here; otherwise a new
        // array of the same length is allocated.
        this.everydayGemsEachClaim = ((builder.everydayGemsEachClaim != null && builder.everydayGemsEachClaim.length > 0) ? new SimpleSecureInt[builder.everydayGemsEachClaim.length] : null);

        if (this.everydayGemsEachClaim != null) {
            int count = this.everydayGemsEachClaim.length;
            for (int i = 0; i < count; ++i) {
                // Each slot gets a new SimpleSecureInt built from the builder's element, so the
                // stored array holds its own instances; a null element is passed straight to that
                // constructor.
                this.everydayGemsEachClaim[i] = new SimpleSecureInt(builder.everydayGemsEachClaim[i]);
            }
        }

        this.everydayGemsWaitDuration = builder.everydayGemsWaitDuration;

        this.hasAdColony = builder.hasAdColony;
        this.hasTapjoy = builder.hasTapjoy;

        this.youtubeLink = builder.youtubeLink;
        this.onlineBattleShareScreenCaptureGemsReward = builder.onlineBattleShareScreenCaptureGemsReward;
        this.onlineBattleShareScreenCapturesInDay = builder.onlineBattleShareScreenCapturesInDay;

        this.enableAds = builder.enableAds;
        this.requireLoginBeforePurchasing = builder.requireLoginBeforePurchasing;
        this.otherPurchasingMethod = notNull(builder.otherPurchasingMethod);

        this.ignoreFirstSplash = builder.ignoreFirstSplash;
        this.showGameServerPing = builder.showGameServerPing;
        this.keepScreenCaptureImage = builder.keepScreenCaptureImage;
        this.enableGameServices = builder.enableGameServices;

        // A fixed starting value the builder cannot set; the field stays writable for later code.
        this.classes_dex_hash_code = "none";

        this.LEADER_BOARD_1_ID = builder.LEADER_BOARD_1_ID;
        this.ACH_COLLECT_X_ITEMS = builder.ACH_COLLECT_X_ITEMS;
        this.ACH_SELL_X_ITEMS = builder.ACH_SELL_X_ITEMS;
        this.ACH_CRAFT_GEMS_X_TIMES = builder.ACH_CRAFT_GEMS_X_TIMES;
        this.ACH_CONQUER_X_TIMES = builder.ACH_CONQUER_X_TIMES;
        this.ACH_WIN_CAMPAIGN_X_TIMES = builder.ACH_WIN_CAMPAIGN_X_TIMES;
        this.ACH_WIN_ONLINE_X1_TIMES = builder.ACH_WIN_ONLINE_X1_TIMES;
        this.ACH_WIN_ONLINE_X2_TIMES = builder.ACH_WIN_ONLINE_X2_TIMES;
        this.ACH_USE_X_CONSUMABLE_ITEMS = builder.ACH_USE_X_CONSUMABLE_ITEMS;
        this.ACH_CLAIM_DAILY_REWARD_X_TIMES = builder.ACH_CLAIM_DAILY_REWARD_X_TIMES;
        this.ACH_UPGRADE_SOLDIER = builder.ACH_UPGRADE_SOLDIER;
        this.ACH_UPGRADE_HERO = builder.ACH_UPGRADE_HERO;
        this.ACH_COMBINE_ITEM = builder.ACH_COMBINE_ITEM;
        this.ACH_BUY_HERO = builder.ACH_BUY_HERO;
        this.ACH_USE_AUTO_FIGHT = builder.ACH_USE_AUTO_FIGHT;
        this.ACH_CRAFT_GEMS = builder.ACH_CRAFT_GEMS;
        this.ACH_UPGRADE_HERO_SKILL = builder.ACH_UPGRADE_HERO_SKILL;
        this.ACH_WIN_CAMPAIGN = builder.ACH_WIN_CAMPAIGN;
        this.ACH_WIN_ONLINE = builder.ACH_WIN_ONLINE;
        this.ACH_USE_CONSUMABLE_ITEMS = builder.ACH_USE_CONSUMABLE_ITEMS;

        this.EVENT_GOLD_EARNED = builder.EVENT_GOLD_EARNED;
        this.EVENT_GOLD_SPENT = builder.EVENT_GOLD_SPENT;
        this.EVENT_GEMS_EARNED = builder.EVENT_GEMS_EARNED;
        this.EVENT_GEMS_SPENT = builder.EVENT_GEMS_SPENT;

        this.freemiumversion = builder.freemiumversion;
    }

    /**
     * Returns its argument unchanged so it can wrap an assignment. On null it throws an unchecked
     * RuntimeException whose message does not say which field failed.
     */
    private <K> K notNull(K k) {
        if (k == null)
            throw new RuntimeException("invalid null in run specific data");
        return k;
    }

    /**
     * Lifecycle hooks afterGameCreate and dispose have empty bodies here.
     */
    public void afterGameCreate() {
    }

    /**
     * Replaces any earlier game without a check; passing null clears it.
     */
    public void setGame(WarCryGame game) {
        this.game = game;
    }

    public void dispose() {
    }

    /**
     * Device queries default to an ordinary device: not a ChromeBook, no physical keyboard and not
     * rooted.
     */
    public boolean isOnChromeBook() {
        return false;
    }

    public boolean hasPhysicKeyboard() {
        return false;
    }

    public boolean isDeviceRooted() {
        return false;
    }

    public String getInstallerPackageName() {
        return "";
    }

    public boolean isSiCorrect() {
        return true;
    }

    /**
     * An abstract callback that carries an amount, starting at 0, next to the TaskExecutor it
     * forwards to ExecutorTask. spendTapjoyPoints accepts it and does nothing with it in this
     * class.
     */
    public abstract static class TapjoyPointsRequest extends ExecutorTask {
        public int amount = 0;

        public TapjoyPointsRequest(TaskExecutor args) {
            super(args);
        }
    }

    /**
     * In the ad hooks, the void methods do nothing and the boolean ones return false, so callers
     * see every ad as unavailable or not shown and any callback passed in is never invoked.
     */
    public void showBannerAds(JAdsHelper.BannerAdsRequest request) {
    }

    public void hideBannerAds() {
    }

    public void showPopupAds(ExecutorTask args) {
    }

    public boolean showUnityInterstitial(ExecutorTask args) {
        return false;
    }
    public boolean showUnityVideoAds(ExecutorTask args) {
        return false;
    }

    public boolean isAndroidHaveGooglePlayStore() {
        return false;
    }

    public boolean canShowIapAds() {
        return false;
    }

    public void showIapAds(ExecutorTask args) {
    }

    public boolean showTapjoyVideoAds() {
        return false;
    }

    public void showTapjoyOfferWall(ExecutorTask args) {
    }

    /**
     * Passes the address to Gdx.net.openURI and returns true without looking at that call's
     * result.
     */
    public boolean gotoUrl(String url) {
        Gdx.net.openURI(url);
        return true;
    }

    /**
     * Resolves "extended_local" inside libGDX local storage, while isExtendedLocalFolderAvailable
     * reports true without checking that the folder exists.
     */
    public FileHandle getExtendedLocalFolder() {
        return Gdx.files.local("extended_local");
    }

    public boolean isExtendedLocalFolderAvailable() {
        return true;
    }

    /**
     * Both APK lookups return null here, so callers must handle a missing file or file list.
     */
    public File getAndroidApkFile() {
        return null;
    }

    public File[] getAndroidApkExpansionFiles() {
        return null;
    }

    public boolean isAllowToPlayOnline() {
        return true;
    }

    /**
     * Identity and device getters return the literal "none" rather than null, so callers can
     * detect a missing value by comparing with that text.
     */
    public String getDeviceModel() {
        return "none";
    }

    public String getSimSerial() {
        return "none";
    }

    public String getCountryCode() {
        return "none";
    }

    /**
     * @return timezone offset in milliseconds
     */
    public long getTimeZoneOffset() {
        // Asks the default zone for its offset at the current instant, so any daylight saving in
        // force right now is included; a zone at UTC+7 gives 7 × 3,600,000 = 25,200,000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
    
    /**
     * Returns "en" whatever Language the run was configured with.
     */
    public String getLanguageCode() {
        return "en";
    }

    /**
     * Preference stubs: the name reads back as null and the id as 0, and both setters discard
     * their input, so a stored value never reads back in this class.
     */
    public String getUserNameInPreferences() {
        return null;
    }
    
    public int getUserIdInPreferences() {
        return 0;
    }
    public void setUserIdInPreferences(int userid) {
    }
    public void setUserNameInPreferences(String username) {
        
    }
    
    public String getHashKey() {
        return "none";
    }

    public String getFID() {
        return "none";
    }

    public String getAppsetID() {
        return "none";
    }

    public String getUUID() {
        return "none";
    }

    public String getCodeHash_classes_dex() {
        return "none";
    }
    
    public String getOsName() {
        return "none";
    }

    public String getOsVersion() {
        return "none";
    }
    
    public String getApplicationVersion() {
        return "none";
    }
    
    /**
     * Returns 0 and does not read the app_versionCode field.
     */
    public int getVersionCode() {
        return 0;
    }
    
    public String getChannelId() {
        return "none";
    }
    
    public String getAndroidId() {
        return "none";
    }
    
    public String getDeviceId() {
        return "none";
    }
    
    public String getAndroidSignature() {
        return "none";
    }
    
    public String getAndroidAdvertisingId() {
        return "none";
    }
    
    public String getAndroidApkChecksum() {
        return "none";
    }
    
    public String getInstalledPath() {
        return "none";
    }

    public String getPackageName() {
        return "none";
    }

    /**
     * The restore and notification hooks do nothing here; scheduleLocalNotification ignores all
     * four of its arguments.
     */
    public void runIOSRestorePurchase() {}

    public void cancelAllScheduledNotifications() {}

    public void scheduleLocalNotification(
            int minutes, 
            String shortMessage, 
            String bigMessage, 
            String smallIconName) {}


    /**
     * Returns null rather than an empty list, so price lookups must fall back to their own prices.
     */
    public ArrayList<String> queryLocalPrices(String[] productIds) { return null; }

    public String getProductidFromigameID(String gameId) { return null; }


    /**
     * Never charges. It marks the callback as unsuccessful and then queues it with complete(),
     * so the caller's failure path runs the same way it would after a real attempt. The flag is
     * set first so the handler already sees false when it runs.
     */
    public void purchase(
            String productId,
            float gemsInfoPrice, 
            PaymentPlatform.PaymentCallback purchaseHandler) {
        purchaseHandler.success = false;
        purchaseHandler.complete();
    }

    public void spendTapjoyPoints(TapjoyPointsRequest request) {}

    public void consumeProductsInInventory(PaymentPlatform.RestoreCallback consumer) {}

    /**
     * Empty here, so the listener is never called and no input arrives.
     */
    public void getTextInput(String string, String title, String msg, Input.TextInputListener textInputListener, boolean isNumberKeyboard, float postDelay) {}

    /**
     * A final overload that passes a postDelay of 0f to the six-argument version, which is the one
     * to override.
     */
    public final void getTextInput(String string, String title, String msg, Input.TextInputListener textInputListener, boolean isNumberKeyboard) {
        getTextInput(string, title, msg, textInputListener, isNumberKeyboard, 0f);
    }

    /**
     * Key codes come from overridable methods so each platform can report its own numbers; the
     * values here are fixed defaults.
     */
    public int KEYCODE_A() { return 29; }
    public int KEYCODE_D() { return 32; }

    public int KEYCODE_LEFT() { return 21; }
    public int KEYCODE_RIGHT() { return 22; }

    public int KEYCODE_BACK() { return 4; }
    public int KEYCODE_ESCAPE() { return 111; }

    /**
     * Event hooks from here to the card-duel method have empty bodies, so they record nothing
     * unless overridden.
     */
    public void campaignlevelWin(String name) {}

    public void gameResume() {}
    

    public boolean canPlayAdColonyVideo() {
        return false;
    }

    public boolean playAdColonyV4vc(ExecutorTask args) {
        return false;
    }

    public void setEnableAllNotification(boolean enabled) {}

    public void showNativeRating() {}

    public void minigame_showadspopup() {}

    public void playminigame() {}
    public void playminigame_once() {}
    public void click_iapshop() {}
    public void click_iapshop_once() {}
    public void log_iapshop_shown() {}

    public void openfromfirstscence_tappydunk() {}
    public void playminigame_tappydunk() {}
    public void playminigame_tappydunk_10times() {}
    public void openfromfirstscence_firsttime_tappydunk() {}

    public void openfromfirstscence_flappy() {}
    public void playminigame_flappy() {}
    public void playminigame_flappy_10times() {}
    public void openfromfirstscence_firsttime_flappy() {}

    public void openfromfirstscence_stickfight() {}
    public void playminigame_stickfight() {}
    public void playminigame_stickfight_10times() {}
    public void openfromfirstscence_firsttime_stickfight() {}

    public void openfromfirstscence_blockblast() {}
    public void playminigame_blockblast() {}
    public void playminigame_blockblast_10times() {}
    public void openfromfirstscence_firsttime_blockblast() {}

    public void openfromfirstscence_tetris() {}
    public void playminigame_tetris() {}
    public void playminigame_tetris_10times() {}
    public void openfromfirstscence_firsttime_tetris() {}

    public void openfromfirstscence_runner() {}
    public void playminigame_runner() {}
    public void playminigame_runner_10times() {}
    public void openfromfirstscence_firsttime_runner() {}

    public void openfromfirstscence_gomoku() {}
    public void playminigame_gomoku() {}
    public void playminigame_gomoku_10times() {}
    public void openfromfirstscence_firsttime_gomoku() {}

    public void playminigame_tictactoe() {}
    public void playminigame_tictactoe_10times() {}

    public void playminigame_minesweeper() {}
    public void playminigame_minesweeper_10times() {}

    /**
     * The level argument is ignored here.
     */
    public void playminigame_cardduel(int level) {}

    /**
     * Mod-version and TV checks both report false by default.
     */
    public boolean isUsingModVersion() {
        return false;
    }

    public boolean isTv() {
        return false;
    }

    /**
     * User-milestone and install-event hooks do nothing in this class.
     */
    public void user_watch5videoads() {}
    public void user_watch10videoads() {}
    public void user_watch20videoads() {}
    public void user_registered() {}
    public void user_playedcampaignlvl20() {}
    public void user_playedcampaignlvl40() {}
    public void user_playedcampaignlvl60() {}
    public void user_playedfirstarena() {}
    public void user_playedfirstdomination() {}
    
    public void appsFlyerEvent_tutorialCompleted() {}
    public void appsFlyerEvent_StartHero1() {}
    public void appsFlyerEvent_StartHero2() {}
    /**
     * Returns the fixed number 3 unless overridden.
     */
    public int whichHeroShouldStart() { return 3; }

    /**
     * Both helpers are null here, so callers must check before use.
     */
    public PermissionService getPermissionHelper() { return null; }
    public BaseGameServices getGameServicesHelper() { return null; }


    /**
     * Image sharing and ad logging hooks ignore their arguments here.
     */
    public void letDeviceGallerySeeImage(FileHandle pngImage) {}
    public void shareImage(FileHandle pngImage) {}
    public void logViewAdsSuccessful(String trackId) {}


    /**
     * Login, ad-initialisation and ad-readiness checks all report false, so the matching show
     * methods are never expected to succeed.
     */
    public boolean isLoggedInFacebook() {
        return false;
    }
    public boolean isUnityAdsInitialized() {
        return false;
    }
    public boolean canPlayUnityVideo()  {
        return false;
    }
    public boolean canPlayUnityInterstitial()  {
        return false;
    }

    public boolean isAdmobVideoReady() {
        return false;
    }
    /**
     * Returns false without using the callback; showRewardedInterstitialAd likewise does nothing.
     */
    public boolean showAdmobVideoAds(ExecutorTask callback) {
        return false;
    }
    public void showRewardedInterstitialAd(ExecutorTask callback) {}

    /**
     * The remaining hooks, for liking, tracking requests and support email, have empty bodies and
     * ignore any argument.
     */
    public void gotoLikeFacebook() {
    }

    public void requestiOSTracking() {}

    public void sendEmailSupport(String message_body) {}


    /**
     * The start menu wipes the local profile and asks for a login first when this is not 0 and
     * nobody is logged in. This platform never asks.
     */
    public int getProfileCheckMode() { return 0; }

    /** Runs each time the start menu is built; this platform has no services to prepare. */
    public void prepareServices() {}
}
