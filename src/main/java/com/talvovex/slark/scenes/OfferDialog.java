/*
 * Popup that shows one discounted bundle of heroes and/or equipment with a price and a buy button.
 * A constructor resolves the offer, then getLoadProgress must first be called with true to gather
 * the bundle's own assets into assets, and is then polled until loaded. getResources adds the
 * theme art, and create builds the layout from both bags. The buy button runs purchase, whose
 * callback grants the items, shows a reward scene and closes the dialog; dispose releases the
 * bundle assets.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.BuyerDiscount.BuyerDiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import j.PaymentPlatform;

import java.util.ArrayList;

public class OfferDialog extends TablePopupScene {
	
	/**
	 * The offer every method reads; each constructor sets it, and create assumes it is non-null.
	 */
	BuyerDiscountItem offer;
	
	/**
	 * Absolute deadline in milliseconds, compared against TimeUtils.millis; only read when
	 * hasTimeLimit is true.
	 */
	private long endTime = 0L;
	private boolean hasTimeLimit = false;
	
	/**
	 * Wraps a plain discount item; unlike the other constructors it never widens the dialog for
	 * heroes.
	 */
	public OfferDialog(DiscountItem offerItem) {
		super(GameConfig.scaledWidth * 0.55f, GameConfig.scaledHeight * 0.75f);
		this.offer = new BuyerDiscountItem(offerItem);
	}
	
	public OfferDialog(BuyerDiscountItem offerItem) {
		super(GameConfig.scaledWidth * 0.55f, GameConfig.scaledHeight * 0.75f);
		this.offer = offerItem;
		
		// Hero bundles get a wide dialog to fit the artwork column, e.g. viewportWidth 1000 and
		// offsetX 50 give 1000*0.9 - 100 = 800.
		if (offer.heroes.length > 0) { // Display bigger
			this.width = GameConfig.viewportWidth * 0.9f - GameConfig.offsetX * 2;
		}
	}
	
	/**
	 * Looks the offer up by id in the buyer-discount table.
	 */
	public OfferDialog(String id) {
		super(GameConfig.scaledWidth * 0.55f, GameConfig.scaledHeight * 0.75f);
		this.offer = Game.dynamicData.buyerDiscount.getItem(id);
		
		if (offer.heroes.length > 0) { // Display bigger
			this.width = GameConfig.viewportWidth * 0.9f - GameConfig.offsetX * 2;
		}
	}
	
	/**
	 * Per-offer asset bag: created on the first getLoadProgress(true) call, read by create and the
	 * slot cells, released in dispose.
	 */
	public ResourceBag assets;
	private ResourcePointer icon;
	private ResourcePointer background;
	
	@Override
	public float getLoadProgress(boolean startLoading) {
		// Only the first call builds the pointer group; later calls just poll progress, so assets
		// is null if this branch has not run yet.
		if (startLoading) {
			PointerGroup pg = new PointerGroup();
			if (offer.heroes != null)
				for (int i = 0; i < offer.heroes.length; i++)
					ResourceCollector.addHeroResources(pg, Game.dynamicData.getHero(offer.heroes[i]), true);
			if (offer.equips != null)
				for (int i = 0; i < offer.equips.length; i++)
					ResourceCollector.addEquipmentIconResources(pg, Game.dynamicData.getEquipment(offer.equips[i]));
			// Uses the offer's own title art when present, otherwise the shared buyer-discount
			// title.
			this.icon = offer.title != null ? offer.title : Game.dynamicData.buyerDiscount.title;
			pg.addPointer(this.icon);
			if (offer.heroBackground != null) {
				this.background = offer.heroBackground;
				pg.addPointer(this.background);
			}
			pg.addPointer(Game.dynamicData.buyerDiscount.titleText);
			assets = Game.sharedResources.batchOf(pg);
		}
				
		// Each poll advances loading by one step and reports the fraction done.
		assets.update();
		return assets.getProgress();
	}
	
	@Override
	public ResourceBag getResources() {
		// Adds theme art on top of the parent's resources; create reads these through bagReader,
		// so both theme branches must stay in step with create.
		ResourceBag resourceBag = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.cashShopDiscountFlag);
		if (offer != null && offer.useWinterTheme) {
			pg.addPointer(Game.services.noelBasic1);
			pg.addPointer(Game.services.noelCorner);
			pg.addPointers(Game.services.noelBuy, Game.services.noelBuyDown);
		} else {
			pg.addPointer(Game.services.heroFusionFrame);
			pg.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown);
		}
		return Game.resources.addGroupToBatch(resourceBag, pg);
	}
	
	/**
	 * Builder-style; it must run before create, which is where hasTimeLimit is read, and it makes
	 * the dialog taller to leave room for the timer.
	 */
	public OfferDialog withEndTime(long endTime) {
		this.endTime = endTime;
		this.hasTimeLimit = true;
		this.height = GameConfig.scaledHeight * 0.8f;
		return this;
	}
	
	@Override
	public void create() {
		super.create();
		
		this.table.moveBy(0, -50f);
		if (offer.useWinterTheme) {
			// Nine-patch with 50-pixel borders on every side so the frame stretches without
			// distorting its corners.
			this.table.setBackground(new NinePatchDrawable(new NinePatch(bagReader.getResourceTyped(Game.services.noelBasic1, TextureRegion.class), 50, 50, 50, 50)));
		} else {
			this.table.setBackground(new NinePatchDrawable(new NinePatch(bagReader.getResourceTyped(Game.services.heroFusionFrame, TextureRegion.class), 50, 50, 50, 50)));
		}
		this.table.pad(30f);
		this.table.padBottom(40f);
		
		Image iconImage = new Image(assets.getResourceTyped(this.icon, TextureRegion.class));
		// Scaling.none keeps the icon at its native pixel size.
		iconImage.setScaling(Scaling.none);
		
		Actor specialText;
		if (offer.useWinterTheme) {
			specialText = Game.uiController.createLargeLabel("Special Offer");
		} else {
			Image titleImage = new Image(assets.getResourceTyped(Game.dynamicData.buyerDiscount.titleText, TextureRegion.class));
			titleImage.setScaling(Scaling.none);
			specialText = titleImage;
		}
		
		Table detailTable = Game.uiController.createTable();
		if (offer.heroes != null) {
			Table heroTable = Game.uiController.createTable();
			for (int i = 0; i < offer.heroes.length; i++) {
				final Hero hero = Game.dynamicData.getHero(offer.heroes[i]);
				SlotCell<Hero> slot = new SlotCell<Hero>(hero, 0);
				// Slot icons are drawn from the offer's own bag, which getLoadProgress filled.
				slot.setResourceManager(this.assets);
				slot.setShowLevel(false);
				slot.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushScene(
								DetailsScene
									.forViewType(UpgradeDetailPanel.ItemKind2.Hero)
									.showHero(hero, null, null, false, false, 0));
					}
				});
				// Registers the slot so keyboard or controller navigation can reach it.
				navigator.addFocusable(slot);
				
				heroTable.add(slot).size(132f).space(20f);
			}
			detailTable.add(heroTable).space(20f).row();
		}
		if (offer.equips != null) {
			Table equipTable = Game.uiController.createTable();
			for (int i = 0; i < offer.equips.length; i++) {
				final Equipment equipment = Game.dynamicData.getEquipment(offer.equips[i]);
				SlotCell<Equipment> slot = new SlotCell<Equipment>(equipment, 0);
				slot.setResourceManager(this.assets);
				slot.setShowLevel(false);
				slot.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushScene(
								DetailsScene
									.forViewType(UpgradeDetailPanel.ItemKind2.Equip)
									.showEquipSimple(null, equipment, 0));
					}
				});
				navigator.addFocusable(slot);
				// With heroes shown, equipment uses small 64-pixel slots in one row; otherwise
				// 96-pixel slots go two per row and an odd last item spans both columns, e.g.
				// three items: 0 and 1 fill row one, row() after 1, then 2 with colspan 2.
				if (offer.heroes != null && offer.heroes.length > 0) {
					equipTable.add(slot).size(64f).space(10f);
				} else {
					if (i == offer.equips.length - 1 && i % 2 == 0) {
						equipTable.add(slot).size(96f).space(10f).colspan(2);
					} else {
						equipTable.add(slot).size(96f).space(10f);
					}
					if (i % 2 == 1) equipTable.row();
				}
			}
			detailTable.add(equipTable).row();
		}
		
		// Buttons
		Table buttonTable = Game.uiController.createTable();
	    TextureRegion frame = bagReader.getResourceTyped(Game.services.cashShopDiscountFlag,TextureRegion.class);
	    Image flagImage = new Image(frame);
	    // Negative bottom padding overlaps the flag onto the buy button; the toFront call further
	    // down keeps it drawn above the button.
	    buttonTable.add(flagImage).padBottom(-30f).row();
	    
	    Label priceLabel;
	    if (offer.useWinterTheme) {
	    	priceLabel = Game.uiController.createNormalLabel("--");
	    } else {
	    	priceLabel = Game.uiController.createNormalLabel("--");
	    }
	    priceLabel.setColor(Color.YELLOW);
	    
	    // Buy button
	    ResourcePointer buyButton = offer.useWinterTheme ? Game.services.noelBuy : Game.services.ramadanBuy;
	    ResourcePointer buyButtonDown = offer.useWinterTheme ? Game.services.noelBuyDown : Game.services.ramadanBuyDown;
		TextureRegion buyRegion = bagReader.getResourceTyped(buyButton,TextureRegion.class);
		TextureRegion buyDownRegion = bagReader.getResourceTyped(buyButtonDown,TextureRegion.class);
		Button buy = Game.uiController.createButton(buyRegion, buyDownRegion);
		buy.add(priceLabel);
		buy.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				purchase();
			}
		});
		navigator.addFocusable(buy);
		// Shows the store's localized price for the offer id when the query returns a list, else
		// converts the offer's dollar amount.
		ArrayList<String> preNames = Game.sessionApi.queryLocalPrices(new String[] {offer.lid});
		priceLabel.setText(preNames != null ? preNames.get(0) : Game.sessionApi.language.convertFromDollar(offer.cash.reveal()));
		
		buttonTable.add(buy);
		
		flagImage.toFront();
		
		Table rightTable = Game.uiController.createTable();
		
		rightTable.add(detailTable).padTop(-30f).expand().fill().row();
		rightTable.add(buttonTable).expand();
		
		// Hero offers use two columns, hero artwork on the left and the detail/button table on the
		// right, so the icon and title span both; negative top padding pulls them up over the
		// frame edge.
		if (offer.heroes != null && offer.heroes.length > 0) {
			this.table.add(iconImage).padTop(-90f).colspan(2).row();
			this.table.add(specialText).padTop(-120f).colspan(2).row();
			
			Table artwork = Game.uiController.createTable();
			if (background != null)
				artwork.setBackground(new TextureRegionDrawable(assets.getResourceTyped(background, TextureRegion.class)));
			
			for(int i = 0; i < offer.heroes.length; i++) {
				Hero hero = Game.dynamicData.getHero(offer.heroes[i]);
				
				Table column = Game.uiController.createTable();
				// The hero's effect entity is read from the offer bag as a prototype and shown as
				// a 200-pixel stack above the hero's name.
				PrototypeStack us = new PrototypeStack(assets.getResourceTyped(hero.effectEntity, ComponentCollectingPrototype.class));
				column.add(us).expand().size(200).bottom().row();
				column.add(Game.uiController.createNormalLabel(hero.name));
				
				artwork.add(column);
			}
			
			this.table.add(artwork).padTop(-20f).spaceRight(10f).expand().fill();
		} else {
			this.table.add(iconImage).padTop(-90f).row();
			this.table.add(specialText).padTop(-120f).row();
		}
		this.table.add(rightTable).expandY().padRight(10f).fill().row();
		
		if (hasTimeLimit) {
			TimerLabel ccl = new TimerLabel("Time remaining: ");
			// Timer starts at whole seconds left, e.g. a deadline 90,500 ms ahead gives 90.
			ccl.reset((endTime - TimeUtils.millis()) / 1000);
			ccl.setAlignment(Align.center);
			ccl.setColor(new Color(0xFF6B6BFF));
			
			// Added as a free actor rather than a cell, so it sits outside the table's layout and
			// is positioned by hand.
			this.table.addActor(ccl);
			ActorLayout.alignHorizontalCenter(ccl, this.table, 10f);	
		}
		if (offer.useWinterTheme) {
			Image corner = new Image(bagReader.getResourceTyped(Game.services.noelCorner, TextureRegion.class));
			// Flip corner image
			Image flippedCorner = new Image(bagReader.getResourceTyped(Game.services.noelCorner, TextureRegion.class));
			flippedCorner.setOrigin(Align.center);
			// Mirrors the second corner about its centre so it fits the top-right corner.
			flippedCorner.setScaleX(-1);
			
			corner.setScaling(Scaling.none);
			flippedCorner.setScaling(Scaling.none);
			
			this.table.addActor(corner);
			this.table.addActor(flippedCorner);
			
			ActorLayout.alignTopLeftOf(corner, this.table, -50f, -15f);
			ActorLayout.alignTopRightOf(flippedCorner, this.table, -50f, -15f);
		}
		
		// Icon and title overlap other actors through negative padding, so they are raised last to
		// draw on top.
		iconImage.toFront();
		specialText.toFront();
		
		AnalyticsLogger.logPendingSync();
	}
	
	@Override
	public void dispose() {
		// Releases the offer's own bag; the theme resources stay with the parent's handling.
		assets.dispose();
		super.dispose();
	}
	
	/**
	 * One connecting scene per dialog: purchase pushes it and the callback closes it.
	 */
	final LoadingScene connectingDialog = new LoadingScene(Game.tModel.connecting);
	
	/**
	 * On success grants the offer's contents for the returned product id, refreshes the scene
	 * underneath, shows the rewards and closes this dialog; on failure shows the platform's error.
	 */
	PaymentPlatform.PaymentCallback purchaseCallback = new PaymentPlatform.PaymentCallback(Game.core) {
		@Override
		protected void execute() {
			if (connectingDialog != null) connectingDialog.close();
			if (success) {	
			    ArrayList<CommonEntry> items = PurchaseGranter.grantHeroSelection(offer,productId);
			    
			    Game.sceneManager.getCurrentScene().onFocusGained();
			    
			    RewardEffectScene dialog = new RewardEffectScene(items);
			    Game.sceneManager.pushScene(dialog);
			    
			    OfferDialog.this.close();
			} else {
			    GameCommonUtil.showPurchaseFailure(error);
			}
		}
	};
	
	private void purchase() {
		// When this config flag is set the payment platform is skipped and the callback is
		// completed directly as a success with product id "dev_buy".
		if (GameConfig.isRewardClaimed) {
			purchaseCallback.success = true;
			purchaseCallback.productId = "dev_buy";
			purchaseCallback.complete();
		} else {
			Game.sceneManager.pushScene(connectingDialog);
			// Real path: shows the connecting scene, then asks the session API to buy the offer's
			// product id at its revealed price.
			Game.sessionApi.purchase(offer.lid, offer.cash.reveal(), purchaseCallback);
		}
	}
	
	@Override
	public void onFocusGained() {
		// Hides the HUD's left panel each time this dialog gains focus, including on return from a
		// details scene.
		super.onFocusGained();
		
		Game.hudView.leftPanel.hideElements();
	}
	
}
