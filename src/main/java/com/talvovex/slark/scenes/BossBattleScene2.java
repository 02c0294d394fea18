/*
 * Shows a popup for a practice boss fight. The left panel lets the player pick a hero and see its
 * skills and equipment, the right side shows the boss and an option toggle, and Start launches
 * ServerBossScene2 against a locally built boss. The constructor resolves the boss level from the
 * dummy boss config and starts a bag for its in-game details. getLoadProgress must run before
 * create: it reads the boss unit from that bag and swaps assetLoader for a bag of the boss's hero
 * icons. create builds the layout, and onFocusGained refreshes the hero panel, so create must come
 * first.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DummyBossConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class BossBattleScene2 extends TablePopupScene {

	// == domain ==============================================================
	private HeroSelectPanel heroPanel;

	/**
	 * Flipped by the toggle's listener rather than read back from the button, and passed to
	 * setSkipIntro when the battle starts; it starts false, matching the unchecked state the
	 * toggle gets in buildLayout.
	 */
	private boolean aiEnabled = false;

	private DummyBossConfig bossDefinition;
	private DynamicIndex.BossLevel bossInfo;
	private DynamicIndex.CampaignLevelInGame bossUnit;
	/**
	 * Holds the level's in-game details bag until the first getLoadProgress call, then the bag of
	 * the boss's hero icons; by the time create runs, buildLayout and the hero panel receive the
	 * icon bag.
	 */
	private ResourceBag assetLoader;

	// == constructors ========================================================
	public BossBattleScene2() {
		// The popup takes 85% of the scaled width and 75% of the scaled height.
		super(GameConfig.scaledWidth * 0.85f, GameConfig.scaledHeight * 0.75f);

		bossDefinition = Game.dynamicData.dummyBoss
;
		// The dummy boss config names the level, and that level's ingameDetails selects the bag
		// loaded in getLoadProgress.
		bossInfo = Game.dynamicData.getBossLevel(bossDefinition.bossLevelLid);
		assetLoader = Game.sharedResources.batchOfPointers(bossInfo.ingameDetails);
	}

	// == private =============================================================
	private Table buildLayout() {
		Table layout = Game.uiController.createTable();
		// One drawable, with 50-pixel unstretched borders on every side, is shared as background
		// by the hero panel and the info table.
		NinePatchDrawable background = new NinePatchDrawable(
				new NinePatch(sceneResources.getResourceTyped(
						Game.services.commonHeroBorder,
						TextureRegion.class),
						50, 50, 50, 50));
		Table mainTable;

		// The panel draws from the hero-icon bag as its main assets and the scene bag as its icon
		// assets; it stays empty until onFocusGained calls refresh.
		heroPanel = new HeroSelectPanel(assetLoader, sceneResources);
		heroPanel.setBackground(background);
		heroPanel.pad(20);
		layout.add(heroPanel).expandX().fill().top().space(10);

		TextButton startBtn = Game.uiController.createTextButtonLarge("Start");
		startBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				startBattle();
			}
		});
		navigator.addFocusable(startBtn);
		// The Start button is registered for controller navigation and takes the initial focus.
		navigator.focusActor(startBtn);

		Table infoTable = Game.uiController.createTable();
		Label nameLabel, levelLabel;
		Button aiToggle;
		Table aiSettings;

		// the boss is the first unit of the level
		DynamicIndex.CommonEntry bossLid = Game.dynamicData.getHero(bossUnit.heroes[0].hero);
		SlotCell bossSlot = new SlotCell(null, 0);
		bossSlot.setResourceManager(assetLoader);
		bossSlot.setUnit(bossLid);

		nameLabel = Game.uiController.createNormalLabel(bossLid.name);
		// The level text is fixed at 100 and is not read from any data.
		levelLabel = Game.uiController.createNormalLabel(Game.tModel.level_btmp(100));

		aiSettings = Game.uiController.createTable();
		aiToggle = Game.uiController.createButtonMain();
		aiToggle.setChecked(aiEnabled);
		aiToggle.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				aiEnabled = !aiEnabled;
			}
		});
		navigator.addFocusable(aiToggle);
		aiSettings.add(aiToggle);
		aiSettings.add(Game.uiController.createNormalLabel("Enable AI"));

		infoTable.add(nameLabel).row();
		infoTable.add(bossSlot).size(128).space(10).row();
		infoTable.add(levelLabel).row();
		infoTable.add(aiSettings).space(10);
		infoTable.setBackground(background);

		mainTable = Game.uiController.createTable();
		mainTable.add(infoTable).expand().fill().space(10).row();
		mainTable.add(startBtn).height(70).expandX().fill();
		layout.add(mainTable).expand().fill();

		return layout;
	}

	private void startBattle() {
		Side ourSide = Side.Left;
		PickData pickData = BattleUtils.buildPickData();
		UpgradeData upgradeData = Game.profile.upgradeData;
		// The boss stats are built from the level's in-game details, so this depends on
		// getLoadProgress having set bossUnit.
		ServerBossHttp.ServerBossInGameDetailsHttp bossDetails = BossChallengeScene.createBossDetails(bossUnit);
		ServerBossStatusHttp bossEntry = new ServerBossStatusHttp();
		ServerBossHttp bossHttp = new ServerBossHttp();
		bossHttp.in_game_details = bossDetails;
		// Health is set to 8,000,000,000 times 10, that is 80,000,000,000, and the chained
		// assignment below zeroes both damage and current time, so the fight starts against an
		// untouched boss.
		bossEntry.health = 8000000000L * 10;
		bossEntry.current_time = (bossEntry.damaged = 0);
		// The player is placed on the left side with the current pick and upgrade data and the
		// locally built boss records; aiEnabled is forwarded as the skip-intro flag.
		Game.sceneManager.gotoScene(new ServerBossScene2(bossInfo.lid, ourSide, pickData, upgradeData, bossHttp, bossEntry)
				.setSkipIntro(aiEnabled));
	}

	// == abstract methods ====================================================
	@Override
	public float getLoadProgress(boolean firstTime) {
		if (firstTime) {
			// Blocks until the details bag is loaded, so the typed lookup below finds its
			// resource.
			assetLoader.waitUntilLoaded();

			// bossUnit is only assigned here, and buildLayout reads bossUnit.heroes[0], so this
			// must run before create.
			bossUnit = assetLoader.getResourceTyped(bossInfo.ingameDetails,
					DynamicIndex.CampaignLevelInGame.class);

			// The icon group is collected from the boss unit's heroes and becomes the new bag that
			// update and getProgress report on from here on, including this first call.
			PointerGroup group = new PointerGroup();
			ResourceCollector.addHeroIconResources(group, bossUnit);
			assetLoader = Game.sharedResources.batchOf(group);
		}
		assetLoader.update();

		return assetLoader.getProgress();
	}

	// == overridden methods ==================================================
	@Override
	public ResourceBag getResources() {
		// Adds the hero border and the leaderboard icon to the base bag, because buildLayout and
		// create read both from sceneResources.
		ResourceBag other = super.getResources();
		PointerGroup group = new PointerGroup();
		group.addPointer(Game.services.commonHeroBorder);
		group.addPointer(Game.services.attackDefendLeaderIcon);
		return Game.resources.addGroupToBatch(other, group);
	}

	@Override
	public void create() {
		super.create();

		// Shifts the popup table down by 25 units.
		this.table.moveBy(0, -25);
		Table layout = buildLayout();
		this.table.add(layout).expand().fill();

		// add top buttons

		TextButton downloadButton = Game.uiController.createTextButtonLarge("");
		// The button is created with empty text and its label is cleared, so the icon image
		// becomes its only child.
		downloadButton.clearChildren();
		Image image = new Image(sceneResources.getResourceTyped(Game.services.attackDefendLeaderIcon, TextureRegion.class));
		image.setScaling(Scaling.fit);
		downloadButton.add(image).expand().fill();
		downloadButton.setSize(48, 48);
		downloadButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new DamageLeaderBoardScene(true));
			}
		});
		navigator.addFocusable(downloadButton);
		this.table.addActor(downloadButton);
		// Pins the 48 by 48 button 20 units in from the table's top right corner.
		ActorLayout.alignTopRightOf(downloadButton, this.table, 20, 20);
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// heroPanel is created in buildLayout, so this depends on create having run; each focus
		// gain reloads the selected hero and the saved equipment.
		heroPanel.refresh();
	}

	// == static class ========================================================
	public static class HeroSelectPanel extends Table {
		public Label levelLabel;
		public TextButton selectButton;

		public SlotCell<Hero> heroList;
		public UpgradeStatsPanel skillBar;
		public UnitGrid<Skill> equipmentList;
		public UnitGrid<Equipment> itemList;

		public ResourceBag mainAssets;
		public ResourceBag iconAssets;

		/**
		 * Starts from the hero id saved in the profile and changes only through selectUnit, which
		 * ignores null.
		 */
		private Hero selectedUnit;

		public HeroSelectPanel(ResourceBag mainAssets, ResourceBag iconAssets) {
			this.mainAssets = mainAssets;
			this.iconAssets = iconAssets;

			// initialize widgets
			levelLabel = Game.uiController.createEmptyLabel();

			this.selectedUnit = Game.dynamicData.getHero(Game.profile.dummyUserData.dummySoloHeroLid);

			this.selectButton = Game.uiController.createTextButtonLarge("Select");
			this.selectButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Opens HeroSelectScene2 with a result listener; the returned string is looked
					// up as a hero id and passed to selectUnit, which ignores a lookup that yields
					// null.
					Game.sceneManager.pushResultScene(
							new HeroSelectScene2(false, false, true, false),
							new Listener2<String>() {
								@Override
								public void accept(Object sender, String arg) {
									HeroSelectPanel.this.selectUnit(Game.dynamicData.getHero(arg));
								}
							});
				}
			});

			this.heroList = new SlotCell<Hero>(null, 0);
			this.heroList.setResourceManager(mainAssets);

			this.skillBar = new UpgradeStatsPanel();
			this.skillBar.setShowSeparators(false);
			this.equipmentList = new UnitGrid<Skill>();
			this.equipmentList.setMinSlots(4);
			this.equipmentList.setItemSize(96);
			this.itemList = new UnitGrid<Equipment>();
			this.itemList.setColumns(6);
			this.itemList.setMinSlots(6);

			// layout
			this.layoutWidgets();
		}

		public void refresh() {
			// Equipment always comes from the saved solo list, whichever hero is selected.
			Equipment[] equipments = GameDataUtils.toItemArrayChecked(Game.profile.dummyUserData.soloEquipmentsList);

			// The same group is reused: the second addGroupToBatch submits the item pointers again
			// along with the hero's basic resources. Each waitUntilLoaded blocks until the bag is
			// ready, before any widget reads from it.
			PointerGroup group = new PointerGroup();
			ResourceCollector.addItemArrayResources(group, equipments);
			Game.sharedResources.addGroupToBatch(mainAssets, group);
			mainAssets.waitUntilLoaded();

			if (selectedUnit != null) {
				ResourceCollector.addHeroBasicResources(group, selectedUnit);
				Game.sharedResources.addGroupToBatch(mainAssets, group);
				mainAssets.waitUntilLoaded();

				selectButton.setText(selectedUnit.name);
				levelLabel.setText(Game.tModel.level_btmp(
						Game.profile.upgradeData.getLevelIndexOf(selectedUnit.lid) + 1));

				heroList.setUnit(selectedUnit);
				skillBar.setRelatedUnits(equipments);
				equipmentList.setItemsArray(mainAssets,
						selectedUnit.loadDetails().skills,
						Game.profile.upgradeData, null);
				skillBar.setHeroUpgrade(selectedUnit, true);
			}

			// The item grid is filled even when no hero is selected, with a listener built from
			// the same equipment array.
			itemList.setItemsArray(mainAssets, equipments,
					Toast2.createEquipPageListener(equipments));
		}

		public void selectUnit(Hero unit) {
			if (unit == null)
				return;

			selectedUnit = unit;
			// The choice is saved right away, so the next panel constructed starts from this hero.
			Game.profile.dummyUserData.dummySoloHeroLid = unit.lid;
			Game.profileStore.save();
			refresh();
		}

		public void layoutWidgets() {
			// Two columns: the left sub-table stacks the select button, hero slot and level, with
			// the stats panel to its right; both grids below span the two columns.
			Table subTable = Game.uiController.createTable();

			subTable.top();

			subTable.add(selectButton).expandX().fill().row();
			subTable.add(heroList).size(128).space(10).row();
			subTable.add(levelLabel);

			this.add(subTable).top().expandY().fill();
			this.add(skillBar).expand().fillX().top().space(10).pad(0, 20, 0, 20).row();
			this.add(equipmentList).colspan(2).space(10).row();
			this.add(itemList).colspan(2).expandX().fill();
		}
	}
}
