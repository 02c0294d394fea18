/*
 * Shows a popup shop whose stock, prices and refresh rules come from the attack-defend shop
 * config, and whose current offers and refresh time live in the profile's ad shop user data.
 * Loading runs in two steps: getLoadProgress batches the offered heroes, units and equipment, and
 * getResources adds the header and panel background. create() then builds the layout around a
 * RandomShopPanel that gets both. The panel calls back into the purchase handler defined in
 * create(), which runs the point check chosen by purchaseMode, grants the item and drops its key
 * from the matching hashed list.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdShopUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdShop;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.RandomShopPanel;
import com.talvovex.slark.uinew.RandomShopPanel.PurchaseHandler;
import com.talvovex.slark.uinew.RandomShopPanel.ShopType;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

/**
 * A scene for shop based-on advertisement
 */
public class AdShopScene extends TablePopupScene {

	/**
	 * Created by the first getLoadProgress(true) call; create() passes it to the panel and
	 * dispose() releases it, so loading must begin with init true or both would meet null.
	 */
	private ResourceBag loadedResources;

	// ui
	protected Label titleLabel;
	protected Label descriptionLabel;

	// config
	protected boolean showTitle = true;
	/**
	 * When true, a granted item's key is removed from the matching hashed list in userData; the
	 * same flag is also handed to the panel.
	 */
	protected boolean removeFromUserDataOnBuy = true;

	/**
	 * Ticked every frame in updateScene and disposed with the scene; the panel receives it as
	 * well.
	 */
	private final TaskExecutor disposables = new TaskExecutor();

	protected AdShop shopConfig;
	protected AdShopUserData userData;
	/**
	 * Selects which CostUtils check the purchase handler runs; the constructor sets ad points.
	 */
	protected ShopType purchaseMode;
	protected boolean showPanel;

	public AdShopScene() {
		super(0.85f * GameConfig.viewportWidth, 0.8f * GameConfig.viewportHeight, true);
		this.shopConfig = Game.dynamicData.attackDefend.shop;
		this.userData = Game.profile.adShopUserData;
		this.purchaseMode = ShopType.BuyWithAdPoint;
		this.showPanel = true;
	}

	/**
	 * Dispatches on the item's runtime type to userData's current list and hashed list for that
	 * kind, passing the item's lid; Equipment is checked first, then Hero, then UnitData, and any
	 * other entry type is ignored.
	 */
	private void addToUserData(CommonEntry item) {
		if (item instanceof Equipment) {
			CheckHashUtils.verifyAt(userData.currentEquipments, userData.equipsHashed, item.lid);
		} else if (item instanceof Hero) {
			CheckHashUtils.verifyAt(userData.currentHeroes, userData.heroesHashed, item.lid);
		} else if (item instanceof UnitData) {
			CheckHashUtils.verifyAt(userData.currentUnits, userData.unitsHashed, item.lid);
		}
	}

	/**
	 * The lists hold keys passed through CheckHashUtils.reverse, so the lid is converted first. A
	 * key that is absent leaves the list unchanged.
	 */
	public static void removeHashed(ArrayList<String> list, String lid) {
		String key = CheckHashUtils.reverse(lid);
		list.remove(key);
	}

	@Override
	public float getLoadProgress(boolean init) {
		// Only the first call builds the batch; later calls just advance it and report its
		// progress.
		if (init) {
			PointerGroup pg = new PointerGroup();
			ResourceCollector.addAllNamedResources(pg, shopConfig.heroes, shopConfig.units, shopConfig.equipments, null,
					shopConfig.rareEquipments);
			loadedResources = Game.sharedResources.batchOf(pg);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	/**
	 * The header and panel background are merged into the parent's resources so create() can fetch
	 * them through bagReader.
	 */
	@Override
	public ResourceBag getResources() {
		ResourceBag result = super.getResources();

		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.adShopHeader);
		pg.addPointer(Game.services.panelBackground);
		return Game.resources.addGroupToBatch(result, pg);
	}

	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		disposables.update(dt);
	}

	/**
	 * Runs only the parent's focus handling, so unlike onFocusGained it leaves the HUD row state
	 * and ads untouched.
	 */
	public void refreshScene() {
		super.onFocusGained();
	}

	@Override
	public void create() {
		super.create();

		table.moveBy(0, -25);

		Image headerDecor = new Image(bagReader.get(Game.services.adShopHeader, TextureRegion.class));

		titleLabel = Game.uiController.createNormalLabel(Game.tModel.rooks_exchange);
		descriptionLabel = Game.uiController.createNormalLabel(Game.tModel.rooks_exchange_description, Align.center, true);

		// Returns true when the item was granted and false otherwise; a false result leaves
		// userData's hashed lists as they were.
		PurchaseHandler h = new PurchaseHandler() {
			@Override
			public boolean onPurchase(CommonEntry item, int costInGems) {

				boolean isEquip = item instanceof Equipment;
				// clear cache
				if (isEquip) {
					Equipment equip = (Equipment) item;
					equip.getDetails().persistPriceKey();
					equip.saveCache();
				}
				// now adding to temp user data to check
				addToUserData(item);
				// try buying
				boolean isBought = false;
				// Every branch passes costInGems as the only nonzero argument, so a cost of 30 in
				// BuyWithGuildPoint mode checks 30 guild points; a mode without a case leaves
				// isBought false.
				switch (purchaseMode) {
				case BuyWithAdPoint:
					int cost = costInGems;
					isBought = CostUtils.canAffordWithAdPoint(0, 0, 0, cost);
					break;
				case BuyWithGuildPoint:
					int costGp = costInGems;
					isBought = CostUtils.canAffordWithGuildPoint(0, 0, 0, 0, costGp);
					break;
				case BuyWithPvPoint:
					int costPv = costInGems;
					isBought = CostUtils.canAffordWithPvPoint(0, 0, 0, 0, 0, costPv);
					break;
				case BuyWithGaPoint:
					int costGa = costInGems;
					isBought = CostUtils.canAffordWithGaPoint(0, 0, 0, 0, 0, 0, costGa);
					break;
				}

				// GameConfig.isRewardClaimed grants the item even when the check failed, and the
				// toast below marks that path.
				if (isBought || GameConfig.isRewardClaimed) {
					if (isEquip) {
						// clear cache
						Equipment equip = (Equipment) item;
						equip.getDetails().persistPriceKey();
						RewardUtils.addEquipmentItem(item.lid);
						RewardUtils.logEquipmentSource(item.lid, "adshop");

						// update hash data
						if (removeFromUserDataOnBuy) {
							removeHashed(userData.equipsHashed, item.lid);
						}
					} else if (item instanceof Hero) {
						RewardUtils.addHeroItem(item.lid);
						RewardUtils.logHeroItemSource(item.lid, "adshop");

						// update hash data
						if (removeFromUserDataOnBuy) {
							removeHashed(userData.heroesHashed, item.lid);
						}
					} else if (item instanceof UnitData) {
						RewardUtils.addUnitItem(item.lid);

						// update hash data
						if (removeFromUserDataOnBuy) {
							removeHashed(userData.unitsHashed, item.lid);
						}
					}

					// The reward effect scene is pushed for every granted item, including entry
					// types that matched none of the branches above.
					Game.sceneManager.pushScene(new RewardEffectScene(item));
					if (GameConfig.isRewardClaimed) {
						Toast2.showToast("dev free buying");
					}
					return true;
				} else {
					return false;
				}
			}
		};

		// The panel takes its stock, price ratio, refresh interval and refresh prices from
		// shopConfig, and the current offers and last auto refresh time from userData, plus the
		// loaded batch, the task executor, the handler and the navigator.
		RandomShopPanel panel = new RandomShopPanel(2, shopConfig.amount, this.purchaseMode, false, this.showTitle, this.removeFromUserDataOnBuy,
                shopConfig.priceRatio.reveal(), shopConfig.heroes, shopConfig.units, shopConfig.equipments,
				shopConfig.autoRefreshInterval, shopConfig.refreshGemsPrices,
				userData.currentHeroes, userData.currentUnits, userData.currentEquipments,
				userData.lastAutoRefreshTime,
				loadedResources, disposables, h, navigator, true, this.showPanel, false);

		// After each panel refresh the callback has userData regenerate its encrypted array.
		panel.setRefreshCallback(new Runnable() {
			@Override
			public void run() {
				userData.generateEncryptedArray();
			}
		});

		// Rare equipment and its show count are passed to the panel apart from the regular stock.
		panel.setLimitedItems(shopConfig.rareEquipments, shopConfig.amountRareEquipmentsToShow);

		// The nine-patch keeps 50 pixels on the left and right and 25 on the top and bottom from
		// stretching.
		panel.setBackground(new NinePatchDrawable(
				new NinePatch(bagReader.get(Game.services.panelBackground, TextureRegion.class), 50, 50, 25, 25)),
                false);
		panel.setPad(10, 10, 10, 10);

		// The negative top pad lifts the 340 by 80 header above the table's top edge, while the
		// table itself was moved down 25 earlier.
		table.add(headerDecor).padTop(-60).size(340, 80);
		table.row().padTop(-5);
		table.add(titleLabel);
		table.row().spaceTop(0);
		table.add(descriptionLabel).fill();
		table.row().spaceTop(5);
		table.add(panel).expand().fill();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Both belong to this scene: the batch comes from getLoadProgress and the executor from
		// construction.
		loadedResources.dispose();
		disposables.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		Game.hudView.leftPanel.setRowState(false, false, true, false, true);
		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// The back key closes the popup.
		close();
		return true;
	}

}
