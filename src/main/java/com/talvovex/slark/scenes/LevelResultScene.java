/*
 * Shows the post-battle popup for a campaign level, covering both a win (battleContext.finished)
 * and a loss. On creation it records the result in the player's profile, grants gold,
 * once-per-day, dropped-item and mission rewards, and saves the profile; then it builds either a
 * reward layout or a defeat layout. create() fixes the order, because the layout builders read the
 * totals and lists that onLevelFinished fills. Buttons lead to a replay, a details or suggestion
 * scene, a video-ad double-reward scene, or the back navigation chosen by handleBack. Resources
 * are batched in getLoadProgress and released in dispose.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.AutoFightPassStoneKind;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.ConditionChecker;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.CountButton;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DailyQuestHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.PromotionRandomizer;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.ShopComboUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

/**
 * A single instance serves both outcomes, branching on battleContext.finished throughout; table,
 * stage, navigator and bagReader are inherited from TablePopupScene.
 */
public class LevelResultScene extends TablePopupScene {
    private final String levelId;
    private final BattleContext battleContext;
    private final DynamicIndex.CampaignLevel levelDef;
    private final DynamicIndex.CampaignLevelDetails levelData;
    // Endless mode
    private final boolean isEndless;
    private final boolean isAutoFight;
    private final AutoFightPassStoneKind passStoneKind;
    /**
     * Not read here except to be passed unchanged to AutoFightScene when an endless level is
     * replayed.
     */
    private final SimpleSecureInt cryptoSeed;
    private final CampaignLevelUserData levelUserData;
    /**
     * True when the level details define forcePlayerPick; it selects the handleBack route and,
     * combined with attackShopSlots, decides hideRetry.
     */
    private final boolean hasPickData;
    private final boolean hideRetry;

    // Win part
    private int coinReward;
    private int crystalReward;
    private int tokenReward;

    /**
     * Stays null on a loss, because only the win branch of collectQuestRewards assigns it, so
     * readers must only run on the win path.
     */
    private ArrayList<DynamicIndex.Equipment> questRewards;
    private boolean hasDailyQuest;

    /**
     * Holds a checker for every uncompleted mission that was evaluated, whether or not it was
     * satisfied.
     */
    private ArrayList<ConditionChecker> missionStates;
    private ArrayList<DynamicIndex.CampaignLevelDetails.CampaignMission> completedMissions;
    /**
     * Parallel to completedMissions: entry i holds the items granted for completedMissions entry
     * i.
     */
    private ArrayList<ArrayList<DynamicIndex.CommonEntry>> missionRewards;

    /**
     * Items played by RewardEffectScene in setupAdReward; filled in onLevelFinished's call order:
     * once-per-day items, then drops, then mission items.
     */
    private ArrayList<DynamicIndex.CommonEntry> allRewards;

    private ResourceBag loadedResources;

    /**
     * The actor that receives initial focus at the end of create.
     */
    private Actor continueButton;
    private Button rewardX2Button;
    /**
     * A hidden backdrop that is made visible only while the guild boss dialog from showAdDialog is
     * open.
     */
    private Actor adRewardButton;
    /**
     * Added to the enter duration; it becomes 0.75 only when a reward effect scene is scheduled.
     */
    private float showDelay;
    /**
     * Null unless a once-per-day reward was granted by this result.
     */
    private ArrayList<DynamicIndex.CommonEntry> onceDayRewards;
    /**
     * Assigned only in buildRewardLayout, so shouldShowRewardX2 and onRewardX2 work only after the
     * win layout exists.
     */
    private ArrayList<DynamicIndex.CommonEntry> rewards;

    /**
     * Plain campaign result: not endless, not auto fight, with no pass stone kind and no seed.
     */
    public LevelResultScene(String levelId, BattleContext battleContext) {
        this(levelId, battleContext, false, false, null, null);
    }

    public LevelResultScene(String levelId, BattleContext battleContext,
                            boolean isEndless,
                            boolean isAutoFight,
                            AutoFightPassStoneKind passStoneKind,
                            SimpleSecureInt cryptoSeed) {
        // The popup is 90% of the viewport in both dimensions.
        super(GameConfig.viewportWidth * 0.9f, GameConfig.viewportHeight * 0.9f, false);

        this.levelId = levelId;
        this.battleContext = battleContext;
        // levelId must name a level known to the dynamic data, since its details are dereferenced
        // on the next line.
        this.levelDef = Game.dynamicData.getCampaignLevel(levelId);
        this.levelData = this.levelDef.getDetails();

        this.isEndless = isEndless;
        this.isAutoFight = isAutoFight;
        this.passStoneKind = passStoneKind;
        this.cryptoSeed = cryptoSeed;

        this.levelUserData = Game.profile.getCampaignUserData(levelId);

        this.hasPickData = levelData.forcePlayerPick != null;
        // Example: forcePlayerPick set and attackShopSlots 2 gives true; forcePlayerPick null
        // gives false whatever the slot count.
        this.hideRetry = hasPickData && levelData.attackShopSlots > 0;

        coinReward = 0;
        crystalReward = 0;
        tokenReward = 0;

        questRewards = null;
        hasDailyQuest = false;

        missionStates = new ArrayList<ConditionChecker>();
        completedMissions = new ArrayList<DynamicIndex.CampaignLevelDetails.CampaignMission>();
        missionRewards = new ArrayList<ArrayList<DynamicIndex.CommonEntry>>();

        allRewards = new ArrayList<DynamicIndex.CommonEntry>();
        showDelay = 0f;
    }

    /**
     * Runs last in create, when allRewards is complete. With rewards present it schedules a
     * RewardEffectScene 0.75 s later and runs the guild-boss check when that scene finishes; with
     * none, the check runs at once. The campaign promo is shown in both cases.
     */
    private void setupAdReward() {
        adRewardButton = createBackdrop();
        adRewardButton.setVisible(false);
        // Added hidden to the stage so it already exists when the dialog needs to cover the scene.
        stage.addActor(adRewardButton);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The guard chain passes only after a win, for a positive user id, a nonzero guild
                // id, and when rollGuildBossEncounter returns true.
                if (!battleContext.finished) return;
                if (Game.profile.getUserId() <= 0) return;
                if (Game.profile.getGuildId() == 0) return;
                if (!GuildHelper.rollGuildBossEncounter()) return;
                adRewardButton.setVisible(true);
                showAdDialog();
            }
        };
        if (allRewards.size() > 0) {
            float delay = 0.75f;
            showDelay = delay;
            Game.sceneManager.pushSceneAfter(new RewardEffectScene(allRewards).setOnFinish(runnable), delay);
        } else {
            runnable.run();
        }

        AdHelper.showCampaignPromo();
    }

    /**
     * Returns false when the session is restricted and enable_tvads is 0. Otherwise it keeps only
     * rewards that are neither heroes, unit data nor unequipable equipment, and shows the button
     * when any remain and an AdMob or Unity video is ready, or skipIntro is set. Example: rewards
     * [Hero, unequipable Equipment] leaves nothing, so the result is false even with an ad ready.
     * Currency totals are not counted here.
     */
    private boolean shouldShowRewardX2() {
        if (GameCommonUtil.isSessionRestricted() &&
                Game.SessionState.enableConfig.enable_tvads.intValue() == 0) {
            return false;
        }

        // Works on a copy so the removals below leave this.rewards intact for onRewardX2.
        ArrayList<DynamicIndex.CommonEntry> rewards = new ArrayList<DynamicIndex.CommonEntry>(this.rewards);
        // Iterates backwards so a removal never shifts an index that has not been visited yet.
        for (int i = rewards.size() - 1; i >= 0; i--) {
            DynamicIndex.CommonEntry r = rewards.get(i);
            boolean isHero = (r instanceof DynamicIndex.Hero || r instanceof DynamicIndex.UnitData);
            boolean isUnequipable = false;
            if (r instanceof DynamicIndex.Equipment) {
                isUnequipable = !((DynamicIndex.Equipment) r).getDetails().kind.equipable;
            }
            if (isHero || isUnequipable) {
                rewards.remove(i);
            }
        }

        if (rewards.size() > 0) {
            return Game.sessionApi.isAdmobVideoReady() || Game.sessionApi.canPlayUnityVideo() || GameConfig.skipIntro;
        }

        return false;
    }

    /**
     * Builds the loss layout on a cleared background. Endless mode stacks the lose effect over the
     * defeat logo; these images are loaded by getResources only for an endless loss. Other levels
     * get an empty 350-px spacer instead. Buttons appear in the order play again (unless hidden),
     * suggest, continue.
     */
    private void buildNoRewardLayout() {
        table.setBackground((Drawable) null);
        Table some_table;
        {
            some_table = Game.uiController.createTable();
            if (isEndless) {
                Image o;
                Stack st;
                st = new Stack();
                o = new Image(bagReader.get(Game.services.loseEffectImage, TextureRegion.class));
                st.add(o);
                o = new Image(bagReader.get(Game.services.defeatLogoImage, TextureRegion.class));
                st.add(o);
                some_table.add(st);
            } else {
                some_table.add().height(350);
            }
            some_table.row();
        }

        // Button
        DefaultsTable buttons = new DefaultsTable();
        {
            buttons.setDefaultSpace(40);

            Actor b_continue = Game.uiController.createTextButton(Game.tModel.continue_);
            b_continue.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    handleBack();
                    AnalyticsLogger.logLoseContinue();
                }
            });
            navigator.addFocusable(b_continue);

            Actor b_suggest = null;

            // Suggest appears only outside endless mode and only when CampaignDropHelper has
            // campaign data for this level.
            if (!isEndless && CampaignDropHelper.hasCampaignData(levelId)) {
                b_suggest = Game.uiController.createTextButton(Game.tModel.suggest);
                b_suggest.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        openSuggest();
                        AnalyticsLogger.logLoseSuggest();
                    }
                });
                navigator.addFocusable(b_suggest);
            }

            // A positive retry price gets a CountButton that shows the amount; a price of zero or
            // less gets a plain text button.
            int retryPrice = levelData.adPointEachFight.reveal();
            Actor b_play_again;
            if (retryPrice > 0) {
                b_play_again = new CountButton(Game.tModel.play_again, retryPrice, ValueButton.LayoutMode.Upgrade);
            } else {
                b_play_again = Game.uiController.createTextButton(Game.tModel.play_again);
            }
            b_play_again.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPlayAgain();
                    AnalyticsLogger.logLosePlayAgain();
                }
            });
            // Focus goes to play again, but to continue when retry is hidden, since play again is
            // then never added to the layout.
            continueButton = hideRetry ? b_continue : b_play_again;

            if (!hideRetry) {
                buttons.add(b_play_again);
                navigator.addFocusable(b_play_again);
            }

            if (b_suggest != null) {
                buttons.add(b_suggest);
                navigator.addFocusable(b_suggest);
            }

            buttons.add(b_continue);

            buttons.pack();
        }

        some_table.add(buttons).bottom();
        table.add(some_table);
    }

    /**
     * Builds the win layout and needs onLevelFinished to have run first, so questRewards is
     * non-null and the totals are final. Rows are: currency, item grid, optional daily-quest
     * submit, optional x2 button, then the action buttons.
     */
    private void buildRewardLayout() {
        Table coin_crystal_table = null;

        // Row 0: [Coin] [Crystal]

        if (coinReward != 0 || crystalReward != 0 || tokenReward != 0) {
            coin_crystal_table = Game.uiController.createTable();
            if (coinReward != 0) coin_crystal_table.add(Game.uiController.createGoldLabel(coinReward));
            if (crystalReward != 0) coin_crystal_table.add(Game.uiController.createDiamondLabel(crystalReward)).spaceLeft(20);
            if (tokenReward != 0) coin_crystal_table.add(Game.uiController.createTicketLabel(tokenReward)).spaceLeft(20);
        }

        // Row 1: [Item 1] [Item 2] [Item 3]

        rewards = new ArrayList<DynamicIndex.CommonEntry>();
        if (onceDayRewards != null) {
            rewards.addAll(onceDayRewards);
        }
        for (int i = 0; i < missionRewards.size(); i++) {
            ArrayList<DynamicIndex.CommonEntry> m = missionRewards.get(i);
            for (int j = 0; j < m.size(); j++) {
                DynamicIndex.CommonEntry r = m.get(j);
                rewards.add(r);
            }
        }
        rewards.addAll(questRewards);

        @SuppressWarnings("unchecked")
        UnitGrid<DynamicIndex.CommonEntry> items = new UnitGrid<DynamicIndex.CommonEntry>(false, navigator);
        if (rewards.size() > 0) {
            DynamicIndex.CommonEntry[] _items = new DynamicIndex.CommonEntry[rewards.size()];
            for (int j = 0, l = rewards.size(); j < l; j++) {
                _items[j] = rewards.get(j);
            }

            items.setItemSize(72);
            items.setItemsArray(loadedResources, _items, Toast2.createDefaultDetailListener());
        }

        // Row 2: [Submit]
        Button buttonSubmit = null;

        {
            // Shown only when the daily-quest item dropped in this battle; the button is disabled
            // during the fetch and re-enabled by its callback.
            if (hasDailyQuest) {
                buttonSubmit = Game.uiController.createTextButton(Game.tModel.submit_global_daily_quest);
                new ActorFocusGroup(stage, buttonSubmit, false);
                final Button tempButton = buttonSubmit;
                buttonSubmit.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        tempButton.setDisabled(true);
                        DailyQuestHelper.fetchDailyQuest(new Runnable() {
                            @Override
                            public void run() {
                                tempButton.setDisabled(false);
                            }
                        });
                    }
                });
                navigator.addFocusable(buttonSubmit);
            }
        }

        // Row 3: [Continue] [Details]
        DefaultsTable buttons = new DefaultsTable();
        {
            buttons.setDefaultSpace(40);

            // Reward (x2)
            rewardX2Button = Game.uiController.createTextButton(Game.tModel.rewardx2);
            {
                // The style is copied so that swapping the up drawable for the checked look does
                // not alter the shared style used by other buttons.
                TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) rewardX2Button.getStyle());
                style.up = Game.uiController.getButtonStyleChecked().checked;
                rewardX2Button.setStyle(style);
                rewardX2Button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        onRewardX2();
                    }
                });
            }
            navigator.addFocusable(rewardX2Button);

            // Continue

            Actor b_continue = Game.uiController.createTextButton(Game.tModel.continue_);
            b_continue.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    handleBack();
                    AnalyticsLogger.logWinContinue();
                }
            });
            navigator.addFocusable(b_continue);
            continueButton = b_continue;

            // Details

            Actor b_details = Game.uiController.createTextButton(Game.tModel.details);
            b_details.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    openDetails();
                    AnalyticsLogger.logWinDetails();
                }
            });
            navigator.addFocusable(b_details);

            // Retry (Play again)

            int retryPrice = levelData.adPointEachFight.reveal();
            Actor b_play_again;
            if (retryPrice > 0) {
                b_play_again = new CountButton(Game.tModel.play_again, retryPrice, ValueButton.LayoutMode.Upgrade);
            } else {
                b_play_again = Game.uiController.createTextButton(Game.tModel.play_again);
            }
            b_play_again.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    onPlayAgain();
                }
            });

            // Buttons are laid out as details, play again (unless hidden), continue.
            buttons.add(b_details);

            if (!hideRetry) {
                buttons.add(b_play_again);
                navigator.addFocusable(b_play_again);
            }

            buttons.add(b_continue);

            buttons.pack();
        }

        Table t_ui = Game.uiController.createTable();
        {
            Table reward_table = Game.uiController.createTable().top().padTop(10);

            reward_table.add(Game.uiController.createLargeLabel(Game.tModel.reward));
            reward_table.row().spaceTop(10);

            if (coin_crystal_table != null) {
                reward_table.add(coin_crystal_table);
                reward_table.row().spaceTop(10);
            }

            reward_table.add(items);

            if (buttonSubmit != null) {
                reward_table.row().spaceTop(20);
                reward_table.add(buttonSubmit);
            }

            // t_ui fills the popup; the scroll pane holding the reward rows is inset 130 px at the
            // sides and 195 px at the top.
            t_ui.setFillParent(true);
            t_ui.row().spaceTop(5);
            t_ui.add(Game.uiController.createFadeScrollPane(true, reward_table))
                    .fill().padLeft(130).padTop(195).padRight(130);
            t_ui.row().spaceTop(5);
            // When the x2 button is not shown, an empty expanding cell takes its place so the
            // buttons stay pinned to the bottom.
            if (shouldShowRewardX2()) {
                t_ui.add(rewardX2Button).expand().row();
            } else {
                t_ui.add().expand().row();
            }
            t_ui.add(buttons).padBottom(65);

        }

        table.addActor(t_ui);
    }

    /**
     * Both callbacks hide the backdrop again; the second one also rolls a promotion for players
     * who have not paid.
     */
    private void showAdDialog() {
        GuildHelper.tryFightGuildBoss(new Runnable() {
            @Override
            public void run() {
                adRewardButton.setVisible(false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                adRewardButton.setVisible(false);
                if (!Game.profile.isPaid()) {
                    PromotionRandomizer.rollPromotionDefault();
                }
            }
        });
    }

    /**
     * For levels on a map with open days, a valid cached server time showing the level closed
     * reopens the level by name and stops. Otherwise the server time is synced and the retry
     * continues. The lighting flag zeroes the price; an unaffordable price does nothing. Endless
     * mode closes this popup and pushes an AutoFightScene with the same settings; other levels
     * start through BattleUtils.
     */
    private void onPlayAgain() {
        DynamicIndex.CampaignMap m = BattleUtils.findLevelByName(levelId);
        if (m != null) {
            if (m.openDaysOfWeek != null) {
                if (GameServerApi.isCacheValid() && !m.isOpenAt(DateUtils.toLocalMillis(GameServerApi.serverTime))) {
                    BattleUtils.openLevelByName(levelId);
                    return;
                } else {
                    GameServerApi.syncServerTime(Game.core, null);
                }
            }
        }

        int retryPrice = levelData.adPointEachFight.reveal();
        if (GameConfig.isLightingOn) retryPrice = 0;

        // Example: a price of 3 proceeds only if canAffordWithAdPoint(0, 0, 0, 3) is true, while a
        // price of 0 skips the check.
        if (retryPrice <= 0 || CostUtils.canAffordWithAdPoint(0, 0, 0, retryPrice)) {
            if (isEndless) {
                // Closes this popup first, because handleBack closes endless results.
                handleBack();
                Game.sceneManager.pushScene(new AutoFightScene(levelDef, isAutoFight, passStoneKind, cryptoSeed));
            } else {
                BattleUtils.startLevel(levelId);
            }
            AnalyticsLogger.logPlayAgain();
        }
    }

    /**
     * Runs only after a win. It rolls the drops, and each dropped equipment matching the daily
     * quest's item is removed through RewardUtils. When the quest is enabled and the server cache
     * is valid, it also records today's date and sets hasDailyQuest. The drops are then added to
     * allRewards.
     */
    private void collectQuestRewards() {
        // Win part
        if (battleContext.finished) {
            // Loot collection
            questRewards = CampaignDropHelper.rollDropsWithMisses(levelData, levelUserData);
            DynamicIndex.DailyQuest quest = Game.dynamicData.dailyQuest;
            boolean isQuestEnabled = quest.enable;
            String questItemLid = quest.equipmentToFind;
            for (int i = 0, l = questRewards.size(); i < l; i++) {
                DynamicIndex.Equipment eq = questRewards.get(i);
                // Null entries are skipped; if the quest item drops several times, each match is
                // removed separately.
                if (eq != null && eq.lid.equals(questItemLid)) {
                    RewardUtils.removeEquipment(questItemLid);
                    if (isQuestEnabled && GameServerApi.isCacheValid()) {
                        GlobalDailyQuestScene.today = DateUtils.formatDate(DateUtils.toLocalMillis(GameServerApi.serverTime));
                        hasDailyQuest = true;
                    }
                }
            }

            RewardHelper.addNonRewardedItems(allRewards, questRewards);
        }
    }

    /**
     * After a win, positive win gold is added through CostUtils and counted. The once-per-day
     * reward needs all of these: it is defined, the server cache is valid, openDaysOfWeek is
     * non-null and true for today, it was last processed on a different day, and the battle was
     * won. Example: processed yesterday and open today means it is granted; a second win the same
     * day skips it.
     */
    private void applyWinRewards() {
        if (battleContext.finished) {
            if (levelData.winGold.reveal() > 0) {
                CostUtils.add(levelData.winGold.reveal());
                coinReward += levelData.winGold.reveal();
            }
        }

        // Once-per-day win rewards
        {
            DynamicIndex.RewardInTime ri;
            ri = levelData.winRewardOncePerDay;
            if (ri != null && GameServerApi.isCacheValid()) {
                long serverTime = DateUtils.toLocalMillis(GameServerApi.serverTime);
                if (ri.openDaysOfWeek != null &&
                        ri.openDaysOfWeek[DateUtils.dayOfWeekIndex(serverTime)] &&
                        !DateUtils.isSameDay(levelUserData.lastProcessWinRewardOncePerDayTime, serverTime) &&
                        battleContext.finished) {
                    // The same save() call precedes grantRewards for mission rewards in
                    // processMissions.
                    ri.reward.save();
                    onceDayRewards = RewardUtils.grantRewards(ri.reward, "camponceday");
                    coinReward += ri.reward.gold.reveal();
                    crystalReward += ri.reward.gems.reveal();
                    tokenReward += ri.reward.tickets.reveal();
                    RewardHelper.addUniqueNonRewardedItems(allRewards, onceDayRewards);
                    // Save record
                    levelUserData.lastProcessWinRewardOncePerDayTime = serverTime;
                }
            }
        }
    }

    /**
     * Runs after wins and losses alike, checking each uncompleted mission against battleContext. A
     * mission already marked completed in user data is logged and skipped. A satisfied mission is
     * marked completed, its rewards are granted, and the totals and both mission lists are
     * updated.
     */
    private void processMissions() {
        // Missions completed
        ArrayList<DynamicIndex.CampaignLevelDetails.CampaignMission> missions = CampaignDropHelper.getUncompletedMissions(levelData, levelId);
        for (int i = 0, l = missions.size(); i < l; i++) {
            DynamicIndex.CampaignLevelDetails.CampaignMission m = missions.get(i);
            ConditionChecker checker = new ConditionChecker(m, battleContext);
            if (levelUserData.isMissionCompleted(m.mid)) {
                AppLog.warning("Campaign mission ", m.mid, " completed in user data, but still available");
                continue;
            }
            missionStates.add(checker);
            if (checker.isSatisfied()) {
                // Update user data
                m.reward.save();
                // The mission id is recorded in user data, which isMissionCompleted checks on
                // later results.
                levelUserData.completedMissions.add(m.mid);
                ArrayList<DynamicIndex.CommonEntry> entries = RewardUtils.grantRewards(m.reward, "campmission");
                coinReward += m.reward.gold.reveal();
                crystalReward += m.reward.gems.reveal();
                tokenReward += m.reward.tickets.reveal();
                RewardHelper.addUniqueNonRewardedItems(allRewards, entries);

                completedMissions.add(m);
                missionRewards.add(entries);
            }
        }
    }

    /**
     * Suggests the player's last unlocked level, falling back to this level when none is recorded.
     */
    private void openSuggest() {
        String target;
        if (Game.profile.campaignLastUnlockedLevel == null) {
            target = levelId;
        } else {
            target = Game.profile.campaignLastUnlockedLevel;
        }
        Game.sceneManager.pushScene(new CampaignSuggestScene(target));
    }

    /**
     * Passes questRewards, which is non-null here because the details button exists only in the
     * win layout.
     */
    private void openDetails() {
        Game.sceneManager.pushScene(new CampaignLevelCompletedDetailsScene(levelId, battleContext, questRewards,
                completedMissions, loadedResources));
    }

    /**
     * Endless results always dim the scenes below; campaign results dim them only after a win.
     */
    @Override
    public boolean dimsScenesBelow() {
        if (isEndless) return true;
        return battleContext.finished;
    }

    /**
     * A call with start true must come first, because it creates the batch (unit detail resources
     * only after a win); later calls only advance it and report progress.
     */
    @Override
    public float getLoadProgress(boolean start) {
        if (start) {
            PointerGroup pg = new PointerGroup();
            if (battleContext.finished) {
                ResourceCollector.addUnitDetailResources(pg, this.levelData);
            }
            loadedResources = Game.sharedResources.batchOf(pg);
        }

        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * Remove-ads images are always loaded; win screen and ramadan images only after a win; lose
     * images only for an endless loss. This matches what create and buildNoRewardLayout read from
     * bagReader.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag rb = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointers(Game.services.commonRemoveAdsUp, Game.services.commonRemoveAdsDown);
        if (battleContext.finished) {
            pg.addPointer(Game.services.campaignWinScreen);
            pg.addPointers(Game.services.ramadanBuy, Game.services.ramadanBuyDown);
        } else if (isEndless) {
            pg.addPointers(Game.services.loseEffectImage, Game.services.defeatLogoImage);
        }
        return Game.resources.addGroupToBatch(rb, pg);
    }

    /**
     * Lengthened by showDelay whenever a reward effect scene was scheduled.
     */
    @Override
    public float getEnterDuration() {
        return super.getEnterDuration() + showDelay;
    }

    /**
     * onLevelFinished runs before either layout builder because the builders read its results. The
     * remove-ads button appears only for players who have not paid, and setupAdReward comes last
     * so allRewards is complete.
     */
    @Override
    public void create() {
        super.create();
        onLevelFinished();
        if (battleContext.finished) {
            table.setBackground(new TextureRegionDrawable
                    (bagReader.get(Game.services.campaignWinScreen, TextureRegion.class)));
        }
        if (battleContext.finished) {
            buildRewardLayout();
        } else {
            buildNoRewardLayout();
        }

        if (!Game.profile.isPaid()) {
            Actor btn_remove_ads = Game.uiController.createButton(
                    bagReader.get(Game.services.commonRemoveAdsUp, TextureRegion.class),
                    bagReader.get(Game.services.commonRemoveAdsDown, TextureRegion.class));
            btn_remove_ads.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Game.sceneManager.pushScene(new ShopOfferScene());
                }
            });
            Container<Actor> container = new Container<Actor>(btn_remove_ads);
            // The remove-ads button sits 130 px from the bottom after a win and 150 px after a
            // loss.
            container.bottom().right().padRight(185).padBottom(battleContext.finished ? 130 : 150).setFillParent(true);
            table.addActor(container);
        }

        // continueButton is the continue button on a win and the play-again button on a loss, or
        // continue when retry is hidden.
        navigator.focusActor(continueButton);
        setupAdReward();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the batch created in getLoadProgress.
        loadedResources.dispose();
    }

    /**
     * After a win it sets the win flag, increments wins and adds the rounded rage value to
     * totalDuration. If this is the last unlocked level, the suggest highlight is cleared and any
     * first locked level is promoted. Example: last L5 and firstLocked L6; winning L5 makes L6 the
     * last unlocked, unlocks it and clears firstLocked. Losing the last unlocked level sets the
     * highlight. The profile is saved once at the end.
     */
    private void onLevelFinished() {
        // User data
        Profile p = Game.profile;
        if (battleContext.finished) {
            levelUserData.win = true;
            levelUserData.wins += 1;
            levelUserData.totalDuration += MathUtils.round(battleContext.rage.reveal());

            if (levelId.equals(p.campaignLastUnlockedLevel)) {
                p.campaignNeedHighlightSuggest = false;
            }

            if (levelId.equals(p.campaignLastUnlockedLevel) &&
                    p.campaignFirstLockedLevel != null) {
                p.campaignLastUnlockedLevel = p.campaignFirstLockedLevel;
                p.getCampaignUserData(p.campaignFirstLockedLevel).unlocked = true;
                p.campaignFirstLockedLevel = null;
            }

            AnalyticsLogger.logLevelWin(levelId, isEndless);
            if (Game.sessionApi.enableGameServices) {
                Game.sessionApi.getGameServicesHelper().unlockAchievement(Game.sessionApi.ACH_WIN_CAMPAIGN);
                Game.sessionApi.getGameServicesHelper().incrementAchievement(Game.sessionApi.ACH_WIN_CAMPAIGN_X_TIMES, 1);
            }
        } else {
            if (levelId.equals(p.campaignLastUnlockedLevel)) {
                p.campaignNeedHighlightSuggest = true;
            }
            AnalyticsLogger.logLevelLose(levelId, isEndless);
        }

        // Rewards
        applyWinRewards();
        collectQuestRewards();
        processMissions();

        // Store
        Game.profileStore.save();
    }

    /**
     * Passes the reward list and the three totals, plus two zero amounts; the Boolean result from
     * the ad scene becomes the x2 button's disabled state.
     */
    public void onRewardX2() {
        WatchVideoAdsScene scene = new WatchVideoAdsScene(
                loadedResources, rewards,
                new SecureInt(coinReward), new SecureInt(crystalReward),
                new SecureInt(tokenReward), new SecureInt(0), new SecureInt(0));
        Game.sceneManager.pushResultScene(scene, new Listener2<Boolean>() {
            @Override
            public void accept(Object scene, Boolean disable) {
                rewardX2Button.setDisabled(disable);
            }
        });
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        if (battleContext.finished) {
            Game.hudView.leftPanel.hideElements();
        } else {
            Game.hudView.leftPanel.hideElements();
        }

        Game.audio.resumeMusic();

        AnalyticsLogger.logScreen("CAMPAIGN_LEVEL_COMPLETED_SCENE");
    }

    /**
     * Endless results just close. Levels with pick data go, after a win, to the main menu when the
     * rating prompt applies to this level, or otherwise resume the campaign; after a loss they
     * reopen the level. Other levels go to the main menu and clear the suggest highlight if a shop
     * combo is shown. The method always returns true.
     */
    @Override
    public boolean handleBack() {
        if (isEndless) {
            close();
        } else {
            if (hasPickData) {
                if (battleContext.finished) {
                    // On a win, the main menu is shown instead of resuming the campaign only when
                    // dynamicData.showRatingAfterLevel equals levelId and a rating prompt is due.
                    if (Game.dynamicData.showRatingAfterLevel.equals(levelId) && RatingScene.shouldShowRating()) {
                        Game.sceneManager.gotoScene(new MainMenuScene2());
                    } else {
                        BattleUtils.resumeLastCampaign();
                    }
                } else {
                    BattleUtils.openLevelByName(levelId);
                }
            } else {
                Game.sceneManager.gotoScene(new MainMenuScene2());
                if (ShopComboUtils.showMatchingCombo(levelId)) {
                    Game.profile.campaignNeedHighlightSuggest = false;
                }
            }
        }
        return true;
    }
}
