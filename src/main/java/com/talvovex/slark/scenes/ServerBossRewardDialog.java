/*
 * Popup that explains a server boss's rewards: a description, a table of rewards by rank range,
 * the span of last-hit rewards and further info text, all in a scroll pane above an OK button. The
 * constructor turns the server's reward data into reward objects. Loading gathers the character
 * resources of all of them into one bag, create() builds RewardDisplays from that bag, and
 * dispose() releases it. The popup is 70% of the viewport wide and 80% high.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

public class ServerBossRewardDialog extends TablePopupScene {

    private final ServerBossHttp serverBoss;
    private final ServerBossHttp.ServerBossInfoHttp.ServerBossRewardsHttp rewards;
    /**
     * One entry per by_ranks entry, in the same order, so create() pairs rankRewards[i] with
     * rewards.by_ranks[i] for its rank text.
     */
    private final DynamicIndex.Reward[] rankRewards;
    /**
     * Both last-hit rewards come from the same random last-hit reward, built with -1 and 1 as the
     * second argument, and are shown as the From and To ends of one row.
     */
    private final DynamicIndex.Reward lastHitFrom;
    private final DynamicIndex.Reward lastHitTo;
    /**
     * Owned by this dialog: created in getLoadProgress and released in dispose().
     */
    private ResourceBag loadedResources;

    public ServerBossRewardDialog(ServerBossHttp serverBoss) {
        super(
                0.7f * GameConfig.viewportWidth,
                0.8f * GameConfig.viewportHeight,
                false,
                true);

        this.serverBoss = serverBoss;
        this.rewards = serverBoss.info.rewards;
        // Sized to by_ranks, so a boss with no rank rewards gets a table holding only its header
        // row.
        this.rankRewards = new DynamicIndex.Reward[rewards.by_ranks.length];
        for (int i = 0, l = rankRewards.length; i < l; i++)
            rankRewards[i] = new DynamicIndex.Reward(rewards.by_ranks[i].reward);
        this.lastHitFrom = new DynamicIndex.Reward(new DynamicIndex.RandomReward(rewards.lastHit()), -1);
        this.lastHitTo = new DynamicIndex.Reward(new DynamicIndex.RandomReward(rewards.lastHit()), 1);
    }

    @Override
    public float getLoadProgress(boolean justStart) {
        // Resources for every reward are collected and queued once on the first call; later calls
        // only advance loading. loadedResources stays null until a call with justStart true has run, and
        // create() and dispose() both depend on it.
        if (justStart) {
            PointerGroup pg = new PointerGroup();

            for (int i = 0, l = rankRewards.length; i < l; i++)
                ResourceCollector.addCharacterResources(pg, rankRewards[i]);

            // The two last-hit rewards go into the same group as the rank rewards, so one bag
            // serves every display.
            ResourceCollector.addCharacterResources(pg, lastHitFrom);
            ResourceCollector.addCharacterResources(pg, lastHitTo);

            loadedResources = Game.sharedResources.batchOf(pg);
        }

        loadedResources.update();

        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag common = super.getResources();
        PointerGroup pg = new PointerGroup();
        return Game.resources.addGroupToBatch(common, pg);
    }

    @Override
    public void create() {
        super.create();

        // Shifts the whole table 25 down after the parent's create has set it up.
        table.moveBy(0, -25f);

        Label lbTitle = Game.uiController.createNormalLabel(Game.tModel.server_boss_title);

        Label lbDescription = Game.uiController.createNormalLabel(
                Game.tModel.server_boss_description, 9, true);

        Label lbInfo1 = Game.uiController.createNormalLabel(
                Game.tModel.server_boss_info_1, 9, true);

        Table tbRewardByRank = Game.uiController.createTable();
        // Header row with Rank and Reward columns, the reward column 20 to the right.
        tbRewardByRank.add(Game.uiController.createNormalLabel(
                Game.tModel.rank));
        tbRewardByRank.add(Game.uiController.createNormalLabel(
                Game.tModel.reward)).spaceLeft(20f);
        tbRewardByRank.row().spaceTop(10f);

        for (int i = 0, l = rankRewards.length; i < l; i++) {
            RewardByRankText r = rewards.by_ranks[i];

            // A rank range with two or more bounds shows the first two joined by a dash; otherwise
            // it shows the first bound followed by a plus. Example: [1, 10] shows 1-10 and [51]
            // shows 51+. An empty range throws on index 0.
            Label lbRank = Game.uiController.createNormalLabel(
                    r.rank_range.length >= 2
                            ? TextFormat.groupedBuilder(r.rank_range[0], "-", r.rank_range[1])
                            : TextFormat.groupedBuilder(r.rank_range[0], "+"));

            RewardDisplay rewardDisplay = new RewardDisplay(loadedResources, rankRewards[i], navigator);
            rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);

            tbRewardByRank.add(lbRank);
            tbRewardByRank.add(rewardDisplay).spaceLeft(20f);
            tbRewardByRank.row().spaceTop(10f);
        }

        Label lbInfo2 = Game.uiController.createNormalLabel(
                Game.tModel.server_boss_info_2, 9, true);

        RewardDisplay rewardLastHitFrom = new RewardDisplay(loadedResources, lastHitFrom, navigator);
        rewardLastHitFrom.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);

        RewardDisplay rewardLastHitTo = new RewardDisplay(loadedResources, lastHitTo);
        rewardLastHitTo.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);

        Table tbLastHit = Game.uiController.createTable();
        tbLastHit.add(Game.uiController.createNormalLabel(Game.tModel.from));
        tbLastHit.add(rewardLastHitFrom).spaceLeft(10f);
        tbLastHit.add(Game.uiController.createNormalLabel(Game.tModel.to)).spaceLeft(15f);
        tbLastHit.add(rewardLastHitTo).spaceLeft(10f);

        Label lbInfo3 = Game.uiController.createNormalLabel(
                Game.tModel.server_boss_info_3, 9, true);

        Label lbInfo4 = Game.uiController.createNormalLabel(
                Game.tModel.server_boss_info_4, 9, true);

        // Text rows expand and fill the width, while the two reward tables keep their natural size
        // and stay left-aligned.
        Table t = Game.uiController.createTable().top().left();
        t.add(lbDescription).expandX().fill();
        t.row().spaceTop(10f);
        t.add(lbInfo1).expandX().fill();
        t.row().spaceTop(5f);
        t.add(tbRewardByRank).left();
        t.row().spaceTop(10f);
        t.add(lbInfo2).expandX().fill();
        t.row().spaceTop(5f);
        t.add(tbLastHit).left();
        t.row().spaceTop(10f);
        t.add(lbInfo3).expandX().fill();
        t.row().spaceTop(10f);
        t.add(lbInfo4).expandX().fill();

        Actor btOk = Game.uiController.createTextButtonLarge(Game.tModel.ok);

        DefaultsTable tbButtons = new DefaultsTable();
        tbButtons.setDefaultSpace(40f).setDefaultMinWidth(120f);
        tbButtons.add(btOk);

        table.add(lbTitle);
        table.row().spaceTop(10f);
        // The scroll pane takes all the space between the title and the button row.
        table.add(Game.uiController.createFadeScrollPane(true, t))
                .expand().fill().top().left();
        table.row().spaceTop(15f);
        table.add(tbButtons);

        // OK only closes the dialog through handleBack().
        btOk.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(btOk);
    }

    @Override
    public void dispose() {
        // Releases the parent's resources first, then the reward bag created in getLoadProgress.
        super.dispose();
        loadedResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Each time the popup regains focus, the left panel elements are hidden and ads are
        // reloaded.
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // Closes the popup and returns true so the back action is consumed.
        close();
        return true;
    }

}
