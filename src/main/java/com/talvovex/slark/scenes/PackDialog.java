package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import j.PaymentPlatform.PaymentCallback;

import java.util.ArrayList;
import java.util.List;

public class PackDialog extends TablePopupScene {

	private DiscountItem pack;
	private boolean xmas = false;
	private ResourceBag loadedResources;
	private Button.ButtonStyle buttonStyle;

	public PackDialog(DiscountItem _pack) {
		super(GameConfig.viewportWidth * .85f, _pack.link.contains("xmas") ? GameConfig.viewportHeight * .89f : GameConfig.viewportHeight * .85f);
		pack = _pack;
		xmas = _pack.link.contains("xmas");
	}

	private void purchase(final String lid) {
		final LoadingScene loadingScene = new LoadingScene(Game.tModel.connecting);
		PaymentCallback callback = new PaymentCallback(Game.core) {
			@Override
			protected void execute() {
				if (loadingScene != null) {
					loadingScene.close();
				}
				if (success) {
					ArrayList<CommonEntry> rewards = PurchaseGranter.grantMixedBundle(pack, productId);
					Game.sceneManager.getCurrentScene().onFocusGained();
					Game.sceneManager.pushScene(new RewardEffectScene(rewards));
					ShopOfferScene.refreshPending = true;
					PackDialog.this.close();
				} else {
					GameCommonUtil.showPurchaseFailure(error);
				}
			}
			
		};
		if (GameConfig.isRewardClaimed) {
			callback.success = true;
			callback.complete();			
		} else {
			Game.sceneManager.pushScene(loadingScene);
			Game.sessionApi.purchase(lid, pack.cash.reveal(), callback);
		}
	}
	
	@Override
	public float getLoadProgress(boolean start) {
		if (start) {
			PointerGroup group = new PointerGroup();
			for (int i = 0; i < pack.heroes.length; ++i) {
				Hero hero = Game.dynamicData.getHero(pack.heroes[i]);
				ResourceCollector.addHeroResources(group, hero, true);
			}
			for (String lid : pack.equips) {
				Equipment equip = Game.dynamicData.getEquipment(lid);
				ResourceCollector.addEquipmentIconResources(group, equip);
			}
			for (String lid : pack.units) {
				UnitData unitData = Game.dynamicData.getUnit(lid);
				ResourceCollector.addUnitIcon(group, unitData);
			}
			
			group.addPointer(Game.dynamicData.discount.title);
			if (pack.heroBackground != null) {
				group.addPointer(pack.heroBackground);
			}
			if (pack.heroText != null) {
				group.addPointer(pack.heroText);
			}
			if (pack.rewardBackground != null) {
				group.addPointer(pack.rewardBackground);
			}
			group.addPointer(pack.title);
			group.addPointer(pack.titleText);
			
			loadedResources = Game.sharedResources.batchOf(group);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag rb = super.getResources();
	
		PointerGroup resourceGroup = new PointerGroup();
		
		if (xmas) {
			resourceGroup.addPointer(Game.services.xmasPackPanelBackground);
			resourceGroup.addPointers(
					Game.services.xmasPackButtonUp,
					Game.services.xmasPackButtonDown,
					Game.services.xmasPackButtonChecked);
			resourceGroup.addPointer(Game.services.xmasPackPopupBackground);
			resourceGroup.addPointer(Game.services.xmasPackTitleOrnament);
		} else {
			resourceGroup.addPointer(Game.services.packPopupBackground);
			resourceGroup.addPointer(Game.services.packPanelBackground);
			resourceGroup.addPointers(
					Game.services.packButtonUp,
					Game.services.packButtonDown,
					Game.services.packButtonChecked);
		}
		
		return Game.resources.addGroupToBatch(rb, resourceGroup);
	}

	protected Stack buildStack() {
		Stack stack = new Stack();
		
		final Image titleImg = new Image(loadedResources.getResourceTyped(pack.title, TextureRegion.class));
		stack.add(titleImg);
		
		final Image titleTextImg = new Image(loadedResources.getResourceTyped(pack.titleText, TextureRegion.class));
		titleTextImg.setScaling(Scaling.none);
		
		stack.add(new Container<Actor>(titleTextImg).padTop(xmas ? 15 : 32));
		return stack;
	}

	protected Table buildTitleRow() {
		Table titleRow = Game.uiController.createTable();
		
		final Image starLImg = new Image(bagReader.load(Game.services.xmasPackTitleOrnament,TextureRegion.class ));
		final Image starRImg = new Image(bagReader.load(Game.services.xmasPackTitleOrnament,TextureRegion.class ));
		
		// mirrored copy for the right side
		starRImg.setOrigin(Align.center);
		starRImg.setScaleX(-1);
		
		starLImg.setScaling(Scaling.none);
		starRImg.setScaling(Scaling.none);
		
		Stack titleStack = new Stack();
		final Image titleImg = new Image(loadedResources.getResourceTyped(pack.title, TextureRegion.class));
		final Image titleTextImg = new Image(loadedResources.getResourceTyped(pack.titleText, TextureRegion.class));
		titleImg.setScaling(Scaling.none);
		titleTextImg.setScaling(Scaling.none);
		titleStack.add(titleImg);
		titleStack.add(new Container<Actor>(titleTextImg).padTop(15));
		
		titleRow.add(starLImg).padLeft(-35).padTop(45).top();
		titleRow.add(titleStack).expandX().fillX().top();
		titleRow.add(starRImg).padRight(-35).padTop(45).top();
		return titleRow;
	}
	
	@Override
	public void create() {
		super.create();
		
		if (xmas) {
			NinePatch popupPatch = new NinePatch(bagReader.load(Game.services.xmasPackPopupBackground, TextureRegion.class),
					50, 50, 50, 50);
			table.setBackground(new NinePatchDrawable(popupPatch));
			table.pad(20, 20, 20, 20);
			
			TextureRegion btnRegn = bagReader.load(Game.services.xmasPackButtonUp,TextureRegion.class);
			TextureRegionDrawable btnDraw = new TextureRegionDrawable(btnRegn);
			
			TextureRegion btnRegnDown = bagReader.load(Game.services.xmasPackButtonDown,TextureRegion.class);
			TextureRegionDrawable btnDrawDown = new TextureRegionDrawable(btnRegnDown);
			
			TextureRegion btnRegnChecked = bagReader.load(Game.services.xmasPackButtonChecked,TextureRegion.class);
			TextureRegionDrawable btnDrawChecked = new TextureRegionDrawable(btnRegnChecked);
			
			buttonStyle = new Button.ButtonStyle(btnDraw, btnDrawDown, btnDrawChecked);
			
			TextureRegion btnRegnDisabled = bagReader.load(Game.services.xmasPackButtonChecked,TextureRegion.class);
			TextureRegionDrawable btnDrawDisabled = new TextureRegionDrawable(btnRegnDisabled);
			buttonStyle.disabled = btnDrawDisabled;
		} else {
			NinePatch popupPatch = new NinePatch(bagReader.load(Game.services.packPopupBackground, TextureRegion.class),
					50, 50, 50, 50);
			table.setBackground(new NinePatchDrawable(popupPatch));
			
			TextureRegion btnRegn = bagReader.load(Game.services.packButtonUp,TextureRegion.class);
			TextureRegionDrawable btnDraw = new TextureRegionDrawable(btnRegn);
			
			TextureRegion btnRegnDown = bagReader.load(Game.services.packButtonDown,TextureRegion.class);
			TextureRegionDrawable btnDrawDown = new TextureRegionDrawable(btnRegnDown);
			
			TextureRegion btnRegnChecked = bagReader.load(Game.services.packButtonChecked,TextureRegion.class);
			TextureRegionDrawable btnDrawChecked = new TextureRegionDrawable(btnRegnChecked);
			
			buttonStyle = new Button.ButtonStyle(btnDraw, btnDrawDown, btnDrawChecked);
			
			TextureRegion btnRegnDisabled = bagReader.load(Game.services.packButtonChecked,TextureRegion.class);
			TextureRegionDrawable btnDrawDisabled = new TextureRegionDrawable(btnRegnDisabled);
			buttonStyle.disabled = btnDrawDisabled;
		}
		table.moveBy(0, -25);
		
		DynamicIndex dynamicData = Game.dynamicData;
		
		List<ContentButtonStack> heroBtns = new ArrayList<ContentButtonStack>();
		List<Table> heroTables = new ArrayList<Table>();
		for (int i = 0; i < pack.heroes.length; ++i) {
			final DynamicIndex.Hero heroSrc =
				dynamicData.getHero(pack.heroes[i]);
			
			ContentButtonStack heroBtn = Game.uiController.createSlotTable(loadedResources, heroSrc, null);
			heroBtn.getButton().addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {		
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(UpgradeDetailPanel.ItemKind2.Hero)
							.showHero(heroSrc, null, null, false, false, 0));
				}
			});
			heroBtns.add(heroBtn);
			
			Table heroTable = Game.uiController.createTable();
			ComponentCollectingPrototype effectPro = loadedResources.getResourceTyped(
					heroSrc.effectEntity, EntityPrototype.class);
			PrototypeStack effectStack = new PrototypeStack(effectPro);
			heroTable.add(effectStack).expand().size(pack.spineSize).bottom().row();
			
			if (pack.heroText != null) {
				TextureRegion heroTextRegn = loadedResources.getResourceTyped(pack.heroText, TextureRegion.class);
				Image textImg = new Image(heroTextRegn);
				textImg.setScaling(Scaling.none);
				
				heroTable.add(textImg);
			} else {
				heroTable.add(Game.uiController.createNormalLabel(heroSrc.name));
			}
			heroTables.add(heroTable);
		}
		
		List<ContentButtonStack> itemBtns = new ArrayList<ContentButtonStack>();
		for (int i = 0; i < pack.equips.length; ++i) {
			final Equipment equipSrc = dynamicData.getEquipment(pack.equips[i]);
			ContentButtonStack equipBtn = Game.uiController.createSlotTable(loadedResources, equipSrc, null);
			equipBtn.getButton().addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(UpgradeDetailPanel.ItemKind2.Equip)
							.showEquipSimple(null, equipSrc, 0));
				}
			});
			itemBtns.add(equipBtn);
		}
		for (int i = 0; i < pack.units.length; ++i) {
			final UnitData unitSrc = dynamicData.getUnit(pack.units[i]);
			ContentButtonStack unitBtn = Game.uiController.createSlotTable(loadedResources, unitSrc, null);
			unitBtn.getButton().addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					
					Game.sceneManager.pushScene(
							DetailsScene.forViewType(UpgradeDetailPanel.ItemKind2.Unit)
							.showUnit(null, unitSrc, null, null, false, 0));
				}
			});
			
			itemBtns.add(unitBtn);
		}
		
		String priceString = null;
		List<String> storePrices = Game.sessionApi.queryLocalPrices(
				new String[] {pack.lid});
		if (storePrices != null) {
			priceString = storePrices.get(0);
		} else {
			priceString = Game.sessionApi.language.convertFromDollar(pack.cash.reveal());
		}
		
		final Button buyBtn = Game.uiController.createButton(buttonStyle);
		buyBtn.add(Game.uiController.createNormalLabel(priceString)).center();
		
		Table heroTable = Game.uiController.createTable().top();
		if (pack.heroBackground != null) {
			TextureRegion heroBgdTextRegn = loadedResources.getResourceTyped(pack.heroBackground, TextureRegion.class);
			TextureRegionDrawable heroBgdDraw = new TextureRegionDrawable(heroBgdTextRegn);
			heroTable.setBackground(heroBgdDraw);
		} else {
			NinePatch btnPatch = new NinePatch(bagReader.load(Game.services.packPanelBackground, TextureRegion.class),
					50, 50, 50, 50);
			heroTable.setBackground(new NinePatchDrawable(btnPatch));
			heroTable.pad(10);
		}
		
		for (int i = 0; i < heroTables.size(); ++i) {
			heroTable.add(heroTables.get(i)).expand().fill().bottom().padBottom(30);
		}
		
		Table rewardTable = Game.uiController.createTable();
		
		Table buttonTable = Game.uiController.createTable();
		for (int i = 0; i < heroBtns.size(); ++i) {
			ContentButtonStack heroBtn = heroBtns.get(i);
			buttonTable.add(heroBtn).size(96).space(5);
		}
		
		Table itemTable = Game.uiController.createTable();
		for (int i = 0; i < itemBtns.size(); ++i) {
			ContentButtonStack itemBtn = itemBtns.get(i);
			itemTable.add(itemBtn).size(72).space(5);
		}
		
		if (pack.rewardBackground != null) {
			TextureRegion rewardBgdTextRegn = loadedResources.getResourceTyped(pack.rewardBackground, TextureRegion.class);
			Image rewardImg = new Image(rewardBgdTextRegn);
			rewardImg.setScaling(Scaling.none);
			rewardTable.add(rewardImg).row();
		}
		rewardTable.add(buttonTable).space(10).row();
		rewardTable.add(itemTable).row();
		
		NinePatch btnPatch = new NinePatch(bagReader.load(xmas ? Game.services.xmasPackPanelBackground : Game.services.packPanelBackground, TextureRegion.class),
				50, 50, 50, 50);
		rewardTable.setBackground(new NinePatchDrawable(btnPatch));
		rewardTable.pad(15);
		
		Table mainTable = Game.uiController.createTable();
		mainTable.pad(20);
		
		mainTable.add(heroTable).expand().fill().space(5);
		mainTable.add(rewardTable).expandY().fill().space(5).row();
		if (pack.message != null) {
			
			String msg = DynamicIndex.getLocalized(pack.message);
			
			Label messageLabel = Game.uiController.createNormalLabel(msg);
			messageLabel.setWrap(true);
			messageLabel.setAlignment(Align.center);
			mainTable.add(messageLabel).expandX().space(5).fill();
		} else {
			mainTable.add().expandX().fill();
		}
		mainTable.add(buyBtn).space(5);
		
		Table tb = Game.uiController.createTable();
		tb.add(mainTable).expand().fill();
		
		if (pack.lid.equals("luciferdiscountpack2024") && Game.SessionState.enableConfig.enable_lucifer2 == 0) {
			buyBtn.setDisabled(true);
		}
		buyBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				purchase(pack.lid);
			}
		});
		if (navigator != null) {
			navigator.addFocusable(buyBtn);
		}
		
		if (xmas) {
			Table titleRow = buildTitleRow();
			table.add(titleRow).padTop(-85).padBottom(-100).expandX().fill().row();
		} else {
			Stack stack = buildStack();
			table.add(stack).padTop(-90).padBottom(-40).row();
		}
		table.add(tb).expand().fill();
		
		AnalyticsLogger.logPendingSync();
	}

	@Override
	public void dispose() {
		super.dispose();
		loadedResources.dispose();
	}
}
