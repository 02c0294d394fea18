/*
 * Builds the shop combo offer panel, decides which combos may be shown and runs their purchase.
 * isComboAvailable is the shared filter: counting, the campaign-level popup in showMatchingCombo
 * and both resource collectors only consider combos it accepts. buildComboView reads textures from
 * two ResourceBags whose pointers collectComboResources and buildComboResources list, and its buy
 * button calls startCombo. That method either charges real money through Game.sessionApi or checks
 * the in-game price, then grants the rewards inside a PaymentCallback. comboIndex maps a combo lid
 * onto a slot in the per-combo price frame arrays.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Shop.ShopCombo;
import com.talvovex.slark.scenes.DetailsScene;
import com.talvovex.slark.scenes.MessageScene;
import com.talvovex.slark.scenes.RewardEffectScene;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.uinew.UiSkinFactory;
import j.PaymentPlatform.PaymentCallback;

import java.util.ArrayList;

public class ShopComboUtils {

    /**
     * The literal "sc001" is also compared directly in buildComboView and collectComboResources,
     * where it selects the starter title over the booster title.
     */
    public static final String DEFAULT_COMBO_ID = "sc001";

    /**
     * Both sizes are computed once, when the class is initialized, from the viewport size
     * GameConfig holds at that moment.
     */
    public static final float ITEM_WIDTH = GameConfig.viewportWidth * 0.85f;
    public static final float ITEM_HEIGHT = GameConfig.viewportHeight * 0.65f;

    // ========================================================
    // Private
    // ========================================================

    private static void startCombo(final String comboId) {
        // The combo is looked up once here and captured by the callback, so the rewards granted
        // are this combo's even when execute runs later.
        final DynamicIndex.Shop.ShopCombo combo = Game.dynamicData.shop.findCombo(comboId);

        final LoadingScene loading = new LoadingScene(Game.tModel.connecting);

        AnalyticsLogger.logShopCombo(comboId);

        // execute handles both outcomes. It closes the loading scene; on success it grants the
        // combo, lets the current scene refresh through onFocusGained and then pushes the reward
        // effect on top; on failure it shows the error.
        final PaymentCallback callback = new PaymentCallback(Game.core) {

            @Override
            protected void execute() {
                if (loading != null) {
                    loading.close();
                }
                if (success) {
                    ArrayList<DynamicIndex.CommonEntry> rewards = PurchaseGranter.grantShopCombo(combo, productId);
                    Game.sceneManager.getCurrentScene().onFocusGained();
                    Game.sceneManager.pushScene(new RewardEffectScene(rewards));

                } else {
                    GameCommonUtil.showPurchaseFailure(error);
                }
            }
        };

        // When cash buying is on and GameConfig.isRewardClaimed is set, the combo is granted at
        // once with no store purchase; otherwise the loading scene is shown and the store purchase
        // starts for combo.cash.
        if (Game.sessionApi.buyShopComboByCash) {
            if (GameConfig.isRewardClaimed) {
                callback.success = true;
                callback.schedule();
            } else {
                Game.sceneManager.pushScene(loading);
                Game.sessionApi.purchase(comboId, combo.cash, callback);
            }
        } else {
            // With in-game currency, the combo is granted only if CostUtils.canAffordPrice accepts
            // combo.price; if it does not, nothing happens and no message is shown.
            if (CostUtils.canAffordPrice(combo.price)) {
                callback.success = true;
                callback.schedule();
            }
        }
    }

    // ========================================================
    // Public
    // ========================================================

    public static boolean showMatchingCombo(String lid) {
        // Shows at most one offer popup per call. It picks the first available combo that lists
        // lid in offerAtCampaignLevels and whose key is not yet in viewedKeys, and returns true
        // only in that case.
        for (ShopCombo combo : Game.dynamicData.shop.combos) {
            if (!isComboAvailable(combo)) {
                continue;
            }
            if (null == combo.offerAtCampaignLevels) {
                continue;
            }
            for (int i = 0, length = combo.offerAtCampaignLevels.length; i < length; i++) {
                // The key joins the combo lid and the campaign level with a space, so each combo
                // is offered at most once per level while the key stays in viewedKeys.
                String key = TextFormat.joinToString(combo.lid, " ", lid);
                if (combo.offerAtCampaignLevels[i].equals(lid) && !(Game.SessionState.viewedKeys.contains(key))) {
                    Game.SessionState.viewedKeys.add(key);

                    String talk = "";

                    if (null != combo.offerSays && combo.offerSays.length > 0) {
                        // The line of talk follows the matched position and falls back to the last
                        // entry when offerSays is shorter, e.g. a match at position 2 with two
                        // lines uses offerSays[1].
                        talk = combo.offerSays[Math.min(i, combo.offerSays.length - 1)];
                    }

                    MessageScene scene = new MessageScene(combo.lid, talk);
                    // The popup is scheduled 0.25 after the call rather than pushed immediately.
                    Game.sceneManager.pushSceneAfter(scene, .25f);
                    return true;
                }
            }
        }
        return false;
    }

    public static Actor createComboView(
            final ResourceBag bag,
            final ResourceBag slotBag,
            final String comboId,
            Object... extra) {

        // Builds the same view, but since no navigator is passed the buy button is not registered
        // for focus navigation.
        return buildComboView(null, bag, slotBag, comboId, extra);
    }

    public static Actor buildComboView(
            final FocusNavigator nav,
            final ResourceBag bag,
            final ResourceBag slotBag,
            final String comboId,
            Object... extra) {

        // bag supplies the panel textures and slotBag the item slot textures. extra[0], when
        // present, is the title text and must be a String, or the cast below throws.
        final DynamicIndex dynamicData = Game.dynamicData;

        final ShopCombo combo = dynamicData.shop.findCombo(comboId);
        final int index = comboIndex(comboId);
        // The first combo gets the starter title, and every other id gets the booster title.
        final ResourcePointer headerPtr = comboId.equals("sc001") ?
                Game.services.shopCombosStarterTitle :
                Game.services.shopCombosBoosterTitle;
        final ResourcePointer oldPricePtr;
        final ResourcePointer buyPricePtr;
        final ResourcePointer buyPriceDownPtr;
        // The price frames follow the same cash-or-currency switch that startCombo uses to charge,
        // taken at the combo's index.
        if (Game.sessionApi.buyShopComboByCash) {
            oldPricePtr = Game.services.shopCombosOldCashFrames[index];
            buyPricePtr = Game.services.shopCombosBuyCashFrames[index];
            buyPriceDownPtr = Game.services.shopCombosBuyCashDownFrames[index];
        } else {
            oldPricePtr = Game.services.shopCombosOldPriceFrames[index];
            buyPricePtr = Game.services.shopCombosBuyPriceFrames[index];
            buyPriceDownPtr = Game.services.shopCombosBuyPriceDownFrames[index];
        }

        String str = "none";
        if (extra != null && extra.length > 0) {
            str = (String) extra[0];
        }

        // Create header
        Actor labelTitle = Game.uiController.createNormalLabel(str, 9, true);

        labelTitle.setColor(UiSkinFactory.COLOR_WHITE);
        final Image imagePriceTitle = new Image(
                bag.getResourceTyped(headerPtr, TextureRegion.class));

        // Create list item
        java.util.List<Actor> actItems = new ArrayList<Actor>();

        // Each hero adds three cells: a slot, the upgrade marker and a second slot. Both slots are
        // drawn from the highest-level version of the hero, while a click opens details of the
        // hero as listed in the combo.
        for (int i = 0, length = combo.heroes.length; i < length; i++) {
            final DynamicIndex.Hero hero = dynamicData.getHero(combo.heroes[i]);


            final DynamicIndex.Hero heroMax = GameDataUtils.getHighestLevelHero(combo.heroes[i]);

            ContentButtonStack slotLeft = Game.uiController.createSlotTable(slotBag, heroMax, null);

            slotLeft.getButton().addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(DetailsScene.forViewType(ItemKind2.Hero).showHero(hero, null, null, false, false, 0));
                }
            });

            ContentButtonStack slotRight = Game.uiController.createSlotTable(slotBag, heroMax, null);

            slotRight.getButton().addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(DetailsScene.forViewType(ItemKind2.Hero).showHero(hero, null, null, false, false, 0));
                }
            });

            Image heroUpgrade = new Image(bag.getResourceTyped(Game.services.shopCombosCanBeUpgraded, TextureRegion.class));
            heroUpgrade.setScaling(Scaling.fit);

            actItems.add(slotLeft);
            actItems.add(heroUpgrade);
            actItems.add(slotRight);
        }
        // Units and equipment add one cell each, and each cell opens its own details view on
        // click.
        for (int i = 0, length = combo.units.length; i < length; i++) {
            final DynamicIndex.UnitData unit = dynamicData.getUnit(combo.units[i]);

            ContentButtonStack stack = Game.uiController.createSlotTable(slotBag, unit, null);

            stack.getButton().addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(DetailsScene.forViewType(ItemKind2.Unit).showUnit(
                            null, unit, null, null, false, 0));
                }
            });

            actItems.add(stack);
        }
        for (int i = 0, length = combo.equipments.length; i < length; i++) {
            final DynamicIndex.Equipment equip = dynamicData.getEquipment(combo.equipments[i]);


            ContentButtonStack stack = Game.uiController.createSlotTable(slotBag, equip, null);

            stack.getButton().addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(DetailsScene.forViewType(ItemKind2.Equip).showEquipSimple(null, equip, 0));
                }
            });

            actItems.add(stack);
        }


        final Image imageOldPrice = new Image(bag.getResourceTyped(oldPricePtr, TextureRegion.class));

        final Button buyButton = new Button(
                new Button.ButtonStyle(
                        new TextureRegionDrawable(
                                bag.getResourceTyped(Game.services.ramadanBuy, TextureRegion.class)),
                        new TextureRegionDrawable(
                                bag.getResourceTyped(Game.services.ramadanBuyDown, TextureRegion.class)), null));


        // The store's local price text is preferred; without it, combo.cash is converted from
        // dollars by the session language and shown in a larger label.
        ArrayList<String> messages = Game.sessionApi.queryLocalPrices(new String[]{comboId});
        if (null != messages && messages.size() > 0) {
            buyButton.add(Game.uiController.createNormalLabel(messages.get(0)));
        } else {
            buyButton.add(Game.uiController.createLargeLabel(
                    Game.sessionApi.language.convertFromDollar(combo.cash)));
        }

        int paddingItemTb = 10;
        int paddingItemLr = 10;
        // Rows hold half the item count, with a minimum of one.
        int maxColumn = Math.max(1, actItems.size() / 2);

        int itemWidth = 96;
        int itemHeight = 96;

        Table rootTable = Game.uiController.createTable().top();

        Table panelTable = Game.uiController.createTable();
        Table itemTable = Game.uiController.createTable();

        panelTable.add(itemTable).expand().fill().left();
        panelTable.add(buyButton).expand().bottom().padBottom(15);

        rootTable.add(labelTitle).expandX().fill().pad(10, 70, 5, 30).height(70);
        rootTable.row();
        rootTable.add(imagePriceTitle).padBottom(10);
        rootTable.row();
        rootTable.add(panelTable).expand().fill().padRight(65).padLeft(65).padBottom(20);

        // Items are laid out in rows of half the item count
        for (int i = 0, column = 1, size = actItems.size(); i < size; i = i + 1, column = column + 1) {
            // A new row starts whenever column % maxColumn is 1. For example, 7 items give
            // maxColumn 3 and rows of 3, 3 and 1. With maxColumn 1 the remainder is always 0, so 1
            // to 3 items share a single row.
            if (column % maxColumn == 1) {
                itemTable.row();
            }

            // Every cell gets the same 96 by 96 size with 10 padding on each side.
            itemTable.add(i < actItems.size() ? actItems.get(i) : null).size(itemWidth, itemHeight).pad(paddingItemTb, paddingItemLr, paddingItemTb, paddingItemLr);
        }

        rootTable.setBackground(new TextureRegionDrawable(bag.getResourceTyped(
                Game.services.shopCombosBoard, TextureRegion.class)));

        Image speaker = new Image(bag.getResourceTyped(Game.services.commonSpeaker, TextureRegion.class));
        speaker.setScaling(Scaling.fit);
        speaker.setAlign(5);

        // The speaker image sits left of the board, which the negative left pad pulls 30 units
        // over it.
        Table rootRootTable = Game.uiController.createTable();
        rootRootTable.add(speaker).width(200);
        rootRootTable.add(rootTable).padLeft(-30).expand().fill();

        // Purchases start only from this button; the listener captures comboId, so startCombo
        // looks the combo up again on each click.
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startCombo(comboId);
            }
        });

        // The buy button joins focus navigation only when a navigator is given.
        if (nav != null) {
            nav.addFocusable(buyButton);
        }

        return rootRootTable;
    }

    public static int countAvailableCombos() {
        // Counts combos that pass isComboAvailable, so the result drops as the profile buys
        // once-only combos or owns their heroes or units.
        int count = 0;
        for (ShopCombo combo : Game.dynamicData.shop.combos) {
            if (isComboAvailable(combo)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null is never available. A combo is hidden if conditionToSee fails, if it is a buy-once
     * combo already bought, if any hero in it is owned, or if ownsUnit returns true for any unit
     * in it.
     */
    public static boolean isComboAvailable(DynamicIndex.Shop.ShopCombo combo) {
        if (combo == null) {
            return false;
        }
        if (!GameDataUtils.checkUnlockConditions(combo.conditionToSee)) {
            return false;
        }
        if (combo.onlyBuyOnce && Game.profile.boughtShopCombos.contains(combo.lid)) {
            return false;
        }
        for (int i = 0, len = combo.heroes.length; i < len; i++) {
            if (RewardUtils.hasHero(combo.heroes[i])) {
                return false;
            }
        }
        for (int i = 0, len = combo.units.length; i < len; i++) {
            if (RewardUtils.ownsUnit(combo.units[i])) {
                return false;
            }
        }
        // Ignore equipment
        return true;
    }

    public static boolean isComboAvailableById(String comboId) {
        // If findCombo gives null for an unknown id, the null check in isComboAvailable reports it
        // as unavailable.
        return isComboAvailable(Game.dynamicData.shop.findCombo(comboId));
    }

    /**
     * Gathers the item pointers for one combo's heroes, units and equipment; findCombo must return
     * a combo for the id, because its arrays are read directly.
     */
    public static PointerGroup buildComboResources(String comboId) {
        PointerGroup group = new PointerGroup();

        DynamicIndex dynamicData = Game.dynamicData;
        DynamicIndex.Shop.ShopCombo combo = dynamicData.shop.findCombo(comboId);

        // Both the listed hero and its highest-level version are added, matching the two hero
        // records buildComboView uses.
        for (int i = 0, len = combo.heroes.length; i < len; i++) {
            ResourceCollector.addHeroBasicResources(group, dynamicData.getHero(combo.heroes[i]));
            ResourceCollector.addHeroBasicResources(group, GameDataUtils.getHighestLevelHero(combo.heroes[i]));
        }
        for (int i = 0, len = combo.units.length; i < len; i++) {
            ResourceCollector.addUnitIcon(group, dynamicData.getUnit(combo.units[i]));
        }
        for (int i = 0, len = combo.equipments.length; i < len; i++) {
            ResourceCollector.addEquipmentIconResources(group, dynamicData.getEquipment(combo.equipments[i]));
        }

        return group;
    }

    public static PointerGroup collectAvailableResources() {
        PointerGroup resources = new PointerGroup();

        // Only combos that pass isComboAvailable contribute, so no resources are gathered for
        // hidden combos.
        ShopCombo[] combos = Game.dynamicData.shop.combos;
        for (int i = 0, len = combos.length; i < len; i++) {
            if (isComboAvailable(combos[i])) {
                resources.addGroup(ShopComboUtils.buildComboResources(combos[i].lid));
            }
        }

        return resources;
    }

    public static PointerGroup collectComboResources(String comboId) {

        // This is the same index buildComboView uses, so the frames listed here are the ones it
        // reads from bag.
        int index = comboIndex(comboId);

        PointerGroup resources = new PointerGroup();

        SlarkCommonResources cr = Game.services;
        // The speaker, board and upgrade marker are read by every combo view.
        resources.addPointers(cr.commonSpeaker,
                cr.shopCombosBoard,
                cr.shopCombosCanBeUpgraded);
        if (comboId.equals("sc001")) {
            resources.addPointer(cr.shopCombosStarterTitle);
        } else {
            resources.addPointer(cr.shopCombosBoosterTitle);
        }
        if (Game.sessionApi.buyShopComboByCash) {
            resources.addPointers(
                    cr.shopCombosOldCashFrames[index],
                    cr.shopCombosBuyCashFrames[index],
                    cr.shopCombosBuyCashDownFrames[index]);
        } else {
            resources.addPointers(
                    cr.shopCombosOldPriceFrames[index],
                    cr.shopCombosBuyPriceFrames[index],
                    cr.shopCombosBuyPriceDownFrames[index]);
        }

        return resources;
    }

    public static PointerGroup collectAllComboResources() {

        PointerGroup resources = new PointerGroup();

        // Like collectAvailableResources, this includes only combos that pass isComboAvailable.
        ShopCombo[] combos = Game.dynamicData.shop.combos;

        for (int i = 0, len = combos.length; i < len; i++) {
            if (isComboAvailable(combos[i])) {
                resources.addGroup(collectComboResources(combos[i].lid));
            }
        }

        return resources;
    }

    private static int comboIndex(String lid) {
        int index = 0;
        // Every "sc" is removed and the rest is parsed as a 1-based number, e.g. "sc003" becomes
        // index 2.
        lid = lid.replace("sc", "");
        try {
            index = Integer.parseInt(lid) - 1;
        } catch (NumberFormatException e) {
            AppLog.errorWithThrowable("error parse shop combo lid to index", e);
        }
        // The clamp keeps the index inside shopCombosBuyCashFrames, e.g. "sc000" becomes 0 and an
        // oversized number becomes the last slot. The other frame arrays indexed with it must be
        // at least that long.
        return MathUtils.clamp(index, 0, Game.services.shopCombosBuyCashFrames.length - 1);
    }
}
