/*
 * Applies the contents of a completed purchase to the shared Game.profile, using item definitions
 * from Game.dynamicData, which all methods read as global state. Most grants follow the same
 * order: change the profile, add the order id to normalPaymentOrdersId, call storePurchasedData,
 * save through Game.profileStore, often push the profile with GameServerApi.updateProfile, and
 * then log the payment to the server only while GameConfig.isRewardClaimed is false. Several
 * grants return the dynamic-data entries they handed out, so the caller can show them.
 * tryGrantCosmetic, collectShopComboItems and addPaidGachaOpens only change the profile and leave
 * recording and saving to their callers.
 */
package com.talvovex.slark.utils;

import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CosmeticUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.SpecialEventWatchAdsScene;

import java.util.ArrayList;

public class PurchaseGranter {

    //region SHOP COMBO
    private static ArrayList<DynamicIndex.CommonEntry> collectShopComboItems(DynamicIndex.Shop.ShopCombo shopCombo) {
        // Grants each hero, unit and equipment id of the combo through RewardUtils and returns
        // their entries in that order: heroes first, then units, then equipment. For example, a
        // combo with 1 hero, 2 units and no equipment returns 3 entries. Heroes and equipment get
        // an IAP source log, while units are added without one. This method does not record the
        // order; grantShopCombo does that after it.
        DynamicIndex dynamicData = Game.dynamicData;
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        for (int i = 0, n = shopCombo.heroes.length; i < n; i++) {
            String hero_id = shopCombo.heroes[i];
            RewardUtils.addHeroItem(hero_id);
            RewardUtils.logHeroItemSource(hero_id, "IAP");
            items.add(dynamicData.getHero(hero_id));
        }
        for (int i = 0, n = shopCombo.units.length; i < n; i++) {
            String unit_id = shopCombo.units[i];
            RewardUtils.addUnitItem(unit_id);
            items.add(dynamicData.getUnit(unit_id));
        }
        for (int i = 0, n = shopCombo.equipments.length; i < n; i++) {
            String equip_id = shopCombo.equipments[i];
            RewardUtils.addEquipmentItem(equip_id);
            RewardUtils.logEquipmentSource(equip_id, "IAP");
            items.add(dynamicData.getEquipment(equip_id));
        }
        return items;
    }
    //endregion

    //region BOSS PARTY KEY PACK PAYMENT & QUICK PASS KEY PACK
    public static void grantBossPartyKeys(DynamicIndex.BossParty.KeysPack keysPackPayment, String orderId) {
        // The pack size is read once and added to the live key balance and to both bought
        // counters. A pack of 5 raises all three by 5.
        int add = keysPackPayment.value.reveal();
        Game.profile.bossPartyKeys.add(add);
        // Runs right after the balance changes and before the save below. The quick pass and guild
        // key grants pair their own make-hash calls with their balance changes in the same way.
        Game.profile.makeHashPBossKey();
        Game.profile.boughtBossPartyKeys += add;
        Game.profile.totalBoughtBossPartyKeys += add;
        RewardUtils.logResourceGain(keysPackPayment.pack, add);

        // The order id is added before storePurchasedData and the save, so the saved profile
        // already lists this order as paid.
        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        // Only the server payment log depends on isRewardClaimed; the grant and the local save
        // above always happen. Gold and gems are passed as 0 because this pack grants neither.
        if (!GameConfig.isRewardClaimed)
            GameServerApi.logPaidWithNormal(orderId, keysPackPayment.pack, 0, 0);

    }

    /**
     * Same flow as grantBossPartyKeys, applied to quick pass keys. This one makes no
     * logResourceGain call and ends with an analytics event that carries the amount. Neither boss
     * party grant calls GameServerApi.updateProfile.
     */
    public static void grantBossPartyQuickPass(DynamicIndex.BossParty.QuickPassPack quickPassPayment, String orderId) {
        int add = quickPassPayment.value.reveal();
        Game.profile.bossPartyQuickPassKeys.add(add);
        Game.profile.makeHashPBossQPass();
        Game.profile.boughtQuickPassKeys += add;
        Game.profile.totalBoughtQuickPassKeys += add;

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        if (!GameConfig.isRewardClaimed)
            GameServerApi.logPaidWithNormal(orderId, quickPassPayment.pack, 0, 0);

        AnalyticsLogger.logBuyBossPartyQuickPassKeysOk(add);
    }
    //endregion

    //region CURRENCY PACK
    public static final void grantCurrencyPack(DynamicIndex.CashShop.CashPackage item, String orderId) {
        // Runs first, before any amount below is read through reveal().
        item.updateChecksum();
        // The amounts go in the first two positions and stella in the last. The five zeros between
        // them add nothing.
        CostUtils.add(item.value.gold.reveal(), item.value.gems.reveal(), 0, 0, 0, 0, 0, item.value.stella.reveal());

        // The lifetime counters grow by the same amounts. A package of 100 gold, 20 gems and 0
        // stella adds 100 and 20 and leaves boughtStella unchanged.
        Game.profile.boughtGold += item.value.gold.reveal();
        Game.profile.boughtGems += item.value.gems.reveal();
        Game.profile.boughtStella += item.value.stella.reveal();

        // Logged only when the package holds a positive stella amount, so packages without stella
        // write no entry.
        if (item.value.stella.reveal() > 0)
            RewardUtils.logResourceSpend(item.lid, item.value.stella.reveal());

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        // Pushed to the server only after the local save has finished.
        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            // Unlike most grants, this one passes the real gold and gems amounts to the payment
            // log instead of zeros.
            GameServerApi.logPaidWithNormal(orderId, item.lid, item.value.gold.reveal(), item.value.gems.reveal());
        }
    }
    //endregion

    //region COSMETIC
    public static void grantCosmetic(DynamicIndex.CosmeticShop.CosmeticShopItem item, String orderId) {
        // A first purchase creates a record whose use_count starts at the item's count, and a
        // repeat purchase adds to the existing count. Buying a 3-use cosmetic twice gives 3, then
        // 6.
        CosmeticUserData cosmeticUserData = Game.profile.getCosmeticUserData(item.cosmetic);
        if (cosmeticUserData == null) {
            cosmeticUserData = new CosmeticUserData(item.cosmetic);
            cosmeticUserData.use_count.store(item.useCount.reveal());
            Game.profile.cosmetics.add(cosmeticUserData);
        } else {
            cosmeticUserData.use_count.add(item.useCount.reveal());
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, item.lid, 0, 0);
        }

        AnalyticsLogger.logPaidCosmetic(item.lid);
    }

    /**
     * Non-IAP path. It checks CostUtils.canAffordPrice and, when that is true, applies the same
     * use-count grant as grantCosmetic. The price is only checked here, not charged, and nothing
     * is recorded or saved, so any charge and save must happen in the caller. When the price can't
     * be afforded, it returns false and leaves the profile untouched.
     */
    public static boolean tryGrantCosmetic(DynamicIndex.CosmeticShop.CosmeticShopItem item) {
        if (CostUtils.canAffordPrice(item.price)) {
            CosmeticUserData cosmeticUserData = Game.profile.getCosmeticUserData(item.cosmetic);
            if (cosmeticUserData == null) {
                cosmeticUserData = new CosmeticUserData(item.cosmetic);
                cosmeticUserData.use_count.store(item.useCount.reveal());
                Game.profile.cosmetics.add(cosmeticUserData);
            } else {
                cosmeticUserData.use_count.add(item.useCount.reveal());
            }
            return true;
        } else {
            return false;
        }
    }
    //endregion

    //region SPECIAL OFFER
    public static ArrayList<DynamicIndex.CommonEntry> grantSpecialOffer(DynamicIndex.SpecialOfferShop.SpecialOffer special_offer, String orderId) {
        // The returned list is built from the offer content before that same content is granted
        // with the IAP source tag.
        ArrayList<DynamicIndex.CommonEntry> items = RewardUtils.collectRewardsStrict(special_offer.content);
        RewardUtils.grantRewards(special_offer.content, "IAP");

        // Gacha content is optional. When present, its opens go into the matching pack's paid
        // unused opens.
        if (special_offer.contentGacha != null) {
            addPaidGachaOpens(special_offer.contentGacha);
        }

        Game.profile.boughtSpecialOffers.add(special_offer.lid);

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, special_offer.lid, 0, 0);
        }

        {
            // Both logs run whatever the value of isRewardClaimed, unlike logPaidWithNormal above.
            GameServerApi.logPaidSpecialOffer(special_offer.lid);
            AnalyticsLogger.logPaidSpecialOffer(special_offer.lid);
        }
        return items;
    }
    //endregion

    //region HEROES PACKAGE
    public static void grantHeroesPackage(String[] heroes, String orderId) {
        // Each hero id is added to boughtHeroesInHeroesPackage and granted with an IAP source log,
        // in array order.
        for (int i = 0; i < heroes.length; i++) {
            Game.profile.boughtHeroesInHeroesPackage.add(heroes[i]);
            RewardUtils.addHeroItem(heroes[i]);
            RewardUtils.logHeroItemSource(heroes[i], "IAP");
        }
        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        if (!GameConfig.isRewardClaimed) {
            // The product id comes from the configured heroesPackage, not from a parameter. Like
            // the key grants, this one makes no updateProfile call.
            GameServerApi.logPaidWithNormal(orderId, Game.dynamicData.shop.heroesPackage.lid, 0, 0);
        }

        {
            AnalyticsLogger.logBuyHeroesPackageOk();
        }
    }
    //endregion

    //region MIXED BUNDLE
    public static ArrayList<DynamicIndex.CommonEntry> grantItemsList(DynamicIndex.Hero[] heroes,
        String orderId, DynamicIndex.Discount.DiscountItem item) {
        // The heroes arrive as resolved entries, so no dynamic-data lookup is needed. The discount
        // item supplies only the lid for the payment log. Heroes are returned in the order
        // granted.
        ArrayList<DynamicIndex.CommonEntry> ret = new ArrayList<DynamicIndex.CommonEntry>();

        for (int i = 0; i < heroes.length; i++) {
            RewardUtils.addHeroItem(heroes[i].lid);
            RewardUtils.logHeroItemSource(heroes[i].lid, "IAP");
            ret.add(heroes[i]);
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, item.lid, 0, 0);
        }

        return ret;
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantGoldGemsBundle(DynamicIndex.IapAds.IapAdsPack pack, String orderId) {
        // The display list is collected first, then the same content is granted, as in
        // grantSpecialOffer.
        ArrayList<DynamicIndex.CommonEntry> items = RewardUtils.collectRewardsStrict(pack.content);
        RewardUtils.grantRewards(pack.content, "IAP");

        // Every gacha reward in the array adds its own opens. A null array or an empty one adds
        // none.
        if (pack.contentsGacha != null && pack.contentsGacha.length > 0) {
            for (int i = 0, n = pack.contentsGacha.length; i < n; i++) {
                addPaidGachaOpens(pack.contentsGacha[i]);
            }
        }

        // Only gold and gems from the content count toward the lifetime bought totals. The same
        // two amounts also go to the payment log below.
        Game.profile.boughtGold += pack.content.gold.reveal();
        Game.profile.boughtGems += pack.content.gems.reveal();

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, pack.lid, pack.content.gold.reveal(), pack.content.gems.reveal());
        }
        {
            AnalyticsLogger.logPaidIapAds(pack.lid);
        }
        return items;
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantHeroOffer(String orderId, String heroProductKey) {
        // The product key is looked up among the boss party 2 heroes shop items, and the hero id
        // found there is resolved to its entry. The key itself, not the hero id, is logged as the
        // product.
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        DynamicIndex dynamicData = Game.dynamicData;
        DynamicIndex.CommonEntry item = dynamicData.getHero(
                dynamicData.bossParty2.heroesShop.itemsById.get(heroProductKey).hero);

        RewardUtils.addHeroItem(item.lid);
        RewardUtils.logHeroItemSource(item.lid, "IAP");
        items.add(item);

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, heroProductKey, 0, 0);
        }
        return items;
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantHeroSelection(
            DynamicIndex.BuyerDiscount.BuyerDiscountItem item, String orderId) {
        // Both arrays may be null. An id is logged and returned only when addHeroItem or
        // addEquipmentItem returns true, so any ids those calls reject are left out. The returned
        // list can be empty even though the order is still recorded and logged.
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        DynamicIndex dynamicData = Game.dynamicData;

        if (item.heroes != null) {
            for (int i = 0; i < item.heroes.length; i++) {
                if (RewardUtils.addHeroItem(item.heroes[i])) {
                    RewardUtils.logHeroItemSource(item.heroes[i], "IAP");
                    items.add(dynamicData.getHero(item.heroes[i]));
                }

            }
        }
        if (item.equips != null) {
            for (int i = 0; i < item.equips.length; i++) {
                if (RewardUtils.addEquipmentItem(item.equips[i])) {
                    RewardUtils.logEquipmentSource(item.equips[i], "IAP");
                    items.add(dynamicData.getEquipment(item.equips[i]));
                }
            }
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, item.lid, 0, 0);
        }
        return items;
    }

    /**
     * Non-gift form: the order also reaches the server payment log while isRewardClaimed is false.
     */
    public static void enableHeroSubscriptionDefault(String orderId) {
        enableHeroSubscription(orderId, false);
    }

    public static void enableHeroSubscription(String orderId, boolean isGift) {
        // A gift order id is stored only once, because the contains check skips ids already
        // listed.
        if (isGift && !Game.profile.heroSubscriptions.subscriptionsOrderIdFromAutoGift.contains(orderId)) {
            Game.profile.heroSubscriptions.subscriptionsOrderIdFromAutoGift.add(orderId);
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        // Runs after the order id is recorded and storePurchasedData has run, but before the save,
        // so the enabled subscription is part of what gets saved.
        Game.profile.heroSubscriptions.EnableSubscription(orderId);
        Game.profileStore.save();
        GameServerApi.updateProfile();

        // Gift orders never reach the server payment log, whatever the value of isRewardClaimed.
        if (!GameConfig.isRewardClaimed && !isGift) {
            GameServerApi.logPaidWithNormal(orderId, "hero_subscriptions", 0, 0);
        }
    }

    /**
     * Bookkeeping only: it records, saves, pushes and logs without granting anything. Callers such
     * as purchaseCardgameIap must apply the content themselves before calling it.
     */
    public static void recordPayment(String orderId, String productKey) {
        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();
        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, productKey, 0, 0);
        }
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantMixedBundle(DynamicIndex.Discount.DiscountItem discount1, String orderId) {
        DynamicIndex dynamicData = Game.dynamicData;
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        // Unlike grantHeroSelection, this method reads the heroes, equips and units arrays with no
        // null check, so the discount must supply all three, even if empty. Entries are returned
        // as heroes, then equipment, then units.
        for (int i = 0, n = discount1.heroes.length; i < n; i++) {
            String hero_id = discount1.heroes[i];
            RewardUtils.addHeroItem(hero_id);
            RewardUtils.logHeroItemSource(hero_id, "IAP");
            items.add(dynamicData.getHero(hero_id));
        }
        for (int i = 0, n = discount1.equips.length; i < n; i++) {
            String equip_id = discount1.equips[i];
            RewardUtils.addEquipmentItem(equip_id);
            RewardUtils.logEquipmentSource(equip_id, "IAP");
            items.add(dynamicData.getEquipment(equip_id));
        }
        for (int i = 0, n = discount1.units.length; i < n; i++) {
            String unit_id = discount1.units[i];
            RewardUtils.addUnitItem(unit_id);
            items.add(dynamicData.getUnit(unit_id));
        }
        // Gold and gems are added to the wallet and to the lifetime bought counters by the same
        // amounts.
        CostUtils.add(discount1.gold.reveal(), discount1.gems.reveal());
        Game.profile.boughtGold += discount1.gold.reveal();
        Game.profile.boughtGems += discount1.gems.reveal();

        discount1.bossPartyKeys.reveal();

        // Quick pass keys are granted only when the count is positive. The balance change is again
        // followed by makeHashPBossQPass before the save.
        if (discount1.bossPartyQuickPass.reveal() > 0) {
            Game.profile.bossPartyQuickPassKeys.add(discount1.bossPartyQuickPass.reveal());
            Game.profile.makeHashPBossQPass();
            Game.profile.totalBoughtQuickPassKeys += discount1.bossPartyQuickPass.reveal();
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, discount1.lid, 0, 0);
        }

        {
            AnalyticsLogger.logPaidDiscountHero();
        }
        return items;
    }

    //region SINGLE PRICE HERO
    public static ArrayList<DynamicIndex.CommonEntry> grantSinglePriceHero(DynamicIndex.Discount.DiscountItem singlePriceHeroDiscount, String orderId, String heroId) {
        // The logged lid defaults to the discount's lid. There are three cases. A null heroId
        // grants one singlePriceHeroTicket and returns an empty list. An orderId of "redeem"
        // grants the hero and spends one ticket. Any other non-null orderId grants the hero and,
        // on the profile's first such purchase only, switches the logged lid to lidFirstTime and
        // clears the flag. For example, with singlePriceHeroesFirstTime true, a paid order logs
        // lidFirstTime; the next paid order logs lid.
        String lid = singlePriceHeroDiscount.lid;
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        if (heroId == null) {
            // No hero given: grant a ticket instead
            Game.profile.singlePriceHeroTicket.add(1);
        } else {
            DynamicIndex dynamicData = Game.dynamicData;

            RewardUtils.addHeroItem(heroId);
            RewardUtils.logHeroItemSource(heroId, "IAP");
            items.add(dynamicData.getHero(heroId));

            // With a hero but a null orderId, neither the ticket nor the first-time flag changes.
            if (orderId != null) {
                if (orderId.equals("redeem")) {
                    Game.profile.singlePriceHeroTicket.subtract(1);
                } else if (Game.profile.singlePriceHeroesFirstTime) {
                    lid = singlePriceHeroDiscount.lidFirstTime;
                    Game.profile.singlePriceHeroesFirstTime = false;
                }
            }
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, lid, 0, 0);
        }

        {
            AnalyticsLogger.logPaidDiscountHeroSamePricePack();
        }


        return items;
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantSinglePriceHeroOnce(
            DynamicIndex.Discount.DiscountItem singlePriceHeroOnceOnlyDiscount, String orderId, String heroId) {
        // Follows the same ticket and redeem handling as grantSinglePriceHero, with two
        // differences: the logged lid never switches to a first-time lid, and redeeming spends
        // singlePriceHeroOnceTicket. Equipment from the discount is granted with the hero only
        // when equips is not null.
        String lid = singlePriceHeroOnceOnlyDiscount.lid;
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        if (heroId == null) {
            // No hero given: grant a ticket instead
            Game.profile.singlePriceHeroTicket.add(1);
        } else {
            DynamicIndex dynamicData = Game.dynamicData;

            RewardUtils.addHeroItem(heroId);
            RewardUtils.logHeroItemSource(heroId, "IAP");
            items.add(dynamicData.getHero(heroId));
            if (singlePriceHeroOnceOnlyDiscount.equips != null) {
                for (int i = 0; i < singlePriceHeroOnceOnlyDiscount.equips.length; i++) {
                    RewardUtils.addEquipmentItem(singlePriceHeroOnceOnlyDiscount.equips[i]);
                    RewardUtils.logEquipmentSource(singlePriceHeroOnceOnlyDiscount.equips[i], "IAP");
                    items.add(dynamicData.getEquipment(singlePriceHeroOnceOnlyDiscount.equips[i]));
                }
            }
            // Records which hero this order bought, keyed by the order id, including the literal
            // "redeem" when a ticket is used.
            Game.profile.boughtSinglePriceHeroOneTimeOnly.put(orderId, heroId);
            if (orderId != null && orderId.equals("redeem")) {
                Game.profile.singlePriceHeroOnceTicket.subtract(1);
            }
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();
        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, lid, 0, 0);
        }

        return items;
    }
    //endregion

    public static void enableSubscriptionDefault(String orderId) {
        // Non-gift form: the order reaches the server payment log while isRewardClaimed is false.
        enableSubscription(orderId, false);
    }

    /**
     * Same flow as enableHeroSubscription, but it uses the profile-level gift list and
     * EnableSubscription, and logs under "subscriptions". A gift order id is stored once, and
     * gifts are never sent to the payment log.
     */
    public static void enableSubscription(String orderId, boolean isGift) {
        if (isGift && !Game.profile.subscriptionsOrderIdFromAutoGift.contains(orderId)) {
            Game.profile.subscriptionsOrderIdFromAutoGift.add(orderId);
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profile.EnableSubscription(orderId);
        Game.profileStore.save();
        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed && !isGift) {
            GameServerApi.logPaidWithNormal(orderId, "subscriptions", 0, 0);
        }
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantHeroFromOffer(String productId, String orderId) {
        // The product id selects a BuyerDiscountItem from the buildings data. Items served by the
        // boss party heroes shop return null without granting or recording anything, so callers
        // must handle null. All other items go through grantHeroSelection.
        DynamicIndex.BuyerDiscount.BuyerDiscountItem p = Game.dynamicData.buildings.getItem(productId);
        if (p.useBossPartyHeroesShop) {
            return null;
        } else {
            return grantHeroSelection(p, orderId);
        }
    }

    public static ArrayList<DynamicIndex.CommonEntry> grantHeroFromSearch(String orderId, String productId) {
        ArrayList<DynamicIndex.CommonEntry> items = new ArrayList<DynamicIndex.CommonEntry>();
        DynamicIndex dynamicData = Game.dynamicData;
        DynamicIndex.CommonEntry item = null;

        // Scans the buildings items in list order and stops at the first one that uses the boss
        // party heroes shop and lists this product id.
        for (int i = 0, n = dynamicData.buildings.items.size(); i < n; i++) {
            DynamicIndex.BuyerDiscount.BuyerDiscountItem p = dynamicData.buildings.items.get(i);
            if (p.useBossPartyHeroesShop) {
                if (p.bossPartyHeroesShopContent.itemsById.get(productId) != null) {
                    item = dynamicData.getHero(
                            p.bossPartyHeroesShopContent.itemsById.get(productId).hero);
                    break;
                }
            }
        }
        // If no item matches, it returns null before any grant, order record or save.
        if (item == null) {
            return null;
        }

        RewardUtils.addHeroItem(item.lid);
        RewardUtils.logHeroItemSource(item.lid, "IAP");
        items.add(item);

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, productId, 0, 0);
        }
        return items;
    }

    //endregion

    public static void grantGuildBossKeys(DynamicIndex.Guild.GuildBossKeysPack keysPack, String orderId) {

        // keysPack.save() runs before the pack value is read through reveal().
        keysPack.save();
        // Same key flow as grantBossPartyKeys, applied to the guild key balance and its two bought
        // counters. A pack of 3 raises each by 3. This grant also makes no updateProfile call.
        int add = keysPack.value.reveal();
        Game.profile.guildBossKey.add(add);
        Game.profile.makeHashGuildKey();
        Game.profile.boughtGuildBossKeys += add;
        Game.profile.totalBoughtGuildBossKeys += add;
        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();
        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, keysPack.lid, 0, 0);
        }
        AnalyticsLogger.logBuyGuildBossKeysOk(add);

    }

    /**
     * Joins the reward's range and pack with GameDataUtils.joinWithSeparator to form that pack's
     * user-data id, then adds the reward's opens to its paid unused opens. A reward of 3 opens
     * raises the count by 3. It saves nothing itself; each caller saves afterwards.
     */
    private static void addPaidGachaOpens(DynamicIndex.GachaReward reward) {
        String packProductId = GameDataUtils.joinWithSeparator(reward.range, reward.pack);
        Game.profile.getGachaRangePackUserData(packProductId).paidUnusedOpens.add(reward.opens.reveal());
    }

    public static final ArrayList<DynamicIndex.CommonEntry> grantShopCombo(DynamicIndex.Shop.ShopCombo shopCombo, String orderId) {
        ArrayList<DynamicIndex.CommonEntry> items = collectShopComboItems(shopCombo);
        // The combo lid is recorded as bought after the contents are granted and before the order
        // is recorded.
        Game.profile.boughtShopCombos.add(shopCombo.lid);

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        // This is the only grant whose payment log also requires Game.SessionState.loggedIn. It
        // sends the combo's gold and gems price, not any granted amount.
        if (Game.SessionState.loggedIn && !GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, shopCombo.lid, shopCombo.price.gold.reveal(), shopCombo.price.gems.reveal());
        }

        AnalyticsLogger.logShopComboOk(shopCombo.lid);

        return items;
    }

    //region RAMAZAN
    public static final void grantRamadanCheckIn(String orderId) {
        String equipId;
        String heroId;

        // Without a configured special event item, it returns before granting or recording
        // anything, so the order id is not added.
        DynamicIndex.Discount.DiscountItem discount = Game.dynamicData.discount.specialEventItem;
        if (discount == null) return;

        // Sets the check-in count directly to the MAX_ADS value instead of adding to it.
        Game.profile.ramadanCheckInCount.store(SpecialEventWatchAdsScene.MAX_ADS.reveal());
        // payHero is used when set; otherwise the first listed hero is used, which then requires
        // heroes to have at least one entry. Nothing is returned, so the caller gets no entry list
        // from this grant.
        heroId = discount.payHero == null ? discount.heroes[0] : discount.payHero;
        RewardUtils.addHeroItem(heroId);
        RewardUtils.logHeroItemSource(heroId, "IAP");
        // equips is read with no null check, so the special event item must provide an array, even
        // if it is empty.
        for (int i = 0, n = discount.equips.length; i < n; i++) {
            equipId = discount.equips[i];
            RewardUtils.addEquipmentItem(equipId);
            RewardUtils.logEquipmentSource(equipId, "IAP");
        }

        Game.profile.normalPaymentOrdersId.add(orderId);
        Game.profile.storePurchasedData();
        Game.profileStore.save();

        GameServerApi.updateProfile();

        if (!GameConfig.isRewardClaimed) {
            GameServerApi.logPaidWithNormal(orderId, discount.lid, 0, 0);
        }

        AnalyticsLogger.logPaidRamadan();
    }
    //endregion

    /**
     * Grants the card game's shop item lid into the card game's profile data, then records the
     * order like the other grants.
     */
    public static void purchaseCardgameIap(String orderId, String lid) {
        // The reward for the lid is applied to the card game profile before recordPayment runs.
        // The order is therefore saved after that change, and the lid doubles as the product key
        // in the payment log.
        CardGameProfileUtils.addRewardToProfile(Game.dynamicData.cardGame.Shop.ShopItemsMap.get(lid).Reward);
        recordPayment(orderId, lid);
    }
}
