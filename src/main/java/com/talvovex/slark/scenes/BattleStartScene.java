/*
 * Shows a popup that starts a boss battle: a 3×2 grid of the required heroes and, beside it, the
 * boss's first hero with its icon, name and level above a Start button. Loading runs in two
 * stages: the constructor queues the level data, and the first getLoadProgress(true) call reads
 * the boss from it, frees that bag and queues the hero icons. That call must come before create(),
 * because buildContent and launchBattle both read boss. Start first reports the battle to the game
 * server, and only a zero error code from the server opens ServerBossScene with the owned heroes.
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
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DummyBossConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.LBInformBattleHttp;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class BattleStartScene extends TablePopupScene {

    /**
     * Holds the level data until the first getLoadProgress(true), then the hero icons;
     * HeroTeamGrid and the boss icon slot share this bag, and the grid adds more icons to it on
     * each refresh.
     */
    private ResourceBag loadedResources;
    private HeroTeamGrid teamGrid;
    private DummyBossConfig stageData;
    private DynamicIndex.BossLevel stageInfo;
    /**
     * Stays null until getLoadProgress(true) reads it from the level-data bag.
     */
    private DynamicIndex.CampaignLevelInGame boss;
    /**
     * Flipped by the auto button and passed to setSkipIntro when the battle scene is pushed.
     */
    private boolean autoPlay = false;
    
    public BattleStartScene() {
        super(
                GameConfig.scaledWidth * 0.85f,
                GameConfig.scaledHeight * 0.75f
        );

        // loadedResources starts as a bag holding only the level data. getLoadProgress replaces it once
        // the boss is known.
        stageData = Game.dynamicData.legendBattle;
        // The boss level is looked up by the lid in the legend-battle config, and its
        // ingameDetails pointer is the only thing loaded at first.
        stageInfo = Game.dynamicData.getBossLevel(stageData.bossLevelLid);
        loadedResources = Game.sharedResources.batchOfPointers(stageInfo.ingameDetails);
    }

    /**
     * Hero grid on the left; boss name, icon and level with the start
     * button below them on the right.
     */
    private Table buildContent() {
        Table panel = Game.uiController.createTable();

        // Border insets of 50 on each side keep the corners unstretched; the grid and the boss
        // info panel share this one drawable.
        NinePatchDrawable bg = new NinePatchDrawable(
                new NinePatch(sceneResources.getResourceTyped(Game.services.battlePanelBackground, TextureRegion.class),
                        50, 50, 50, 50));

        // HERO GRID
        this.teamGrid = new HeroTeamGrid(loadedResources);
        teamGrid.setBackground(bg);
        teamGrid.pad(20);
        // Left column of the panel; the right column is added at the end of this method.
        panel.add(teamGrid).expandX().fill().top().space(10);

        // START BUTTON
        final Actor startBtn = Game.uiController.createTextButtonLarge("Start");
        startBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                requestBattleStart();
            }
        });
        navigator.addFocusable(startBtn);
        // Focused first, so keyboard or controller navigation starts on Start.
        navigator.focusActor(startBtn);

        // AUTO BUTTON, NAME, AND ICON
        Table heroInfoTable = Game.uiController.createTable();
        // Takes the first entry of boss.heroes, so the boss level must list at least one hero.
        DynamicIndex.CommonEntry entry = Game.dynamicData.getEntry(boss.heroes[0].hero);
        SlotCell icon = new SlotCell<>(null, 0);
        icon.setResourceManager(loadedResources);
        icon.setUnit(entry);
        
        Label nameLabel = Game.uiController.createNormalLabel(entry.name);
        // The level text is built from the fixed value 100, not from the stage data.
        Label levelLabel = Game.uiController.createNormalLabel(Game.tModel.level_btmp(100));
        final Button autoButton = Game.uiController.createButtonMain();
        autoButton.setChecked(autoPlay);
        autoButton.addListener(new ChangeListener() {
          @Override
          public void changed(ChangeEvent event, Actor actor) {
            // Each change event inverts the flag; the button's checked state is seeded from it
            // once, above.
            autoPlay = !autoPlay;
          }
        });

        navigator.addFocusable(autoButton);

        heroInfoTable.add(nameLabel).row();
        heroInfoTable.add(icon).size(128).space(10).row();
        heroInfoTable.add(levelLabel).row();
        heroInfoTable.setBackground(bg);

        Table rightPanel = Game.uiController.createTable();
        rightPanel.add(heroInfoTable).expand().fill().space(10).row();
        rightPanel.add(startBtn).height(70).expandX().fill();

        panel.add(rightPanel).expand().fill();

        return panel;
    }

    private String[] getAvailableHeroes() {
        // Copies the profile's required-hero list so the removals below leave the profile's list
        // unchanged.
        ArrayList<String> heroids = new ArrayList<String>(
                Game.profile.lbUserData.GetRequiredHeroes());
        // Walks backwards so that removing index i never moves an element that has not been
        // checked yet; e.g. [a, b, c] with b not owned becomes [a, c].
        for (int i = heroids.size() - 1; i >= 0; --i) {
            if (!RewardUtils.hasHeroMatch(heroids.get(i), true)) {
                heroids.remove(i);
            }
        }
        return heroids.toArray(new String[0]);
    }

    private boolean allRequiredHeroesOwned() {
        ArrayList<String> heroids = Game.profile.lbUserData.GetRequiredHeroes();
        int size = heroids.size();
        for (int i = 0; i < size; ++i) {
            if (!RewardUtils.hasHeroMatch(heroids.get(i), true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the battle start to the game server; the battle opens only when the reply is HTTP
     * 200 and parses with errorcode 0.
     */
    private void requestBattleStart() {
        GameServerApi.informBattle(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // A transport failure or any non-200 status shows the connect-error toast and
                // stops there.
                if (success && responseCode == 200) {
                    try {
                        LBInformBattleHttp result = GameServerApi.parseJson(
                                LBInformBattleHttp.class, body);

                        if (result.errorcode == 0) {
                            // success
                            Game.SessionState.endlessRound = result.battle_id;
                            Game.profile.lbUserData.startBattle(result.current_time_in_milis);
                            launchBattle();
                        } else {
                            AppLog.info(body);
                            // failed
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                    } catch (Exception e) {
                        // A body that cannot be parsed, or any exception from the steps above,
                        // ends here with a toast.
                        Toast2.showToast("error parsing result from server");
                    }
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                }
            }
        });
    }
    
    private void launchBattle() {
    	// Only required heroes the player owns go into the battle; unowned ones are left out.
    	String[] heroIds = getAvailableHeroes();
    	
    	// If the player owns none of the required heroes, a toast is shown and no scene is pushed.
    	if (heroIds.length <= 0) {
    		Toast2.showToast("You don't have any of the required heroes.");
    		return;
    	}

    	Side myTeamSide = Side.Left;
    	UpgradeData initialUpgradeData = Game.profile.upgradeData;
        
        // The boss is packed into the same server-boss structures that a server-run boss uses, so
        // ServerBossScene can run this local fight.
        ServerBossHttp.ServerBossInGameDetailsHttp bossDetails = BossChallengeScene.createBossDetails(boss);
        ServerBossStatusHttp initialBossStatus = new ServerBossStatusHttp();
        ServerBossHttp serverBoss = new ServerBossHttp();
        serverBoss.in_game_details = bossDetails;
        // The battle starts from a fixed health value, with zero elapsed time and zero damage.
        initialBossStatus.health = 80000000000L;
        initialBossStatus.current_time = 0L;
        initialBossStatus.damaged = 0L;

        // The player's team is always the left side and uses the profile's current upgrades;
        // autoPlay set to true skips the intro.
        Game.sceneManager.pushScene(
            new ServerBossScene(
                stageInfo.lid, myTeamSide,
                heroIds, initialUpgradeData, serverBoss, initialBossStatus
            ).setSkipIntro(autoPlay)
        );
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        // On the first call this blocks until the level data is loaded, reads the boss, and then
        // points loadedResources at a new bag of hero icons. The level-data bag is released here, and
        // the icon bag in dispose.
        if (firstTime) {
            loadedResources.waitUntilLoaded();
            boss = loadedResources.getResourceTyped(stageInfo.ingameDetails, DynamicIndex.CampaignLevelInGame.class);
            PointerGroup pointerGroup = new PointerGroup();
            ResourceCollector.addHeroIconResources(pointerGroup, boss);
            // The old bag is kept in a local so it can be freed after the field is replaced; boss
            // was read from it first, so the order matters.
            ResourceBag levelBag = loadedResources;
            this.loadedResources = Game.sharedResources.batchOf(pointerGroup);
            levelBag.dispose();
        }
        // Each call advances loading; the return value is the fraction loaded.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the panel background and popup asset to the base scene's batch; buildContent reads
        // the background from sceneResources.
        ResourceBag resources = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointer(Game.services.battlePanelBackground);
        pointerGroup.addPointer(Game.services.bossPopupAsset);
        return Game.resources.addGroupToBatch(resources, pointerGroup);
    }

    @Override
    public void create() {
        super.create();

        // Runs before buildContent, so the grid is built after the team sync.
        Game.profile.dummyUserData.syncTeamHeroesWithProfile();

        // Moves the popup's table 25 units down.
        this.table.moveBy(0, -25);

        this.table.add(buildContent()).expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the icon bag; the level-data bag was already freed in getLoadProgress.
        this.loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Each time the popup regains focus, the grid reloads icons and redraws its slots.
        teamGrid.refresh();
    }

    /**
     * A 3×2 grid of hero slots with name labels, filled from the required-hero list and drawing
     * its icons into the shared bag it is given.
     */
    public static class HeroTeamGrid extends Table {

        // Constructor arguments
        private ResourceBag resources;

        // Size {3 x, 2 y}
        private final int slotCount = 6;
        /**
         * heroSlots and nameLabels are parallel arrays indexed by slot; both are filled by
         * buildSlot.
         */
        private SlotCell<DynamicIndex.Hero>[] heroSlots;
        private ArrayList<String> heroIds;
        private Label[] nameLabels;

        public HeroTeamGrid(ResourceBag resources) {
            this.resources = resources;
            this.heroSlots = new SlotCell[slotCount];
            // The list is read once here, so refresh() never picks up changes to the required
            // heroes.
            this.heroIds = Game.profile.lbUserData.GetRequiredHeroes(false);
            this.nameLabels = new Label[slotCount];
            buildGrid();
        }

        private Table buildSlot(int idx) {
            Table panel = Game.uiController.createTable();

            heroSlots[idx] = new SlotCell<DynamicIndex.Hero>(null, 0);
            nameLabels[idx] = Game.uiController.createEmptyLabel();
            panel.add(nameLabels[idx]).row();
            panel.add(heroSlots[idx]).size(96).space(10);
            heroSlots[idx].setResourceManager(resources);
            return panel;
        }

        /**
         * Queues the icon of every known required hero into the shared bag, then blocks until the
         * icons are loaded so setUnit can draw them.
         */
        private void updateSlots() {
            for (int i = 0; i < heroIds.size(); ++i) {
                DynamicIndex.CommonEntry heroData = Game.dynamicData.getEntry(heroIds.get(i));
                if (heroData != null) {
                    Game.sharedResources.addPointerToBatch(resources, heroData.icon);
                }
            }
            resources.waitUntilLoaded();
        }

        private void buildGrid() {
            for (int i = 0; i < slotCount; ++i) {
                add(buildSlot(i)).size(96).expand();
                // Ends a row after slots 2 and 5, which gives two rows of three.
                if ((i + 1) % 3 == 0) row();
            }
        }

        public void refresh() {
            updateSlots();
            for (int i = 0; i < slotCount; ++i) {
                // Slots past the end of the list are emptied; ids past the sixth are never shown.
                if (i < heroIds.size()) {
                    DynamicIndex.CommonEntry heroData = Game.dynamicData.getEntry(heroIds.get(i));
                    if (heroData != null) {
                        SlotCell slot =
                                heroSlots[i];
                        slot.setUnit(heroData);
                        nameLabels[i].setText(heroData.name);
                    }
                    // Heroes the player does not own are drawn at half brightness and half alpha.
                    if (heroData != null && !RewardUtils.hasHeroMatch(heroData.lid, true)) {
                        heroSlots[i].getContent().setColor(0.5f, 0.5f, 0.5f, 0.5f);
                    }
                } else {
                    heroSlots[i].setUnit(null);
                    nameLabels[i].setText("");
                }
            }
        }
    }
}
