/*
 * Shows a scrollable list of super boss cards beside a preview area. The player can expand one
 * card to see its rewards, drops and attempt count, and start the fight. Loading happens in
 * getLoadProgress, which fetches each boss's level data and then the card art. create then needs a
 * server time before init builds three stacked page layers (backdrop, unit preview, particle
 * effect), each with one page per boss plus an empty page. loadBossList syncs the time again and
 * fills listTable with BossCard rows; opening a card switches all three layers to that boss's page
 * and collapses the others.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Drop;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.SuperBosses;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.SuperBossAttempts;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class SuperBossChooseScene extends NavigatingScene implements
		Runnable {

	/**
	 * Page key used on all three layers when no card is open; init registers it on each layer
	 * before the per-boss pages, and loadBossList shows it while waiting.
	 */
	private final static String EMPTY_STYLE_KEY = "empty";

	/**
	 * Passed to every syncServerTime call and advanced in updateScene each frame, so the sync
	 * listeners are driven from here; disposed with the scene.
	 */
	private final TaskExecutor taskQueue = new TaskExecutor();
	private final SuperBosses bossConfig = Game.dynamicData.superBosses;
	/**
	 * Same array as bossConfig.bosses; index i here matches bossDefs, bossInstances, card i in the
	 * list and layer page key i.
	 */
	private final SuperBosses.SuperBoss[] bossEntries = bossConfig.bosses;

	/**
	 * Holds first a batch of only the level details, then the batch of all card resources built at
	 * the end of getLoadProgress; init, the cards and dispose use that second batch.
	 */
	private ResourceBag loadedResources;
	/**
	 * Filled in getLoadProgress after the blocking load; init reads the first hero of each to
	 * build the preview.
	 */
	private CampaignLevelInGame[] bossInstances;
	private BossLevel[] bossDefs;

	/**
	 * Each layer has one page per boss keyed by its index string, plus the empty page;
	 * setLayersStyle switches all three together.
	 */
	private PageSwitcher backdrop;
	private PageSwitcher slotLayer;
	private PageSwitcher effectLayer;
	/**
	 * Content of the right-hand scroll pane; wholly replaced by the wait message, the card list or
	 * the retry prompt.
	 */
	private Table listTable;

	/**
	 * One list row per boss. Collapsed, it shows name and status over a 1-pixel placeholder;
	 * opening animates the placeholder up to EXPANDED_HEIGHT, then run() swaps in rewards, drops,
	 * attempts and the fight button.
	 */
	private class BossCard extends Table implements Runnable {

		private static final int EXPANDED_HEIGHT = 300;
		private static final float ANIMATION_DURATION = 0.4F;

		private final SuperBosses.SuperBoss entry;
		private final BossLevel boss;
		private final long serverTime;
		private final boolean unlocked;
		private final BossLevelDetails info;

		/**
		 * Starts true; open and collapse flip it before rebuilding, so a delayed run() can tell
		 * which state the card is in when it fires.
		 */
		private boolean collapsed;
		/**
		 * Number of delayed run() callbacks still queued; while it is positive, act invalidates
		 * the layout each frame.
		 */
		private int pendingAnimations;

		private Label nameLabel;
		private Button actionButton;

		public BossCard(SuperBosses.SuperBoss entry, BossLevel bossDefinition,
				long serverTime) {
			this.entry = entry;
			this.boss = bossDefinition;
			this.serverTime = serverTime;
			// Read once at construction, so the status label keeps this value until the list is
			// rebuilt.
			this.unlocked = isUnlocked(entry);
			this.info = bossDefinition.details;
			this.collapsed = true;
			this.pendingAnimations = 0;

			setTouchable(Touchable.enabled);
			// Nine-patch from the card art with equal left/right and top/bottom borders; min size
			// is zeroed so the borders do not force a minimum size on the collapsed card.
			NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(
					loadedResources.getResourceTyped(entry.chooserBackground,
							TextureRegion.class), entry.chooserBackgroundBorderX,
					entry.chooserBackgroundBorderX,
					entry.chooserBackgroundBorderY,
					entry.chooserBackgroundBorderY));
			drawable.setMinWidth(0f);
			drawable.setMinHeight(0f);
			setBackground(drawable);
			// Built collapsed and without animation, so run() is called at once; it lowers
			// pendingAnimations no further than 0 and returns because the card is collapsed.
			buildLayout(collapsed, true);
		}

		private Label createNameLabel() {
			nameLabel = applyLabelColor(Game.uiController.createTinyLabel(boss.name));
			// Recreated on every layout pass, so nameLabel always refers to the label currently
			// shown; loadBossList and run() give it focus.
			navigator.addFocusable(nameLabel);
			return nameLabel;
		}

		private Label createStatusLabel() {
			Label status;
			if (unlocked) {
				status = Game.uiController.createSmallLabel(Game.tModel.available);
				status.setColor(UiSkinFactory.COLOR_GREEN);
			} else {
				// Counts down the seconds from serverTime to the next day; on finishing it calls
				// the scene's run(), which reloads the list.
				TimerLabel countdown = new TimerLabel(Game.tModel.next_in_space,
						null, true);
				countdown.setFixedSize(true);
				countdown.reset(DateUtils.secondsUntilNextDay(serverTime));
				countdown.setFinishListener(SuperBossChooseScene.this);
				status = applyLabelColor(countdown);
			}
			status.setFontScale(0.9f);
			return status;
		}

		/**
		 * Resets the card to the header row plus a placeholder. With immediate false, the
		 * placeholder animates from the opposite height and run() is queued for when it ends; e.g.
		 * opening grows it from 1 to 300 over 0.4 s with pow3Out. With immediate true, it takes
		 * the target size at once and run() is called directly.
		 */
		private void buildLayout(boolean collapsing, boolean immediate) {
			clearChildren();

			Actor container = new Actor();
			float targetHeight = collapsing ? 1f : EXPANDED_HEIGHT;
			if (!immediate) {
				container.setSize(1f, collapsing ? EXPANDED_HEIGHT : 1f);
				pendingAnimations++;
				container.addAction(Actions.sizeTo(1f, targetHeight,
						ANIMATION_DURATION, collapsing ? Interpolation.pow3In
								: Interpolation.pow3Out));
				// Fires run() after the same 0.4 s the size action takes; pendingAnimations was
				// raised just before to match.
				addAction(Actions.sequence(Actions.delay(ANIMATION_DURATION),
						Actions.run(this)));
			} else {
				container.setSize(1f, targetHeight);
			}

			add(createNameLabel()).left();
			add(createStatusLabel()).right().expandX();
			row();
			add(container).colspan(2);

			if (immediate) {
				run();
			}
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// The placeholder's size changes every frame while animating, but a Table only re-lays
			// out when invalidated, so this keeps the rows growing or shrinking smoothly.
			if (pendingAnimations > 0) {
				invalidateHierarchy();
			}
		}

		public void open() {
			if (collapsed) {
				collapsed = false;
				buildLayout(false, false);
			}
		}

		public Actor getNameLabel() {
			return nameLabel;
		}

		public void collapse() {
			if (!collapsed) {
				collapsed = true;
				buildLayout(true, false);
			}
		}

		/**
		 * Returns true when the card was opened; the click handler uses that to show this boss's
		 * pages and collapse the other cards.
		 */
		public boolean toggle() {
			if (collapsed) {
				open();
				return true;
			}
			collapse();
			return false;
		}

		/**
		 * Runs after each animation and directly from buildLayout. If the card was collapsed in
		 * the meantime, it leaves the placeholder layout in place; otherwise it rebuilds the
		 * expanded content from scratch.
		 */
		@Override
		public void run() {
			pendingAnimations = Math.max(0, pendingAnimations - 1);
			if (collapsed) {
				return;
			}

			clearChildren();

			Table header = Game.uiController.createTable();
			header.add(createNameLabel()).left();
			header.add(createStatusLabel()).right().expandX();

			info.reward.save();
			RewardDisplay rewardDisplay = new RewardDisplay(loadedResources, info.reward);
			rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Vertical, true);

			UnitGrid dropGrid = null;
			// The drop grid appears only when the level lists drops. The item array and the
			// percent labels are both built from the same filtered list, so they stay aligned.
			if (info.drops != null && info.drops.length > 0) {
				ArrayList<Drop> availableDrops = CampaignDropHelper
						.filterAvailableDrops(info.drops);
				Equipment[] dropItems = GameDataUtils
						.toItemArrayFromDrops(availableDrops);
				String[] dropLabels = GameDataUtils
						.getDropPercents(availableDrops);
				dropGrid = new UnitGrid(false, navigator);
				dropGrid.setItemSize(60);
				dropGrid.setColumns(2);
				dropGrid.setItemSpacing(10);
				dropGrid.setItemsWithLabels(loadedResources, dropItems, dropLabels, false,
						Toast2.createEquipSelectListener(dropItems, false));
			}

			Table body = Game.uiController.createTable();
			body.add(rewardDisplay).padTop(10).expandX();
			if (dropGrid != null) {
				body.row().spaceTop(0);
				body.add(Game.uiController.createNormalLabel(Game.tModel.drop_colon));
				body.row().spaceTop(2);
				body.add(dropGrid).top().center();
			}

			// The body scrolls inside a framed container, so a long drop list scrolls instead of
			// stretching the card.
			Container<ScrollPane> bodyContainer = new Container<ScrollPane>().fill();
			bodyContainer.setBackground(Game.uiController.getFrameDrawable());
			bodyContainer.pad(5);
			bodyContainer.setActor(Game.uiController.createFadeScrollPane(true, body));

			Button.ButtonStyle fightStyle;
			// Custom fight art is used only when all three states are set, which matches
			// getLoadProgress loading them only in that case; otherwise the default buttons from
			// getResources are used.
			if (entry.fightNormal != null && entry.fightDown != null
					&& entry.fightDisable != null) {
				fightStyle = new Button.ButtonStyle(new TextureRegionDrawable(
						loadedResources.getResourceTyped(entry.fightNormal,
								TextureRegion.class)), new TextureRegionDrawable(
						loadedResources.getResourceTyped(entry.fightDown,
								TextureRegion.class)), null);
				fightStyle.disabled = new TextureRegionDrawable(
						loadedResources.getResourceTyped(entry.fightDisable,
								TextureRegion.class));
			} else {
				fightStyle = new Button.ButtonStyle(new TextureRegionDrawable(
						sceneResources.getResourceTyped(
								Game.services.levelStartButtonFight,
								TextureRegion.class)), new TextureRegionDrawable(
						sceneResources.getResourceTyped(
								Game.services.levelStartButtonFightTouched,
								TextureRegion.class)), null);
				fightStyle.disabled = new TextureRegionDrawable(sceneResources.getResourceTyped(
						Game.services.levelStartButtonFightDisable,
						TextureRegion.class));
			}
			actionButton = Game.uiController.createButton(fightStyle);
			// The button works when an attempt is available, or always when
			// GameConfig.isAchievementsOn is set; otherwise it stays disabled and is not made
			// focusable.
			if ((unlocked && SuperBossAttempts.canAttempt(entry.lid))
					|| GameConfig.isAchievementsOn) {
				actionButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						boolean passedCondition = GameDataUtils
								.checkUnlockConditions(entry.fightCondition);
						// Short-circuit order matters here: an attempt is consumed only after the
						// fight condition passes, so a press that is refused costs nothing.
						if (passedCondition
								&& SuperBossAttempts.tryConsumeAttempt(entry.lid)) {
							BattleUtils.openPickScene(entry.lid, boss.lid);
						} else {
							Toast2.showMessageSimple(Game.tModel.locked,
									GameDataUtils.describeCondition(entry.fightCondition));
						}
					}
				});
				navigator.addFocusable(actionButton);
			} else {
				actionButton.setDisabled(true);
			}

			add(header).expandX().fill();
			row().spaceTop(10);
			add(bodyContainer).height(EXPANDED_HEIGHT + 20).expand().fill().row();
			// Shows the used count over the limit, e.g. "Attempts: 1/3".
			add(Game.uiController.createSmallLabel(TextFormat.join(
					"Attempts: ", SuperBossAttempts.getAttemptCount(entry.lid),
					"/", SuperBossAttempts.getAttemptLimit(entry.lid)))).row();
			add(actionButton).size(200, 90);
			navigator.focusActor(getNameLabel());
		}
	}

	/**
	 * Counts unlocked bosses without opening this scene. It returns 0 when the server cache is not
	 * valid; otherwise it first refreshes the attempt timestamp from the server time, so
	 * canAttempt is judged against that time.
	 */
	public static int countAvailableBosses() {
		int count = 0;
		if (GameServerApi.isCacheValid()) {
			SuperBossAttempts.updateSuperBossTimestamp(DateUtils
					.toLocalMillis(GameServerApi.serverTime));
			for (SuperBosses.SuperBoss e : Game.dynamicData.superBosses.bosses) {
				if (isUnlocked(e)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Needs bossInstances and loadedResources from getLoadProgress. It builds the layers and their
	 * pages, then lays out the header and list and starts loadBossList.
	 */
	private void init() {
		backdrop = new PageSwitcher();
		backdrop.setFillParent(true);
		stage.addActor(backdrop);

		slotLayer = new PageSwitcher();
		slotLayer.setSize(450, 450);
		slotLayer.setPosition(60, 20);
		stage.addActor(slotLayer);

		effectLayer = new PageSwitcher();
		effectLayer.setSize(1, 1);
		effectLayer.setPosition(0, slotLayer.getY());
		stage.addActor(effectLayer);

		backdrop.addPage(EMPTY_STYLE_KEY, new Image(sceneResources.getResourceTyped(
				Toast2.currentCampaignBackground(), TextureRegion.class)));
		slotLayer.addPage(EMPTY_STYLE_KEY, new Actor());
		effectLayer.addPage(EMPTY_STYLE_KEY, new Actor());

		for (int i = 0, n = bossInstances.length; i < n; i++) {
			SuperBosses.SuperBoss entry = bossEntries[i];
			// The preview uses the first hero of the boss level's instance.
			Hero hero = Game.dynamicData.getHero(bossInstances[i].heroes[0].hero);
			ComponentCollectingPrototype uiPrototype = (ComponentCollectingPrototype) loadedResources
					.getResource(hero.effectEntity);
			PrototypeStack uiStack = new PrototypeStack();
			if (entry.useCustomUiPosition) {
				uiStack.withCustomScale();
			}
			uiStack.apply(uiPrototype);

			// Key for page i; the click handler in loadBossList builds the same key from its slot,
			// so the two must stay in step.
			String pageKey = TextFormat.joinToString(i);
			ResourcePointer background = entry.background;
			// When a boss has no background or effect, an empty Actor is added instead, so every
			// layer has a page under every key.
			if (background != null) {
				backdrop.addPage(pageKey, new Image(loadedResources.getResourceTyped(
						background, TextureRegion.class)));
			} else {
				backdrop.addPage(pageKey, new Actor());
			}

			// pose is 0 to 3 inclusive, and reset is called that many times before the stack goes
			// on its page.
			int pose = MathUtils.random(0, 3);
			for (int j = 0; j < pose; j++) {
				uiStack.reset();
			}
			slotLayer.addPage(pageKey, uiStack);

			ResourcePointer effect = entry.effect;
			if (effect != null) {
				// Each particle actor gets its own effect instance obtained from the pool.
				ParticleActor particle = new ParticleActor(loadedResources.getResourceTyped(
						effect, ParticleEffectPool.class).obtain());
				effectLayer.addPage(pageKey, particle);
			} else {
				effectLayer.addPage(pageKey, new Actor());
			}
		}

		Image chooserHeader = new Image(sceneResources.getResourceTyped(
				Game.services.superBossesHeader, TextureRegion.class));
		chooserHeader.setScaling(Scaling.none);
		// top edge, horizontally centered
		chooserHeader.setAlign(3);
		listTable = Game.uiController.createTable();
		ScrollPane listPane = Game.uiController.createFadeScrollPane(true, listTable);
		listPane.setupFadeScrollBars(0, 0);
		listPane.setScrollingDisabled(true, false);

		Table chooserLayout = Game.uiController.createTable();
		chooserLayout.pad(GameConfig.offsetY, GameConfig.offsetX, GameConfig.offsetY,
				GameConfig.offsetX);
		chooserLayout.setFillParent(true);
		stage.addActor(chooserLayout);

		// Splits the extra stage height evenly above and below: a stage 800 high with a 720-high
		// viewport gives 40 on each side, and a shorter stage gives 0.
		float padTop = Math.max(0f, stage.getHeight() - GameConfig.viewportHeight) / 2f;
		chooserLayout.top().padTop(padTop).padBottom(padTop);
		// Two columns: an empty, expanding first column pushes the header and the 500-wide list to
		// the right.
		chooserLayout.add();
		chooserLayout.add(chooserHeader).size(150).padTop(10).padRight(50);
		chooserLayout.row().spaceTop(20);
		chooserLayout.add().expand().fill();
		// The negative top padding pulls the list up under the header, so the header is moved to
		// the front to draw over it.
		chooserLayout.add(listPane).width(500).expandY().fill().padTop(-50).padRight(50)
				.padBottom(50);
		chooserHeader.toFront();

		loadBossList();
	}

	/**
	 * A boss counts as unlocked exactly when an attempt is available for its lid.
	 */
	public static boolean isUnlocked(SuperBosses.SuperBoss def) {
		return SuperBossAttempts.canAttempt(def.lid);
	}

	/**
	 * Called from init, from the retry button and from run(). Cards are built only once a fresh
	 * server time arrives; if the sync fails, a retry prompt takes the list's place.
	 */
	private void loadBossList() {
		setLayersStyle(EMPTY_STYLE_KEY);
		listTable.clear();
		listTable.add(applyLabelColor(Game.uiController
				.createSmallLabel(Game.tModel.please_wait_dot)));

		GameServerApi.syncServerTime(taskQueue, new TimeListener() {
			@Override
			public void onTick(long timestampMs) {
				long localMillis = DateUtils.toLocalMillis(timestampMs);
				listTable.clear();
				listTable.top();
				listTable.add().height(35).row();

				// Shared by every card's listener, so opening one card can collapse all the
				// others.
				final BossCard[] cards = new BossCard[bossConfig.bosses.length];
				for (int i = 0, n = bossConfig.bosses.length; i < n; i++) {
					final BossCard item = new BossCard(bossConfig.bosses[i],
							bossDefs[i], localMillis);
					listTable.add(item).expandX().fill();
					listTable.row().spaceTop(20);
					cards[i] = item;

					final int slot = i;
					item.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							// Skips clicks that a child actor has already marked handled, so
							// presses inside an expanded card's content do not also toggle the
							// card.
							if (event.isHandled()) {
								return;
							}
							// Opening shows this boss on all three layers and closes the others;
							// closing returns the layers to the empty page.
							if (item.toggle()) {
								setLayersStyle(TextFormat.joinToString(slot));
								for (BossCard card : cards) {
									if (card != null && card != item) {
										card.collapse();
									}
								}
							} else {
								setLayersStyle(EMPTY_STYLE_KEY);
							}
						}
					});

					if (i == 0) {
						navigator.focusActor(item.getNameLabel());
					}
				}

				// Optional closing tile: the image is scaled to fill the width, and the label is
				// stacked over it.
				if (bossConfig.comingSoonBackground != null) {
					Stack stack = new Stack();
					Image comingSoonImg = new Image(loadedResources.getResourceTyped(
							bossConfig.comingSoonBackground, TextureRegion.class));
					comingSoonImg.setScaling(Scaling.fillX);
					stack.add(comingSoonImg);
					Actor comingSoonLabel = Game.uiController.createTinyLabel(
							Game.tModel.coming_soon, 1, true);
					navigator.addFocusable(comingSoonLabel);
					comingSoonLabel.setColor(UiSkinFactory.COLOR_WHITE);
					stack.add(comingSoonLabel);

					listTable.add(stack).expandX().fill().spaceTop(20).padBottom(40);
				}
			}

			@Override
			public void onFinish() {
				// Replaces the list with an error and a retry button that runs the whole load
				// again.
				listTable.center();
				listTable.clear();
				listTable.add(applyLabelColor(Game.uiController
						.createSmallLabel(Game.tModel.can_not_connect_to_server)));
				listTable.row().spaceTop(20);
				Actor retryButton = Game.uiController
						.createTextButtonLarge(Game.tModel.retry);
				retryButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						loadBossList();
					}
				});
				navigator.addFocusable(retryButton);
				listTable.add(retryButton);
			}
		});
	}

	/**
	 * Every layer must already hold a page for the key; init adds the empty key and one key per
	 * boss.
	 */
	private void setLayersStyle(String style) {
		backdrop.showPage(style);
		slotLayer.showPage(style);
		effectLayer.showPage(style);
	}

	/**
	 * Sets the colour to white and returns the same label, so creation calls can be wrapped
	 * inline.
	 */
	private static <L extends Label> L applyLabelColor(L label) {
		label.setColor(UiSkinFactory.COLOR_WHITE);
		return label;
	}

	/**
	 * Once assets are ready, it first loads the level data with a blocking wait, because the card
	 * resources depend on those levels. Then it replaces loadedResources with a bag for the full card
	 * group, and later calls only report that bag's progress.
	 */
	@Override
	public float getLoadProgress(boolean assetsLoaded) {
		if (assetsLoaded) {
			DynamicIndex dynamicData = Game.dynamicData;
			bossInstances = new CampaignLevelInGame[bossEntries.length];
			bossDefs = new BossLevel[bossEntries.length];

			// First batch: the in-game level details of every boss, needed before the card
			// resources can be collected.
			loadedResources = Game.sharedResources.newBatch();
			for (int i = 0, n = bossEntries.length; i < n; i++) {
				bossDefs[i] = dynamicData.getBossLevel(bossEntries[i].bossLevel);
				Game.sharedResources.addPointerToBatch(loadedResources, bossDefs[i].ingameDetails);
			}

			// Blocks here because the group built below reads bossInstances.
			loadedResources.waitUntilLoaded();
			for (int i = 0, n = bossEntries.length; i < n; i++) {
				bossInstances[i] = (CampaignLevelInGame) loadedResources.getResource(bossDefs[i].ingameDetails);
			}

			// Collects the card art, the optional backdrop, the fight art only when all three
			// states are set, the optional effect, and the level's stage resources for each boss,
			// plus the coming-soon image.
			PointerGroup group = new PointerGroup();
			for (int i = 0, n = bossConfig.bosses.length; i < n; i++) {
				SuperBosses.SuperBoss entry = bossConfig.bosses[i];
				group.addPointer(entry.chooserBackground);
				ResourcePointer background = entry.background;
				if (background != null) {
					group.addPointer(background);
				}
				ResourcePointer fightNormal = entry.fightNormal;
				if (fightNormal != null && entry.fightDown != null
						&& entry.fightDisable != null) {
					group.addPointers(fightNormal, entry.fightDown, entry.fightDisable);
				}
				ResourcePointer effect = entry.effect;
				if (effect != null) {
					group.addPointer(effect);
				}
				ResourceCollector.addStageLevelResources(group, null,
						bossDefs[i].details, bossInstances[i]);
			}
			if (bossConfig.comingSoonBackground != null) {
				group.addPointer(bossConfig.comingSoonBackground);
			}

			loadedResources = Game.sharedResources.batchOf(group);
		}

		// Both branches end here, advancing whichever bag loadedResources currently holds and
		// reporting its progress.
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup group = new PointerGroup();
		group.addPointers(Toast2.currentCampaignBackground(),
				Game.services.superBossesHeader);
		group.addPointers(Game.services.levelStartButtonFight,
				Game.services.levelStartButtonFightTouched,
				Game.services.levelStartButtonFightDisable);
		return Game.resources.batchOf(group);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		taskQueue.update(delta);
	}

	@Override
	public void create() {
		super.create();
		if (GameServerApi.serverTime != null) {
			SuperBossAttempts.updateSuperBossTimestamp(DateUtils
					.toLocalMillis(GameServerApi.serverTime));
			init();
		} else {
			GameServerApi.syncServerTime(taskQueue, new TimeListener() {
				@Override
				public void onTick(long timestampMs) {
					SuperBossAttempts.updateSuperBossTimestamp(DateUtils
							.toLocalMillis(GameServerApi.serverTime));
					init();
				}

				@Override
				public void onFinish() {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
					handleBack();
				}
			});
		}
	}

	@Override
	public void dispose() {
		// Releases the card resource batch and the task queue along with the scene.
		super.dispose();
		loadedResources.dispose();
		taskQueue.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showFlags(true, false);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("SUPER_BOSS_CHOOSE_SCENE");
	}

	@Override
	public void run() {
		loadBossList();
	}

	@Override
	public boolean handleBack() {
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return true;
	}
}
