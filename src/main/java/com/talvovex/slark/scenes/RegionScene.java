/*
 * Shows one region of the endless campaign as a popup and starts its battle. The constructor
 * resolves the region's static info, the player's stored progress, the current level data, the
 * level details and the reward set. getLoadProgress batches the hero, item and reward textures,
 * and getResources lists the background and fight-button textures that are read through bagReader.
 * create then lays out a header with the region name and level, a paged panel of hero upgrades
 * with a unit and equipment summary, and a right column holding the rewards and a fight button.
 * Pressing fight syncs the server time and, on success, switches to a battle scene for the same
 * level details.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.dynamic.EndlessCampaignConfig.Region;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelInGame;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.EndlessCampaignManager;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class RegionScene extends TablePopupScene
{
    /**
     * Advanced every frame in updateScene and disposed together with the scene.
     */
    private TaskExecutor         effects      = new TaskExecutor();

    /**
     * Stays null until the first getLoadProgress call with isFirst true; the slot icons and every
     * grid built later read textures from it.
     */
    private ResourceBag          loadedResources;

    /**
     * Outer pager; create adds the upgrade table to it as its only page.
     */
    private PageSwitcher         upgradePanel;

    /**
     * Static configuration of the region, looked up by id in the dynamic data.
     */
    private Region               regionInfo;
    /**
     * The player's stored progress for this region, created on demand by EndlessCampaignManager.
     */
    private EndlessCampaignUserData.EndlessCampaignRegionUserData regionData;
    /**
     * Level details built from regionData; they supply the heroes, upgrades, equipment and waves
     * shown here and passed to the battle.
     */
    private CampaignLevelInGame  regionConfig;
    private Reward               rewards;
    private EndlessCampaignUserData.EndlessCampaignLevelData levelData;

    public RegionScene(int regionId)
    {
        // The popup takes 86% of the scaled screen width and 80% of its height.
        super(GameConfig.scaledWidth * 0.86f, GameConfig.scaledHeight * 0.80f);
        AppLog.debug("regionid: " + regionId);
        regionInfo   = Game.dynamicData.endlessCampaigns.regionsById.get(regionId);
        regionData = EndlessCampaignManager.getOrCreateRegionData(regionId);
        // This assignment must come before the next two lines, because the level details receive
        // regionData and the reward set reads regionData.LevelData.Rewards.
        regionData.LevelData = EndlessCampaignManager.getCurrentLevelData(regionId);
        regionConfig = EndlessCampaignManager.buildCampaignLevelDetails(regionData, regionId);
        rewards      = new Reward(regionData.LevelData.Rewards);
    }

    /**
     * Builds one pager page per hero in regionConfig.heroes, each with name, level, slot icon,
     * upgrade stats and skill grid. Below the pager sit a divider and a summary of wave units and
     * equipment that is shared by all pages, all inside two nine-patch frames.
     */
    private Table buildUpgradeTable()
    {
        UpgradeData upgradeData = new UpgradeData(regionConfig.upgrades);
        Equipment[] items = GameDataUtils.toItemArray(regionConfig.equipments);
        final UnitData[] units = GameDataUtils.toUnitArrayFromBlocks(regionConfig.waves);

        Table summary;
        
        final PageSwitcher pageSwitcher = new PageSwitcher();
        
        int heroCount = regionConfig.heroes.length;
        for (int j=0; j<heroCount; j++)
        {
            Hero hero = Game.dynamicData.getHero(regionConfig.heroes[j].hero);

            // The lookup is zero-based, so the displayed level is one higher: index 2 shows level
            // 3. The skill listener below is given level - 1 to get back to the index.
            int level = upgradeData.getLevelIndexOf(hero.lid) + 1;

            Label nameLabel  = Game.uiController.createNormalLabel(hero.name, 1);
            Label levelLabel = Game.uiController.createNormalLabel(Game.tModel.level_btmp(level), 1);

            ContentButtonStack icon = Game.uiController.createSlotTable(loadedResources, hero, level);
            
            UpgradeStatsPanel upgradeStatsPanel = new UpgradeStatsPanel(navigator);
            upgradeStatsPanel.setUpgradeData(upgradeData);
            upgradeStatsPanel.setRelatedUnits(items);
            upgradeStatsPanel.setShowNextLevel(false);
            upgradeStatsPanel.setShowSeparators(false);
            upgradeStatsPanel.setHeroUpgrade(hero, false);

            UnitGrid<DynamicIndex.Skill> skillGrid = new UnitGrid<DynamicIndex.Skill>(false, navigator);
            skillGrid.setItemSize(72);
            skillGrid.setItemsArray(loadedResources, hero.loadDetails().skills, upgradeData,
                    Toast2.createSkillSelectListener(hero.loadDetails().skills, level - 1, upgradeData, items, false));

            Table midTop = Game.uiController.createTable();
            midTop.top().left();
            midTop.defaults().fillX(); 
            midTop.add(nameLabel).padTop(10);
            midTop.row();
            midTop.add(levelLabel);
            midTop.row();
            midTop.add(icon).size(90).padTop(5);
            midTop.row();

            Table midBot = Game.uiController.createTable();
            midBot.add(upgradeStatsPanel).left().expandX().fill();
            midBot.row().spaceTop(5);
            midBot.add(skillGrid).padLeft(-20).expandX().fill(0.9f, 1f);

            Table mid;

            Table caseTable = Game.uiController.createTable();
            // With one hero the page holds only the top block and has no navigation button. With
            // two or more, every page gets a button that calls pageSwitcher.next(): with 3 heroes,
            // pages 0 and 1 show next and page 2 shows rewind.
            if (heroCount >= 2)
            {
                // The last page offers a rewind button instead of "next"
                final Actor nextBtn = Game.uiController.createTextButton(j < heroCount - 1 ? Game.tModel.next : Game.tModel.rewind);
                nextBtn.addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        // pageSwitcher is declared final so this anonymous listener can capture
                        // it.
                        pageSwitcher.next();
                    }
                });
                // Registering the button lets the navigator move focus onto it.
                navigator.addFocusable(nextBtn);

                Table nextCase = Game.uiController.createTable();
                nextCase.top().left();
                nextCase.add(midTop).padLeft(15);
                nextCase.row().spaceTop(5);
                nextCase.add(nextBtn).padLeft(15);

                mid = nextCase;
            }
            else
            {
                mid = midTop;
            }

            caseTable.add(mid).top().left().fill().padLeft(15);
            caseTable.add(midBot).center().left().spaceLeft(15).fill().expand();
            
            // Each hero page is added with a null title.
            pageSwitcher.addPage(null, caseTable);
        }

        // The unit and equipment grids are built once, after the loop, so they do not change from
        // one hero page to the next.
        UnitGrid<UnitData> unitGrid = new UnitGrid<UnitData>(true, navigator);
        unitGrid.setItemSize(48);
        unitGrid.setItemSpacing(5);
        unitGrid.setItemsArray(loadedResources, units, upgradeData,
                Toast2.createUnitSelectListener(units, upgradeData, items, false));

        UnitGrid<Equipment> itemGrid = new UnitGrid<Equipment>(true, navigator);
        itemGrid.setItemSize(48);
        itemGrid.setItemSpacing(5);
        itemGrid.setItemsArray(loadedResources, items, Toast2.createEquipSelectListener(items, false));

        summary = Game.uiController.createTable();
        summary.add(Game.uiController.createNormalLabel(Game.tModel.units_colon)).right();
        summary.add(unitGrid).spaceLeft(5);
        summary.row().spaceTop(10);
        summary.add(Game.uiController.createNormalLabel(Game.tModel.equipments_colon)).right();
        summary.add(itemGrid).spaceLeft(5);

        Table main = Game.uiController.createTable();
        main.top().left();

        Table paper = Game.uiController.createTable();
        // NinePatch margins are left, right, top and bottom: the outer frame keeps 15 on each
        // side, and the hero border keeps 45 left and right and 25 top and bottom from stretching.
        main.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(
                Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15)));
        main.pad(0);

        paper.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(
                Game.services.commonHeroBorder, TextureRegion.class), 45, 45, 25, 25)));
        paper.pad(0);

        paper.top().left();
        paper.add(pageSwitcher).left().expandX().fill();

        paper.row().spaceTop(10);
        // A divider 7 units tall that fills 80% of the row width.
        paper.add(new Image(Game.uiController.getDrawableTabK())).height(7).expandX().fill(0.80f, 1f);

        paper.row().spaceTop(10);
        paper.add(summary).left().top().expandX().fillX().padBottom(15);

        main.add(paper).expand().fill().pad(15);
        return main;
    }

    /**
     * Lists gold and gems, each only when positive, followed by reward equipment in a two-column
     * grid. All of it sits in a scroll pane inside the same two nine-patch frames used by the
     * upgrade table.
     */
    private Actor buildRewardsPanel()
    {
        Table rewardsContainer = Game.uiController.createTable();
        rewardsContainer.top();

        UnitGrid<Equipment> itemGrid = new UnitGrid<>(false);
        Equipment[] items = GameDataUtils.toItemArray(rewards.equipments);

        itemGrid.setColumns(2);
        itemGrid.setItemsArray(loadedResources, items, Toast2.createEquipSelectListener(items, false));

        // A gold or gem amount of zero or less adds no label, so the equipment grid moves up.
        if (rewards.gold.reveal() > 0)
        {
            rewardsContainer.add(Game.uiController.createGoldLabel(rewards.gold.reveal())).space(5).row();
        }

        if (rewards.gems.reveal() > 0)
        {
            rewardsContainer.add(Game.uiController.createDiamondLabel(rewards.gems.reveal())).space(5).row();
        }

        rewardsContainer.add(itemGrid).expandX();
        ScrollPane scroll = Game.uiController.createFadeScrollPane(true, rewardsContainer);
        // Turns off horizontal scrolling only; the list still scrolls vertically when rewards
        // overflow.
        scroll.setScrollingDisabled(true, false);

        Container<Table> bgContainer = new Container<>();
        bgContainer.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(
                Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15)));

        Table scrollContainer = Game.uiController.createTable();
        // The inner border keeps 15 on the left and right and 5 on the top and bottom, thinner
        // than the hero border on the upgrade table.
        scrollContainer.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(
                Game.services.commonHeroBorder, TextureRegion.class), 15, 15, 5, 5)));

        scrollContainer.add(Game.uiController.createNormalLabel(Game.tModel.rewards)).row();
        scrollContainer.add(scroll).expand().fill();
        bgContainer.setActor(scrollContainer);
        bgContainer.fill();
        return bgContainer;
    }

    /**
     * Starts the battle on the left side, using pick data from BattleUtils and the profile's
     * upgrade data rather than the region's own upgrades.
     */
    private void connectAndStart()
    {
        final Side side = Side.Left;
        final PickData pickData = BattleUtils.buildPickData();

        final UpgradeData upgradeData = Game.profile.upgradeData;

        // The battle scene is shown only once the server time arrives; endlessBattleStartTime is set before the
        // scene is built.
        GameServerApi.syncServerTime(Game.core, new TimeListener()
        {
            @Override
            public void onTick(long time)
            {
                Game.SessionState.endlessBattleStartTime = time;
                // The battle gets the same regionConfig that this popup displays, together with
                // the region id.
                Game.sceneManager.gotoScene(new BattleCampaignScene(side, pickData, upgradeData, regionConfig, regionInfo.id));
            }

            @Override
            public void onFinish()
            {
                // On failure endlessBattleStartTime goes back to 0 and no scene is shown.
                Game.SessionState.endlessBattleStartTime = 0;
                Toast2.showToast(Game.tModel.can_not_connect_to_server);
            }
        });
    }

    /**
     * Resets the region's stored progress, then closes this popup; close also runs
     * checkHashReward. It then pushes a new RegionScene for the same id, whose constructor reloads
     * the region data, the level details and the rewards.
     */
    private void restart()
    {
        EndlessCampaignManager.resetRegionProgress(regionInfo.id);
        close();
        Game.sceneManager.pushScene(new RegionScene(regionInfo.id));
    }

    @Override
    public float getLoadProgress(boolean isFirst)
    {
        // Only the first call builds the pointer list and starts loading; later calls only advance
        // it. buildUpgradeTable and buildRewardsPanel pass loadedResources, so they rely on a first
        // call with isFirst true having happened.
        if (isFirst)
        {
            // Collects hero icons, equipment icons and reward character resources into one pointer
            // group, which the shared resources turn into a single batch.
            PointerGroup pointers = new PointerGroup();
            ResourceCollector.addHeroIconResources(pointers, regionConfig);
            ResourceCollector.addItemArrayResources(pointers, GameDataUtils.toItemArray(regionConfig.equipments));
            ResourceCollector.addCharacterResources(pointers, rewards);
            this.loadedResources = Game.sharedResources.batchOf(pointers);
        }

        // update runs on every call, the first one included, so each call advances loading and
        // returns the batch's current progress.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay()
    {
        // A fresh LoadingScene is created on each call.
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources()
    {
        // Every texture taken through bagReader in this scene must be listed here to be
        // loaded with the scene.
        ResourceBag thisResources = super.getResources();

        PointerGroup pointers = new PointerGroup();
        pointers.addPointer(Game.services.commonMissionBg);
        pointers.addPointer(Game.services.commonHeroBorder);
        pointers.addPointers(
                Game.services.levelStartButtonFight, Game.services.levelStartButtonFightTouched,
                Game.services.levelStartButtonFightDisable);
        pointers.addPointers(
                Game.services.levelStartButtonFightLeft, Game.services.levelStartButtonFightLeftTouched,
                Game.services.levelStartButtonFightLeftDisable);
        pointers.addPointer(Game.services.commonRewardBorder);

        // Merges these pointers into the base class resources, so the result covers both.
        return Game.resources.addGroupToBatch(thisResources, pointers);
    }

    @Override
    public void updateScene(float delta)
    {
        super.updateScene(delta);
        effects.update(delta);
    }

    @Override
    public void create()
    {
        super.create();

        // Shifts the popup's table 25 units down.
        table.moveBy(0, -25);

        upgradePanel = new PageSwitcher();
        Table upgradeTable = buildUpgradeTable();
        Actor rewardsTable = buildRewardsPanel();
        // The upgrade table is registered under the key "opp".
        upgradePanel.addPage("opp", upgradeTable);

        Label regionName = Game.uiController.createNormalLabel(regionInfo.name);
        // A boss level shows the level label joined with "Boss"; any other level shows the current
        // progress value as a level number.
        CharSequence powerText = regionData.LevelData.IsBoss
                ? TextFormat.join(Game.tModel.level, "Boss")
                : Game.tModel.level_btmp(regionData.GetCurrentProgress().intValue());

        Label bonusPowerLabel = Game.uiController.createNormalLabel(powerText);
        bonusPowerLabel.setColor(Color.GREEN);

        Table headerRow = Game.uiController.createTable();

        Table statsTable = Game.uiController.createTable();
        statsTable.add(regionName).space(10);
        statsTable.add(bonusPowerLabel).expand().fill().height(40);

        headerRow.add(statsTable).expand().fill().padLeft(10);

        Table main = Game.uiController.createTable();
        main.setFillParent(true);
        main.top().left().padLeft(20).padTop(10).padRight(20).padBottom(15);
        main.add(headerRow).colspan(2).fill().expandX();
        main.row();
        main.add(upgradePanel).fill().expand();

        // Up and pressed textures come from bagReader; the checked state is null.
        final Button.ButtonStyle style = new Button.ButtonStyle(
                new TextureRegionDrawable(bagReader.get(Game.services.levelStartButtonFight,
                        TextureRegion.class)),
                new TextureRegionDrawable(
                        bagReader.get(Game.services.levelStartButtonFightTouched,
                                TextureRegion.class)),
                null);

        final Actor fightLeft = Game.uiController.createButton(style);
        // Each press calls connectAndStart, which makes its own server time request.
        fightLeft.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {

                connectAndStart();
            }
        });

        navigator.addFocusable(fightLeft);

        Table right = Game.uiController.createTable();
        right.add(rewardsTable).expand().fill().row();
        right.add(fightLeft);

        // The right column is 250 units wide and takes the full height, with rewards above the
        // fight button.
        main.add(right).width(250).expandY().fill();

        table.addActor(main);

        onReady();
    }

    private void onReady()
    {

    }

    @Override
    public void dispose()
    {
        super.dispose();
        effects.dispose();
    }

    @Override
    public void close()
    {
        super.close();
        // super.close runs first, then the level data's reward check.
        regionData.LevelData.checkHashReward();
    }
}
