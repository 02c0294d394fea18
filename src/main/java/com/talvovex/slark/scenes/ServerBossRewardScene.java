/*
 * Popup that claims a server-boss reward for a given boss and rank as soon as it is created, and
 * shows the rank and reward. claimReward sends the request, and its callback changes the profile
 * only on an accepted response. Assets for displaying the reward load into loadedResources, which
 * create hands to the reward display. The OK button and the back action both close the popup.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.ServerBossUserData;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.RewardUtils;

public class ServerBossRewardScene extends TablePopupScene {

    private ResourceBag loadedResources;
    private final int bossId;
    private final int rank;
    private final Reward reward;

    public ServerBossRewardScene(int bossId, int rank, Reward reward) {
        super(GameConfig.viewportWidth * 0.50f, GameConfig.viewportHeight * 0.60f, false);
        this.bossId = bossId;
        this.rank = rank;
        this.reward = reward;
    }

    // ======================================
    // ---------- Private methods -----------
    // ======================================

    private void claimReward() {
        GameServerApi.claimServerBossReward(bossId, rank, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Both the transport success flag and a 200 status are required; anything else
                // shows a connection toast and closes.
                if (success && responseCode == 200) { // ok reponse
                    // The body is trimmed, so surrounding whitespace or a trailing newline still
                    // matches "ok".
                    String rsp = body.trim();
                    if (rsp.equals("ok")) {
                        // The boss entry is removed from the profile map whenever the server says
                        // ok. The reward is granted only if an entry existed with a positive
                        // lastFightTime.
                        ServerBossUserData sbud = Game.profile.serverBossUserDataMap.remove(bossId);
                        if (sbud != null && sbud.lastFightTime > 0) {
                            // Marks the removed entry's fight time as -1 before the reward is
                            // applied.
                            sbud.lastFightTime = -1;

                            // server accepted the reward, apply the reward to the game profile
                            RewardUtils.grantRewards(reward, "svrboss");

                            // Add the received gems to the profile
                            Game.profile.receivedGemsServerBoss += reward.gems.reveal();

                            // Save it
                            Game.profileStore.save();
                        }
                    } else {
                        // Any body other than "ok" means the server refused the claim; the popup
                        // closes after the toast.
                        Toast2.showToast(Game.tModel.can_not_claim_reward);
                        close();
                    }
                } else { // bad reponse
                    // problem with server
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    close();
                }
            }
        });

    }

    // ======================================
    // ----------- Scene overrides ----------
    // ======================================

    @Override
    public float getLoadProgress(boolean loadingStarted) {
        if (loadingStarted) {
            PointerGroup indexes = new PointerGroup();
            // Collects the character assets the reward needs so RewardDisplay can draw them from
            // loadedResources.
            ResourceCollector.addCharacterResources(indexes, reward);
            loadedResources = Game.sharedResources.batchOf(indexes);
        }

        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parentResources = super.getResources();
        PointerGroup allIndexes = new PointerGroup();
        // The added group is empty, so the result carries only the parent's resources.
        return Game.resources.addGroupToBatch(parentResources, allIndexes);
    }

    @Override
    public void create() {
        super.create();

        // The claim request goes out before the UI is built. The popup shows the reward while the
        // response is pending, and only a failed claim closes it from the callback.
        claimReward();

        final Label titleLbl = Game.uiController.createNormalLabel(Game.tModel.server_boss_reward);
        final Label rankLbl = Game.uiController.createNormalLabel(
                TextFormat.join(Game.tModel.congratulation_server_boss_reward_rank_is_space, rank), 1, true);
        final RewardDisplay rewardDisplay = new RewardDisplay(null, reward, navigator);
        rewardDisplay
                .setResources(loadedResources)
                .display(RewardDisplay.DisplayMode.Vertical);

        final Actor okBtn = Game.uiController.createTextButton(Game.tModel.ok);
        // The button row spaces cells 40 apart and gives each a width of 120.
        DefaultsTable buttonStack = new DefaultsTable()
                .space(40)
                .cellWidth(120);
        buttonStack.add(okBtn);

        table.add(titleLbl);
        table.row().spaceTop(10);
        table.add(rankLbl).expandX().fill();
        table.row().spaceTop(5);
        table.add(rewardDisplay).expand().fill().top().left();
        table.row().spaceTop(15);
        table.add(buttonStack);

        okBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // OK closes the popup through handleBack.
                handleBack();
            }
        });


        // Gives the OK button initial focus so controller or remote navigation starts on it.
        navigator.focusActor(okBtn);

        layoutTable(false, true);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        // Records this scene under its analytics name each time it gains focus.
        AnalyticsLogger.logScene("SERVER_BOS_REWARD_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Back always closes the popup and reports the press as handled.
        close();
        return true;
    }
}
