/*
 * Shows one auction lot: its item, the highest bid, the player's own bid, a stepper for choosing
 * the next bid, a bid button and, for some stella equipment, a buyout button. The constructor
 * builds the widgets and the layout once. Set then fills them from an AuctionHouseBidItem and
 * stores it in bidItem, which every button listener reads when it fires. Button actions go to the
 * IBidPanelTask held in BidPanelTasks, and nothing happens while that field is null. The inner
 * BidValueSelector keeps the chosen bid between a minimum and a maximum that Set supplies.
 */
package com.talvovex.slark.uinew;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.Navigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem.AuctionHouseItemDetails;
import com.talvovex.slark.utils.GachaResourceUtils;
import com.talvovex.slark.utils.InventoryUtils;

public class AuctionHouseBidPanel extends Table {
	// ================================ External resources

    private ResourceBag dynamicBag;
    /**
     * Every button and frame drawable in this panel and its selector is read from this group;
     * dynamicBag instead receives the per-item resources loaded in Set.
     */
    private ResourceBag resources;

    // ================================ UI elements

    private Label itemNameLabel;

    /**
     * Shows the lot's item once Set gives it data; a change on it opens the details view for that
     * data.
     */
    private ItemView itemView;

    /**
     * Both show an amount with the lot's currency icon; each icon Image is created empty and gets
     * its drawable in Set.
     */
    private LabelledTable highestBidView;
    private LabelledTable yourBidView;

    private BidValueSelector bidSelector;
    public Button showBidLogsBtn;
    /**
     * Extra click handler that is attached to bidBtn only while the bid is disabled, so taps on
     * the greyed button still reach onBidBtnDisabledClick; Set adds or removes it for each lot.
     */
    private ClickListener disabledBidListener;
    public Button bidBtn;
    private LabelledTable buyoutLabel;
    /**
     * Hidden and disabled until Set finds a lot that offers a buyout.
     */
    private Button buyoutBtn;

    // ================================ Internal data

    private AuctionHouseBidItem bidItem;

    // ================================ Constructor

    public AuctionHouseBidPanel(ResourceBag dynamicBag, ResourceBag resources, final Navigator navigator) {
        this.dynamicBag = dynamicBag;
        this.resources = resources;
        itemNameLabel = Game.uiController.createEmptyLabel();
        // Starts with no data; Set supplies the item once a lot is shown.
        itemView = new ItemView(null, 0);
        itemView.setDynamicBag(this.dynamicBag);
        itemView.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Opens details for whatever data Set last gave the view.
                Toast2.showDetailForItem(itemView.getData(),0);
            }
        });
        highestBidView = new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image());
        yourBidView = new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image());
        bidSelector = new BidValueSelector(this.resources, navigator);
        // The nine-patch keeps 10-pixel borders unstretched on every side while the selector
        // background resizes.
        bidSelector.setBackground(new NinePatchDrawable(new NinePatch(this.resources.get(Game.services.checkFrame, TextureRegion.class), 10, 10, 10, 10)));

        ButtonStyle showLogsBtnStyle = new ButtonStyle();
        showLogsBtnStyle.up = new TextureRegionDrawable(this.resources.get(Game.services.bidHistoryButton, TextureRegion.class));
        showLogsBtnStyle.down = new TextureRegionDrawable(this.resources.get(Game.services.bidHistoryButtonTouch, TextureRegion.class));
        showBidLogsBtn = Game.uiController.createButton(showLogsBtnStyle);
        showBidLogsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // bidItem is whatever Set last stored, and it is null if Set has not yet been
                // called with a lot.
                if (BidPanelTasks != null) BidPanelTasks.onShowLogsBtnClick(bidItem, showBidLogsBtn);
            }
        });
        navigator.add(showBidLogsBtn);
        ButtonStyle bidBtnStyle = new ButtonStyle();
        bidBtnStyle.up = new TextureRegionDrawable(this.resources.get(Game.services.bidButton, TextureRegion.class));
        bidBtnStyle.down = new TextureRegionDrawable(this.resources.get(Game.services.bidButtonDown, TextureRegion.class));
        bidBtnStyle.disabled = new TextureRegionDrawable(this.resources.get(Game.services.bidButtonDisabled, TextureRegion.class));
        disabledBidListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (BidPanelTasks != null) BidPanelTasks.onBidBtnDisabledClick(bidItem, bidBtn);
            }
        };
        bidBtn = Game.uiController.createButton(bidBtnStyle);
        bidBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The selector holds a float, and it is cut to int here, so a value of 110.0 is
                // sent as 110.
                if (BidPanelTasks != null) BidPanelTasks.onBidBtnClick(bidItem, (int) bidSelector.getValue(), bidBtn);
            }
        });
        navigator.add(bidBtn);
        buyoutLabel = Game.uiController.createStellaLabelLarge(0);
        buyoutBtn = Game.uiController.createButton();
        buyoutBtn.add(buyoutLabel);
        // Starting hidden and disabled keeps this button from being clicked, so its listener,
        // which reads bidItem.item_details, does not run before Set has stored a lot.
        buyoutBtn.setDisabled(true);
        buyoutBtn.setVisible(false);
        buyoutBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (BidPanelTasks != null){
                    // The price is worked out again from current_bid with the same multipliers Set
                    // uses for the label: 25 times for ewar070 and 4 times for every other lot, so
                    // a current bid of 200 buys out at 5000 or 800.
                    if( bidItem.item_details.lid.equals("ewar070")){
                        BidPanelTasks.onBuyBtnClick(bidItem, bidItem.current_bid*25, buyoutBtn);
                    }else{
                        BidPanelTasks.onBuyBtnClick(bidItem, bidItem.current_bid*4, buyoutBtn);
                    }
                }
            }
        });
        navigator.add(buyoutBtn);

        // ================================ Build layout
        top();
        // The table has two columns. Full-width rows use colspan(2), while the highest-bid and
        // your-bid rows put a caption label beside its value.
        add(itemNameLabel).colspan(2).row();
        add(itemView).expand().colspan(2).size(128).row();
        add(Game.uiController.createNormalLabel(Game.tModel.auction_highest));
        add(highestBidView).row();
        add(Game.uiController.createNormalLabel(Game.tModel.auction_your));
        add(yourBidView).row();
        add(bidSelector).colspan(2).expand().fillX().padLeft(20).padRight(20).row();
        add(bidBtn).colspan(2).expand().row();
        add(buyoutBtn).colspan(2).expand();

        // The history button sits in a fill-parent container that is added as a plain actor, so it
        // overlays the top-right corner instead of taking a table cell.
        Container<Button> showLogsBtnWrapper = new Container<Button>(showBidLogsBtn);
        showLogsBtnWrapper.setFillParent(true);
        showLogsBtnWrapper.align(Align.topRight);
        showLogsBtnWrapper.padTop(20).padRight(20);
        addActor(showLogsBtnWrapper);
    }

    /**
     * Fills the panel from a lot and stores it for the button listeners; a null lot leaves both
     * the panel and the stored lot unchanged. Calling it again for another lot overwrites every
     * widget state it sets, including the buyout and bid-button states.
     */
    public void Set(AuctionHouseBidItem bidItem)
    {
        if(bidItem != null){
            this.bidItem = bidItem;
            AuctionHouseItemDetails item_details = bidItem.item_details;
            PointerGroup resourceList = new PointerGroup();
            DynamicIndex.ItemData itemData = null;
            // Only the types hero, equipment, unit and cosmetic are looked up. Any other type
            // leaves itemData null, so the item view and the name keep their previous values while
            // the bid rows still update.
            if(item_details.type.equals("hero"))
            {
                itemData = Game.dynamicData.getHero(item_details.lid);
                GachaResourceUtils.heroUi(resourceList, (DynamicIndex.Hero) itemData);
            }
            else if (item_details.type.equals("equipment"))
            {
                itemData = Game.dynamicData.getEquipment(item_details.lid);
                GachaResourceUtils.equipmentUi(resourceList,(DynamicIndex.Equipment) itemData);
            }
            else if (item_details.type.equals("unit"))
            {
                itemData = Game.dynamicData.getUnit(item_details.lid);
                GachaResourceUtils.unitUi(resourceList,(DynamicIndex.Unit) itemData);
            }
            else if (item_details.type.equals("cosmetic"))
            {
                itemData = Game.dynamicData.getCosmetic(item_details.lid);
                GachaResourceUtils.cosmetic(resourceList,(DynamicIndex.Cosmetic) itemData);
            }
            // The resource list filled above is appended to dynamicBag and loading is finished
            // before the item view is given the data.
            Game.sharedResources.addGroupToBatch(dynamicBag,resourceList);
            dynamicBag.waitUntilLoaded();
            if (itemData != null) {
                itemView.setData(itemData);
                itemNameLabel.setText(itemData.name);
            }


            SecureInt user_money = Game.profile.getCurrentResourceByCurrency(this.bidItem.currency);
            SecureInt user_bid_value = Game.profile.getCurrentBidPrice(this.bidItem.id);
            highestBidView.setText(TextFormat.join(this.bidItem.current_bid));
            ((Image) highestBidView.getIcon()).setDrawable(CurrencyIcons.getCurrencyIcon(this.bidItem.currency));
            yourBidView.setText(TextFormat.join(user_bid_value.reveal()));
            ((Image) yourBidView.getIcon()).setDrawable(CurrencyIcons.getCurrencyIcon(bidItem.currency));
            // The minimum and the starting value are one step above the current bid. The maximum
            // is the player's balance in the lot's currency plus the bid they already hold. For
            // example, current_bid 100, bid_step 10, balance 50 and own bid 30 give min 110, max
            // 80 and start 110. The start is then above the maximum and turns red, and neither
            // arrow can move it, because every new value falls outside min..max.
            bidSelector.SetValue(this.bidItem.current_bid+this.bidItem.bid_step,user_money.reveal()+user_bid_value.reveal(),
                    this.bidItem.current_bid+this.bidItem.bid_step,
                    this.bidItem.bid_step,this.bidItem.currency);
            // Bidding is enabled for every equipment lot, and for hero and unit lots only when the
            // player does not already own that hero or unit. It is disabled for cosmetic lots and
            // for any other type.
            if(!bidItem.item_details.type.equals("equipment") && (!bidItem.item_details.type.equals("hero") || InventoryUtils.hasHero(bidItem.item_details.lid)) && (!bidItem.item_details.type.equals("unit") || InventoryUtils.hasUnit(bidItem.item_details.lid))){
                bidBtn.setDisabled(true);
                bidBtn.addListener(disabledBidListener);
            }else{
                bidBtn.setDisabled(false);
                bidBtn.removeListener(disabledBidListener);
            }

            // Only stella-priced equipment with one of these lids offers a buyout, priced at four
            // times the current bid; ewar070 below uses 25 times. Every other lot hides and
            // disables the button again, which matters when the panel is reused after a lot that
            // had a buyout.
            if( bidItem.item_details.type.equals("equipment") && bidItem.currency.equals("stella") && (bidItem.item_details.lid.equals("ewa068") || bidItem.item_details.lid.equals("eaa068") || bidItem.item_details.lid.equals("egeaa068") || bidItem.item_details.lid.equals("egewa068") || bidItem.item_details.lid.equals("eaa067") || bidItem.item_details.lid.equals("eea067")|| bidItem.item_details.lid.equals("ewa067")))
            {

                int buyoutPrice = bidItem.current_bid*4;
                buyoutLabel.getLabel().setText( Game.tModel.buyout + " " +  TextFormat.format(buyoutPrice));
                buyoutBtn.setVisible(true);
                buyoutBtn.setDisabled(false);
            }else if(bidItem.item_details.type.equals("equipment") && bidItem.currency.equals("stella") && (bidItem.item_details.lid.equals("ewar070"))){
                int buyoutPrice = bidItem.current_bid*25;
                buyoutLabel.getLabel().setText( Game.tModel.buyout + " " +  TextFormat.format(buyoutPrice));
                buyoutBtn.setVisible(true);
                buyoutBtn.setDisabled(false);
            }else{
                buyoutBtn.setVisible(false);
                buyoutBtn.setDisabled(true);
            }

        }

    }

    // ================================ Tasks

    public IBidPanelTask BidPanelTasks;

    /**
     * Receives every button action of the panel through BidPanelTasks; each method gets the lot
     * stored by Set and the button that raised it.
     */
    public static interface IBidPanelTask {
        public void onShowLogsBtnClick(final AuctionHouseBidItem bidItem, Button showLogsBtn);
        public void onBidBtnDisabledClick(final AuctionHouseBidItem bidItem, Button bidBtn);
        public void onBidBtnClick(final AuctionHouseBidItem bidItem, Integer bid_value, Button bidBtn);
        public void onBuyBtnClick(final AuctionHouseBidItem bidItem, Integer buy_price, Button buyBtn);
    }

    // ================================ BidValueSelector Class

    public class BidValueSelector extends Table {

        private ResourceBag resources;

        private LabelledTable valueView;
        private Image currencyIcon;
        private Button upBtn;
        private Button downBtn;

        /**
         * The shown value moves by stepValue and must stay within minValue..maxValue. All four
         * values start at 0 until SetValue is called.
         */
        private SecureFloat currentValue = new SecureFloat(0),
                maxValue = new SecureFloat(0),
                minValue = new SecureFloat(0),
                stepValue = new SecureFloat(0);

        public BidValueSelector(ResourceBag resources, Navigator navigator) {
            this.resources = resources;
            // valueView shows the currency icon next to the number; the separate currencyIcon
            // image changes only through SetIcon.
            valueView = new LabelledTable("", Game.uiController.getLabelStyleLarge(), new Image(null, Scaling.fit));
            currencyIcon = new Image();
            Table hContainer = Game.uiController.createTable();
            hContainer.add(currencyIcon);
            hContainer.add(valueView);

            ButtonStyle upBtnStyle = new ButtonStyle();
            upBtnStyle.up = new TextureRegionDrawable(this.resources.get(Game.services.bidUpButton, TextureRegion.class));
            upBtnStyle.down = new TextureRegionDrawable(this.resources.get(Game.services.bidUpButtonTouch, TextureRegion.class));
            upBtn = Game.uiController.createButton(upBtnStyle);
            upBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onUpBidClick();
                }
            });
            navigator.add(upBtn);
            ButtonStyle downBtnStyle = new ButtonStyle();
            downBtnStyle.up = new TextureRegionDrawable(this.resources.get(Game.services.bidDownButton, TextureRegion.class));
            downBtnStyle.down = new TextureRegionDrawable(this.resources.get(Game.services.bidDownButtonTouch, TextureRegion.class));
            downBtn = Game.uiController.createButton(downBtnStyle);
            downBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onDownBidClick();
                }
            });
            navigator.add(downBtn);
            // The arrows are laid out as down, value, up, and the value cell takes the spare
            // width.
            add(downBtn);
            add(hContainer).expandX().fill();
            add(upBtn);
        }

        // ================================ Utilities

        public void SetIcon(TextureRegionDrawable region){
            currencyIcon.setDrawable(region);
        }
        /**
         * Replaces all bounds and the current value at once without clamping, so a current value
         * above maxVal is kept and only shown in red.
         */
        public void SetValue(float minVal, float maxVal, float currentValue, float stepVal, String currency) {
            this.minValue.store(minVal);
            this.maxValue.store(maxVal);
            this.currentValue.store(currentValue);
            this.stepValue.store(stepVal);
            ((Image) valueView.getIcon()).setDrawable(CurrencyIcons.getCurrencyIcon(currency));
            valueView.layout();
            updateNewValue(this.currentValue.reveal() > this.maxValue.reveal());
        }

        public float getValue() {
            return this.currentValue.reveal();
        }

        // ================================ Behaviors

        public void onDownBidClick() {
            // A step that would leave minValue..maxValue is ignored, so the value stays where it
            // was. With min 110, max 150, step 10 and value 110, down does nothing and up gives
            // 120.
            float newValue = this.currentValue.reveal() - this.stepValue.reveal();
            if (newValue <= this.maxValue.reveal() && newValue >= this.minValue.reveal()) {
                this.currentValue.store(newValue);
                updateNewValue(false);
            }
        }

        public void onUpBidClick() {
            float newValue = this.currentValue.reveal() + this.stepValue.reveal();

            // Same bounds rule as onDownBidClick; at 150 with max 150, up is ignored.
            if (newValue <= this.maxValue.reveal() && newValue >= this.minValue.reveal()) {
                this.currentValue.store(newValue);
                updateNewValue(false);
            }
        }

        // ================================ Internal utilities

        public void updateNewValue(boolean isAbleToAfford) {
            // Writes the value as a whole number and colours it: a true argument paints it red and
            // false paints it green. SetValue passes true when the value exceeds the maximum, and
            // the arrow handlers always pass false because they accept only in-range values.
            this.valueView.setText((TextFormat.join(TextFormat.format((long) currentValue.reveal()))));
            AppLog.debug("notEnough:", isAbleToAfford);
            if(isAbleToAfford)
            {
                this.valueView.getLabel().setColor(Color.RED);
            }
            else
            {
                this.valueView.getLabel().setColor(Color.GREEN);
            }

        }

    }
}
