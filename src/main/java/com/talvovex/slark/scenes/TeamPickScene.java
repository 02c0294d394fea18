/*
 * Sets up a practice boss fight: a popup with six team slots, a panel describing the stage's first
 * hero, and a Start button that launches PartyBattleScene. The stage comes from the dummyBoss
 * entry in dynamic data. The team is the profile's dummyUserData.dummyTeam list, which
 * TeamSlotsPanel edits through manageTeam and redraws on refresh. Loading has two phases: the
 * constructor requests the stage's in-game details, and the first getLoadProgress call reads them,
 * then requests the hero icons they name. create needs that first call to have run, since
 * buildLayout reads heroDefinition.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.DummyUserData;
import com.talvovex.slark.dynamic.DummyBossConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

/**
 * 队伍选择场景，最多选择6个英雄上阵
 */
public class TeamPickScene extends TablePopupScene {

    private DummyBossConfig sceneData;
    private DynamicIndex.BossLevel stageInfo;
    /**
     * Stage data read from the first loaded bag; it is null until the first getLoadProgress call.
     */
    private DynamicIndex.CampaignLevelInGame heroDefinition;
    /**
     * Starts as the bag of stage in-game details. After the first getLoadProgress call it becomes
     * the bag of hero icons, to which TeamSlotsPanel adds the icons of team heroes.
     */
    private ResourceBag sceneResources;
    /**
     * Keeps the stage-details bag after sceneResources is swapped, so dispose can release both.
     */
    private ResourceBag stageResources;
    private TeamSlotsPanel teamPanel;
    /**
     * Kept in step with the toggle button and passed to setSkipIntro when the battle starts.
     */
    private boolean hardMode = false;

    public TeamPickScene() {
        super(GameConfig.scaledWidth * 0.85f, GameConfig.scaledHeight * 0.75f);

        DynamicIndex dynamicIndex = Game.dynamicData;
        this.sceneData = dynamicIndex.dummyBoss;
        this.stageInfo = dynamicIndex.getBossLevel(sceneData.bossLevelLid);
        sceneResources = Game.sharedResources.batchOfPointers(stageInfo.ingameDetails);
    }

    private Table buildLayout() {
        final Table rootTable = Game.uiController.createTable();

        NinePatchDrawable panelBackground = new NinePatchDrawable(
                new NinePatch(bagReader.getResourceTyped(Game.services.panelNinePatch, TextureRegion.class), 50, 50, 50, 50));

        // The panel shares sceneResources, which by now is the icon bag, and the scene's
        // navigator, so its slots join focus navigation.
        teamPanel = new TeamSlotsPanel(sceneResources, navigator);
        teamPanel.setBackground(panelBackground);
        teamPanel.pad(20);
        rootTable.add(teamPanel).expandX().fill().top().space(10);

        final Actor startButton = Game.uiController.createTextButton("Start");
        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startBattle();
            }
        });
        navigator.addFocusable(startButton);
        // Start receives the initial focus.
        navigator.focusActor(startButton);

        Table descTable = Game.uiController.createTable();
        // The description panel shows heroes[0] of the stage's in-game details, with 100 passed as
        // the level value.
        DynamicIndex.CommonEntry champion0Def = Game.dynamicData.getEntry(heroDefinition.heroes[0].hero);
        final SlotCell unitSlot = new SlotCell<DynamicIndex.Hero>(null, 0);
        unitSlot.setResourceManager(sceneResources);
        unitSlot.setUnit(champion0Def);

        Label tHeroName = Game.uiController.createNormalLabel(champion0Def.name);

        Label tLevelValue = Game.uiController.createNormalLabel(Game.tModel.level_btmp(100));


        final Button hardModeButton = Game.uiController.createToggleButton();
        hardModeButton.setChecked(hardMode);
        hardModeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Flips the flag on each change instead of reading isChecked; the two stay matched
                // because the button was initialised from hardMode.
                hardMode = !hardMode;
            }
        });
        navigator.addFocusable(hardModeButton);
        descTable.add(tHeroName).row();
        descTable.add(unitSlot).size(128).space(10).row();
        descTable.add(tLevelValue).row();


        descTable.setBackground(panelBackground);
        Table rightTable = Game.uiController.createTable();
        rightTable.add(descTable).expand().fill().space(10).row();
        rightTable.add(startButton).height(70).expandX().fill();

        rootTable.add(rightTable).expand().fill();
        return rootTable;
    }

    // ============ Private ============

    private void startBattle() {

        DummyUserData dummyUserData = Game.profile.dummyUserData;

        // An empty team shows a toast asking for at least one hero and does not start.
        if (dummyUserData.dummyTeam.size() <= 0) {
            Toast2.showToast(Game.tModel.please_select_num_heroes(1));
            return;
        }

        Side side = Side.Left;
        BattleUtils.buildPickData();
        UpgradeData upgradeData = Game.profile.upgradeData;
        // Boss data is built anew on each start. The details come from
        // BossChallengeScene.createBossDetails, and the status has a fixed starting health with
        // zero time and zero damage. The health literal needs the long suffix because it exceeds
        // the int range.
        ServerBossHttp.ServerBossInGameDetailsHttp bossDetailsHttp = BossChallengeScene.createBossDetails(heroDefinition);
        ServerBossStatusHttp bossStatusHttp = new ServerBossStatusHttp();
        ServerBossHttp bossHttp = new ServerBossHttp();
        bossHttp.in_game_details = bossDetailsHttp;
        bossStatusHttp.health = 80000000000l;
        bossStatusHttp.current_time = 0;
        bossStatusHttp.damaged = 0;
        // The team list is copied into an array for PartyBattleScene, and hardMode decides whether
        // the intro is skipped.
        Game.sceneManager.gotoScene((new PartyBattleScene(stageInfo.lid, side, dummyUserData.dummyTeam.toArray(new String[0]), upgradeData, bossHttp, bossStatusHttp)).setSkipIntro(hardMode));
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        // The first call blocks until the stage details load and reads heroDefinition from them.
        // It then collects the icon pointers that heroDefinition names and swaps sceneResources to
        // a new bag of those icons. Later calls only update that bag and report its progress.
        if (firstTime) {
            sceneResources.waitUntilLoaded();
            heroDefinition = sceneResources.getResourceTyped(stageInfo.ingameDetails, DynamicIndex.CampaignLevelInGame.class);

            PointerGroup pgp = new PointerGroup();
            ResourceCollector.addHeroIconResources(pgp, heroDefinition);
            // After this, sceneResources holds the icon group, and dispose releases that group
            // together with the stage data batch.
            stageResources = sceneResources;
            sceneResources = Game.sharedResources.batchOf(pgp);
        }
        sceneResources.update();
        return sceneResources.getProgress();
    }

    /**
     * Builds solo PickData from the profile's dummy solo hero lid and solo equipment list, with an
     * empty third array and null as the last argument.
     */
    public static PickData createPickData() {
        DummyUserData dummyUserData = Game.profile.dummyUserData;
        String dummySelectedHeroLid = dummyUserData.dummySoloHeroLid;
        String[] dummySelectedEquipments = dummyUserData.soloEquipmentsList.toArray(new String[0]);
        return new PickData(dummySelectedHeroLid, dummySelectedEquipments, new String[0], null);
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag baseResources = super.getResources();
        PointerGroup mgp = new PointerGroup();
        // buildLayout reads panelNinePatch through bagReader, so it must be listed here to be
        // loaded.
        mgp.addPointer(Game.services.panelNinePatch);
        mgp.addPointer(Game.services.teamPickTexture);
        return Game.resources.addGroupToBatch(baseResources, mgp);
    }

    @Override
    public void create() {
        super.create();
        DummyUserData dummyUserData = Game.profile.dummyUserData;

        // Synchronises the dummy team with the profile before the panel that reads it is built.
        dummyUserData.syncTeamHeroesWithProfile();

        table.moveBy(0, -25);

        final Table tablePanel = buildLayout();


        table.add(tablePanel).expand().fill();

    }

    @Override
    public void dispose() {
        super.dispose();
        sceneResources.dispose();
        // stageResources stays null unless getLoadProgress has run with firstTime true, hence the
        // check.
        if (stageResources != null) {
            stageResources.dispose();
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Redraws the slots whenever the scene regains focus, which includes returning from a hero
        // selection.
        teamPanel.refresh();
    }

    /**
     * Six clickable hero slots, three to a row, each with a name label above it. team is the
     * profile's dummyTeam list as referenced when the panel is built, and refresh redraws the
     * slots from it.
     */
    public static class TeamSlotsPanel extends Table {

        private final int slotCount = 6;
        private SlotCell<DynamicIndex.Hero>[] heroSlots;
        private Label[] slotLabels;
        private ArrayList<String> team = Game.profile.dummyUserData.dummyTeam;
        private ResourceBag resources;
        private FocusNavigator navigator;

        public TeamSlotsPanel(ResourceBag resources, FocusNavigator navigator) {
            this.resources = resources;
            heroSlots = new SlotCell[slotCount];
            slotLabels = new Label[slotCount];
            this.navigator = navigator;
            buildSlots();
        }

        // ------------------- Private ----------------

        private Table createSlot(final int index) {
            Table table = Game.uiController.createTable();

            final SlotCell<DynamicIndex.Hero> slot = new SlotCell<DynamicIndex.Hero>(null, 0);
            heroSlots[index] = slot;

            Label tHeroName = Game.uiController.createEmptyLabel();
            slotLabels[index] = tHeroName;
            table.add(tHeroName).row();
            table.add(slot).size(96f).space(10);

            slot.setResourceManager(resources);

            // Clicking passes the team list to HeroSelectScene2 through setAllowedHeroes, enables
            // setIncludeAll, and preselects the slot's hero if it has one. The result goes to
            // manageTeam together with the slot's previous lid, or null for an empty slot, and
            // then the panel is redrawn.
            slot.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final DynamicIndex.Hero hero = slot.getUnit();

                    HeroSelectScene2 scene = new HeroSelectScene2(false, false, true, false);
                    scene.setIncludeAll(true);
                    scene.setAllowedHeroes(team);
                    if (hero != null) {
                        scene.setSelectedHero(hero.lid);
                    }
                    Game.sceneManager.pushResultScene(scene, new Listener2<String>() {
                        @Override
                        public void accept(Object source, String selectedHeroId) {
                            Game.profile.dummyUserData.manageTeam(selectedHeroId, hero != null ? hero.lid : null);
                            TeamSlotsPanel.this.refresh();
                        }
                    });

                }
            });

            navigator.addFocusable(slot);
            return table;
        }

        private void loadTeamHeroes() {
            // Adds the icon of each team hero that has a dynamic-data entry to the shared bag. It
            // then blocks until the icons load, so refresh can draw them straight away.
            for (int i = 0; i < team.size(); i++) {
                DynamicIndex.CommonEntry heroDef = Game.dynamicData.getEntry(team.get(i));
                if (heroDef != null) {
                    Game.sharedResources.addPointerToBatch(resources, heroDef.icon);
                }
            }
            resources.waitUntilLoaded();
        }

        private void buildSlots() {
            for (int i = 0; i < slotCount; i++) {
                add(createSlot(i)).size(96f).expand();
                // A new row starts after slots 2 and 5, which gives two rows of three.
                if ((i + 1) % 3 == 0) {
                    row();
                }
            }
        }

        // ---------------- Public ------------------

        public void refresh() {
            loadTeamHeroes();
            for (int i = 0; i < slotCount; i++) {
                // Slots past the end of the team are cleared, and team members past the sixth are
                // not shown. A team entry without a dynamic-data entry leaves its slot as it was.
                if (i < team.size()) {
                    DynamicIndex.CommonEntry heroDef = Game.dynamicData.getEntry(team.get(i));
                    if (heroDef != null) {
                        ((SlotCell) heroSlots[i]).setUnit(heroDef);
                        slotLabels[i].setText(heroDef.name);
                    }
                } else {
                    heroSlots[i].setUnit(null);
                    slotLabels[i].setText("");
                }
            }
        }
    }
}
