/*
 * Sends named game events to Game.sessionApi and does nothing while that field is null. Each log
 * method passes a fixed snake_case event name and its own arguments to event. event folds those
 * arguments into one text label and one numeric value before calling analyticNew. logScreen and
 * logScene call analyticScreen instead. The class keeps no state of its own, so calls may come in
 * any order, and a given event name carries its arguments in the same positions on every call.
 */
package com.talvovex.slark.common;

/**
 * The game's analytics events. Each event goes to the platform's analytics hooks in RunConfig:
 * screens to analyticScreen, everything else to analyticNew with the event name, its text
 * arguments joined as the label and its first number as the value.
 */
public class AnalyticsLogger {

    /**
     * Builds the label and value from args in order. The first argument that is a Number becomes
     * the value. Every other argument, including any later numbers, is appended to the label as
     * text. For example, ("sword", 3, 5) gives label "sword|5" and value 3.
     */
    private static void event(String name, Object... args) {
        // With no session API the event is dropped, not queued, so events logged before the field
        // is set are lost.
        if (Game.sessionApi == null)
            return;
        StringBuilder label = new StringBuilder();
        // Stays 0 when no argument is a Number, so a call with no numbers and a call whose first
        // number is 0 send the same value.
        long value = 0;
        // Marks that the value slot is taken, so later numbers fall through to the label instead
        // of overwriting it.
        boolean hasValue = false;
        // args is empty for the events that take no arguments, so the loop is skipped and the
        // label stays empty.
        for (Object arg : args) {
            // Booleans are not Numbers, so they land in the label as "true" or "false". int and
            // float arguments arrive boxed as Integer and Float, so they do count as numbers.
            if (arg instanceof Number && !hasValue) {
                // longValue truncates a fractional first number toward zero, so 2.7f is sent as 2.
                value = ((Number) arg).longValue();
                hasValue = true;
            } else {
                // The separator goes only between entries, so the label never starts or ends with
                // '|'.
                if (label.length() > 0)
                    label.append('|');
                // append(Object) writes a null argument as the text "null". Numbers after the
                // first are written in their usual Java text form.
                label.append(arg);
            }
        }
        // Each call makes exactly one analyticNew call; no argument is dropped, it only ends up in
        // either the label or the value.
        Game.sessionApi.analyticNew(name, label.toString(), value);
    }

    /**
     * Screen views skip event and are sent by name alone, under the same null check.
     */
    public static void logScreen(String screenName) {
        if (Game.sessionApi != null)
            Game.sessionApi.analyticScreen(screenName);
    }

    /**
     * Makes the same call as logScreen, so scenes and screens are reported alike.
     */
    public static void logScene(String screenName) {
        logScreen(screenName);
    }

    public static void logAcademyCombineItem(String a, String b) {
        event("academy_combine_item", a, b);
    }

    public static void logAcademyTab(String a) {
        event("academy_tab", a);
    }

    public static void logAcademyViewItemBuy(String a) {
        event("academy_view_item_buy", a);
    }

    public static void logAcademyViewItemHtget(String a) {
        event("academy_view_item_htget", a);
    }

    /**
     * a becomes the value and b is written to the label, so logAdAttackOpponent(4, 9) sends label
     * "9" with value 4.
     */
    public static void logAdAttackOpponent(int a, int b) {
        event("ad_attack_opponent", a, b);
    }

    public static void logAdBattleLose(int a) {
        event("ad_battle_lose", a);
    }

    public static void logAdBattleWin(int a) {
        event("ad_battle_win", a);
    }

    public static void logAdBattleWinNoClimb(int a) {
        event("ad_battle_win_no_climb", a);
    }

    public static void logAdBoostHouse(int a, int b) {
        event("ad_boost_house", a, b);
    }

    public static void logAdChooseOpponent(int a) {
        event("ad_choose_opponent", a);
    }

    public static void logAdClaimPoint(int a, int b) {
        event("ad_claim_point", a, b);
    }

    public static void logAdFindOpponent(int a) {
        event("ad_find_opponent", a);
    }

    public static void logAdOneMoreAttack(int a, int b) {
        event("ad_one_more_attack", a, b);
    }

    public static void logAdUpgradeHouse(int a, int b) {
        event("ad_upgrade_house", a, b);
    }

    public static void logAutoFight(String a) {
        event("auto_fight", a);
    }

    /**
     * Events with no arguments send an empty label and the value 0.
     */
    public static void logBossClick() {
        event("boss_click");
    }

    public static void logBossLoseEvent(String a) {
        event("boss_lose_event", a);
    }

    public static void logBossPartyClaimRank() {
        event("boss_party_claim_rank");
    }

    public static void logBossPause() {
        event("boss_pause");
    }

    public static void logBossPauseBack() {
        event("boss_pause_back");
    }

    public static void logBossPauseQuit() {
        event("boss_pause_quit");
    }

    public static void logBossWinEvent(String a) {
        event("boss_win_event", a);
    }

    /**
     * a single int argument is sent as the value, with an empty label.
     */
    public static void logBuyBossPartyQuickPassKeysOk(int a) {
        event("buy_boss_party_quick_pass_keys_ok", a);
    }

    public static void logBuyGuildBossKeysOk(int a) {
        event("buy_guild_boss_keys_ok", a);
    }

    public static void logBuyHeroesPackageOk() {
        event("buy_heroes_package_ok");
    }

    public static void logCampaignAutoFightCancel(String a) {
        event("campaign_auto_fight_cancel", a);
    }

    public static void logCampaignLevelClick(String a) {
        event("campaign_level_click", a);
    }

    public static void logCampaignOpen() {
        event("campaign_open");
    }

    public static void logCampaignPauseBack() {
        event("campaign_pause_back");
    }

    public static void logCampaignPauseGame() {
        event("campaign_pause_game");
    }

    public static void logCampaignPausePlayAgain() {
        event("campaign_pause_play_again");
    }

    public static void logCampaignPinToGame() {
        event("campaign_pin_to_game");
    }

    public static void logCardChargeFailure() {
        event("card_charge_failure");
    }

    public static void logCardChargeSuccess() {
        event("card_charge_success");
    }

    public static void logClaimBossPartyRankOk() {
        event("claim_boss_party_rank_ok");
    }

    public static void logConquerClaim() {
        event("conquer_claim");
    }

    public static void logConquerCompleteNow() {
        event("conquer_complete_now");
    }

    public static void logConquerRefresh() {
        event("conquer_refresh");
    }

    public static void logConquerStart() {
        event("conquer_start");
    }

    /**
     * a alone is sent, as the value with an empty label.
     */
    public static void logConvertBossPartyKeySuccess(int a) {
        event("convert_boss_party_key_success", a);
    }

    /**
     * logCraftCancel("ring", 2, 6) sends label "ring|6" and value 2: only b is the value, and c
     * goes into the label.
     */
    public static void logCraftCancel(String a, int b, int c) {
        event("craft_cancel", a, b, c);
    }

    /**
     * With these four arguments, b is the value and a, c and d form the label, so ("ring", 2, 6,
     * 1) gives "ring|6|1" and 2.
     */
    public static void logCraftOk(String a, int b, int c, int d) {
        event("craft_ok", a, b, c, d);
    }

    public static void logEquipInventoryOpened() {
        event("equip_inventory_opened");
    }

    public static void logEverydayGemsClaim(int a) {
        event("everyday_gems_claim", a);
    }

    public static void logFightBossClick(String a) {
        event("fight_boss_click", a);
    }

    public static void logFightServerBoss(int a) {
        event("fight_server_boss", a);
    }

    public static void logFreeGemsStop() {
        event("free_gems_stop");
    }

    /**
     * c is the only number, so ("x", "y", 5) gives label "x|y" and value 5.
     */
    public static void logGachaAgainNow(String a, String b, int c) {
        event("gacha_again_now", a, b, c);
    }

    public static void logGachaAgainNowKey(String a, String b) {
        event("gacha_again_now_key", a, b);
    }

    public static void logGachaFreeOpen(String a, String b) {
        event("gacha_free_open", a, b);
    }

    /**
     * Text arguments on either side of the number keep their order, so ("p", "q", 3, "r") gives
     * label "p|q|r" and value 3.
     */
    public static void logGachaReceive(String a, String b, int c, String d) {
        event("gacha_receive", a, b, c, d);
    }

    public static void logGdqClaimReward() {
        event("gdq_claim_reward");
    }

    public static void logGdqClaimRewardOk() {
        event("gdq_claim_reward_ok");
    }

    public static void logGdqSubmit() {
        event("gdq_submit");
    }

    public static void logGdqSubmitOk() {
        event("gdq_submit_ok");
    }

    public static void logHeroSelected(String a) {
        event("hero_selected", a);
    }

    /**
     * a goes into the label and b is the value, so ("h1", 4) gives label "h1" and value 4. The
     * other (String, int) methods send their arguments the same way.
     */
    public static void logHeroSold(String a, int b) {
        event("hero_sold", a, b);
    }

    public static void logHeroUpgrade(String a, int b) {
        event("hero_upgrade", a, b);
    }

    public static void logHeroUpgradeSkill(String a, int b) {
        event("hero_upgrade_skill", a, b);
    }

    public static void logHeroUpgraded(String a, int b) {
        event("hero_upgraded", a, b);
    }

    public static void logIapShopOpen() {
        event("iap_shop_open");
    }

    public static void logIfrClaimDoneFarm() {
        event("ifr_claim_done_farm");
    }

    public static void logIfrRobLose() {
        event("ifr_rob_lose");
    }

    public static void logIfrRobWin() {
        event("ifr_rob_win");
    }

    public static void logIfrStartFarm() {
        event("ifr_start_farm");
    }

    public static void logItemEquip(String a) {
        event("item_equip", a);
    }

    public static void logItemUnlockSlot() {
        event("item_unlock_slot");
    }

    public static void logItemUnlockSlotOk() {
        event("item_unlock_slot_ok");
    }

    /**
     * b is a boolean, so it joins the label and the value stays 0: ("L5", true) gives "L5|true"
     * and 0.
     */
    public static void logLevelLose(String a, boolean b) {
        event("level_lose", a, b);
    }

    public static void logLevelStart(String a) {
        event("level_start", a);
    }

    public static void logLevelWin(String a, boolean b) {
        event("level_win", a, b);
    }

    public static void logLikeFacebook() {
        event("like_facebook");
    }

    public static void logLoginClick() {
        event("login_click");
    }

    public static void logLogoutClick() {
        event("logout_click");
    }

    public static void logLogoutOk() {
        event("logout_ok");
    }

    public static void logLoseContinue() {
        event("lose_continue");
    }

    public static void logLosePlayAgain() {
        event("lose_play_again");
    }

    public static void logLoseServerBoss(int a) {
        event("lose_server_boss", a);
    }

    public static void logLoseSuggest() {
        event("lose_suggest");
    }

    public static void logMissionsOpen() {
        event("missions_open");
    }

    /**
     * a is the value, while b and the float c are written into the label. For example, (120, 3,
     * 0.5f) gives "3|0.5" and 120.
     */
    public static void logNetworkStats(int a, int b, float c) {
        event("network_stats", a, b, c);
    }

    public static void logOnlineBattleDetail() {
        event("online_battle_detail");
    }

    public static void logOnlineBattlePause() {
        event("online_battle_pause");
    }

    public static void logOnlineBattlePauseBack() {
        event("online_battle_pause_back");
    }

    public static void logOnlineBattlePauseQuit() {
        event("online_battle_pause_quit");
    }

    public static void logOnlineClick() {
        event("online_click");
    }

    public static void logOnlineDailyClick() {
        event("online_daily_click");
    }

    public static void logOnlineFindMatchClick() {
        event("online_find_match_click");
    }

    public static void logOnlineFindMatchFail() {
        event("online_find_match_fail");
    }

    public static void logOnlineFindMatchOk() {
        event("online_find_match_ok");
    }

    public static void logOnlineFreeBattleBetting(int a) {
        event("online_free_battle_betting", a);
    }

    public static void logOnlineFreeBattleClick() {
        event("online_free_battle_click");
    }

    public static void logOnlineFreeBattleLose() {
        event("online_free_battle_lose");
    }

    public static void logOnlineFreeBattleReady() {
        event("online_free_battle_ready");
    }

    public static void logOnlineFreeBattleSendChat() {
        event("online_free_battle_send_chat");
    }

    public static void logOnlineFreeBattleStart() {
        event("online_free_battle_start");
    }

    public static void logOnlineFreeBattleWin() {
        event("online_free_battle_win");
    }

    public static void logOnlineHistoryClick() {
        event("online_history_click");
    }

    public static void logOnlineInvite() {
        event("online_invite");
    }

    public static void logOnlineInviteAccept() {
        event("online_invite_accept");
    }

    public static void logOnlineInviteDeny() {
        event("online_invite_deny");
    }

    public static void logOnlineMatchmakingLose() {
        event("online_matchmaking_lose");
    }

    public static void logOnlineMatchmakingWin() {
        event("online_matchmaking_win");
    }

    public static void logOnlineMonthlyClick() {
        event("online_monthly_click");
    }

    public static void logOnlineTopRefresh() {
        event("online_top_refresh");
    }

    public static void logOnlineWeeklyClick() {
        event("online_weekly_click");
    }

    /**
     * The single String argument becomes the whole label, with value 0.
     */
    public static void logPaidCosmetic(String a) {
        event("paid_cosmetic", a);
    }

    public static void logPaidDiscountHero() {
        event("paid_discount_hero");
    }

    public static void logPaidDiscountHeroSamePricePack() {
        event("paid_discount_hero_same_price_pack");
    }

    public static void logPaidIapAds(String a) {
        event("paid_iap_ads", a);
    }

    public static void logPaidRamadan() {
        event("paid_ramadan");
    }

    public static void logPaidSpecialOffer(String a) {
        event("paid_special_offer", a);
    }

    public static void logPendingSync() {
        event("pending_sync");
    }

    public static void logPlayAgain() {
        event("play_again");
    }

    public static void logRandomShopRefresh(int a) {
        event("random_shop_refresh", a);
    }

    public static void logRegistration() {
        event("registration");
    }

    public static void logRewardsOpen() {
        event("rewards_open");
    }

    public static void logServerBossBattlePause() {
        event("server_boss_battle_pause");
    }

    public static void logServerBossBattlePauseBack() {
        event("server_boss_battle_pause_back");
    }

    public static void logServerBossBattlePauseQuit() {
        event("server_boss_battle_pause_quit");
    }

    public static void logSettingClick() {
        event("setting_click");
    }

    public static void logShopCombo(String a) {
        event("shop_combo", a);
    }

    public static void logShopComboOk(String a) {
        event("shop_combo_ok", a);
    }

    public static void logShopOpened() {
        event("shop_opened");
    }

    public static void logShopTicketsClick() {
        event("shop_tickets_click");
    }

    public static void logShopViewHero(String a) {
        event("shop_view_hero", a);
    }

    public static void logSkipWaitServerBoss(int a) {
        event("skip_wait_server_boss", a);
    }

    public static void logSpecialOfferShopClick() {
        event("special_offer_shop_click");
    }

    public static void logTowerBattlePause() {
        event("tower_battle_pause");
    }

    public static void logTowerBattlePauseBack() {
        event("tower_battle_pause_back");
    }

    public static void logTowerBattlePauseQuit() {
        event("tower_battle_pause_quit");
    }

    public static void logUnitBuy(String a) {
        event("unit_buy", a);
    }

    public static void logUnitBuyAttempt(String a) {
        event("unit_buy_attempt", a);
    }

    public static void logUnitEquip(String a) {
        event("unit_equip", a);
    }

    public static void logUnitInventoryOpened() {
        event("unit_inventory_opened");
    }

    public static void logUnitSlotUnlockShown() {
        event("unit_slot_unlock_shown");
    }

    public static void logUnitUnlockSlot() {
        event("unit_unlock_slot");
    }

    public static void logUnitUnlockSlotOk() {
        event("unit_unlock_slot_ok");
    }

    /**
     * a is the label and b the value, the same shape as the hero upgrade methods.
     */
    public static void logUnitUpgrade(String a, int b) {
        event("unit_upgrade", a, b);
    }

    public static void logUnitView(String a) {
        event("unit_view", a);
    }

    public static void logUpdateDynamicData() {
        event("update_dynamic_data");
    }

    public static void logVideoAdsClick() {
        event("video_ads_click");
    }

    public static void logVoteGame() {
        event("vote_game");
    }

    public static void logWinContinue() {
        event("win_continue");
    }

    public static void logWinDetails() {
        event("win_details");
    }

    /**
     * a is sent as the value with an empty label.
     */
    public static void logWinServerBoss(int a) {
        event("win_server_boss", a);
    }

    /**
     * The tracker's remembered flag: a confirm dialog made withRemember clears it on each reset.
     */
    public static void setRemembered(boolean remembered) {
        // The flag is turned into 1 or 0 so that it is sent as the value with an empty label.
        // Passing the boolean itself would put "true" or "false" in the label with value 0.
        event("remembered", remembered ? 1 : 0);
    }
}
