/*
 * Shows the end-of-run popup for the endless team-versus mode. When the battle finished, it also
 * grants the reward and reports progress to the game server. The reward is read from the profile's
 * endless team-vs level data at construction, and its equipment textures are loaded in
 * getLoadProgress. create() then submits progress and builds either the full reward layout or a
 * lone continue button, depending on battleContext.finished. The ticker is advanced in updateScene
 * and drives the HTTP callback and the server-time listener, so these only fire while the scene
 * updates.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.features.endless_team_vs.EndlessTeamVsHelper;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class TeamRewardScene extends TablePopupScene {

    /**
     * 80 ms. A server time tick less than this after SessionState.endlessBattleStartTime is ignored and the reward is
     * not granted on that tick.
     */
    private static long retryIntervalMs = 80L * 1;

    /**
     * Its finished flag picks the layout, the loaded resources and whether a reward is granted.
     */
    private final BattleContext battleContext;
    private final DynamicIndex.Reward rewardModel;
    private Actor continueButton;

    private ResourceBag equipmentResources;
    /**
     * The HTTP and time-sync callbacks run on this executor, which only advances through
     * updateScene.
     */
    private TaskExecutor ticker;
    private EndlessTeamVSUserData userData;

    public TeamRewardScene(BattleContext battleContext) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.90f, false);
        this.battleContext = battleContext;

        userData = Game.profile.endlessTeamVsUserData;
        // A missing reward becomes an empty RewardText, so rewardModel is never built from null
        // and every currency reads as zero.
        userData.LevelData.checkHashReward();
        RewardText rewardText = userData.LevelData.Reward;

        if (rewardText == null) {
            rewardText = new RewardText();
        }

        rewardModel = new DynamicIndex.Reward(rewardText);

        ticker = new TaskExecutor();
    }

    /**
     * This layout is used when the battle did not finish: no background, just a continue button
     * pinned 100 units above the bottom.
     */
    private void buildContinueOnly() {
        table.setBackground((Drawable) null);

        continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {

            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // handleBack() pushes EndlessTeamVsMenuScene, so pressing continue opens the menu.
                // Its return value is ignored here.
                handleBack();
            }
        });

        navigator.addFocusable(continueButton);

        table.add(continueButton).expand().padBottom(100).bottom();
    }

    private void buildRewardLayout() {

        // Each non-zero amount adds one label. For example, gold=50, gems=0 and tickets=2 give a
        // gold label, then a ticket label 20 units to its left-spaced side, with no diamond label.
        int gold = rewardModel.gold.reveal();
        int gems = rewardModel.gems.reveal();
        int tickets = rewardModel.tickets.reveal();
        Table reward = null;
        // The currency row exists only when gold, gems or tickets is non-zero.
        if ((gold != 0) || (gems != 0) || (tickets != 0)) {
            reward = Game.uiController.createTable();

            if (gold != 0) {
                reward.add(Game.uiController.createGoldLabel(gold));
            }

            if (gems != 0) {
                reward.add(Game.uiController.createDiamondLabel(gems)).spaceLeft(20);
            }
            if (tickets != 0) {
                reward.add(Game.uiController.createTicketLabel(tickets)).spaceLeft(20);
            }
        }

        final DefaultsTable menuTable = new DefaultsTable();
        menuTable.setDefaultSpace(40f);

        final Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {

            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                handleBack();
            }
        });

        navigator.addFocusable(continueButton);

        // The button is also stored in the field so that create() can give it focus.
        this.continueButton = continueButton;
        menuTable.add(continueButton);

        menuTable.pack();

        // The info panel stacks the reward title, the optional currency row and a four-column
        // equipment grid.
        Table infoPanel = Game.uiController.createTable();
        infoPanel.top().padTop(10f);
        infoPanel.add(Game.uiController.createLargeLabel(Game.tModel.reward));
        infoPanel.row().spaceTop(10f);

        if (reward != null) {
            infoPanel.add(reward);
            infoPanel.row().spaceTop(10f);
        }

        UnitGrid unitGrid = new UnitGrid<>(false);
        unitGrid.setColumns(4);

        String[] equipmentArray = rewardModel.equipments;
        if (equipmentArray != null) {
            DynamicIndex.Equipment[] models = GameDataUtils.toItemArray(equipmentArray);
            // equipmentResources was loaded in getLoadProgress from the same equipment list, so the item
            // textures are ready here.
            unitGrid.setItemsArray(equipmentResources, models, Toast2.createEquipSelectListener(models, false));

        }
        infoPanel.add(unitGrid);


        Table layout = Game.uiController.createTable();
        layout.setFillParent(true);

        layout.row().spaceTop(5f);
        // The scroll pane is padded 130 left and right and 195 from the top, with the buttons 65
        // above the bottom.
        layout.add(Game.uiController.createFadeScrollPane(true, infoPanel)).expand().fill().padLeft(130).padTop(195).padRight(130);

        layout.row().spaceTop(5f);
        layout.add(menuTable).padBottom(65);

        table.addActor(layout);
    }

    private void checkAndSubmitProgress() {
        // Nothing is granted or sent unless the battle finished.
        if (battleContext.finished) {
            userData.LevelData.checkHashReward();
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Rewards are granted locally before progress advances, and the value sent to
                    // the server is read after advanceProgress() has run. The server response is
                    // only logged.
                    RewardUtils.grantRewards(rewardModel, "endless_team_vs");
                    EndlessTeamVsHelper.advanceProgress();
                    GameServerApi.updateProgress(userData.GetCurrentProgress(), false, new HttpCallback(ticker) {
                        @Override
                        protected void execute() {
                            if (success && (responseCode == 200)) {
                                AppLog.debug(body);
                            } else {
                                AppLog.debug(Game.tModel.can_not_connect_to_server);
                            }
                        }
                    });
                }
            };
            // Progress is read before the runnable runs, so the threshold test uses the value from
            // before this reward.
            int currentLevel = userData.GetCurrentProgress();
            // From progress 10 on, the server time is checked before the reward is granted
            if (currentLevel < 10) {
                runnable.run();
            } else
                GameServerApi.syncServerTime(ticker, new TimeListener() {
                    @Override
                    public void onTick(long timeForce) {
                        // Elapsed time is measured from the battle start. For example, with a
                        // start of 1000 a tick at 1050 gives 50, which is under 80 and is skipped,
                        // while a tick at 1100 gives 100 and runs the grant.
                        if ((timeForce - Game.SessionState.endlessBattleStartTime) < retryIntervalMs) {
                            return;
                        }
                        runnable.run();
                    }

                    @Override
                    public void onFinish() {
                        // If no tick passes the check before syncing ends, only a toast is shown,
                        // and neither the reward nor progress is submitted from here.
                        Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    }
                });
        }
    }

    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            final PointerGroup p = new PointerGroup();
            // Equipment textures are collected only for a finished battle. Otherwise the group
            // stays empty, but a batch is still created, so later update() and dispose() calls
            // have an object to work on.
            if (battleContext.finished) {
                String[] list = rewardModel.equipments;
                if (list != null) {
                    ResourceCollector.addItemArrayResources(p, GameDataUtils.toItemArray(list));
                }
            }
            equipmentResources = Game.sharedResources.batchOf(p);
        }
        // Called every frame until loading completes. equipmentResources is created only on the first
        // call.
        equipmentResources.update();
        return equipmentResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Merge resources
        final ResourceBag baseResources = super.getResources();
        final PointerGroup p = new PointerGroup();
        {
            // The remove-ads images are always included. The win screen and buy images are added
            // only for a finished battle, which matches create(), where campaignWinScreen is
            // loaded only in that case.
            p.addPointers(Game.services.commonRemoveAdsUp, Game.services.commonRemoveAdsDown);
            if (battleContext.finished) {
                p.addPointer(Game.services.campaignWinScreen);
                p.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown);
            }
        }
        return Game.resources.addGroupToBatch(baseResources, p);
    }

    @Override
    public void updateScene(final float deltaTime) {
        super.updateScene(deltaTime);
        // Advancing the ticker each frame is what lets the server callbacks and time ticks run.
        ticker.update(deltaTime);
    }

    @Override
    public void create() {
        super.create();
        // Progress is submitted before the layout is built, and continueButton is set by whichever
        // builder runs, so focusActor always has a target.
        checkAndSubmitProgress();

        if (battleContext.finished) {
            final Drawable background = new TextureRegionDrawable(bagReader.load(Game.services.campaignWinScreen, TextureRegion.class));
            table.setBackground(background);
        }

        if (battleContext.finished) {
            buildRewardLayout();
        } else {
            buildContinueOnly();
        }
        navigator.focusActor(continueButton);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress(true) ran, since that is where equipmentResources is created.
        equipmentResources.dispose();
        ticker.dispose();
        // Sound is restored from the config because onFocusGained turns it off for a finished
        // battle.
        Game.audio.setSoundEnabled(Game.config.enableSound);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Sound is disabled only after a finished battle, while music is stopped in every case.
        if (battleContext.finished) {
            Game.audio.setSoundEnabled(false);
        } else {
            Game.audio.stopMusic();
        }
        Game.audio.stopMusic();
    }

    @Override
    public boolean handleBack() {
        // Always consumes the back action by opening the endless team-vs menu. The continue
        // buttons use the same path.
        Game.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
        return true;
    }

    @Override
    public boolean dimsScenesBelow() {
        // Scenes beneath this popup are not dimmed.
        return false;
    }
}
