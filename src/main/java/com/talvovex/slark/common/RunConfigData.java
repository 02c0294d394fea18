/*
 * A plain settings object that a launcher fills and RunConfig reads. It holds server endpoints,
 * reward amounts, feature switches and the IDs used for leaderboards, achievements and events.
 */
package com.talvovex.slark.common;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * Mutable values read once by the RunConfig constructor. platform, store, language and partner
 * have no default and must be set, or that constructor throws.
 */
public class RunConfigData {

    public String[] args;
    public RunConfig.Platform platform;
    public RunConfig.StoreChannel store;
    public RunConfig.Language language;
    public RunConfig.Partner partner;
    public int relaunch;
    /**
     * Defaults to region 1 when the launcher sets none.
     */
    public int onlineRaceRegion = 1;

    public String http_dynamic_data_versions;
    public String http_api_prefix;
    public String http_news;

    /**
     * These optional endpoints start as null; the three endpoints above also start null, because
     * they have no initializer.
     */
    public String http_send_register_info_to_partner = null;
    public String http_check_use_mobile_card = null;
    public String http_pay_with_mobile_card = null;
    public String http_paid_log_with_mobile_card = null;
    public String http_check_enable_gift_code = null;
    public String http_check_enable_boss_party_key_shop = null;
    public String http_get_update_url = null;

    public int goldBonusAtFirst = 0;
    public int gemsBonusAtFirst = 0;
    public boolean buyShopComboByCash = true;
    public boolean showSpecialOffers = true;
    /**
     * Reward amounts are held as SecureInt objects, and each RunConfigData creates its own
     * instances.
     */
    public SecureInt gemsEachWatchAdColony = new SecureInt(2);
    public boolean hasUnity = true;
    public SecureInt gemsShareFacebook = new SecureInt(10);
    public SecureInt gemsLikeFacebook = new SecureInt(10);
    public SecureInt gemsVote = new SecureInt(10);
    /**
     * 1 * 24 * 60 = 1440 minutes, one day.
     */
    public long videoAdsRangeInMinutes = 1 * 24 * 60;
    /**
     * Number of video ad views allowed within that range.
     */
    public int videoAdsAllowViewsInRange = 40;

    public boolean hasGiftCode = true;
    public boolean hasLikeFb = true;
    public boolean hasShareFb = true;
    public boolean hasVote = true;
    public boolean hasYouTube = false;
    public boolean isVoteRewardGems = true;

    /**
     * Ten entries in a fixed order, with 100 and 20 as the only amounts.
     */
    public int[] everydayGemsEachClaim = new int[] {100, 20, 100, 20, 20, 100, 20, 100, 20, 100};
    public int everydayGemsWaitDuration = 90;

    public boolean hasAdColony = false;
    public boolean hasTapjoy = false;
    public String youtubeLink = "https://youtube.com";
    public int onlineBattleShareScreenCaptureGemsReward = 10;
    public int onlineBattleShareScreenCapturesInDay = 1;

    public boolean enableAds = true;
    public boolean requireLoginBeforePurchasing = false;
    /**
     * None unless the launcher sets another method.
     */
    public RunConfig.PurchasingMethod otherPurchasingMethod = RunConfig.PurchasingMethod.None;

    public boolean ignoreFirstSplash = false;
    public boolean showGameServerPing = true;
    public boolean keepScreenCaptureImage = false;
    public boolean enableGameServices = false;

    /**
     * All of these IDs start null and stay null unless the launcher sets them.
     */
    public String LEADER_BOARD_1_ID, ACH_COLLECT_X_ITEMS, ACH_SELL_X_ITEMS, ACH_CRAFT_GEMS_X_TIMES, ACH_CONQUER_X_TIMES,
            ACH_WIN_CAMPAIGN_X_TIMES, ACH_WIN_ONLINE_X1_TIMES, ACH_WIN_ONLINE_X2_TIMES, ACH_USE_X_CONSUMABLE_ITEMS,
            ACH_CLAIM_DAILY_REWARD_X_TIMES, ACH_UPGRADE_SOLDIER, ACH_UPGRADE_HERO, ACH_COMBINE_ITEM, ACH_BUY_HERO,
            ACH_USE_AUTO_FIGHT, ACH_CRAFT_GEMS, ACH_UPGRADE_HERO_SKILL, ACH_WIN_CAMPAIGN, ACH_WIN_ONLINE,
            ACH_USE_CONSUMABLE_ITEMS, EVENT_GOLD_EARNED, EVENT_GOLD_SPENT, EVENT_GEMS_EARNED, EVENT_GEMS_SPENT;

    public boolean freemiumversion = false;
}
