/*
 * Shows a popup where the player picks heroes for a discounted package and buys it.
 * getLoadProgress(true) batches resources for every listed hero the game data knows,
 * getResources() adds the popup's own textures, and create() builds a selection grid over a
 * background image plus one card slot per hero the package allows. Grid changes refresh the cards,
 * and the buy button starts a purchase only when exactly that many heroes are picked. A successful
 * payment grants the items and plays a reward scene, then the popup either stays open for more
 * picks or closes.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import j.PaymentPlatform.PaymentCallback;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.HeroPackageGrid;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class HeroPackageNewScene extends TablePopupScene {

	// ===========================================================
	// Fields
	// ===========================================================

	public DynamicIndex.Discount.DiscountItem purchase;
	public ResourceBag   loadedResources;
	HeroPackageGrid heroSelector;

	Drawable background;
	/**
	 * Set once a purchase went through and the scene closes; nothing reads it yet.
	 */
	private boolean dataChanged;

	/**
	 * Holds one card per allowed pick, filled in create(); refreshCards indexes it up to
	 * maxHeroesPerBuy, so it must have at least that many entries.
	 */
	ArrayList<SlotCell<DynamicIndex.Hero>> heroCards = new ArrayList<SlotCell<DynamicIndex.Hero>>();

	// ===========================================================
	// Constructors
	// ===========================================================

	public HeroPackageNewScene(DynamicIndex.Discount.DiscountItem purchase) {
		super(GameConfig.viewportWidth * 0.87f, GameConfig.viewportHeight * 0.77f, true);
		this.purchase = purchase;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initBackground() {
		background = new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(Game.services.heroPackagePanel,
				TextureRegion.class), 50, 50, 50, 50));
	}

	private void refreshCards() {
		DynamicIndex.Hero[] selectedHeroes = heroSelector.getSelectedItems();
		// Cards mirror the selection in order and clear the rest: with 3 allowed and 2 selected,
		// cards 0 and 1 show heroes and card 2 is emptied. Selected heroes past the limit are not
		// shown.
		for (int i = 0; i < purchase.maxHeroesPerBuy.reveal(); i++) {
			if (i < selectedHeroes.length) {
				heroCards.get(i).setUnit(selectedHeroes[i]);
			} else {
				heroCards.get(i).setUnit(null);
			}
		}
	}

	// ===========================================================
	// Override/Implements Methods
	// ===========================================================
	@Override
	public float getLoadProgress(boolean requestLoad) {
		if (requestLoad) {
			PointerGroup resPointers = new PointerGroup();
			for (int i = 0; i < purchase.heroes.length; i++) {
				DynamicIndex.Hero hero = Game.dynamicData.getHero(purchase.heroes[i]);
				// Ids the game data cannot resolve are skipped instead of failing the load.
				if (hero != null) {
					ResourceCollector.addHeroResources(resPointers, hero, true);
				}
			}
			loadedResources = Game.sharedResources.batchOf(resPointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup resPointers = new PointerGroup();
		resPointers.addPointer(Game.services.heroPackagePanel);
		resPointers.addPointer(Game.services.heroPackageGridBackground);
		resPointers.addPointer(Game.services.heroPackageGridHighlight);
		resPointers.addPointer(Game.services.heroPackageGridCheck);
		resPointers.addPointer(Game.services.heroPackageBackground);
		resPointers.addPointer(Game.services.heroPackageBuyButton);
		resPointers.addPointers(Game.services.shopHeroBorder, Game.services.shopBtnDetailOff, Game.services.shopBtnDetailOn);

		// Adds the popup textures to the batch from the parent class, so both sets load together.
		return Game.resources.addGroupToBatch(super.getResources(), resPointers);
	}

	@Override
	public void create() {
		super.create();

		Image background = new Image(sceneResources.getResourceTyped(Game.services.heroPackageBackground, TextureRegion.class));
		// Scaling.none keeps the background image at its texture size inside the stack.
		background.setScaling(Scaling.none);

		// This local table shadows the popup's own table field; the content goes here, and the
		// stack is added to this.table at the end.
		final Table table = Game.uiController.createTable();

		// The stack draws the background first and the content table on top of it.
		Stack stack = new Stack();
		stack.add(background);
		stack.add(table);

		// The grid gets its own selection limit equal to the package's maximum picks and shares
		// the scene navigator for focus.
		heroSelector = new HeroPackageGrid(purchase.heroes, 165, new SimpleSecureInt(purchase.maxHeroesPerBuy.reveal()), navigator);
		heroSelector.setOnChange(new Runnable() {
			
			@Override
			public void run() {
				refreshCards();
			}
		});
		heroSelector.setResources(loadedResources, sceneResources);
		heroSelector.refresh(false);
		
		Table heroCardTable = Game.uiController.createTable();
		for (int i = 0; i < purchase.maxHeroesPerBuy.reveal(); i++) {
			SlotCell<DynamicIndex.Hero> heroTile = new SlotCell<DynamicIndex.Hero>(null, 0);
			// Cards read hero art from the batch loaded in getLoadProgress.
			heroTile.setResourceManager(loadedResources);
			heroTile.setShowLevel(false);
			heroCardTable.add(heroTile).size(86f).space(10f);
			heroCards.add(heroTile);
		}
		
		final Button buyButton = Game.uiController.createTintedButton(sceneResources.getResourceTyped(Game.services.heroPackageBuyButton, TextureRegion.class));
		ArrayList<String> oldPriceTexts = Game.sessionApi.queryLocalPrices(
			new String[]{purchase.lid});
		// Uses the store's localized price for this product when the query returns a list;
		// otherwise it converts the package's cash value from dollars.
		String priceText =  oldPriceTexts != null ? oldPriceTexts.get(0) : 
			Game.sessionApi.language.convertFromDollar(purchase.cash.reveal());
		buyButton.add(Game.uiController.createSmallLabel(priceText));
		buyButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final LoadingScene loading = new LoadingScene(Game.tModel.connecting);
				PaymentCallback callback = new PaymentCallback(Game.core) {
					@Override
					protected void execute() {
						// The loading scene is closed before the result is handled, whether or not
						// the payment succeeded.
						if (loading != null) loading.close();
						if (success) {
							ArrayList<DynamicIndex.CommonEntry> reward = PurchaseGranter
								.grantItemsList(heroSelector.getSelectedItems(), productId, purchase);
							Game.sceneManager.getBaseScene().onFocusGained();
							RewardEffectScene rewardScene = new RewardEffectScene(reward);
							rewardScene.setOnFinish(new Runnable() {
								@Override
								public void run() {
									heroSelector.refresh(false);
									// The grid is refreshed after the grant. If it still reports
									// being over the limit, the popup stays open with refreshed
									// cards; otherwise it marks the change and closes.
									if (heroSelector.isOverLimit()) {
										refreshCards();
									} else {
										dataChanged = true;
										close();
									}
								}
							});
							Game.sceneManager.pushScene(rewardScene);
						} else {
							GameCommonUtil.showPurchaseFailure(error);
						}
					}
				};

			// A purchase needs exactly maxHeroesPerBuy picks; any other count shows a toast asking
			// the player to select heroes.
			if (heroSelector.getSelectedItems().length == purchase.maxHeroesPerBuy.reveal()) {
				// When GameConfig.isRewardClaimed is set, the callback is completed locally as a
				// success with product id dev_buy, skipping the payment call and the loading
				// scene.
				if (GameConfig.isRewardClaimed) {
					callback.success = true;
					callback.productId = "dev_buy";
					callback.complete();
				} else {
					Game.sceneManager.pushScene(loading);
					// Otherwise the loading scene is shown while the session API charges the
					// package's product id and cash value, and then it calls back.
					Game.sessionApi.purchase(purchase.lid,
						purchase.cash.reveal(), callback);
				}
			} else {
				Toast2.showToast(Game.tModel.plz_select_hero_to_buy);
			}
			}
		});
		table.add(Game.uiController.createFadeScrollPane(false, heroSelector)).colspan(2)
				.expand().fill().row();
		// The grid spans both columns above; this row places the card strip and the buy button
		// side by side.
		table.add(heroCardTable).expandX().width(200).height(115);
		table.add(buyButton).expandX().width(250).height(115);
		table.padTop(20).padLeft(20).padRight(20).padBottom(15);

		this.table.add(stack).expand().fill();

		AnalyticsLogger.logPendingSync();
	}

}
