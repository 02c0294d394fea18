/*
 * Shows the reward for a finished race and claims it from the server when the popup is created.
 * getLoadProgress prepares the character resources the reward needs, and create builds the labels
 * and reward display from them and starts the claim request. The callback either grants the reward
 * to the profile and saves it or, on any failure, drops the race id and closes the popup. OK and
 * back both just close the popup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.RaceUserRewardHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;

public class RaceRewardScene extends TablePopupScene {

    /**
     * Built from the server reply in the constructor; the same object is displayed and granted, so
     * the shown amounts match what the profile receives.
     */
    private Reward rewardView;

    private ResourceBag loadedResources;

    private final RaceUserRewardHttp raceInfo;

    public RaceRewardScene(RaceUserRewardHttp raceInfo) {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.6f, false);

        this.raceInfo = raceInfo;

        rewardView = new Reward(raceInfo.reward);
    }

    @Override
    public float getLoadProgress(boolean isOpening) {
        // On an opening call a batch is started for the character resources the reward names;
        // every call then advances that batch and returns its progress, so later calls keep using
        // the batch from the opening call.
        boolean finished = isOpening ? true : false;
        if (finished) {
            PointerGroup pg = new PointerGroup();

            ResourceCollector.addCharacterResources(pg, rewardView);
            loadedResources = Game.sharedResources.batchOf(pg);
        }

        loadedResources.update();

        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds an empty pointer group; the reward's own resources come from getLoadProgress
        // instead.
        ResourceBag rb = super.getResources();

        PointerGroup pg = new PointerGroup();

        return Game.resources.addGroupToBatch(rb, pg);
    }

    @Override
    public void create() {
        super.create();

        // The claim starts as soon as the popup is built; the labels and reward below are built
        // regardless of its outcome, and a failed claim closes the popup from the callback.
        claimRaceReward();

        String raceType = Game.tModel.race_type(raceInfo.type);
        Label title = Game.uiController.createNormalLabel(TextFormat.joinShared(raceType, " ", Game.tModel.race_reward));
        Label text = Game.uiController.createNormalLabel(TextFormat.joinShared(
                Game.tModel.congratulation_you_have_won_a_space,
                raceType,
                Game.tModel.space_race
        ));
        Label timeStart = Game.uiController.createNormalLabel(TextFormat.joinShared(Game.tModel.start_time_colon, raceInfo.start));
        RewardDisplay rewardDisplay = new RewardDisplay(null, rewardView, navigator);
        // loadedResources comes from getLoadProgress and must be loaded before create.
        rewardDisplay.setResources(loadedResources).display(RewardDisplay.DisplayMode.Vertical);

        Actor okButton = Game.uiController.createTextButtonLarge(Game.tModel.ok);

        DefaultsTable okButtonTable = new DefaultsTable().setDefaultSpace(40).setDefaultMinWidth(120);
        okButtonTable.add(okButton);

        table.add(title);
        table.row().spaceTop(10);
        table.add(text);
        table.row().spaceTop(5);
        table.add(timeStart);
        table.row().spaceTop(5);
        table
                .add(rewardDisplay)
                .expand()
                .fill()
                .top()
                .left();
        table.row().spaceTop(15);
        table
                .add(okButtonTable);

        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // OK closes the popup through handleBack.
                handleBack();
            }
        });
        navigator.addFocusable(okButton);

        navigator.focusActor(okButton);

        layoutTable(false, true);
    }

    @Override
    public void dispose() {
        super.dispose();

        // The batch created in getLoadProgress is owned by this scene and released here.
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(false, true, null);
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("RACE_REWARD_SCENE");
    }

    // HTTP //////////////////////////////

    private void claimRaceReward() {
        GameServerApi.claimRaceRewards(raceInfo.race_info_id, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Rewards are granted only for a 200 response whose parsed error code is 0, and
                // the reward's gems are also added to the race gem total before saving. Every
                // other path, including a parse exception, removes the race id from the received
                // set and closes the popup.
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp result = GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (result.errorcode == 0) {
                            RewardUtils.grantRewards(rewardView, "race");
                            Game.profile.receivedGemsWinRace += rewardView.gems.reveal();
                            Game.profileStore.save();
                            return;
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("error while read claim race reward", ex);
                    }
                }
                Game.profile.receivedRaceRewards.remove(raceInfo.race_info_id);
                RaceRewardScene.this.close();
            }
        });
    }

    // INPUT //////////////////////////////

    @Override
    public boolean handleBack() {
        this.close();
        return true;
    }
}
