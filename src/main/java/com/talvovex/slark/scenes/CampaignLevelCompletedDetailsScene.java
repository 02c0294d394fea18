/*
 * Popup shown after a campaign level is won, listing the gold earned, the dropped equipment and
 * the mission results. getResources adds the panel nine-patch to the scene's batch, and create
 * loads that background before it builds any mission row. Missions passed in are always shown as
 * completed. Each further mission of the level that the profile has not yet recorded as done is
 * shown with its status checked against battleContext. addMissionRow builds one bordered row per
 * mission, holding the status title, one condition button per condition and the reward display.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.ConditionChecker;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ItemButton;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.TooltipTable;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class CampaignLevelCompletedDetailsScene extends TablePopupScene {

    private NinePatchDrawable panelBackground;

    private String levelId;
    private BattleContext battleContext;
    private ArrayList<Equipment> dropItems;
    private ArrayList<CampaignLevelDetails.CampaignMission> missions;
    private ResourceBag assets;
    private TooltipTable listRenderer;

    public CampaignLevelCompletedDetailsScene(
            String levelId,
            BattleContext battleContext,
            ArrayList<Equipment> dropItems,
            ArrayList<CampaignLevelDetails.CampaignMission> missions,
            ResourceBag assets) {
        // The popup takes 60% of the viewport's width and 80% of its height.
        super(
                GameConfig.viewportWidth * .6f,
                GameConfig.viewportHeight * .8f,
                true,
                true
        );
        this.levelId = levelId;
        this.battleContext = battleContext;
        this.dropItems = dropItems;
        this.missions = missions;
        this.assets = assets;
    }

    /**
     * The completed flag only changes the title text. The condition list is rebuilt by
     * refreshConditions from battleContext, and each condition gets its own row. panelBackground
     * must already be loaded, because the reward display uses it.
     */
    private void addMissionRow(Table parent, boolean completed, final CampaignLevelDetails.CampaignMission mission) {
        Table missions = Game.uiController.createTable();
        missions.setBackground(Game.uiController.createRoundedPatchDrawable());
        missions.pad(0);

        Label lblMissionName = Game.uiController.createLargeLabel(Game.tModel.name_complete_status_btmp(mission.name, completed));
        Label lblObjectivesName = Game.uiController.createNormalLabel(Game.tModel.objectives_colon);

        RewardDisplay rewardDisplay = new RewardDisplay(null, mission.reward, navigator);
        rewardDisplay.setResources(assets).display(RewardDisplay.DisplayMode.Horizontal);
        rewardDisplay.setBackground(panelBackground);
        rewardDisplay.pad(15);


        Table conditions = Game.uiController.createTable();
        ConditionChecker conditionChecker = new ConditionChecker(mission, battleContext);
        conditionChecker.refreshConditions();
        ArrayList<ConditionChecker.Condition> conds = conditionChecker.getConditions();
        for (int j = 0, size = conds.size(); j < size; j++) {
            ConditionChecker.Condition cond = conds.get(j);
            conditions.add(new ItemButton(cond, listRenderer, true, assets)).left().spaceLeft(5).top();
            conditions.row().spaceTop(10);
        }

        missions.defaults().padLeft(10).padRight(10);

        Table left = Game.uiController.createTable();
        left.top().left();
        left.add(lblObjectivesName).top().left();
        left.row();
        left.add(conditions).top().left();

        // The title spans three columns, the objectives column stays 150 wide, and the rewards
        // take the remaining space to the right.
        missions.add(lblMissionName).expandX().colspan(3).center();
        missions.row();
        missions.add(left).left().top().width(150).padBottom(10);
        missions.add(rewardDisplay).top().right().expand().fill().padBottom(10);

        parent.add(missions).expandX().fill();
        parent.row().spaceTop(20);
    }

    /**
     * Must run after resources load, because the nine-patch comes from sceneResources, which
     * getResources populated. The four 30-pixel insets keep the corners unstretched.
     */
    private void loadPanelBackground() {
        TextureRegion bgNine = sceneResources.getResourceTyped(Game.services.panelNinePatch, TextureRegion.class);
        panelBackground = new NinePatchDrawable(new NinePatch(bgNine, 30, 30, 30, 30));
        UiSkinFactory.applyDrawableSizes(panelBackground, 0, 0, 15, 15);
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag resources = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.panelNinePatch);
        return Game.resources.addGroupToBatch(resources, group);
    }

    @Override
    public void create() {
        super.create();

        // Shifts the whole content table down by 25 units.
        table.moveBy(0, -25);
        loadPanelBackground();
        listRenderer = new TooltipTable();
        CampaignLevelDetails campaignLevel = Game.dynamicData.getCampaignLevel(levelId).getDetails();

        {
            // Add header - gold income

            Table headerTable = Game.uiController.createTable();
            headerTable.defaults().top().left();
            headerTable.add(Game.uiController.createNormalLabel(Game.tModel.win_battle_gold_received_colon))
                    .center();
            headerTable.add(Game.uiController.createGoldLabel(campaignLevel.winGold.reveal()));

            table.top().left();
            table.defaults().top().left();
            table.add(headerTable);

            table.row().padTop(5);
        }

        {
            // Drop item

            Table tableDrop = Game.uiController.createTable();
            tableDrop.defaults().top().left();
            tableDrop.add(Game.uiController.createNormalLabel(Game.tModel.drop_colon));
            // The drop list is copied into an array for the grid, with each item cell 48 units in
            // size. An empty list shows the "nothing" label instead.
            if (dropItems.size() > 0) {
                UnitGrid listDropEquip = new UnitGrid<Equipment>(false, navigator);
                Equipment[] equipments = new Equipment[dropItems.size()];
                for (int i = 0, size = dropItems.size(); i < size; i++) {
                    equipments[i] = dropItems.get(i);
                }

                listDropEquip.setItemSize(48);
                listDropEquip.setItemsArray(assets, equipments, Toast2.createEquipSelectListener(equipments, false));
                tableDrop.add(listDropEquip);
            } else {
                tableDrop.add(Game.uiController.createNormalLabel(Game.tModel.nothing))
                        .padLeft(5);

            }
            table.add(tableDrop);
            table.row();
        }


        // Profile progress for this level, used below to hide suggestions the player already
        // completed.
        CampaignLevelUserData campaignAssessment = Game.profile.getCampaignUserData(levelId);

        {
            // Missions
            ArrayList<CampaignLevelDetails.CampaignMission> missionSuggestions = CampaignDropHelper.getAllMissions(
                    campaignLevel,
                    levelId);

            // When neither list has entries, an empty expanding cell still fills the space the
            // scroll pane would have taken.
            if (missions.size() > 0 || missionSuggestions.size() > 0) {
                table.add(Game.uiController.createNormalLabel(Game.tModel.mission_colon))
                        .padTop(5);

                table.row().padTop(5);

                Table tableMissions = Game.uiController.createTable().top();
                tableMissions.defaults().top().left();

                for (int i = 0; i < missions.size(); i++) {
                    addMissionRow(tableMissions, true, missions.get(i));
                }

                // A level mission the profile already records as done is skipped. For the others,
                // the checker decides whether the row reads as completed.
                for (int i = 0, size = missionSuggestions.size(); i < size; i++) {
                    CampaignLevelDetails.CampaignMission m = missionSuggestions.get(i);
                    ConditionChecker checker = new ConditionChecker(m, battleContext);
                    boolean alreadyCompleted = campaignAssessment.isMissionCompleted(m.mid);
                    if (!alreadyCompleted) {
                        addMissionRow(tableMissions, checker.isSatisfied(), m);
                    }
                }

                AutoScrollPane scrollMissions = Game.uiController.createFadeScrollPane(true, tableMissions);
                table.add(scrollMissions).expand().fill();
            } else {
                table.add().expand().fill();
            }
        }

        // The close button is added to focus navigation after all the row content.
        navigator.addFocusable(closeButton);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Logs the screen name every time the popup regains focus, not only on its first show.
        AnalyticsLogger.logScreen("CAMPAIGN_LEVEL_COMPLETED_DETAILS_SCENE");
    }
}
