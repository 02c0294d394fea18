/*
 * A popup scene for combining heroes: a scrolling list of hero combinations on the left, the
 * resulting hero's portrait, name, stats and skills on the right, and four component slots around
 * a combine button in the middle. getLoadProgress batches the resources for every combination into
 * loadedResources, create builds the layout and the four slot containers, and the first
 * onFocusGained fills the list and selects its last entry, which runs showHeroDetails. Each slot
 * container keeps the hero id it holds as its user object, and getSlotHeroIds reads those ids
 * back. Pressing combine checks ownership, a campaign win and an account, then asks the game
 * server before combining locally. Server callbacks are tied to asyncGroup, which updateScene
 * advances each frame and onExit disposes.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.GameDataUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Combination;
import com.talvovex.slark.dynamic.DynamicIndex.Combination.CombinationComponent;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.CheckHeroCombinationHttp;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.CombinationUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class HeroCombineScene extends TablePopupScene {
	private ScrollPane scrollPane;
	private Table heroListTable;
	/**
	 * The list button that currently holds selectionHighlight, or null before any selection.
	 */
	private ContentButtonStack selectedListItem = null;
	/**
	 * One shared overlay image that is moved from button to button, so only one list entry looks
	 * selected at a time.
	 */
	private Image selectionHighlight;
	private UpgradeStatsPanel heroInfoPanel;
	private UnitGrid<Skill> statsPanel;
	private PrototypeStack heroPortrait;
	private Label nameLabel;
	/**
	 * Four containers built in create; the user object of each is a hero id string, or null when
	 * the slot is empty or not yet picked.
	 */
	private Container[] slots;
	private Button combineButton;
	/**
	 * Set by showHeroDetails; getRequiredHeroIds and the combine listener read it, so both need a
	 * selection to exist first.
	 */
	DynamicIndex.CombinationInfo selectedHero;
	/**
	 * Assigned on the first getLoadProgress call with beginLoading true; the list, details and
	 * slot tables all draw their resources from it.
	 */
	ResourceBag loadedResources;
	/**
	 * The hero list is rebuilt in onFocusGained only while this is true. It is cleared on the first
	 * reset and set again after a successful combine.
	 */
	public boolean listPending = true;
	
	/**
	 * Executor for the server callbacks; driven from updateScene and disposed in onExit.
	 */
	TaskExecutor asyncGroup = new TaskExecutor();

	/**
	 * Adds one pointer to the existing batch and blocks until it loads, so a hero picked at
	 * runtime has its icon ready before its slot table is built.
	 */
	final void loadResources(ResourcePointer pointer) {
		Game.sharedResources.addPointerToBatch(loadedResources, pointer);
		loadedResources.waitUntilLoaded();
	}

	/**
	 * Collects each component string of the selected combination, skipping only nulls, so a
	 * literal "any" entry is included as it stands.
	 */
	final ArrayList<String> getRequiredHeroIds() {
		ArrayList<String> res = new ArrayList();
		Combination ci = selectedHero.ensureLoaded();
		CombinationComponent[] cps = ci.components ;
		for ( CombinationComponent c : cps ) {
			if ( c.component != null ) res.add(c.component);
		}
		return res;
	}
	
	/**
	 * Reads slot ids in slot order and skips empty slots, so the size counts filled slots only;
	 * three fixed heroes plus one unpicked "any" slot give 3, which fails the four-slot check in
	 * the combine listener.
	 */
	final ArrayList<String> getSlotHeroIds() {
		ArrayList<String> res = new ArrayList();
		for ( int i = 0; i < slots.length; i++ ) {
			String heroId = (String) slots[i].getUserObject();
			if ( heroId != null ) res.add(heroId);
		}
		return res;
	}

	/**
	 * Combining is refused while the player is eligible for free points.
	 */
	final boolean isCombineAllowed() {
		boolean isEligibleForFreePoints = RewardUtils.isEligibleForFreePoints();
		return !isEligibleForFreePoints;
	}

	/**
	 * Sizes the popup to 90% of the viewport width and 86% of its height.
	 */
	public HeroCombineScene() {
		super(
				GameConfig.viewportWidth * 0.9f,
				GameConfig.viewportHeight * 0.86f,
				false
				);
		
		Game.profile.checkHashHeroesList();
		
	}

	/**
	 * Clears and refills the list with one 96-pixel button per combination whose result resolves
	 * to a hero; unresolved entries are skipped.
	 */
	private void populateHeroList() {
		heroListTable.clear();
		heroListTable.top();
		
		ArrayList<CombinationInfo> list = Game.dynamicData.heroCombinations.combinations;

		ContentButtonStack lastButton = null;
		for (int i = 0; i < list.size(); i++) {
			final CombinationInfo info = list.get(i);
			// The looked-up result is cast to Hero, so every entry in the hero combination list
			// must produce a hero.
			final DynamicIndex.Hero hero = (DynamicIndex.Hero) GameDataUtils.findItemByKind(
					info.ensureLoaded().resultKind,
					info.ensureLoaded().result
					);
			
			if (hero == null) {
				continue;
			}
			
			lastButton = Game.uiController.createSlotTable(
					loadedResources,
					hero,
					null
					);
			// A final copy for the listener, because lastButton is reassigned on every pass and
			// the listener must keep its own button.
			final ContentButtonStack button = lastButton;
			lastButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					showHeroDetails(info, hero);
					if (selectedListItem != null)
					{
						selectedListItem.removeActor(selectionHighlight);
					}
					button.add(selectionHighlight);
					selectedListItem = button;
				}
			});
			navigator.addFocusable(lastButton);
			heroListTable.add(lastButton).size(96).space(5).row();
		}
		// With no resolved entries nothing is selected and selectedHero keeps its earlier value,
		// null on the first build.
		if (lastButton != null) {
			// Firing the change event runs the button's listener, which shows its details and
			// places the highlight on the last entry.
			lastButton.fire(new ChangeListener.ChangeEvent());
			selectedListItem = lastButton;
		}
	}

	/**
	 * Fills the right pane for the chosen hero, records the combination, and rebuilds all four
	 * slots from its components.
	 */
	private void showHeroDetails(DynamicIndex.CombinationInfo info, DynamicIndex.Hero hero) {
		heroPortrait.apply(loadedResources.getResourceTyped(
				hero.effectEntity,
				EntityPrototype.class));
		nameLabel.setText(hero.name);
		heroInfoPanel.setHeroUpgrade(hero, false);
		
		statsPanel.setItemsArray(
				loadedResources,
				hero.loadDetails().skills,
				Toast2.createSkillSelectListener(
						hero.loadDetails().skills,
						1,
						Game.profile.upgradeData,
						null,
						false
						)
				);

		selectedHero = info;
		// The button is disabled when the player already has the result hero; the extra click
		// listener in create then explains why.
		combineButton.setDisabled(RewardUtils.hasHeroMatch(hero.lid, true));

		Combination ci = info.ensureLoaded();
		CombinationComponent[] cps = ci.components ;
		
		// With null components the slots keep whatever the previous selection left in them.
		if ( cps != null ) {
			for ( int i = 0; i < slots.length; i++ ) {
				// Drops the HeroSlotClickListener a previous "any" slot put on this container, so
				// a click cannot open a picker for another combination.
				slots[i].clearListeners();
				if ( i < cps.length ) {
					CombinationComponent cp = cps[i];
					
					if ( !cp.component.equals("any") ) {
						final DynamicIndex.Hero heroForSlot = Game.dynamicData.getHero(cps[i].component);
						// The fixed component is shown with the player's count of that hero.
						slots[i].setActor(Game.uiController.createSlotTable(loadedResources, heroForSlot, null, null, heroForSlot.getCount()));
						slots[i].setUserObject(heroForSlot.lid);
						
						ContentButtonStack stack = (ContentButtonStack) slots[i].getActor();
						
						if ( !RewardUtils.hasHeroMatch(heroForSlot.lid, true) ) {
							// Components the player does not own are drawn dark at half alpha.
							stack.setColor(0, 0, 0, 0.5f);
						}
						
						stack.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								Game.sceneManager.pushScene(
										DetailsScene
										.forViewType(ItemKind2.Hero)
										.showHero(heroForSlot,
												Game.profile.upgradeData, null, false, false, 0)
										);
							}
						});
						navigator.addFocusable(stack);
					} else {
						// Any hero of the required border level may fill this slot
						slots[i].setUserObject(null);
						
						Container<ContentButtonStack> slot = slots[i]; 
						
						slot.setActor(Game.uiController.createSlotTable(
								loadedResources, null, null, null, cp.requiredBorderLevel.reveal()
								));
						// The listener goes on the container rather than its actor, so it survives
						// HeroPickCallback replacing the actor with the picked hero.
						slot.addListener(new HeroSlotClickListener(this, cp, slot)); 
						navigator.addFocusable(slot);
					}
				} else {
					// Slots past the number of components get a blank table and no hero id.
					slots[i].setActor(Game.uiController.createSlotTable(loadedResources, null, null));
					slots[i].setUserObject(null);
				}
			}
		}
		
	}
	@Override
	public void onExit() {
		// Disposing the executor releases the callbacks that were bound to it when the scene
		// closes.
		super.onExit();
		asyncGroup.dispose();
	}
	@Override
	public float getLoadProgress(boolean beginLoading) {
		// Only the call with beginLoading true builds the pointer group for every combination and
		// starts the batch; each call then advances loading and reports its progress.
		if (beginLoading) {
			PointerGroup group = new PointerGroup();
			ResourceCollector.addSpawnListResourcesWithFlag(
					group, Game.dynamicData.heroCombinations.combinations, true
					);
			loadedResources = Game.sharedResources.batchOf(group);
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
		// Adds the frame, border, arrow and fusion textures that create reads through bagReader.
		ResourceBag res = super.getResources();
		PointerGroup group = new PointerGroup();
		group.addPointers(Game.services.academyVerticalLine, Game.services.academyArrow);
		group.addPointers(Game.services.commonHeroBorderFill, Game.services.commonHeroBorder);
		group.addPointers(Game.services.heroFusionDecor, Game.services.heroFusion, Game.services.heroFusionDown,
				Game.services.heroFusionDisable, Game.services.heroFusionFrame, Game.services.heroFusionIconFrame);
		res = Game.resources.addGroupToBatch(res, group);
		return res;
	}
	
	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		asyncGroup.update(dt);
	}

	@Override
	public void create() {
		super.create();
		table.moveBy(0, -25);
		// The frame texture is nine-sliced with 50-pixel borders on every side, so the popup
		// scales without stretching its corners.
		table.setBackground(new NinePatchDrawable(new NinePatch(bagReader.getResourceTyped(Game.services.heroFusionFrame, TextureRegion.class),50,50,50,50)));
		table.pad(25);

		TextureRegionDrawable difficultyUpgradeBox = Game.uiController.createBlankDrawable();

		selectionHighlight = new Image(difficultyUpgradeBox);
		selectionHighlight.setColor(Color.GREEN);
		// This second call overrides the green, leaving a translucent dark green overlay.
		selectionHighlight.setColor(0,0.5f,0,0.5f);

		heroListTable = Game.uiController.createTable();
		scrollPane = Game.uiController.createFadeScrollPane(true, heroListTable);
		final Table listTable = Game.uiController.createTable();
		final Container c = new Container<ScrollPane>();
		c.setActor(scrollPane);
		listTable.add(c).expand().fill();

		final Table rightPane = Game.uiController.createTable();
		Container heroBox = new Container();
		Table heroInfo = Game.uiController.createTable();
		heroPortrait = new PrototypeStack();
		nameLabel = Game.uiController.createNormalLabel(null);
		// Skills are shown in rows of four cells, each 46 pixels.
		statsPanel = new UnitGrid<Skill>(false, navigator).setItemSpacing(0f);
		statsPanel.setRowMode();
		statsPanel.setColumns(4);
		statsPanel.setItemSize(46);
		heroInfo.add(nameLabel).row();
		heroInfo.add(heroPortrait).expand().size(150).row();
		heroInfo.add(statsPanel).row();
		nameLabel.toFront();
		heroBox.setActor(heroInfo);
		heroBox.fill();
		heroBox.setBackground(new NinePatchDrawable(new NinePatch(bagReader.getResourceTyped(Game.services.commonHeroBorderFill, TextureRegion.class),50,50,50,50)));
		heroBox.pad(10);
		heroInfoPanel = new UpgradeStatsPanel(true, false, navigator);
		heroInfoPanel.setShowNextLevel(false);
		// a hero shows no cost rows in this panel
		heroInfoPanel.setBackground(new NinePatchDrawable(new NinePatch(bagReader.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class),50,50,50,50)));
		heroInfoPanel.pad(10);
		rightPane.add(heroBox).expandY().fill().top().row();
		rightPane.add(heroInfoPanel).height(190).row();
		Actor shopButton = Game.uiController.createTextButton("Shop");
		shopButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new ShopPackageDialog());
				AnalyticsLogger.logIapShopOpen();
			}
		});
		navigator.addFocusable(shopButton);
		rightPane.add(shopButton).expandX().fill();

		Table buttons = Game.uiController.createTable(); 

		TextureRegion fusionDown = bagReader.getResourceTyped(Game.services.heroFusion, TextureRegion.class);
		TextureRegion fusionUp = bagReader.getResourceTyped(Game.services.heroFusionDown, TextureRegion.class);
		TextureRegion fusionDisable = bagReader.getResourceTyped(Game.services.heroFusionDisable, TextureRegion.class);

		combineButton = Game.uiController.createButton(fusionDown, fusionUp, fusionDisable);

		combineButton.addListener(new CombineClickListener(this));
		// A disabled button sends no change events in scene2d, so this plain click listener is
		// what tells the player why nothing happened.
		combineButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A positive user id gives the "already have" message; otherwise the player is
				// told to make an account.
				if (combineButton.isDisabled() && Game.profile.getUserId() > 0) 
					Toast2.showToast("You already have this hero");
				else if (combineButton.isDisabled()) {
					Toast2.showToast("Please make a game account to combine");
				}
			}
		});
		navigator.addFocusable(combineButton);

		// The colspan and row breaks make a diamond: slot 0 alone on the first row, then slot 1,
		// the combine button and slot 2, then slot 3 alone; slots 0 and 3 span three columns to
		// center over that middle row.
		int max = 4;
		slots = new Container[max];
		for ( int i = 0; i < max; i++ ) {
			ContentButtonStack entity = new ContentButtonStack(null);
			slots[i] = new Container(entity).size(96);
			slots[i].setUserObject(null);
			slots[i].setBackground(new TextureRegionDrawable(bagReader.getResourceTyped(Game.services.heroFusionIconFrame, TextureRegion.class)));
			buttons.add(slots[i]).size(120).colspan(i == 0 || i == 3 ? 3 : 1);
			if ( i == 0 || i == 2 ) buttons.row();
			if ( i == 1 ) {
				buttons.add(combineButton).padBottom(3).padLeft(3).expand();
			}
		}

		// Stacking puts the decor image behind the slot table.
		Stack right = new Stack();

		Image image = new Image(bagReader.getResourceTyped(Game.services.heroFusionDecor, TextureRegion.class));
		image.setScaling(Scaling.none);
		right.add(image);
		right.add(buttons);

		NinePatch lineDrawable = new NinePatch(bagReader.getResourceTyped(Game.services.academyVerticalLine, TextureRegion.class),
				5, 5, 4, 4);
		NinePatchDrawable line = new NinePatchDrawable(lineDrawable);
		Image separator = new Image(line);

		Image rightArrow = new Image(bagReader.getResourceTyped(Game.services.academyArrow, TextureRegion.class));

		// Five columns from left to right: list, separator, arrow, fusion area, info pane; the
		// negative padding pulls the arrow and fusion area left.
		table.add(listTable).width(100).expandY().fill();
		table.add(separator).expandY().fillY();
		table.add(rightArrow).padLeft(-10);
		table.add(right).expand().padLeft(-20).size(400).fill();
		table.add(rightPane).expandY().fill().pad(10);

		rightArrow.toFront();

		navigator.focusActor(combineButton);
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// The list is built here rather than in create, and only while listPending is true, so
		// returning from a picker or detail scene keeps the current selection.
		if (listPending) {
			listPending = false;
			populateHeroList();
		}
		Game.hudView.leftPanel.showDefault();
	}
	
	@Override
	public boolean handleBack() {
		// Back always leaves for the main menu before the base handling runs.
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return super.handleBack();
	}
	
	/**
	 * Checks run in this order: slots full and owned, campaign level won, account present, then
	 * the server check, then local checks, then the combine.
	 */
	class CombineClickListener extends ChangeListener {
		final HeroCombineScene scene;

		CombineClickListener(HeroCombineScene scene) {
			this.scene = scene;
		}

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			Game.profile.checkHashHeroesList();
			final ArrayList<String> slotHeroIds = scene.getSlotHeroIds();
			// Starts true only with four or more filled slots and becomes false at the first slot
			// hero the player does not own.
			boolean all = slotHeroIds.size() >= 4;

			for (int i = 0; i < slotHeroIds.size(); ++i) {
				if (!RewardUtils.hasHeroMatch(slotHeroIds.get(i), true)) {
					all = false;
					break;
				}
			}
			// Combining is locked until level cl020 is won, unless the intro is skipped.
			boolean passLevelOne = GameConfig.skipIntro || Game.profile.getCampaignUserData("cl020").win;
			if (passLevelOne) {
				if (Game.profile.getUserId() > 0) {
					final String heroId = scene.selectedHero.ensureLoaded().result;
					final ArrayList<String> requiredHids = scene.getRequiredHeroIds();
					final boolean allOwned = all;
					GameServerApi.checkHeroCombination(false, requiredHids, slotHeroIds, heroId, allOwned,
							new HttpCallback(scene.asyncGroup) {
								@Override
								protected void execute() {
									// Only a successful request with HTTP 200 goes on; anything
									// else shows the connection message.
									if (this.success && responseCode == 200) {
										boolean canCombine;
										try {
											// The local result is built again from the captured
											// values, so a server success alone is never enough.
											canCombine = slotHeroIds.size() >= 4 && allOwned;
											boolean isCombineAllow = scene.isCombineAllowed();
											if (!isCombineAllow) {
												canCombine = false;
											}
											for (int i = 0; i < slotHeroIds.size(); ++i) {
												// The first unavailable slot hero has its location
												// info shown and stops the loop.
												if (!RewardUtils.isHeroAvailable(slotHeroIds.get(i))) {
													RewardUtils.showHeroLocationInfo(slotHeroIds.get(i));
													canCombine = false;
													break;
												}
											}
											CheckHeroCombinationHttp result = GameServerApi.parseJson(
													CheckHeroCombinationHttp.class, this.body);
											// Both the server error code 0 and every local check
											// are needed before the combine runs.
											if (result.errorcode == 0 && canCombine) {
												if (CombinationUtils.combine(scene.selectedHero, 
														slotHeroIds.toArray(new String[] {}))) {
													// Makes onFocusGained rebuild the hero list the next time
													// the scene is shown.
													scene.listPending = true;
													ArrayList<DynamicIndex.CommonEntry> rewards = new ArrayList();
													String rewardHero = heroId; 
													rewards.add(
															Game.dynamicData.getHero(rewardHero));
													RewardUtils.logHeroCombination(slotHeroIds, rewardHero,
															result.current_time_in_milis);
													Game.sceneManager
															.pushScene(new RewardEffectScene(rewards));

													// After a local success the same request is sent
													// again on Game.executor with the first argument
													// true and no callback, so its response is ignored.
													Game.executor.execute(new Runnable() {
														@Override
														public void run() {
															GameServerApi.checkHeroCombination(true,
																	requiredHids, slotHeroIds,
																	heroId, allOwned, null);
														}
													});
												} else {
													Toast2.showToast("combine failed");
												}
											} else {
												Toast2.showToast(
														"Combine check failed");
												// When some slot hero is not owned the shop opens,
												// so the player can get the missing heroes.
												if (!allOwned) {
													Game.sceneManager.pushScene(new ShopPackageDialog());
												}
											}
										} catch (Exception e) {
											// Any exception here, including a failed JSON parse,
											// ends in a toast with the exception text.
											Toast2.showToast(Game.tModel.error_processing_server
													+ e.toString());
										}
									} else {
										Toast2.showToast(Game.tModel.can_not_connect_to_server);
									}
								}
							});
				} else {
					Toast2.showToast(Game.tModel.require_account_msg);
					// A player without an account is sent to login; the runnable after it goes to
					// the main menu.
					Game.sceneManager.pushScene(new LoginRegisterScene(true, new Runnable() {
						@Override
						public void run() {
							Game.sceneManager.gotoScene(new MainMenuScene());
						}
					}));
				}
			} else {
				String[] values = {
					"cl020"
				};
				Toast2.showToast(Game.tModel.complete_level_to_combine(values));
			}
		}
	}

	/**
	 * Opens the hero picker for an "any" slot, limited to the slot's required border level,
	 * excluding heroes already in other slots so no hero fills two slots.
	 */
	class HeroSlotClickListener extends ChangeListener {
		final HeroCombineScene scene;
		final CombinationComponent component;
		final Container slot;

		HeroSlotClickListener(
				HeroCombineScene scene,
				CombinationComponent component,
				Container slot) {
			this.scene = scene;
			this.component = component;
			this.slot = slot;
		}

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			Listener2<String> callback = new HeroPickCallback(this);
			Game.sceneManager.pushResultScene(
					new HeroSelectScene2(false, false, true, null, false, false,
							Integer.valueOf(component.requiredBorderLevel.reveal()))
							.withExcludedHeroIds(scene.getSlotHeroIds())
							.setMaxStars(component.requiredBorderLevel.reveal()),
					callback
					);
		}
		
		/**
		 * Fills the slot with the picked hero; a null result means nothing was picked and leaves
		 * the slot as it was.
		 */
		class HeroPickCallback implements Listener2<String> {
			final HeroSlotClickListener owner;

			HeroPickCallback(HeroSlotClickListener owner) {
				this.owner = owner;
			}

			@Override
			public void accept(Object source, String arg) {
				if (arg != null) {
					final DynamicIndex.Hero hero = Game.dynamicData.getHero(arg);
					// The picked hero's icon may not be in the batch yet, so it is loaded
					// synchronously before the slot table uses it.
					scene.loadResources(hero.icon);
					owner.slot.setActor(
							Game.uiController.createSlotTable(
								scene.loadedResources,
								hero,
								null, null,
								hero.getCount()));
					owner.slot.setUserObject(arg);
				}
			}
		}
		
	}
}
