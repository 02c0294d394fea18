/*
 * Shows a popup shop where the player buys up to maxSlots entries from a RandomShopPanel and
 * collects them in a grid, then returns them as a UnitGroup result. getLoadProgress(true) fills
 * loadedResources from the item name, label and hint arrays, and create() then builds the UI from
 * that bag and from sceneResources. Each purchase goes through an inline handler that appends to a
 * local list, adds the cost to spentFangs and redraws the grid. The confirm button sets result and
 * closes, and dispose hands the accumulated spend back when the scene closes without a result.
 * Work the shop panel queues on pendingRequests only advances while updateScene pumps it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.scenes.basic.PopupScene;
import com.talvovex.slark.uinew.RandomShopPanel;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

/**
 * The generic argument makes result a UnitGroup. Only the confirm button sets it, and dispose
 * decides on a refund by checking whether it is still null.
 */
public abstract class AttackShopScene extends PopupScene<UnitGroup> {

    protected abstract String getSceneTitle();

    /**
     * Request queue shared with RandomShopPanel. Its tasks advance only through updateScene
     * calling update each frame, and dispose releases it.
     */
    private final TaskExecutor pendingRequests = new TaskExecutor();

    private final String title;
    private final String description;
    /**
     * columns only shapes the shop panel. The selection grid uses maxSlots as its column count, so
     * the picks fill one row.
     */
    private final int columns;
    private final int maxSlots;
    private final float spacing;
    private final String[] itemNames;
    private final String[] itemLabels;
    private final String[] itemHints;
    private final SimpleSecureInt fangs;
    private final SimpleSecureInt[] fangSlots;
    private final ArrayList<String> unitIdList;
    private final ArrayList<String> equipIdList;
    private final ArrayList<String> skillIdList;
    private final SecureLong credits;

    /**
     * Per-scene bag created in the reset branch of getLoadProgress. It stays null until then and
     * is released in dispose.
     */
    private ResourceBag loadedResources;
    /**
     * Running total of every accepted purchase cost, starting at zero. It goes into the UnitGroup
     * result, or is handed back in dispose when no result was set.
     */
    private SecureInt spentFangs;

    public AttackShopScene(
            String title, String description,
            int maxSlots, int columns, float spacing,
            String[] itemNames, String[] itemLabels, String[] itemHints,
            SimpleSecureInt fangs, SimpleSecureInt[] fangSlots,
            ArrayList<String> unitIdList, ArrayList<String> equipIdList,
            ArrayList<String> skillIdList, SecureLong credits) {
        // The popup covers 80% of the viewport width and 75% of its height; for example, a
        // 1280x720 viewport gives a 1024x540 popup.
        super(GameConfig.viewportWidth * 0.8f,
                GameConfig.viewportHeight * 0.75f, true);
        this.title = title;
        this.description = description;
        this.columns = columns;
        this.maxSlots = maxSlots;
        this.spacing = spacing;
        this.itemNames = itemNames;
        this.itemLabels = itemLabels;
        this.itemHints = itemHints;
        this.fangs = fangs;
        this.fangSlots = fangSlots;
        this.unitIdList = unitIdList;
        this.equipIdList = equipIdList;
        this.skillIdList = skillIdList;
        this.credits = credits;
        this.spentFangs = new SecureInt(0);
    }

    /**
     * The first call must pass reset=true, because only that branch creates loadedResources. Later
     * calls with false only advance the same batch and report its progress.
     */
    @Override
    public float getLoadProgress(boolean reset) {
        if (reset) {
            PointerGroup ptrs = new PointerGroup();
            ResourceCollector.addNamedResources(ptrs, itemNames, itemLabels, itemHints);
            this.loadedResources = Game.sharedResources.batchOf(ptrs);
        }
        // check the loading progress of the dialog resource
        this.loadedResources.update();
        return this.loadedResources.getProgress();
    }


    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }


    /**
     * Adds the fight-button skins and the three border and background textures to the base bag.
     * create() reads each of them from sceneResources, so they have to stay listed here.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag base = super.getResources();

        PointerGroup ptrs = new PointerGroup();
        ptrs.addPointers(new ResourcePointer[] {
                Game.services.levelStartButtonFight,
                Game.services.levelStartButtonFightTouched});

        ptrs.addPointer(Game.services.commonHeroBorderFill);
        ptrs.addPointer(Game.services.commonHeroBorder);
        ptrs.addPointer(Game.services.commonMissionBg);

        return Game.resources.addGroupToBatch(base, ptrs);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Pumped after the base update, so requests queued by the shop panel make progress once
        // per frame.
        pendingRequests.update(delta);
    }


    @Override
    public void create() {
        super.create();
        // Shifts the whole popup table 25 units down.
        table.moveBy(0, -25);
        Label label = Game.uiController.createLargeLabel(title);
        Label descLabel = Game.uiController.createNormalLabel(description, Align.center, true);

        final UnitGrid itemGrid = new UnitGrid(true, navigator);
        itemGrid.setItemSize(72);
        // The grid starts with an empty entry array but reserves maxSlots slots in one row of
        // maxSlots columns, so the free places are visible before any purchase.
        itemGrid.setMinSlots(maxSlots);
        itemGrid.setColumns(maxSlots);
        itemGrid.setItemsArray(loadedResources, new DynamicIndex.CommonEntry[0], null);
        TextureRegion skin = sceneResources.getResourceTyped(Game.services.levelStartButtonFight, TextureRegion.class);
        TextureRegionDrawable up = new TextureRegionDrawable(skin);
        skin = sceneResources.getResourceTyped(Game.services.levelStartButtonFightTouched, TextureRegion.class);
        TextureRegionDrawable down = new TextureRegionDrawable(skin);
        Actor next = Game.uiController.createButton(new Button.ButtonStyle(up, down, null));

        // Purchased entries in the order they were bought. The purchase handler and the confirm
        // listener both capture this same list.
        final ArrayList<DynamicIndex.CommonEntry> selected =
                new ArrayList<DynamicIndex.CommonEntry>();
        // Pays for the picked entry and adds it to the grid while there are free slots
        RandomShopPanel.PurchaseHandler purchaseHandler = new RandomShopPanel.PurchaseHandler() {
            @Override
            public boolean onPurchase(DynamicIndex.CommonEntry item, int cost) {
                // A purchase is accepted only while a slot is free. With maxSlots 3 and two
                // entries selected, a purchase costing 50 is added and spentFangs grows by 50; the
                // next attempt shows the full_slots toast and returns false.
                if (selected.size() < maxSlots) {
                    // When isAntiAliasing is false, the cost, passed as the third argument, must
                    // pass canAffordGoldGemsTickets. When it is true, that check is skipped and
                    // only a toast is shown.
                    if (!GameConfig.isAntiAliasing) {
                        if (!CostUtils.canAffordGoldGemsTickets(0, 0, cost)) {
                            return false;
                        }
                    } else {
                        Toast2.showToast("Dev free buying in attack shop");
                    }

                    selected.add(item);
                    spentFangs.add(cost);

                    // The grid takes an array, so the whole list is copied on each purchase and
                    // the grid is reset with a detail listener built over the new array.
                    DynamicIndex.CommonEntry[] items = new DynamicIndex.CommonEntry[selected.size()];
                    selected.toArray(items);
                    itemGrid.setItemsArray(loadedResources, items,
                            Toast2.createDetailListener(items, null));
                    return true;
                } else {
                    Toast2.showToast(Game.tModel.full_slots);
                    return false;
                }
            }
        };
        // The panel gets the loaded bag, the shared request queue and the handler above, so
        // purchases made inside it land in selected and in spentFangs.
        RandomShopPanel randomShopPanel = new RandomShopPanel(1, columns, RandomShopPanel.ShopType.HireWithTickets,
                true, true, false, spacing, itemNames, itemLabels, itemHints, fangs, fangSlots,
                unitIdList, equipIdList, skillIdList, credits, loadedResources, pendingRequests, purchaseHandler, navigator);
        // NinePatch insets are given as left, right, top and bottom: 50, 50, 20 and 20 pixels stay
        // unscaled at the edges while the middle stretches.
        NinePatch patch = new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 20, 20);
        randomShopPanel.setBackground(new NinePatchDrawable(patch), false);
        randomShopPanel.setPad(10, 10, 10, 10);

        // The title and description span both columns above the shop panel, which takes all
        // remaining space.
        Table tablePanel = Game.uiController.createTable();
        tablePanel.add(label).colspan(2);
        tablePanel.row().spaceTop(0);
        tablePanel.add(descLabel).colspan(2).fill();
        tablePanel.row().spaceTop(5);
        tablePanel.add(randomShopPanel).expand().fill().colspan(2);


        // The bottom strip is 140 high. The bordered grid stretches across it, and the confirm
        // button keeps a fixed 200x100 size on the right.
        Table bottomPanel = Game.uiController.createTable();
        Container<UnitGrid> container = new Container<UnitGrid>(itemGrid);
        patch = new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 20, 20);
        container.setBackground(new NinePatchDrawable(patch));
        container.pad(10);
        bottomPanel.add(container).expandX().fill();

        bottomPanel.add(next).spaceLeft(10).fill().size(200, 100);
        patch = new NinePatch(sceneResources.getResourceTyped(Game.services.commonMissionBg, TextureRegion.class), 10, 10, 10, 10);
        bottomPanel.setBackground(new NinePatchDrawable(patch));

        // On bottom, add grid on left and purchase button on right
        table.add(tablePanel).expand().fill().row();
        table.add(bottomPanel).expandX().fillX().height(140);

        next.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Passes the selected list and the revealed spend. Setting result before close()
                // is what keeps dispose from refunding.
                result = new UnitGroup(selected, spentFangs.reveal());
                close();
            }
        });
        // Keyboard or controller focus starts on the confirm button.
        navigator.addFocusable(next);
        navigator.focusActor(next);
    }

    /**
     * Releases the per-scene bag and the request queue after the base cleanup. It relies on
     * getLoadProgress(true) having created loadedResources.
     */
    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
        pendingRequests.dispose();

        // Only the confirm button sets result, so closing by back leaves it null. In that case a
        // positive spend is passed to CostUtils.add as its third argument.
        if (result == null) {
            // If we don't buy any thing, return money.
            if (spentFangs.reveal() > 0) {
                CostUtils.add(0, 0, spentFangs.reveal());
                Toast2.showToast("Give back spent fangs to you");
            }
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // While this popup has focus, the left HUD panel is switched with showSubset(false, false,
        // true, true).
        Game.hudView.leftPanel.showSubset(false, false, true, true);
        AdHelper.reloadAds();
    }

    /**
     * Back closes without a result, which leads dispose to return spentFangs.
     */
    @Override
    public boolean handleBack() {
        close();
        return true;
    }

}
