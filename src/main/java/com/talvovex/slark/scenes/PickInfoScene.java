/*
 * Shows the opponent's pick as a popup: their hero with name, level and slot, an upgrade stats
 * panel, a skill grid, and grids of their units and equipment. The constructor selects the pick
 * and upgrade records for the side opposite the player. getLoadProgress loads the hero, equipment
 * and unit assets into loadedResources. getResources adds the two background textures to the
 * parent's batch. create reads both sets to build nested tables, and dispose releases the batch
 * that loading created.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.GameDataUtils;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.network.model.StartBattleNCmd;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;

public class PickInfoScene extends TablePopupScene {

    /**
     * Stays null until getLoadProgress is first called with loadingStarted true; create and
     * dispose both read it afterwards.
     */
    private ResourceBag loadedResources;
    private final PickData pickData;
    private final UpgradeData upgradeData;

    public PickInfoScene(StartBattleNCmd startBattleNCmd, BattleContext battleContext) {
        super(GameConfig.viewportWidth * 0.55f, GameConfig.viewportHeight * 0.80f);
        // Both arrays are indexed by the opposite side's index, so the popup always describes the
        // other player's pick and upgrades, never the viewer's own.
        this.pickData = startBattleNCmd.pickDatas[startBattleNCmd.yourSide.getOpposite().index.reveal()];
        this.upgradeData = startBattleNCmd.upgradeDatas[startBattleNCmd.yourSide.getOpposite().index.reveal()];
    }

    // ======================================
    // ----------- Scene overrides ----------
    // ======================================

    @Override
    public float getLoadProgress(boolean loadingStarted) {
        // The batch is built only on the call that starts loading; later calls just advance it, so
        // a call with false before any call with true finds loadedResources still null.
        if (loadingStarted) {
            PointerGroup indexes = new PointerGroup();
            // Collects pointers for the hero's basic assets, the equipment items and the units
            // into one group, so a single shared batch tracks progress for all three.
            ResourceCollector.addHeroBasicResources(indexes, Game.dynamicData.getHero(pickData.hero));
            ResourceCollector.addItemArrayResources(indexes, GameDataUtils.toItemArray(pickData.equipments));
            ResourceCollector.addItemArrayResources(indexes, GameDataUtils.toUnitArrayFromStringArray(pickData.units));
            loadedResources = Game.sharedResources.batchOf(indexes);
        }

        // Progress comes from the batch itself; each call pumps one update and reports how far it
        // has got.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Extends the parent's batch instead of replacing it; create later reads popupBackground
        // and panelBackground from sceneResources to build its nine-patches.
        ResourceBag parentResources = super.getResources();
        PointerGroup allIndexes = new PointerGroup();
        allIndexes.addPointer(Game.services.popupBackground);
        allIndexes.addPointer(Game.services.panelBackground);
        return Game.resources.addGroupToBatch(parentResources, allIndexes);
    }

    @Override
    public void create() {
        super.create();

        final UpgradeData upgradeData = this.upgradeData;
        final Equipment[] equipments = GameDataUtils.toItemArray(pickData.equipments);
        final UnitData[] units = GameDataUtils.toUnitArrayFromStringArray(pickData.units);
        final Hero hero = Game.dynamicData.getHero(pickData.hero);
        // Adds one to the hero's stored level index to get the shown level; the skill listener
        // below receives nextLevel - 1, which is the index again.
        final Integer levelNumber = this.upgradeData.getLevelIndexOf(hero.lid) + 1;
        final int nextLevel = levelNumber != null ? levelNumber : 1;

        // hero content
        final ContentButtonStack contentStack = Game.uiController.createSlotTable(loadedResources, hero, nextLevel);
        final Label heroNameLbl = Game.uiController.createNormalLabel(hero.name, 1);
        final Label levelLbl = Game.uiController.createNormalLabel(Game.tModel.level_btmp(nextLevel), 1);

        // Hero's stats panel
        UpgradeStatsPanel bonusPanel = new UpgradeStatsPanel(navigator);
        bonusPanel.setUpgradeData(upgradeData);
        bonusPanel.setRelatedUnits(equipments);
        bonusPanel.setShowNextLevel(false);
        bonusPanel.setShowSeparators(true);
        bonusPanel.setHeroUpgrade(hero, false);

        UnitGrid ug = new UnitGrid<>(false, navigator);
        ug.setItemSize(72);
        // Skill items are drawn from loadedResources. Tapping one opens details using the same
        // upgrade data and equipment, at level index nextLevel - 1.
        ug.setItemsArray(loadedResources, hero.loadDetails().skills, upgradeData, Toast2.createSkillSelectListener(
                hero.loadDetails().skills,
                nextLevel - 1,
                upgradeData,
                equipments,
                false
        ));

        Table leftLayout = Game.uiController.createTable();
        leftLayout
                .top().left()
                .defaults().fillX();
        leftLayout
                .add(heroNameLbl)
                .padTop(10);
        leftLayout.row();
        leftLayout.add(levelLbl);
        leftLayout.row();
        // The hero slot stack is fixed at 90 by 90 under the name and level labels.
        leftLayout.add(contentStack)
                .size(90)
                .padTop(5);
        leftLayout.row();

        // middle layout
        Table midVBox = Game.uiController.createTable();
        midVBox
                .add(bonusPanel)
                .left()
                .expandX().fill();
        midVBox.row().spaceTop(5);
        midVBox
                .add(ug)
                .padLeft(-20)
                .expandX()
                .fill(0.9f, 1f);

        // The upper row puts the hero column, padded 15 from the edge, beside the middle column,
        // which expands to take the remaining space.
        Table upperLayout = Game.uiController.createTable();
        upperLayout
                .add(leftLayout)
                .top().left()
                .fill()
                .padLeft(15);
        upperLayout
                .add(midVBox)
                .center().left()
                .spaceLeft(15)
                .fill().expand();

        // ------------------------------------------------------------

        UnitGrid uug = new UnitGrid<>(true, navigator);
        uug.setItemSize(48);
        // The unit and equipment grids use 48-sized items, smaller than the 72 of the skill grid.
        // Their listeners get the same equipment array, so details stay consistent with the stats
        // panel.
        uug.setItemsArray(loadedResources, units, upgradeData, Toast2.createUnitSelectListener(
                units,
                upgradeData,
                equipments,
                false
        ));
        UnitGrid eug = new UnitGrid<>(true, navigator);
        eug.setItemSize(48);

        eug.setItemsArray(loadedResources, equipments, Toast2.createEquipSelectListener(
                equipments,
                false
        ));

        // Two rows, each a right-aligned caption label followed by its grid 20 units to the right.
        Table botTable = Game.uiController.createTable();
        botTable.add(Game.uiController.createNormalLabel(Game.tModel.units_colon)).right();
        botTable.add(uug).spaceLeft(20);
        botTable.row().spaceTop(10);
        botTable.add(Game.uiController.createNormalLabel(Game.tModel.equipments_colon)).right();
        botTable.add(eug).spaceLeft(20);

        // ------------------------------------------------------------

        Table container = Game.uiController.createTable();
        container.top().left();

        Table layout = Game.uiController.createTable();
        // The outer popup frame keeps a 15-unit border on every side unscaled when the nine-patch
        // stretches.
        container.setBackground(new NinePatchDrawable(new NinePatch(sceneResources
                .get(Game.services.popupBackground, TextureRegion.class),
                15, 15, 15, 15
        )));
        container.pad(0);

        // The inner panel nine-patch keeps 45 units left and right and 25 top and bottom unscaled,
        // in the left, right, top, bottom order of NinePatch.
        layout.setBackground(new NinePatchDrawable(new NinePatch(sceneResources
                .get(Game.services.panelBackground, TextureRegion.class),
                45, 45, 25, 25
        )));
        layout.pad(0);

        layout.top().left();
        layout
                .add(upperLayout)
                .left()
                .expandX().fill();
        layout.row().spaceTop(5);
        // A 7-unit-high divider spanning 80% of the width separates the hero section from the unit
        // and equipment rows.
        layout
                .add(new Image(Game.uiController.getDrawableTabK()))
                .height(7)
                .expandX()
                .fill(0.8f, 1f);
        layout.row().spaceTop(5);
        layout
                .add(botTable)
                .left().top()
                .expandX()
                .fillX().padBottom(15);

        // The inner panel sits 15 units inside the frame, and the frame fills the popup's own
        // table.
        container.add(layout).expand().fill().pad(15);

        table.add(container).expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the batch built in getLoadProgress after the parent has released its own
        // resources.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the HUD's left panel while this popup has focus.
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
    }
}
