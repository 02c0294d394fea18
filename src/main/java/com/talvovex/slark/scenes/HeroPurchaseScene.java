/*
 * A popup shop scene with tabs for combos, heroes, units, an optional hero package and cosmetics.
 * Assets come in two sets: getResources adds the fixed textures that create and the builders read
 * through bagReader, and getLoadProgress batches hero, battle, cosmetic and combo assets into
 * loadedResources, which the builders also need, so loading must finish before create runs. create
 * builds every tab and picks the starting one, but the combo tab stays empty until onFocusGained
 * fills it through buildComboSelector, and it is rebuilt on each later focus gain. Real-money
 * purchases push the shared waiting screen, call the session purchase API and finish in a
 * PaymentCallback that closes that screen, then grants or reports failure. Focus gain binds
 * controller navigation, and focus loss and dispose unregister it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import j.PaymentPlatform.PaymentCallback;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.HeroPackageGrid;
import com.talvovex.slark.uinew.ItemListTable;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.ShopComboUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class HeroPurchaseScene extends TablePopupScene {

    /**
     * Requested starting tab; create maps each value to a tab key through selectKey.
     */
    public enum ShopTab {
        Heroes,
        Units,
        Equipments,
        HeroesPackage,
        Cosmetics
    }

    /**
     * Null keeps the tab panel's own starting tab, except that create may switch to heroes when
     * no combo is available.
     */
    private final ShopTab initialTab;
    private final String sourceName;

    /**
     * Batch built on the first getLoadProgress call and null before it; create, the pane builders
     * and dispose all read it, so they rely on loading having run first.
     */
    private ResourceBag loadedResources;
    /**
     * Shop data that is applied once in the constructor and again on every focus gain, before the
     * combos are rebuilt.
     */
    private DynamicIndex.Shop packageData;
    private DynamicIndex.Shop.HeroesPackage packageConfig;

    private Container<Actor> cosmeticContainer;
    private TabPanel tabs;
    private Table comboTable;

    /**
     * Stays null unless create adds the hero package tab, which is why refreshHeroPackageView and
     * flashSelectionErrors check it first.
     */
    private HeroPackageGrid heroPackageView = null;

    private ControllerListener controllerListener;
    private Drawable panelBackground;
    private Drawable iconDrawable;
    /**
     * Rebuilds the selected-heroes summary from the grid's current selection; set in
     * buildHeroPackagesPane and run on grid changes and after refreshes.
     */
    private Runnable refreshTask = null;

    /**
     * Index of the combo page on show. Kept across rebuilds in buildComboSelector so onFocusGained does
     * not jump back to the first combo.
     */
    private int comboIndex;

    /**
     * One blocking screen shared by the hero package and cosmetic purchases; each success or
     * failure callback closes it.
     */
    final com.talvovex.slark.scenes.basic.LoadingScene waitingScreen = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.connecting);

    public HeroPurchaseScene(ShopTab initialTab, String sourceName) {
        super(GameConfig.scaledWidth * 0.95f, GameConfig.scaledHeight * 0.84f, false);
        this.initialTab = initialTab;
        this.sourceName = sourceName;

        packageData = Game.dynamicData.shop;
        packageData.apply();
        // Holds the same object that buildPackagePurchaseTable and buildSelectedHeroes fetch again
        // from Game.dynamicData.
        packageConfig = Game.dynamicData.shop.heroesPackage;
        comboIndex = 0;
    }

    public HeroPurchaseScene(ShopTab initialTab) {
        this(initialTab, null);
    }

    public HeroPurchaseScene() {
        this(null, null);
    }

    @Override
    public float getEnterDuration() {
        return 0;
    }

    @Override
    public float getExitDuration() {
        super.onFocusLost();
        return 0;
    }

    @Override
    public void create() {
        super.create();

        // The 10-pixel borders on each side stay unscaled when the price box behind each cosmetic
        // stretches.
        panelBackground = new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.commonMissionBg, TextureRegion.class), 10, 10, 10, 10));
        iconDrawable = new TextureRegionDrawable(bagReader.load(Game.services.commonCosmeticIcon, TextureRegion.class));

        // Background
        Image background = new Image(bagReader.load(Toast2.currentCampaignBackground(), TextureRegion.class));
        background.setFillParent(true);
        background.setScaling(Scaling.fill);
        stage.addActor(background);
        // Added to the stage directly and pushed behind the popup table, so it fills the whole
        // screen rather than the popup's 95% by 84% area.
        background.toBack();

        // Position
        table.moveBy(0, -25);
        table.top();

        (tabs = new TabPanel(TabPanel.TabType.Shop, navigator)).padTop(10);

        // Combo tab
        comboTable = Game.uiController.createTable();
        // Empty at this point; buildComboSelector fills it on each focus gain.
        tabs.addButton(Game.tModel.comboes, comboTable);

        // Hero tab
        tabs.addButton(Game.tModel.heroes, buildHeroesPane());

        // Unit tab
        tabs.addButton(Game.tModel.units, buildUnitsPane());

        // Hero package tab
        if (!hasBoughtHeroPackage() && countAvailableHeroes() >= packageConfig.numHeroesToChoose.reveal() || GameConfig.isDebugLogging) {
            tabs.addButton(Game.tModel.heroes_packages, buildHeroPackagesPane());
        }

        // Cosmetic shop
        cosmeticContainer = new Container<Actor>(buildCosmeticsPane()).fill();
        tabs.addButton(Game.tModel.cosmetic_shop, cosmeticContainer);

        // Tab changed event
        tabs.setPageListener(new PageSwitcher.PageListener() {
            @Override
            public void onPageShown(PageSwitcher.Page page) {
            }

            @Override
            public void onPageChanged(PageSwitcher.Page from, PageSwitcher.Page to) {
                // Pages are matched by their display name, so the package view refreshes with the
                // current bought state whenever it is shown.
                if (to.name.equals(Game.tModel.heroes_packages)) {
                    refreshHeroPackageView(hasBoughtHeroPackage());
                }
            }
        });

        // Add tab panel
        table.add(tabs).top().left().expand().fill();

        // Select desired tab
        // With no initial tab, heroes is shown when no combo is available, so an empty combo tab
        // is not the first thing shown.
        if (initialTab == null && ShopComboUtils.countAvailableCombos() == 0)
            tabs.selectKey(Game.tModel.heroes);
        // An explicit tab choice overrides the combo check above.
        if (initialTab != null)
            switch (initialTab) {
            case Cosmetics:
                tabs.selectKey(Game.tModel.cosmetic_shop);
                break;
            case Heroes:
                tabs.selectKey(Game.tModel.heroes);
                break;
            case HeroesPackage:
                tabs.selectKey(Game.tModel.heroes_packages);
                break;
            case Units:
                tabs.selectKey(Game.tModel.units);
                break;
            case Equipments:
                tabs.selectKey(Game.tModel.equipments);
                break;
            default:
                if (ShopComboUtils.countAvailableCombos() == 0)
                    tabs.selectKey(Game.tModel.heroes);
                break;
            }
        // Puts controller focus on the first child of the tab content so navigation has a starting
        // point.
        navigator.focusActor(tabs.getContent().getChildren().first());

        // Log
        AnalyticsLogger.logPendingSync();
    }

    private ScrollPane buildHeroesPane() {
        // Heroes and units share ItemListTable and differ only in the item type; sourceName is
        // passed through withStage.
        ItemListTable table = new ItemListTable(packageData, ItemListTable.ItemType.Hero,
                this.width, navigator).withResources(loadedResources, sceneResources).withStage(stage, sourceName).buildLayout();
        return Game.uiController.createFadeScrollPane(true, table);
    }

    private ScrollPane buildUnitsPane() {
        ItemListTable table = new ItemListTable(packageData, ItemListTable.ItemType.Unit,
                this.width, navigator).withResources(loadedResources, sceneResources).withStage(stage, sourceName).buildLayout();
        return Game.uiController.createFadeScrollPane(true, table);
    }

    private Actor buildHeroPackagesPane() {
        Image bg = new Image(new TextureRegionDrawable(bagReader.load(Game.services.shopKhungToHeroesPackage, TextureRegion.class)));
        Table tab = new Table();
        tab.top();

        DynamicIndex.Shop.HeroesPackage p = Game.dynamicData.shop.heroesPackage;
        // Builds the selectable grid of package candidates, with the number to choose taken from
        // packageConfig.
        this.heroPackageView = new HeroPackageGrid(p.heroesToChoose, 165, packageConfig.numHeroesToChoose, navigator).setResources(loadedResources, sceneResources);

        // Starts with no selection, showing only empty slots until refreshTask swaps in a rebuilt
        // table.
        final Container<Table> selectedHeroes = new Container<Table>(buildSelectedHeroes(null));
        selectedHeroes.fill();

        refreshTask = new Runnable() {

            @Override
            public void run() {
                selectedHeroes.setActor(buildSelectedHeroes(heroPackageView.getSelectedItems()));
            }
        };

        // Each change to the grid's selection rebuilds the summary below it.
        heroPackageView.setOnChange(refreshTask);

        // The grid spans both columns on the first row; the second row puts the summary on the
        // left and the buy button on the right.
        tab.add(Game.uiController.createFadeScrollPane(true, heroPackageView)).expand().pad(47, 25, 0, 25).height(250).fill().top().colspan(2).row();
        tab.add(selectedHeroes).padLeft(25).padBottom(5).width(355).fill();
        tab.add(buildPackagePurchaseTable()).padTop(5).padLeft(20).padRight(25).padBottom(5).expand().fill();

        Stack stack = new Stack();
        // The frame image is added first so it sits behind the layout table.
        stack.add(bg);
        stack.add(tab);
        return stack;
    }

    private Table buildPackagePurchaseTable() {
        DynamicIndex.Shop.HeroesPackage p = Game.dynamicData.shop.heroesPackage;
        Button popup = Game.uiController.createButton(
                bagReader.load(Game.services.ramadanBuy, TextureRegion.class),
                bagReader.load(Game.services.ramadanBuyDown, TextureRegion.class)
                );

        // Created once for this button and reused for every attempt made with it.
        final PaymentCallback callback = new PaymentCallback(Game.core) {
            @Override
            protected void execute() {
                // Clean
                if (waitingScreen != null)
                    waitingScreen.close();

                if (success) {
                    // Push reward effect scene
                    DynamicIndex.Hero[] selected = heroPackageView.getSelectedItems();
                    String[] selectedIds = new String[selected.length];
                    for (int i = 0; i < selected.length; i++) {
                        selectedIds[i] = selected[i].lid;
                    }
                    PurchaseGranter.grantHeroesPackage(selectedIds, productId);
                    ArrayList<DynamicIndex.CommonEntry> entries = new ArrayList<DynamicIndex.CommonEntry>();
                    for (DynamicIndex.Hero item : selected)
                        entries.add(item);
                    Game.sceneManager.pushScene(new RewardEffectScene(entries));

                    // Refresh the package view
                    refreshHeroPackageView(hasBoughtHeroPackage());
                } else {
                    GameCommonUtil.showPurchaseFailure(error);
                }
            }
        };

        // Popup
        popup.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor a) {
                // Sends the package id and normal price; purchaseHeroes first checks that enough
                // heroes are selected.
                purchaseHeroes(p.lid, p.normalPrice, callback);
            }
        });
        navigator.addFocusable(popup);

        // Popup text
        String text;
        // Prefers the store's localized price for the package id, using its first entry; if the
        // query returns null, the dollar cheap price is converted for the player's language.
        ArrayList<String> strings = Game.sessionApi.queryLocalPrices(new String[] { p.lid });
        if (strings != null) {
            text = strings.get(0);
        } else {
            text = Game.sessionApi.language.convertFromDollar(p.cheapPrice.reveal());
        }
        popup.add(
                Game.uiController.createSmallLabel(text)
                ).center();

        Table ptab = Game.uiController.createTable();
        ptab.add(popup).width(250).height(110).padBottom(5).expand().center();
        return ptab;
    }

    /**
     * With null, every slot is empty and the count reads zero; e.g. 2 selected of 3 gives two hero
     * slots followed by one empty slot.
     */
    private Table buildSelectedHeroes(DynamicIndex.Hero[] selected) {
        DynamicIndex.Shop.HeroesPackage p = Game.dynamicData.shop.heroesPackage;
        Table tab = Game.uiController.createTable();
        tab.add(Game.uiController.createNormalLabel(
                Game.tModel.heroes_package_num_heroes_selected(selected != null ? selected.length : 0)
                )).colspan(p.numHeroesToChoose.reveal()).row();
        for (int i = 0; i < p.numHeroesToChoose.reveal(); i++) {
            Actor actor = null;
            if (selected != null && i < selected.length) {
                actor = Game.uiController.createSlotTable(loadedResources, selected[i], null, null);
            } else {
                actor = Game.uiController.createSlotTable(loadedResources, null, null);
            }
            tab.add(actor).size(70).top().expand();
        }
        return tab;
    }

    private Actor buildCosmeticsPane() {
        Table tab = new Table();
        DynamicIndex.CosmeticShop shop = Game.dynamicData.cosmeticShop;
        shop.save();
        // No row is ever ended, so all cosmetic items sit side by side in one row inside the
        // scroll pane.
        for (DynamicIndex.CosmeticShop.CosmeticShopItem item : shop.items) {
            tab.add(new Container<Actor>(buildCosmeticItem(item)).fill().pad(10))
                .width(250).expand().fill().space(5);
        }
        return Game.uiController.createFadeScrollPane(true, tab);
    }

    private Actor buildCosmeticItem(final DynamicIndex.CosmeticShop.CosmeticShopItem item) {
        // Parent
        Table parent = new Table();

        // Lookup price
        ArrayList<String> strings = Game.sessionApi.queryLocalPrices(new String[] { item.lid });

        // Lookup hero
        DynamicIndex.Hero hero = Game.dynamicData.heroesById.get(Game.profile.hero);

        // Lookup cosmetic
        final DynamicIndex.Cosmetic cosmetic = Game.dynamicData.cosmeticsById.get(item.cosmetic);

        // Hero
        PrototypeStack heroView = new PrototypeStack();
        parent.add(Game.uiController.createNormalLabel(cosmetic.name)).expandX().padTop(70).row();
        parent.add(heroView).expand().fill().size(150).padBottom(25).row();

        // Bottom
        Table bottom = new Table();

        // Count label with icon
        Table priceContainer = new Table();
        // Shows the item's use count next to the cosmetic icon, on the nine-patch background.
        priceContainer.add(Game.uiController.createNormalLabel(TextFormat.format(item.useCount.reveal()))).spaceRight(5);
        priceContainer.add(new Image(iconDrawable));

        Container<Table> priceContainerWrapper = new Container<Table>(priceContainer).fill();
        priceContainerWrapper.setBackground(panelBackground);
        bottom.add(priceContainerWrapper).expand().fill();

        // Detail button
        Actor detailsButton = Game.uiController.createSlotTable(loadedResources, cosmetic, null, null);
        detailsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new CosmeticDetailsScene(cosmetic, item.useCount.reveal()));
            }
        });
        navigator.addFocusable(detailsButton);
        bottom.add(detailsButton).size(44).fill().row();

        // Buy button
        final Actor buyActor;
        // Items with a cash value get a real-money button labelled with the store's localized
        // price or the dollar conversion; otherwise a ValueButton shows the in-game price.
        if (item.cash != null) {
            String text = null;
            if (strings != null) {
                text = strings.get(0);
            } else {
                text = Game.sessionApi.language.convertFromDollar(item.cash.reveal());
            }
            buyActor = Game.uiController.createTextButtonLarge(text);
        } else {
            ValueButton button = new ValueButton(null, item.price);
            buyActor = button;
        }
        bottom.add(buyActor).expand().fill().colspan(2);

        parent.add(bottom).expandX().height(100).fill();
        parent.setBackground(new TextureRegionDrawable(bagReader.load(Game.services.shopHeroBorder, TextureRegion.class)));

        // Both prototypes must be in loadedResources; getLoadProgress adds the current hero's
        // resources and each shop cosmetic's resources for this.
        heroView.apply(loadedResources.getResourceTyped(hero.effectEntity, ComponentCollectingPrototype.class));
        heroView.setOverlay(cosmetic,
                loadedResources.getResourceTyped(cosmetic.prototype, ComponentCollectingPrototype.class));

        final PaymentCallback purchaseCallback = new PaymentCallback(Game.core) {

            @Override
            protected void execute() {
                // Clean
                if (waitingScreen != null)
                    waitingScreen.close();

                if (success) {
                    Toast2.showToast(Game.tModel.purchase_success);
                    PurchaseGranter.grantCosmetic(item, productId);
                } else {
                    GameCommonUtil.showPurchaseFailure(error);
                }
            }
        };

        // Button listener
        buyActor.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // An in-game price is checked first and granted directly, with a toast only when
                // tryGrantCosmetic returns true; only items without a price reach the cash branch.
                if (item.price != null) {
                    if (PurchaseGranter.tryGrantCosmetic(item)) {
                        Toast2.showToast(Game.tModel.purchase_success);
                    }
                } else if (item.cash != null) {
                    // When this flag is set, the callback is completed as a success at once and
                    // the purchase API is never called.
                    if (GameConfig.isRewardClaimed) {
                        purchaseCallback.success = true;
                        purchaseCallback.complete();
                    } else {
                        // Push blocking screen
                        Game.sceneManager.pushScene(waitingScreen);

                        Game.sessionApi.purchase(item.lid, item.cash.reveal(), purchaseCallback);
                    }
                }
            }
        });
        navigator.addFocusable(buyActor);

        return parent;
    }

    /**
     * Starts from the candidate count and subtracts each hero the player already owns, e.g. 6
     * candidates with 2 owned returns 4.
     */
    private int countAvailableHeroes() {
        int heroNotOwned = packageConfig.heroesToChoose.length;
        for (int i = 0; i < packageConfig.heroesToChoose.length; i++) {
            if (RewardUtils.hasHero(packageConfig.heroesToChoose[i])) {
                heroNotOwned -= 1;
            }
        }
        return heroNotOwned;
    }

    private void flashSelectionErrors() {
        if (heroPackageView != null) {
            // Every visible grid button gets an ActorFocusGroup on the stage; this is the cue
            // shown when too few heroes are chosen.
            ArrayList<Button> invalidButtons = heroPackageView.getVisibleButtons();
            for (int i = 0; i < invalidButtons.size(); i++) {
                new ActorFocusGroup(stage, invalidButtons.get(i), false);
            }
        }
    }

    /**
     * Any recorded bought package hero counts, so one purchase hides the package tab on later
     * visits.
     */
    private boolean hasBoughtHeroPackage() {
        return Game.profile.boughtHeroesInHeroesPackage.size() > 0;
    }

    private void purchaseHeroes(final String productId, final SimpleSecureFloat cost, final PaymentCallback callback) {
        // Needs at least numHeroesToChoose selected; fewer gives a toast naming the required
        // count, followed by the cue on the grid buttons.
        if (heroPackageView.getSelectedItems().length >= packageConfig.numHeroesToChoose.reveal()) {
            if (GameConfig.isRewardClaimed) {
                callback.success = true;
                callback.complete();
            } else {
                // Save selected heroes
                saveBoughtHeroes(heroPackageView.getSelectedItems());

                // Push blocking screen
                Game.sceneManager.pushScene(waitingScreen);

                Game.sessionApi.purchase(productId, cost.reveal(), callback);
            }
        } else {
            Toast2.showToast(Game.tModel.please_select_num_heroes(packageConfig.numHeroesToChoose.reveal()));
            flashSelectionErrors();
        }
    }

    /**
     * Rebuilds the combo tab from scratch, using only combos that are available right now and
     * keeping comboIndex where it can.
     */
    private void buildComboSelector() {
        final PageSwitcher pageSwitcher = new PageSwitcher();
        final Button prev;
        final Button next;
        int numAvailableCombo = 0;
        for (DynamicIndex.Shop.ShopCombo combo : Game.dynamicData.shop.combos) {
            if (ShopComboUtils.isComboAvailable(combo)) {
                String sayText =  "";
                if (combo.offerSays != null && combo.offerSays.length > 0)
                    sayText = combo.offerSays[0];
                pageSwitcher.addPage(combo.lid,
                        ShopComboUtils.buildComboView(navigator, sceneResources, loadedResources, combo.lid, sayText));
                numAvailableCombo += 1;
            }
        }
        if (numAvailableCombo > 0) {
            // The clamp keeps the saved page valid when combos drop out, e.g. index 3 with only 2
            // combos left becomes 1.
            comboIndex = MathUtils.clamp(comboIndex, 0, numAvailableCombo - 1);
            pageSwitcher.showPageAt(comboIndex);
        } else {
            comboIndex = 0;
        }

        // Add elements
        comboTable.clearChildren();
        if (numAvailableCombo > 0) {
            prev = Game.uiController.createButton(Game.uiController.getButtonStyleIconB());
            next = Game.uiController.createButton(Game.uiController.getButtonStyleIconB());
            // Transform must be on for the scale to draw; flipping X around origin 35, half the
            // 70-pixel width, turns the same icon into a right arrow in place.
            next.setTransform(true);
            next.setOrigin(35, 0);
            next.setScaleX(-1);

            // The negative padding pulls the arrows outward over the page area.
            comboTable.add(prev).size(70, 100).padLeft(-60);
            comboTable.add(pageSwitcher).expand().size(ShopComboUtils.ITEM_WIDTH * 0.98f, ShopComboUtils.ITEM_HEIGHT * 0.98f);
            comboTable.add(next).size(70, 100).padRight(-50);

            // Force order
            prev.toFront();
            next.toFront();
            prev.setVisible(!pageSwitcher.isFirst());
            next.setVisible(!pageSwitcher.isLast());

            // Listener
            prev.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor a) {
                    pageSwitcher.previous();
                    prev.setVisible(!pageSwitcher.isFirst());
                    next.setVisible(!pageSwitcher.isLast());
                    // comboIndex follows the switcher by one step, because each arrow is hidden at
                    // the end it cannot move past.
                    comboIndex -= 1;
                }
            });
            navigator.addFocusable(prev);

            next.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor a) {
                    pageSwitcher.next();
                    prev.setVisible(!pageSwitcher.isFirst());
                    next.setVisible(!pageSwitcher.isLast());
                    comboIndex += 1;
                }
            });
            navigator.addFocusable(next);
        } else {
            // Shown in place of the arrows and pages when no combo is available.
            Label title = Game.uiController.createNormalLabel(Game.tModel.shop_combo_is_not_available, 1, true);
            comboTable.add(title).expand().fill(0.8f, 0);
        }
    }

    private void refreshHeroPackageView(boolean bought) {
        if (heroPackageView != null && refreshTask != null) {
            // Debug logging always passes false, so the grid stays as if the package were
            // unbought; the summary is then rebuilt from the refreshed selection.
            heroPackageView.refresh(bought && !GameConfig.isDebugLogging);
            refreshTask.run();
        }
    }

    private void saveBoughtHeroes(DynamicIndex.Hero[] selected) {
        // Cleared first so the list holds only the latest selection, one lid for each selected
        // hero.
        Game.profile.boughtHeroesInHeroesPackageFailed.clear();
        for (int i = 0; i < selected.length; i++) {
            Game.profile.boughtHeroesInHeroesPackageFailed.add(selected[i].lid);
        }
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();

        // Remove controller listener
        if (controllerListener != null) {
            Game.inputController.unregisterListener(controllerListener);
            controllerListener = null;
        }
    }

    @Override
    public void onExit() {
        super.onExit();

        // Saves the profile on exit, covering changes made by the purchase flows.
        Game.profileStore.save();
    }

    @Override
    public float getLoadProgress(boolean init) {
        // On the first call, init builds one pointer group with battle assets, the current hero,
        // every shop cosmetic and the available combos; each call then advances the batch and
        // returns its progress.
        if (init) {
            PointerGroup pointers = new PointerGroup();
            ResourceCollector.addBattleResources(pointers, packageData);
            ResourceCollector.addHeroResources(pointers,
                    Game.dynamicData.heroesById.get(Game.profile.hero), true);
            DynamicIndex.CosmeticShop cosmeticShop = Game.dynamicData.cosmeticShop;
            for (DynamicIndex.CosmeticShop.CosmeticShopItem item : cosmeticShop.items) {
                ResourceCollector.addProductResourcesWithFlag(pointers,
                        Game.dynamicData.cosmeticsById.get(item.cosmetic), false);
            }
            pointers.addGroup(ShopComboUtils.collectAvailableResources());
            loadedResources = Game.sharedResources.batchOf(pointers);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        // The LoadingScene named here resolves in this package, separate from the
        // basic.LoadingScene used as the waiting screen.
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // Adds this scene's fixed textures to the base bag, covering what create and the builders
        // load through bagReader.
        ResourceBag result = super.getResources();
        PointerGroup set = new PointerGroup();
        set.addPointer(Toast2.currentCampaignBackground());
        set.addPointer(Game.services.shopHeroBorder);
        set.addPointer(Game.services.shopHeroBorderSmall);
        set.addPointer(Game.services.shopBtnDetailOn);
        set.addPointer(Game.services.shopBtnDetailOff);
        set.addPointer(Game.services.shopXLine);
        set.addPointer(Game.services.shopOldPrice);
        set.addPointers(new ResourcePointer[] {
                Game.services.shopKhungToHeroesPackage,
                Game.services.shopMuiTen });
        set.addPointer(Game.services.commonMissionBg);
        set.addPointer(Game.services.commonCosmeticIcon);
        set.addPointers(new ResourcePointer[] {
                Game.services.ramadanBuy,
                Game.services.ramadanBuyDown,
                Game.services.ramadanBuyDisable });
        set.addGroup(ShopComboUtils.collectAllComboResources());
        Game.resources.addGroupToBatch(result, set);
        return result;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress ran with init, because loadedResources is null otherwise.
        loadedResources.dispose();

        // Remove controller listener, which onFocusLost does not get to when the scene is replaced
        if (controllerListener != null) {
            Game.inputController.unregisterListener(controllerListener);
            controllerListener = null;
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Game.hudView.leftPanel.hideElements();

        // Update all shops
        Game.dynamicData.cosmeticShop.save();
        packageData.apply();

        // Build combo section
        buildComboSelector();

        // Reload ads
        AdHelper.reloadAds();

        // Bind controller navigation
        controllerListener = GameCommonUtil.bindControllerNavigation(tabs, navigator);
    }

    @Override
    public boolean handleBack() {
        // Back replaces the scene with the main menu instead of popping it, and returning true
        // reports the press as handled.
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }
}
