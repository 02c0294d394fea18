/*
 * Runs a timed automatic campaign fight whose outcome is decided by chance. getLoadProgress loads
 * the level details and the art the scene needs. create then calls startAutoFight to derive the
 * win chance and duration and to anchor the start time to server time, and builds the UI. When the
 * countdown label runs out, or the app resumes, syncCountdown re-checks elapsed time against the
 * clock. Once the time is up, endAutoFight rolls the result and swaps to LevelResultScene.
 * Cancelling goes through a yes/no dialog whose answer comes back through accept.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.AutoFightPassStoneKind;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.MessageDialogScene;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

/**
 * Implements Listener2<Boolean> so that the cancel confirmation dialog opened in handleBack can
 * report its answer to accept.
 */
public class AutoFightScene extends NavigatingScene implements Listener2<Boolean> {

    /**
     * Cap on the profile's auto fight count, checked when server time cannot be reached; at or
     * above it, auto fight refuses to start offline.
     */
    private static int maxOfflineAutoFights = 10;

    private final DynamicIndex.CampaignLevel autoFightInfo;
    /**
     * Set only in getLoadProgress(true); computeWinPercent, startAutoFight and create all read it
     * afterwards.
     */
    private DynamicIndex.CampaignLevelInGame levelDetails;
    private final boolean usePassStone;
    private final AutoFightPassStoneKind passStoneKind;
    /**
     * Number of pass stones the finish button shows and removes from the inventory to end the
     * fight at once.
     */
    private final SimpleSecureInt passStoneCounter;
    /**
     * Total fight length in seconds, fixed once startAutoFight runs; the seconds left are
     * recomputed from autoFightStartTime instead of counting this down.
     */
    private float remainingSeconds;
    private float winPercent;
    private TimerLabel countdownLabel;
    private ResourceBag assets;
    private TextureRegion stoneIcon;
    /**
     * Guards endAutoFight so the result is rolled and the result scene pushed only once, even if
     * several syncs or a button press arrive together.
     */
    private boolean ended = false;
    /**
     * Set when the start time came from the local clock, so later syncs measure elapsed time on
     * that same clock.
     */
    private boolean offline = false;
    /**
     * Passed to every syncServerTime call and advanced each frame in updateScene.
     */
    private final TaskExecutor scheduler = new TaskExecutor();
    private long autoFightStartTime;

    public AutoFightScene(DynamicIndex.CampaignLevel autoFightInfo,
                          boolean usePassStone, AutoFightPassStoneKind passStoneKind,
                          SimpleSecureInt passStoneCounter) {
        this.autoFightInfo = autoFightInfo;
        this.usePassStone = usePassStone;
        this.passStoneKind = passStoneKind;
        this.passStoneCounter = passStoneCounter;
    }

    /**
     * Compares the profile's power with the power of the level's heroes, upgrades, equipment and
     * waves, and maps the pair to a win chance through the configured curve constants.
     */
    private float computeWinPercent() {
        int myPower = BattleUtils.computeProfilePower();
        int otherPower = BattleUtils.computeTeamPowerFromMap(
                GameDataUtils.toUnitArrayFromBlueprints(levelDetails.heroes),
                levelDetails.upgrades,
                GameDataUtils.toItemArray(levelDetails.equipments),
                GameDataUtils.toUnitArrayFromBlocks(levelDetails.waves));

        return GameDataUtils.computeCurveValue(
                myPower,
                otherPower,
                Game.dynamicData.constants.campaignAutoFightWinRatioWhenBalance,
                Game.dynamicData.constants.campaignAutoFightDifferentWinRatio);
    }

    /**
     * Turns elapsed milliseconds into whole seconds by integer division before subtracting. For
     * example, 90 s total with 30,500 ms elapsed gives 90 - 30 = 60.
     */
    private void updateCountdown(long currentTime) {
        // convert to seconds

        long diff = MathUtils.round(remainingSeconds - (currentTime - autoFightStartTime) / 1000L);

        // Clamping keeps the label from showing a negative value when a sync arrives after the
        // time is already up.
        diff = Math.max(0, diff);
        countdownLabel.reset(diff);

        if (diff <= 0) {
            endAutoFight();
        }
    }

    /**
     * Rolls the outcome and hands it to LevelResultScene together with the level id and the pass
     * stone settings.
     */
    private void endAutoFight() {
        if (ended) return;
        ended = true;

        BattleContext battle = new BattleContext(Side.Left, BattleUtils.buildPickData());
        // The rage value carries the full fight duration, not the seconds left.
        battle.rage.store(remainingSeconds);
        // randomBoolean returns true with probability winPercent, so 0.7 finishes the battle 70%
        // of the time; a chance of zero or below always gives false.
        battle.finished = (winPercent > 0) ? MathUtils.randomBoolean(winPercent) : false;

        // The scene closes before the result scene is pushed, so backing out of the result does
        // not return to this fight.
        close();
        Game.sceneManager.pushScene(new LevelResultScene(
                autoFightInfo.lid,
                battle,
                true,
                usePassStone,
                passStoneKind,
                passStoneCounter));
    }

    /**
     * Duration is longest when the win chance is 0.5 and shortest at 0 or 1. For example, with min
     * 30, max 90 and chance 0.75: |0.25|*2 = 0.5, so 30 + 60*0.5 = 60 s. Three enemy heroes then
     * make it 180 s.
     */
    private void startAutoFight() {
        DynamicIndex.ConstantsData constants = Game.dynamicData.constants;

        winPercent = computeWinPercent();

        remainingSeconds = constants.campaignAutoFightMinDuration;
        remainingSeconds += (constants.campaignAutoFightMaxDuration - constants.campaignAutoFightMinDuration)
                * MathUtils.clamp(1 - Math.abs(winPercent - 0.5f) * 2, 0, 1);
        // Scales by enemy hero count, so a level with no heroes gets zero duration and ends at the
        // first sync.
        remainingSeconds *= levelDetails.heroes.length;
        GameServerApi.syncServerTime(scheduler, new TimeListener() {

            @Override
            public void onTick(long serverTime) {
                // Converts server time to the local clock so that later updateCountdown calls
                // compare like with like.
                long currentTime = DateUtils.toLocalMillis(serverTime);
                autoFightStartTime = currentTime;
            }

            @Override
            public void onFinish() {

                // onFinish is treated as the offline path. Each offline start uses up one of
                // maxOfflineAutoFights and is saved to the profile straight away.
                if (Game.profile.getAutofightCount() < maxOfflineAutoFights) {
                    autoFightStartTime = TimeUtils.millis();
                    offline = true;

                    Game.profile.increaseAutoFightCount();
                    Game.profile.lastAutoFightLocalTime = autoFightStartTime;
                    Game.profileStore.save();

                    // The remaining count is computed after the increment, so a fourth offline
                    // start reports 6 left.
                    Game.sceneManager.pushScene(new MessageDialogScene("You are currently offline",
                            TextFormat.join("You have ",
                                    (maxOfflineAutoFights - Game.profile.getAutofightCount()),
                                    " time(s) left to use Auto Fight offline. Please turn on internet for better experience.")));
                } else {
                    Game.sceneManager.pushScene(new MessageDialogScene("Exceed offline Auto Fight limit",
                            "Please turn on internet to use Auto Fight."));
                    // Over the limit, the scene closes without starting a countdown.
                    close();
                }
            }
        });
    }

    /**
     * Reads the clock again and feeds it to updateCountdown, which ends the fight if the time is
     * up. It runs when the countdown label finishes and on resume.
     */
    private void syncCountdown() {
        GameServerApi.syncServerTime(scheduler, new TimeListener() {

            @Override
            public void onTick(long serverTime) {
                // An offline fight started from TimeUtils.millis, so it keeps using the local
                // clock even if a later server tick arrives.
                long currentTime = offline ? TimeUtils.millis() : DateUtils.toLocalMillis(serverTime);
                updateCountdown(currentTime);
            }

            @Override
            public void onFinish() {
                // If server time is unavailable, the local clock is used for this check.
                long currentTime = TimeUtils.millis(); // offline
                updateCountdown(currentTime);
            }
        });
    }

    /**
     * With load true, the level details are loaded synchronously first, because levelDetails decides
     * which hero resources must be queued next.
     */
    @Override
    public float getLoadProgress(boolean load) {
        // The first call must pass true, because assets is only created here; later calls just
        // advance the same batch.
        if (load) {
            PointerGroup pointers = new PointerGroup();
            pointers.addPointer(autoFightInfo.ingameDetails);
            assets = Game.sharedResources.batchOf(pointers);
            assets.waitUntilLoaded();

            levelDetails = (DynamicIndex.CampaignLevelInGame) assets.getResource(autoFightInfo.ingameDetails);

            pointers = new PointerGroup();

            ResourceCollector.addHeroResources(pointers,
                    Game.dynamicData.getHero(Game.profile.hero), true);
            DynamicIndex.AiHero[] units = levelDetails.heroes;
            // Only the first enemy hero's resources are queued, matching the single enemy stack
            // that create builds.
            if (units.length > 0) {
                ResourceCollector.addHeroResources(pointers,
                        Game.dynamicData.getHero(units[0].hero), true);
            }

            // The pass stone icon is queued even when usePassStone is false, because create always
            // reads stoneIcon.
            pointers.addPointer(Game.dynamicData.getEquipment(passStoneKind.StoneLid).icon);

            Game.sharedResources.addGroupToBatch(assets, pointers);
        }

        // Returns the batch's loading progress so the loading overlay can show it until the batch
        // is done.
        assets.update();
        return assets.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup pointers = new PointerGroup();
        pointers.addPointer(Game.services.commonLoading);
        return Game.resources.batchOf(pointers);
    }

    @Override
    public float getEnterDuration() {
        stage.getRoot().addAction(Actions.alpha(1, 0.2f, Interpolation.pow3In));
        return 0.1f;
    }

    @Override
    public float getExitDuration() {
        super.onFocusLost();
        stage.getRoot().addAction(Actions.alpha(0, 0.2f, Interpolation.pow3In));
        return 0.2f;
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Drives the scheduler so that pending syncServerTime callbacks run on the render thread.
        scheduler.update(delta);
    }

    @Override
    public void create() {
        super.create();

        stoneIcon = assets.getResourceTyped(
                Game.dynamicData.getEquipment(passStoneKind.StoneLid).icon, TextureRegion.class);

        // Must run before the widgets are built, because the percent label and the countdown read
        // winPercent and remainingSeconds.
        startAutoFight();


        final PrototypeStack heroStack = new PrototypeStack(
                assets.getResourceTyped(
                        Game.dynamicData.getHero(Game.profile.hero).effectEntity,
                        ComponentCollectingPrototype.class));

        final PrototypeStack teamStack = levelDetails.heroes.length > 0 ? new PrototypeStack(
                assets.getResourceTyped(
                        Game.dynamicData.getHero(levelDetails.heroes[0].hero).effectEntity,
                        ComponentCollectingPrototype.class)) : null;
        // Mirrored so the enemy faces the player's hero across the two-column row.
        if (teamStack != null) teamStack.setMirrored(true);

        (teamStack != null ? teamStack : heroStack).addAction(Actions.forever(
                Actions.sequence(
                        Actions.delay(2),
                        Actions.run(new Runnable() {

                            @Override
                            public void run() {
                                // Every 2 seconds, from an action on whichever stack exists, each
                                // stack is reset a random 1 to 4 times (bounds inclusive).
                                int heroCount = MathUtils.random(1, 4);
                                for (int i = 0; i < heroCount; i++) {
                                    heroStack.reset();
                                }
                                int teamCount = teamStack != null ? MathUtils.random(1, 4) : 0;
                                for (int i = 0; i < teamCount; i++) {
                                    teamStack.reset();
                                }
                            }
                        }))));

        // The win chance is floored to a whole percent, so 0.678 shows as 67.
        final Label lblPercent = Game.uiController.createNormalLabel(
                Game.tModel.auto_fight_win_percent_btmp(MathUtils.floor(winPercent * 100)));
        stage.addActor(lblPercent);

        final TextButton btnEndAutoFight;
        final LabelledTable rowStoneCounter;
        final TextButton btnCancelAutoFight = Game.uiController
                .createTextButton(Game.tModel.cancel);

        countdownLabel = new TimerLabel(Game.tModel.please_wait_space, null, true);
        // Seeds the on-screen timer with the full duration; syncCountdown corrects it against the
        // clock when it runs out.
        countdownLabel.reset(MathUtils.round(remainingSeconds));

        // A snapshot of owned stones taken when the scene is created; it decides whether the
        // finish button starts disabled and whether a click may spend stones.
        final SecureInt stoneCount = new SecureInt(0);
        if (usePassStone) {
            stoneCount.store(RewardUtils.countEquipments(passStoneKind.StoneLid));
            Image icStone = new Image(stoneIcon);
            rowStoneCounter = Game.uiController.createLabelWithActor(TextFormat.join(
                    Game.tModel.current_pass_stone_colon_space, stoneCount.reveal()),
                    icStone);
            btnEndAutoFight = Game.uiController.createTextButton("");
            // The button's default text is removed so that the label with the stone icon and the
            // required count becomes its only content.
            btnEndAutoFight.clearChildren();
            btnEndAutoFight.add(Game.uiController.createLabelWithActor(TextFormat.join(
                    Game.tModel.finish_now, " ", passStoneCounter.reveal()),
                    new Image(stoneIcon)));

            // With too few stones the button starts disabled, and the click handler checks the
            // count again before spending any.
            if (stoneCount.reveal() < passStoneCounter.reveal()) {
                btnEndAutoFight.setDisabled(true);
            }
        } else {
            rowStoneCounter = null;
            // Without pass stones, the finish button exists only if the game config turns it on;
            // it then ends the fight for free.
            if (GameConfig.showFinishAutoFightButton) {
                btnEndAutoFight = Game.uiController.createTextButton(Game.tModel.finish_now);
            } else {
                btnEndAutoFight = null;
            }
        }

        final DefaultsTable rowBtns = new DefaultsTable();
        rowBtns.setDefaultSpace(40);
        rowBtns.setDefaultMinWidth(80);
        if (btnEndAutoFight != null) rowBtns.add(btnEndAutoFight);
        rowBtns.add(btnCancelAutoFight);

        Table root = Game.uiController.createTable();
        root.setFillParent(true);

        // The hero stack and the enemy stack form the two columns that the later colspan(2) rows
        // span.
        root.add(heroStack).size(250);
        root.add(teamStack).size(250).spaceLeft(30);

        root.row().spaceTop(5);
        root.add(lblPercent).colspan(2);

        root.row().spaceTop(5);
        root.add(countdownLabel).colspan(2);

        root.row().spaceTop(20);

        if (rowStoneCounter != null) {
            root.add(rowStoneCounter).colspan(2);
            root.row().spaceTop(10);
        }
        root.add(rowBtns).colspan(2);

        stage.addActor(root);

        // When the local timer hits zero, the fight is not ended directly; the time is checked
        // again against the clock first.
        countdownLabel.setFinishListener(new Runnable() {
            @Override
            public void run() {
                syncCountdown();
            }
        });

        btnCancelAutoFight.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Cancelling asks for confirmation through the same dialog as the back key.
                handleBack();
            }
        });
        navigator.addFocusable(btnCancelAutoFight);

        if (btnEndAutoFight != null) {
            btnEndAutoFight.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Removes exactly passStoneCounter stones, one per removeEquipment call, and
                    // saves before ending. For example, owning 5 with a cost of 3 leaves 2.
                    if (usePassStone) {
                        if (stoneCount.reveal() >= passStoneCounter.reveal()) {
                            int counter = passStoneCounter.reveal();
                            for (int i = 0; i < counter; i++) {
                                RewardUtils.removeEquipment(passStoneKind.StoneLid);
                            }
                            Game.profileStore.save();
                            endAutoFight();
                        }
                    } else {
                        endAutoFight();
                    }
                }
            });
            navigator.addFocusable(btnEndAutoFight);
        }

        // Puts initial focus on the finish button when it exists, otherwise on cancel.
        if (btnEndAutoFight != null) {
            navigator.focusActor(btnEndAutoFight);
        } else {
            navigator.focusActor(btnCancelAutoFight);
        }
    }

    @Override
    public void dispose() {
        // Disposes the scene's own stage, the loaded assets and the scheduler before the
        // superclass cleanup.
        stage.dispose();
        assets.dispose();
        scheduler.dispose();
        super.dispose();
    }

    @Override
    public void accept(Object sender, Boolean result) {
        // Only a yes closes the scene and logs the cancellation; a no leaves the fight and its
        // countdown running.
        if (result) {
            close();

            AnalyticsLogger.logCampaignAutoFightCancel(autoFightInfo.lid);
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Hides the left HUD panel while the fight screen is shown, then reloads ads and logs the
        // screen view.
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("CAMPAIGN_AUTO_FIGHT_SCENE");
    }

    @Override
    public void resume() {
        // After a pause the local timer may be stale, so the remaining time is re-checked against
        // the clock.
        syncCountdown();
    }

    @Override
    public boolean handleBack() {
        // Always consumes the back key, opening the confirmation dialog with this scene as the
        // listener for its answer.
        Game.sceneManager.pushResultScene(new YesNoDialogScene(
                Game.tModel.cancel_auto_fight,
                Game.tModel.cancel_auto_fight_description,
                false), this);
        return true;
    }
}
