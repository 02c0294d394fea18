/*
 * Builds the card-game shop screen: one group panel per shop group, laid side by side in a scroll
 * pane, each holding one item panel per shop item. Each item's buy button hands its Lid back to
 * the scene. requireAdditional first loads every reward's card images into resourceBag, which
 * prepareDrawables wraps as card faces. loadLocalPrices fills the localized price text that item
 * panels prefer over the raw cash value. A purchase pays by in-app purchase, by gold and gem taken
 * from the profile, or by watching a rewarded video; each success grants the reward and bumps a
 * per-pack counter in the profile.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.crypto.SecureFloat;
import j.PaymentPlatform;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.RunnableWithArg;
import com.talvovex.slark.features.cardgame.components.RewardPackView;
import com.talvovex.slark.features.cardgame.data.ShopData;
import com.talvovex.slark.features.cardgame.data.ShopData.ShopGroup;
import com.talvovex.slark.features.cardgame.data.ShopData.ShopItem;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;
import com.talvovex.slark.utils.PurchaseGranter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopScene extends CardGameScene {

	// ==================== class ShopGroupView ====================

	public static class ShopGroupView extends Table {

		private ShopData.ShopGroup group;

		private RunnableWithArg<String> buyCallback;

		public ShopGroupView(ShopGroup group,
				RunnableWithArg<String> buyCallback) {
			this.group = group;
			this.buyCallback = buyCallback;
		}

		/**
		 * Call once after construction. Adds one ShopItemView per item in list order, each 250
		 * wide and stretched to the group's height, all sharing the same buy callback and resource
		 * bag; returns this so the caller can add it directly.
		 */
		public ShopGroupView setup(ResourceBag bag,
				CardViewHelper.CardDrawableContainer cardFaces,
				HashMap<String, String> localPrices) {
			// Background
			setBackground(Game.uiController.cardGameUi.cardSlotDrawable);

			// Padding
			pad(10);

			// Draw items
			int n = group.ShopItems.size();
			for (int i = 0; i < n; ++i) {
				ShopData.ShopItem shopItem = group.ShopItems.get(i);
				add(new ShopItemView(shopItem)
						.setBuyBtnClickCallback(buyCallback)
						.setResourceBag(bag).setup(cardFaces, localPrices))
						.prefWidth(250).expand(0, 1).fill();
			}
			return this;
		}
	}

	// ==================== class ShopItemView ====================

	public static class ShopItemView extends Table {

		private Label title;
		private Label description;
		private RewardPackView cardView;
		private Label priceLabel;
		private LabelledTable priceIcon;
		private Button buyButton;

		private ShopData.ShopItem item;
		private RunnableWithArg<String> buyCallback;
		private HashMap<String, String> localPrices;
		private ResourceBag resourceBag;

		public ShopItemView(ShopData.ShopItem item) {
			this.item = item;
		}

		public ShopItemView setBuyBtnClickCallback(
				RunnableWithArg<String> buyCallback) {
			this.buyCallback = buyCallback;
			return this;
		}

		public ShopItemView setResourceBag(ResourceBag bag) {
			this.resourceBag = bag;
			return this;
		}

		/**
		 * setResourceBag must run before this, because the video icon is only added when
		 * resourceBag is already set. buyCallback is read only when the button is clicked.
		 */
		public ShopItemView setup(CardDrawableContainer cardFaces,
				HashMap<String, String> localPrices) {

			// Inside the anonymous ChangeListener, this means the listener, so the panel is
			// captured here to read its item.
			final ShopItemView view = this;

			// Background
			setBackground(Game.uiController.cardGameUi.missionBoardDrawable);

			// Padding
			pad(20);

			// Title
			title = Game.uiController.cardGameUi.createLabel(item.Name);

			// Description
			description = Game.uiController.cardGameUi.createLabel(item.Desc);
			description.setWrap(true);
			description.setAlignment(Align.center);
			description.setFontScale(0.21f);

			// Content : draw cards
			cardView = new RewardPackView(item.Reward, cardFaces).setup();

			// Buy button
			buyButton = new Button(Game.uiController.cardGameUi.greenButtonStyle);
			buyButton.pad(15);

			// Price
			this.localPrices = localPrices;
			// The payment kind is the first of Cash, Price or IsRewardAds that applies, the same
			// order purchaseItem uses, so the button shows what a click will do. A store-localized
			// string wins; otherwise the cash value is shown after a dollar sign, with
			// Float.toString turning 0.99f into 0.99.
			if (item.Cash != null) {
				if (localPrices.containsKey(item.Lid)) {
					priceLabel = Game.uiController
							.createLabelStroke(this.localPrices.get(item.Lid));
				} else {
					priceLabel = Game.uiController.createLabelStroke(TextFormat
							.join("$", Float.toString(item.Cash.reveal())));
				}
				priceLabel.setColor(Color.WHITE);
				buyButton.add(priceLabel);
			} else if (item.Price != null) {
				// Gold wins: an item with both gold and gem prices shows only gold here, while
				// purchaseItem passes both amounts to ConsumeResources.
				if (item.Price.GetGold() != 0) {
					priceIcon = Game.uiController.cardGameUi
							.createGoldIconLabel(item.Price.GetGold());
				} else if (item.Price.GetGem() != 0) {
					priceIcon = Game.uiController.cardGameUi
							.createGemIconLabel(item.Price.GetGem());
				}
				buyButton.add(priceIcon);
			} else if (item.IsRewardAds) {
				// The video icon comes from resourceBag, so without a bag this button is left
				// empty.
				if (resourceBag != null) {
					Image adsIcon = new Image(resourceBag.get(
							Game.services.cashShopAdVideo,
							TextureRegion.class));
					adsIcon.setScaling(Scaling.fit);
					buyButton.add(adsIcon);
				}
			}

			// Draw widgets
			add(title).row();
			// When Multiply is above 1, an xN label is laid over the bottom-right of the card
			// view, and that card view gets a fixed height of 300 instead of only expanding.
			if (item.Multiply.reveal() > 1) {
				Container<Label> container = new Container<Label>();
				Label mulLabel = Game.uiController.cardGameUi.createLabel(TextFormat
						.join("x", Integer.valueOf(item.Multiply.reveal())));
				mulLabel.setFontScale(0.8f);
				container.setFillParent(true);
				container.setActor(mulLabel);
				container.bottom().right();
				cardView.addActor(container);
				add(cardView).height(300).expand().fill().row();
			} else {
				add(cardView).expand().fill().row();
			}
			add(description).spaceBottom(10).expandX().fillX().row();
			add(buyButton).expandX().fill().height(70);

			// Listeners
			buyButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Only the Lid is passed, so the scene looks the item up in ShopItemsMap and
					// picks the payment route itself.
					buyCallback.run(view.item.Lid);
				}
			});

			return this;
		}
	}

	// ==================== ShopScene ====================

	private ShopData shop;
	private ResourceBag resourceBag;
	private CardDrawableContainer cardFaces;
	/**
	 * Maps Lid to localized price text. loadLocalPrices clears and refills it; it stays empty when
	 * the platform has no prices yet, and panels then fall back to the cash value.
	 */
	private HashMap<String, String> localPrices = new HashMap<String, String>();

	public ShopScene() {
		shop = Game.dynamicData.cardGame.Shop;
	}

	@Override
	public boolean back() {
		// Returning true marks the back action as handled after switching to the gacha scene.
		Game.sceneManager.gotoScene(new GachaScene());
		return true;
	}

	@Override
	public void create() {
		super.create();

		// Prices and card faces must be ready before the group views are built, because each item
		// panel's setup reads both.
		loadLocalPrices();
		prepareDrawables();

		Table table = new Table();

		for (ShopGroup group : shop.Groups) {
			table.add(
					new ShopGroupView(group,
							lid -> purchaseItem(lid)).setup(
							bag, cardFaces, localPrices)).space(10)
					.expandY().fill();
		}

		ScrollPane scrollPane = new ScrollPane(table);
		Content.add(scrollPane).expand().fill().pad(10).padBottom(0);
	}

	@Override
	public void focus() {
		super.focus();
		setCurrentTab(CardGameTab.Shop);
		Game.hudView.cardGameTopUi.setTitle("Shop");
	}

	// ==================== Manage resources ==================

	public void prepareDrawables() {

		// Prepare card faces
		cardFaces = new CardViewHelper.CardDrawableContainer(resourceBag);
		// Depends on resourceBag, which requireAdditional has already created. Each reward's card
		// faces are registered into the container the item panels draw from.
		for (ShopGroup group : shop.Groups) {
			for (ShopItem shopItem : group.ShopItems) {
				CardViewHelper.addCardFaceToDrawableContainer(cardFaces,
						shopItem.Reward);
			}
		}
	}

	@Override
	public float requireAdditional(boolean start) {
		if (start) {
			PointerGroup cardResources = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(cardResources, false,
					true);

			for (ShopGroup group : shop.Groups) {
				for (ShopItem shopItem : group.ShopItems) {
					CardImageLoader.Reward(shopItem.Reward, cardResources);
				}
			}

			resourceBag = Game.sharedResources.batchOf(cardResources);
		}

		resourceBag.update();

		return resourceBag.getProgress();
	}

	@Override
	public ResourceBag requireResources() {
		ResourceBag resources = super.requireResources();
		PointerGroup list = new PointerGroup();
		// The video pack image is needed for the buy button of rewarded-ad items.
		list.add(Game.services.cashShopAdVideo);
		return Game.resources.addGroupToBatch(resources, list);
	}

	private void purchaseItem(String lid) {
		final ShopItem item = shop.ShopItemsMap.get(lid);
		// An unknown Lid is ignored without feedback.
		if (item == null) {
			return;
		}
		if (item.Cash != null) {
			PaymentPlatform.PaymentCallback handler = new PaymentPlatform.PaymentCallback(
					Game.core) {
				@Override
				protected void execute() {
					if (success) {
						PurchaseGranter.purchaseCardgameIap(productId, lid);
						logPurchase(lid);
					} else {
						Toast2.showToast("Purchase Failed");
					}
				}
			};
			// With the dev flag on, the handler is marked successful with a fixed order id and
			// queued directly, so the normal grant path runs without the store.
			if (GameConfig.DEV_FREE_BUYING) {
				handler.success = true;
				handler.productId = "dev_order_id";
				handler.complete();
			} else {
				Game.sessionApi.purchase(lid, item.Cash.reveal(), handler);
			}
		} else if (item.Price != null) {
			// The reward is granted and logged only when ConsumeResources returns true; otherwise
			// nothing happens.
			if (CardGameProfileUtils.ConsumeResources(item.Price.GetGold(),
					item.Price.GetGem())) {
				CardGameProfileUtils.addRewardToProfile(item.Reward);
				logPurchase(lid);
			}
		} else if (item.IsRewardAds) {
			ExecutorTask adsCallback = new ExecutorTask(Game.core) {
				@Override
				protected void execute() {
					// Only the ad route applies Multiply to the reward; the other routes grant it
					// once.
					CardGameProfileUtils.addRewardToProfile(item.Reward,
							item.Multiply.reveal());
					logPurchase(item.Lid);
				}
			};

			// Try Admob ads
			if (Game.sessionApi.isAdmobVideoReady()
					&& Game.sessionApi.showAdmobVideoAds(adsCallback)) {
				// Do nothing
			} else {
				Toast2.showToast(Game.tModel.video_not_ready);
			}
		}
	}

	private void loadLocalPrices() {
		localPrices.clear();
		// Every item's Lid is collected in group order, and the returned prices are matched back
		// by index. The code relies on priceArray following lidArray's order.
		List<String> lids = new ArrayList<String>();
		Map<String, SecureFloat> priceMap = new HashMap<String, SecureFloat>();
		for (ShopData.ShopGroup group : shop.Groups) {
			for (ShopData.ShopItem shopItem : group.ShopItems) {
				lids.add(shopItem.Lid);
				priceMap.put(shopItem.Lid, shopItem.Cash);
			}
		}
		String[] lidArray = lids.toArray(new String[] {});
		ArrayList<String> priceArray = Game.sessionApi
				.queryLocalPrices(lidArray);
		if (priceArray == null) {
			// Local prices are not ready
			return;
		}
		for (int i=0; i<priceArray.size(); ++i) {
			String price = priceArray.get(i);
			// A null or blank entry falls back to a dollar sign joined with the item's cash value,
			// so one missing localization doesn't leave a panel without a price.
			if (price == null || price.trim().isEmpty()) {
				SecureFloat cash = priceMap.get(lidArray[i]);
				if (cash == null) {
					continue;
				}
				price = TextFormat.join("$ ",
						Float.valueOf(cash.reveal()));
			}
			localPrices.put(lidArray[i], price);
		}
	}
	
	private void logPurchase(String lid) {
		// Only these four Lids have counters in cardGameUserdata; any other Lid is not counted.
		if (lid.equals("iap_pack0")) {
			Game.profile.cardGameUserdata.gachalog_iap_pack0++;
		} else if (lid.equals("iap_pack0_x2")) {
			Game.profile.cardGameUserdata.gachalog_iap_pack0_x2++;
		} else if (lid.equals("iap_pack0_x5")) {
			Game.profile.cardGameUserdata.gachalog_iap_pack0_x5++;
		} else if (lid.equals("reward_ads_pack")) {
			Game.profile.cardGameUserdata.gachalog_reward_ads_pack++;
		}
	}
}
