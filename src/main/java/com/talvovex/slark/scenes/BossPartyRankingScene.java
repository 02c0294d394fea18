/*
 * Shows a popup with tabs for boss party rankings: an optional featured combination tab, the
 * current ranks, and the previous ranks with a claimable reward. The constructor decides whether
 * the featured tab exists, and getLoadProgress(true) creates loadedResources, which every builder
 * later loads icons into. create builds the tabs, and each rank tab first shows a wait label, then
 * sends a request whose callback is driven by requestGroup. When it runs, that callback calls
 * fillRanks, showPreviousRanksWithReward or showRetry. claimReward posts a claim and, on success,
 * grants the reward, records the party id in the profile and rebuilds the featured tab.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.Combination;
import com.talvovex.slark.dynamic.model.ItemKind;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.BossPartyInfoHttp;
import com.talvovex.slark.http.model.BossPartyRanksHttp;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class BossPartyRankingScene extends TablePopupScene {
    /**
     * Set by create only when the featured tab exists, so claimReward can rebuild that tab after a
     * successful claim; it stays null otherwise.
     */
    private Table featuredTable;

    public enum PartyTab {
        Current, Previous
    }

    /**
     * Row count requested for both the current and the previous ranks, so only this many rows are
     * ever shown or searched for the player.
     */
    private static final int RANK_PAGE_SIZE = 25;
    /**
     * Tab labels taken from the text model; the same strings add the tab buttons and select the
     * initial tab, so both uses must match.
     */
    private final String currentKey, previousKey;
    /**
     * Executor handed to every rank callback; it is ticked in updateScene and disposed in dispose.
     */
    private final TaskExecutor requestGroup;
    private final BossPartyInfoHttp bossParty;
    private final PartyTab initialTab;
    /**
     * Created only in getLoadProgress when async is true; the rank, reward and featured builders
     * add icon pointers to it, and dispose releases it.
     */
    private ResourceBag loadedResources;
    /**
     * When null, no featured tab is built and featuredEndDate is null too.
     */
    private final CombinationInfo featuredCombination;
    private final String featuredEndDate;

    public BossPartyRankingScene(BossPartyInfoHttp bossParty, PartyTab initialTab) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.8f,
                true, true);
        currentKey = Game.tModel.current;
        previousKey = Game.tModel.previous;
        this.requestGroup = new TaskExecutor();
        this.bossParty = bossParty;
        this.initialTab = initialTab;

        // The featured tab is dropped when hasHero or ownsUnit holds for the combination's
        // result; featuredCombination is null then.
        CombinationInfo tmpFeaturedCombination = Game.dynamicData.getCombination(bossParty.info.featured_combination);
        if (tmpFeaturedCombination != null) {
            Combination comb = tmpFeaturedCombination.ensureLoaded();
            if (RewardUtils.hasHero(comb.result) || RewardUtils.ownsUnit(comb.result)) {
                tmpFeaturedCombination = null;
            }
        }
        this.featuredCombination = tmpFeaturedCombination;
        // The end date is kept only while a featured combination exists; showFeatured picks the
        // description that includes it when it is non-null.
        if (featuredCombination != null) {
            featuredEndDate = bossParty.info.combination_component_end_date;
        } else {
            featuredEndDate = null;
        }
    }

    /**
     * Disables the button before sending so repeated taps can't send a second claim. If the server
     * accepts (errorcode 0), the button stays disabled with the received text. A non-zero
     * errorcode or a transport failure re-enables it so the player can try again.
     */
    private void claimReward(final int bossPartyId, final int receivedRank, final Reward reward, final TextButton selfButton) {
        selfButton.setDisabled(true);
        GameServerApi.claimBossPartyRank(bossPartyId, receivedRank, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp claimResponse = GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (claimResponse.errorcode == 0) {
                            // Grant reward
                            RewardUtils.grantRewards(reward, "pboss");

                            // Recording the id makes showPreviousRanksWithReward show the
                            // already-claimed message next time; the profile is saved right after
                            // so the record persists.
                            Game.profile.receivedBossPartyRankRewards.add(bossPartyId);
                            Game.profileStore.save(); // Persist the profile
                            selfButton.setText(Game.tModel.reward_received);
                            // Update the featured table
                            if (featuredTable != null) {
                                showFeatured(featuredTable);
                            }
                            AnalyticsLogger.logClaimBossPartyRankOk();
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(claimResponse.errorcode));
                            selfButton.setDisabled(false);
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("Error claim boss party rank", e);
                        Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        // The exception may come after the id was recorded, for example from the
                        // save or setText; in that case the button stays disabled so the reward
                        // can't be claimed twice.
                        if (!Game.profile.receivedBossPartyRankRewards.contains(bossPartyId)) {
                            selfButton.setDisabled(false);
                        }
                    }
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    selfButton.setDisabled(false);
                }
            }
        });
    }

    /**
     * Builds a four-column table, with player spanning two columns: rank, hero slot, shortened
     * name and cup points. A hero icon is loaded only when the hero is found and the row is not
     * banned; otherwise the slot is empty. The local player's rank is drawn in red.
     */
    private Table buildRankTable(BossPartyRanksHttp.RowHttp[] rows) {
        Table table = Game.uiController.createTable().top();

        table.add(Game.uiController.createNormalLabel(Game.tModel.rank));
        table.add(Game.uiController.createNormalLabel(Game.tModel.player)).expandX().colspan(2);
        table.add(Game.uiController.createNormalLabel(Game.tModel.points));
        table.row().spaceTop(20f);

        for (BossPartyRanksHttp.RowHttp row : rows) {
            CommonEntry hero = Game.dynamicData.getHero(row.hero);
            if (hero != null && !row.banned) {
                Game.sharedResources.addPointerToBatch(loadedResources, hero.icon).update();
            } else {
                hero = null;
            }
            Label labelRank = Game.uiController.createNormalLabel(TextFormat.formatGrouped(row.rank));
            if (row.user_id == Game.profile.getUserId()) {
                labelRank.setColor(Color.RED);
            }
            ContentButtonStack slot = Game.uiController.createSlotTable(loadedResources, hero, null);
            navigator.addFocusable(slot);
            table.add(labelRank);
            table.add(slot).size(48f).right();
            table.add(Game.uiController.createNormalLabel(TextFormat.ellipsizeShared(row.user_name, 12))).spaceLeft(5f).left();
            table.add(Game.uiController.createCupLabel(row.points)).spaceLeft(5f);
            table.row().spaceTop(10f);
        }
        // The header row is kept, and the empty label spans all four columns under it.
        if (rows.length <= 0) {
            Label labelEmpty = Game.uiController.createNormalLabel(Game.tModel.empty);
            table.add(labelEmpty).expand().center().colspan(4);
        }
        return table;
    }

    /**
     * Returns the same table at once so create can put it in a tab before any response arrives;
     * the retry runnable also calls this, which resets the table to the wait label.
     */
    final Actor showCurrentRanks(final Table table) {
        table.clear();
        table.center();
        // Send request
        Label labelWaiting = Game.uiController.createNormalLabel(Game.tModel.please_wait_dot);
        table.add(labelWaiting);
        // The request runs through requestGroup, which updateScene ticks and dispose disposes.
        GameServerApi.getBossPartyRanks(bossParty.boss_party_id, RANK_PAGE_SIZE, false,
                new CurrentRanksCallback(this, requestGroup, table));
        return table;
    }

    /**
     * Rebuilds the featured tab from scratch: description, component grid, a mirrored arrow, the
     * result and a combine button. It needs a non-null featuredCombination, which holds for both
     * callers: create checks it, and claimReward only calls this when featuredTable was set.
     */
    private Actor showFeatured(final Table table) {
        table.clear();
        table.center();

        CharSequence labelCmb;

        if (featuredEndDate != null) {
            labelCmb = Game.tModel.feature_reward_desc_with_end_btmp(featuredEndDate);
        } else {
            labelCmb = Game.tModel.featured_reward_desc;
        }
        Label info = Game.uiController.createLargeLabel(labelCmb, Align.center, true);

        Combination featuredComb = featuredCombination.ensureLoaded();
        // Pools are prepared and progress refreshed before the components, labels and colors are
        // read, so the grid shows the current combination state.
        com.talvovex.slark.utils.CombinationUtils.preparePools();
        com.talvovex.slark.utils.CombinationUtils.updateCombinationProgress(featuredComb);

        CommonEntry[] components = com.talvovex.slark.utils.CombinationUtils.getComponentUnits(featuredComb);
        CommonEntry result = GameDataUtils.findItemByKind(featuredComb.resultKind, featuredComb.result);

        UnitGrid grid = new UnitGrid(false, true, navigator);
        grid.setItemsWithLabelsAndColors(loadedResources, components,
                com.talvovex.slark.utils.CombinationUtils.getComponentLabels(featuredComb),
                com.talvovex.slark.utils.CombinationUtils.getComponentColors(featuredComb),
                true, Toast2.createDefaultDetailListener());

        // The arrow is only decoration; touch is disabled, and setTransform is needed for the
        // scale to take effect.
        Button arrowButton = Game.uiController.createButton(Game.uiController.getButtonStyleIconB());
        arrowButton.setTransform(true);
        arrowButton.setSize(64f, 64f);
        // With the origin at x 32, half the 64 width, scaleX -1 mirrors the arrow horizontally in
        // place instead of flipping it out of its cell.
        arrowButton.setOrigin(32f, 0f);
        arrowButton.setScaleX(-1);
        arrowButton.setTouchable(Touchable.disabled);

        UnitGrid resultGrid = new UnitGrid(false, false, navigator);
        resultGrid.setItemSize(96);
        resultGrid.setItemsArray(loadedResources, new CommonEntry[]{ result }, Toast2.createDefaultDetailListener());

        Table btmTbl = Game.uiController.createTable();
        btmTbl.add(grid).padBottom(-30f);
        btmTbl.add(arrowButton).pad(10f).size(64f);
        btmTbl.add(resultGrid);

        TextButton combineButton = Game.uiController.createTextButtonSmall(Game.tModel.combine);
        // The button is disabled while featuredComb.hashHolder.reveal() returns less than 1; 1 or
        // more enables it.
        combineButton.setDisabled(featuredComb.hashHolder.reveal() < 1f);

        Table infoTbl = Game.uiController.createTable().top();
        infoTbl.add(info).expandX().fill().padTop(20f);
        infoTbl.row().spaceTop(5f);
        infoTbl.add(btmTbl).expand();
        infoTbl.row();
        infoTbl.add(combineButton).size(180f, 80f).padBottom(20f);
        table.add(infoTbl).expand().fill();

        if (featuredComb.resultKind == ItemKind.Hero) {
            CommonEntry heroEntry = Game.dynamicData.getHero(featuredComb.result);
            // The prototype is expected in loadedResources because getLoadProgress adds hero resources
            // when the result is a hero.
            EntityPrototype proto = (EntityPrototype) loadedResources.getResource(((DynamicIndex.Hero) heroEntry).effectEntity);
            Actor actor = new PrototypeStack(proto);
            table.add(actor).width(300f).fill().padLeft(50f);
            // Moves the preview first in the table's child order so it is drawn beneath the info
            // table.
            actor.toBack();
        }

        combineButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // canCombine is checked again at tap time, because the enabled state was only set
                // when the tab was built.
                if (com.talvovex.slark.utils.CombinationUtils.canCombine(featuredCombination)) {
                    // handleBack closes this popup; that happens before the reward scene is pushed.
                    handleBack();
                    RewardEffectScene dlg = new RewardEffectScene(result).
                            setMode(RewardEffectScene.RewardMode.Combine);
                    Game.sceneManager.pushScene(dlg);
                    AnalyticsLogger.logAcademyCombineItem(featuredCombination.lid, result.lid);
                } else {
                    Toast2.showToast(Game.tModel.error_combining);
                }
            }
        });

        navigator.addFocusable(combineButton);

        return table;
    }

    /**
     * Same flow as showCurrentRanks, but for previous_boss_party_id with the flag set to true, and
     * the response goes to PreviousRanksCallback.
     */
    final Actor showPreviousRanks(final Table table) {
        table.clear();
        table.center();
        // Send request
        Label labelWaiting = Game.uiController.createNormalLabel(Game.tModel.please_wait_dot);
        table.add(labelWaiting);
        GameServerApi.getBossPartyRanks(bossParty.previous_boss_party_id, RANK_PAGE_SIZE, true,
                new PreviousRanksCallback(this, requestGroup, table));
        return table;
    }

    /**
     * Lays out the fetched ranks on the left, a divider, and the reward list on the right. The
     * rewards come from this scene's bossParty info, not from the response. Every reward's
     * resources go into one group that is batch-loaded before any RewardDisplay is built, so their
     * icons are ready.
     */
    final void fillRanks(final Table table, BossPartyRanksHttp ranks) {
        table.clear();
        table.center();
        Actor dividerLine = new Image(Game.uiController.createDarkPatchDrawable());
        dividerLine.setColor(UiSkinFactory.COLOR_WHITE);
        Table rewardTable = Game.uiController.createTable().top();

        rewardTable.add(Game.uiController.createNormalLabel(Game.tModel.rank));
        rewardTable.add(Game.uiController.createNormalLabel(Game.tModel.reward)).spaceLeft(20f);
        rewardTable.row().spaceTop(10f);

        // Convert reward to profile reward
        RewardByRankText[] rankRewards = bossParty.info.rank_rewards;
        int numRewards = rankRewards.length;
        Reward[] rewards = new Reward[numRewards];
        PointerGroup requiredResources = new PointerGroup();
        for (int i = 0; i < numRewards; ++i) {
            rewards[i] = new Reward(rankRewards[i].reward);
            ResourceCollector.addCharacterResources(requiredResources, rewards[i]);
        }
        Game.sharedResources.addGroupToBatch(loadedResources, requiredResources).update();

        // Fill rewards
        for (int i = 0, s = rankRewards.length; i < s; ++i) {
            RewardByRankText rankReward = rankRewards[i];
            // Rank table
            Label rewardLabel = Game.uiController.createNormalLabel(
                    rankReward.rank_range.length >= 2
                            ? TextFormat.groupedBuilder(rankReward.rank_range[0], "-", rankReward.rank_range[1])
                            : TextFormat.groupedBuilder(rankReward.rank_range[0], "+"));
            navigator.addFocusable(rewardLabel);

            // Reward table
            RewardDisplay rc = new RewardDisplay(loadedResources, rewards[i], navigator);
            rc.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);

            rewardTable.add(rewardLabel);
            rewardTable.add(rc).spaceLeft(20f);
            rewardTable.row().spaceTop(10f);
        }

        AutoScrollPane leftPane = Game.uiController.createFadeScrollPane(true, buildRankTable(ranks.list));
        navigator.addFocusable(leftPane);
        AutoScrollPane rightPane = Game.uiController.createFadeScrollPane(true, rewardTable);
        navigator.addFocusable(rightPane);

        table.add(leftPane).expand().fill();
        table.add(dividerLine).width(4f).expandY().fill().padLeft(15f).padRight(15f);
        table.add(rightPane).fill();
    }

    /**
     * Replaces the table contents with one centered, wrapped message; used for every non-claim
     * outcome on the reward side.
     */
    private void showMessage(Table table, String message) {
        table.clear();
        table.center();
        Label labelMessage = Game.uiController.createNormalLabel(message, Align.center, true);
        table.add(labelMessage).expand().fill();
    }

    /**
     * The right side shows one of four states: already claimed, did not join (rank 0), rank too
     * low (no reward found), or the reward with a claim button. Unlike fillRanks, the party id and
     * rank rewards come from the response's own info.
     */
    final void showPreviousRanksWithReward(final Table table, final BossPartyRanksHttp ranks) {
        table.clear();
        table.center();
        Actor dividerLine = new Image(Game.uiController.createDarkPatchDrawable());
        dividerLine.setColor(UiSkinFactory.COLOR_WHITE);

        Table rewardTable = Game.uiController.createTable();
        if (!Game.profile.receivedBossPartyRankRewards.contains(ranks.info.boss_party_id)) {
            // Find user's rank
            int receivedRank = 0;
            // Only the rows returned are searched; a player ranked beyond them keeps rank 0 and
            // gets the no-join message.
            for (BossPartyRanksHttp.RowHttp row : ranks.list) {
                if (row.user_id == Game.profile.getUserId()) {
                    receivedRank = row.rank;
                    break;
                }
            }
            if (receivedRank > 0) {
                // User joined, look up the reward for the rank
                // Convert reward to profile reward
                RewardByRankText[] rankRewardTexts = ranks.info.info.rank_rewards;
                int n = rankRewardTexts.length;
                RankReward[] rankRewards = new RankReward[n];
                for (int i = 0; i < n; ++i) {
                    rankRewards[i] = new RankReward(rankRewardTexts[i]);
                }
                // A null result means no configured reward covers this rank, which leads to the
                // rank-too-low message.
                final Reward reward = GameDataUtils.findLevelConfig(receivedRank, rankRewards);
                if (reward != null) {
                    // Fill resources
                    PointerGroup requiredResources = new PointerGroup();
                    ResourceCollector.addCharacterResources(requiredResources, reward);
                    Game.sharedResources.addGroupToBatch(loadedResources, requiredResources).update();
                    // Show display
                    RewardDisplay rwdDisp = new RewardDisplay(reward).setResources(loadedResources);
                    rwdDisp.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);
                    final TextButton claimBtn = Game.uiController.createTextButtonSmall(Game.tModel.claim);
                    rewardTable.add(Game.uiController.createLargeLabel(Game.tModel.your_reward));
                    rewardTable.row().spaceTop(15f);
                    rewardTable.add(rwdDisp);
                    rewardTable.row().spaceTop(15f);
                    rewardTable.add(claimBtn).fillX().height(80f);
                    // Copied into a final local so the listener can capture it.
                    final int rank = receivedRank;
                    claimBtn.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            // Uses the response's party id, the same id checked against
                            // receivedBossPartyRankRewards above, so a successful claim flips this
                            // tab to claimed on its next build.
                            claimReward(ranks.info.boss_party_id, rank, reward, claimBtn);
                            AnalyticsLogger.logBossPartyClaimRank();
                        }
                    });
                    navigator.addFocusable(claimBtn);
                } else {
                    showMessage(rewardTable, Game.tModel.rank_too_low_no_reward);
                }
            } else {
                showMessage(rewardTable, Game.tModel.no_join_no_reward);
            }

        } else {
            showMessage(rewardTable, Game.tModel.you_have_claimed_this_reward);
        }

        AutoScrollPane leftPane = Game.uiController.createFadeScrollPane(true, buildRankTable(ranks.list));
        navigator.addFocusable(leftPane);
        table.add(leftPane).expand().fill();
        table.add(dividerLine).width(4f).expandY().fill().padLeft(15f).padRight(15f);
        table.add(rewardTable).fill().minWidth(350f);
    }

    /**
     * Replaces the table with an error label and a retry button; the runnable re-sends the
     * request, which puts the wait label back.
     */
    final void showRetry(Table table, final Runnable retry) {
        Actor retryButton = Game.uiController.createTextButtonLarge(Game.tModel.retry);
        table.clear();
        table.center();
        table.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
        table.row().spaceTop(10f);
        table.add(retryButton);
        retryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                retry.run();
            }
        });
        navigator.addFocusable(retryButton);
    }

    // ----- Override methods ----- //

    @Override
    public float getLoadProgress(boolean async) {
        // loadedResources is only created here, so the first call must pass async as true before any
        // non-async call.
        if (async) {
            // Prepare resources to load
            PointerGroup required = new PointerGroup();
            // Without a featured combination the group stays empty and the batch only tracks what
            // the builders add later.
            if (featuredCombination != null) {
                ResourceCollector.addSpawnResources(required, featuredCombination);
                if (featuredCombination.ensureLoaded().resultKind == ItemKind.Hero) {
                    // Hero resources are added when the result is a hero, so showFeatured can read
                    // the prototype from loadedResources.
                    ResourceCollector.addHeroResources(required,
                            Game.dynamicData.getHero(featuredCombination.ensureLoaded().result), true);
                }
            }
            loadedResources = Game.sharedResources.batchOf(required);
        }
        // Load data
        loadedResources.update();
        // Each call advances loading and reports progress of the same batch.
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag resources= super.getResources();
        PointerGroup required = new PointerGroup();
        return Game.resources.addGroupToBatch(resources, required);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // Callbacks built with requestGroup get their turn here, after the base scene has updated.
        requestGroup.update(dt);
    }

    /**
     * Tabs are added in order: featured (when present), current, previous. Both rank tabs send
     * their requests here. A null initialTab leaves the tab panel's own default selection.
     */
    @Override
    public void create() {
        super.create();

        // Move down a little
        table.moveBy(0f, -25f);

        // Add tab panel
        TabPanel tabPanel = new TabPanel(TabPanel.TabType.Shop, navigator);
        // Featured
        if (featuredCombination != null) {
            Table featured = Game.uiController.createTable();
            Actor featuredWgd = showFeatured(featured);
            this.featuredTable = featured;
            tabPanel.addButton(Game.tModel.featured, featuredWgd);
        }
        // Current ranks
        Table currentTable = Game.uiController.createTable();
        Actor current = showCurrentRanks(currentTable);
        tabPanel.addButton(currentKey, current);
        // Previous ranks
        Table previousTable = Game.uiController.createTable();
        Actor previous = showPreviousRanks(previousTable);
        tabPanel.addButton(previousKey, previous);
        // Select initial tab
        if (initialTab != null) {
            switch (initialTab) {
                case Current:
                    tabPanel.selectKey(currentKey);
                    break;
                case Previous:
                    tabPanel.selectKey(previousKey);
                    break;
            }
        }

        this.table.add(tabPanel).expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress(true) ran, since that is where loadedResources is created.
        loadedResources.dispose();
        requestGroup.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("BOSS_PARTY_RANKING_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Closes the popup and reports the back press as handled; the combine listener also calls
        // this to close before pushing the reward scene.
        close();
        return true;
    }
}
