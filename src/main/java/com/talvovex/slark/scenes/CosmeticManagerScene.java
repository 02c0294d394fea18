/*
 * Shows a popup where the player manages cosmetics for the current hero: an equipped slot, a grid
 * of owned cosmetics, a detail panel and a preview of the hero with the selected cosmetic
 * overlaid. getLoadProgress loads resources for every owned cosmetic and the hero, and create then
 * builds the layout from them. Taps on slots either show details (odd tap count) or equip and
 * unequip (even tap count). equipCosmetic and unequipCosmetic move cosmetics between the equipped
 * slot and empty grid slots, update each cosmetic's on_hero and save the profile.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CosmeticUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ActorGestureHandler;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.HeroStatsTable;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.ArrayList;

public class CosmeticManagerScene extends TablePopupScene {
    /**
     * Number of slots per inventory row; buildInventory starts a new table row after this many
     * cells.
     */
    private static int columnCount = 6;

    /**
     * Starts as an empty string rather than null so the equals check in the slot tap handler needs
     * no null test; unequipCosmetic resets it so the next single tap rebuilds the detail panel.
     */
    private String selectedCosmeticId = "";
    /**
     * Read once in the constructor and used only by buildInventory to leave the equipped cosmetic
     * out of the grid; later equips do not update it.
     */
    private String equippedCosmeticId = null;

    private ResourceBag loadedResources;

    /**
     * Holds every grid cell in the order added, padding cells included; findSlotOf and
     * findEmptySlot search it in that order.
     */
    private ArrayList<SlotCell<DynamicIndex.Cosmetic>> inventorySlots
        = new ArrayList<SlotCell<DynamicIndex.Cosmetic>>();
    SlotCell<DynamicIndex.Cosmetic> equippedSlot;

    private Container<Actor> previewContainer;
    private PrototypeStack itemPreview = new PrototypeStack();
    private Button unequipButton;

    private Drawable previewBackground;
    private Drawable detailBackground;
    private Drawable emptySlotIcon;

    public CosmeticManagerScene() {
        super(GameConfig.viewportWidth * 0.86f, GameConfig.viewportHeight * 0.86f);
        equippedCosmeticId = Game.profile.getCosmeticOfHero(Game.profile.hero);
    }

    /**
     * Requires loadedResources to hold the cosmetic's prototype, which getLoadProgress queues for
     * every owned cosmetic; a null id removes the overlay instead.
     */
    private void setPreviewItem(String cosmeticId) {
        if (cosmeticId != null) {
            DynamicIndex.Cosmetic cosmetic = Game.dynamicData.getCosmetic(cosmeticId);
            itemPreview.setOverlay(cosmetic,
                loadedResources.getResourceTyped(cosmetic.prototype, ComponentCollectingPrototype.class));
        } else {
            itemPreview.removeOverlay();
        }
    }

    /**
     * The listener captures this cosmetic and user data, so a slot that later shows a different
     * cosmetic must have its listeners cleared and a new one bound, as equipCosmetic does.
     */
    private void bindSlotListener(
        final SlotCell<DynamicIndex.Cosmetic> slot,
        final DynamicIndex.Cosmetic cosmetic,
        final CosmeticUserData userData)
    {
        slot.addListener(new ActorGestureHandler() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Slots built with null user data, such as the one left when the equipped cosmetic
                // is last in the list, ignore taps.
                if (userData != null) {
                    // An even tap count, such as a double tap, equips; an odd count only selects
                    // and shows details.
                    if (count % 2 == 0) {
                        equipCosmetic(cosmetic, userData);
                        previewContainer.setActor(buildDetailPanel(cosmetic, userData));
                    } else {
                        if (cosmetic != null) {
                            // Skips rebuilding the preview and detail panel when the tapped
                            // cosmetic is already selected.
                            if (!selectedCosmeticId.equals(cosmetic.lid)) {
                                // Update detail panel
                                setPreviewItem(cosmetic.lid);
                                previewContainer.setActor(buildDetailPanel(cosmetic, userData));
                                selectedCosmeticId = cosmetic.lid;
                            }
                        }
                    }
                }
            }
        });
    }

    private Actor buildInventory() {
        Profile profile = Game.profile;
        ArrayList<CosmeticUserData> cosmeticUserDataList = profile.cosmetics;

        Table table = Game.uiController.createTable();
        table.top();

        int columnIndex = 0;
        for (int i = 0; i < cosmeticUserDataList.size(); i++) {
            CosmeticUserData userData = cosmeticUserDataList.get(i);
            // Skips the equipped cosmetic by advancing to the next entry; only one entry is
            // skipped, and if it was the last the cell is built with no cosmetic, the empty-slot
            // icon and level 1.
            if (userData.lid.equals(equippedCosmeticId)) {
                // Start with next item
                i++;
                if (i < cosmeticUserDataList.size()) {
                    userData = cosmeticUserDataList.get(i);
                } else {
                    userData = null;
                }
            }
            DynamicIndex.Cosmetic cosmetic = null;
            if (userData != null) {
                cosmetic = Game.dynamicData.cosmeticsById.get(userData.lid);
            }
            SlotCell<DynamicIndex.Cosmetic> slot
                = new SlotCell<DynamicIndex.Cosmetic>(cosmetic, userData != null ? userData.use_count.reveal() : 1,
                    emptySlotIcon);
            slot.setResourceManager(loadedResources);
            slot.setShowLevel(cosmetic != null);

            // Bind listener
            bindSlotListener(slot, cosmetic, userData);

            navigator.addFocusable(slot);
            inventorySlots.add(slot);
            table.add(slot).size(80).space(5);
            columnIndex++;
            // With six columns, the seventh cell resets columnIndex to 0 and starts a second row.
            if (columnIndex > columnCount - 1) {
                columnIndex = 0;
                table.row();
            }
        }
        // Fills the last row with cells that have no cosmetic or listener. columnIndex is 0 to 5
        // here, so one to six cells are added: seven shown cosmetics leave columnIndex 1 and add
        // five, while exactly six add a full row of six. These cells give findEmptySlot somewhere
        // to place a cosmetic moved back from the equipped slot.
        for (int i = 0; i < columnCount - columnIndex; i++) {
            SlotCell<DynamicIndex.Cosmetic> slot
                = new SlotCell<DynamicIndex.Cosmetic>(null, 0);
            slot.setResourceManager(loadedResources);
            slot.setShowLevel(false);

            table.add(slot).size(80).space(5);
            inventorySlots.add(slot);
            navigator.addFocusable(slot);
        }
        table.row();
        return Game.uiController.createFadeScrollPane(true, table);
    }

    private Actor buildDetailPanel(final DynamicIndex.Cosmetic cosmetic, final CosmeticUserData userData) {
        // Details are used both for the description and for the stats passed to HeroStatsTable.
        DynamicIndex.CosmeticDetails cosmeticDetails = cosmetic.getDetails();

        Table descriptionTable = Game.uiController.createTable();

        ContentButtonStack contentStack
            = Game.uiController.createSlotTable(loadedResources, cosmetic, null);

        // Bind stats
        Table statTable = new HeroStatsTable(cosmetic.getDetails().increaseOwnerStats);
        navigator.addFocusable(statTable);

        // Bind equip button
        final Button equipButton = Game.uiController.createTextButton(Game.tModel.equip);
        // After equipping, the button is disabled so the same cosmetic cannot be equipped twice
        // from this panel.
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Equip
                equipCosmetic(cosmetic, userData);
                equipButton.setDisabled(true);
            }
        });
        navigator.addFocusable(equipButton);
        // Starts disabled when the shown cosmetic is the one the profile has on the hero.
        if (cosmetic.lid.equals(Game.profile.getCosmeticOfHero(Game.profile.hero))) {
            equipButton.setDisabled(true);
        }

        descriptionTable.add(Game.uiController.createLargeLabel(cosmetic.name)).row();
        descriptionTable.add(contentStack).row();
        descriptionTable.add(equipButton).row();
        descriptionTable.add(Game.uiController.createNormalLabel(cosmeticDetails.description,
            8, true)).fill().left().pad(2, 5, 2, 5).row();

        statTable.top();
        descriptionTable.add(statTable).top().expand().fill().pad(10);
        return Game.uiController.createFadeScrollPane(false, descriptionTable);
    }

    private Table buildEquippedPanel() {
        Table table = Game.uiController.createTable();

        // The equipped slot is filled from the profile here, while equipCosmetic and
        // unequipCosmetic keep it current afterwards.
        CosmeticUserData userData = Game.profile.getCosmeticUserDataOfHero(Game.profile.hero);
        DynamicIndex.Cosmetic cosmetic = null;
        if (userData != null) {
            cosmetic = Game.dynamicData.cosmeticsById.get(userData.lid);
        }
        equippedSlot.setUnit(cosmetic);
        equippedSlot.setLevel(userData != null ? userData.use_count.reveal() : 0);
        equippedSlot.setShowLevel(userData != null);
        // The handler reads the equipped cosmetic from the profile on every tap, since it changes
        // after this listener is attached.
        equippedSlot.addListener(new ActorGestureHandler() {
            @Override
            public void tap( InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                DynamicIndex.Cosmetic cosmetic = null;
                CosmeticUserData userData = Game.profile.getCosmeticUserDataOfHero(Game.profile.hero);
                if (userData != null) {
                    cosmetic = Game.dynamicData.getCosmetic(userData.lid);
                }
                if (count % 2 == 0) {
                    if (cosmetic != null) {
                        unequipCosmetic();
                    }
                } else {
                    if (cosmetic != null) {
                        selectedCosmeticId = cosmetic.lid;
                        previewContainer.setActor(buildDetailPanel(cosmetic, userData));
                    }
                }
            }
        });

        unequipButton = Game.uiController.createTextButton(Game.tModel.unequip);
        unequipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                unequipCosmetic();
            }
        });
        navigator.addFocusable(unequipButton);
        // The unequip button is enabled only when the hero has a cosmetic equipped.
        if (Game.profile.getCosmeticOfHero(Game.profile.hero) != null) {
            unequipButton.setDisabled(false);
        } else {
            unequipButton.setDisabled(true);
        }

        Table equippedSlotTable = Game.uiController.createTable();
        equippedSlotTable.add(Game.uiController.createLargeLabel(Game.tModel.current)).row();
        equippedSlotTable.add(equippedSlot).size(96).row();
        equippedSlotTable.add(unequipButton);

        Container<PrototypeStack> itemPreviewContainer
            = new Container<PrototypeStack>(itemPreview).fill().height(200);
        itemPreviewContainer.setBackground(detailBackground);

        table.add(equippedSlotTable).top();
        table.add(itemPreviewContainer).height(250).fill().expandX();

        return table;
    }

    /**
     * Order matters here: the previously equipped id is read from the profile before
     * userData.on_hero is reassigned at the end, and the new cosmetic's grid cell is emptied
     * before findEmptySlot runs, so the previous cosmetic can take that same cell if no earlier
     * cell is empty.
     */
    private void equipCosmetic(DynamicIndex.Cosmetic cosmetic, CosmeticUserData userData) {
        // Update equipped slot
        equippedSlot.setUnit(cosmetic);
        equippedSlot.setLevel(userData != null ? userData.use_count.reveal() : 0);
        equippedSlot.setShowLevel(userData != null);
        unequipButton.setDisabled(false);

        SlotCell<DynamicIndex.Cosmetic> slot = findSlotOf(cosmetic);
        slot.setUnit(null);
        slot.setShowLevel(false);
        // Clears the listener that still captures the equipped cosmetic, so tapping the now empty
        // cell does nothing.
        slot.clearListeners();

        // Update slot of previous equipped cosmetic
        String previousCosmeticId = Game.profile.getCosmeticOfHero(Game.profile.hero);
        DynamicIndex.Cosmetic previousCosmetic = Game.dynamicData.getCosmetic(previousCosmeticId);
        CosmeticUserData previousCosmeticUserData = null;
        if (previousCosmeticId != null) {
            previousCosmeticUserData = Game.profile.getCosmeticUserData(previousCosmeticId);
        }
        slot = findEmptySlot();
        slot.setUnit(previousCosmetic);
        slot.setLevel(previousCosmeticUserData != null ? previousCosmeticUserData.use_count.reveal() : 0);
        slot.setShowLevel(true);
        // Binds a fresh listener so taps on this cell act on the cosmetic that was just moved in.
        bindSlotListener(slot, previousCosmetic, previousCosmeticUserData);
        if (previousCosmeticUserData != null) {
            previousCosmeticUserData.on_hero = null;
        }

        userData.on_hero = Game.profile.hero;

        Game.profileStore.save();
    }

    /**
     * Matches with equals and skips empty cells; returns null when no cell shows the cosmetic.
     */
    private SlotCell<DynamicIndex.Cosmetic> findSlotOf(DynamicIndex.Cosmetic cosmetic) {
        for (SlotCell<DynamicIndex.Cosmetic> slot : inventorySlots) {
            if (slot.getUnit() == null) continue;
            if (slot.getUnit().equals(cosmetic)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Returns the first cell with no cosmetic in grid order, or null if every cell is filled.
     */
    private SlotCell<DynamicIndex.Cosmetic> findEmptySlot() {
        for (SlotCell<DynamicIndex.Cosmetic> slot : inventorySlots) {
            if (slot.getUnit() == null) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Clears the selection and preview, empties the equipped slot, and puts the equipped cosmetic
     * into the first empty grid cell with a new listener before clearing its on_hero and saving.
     */
    private void unequipCosmetic() {
        unequipButton.setDisabled(true);
        selectedCosmeticId = "";
        previewContainer.clearChildren();

        equippedSlot.setUnit(null);
        equippedSlot.setShowLevel(false);

        // Update slot of previous equipped cosmetic
        String previousCosmeticId = Game.profile.getCosmeticOfHero(Game.profile.hero);
        DynamicIndex.Cosmetic previousCosmetic = Game.dynamicData.getCosmetic(previousCosmeticId);
        CosmeticUserData userData = null;
        if (previousCosmeticId != null) {
            userData = Game.profile.getCosmeticUserData(previousCosmeticId);
        }
        SlotCell<DynamicIndex.Cosmetic> slot = findEmptySlot();
        slot.setUnit(previousCosmetic);
        slot.setLevel(userData != null ? userData.use_count.reveal() : 0);
        slot.setShowLevel(true);
        this.bindSlotListener(slot, previousCosmetic, userData);

        if (userData != null) {
            userData.on_hero = null;
        }

        setPreviewItem(null);

        Game.profileStore.save();
    }

    @Override
    public void onExit() {
        // Saves the profile again on leaving, in addition to the saves made by each equip or
        // unequip.
        Game.profileStore.save();
    }

    @Override
    public float getLoadProgress(boolean first) {
        // The first call builds the pointer group and starts loading. Later calls only poll
        // progress, and create() depends on loadedResources being loaded by then.
        if (first) {
            PointerGroup pg = new PointerGroup();
            for (CosmeticUserData cosmeticUserData : Game.profile.cosmetics) {
                // Queues resources for each owned cosmetic with the flag false and for the hero
                // with the flag true, so setPreviewItem and create can fetch prototypes from
                // loadedResources without waiting.
                ResourceCollector.addProductResourcesWithFlag(
                    pg, Game.dynamicData.cosmeticsById.get(cosmeticUserData.lid), false);
            }
            ResourceCollector.addHeroResources(pg, Game.dynamicData.getHero(Game.profile.hero), true);
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the three textures that create reads through bagReader to the scene's base
        // resources.
        ResourceBag rb = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointer(Game.services.ninePatchPanel);
        pointerGroup.addPointer(Game.services.ninePatchWidePanel);
        pointerGroup.addPointer(Game.services.emptySlotIcon);
        return Game.resources.addGroupToBatch(rb, pointerGroup);
    }

    @Override
    public void create() {
        super.create();

        // Moves the content 25 units down inside the popup.
        table.moveBy(0, -25);

        // NinePatch arguments are left, right, top and bottom insets: 10 on every side here, and
        // 50 left and right with 10 top and bottom for the wide panel below.
        previewBackground = new NinePatchDrawable(
            new NinePatch(bagReader.get(Game.services.ninePatchPanel, TextureRegion.class), 10, 10, 10, 10));
        detailBackground = new NinePatchDrawable(
            new NinePatch(bagReader.get(Game.services.ninePatchWidePanel, TextureRegion.class), 50, 50, 10, 10));


        emptySlotIcon = new TextureRegionDrawable(bagReader.get(Game.services.emptySlotIcon, TextureRegion.class));

        // Create equipped slot
        equippedSlot = new SlotCell<DynamicIndex.Cosmetic>(null, 0, emptySlotIcon);
        equippedSlot.setResourceManager(loadedResources);
        navigator.addFocusable(equippedSlot);

        // Created before the panels below because slot listeners and buildDetailPanel results are
        // placed into it.
        this.previewContainer = new Container<Actor>().fill();
        this.previewContainer.setBackground(previewBackground);

        Button buyButton = Game.uiController.createTextButton(Game.tModel.get_more);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Closes this popup before opening the purchase scene on its cosmetics tab.
                close();
                Game.sceneManager.pushScene(new HeroPurchaseScene(
                    HeroPurchaseScene.ShopTab.Cosmetics));
            }
        });
        navigator.addFocusable(buyButton);

        Table rightTable = Game.uiController.createTable();
        rightTable.add(buildEquippedPanel()).fill().colspan(2).row();
        rightTable.add(Game.uiController.createLargeLabel(Game.tModel.inventory)).left().colspan(2).row();
        rightTable.add(buildInventory()).expand().fill().colspan(2).row();
        rightTable.add(Game.uiController.createNormalLabel(Game.tModel.double_tap_to_equip_unequip, Align.left, true)).left().expandX().fillX();
        rightTable.add(buyButton).expandX().right();

        Table leftTable = Game.uiController.createTable();
        leftTable.add(previewContainer).fill().expand().padLeft(10);

        // rightTable is added first, so the 520-wide column with the equipped panel, inventory and
        // buttons sits left of the preview column.
        table.add(rightTable).width(520).fill().expandY().padLeft(10);
        table.add(leftTable).fill().expand();

        // Show the hero in the preview
        itemPreview.apply(loadedResources.getResourceTyped(Game.dynamicData.getHero(Game.profile.hero).effectEntity, ComponentCollectingPrototype.class));


        navigator.focusActor(equippedSlot);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the batch created in getLoadProgress, which super.dispose does not receive.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Shows the equipped cosmetic on the hero each time the scene gains focus, or removes the
        // overlay when none is equipped.
        setPreviewItem(Game.profile.getCosmeticOfHero(Game.profile.hero));

        Game.hudView.leftPanel.showFlags(false, null);

        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("COSMETIC_MANAGER_SCENE");
    }
}
