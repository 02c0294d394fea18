/*
 * Shows the result popup after a server boss fight. It branches everywhere on
 * battleState.finished. For a finished fight, getLoadProgress(true) preloads the last-hit reward
 * items, and create grants that reward, shows it over the win background, and then schedules
 * RewardEffectScene for any entries it returns. Otherwise it shows only a continue button. Both
 * continue buttons and the back key go through handleBack to BattleArenaScene.
 * getLoadProgress(true) has to run before create, because initLastHitReward builds its display
 * from loadedResources.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.model.RandomRewardText;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;

import java.util.ArrayList;

public class ServerBossCompletedScene extends TablePopupScene {

    private Table rewardTable;
    private ResourceBag loadedResources;
    private final ServerBossHttp bossHttp;
    private final BattleContext battleState;
    /**
     * Filled by initLastHitReward. It stays empty when the fight was not finished or the grant
     * returned nothing, and then no reward effect scene is pushed.
     */
    private ArrayList<CommonEntry> rewards;
    /**
     * Starts at 0 and becomes 0.75 only when a reward scene is scheduled. getEnterDuration adds it
     * to the parent's duration.
     */
    private float transitionDelay;

    /**
     * A null outer array adds nothing. Each inner string array is converted to items, and their
     * resources are collected into the group.
     */
    private void addItemsToResources(PointerGroup pg, String[][] items) {
        if (items != null) {
            for (String[] s : items) {
                ResourceCollector.addItemArrayResources(pg, GameDataUtils.toItemArray(s));
            }
        }
    }

    private void advanceToRewards() {
        // The 0.75 second delay is stored before the push, so getEnterDuration reports the same
        // wait that the scene manager uses.
        if (rewards.size() > 0) {
            transitionDelay = 0.75f;
            Game.sceneManager.pushSceneAfter(new RewardEffectScene(rewards), transitionDelay);
        }
    }

    private void buildNoRewardLayout() {
        // The no-reward layout draws with no table background.
        table.setBackground((Drawable) null);

        Table centerTable = Game.uiController.createTable();
        // This empty 350-pixel cell pushes the button row down toward the bottom of the popup.
        centerTable.add().height(350);

        centerTable.row();

        DefaultsTable buttonTable = new DefaultsTable();
        buttonTable.setDefaultSpace(40);

        Actor clickContinue = Game.uiController.createTextButton(Game.tModel.continue_);
        clickContinue.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Continue goes through handleBack, which replaces this scene with the battle arena.
                handleBack();
            }
        });
        navigator.addFocusable(clickContinue);
        buttonTable.add(clickContinue);
        buttonTable.pack();

        centerTable.add(buttonTable).bottom();

        table.add(centerTable);
    }

    private void buildRewardLayout() {
        DefaultsTable buttonTable = new DefaultsTable();
        buttonTable.setDefaultSpace(40);

        Actor clickContinue = Game.uiController.createTextButton(Game.tModel.continue_);
        clickContinue.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(clickContinue);
        buttonTable.add(clickContinue);
        buttonTable.pack();

        Table rewardTableContainer = Game.uiController.createTable();
        rewardTableContainer.top().padTop(10);
        rewardTableContainer.add(rewardTable);

        // This overlay fills the popup. Its fixed padding places the reward table and the button
        // inside the win-screen artwork, and it is added as a child actor rather than a table
        // cell.
        Table st = Game.uiController.createTable();
        st.setFillParent(true);
        st.add(rewardTableContainer)
                .fill().expand().padLeft(130).padTop(195).padRight(130);
        st.row().spaceTop(5);
        st.add(buttonTable).padBottom(65);

        table.addActor(st);
    }

    private void initLastHitReward() {
        if (battleState.finished) {
            // The reward is built from the last-hit data that getLoadProgress used to preload item
            // resources. grantRewards gets the reward and a source tag, and the list it returns is
            // merged into rewards.
            final Reward lastHitReward = new Reward(new DynamicIndex.RandomReward(bossHttp.info.rewards.lastHit()));
            ArrayList<CommonEntry> nonRedundantRewards = RewardUtils.grantRewards(lastHitReward, "svrbosslsthit");
            RewardHelper.addNonRewardedItems(rewards, nonRedundantRewards);

            // The display draws from loadedResources, which is why the last-hit items had to be in
            // the preload group.
            RewardDisplay rd = new RewardDisplay(loadedResources, lastHitReward, navigator);
            rd.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);

            // rewardTable is set only in this branch. buildRewardLayout, which adds it, is called
            // only when finished is true as well.
            rewardTable = Game.uiController.createTable().top();
            rewardTable.add(Game.uiController.createLargeLabel(Game.tModel.your_last_hit_reward));
            rewardTable.row().spaceTop(20);
            rewardTable.add(rd);
        }

        // Analytics
        if (battleState.finished) {
            // Win or loss is logged once per scene, using the boss id.
            AnalyticsLogger.logWinServerBoss(bossHttp.id);
        } else {
            AnalyticsLogger.logLoseServerBoss(bossHttp.id);
        }
    }

    public ServerBossCompletedScene(ServerBossHttp bossHttp, BattleContext battleState) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
        this.bossHttp = bossHttp;
        this.battleState = battleState;
        this.rewards = new ArrayList<CommonEntry>();
        this.transitionDelay = 0;
    }

    @Override
    public boolean dimsScenesBelow() {
        // Only a finished fight dims the scenes underneath.
        return battleState.finished;
    }

    @Override
    public float getLoadProgress(boolean refresh) {
        if (refresh) {
            PointerGroup pg = new PointerGroup();
            if (battleState.finished) {
                // The heroes, units and equipment of the last-hit reward are preloaded. For an
                // unfinished fight the group stays empty, but a bag is still created.
                RandomRewardText lastHitReward = bossHttp.info.rewards.last_hit;
                addItemsToResources(pg, lastHitReward.heroes_list);
                addItemsToResources(pg, lastHitReward.units_list);
                addItemsToResources(pg, lastHitReward.equipments_list);
            }

            loadedResources = Game.sharedResources.batchOf(pg);
        }
        // The first call must pass refresh = true, or loadedResources is still null.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag res = super.getResources();
        PointerGroup pg = new PointerGroup();
        if (battleState.finished) {
            // The win background texture is only requested when create will use it.
            pg.addPointer(Game.services.campaignWinScreen);
        }
        return Game.resources.addGroupToBatch(res, pg);
    }

    @Override
    public float getEnterDuration() {
        // This returns the parent's duration until advanceToRewards runs. After that it is 0.75
        // seconds longer.
        return super.getEnterDuration() + transitionDelay;
    }

    @Override
    public void create() {
        super.create();
        // This must run before the layout, because buildRewardLayout adds the rewardTable created
        // here.
        initLastHitReward();

        // Background
        if (battleState.finished) {
            table.setBackground(new TextureRegionDrawable(bagReader.get(Game.services.campaignWinScreen, TextureRegion.class)));
        }

        // Layout
        if (battleState.finished) {
            buildRewardLayout();
        } else {
            buildNoRewardLayout();
        }

        // The reward scene is scheduled last, after the layout exists.
        advanceToRewards();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress(true) has already created loadedResources.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (battleState.finished) {
            // A won fight hides the left HUD panel, and a lost one restores its default rows.
            Game.hudView.leftPanel.hideElements();
        } else {
            Game.hudView.leftPanel.showDefault();
        }
        Game.audio.resumeMusic();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("SERVER_BOSS_COMPLETED_SCENE");
    }

    @Override
    public boolean handleBack() {
        // The back key replaces this scene with the battle arena.
        Game.sceneManager.gotoScene(new BattleArenaScene(true));
        return true;
    }
}
