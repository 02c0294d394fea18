/*
 * Shows a popup listing heroes as columns in a scrolling table, and on selection stores the chosen
 * hero id as the popup result and closes. Chained setters set filters and options, getLoadProgress
 * loads each listed hero's resources into loadedResources, and create then calls buildHeroPane,
 * which reads those resources. So setters must run before loading and create. Each column holds
 * name, level, icon or model, a sell or upgrade control, a stats panel, an optional skill grid and
 * a select button. The code reads and changes the shared Game.profile hero list, rehashing it
 * after a reorder and re-checking it on create, focus, back and exit.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.PopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;

import java.util.ArrayList;
import java.util.List;

public class HeroSelectScene2 extends PopupScene<String> {

	/**
	 * Hero id that buildHeroPane moves to the front of the profile list and whose column gets an
	 * unselect label.
	 */
	private String selectedHero;

	/**
	 * Ids that count as available; a hero listed here is never treated as locked, whatever the
	 * other filters say.
	 */
	private List<String> allowedHeroes;

	/**
	 * Cell holding the scroll pane; refreshHeroList swaps a freshly built pane into it, so it is
	 * only usable after create.
	 */
	private Cell<?> heroListCell;

	/**
	 * Batch built in getLoadProgress; buildHeroPane takes hero prototypes and slot visuals from
	 * it, and dispose releases it.
	 */
	private ResourceBag loadedResources;

	/**
	 * Select button of the first loop entry (the profile's current hero); it stays null when that
	 * entry is filtered out, and create then skips the initial focus.
	 */
	private Actor firstSelectButton;

	/**
	 * Passed with minUpgrade and maxUpgrade to RewardUtils.isHeroLocked when deciding whether a
	 * hero is locked.
	 */
	private int minRank = 0;

	private int minUpgrade = 0;

	private int maxUpgrade = 0;

	/**
	 * Inclusive lower bound on hero.getCount(); with maxStars 10, a hero whose count is 2 is
	 * skipped when this is 3.
	 */
	private Integer minStars = 0;

	private boolean showBackButton = true;

	/**
	 * When true, every hero not in allowedHeroes is treated as locked without asking RewardUtils.
	 */
	private boolean includeAll = false;

	private Integer maxStars = 10;

	/**
	 * Custom id list used instead of the profile heroes for both loading and building; when
	 * non-null it also makes every hero outside allowedHeroes count as locked.
	 */
	private ArrayList<String> heroList = null;

	/**
	 * When false, the profile's current hero, which is always the first loop entry, is not shown.
	 */
	private boolean includeCurrent = true;
	/**
	 * Heroes left out of the list, such as those already placed in other slots.
	 */
	private List<String> excludedHeroIds;

	/**
	 * Starts from the config flag or sell ratio in the constructor; setAllowSell can replace it
	 * before create.
	 */
	private boolean allowSell;

	/**
	 * Controls whether each column gets a skill grid.
	 */
	private boolean showUpgradeBar = true;

	private final boolean canUpgrade, showCurrent, allowSelectCurrent,
			filterMode, showIcons;

	/**
	 * Heroes whose family matches this tag get their column wrapped in an ActorFocusGroup.
	 */
	private final String filterTag;

	/**
	 * Convenience form with no filter tag, filter mode off and a minimum star count of 0.
	 */
	public HeroSelectScene2(boolean canUpgrade, boolean showCurrent,
			boolean allowSelectCurrent, boolean showIcons) {
		this(canUpgrade, showCurrent, allowSelectCurrent, null, showIcons,
				false, 0);
	}

	public HeroSelectScene2(boolean canUpgrade, boolean showCurrent,
			boolean allowSelectCurrent, boolean showIcons, boolean filterMode,
			Integer miniStars) {
		this(canUpgrade, showCurrent, allowSelectCurrent, null, showIcons,
				filterMode, miniStars);
	}

	public HeroSelectScene2(boolean canUpgrade, boolean showCurrent,
			boolean allowSelectCurrent, boolean showIcons, boolean filterMode) {
		this(canUpgrade, showCurrent, allowSelectCurrent, null, showIcons,
				filterMode, 0);
	}

	/**
	 * Read-only picker: no upgrades, the current hero is shown and selectable, icons are used, and
	 * same-family heroes are grouped for focus.
	 */
	public HeroSelectScene2(String filterTag) {
		this(false, true, true, filterTag, true, false, 0);
	}

	public HeroSelectScene2() {
		this((String) null);
	}

	public HeroSelectScene2(boolean canUpgrade, boolean showCurrent,
			boolean allowSelectCurrent, String filterTag, boolean showIcons,
			boolean filterMode, Integer miniStars) {
		// Popup takes 80% of the viewport width and 85% of the viewport height.
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.85f,
				true);
		this.canUpgrade = canUpgrade;
		this.showCurrent = showCurrent;
		this.allowSelectCurrent = allowSelectCurrent;
		this.filterTag = filterTag;
		this.showIcons = showIcons;
		this.filterMode = filterMode;
		this.minStars = miniStars;
		// Selling is allowed if the config flag is set or the dynamic sell ratio is above zero.
		allowSell = GameConfig.allowHeroSell || Game.dynamicData.constants.heroSellRatio.reveal() > 0;
		// Verifies the profile hero list before any building uses it.
		Game.profile.checkHashHeroesList();
	}

	/**
	 * Run at the end of create, so opening the popup counts as having seen the new hero.
	 */
	private void clearNewHeroFlag() {
		Game.profile.hasNewHero = false;
	}

	/**
	 * Builds one column per hero into a horizontal table and wraps it in a scroll pane; it is
	 * called by create and again after each sale, so it also re-registers focusable buttons on the
	 * navigator.
	 */
	private ScrollPane buildHeroPane() {
		Profile profile = Game.profile;

		// Swaps the selected hero with index 0 of the profile list, e.g. [a, b, c] with c selected
		// becomes [c, b, a]; the hash is remade because the list changed, and nothing changes when
		// it is already first.
		if (selectedHero != null) {
			// Make the selected hero at first position
			for (int i = 0; i < Game.profile.heroes.size(); i++) {
				if (selectedHero.equals(Game.profile.heroes.get(i))) {
					// Swap
					if (i > 0) {
						String heroName = Game.profile.heroes.get(i);
						Game.profile.heroes.set(i, Game.profile.heroes.get(0));
						Game.profile.heroes.set(0, heroName);
						Game.profile.makeHashHeroesList();
					}
					break;
				}
			}
		}

		Table table = Game.uiController.createTable();

		// A custom list switches every hero outside allowedHeroes to the locked path.
		boolean showFocus = heroList != null;
		DynamicIndex.Hero[] heroes = GameDataUtils
				.toUnitArrayFromList(heroList != null ? heroList
						: Game.profile.heroes);

		// One extra slot because entry 0 is the current hero looked up from profile.hero, and
		// entries 1..n come from the array.
		final int total = heroes.length + 1;
		for (int i = 0; i < total; i++) {
			final DynamicIndex.Hero hero;
			if(i == 0){
				hero = Game.dynamicData.getHero(Game.profile.hero);
			}else{
				hero = heroes[i - 1];
			}
			
			// Skips ids that do not resolve, for example when profile.hero has no match in the
			// dynamic data.
			if (hero == null) continue;

			// filter by stars
			if (hero.getCount() < minStars || hero.getCount() > maxStars) continue;

			// Better to make sure it's current hero at first
			if (i == 0 && !includeCurrent) continue;

			String heroId = hero.lid;
			if (excludedHeroIds != null && excludedHeroIds.contains(heroId)) continue;

			boolean isHeroAvailable = (allowedHeroes != null && allowedHeroes
					.contains(heroId));

			// Locked only when not in allowedHeroes and a custom list is given, includeAll is on,
			// or RewardUtils reports the hero locked.
			boolean isHeroLocked = !isHeroAvailable
					&& (showFocus
							|| includeAll
							|| RewardUtils.isHeroLocked(heroId,
									filterMode, minRank, maxUpgrade, minUpgrade));

			boolean isSelected = (selectedHero != null) ? selectedHero
					.equals(heroId) : false;

			DynamicIndex.HeroDetails details = hero.loadDetails();

			Table heroTable = Game.uiController.createTable().top().left();

			// Zero-based level index; the label shows it plus one, so index 0 reads as level 1.
			int level = profile.upgradeData.getLevelIndexOf(heroId);
			final Label btLevelLb = Game.uiController.createNormalLabel(Game.tModel.level_btmp(level + 1));

			heroTable.add(
					Game.uiController
							.createLargeLabel(hero.name, 1, false))
					.bottom();
			heroTable.row();
			heroTable.add(btLevelLb);
			heroTable.row();

			Stack stack = null;

			Actor cbs;
			if (showIcons) {
				// Show hero icon in slot
				ComponentCollectingPrototype ccp = loadedResources
						.getResourceTyped(hero.effectEntity,
								ComponentCollectingPrototype.class);
				cbs = new PrototypeStack(ccp);
				// The colspan equals the number of skills so the icon spans the width of the skill
				// grid row below.
				heroTable.add(cbs).expand().fill().colspan(hero.loadDetails().skills.length);
				cbs.toBack();
				heroTable.row();
			} else {
				// Show hero model in slot
				cbs = Game.uiController.createSlotTable(loadedResources, hero, null);
				stack = new Stack();
				stack.add(cbs);
				heroTable.add(stack).size(110f).colspan(hero.loadDetails().skills.length);
				heroTable.row();
			}

			// Sell button for locked heroes when the loop has at least one listed hero; the price
			// is the total gold spent on upgrades and is fixed when the pane is built.
			if (allowSell && total > 1 && isHeroLocked) {
				final SecureInt price = new SecureInt(
						GameDataUtils.computeUpgradeGoldTotalForData(hero,
								profile.upgradeData));
				ValueButton sellButton = new ValueButton(
						Game.tModel.sell, price.reveal(), 0,
						ValueButton.LayoutMode.Upgrade); 
				sellButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Game.sceneManager.pushResultScene(new YesNoDialogScene(
								Game.tModel.sell_hero,
								Game.tModel.are_you_sure_question),
								new Listener2<Boolean>() {
									@Override
									public void accept(Object sender,
											Boolean result) {
										// The level is read before removal so the analytics event
										// records it; the gold is credited, the hero removed and
										// the whole pane rebuilt.
										if (result) {
											int level = Game.profile.upgradeData
													.getLevelIndexOf(hero.lid);
											CostUtils.add(price.reveal());
											RewardUtils
													.removeHero(hero.lid);
											refreshHeroList();

											AnalyticsLogger
													.logHeroSold(hero.lid, level);

										}
									}
								});
					}
				});
				navigator.addFocusable(sellButton);
				heroTable.add(sellButton);
				heroTable.row();
			} else if (canUpgrade) {
				ValueButton upgradeButton = new ValueButton(Game.tModel.upgrade, 0, 0,
						ValueButton.LayoutMode.Upgrade);
				Button maxProgressBt = Game.uiController.createTextButtonLarge(Game.tModel.max_UP);
				maxProgressBt.setDisabled(true);
				
				final Container priceContainer = new Container()
					
					.fill();
				final SecureInt priceCheck = new SecureInt(0);
				
				// Command will be executed immediately
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						priceCheck
								.store(GameDataUtils.getNextLevelGoldCost(hero,
										profile.upgradeData));
						if (priceCheck.reveal() >= 0) {
							upgradeButton.setFirstValue(priceCheck
									.reveal());
							priceContainer.setActor(upgradeButton);
						} else {
							priceContainer.setActor(maxProgressBt);
						}
					}
				};
				// Run once now to fill the container, and again after every upgrade to show the
				// next price or the max state.
				runnable.run();
				final DynamicIndex.Hero fHero = hero;
				final Stack fStack = stack;
				
				upgradeButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {

							// Upgrades only when the stored price is affordable; the level label
							// and price are then refreshed, and a particle effect is added only in
							// model mode, where a stack exists.
							if (CostUtils.canAffordGold(priceCheck.reveal())) {
								profile.upgradeData.upgradeOneLevel(fHero.lid);
								btLevelLb.setText(Game.tModel.level_btmp(
										profile.upgradeData
												.getLevelIndexOf(fHero.lid) + 1));
								runnable.run();
								if (fStack != null) {
									fStack.add(new ParticleActor(
											Game.uiController.particlePool
													.obtain()));
								}
								Game.uiController.soundClick.play();

								AnalyticsLogger.logHeroUpgraded(fHero.lid,
										profile.upgradeData
												.getLevelIndexOf(fHero.lid));
								if (Game.sessionApi.enableGameServices) {
									Game.sessionApi.getGameServicesHelper().unlockAchievement(
											Game.sessionApi.ACH_UPGRADE_HERO);
								}
							}
					}
				});
				navigator.addFocusable(upgradeButton);
				
				Actor actor = priceContainer;
				
				heroTable.add(actor).minWidth(150f);
				heroTable.row();
			} else if (allowSell || canUpgrade) {
				Button maxProgressBt = Game.uiController
						.createTextButtonLarge("");
				maxProgressBt.setDisabled(true);
				
				heroTable.add(maxProgressBt).width(150f);
				heroTable.row();
			}
			
			// Stats panel showing the hero's current upgrade values without the next level
			// preview.
			UpgradeStatsPanel infoTable = new UpgradeStatsPanel(false,
					false, null);
			infoTable.setScrollTouchable(false);
			infoTable.setUpgradeData(Game.profile.upgradeData);
			infoTable.setShowNextLevel(false);
			infoTable.setHeroUpgrade(hero, false);
			
			heroTable.add(infoTable).top().left().expandX().fill();
			heroTable.row();

			if (showUpgradeBar) {
				// Add skill grid
				UnitGrid unitGrid = new UnitGrid<>(false,
						navigator)
							.setItemSpacing(1);
				unitGrid.setItemSize(48f);
				// The skill select listener gets the level index read earlier in this loop pass.
				unitGrid.setItemsArray(loadedResources, details.skills,
						Game.profile.upgradeData, Toast2
								.createSkillSelectListener(
										details.skills, level,
										Game.profile.upgradeData, null, true));
				heroTable.add(unitGrid);
			}

			final TextButton selectButton;
			// Taken when the hero is neither locked nor the selected one: the button is disabled
			// and reads select if the hero is in allowedHeroes, otherwise unavailable; the click
			// shows a toast or where to obtain the hero.
			if (!isHeroLocked && !isSelected) {
				// Locked hero
				selectButton = Game.uiController.createTextButtonLarge(
						isHeroAvailable ? Game.tModel.select
								: Game.tModel.unavailable);
				selectButton.setDisabled(true);
				final DynamicIndex.Hero fHero = hero;
				selectButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (isHeroAvailable) {
							Toast2
									.showToast(Game.tModel.heroes_already_selected);
						} else {
							RewardUtils.showHeroLocationInfo(fHero.lid);
						}
					}
				});
				navigator.addFocusable(selectButton);
			} else {
				// Unlocked hero
				selectButton = Game.uiController.createTextButtonLarge(isSelected ? Game.tModel.unselect
						: ((i == 0 && showCurrent) ? Game.tModel.current
								: Game.tModel.select));
				// Keeps the current hero from being chosen when that is not allowed.
				if (i == 0 && !allowSelectCurrent) {
					selectButton.setText(Game.tModel.current);
					selectButton.setDisabled(true);
				}

				final DynamicIndex.Hero fHero = hero;
				selectButton.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// With showCurrent, choosing also makes the hero the profile's primary
						// hero.
						if (showCurrent) {
							RewardUtils.setPrimaryHero(fHero.lid);
							AnalyticsLogger.logHeroSelected(fHero.lid);
						}
						// The result is set before close so the caller receives the chosen id.
						HeroSelectScene2.this.result = fHero.lid;
						close();
					}
				});

			}

			heroTable.row().spaceTop(10f);

			heroTable.add(selectButton).fill(0.8f, 1f);
			navigator.addFocusable(selectButton);

			if (i == 0) {
				firstSelectButton = selectButton;
			}
			
			table.add(heroTable).top().left().expandY().fill().spaceLeft(30f);

			if (filterTag != null
					&& GameDataUtils
							.isSameHeroFamily(hero.lid, filterTag)) {
				new ActorFocusGroup(stage, heroTable, false);
			}
		}

		// Pane
		ScrollPane pane = Game.uiController.createFadeScrollPane(true, table);
		// Scrolling is enabled on both axes.
		pane.setScrollingDisabled(false, false);

		return pane;
	}

	/**
	 * Re-checks the profile list and replaces the pane in its cell; heroListCell must have been
	 * set by create.
	 */
	private void refreshHeroList() {
		Game.profile.checkHashHeroesList();
		heroListCell.setActor(buildHeroPane());
	}
	

	@Override
	public void onExit() {
		Game.profile.checkHashHeroesList();
	}

	/**
	 * The first call, with isLoadNow true, collects resources for every listed hero plus the
	 * current hero into one batch; later calls only advance that batch and report its progress, so
	 * they rely on that first call.
	 */
	@Override
	public float getLoadProgress(boolean isLoadNow) {
		if (isLoadNow) {
			PointerGroup pointerGroup = new PointerGroup();
			DynamicIndex.Hero heroes[] = GameDataUtils
					.toUnitArrayFromList(heroList != null ? heroList
							: Game.profile.heroes);
			for (int i = 0; i < heroes.length; i++) {
				DynamicIndex.Hero hero = heroes[i];
				ResourceCollector.addHeroResources(pointerGroup, hero, showIcons);
			}

			if (Game.profile.hero != null) {
				String heroId = Game.profile.hero;
				ResourceCollector.addHeroResources(pointerGroup, Game.dynamicData.getHero(heroId), showIcons);
			}
			
			this.loadedResources = Game.sharedResources.batchOf(pointerGroup);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	/**
	 * Adds the two textures of the top-right library button that create builds from
	 * sceneResources.
	 */
	@Override
	public ResourceBag getResources() {
		ResourceBag bag = super.getResources();
		PointerGroup pointers = new PointerGroup();
		
		pointers.addPointers(new ResourcePointer[] {
			Game.services.homeHeroLibOn,
			Game.services.homeHeroLibOff
		});
		
		bag = Game.resources.addGroupToBatch(bag, pointers);		
		return bag;
	}

	public HeroSelectScene2 setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
		return this;
	}

	/**
	 * Like the other setters here, this returns the scene for chaining and only takes effect if
	 * called before create builds the pane.
	 */
	public HeroSelectScene2 setMaxUpgrade(int maxUpgrade) {
		this.maxUpgrade = maxUpgrade;
		return this;
	}

	public HeroSelectScene2 setMinRank(int minRank) {
		this.minRank = minRank;
		return this;
	}

	public HeroSelectScene2 setMinUpgrade(int minUpgrade) {
		this.minUpgrade = minUpgrade;
		return this;
	}

	public HeroSelectScene2 setHeroList(ArrayList<String> heroList) {
		this.heroList = heroList;
		return this;
	}

	@Override
	public void create() {
		super.create();

		// Shifts the whole popup table down by 25 units.
		table.moveBy(0f, -40f + 15f);

		Game.profile.checkHashHeroesList();// Make checking to make sure profile
		// structure is ok
		heroListCell = table.add(buildHeroPane()).expand().fill();
		table.row().spaceTop(15f);

		// Gives keyboard or controller focus to the current hero's select button when it was
		// built.
		if (firstSelectButton != null) {
			navigator.focusActor(firstSelectButton);
		}

		if (showBackButton) {
			Actor buyButton = Game.uiController
					.createButton(
							sceneResources.getResourceTyped(Game.services.homeHeroLibOn, TextureRegion.class),
							sceneResources.getResourceTyped(Game.services.homeHeroLibOff, TextureRegion.class)
							);
			// Opens ItemChooseScene on top of this popup; the button is placed in the table's
			// top-right corner.
			buyButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(new ItemChooseScene());
				}
			});
			navigator.addFocusable(buyButton);
			table.addActor(buyButton);
			ActorLayout.alignTopRightOf(buyButton, table, 70, -buyButton.getWidth() + 5f);
		}

		clearNewHeroFlag();
	}

	public HeroSelectScene2 setSelectedHero(String selectedHero) {
		this.selectedHero = selectedHero;
		return this;
	}

	/**
	 * Also releases the hero resource batch loaded in getLoadProgress.
	 */
	@Override
	public void dispose() {
		super.dispose();
		loadedResources.dispose();
	}

	public HeroSelectScene2 setMaxStars(int maxStars) {
		this.maxStars = maxStars;
		return this;
	}

	public HeroSelectScene2 setMinStars(int minStars) {
		this.minStars = minStars;
		return this;
	}

	public HeroSelectScene2 setAllowedHeroes(List<String> list) {
		this.allowedHeroes = list;
		return this;
	}

	public HeroSelectScene2 setIncludeCurrent(boolean includeCurrent) {
		this.includeCurrent = includeCurrent;
		return this;
	}

	public HeroSelectScene2 setAllowSell(boolean allowSell) {
		this.allowSell = allowSell;
		return this;
	}

	@Override
	public void onFocusGained() {
		// Hides the HUD left panel and re-checks the profile list, including after returning from
		// a scene pushed on top of this one, then reloads ads.
		super.onFocusGained();
		Game.hudView.leftPanel.hideElements();
		Game.profile.checkHashHeroesList();
		AdHelper.reloadAds();
	}

	public HeroSelectScene2 setShowUpgradeBar(boolean b) {
		showUpgradeBar = b;
		return this;
	}

	public HeroSelectScene2 withExcludedHeroIds(List<String> heroIds) {
		this.excludedHeroIds = heroIds;
		return this;
	}

	public HeroSelectScene2 enableBackButton() {
		showBackButton = true;
		return this;
	}

	/**
	 * Closes without setting a result and reports the back action as handled.
	 */
	@Override
	public boolean handleBack() {
		Game.profile.checkHashHeroesList();
		close();
		return true;
	}
}
