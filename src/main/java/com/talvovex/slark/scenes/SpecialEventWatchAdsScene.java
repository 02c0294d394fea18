/*
 * Shows a popup for a timed event that gives a reward hero either for watching rewarded video ads
 * or through a paid bundle. The constructor copies the event from Game.dynamicData, and
 * getLoadProgress and getResources gather the assets. create then builds the banner with a
 * countdown, the ad row with check indicators, and the purchase row. A finished ad goes through
 * showRewardAd and onAdWatched into refreshAdState, which ticks indicators, enforces a daily limit
 * and grants the hero once the count reaches MAX_ADS. Purchases go to PurchaseClickListener.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Discount.DiscountItem;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SpecialEventWatchAdsScene extends TablePopupScene {
	/**
	 * Number of ads needed for the free hero; create also builds one check indicator per ad.
	 */
	public static final SimpleSecureInt MAX_ADS = new SimpleSecureInt(10);

	// model
	public String heroId;
	/**
	 * First entry of the event's heroes: the hero granted for ads, counted per id in the profile
	 * and shown in reward effects.
	 */
	public String rewardHeroId;
	public String secondaryHeroId;
	/**
	 * Equipment ids from the event; they are shown in the purchase grid and granted by
	 * PurchaseCallback on success.
	 */
	public String[] extraHeroIds;
	/**
	 * Event expiry; create compares it with server time converted to local millis to drive the
	 * countdown.
	 */
	public long endTime;
	private String defaultButtonText;
	/**
	 * Sent with the purchase request, and used for the fallback button text when no local price is
	 * available.
	 */
	float priceValue;

	// assets
	private ResourceBag assets;

	// ui
	private Button gemsButton;
	/**
	 * One button per required ad; indicator i becomes checked once more than i ads are counted.
	 */
	private Button[] watchIndicators;

	public SpecialEventWatchAdsScene() {
		// The popup takes 80% of the viewport width and 84% of its height.
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.84f, true);
		DiscountItem specialEvent = Game.dynamicData.discount.specialEventItem;
		endTime = specialEvent.expiredDate;
		heroId = specialEvent.lid;
		extraHeroIds = specialEvent.equips;
		rewardHeroId = specialEvent.heroes[0];
		secondaryHeroId = specialEvent.payHero;

		priceValue = specialEvent.cash.reveal();
		// Fallback label used in create when sessionApi returns no localized price.
		defaultButtonText = TextFormat.join("$", priceValue);
	}

	/**
	 * Brings the UI in line with the profile's ad count; for example, with 3 watched, indicators 0
	 * to 2 get checked. Indicators are only ever checked here, never unchecked.
	 */
	private void refreshAdState() {
		int watched = Game.profile.getSpecialEventHeroWatchedAdsCount(rewardHeroId);
		for (int i = 0; i < watchIndicators.length; i++) {
			if (i < watched) {
				watchIndicators[i].setChecked(true);
			}
		}

		// When the count reaches MAX_ADS, the hero is granted and the daily count, last watch time
		// and hero count are reset to start a new cycle. The popup then closes and returns before
		// the daily-limit checks.
		if (Game.profile.getSpecialEventHeroWatchedAdsCount(rewardHeroId) >= MAX_ADS.reveal()) {
			// Give player 1 free hero
			RewardUtils.addHeroItem(rewardHeroId);
			RewardUtils.logHeroItemSource(rewardHeroId, "ads2");
			Game.sceneManager.pushScene(new RewardEffectScene(Game.dynamicData.getHero(rewardHeroId)));
			Game.profile.specialEventAdsTodayWatchCount = 0;
			Game.profile.specialEventAdsLastWatchTime = 0;
			Game.profile.specialEventHeroWatchedAdsCount.get(rewardHeroId).store(0);
			// Saved before closing so the grant and the counter reset persist together.
			Game.profileStore.save();
			ShopOfferScene.refreshPending = true;
			this.close();
			return;
		}

		// Without a server time the day can't be compared, so the gems button is disabled and a
		// click shows the come-back toast.
		if (GameServerApi.serverTime == null) {
			gemsButton.setDisabled(true);
			gemsButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					Toast2.showToast("Come back tomorow to watch more videos");
				}
			});
		} else {
			// Daily cap: three ads on the same server day as the last watch block further watches,
			// so a fourth attempt that day finds the button disabled.
			if (DateUtils.isSameDay(GameServerApi.serverTime, Game.profile.specialEventAdsLastWatchTime)
					&& Game.profile.specialEventAdsTodayWatchCount >= 3) {
				gemsButton.setDisabled(true);
				gemsButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						Toast2.showToast("Come back tomorow to watch more videos");
					}
				});
			} else {
				// On a new day only the daily count is reset; the last watch time stays until the
				// next finished ad updates it.
				if (!DateUtils.isSameDay(GameServerApi.serverTime, Game.profile.specialEventAdsLastWatchTime)) {
					Game.profile.specialEventAdsTodayWatchCount = 0;
				}
			}
		}

	}

	/**
	 * Shows an AdMob video that schedules task when it finishes; with skipIntro the task is
	 * scheduled directly. It returns false and logs the click when the rolling-window limit blocks
	 * the ad or the ad can't be shown. The && skips the ad request when canWatchVideoAd is false.
	 */
	private boolean runIfCanStop(ExecutorTask task) {
		if (GameConfig.skipIntro) {
			task.schedule();
			return true;
		}
		if ((canWatchVideoAd() && Game.sessionApi.showAdmobVideoAds(task)) == false) {
			AnalyticsLogger.logVideoAdsClick();
			return false;
		}
		return true;
	}

	/**
	 * Same flow as runIfCanStop, but through the Unity video ad.
	 */
	private boolean runIfCanStart(ExecutorTask task) {
		if (GameConfig.skipIntro) {
			task.schedule();
			return true;
		}
		if ((canWatchVideoAd() && Game.sessionApi.showUnityVideoAds(task)) == false) {
			AnalyticsLogger.logVideoAdsClick();
			return false;
		}
		return true;
	}

	/**
	 * Same flow as runIfCanStop, but through the Unity interstitial.
	 */
	private boolean runIfCanRetry(ExecutorTask task) {
		if (GameConfig.skipIntro) {
			task.schedule();
			return true;
		}
		if ((canWatchVideoAd() && Game.sessionApi.showUnityInterstitial(task)) == false) {
			AnalyticsLogger.logVideoAdsClick();
			return false;
		}
		return true;
	}

	/**
	 * Limits ad views over a rolling window of videoAdsRangeInMinutes, allowing
	 * videoAdsAllowViewsInRange views per window. For example, with 60 minutes and 5 views, a call
	 * 70 minutes after the window start opens a new window with zero views and returns true. At 30
	 * minutes with 5 views counted, it returns false. It also returns false while no server time
	 * has been fetched.
	 */
	private boolean canWatchVideoAd() {
		if (GameConfig.skipIntro) {
			return true;
		}
		final long cacheDuration = Game.sessionApi.videoAdsRangeInMinutes;
		int maxItems = Game.sessionApi.videoAdsAllowViewsInRange;
		Profile profile = Game.profile;
		// Refresh the server time in the background; the check below uses the last fetched value
		Game.executor.execute(new Runnable() {
			@Override
			public void run() {
				Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
			}
		});
		Long pendingTime = Game.sessionApi.servertimenow;
		if (pendingTime != null) {
			pendingTime = DateUtils.toLocalMillis(pendingTime);
			long minuteAfterRangeStart = TimeUnit.MILLISECONDS.toMinutes(pendingTime - profile.videoAdsRangeStartTime);
			// Start new range
			if (minuteAfterRangeStart >= cacheDuration) {
				// The new window starts at the current time; incrementViewsInRange adds the view
				// only after an ad completes.
				profile.videoAdsRangeStartTime = pendingTime;
				profile.videoAdsViewsInRange = 0;
				return true;
			}
			if (profile.videoAdsViewsInRange < maxItems) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stacks the reward hero's effect entity with a small info button in the bottom-right corner;
	 * the info button opens the hero detail scene.
	 */
	private Actor createHeroButton() {
		TextureRegion tx = bagReader.get(Game.services.ramadanInfo,
				TextureRegion.class);
		TextureRegion txDown = bagReader.get(Game.services.ramadanInfoDown,
				TextureRegion.class);
		Button infoBtn = Game.uiController.createButton(tx, txDown);
		// Minimum sizes of 1 keep the drawables' texture size from holding the button above the
		// 32-pixel size the Container asks for.
		infoBtn.getStyle().up.setMinHeight(1);
		infoBtn.getStyle().up.setMinWidth(1);
		infoBtn.getStyle().down.setMinHeight(1);
		infoBtn.getStyle().down.setMinWidth(1);

		Stack s = new Stack();
		s.add(new PrototypeStack(
			assets.getResourceTyped(Game.dynamicData.getHero(rewardHeroId).effectEntity, EntityPrototype.class)));
		s.add(new Container<Button>(infoBtn).bottom().right().prefSize(32));

		infoBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Hero hero = Game.dynamicData.getHero(rewardHeroId);
				Game.sceneManager.pushScene(DetailsScene.forViewType(ItemKind2.Hero).showHero(hero, null, null, false, false, 0));
			}
		});

		return s;
	}

	/**
	 * Records one finished ad: the daily count, the last watch time used by the same-day check,
	 * and the hero's running count. These are saved before refreshAdState so a grant there sees
	 * the new count.
	 */
	private void onAdWatched() {
		Game.profile.specialEventAdsTodayWatchCount++;
		Game.profile.specialEventAdsLastWatchTime = GameServerApi.serverTime;
		Game.profile.specialEventHeroWatchedAdsCount.get(rewardHeroId).add(1);
		Game.profileStore.save();
		refreshAdState();
	}

	private void incrementViewsInRange() {
		Game.profile.videoAdsViewsInRange += 1;
	}

	/**
	 * Only admobTask is started here. On completion it adds 50 gems through CostUtils.add(0, 50),
	 * records them in receivedGemsAds, counts the view toward the rolling window, then records the
	 * ad for the hero.
	 */
	private void showRewardAd() {
		ExecutorTask unityTask = new ExecutorTask(Game.core) {
			@Override
			protected void execute() {
				incrementViewsInRange();
				onAdWatched();
				Game.profile.viewUnityVideoAdsSuccessful();
				Game.sessionApi.logViewAdsSuccessful("unity_video");
			}
		};
		ExecutorTask admobTask = new ExecutorTask(Game.core) {
			@Override
			protected void execute() {
				CostUtils.add(0, 50);
				Game.profile.receivedGemsAds += 50;
				incrementViewsInRange();
				onAdWatched();
				Game.profile.viewAdmobVideoAdsSuccessful();
				Game.sessionApi.logViewAdsSuccessful("admob_video");
			}
		};

		// When no AdMob video is loaded, the player only gets the not-ready toast and no view is
		// counted.
		if (Game.sessionApi.isAdmobVideoReady()) {
			runIfCanStop(admobTask);
		} else {
			Toast2.showToast(Game.tModel.video_not_ready);
		}
	}

	/**
	 * Called repeatedly while loading. When start is true it builds the batch: the reward hero,
	 * the optional secondary hero and the equipment icons. Every call then advances that batch and
	 * returns its progress.
	 */
	@Override
	public float getLoadProgress(boolean start) {
		if (start) {
			PointerGroup ps = new PointerGroup();
			ResourceCollector.addHeroResources(ps, Game.dynamicData.getHero(rewardHeroId), true);
			// secondaryHeroId comes from the event's payHero and may be null; create then shows
			// the reward hero instead.
			if (secondaryHeroId != null) {
				ResourceCollector.addHeroResources(ps, Game.dynamicData.getHero(secondaryHeroId), true);
			}
			for (int i = 0; i < extraHeroIds.length; i++) {
				ResourceCollector.addEquipmentIconResources(ps, Game.dynamicData.getEquipment(extraHeroIds[i]));
			}
			this.assets = Game.sharedResources.batchOf(ps);
		}
		this.assets.update();
		return this.assets.getProgress();
	}

	/**
	 * Adds the popup's fixed textures to the base scene's batch: banner, backgrounds, check
	 * states, buy-button states, info button and ad icon. create reads them through bagReader.
	 */
	@Override
	public ResourceBag getResources() {
		ResourceBag as = super.getResources();
		PointerGroup ps = new PointerGroup();
		ps.addPointers(new ResourcePointer[] { Game.services.ramadanBanner, Game.services.ramadanGroup,
				Game.services.ramadanSaleOff });
		ps.addPointers(new ResourcePointer[] { Game.services.ramadanCheck, Game.services.ramadanCheckDown,
				Game.services.ramadanCheckCheck });
		ps.addPointers(new ResourcePointer[] { Game.services.ramadanPlus, Game.services.ramadanGet });
		ps.addPointers(new ResourcePointer[] { Game.services.noelBuy, Game.services.noelBuyDown,
				Game.services.noelBuyDisable });
		ps.addPointer(Game.services.commonMissionBg);
		ps.addPointers(new ResourcePointer[] { Game.services.ramadanInfo, Game.services.ramadanInfoDown });
		ps.addPointer(Game.services.cashShopAdVideo);

		return Game.resources.addGroupToBatch(as, ps);
	}

	@Override
	public void create() {
		super.create();

		Hero hero = Game.dynamicData.getHero(rewardHeroId);
		// The purchase grid shows this hero; without a payHero it repeats the reward hero.
		Hero secondary = (secondaryHeroId != null) ? Game.dynamicData.getHero(secondaryHeroId) : hero;

		// ui
		Image banner = new Image(bagReader.get(Game.services.ramadanBanner, TextureRegion.class));
		TimerLabel timeLabel = new TimerLabel(Game.tModel.in_space, null, true, false);
		timeLabel.setCompact(true);
		timeLabel.setAlignment(Align.bottom | Align.center);
		// The countdown is set only when a cached server time is valid; otherwise the label keeps
		// its default. For example, 90,000 ms left gives reset(90), and an end time already passed
		// hides the label.
		if (GameServerApi.isCacheValid()) {
			long localTime = DateUtils.toLocalMillis(GameServerApi.serverTime);
			long remainingMillis = endTime - localTime;
			timeLabel.reset(TimeUnit.MILLISECONDS.toSeconds(remainingMillis));
			if (remainingMillis < 0) {
				timeLabel.setVisible(false);
			}
		}
		Stack stack = new Stack();
		stack.add(banner);
		stack.add(timeLabel);

		// Shared nine-patch with 50-pixel borders, used as the background of both rows.
		NinePatchDrawable background = new NinePatchDrawable(new NinePatch(
			bagReader.get(Game.services.ramadanGroup, TextureRegion.class), 50, 50, 50, 50));

		Table watchRow = Game.uiController.createTable().top().left();
		watchRow.setBackground(background);
		watchRow.pad(10, 40, 10, 20);

		Table heroRow = Game.uiController.createTable().top().left();
		heroRow.setBackground(background);
		heroRow.pad(10, 20, 10, 20);

		watchRow.add(
			Game.uiController.createNormalLabel(Game.tModel.watch_ads_checkin_get_free_hero
					+ " + 50 gems everytime.")).left()
				.colspan(3).padLeft(45);
		watchRow.row();

		Button.ButtonStyle style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(
			bagReader.get(Game.services.ramadanCheck, TextureRegion.class));
		style.down = new TextureRegionDrawable(
			bagReader.get(Game.services.ramadanCheckDown, TextureRegion.class));
		style.checked = new TextureRegionDrawable(
			bagReader.get(Game.services.ramadanCheckCheck, TextureRegion.class));

		Table checkRow = Game.uiController.createTable();
		Game.profile.getSpecialEventHeroWatchedAdsCount(rewardHeroId);
		watchIndicators = new Button[MAX_ADS.reveal()];
		for (int i = 0; i < MAX_ADS.reveal(); i++) {
			Button b = new Button(style);
			b.setTouchable(Touchable.disabled);
			checkRow.add(b).size(32).expandY().center().spaceRight(5);
			watchIndicators[i] = b;
			// Splits the indicators into two rows; with MAX_ADS at 10 the first row ends after
			// index 4, giving two rows of five.
			if (i == MAX_ADS.reveal() / 2 - 1) {
				checkRow.row().spaceTop(5);
			}
		}
		watchRow.add(checkRow).fill();
		// Add gems button
		gemsButton = Game.uiController.createTextButtonLarge("Get 50 gems");
		// The default label is removed so the ad icon and a white label can sit side by side.
		gemsButton.clearChildren();
		Image gemsImg = new Image(bagReader.get(Game.services.cashShopAdVideo, TextureRegion.class));
		gemsImg.setTouchable(Touchable.disabled);
		gemsButton.add(gemsImg).size(32);
		Actor label = Game.uiController.createNormalLabel("Get 50 gems");
		label.setColor(Color.WHITE);
		gemsButton.add(label).spaceLeft(10);
		gemsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				showRewardAd();
			}
		});
		navigator.addFocusable(gemsButton);
		watchRow.add(gemsButton).spaceLeft(10);
		// In restricted sessions, the ad button is hidden and disabled when enable_tvads is 0.
		if (GameCommonUtil.isSessionRestricted()) {
			if (Game.SessionState.enableConfig.enable_tvads.intValue() == 0) {
				gemsButton.setDisabled(true);
				gemsButton.setVisible(false);
			}
		}

		watchRow.add(
			new Image(bagReader.get(Game.services.ramadanGet, TextureRegion.class))).spaceLeft(10);
		// The negative top pad lets the hero stack rise into the space above the row.
		watchRow.add(createHeroButton()).expand().fill().padTop(-40).padRight(20);

		SlotCell<Hero> heroWidget = new SlotCell<Hero>(hero, 0);
		heroWidget.setResourceManager(assets);
		heroWidget.setUnit(hero);
		heroWidget.setShowLevel(false);
		heroWidget.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Hero hero = Game.dynamicData.getHero(rewardHeroId);
				DetailsScene detailsScene = DetailsScene.forViewType(ItemKind2.Hero)
					.showHero(hero, null, null, false, false, 0);
				Game.sceneManager.pushScene(detailsScene);
			}
		});
		watchRow.add(heroWidget).size(64);

		// Content panel
		heroRow.add(
			Game.uiController.createNormalLabel(
				Game.tModel.ramadan_or_buy_special_get_free_hero)).left()
				.colspan(4).padLeft(45);
		heroRow.row();

		final UnitGrid itemGrid = new UnitGrid<>(false, navigator);
		itemGrid.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(
			Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15)));
		// Grid order is every equipment item, then the secondary hero in the final slot; for
		// example, two equips give a three-slot array.
		Equipment[] equipmentArr = GameDataUtils.toItemArray(extraHeroIds);
		CommonEntry[] itemArray = new CommonEntry[equipmentArr.length + 1];
		for (int i = 0; i < equipmentArr.length; i++) {
			itemArray[i] = equipmentArr[i];
		}
		itemArray[equipmentArr.length] = secondary;
		itemGrid.setItemsArray(assets, itemArray, Toast2.createDefaultDetailListener());
		heroRow.add(itemGrid).center().expandX();

		ArrayList<String> texts = Game.sessionApi.queryLocalPrices(new String[] { heroId });
		// Uses the first localized price for heroId; a null result falls back to the dollar text
		// built in the constructor.
		String buttonText = (texts != null) ? texts.get(0) : defaultButtonText;
		TextButton purchaseButton = Game.uiController
			.createTextButtonSmall(buttonText);

		TextButton.TextButtonStyle purchaseStyle = new TextButton.TextButtonStyle();
		purchaseStyle.up = new TextureRegionDrawable(
			bagReader.get(Game.services.noelBuy, TextureRegion.class));
		purchaseStyle.down = new TextureRegionDrawable(
			bagReader.get(Game.services.noelBuyDown, TextureRegion.class));
		purchaseStyle.disabled = new TextureRegionDrawable(
			bagReader.get(Game.services.noelBuyDisable, TextureRegion.class));
		purchaseStyle.font = Game.uiController.getFontLarge();
		purchaseStyle.fontColor = UiSkinFactory.COLOR_WHITE;
		purchaseButton.setStyle(purchaseStyle);
		purchaseButton.getLabel().setStyle(Game.uiController.getLabelStyleSmall());
		Table buttonRow = Game.uiController.createTable();

		buttonRow.add(purchaseButton);
		heroRow.add(buttonRow).center();

		table.top().left();
		table.add(stack).expandX().height(140).fill();
		table.row().spaceTop(15);
		table.add(watchRow).expand().fill();
		table.row().spaceTop(15);
		table.add(heroRow).expand().fill();

		// watchRow is passed on so a successful purchase can fade and lock the ad row.
		purchaseButton.addListener(new PurchaseClickListener(this, purchaseButton, watchRow));

		navigator.addFocusable(purchaseButton);
		navigator.focusActor(purchaseButton);
		// Must run after the widgets exist, because it checks indicators and may disable
		// gemsButton or close the popup if the count already reached MAX_ADS.
		refreshAdState();
		AnalyticsLogger.logPendingSync();
	}

	/**
	 * Releases the batch built in getLoadProgress after the base scene's own cleanup.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.assets.dispose();
	}

	/**
	 * On every focus gain, the HUD left panel state is set, ads are reloaded and the screen view
	 * is logged.
	 */
	@Override
	public void onFocusGained() {
		super.onFocusGained();

		Game.hudView.leftPanel.setRowState(false, true, null);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("SPECIAL_EVENT_RAMADAN_SCENE");
	}
}
