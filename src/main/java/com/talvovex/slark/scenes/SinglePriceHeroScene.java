/*
 * Shows a popup that offers the heroes listed in one discount ticket, and buying it grants the
 * hero the player picked. getLoadProgress(true) must run before create, because buildPreviewStack
 * reads the loadedResources batch that it builds. create lays out the banner, the hero list, the
 * portrait and skill panel, the stats panel and the purchase button. The first onFocusGained calls
 * populateHeroes, which lists only heroes the player does not own, preselects the first and sets
 * the price text. A purchase goes through a payment callback that grants the hero, shows a reward
 * scene and then repopulates the list.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.ResourceCollector;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import j.PaymentPlatform;

import java.util.ArrayList;

public class SinglePriceHeroScene extends TablePopupScene {

	private UpgradeStatsPanel statsPanel;
	private Table heroTable;
	/**
	 * The hero button that currently holds the selection overlay; its user object is the hero lid
	 * that purchaseSelected buys, and it stays null until the first selection.
	 */
	private ContentButtonStack selectedItem = null;
	private PrototypeStack portrait; 
	private Label nameLabel;
	private UnitGrid<DynamicIndex.Skill> upgradePanel;
	/**
	 * Built in getLoadProgress(true) from the ticket's hero resources and banner textures; it is
	 * separate from sceneResources, which comes from getResources.
	 */
	private ResourceBag loadedResources;
	private DynamicIndex.Discount.DiscountItem ticketData;
	private Button purchaseButton;
	private Label priceLabel;
	private Image badgeImage;
	private Image selectionOverlay;

	/**
	 * True until the first onFocusGained fills the list; later refreshes come from the reward
	 * scene's finish callback instead.
	 */
	public boolean initPending = true;

	public SinglePriceHeroScene(DynamicIndex.Discount.DiscountItem ticketData) {
		// The popup takes 90% of the viewport width and 86% of its height; the widgets are only
		// built in create.
		super(GameConfig.viewportWidth * 0.90f, GameConfig.viewportHeight * 0.86f, true);
		this.ticketData = ticketData;
	}
	
	private void populateHeroes() {
		// The list is rebuilt from scratch, so this can run again after a purchase without leaving
		// stale buttons.
		heroTable.clear();
		heroTable.top();

		Actor fallbackItem = null;
		int added = 0;
		for (int i = 0, len = ticketData.heroes.length; i < len; ++i) {
			final DynamicIndex.Hero hero = Game.dynamicData.getHero(ticketData.heroes[i]);
			// Ticket entries whose lid does not resolve to a hero are skipped silently.
			if (hero == null) {
				continue;
			}
			// Heroes the player already owns are not offered
			if (RewardUtils.hasHero(hero.lid)) {
				continue;
			}
			ContentButtonStack button = Game.uiController.createSlotTable(loadedResources, hero, null);
			button.setUserObject(hero.lid);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					selectHero(hero);
					// Move the selection overlay onto the clicked button
					if (selectedItem != null) {
						selectedItem.removeActor(selectionOverlay);
					}
					button.add(selectionOverlay);
					selectedItem = button;
				}
			});
			// The button is registered with the navigator so it can receive focus.
			navigator.addFocusable(button);
			heroTable.add(button).size(96).space(5);
			navigator.addFocusable(button);
			// Two heroes per row
			if (added % 2 == 1) {
				heroTable.row();
			}
			// The first offered button is kept so it can be selected automatically after the loop.
			if (fallbackItem == null) {
				fallbackItem = button;
			}
			++added;
		}
		if (fallbackItem != null) {
			// Firing a ChangeEvent runs the button's listener, which calls selectHero and moves
			// the overlay, just as a click would.
			fallbackItem.fire(new ChangeListener.ChangeEvent());
		}
		
		// A held ticket turns the button into a redeem, and purchaseSelected checks the same
		// counter to skip the store.
		if (Game.profile.singlePriceHeroTicket.reveal() > 0) {
			priceLabel.setText("Redeem");
		} else {
			String lid = ticketData.lid;
			SimpleSecureFloat cash = ticketData.cash;
			badgeImage.setVisible(false);
			// An unpaid player buying for the first time sees the first-time product and price,
			// with the discount badge shown.
			if (Game.profile.singlePriceHeroesFirstTime && !Game.profile.isPaid()) {
				lid = ticketData.lidFirstTime;
				cash = ticketData.cashFirstTime;
				badgeImage.setVisible(true);
			}
			ArrayList<String> priceStrings = Game.sessionApi.queryLocalPrices(new String[]{lid});
			// The store's local price for the lid is used when the query returns a list; otherwise
			// the dollar amount is converted for the current language.
			String priceStr = priceStrings != null ? priceStrings.get(0) : Game.sessionApi.language.convertFromDollar(cash.reveal());
			priceLabel.setText(priceStr);
		}

		// When every ticket hero is owned or unknown, the popup closes and the shop offer scene is
		// flagged to refresh.
		if (added <= 0) {
			this.close();
			ShopOfferScene.refreshPending = true;
		}
	}

	/**
	 * Points the portrait, name, stats panel and skill grid at the chosen hero, using resources
	 * from loadedResources.
	 */
	private void selectHero(DynamicIndex.Hero hero) {
		portrait.apply(loadedResources.getResourceTyped(hero.effectEntity, EntityPrototype.class));
		nameLabel.setText(hero.name);
		statsPanel.setHeroUpgrade(hero, false);
		upgradePanel.setItemsArray(loadedResources, hero.loadDetails().skills,
				Toast2.createSkillSelectListener(hero.loadDetails().skills, 1, Game.profile.upgradeData, null, false));

		// The purchase button is enabled only for a hero the player does not own yet.
		if (RewardUtils.hasHero(hero.lid)) {
			purchaseButton.setDisabled(true);
		} else {
			purchaseButton.setDisabled(false);
		}
	}

	@Override
	public float getLoadProgress(boolean firstTime) {
		// On the first call the batch is built; every call advances loading and reports its
		// progress.
		if (firstTime) {
			PointerGroup pg = new PointerGroup();
			for (int i = 0, len = ticketData.heroes.length; i < len; ++i) {
				final DynamicIndex.Hero hero = Game.dynamicData.getHero(ticketData.heroes[i]);
				ResourceCollector.addHeroResources(pg, hero, true);
			}
			pg.addPointer(ticketData.title);
			pg.addPointer(ticketData.titleText);
			loadedResources = Game.sharedResources.batchOf(pg);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag result = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointers(Game.services.academyVerticalLine, Game.services.academyArrow);
		pg.addPointers(Game.services.commonHeroBorderFill, Game.services.commonHeroBorder);
		pg.addPointers(Game.services.heroFusionDecor, Game.services.heroFusion, Game.services.heroFusionDown, Game.services.heroFusionDisable, Game.services.heroFusionFrame, Game.services.heroFusionIconFrame);
		pg.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown, Game.services.ramadanBuyDisable);
		pg.addPointers(Game.services.ramadanCarnivalButton, Game.services.ramadanCarnivalButtonTouch, Game.services.ramadanCarnivalButtonDisable);
		pg.addPointer(Game.services.cashShopDiscountFlag);
		return Game.resources.addGroupToBatch(result, pg);
	}

	protected void purchaseSelected() {
		// Nothing happens when no hero is selected.
		if (selectedItem != null) {
			final String selectedItemId = (String) selectedItem.getUserObject();
			final com.talvovex.slark.scenes.basic.LoadingScene loadingScene = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.connecting);
			PaymentPlatform.PaymentCallback callback = new PaymentPlatform.PaymentCallback(Game.core) {
				@Override
				protected void execute() {
					if (loadingScene != null) {
						// Closes the waiting scene; on the local-completion paths it was never
						// pushed.
						loadingScene.close();
					}
					if (success) {
						// The grant receives the product id set on the callback and the selected
						// hero lid, and the rewards it returns are shown in the reward scene.
						ArrayList<DynamicIndex.CommonEntry> lastReward = PurchaseGranter.grantSinglePriceHero(ticketData, productId, selectedItemId);
						Game.sceneManager.getCurrentScene().onFocusGained();
						RewardEffectScene resultScene = new RewardEffectScene(lastReward);
						resultScene.setOnFinish(new Runnable() {
							@Override
							public void run() {
								// Repopulating after the reward scene removes the hero just
								// granted and recomputes the price text for the new profile state.
								SinglePriceHeroScene.this.populateHeroes();
							}
						});
						Game.sceneManager.pushScene(resultScene);
					} else {
						GameCommonUtil.showPurchaseFailure(error);
					}
				}
			};

			// With a ticket in hand, the callback is completed locally with product id "redeem"
			// and no store call is made.
			if (Game.profile.singlePriceHeroTicket.reveal() > 0) {
				callback.success = true;
				callback.productId = "redeem";
				callback.complete();
			} else {
				// When this config flag is set, the purchase also completes locally, with product
				// id "dev_buy".
				if (GameConfig.isRewardClaimed) {
					callback.success = true;
					callback.productId = "dev_buy";
					callback.complete();
				} else {
					// Uses the same first-time condition as populateHeroes, so the product charged
					// matches the price shown.
					if (Game.profile.singlePriceHeroesFirstTime && !Game.profile.isPaid()) {
						// The waiting scene is shown only on the store paths and is closed in
						// execute.
						Game.sceneManager.pushScene(loadingScene);
						Game.sessionApi.purchase(ticketData.lidFirstTime, ticketData.cashFirstTime.reveal(), callback);
					} else {
						Game.sceneManager.pushScene(loadingScene);
						Game.sessionApi.purchase(ticketData.lid, ticketData.cash.reveal(), callback);
					}
				}
			}
		}
	}

	/**
	 * Stacks the ticket's title image and its title text; the text is not scaled and sits 32
	 * pixels below the top.
	 */
	protected Stack buildPreviewStack() {
		Stack stack = new Stack();
		Image bg = new Image(loadedResources.getResourceTyped(ticketData.title, TextureRegion.class));
		stack.add(bg);
		Image fg = new Image(loadedResources.getResourceTyped(ticketData.titleText, TextureRegion.class));
		fg.setScaling(Scaling.none);
		Container<Image> container = new Container<Image>(fg);
		container.padTop(32);
		stack.add(container);
		return stack;
	}
	

	@Override
	public void create() {
		super.create();

		// Shifts the whole popup table 25 units down.
		table.moveBy(0, -25);

		// The frame texture is split as a nine-patch with 50-pixel edges, so the corners keep
		// their size when the frame stretches.
		table.setBackground(new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.heroFusionFrame, TextureRegion.class), 50, 50, 50, 50)));
		table.pad(25);

		final TextureRegionDrawable panelBg = Game.uiController.createBlankDrawable();
 

		selectionOverlay = new Image(panelBg);
		selectionOverlay.setColor(Color.GREEN);
		// This second call replaces the GREEN set above with a half-transparent dark green,
		// letting the hero icon show through.
		selectionOverlay.setColor(0, 0.5f, 0, 0.5f);

		heroTable = Game.uiController.createTable();

		Table heroPanel = Game.uiController.createTable();
		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, heroTable);
		Container<AutoScrollPane> scrollContainer = new Container<AutoScrollPane>();
		scrollContainer.setActor(scrollPane);
		heroPanel.add(scrollContainer).expand().fill();
		heroPanel.setBackground(new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50)));
		heroPanel.pad(10);

		Table rightPanel = Game.uiController.createTable();
		Container<Table> container = new Container<Table>();

		Table unitPanel = Game.uiController.createTable();

		portrait = new PrototypeStack();
		nameLabel = Game.uiController.createNormalLabel(null);
		upgradePanel = new UnitGrid<DynamicIndex.Skill>(false, navigator).setItemSpacing(0);
		upgradePanel.setAlignment(Align.center);
		upgradePanel.setColumns(4);
		upgradePanel.setItemSize(64);

		unitPanel.add(portrait).bottom().expand().size(250).padBottom(10).row();
		unitPanel.add(nameLabel).row();
		unitPanel.add(upgradePanel).row();

		// Brings the name label in front of its siblings so the portrait does not cover it.
		nameLabel.toFront();

		container.setActor(unitPanel);
		container.fill();

		container.setBackground(new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50)));
		container.pad(10);

		this.statsPanel = new UpgradeStatsPanel(true, false, navigator);
		statsPanel.setShowSeparators(false);
		statsPanel.setShowNextLevel(false);
		statsPanel.setBackground(new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class), 50, 50, 50, 50)));
		statsPanel.pad(20);
		rightPanel.add(statsPanel).expand().fill();

		priceLabel = Game.uiController.createNormalLabel("---");
		priceLabel.setColor(Color.YELLOW);
		Container<Label> priceContainer = new Container<Label>(priceLabel);
		priceContainer.setFillParent(true);
		
		String countryCode = Game.sessionApi.getCountryCode();
		// Players in the ticket's listed countries get the carnival-style button, with the price
		// moved down to 20 pixels above its bottom edge.
		if (ticketData.countries.contains(countryCode)) {
			purchaseButton = Game.uiController.createButton(sceneResources.getResourceTyped(Game.services.ramadanCarnivalButton, TextureRegion.class),
					sceneResources.getResourceTyped(Game.services.ramadanCarnivalButtonTouch, TextureRegion.class), sceneResources.getResourceTyped(Game.services.ramadanCarnivalButtonDisable, TextureRegion.class));
			priceContainer.bottom().padBottom(20);
		} else {
			purchaseButton = Game.uiController.createButton(sceneResources.getResourceTyped(Game.services.ramadanBuy, TextureRegion.class),
					sceneResources.getResourceTyped(Game.services.ramadanBuyDown, TextureRegion.class), sceneResources.getResourceTyped(Game.services.ramadanBuyDisable, TextureRegion.class));
		}

		purchaseButton.addActor(priceContainer);
		// The button stays disabled until selectHero enables it for an unowned hero.
		purchaseButton.setDisabled(true);
		purchaseButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Disabling at click time keeps a second tap from starting another purchase while
				// this one is running.
				purchaseButton.setDisabled(true);
				purchaseSelected();
			}
		});

		rightPanel.row();
		badgeImage = new Image(sceneResources.getResourceTyped(Game.services.cashShopDiscountFlag, TextureRegion.class));
		badgeImage.setTouchable(Touchable.disabled);
		// The negative bottom padding lays the badge over the purchase button; with touch
		// disabled, taps on the badge go through to the button.
		rightPanel.add(badgeImage).padBottom(-40).row();
		rightPanel.add(purchaseButton).pad(10);
		badgeImage.toFront();
		Stack bannerStack = buildPreviewStack();

		// The banner spans all three columns, and its negative padding lets it stick out past the
		// top of the frame.
		this.table.add(bannerStack).colspan(3).padTop(-90).padBottom(-40).row();
		this.table.add(heroPanel).pad(5).width(250).expandY().fill();
		this.table.add(container).pad(5).expand().fill();
		this.table.add(rightPanel).fill().pad(5);

		container.toFront();

		navigator.addFocusable(purchaseButton);
		// Focus starts on the purchase button.
		navigator.focusActor(purchaseButton);

		AnalyticsLogger.logPendingSync();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		if (initPending) {
			initPending = false;
			populateHeroes();
		}
		Game.hudView.leftPanel.setRowState(false, false, 0f);
	}
}
