/*
 * Shows a campaign level's detail popup before play. The left side is a paged area holding the
 * opponent's heroes, units and equipment, an optional page with the player's forced pick, and a
 * mission list; the right side is a column with win rewards, drops, an auto-fight toggle and the
 * start button. getLoadProgress must first run with markBegin set, since it fills res and inGame,
 * which create and every panel builder read. create sets the navigator, builds the mission panel
 * before the toggle button (that build counts uncompleted missions), builds the action panel
 * before focusing startButton, and runs tutorials last, once their target actors exist. The start
 * button's listener chooses between auto fight, the attack shop and a normal level start, and the
 * button may stay disabled until server time shows the level is open today.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.ConditionChecker;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.CountButton;
import com.talvovex.slark.uinew.ItemButton;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.TooltipTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class LevelDetailScene extends TablePopupScene {

	// Fields
	private final DynamicIndex.CampaignMap campaignMap;
	/**
	 * Key for the dynamic-data lookup, the profile's per-level data, the mission list, battle
	 * starts and analytics calls.
	 */
	private final String levelId;
	/**
	 * Looked up once in the constructor from Game.dynamicData; its details and ingameDetails
	 * pointer drive everything the popup shows.
	 */
	private final DynamicIndex.CampaignLevel campaignLevel;
	/**
	 * Static level details (missions, drops, gold, forced pick, day gating, per-fight point cost),
	 * taken from campaignLevel in the constructor.
	 */
	private final DynamicIndex.CampaignLevelDetails levelData;
    /**
     * Computed once in the constructor, so a win recorded while the popup is open does not change
     * whether the auto-fight row is offered.
     */
    private final boolean autoFightAllowed;
    /**
     * The navigator, under the name the panel builders use; set in create.
     */
    private FocusNavigator context;
    /**
     * Tutorial target: the card of the first mission, in list order, that has more than one
     * condition; stays null when no mission qualifies.
     */
    private Actor firstMissionTable;
    /**
     * Tutorial target: the first objective button inside the same mission card as
     * firstMissionTable.
     */
    private Actor firstMissionRow;
    /**
     * Profile data for this level. This scene writes currentAutoFight when the start button is
     * pressed and beginSaid after the opening dialogue is shown.
     */
    private CampaignLevelUserData levelUserData;
	/**
	 * Resource batch created on the first getLoadProgress call with markBegin set, polled on later
	 * calls and released in dispose.
	 */
	private ResourceBag res;
	/**
	 * One tooltip shared by every objective ItemButton in the mission list; create makes it before
	 * the mission panel is built.
	 */
	private TooltipTable tooltip;
	/**
	 * Holds the opponent, optional forced-pick and mission pages under the TAB_ keys; buttons
	 * inside the pages switch it by those keys.
	 */
	private PageSwitcher pageSwitcher;
	/**
	 * Assigned in buildActionPanel to one of four button kinds; create gives it the initial focus.
	 */
	private Button startButton;
	/**
	 * Page keys for pageSwitcher. A TAB_FORCE_PICK page exists only when levelData.forcePlayerPick
	 * is set, and the buttons that show it are built under the same condition.
	 */
	private final static String TAB_OPPONENT = "opponent";
	private final static String TAB_FORCE_PICK = "force_pick";
	private final static String TAB_MISSION = "mission";
    /**
     * The same actor as missionButton, or null when the level has no missions; passed to the
     * tutorials as their target.
     */
    private Actor missionToggle;
    private TextButton missionButton;
    /**
     * The auto-fight row, set in buildActionPanel for the auto-fight tutorial; it is set even when
     * the row is not added to the layout.
     */
    private Actor actionRow;

    /**
     * Number of missions not yet completed. buildMissionPanel recounts it, and the mission toggle
     * label and the auto-fight tutorial read it.
     */
    private int uncompletedMissions;

	// Constructors
	public LevelDetailScene(
            final DynamicIndex.CampaignMap campaignMap,
            final String levelId
    ) {
		// Popup is 85% of the viewport width and 90% of its height.
		super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.9f, true);
		this.campaignMap = campaignMap;
		this.levelId = levelId;
        this.campaignLevel = Game.dynamicData.getCampaignLevel(levelId);
        this.levelData = campaignLevel.getDetails();
        this.levelUserData = Game.profile.getCampaignUserData(levelId);
        // Auto fight is offered only when the map allows it, the level forces no player pick, and
        // the profile records a win on this level.
        this.autoFightAllowed
                = campaignMap.allowAutoFight
                && levelData.forcePlayerPick == null
                && levelUserData.win;
        // Placeholder until buildMissionPanel recounts it during create.
        this.uncompletedMissions = 0;
	}

    /**
     * Builds the page for a level that hands the player a fixed hero, units and equipment. It
     * reads levelData.forcePlayerPick without a null check, so create calls it only when that pick
     * exists. One UpgradeData built from forcePlayerUpgrades feeds the hero stats, skill grid and
     * unit grid, so every part of the page shows the levels that fight will use.
     */
    private Table buildForcePickPanel() {
        UpgradeData opponentUpgradeData = new UpgradeData(levelData.forcePlayerUpgrades);

        DynamicIndex.Equipment[] forcePickEquipments
                = GameDataUtils.toItemArray(levelData.forcePlayerPick.equipments);

        // Build side part
        DynamicIndex.UnitData[] forcePickUnits
                = GameDataUtils.toUnitArrayFromStringArray(levelData.forcePlayerPick.units);

        DynamicIndex.Hero hero =
                Game.dynamicData.getHero(levelData.forcePlayerPick.hero);

        // Upgrade index is zero-based and the displayed level one-based: an index of 2 gives the
        // label level 3 and later a skillLevel of 2.
        int level = opponentUpgradeData.getLevelIndexOf(hero.lid) + 1;

        Label herNameLabel = Game.uiController.createNormalLabel(hero.name, 1);
        Label heroLevelLabel = Game.uiController.createNormalLabel(Game.tModel.level_btmp(level), 1);

        ContentButtonStack heroContentButtonStack =
                Game.uiController.createSlotTable(res, hero, level);

        // Stats panel shows the hero's upgrade with the forced equipment as related units;
        // next-level display is turned off.
        UpgradeStatsPanel opponentUpgradeStatsTable =
                new UpgradeStatsPanel(context);
        opponentUpgradeStatsTable.setUpgradeData(opponentUpgradeData);
        opponentUpgradeStatsTable.setRelatedUnits(forcePickEquipments);
        // the stats panel has no buttons to hide
        opponentUpgradeStatsTable.setShowNextLevel(false);
        opponentUpgradeStatsTable.setHeroUpgrade(hero, false);

        UnitGrid opponentSkillPanel
                = new UnitGrid<>(false, context);
        opponentSkillPanel.setItemSize(72);
        // Back to the zero-based index that the skill tooltip listener expects.
        int skillLevel = level - 1;
        opponentSkillPanel.setItemsArray(
                res,
                hero.loadDetails().skills,
                opponentUpgradeData,
                Toast2.createSkillSelectListener(
                        hero.loadDetails().skills,
                        skillLevel,
                        opponentUpgradeData,
                        forcePickEquipments,
                        false
                )
        );

        // Left column: hero name, level label and a 90-unit slot stack, stacked top-left and
        // stretched to the column width.
        Table heroInfoTable = Game.uiController.createTable();
        heroInfoTable.top().left();
        heroInfoTable.defaults().fillX();

        heroInfoTable.add(herNameLabel).padTop(10);
        heroInfoTable.row();
        heroInfoTable.add(heroLevelLabel);
        heroInfoTable.row();
        heroInfoTable.add(heroContentButtonStack).size(90).padTop(5);
        heroInfoTable.row();

        // Right column: stats panel on top, skill grid below, shifted 20 units left and filling
        // 90% of the width.
        Table statsTable = Game.uiController.createTable();
        statsTable.add(opponentUpgradeStatsTable)
                .left().expandX().fill();
        statsTable.row().spaceTop(5);
        statsTable.add(opponentSkillPanel)
                .padLeft(-20)
                .expandX().fill(0.9f, 1f);

        Table heroPanel = Game.uiController.createTable();
        heroPanel.add(heroInfoTable)
                .top().left().fill()
                .padLeft(15);
        heroPanel.add(statsTable)
                .center().left().spaceLeft(15).fill().expand();

        // Units and equipment use 48-unit cells with 5 units of spacing; tapping an item opens the
        // matching Toast2 detail listener.
        UnitGrid opponentUnitsPanel
                = new UnitGrid<>(true , context);
        opponentUnitsPanel.setItemSize(48);
        opponentUnitsPanel.setItemSpacing(5);
        opponentUnitsPanel.setItemsArray(
                res,
                forcePickUnits,
                opponentUpgradeData,
                Toast2.createUnitSelectListener(
                        forcePickUnits,
                        opponentUpgradeData,
                        forcePickEquipments,
                        false
                )
        );

        UnitGrid opponentEquipmentsPanel =
                new UnitGrid<>(true, context);
        opponentEquipmentsPanel.setItemSize(48);
        opponentEquipmentsPanel.setItemSpacing(5);
        opponentEquipmentsPanel.setItemsArray(
                res,
                forcePickEquipments,
                Toast2.createEquipSelectListener(
                        forcePickEquipments,
                        false
                )
        );

        // Two-column grid of right-aligned captions and item grids: units on the first row,
        // equipment on the second.
        Table unitsAndEquipmentsPanel = Game.uiController.createTable();
        unitsAndEquipmentsPanel.add(
                Game.uiController.createNormalLabel(Game.tModel.units_colon)
        ).right();
        unitsAndEquipmentsPanel.add(opponentUnitsPanel).spaceLeft(5);
        unitsAndEquipmentsPanel.row().spaceTop(10);
        unitsAndEquipmentsPanel.add(
                Game.uiController.createNormalLabel(Game.tModel.equipments_colon)
        ).right();
        unitsAndEquipmentsPanel.add(opponentEquipmentsPanel).spaceLeft(5);

        Table singleForcePickTable = Game.uiController.createTable();
        singleForcePickTable.top().left();
        Table singleForcePickInnerTable = Game.uiController.createTable();
        // Outer frame keeps a 15-unit unstretched border on every side; the inner frame keeps 45
        // units left and right and 25 top and bottom. Both textures are requested in getResources.
        singleForcePickTable.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.panelFrame, TextureRegion.class), 15, 15, 15, 15)
        ));
        singleForcePickTable.pad(0);
        singleForcePickInnerTable.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.innerPanelFrame, TextureRegion.class), 45, 45, 25, 25)
        ));
        singleForcePickInnerTable.pad(0);
        singleForcePickInnerTable.top().left();
        singleForcePickInnerTable.add(heroPanel).left().expandX().fill();
        singleForcePickInnerTable.row().spaceTop(10);
        // Divider between the hero part and the item grids: 7 units tall and 80% of the width.
        singleForcePickInnerTable.add(
                new Image(Game.uiController.getDrawableTabK())).height(7).expandX().fill(0.8f, 1f
        );
        singleForcePickInnerTable.row().spaceTop(10);
        singleForcePickInnerTable.add(unitsAndEquipmentsPanel)
                .left().top().expandX().fillX().padBottom(15);
        singleForcePickTable.add(singleForcePickInnerTable).expand().fill().pad(15);

        // Switches back to the opponent page, which create always adds.
        Actor viewOpponent = Game.uiController.createTextButton(Game.tModel.view_opponent);
        viewOpponent.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                pageSwitcher.showPage(TAB_OPPONENT);
            }
        });
        // Registered with the navigator so focus movement can reach the button.
        context.addFocusable(viewOpponent);
        // Negative top padding lifts the button 10 units so it sits on the frame's bottom edge.
        singleForcePickTable.row().padTop(-10);
        singleForcePickTable.add(viewOpponent).padBottom(10);

        return singleForcePickTable;
    }

    /**
     * Builds the opponent page from inGame, which getLoadProgress must already have loaded. Units
     * are flattened from inGame.waves, and one UpgradeData from inGame.upgrades is shared by every
     * hero page and the unit grid. When the level also forces a pick, the page carries a button to
     * the player's side.
     */
    private Table buildOpponentPanel() {
        UpgradeData opponentUpgradeData = new UpgradeData(inGame.upgrades);

        DynamicIndex.Equipment[] opponentEquipment
                = GameDataUtils.toItemArray(inGame.equipments);

        DynamicIndex.UnitData[] opponentUnits
                = GameDataUtils.toUnitArrayFromBlocks(inGame.waves);

        // One page per AI hero, each added with a null name, so these pages are reached only
        // through the next buttons and not by key.
        final PageSwitcher heroSwitcher = new PageSwitcher();

        int heroIndex = 0;
        final int numberOfHeroes =
                inGame.heroes.length;
        for (final DynamicIndex.AiHero pair :
                inGame.heroes) {
            DynamicIndex.Hero hero =
                    Game.dynamicData.getHero(pair.hero);

            // Same zero-to-one-based level shift as on the forced-pick page.
            int level = opponentUpgradeData.getLevelIndexOf(hero.lid) + 1;

            Label herNameLabel = Game.uiController.createNormalLabel(hero.name, 1);
            Label heroLevelLabel = Game.uiController.createNormalLabel(Game.tModel.level_btmp(level), 1);

            ContentButtonStack heroContentButtonStack =
                    Game.uiController.createSlotTable(res, hero, level);

            UpgradeStatsPanel opponentUpgradeStatsTable =
                    new UpgradeStatsPanel(context);
            opponentUpgradeStatsTable.setUpgradeData(opponentUpgradeData);
            opponentUpgradeStatsTable.setRelatedUnits(opponentEquipment);
            // the stats panel has no buttons to hide
            opponentUpgradeStatsTable.setShowNextLevel(false);
            opponentUpgradeStatsTable.setHeroUpgrade(hero, false);

            UnitGrid opponentSkillPanel
                    = new UnitGrid<>(false, context);
            opponentSkillPanel.setItemSize(72);
            int skillLevel = level - 1;
            opponentSkillPanel.setItemsArray(
                    res,
                    hero.loadDetails().skills,
                    opponentUpgradeData,
                    Toast2.createSkillSelectListener(
                            hero.loadDetails().skills,
                            skillLevel,
                            opponentUpgradeData,
                            opponentEquipment,
                            false
                    )
            );

            Table heroInfoTable = Game.uiController.createTable();
            heroInfoTable.top().left();
            heroInfoTable.defaults().fillX();

            heroInfoTable.add(herNameLabel).padTop(10);
            heroInfoTable.row();
            heroInfoTable.add(heroLevelLabel);
            heroInfoTable.row();
            heroInfoTable.add(heroContentButtonStack).size(90).padTop(5);
            heroInfoTable.row();

            Table statsTable = Game.uiController.createTable();
            statsTable.add(opponentUpgradeStatsTable)
                    .left().expandX().fill();
            statsTable.row().spaceTop(5);
            statsTable.add(opponentSkillPanel)
                    .padLeft(-20)
                    .expandX().fill(0.9f, 1f);

            Table pageTable = Game.uiController.createTable();

            // With two or more heroes each page gets a button that advances heroSwitcher; the last
            // page's button is labelled rewind. Example with three heroes: pages 0 and 1 show
            // next, and page 2 (index equals numberOfHeroes - 1) shows rewind. A single hero gets
            // no button.
            if (numberOfHeroes >= 2) {
                Actor nextBtn = Game.uiController.createTextButton(heroIndex < numberOfHeroes - 1 ? Game.tModel.next : Game.tModel.rewind);
                nextBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        heroSwitcher.next();
                    }
                });
                context.addFocusable(nextBtn);

                Table t = Game.uiController.createTable();
                t.top().left();
                t.add(heroInfoTable)
                        .padLeft(15);
                t.row().spaceTop(5);
                t.add(nextBtn)
                        .padLeft(15);
                // The wrapper replaces heroInfoTable so the layout below places the hero info and
                // its button as one column.
                heroInfoTable = t;
            }

            pageTable.add(heroInfoTable)
                    .top().left().fill()
                    .padLeft(15);
            pageTable.add(statsTable)
                    .center().left().spaceLeft(15).fill().expand();

            // heroIndex counts pages only to choose the button label above.
            heroSwitcher.addPage(null, pageTable);
            heroIndex++;
        }

        // Units and equipment appear once below the hero pages and do not change as heroes are
        // paged through.
        UnitGrid opponentUnitsPanel
                = new UnitGrid<>(true , context);
        opponentUnitsPanel.setItemSize(48);
        opponentUnitsPanel.setItemSpacing(5);
        opponentUnitsPanel.setItemsArray(
                res,
                opponentUnits,
                opponentUpgradeData,
                Toast2.createUnitSelectListener(
                        opponentUnits,
                        opponentUpgradeData,
                        opponentEquipment,
                        false
                )
        );

        UnitGrid opponentEquipmentsPanel =
                new UnitGrid<>(true, context);
        opponentEquipmentsPanel.setItemSize(48);
        opponentEquipmentsPanel.setItemSpacing(5);
        opponentEquipmentsPanel.setItemsArray(
                res,
                opponentEquipment,
                Toast2.createEquipSelectListener(
                        opponentEquipment,
                        false
                )
        );

        // Layout all part
        Table unitsAndEquipmentsPanel = Game.uiController.createTable();
        unitsAndEquipmentsPanel.add(
                Game.uiController.createNormalLabel(Game.tModel.units_colon)
        ).right();
        unitsAndEquipmentsPanel.add(opponentUnitsPanel).spaceLeft(5);
        unitsAndEquipmentsPanel.row().spaceTop(10);
        unitsAndEquipmentsPanel.add(
                Game.uiController.createNormalLabel(Game.tModel.equipments_colon)
        ).right();
        unitsAndEquipmentsPanel.add(opponentEquipmentsPanel).spaceLeft(5);

        Table singleOpponentTable = Game.uiController.createTable();
        singleOpponentTable.top().left();
        Table singleOpponentInnerTable = Game.uiController.createTable();
        singleOpponentTable.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.panelFrame, TextureRegion.class), 15, 15, 15, 15)
        ));
        singleOpponentTable.pad(0);
        singleOpponentInnerTable.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.innerPanelFrame, TextureRegion.class), 45, 45, 25, 25)
        ));
        singleOpponentInnerTable.pad(0);
        singleOpponentInnerTable.top().left();
        singleOpponentInnerTable.add(heroSwitcher).left().expandX().fill();
        singleOpponentInnerTable.row().spaceTop(10);
        singleOpponentInnerTable.add(
                new Image(Game.uiController.getDrawableTabK())).height(7).expandX().fill(0.8f, 1f
        );
        singleOpponentInnerTable.row().spaceTop(10);
        singleOpponentInnerTable.add(unitsAndEquipmentsPanel)
                .left().top().expandX().fillX().padBottom(15);
        singleOpponentTable.add(singleOpponentInnerTable).expand().fill().pad(15);


        // Link to the forced-pick page only when that page exists.
        if (levelData.forcePlayerPick != null) {
            Actor viewYours = Game.uiController.createTextButton(Game.tModel.view_yours);
            viewYours.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    pageSwitcher.showPage(TAB_FORCE_PICK);
                }
            });
            context.addFocusable(viewYours);
            singleOpponentTable.row().padTop(-10);
            singleOpponentTable.add(viewYours).padBottom(10);
        }

        return singleOpponentTable;
    }

    /**
     * Appends one rounded card for a mission to table: a title marked by completion, the list of
     * objectives and the mission reward. Completed cards are faded and show a less detailed
     * reward. It also records the tutorial targets for the first mission with more than one
     * condition.
     */
    private void addMissionRow(
            Table table,
            boolean completed,
            final DynamicIndex.CampaignLevelDetails.CampaignMission c
    ) {
        Table t = Game.uiController.createTable();
        t.setBackground(Game.uiController.createRoundedPatchDrawable());
        t.pad(0);

        Label name = Game.uiController.createLargeLabel(Game.tModel.name_completed_btmp(c.name, completed));
        Label objListLabel = Game.uiController.createNormalLabel(Game.tModel.objectives_colon);

        // Remembers the first objective button of this mission for the tutorial.
        Actor firstRow = null;

        // No resource bag is given here; it is supplied through setResources before display.
        // Detailed reward view only for missions still open.
        RewardDisplay rewardDisplay = new RewardDisplay(null, c.reward, context);
        rewardDisplay.setShowDetailed(!completed);
        rewardDisplay.setResources(res).display(RewardDisplay.DisplayMode.Horizontal);
        rewardDisplay.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.rewardFrame, TextureRegion.class), 15, 15, 15, 15)
        ));
        rewardDisplay.pad(15);

        Table objectivesTable = Game.uiController.createTable();

        // Objectives come from CampaignDropHelper.buildMissionCriteria; each becomes a focusable
        // ItemButton that shares the popup tooltip, one per row.
        ArrayList<ConditionChecker.Condition> conditions =
                CampaignDropHelper.buildMissionCriteria(c);
        for (int i = 0, ilen = conditions.size(); i < ilen; ++ i) {
            ConditionChecker.Condition cond =
                    conditions.get(i);

            ItemButton itemBtn = new ItemButton(cond, tooltip, false, res);
            objectivesTable.add(itemBtn).left().spaceLeft(5).top();
            objectivesTable.row().spaceTop(10);

            context.addFocusable(itemBtn);
            if (firstRow == null) {
                firstRow = itemBtn;
            }
        }

        // Completed mission cards are drawn at 30% opacity.
        if (completed) {
            t.setColor(1f, 1f, 1f, 0.3f);
        }

        t.defaults().padLeft(10).padRight(10);
        Table innerTable = Game.uiController.createTable();
        innerTable.top().left();
        innerTable.add(objListLabel)
                .top().left();
        innerTable.row();
        innerTable.add(objectivesTable)
                .top().left();
        // Title centred across the card; the next row holds objectives at 40% width on the left
        // and the reward on the right.
        t.add(name).expandX().colspan(3).center();
        t.row();
        t.add(innerTable).left().top()
                .width(Value.percentWidth(0.4f))
                .padBottom(10)
        ;
        t.add(rewardDisplay)
                .top().right().expandX()
                .padBottom(10);
        table.add(t).expandX().fill();
        table.row().spaceTop(20);

        // Both fields are set only while still null, so the first qualifying mission in list order
        // is kept. firstRow is not null here, because a loop over more than one condition assigned
        // it.
        if (conditions.size() > 1) {
            if (firstMissionTable == null)
                firstMissionTable = t;
            if (firstMissionRow == null)
                firstMissionRow = firstRow;
        }
    }

	/**
	 * Lists every mission from CampaignDropHelper.getAllMissions for this level in a fading scroll
	 * pane inside the panel frame, and recounts uncompletedMissions as a side effect.
	 */
	private Table buildMissionPanel() {

		Table table = Game.uiController.createTable();
		table.top().padTop(10);

        ArrayList<DynamicIndex.CampaignLevelDetails.CampaignMission> mList =
                CampaignDropHelper.getAllMissions(levelData, levelId);

        // Reset before counting so the value reflects only this build. Example: four missions with
        // one recorded as completed leave 3.
        uncompletedMissions = 0;
        for (int i = 0, len = mList.size(); i < len; ++i) {
            DynamicIndex.CampaignLevelDetails.CampaignMission t
                    = mList.get(i);
            // Completion is looked up in the profile by mission id.
            boolean completed = levelUserData.isMissionCompleted(t.mid);
            addMissionRow(table, completed, t);
            table.row().spaceTop(15);
            if (!completed)
                uncompletedMissions += 1;
        }

		AutoScrollPane scrollable = Game.uiController.createFadeScrollPane(true, table);

        Table frame = Game.uiController.createTable();

        frame.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.panelFrame, TextureRegion.class), 15, 15, 15, 15)
        ));

        // 12 units of padding top and bottom and 15 at the sides, inside the 15-unit frame border.
        frame.pad(12, 15, 12, 15);
        frame.add(scrollable).top().left().expand().fill();

		return frame;
	}

    /**
     * Builds the right-hand column: a scrollable list of win gold, an optional per-day reward or
     * next-day notice, and drops, then an optional auto-fight row and the start button. It assigns
     * startButton and actionRow, and it wires the start logic through bindStartButton.
     */
    private Table buildActionPanel() {

        LabelledTable winGold = Game.uiController.createGoldLabel(levelData.winGold.reveal());

        RewardDisplay winRewardOnceTable = null;
        Label winRewardOncePerDayNextTimeLabel = null;
        UnitGrid dropEquipTable;

        DynamicIndex.RewardInTime rewardInTime
                = levelData.winRewardOncePerDay;
        // The per-day reward is decided only from cached server time. If the cache is invalid,
        // neither the reward nor the next-day label is built, and the panel is not rebuilt
        // afterwards.
        if (rewardInTime != null) {
            if (GameServerApi.isCacheValid()) {
                long now = DateUtils
                        .toLocalMillis(GameServerApi.serverTime);
                boolean[] days = rewardInTime.openDaysOfWeek;
                if (days != null) {
                    // Today is an open day: the reward is shown only if the last processed per-day
                    // win did not fall on the same day as now.
                    if (days[DateUtils.dayOfWeekIndex(now)]) {
                        if (!DateUtils.isSameDay(
                                levelUserData
                                        .lastProcessWinRewardOncePerDayTime,
                                now
                        )) {
                            winRewardOnceTable = new RewardDisplay(
                                    res,
                                    rewardInTime.reward,
                                    context
                            );
                            winRewardOnceTable.displayWithLabel(
                                    RewardDisplay.DisplayMode.Vertical,
                                    false
                            );
                        }

                    } else {
                        // Today is closed: a negative result from nextEnabledDay means no open day
                        // was found, and then no label is shown.
                        int nextDay
                                = DateUtils.nextEnabledDay(
                                        now,
                                        rewardInTime.openDaysOfWeek
                                );
                        if (nextDay >= 0) {
                            winRewardOncePerDayNextTimeLabel
                                    = Game.uiController.createNormalLabel(Game.tModel.next_once_reward_on_day_of_week(nextDay), 1, true);
                        }
                    }
                }
            }
            // Runs whenever the level has a per-day reward, even when the cache was valid, and
            // passes no listener.
            GameServerApi.syncServerTime(Game.core, null);
        }

        // Only drops kept by filterAvailableDrops are listed; each equipment item is labelled with
        // its percent string from getDropPercents, in a single column of 64-unit cells.
        ArrayList<DynamicIndex.Drop> drops
                = CampaignDropHelper.filterAvailableDrops(levelData.drops);
        DynamicIndex.Equipment[] dropEquip
                = GameDataUtils.toItemArrayFromDrops(drops);
        String[] conditions
                = GameDataUtils.getDropPercents(drops);

        dropEquipTable = new UnitGrid<>(false, context);
        dropEquipTable.setItemSize(64);
        dropEquipTable.setColumns(1);
        dropEquipTable.setItemsWithLabels(
                res, dropEquip, conditions, false,
                Toast2.createEquipSelectListener(
                        dropEquip,
                        false
                )
        );

        final Actor autoFightLabel = Game.uiController.createNormalLabel(Game.tModel.auto_fight);
        final Button autoFightCheck = Game.uiController.createToggleButton();

        // Tapping the text flips the toggle. That fires the ChangeListener below, so the mission
        // check applies to label taps too.
        autoFightLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                autoFightCheck.setChecked(!autoFightCheck.isChecked());
            }
        });

        autoFightCheck.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (autoFightCheck.isChecked()) {
                    // Turning auto fight on needs every mission completed, unless
                    // GameConfig.allowAutoFightWithoutMissions is set. Unchecking from inside the listener
                    // fires it again, but the unchecked branch does nothing, so there is no loop.
                    if (!GameConfig.allowAutoFightWithoutMissions &&
                            !CampaignDropHelper.isAllMissionsCompleted(campaignLevel)) {
                        autoFightCheck.setChecked(false);
                        Toast2.showToast(Game.tModel.complete_all_mission_to_auto_fight);
                    }
                }
            }
        });

        context.addFocusable(autoFightCheck);

        // Restores the saved choice only when auto fight is allowed. Because the listener is
        // already attached, a restored true value still goes through the mission check.
        autoFightCheck.setChecked(autoFightAllowed && levelUserData.currentAutoFight);

        // Button kind depends on two facts. A level without attack-shop slots gets an image fight
        // button, using the left variant with an ad-point cost label padded 100 units when fights
        // cost points. A level with shop slots gets a continue text button, a CountButton showing
        // the cost when it is above zero.
        if (levelData.attackShopSlots <= 0) {
            if (levelData.adPointEachFight.reveal() > 0) {
                Button.ButtonStyle style = new Button.ButtonStyle(
                        new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFightLeft, TextureRegion.class)),
                        new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFightLeftTouched, TextureRegion.class)),
                        null
                );
                style.disabled = new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFightLeftDisable, TextureRegion.class));
                startButton = Game.uiController.createButton(style);

                startButton.add(Game.uiController.createAdPointLabel(levelData.adPointEachFight.reveal()))
                        .padLeft(100).expand();
            } else {
                Button.ButtonStyle style = new Button.ButtonStyle(
                        new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFight, TextureRegion.class)),
                        new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFightTouched, TextureRegion.class)),
                        null
                );
                style.disabled = new TextureRegionDrawable(assets.get(Game.services.levelStartButtonFightDisable, TextureRegion.class));
                startButton = Game.uiController.createButton(style);
            }
        } else {
            if (levelData.adPointEachFight.reveal() > 0) {
                startButton = new CountButton(
                        Game.tModel.continue_,
                        levelData.adPointEachFight.reveal(),
                        ValueButton.LayoutMode.Normal,
                        true,
                        false
                );
            } else {
                startButton = Game.uiController.createTextButtonLarge(Game.tModel.continue_);
            }
        }

        // Attaches the start logic and, for day-gated levels, the disabled state and its
        // explanations.
        bindStartButton(startButton, autoFightCheck);

        Table dropTable = Game.uiController.createTable();
        AutoScrollPane scrollable = Game.uiController.createFadeScrollPane(true, dropTable);
        // Nesting: scrollFrame (outer frame) holds scrollContainer (inner frame), which holds the
        // scroll pane around dropTable.
        Container scrollContainer = new Container<AutoScrollPane>(scrollable).fill();

        Container scrollFrame = new Container<Actor>().fill();
        scrollFrame.top().left();
        scrollFrame.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.panelFrame, TextureRegion.class), 15, 15, 15, 15)
        ));
        scrollFrame.pad(15);


        dropTable.top().left();
        scrollContainer.setBackground(new NinePatchDrawable(
                new NinePatch(assets.get(Game.services.innerPanelFrame, TextureRegion.class), 45, 45, 25, 25)
        ));
        scrollContainer.pad(15);

        // First row pairs the win caption with the gold amount; later rows span both columns.
        dropTable.add(Game.uiController
                .createNormalLabel(Game.tModel.win_colon));
        dropTable.add(winGold)
                .center().expandX().fill();
        dropTable.row().spaceTop(10);

        if (winRewardOnceTable != null) {
            dropTable.add(Game.uiController
                    .createNormalLabel(Game.tModel.today_once_reward_colon))
                    .colspan(2).left();
            dropTable.row().spaceTop(5);
            dropTable.add(winRewardOnceTable)
                    .colspan(2);
            dropTable.row().spaceTop(10);
        }

        if (winRewardOncePerDayNextTimeLabel != null) {
            dropTable.add(winRewardOncePerDayNextTimeLabel)
                    .colspan(2).fill();
            dropTable.row().spaceTop(10);

        }

        // The drop section appears only when at least one equipment drop remains after filtering.
        if (dropEquip != null && dropEquip.length > 0) {
            dropTable.add(
                    Game.uiController.createNormalLabel(Game.tModel.drop_colon)
            ).left().colspan(2);
            dropTable.row().spaceTop(10);

            dropTable.add(dropEquipTable)
                .spaceLeft(15)
                .colspan(2)
                .center();
        }

        scrollFrame.setActor(scrollContainer);
        scrollFrame.fill();

        Table autoFightTable = Game.uiController.createTable();
        autoFightTable.add(autoFightCheck);
        autoFightTable.add(autoFightLabel)
                .spaceLeft(5).expand().left();

        actionRow = autoFightTable;

        Table actionContainingTable = Game.uiController.createTable();
        actionContainingTable.top().left();
        actionContainingTable.add(scrollFrame).expandY().fill();
        actionContainingTable.row();
        // The auto-fight row is laid out only when auto fight is allowed, so its toggle is
        // otherwise unseen.
        if (autoFightAllowed) {
            actionContainingTable.add(autoFightTable);
            actionContainingTable.row();
        }
        // Start button spans the column width and is at least 110 units tall.
        actionContainingTable.add(startButton)
                .expandX().fill()
                .minHeight(110);

        return actionContainingTable;
    }

    /**
     * Gives button the start behaviour and, for day-gated maps or levels, keeps it disabled until
     * a server-time check allows play. autoFightButton is the toggle from buildActionPanel; its
     * state counts only when autoFightAllowed is true.
     */
    private void bindStartButton(
            final Button button,
            final Button autoFightButton
    ) {
        button.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {

                        // Re-checks autoFightAllowed, so when the row is hidden the toggle's state
                        // is ignored.
                        final boolean isAutoFight = autoFightAllowed
                                && autoFightButton.isChecked();
                        // Stored before the cost check, so the choice is saved even when the fight
                        // does not start.
                        levelUserData.currentAutoFight = isAutoFight;

                        // Lighting mode makes every fight free. Example: a cost of 2 becomes 0,
                        // which skips the affordability check below.
                        int cost = levelData.adPointEachFight.reveal();
                        if (GameConfig.isLightingOn) {
                            cost = 0;
                        }
                        // A positive cost must pass canAffordWithAdPoint; when it fails, this
                        // listener does nothing more.
                        if (
                                cost <= 0
                                        || CostUtils.canAffordWithAdPoint(0, 0, 0, cost)) {
                            if (isAutoFight) {
                                // Auto fight uses the map's pass settings; an analytics event and,
                                // when game services are enabled, an achievement unlock follow.
                                Game.sceneManager.pushScene(new AutoFightScene(
                                        campaignLevel,
                                        campaignMap.allowPassAutoFight,
                                        campaignMap.autoFightPassStoneKind,
                                        campaignMap.autoFightRequirePassStones
                                ));
                                AnalyticsLogger.logAutoFight(levelId);

                                if (Game.sessionApi.enableGameServices) {
                                    Game.sessionApi
                                            .getGameServicesHelper()
                                            .unlockAchievement(
                                                    Game.sessionApi.ACH_USE_AUTO_FIGHT
                                            );
                                }
                            } else {
                                // A forced pick with shop slots first opens the attack shop as a
                                // result scene. A non-null UnitGroup starts the level with its
                                // extra unit and equipment names. A null result adds the per-fight
                                // cost back through CostUtils.add, unless lighting mode is on.
                                if (levelData.forcePlayerPick != null) {
                                    if (levelData.attackShopSlots > 0) {
                                        Game.sceneManager.pushResultScene(
                                                CampaignAttackShopScene.fromCampaignLevel(
                                                        campaignLevel
                                                ),
                                                new Listener2<UnitGroup>() {
                                                    @Override
                                                    public void accept(
                                                            Object sender,
                                                            UnitGroup arg) {

                                                        if (arg != null) {
                                                            BattleUtils.startLevelWithExtras(
                                                                    levelId,
                                                                    arg.getUnitNames(),
                                                                    arg.getEquipmentNames()
                                                            );
                                                            AnalyticsLogger.logLevelStart(levelId);
                                                        } else {
                                                            if (!GameConfig.isLightingOn) {
                                                                CostUtils.add(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        levelData.adPointEachFight.reveal()
                                                                );
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                    } else {
                                        BattleUtils.startLevel(levelId);
                                        AnalyticsLogger.logLevelStart(levelId);
                                    }
                                } else {
                                    BattleUtils.startLevel(levelId);
                                    AnalyticsLogger.logLevelStart(levelId);
                                }
                            }
                        }
                    }

                }
        );
        context.addFocusable(button);

        // Levels limited by the map's open days or by a single level day start disabled until
        // server time is checked.
        if (campaignMap.openDaysOfWeek != null ||
                levelData.dayOfWeekToOpen >= 0) {
            button.setDisabled(true);

            final TimeListener timeListener = new TimeListener() {

                @Override
                public void onTick(long time) {
                    // && binds tighter than ||, so either gate can allow play. Example: with no
                    // map days and dayOfWeekToOpen 3, the button is enabled only when the local
                    // day index is 3.
                    long localTime = DateUtils.toLocalMillis(time);
                    // Playable when the map is open now or today is the level's day
                    boolean canPlay = campaignMap.openDaysOfWeek != null
                            && campaignMap.isOpenAt(localTime)
                            || levelData.dayOfWeekToOpen >= 0
                            && DateUtils.dayOfWeekIndex(localTime) == levelData.dayOfWeekToOpen;
                    if (canPlay) {
                        button.setDisabled(false);
                    } else {
                        // While play is not allowed, an extra click listener explains which days
                        // are open. For a level-day gate in lighting mode, a click enables the
                        // button instead.
                        button.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (campaignMap.openDaysOfWeek != null) {
                                    Toast2.showMessageSimple(
                                            Game.tModel.can_not_play_today,
                                            Game.tModel.level_only_open_at_days_of_week(campaignMap.openDaysOfWeek)
                                    );
                                } else if (levelData.dayOfWeekToOpen >= 0) {
                                    if (GameConfig.isLightingOn) {
                                        button.setDisabled(false);
                                    } else {
                                        Toast2.showMessageSimple(
                                                Game.tModel.can_not_play_today,
                                                Game.tModel.level_only_open_at_day_of_week_tmp(levelData.dayOfWeekToOpen)
                                        );
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    // When the time sync gives up, the button stays disabled and clicks show a
                    // toast asking for an internet connection.
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Toast2.showToast(
                                    Game.tModel.require_internet_to_play_level
                            );
                        }
                    });
                }
            };

            // With valid cached time the check runs at once; otherwise it waits for syncServerTime
            // to call the listener.
            if (GameServerApi.isCacheValid()) {
                timeListener.onTick(GameServerApi.serverTime);
            } else {
                GameServerApi.syncServerTime(
                        Game.core,
                        timeListener
                );
            }
        }
    }

    /**
     * Runs the tutorials as a chain: each later step is called only when the previous one returned
     * true. The opening dialogue follows only at the end of the chain, and only once per level,
     * guarded by beginSaid.
     */
    private void showTutorials() {
        boolean finish;
        finish = Tutorials.showStartLevel2(levelId, context, stage, missionToggle, firstMissionTable, firstMissionRow);
        finish = finish && Tutorials.showStartChallengeLevel2(context, levelId, stage, missionToggle);
        finish = finish && Tutorials.showAutoFight(uncompletedMissions, context, stage, actionRow);
        if (finish) {
            // Begin says
            String[] says = Game.dynamicData.getCampaignLevel(levelId).getDetails().beginSays;
            if (says != null && says.length > 0 && !levelUserData.beginSaid) {
                Tutorials.showPlainSteps(context, stage, says);
                // Marked in the profile so the dialogue does not repeat on later visits.
                levelUserData.beginSaid = true;
            }
        }
    }

	/*
	 * Override methods
	 */
	@Override
	public float getLoadProgress(boolean markBegin) {
		// The first call must pass markBegin. It loads the level's ingameDetails and blocks until
		// that one resource is ready, because ResourceCollector needs inGame to list the level's
		// full resources, which then join the same batch. Every call, including the first,
		// advances the batch and reports its progress.
		if (markBegin) {
            res = Game.sharedResources.batchOfPointers(
                    campaignLevel.ingameDetails
            );
            res.waitUntilLoaded();

            // inGame must be set here, before create runs buildOpponentPanel.
            inGame = (DynamicIndex.CampaignLevelInGame) res.getResource(campaignLevel.ingameDetails);

            PointerGroup mustLoadEventGroup = new PointerGroup();
            ResourceCollector.addFullResources(
                    mustLoadEventGroup,
                    levelData,
                    inGame
            );
            Game.sharedResources.addGroupToBatch(res, mustLoadEventGroup);
		}
		res.update();
		return res.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		// A new loading overlay is created on every call.
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
        // Adds the frame, start-button and reward-frame textures that the panel builders fetch
        // with assets.get. Both start-button texture sets are requested, though a level uses at
        // most one.
        ResourceBag parent = super.getResources();
        PointerGroup eventGroup = new PointerGroup();

        eventGroup.addPointer(Game.services.panelFrame);
        eventGroup.addPointer(Game.services.innerPanelFrame);

        eventGroup.addPointers(new ResourcePointer[]{
                Game.services.levelStartButtonFight,
                Game.services.levelStartButtonFightTouched,
                Game.services.levelStartButtonFightDisable
        });

        eventGroup.addPointers(new ResourcePointer[]{
                Game.services.levelStartButtonFightLeft,
                Game.services.levelStartButtonFightLeftTouched,
                Game.services.levelStartButtonFightLeftDisable
        });

        eventGroup.addPointer(Game.services.rewardFrame);

        return Game.resources
                .addGroupToBatch(parent, eventGroup);
	}

	/**
	 * Set in getLoadProgress and read by buildOpponentPanel; null until that first load call.
	 */
	private DynamicIndex.CampaignLevelInGame inGame;

	@Override
	public void create() {
		// Runs first so that navigator and table exist before anything below uses them.
		super.create();
		// Must come before the panel builders, which register focusables through context.
		context = navigator;

        // Levels with a per-fight point cost shift the popup down 25 units. onFocusGained shows the
        // matching top bar under the same condition, so the two checks must stay in step.
        if (levelData.adPointEachFight.reveal() > 0) {
            // Levels with a per-fight point cost shift the popup down 25 units.
            table.moveBy(0, -25);
        }

        // Created before buildMissionPanel, whose objective buttons share it.
        tooltip = new TooltipTable();

		// Pages
        pageSwitcher = new PageSwitcher();

        // Build order matters: the mission panel must run before the toggle label reads
        // uncompletedMissions, and the action panel assigns startButton before it is focused.
        Table opponentTable = buildOpponentPanel();

        Table forcePickTable = null;
        if (levelData.forcePlayerPick != null)
            forcePickTable = buildForcePickPanel();

        final Table missionTable  = buildMissionPanel();
        Table actionTable   = buildActionPanel();

        pageSwitcher.addPage(TAB_OPPONENT, opponentTable);
        if (forcePickTable != null)
            pageSwitcher.addPage(TAB_FORCE_PICK, forcePickTable);
        pageSwitcher.addPage(TAB_MISSION, missionTable);

		// Toggle button
		if (levelData.missions.length > 0) {
			// The toggle exists only for levels with missions; its label shows the uncompleted
			// count.
			missionButton = Game.uiController.createTextButton(Game.tModel.view_mission_btmp(uncompletedMissions).toString());
			missionButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// From the opponent or forced-pick page it opens the missions and its label
					// offers the opponent; from the missions it returns to the opponent page and
					// shows the count again.
					if (pageSwitcher.getCurrentPage().getActor() != missionTable) {
						pageSwitcher.showPage(TAB_MISSION);
						missionButton.setText(Game.tModel.view_opponent);
					} else {
						pageSwitcher.showPage(TAB_OPPONENT);
                        missionButton.setText(
                                Game.tModel.view_mission_btmp(uncompletedMissions).toString()
                        );
					}
				}
			});
            context.addFocusable(missionButton);
		}
        missionToggle = missionButton;

		// Build top part
		Label levelNameLabel = Game.uiController.createNormalLabel(
                Game.tModel.level_name_title(
                        campaignLevel.name,
                        levelData.description.title
                ),
                1
        );
		// Description wraps inside a 40-unit-tall fading scroll pane below the title.
		Label descriptionLabel = Game.uiController.createNormalLabel(levelData.description.content, 10);

		descriptionLabel.setWrap(true);

		AutoScrollPane descriptionScrollPane = Game.uiController.createFadeScrollPane(true, descriptionLabel);

		Table titleTable = Game.uiController.createTable();

		{
			Table goal = Game.uiController.createTable();
			goal.add(levelNameLabel).padLeft(-20);
			goal.row();
			goal.add(descriptionScrollPane).expandX().fillX().height(40);

			// An empty cell keeps the goal column in place when there is no mission button.
			if (missionButton != null) {
				titleTable.add(missionButton).prefWidth(175).height(60).padLeft(5).bottom();
			} else {
				titleTable.add();
			}
			titleTable.add(goal).expandX().fillX().padLeft(10);
		}

		// Build the root table
		Table baseTable = Game.uiController.createTable();

		// Layout all content
		baseTable.setFillParent(true);
		baseTable.top().left()
                .padLeft(20)
                .padTop(10)
                .padRight(20)
                .padBottom(15)
        ;

		// Title spans both columns; below it the pages take the remaining space beside a
		// 250-unit-wide action column.
		baseTable.add(titleTable).colspan(2).fill().expandX();
		baseTable.row();
		baseTable.add(pageSwitcher).fill().expand();
		baseTable.add(actionTable).width(250).expandY().fill();

        // Done
        table.addActor(baseTable);

        // Set default focus
        context.focusActor(startButton);

        // Last, because the tutorials point at missionToggle, the mission targets and actionRow,
        // which must already be laid out.
        showTutorials();
    }

	@Override
	public void dispose() {
		// Releases the batch loaded in getLoadProgress after the base scene's cleanup.
		super.dispose();
		res.dispose();
	}
	
	@Override
	public void onFocusGained() {
        super.onFocusGained();

        // Mirrors the 25-unit shift in create: levels with a per-fight cost get the matching HUD
        // row state, others the default panel.
        if (levelData.adPointEachFight.reveal() > 0) {
            Game.hudView.leftPanel.setRowState(false, false, false, false, true, 120f);
        } else {
            Game.hudView.leftPanel.showDefault();
        }

        AdHelper.reloadAds();
        AnalyticsLogger.logScene(
                "CAMPAIGN_LEVEL_START_SCENE"
        );
	}

	@Override
	public boolean handleBack() {
		// Back closes the popup and returns true to mark the event as handled.
		close();
        return true;
	}
}
