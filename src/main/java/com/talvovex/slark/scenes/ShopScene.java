/*
 * Shows a popup shop of nation war guardian entries bought with nation war coins.
 * getLoadProgress(true) batches hero resources for every entry, and create() builds one
 * ShopItemView per entry in a scroll pane using that batch. Each view's buy button calls one
 * shared PurchaseListener, which checks ownership and coins, spends the points, grants a hero or a
 * guardian, shows a reward scene and refreshes every view. A view's refresh() switches its button
 * between the cost and a disabled Claimed label.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.NationWar;
import com.talvovex.slark.dynamic.DynamicIndex.NationWar.NwGuardian;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class ShopScene extends TablePopupScene {

	public interface PurchaseListener {
		void onPurchase(NwGuardian item);
	}

	/**
	 * One shop row: a hero icon, the name, and a buy button whose content is set by refresh().
	 */
	public class ShopItemView extends Table {
		private NwGuardian item;
		private Label nameLabel;
		private Button buyButton;
		private LabelledTable costLabel;
		private Label claimedLabel;
		private PrototypeStack heroIcon;

		public ShopItemView(NwGuardian item, final PurchaseListener listener,
			ResourceBag resources) {
			this.item = item;
			nameLabel = Game.uiController.createNormalLabel("");
			buyButton = Game.uiController.createTextButtonLarge("");
			// The cost label is built once and put back by refresh() while the item is not owned.
			costLabel = Game.uiController
				.createCupLabel(TextFormat.format(item.point.reveal()));
			claimedLabel = Game.uiController.createNormalLabel("Claimed");

			heroIcon = new PrototypeStack().withFixedScale(item.uiDeltaX,
				item.uiDeltaY, item.uiScale);

			add(heroIcon).size(100);
			add(nameLabel).space(10).expandX().right();
			add(buyButton).width(150).height(70);

			buyButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					listener.onPurchase(item);
				}
			});
			navigator.addFocusable(buyButton);
						
			// Non-hero entries other than lids b001 and b002 start with a disabled button.
			if (!item.isHero && 
					!item.lid.equals("b001") &&
					!item.lid.equals("b002")) {
				buyButton.setDisabled(true);
			}

			// getHero must resolve every entry's lid, guardians included, because the name and
			// effect entity are read from the result without a null check.
			DynamicIndex.Hero heroDef = Game.dynamicData.getHero(item.lid);

			nameLabel.setText(heroDef.name);
			
			heroIcon.apply(resources.getResourceTyped(heroDef.effectEntity, EntityPrototype.class));

			// Clipping keeps the scaled icon from drawing outside the row.
			setClip(true);
		}

		public void refresh() {
			// Ownership is read from the guardian list for non-hero entries and from the hero
			// rewards for hero entries.
			if ((!item.isHero && Game.profile.nwData.hasGuardian(item.lid))
					|| (item.isHero && RewardUtils.hasHero(item.lid))) {
				buyButton.clearChildren();
				buyButton.add(claimedLabel);
				// Refresh never re-enables the button, so a claimed row stays disabled.
				buyButton.setDisabled(true);
			} else {
				buyButton.clearChildren();
				buyButton.add(costLabel);
			}
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private ResourceBag loadedResources;
	public NationWar shopData = Game.dynamicData.nationWar;
	private ShopItemView[] itemViews;

	private PurchaseListener purchaseListener = new PurchaseListener() {
		@Override
		public void onPurchase(NwGuardian item) {
			// Exit if item has been added
			if (item.isHero && RewardUtils.hasHero(item.lid)) {
				return;
			}

			// Points are spent when GameConfig.isRewardClaimed is set or the balance covers the
			// cost: with 120 coins and a cost of 100, the balance drops to 20.
			if (GameConfig.isRewardClaimed
					|| Game.profile.nwCoin.reveal() >= item.point.reveal()) {
				CostUtils.changeNwCoin(-item.point.reveal());

				if (item.isHero) {
					RewardUtils.addHeroItem(item.lid);
					RewardUtils.logHeroItemSource(item.lid, "nwshop");
					DynamicIndex.Hero hero = Game.dynamicData
						.getHero(item.lid);
					RewardEffectScene rewardScene = new RewardEffectScene(hero);

					Game.sceneManager.pushScene(rewardScene);
				} else {
					Game.profile.nwData.addGuardian(item.lid);
					RewardUtils.logHeroItemSource(item.lid, "nwshop");
					DynamicIndex.Hero hero = Game.dynamicData
						.getHero(item.lid);
					// Guardian rewards show the hero without the item icon.
					RewardEffectScene rewardScene = new RewardEffectScene(hero)
						.setShowItemIcon(false);

					Game.sceneManager.pushScene(rewardScene);
				}

				// Every view is refreshed, so the bought row switches to Claimed.
				refreshItems();
			} else {
				Toast2.showToast("Not enough points.");
			}

		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================

	public ShopScene() {
		super(GameConfig.scaledWidth * 0.65f, GameConfig.scaledHeight * 0.75f, true);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getLoadProgress(boolean requestLoad) {
		if (requestLoad) {
			// Load hero resources
			PointerGroup resourcePointers = new PointerGroup();

			// Resources are collected for each guardian entry through its hero definition,
			// matching what ShopItemView reads.
			for (int i = 0; i < shopData.guardians.length; i++) {
				ResourceCollector.addHeroResources(resourcePointers,
					Game.dynamicData.getHero(shopData.guardians[i].lid), true);
			}
			loadedResources = Game.sharedResources.batchOf(resourcePointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag retval = super.getResources();
		PointerGroup list = new PointerGroup();
		list.addPointer(Game.services.shopItemPanel);
		retval = Game.resources.addGroupToBatch(retval, list);
		return retval;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void refreshItems() {
		for (ShopItemView view : itemViews) {
			view.refresh();
		}
	}

	// ===========================================================
	// Override/Implements Methods
	// ===========================================================

	@Override
	public void create() {
		super.create();
		
		// Shifts the popup's content table down by 25 units.
		table.moveBy(0, -25);

		NinePatchDrawable background = new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(
			Game.services.shopItemPanel, TextureRegion.class), 50, 50, 50, 50));

		Table shop = Game.uiController.createTable();
		shop.top();

		// itemViews exists only after create(), so refreshItems must not run before it.
		itemViews = new ShopItemView[shopData.guardians.length];
		for (int i = 0; i < shopData.guardians.length; i++) {
			itemViews[i] = new ShopItemView(shopData.guardians[i], purchaseListener,
				loadedResources);
			// All rows share one nine-patch background drawable.
			itemViews[i].setBackground(background);
			itemViews[i].pad(10);
			itemViews[i].refresh();
			shop.add(itemViews[i]).height(120).expandX().fill().space(10).row();
		}

		table.add(Game.uiController.createFadeScrollPane(false, shop)).expand().fill();
	}

	@Override
	public void dispose() {
		loadedResources.dispose();
		super.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, false, false, false, true, 0f, false, false, false);
	}
}
