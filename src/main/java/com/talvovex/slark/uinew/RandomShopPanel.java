/*
 * Shows a randomly rolled shop of heroes, units, equipment and cosmetic items as priced buy
 * buttons in a scrolling grid, with a paid manual refresh and a timed automatic refresh. fetchShop
 * syncs with the server time and, once refreshInterval seconds have passed since refreshClock,
 * calls rollItems to draw new ids into the id lists the caller passed in. loadCurrentItems then
 * resolves those ids into entries, and buildButtons turns them into buttons priced by calcPrice
 * for the chosen ShopType. Purchases are handed to PurchaseHandler. setItems and
 * setLimitedItemsFiltered add the cosmetic and limited pools, and each starts a new fetchShop, so
 * those pools take part in the roll that sync may make.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment2;
import com.talvovex.slark.dynamic.DynamicIndex.Guild;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.GachaCollectionScene;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lays itself out as a Table: a header row with the refresh button, the countdown and either a
 * collection button or a divider, then a second row whose container holds the scrolling item grid.
 */
public class RandomShopPanel extends Table {

    // ==================================================
    public interface PurchaseHandler {
        /**
         * Returning true is the only case in which the button is disabled and the item may be
         * hidden or dropped from its id list. The count argument receives the price computed by
         * calcPrice, not a quantity.
         */
        boolean onPurchase(DynamicIndex.CommonEntry item, int count);
    }

    // ==================================================
    public enum ShopType {
        /**
         * Selects both the button class built in buildButtons and the price formula in calcPrice;
         * each switch covers all five values and throws in its default branch.
         */
        HireWithTickets, BuyWithAdPoint, BuyWithGuildPoint, BuyWithPvPoint, BuyWithGaPoint
    }

    // ==================================================
    private HashMap<String, Guild.CosmeticGuildShopItem> itemInfoMap;
    /**
     * Rolled cosmetic ids; the list object comes from setItems and rollItems clears and refills it
     * in place.
     */
    private ArrayList<String> itemIds;
    /**
     * Runs at the end of every rollItems, after the id lists hold the new roll but before
     * loadCurrentItems has rebuilt currentItems.
     */
    private Runnable refreshCallback;
    /**
     * Upper bound on entries taken per roll; entries skipped for being hidden or owned do not
     * count toward it.
     */
    private final int maxItems;
    private final ShopType shopType;
    /**
     * When true, heroes and units the player already owns can still be rolled and displayed.
     */
    private final boolean ignoreRestrictions;
    private final boolean removeOnPurchase;
    private final boolean logMissingItems;
    /**
     * Multiplier on PriceData-based prices; the product is rounded up and floored at 1. Cosmetic
     * prices ignore it.
     */
    private final float priceScale;
    /**
     * Hero, unit and equipment pools resolved from name arrays in the constructor; a null pool
     * means that category never enters a roll.
     */
    private final Hero[] unitItems;
    private final UnitData[] equipItems;
    private final Equipment[] skillItems;
    /**
     * Interval in seconds, compared against whole seconds elapsed since refreshClock.
     */
    private final SimpleSecureInt refreshInterval;
    /**
     * Manual refresh cost ladder, indexed by how many manual refreshes this panel has done and
     * clamped to its last entry. It must hold at least one element because the constructor reads
     * index 0.
     */
    private final SimpleSecureInt[] refreshCosts;
    /**
     * The caller's lists, cleared and filled in place by rollItems, so the caller sees each roll.
     * A null list disables its category.
     */
    private final ArrayList<String> unitIds;
    private final ArrayList<String> equipIds;
    private final ArrayList<String> skillIds;
    /**
     * Server time in milliseconds of the last automatic roll; only the timed path in fetchShop
     * updates it.
     */
    private final SecureLong refreshClock;
    private final ResourceBag skin;
    private final TaskExecutor server;
    private final PurchaseHandler purchaseHandler;
    /**
     * Lids excluded from later rolls; the grid already shown is not changed when an id is added.
     */
    private final ArrayList<String> hiddenIds;
    /**
     * Entries currently displayed, in grid order; rebuilt only by loadCurrentItems.
     */
    private final ArrayList<CommonEntry> currentItems;
    private final UnitGrid<CommonEntry> itemGrid;
    private final TimerLabel refreshCountdown;
    private final ValueButton refreshButton;
    private final Table contentTable;
    private Container<Actor> container;
    private FocusNavigator navigator = null;
    private boolean scrollToFirst = false;
    /**
     * Button of the first grid entry, used for focus when scrollToFirst is set; an empty grid
     * leaves the earlier value in place.
     */
    private Actor firstButton;
    /**
     * Extra equipment pool placed at the front of each roll; set through setLimitedItemsFiltered.
     */
    private Equipment[] limitedItems;
    /**
     * Number of limited items forced into every roll; zero switches to the owned-only path when
     * limitFiltered is set.
     */
    private int limitCount;
    private boolean limitFiltered;
    /**
     * How many owned limited items the last filtered roll placed; loadCurrentItems uses it when
     * limitCount is zero.
     */
    private int selectedCount;
    /**
     * Cosmetic pool resolved from itemInfoMap keys; only non-null after setItems.
     */
    private DynamicIndex.Cosmetic[] mapItems;
    private boolean showCollection = false;

    // ==================================================
    public RandomShopPanel(int rowCount, int maxItems, ShopType shopType,
            boolean ignoreRestrictions, boolean removeOnPurchase,
            boolean logMissingItems, float priceScale, String[] unitNames,
            String[] unitEquipmentNames, String[] equipmentNames,
            SimpleSecureInt refreshInterval, SimpleSecureInt[] refreshCosts,

            ArrayList<String> unitIds, ArrayList<String> equipIds,
            ArrayList<String> skillIds,

            SecureLong refreshClock, ResourceBag skin, TaskExecutor server,
            PurchaseHandler purchaseHandler, FocusNavigator navigator) {

        // Chains to the full constructor with scrollToFirst false, showCollection false and
        // createPanel true, so the shop fetch starts at once.
        this(rowCount, maxItems, shopType, ignoreRestrictions,
                removeOnPurchase, logMissingItems, priceScale, unitNames,
                unitEquipmentNames, equipmentNames, refreshInterval,
                refreshCosts, unitIds, equipIds, skillIds, refreshClock, skin,
                server, purchaseHandler, navigator, false, false, true);
    }

    // ==================================================
    public RandomShopPanel(int rowCount, int maxItems, ShopType shopType,
            boolean ignoreRestrictions, boolean removeOnPurchase,
            boolean logMissingItems, float priceScale, String[] unitNames,
            String[] unitEquipmentNames, String[] equipmentNames,
            SimpleSecureInt refreshInterval, SimpleSecureInt[] refreshCosts,

            ArrayList<String> unitIds, ArrayList<String> equipIds,
            ArrayList<String> skillIds,

            SecureLong refreshClock, ResourceBag skin, TaskExecutor server,
            PurchaseHandler purchaseHandler, FocusNavigator navigator,
            boolean scrollToFirst) {

        // Same as the full constructor with showCollection false and createPanel true.
        this(rowCount, maxItems, shopType, ignoreRestrictions,
                removeOnPurchase, logMissingItems, priceScale, unitNames,
                unitEquipmentNames, equipmentNames, refreshInterval,
                refreshCosts, unitIds, equipIds, skillIds, refreshClock, skin,
                server, purchaseHandler, navigator, scrollToFirst, false, true);
    }

    // ==================================================
    public RandomShopPanel(int rowCount, int maxItems, ShopType shopType,
            boolean ignoreRestrictions, boolean removeOnPurchase,
            boolean logMissingItems, float priceScale, String[] unitNames,
            String[] unitEquipmentNames, String[] equipmentNames,
            SimpleSecureInt refreshInterval, SimpleSecureInt[] refreshCosts,

            ArrayList<String> unitIds, ArrayList<String> equipIds,
            ArrayList<String> skillIds,

            SecureLong refreshClock, ResourceBag skin, TaskExecutor server,
            PurchaseHandler purchaseHandler, FocusNavigator navigator,
            boolean scrollToFirst, boolean showCollection, boolean createPanel) {

        this.maxItems = maxItems;
        this.shopType = shopType;
        this.ignoreRestrictions = ignoreRestrictions;
        this.removeOnPurchase = removeOnPurchase;
        this.logMissingItems = logMissingItems;
        this.priceScale = priceScale;

        // Each name array is optional; null leaves the matching pool null, which rollItems and
        // loadCurrentItems treat as an empty category.
        if (unitNames != null) {
            this.unitItems = GameDataUtils.toUnitArrayFromNames(unitNames);
        } else {
            this.unitItems = null;
        }

        if (unitEquipmentNames != null) {
            this.equipItems = GameDataUtils
                    .toUnitArrayFromStringArray(unitEquipmentNames);
        } else {
            this.equipItems = null;
        }

        if (equipmentNames != null) {
            this.skillItems = GameDataUtils.toItemArray(equipmentNames);
        } else {
            this.skillItems = null;
        }

        this.refreshInterval = refreshInterval;
        this.refreshCosts = refreshCosts;
        this.unitIds = unitIds;
        this.equipIds = equipIds;
        this.skillIds = skillIds;
        this.refreshClock = refreshClock;
        this.skin = skin;
        this.server = server;
        this.purchaseHandler = purchaseHandler;
        this.navigator = navigator;
        this.scrollToFirst = scrollToFirst;
        this.showCollection = showCollection;

        this.hiddenIds = new ArrayList<String>();
        this.currentItems = new ArrayList<CommonEntry>();
        this.itemGrid = new UnitGrid<CommonEntry>(false, false, navigator);
        this.itemGrid.setAlignment(Align.center);
        this.itemGrid.setItemSize(96.0f);
        // Spreads maxItems over rowCount rows, rounding columns up: maxItems 8 and rowCount 3 give
        // ceil(2.67) = 3 columns.
        this.itemGrid.setColumns(MathUtils.ceil((float) maxItems / rowCount));

        // Local counter captured by the refresh listener; it starts at 0 for each new panel and
        // only grows with successful manual refreshes.
        final AtomicInteger refreshIndex = new AtomicInteger(0);
        this.refreshCountdown = new TimerLabel(
                Game.tModel.auto_refresh_after_space);
        // Shows the first refresh cost, refreshCosts[0], before any refresh has been made.
        this.refreshButton = new ValueButton(Game.tModel.refresh_now, 0,
                refreshCosts[refreshIndex.get()].reveal(),
                ValueButton.LayoutMode.Upgrade);

        // Disable refresh until we have loaded shop from server
        this.refreshButton.setDisabled(true);

        this.contentTable = Game.uiController.createTable();

        // The scroll pane sits inside container so that setPad and setBackground act around the
        // scrolling content rather than the header row.
        AutoScrollPane pane = Game.uiController.createFadeScrollPane(true, contentTable);
        this.container = new Container<Actor>(pane).fill();

        add(refreshButton).left();
        add(refreshCountdown).left().spaceLeft(5);

        // The third header cell is either a button that opens the collection scene or a thin
        // divider line filling the remaining width.
        if (this.showCollection) {

            Actor collectButton = Game.uiController
                    .createTextButton(Game.tModel.collection);
            collectButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new GachaCollectionScene());
                }
            });

            add(collectButton).expandX().right().padRight(10);

            registerActor(collectButton);

        } else {
            final float tint = 0.1f;
            add(createDivider(255f, 255f, 255f, tint))
                    .height(2).expandX().fillX().padRight(10).spaceLeft(10);
        }

        row().spaceTop(0);
        // Spans all three header cells so the grid area takes the full panel width below the
        // header.
        RandomShopPanel.this.add(container).expand().fill().colspan(3).pad(5);

        refreshButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Clamping keeps the last cost once the ladder is exhausted: with costs {10, 20,
                // 50}, refreshes cost 10, 20, 50, 50, and so on.
                int index = MathUtils.clamp(refreshIndex.get(), 0,
                        RandomShopPanel.this.refreshCosts.length - 1);
                final int cost = RandomShopPanel.this.refreshCosts[index]
                        .reveal();
                // Nothing changes when the cost cannot be afforded: no roll, no counter step, no
                // log.
                boolean success = CostUtils.canAffordGoldGems(0, cost);
                if (success) {
                    // The order matters: rollItems writes the id lists, loadCurrentItems reads
                    // them into currentItems, and buildButtons draws from currentItems, so a
                    // different order would show the previous roll. This manual path leaves
                    // refreshClock and the countdown untouched.
                    rollItems();
                    loadCurrentItems();
                    buildButtons();
                    if (RandomShopPanel.this.scrollToFirst) {
                        focusActor(firstButton);
                    }
                    // Advances to the next step of the cost ladder and shows that cost on the
                    // button for the next press.
                    refreshIndex.incrementAndGet();
                    index = MathUtils.clamp(refreshIndex.get(), 0,
                            RandomShopPanel.this.refreshCosts.length - 1);
                    refreshButton.setSecondValue(RandomShopPanel.this.refreshCosts[index]
                            .reveal());

                    AnalyticsLogger.logRandomShopRefresh(cost);

                    Game.profile.increaseSaveCount(100);
                }
            }
        });

        registerActor(refreshButton);

        // With createPanel false nothing is fetched here; the first fetchShop comes from setItems
        // or setLimitedItemsFiltered.
        if (createPanel) {
            fetchShop();
        }
    }

    /**
     * Picks the id list by runtime type of the entry; cosmetics and other types are never removed
     * and return false.
     */
    private boolean removeItem(CommonEntry remove) {
        if (remove instanceof Hero) {
            return removeId(unitIds, remove.lid);
        } else if (remove instanceof UnitData) {
            return removeId(equipIds, remove.lid);
        } else if (remove instanceof Equipment) {
            return removeId(skillIds, remove.lid);
        }
        return false;
    }

    /**
     * Removes only the first matching id. A null list returns false, and lid must be non-null
     * because equals is called on it.
     */
    private boolean removeId(ArrayList<String> list, String lid) {
        if (list != null) {
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
                String cid = iter.next();
                if (lid.equals(cid)) {
                    iter.remove();
                    return true;
                }
            }
        }
        return false;
    }

    // ==================================================
    private void rollItems() {
        // Every list is cleared first, so a category whose pool is null still ends up empty rather
        // than keeping old ids.
        if (unitIds != null) {
            unitIds.clear();
        }
        if (equipIds != null) {
            equipIds.clear();
        }
        if (skillIds != null) {
            skillIds.clear();
        }
        if (itemIds != null) {
            itemIds.clear();
        }

        // Build the list of all available items
        ArrayList<CommonEntry> available = new ArrayList<CommonEntry>();
        // A category joins the pool only when both its entries and its id list exist, since taken
        // entries are written into that list. The whole pool is then shuffled before limited items
        // are added.
        if (unitItems != null && unitIds != null) {
            Collections.addAll(available, unitItems);
        }
        if (equipItems != null && equipIds != null) {
            Collections.addAll(available, equipItems);
        }
        if (skillItems != null && skillIds != null) {
            Collections.addAll(available, skillItems);
        }
        if (mapItems != null) {
            Collections.addAll(available, mapItems);
        }

        // Shuffle all items
        Collections.shuffle(available);

        // Pick some of the limited items
        if (limitedItems != null) {
            // Limited items are inserted at index 0 after the shuffle, so they sit at the front
            // and are taken before the shuffled pool. This branch reads limitCount entries from
            // the shuffled copy, so limitCount may not exceed limitedItems.length.
            boolean done = (limitCount != 0);
            if (done) {
                // Pick limitCount random limited items
                ArrayList<Equipment> temp = new ArrayList<Equipment>(
                        Arrays.asList(limitedItems));
                Collections.shuffle(temp);
                for (int i = 0; i < limitCount; ++i) {
                    Equipment item = temp.get(i);
                    available.add(0, item);
                }
            } else {
                // Only add owned limited items
                if (limitFiltered) {
                    selectedCount = 0;
                    ArrayList<Equipment> temp = new ArrayList<Equipment>(
                            Arrays.asList(limitedItems));
                    Collections.shuffle(temp);
                    for (int i = 0; i < limitedItems.length; ++i) {
                        // Check owned limited items
                        Equipment item = temp.get(i);
                        if (RewardUtils.hasEquipmentOwned(item.lid)) {
                            available.add(0, temp.get(i));
                            ++selectedCount;
                        }
                    }
                }
            }
        }

        // Scans the pool front to back until maxItems entries are taken or the pool is exhausted.
        int numTaken = 0;
        int numAvailable = available.size();

        // Split available items into their id lists
        for (int i = 0; numTaken < maxItems && i < numAvailable; ++i) {
            CommonEntry entry = available.get(i);

            // Hidden ids are skipped without counting toward maxItems.
            if (hiddenIds.contains(entry.lid)) {
                continue;
            }

            // Owned heroes, and units for which ownsUnit is true, are skipped unless
            // ignoreRestrictions is set. A skipped entry does not count toward maxItems, so the
            // loop keeps scanning until maxItems are taken or the pool runs out.
            if (entry instanceof Hero) {
                if (ignoreRestrictions || !RewardUtils.hasHero(entry.lid)) {
                    unitIds.add(entry.lid);
                } else {
                    continue;
                }
            } else if (entry instanceof UnitData) {
                if (ignoreRestrictions
                        || !RewardUtils.ownsUnit(entry.lid)) {
                    equipIds.add(entry.lid);
                } else {
                    continue;
                }
            } else if (entry instanceof Equipment) {
                // Equipment, including limited items, has no ownership check and is always taken
                // when reached.
                skillIds.add(entry.lid);
            } else if (entry instanceof Cosmetic) {
                itemIds.add(entry.lid);
            } else {
                // Entries of any other type are skipped and not counted.
                continue;
            }

            ++numTaken;
        }

        if (this.refreshCallback != null) {
            this.refreshCallback.run();
        }
    }

    // ==================================================
    private void buildButtons() {
        // Convert to array
        final CommonEntry[] items = new CommonEntry[currentItems.size()];
        // Builds one button per displayed entry in the same order as currentItems, so items[i] and
        // actors[i] stay paired for the grid.
        currentItems.toArray(items);

        // Build item actors
        final int numItems = currentItems.size();
        final Actor[] actors = new Actor[numItems];
        for (int i = 0; i < numItems; ++i) {
            final CommonEntry item = items[i];

            // Build buy button
            final SimpleSecureInt price = calcPrice(item);
            // Only the button class depends on the shop type; each one shows the price from
            // calcPrice.
            Button button;
            switch (shopType) {
            case HireWithTickets:
                button = new ValueButton("", 0, 0, price.reveal());
                break;
            case BuyWithAdPoint:
                button = new CountButton("", price.reveal());
                break;
            case BuyWithGuildPoint:
                button = new UpgradeTextButton("", price.reveal());
                break;
            case BuyWithPvPoint:
                button = new UpgradeRowIcon("", price.reveal());
                break;
            case BuyWithGaPoint:
                button = new UpgradeRowPlain("", price.reveal());
                break;
            default:
                throw new RuntimeException("invalid random shop type");
            }
            // This one item id stays visible but its button is disabled while the config flag is
            // 0.
            if (item.lid.equals("crh076d1")) {
                if (Game.SessionState.enableConfig.enable_lucifer2.intValue() == 0) {
                    button.setDisabled(true);
                }
            }

            final Button finalButton = button;
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The revealed price is what the handler receives as its count argument.
                    if (purchaseHandler.onPurchase(item, price.reveal())) {
                        finalButton.setDisabled(true);
                        // Hiding affects only the next rollItems; the item stays in the current
                        // grid with its button disabled.
                        if (removeOnPurchase) {
                            markHidden(item.lid);
                        }
                        // The && short-circuit means removeItem runs only when logMissingItems is
                        // set, so without it the purchased id stays in its id list.
                        if (logMissingItems && !removeItem(item)) {
                            AppLog.warning("random shop remove from current but not found");
                        }
                    }
                }
            });

            registerActor(button);

            if (i == 0) {
                firstButton = button;
            }

            // Cosmetic buttons carry an extra label with the use count from itemInfoMap, moved 50
            // units right and up from the button origin.
            if (item instanceof Cosmetic) {
                Actor countLabel = Game.uiController.createNormalLabel(
                        TextFormat.join(itemInfoMap.get(item.lid).useCount.reveal()));
                button.addActor(countLabel);
                countLabel.moveBy(50, 50);
            }

            // Add button
            actors[i] = button;
        }

        // Build items
        itemGrid.setItemsWithActors(skin, items, actors,
                true, Toast2.createDetailListener(items, null));

        // Add item table
        this.contentTable.clear();
        // Clearing first drops whatever was shown before, whether the wait label, the error UI or
        // an older grid.
        this.contentTable.center();
        this.contentTable.add(itemGrid).expand().fill();
    }

    // ==================================================
    private void registerActor(Actor actor) {
        if (this.navigator != null) {
            this.navigator.addFocusable(actor);
        }
    }

    // ==================================================
    private SimpleSecureInt calcPrice(CommonEntry item) {
        // Heroes, units and equipment carry PriceData and go through the shop-type formula;
        // cosmetics fall through to the itemInfoMap branch, and any other type throws.
        float raw;
        PriceData price = null;
        float hirePriceRatio = 1;
        float buyPriceRatio = 1;

        if (item instanceof Hero) {
            HeroDetails details = ((Hero) item).loadDetails();
            price = details.price;
            hirePriceRatio = details.hirePriceRatio;
            buyPriceRatio = details.buyPriceRatio;
        } else if (item instanceof UnitData) {
            UnitDetails details = ((UnitData) item).getDetails();
            price = details.price;
            hirePriceRatio = details.hirePriceRatio;
            buyPriceRatio = details.buyPriceRatio;
        } else if (item instanceof Equipment) {
            Equipment e = (Equipment) item;
            Equipment2 details = e.getDetails();
            // For equipment, persistPriceKey and saveCache run on every price calculation, before
            // the price is read.
            details.persistPriceKey();
            e.saveCache();
            price = details.price;
            hirePriceRatio = details.hirePriceRatio;
            // Equipment uses buyInAdPointRatio where heroes and units use buyPriceRatio; only
            // HireWithTickets and BuyWithAdPoint apply a ratio at all.
            buyPriceRatio = details.buyInAdPointRatio;
        }

        if (price != null) {
            switch (shopType) {
            case HireWithTickets:
                raw = hirePriceRatio * GameDataUtils.computeCoinReward(price);
                break;
            case BuyWithAdPoint:
                raw = buyPriceRatio * GameDataUtils.computeGoldReward(price);
                break;
            case BuyWithGuildPoint:
                raw = GameDataUtils.computeSpeedReward(price);
                break;
            case BuyWithPvPoint:
                raw = GameDataUtils.computeStaminaReward(price);
                break;
            case BuyWithGaPoint:
                raw = GameDataUtils.computeGemReward(price);
                break;
            default:
                throw new RuntimeException("invalid random shop type");
            }

            // Rounds up and floors at 1: raw 12.3 with priceScale 0.5 gives ceil(6.15) = 7, and a
            // raw of 0 still gives 1.
            return new SimpleSecureInt(Math.max(1,
                    MathUtils.ceil(raw * priceScale)));
        } else if (item instanceof Cosmetic) {
            Guild.CosmeticGuildShopItem itemInfo = itemInfoMap.get(item.lid);
            float gpoint = itemInfo.gpoint.reveal();
            // Cosmetic price is gpoint rounded up, with no priceScale and no minimum: 12.2 gives
            // 13.
            return new SimpleSecureInt(MathUtils.ceil(gpoint));
        }

        // Should not reach here
        throw new RuntimeException("null price to calculate");
    }

    /**
     * Rebuilds currentItems from the id lists, checking each id again against its pool and, unless
     * ignoreRestrictions, against ownership, so stored ids that left the pool or are now owned are
     * not displayed.
     */
    private void loadCurrentItems() {
        currentItems.clear();
        DynamicIndex dyn = Game.dynamicData;

        int count = (unitIds != null) ? unitIds.size() : 0;
        for (int i = 0; i < count; ++i) {
            String id = unitIds.get(i);
            if (GameDataUtils.containsElement(unitItems, dyn.getHero(id))
                    && (ignoreRestrictions || !RewardUtils.hasHero(id))) {
                currentItems.add(dyn.getHero(id));
            }
        }

        count = (equipIds != null) ? equipIds.size() : 0;
        for (int i = 0; i < count; ++i) {
            String id = equipIds.get(i);
            if (GameDataUtils.containsElement(equipItems, dyn.getUnit(id))
                    && (ignoreRestrictions || !RewardUtils.ownsUnit(id))) {
                currentItems.add(dyn.getUnit(id));
            }
        }

        {
            // left limits how many selected equipment entries go to the front. With left 2, the
            // first goes to index 0 and the rest are appended. With limitCount 3: 3 becomes 2,
            // front; 2 becomes 1, front, ahead of the first; 1 becomes 0, appended. So limitCount
            // minus one entries lead the grid in reverse order.
            int left = 2;
            if (limitCount > 0 || selectedCount > 0) {
                left = limitCount > 0 ? limitCount : selectedCount;
            }

            count = (skillIds != null) ? skillIds.size() : 0;
            for (int i = 0; i < count; ++i) {
                Equipment e = dyn.getEquipment(skillIds.get(i));
                boolean selected;
                if (GameDataUtils.containsElement(skillItems, e)) {
                    selected = true;
                } else {
                    if (limitedItems != null
                            && GameDataUtils.containsElement(limitedItems, e)) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                }

                if (selected) {
                    if (--left > 0) {
                        currentItems.add(0, e);
                    } else {
                        currentItems.add(e);
                    }
                }
            }
        }

        // Cosmetics are shown only if they are still in mapItems, and they always follow the other
        // categories.
        count = (itemIds != null) ? itemIds.size() : 0;
        for (int i = 0; i < count; ++i) {
            Cosmetic item = dyn.getCosmetic(itemIds.get(i));
            if (GameDataUtils.containsElement(mapItems, item)) {
                currentItems.add(item);
            }
        }
    }

    /**
     * Shows a wait label, then asks the server for its time; the listener either rolls a fresh
     * shop or restores the countdown, and in both cases rebuilds the grid.
     */
    private void fetchShop() {
        // Build initial screen
        contentTable.clear();
        contentTable.center();
        this.contentTable.add(
                Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        // Fetch current shop from server
        GameServerApi.syncServerTime(server, new TimeListener() {

            @Override
            public void onTick(long serverTime) {

                // Elapsed whole seconds since the last automatic roll: a serverTime 1,000,500 ms
                // after refreshClock gives 1000 seconds.
                long lastRefreshSeconds = TimeUnit.MILLISECONDS
                        .toSeconds(serverTime - refreshClock.reveal());
                // Reaching the interval exactly counts as due. Otherwise the countdown shows the
                // rest: interval 3600 and 1000 elapsed give 2600.
                if (lastRefreshSeconds >= refreshInterval.reveal()) {

                    // The clock is stored before rolling, and the profile is saved after, so the
                    // new refresh time and the rolled id lists are written together.
                    refreshClock.store(serverTime);
                    rollItems();
                    Game.profileStore.save();
                    refreshCountdown.reset(refreshInterval.reveal());
                } else {
                    refreshCountdown.reset(refreshInterval.reveal()
                            - lastRefreshSeconds);
                }

                // Always load and re-build the current items
                loadCurrentItems();
                // Runs on both paths, so a restored shop is rebuilt from the stored id lists
                // without a new roll; the refresh button is enabled only after this point.
                buildButtons();
                if (scrollToFirst) {
                    focusActor(firstButton);
                }

                // Enable refresh button after a successful sync
                refreshButton.setDisabled(false);
            }

            // Replaces the content with an error label and a retry button that calls fetchShop
            // again; each failure registers one more retry button with the navigator.
            @Override
            public void onFinish() {
                // Add synchronize error buttons
                final Actor syncRetryButton = Game.uiController
                        .createTextButton(Game.tModel.retry);

                contentTable.clear();
                contentTable.center();

                contentTable.add(Game.uiController.createNormalLabel(
                        Game.tModel.can_not_connect_to_server));
                contentTable.row().spaceTop(10);
                contentTable.add(syncRetryButton);

                syncRetryButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        fetchShop();
                    }
                });

                registerActor(syncRetryButton);
            }
        });
    }

    /**
     * Makes a line from a blank drawable tinted with the given color and alpha; the header uses
     * alpha 0.1.
     */
    private static Image createDivider(float r, float g, float b, float a) {
        Image result = new Image(Game.uiController.createBlankDrawable());
        result.setColor(r, g, b, a);
        return result;
    }

    /**
     * Focus requests are dropped when no navigator was supplied, as with registerActor.
     */
    private void focusActor(Actor actor) {
        if (this.navigator != null) {
            this.navigator.focusActor(actor);
        }
    }

    // ==================================================
    public void setPad(float top, float left, float bottom, float right) {
        // Pads the grid container, not the header row.
        container.pad(top, left, bottom, right);
    }

    /**
     * Returns this for chaining; set it before a roll happens for the callback to see that roll.
     */
    public RandomShopPanel setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
        return this;
    }

    public void setBackground(NinePatchDrawable drawable, boolean fillParent) {
        this.container.setBackground(drawable, fillParent);
    }

    /**
     * Resolves the cosmetic pool from the map keys, so items must be non-null, and starts a new
     * fetchShop, which rolls the cosmetics in only if the refresh interval has passed.
     */
    public RandomShopPanel setItems(
            HashMap<String, Guild.CosmeticGuildShopItem> items,
            ArrayList<String> itemlist) {

        this.itemInfoMap = items;
        this.itemIds = itemlist;
        this.mapItems = GameDataUtils.resolveRecipes(items.keySet());
        fetchShop();
        return this;
    }

    /**
     * Forces count limited items into every roll, without the owned-only filter.
     */
    public RandomShopPanel setLimitedItems(String[] ids, int count) {
        return setLimitedItemsFiltered(ids, count, false);
    }

    /**
     * Null ids leave any earlier limited settings in place but still start a new fetchShop.
     */
    public RandomShopPanel setLimitedItemsFiltered(String[] ids, int count,
            boolean filtered) {

        if (ids != null) {
            this.limitedItems = GameDataUtils.toItemArray(ids);
            this.limitCount = count;
            this.limitFiltered = filtered;
        }
        fetchShop();
        return this;
    }

    /**
     * Duplicates are not checked; a repeated id is simply held twice.
     */
    public void markHidden(String itemId) {
        hiddenIds.add(itemId);
    }

    /**
     * Exposes the refresh button, which stays disabled until the first successful server sync.
     */
    public Actor getRefreshButton() {
        return refreshButton;
    }
}
