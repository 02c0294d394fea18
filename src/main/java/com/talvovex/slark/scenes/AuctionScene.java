/*
 * Shows the outcome of the player's auction bids in a popup and settles them when the player taps
 * Claim. A bid counts only where the profile holds a stored bid above zero for that item id. It is
 * lost when the server's current_bid is above that stored bid, and won otherwise. create() and
 * claimBids() use the same split, so the lost and won lists match what claiming refunds or grants.
 * getLoadProgress(true) must run before create(), because the slot cell in each bid row draws from
 * the bag it builds.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.CurrencyIcons;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;

public class AuctionScene extends TablePopupScene {

    /**
     * Icons for the bid items, built by getLoadProgress(true) and given to the slot cell in each
     * bid row.
     */
    private ResourceBag loadedResources;
    /**
     * Bid entries from the server, each with an item id, item type and lid, current bid, currency
     * and last bidder. They are read here but never changed.
     */
    private AuctionHouseInfoHttp.AuctionHouseBidItem[] bidItems;

    public AuctionScene(AuctionHouseInfoHttp.AuctionHouseBidItem[] bidItems) {
        super(GameConfig.viewportWidth * .80f, GameConfig.viewportHeight * .8f, false);
        this.bidItems = bidItems;
    }

    /**
     * Settles every bid the profile still holds. A lost bid returns the stored amount in its
     * currency, and a won bid grants the item and collects it for the reward effect. Example:
     * stored 500 and current 650 refunds 500, while stored 500 and current 500 grants the item.
     * Entries with no stored bid above zero are left untouched.
     */
    private void claimBids() {
        ArrayList<CommonEntry> items = new ArrayList<>();
        for (int i = 0; i < bidItems.length; i++) {
            AuctionHouseInfoHttp.AuctionHouseBidItem bidItem = bidItems[i];
            SecureInt previous_bid = Game.profile.getCurrentBidPrice(bidItem.id);
            if (previous_bid.reveal() > 0) {
                if (bidItem.current_bid > previous_bid.reveal()) {
                    refundBid(previous_bid, bidItem.currency);
                } else {
                    // grantItem returns null when the type or lid is not found in dynamic data,
                    // and that value goes into the list as it is.
                    items.add(grantItem(bidItem));
                }
                Game.profile.removeBiddedItem(bidItem.id);
            }
        }
        // With won items, the popup closes only after the reward effect finishes. With none, it
        // closes at once.
        if (items.size() > 0) {
            RewardEffectScene scene = new RewardEffectScene(items);
            scene.setOnFinish(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
            Game.sceneManager.pushScene(scene);
        } else
            close();
    }

    /**
     * Builds one row with the item's slot cell, then the bid amounts in the bid's currency. When
     * the stored bid covers current_bid and the last bidder is this user, only the current bid is
     * shown, in green. Otherwise the current bid is shown in red above the player's stored bid.
     * Example: stored 500 and current 650 gives a red 650 over 500.
     */
    private Table createBidRow(AuctionHouseInfoHttp.AuctionHouseBidItem bidItem) {
        Table row = Game.uiController.createTable();
        SecureInt previous_bid = Game.profile.getCurrentBidPrice(bidItem.id);
        SlotCell<CommonEntry> cell = new SlotCell<>(null, 0);
        cell.setResourceManager(loadedResources);
        CommonEntry entry = null;
        // Types other than hero, equipment and unit leave entry null, so the cell is set with no
        // unit.
        if (bidItem.item_details.type.equals("hero"))
            entry = Game.dynamicData.getHero(bidItem.item_details.lid);
        if (bidItem.item_details.type.equals("equipment"))
            entry = Game.dynamicData.getEquipment(bidItem.item_details.lid);
        if (bidItem.item_details.type.equals("unit"))
            entry = Game.dynamicData.getUnit(bidItem.item_details.lid);
        cell.setUnit(entry);
        row.add(cell).size(96);
        if (bidItem.current_bid <= previous_bid.reveal() && bidItem.last_bidder_userid == Game.profile.getUserId()) {
            Table t = Game.uiController.createTable().right();
            LabelledTable topups = new LabelledTable(TextFormat.format(bidItem.current_bid), Game.uiController.getLabelStyleNormal(),
                    CurrencyIcons.getCurrencyIcon(bidItem.currency));
            t.add(topups).row();
            topups.getLabel().setColor(Color.GREEN);
            row.add(t).expandX().fill();
        } else {
            Table t = Game.uiController.createTable().right();
            LabelledTable topups = new LabelledTable(TextFormat.format(bidItem.current_bid), Game.uiController.getLabelStyleNormal(),
                    CurrencyIcons.getCurrencyIcon(bidItem.currency));
            LabelledTable previousBidLabel = new LabelledTable(TextFormat.format(previous_bid.reveal()), Game.uiController.getLabelStyleNormal(),
                    CurrencyIcons.getCurrencyIcon(bidItem.currency));
            t.add(topups).row();
            t.add(previousBidLabel);
            topups.getLabel().setColor(Color.RED);
            row.add(t).expandX().fill();
        }
        return row;
    }

    /**
     * Looks up the won item by type and lid and adds it to the player through RewardUtils only
     * when it exists in dynamic data. Heroes and equipment also log "auction" as their source, and
     * units do not. Returns the looked-up entry for the reward effect, or null when the lookup
     * fails, in which case nothing is granted.
     */
    private CommonEntry grantItem(AuctionHouseInfoHttp.AuctionHouseBidItem bidItem) {
        CommonEntry thing = null;
        if (bidItem.item_details.type.equals("hero"))
            thing = Game.dynamicData.getHero(bidItem.item_details.lid);
        if (bidItem.item_details.type.equals("equipment"))
            thing = Game.dynamicData.getEquipment(bidItem.item_details.lid);
        if (bidItem.item_details.type.equals("unit"))
            thing = Game.dynamicData.getUnit(bidItem.item_details.lid);
        if (thing != null) {
            if (bidItem.item_details.type.equals("hero")) {
                RewardUtils.addHeroItem(bidItem.item_details.lid);
                RewardUtils.logHeroItemSource(bidItem.item_details.lid, "auction");
            }
            if (bidItem.item_details.type.equals("equipment")) {
                RewardUtils.addEquipmentItem(bidItem.item_details.lid);
                RewardUtils.logEquipmentSource(bidItem.item_details.lid, "auction");
            }
            if (bidItem.item_details.type.equals("unit"))
                RewardUtils.addUnitItem(bidItem.item_details.lid);
        }
        return thing;
    }

    /**
     * Returns a lost bid by placing the amount at the CostUtils.add position for its currency,
     * with 0 in every earlier position. Gems and stella refunds are also added to the profile's
     * refunded totals. A currency string not listed here refunds nothing.
     */
    private void refundBid(SecureInt previous_bid, String currency) {
        if (currency.equals("gold")) {
            CostUtils.add(previous_bid.reveal());
        } else if (currency.equals("gems")) {
            CostUtils.add(0, previous_bid.reveal());
            Game.profile.refundedGems += previous_bid.reveal();
        } else if (currency.equals("ad_point")) {
            CostUtils.add(0, 0, 0, previous_bid.reveal());
        } else if (currency.equals("ticket")) {
            CostUtils.add(0, 0, previous_bid.reveal());
        } else if (currency.equals("pv_point")) {
            CostUtils.add(0, 0, 0, 0, 0, previous_bid.reveal());
        } else if (currency.equals("ga_point")) {
            CostUtils.add(0, 0, 0, 0, 0, 0, previous_bid.reveal(), 0);
        } else if (currency.equals("stella")) {
            CostUtils.add(0, 0, 0, 0, 0, 0, 0, previous_bid.reveal());
            Game.profile.refundedStella += previous_bid.reveal();
        }
    }

    @Override
    public float getLoadProgress(boolean start) {
        if (!start) {
            loadedResources.waitUntilLoaded();
            return loadedResources.getProgress();
        }
        PointerGroup pg = new PointerGroup();
        for (AuctionHouseInfoHttp.AuctionHouseBidItem item : bidItems) {
            if (item.item_details.type.equals("hero")) {
                Hero hero = Game.dynamicData.getHero(item.item_details.lid);
                if (hero != null) {
                    ResourceCollector.addHeroBasicResources(pg, hero);
                }
            }
            if (item.item_details.type.equals("equipment")) {
                Equipment equip = Game.dynamicData.getEquipment(item.item_details.lid);
                if (equip != null) {
                    ResourceCollector.addEquipmentIconResources(pg, equip);
                }
            }
            if (item.item_details.type.equals("unit")) {
                UnitData unit = Game.dynamicData.getUnit(item.item_details.lid);
                if (unit != null) {
                    ResourceCollector.addUnitIcon(pg, unit);
                }
            }
        }
        loadedResources = Game.sharedResources.batchOf(pg);
        loadedResources.waitUntilLoaded();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.commonHeroBorderFill);
        return Game.resources.addGroupToBatch(resources, pg);
    }

    @Override
    public void create() {
        super.create();
        Table wonTable = Game.uiController.createTable();
        Table lostTable = Game.uiController.createTable();
        for (int i = 0; i < bidItems.length; i++) {
            AuctionHouseInfoHttp.AuctionHouseBidItem bidItem = bidItems[i];
            SecureInt previous_bid = Game.profile.getCurrentBidPrice(bidItem.id);
            if (previous_bid.reveal() > 0) {
                if (bidItem.current_bid > previous_bid.reveal()) {
                    lostTable.add(createBidRow(bidItem));
                } else {
                    wonTable.add(createBidRow(bidItem));
                }
            }
        }
        ScrollPane lostGiftScroller = Game.uiController.createFadeScrollPane(true, lostTable);
        // Only horizontal scrolling stays enabled, since rows are added side by side without
        // row().
        lostGiftScroller.setScrollingDisabled(false, true);

        ScrollPane wonGiftScroller = Game.uiController.createFadeScrollPane(true, wonTable);
        wonGiftScroller.setScrollingDisabled(false, true);

        // The 50-pixel border on each side stays unscaled while the centre stretches to fill the
        // container.
        NinePatchDrawable bgDrawable = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50));

        Container lostContainer = new Container<>(lostGiftScroller).fill();
        lostContainer.setBackground(bgDrawable);
        lostContainer.pad(15);
        Container wonContainer = new Container<>(wonGiftScroller).fill();
        wonContainer.setBackground(bgDrawable);
        wonContainer.pad(15);

        Actor claimBtn = Game.uiController.createTextButton("Claim");
        claimBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The profile is saved straight after claiming so that the refunds, grants and
                // removed bids are stored.
                claimBids();
                Game.profileStore.save();
            }
        });

        table.add(Game.uiController.createNormalLabel("Lost Bids")).row();
        table.add(lostContainer).expand().fill().row();
        table.add(Game.uiController.createNormalLabel("Won Bids")).row();
        table.add(wonContainer).expand().fill().row();

        table.add(claimBtn);
        // Sets AuctionHouseScene's refresh flag each time this popup is built, before any claim.
        AuctionHouseScene.refreshPending = true;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.hideElements();
    }
}
