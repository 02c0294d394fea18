/*
 * Runs a popup where the player starts, waits on and claims timed quests, and upgrades a conquer
 * level that scales quest rewards and durations. The constructor picks the current upgrade tier
 * and the active quest pool. getLoadProgress(true) must run before create, because the rows built
 * in create read the reward resources it loads. create lays out the popup, wires a server-time
 * refresh button and ends with initQuests. Quest state lives in the profile's user-data list: a
 * start time of 0 marks a waiting quest and a positive one a running quest. refreshQuestList and
 * refreshLevelInfo rebuild the rows and the upgrade bar after every start, claim, refresh or
 * upgrade.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.ConquerQuestUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Condition;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerQuest;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerQuestList;
import com.talvovex.slark.dynamic.DynamicIndex.Conquer.ConquerUpgrade;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.TimeRange;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.CountdownButton;
import com.talvovex.slark.uinew.LabelledProgressTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ConquerScene extends TablePopupScene {

    private final StringBuilder stringBuilder = new StringBuilder();

    // Data

    private final TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * Current upgrade tier. It is package-private because UpgradeAction replaces it after an
     * upgrade, so later rows, prices and durations use the new factors.
     */
    ConquerUpgrade conquerLevel;
    /**
     * Pool of the quest list chosen in the constructor. generateQuests draws from it, and
     * getLoadProgress preloads the reward resources of every quest in it.
     */
    private ConquerQuest[] quests;

    // View

    ParticleEffectPool particlePool;

    private Label levelLabel;
    private Label upgradeLabel;
    private Table questList;
    private Cell<Actor> upgradeCell;

    /**
     * These three are set by the first waiting row and the first claimable running row that get
     * built, and the tutorial in initQuests points at them. They are never reset, so later
     * rebuilds do not move them.
     */
    private Actor firstQuestRow;
    private Actor focusActor;
    private Actor firstQuestButton;

    /**
     * upgradeFactor of the chosen quest list. It weights how much of the level's rewardFactor
     * bonus applies (see getRewardMultiplier).
     */
    private float rewardMultiplier;

    // Resource

    private ResourceBag loadedResources;

    public ConquerScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.88f, true, true);

        Conquer conquerConfig = Game.dynamicData.conquer;
        // Assumes the saved level index lies within upgradeList.
        conquerLevel = conquerConfig.upgradeList[Game.profile.conquerLevelIndex];
        int n = conquerConfig.questLists.length;
        ConquerQuestList qs = null;
        // Picks the first list whose condition is unlocked. A list with no condition is kept as a
        // fallback, and a later unconditioned list replaces an earlier one until an unlocked
        // conditional list ends the scan. Example: [A no condition, B locked, C unlocked] gives C,
        // and [A no condition, B locked] gives A.
        for (int i = 0; i < n; i++) {
            ConquerQuestList candidate = conquerConfig.questLists[i];
            Condition condition  = candidate.condition;
            if (condition == null) {
                qs = candidate;
            }
            else {
                if (GameDataUtils.checkUnlockConditions(condition)) {
                    qs = candidate;
                    break;
                }
            }
        }

        // Requires at least one list to be unconditioned or unlocked; otherwise qs is still null
        // here.
        rewardMultiplier = qs.upgradeFactor;
        quests = qs.quests;
    }

    // =========================================================================

    private void applyConquerRewards(Reward reward) {
        // Rewards are granted scaled by the same multiplier the rows display, but the gem counter
        // below adds the unscaled gem value.
        ArrayList<CommonEntry> rewards = RewardUtils.grantScaledRewards(reward, getRewardMultiplier(), "conquer");
        Game.profile.receivedGemsInConquer += reward.gems.reveal();
        // Only the entries that addUniqueNonRewardedItems passes on are shown in the reward effect
        // scene, and no scene is pushed when it passes on none.
        ArrayList<CommonEntry> uniqueRewards = new ArrayList<>();
        RewardHelper.addUniqueNonRewardedItems(uniqueRewards, rewards);
        if (uniqueRewards.size() > 0) {
            RewardEffectScene scene = new RewardEffectScene(uniqueRewards);
            Game.sceneManager.pushScene(scene);
        }
        // Counts toward the claims the next level needs; refreshLevelInfo compares this total with
        // totalQuestsToFinish.
        Game.profile.totalClaimedQuestsInConquer.add(1);
    }

    // =========================================================================

    private void addConquerQuest(ConquerQuest quest) {
        Profile p = Game.profile;
        ConquerQuestUserData questData =  new ConquerQuestUserData();
        // Each new entry takes the next index from the profile counter and starts at time 0, so it
        // shows as a waiting row until the player starts it.
        questData.index = p.nextConquerQuestIndex++;
        questData.questId = quest.qid;
        questData.startTime = 0;
        p.conquerQuestUserDataList.add(questData);
    }

    private void initQuests() {
        Profile p = Game.profile;
        // On the first visit only, the list is seeded with two quests, and the low-gem picks in
        // generateQuests come first.
        if (p.conquerFirstTime) {
            p.conquerFirstTime = false;
            generateQuests(2);
        }

        refreshQuestList();
        refreshLevelInfo();

        // The claim tutorial runs only when showConquer returns true and some running row had a
        // claim button ready to focus.
        if (Tutorials.showConquer(navigator, stage, firstQuestRow, firstQuestButton)) {
            if (focusActor != null) {
                Tutorials.showConquerClaim(navigator, stage, focusActor);
            }
        }
    }

    // =========================================================================

    private void loadParticlePool() {
        particlePool = bagReader.load(Game.services.upgradeConquerEffect, ParticleEffectPool.class);
    }

    // =========================================================================

    private float getRewardMultiplier() {
        // Applies only a share of the level bonus, set by the quest list's factor. Example:
        // rewardFactor 1.5 with upgradeFactor 0.4 gives 1 + 0.5 × 0.4 = 1.2.
        return 1 + (conquerLevel.rewardFactor - 1) * rewardMultiplier;
    }

    // =========================================================================

    private Image createLevelImage(int level) {
        // Clamps the level into 1..frame count, so out-of-range levels reuse the first or last
        // frame. frame is 1-based, hence the -1 below. Example: with 4 frames, level 0 uses frame
        // 1 and level 7 uses frame 4.
        int frame = MathUtils.clamp(level, 1, Game.services.conquerBallFrames.length);
        Image image = null;
        try {
            image = new Image(bagReader.load(Game.services.conquerBallFrames[frame - 1], TextureRegion.class));
        } catch (NullPointerException e) {
            System.out.println("examplestudio ConquerScene ============================== " + e.toString());
            System.exit(0);
        }
        return image;
    }

    // =========================================================================

    private Table createRunningQuestRow(final ConquerQuest quest, final ConquerQuestUserData userData) {
        // Builds the row for a started quest: a title spanning the row, then the level image, the
        // scaled reward, and either a countdown or the claim button.
        Table row = Game.uiController.createTable();
        BaseDrawable bd = Game.uiController.createRoundedPatchDrawable();
        bd.setMinHeight(20);
        row.setBackground(bd);
        row.pad(0).top().left();
        row.add(Game.uiController.createNormalLabel(quest.name))
                .expandX().colspan(5).center();
        row.row();

        row.add(createLevelImage(quest.borderLevel))
                .left().padLeft(15);

        RewardDisplay rewardDisplay = new RewardDisplay(null, quest.reward, navigator);
        rewardDisplay.setScale(getRewardMultiplier());
        rewardDisplay.setResources(loadedResources);
        rewardDisplay.display(RewardDisplay.DisplayMode.Conquer);
        row.add(rewardDisplay).spaceLeft(10).padBottom(5);

        // Elapsed seconds since the start. The total is the configured duration scaled by the
        // level's durationFactor. Example: 600 s × 0.8 = 480 s; after 100 s the table shows 380,
        // and it shows 0 once the quest is overdue.
        long currentDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - userData.startTime);
        long totalDuration = MathUtils.round(quest.duration * conquerLevel.durationFactor);
        final LabelledProgressTable progressTable = new LabelledProgressTable("", " ", totalDuration);
        progressTable.setValue(Math.max(0, totalDuration - currentDuration));
        progressTable.applyDirection(true, false);

        final Button claimBtn = Game.uiController.createTextButton(Game.tModel.claim);
        claimBtn.setStyle(Game.uiController.getGoldButtonStyle());
        claimBtn.setChecked(true);
        Actor completeNowBtn = null;
        // Complete-now is offered only when the quest has a fast-complete price. Without one, a
        // running row shows no button until its timer ends.
        if (quest.fastCompletePrice != null) {
            completeNowBtn = new ValueButton(Game.tModel.complete_now, quest.fastCompletePrice, conquerLevel.fastCompletePriceFactor);
        }

        // Both cells are created holding the progress table and the claim button, then reassigned
        // below depending on whether time is left.
        final Cell timerCell = row.add(progressTable).expandX().right().bottom().padRight(5).padBottom(10);
        final Cell buttonCell = row.add(claimBtn).padRight(15).padBottom(10).width(150);
        // Already finished, so only claim is shown. The first such button is remembered for the
        // claim tutorial.
        if (progressTable.getValue() <= 0) {
            timerCell.setActor(null);
            buttonCell.setActor(claimBtn);
            if (focusActor == null) {
                focusActor = claimBtn;
            }
        } else {

            timerCell.setActor(progressTable);
            buttonCell.setActor(completeNowBtn);
            // When the countdown label finishes, the row swaps in the claim button without
            // rebuilding the whole list.
            progressTable.getLabel().setFinishListener(new Runnable() {
                @Override
                public void run() {
                    timerCell.setActor(null);
                    buttonCell.setActor(claimBtn);
                }
            });
        }

        final Actor completeNowBtnFinal = completeNowBtn;
        // Shared by claim and complete-now. It removes this entry from the profile, grants the
        // scaled rewards, then rebuilds the list and the level bar.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Iterator<ConquerQuestUserData> iter = Game.profile.conquerQuestUserDataList.iterator();
                while (iter.hasNext()) {
                    ConquerQuestUserData data = iter.next();
                    // Compares by identity, so only this row's entry is removed even if another
                    // entry has the same quest id.
                    if (data == userData) {
                        iter.remove();
                        break;
                    }
                }
                applyConquerRewards(quest.reward);
                refreshQuestList();
                refreshLevelInfo();
                if (Game.sessionApi.enableGameServices) {
                    // the cloud copy of the save is a sign-in service, which is not rebuilt here
                }
            }
        };

        if (completeNowBtnFinal != null) {
            completeNowBtnFinal.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushResultScene(new YesNoDialogScene(
                            Game.tModel.complete_conquer_quest_now,
                            Game.tModel.complete_conquer_quest_now_description),
                            new Listener2<Boolean>() {
                        @Override
                        public void accept(Object sender, Boolean data) {
                            if (data) {
                                // Completes only after a yes answer and only when
                                // canAffordPriceScaled accepts the price scaled by the level's
                                // fastCompletePriceFactor; otherwise nothing happens.
                                if (CostUtils.canAffordPriceScaled(quest.fastCompletePrice, conquerLevel.fastCompletePriceFactor)) {
                                    runnable.run();
                                    AnalyticsLogger.logConquerCompleteNow();
                                }
                            }
                        }
                    });
                }
            });
            navigator.addFocusable(completeNowBtnFinal);
        }

        claimBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                runnable.run();

                AnalyticsLogger.logConquerClaim();
            }
        });
        navigator.addFocusable(claimBtn);

        return row;
    }

    /**
     * Builds the row for a quest that has not started. Its button shows the scaled duration and
     * starts the timer.
     */
    private Table createWaitingQuestRow(final ConquerQuest quest, final ConquerQuestUserData userData) {
        Table row = Game.uiController.createTable();
        BaseDrawable bd = Game.uiController.createRoundedPatchDrawable();
        bd.setMinHeight(20);
        row.setBackground(bd);
        row.pad(0).top().left();
        row.add(Game.uiController.createNormalLabel(quest.name)).colspan(5).expandX().center();
        row.row();

        row.add(createLevelImage(quest.borderLevel)).left().padLeft(15);

        RewardDisplay rewardDisplay = new RewardDisplay(null, quest.reward, navigator);
        rewardDisplay.setScale(getRewardMultiplier());
        rewardDisplay.setResources(loadedResources);
        rewardDisplay.display(RewardDisplay.DisplayMode.Conquer);
        row.add(rewardDisplay).spaceLeft(10);

        String timeRequiredText = Game.tModel.conquer_in_tmp(Toast2.formatDuration(stringBuilder, MathUtils.round(quest.duration * conquerLevel.durationFactor)));
        Button waitBtn = Game.uiController.createTextButton(timeRequiredText);
        // An empty expanding cell pushes the wait button to the right edge.
        row.add().expandX();
        row.add(waitBtn).padBottom(10).padRight(15).width(150);

        waitBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Starts are capped at the base concurrent limit plus the level's bonus.
                // countStartedQuests counts every entry with a positive start time, including
                // finished but unclaimed ones. Example: a limit of 2 plus a bonus of 1 allows a
                // third start and refuses a fourth with a toast.
                int n = countStartedQuests();
                int m = Game.dynamicData.conquer.maxConcurrentQuests + conquerLevel.incMaxConcurrentQuests;
                if (n < m) {
                    // A positive start time turns this entry into a running row in the rebuild
                    // below.
                    userData.startTime = System.currentTimeMillis();
                    AnalyticsLogger.logConquerStart();
                }
                else {
                    Toast2.showFormattedToast(Game.tModel.can_do_max_quest_btmp(m));
                }
                refreshQuestList();
            }
        });
        navigator.addFocusable(waitBtn);

        // Only the first waiting row built is recorded for the conquer tutorial.
        if (firstQuestRow == null) {
            firstQuestRow = row;
            firstQuestButton = waitBtn;
        }

        return row;
    }

    private int countStartedQuests() {
        Profile p = Game.profile;
        int ret = 0;
        for (int i = 0, n = p.conquerQuestUserDataList.size(); i < n; i++) {
            ConquerQuestUserData elem = p.conquerQuestUserDataList.get(i);
            if(elem.startTime > 0) {
                ret ++;
            }
        }
        return ret;
    }

    // =========================================================================

    final void refreshLevelInfo() {
        // Rebuilds the level header and the upgrade bar. It is package-private so UpgradeAction
        // can call it after raising the level.
        Profile profile = Game.profile;
        Conquer conquerConfig = Game.dynamicData.conquer;
        // The displayed level is 1-based.
        levelLabel.setText(Game.tModel.conquer_level_btmp(profile.conquerLevelIndex + 1));
        // The upgrade bar appears only while a higher tier exists.
        if (profile.conquerLevelIndex < conquerConfig.upgradeList.length - 1) {
            float totalQuestClaimed = profile.totalClaimedQuestsInConquer.reveal();
            // Claim progress toward the current tier's goal, which can go past 1. Example: 6
            // claims of 10 needed gives 0.6.
            float ratio = (totalQuestClaimed * 1.0f) / conquerLevel.totalQuestsToFinish.reveal();
            ConquerUpgrade upgrade = conquerConfig.upgradeList[profile.conquerLevelIndex + 1];

            Label progress = Game.uiController.createNormalLabel(Game.tModel.progress_btmp(
                    profile.totalClaimedQuestsInConquer.reveal(),
                    conquerLevel.totalQuestsToFinish.reveal()));

            Actor upgradeBtn;
            // Once the goal is met this is a plain button. Otherwise the ValueButton gets the next
            // tier's price with factor 1 - ratio, which is 0.4 at ratio 0.6.
            if (ratio >= 1) {
                upgradeBtn = Game.uiController.createTextButton(Game.tModel.upgrade);
            }
            else {
                PriceData price = upgrade.price;
                upgradeBtn = new ValueButton(Game.tModel.upgrade, price, 1 - ratio, ValueButton.LayoutMode.Upgrade);
            }

            Table migTable = Game.uiController.createTable();
            migTable
                    .add(upgradeBtn).spaceLeft(10);
            migTable.add(progress).expandX();

            // The ratio is fixed when the bar is built. The claim runnable rebuilds the bar after
            // each claim, so the listener sees current progress.
            upgradeBtn.addListener(new UpgradeListener(this, upgrade, profile, ratio));
            navigator.addFocusable(upgradeBtn);
            upgradeCell.setActor(migTable);
            // The shown percentage is (next rewardFactor - current) × 100 + 100. Example: going
            // from 1.2 to 1.5 shows 130.
            upgradeLabel.setText(Game.tModel.upgrade_conquer_to_receive_more_gold(
                    MathUtils.round((upgrade.rewardFactor - conquerLevel.rewardFactor) * 100 + 100)));
        }
        else {
            // At the top tier the upgrade cell is emptied.
            upgradeCell.setActor(null);
            upgradeLabel.setText(Game.tModel.conquer_at_max_level);
        }
    }

    final void refreshQuestList() {
        // Discards every row and rebuilds one per profile entry, in list order.
        questList.clearChildren();
        Conquer conquerConfig = Game.dynamicData.conquer;
        Profile profile = Game.profile;
        for (int i = 0, n = profile.conquerQuestUserDataList.size(); i < n; i++) {
            ConquerQuestUserData userData = profile.conquerQuestUserDataList.get(i);
            ConquerQuest quest = conquerConfig.findQuest(userData.questId);
            Table row;
            // A start time of 0 means waiting; a positive one means running.
            if (userData.startTime > 0) {
                row = createRunningQuestRow(quest, userData);
            } else {
                row = createWaitingQuestRow(quest, userData);
            }
            questList.add(row).expandX().fill().padTop(5).padBottom(5);
            questList.row();
        }
    }

    /**
     * Replaces all of the profile's quests. It first takes, in pool order, up to
     * forceMinimumNumberOfQuests quests whose gem reward is 1..5. It then adds random quests until
     * the total reaches questsEachRefresh plus the level's incQuestsEachRefresh.
     */
    private void generateQuests(int forceMinimumNumberOfQuests) {
        Conquer conquerConfig = Game.dynamicData.conquer;
        Game.profile.conquerQuestUserDataList.clear();
        Random r = new Random(System.currentTimeMillis());
        int i = 0, j = 0, n = 0, m;
        int maxQuests = forceMinimumNumberOfQuests;
        if (maxQuests > 0) {
            m = quests.length;
            // Pick quests with a small gem reward first
            while (i < m && j < maxQuests) {
                ConquerQuest quest = quests[i];
                if (quest.reward.gems.reveal() > 0
                        && quest.reward.gems.reveal() <= 5) {
                    addConquerQuest(quest);
                    j++;
                }
                i++;
            }
            // Forced picks count toward the total. Example: 2 forced with a target of 3 leaves one
            // random pick.
            n = j;
        }
        m = quests.length;
        // Random walk over the pool. Each visited quest is accepted with probability showRatio,
        // then the index jumps a random 0..m-1 steps modulo m, so the same quest can be added more
        // than once. Example: m 5, i 3, step 4 moves to i 2.
        i = r.nextInt(m);
        while (n < (conquerConfig.questsEachRefresh + conquerLevel.incQuestsEachRefresh)) {
            ConquerQuest quest = quests[i];
            if (r.nextFloat() < quest.showRatio) {
                addConquerQuest(quest);
                n++;
            }
            i = (i + r.nextInt(m)) % m;
        }
    }

    // =========================================================================

    @Override
    public float getLoadProgress(boolean force) {
        // force builds a fresh batch covering the reward resources of the whole pool and of each
        // quest already saved in the profile. Later calls only advance that batch's loading.
        if (force) {
            PointerGroup pg = new PointerGroup();
            for (int i = 0, n = quests.length; i < n; i++) {
                ConquerQuest quest = quests[i];
                ResourceCollector.addCharacterResources(pg, quest.reward);
            }

            Conquer conquerConfig = Game.dynamicData.conquer;
            Profile p = Game.profile;
            for (int i = 0, n = p.conquerQuestUserDataList.size(); i < n; i++) {
                ConquerQuestUserData elem = p.conquerQuestUserDataList.get(i);
                ConquerQuest quest = conquerConfig.findQuest(elem.questId);
                ResourceCollector.addCharacterResources(pg, quest.reward);
            }

            loadedResources = Game.sharedResources.batchOf(pg);
        }
        // loadedResources is set only by a forced call, so the first call must pass true.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the popup's own textures, the ball frames and the upgrade particle effect to the
        // base batch. create, createLevelImage and loadParticlePool load them through bagReader.
        ResourceBag baseResources = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.commonMissionBg);
        pg.addPointer(Game.services.conquerPanel);
        pg.addPointers(Game.services.conquerBallFrames);
        pg.addPointer(Game.services.refreshButtonBackground);
        pg.addPointer(Game.services.upgradeConquerEffect);
        return Game.resources.addGroupToBatch(baseResources, pg);
    }

    // =========================================================================

    @Override
    public void updateScene(float delta) {
        // Advances the server-time requests queued in create and by refresh clicks.
        taskExecutor.update(delta);
        super.updateScene(delta);
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0, -25);
        // The particle pool has to exist before any upgrade plays its effect.
        loadParticlePool();

        levelLabel = Game.uiController.createNormalLabel(null);
        upgradeLabel = Game.uiController.createNormalLabel(null);

        questList = Game.uiController.createTable().top();

        final CountdownButton refreshBtn = new CountdownButton(Game.tModel.generate_new_quest);
        refreshBtn.setBackground(new TextureRegionDrawable(bagReader.load(Game.services.refreshButtonBackground, TextureRegion.class)));
        refreshBtn.pad(0);

        Table warningTable = Game.uiController.createTable();
        // Empty cell that refreshLevelInfo fills with the upgrade bar.
        upgradeCell = warningTable.add((Actor) null).expandX().fillX();
        warningTable.add(refreshBtn);

        Table questListTable = Game.uiController.createTable();
        questListTable
                .add(Game.uiController.createFadeScrollPane(true, questList))
                .top()
                .left()
                .expand()
                .fill()
                .pad(10);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(new NinePatch(
                bagReader.load(Game.services.commonMissionBg, TextureRegion.class),
                15, 15, 15, 15));
        questListTable
                .setBackground(ninePatchDrawable);
        questListTable.pad(0);

        table.top().left();
        table.add(levelLabel).expandX();
        table.row().spaceTop(0);
        table.add(upgradeLabel);
        table.row().spaceTop(0);
        table.add(questListTable).expand().fill();
        table.row().spaceTop(0);
        table.add(warningTable).expandX().fill();

        // =====================================================================

        GameServerApi.syncServerTime(taskExecutor, new TimeListener() {
            @Override
            public void onTick(long now) {
                // Server time is converted to local millis before it is matched against the
                // refresh ranges.
                now = DateUtils.toLocalMillis(now);
                Profile p = Game.profile;
                // not stays true unless a refresh is due now. When one is due, the countdown is
                // left untouched; otherwise it shows the seconds to the next slot.
                boolean not = true;
                TimeRange[] refreshTimes = Game.dynamicData.conquer.refreshRanges;
                TimeRange refreshTime = DateUtils.findActiveWindow(now, refreshTimes);
                if (refreshTime != null && DateUtils.shouldRefresh(now, p.lastConquerRefreshTime, refreshTime)) {
                    not = false;
                }
                if (not) {
                    long remains = DateUtils.secondsUntilNextSlot(now, refreshTimes);
                    refreshBtn.setTime(remains);
                }
            }

            @Override
            public void onFinish() {
                refreshBtn.setTime(0);
            }
        });

        refreshBtn.getButton().addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final Profile p = Game.profile;
                // New quests can be generated only when the list is empty, that is, after every
                // quest has been claimed.
                if (p.conquerQuestUserDataList.size() == 0) {

                    GameServerApi.syncServerTime(taskExecutor, new TimeListener() {
                        @Override
                        public void onTick(long now) {
                            now = DateUtils.toLocalMillis(now);
                            TimeRange[] refreshTimes = Game.dynamicData.conquer.refreshRanges;
                            TimeRange refreshTime = DateUtils.findActiveWindow(now, refreshTimes);
                            // Generates only inside an active window that shouldRefresh approves
                            // against the last refresh time. That time is stored before
                            // generating. generateQuests(0) skips the low-gem picks.
                            if (refreshTime != null && DateUtils.shouldRefresh(now, p.lastConquerRefreshTime, refreshTime)) {
                                p.lastConquerRefreshTime = now;
                                generateQuests(0);
                                refreshQuestList();
                                AnalyticsLogger.logConquerRefresh();
                            }
                            // The countdown updates whether or not a refresh happened.
                            long remains = DateUtils.secondsUntilNextSlot(now, refreshTimes);
                            refreshBtn.setTime(remains);
                        }

                        @Override
                        public void onFinish() {
                            Toast2.showToast(Game.tModel.connection_required_to_get_new_quests);
                        }
                    });
                }
                else {
                    Toast2.showToast(Game.tModel.all_quest_need_to_be_completed);
                }
            }
        });
        navigator.addFocusable(refreshBtn.getButton());
        // The refresh button takes the initial focus; initQuests then builds the rows and may
        // start tutorials.
        navigator.focusActor(refreshBtn.getButton());

        // Must run last, because the rows and the level bar need levelLabel, upgradeLabel,
        // upgradeCell and questList created above.
        initQuests();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the batch created by getLoadProgress(true).
        loadedResources.dispose();
        taskExecutor.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(false, true, null);
        AdHelper.reloadAds();

        AnalyticsLogger.logScreen("CONQUER_SCENE");
    }

    @Override
    public void pause() {
        // Pausing the app closes the popup.
        close();
    }

}
