/*
 * Builds the auction detail panel for one bid item: a title, an item preview, the highest bid and
 * the player's own bid, a stepper for choosing the next bid, a bid button, an optional buyout
 * button and a buy button overlaid in the top-right corner. The constructor builds every widget
 * once and setBidItem refills them for each item, so setBidItem must run before any button reaches
 * the listener with a real item. Every button only forwards to the public listener field, with the
 * current item and the button that fired. The nested stepper keeps the chosen bid between a
 * minimum and a maximum that setBidItem derives from the item and the player's funds.
 */
package com.talvovex.slark.uinew;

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
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem.AuctionHouseItemDetails;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class AuctionBidPanel extends Table {

	/**
	 * Callbacks receive the item from the last setBidItem call, which is null until that call,
	 * plus the button that triggered them.
	 */
	public static interface AuctionBidListener {
		void onPurchase(AuctionHouseBidItem bidItem, Button button);

		void onCancelBid(AuctionHouseBidItem bidItem, Button button);

		void onPlaceBid(AuctionHouseBidItem bidItem, Integer bid, Button button);

		void onBuyout(AuctionHouseBidItem bidItem, Integer amount, Button button);
	}

	/**
	 * Holds a bid value that the two arrow buttons move by one step at a time; configure sets the
	 * range, start value and step, and getValue reads the result back.
	 */
	public class BidStepper extends Table {

		/**
		 * All four values are 0 until configure runs, so both arrows change nothing before that,
		 * because 0 ± 0 stays at 0.
		 */
		private SecureFloat currentValue = new SecureFloat(0), maxValue = new SecureFloat(0), minValue = new SecureFloat(0), step = new SecureFloat(0);
		private LabelledTable valueLabel;
		private ResourceBag resources;
		private Image icon;
		private Button decreaseButton;
		private Button increaseButton;

		public BidStepper(ResourceBag bag, FocusNavigator navigator) {
			this.resources = bag;
			// The image inside this label starts with no drawable; configure gives it the currency
			// icon.
			this.valueLabel = new LabelledTable("", Game.uiController.getLabelStyleLarge(), new Image(null, Scaling.fit));
			this.icon = new Image();
			Table tab = Game.uiController.createTable();
			tab.add(icon);
			tab.add(valueLabel);

			final ButtonStyle increaseStyle = new ButtonStyle();
			increaseStyle.up = new TextureRegionDrawable(resources.getResourceTyped(Game.services.auctionUp, TextureRegion.class));
			increaseStyle.down = new TextureRegionDrawable(resources.getResourceTyped(Game.services.auctionUpTouch, TextureRegion.class));
			increaseButton = Game.uiController.createButton(increaseStyle);
			increaseButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					increase();
				}
			});
			navigator.addFocusable(increaseButton);

			final ButtonStyle decreaseStyle = new ButtonStyle();
			decreaseStyle.up = new TextureRegionDrawable(resources.getResourceTyped(Game.services.auctionDown, TextureRegion.class));
			decreaseStyle.down = new TextureRegionDrawable(resources.getResourceTyped(Game.services.auctionDownTouch, TextureRegion.class));
			decreaseButton = Game.uiController.createButton(decreaseStyle);
			decreaseButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					decrease();
				}
			});
			navigator.addFocusable(decreaseButton);

			this.add(decreaseButton);
			// Only the middle value cell grows, so the arrows stay at their natural size on either
			// side.
			this.add(tab).expandX().fill();
			this.add(increaseButton);

		}

		public void setIcon(TextureRegionDrawable region) {
			this.icon.setDrawable(region);
		}

		public void configure(float minValue, float maxValue, float value, float step, String currency) {
			this.minValue.store(minValue);
			this.maxValue.store(maxValue);
			this.currentValue.store(value);
			this.step.store(step);

			((Image) valueLabel.getActor()).setDrawable(CurrencyIcons.getCurrencyIcon(currency));

			valueLabel.layout();

			// The label turns red only when the start value already exceeds the maximum. For
			// example, minimum 110, start 110 and maximum 80 give red; a maximum of 500 gives
			// green.
			updateLabel(currentValue.reveal() > this.maxValue.reveal());
		}

		public void decrease() {
			// A step is applied only if the result stays inside both bounds, otherwise the value
			// is left unchanged. With minimum 110 and step 10, decreasing from 110 would give 100,
			// so it is rejected.
			float newValue = this.currentValue.reveal() - this.step.reveal();
			if (newValue > this.maxValue.reveal()) {
				return;
			}
			if (newValue < this.minValue.reveal()) {
				return;
			}
			this.currentValue.store(newValue);
			this.updateLabel(false);
		}

		public void increase() {
			float newValue = this.currentValue.reveal() + this.step.reveal();
			if (newValue > this.maxValue.reveal()) {
				return;
			}
			if (newValue < this.minValue.reveal()) {
				return;
			}
			this.currentValue.store(newValue);
			this.updateLabel(false);
		}

		public void updateLabel(boolean notEnough) {
			// The float is truncated to a whole number before formatting, so 110.0 is shown as
			// 110.
			String str = TextFormat.format((long) currentValue.reveal());
			this.valueLabel.setText(TextFormat.join(str));
			AppLog.debug("notEnough:", notEnough);
			if (notEnough) {
				this.valueLabel.getLabel().setColor(Color.RED);
			} else {
				this.valueLabel.getLabel().setColor(Color.GREEN);
			}
		}

		/**
		 * The bid button casts this to int before passing it on.
		 */
		public float getValue() {
			return this.currentValue.reveal();
		}
	}

	public AuctionBidListener listener;

	private Label title;
	private SlotCell preview;
	private LabelledTable highestBid;
	private LabelledTable yourBid;
	private BidStepper stepper;
	public Button buyButton;
	public Button bidButton;

	private ResourceBag resources;

	private ResourceBag textures;

	private AuctionHouseBidItem bidItem;

	private ClickListener clickListener;

	private LabelledTable buyoutLabel;

	private Button buyoutButton;

	public AuctionBidPanel(ResourceBag resources, ResourceBag textures, FocusNavigator navigator) {
		this.resources = resources;
		this.textures = textures;

		this.title = Game.uiController.createEmptyLabel();
		// No unit or resources yet; setBidItem supplies the unit, and tapping the preview opens
		// the detail toast for it.
		this.preview = new SlotCell(null, 0);
		this.preview.setResourceManager(resources);
		this.preview.addListener(new ChangeListener() {
			public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent arg0, Actor arg1) {
				Toast2.showDetailForItem(preview.getUnit(), 0);
			};
		});

		highestBid = new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image());
		yourBid = new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image());
		this.stepper = new BidStepper(textures, navigator);
		// The stepper background is a nine-patch with 10-pixel fixed borders, so it stretches with
		// the stepper's width.
		stepper.setBackground(new NinePatchDrawable(new NinePatch(textures.getResourceTyped(Game.services.auctionStepperBackground, TextureRegion.class), 10, 10, 10, 10)));

		final ButtonStyle buttonStyle = new ButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(textures.getResourceTyped(Game.services.auctionBuyUp, TextureRegion.class));
		buttonStyle.down = new TextureRegionDrawable(textures.getResourceTyped(Game.services.auctionBuyDown, TextureRegion.class));
		buyButton = Game.uiController.createButton(buttonStyle);
		buyButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				if (listener != null) {
					listener.onPurchase(bidItem, buyButton);
				}
			}
		});
		navigator.addFocusable(buyButton);

		final ButtonStyle bidStyle = new ButtonStyle();
		bidStyle.up = new TextureRegionDrawable(textures.getResourceTyped(Game.services.auctionBidButton, TextureRegion.class));
		bidStyle.down = new TextureRegionDrawable(textures.getResourceTyped(Game.services.auctionBidButtonDown, TextureRegion.class));
		bidStyle.disabled = new TextureRegionDrawable(textures.getResourceTyped(Game.services.auctionBidButtonDisable, TextureRegion.class));
		// Not attached here. setBidItem adds it while the bid button is disabled, so a tap on the
		// disabled button reports onCancelBid instead of a bid.
		clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener == null) {
					return;
				}
				listener.onCancelBid(bidItem, bidButton);
			}
		};
		bidButton = Game.uiController.createButton(bidStyle);
		bidButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent arg0, Actor arg1) {
				if (listener != null) {
					listener.onPlaceBid(bidItem, (int) stepper.getValue(), bidButton);
				}
			}
		});
		navigator.addFocusable(bidButton);

		buyoutLabel = Game.uiController.createCupLabel(0);

		buyoutButton = Game.uiController.createButtonMain();
		buyoutButton.add(buyoutLabel);
		// Hidden and disabled until setBidItem decides that the current item offers a buyout.
		buyoutButton.setDisabled(true);
		buyoutButton.setVisible(false);
		buyoutButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (listener == null) {
					return;
				}
				// The amount is recomputed from the current bid and equals the figure shown on the
				// label: a current bid of 250 gives 1000.
				listener.onBuyout(bidItem, bidItem.current_bid * 4, buyoutButton);

			}
		});
		navigator.addFocusable(buyoutButton);

		this.top();
		this.add(title).colspan(2).row();
		this.add(preview).expand().colspan(2).size(128).row();

		this.add(Game.uiController.createNormalLabel(Game.tModel.auction_highest));
		this.add(highestBid).row();

		this.add(Game.uiController.createNormalLabel(Game.tModel.auction_your));
		this.add(yourBid).row();

		this.add(stepper).colspan(2).expand().fillX().padLeft(20).padRight(20).row();
		this.add(bidButton).colspan(2).expand().row();

		this.add(buyoutButton).colspan(2).expand();

		// The buy button sits in a full-size container added as an extra child, so it floats over
		// the top-right corner with 20-pixel padding instead of taking a table cell.
		Container container = new Container(buyButton);
		container.setFillParent(true);
		container.align(Align.topRight);
		container.padTop(20f);
		container.padRight(20f);
		addActor(container);
	}

	public void setBidItem(AuctionHouseBidItem bidItem) {
		// A null item is ignored, and the panel keeps showing the previous item.
		if (bidItem == null) {
			return;
		}
		this.bidItem = bidItem;

		final AuctionHouseItemDetails details = bidItem.item_details;
		DynamicIndex.CommonEntry unit = null;

		PointerGroup bag = new PointerGroup();
		// The item type decides both how the entry is looked up and which icon resources are
		// gathered. For any other type, unit stays null and nothing is gathered.
		if (details.type.equals("hero")) {
			unit = Game.dynamicData.getHero(details.lid);
			ResourceCollector.addHeroBasicResources(bag, (DynamicIndex.Hero) unit);
		} else if (details.type.equals("equipment")) {
			unit = Game.dynamicData.getEquipment(details.lid);
			ResourceCollector.addEquipmentIconResources(bag, (DynamicIndex.Equipment) unit);
		} else if (details.type.equals("unit")) {
			unit = Game.dynamicData.getUnit(details.lid);
			ResourceCollector.addUnitIcon(bag, (DynamicIndex.UnitData) unit);
		} else if (details.type.equals("cosmetic")) {
			unit = Game.dynamicData.getCosmetic(details.lid);
			ResourceCollector.addProductResources(bag, (DynamicIndex.Cosmetic) unit);
		}

		Game.sharedResources.addGroupToBatch(resources, bag);
		// Blocks until the gathered resources are loaded, so the preview can draw the unit's icons
		// straight away.
		resources.waitUntilLoaded();

		// With no matching entry, the title and the preview keep the previous item's content.
		if (unit != null) {
			this.preview.setUnit(unit);
			this.title.setText(unit.name);
		}

		SecureInt safeCurrency = Game.profile.getCurrentResourceByCurrency(bidItem.currency);
		SecureInt amount = Game.profile.getCurrentBidPrice(bidItem.id);

		this.highestBid.setText(TextFormat.join(bidItem.current_bid));
		((Image) highestBid.getActor()).setDrawable(CurrencyIcons.getCurrencyIcon(bidItem.currency));
		this.yourBid.setText(TextFormat.join(amount.reveal()));
		((Image) yourBid.getActor()).setDrawable(CurrencyIcons.getCurrencyIcon(bidItem.currency));
		// Minimum and start are one step above the current bid, and the maximum is the player's
		// balance plus their existing bid. For example, current bid 100, step 10, balance 500 and
		// own bid 0 give a range of 110 to 500, starting at 110.
		this.stepper.configure(bidItem.current_bid + bidItem.bid_step, safeCurrency.reveal() + amount.reveal(), bidItem.current_bid + bidItem.bid_step,
				bidItem.bid_step, bidItem.currency);

		// Update button
		boolean canBuy = false;
		// Equipment can always be bid on, heroes and units only if the player doesn't own them
		// yet, and any other type, cosmetics included, cannot.
		if (this.bidItem.item_details.type.equals("equipment")) {
			canBuy = true;
		} else if (this.bidItem.item_details.type.equals("hero")) {
			canBuy = !RewardUtils.hasHero(this.bidItem.item_details.lid);
		} else if (this.bidItem.item_details.type.equals("unit")) {
			canBuy = !RewardUtils.ownsUnit(this.bidItem.item_details.lid);
		}
		// Actor.addListener skips a listener that is already present, so repeated setBidItem calls
		// don't stack the cancel handler; removing it restores plain bidding.
		if (canBuy) {
			this.bidButton.setDisabled(false);
			this.bidButton.removeListener(this.clickListener);
		} else {
			this.bidButton.setDisabled(true);
			this.bidButton.addListener(this.clickListener);
		}

		// A buyout is offered only for equipment priced in the currency "stella" whose lid is one
		// of the listed ids; everything else hides and disables the button.
		if (this.bidItem.item_details.type.equals("equipment") && this.bidItem.currency.equals("stella")) {
			if (this.bidItem.item_details.lid.equals("ewa068") || this.bidItem.item_details.lid.equals("eaa068") || this.bidItem.item_details.lid.equals("egeaa068")
					|| this.bidItem.item_details.lid.equals("egewa068") || this.bidItem.item_details.lid.equals("eaa067") || this.bidItem.item_details.lid.equals("eea067")
					|| this.bidItem.item_details.lid.equals("ewa067")) {
				// The buyout price is four times the current bid, the same amount the buyout
				// listener sends.
				int amount2 = this.bidItem.current_bid * 4;
				this.buyoutLabel.getLabel().setText(Game.tModel.buyout + " " + TextFormat.format(amount2));
				this.buyoutButton.setVisible(true);
				this.buyoutButton.setDisabled(false);
			} else {
				this.buyoutButton.setVisible(false);
				this.buyoutButton.setDisabled(true);
			}
		} else {
			this.buyoutButton.setVisible(false);
			this.buyoutButton.setDisabled(true);
		}

	}

}
