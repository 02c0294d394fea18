/*
 * Shows one auction lot as a checkable button row: an item slot and name, then two currency
 * amounts, the lot's current bid and the player's own bid. The constructor builds the layout once
 * and registers the button with the focus navigator. update then finds the lot's item by its type
 * string, queues and waits on its icons, fills the amounts, and picks the button style and colours
 * from how the two bids compare. A click reports the lot last passed to update through the public
 * listener, and addToGroup lets an owner make rows mutually exclusive.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem;
import com.talvovex.slark.http.model.AuctionHouseInfoHttp.AuctionHouseBidItem.AuctionHouseItemDetails;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class AuctionBidItemPanel extends Table {

	private ResourceBag resources;
	private SlotCell itemSlot;
	private LabelledTable bidAmountLabel;
	private Label nameLabel;
	private LabelledTable currentPriceLabel;
	/**
	 * Lot last passed to update; the button's click handler reports it, so it is null until update
	 * has run.
	 */
	private AuctionHouseBidItem bidItem;
	private Button bidButton;
	public static interface BidSelectListener {
		public void onSelect(AuctionHouseBidItem bidItem);
	}
	/**
	 * Set by the owner; while null, clicking the row does nothing.
	 */
	public BidSelectListener listener;
	/**
	 * The default style is applied at construction; update switches to the leading or outbid style
	 * depending on the bids.
	 */
	ButtonStyle leadingStyle;
	ButtonStyle outbidStyle;
	ButtonStyle defaultStyle;

	public AuctionBidItemPanel(ResourceBag resources,
			ButtonStyle defaultStyle,
			ButtonStyle leadingStyle,
			ButtonStyle outbidStyle,
			FocusNavigator focusNavigator) {
		this.resources = resources;
		this.leadingStyle = leadingStyle;
		this.outbidStyle = outbidStyle;
		this.defaultStyle = defaultStyle;

		// Clicking the slot opens the detail popup for whatever entry update last placed in it.
		itemSlot = new  SlotCell<>(null, 0);
		itemSlot.setResourceManager(resources);
		itemSlot.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Toast2.showDetailForItem(itemSlot.getUnit(), 0);
			}
		});

		// The label comes before a currency image whose drawable stays empty until update sets it
		// from the lot's currency.
		bidAmountLabel= new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image(null, Scaling.fit));
		bidAmountLabel.setLabelFirst(true);

		currentPriceLabel = new LabelledTable("", Game.uiController.getLabelStyleNormal(), new Image(null, Scaling.fit));
		currentPriceLabel.setLabelFirst(true);

		nameLabel = Game.uiController.createEmptyLabel();
		nameLabel.setTouchable(Touchable.disabled);

		bidButton = Game.uiController.createButton(defaultStyle);
		bidButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (listener != null) {
					listener.onSelect(bidItem);
				}
			}
		});

		focusNavigator.addFocusable(bidButton);

		Table leftContentTable = Game.uiController.createTable();
		leftContentTable.add(itemSlot).space(10).size(96);
		leftContentTable.add(nameLabel).expandX().fill();

		Table bidAmountTable = new Table();
		bidAmountTable.add(bidAmountLabel).left().row();
		bidAmountTable.add(currentPriceLabel).left().row();

		leftContentTable.add(bidAmountTable);

		bidButton.add(leftContentTable).expand().fill();
		bidButton.pad(30);

		this.add(bidButton).expandX().fill();
	}

	/**
	 * Expects bidItem and its item_details to be non-null, and type is dereferenced by equals, so
	 * a null type throws. A type other than hero, equipment, unit or cosmetic leaves itemDynamic
	 * null: no icons are queued and the slot and name keep their earlier content, while the
	 * amounts are still filled.
	 */
	public void update(AuctionHouseBidItem bidItem, AuctionHouseBidItem currentSelectedBidItem) {
		this.bidItem = bidItem;
		Profile profile = Game.profile;
		AuctionHouseItemDetails itemDetails = bidItem.item_details;

		PointerGroup itemResources = new PointerGroup();
		CommonEntry itemDynamic = null;

		if (itemDetails.type.equals("hero")) {
			Hero hero = Game.dynamicData.getHero(itemDetails.lid);
			itemDynamic = hero;
			ResourceCollector.addHeroBasicResources(itemResources, hero);
		} else if (itemDetails.type.equals("equipment")) {
			Equipment equipment = Game.dynamicData.getEquipment(itemDetails.lid);
			itemDynamic = equipment;
			ResourceCollector.addEquipmentIconResources(itemResources, equipment);
		} else if (itemDetails.type.equals("unit")) {
			UnitData unit = Game.dynamicData.getUnit(itemDetails.lid);
			itemDynamic = unit;
			ResourceCollector.addUnitIcon(itemResources, unit);
		} else if (itemDetails.type.equals("cosmetic")) {
			Cosmetic cosmetic = Game.dynamicData.getCosmetic(itemDetails.lid);
			itemDynamic = cosmetic;
			ResourceCollector.addProductResources(itemResources, cosmetic);
		}

		// Icons collected above are batched into this panel's bag and waited on before the slot
		// gets the entry that displays them.
		Game.sharedResources.addGroupToBatch(resources, itemResources);
		resources.waitUntilLoaded();

		if (itemDynamic != null) {
			itemSlot.setUnit(itemDynamic);
			nameLabel.setText(itemDynamic.name);
		}

		// intValue drops any fraction of the bid before formatting.
		bidAmountLabel.setText(TextFormat.format(bidItem.current_bid.intValue()));
		((Image)bidAmountLabel.getActor()).setDrawable(CurrencyIcons.getCurrencyIcon(bidItem.currency));
		bidAmountLabel.layout();

		// The player's own bid for this lot id, from the profile. Compared below with current_bid:
		// at 500 against 300 the amount turns red with the outbid style, at 500 against 0 the own
		// price is hidden, and at 500 against 500 the player counts as leading, so ties go to the
		// player.
		currentPriceLabel.setText(TextFormat.format(profile.getCurrentBidPrice(bidItem.id).reveal()));
		((Image)currentPriceLabel.getActor()).setDrawable(CurrencyIcons.getCurrencyIcon(bidItem.currency));
		currentPriceLabel.layout();

		// indicate we're the winning bid or not
		if (bidItem.current_bid.intValue() > profile.getCurrentBidPrice(bidItem.id).reveal()) {
			// the current bid is higher than ours
			if (profile.getCurrentBidPrice(bidItem.id).reveal() > 0) {
				// we've bid
				bidAmountLabel.getLabel().setColor(Color.RED);
				bidButton.setStyle(outbidStyle);
			} else {
				// we haven't bid yet
				currentPriceLabel.setVisible(false);
			}
		} else {
			// we are leading
			bidAmountLabel.setVisible(false);
			bidButton.setStyle(leadingStyle);
			currentPriceLabel.getLabel().setColor(Color.GREEN);
		}
		if (currentSelectedBidItem != null) {
			// Re-checks the row whose lot matches the selection passed in.
			if (currentSelectedBidItem.id == this.bidItem.id) {
				// Under scene2d's default of firing change events for programmatic changes, this
				// also runs the button's ChangeListener, so an attached listener receives onSelect
				// during update.
				bidButton.setChecked(true);
			}
		}
	}

	/**
	 * With the ButtonGroup's default limit of one checked button, checking one row unchecks the
	 * others.
	 */
	public void addToGroup(ButtonGroup<Button> group) {
		group.add(bidButton);
	}

}
