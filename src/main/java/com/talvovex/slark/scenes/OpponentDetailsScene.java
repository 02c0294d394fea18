/*
 * Shows a popup with the opponent's hero, level, upgrades, skills, units and equipment before an
 * online battle. The constructor takes the opponent's pick and upgrade data from the start-battle
 * command. getLoadProgress builds a separate resource bag for that hero, its equipment and its
 * units, and create draws its icons from that bag, so loading must have started before create
 * runs. getResources adds the frame and border textures that create reads through bagReader, and
 * dispose releases the opponent bag after the base class cleanup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class OpponentDetailsScene extends TablePopupScene {

	private ResourceBag loadedResources;
	private final PickData pickData;
	private final UpgradeData upgradeData;
	
	public OpponentDetailsScene(StartBattleNCmd battleCmd, BattleContext battleContext) {
		super(GameConfig.viewportWidth * 0.55f, GameConfig.viewportHeight * 0.8f);
		// pickDatas and upgradeDatas are indexed by side, so the index of the side opposite
		// yourSide selects the opponent's entry in both arrays.
		this.pickData = battleCmd.pickDatas[battleCmd.yourSide.getOpposite().index.reveal()];
		this.upgradeData = battleCmd.upgradeDatas[battleCmd.yourSide.getOpposite().index.reveal()];
	}
	
	@Override
	public float getLoadProgress(boolean startLoading) {
		// The bag is created only on the first call, with startLoading true. Later calls just poll
		// it, so loadedResources is null until a call passes true.
		if (startLoading) {
			PointerGroup pointers = new PointerGroup();
			
			//--------------------------------
			// Add menu resource
			DynamicIndex.Hero hero = Game.dynamicData.getHero(pickData.hero);
			ResourceCollector.addHeroBasicResources(pointers, hero);
			ResourceCollector.addItemArrayResources(pointers, GameDataUtils.toItemArray(pickData.equipments));
			// Units are resolved from their string ids and collected the same way as equipment, so
			// their icons come from the same bag.
			ResourceCollector.addItemArrayResources(pointers, GameDataUtils.toUnitArrayFromStringArray(pickData.units));
			
			// Start load resource
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		loadedResources.update();
		// The caller polls this value until the bag reports it is fully loaded.
		return loadedResources.getProgress();
	}
	
	@Override
	public ResourceBag getResources() {
		// Extends the base bag with the two textures that create turns into nine-patch
		// backgrounds; these are separate from the opponent-specific bag.
		ResourceBag r = super.getResources();
		PointerGroup pointers = new PointerGroup();
		pointers.addPointer(Game.services.frameTexture);
		pointers.addPointer(Game.services.borderTexture);
		return Game.resources.addGroupToBatch(r, pointers);
	}
	
	@Override
	public void create() {
		super.create();
				
		// Resolve real data object 
		UpgradeData upgradeData = this.upgradeData;
		DynamicIndex.Equipment[] equipments = GameDataUtils.toItemArray(pickData.equipments);
		DynamicIndex.UnitData[] units = GameDataUtils.toUnitArrayFromStringArray(pickData.units);
		DynamicIndex.Hero hero = Game.dynamicData.getHero(pickData.hero);
		
		// getLevelIndexOf gives a zero-based index or null. For example, an index of 2 gives level
		// 3, and a hero with no entry is shown as level 1.
		Integer levelIndex = this.upgradeData.getLevelIndexOf(hero.lid);
		int level = levelIndex != null ? levelIndex + 1 : 1;
		
		//------------------------------
		
		// Create button for hero
		ContentButtonStack heroBox = Game.uiController.createSlotTable(loadedResources, hero, level);
		Label l_name = Game.uiController.createNormalLabel(hero.name, Align.center);
		Label l_level = Game.uiController.createNormalLabel(Game.tModel.level_btmp(level), Align.center);
		
		// Create panel for hero upgrades
		UpgradeStatsPanel p_upgrade = new UpgradeStatsPanel(navigator);
		p_upgrade.setUpgradeData(upgradeData);
		p_upgrade.setRelatedUnits(equipments);
		// Only the opponent's current upgrade state is shown, with no next-level preview and no
		// separators.
		p_upgrade.setShowNextLevel(false);
		p_upgrade.setShowSeparators(false);
		p_upgrade.setHeroUpgrade(hero, false);
		
		// Create panel for hero skills
		UnitGrid p_skill = new UnitGrid<>(false, navigator);
		p_skill.setItemSize(72);
		// The skill listener receives level - 1, which turns the displayed level back into the
		// zero-based upgrade index.
		p_skill.setItemsArray(loadedResources, hero.loadDetails().skills, upgradeData, Toast2.createSkillSelectListener(hero.loadDetails().skills, level - 1, upgradeData, equipments, false));
		
		// Left: hero box
		Table leftColumn = Game.uiController.createTable();
		leftColumn.top().left();
		leftColumn.defaults().fillX();
		leftColumn.add(l_name).padTop(10);
		leftColumn.row();
		leftColumn.add(l_level);
		leftColumn.row();
		leftColumn.add(heroBox).size(90).padTop(5);
		leftColumn.row();
		
		// Center: upgrades + skills
		Table centerColumn = Game.uiController.createTable();
		centerColumn.add(p_upgrade).left().expandX().fill();
		centerColumn.row().spaceTop(5);
		// The negative left pad pulls the skill grid 20 units toward the hero column. It fills
		// only 90% of the cell width.
		centerColumn.add(p_skill).padLeft(-20).expandX().fill(0.9f, 1);
		
		// Top: hero box beside upgrades and skills
		Table topRow = Game.uiController.createTable();
		topRow.add(leftColumn).top().left().fill().padLeft(15);
		topRow.add(centerColumn).center().left().spaceLeft(15).fill().expand();
		
		UnitGrid p_unit = new UnitGrid<>(true, navigator);
		p_unit.setItemSize(48);
		p_unit.setItemsArray(loadedResources, units, upgradeData, Toast2.createUnitSelectListener(units, upgradeData, equipments, false));
		
		UnitGrid p_equip = new UnitGrid<>(true, navigator);
		p_equip.setItemSize(48);
		// Equipment icons get no upgrade data, unlike the unit grid above.
		p_equip.setItemsArray(loadedResources, equipments, Toast2.createEquipSelectListener(equipments, false));
		
		// Bottom: units and equipments with headers
		Table s_center = Game.uiController.createTable();
		s_center.add(Game.uiController.createLargeLabel(Game.tModel.units_colon)).right();
		s_center.add(p_unit).spaceLeft(20);
		s_center.row().spaceTop(10);
		s_center.add(Game.uiController.createLargeLabel(Game.tModel.equipments_colon)).right();
		s_center.add(p_equip).spaceLeft(20);
		
		// Outer frame
		Table frameBox = Game.uiController.createTable();
		frameBox.top().left();
		
		// Inner bordered box
		Table borderBox = Game.uiController.createTable();
		// NinePatch insets run left, right, top, bottom. The frame keeps 15 on every side, and the
		// border keeps 45 left and right and 25 top and bottom.
		frameBox.setBackground(new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.frameTexture, TextureRegion.class), 15, 15, 15, 15)));
		frameBox.pad(0);
		borderBox.setBackground(new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.borderTexture, TextureRegion.class), 45, 45, 25, 25)));
		borderBox.pad(0);
		
		// Fill
		borderBox.top().left();
		borderBox.add(topRow).left().expandX().fill();
		borderBox.row().spaceTop(5);
		// A 7-unit-high divider stretched to 80% of the width separates the hero section from the
		// units and equipment.
		borderBox.add(new Image(Game.uiController.getDrawableTabK())).height(7).expandX().fill(0.8f, 1);
		borderBox.row().spaceTop(5);
		borderBox.add(s_center).left().top().expandX().fillX().padBottom(15);
		
		// Add division
		frameBox.add(borderBox).expand().fill().pad(15);
		
		// Put all together
		table.add(frameBox).expand().fill();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Releases the opponent-specific bag built in getLoadProgress.
		this.loadedResources.dispose();
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// While this popup has focus, the HUD's left panel stops taking input. Ads are also
		// reloaded and the screen view is logged.
		Game.hudView.leftPanel.disableInput();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("BATTLE_ONLINE_OPPONENT_DETAILS_SCENE");
	}
}
