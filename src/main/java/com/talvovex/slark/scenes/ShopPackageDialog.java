/*
 * Shows a shop popup with one card per pack item whose hero exists and is not yet owned; each card
 * holds the hero's name, an animated preview, skill buttons, a buy button with a price, and a
 * details button. setRare, setPremium and setExpireTime are meant to run before the scene loads,
 * because getResources picks the frame textures from those flags and create decorates the frame
 * from the same flags, with premium checked first. getLoadProgress loads the hero assets the cards
 * read. create then builds the frame and calls refreshItemList, which refills itemTable. A
 * successful purchase plays a reward effect and rebuilds the list when it ends, so the ownership
 * check runs again.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Language;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.HeroesShop;
import com.talvovex.slark.dynamic.DynamicIndex.BossParty.HeroesShop.HeroesShopItem;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.PurchaseGranter;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

import j.PaymentPlatform.PaymentCallback;

import java.util.ArrayList;

public class ShopPackageDialog extends TablePopupScene {

	/**
	 * Hero assets batched in getLoadProgress; cards read preview prototypes and skill icons from
	 * it.
	 */
	private ResourceBag loadedResources;
	/**
	 * One instance for the dialog's life; rebuildItemList clears and refills it, so the scroll
	 * pane added in create keeps showing the current cards.
	 */
	private Table itemTable = Game.uiController.createTable();
	/**
	 * Set in create before refreshItemList, and every card uses it as its background.
	 */
	private Drawable background;

	private HeroesShop pack;

	/**
	 * Premium and rare are tested in that order everywhere, so setting both acts as premium;
	 * either flag also makes a purchase use grantHeroFromSearch.
	 */
	private boolean premium = false;
	private boolean rare = false;
	/**
	 * Milliseconds, compared against TimeUtils.millis in create.
	 */
	private long expireTime = 0; // timestamp
	private boolean hasTimer = false;

	/**
	 * Without an argument the dialog shows bossParty2's heroesShop.
	 */
	public ShopPackageDialog() {
		super(GameConfig.scaledWidth * 0.85f, GameConfig.scaledHeight * 0.75f,
				false);
		pack = Game.dynamicData.bossParty2.heroesShop;
	}

	public ShopPackageDialog(HeroesShop pack) {
		super(GameConfig.scaledWidth * 0.85f, GameConfig.scaledHeight * 0.75f,
				false);
		this.pack = pack;
	}

	// Create pane
	private Actor buildPackageCard(final Hero hero, final String lid,
			final String priceText, boolean disabled) {
		// Only the buy handler uses item, for its lid and price, so lid must be a key of itemsById
		// before a click.
		final HeroesShopItem item = pack.itemsById.get(lid);

		final Table table = Game.uiController.createTable().top().left();

		// Table 1
		HeroDetails det = hero.loadDetails();
		{
			Label nameLabel = Game.uiController.createNormalLabel(hero.name, Align.center);
			table.add(nameLabel).width(250).bottom();
			table.row();

			ComponentCollectingPrototype unit = loadedResources.getResourceTyped(
					hero.effectEntity, ComponentCollectingPrototype.class);
			// 250 by 185 preview, matching the 250-wide name cell above it.
			table.add(new PrototypeStack(unit)).size(250, 185)
					.colspan(det.skills.length).spaceBottom(20);
			table.row();

			// Table 2
			Table skillTable = Game.uiController.createTable();

			for (final Skill skill : det.skills) {
				ContentButtonStack btnStack = Game.uiController.createSlotTable(loadedResources,
						skill, null);
				// The whole skill array goes to showSkill together with the clicked skill.
				final Skill skills[] = det.skills;
				skillTable.add(btnStack).size(52).expandX().fill();
				btnStack.getButton().addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushScene(DetailsScene
								.forViewType(ItemKind2.Skill).showSkill(skills,
										skill, 0, null, null, false));
					}
				});
			}
			table.add(skillTable).expandX().fill().bottom();
			table.row();
		}

		// Table 3
		{
			Table p = Game.uiController.createTable();

			// BUY BUTTON
			TextButton buyBtn = Game.uiController.createTextButton(priceText);
			if (disabled)
				buyBtn.setDisabled(true);
			buyBtn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// A new loading scene for each click; it is pushed only on the real store path
					// below.
					final LoadingScene loading = new LoadingScene(
							Game.tModel.connecting);
					
					PaymentCallback cb = new PaymentCallback(Game.core) {
						@Override
						protected void execute() {
							// The loading scene is closed on both success and failure before the
							// outcome is handled.
							if (loading != null)
								loading.close();
							if (success) {
								ArrayList<CommonEntry> res;
								// A plain pack grants through grantHeroOffer; premium or rare
								// packs use grantHeroFromSearch, both with the productId the
								// callback returns.
								if (!premium && !rare)
									res = PurchaseGranter.grantHeroOffer(productId,
											lid);
								else
									res = PurchaseGranter
											.grantHeroFromSearch(productId, lid);
								Game.sceneManager.getCurrentScene().onFocusGained();
								RewardEffectScene effect = new RewardEffectScene(
										res);
								effect.setOnFinish(new Runnable() {
									@Override
									public void run() {
										// Rebuilding only after the effect ends keeps the card
										// list unchanged while the reward plays.
										refreshItemList();
									};
								});
								Game.sceneManager.pushScene(effect);
							} else {
								GameCommonUtil
										.showPurchaseFailure(error);
							}
						}
					};
					
					// When this flag is set, the callback is finished at once as a success with
					// productId "dev_buy", with no loading scene and no store call, and the same
					// grant path runs.
					if (GameConfig.isRewardClaimed) {
						cb.success = true;
						cb.productId = "dev_buy";
						cb.complete();
						return;
					}
					Game.sceneManager.pushScene(loading);
					// The store call uses the item's lid and its revealed cash value; cb runs when
					// it finishes.
					Game.sessionApi.purchase(item.lid, item.cash.reveal(), cb);
				}
			});
			// Registering with the navigator makes the button reachable by focus navigation as
			// well as touch.
			navigator.addFocusable(buyBtn);
			p.add(buyBtn).expand().fill();

			// More details button
			Button.ButtonStyle bs = new Button.ButtonStyle(new NinePatchDrawable(
					new NinePatch(sceneResources.getResourceTyped(Game.services.shopBtnDetailOn,
							TextureRegion.class), 2, 2, 2, 2)),
					new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(
							Game.services.shopBtnDetailOff, TextureRegion.class),
							2, 2, 2, 2)), null);
			// The button style uses two nine-patches with 2-pixel edges from sceneResources, which
			// getResources loads.
			Actor detailBtn = Game.uiController.createButton(bs);
			p.add(detailBtn).right().size(50);
			detailBtn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(DetailsScene
							.forViewType(ItemKind2.Hero).showHero(hero, null,
									null, false, false,0));
					AnalyticsLogger.logShopViewHero(hero.lid);
				}
			});
			navigator.addFocusable(detailBtn);

			table.add(p).bottom().expandX().fill();
		}

		table.setBackground(background);
		table.bottom();
		return table;
	}

	private Table rebuildItemList() {
		final Table table = itemTable;
		// Removes the previous cards so a rebuild never shows duplicates.
		table.clear();

		// Each price first defaults to the item's dollar amount converted through
		// Language.English; store prices replace them when the query returns a list.
		String priceList[] = new String[pack.items.length];
		String skuList[] = new String[pack.items.length];
		for (int i = 0; i < priceList.length; i++) {
			final float sku = pack.items[i].cash.reveal();
			priceList[i] = Language.English.convertFromDollar(sku);
			skuList[i] = pack.items[i].lid;
		}
		ArrayList<String> prices = Game.sessionApi.queryLocalPrices(skuList);
		if (prices != null) {
			// The store list is read in skuList order, so index i matches pack.items[i] in the
			// loop below.
			priceList = prices.toArray(new String[priceList.length]);
		}

		// Skipped heroes still use index i, so each card keeps its own price.
		for (int i = 0; i < pack.items.length; i++) {
			Hero hero = Game.dynamicData.getHero(pack.items[i].hero);
			if (hero == null)
				continue;
			if (RewardUtils.hasHero(hero.lid))
				continue;
			final Actor item = buildPackageCard(hero, pack.items[i].lid,
					priceList[i], false);

			table.add(item).space(10);
		}

		return table;
	}

	private void refreshItemList() {
		rebuildItemList();
	}

	@Override
	public float getLoadProgress(boolean isReload) {
		// Every hero found in the pack is loaded, owned or not, so the assets are ready whatever
		// rebuildItemList shows.
		if (isReload) {
			PointerGroup pointers = new PointerGroup();
			{
				for (int i = 0; i < pack.items.length; i++) {
					Hero hero = Game.dynamicData
							.getHero(pack.items[i].hero);
					if (hero == null)
						continue;
					ResourceCollector.addHeroResources(pointers, hero, true);
				}
			}
			// Later calls without reload advance this batch, so the first call must pass true.
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the frame textures to the parent's resources, choosing them from premium and rare
		// as they stand when loading starts.
		ResourceBag parent = super.getResources();
		// Load shop frame resources
		PointerGroup pointers = new PointerGroup();
		{
			pointers.addPointers(Game.services.shopHeroBorder,
					Game.services.shopBtnDetailOn,
					Game.services.shopBtnDetailOff);
			if (premium) {
				pointers.addPointer(Game.services.heroShopXmasFrame);
				pointers.addPointer(Game.services.heroShopXmasCenter);
			} else if (rare) {
				pointers.addPointer(Game.services.heroShopNewYearFrame);
				pointers.addPointer(Game.services.heroShopNewYearCenter);
				pointers.addPointer(Game.services.heroShopNewYearGoc);
				pointers.addPointer(Game.services.heroShopNewYearQuat);
			} else {
				pointers.addPointer(Game.services.heroShopNormalFrame);
				pointers.addPointer(Game.services.heroShopNormalGoc1);
				pointers.addPointer(Game.services.heroShopNormalRongCenter);
			}
		}
		return Game.resources.addGroupToBatch(parent, pointers);
	}

	public ShopPackageDialog setRare(boolean rare) {
		this.rare = rare;
		return this;
	}

	public ShopPackageDialog setPremium(boolean premium) {
		this.premium = premium;
		return this;
	}

	/**
	 * Also grows the popup height from 0.75 to 0.8 of the scaled height to make room for the timer
	 * row; this only matters before create.
	 */
	public ShopPackageDialog setExpireTime(long expireTime) {
		this.expireTime = expireTime;
		this.hasTimer = true;
		this.height = GameConfig.scaledHeight * 0.8f;
		return this;
	}

	@Override
	public void create() {
		super.create();
		// Shifts the whole panel 35 units down.
		table.moveBy(0, -35);

		// Draw background
		TextureRegion regShopBg = sceneResources.getResourceTyped(
				Game.services.shopHeroBorder, TextureRegion.class);
		background = new TextureRegionDrawable(regShopBg);

		table.add(Game.uiController.createFadeScrollPane(false, itemTable)).expand().fill().row();

		if (hasTimer) {
			TimerLabel timerLabel = new TimerLabel("Time remaining: ");
			// Converts milliseconds left to whole seconds, e.g. an expiry 90,500 ms ahead gives
			// 90; an expiry already passed gives a negative count.
			timerLabel.reset((expireTime - TimeUtils.millis()) / 1000);
			// An RGBA8888 int, with the last byte as full alpha.
			timerLabel.setColor(new Color(0xff6b6bff));
			table.add(timerLabel);
		}

		if (premium) {
			// Frame
			NinePatch patch = new NinePatch(sceneResources.getResourceTyped(
					Game.services.heroShopXmasFrame, TextureRegion.class), 50,
					50, 50, 50);
			// The 50-pixel nine-patch edges stay fixed while the frame stretches, with 30 units of
			// padding inside.
			table.setBackground(new NinePatchDrawable(patch));
			table.pad(30);

			// Center
			TextureRegion starRegion = sceneResources.getResourceTyped(
					Game.services.heroShopXmasCenter, TextureRegion.class);
			Image starImage = new Image(starRegion);
			table.addActor(starImage);
			// Placed with the table's current size, 30 units below its top edge and centred
			// horizontally.
			starImage.setPosition(table.getWidth() / 2, table.getHeight() - 30,
					Align.center);
		} else if (rare) {
			// Frame
			NinePatch patch = new NinePatch(sceneResources.getResourceTyped(
					Game.services.heroShopNewYearFrame, TextureRegion.class), 100,
					100, 100, 100);
			// The frame uses 100-pixel nine-patch edges and 30 units of padding.
			table.setBackground(new NinePatchDrawable(patch));
			table.pad(30);

			// Center
			TextureRegion centerRegion = sceneResources.getResourceTyped(
					Game.services.heroShopNewYearCenter, TextureRegion.class);
			Image centerImage = new Image(centerRegion);

			// Border trai phai
			TextureRegion done2Region = sceneResources.getResourceTyped(
					Game.services.heroShopNewYearGoc, TextureRegion.class);
			TextureRegionDrawable done2Dr = new TextureRegionDrawable(
					done2Region);
			Image done2left = new Image(done2Dr);
			Image done2right = new Image(done2Dr);
			done2right.setOrigin(Align.center);
			// Scaling by -1 about the centre makes this a mirror image of the left piece.
			done2right.setScaleX(-1);

			// Canh
			TextureRegion done3Region = sceneResources.getResourceTyped(
					Game.services.heroShopNewYearQuat, TextureRegion.class);
			TextureRegionDrawable done3Dr = new TextureRegionDrawable(
					done3Region);

			Image done3left = new Image(done3Dr);
			Image done3right = new Image(done3Dr);

			table.addActor(done3left);
			table.addActor(done3right);
			table.addActor(done2left);
			table.addActor(done2right);
			table.addActor(centerImage);

			// toBack moves these two to child index 0, so they draw under the other decorations.
			done3left.toBack();
			done3right.toBack();

			// The corner pieces sit outside the table bounds, 41 units past each side and 37 above
			// the top.
			done2left.setPosition(-41, table.getHeight() + 37, Align.topLeft);
			done2right.setPosition(table.getWidth() + 41,
					table.getHeight() + 37, Align.topRight);
			centerImage.setPosition(table.getWidth() / 2, table.getHeight() + 35,
					Align.center);

			// The two pieces sit 200 units either side of the centre, 27 above the top.
			done3left.setPosition(table.getWidth() / 2 - 200,
					table.getHeight() + 27, Align.center);
			done3right.setPosition(table.getWidth() / 2 + 200,
					table.getHeight() + 27, Align.center);
		} else {
			// Frame
			NinePatch patch = new NinePatch(sceneResources.getResourceTyped(
					Game.services.heroShopNormalFrame, TextureRegion.class),
					100, 100, 100, 100);
			table.setBackground(new NinePatchDrawable(patch));
			table.pad(20);

			// Tren
			TextureRegion centerRegion = sceneResources.getResourceTyped(
					Game.services.heroShopNormalRongCenter, TextureRegion.class);
			Image centerImage = new Image(centerRegion);

			// Trai phai
			TextureRegion done2Region = sceneResources.getResourceTyped(
					Game.services.heroShopNormalGoc1, TextureRegion.class);
			TextureRegionDrawable done2Dr = new TextureRegionDrawable(
					done2Region);
			Image done2left = new Image(done2Dr);
			Image done2right = new Image(done2Dr);
			done2right.setOrigin(Align.center);
			done2right.setScaleX(-1);

			// Same layout as the rare branch but tighter, 15 units above the top and 22 past each
			// side.
			centerImage.setPosition(table.getWidth() / 2, table.getHeight() + 2,
					Align.center);
			done2left.setPosition(-22, table.getHeight() + 15, Align.topLeft);
			done2right.setPosition(table.getWidth() + 22,
					table.getHeight() + 15, Align.topRight);

			table.addActor(done2left);
			table.addActor(done2right);
			table.addActor(centerImage);
		}

		// Cards are built last, since each one needs background, which is set above.
		refreshItemList();
		AnalyticsLogger.logPendingSync();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Each time this dialog regains focus, the HUD left panel returns to its default view.
		Game.hudView.leftPanel.showDefault();
	}
}
