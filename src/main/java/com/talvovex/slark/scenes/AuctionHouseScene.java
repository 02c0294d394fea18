/*
 * Runs the auction screen: it loads its textures, lays out a bid list panel beside a fixed-width
 * detail panel, and fills them from the game server. requestBidList is the hub, called on create,
 * whenever the refreshInterval countdown ends (it is reset after every reply), when an upcoming
 * auction's start countdown ends, when the list panel asks, after each bid reply and on focus
 * while refreshPending is set. Panel events arrive through the two listener interfaces. A bid is
 * sent to the server and recorded in the profile's biddedItems only after an OK reply, and that
 * map's keys go out with every list request.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.HomeButtonsIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.AuctionBidItemPanel;
import com.talvovex.slark.uinew.AuctionBidListPanel;
import com.talvovex.slark.uinew.AuctionBidPanel;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.CurrencyIcons;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class AuctionHouseScene extends NavigatingScene
        implements AuctionBidPanel.AuctionBidListener, AuctionBidItemPanel.BidSelectListener {

    /** Should we refresh data? */
    public static boolean refreshPending;

    /** The refreshInterval time in seconds. */
    public static int refreshInterval = 60;

    // ----------------------------------------------
    // UI ASSETS
    // ----------------------------------------------
    private Drawable smallFrameDrawable;
    private Drawable largeFrameDrawable;

    /**
     * Filled by loadDrawables: E and F from the normal bid frames, A and B from the win frames, C
     * and D from the lose frames, each pair unchecked then checked; create passes them to
     * setStyles in the order E, F, A, B, C, D.
     */
    private Drawable buttonDrawableA;
    private Drawable buttonDrawableB;
    private Drawable buttonDrawableC;
    private Drawable buttonDrawableD;
    private Drawable buttonDrawableE;
    private Drawable buttonDrawableF;

    // ----------------------------------------------
    // UI COMPONENTS
    // ----------------------------------------------
    private ResourceBag resourceLoader;
    /**
     * Left column; it is built with largeFrameDrawable and shows items in the order updateBidList
     * gives.
     */
    private AuctionBidListPanel bidListPanel;
    /**
     * Right column; setBidButtonsDisabled and updateBidList toggle its bidButton and buyButton.
     */
    private AuctionBidPanel detailPanel;
    /**
     * Taken in create from the global daily quest button condition; onPlaceBid refuses bids while
     * it reports isNotYetShown.
     */
    private HomeButtonsIndex.ButtonCondition campaignState;

    // ----------------------------------------------
    // MODEL
    // ----------------------------------------------
    private AuctionHouseBidItem selectedItem;

    // ----------------------------------------------
    // EXTRAS
    // ----------------------------------------------
    private TimerLabel loadingWidget;

    // ----------------------------------------------
    // TASKS
    // ----------------------------------------------
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Used as the start countdown's finish listener, so the list reloads as soon as an
            // upcoming auction opens.
            requestBidList();
        }
    };

    // ----------------------------------------------
    // HELPERS
    // ----------------------------------------------
    private void loadDrawables() {
        // Load drawables
        smallFrameDrawable = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.commonBasic, TextureRegion.class), 30, 30, 30, 30));
        // NinePatch insets are left, right, top, bottom, so these corners stay unscaled while the
        // middle stretches to the panel size.
        largeFrameDrawable = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50));

        // Every bid button frame uses the same 60, 60, 50, 50 split, so the six states line up
        // when the panel swaps them.
        buttonDrawableE = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidNormal, TextureRegion.class), 60, 60, 50, 50));

        buttonDrawableF = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidNormalChecked, TextureRegion.class),
                60, 60, 50, 50));

        buttonDrawableA = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidWin, TextureRegion.class), 60, 60, 50,
                50));

        buttonDrawableB = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidWinChecked, TextureRegion.class), 60,
                60, 50, 50));

        buttonDrawableC = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidLose, TextureRegion.class), 60, 60, 50,
                50));

        buttonDrawableD = new NinePatchDrawable(new NinePatch(assets.get(
                Game.services.auctionBidLoseChecked, TextureRegion.class), 60,
                60, 50, 50));
    }

    /**
     * Only the extra amount over the player's existing bid is checked: raising an own bid from 300
     * to 500 checks 200. Each currency string picks a CostUtils method and puts the cost in that
     * method's own argument slot with zeros before it, and any other currency returns false.
     */
    private boolean canAffordBid(AuctionHouseBidItem item, Integer price) {
        SecureInt current = Game.profile.getCurrentBidPrice(item.id);
        SecureInt cost = new SecureInt(price - current.reveal());
        if (item.currency.equals("gold")) {
            return CostUtils.canAffordGold(cost.reveal());
        } else if (item.currency.equals("gems")) {
            return CostUtils.canAffordGoldGems(0, cost.reveal());
        } else if (item.currency.equals("ticket")) {
            return CostUtils.canAffordGoldGemsTickets(0, 0, cost.reveal());
        } else if (item.currency.equals("ad_point")) {
            return CostUtils.canAffordWithAdPoint(0, 0, 0, cost.reveal());
        } else if (item.currency.equals("pv_point")) {
            return CostUtils.canAffordWithPvPoint(0, 0, 0, 0, 0, cost.reveal());
        } else if (item.currency.equals("ga_point")) {
            return CostUtils.canAffordWithGaPoint(0, 0, 0, 0, 0, 0, cost.reveal());
        } else if (item.currency.equals("stella")) {
        	return CostUtils.canAffordAll(0, 0, 0, 0, 0, 0, 0, cost.reveal());
        }
        return false;
    }

    private void setBidButtonsDisabled(boolean flag) {
        // It will be true when failed to talk to server
        // We can no longer place a new bid
        detailPanel.bidButton.setDisabled(flag);
        detailPanel.buyButton.setDisabled(flag);
    }

    /**
     * Reorders items so bids the player is losing come first, then bids the player holds, then
     * items with no own bid. Within each group the server order is kept. With own bids 0, 50
     * against 80, and 100 against 100, the order becomes the 50 item, the 100 item, then the 0
     * item.
     */
    private void updateBidList(AuctionHouseBidItem[] bidList, String current_time) {
        // Categorized by current bid
        ArrayList<AuctionHouseBidItem> lostBids = new ArrayList<AuctionHouseBidItem>();
        ArrayList<AuctionHouseBidItem> wonBids = new ArrayList<AuctionHouseBidItem>();
        ArrayList<AuctionHouseBidItem> unbids = new ArrayList<AuctionHouseBidItem>();
        for (int i = 0; i < bidList.length; i++) {
            SecureInt current = Game.profile.getCurrentBidPrice(bidList[i].id);
            // A stored price of 0 means the player has not bid on this item.
            if (current.reveal() > 0) {
                // A tie with the current bid counts as held, not lost.
                if (current.reveal() < bidList[i].current_bid) {
                    lostBids.add(bidList[i]);
                } else {
                    wonBids.add(bidList[i]);
                }
            } else {
                unbids.add(bidList[i]);
            }
        }

        // Put it back to bid list
        lostBids.addAll(wonBids);
        lostBids.addAll(unbids);
        // The three lists together hold exactly bidList.length items, so the sized array is filled
        // with no trailing nulls.
        AuctionHouseBidItem[] items = lostBids
                .toArray(new AuctionHouseBidItem[bidList.length]);

        // Passing selectedItem lets the panel keep the user's selection across refreshes.
        bidListPanel.setItems(items, selectedItem);

        // The empty case returns here, before bidList[0] is read below.
        if (bidList.length == 0) {
            setBidButtonsDisabled(true);
            return;
        }
        // The auction window is taken from the first item alone, so the code treats all listed
        // items as sharing one session.
        long current = DateUtils.parseDateTime(current_time);
        long startTime = DateUtils.parseDateTime(bidList[0].bid_start_time);
        long endTime = DateUtils.parseDateTime(bidList[0].bid_end_time);

        if (current >= startTime && current <= endTime) {
            // The difference is divided by 1000 before it reaches the countdown, which create and
            // requestBidList reset with a value in seconds.
            bidListPanel.nextSessionLabel.reset((endTime - current) / 1000);
            bidListPanel.nextSessionLabel.setAffixes(Game.tModel.auction_end,
                    "");
            detailPanel.bidButton.setDisabled(false);
        } else if (current < startTime) {
            bidListPanel.nextSessionLabel.reset((startTime - current) / 1000);
            bidListPanel.nextSessionLabel.setAffixes(Game.tModel.auction_start,
                    "");
            bidListPanel.nextSessionLabel.setFinishListener(refreshTask);
            detailPanel.bidButton.setDisabled(true);
        } else {
            detailPanel.bidButton.setDisabled(true);
        }
    }

    /**
     * AuctionScene is pushed on top only when the server sent a non-empty list of finished bids.
     */
    private void showLastBidded(AuctionHouseBidItem[] lastBidded) {
        if (lastBidded != null && lastBidded.length > 0) {
        	Game.sceneManager.pushScene(new AuctionScene(lastBidded));
        }
    }

    /**
     * Sends a bid and handles the reply on Game.core. On errorcode 0 the bid is recorded only if
     * canAffordBid passes; the save count is then raised by 100, and the profile is saved and
     * uploaded. Any other errorcode shows a toast.
     */
    private void submitBid(final AuctionHouseBidItem item, final Integer newPrice, final Button button) {
        HttpCallback callback = new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Any 200 reply, including one that fails to parse, leads to reloadAfterBid. A
                // connection failure does not reload.
                if (success && responseCode == 200) {
                    try {
                        final ErrorableHttp response = GameServerApi
                                .parseJson(ErrorableHttp.class, body);
                        if (response.errorcode == 0) { // OK
                            // Check that we have enough
                            if (canAffordBid(item, newPrice)) {
                                recordBid(item, newPrice);
                                Game.profile.increaseSaveCount(100);
                                Game.profileStore.save();
                                GameServerApi.updateProfile();
                            }
                        } else {
                            Toast2.showToast(Game.tModel.acution_bid_failed); 
                        	
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                        AppLog.errorWithThrowable("error: ", e);
                    }
                    reloadAfterBid();
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                }
                // Reached on every path, undoing the disable done before the request was sent.
                button.setDisabled(false);
            }
        };
        // The button stays disabled until the reply arrives, so it cannot start a second request
        // while one is in flight.
        button.setDisabled(true);
        GameServerApi.placeAuctionBid(item.id.toString(), newPrice, callback);
    }

    private void reloadAfterBid() {
        requestBidList();
    }

    /**
     * Keyed by the id's string form, which requestBidList joins into the id list it sends.
     */
    private void recordBid(AuctionHouseBidItem item, Integer newPrice) {
        Game.profile.biddedItems.put(item.id.toString(),
                new SecureInt(newPrice));
    }

    // ----------------------------------------------
    // IMPLEMENT ISCENE ABSTRACT METHODS
    // ----------------------------------------------
    /**
     * @param lazySync
     *            Not used
     * @return The progress of loading resources
     */
    @Override
    public float getLoadProgress(boolean lazySync) {
        // Makes a new batch and blocks until it is loaded before reading progress. The batch is
        // kept in resourceLoader, which create passes to both panels.
        resourceLoader = Game.sharedResources.newBatch();
        resourceLoader.waitUntilLoaded();
        return resourceLoader.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Lists every texture the scene needs, including the frames loadDrawables reads and the
        // background frame create reads through assets.
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.commonBasic);
        group.addPointers(Game.services.homeBgFrames);
        group.addPointers(Game.services.auctionBidNormal,
                Game.services.auctionBidNormalChecked,
                Game.services.auctionBidLose,
                Game.services.auctionBidLoseChecked,
                Game.services.auctionBidWin,
                Game.services.auctionBidWinChecked);
        group.addPointers(Game.services.auctionBidButtonDown,
                Game.services.auctionBidButton,
                Game.services.auctionBidButtonDisable);
        group.addPointers(Game.services.auctionUpTouch,
                Game.services.auctionDownTouch,
                Game.services.auctionHistoryTouch,
                Game.services.auctionUp,
                Game.services.auctionDown,
                Game.services.auctionHistory);
        group.addPointers(Game.services.commonHeroBorder,
                Game.services.commonCheckFrame);
        group.addPointers(Game.services.auctionStepperBackground, Game.services.auctionBuyUp, Game.services.auctionBuyDown);
        return Game.resources.batchOf(group);
    }

    /**
     * Called when scene load completely.
     */
    @Override
    public void create() {
        // The campaign gate and drawables are set before super.create and before the panels are
        // built, because the panels receive these drawables.
        campaignState = Game.dynamicData.homeButtons.globalDailyQuest;
        selectedItem = null;

        loadDrawables();

        super.create();

        // Periodic refresh: requestBidList resets this to refreshInterval after every reply, and
        // its finish listener starts the next request.
        loadingWidget = new TimerLabel("");
        loadingWidget.setFinishListener(new Runnable() {
            @Override
            public void run() {
                // Re-request bid list on finish
                requestBidList();
            }
        });
        stage.addActor(loadingWidget);

        // screen background
        Image background = new Image(assets.get(Game.services.homeBgFrames[0],
                TextureRegion.class));
        background.setFillParent(true);
        stage.addActor(background);

        Table pageTable = Game.uiController.createTable();
        pageTable.pad(GameConfig.offsetY, GameConfig.offsetX, GameConfig.offsetY, GameConfig.offsetX);
        pageTable.setFillParent(true);
        stage.addActor(pageTable);

        // the test button
        Game.uiController.createTextButton("test").addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameServerApi.generateRandomItem();
            }
        });

        // The runnable lets the list panel ask for a fresh list.
        bidListPanel = new AuctionBidListPanel(resourceLoader, largeFrameDrawable, navigator, new Runnable() {
            @Override
            public void run() {
                requestBidList();
            }
        });

        bidListPanel.setStyles(buttonDrawableE, buttonDrawableF,
                buttonDrawableA, buttonDrawableB, buttonDrawableC,
                buttonDrawableD);
        bidListPanel.listener = this;
        bidListPanel.setBackground(smallFrameDrawable);
        bidListPanel.pad(15f);

        detailPanel = new AuctionBidPanel(resourceLoader, sceneResources, navigator);
        detailPanel.listener = this;
        detailPanel.setBackground(smallFrameDrawable);
        detailPanel.pad(15f);

        // The list takes all leftover space; the detail panel stays 400 wide and fills the height.
        pageTable.add(bidListPanel).expand().fill().space(10f);
        pageTable.add(detailPanel).expandY().width(400f).fill();

        // This second pad call replaces the GameConfig offsets set above, leaving top 100 and the
        // other sides 20.
        pageTable.pad(100, 20, 20, 20);
        
        // First request. The panels must exist by now because the reply fills them.
        reload();
    }

    @Override
    public boolean handleBack() {
    	// Replaces the scene with the main menu rather than popping it, and returns true so the
    	// back press counts as handled.
    	Game.sceneManager.gotoScene(new MainMenuScene2());
        return  true;
    }

    @Override
    public void onPurchase(AuctionHouseBidItem item, Button button) {
        Game.sceneManager.pushScene(new AuctionBidDetailScene(item));
    }
    
    /**
     * Called when user clicked on an item.
     */
    @Override
    public void onSelect(AuctionHouseBidItem item) {
        // Kept so refreshSelectedItem and the next setItems call can restore it.
        selectedItem = item;
        detailPanel.setBidItem(item);
    }

    /**
     * Redraws the detail panel after returning to this scene, since pushed scenes may have changed
     * the profile.
     */
    public void refreshSelectedItem() {
        if (selectedItem != null) {
            detailPanel.setBidItem(selectedItem);
        }
    }

    /**
     * Called when user clicked the Bid button
     */
    @Override
    public void onPlaceBid(final AuctionHouseBidItem item,
            final Integer newPrice, final Button button) {
        // Bidding opens only after the required campaign level is won
        if (campaignState.isNotYetShown()) {
            // The level required by the campaign gate names both the campaign map and the level
            // shown in the toast.
            String campaignName = Game.dynamicData.campaignMapsByLevel
                    .get(campaignState.showAfterWinLevel).displayName;
            String levelName = Game.dynamicData
                    .getCampaignLevel(campaignState.showAfterWinLevel).name;

            Toast2.showToast(Game.tModel.win_campaign_level_to_open(
                    campaignName, levelName));
            return;
        }

        SecureInt current = Game.profile.getCurrentBidPrice(item.id);
        // As in canAffordBid, only the amount above the player's current bid is charged.
        SecureInt cost = new SecureInt(newPrice - current.reveal());
        
        SecureInt playerResource = Game.profile.getCurrentResourceByCurrency(item.currency);
        
        // Gold, gems, ticket and stella are checked through CurrencyIcons.canAfford, and a false
        // result sends nothing. Other currencies compare the profile balance directly: a pv_point
        // balance of 150 against a cost of 200 shows the toast.
        if (item.currency.equals("gold") || item.currency.equals("gems") || item.currency.equals("ticket")||item.currency.equals("stella")) {
          final boolean done = CurrencyIcons.canAfford(item.currency, cost);
          if(done) { 
              submitBid(item, newPrice, button);
          }
        } else  if(playerResource.reveal()>=cost.reveal()) {
        	submitBid(item, newPrice, button);
        } else  {
       	    Toast2.showToast("Not enough resources");
        }
    }

    @Override
    public void onBuyout(final AuctionHouseBidItem item, final Integer buyPrice, final Button buyButton) {
    	// Buyout acts only on equipment priced in stella whose lid is one of the seven listed.
    	// Anything else does nothing, and no server call is made on any path.
    	if (item.item_details.type.equals("equipment")&&item.currency.equals("stella")) {
    		if ((item.item_details.lid.equals("ewa068") || item.item_details.lid.equals("eaa068")
    		|| item.item_details.lid.equals("egeaa068")|| item.item_details.lid.equals("egewa068")
    		|| item.item_details.lid.equals("eaa067")
    		|| item.item_details.lid.equals("eea067")|| item.item_details.lid.equals("ewa067") )) {
    		// A non-positive price throws instead of granting the item.
    		if (buyPrice <= 0) {
				throw new RuntimeException("buyPrice <= 0 ");
			}
           
           // The price goes in the eighth argument slot, the same slot canAffordBid uses for
           // stella.
           if (CostUtils.canAffordAll(0, 0, 0, 0, 0, 0, 0, buyPrice)) {
        	 
               final Equipment equipment = Game.dynamicData.getEquipment(item.item_details.lid);
               if (equipment != null) {
            	   	
            	   	   RewardUtils.addEquipmentItem(item.item_details.lid);
            	   	   // The source tag joins the shop name and price: a price of 500 logs
            	   	   // "auctionshop500".
            	   	   RewardUtils.logEquipmentSource(item.item_details.lid, "auctionshop"+buyPrice); 
            	   	   Game.sceneManager.pushScene(new RewardEffectScene(equipment));
                   }
           }
    	}
     }
    }

    /**
     * Tells the user why an item can not be bid on.
     */
    @Override
    public void onCancelBid(AuctionHouseBidItem item, Button cancelButton) {
        // The message is shown only when the cancel button is disabled, and only for hero or unit
        // items.
        if (item != null && cancelButton.isDisabled()) {
            if (item.item_details.type.equals("hero"))
                Toast2
                        .showToast("Already owned this hero.");
            if (item.item_details.type.equals("unit"))
                Toast2
                .showToast("Already owned this unit.");
        }
    }

    /**
     * Requests the current auctions and the player's finished bids. The reply enables or disables
     * the bid buttons, updates the list, may push AuctionScene, and restarts the refresh
     * countdown.
     */
    public void requestBidList() {

        HttpCallback callback = new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        final AuctionHouseInfoHttp info = GameServerApi.parseJson(AuctionHouseInfoHttp.class, body);
                        if (info.errorcode == 0) { // OK
                            // Buttons are enabled first; updateBidList may then disable the bid
                            // button again, depending on the auction window.
                            setBidButtonsDisabled(false);
                            updateBidList(info.list_current_bid, info.current_time);
                            showLastBidded(info.list_last_bidded);
                        } else {
                            Toast2.showToast("error getting bid list");
                            setBidButtonsDisabled(true);
                        }
                    } catch (Exception e) {
                        Toast2.showToast("error parsing result");
                        AppLog.errorWithThrowable("error:", e);
                        setBidButtonsDisabled(true);
                    }

                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    setBidButtonsDisabled(true);

                }
                // Runs after success and failure alike, so periodic refresh keeps going after
                // errors.
                loadingWidget.reset(refreshInterval);
            }
        };

        // Builds a comma-joined list of bidded ids: keys 12 and 40 give "12,40," and the trim
        // below drops the trailing comma. The order follows the map's key iteration.
        String idlist = "";
        for (String id : Game.profile.biddedItems.keySet()) {
            idlist = idlist.concat(id).concat(",");
        }

        if (idlist.length() > 0) {
            idlist = idlist.substring(0, idlist.length() - 1);
        }

        GameServerApi.requestAuctionBidList(idlist, callback);
    }

    public void reload() {
        requestBidList();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(true, false, true, true, false, false, false, false, true, 30f, false, false, false);
        refreshSelectedItem();

        // Cleared before the request so one set flag causes exactly one reload.
        if (refreshPending) {
            refreshPending = false;
            requestBidList();
        }
    }
}
