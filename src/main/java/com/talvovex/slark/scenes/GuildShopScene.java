/*
 * Shows a guild shop popup where the player buys heroes, units, equipment and cosmetics with guild
 * points. getLoadProgress must run with reloading true before create, because it builds the loader
 * bag that create hands to the shop panel. create fills the popup with a banner, title,
 * description and a RandomShopPanel built from the shop config and the player's saved stock. The
 * panel calls back into the purchase handler, which grants the item and updates the saved hash
 * lists. updateScene ticks the task executor that the panel was given, and dispose releases both
 * the loader and that executor.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.GuildShopUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.CosmeticGuildShopItem;
import com.talvovex.slark.dynamic.DynamicIndex.Guild.GuildShop;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.RandomShopPanel;
import com.talvovex.slark.uinew.RandomShopPanel.PurchaseHandler;
import com.talvovex.slark.uinew.RandomShopPanel.ShopType;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

public class GuildShopScene extends TablePopupScene {

    /**
     * Assigned only when getLoadProgress runs with reloading true; create passes it to the panel
     * and dispose releases it, so both depend on that first call.
     */
    private ResourceBag loader;
    /**
     * Owned by this scene and shared with the panel; it advances only when updateScene ticks it
     * and is released in dispose.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor();
    /**
     * Passed to the panel and also checked in the purchase handler; while true, each bought hero,
     * unit or equipment is removed from its hash list.
     */
    private boolean persistPurchases = true;

    /**
     * Both references are read once, when the scene is constructed, so later loads and purchases
     * use these same config and profile objects.
     */
    private final GuildShop shopConfig = Game.dynamicData.guild.shop;
    private final GuildShopUserData guildShopData = Game.profile.guildShopUserData;

    public GuildShopScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.8f, true);
    }

    /**
     * Picks the stored list and hash list that match the item's type and verifies the item's lid
     * against them; cosmetics match no branch, so nothing is checked for them.
     */
    private void addToInventory(CommonEntry savedItem) {
        if (savedItem instanceof Equipment) {
            CheckHashUtils.verifyAt(guildShopData.currentEquipments, guildShopData.equipsHashed, savedItem.lid);
        } else if (savedItem instanceof Hero) {
            CheckHashUtils.verifyAt(guildShopData.currentHeroes, guildShopData.heroesHashed, savedItem.lid);
        } else if (savedItem instanceof UnitData) {
            CheckHashUtils.verifyAt(guildShopData.currentUnits, guildShopData.unitsHashed, savedItem.lid);
        }
    }

    @Override
    public float getLoadProgress(boolean reloading) {
        // Collect the shop item assets on the first call
        if (reloading) {
            PointerGroup resources = new PointerGroup();

            // Cosmetics are keyed by lid, so their key set is copied into a String array and their
            // assets are loaded together with the hero, unit, equipment and rare-equipment lists
            // the panel can show.
            ResourceCollector.addAllNamedResources(resources, shopConfig.heroes, shopConfig.units, shopConfig.equipments,
                    shopConfig.cosmeticsByLid.keySet().toArray(
                            new String[shopConfig.cosmeticsByLid.size()]),
                    shopConfig.rareEquipments);

            loader = Game.sharedResources.batchOf(resources);
        }
        // Runs on every call, including the first, so each poll advances the batch and reports how
        // far it has loaded.
        loader.update();
        return loader.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
         return new LoadingScene();
    }

    /**
     * The banner and panel background added here are fetched in create() with bagReader, so
     * they must stay in this bag.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup resources = new PointerGroup();
        resources.addPointer(Game.services.shopBanner);
        resources.addPointer(Game.services.panelBackground);
        // Adds the banner and panel background to the parent's bag instead of replacing it, so the
        // base popup's own resources still load.
        return Game.resources.addGroupToBatch(bag, resources);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        taskExecutor.update(dt);
    }

    @Override
    public void create() {
        super.create();
        // Shifts the whole table 25 units down inside the popup, leaving room for the banner,
        // which is pulled up by a negative top pad below.
        table.moveBy(0, -25);

        Image backgroundImg = new Image(bagReader.load(Game.services.shopBanner, TextureRegion.class));

        Label title = Game.uiController.createLargeLabel(Game.tModel.guild_shop);

        Label description = Game.uiController.createNormalLabel(
                Game.tModel.guild_shop_description, 1, true);
        // The panel gets the saved hero, unit and equipment lists and the last auto-refresh time
        // from the profile, so the stock it shows carries over between visits; setItems then adds
        // the cosmetics with the player's current cosmetic picks.
        final RandomShopPanel guildShopPanel = new RandomShopPanel(
                2,
                shopConfig.amount,
                ShopType.BuyWithGuildPoint, false, true,
                persistPurchases, shopConfig.priceRatio.reveal(),
                shopConfig.heroes, shopConfig.units, shopConfig.equipments,
                shopConfig.autoRefreshInterval, shopConfig.refreshGemsPrices,
                guildShopData.currentHeroes, guildShopData.currentUnits,
                guildShopData.currentEquipments,
                guildShopData.lastAutoRefreshTime,
                loader, taskExecutor, new PurchaseHandler() {
                    @Override
                    public boolean onPurchase(CommonEntry savedItem, int price) {
                        // The item is verified against its hash list before the affordability
                        // check runs and before anything is granted.
                        addToInventory(savedItem);

                        // Abort when the price can't be paid
                        if (!CostUtils.canAffordWithGuildPoint(0, 0, 0, 0, price))
                            return false;

                        // Each branch grants the item through RewardUtils; equipment and heroes
                        // also record "guildshop" as their source, while units and cosmetics do
                        // not.
                        if (savedItem instanceof Equipment) {
                            RewardUtils.addEquipmentItem(savedItem.lid);
                            RewardUtils.logEquipmentSource(savedItem.lid, "guildshop");

                            // The lid is removed from the hash list that addToInventory checks
                            // against, and only while persistPurchases is true.
                            if (persistPurchases) {
                                AdShopScene.removeHashed(guildShopData.equipsHashed, savedItem.lid);
                            }
                        } else if (savedItem instanceof Hero) {
                            RewardUtils.addHeroItem(savedItem.lid);
                            RewardUtils.logHeroItemSource(savedItem.lid, "guildshop");

                            if (persistPurchases) {
                                AdShopScene.removeHashed(guildShopData.heroesHashed, savedItem.lid);
                            }
                        } else if (savedItem instanceof UnitData) {
                            RewardUtils.addUnitItem(savedItem.lid);

                            if (persistPurchases) {
                                AdShopScene.removeHashed(guildShopData.unitsHashed, savedItem.lid);
                            }
                        } else if (savedItem instanceof Cosmetic) {
                            // A cosmetic grants a number of uses taken from its shop config entry,
                            // looked up by the same lid the panel reports.
                            CosmeticGuildShopItem cosmetic = shopConfig.cosmeticsByLid.get(savedItem.lid);
                            RewardUtils.addCosmeticUse(savedItem.lid, cosmetic.useCount.reveal());
                        }

                        // Show reward effect scene
                        Game.sceneManager.pushScene(new RewardEffectScene(savedItem));
                        // Returning true tells the panel the purchase went through; the false
                        // return above reports that it failed.
                        return true;
                    }
                }, navigator, true, true, false)
                .setItems(shopConfig.cosmeticsByLid, guildShopData.currentCosmetics);

        // On each stock refresh the profile's guild shop data rebuilds its encrypted array; this
        // reads Game.profile again rather than the guildShopData field.
        guildShopPanel.setRefreshCallback(new Runnable() {
            @Override
            public void run() {
                Game.profile.guildShopUserData.generateEncryptedArray();
            }
        });

        // Limits how many rare equipments the panel shows, using the configured count and whether
        // items the player already owns may appear.
        guildShopPanel.setLimitedItemsFiltered(shopConfig.rareEquipments,
                shopConfig.amountRareEquipmentsToShow, shopConfig.showRareEquipsIfOwned);

        // libGDX reads the four numbers as left, right, top and bottom borders: 50-pixel sides
        // stay fixed horizontally and 25-pixel edges stay fixed vertically while the centre
        // stretches.
        guildShopPanel.setBackground(new NinePatchDrawable(new NinePatch(
                bagReader.load(Game.services.panelBackground, TextureRegion.class),
                50, 50, 25, 25)), false);
        guildShopPanel.setPad(10, 10, 10, 10);

        // The negative top pad lifts the 340 by 80 banner over the popup's top edge.
        table.add(backgroundImg).padTop(-60).size(340, 80);
        table.row().padTop(-5);
        table.add(title);
        table.row().spaceTop(0);
        table.add(description).fill();
        table.row().spaceTop(5);
        // The panel is added last and expands to fill whatever space the banner, title and
        // description leave.
        table.add(guildShopPanel).expand().fill();

    }

    @Override
    public void dispose() {
        super.dispose();
        // Both objects are owned by this scene, so they are released here after the parent's
        // cleanup.
        loader.dispose();
        taskExecutor.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(false, false, true, false, false, true, 0f);
        // When the popup regains focus it sets the HUD left panel rows for this scene and reloads
        // ads.
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // The back key closes the popup.
        close();
        // Returning true marks the back key as handled, so it closes only this popup.
        return true;
    }
}
