/*
 * Builds and runs the home screen: a hero panel with upgrade controls, unit and equipment grids, a
 * scrolling column of mode and minigame buttons, and a chain of startup popups, notifications and
 * profile checks. create builds every widget once and calls rebuildButtonList to choose which
 * buttons go into visibleActors. layoutContainers places that list in the scroll table, and resize
 * repeats it for the new window ratio; create ends with runStartupTasks. onFocusGained runs each
 * time the scene returns to the front and refreshes hero lists, badges, music and the top resource
 * bar. onFocusLost saves the profile and stores the scroll offset in a static field that the next
 * instance restores. Static fields outlive instances, so work meant to happen once per process,
 * such as scheduling notifications, is guarded by them, and updateScene advances the shared core
 * executor every frame.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.DailyReward;
import com.talvovex.slark.utils.DailyQuestHelper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.NewsManager;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.TutorialStep;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.Refreshable;
import com.talvovex.slark.features.endless_team_vs.scenes.EndlessTeamVsMenuScene;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.http.model.EndlessVariable;
import com.talvovex.slark.http.model.RaceUserRewardHttp;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.dev.DevBattleSetupScene;
import com.talvovex.slark.scenes.minigames.blockblast.BlockBlastScene;
import com.talvovex.slark.scenes.minigames.gomoku.GomokuScene;
import com.talvovex.slark.scenes.minigames.minesweeper.MinesweeperScene;
import com.talvovex.slark.scenes.minigames.runner.RunnerScene;
import com.talvovex.slark.scenes.minigames.stickmanflash.StickFightScene;
import com.talvovex.slark.scenes.minigames.tappybird.TappyBirdScene;
import com.talvovex.slark.scenes.minigames.tappydunk.TappyDunkScene;
import com.talvovex.slark.scenes.minigames.tetris.TetrisScene;
import com.talvovex.slark.scenes.minigames.tictactoe.TicTacToeGameScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.TopResourceBar;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.GachaNoticeChecker;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.CombinationUtils;
import com.talvovex.slark.utils.ConquerUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.GameServerAutoConnect;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.PopupScheduler;
import com.talvovex.slark.utils.PromotionRandomizer;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.utils.UnlockChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * stage, navigator and bagReader are inherited from NavigatingScene. Every widget the player can
 * act on is registered with navigator so focus can move to it, and every texture is read through
 * bagReader from the pointers listed in getResources.
 */
public class MainMenuScene2 extends NavigatingScene {

    // =========================================================================
    // Static Fields
    // =========================================================================
    public static final TaskExecutor core = new TaskExecutor();
    /**
     * Set the first time runStartupTasks schedules local notifications and not cleared anywhere
     * here, so scheduling happens at most once per process even when the scene is rebuilt.
     */
    public static boolean notificationsScheduled = false;
    /**
     * Set to true at the start of every runStartupTasks call.
     */
    public static boolean startupChecked = false;
    /**
     * Scroll offset of the button column, written by onFocusLost and null until the first focus
     * loss. runStartupTasks applies it once the tutorial chain has completed, so a new instance
     * opens at the same place in the list.
     */
    public static Float savedScrollY = null;

    // =========================================================================
    // Private Fields
    // =========================================================================
    private Table scrollTable;
    private Label titleLabel;
    /**
     * Stats panel for the current hero; refreshHeroLists gives it the upgrade data and the
     * equipment array and then refreshes it.
     */
    private UpgradeStatsPanel heroList;
    /**
     * Layers the hero display, the optional dev tier buttons, the decor button and the bless
     * button. upgradeHero inserts level-up particles at index 0, behind everything, and at the
     * top.
     */
    private Stack menuStack;
    private PrototypeStack heroDisplay;
    private UnitGrid<DynamicIndex.Equipment> equipmentList;
    private UnitGrid<DynamicIndex.UnitData> unitList;
    private UnitGrid<DynamicIndex.Skill> skillList;
    private Button onlineBattleButton;
    private Button partyVersusButton;
    private Button partyVersus2Button;
    private Button dominationButton;
    private Button grandArenaButton;
    private Button campaignButton;
    /**
     * Actor-typed references to buttons that runStartupTasks passes to the Tutorials chain and to
     * navigator.focusActor; each points at the same object as its Button field.
     */
    private Actor campaignButtonActor;
    private Button superBossButton;
    private Button endlessCampaignButton;
    private Button endlessCampaignAltButton;
    private Button endlessTeamVsButton;
    private Button endlessCampaignAlt2Button;
    private Button eventsButton;
    private Actor eventsButtonActor;
    private Button missionsButton;
    private Button achievementsButton;
    private Actor rewardsButtonActor;
    private Button rewardsButton;
    private Button ticketsButton;
    private Button gemsButton;
    private Button guildButton;
    private Button auctionButton;
    private Button freeGiftButton;
    private Button dailyBonusButton;
    private ValueButton upgradeButton;
    private Actor upgradeButtonActor;
    /**
     * Table cell that holds the upgrade button. refreshHeroDisplay puts the button in it or sets
     * the cell's actor to null, so the button can vanish without rebuilding the hero panel.
     */
    private Cell<ValueButton> upgradeCell;
    private Button newsButton;
    private Button scrollDownButton;
    private Button weeklyDungeonButton;
    private Button nationWarButton;
    private Button runnerMinigameButton;
    private Button tappyBirdButton;
    private Button tappyDunkButton;
    private Button gomokuButton;
    private Button tictactoeButton;
    private Button minesweeperButton;
    private Button tetrisButton;
    private Button blockBlastButton;
    private Button stickmanFlashButton;
    private Button cardGameButton;
    private ScrollPane contentScrollPane;
    /**
     * Each of these stacks wraps one mode button so create can layer an exclamation image over it;
     * the stack, not the bare button, is what goes into visibleActors.
     */
    private Stack partyVersusStack;
    private Stack partyVersus2Stack;
    private Stack dominationStack;
    private Stack grandArenaStack;
    private Stack bossPartyStack;
    private TextButton heroNameButton;
    private Label userNameLabel;
    /**
     * Created in getLoadProgress(true) and disposed in dispose. refreshHeroDisplay and
     * onFocusGained load into it through loadResources and wait until loading ends.
     */
    private ResourceBag resourceList;
    private final boolean pendingRefresh;
    /**
     * Rebuilt by refreshHeroLists in the profile's saved order and read by the grids and select
     * listeners in onFocusGained and refreshHeroDisplay.
     */
    private DynamicIndex.Equipment[] equipments;
    private DynamicIndex.UnitData[] units;
    private Music menuMusic;
    private ParticleEffectPool levelUpBackParticles;
    private ParticleEffectPool levelUpFrontParticles;
    /**
     * Ordered list of the actors shown in the scroll column. rebuildButtonList refills it, and
     * layoutContainers places its entries in this order, so list order is screen order.
     */
    private ArrayList<Actor> visibleActors = new ArrayList<>();
    /**
     * One-shot flag set through setPendingUpgradeDialog and consumed by the next onFocusGained.
     */
    private boolean pendingUpgradeDialog = false;
    /**
     * Compared with skill lids in refreshHeroDisplay to preselect one skill, then cleared after
     * that single use.
     */
    private String pendingHeroName = null;
    private boolean pendingShopDialog = false;
    /**
     * Gold cost of the next hero level as stored by the last refreshHeroDisplay; -1 means the hero
     * has no further level.
     */
    private SecureInt upgradeCost = new SecureInt(0);
    /**
     * Handed to the tutorial chain; it resolves the skill grid's actor at index 1 only when asked.
     */
    private TutorialStep.ActorSupplier heroSlotProvider;

    // =========================================================================
    // Constructors
    // =========================================================================
    public MainMenuScene2() {
        this.pendingRefresh = false;
        // When the profile flags its dynamic index as null the hero hash list is rebuilt first,
        // then checked either way. runStartupTasks and onFocusGained repeat the same pair of
        // calls.
        if (Game.profile.dynamicIndex_null) {
            Game.profile.makeHashHeroesList();
        }
        Game.profile.checkHashHeroesList();
    }

    // =========================================================================
    // Private Methods
    // =========================================================================

    private boolean shouldShowPromotion() {
        // The result decides whether create hides the hero name and bless buttons and skips
        // building the button list. skipIntro gives false before any other test. When isSiCorrect
        // is false only profile age matters: more than five whole days, counted by
        // daysSinceProfileCreated, gives true.
        if (GameConfig.skipIntro) {
            return false;
        }
        if (!Game.sessionApi.isSiCorrect()) {
            if (daysSinceProfileCreated() > 5) {
                return true;
            }
        } else {
            // With isSiCorrect true, any order count above zero gives false. A profile with no
            // orders gives true when it has VIP hero points, a hero id starting with b or u, or
            // two entries of one hero family. Example: zero orders and 3 VIP points return true
            // before either hero scan runs.
            if (Game.profile.totalOfOrder() > 0) {
                return false;
            } else if (Game.profile.totalOfOrder() <= 0 && Game.profile.getVIPHeroesPoints() > 0) {
                return true;
            } else if (hasBossHero()) {
                return true;
            } else if (hasMergeableHeroes()) {
                return true;
            }
        }
        return false;
    }

    private boolean needsAccountLink() {
        // A second source for hideMenuButtons in create. Any order above zero gives false. Without
        // orders, true needs a user id of 0 or below together with points from heroes that require
        // an account. The other path is the same user id check with points from items that require
        // an account, but only within the first 15 days of the profile.
        if (GameConfig.skipIntro) {
            return false;
        }
        if (Game.profile.totalOfOrder() > 0) {
            return false;
        } else if (Game.profile.getUserId() <= 0 && Game.profile.getTotalPointsFromHeroRequireAccount() > 0) {
            return true;
        } else if (daysSinceProfileCreated() < 15 && Game.profile.getUserId() <= 0 && Game.profile.getTotalPointsFromItemRequireAccount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void showWinterPromotion(boolean showBossBundle) {
        // Nothing shows until campaign level cl010 has been won.
        if (!Game.profile.getCampaignUserData("cl010").win) {
            return;
        }
        long now = System.currentTimeMillis();
        // Twelve hours is 1000 * 60 * 60 * 12 = 43,200,000 ms, which fits in an int. A call inside
        // that window returns without touching the stored time.
        if (now - Game.profile.lastTimeShowXmasPromotion <= 1000 * 60 * 60 * 12) {
            return;
        }
        // The stamp is written before the roll, so the twelve-hour window restarts even when the
        // fallback loop below finds no matching item and shows nothing.
        Game.profile.lastTimeShowXmasPromotion = now;
        java.util.Random rand = new java.util.Random();
        // nextInt(100) yields 0..99. Values 1..30 (30 of them) and 31..60 (30 of them) pick the
        // two buyer popups, while 0 and 61..99 (40 values) reach the shop package branch.
        int roll = rand.nextInt(100);
        if (roll > 0 && roll <= 30) {
            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
        } else if (roll > 30 && roll <= 60) {
            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_3");
        } else {
            // Only the first item flagged useBossPartyHeroesShop is shown because of the break; if
            // no item is flagged, nothing is pushed.
            ArrayList<DynamicIndex.BuyerDiscount.BuyerDiscountItem> discountItems = Game.dynamicData.buildings.items;
            for (int i = 0, n = discountItems.size(); i < n; i++) {
                DynamicIndex.BuyerDiscount.BuyerDiscountItem item = discountItems.get(i);
                if (item.useBossPartyHeroesShop) {
                    // runStartupTasks passes false in the winter window and true in the lunar
                    // window, so setRare applies to the lunar case and setPremium to the winter
                    // case.
                    if (showBossBundle) {
                        Game.sceneManager.pushScene(new ShopPackageDialog(item.bossPartyHeroesShopContent).setRare(true));
                    } else {
                        Game.sceneManager.pushScene(new ShopPackageDialog(item.bossPartyHeroesShopContent).setPremium(true));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Spends gold equal to upgradeCost, which the last refreshHeroDisplay set. If spending fails,
     * nothing changes. The refreshHeroDisplay after the level-up recomputes the cost for the next
     * level.
     */
    private void upgradeHero() {
        Profile p = Game.profile;
        UpgradeData upgradeData = p.upgradeData;
        String heroId = p.hero;
        final int cost = upgradeCost.reveal();
        // The level rises only after canAffordGold returns true. upgradeOneLevel then acts on the
        // hero id read from the profile at the start of the call.
        boolean success = CostUtils.canAffordGold(cost);
        if (success) {
            upgradeData.upgradeOneLevel(heroId);
            // Refreshing right after the level-up rereads the new level index, label and next
            // cost, so a second tap is charged the price of the following level.
            refreshHeroDisplay(heroId);
            // addActorAt(0) puts the back effect behind heroDisplay, and the plain addActor puts
            // the front effect above every other layer of the stack.
            menuStack.addActorAt(0, new ParticleActor(levelUpBackParticles.obtain(), 5));
            menuStack.addActor(new ParticleActor(levelUpFrontParticles.obtain(), 5));
            Game.uiController.soundConfirm.play();
            // The logged level index is read after the upgrade, so it is the new level.
            AnalyticsLogger.logHeroUpgrade(heroId, upgradeData.getLevelIndexOf(heroId));
            // The achievement is unlocked only when game services are enabled for the session.
            if (Game.sessionApi.enableGameServices) {
                Game.sessionApi.getGameServicesHelper().unlockAchievement(Game.sessionApi.ACH_UPGRADE_HERO);
            }
        }
    }

    private void layoutContainers(float ratio) {
        // Clears scrollTable and refills it from visibleActors in list order. 16:9 is 1.7777778,
        // so windows at least that wide get two columns and narrower ones get one. Example: five
        // actors in two columns break rows after the second and fourth, leaving the fifth alone on
        // the last row.
        scrollTable.clear();
        int cols = (ratio >= 1.7777778F) ? 2 : 1;
        int i = 0;
        while (i < visibleActors.size()) {
            // Each actor gets a new bottom-aligned Container. Cells are at least 120 px tall, so a
            // shorter button sits at the bottom of its cell, while a taller actor sets the cell
            // height itself; every cell has 5 px of padding.
            Container<Actor> c = new Container<>(visibleActors.get(i));
            c.bottom();
            scrollTable.add(c).bottom()
                    .height(Math.max(120, visibleActors.get(i).getHeight()))
                    .pad(5);
            // Pre-increment makes i the count of actors already placed, so a row break follows
            // every cols-th actor. With one column, every actor gets its own row.
            if (++i % cols == 0) {
                scrollTable.row();
            }
            visibleActors.get(0).toBack();
        }
    }

    private void setupButtonLock(final Button button, final DynamicIndex.HomeButtonsIndex.ButtonCondition condition) {
        // Locks only when the condition reports not yet shown and skipIntro is off; otherwise the
        // button is left as it is. A disabled scene2d Button fires no ChangeEvent, so the feature
        // listener stays silent. This ClickListener still receives the tap and shows a toast
        // naming the campaign map and level given by condition.showAfterWinLevel.
        if (condition.isNotYetShown() && (!GameConfig.skipIntro)) {
            button.setDisabled(true);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // isDisabled is read at click time, so once other code enables the button the
                    // toast no longer appears.
                    if (button.isDisabled()) {
                        String campaignName = Game.dynamicData.campaignMapsByLevel.get(condition.showAfterWinLevel).displayName;
                        String levelName = Game.dynamicData.getCampaignLevel(condition.showAfterWinLevel).name;
                        Toast2.showToast(Game.tModel.win_campaign_level_to_open(campaignName, levelName));
                    }
                }
            });
        }
    }

    private void rebuildButtonList(boolean ignoreFilter) {
        // Both the table and the list are emptied first, so repeated calls never stack duplicate
        // buttons.
        scrollTable.clear();
        visibleActors.clear();
        AppLog.debug(String.format("screenSize:%d %d", Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // ignoreFilter, or the global showAllHomeButtons setting, lists every gated button
        // whatever the home index flags say; create passes true.
        boolean showAll = ignoreFilter | GameConfig.showAllHomeButtons;
        DynamicIndex.HomeButtonsIndex homeIndex = Game.dynamicData.homeButtons;
        if (showAll || homeIndex.campaign.isVisible()) {
            visibleActors.add(campaignButton);
        }
        boolean canShowButtons;
        // On rooted devices the buttons gated by canShowButtons need a paid profile or a win on
        // level cl050. On other devices the flag is always true. Buttons whose conditions omit it
        // ignore the device state.
        if (Game.sessionApi.isDeviceRooted()) {
            canShowButtons = Game.profile.isPaid();
            if (Game.profile.getCampaignUserData("cl050").win) {
                canShowButtons = true;
            }
        } else {
            canShowButtons = true;
        }
        if (canShowButtons && (showAll || homeIndex.bossParty.isVisible())) {
            visibleActors.add(bossPartyStack);
        }
        if (showAll || homeIndex.weeklyDungeon.isVisible()) {
            visibleActors.add(weeklyDungeonButton);
        }
        if (showAll || homeIndex.superBosses.isVisible()) {
            visibleActors.add(superBossButton);
        }
        if (canShowButtons && (showAll || homeIndex.battleArena.isVisible())) {
            visibleActors.add(onlineBattleButton);
        }
        if (canShowButtons && (showAll || homeIndex.attackDefend.isVisible())) {
            visibleActors.add(dominationStack);
        }
        // The events button is listed with no condition.
        visibleActors.add(eventsButton);
        // The nation war and guild buttons both follow the guild flag, and the party versus and
        // grand arena stacks both follow the pv flag.
        if (canShowButtons && (showAll || homeIndex.guild.isVisible())) {
            visibleActors.add(nationWarButton);
        }
        if (canShowButtons && (showAll || homeIndex.guild.isVisible())) {
            visibleActors.add(guildButton);
        }
        if (canShowButtons && (showAll || homeIndex.pv.isVisible())) {
            visibleActors.add(partyVersusStack);
        }
        if (canShowButtons && (showAll || homeIndex.pv.isVisible())) {
            visibleActors.add(grandArenaStack);
        }
        if (showAll || homeIndex.shop.isVisible()) {
            visibleActors.add(missionsButton);
        }
        if (canShowButtons && (showAll || homeIndex.shop.isVisible())) {
            visibleActors.add(auctionButton);
        }
        if (showAll || homeIndex.gacha.isVisible()) {
            visibleActors.add(achievementsButton);
        }
        // These buttons also appear while their flag hides them if they have pending content:
        // completed conquer quests, a crafting status text, a claimable daily reward or unviewed
        // news.
        if (showAll || homeIndex.conquer.isVisible() || ConquerUtils.countCompletedConquerQuests() > 0) {
            visibleActors.add(rewardsButton);
        }
        if (showAll || homeIndex.gemsCrafting.isVisible() || CraftingScene.getStatusText(CraftingScene.CraftType.Gems) != null) {
            visibleActors.add(gemsButton);
        }
        if (showAll || homeIndex.ticketsCrafting.isVisible() || CraftingScene.getStatusText(CraftingScene.CraftType.Tickets) != null) {
            visibleActors.add(ticketsButton);
        }
        // dailyBonusButton exists only when create found the daily quest feature enabled, so the
        // null check covers the disabled case.
        if (dailyBonusButton != null && (showAll || homeIndex.globalDailyQuest.isVisible())) {
            visibleActors.add(dailyBonusButton);
        }
        if (showAll || homeIndex.dailyReward.isVisible() || DailyReward.canClaimDailyReward()) {
            visibleActors.add(freeGiftButton);
        }
        if (showAll || homeIndex.news.isVisible() || NewsManager.countUnviewedNews() > 0) {
            visibleActors.add(newsButton);
        }
        // These five entries are always listed, in this order, whatever the home index flags say.
        visibleActors.add(endlessCampaignButton);
        visibleActors.add(endlessCampaignAltButton);
        visibleActors.add(endlessCampaignAlt2Button);
        visibleActors.add(partyVersus2Stack);
        visibleActors.add(endlessTeamVsButton);
        if (Game.sessionApi.platform == RunConfig.Platform.iOS) {
            // on iOS the minigames are shown only when enabled remotely or for engaged players
            if (Game.SessionState.enableConfig.enable_minigamesios.intValue() == 1
                    || RewardUtils.daysSinceCreated() > 10) {
                visibleActors.add(runnerMinigameButton);
                visibleActors.add(tappyBirdButton);
                visibleActors.add(tappyDunkButton);
                visibleActors.add(gomokuButton);
                visibleActors.add(tictactoeButton);
                visibleActors.add(minesweeperButton);
                visibleActors.add(tetrisButton);
                visibleActors.add(blockBlastButton);
                visibleActors.add(stickmanFlashButton);
            }
        } else {
            // Outside iOS, the runner, tappy bird, tappy dunk and tetris buttons always appear,
            // and the other five minigames are left out while the session is restricted.
            visibleActors.add(runnerMinigameButton);
            visibleActors.add(tappyBirdButton);
            visibleActors.add(tappyDunkButton);
            if (!GameCommonUtil.isSessionRestricted()) {
                visibleActors.add(gomokuButton);
            }
            if (!GameCommonUtil.isSessionRestricted()) {
                visibleActors.add(tictactoeButton);
            }
            if (!GameCommonUtil.isSessionRestricted()) {
                visibleActors.add(minesweeperButton);
            }
            visibleActors.add(tetrisButton);
            if (!GameCommonUtil.isSessionRestricted()) {
                visibleActors.add(blockBlastButton);
            }
            if (!GameCommonUtil.isSessionRestricted()) {
                visibleActors.add(stickmanFlashButton);
            }
        }
        // The card game button ends every list. The layout uses the live window ratio, and resize
        // repeats it when the size changes.
        visibleActors.add(cardGameButton);
        layoutContainers((float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight());
    }

    private void runStartupTasks() {
        // Called once at the end of create. The rating popup and tutorial chain come first. Scroll
        // restore, rewards, gifts, focus hints, identifier fetches and purchase promotions run
        // only when every tutorial step is done. The login message, news counter, notification
        // scheduling, daily resets and integrity checks run on every call.
        startupChecked = true;
        long nowMs = System.currentTimeMillis();
        java.util.Random rand = new java.util.Random();
        // rand.nextInt(100) > 50 holds for 51..99, which is 49 of the 100 values, and picks the
        // RatingScene variant.
        if (GameConfig.forceRatingPopup || RatingScene.shouldShowRating()) {
            Game.sceneManager.pushScene(new RatingScene(rand.nextInt(100) > 50));
        }
        boolean tutorialCompleted = false;
        // Each Tutorials call runs only when the one before it returned true. A false result moves
        // focus to that step's button instead and leaves tutorialCompleted false, so the popups
        // below do not open over the tutorial.
        if (Tutorials.showUpgradeThenGoCampaign(navigator, stage, upgradeButtonActor, heroSlotProvider, campaignButtonActor)) {
            if (Tutorials.remindConquer(navigator, stage, rewardsButtonActor)) {
                if (Tutorials.remindAcademy(navigator, stage, eventsButtonActor)) {
                    tutorialCompleted = true;
                } else {
                    navigator.focusActor(eventsButtonActor);
                }
            } else {
                navigator.focusActor(rewardsButtonActor);
            }
        } else {
            navigator.focusActor(upgradeButtonActor);
        }
        if (tutorialCompleted) {
            if (savedScrollY != null) {
                // validate lays the pane out first so setScrollY, which clamps to the current
                // maximum, does not cut the saved offset down against an unmeasured layout.
                // Turning smooth scrolling off makes the pane jump there at once.
                contentScrollPane.validate();
                contentScrollPane.setSmoothScrolling(false);
                contentScrollPane.setScrollY(savedScrollY);
            }
            // Only one of these four branches runs per call. Race rewards and auto gifts are set
            // to null after claiming, so the next menu entry does not claim them again.
            RaceUserRewardHttp[] raceRewards = Game.SessionState.raceRewards;
            AutoGiftHttp[] autoGifts = Game.SessionState.autoGifts;
            if (raceRewards != null) {
                RewardHelper.claimRaceRewards(raceRewards);
                Game.SessionState.raceRewards = null;
            } else if (autoGifts != null) {
                RewardHelper.claimAutoGifts(autoGifts);
                Game.SessionState.autoGifts = null;
            } else if (Game.profile.campaignNeedHighlightSuggest) {
                if (CampaignDropHelper.hasCampaignData(Game.profile.campaignLastUnlockedLevel)) {
                    Game.sceneManager.pushScene(new CampaignSuggestScene());
                }
            } else if (Game.profile.getCampaignUserData("cl008").win) {
                NewsManager.hasDisplayableNews();
            }
            // Both profile flags change before any scene is pushed, so the premium reward is
            // offered once even if the player leaves without claiming it.
            if (Game.sessionApi.freemiumversion && Game.profile.canShowPremiumReward && !Game.profile.shownFreemiumReward) {
                Game.profile.canShowPremiumReward = false;
                Game.profile.shownFreemiumReward = true;
                AutoGiftHttp gift = new AutoGiftHttp();
                gift.auto_gift_id = 1;
                gift.gold = 0;
                gift.gems = 0;
                gift.tickets = 0;
                gift.adPoint = 0;
                gift.guildPoint = 0;
                gift.pv_point = 0;
                gift.ga_point = 0;
                gift.stella = 0;
                gift.boss_party_keys = 0;
                gift.guild_boss_keys = 0;
                gift.boss_party_quick_pass = 0;
                // Every currency amount is zero; GiftScene receives only the id, the subscription
                // order id and the message.
                gift.subscription_order_id = "freemium_subscription_gem";
                gift.additional_reward = null;
                gift.subtract_reward = null;
                gift.message = "Premium reward!";
                // receivedAutoGift holds the ids already claimed. When id 1 is there, neither the
                // gift nor the subscription scene is pushed.
                if (!Game.profile.receivedAutoGift.contains(gift.auto_gift_id)) {
                    Game.sceneManager.pushScene(new GiftScene(gift));
                    Game.sceneManager.pushScene(new SubscriptionScene());
                }
            }
            // SessionState.soundOn acts as a one-time trigger here. It is cleared before the login
            // check, so auto-connect is tried at most once each time something sets the flag.
            if (Game.SessionState.soundOn) {
                Game.SessionState.soundOn = false;
                if (LoginHelper.isLoggedIn()) {
                    GameServerAutoConnect.autoConnect();
                }
            }
            // Focus goes to one button only, in priority order: a claimable daily reward, then a
            // due daily quest, then a gacha notice. The daily reward refresh in the first case
            // also requires a win on level cl002.
            if (DailyReward.canClaimDailyReward()) {
                contentScrollPane.validate();
                navigator.focusActor(freeGiftButton);
                if (Game.profile.getCampaignUserData("cl002").win) {
                    DailyReward.refreshDailyReward();
                }
            } else if (DailyQuestHelper.isDailyQuestDue()) {
                // The ActorFocusGroup is built only for what its constructor does with the stage
                // and the button; the reference is not kept.
                new ActorFocusGroup(stage, dailyBonusButton, false);
                navigator.focusActor(dailyBonusButton);
            } else if (GachaNoticeChecker.checkGachaNotice()) {
                new ActorFocusGroup(stage, achievementsButton, false);
                navigator.focusActor(achievementsButton);
            }
            // Device identifiers and server time are fetched through Game.executor. Each value is
            // requested only while it is still null, so later calls skip what is already stored.
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (Game.profile.UUID == null) {
                        Game.profile.UUID = Game.sessionApi.getUUID();
                    }
                    if (Game.profile.FID == null) {
                        Game.profile.FID = Game.sessionApi.getFID();
                    }
                    if (Game.profile.AppsetID == null) {
                        Game.profile.AppsetID = Game.sessionApi.getAppsetID();
                    }
                    if (Game.sessionApi.servertimenow == null) {
                        Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
                    }
                }
            });
            // at most one purchase promotion a day, chosen by spending history
            boolean showedPromotion = false;
            // lastTimeShowPromotion limits each branch to once every 24 hours: 1000 * 60 * 60 * 24
            // = 86,400,000 ms, within int range. Everything below also requires a win on level
            // cl005.
            if (Game.profile.getCampaignUserData("cl005").win) {
                if (!Game.profile.isPaid()) {
                    // For an unpaid profile younger than 10 days the stamp is written before the
                    // coin flip. A whole day therefore passes even when the single-price hero
                    // offer is skipped because the item is missing or one was already bought.
                    // nextInt(100) >= 50 covers 50 of 100 values.
                    if (daysSinceProfileCreated() < 10) {
                        if (nowMs - Game.profile.lastTimeShowPromotion > 1000 * 60 * 60 * 24) {
                            Game.profile.lastTimeShowPromotion = nowMs;
                            if (rand.nextInt(100) >= 50) {
                                PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
                                showedPromotion = true;
                            } else if (Game.profile.boughtSinglePriceHeroOneTimeOnly.size() <= 0) {
                                DynamicIndex.Discount.DiscountItem discountItem = Game.dynamicData.discount.itemsById.get("single_price_heroes_once");
                                if (discountItem != null) {
                                    Game.sceneManager.pushScene(new HeroRedeemScene(discountItem));
                                    showedPromotion = true;
                                }
                            }
                        }
                    } else if ((nowMs - Game.profile.lastTimeShowPromotion > 1000 * 60 * 60 * 24)) {
                        Game.profile.lastTimeShowPromotion = nowMs;
                        PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
                        showedPromotion = true;
                    }
                } else {
                    // For paying profiles the last purchase time is parsed in the yyyy-MM-dd
                    // HH:mm:ss pattern. A null value or a parse failure leaves lastPurchaseTime at
                    // 0, which fails both time checks below, so no promotion shows.
                    if (Game.profile.lastPurchasedTime != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date purchaseDate = null;
                        try {
                            purchaseDate = sdf.parse(Game.profile.lastPurchasedTime);
                        } catch (
                                ParseException e) {
                            e.printStackTrace();
                        }
                        long lastPurchaseTime = 0;
                        if (purchaseDate != null) {
                            lastPurchaseTime = purchaseDate.getTime();
                        }
                        // Twenty-five days is 2,160,000,000 ms, above the int maximum of
                        // 2,147,483,647, so the 1000L literal forces long arithmetic. More than 25
                        // days since the last purchase gives a daily buyer popup; between 7 and 25
                        // days the random offers below apply.
                        if (lastPurchaseTime > 0 && nowMs - lastPurchaseTime > 1000L * 60 * 60 * 24 * 25) {
                            if (nowMs - Game.profile.lastTimeShowPromotion > 1000 * 60 * 60 * 24) {
                                Game.profile.lastTimeShowPromotion = nowMs;
                                PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
                                showedPromotion = true;
                            }
                        } else if (lastPurchaseTime > 0 && nowMs - lastPurchaseTime > 1000L * 60 * 60 * 24 * 7) {
                            if (nowMs - Game.profile.lastTimeShowPromotion > 1000 * 60 * 60 * 24) {
                                // More than three orders picks one of seven offers, otherwise one
                                // of three. Cases 1 to 4 break without stamping when the player
                                // already owns one of the listed heroes. That draw then shows
                                // nothing and leaves the daily gate open for the next call.
                                boolean isBigSpender = Game.profile.totalOfOrder() > 3;
                                if (isBigSpender) {
                                    int rnd = rand.nextInt(7);
                                    switch (rnd) {
                                        case 0:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            Game.sceneManager.pushScene(new ShopOfferScene());
                                            showedPromotion = true;
                                            break;
                                        case 1:
                                            if (RewardUtils.hasHero("h032d1") || RewardUtils.hasHero("h033d1")) {
                                                break;
                                            }
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_ninetails_poisedon");
                                            showedPromotion = true;
                                            break;
                                        case 2:
                                            if (RewardUtils.hasHero("h033d1")) {
                                                break;
                                            }
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_1");
                                            showedPromotion = true;
                                            break;
                                        case 3:
                                            if (RewardUtils.hasHero("h046d1") || RewardUtils.hasHero("h034u1")) {
                                                break;
                                            }
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_noel");
                                            showedPromotion = true;
                                            break;
                                        case 4:
                                            if (RewardUtils.hasHero("h032d1")) {
                                                break;
                                            }
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_h032");
                                            showedPromotion = true;
                                            break;
                                        case 5:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
                                            showedPromotion = true;
                                            break;
                                        case 6:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            Game.sceneManager.pushScene(new ShopPackageDialog());
                                            showedPromotion = true;
                                            break;
                                    }
                                } else {
                                    int rnd = rand.nextInt(3);
                                    switch (rnd) {
                                        case 0:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            Game.sceneManager.pushScene(new ShopOfferScene());
                                            showedPromotion = true;
                                            break;
                                        case 1:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
                                            showedPromotion = true;
                                            break;
                                        case 2:
                                            Game.profile.lastTimeShowPromotion = nowMs;
                                            Game.sceneManager.pushScene(new ShopPackageDialog());
                                            showedPromotion = true;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Seasonal offers are tried only when no regular promotion showed in this call. The
            // winter window is checked before the lunar one, and showWinterPromotion keeps its own
            // twelve-hour limit.
            if (!showedPromotion) {
                if (isWinterHolidayPeriod()) {
                    showWinterPromotion(false);
                } else if (isLunarNewYearPeriod()) {
                    showWinterPromotion(true);
                }
            }
        }
        if ((LoginHelper.isLoggedIn()) && Game.SessionState.forceLoaded) {
            // The flag is cleared before the message is shown, so the forced-load notice appears
            // once per setting of the flag.
            Game.SessionState.forceLoaded = false;
            TextStrings texts = Game.tModel;
            Toast2.showMessageSimple(texts.force_load, texts.force_load_description);
        }
        // config.newNews holds the unviewed count from the previous call. The pane is validated
        // only when the count has grown, and the new count is stored either way.
        int newsCount = NewsManager.countUnviewedNews();
        if (newsCount > Game.config.newNews) {
            contentScrollPane.validate();
        }
        Game.config.newNews = newsCount;
        GameCommonUtil.onCounterTick();
        // Scheduling happens at most once per process. It also needs notifications enabled in the
        // config and a valid server time cache, since every time below is measured from
        // GameServerApi.serverTime.
        if (Game.config.enableNotification && !notificationsScheduled && GameServerApi.isCacheValid()) {
            notificationsScheduled = true;
            DynamicIndex dData = Game.dynamicData;
            long serverNowMs = DateUtils.toLocalMillis(GameServerApi.serverTime);
            try {
                // gCount is the smaller of the two lengths, so neither array is indexed past its
                // end. The loop starts at 1, so range 0 is never scheduled, and only the first
                // pack of each range is considered.
                int gCount = Math.min(dData.gacha.ranges.length, Game.config.gachaLastNotificationTimes.length);
                for (int i = 1; i < gCount; i++) {
                    DynamicIndex.Gacha.GachaRange range = dData.gacha.ranges[i];
                    DynamicIndex.Gacha.GachaPack pack = range.packs[0];
                    String freeGachaUid = GameDataUtils.buildRangePackKey(range, pack);
                    long rechargeDurationMs = TimeUnit.SECONDS.toMillis(pack.freeOpenInterval);
                    long freeOpenTime = Game.profile.getGachaRangePackUserData(freeGachaUid).lastFreeOpenTime;
                    long[] lastNotificationTimes = Game.config.gachaLastNotificationTimes;
                    long lastNotiTime = lastNotificationTimes[i];
                    // A reminder is scheduled once per free open. After scheduling, the stored
                    // time becomes nextFreeOpenTime, which is later than freeOpenTime, so this
                    // test fails until a newer free open moves freeOpenTime past it. Example: a
                    // free open at T with a 3600 s interval gives T + 3,600,000 ms; at server time
                    // T + 600,000 the delay is 3000 s.
                    if (freeOpenTime > 0 && lastNotiTime <= freeOpenTime) {
                        long nextFreeOpenTime = freeOpenTime + rechargeDurationMs;
                        // If the next free open is already due, nothing is scheduled and the
                        // stored time stays as it was.
                        if (nextFreeOpenTime > serverNowMs) {
                            lastNotificationTimes[i] = nextFreeOpenTime;
                            int notificationDelay = (int) TimeUnit.MILLISECONDS.toSeconds(Game.config.gachaLastNotificationTimes[i] - serverNowMs);
                            Game.sessionApi.scheduleLocalNotification(notificationDelay, Game.tModel.free_gacha_open_available, range.name, TextFormat.join("gacha_free ", freeGachaUid));
                            AppLog.info("Schedule notification for gacha free open: ", freeGachaUid, " after ", notificationDelay, "s");
                        }
                    }
                }
                // Super boss reminders run only while the super boss button is visible by its home
                // flag. The map keeps each boss's last scheduled time, and a new reminder is
                // scheduled only once that time has passed. It is skipped when
                // secondsUntilNextEnabledSlot returns zero or less.
                if (Game.dynamicData.homeButtons.superBosses.isVisible()) {
                    for (int i = 0, n = dData.superBosses.bosses.length; i < n; i++) {
                        DynamicIndex.SuperBosses.SuperBoss sb = dData.superBosses.bosses[i];
                        if (GameDataUtils.checkUnlockConditions(sb.fightCondition)) {
                            Long lastNotiTime = Game.config.superBossesLastNotificationTimeMap.get(sb.lid);
                            if (lastNotiTime == null) {
                                lastNotiTime = 0L;
                            }
                            if (lastNotiTime < serverNowMs) {
                                int notificationDelay = (int) DateUtils.secondsUntilNextEnabledSlot(serverNowMs, sb.openDaysOfWeek, sb.openTimeRanges);
                                if (notificationDelay > 0) {
                                    Long nextNotiTime = TimeUnit.SECONDS.toMillis(notificationDelay) + serverNowMs;
                                    Game.config.superBossesLastNotificationTimeMap.put(sb.lid, nextNotiTime);
                                    Game.sessionApi.scheduleLocalNotification(notificationDelay, Game.tModel.super_boss_title, dData.getBossLevel(sb.bossLevel).name, "super_bosses");
                                    AppLog.info("Schedule notification for super boss available: ", sb.lid, " after ", notificationDelay, "s");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable("error while check & schedule local notifications", e);
            }
            // Saving persists the gacha notification times and the super boss map written above.
            Game.configStore.save();
        }
        long currentTs = TimeUtils.millis();
        // The auto-fight count resets when the stored local time falls on a different day from
        // now, and the new time is stored first.
        if (!DateUtils.isSameDay(Game.profile.lastAutoFightLocalTime, currentTs)) {
            Game.profile.lastAutoFightLocalTime = currentTs;
            Game.profile.resetAutoFightCount();
        }
        // Every call on a mod version sets usedModVersion and overwrites firstSeenSi with the
        // current time.
        if (Game.sessionApi.isUsingModVersion()) {
            Game.profile.usedModVersion = true;
            Game.profile.firstSeenSi = System.currentTimeMillis();
        }
        // The same hash rebuild and checks as the constructor and onFocusGained, repeated after the
        // startup steps above.
        if (Game.profile.dynamicIndex_null) {
            Game.profile.makeHashHeroesList();
        }
        // Equipment, hero list, user name and user id hashes are refreshed and checked in this
        // order before runIntegrityChecks and the payment checks.
        Game.profile.nwData.checkHashAllEquipments();
        Game.profile.checkHashHeroesList();
        Game.profile.hashUname();
        Game.profile.checkHashuname();
        Game.profile.hashUID();
        Game.profile.checkHashuid();
        runIntegrityChecks();
        GameCommonUtil.checkHackedPayments();
        GameCommonUtil.checkBigbossHack();
    }

    private void loadMusicAndEffects() {
        // If fetching the music throws, music is turned off in the config and saved, so
        // onFocusGained skips playback and later launches do not try to load it again.
        if (Game.config.enableMusic) {
            try {
                menuMusic = (Music) bagReader.get(Game.services.homeMusic);
            } catch (Exception ex) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }
        // Both particle pools are loaded whether or not music is enabled, since upgradeHero
        // obtains effects from them on every successful level-up.
        levelUpBackParticles = bagReader.get(Game.services.levelupBackEffect, ParticleEffectPool.class);
        levelUpFrontParticles = bagReader.get(Game.services.levelupFrontEffect, ParticleEffectPool.class);
    }

    private void refreshHeroDisplay(String heroId) {
        // Collects every resource the hero needs, loads them before reading them, then updates the
        // name, level label, stats panel, upgrade cost, skill grid and displayed prototype.
        // onFocusGained calls it for the current hero, and upgradeHero calls it after each
        // level-up.
        Profile p = Game.profile;
        DynamicIndex.Hero hero = Game.dynamicData.heroesById.get(heroId);
        DynamicIndex.HeroDetails details = hero.loadDetails();
        int lvlIdx = p.upgradeData.getLevelIndexOf(heroId);
        DynamicIndex.Cosmetic cos = Game.dynamicData.cosmeticsById.get(Game.profile.getCosmeticOfHero(heroId));
        // The group covers the hero entity, the cosmetic prototype when one is set, and every
        // skill's entity and icon. loadResources blocks until these are loaded, so the
        // getResourceTyped calls at the end find them.
        PointerGroup ptrGroup = new PointerGroup();
        ptrGroup.addPointer(hero.entity);
        if (cos != null) {
            ptrGroup.addPointer(cos.prototype);
        }
        for (int i = 0, c = details.skills.length; i < c; i++) {
            ptrGroup.addPointer(details.skills[i].entity);
            ptrGroup.addPointer(details.skills[i].icon);
        }
        loadResources(ptrGroup);
        heroNameButton.setText(hero.name);
        // The level index is zero based, so index 0 is shown as level 1.
        titleLabel.setText(Game.tModel.level_btmp(lvlIdx + 1));
        heroList.setHeroUpgrade(hero, true);
        // getNextLevelGoldCost returns -1 when there is no next level; the cell is then emptied so
        // the button is removed, not just disabled.
        upgradeCost.store(GameDataUtils.getNextLevelGoldCost(hero, Game.profile.upgradeData));
        if (upgradeCost.reveal() != -1) {
            upgradeButton.setText(Game.tModel.upgrade);
            upgradeButton.setFirstValue(upgradeCost.reveal());
            upgradeCell.setActor(upgradeButton);
        } else {
            upgradeCell.setActor(null);
        }
        int selectedSkillIndex = -1;
        // A pending value that equals a skill lid selects that skill; no match leaves -1, which
        // selects nothing. The value is cleared either way, so it affects only one refresh.
        if (pendingHeroName != null) {
            for (int i = 0, c = details.skills.length; i < c; i++) {
                if (details.skills[i].lid.equals(pendingHeroName)) {
                    selectedSkillIndex = i;
                    break;
                }
            }
            pendingHeroName = null;
        }
        skillList.setItemsArray(resourceList, details.skills, selectedSkillIndex, p.upgradeData, Toast2.createSkillSelectListener(details.skills, lvlIdx, Game.profile.upgradeData, equipments, true));
        // The hero's prototype is applied first and the cosmetic overlay after it, so the overlay
        // sits on the newly applied hero.
        ComponentCollectingPrototype proto = resourceList.getResourceTyped(hero.entity, ComponentCollectingPrototype.class);
        heroDisplay.apply(proto);
        if (cos != null) {
            heroDisplay.setOverlay(cos, resourceList.getResourceTyped(cos.prototype, ComponentCollectingPrototype.class));
        }
    }

    // anti-cheat checks and server reports, throttled to once every five minutes
    private void runIntegrityChecks() {
        // This check and the background item check run on every call, before the five-minute
        // limit. Holding one of the listed hero ids, as owned or current hero, while the profile
        // is less than five years old ends the process.
        if ((Game.profile.heroes.contains("h078d1") || Game.profile.heroes.contains("h078") || Game.profile.hero.equals("h078d1") || Game.profile.hero.equals("h078"))
                && RewardUtils.yearsSinceCreated() < 5) {
            System.exit(0);
        }
        // The map comparison and the item count run on Game.executor. Any positive count of item
        // ew070 ends the process.
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                Game.profile.compare_map_before_and_after2();
                if (Game.profile.getItemCount("ew070") > 0) {
                    System.exit(0);
                }
            }
        });
        long nowMs = System.currentTimeMillis();
        // Five minutes is 5 * 60 * 1000 = 300,000 ms. Calls inside that window stop here, and the
        // stamp is moved forward before any report is queued.
        if (nowMs - Game.SessionState.lastTimeSendNotify < 5 * 60 * 1000) {
            return;
        }
        Game.SessionState.lastTimeSendNotify = nowMs;
        // Each report below is queued on Game.executor rather than sent from here. The hero loop
        // queues one report per matching hero, so three matching heroes queue three calls with the
        // same null argument.
        DynamicIndex.CommonEntry mainEntry = Game.dynamicData.getHero(Game.profile.hero);
        if (mainEntry.lid.startsWith("b") || mainEntry.lid.startsWith("u")) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    GameServerApi.reportBossHeroes(null);
                }
            });
        }
        for (int i = 0; i < Game.profile.heroes.size(); i++) {
            String heroId = Game.profile.heroes.get(i);
            if (heroId.startsWith("b") || heroId.startsWith("u")) {
                Game.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameServerApi.reportBossHeroes(null);
                    }
                });
            }
        }
        // VIP hero points above the order count queue a VIP report. For a profile with a user id,
        // any of four currencies above 10,000,000 queues an overflow report.
        if (Game.profile.getVIPHeroesPoints() > Game.profile.totalOfOrder()) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    GameServerApi.reportVipPoints(null, 0, 0, 0, 0, 0, 0, null);
                }
            });
        }
        if (Game.profile.getUserId() > 0 && (Game.profile.gems.reveal() > 10000000 || Game.profile.gaPoint.reveal() > 10000000 || Game.profile.pvPoint.reveal() > 10000000 || Game.profile.nwCoin.reveal() > 10000000)) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    GameServerApi.reportCurrencyOverflow(null);
                }
            });
        }
        // Order ids are examined only for profiles with a user id and at least one order. The
        // report is queued when either random id is non-null or the suspicious id string is not
        // empty.
        if (Game.profile.getUserId() > 0 && Game.profile.totalOfOrder() > 0) {
            final String GPAID = Game.profile.getRandomGPA();
            final String AutoGiftID = Game.profile.getRandomAutogift();
            final String USGPA = Game.profile.getSuspiciousOrderID();
            if (GPAID != null || AutoGiftID != null || USGPA.length() > 0) {
                Game.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameServerApi.reportSuspiciousOrders(GPAID, AutoGiftID, USGPA, null);
                    }
                });
            }
        }
        // countTeamEquipments yields at least five counts. Index 3 must exceed 5 to trigger the
        // report, while the other four trigger on any positive value.
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                final int[] heroesSlotSource = RewardUtils.countTeamEquipments();
                if (heroesSlotSource[0] > 0 || heroesSlotSource[1] > 0 || heroesSlotSource[2] > 0 || heroesSlotSource[3] > 5 || heroesSlotSource[4] > 0) {
                    GameServerApi.reportVipPoints(null, heroesSlotSource[0], heroesSlotSource[1], heroesSlotSource[2], heroesSlotSource[3], heroesSlotSource[4], 0, null);
                }
            }
        });
        // syncEquipmentRewards runs after the time gate, so it shares the five-minute limit.
        syncEquipmentRewards();
        // Endless values are requested only for profiles with a user id that are older than 15
        // days; requestEndlessLevels also returns at once when they are already stored.
        if (Game.profile.getUserId() > 0 && daysSinceProfileCreated() > 15 && !Game.SessionState.gotEndlessVariable) {
            requestEndlessLevels();
        }
        if (Game.SessionState.gotEndlessVariable) {
            if (Game.profile.endlessCampaignData != null
                    && Game.profile.endlessTeamVsUserData != null && Game.SessionState.endlessVariable != null) {
                // With the values stored, a sync is sent when region 1 of the endless campaign or
                // the team-vs level is more than two below the server's highest. Example: a
                // highest level of 50 gives a threshold of 48, so progress 47 triggers and 48 does
                // not.
                boolean needSend = false;
                HashMap<String, EndlessCampaignUserData.EndlessCampaignRegionUserData> regionsMap = Game.profile.endlessCampaignData.regionsMap;
                // Region keys are strings, so region 1 is looked up as "1". A missing map or
                // region skips that half of the test.
                if (regionsMap != null && regionsMap.get(Integer.toString(1)) != null) {
                    if (Game.profile.endlessCampaignData.regionsMap.get(Integer.toString(1)).CurrentProgress.reveal()
                            < Game.SessionState.endlessVariable.highest_level_endlesscamp.intValue() - 2) {
                        needSend = true;
                    }
                }
                if (Game.profile.endlessTeamVsUserData.CurrentLevel.reveal()
                        < Game.SessionState.endlessVariable.highest_level_endlessteam.intValue() - 2) {
                    needSend = true;
                }
                if (needSend) {
                    GameServerApi.syncItemSources(0, 0, null);
                }
            }
        }
    }

    private boolean hasMergeableHeroes() {
        // Treats the owned heroes plus the current hero as len + 1 entries, where index len stands
        // for Game.profile.hero, and skips null ids. The inner pass includes the entry itself, so
        // when isSameHeroFamily holds for an id paired with itself, a count of 2 needs a second
        // member of that family. Example: heroes [a, b] with current hero c, each of a different
        // family, give a count of 1 each and false.
        ArrayList<String> heroes = Game.profile.heroes;
        int len = heroes.size();
        for (int i = 0; i <= len; i++) {
            int count = 0;
            final String hb = (i < len) ? heroes.get(i) : Game.profile.hero;
            for (int j = 0; j <= len; j++) {
                final String hj = (j < len) ? heroes.get(j) : Game.profile.hero;
                if (hb != null && hj != null && GameDataUtils.isSameHeroFamily(hb, hj)) {
                    if (++count > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void startDailyGemsRequest() {
        // gemPerSeconds holds one rate for each claim of the day, and maxPendingSeconds is the
        // wait between claims. Server time is synced through Game.core, and the listener shows or
        // hides the cooldown on the resource bar.
        final SimpleSecureInt[] gemPerSeconds = Game.sessionApi.everydayGemsEachClaim;
        final int maxPendingSeconds = Game.sessionApi.everydayGemsWaitDuration;
        TimeListener timeListener = new TimeListener() {
            @Override
            public void onTick(long remoteTime) {
                Profile p = Game.profile;
                long serverNowMs = DateUtils.toLocalMillis(remoteTime);
                // A new server day resets the claim index, last claim time and claimed total, so
                // the first rate applies again.
                if (!DateUtils.isSameDay(serverNowMs, p.everydayGemsLastClaimTime)) {
                    p.everydayGemsTodayClaimIndex.store(0);
                    p.everydayGemsLastClaimTime = 0L;
                    p.everydayGemsClaimed.store(0);
                }
                // When the claim index reaches the number of rates, the day's claims are used up
                // and the cooldown is hidden. Example: a 3600 s wait with 600 s elapsed shows 3000
                // s, which is 3,000,000 ms. Right after a reset the last claim time is 0, so
                // elapsed is huge and the cooldown shows 0.
                if (p.everydayGemsTodayClaimIndex.reveal() < gemPerSeconds.length) {
                    long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(serverNowMs - p.everydayGemsLastClaimTime);
                    // Math.max keeps a negative stored index from reading before element 0.
                    int gemPerSecond = gemPerSeconds[Math.max(0, p.everydayGemsTodayClaimIndex.reveal())].reveal();
                    if (elapsedSeconds < maxPendingSeconds) {
                        Game.hudView.leftPanel.showCooldown(TimeUnit.SECONDS.toMillis(maxPendingSeconds - elapsedSeconds), gemPerSecond);
                    } else {
                        Game.hudView.leftPanel.showCooldown(TimeUnit.SECONDS.toMillis(0L), gemPerSecond);
                    }
                } else {
                    Game.hudView.leftPanel.hideCooldown();
                }
            }

            @Override
            public void onFinish() {
                // When the time sync ends, the cooldown display is hidden.
                Game.hudView.leftPanel.hideCooldown();
            }
        };
        GameServerApi.syncServerTime(Game.core, timeListener);
    }

    private void syncEquipmentRewards() {
        // Two independent checks, the first on heroesitemvip_source and the second on
        // heroesitem_source, each with two modes. An empty list runs a scan on Game.executor that
        // syncs on the first qualifying entry. A list of one to five entries is counted on the
        // calling thread and syncs once the count exceeds the list size plus 3, and a longer list
        // skips its check.
        if (Game.profile.heroesitemvip_source.size() <= 0) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean sync = false;
                    for (int i = 0; i < Game.profile.heroes.size(); i++) {
                        String heroId = Game.profile.heroes.get(i);
                        // For the first check, a hero qualifies with getCount() of at least 7, and
                        // an equipment or inventory item with getCount() of at least 8 and an
                        // equipable kind.
                        if (Game.dynamicData.getHero(heroId).getCount() >= 7) {
                            sync = true;
                            break;
                        }
                    }
                    for (int i = 0; i < Game.profile.equipments.size(); i++) {
                        String equipId = Game.profile.equipments.get(i);
                        DynamicIndex.Equipment equipData = Game.dynamicData.getEquipment(equipId);
                        if (equipData.getCount() >= 8 && equipData.getDetails().kind.equipable) {
                            sync = true;
                            break;
                        }
                    }
                    for (int i = 0; i < Game.profile.inventory.size(); i++) {
                        String itemId = Game.profile.inventory.get(i);
                        DynamicIndex.Equipment equipData = Game.dynamicData.getEquipment(itemId);
                        if (equipData.getCount() >= 8 && equipData.getDetails().kind.equipable) {
                            sync = true;
                            break;
                        }
                    }
                    if (sync) {
                        GameServerApi.syncItemSources(1, 0, null);
                    }
                }
            });
        } else if (Game.profile.heroesitemvip_source.size() <= 5) {
            // lengthBonusEquip runs on across all three loops, and break leaves only the current
            // loop. Example: with 2 recorded sources the sync fires on the sixth qualifying entry,
            // since 6 > 2 + 3.
            boolean sync = false;
            int heroVIP = Game.profile.heroesitemvip_source.size();
            int lengthBonusEquip = 0;
            for (int i = 0; i < Game.profile.heroes.size(); i++) {
                String heroId = Game.profile.heroes.get(i);
                if (Game.dynamicData.getHero(heroId).getCount() >= 7) {
                    lengthBonusEquip++;
                    if (lengthBonusEquip > heroVIP + 3) {
                        sync = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < Game.profile.equipments.size(); i++) {
                String equipId = Game.profile.equipments.get(i);
                DynamicIndex.Equipment equipData = Game.dynamicData.getEquipment(equipId);
                if (equipData.getCount() >= 8 && equipData.getDetails().kind.equipable) {
                    lengthBonusEquip++;
                    if (lengthBonusEquip > heroVIP + 3) {
                        sync = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < Game.profile.inventory.size(); i++) {
                String itemId = Game.profile.inventory.get(i);
                DynamicIndex.Equipment equipData = Game.dynamicData.getEquipment(itemId);
                if (equipData.getCount() >= 8 && equipData.getDetails().kind.equipable) {
                    lengthBonusEquip++;
                    if (lengthBonusEquip > heroVIP + 3) {
                        sync = true;
                        break;
                    }
                }
            }
            if (sync) {
                GameServerApi.syncItemSources(1, 0, null);
            }
        }
        // The second check counts only equipment and inventory items whose getCount() is exactly
        // 7, with no equipable test, and syncs with the arguments (0, 1) instead of (1, 0).
        if (Game.profile.heroesitem_source.size() <= 0) {
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean sync = false;
                    for (int i = 0; i < Game.profile.equipments.size(); i++) {
                        String equipId = Game.profile.equipments.get(i);
                        if (Game.dynamicData.getEquipment(equipId).getCount() == 7) {
                            sync = true;
                            break;
                        }
                    }
                    for (int i = 0; i < Game.profile.inventory.size(); i++) {
                        String itemId = Game.profile.inventory.get(i);
                        if (Game.dynamicData.getEquipment(itemId).getCount() == 7) {
                            sync = true;
                            break;
                        }
                    }
                    if (sync) {
                        GameServerApi.syncItemSources(0, 1, null);
                    }
                }
            });
        } else if (Game.profile.heroesitem_source.size() <= 5) {
            boolean sync = false;
            int heroEquip = Game.profile.heroesitem_source.size();
            int lengthBonusEquip = 0;
            for (int i = 0; i < Game.profile.equipments.size(); i++) {
                String equipId = Game.profile.equipments.get(i);
                if (Game.dynamicData.getEquipment(equipId).getCount() == 7) {
                    lengthBonusEquip++;
                    if (lengthBonusEquip > heroEquip + 3) {
                        sync = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < Game.profile.inventory.size(); i++) {
                String itemId = Game.profile.inventory.get(i);
                if (Game.dynamicData.getEquipment(itemId).getCount() == 7) {
                    lengthBonusEquip++;
                    if (lengthBonusEquip > heroEquip + 3) {
                        sync = true;
                        break;
                    }
                }
            }
            if (sync) {
                GameServerApi.syncItemSources(0, 1, null);
            }
        }
    }

    public static boolean hasBossHero() {
        // True when the current hero or any owned hero has an id starting with b or u.
        // runIntegrityChecks uses the same prefix test to decide on boss-hero reports.
        String hero = Game.profile.hero;
        if (hero.startsWith("b") || hero.startsWith("u")) {
            return true;
        }
        for (int i = 0; i < Game.profile.heroes.size(); i++) {
            String id = Game.profile.heroes.get(i);
            if (id.startsWith("b") || id.startsWith("u")) {
                return true;
            }
        }
        return false;
    }

    private void loadResources(PointerGroup pointerGroup) {
        // Queues the group into resourceList and blocks until loading finishes, so callers can
        // read the resources on the next line.
        Game.sharedResources.addGroupToBatch(resourceList, pointerGroup);
        resourceList.waitUntilLoaded();
    }

    private void requestEndlessLevels() {
        // Returns at once when the values are already stored. The request starts on Game.executor,
        // and its callback is built with the static core executor, which updateScene advances
        // every frame.
        if (Game.SessionState.gotEndlessVariable) {
            return;
        }
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameServerApi.getEndlessVariables(new HttpCallback(MainMenuScene2.core) {
                    @Override
                    protected void execute() {
                        // Only a successful 200 response whose errorcode is 0 stores the values
                        // and sets gotEndlessVariable. A parse failure resets the flag and logs;
                        // any other outcome leaves state unchanged, so runIntegrityChecks can
                        // request again on a later pass.
                        if (success && responseCode == 200) {
                            try {
                                EndlessVariable variable = GameServerApi.parseJson(EndlessVariable.class, body);
                                if (variable.errorcode.intValue() == 0) {
                                    Game.SessionState.endlessVariable = variable;
                                    Game.SessionState.gotEndlessVariable = true;
                                }
                            } catch (Exception e) {
                                Game.SessionState.gotEndlessVariable = false;
                                AppLog.errorWithThrowable("error while process getEndlessLevelFromServer response", e);
                            }
                        }
                    }
                });
            }
        });
    }

    private int daysSinceProfileCreated() {
        // 86,400,000 ms make one day. Integer division drops the remainder, so a profile 1.9 days
        // old counts as 1.
        return (int) ((System.currentTimeMillis() - Game.profile.getProfileCreatedTime()) / 86400000L);
    }

    private boolean hasHighTierHero() {
        for (String heroId : Game.profile.heroes) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(heroId);
            if (hero != null && hero.getCount() >= 7) {
                return true;
            }
        }
        DynamicIndex.Hero hero = Game.dynamicData.getHero(Game.profile.hero);
        return hero != null && hero.getCount() >= 7;
    }

    private void grantStellaGifts() {
        if (Game.profile.getUserId() == 3334391) {
            Profile p = Game.profile;
            if (p.giftStella == 0) {
                p.giftStella = 200;
                return;
            }
        }
        if (Game.profile.getUserId() == 3813521) {
            Profile p = Game.profile;
            if (p.giftStella == 0) {
                p.giftStella = 834;
            }
        }
    }

    // months are zero based
    private boolean isLunarNewYearPeriod() {
        // Uses the cached server time; null gives false. Each of the two listed years has its own
        // fixed window of month index and day, and any other year gives false.
        Long serverTime = Game.sessionApi.servertimenow;
        if (serverTime != null) {
            int year = DateUtils.getYear(serverTime);
            if (year == 2024) {
                int month = DateUtils.getMonth(serverTime);
                // dayOfMonthIndex is zero based, so adding 1 gives the calendar day: index 6
                // becomes day 7.
                int day = (DateUtils.dayOfMonthIndex(serverTime) + 1);
                if (month == 1 && day >= 7 && day <= 18) {
                    return true;
                }
            } else if (year == 2025) {
                int month = DateUtils.getMonth(serverTime);
                int day = (DateUtils.dayOfMonthIndex(serverTime) + 1);
                // The second window crosses a month boundary, so it is tested as the tail of month
                // index 0 plus the head of month index 1.
                if (month == 0) {
                    if (day >= 27) {
                        return true;
                    }
                } else if (month == 1 && day <= 6) {
                    return true;
                }
            }
        }
        return false;
    }

    // months are zero based
    private boolean isWinterHolidayPeriod() {
        // Same null rule as the lunar check, but for any year. The window wraps the year end: the
        // later days of month index 11, then the first days of month index 0.
        Long serverTime = Game.sessionApi.servertimenow;
        if (serverTime != null) {
            int month = DateUtils.getMonth(serverTime);
            int day = (DateUtils.dayOfMonthIndex(serverTime) + 1);
            if (month == 11) {
                if (day >= 10) {
                    return true;
                }
            } else if (month == 0 && day <= 5) {
                return true;
            }
        }
        return false;
    }

    private void refreshHeroLists() {
        // Rebuilds equipments and units from the profile's id lists in their saved order, then
        // gives heroList the upgrade data and equipments and refreshes it. onFocusGained calls
        // this first because its grids and select listeners read these arrays.
        Profile p = Game.profile;
        UpgradeData upgradeData = p.upgradeData;
        equipments = GameDataUtils.reorderItems(GameDataUtils.toItemArrayChecked(p.equipments), p.equipmentsOrder);
        units = GameDataUtils.reorderUnits(GameDataUtils.toUnitArrayFromStrings(p.units), p.unitsOrder);
        heroList.setUpgradeData(upgradeData);
        heroList.setRelatedUnits(equipments);
        heroList.refresh();
    }

    @Override
    public void onFocusLost() {
        // Each time another scene takes focus, the equipment and hero hashes are checked and the
        // profile is saved. The scroll offset is stored in the static savedScrollY for the next
        // instance to restore.
        super.onFocusLost();
        Game.profile.nwData.checkHashAllEquipments();
        Game.profile.checkHashHeroesList();
        Game.profileStore.save();
        savedScrollY = contentScrollPane.getScrollY();
    }

    @Override
    public float getLoadProgress(boolean init) {
        // The batch is created only on the init call. Progress is reported as complete at once,
        // because later loads block inside loadResources instead.
        if (init) {
            resourceList = Game.sharedResources.newBatch();
        }
        return 1.0f;
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // create and loadMusicAndEffects read each of these pointers through bagReader, so a
        // texture, effect or music track added to the screen needs its pointer listed here too.
        PointerGroup ptrGroup = new PointerGroup();
        ptrGroup.addPointer(Toast2.currentCampaignBackground());
        ptrGroup.addPointer(Game.services.homeMusic);
        ptrGroup.addPointer(Game.services.commonHeroBorder);
        ptrGroup.addPointers(Game.services.homeBar, Game.services.homeButtonAll,
                Game.services.homeButtonAllTouch,
                Game.services.homeButtonAllDisable);
        ptrGroup.addPointers(Game.services.homeCampaignOn, Game.services.homeCampaignOff);
        ptrGroup.addPointers(Game.services.homeBossPartyOn, Game.services.homeBossPartyOff);
        ptrGroup.addPointers(Game.services.homeSuperBossesOn, Game.services.homeSuperBossesOff);
        ptrGroup.addPointers(Game.services.homeWeeklyDungeonOn, Game.services.homeWeeklyDungeonOff);
        ptrGroup.addPointers(Game.services.homeConquer, Game.services.homeConquerDown);
        ptrGroup.addPointers(Game.services.homeBattleOn, Game.services.homeBattleOff);
        ptrGroup.addPointers(Game.services.homeAcademyOn, Game.services.homeAcademyOff);
        ptrGroup.addPointers(Game.services.homeShopOn, Game.services.homeShopOff);
        ptrGroup.addPointers(Game.services.homeGachaOn, Game.services.homeGachaOff);
        ptrGroup.addPointers(Game.services.homeCraftGemsOn, Game.services.homeCraftGemsOff);
        ptrGroup.addPointers(Game.services.homeCraftTicketsOn, Game.services.homeCraftTicketsOff);
        ptrGroup.addPointers(Game.services.homeGlobalDailyQuestOn, Game.services.homeGlobalDailyQuestOff);
        ptrGroup.addPointers(Game.services.homeDailyRewardsOn, Game.services.homeDailyRewardsOff);
        ptrGroup.addPointers(Game.services.homeNewsOn, Game.services.homeNewsOff);
        ptrGroup.addPointers(Game.services.homeDominationOn, Game.services.homeDominationOff);
        ptrGroup.addPointer(Game.services.joystickX);
        ptrGroup.addPointers(Game.services.levelupBackEffect, Game.services.levelupFrontEffect);
        ptrGroup.addPointer(Game.services.attackDefendLvDown);
        ptrGroup.addPointer(Game.services.topCutRight);
        ptrGroup.addPointers(Game.services.homeDecorButton, Game.services.homeDecorButtonTouch);
        ptrGroup.addPointers(Game.services.homeLegendBossButton, Game.services.homeLegendBossButtonTouch);
        ptrGroup.addPointers(Game.services.homeGuildOn, Game.services.homeGuildOff);
        ptrGroup.addPointers(Game.services.homePvOn, Game.services.homePvOff);
        ptrGroup.addPointers(Game.services.homeArena2024, Game.services.homeArena2024Touch);
        ptrGroup.addPointers(Game.services.homeGaOn, Game.services.homeGaOff);
        ptrGroup.addPointers(Game.services.heroCombinationIcon, Game.services.heroCombinationIconDown);
        ptrGroup.addPointers(Game.services.homeAuctionButton, Game.services.homeAuctionButtonDown);
        ptrGroup.addPointers(Game.services.homeNationsWar, Game.services.homeNationsWarTouch);
        ptrGroup.addPointers(Game.services.homeButtonWarfare, Game.services.homeButtonWarfareTouch);
        ptrGroup.addPointers(Game.services.homeDummyBossBtnTouch, Game.services.homeDummyBossBtn);
        ptrGroup.addPointers(Game.services.homeLegendBossButton, Game.services.homeLegendBossButtonTouch);
        ptrGroup.addPointers(Game.services.homeButtonStickmanRun, Game.services.homeButtonStickmanRunTouch);
        ptrGroup.addPointers(Game.services.homeButtonTappyBird, Game.services.homeButtonTappyBirdTouch);
        ptrGroup.addPointers(Game.services.homeButtonTappyDunk, Game.services.homeButtonTappyDunkTouch);
        ptrGroup.addPointers(Game.services.homeButtonGomoku, Game.services.homeButtonGomokuTouch);
        ptrGroup.addPointers(Game.services.homeButtonTicTacToe, Game.services.homeButtonTicTacToeTouch);
        ptrGroup.addPointers(Game.services.homeButtonMinesweeper, Game.services.homeButtonMinewweeperTouch);
        ptrGroup.addPointers(Game.services.homeButtonBrickGame, Game.services.homeButtonBrickGameTouch);
        ptrGroup.addPointers(Game.services.homeButtonBlockPuzzle, Game.services.homeButtonBlockPuzzleTouch);
        ptrGroup.addPointers(Game.services.homeButtonStickFight, Game.services.homeButtonStickFightTouch);
        ptrGroup.addPointer(Game.services.homeButtonTerminator);
        ptrGroup.addPointer(Game.services.cardgame_icon);
        return Game.resources.batchOf(ptrGroup);
    }

    @Override
    public void resize(int w, int h) {
        // Lays the current visibleActors out again for the new width-to-height ratio; when the
        // list is empty the table stays empty.
        super.resize(w, h);
        layoutContainers((float) w / h);
    }

    @Override
    public void updateScene(float deltaSeconds) {
        super.updateScene(deltaSeconds);

        // core is advanced by the frame time here; it is the executor given to HttpCallback and
        // the version checks in this class.
        core.update(deltaSeconds);

        // Drains the shared campaignLevelDetailsList one entry per frame, taking from the end, and
        // sets it to null once empty so later frames skip the work. Example: three queued entries
        // refresh over three frames.
        ArrayList<Refreshable> state = Game.dynamicData.campaignLevelDetailsList;
        if (state != null) {
            if (state.size() > 0) {
                state.remove(state.size() - 1).refresh();
            }
            if (state.isEmpty()) {
                Game.dynamicData.campaignLevelDetailsList = null;
            }
        }
    }

    @Override
    public void create() {
        // Builds the whole layout once: background, hero panel, stats and slot panels, every mode
        // and minigame button, the scroll column and the user name label. It then focuses the
        // campaign button and runs runStartupTasks. Buttons are built even when they will not be
        // listed, because onFocusGained and runStartupTasks refer to them.
        super.create();
        // Music and particle pools are loaded before any widget is built; upgradeHero needs the
        // pools on its first level-up.
        loadMusicAndEffects();
        // While hideMenuButtons is true, the bless button and hero name button are left out and the button list
        // is not built. hideMenuButtons also becomes true when an account link is needed.
        boolean hideMenuButtons = shouldShowPromotion();
        // The background fills the stage and is added first, so every later actor draws over it.
        Image bg = new Image(bagReader.get(Toast2.currentCampaignBackground(), TextureRegion.class));
        bg.setFillParent(true);
        bg.setScaling(Scaling.fill);
        stage.addActor(bg);
        titleLabel = Game.uiController.createLargeLabel(null);
        heroDisplay = new PrototypeStack();
        heroNameButton = Game.uiController.createTextButton("");
        // A tap opens HeroSelectScene2 with its back button enabled; the returning onFocusGained
        // redraws whichever hero was chosen.
        heroNameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new HeroSelectScene2().enableBackButton());
            }
        });
        navigator.addFocusable(heroNameButton);
        menuStack = new Stack();
        menuStack.add(heroDisplay);
        // The table's first row is an empty cell spanning three columns that expands, so the two
        // tier buttons sit in the bottom corners of the hero stack.
        if (GameConfig.devHeroTierButtons) {
            final Actor leftBtn = Game.uiController.createTextButton(" v ");
            final Button rightBtn = Game.uiController.createTextButton("^");
            final Table btnTable = Game.uiController.createTable();
            btnTable.add().colspan(3).expand().fill();
            btnTable.row();
            btnTable.add(leftBtn);
            btnTable.add().expandX();
            btnTable.add(rightBtn);
            menuStack.add(btnTable);
            // development shortcut: switch the current hero to the next or previous tier
            ChangeListener cl = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final DynamicIndex dData = Game.dynamicData;
                    // +1 for the up button, -1 for the down button. The first hero of the same
                    // line whose tier compares by that amount becomes current, and onFocusGained
                    // redraws.
                    final int relevent = actor == rightBtn ? 1 : -1;
                    // Heroes are scanned in heroList order and the first match wins; when none
                    // matches, the failure toast shows and the hero is unchanged.
                    final DynamicIndex.CommonEntry currentHero = dData.getHero(Game.profile.hero);
                    Iterator<DynamicIndex.Hero> iterator = dData.heroList.iterator();
                    while (iterator.hasNext()) {
                        DynamicIndex.CommonEntry h = iterator.next();
                        if (GameDataUtils.isSameHeroFamily(h.lid, currentHero.lid) && GameDataUtils.compareHeroVariants(h.lid, currentHero.lid) == relevent) {
                            Game.profile.hero = h.lid;
                            Toast2.showToast("dev change hero tier success");
                            MainMenuScene2.this.onFocusGained();
                            return;
                        }
                    }
                    Toast2.showToast("dev change hero tier failed");
                }
            };
            leftBtn.addListener(cl);
            rightBtn.addListener(cl);
        }
        // The decor button sits in the second row of its own table, and the expanding empty cell
        // to its right keeps it at the left edge of the hero stack.
        final Actor decorBtn = Game.uiController.createButton(
                bagReader.get(Game.services.homeDecorButton, TextureRegion.class),
                bagReader.get(Game.services.homeDecorButtonTouch, TextureRegion.class)
        );
        decorBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new CosmeticManagerScene());
            }
        });
        navigator.addFocusable(decorBtn);
        Table dBtn = Game.uiController.createTable();
        dBtn.add().colspan(2).fill();
        dBtn.row();
        dBtn.add(decorBtn).padLeft(5).center();
        dBtn.add().expand().fill();
        menuStack.add(dBtn);
        // The account-link need folds into the same flag, so either reason hides the bless button,
        // the hero name button and the button list.
        hideMenuButtons = hideMenuButtons || needsAccountLink();
        // The bless button needs skipIntro or a win on level cl001. When hideMenuButtons is true
        // its table is still added to the stack, but without the button.
        if (GameConfig.skipIntro || Game.profile.getCampaignUserData("cl001").win) {
            final Actor blessBtn = Game.uiController.createButton(
                    bagReader.get(Game.services.heroCombinationIcon, TextureRegion.class),
                    bagReader.get(Game.services.heroCombinationIconDown, TextureRegion.class)
            );
            blessBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Listeners that start with isHackedProfile do nothing when it returns true;
                    // the same guard opens most of the feature buttons below.
                    if (GameCommonUtil.isHackedProfile()) {
                        return;
                    }
                    Game.sceneManager.pushScene(new HeroCombineScene());
                }
            });
            navigator.addFocusable(blessBtn);
            Table blessTable = Game.uiController.createTable();
            blessTable.add().expandX().fill().row();
            blessTable.add().expand().colspan(2).fill();
            if (!hideMenuButtons) {
                blessTable.add(blessBtn).padLeft(5).center();
            }
            menuStack.add(blessTable);
        }
        // upgradeButtonActor is the same object, kept as an Actor for the tutorial chain;
        // upgradeHero runs on each change event.
        upgradeButton = new ValueButton("", 0, 0, ValueButton.LayoutMode.Upgrade);
        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                upgradeHero();
            }
        });
        navigator.addFocusable(upgradeButton);
        upgradeButtonActor = upgradeButton;
        Button.ButtonStyle bs;
        final DynamicIndex.HomeButtonsIndex homeIndex = Game.dynamicData.homeButtons;
        bs = new Button.ButtonStyle();
        // Each mode button below follows one pattern: a style built from an up and a down texture,
        // a change listener, registration with navigator, and setupButtonLock with a home index
        // condition.
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeAuctionButton, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeAuctionButtonDown, TextureRegion.class));
        auctionButton = Game.uiController.createButton(bs);
        auctionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The online-disabled and hacked-profile checks come first. A loading scene is
                // then pushed and handed to checkVersionAndProceed with the button, and the
                // Runnable switches to the auction house.
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                SceneManager sceneManager = Game.sceneManager;
                final com.talvovex.slark.scenes.basic.LoadingScene scene = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.loading_dot);
                sceneManager.pushScene(scene);
                GameCommonUtil.checkVersionAndProceed("auction", Game.core, auctionButton, scene, new Runnable() {
                    @Override
                    public void run() {
                        Game.sceneManager.gotoScene(new AuctionHouseScene());
                    }
                });
            }
        });
        navigator.addFocusable(auctionButton);
        setupButtonLock(auctionButton, homeIndex.auctionHouse);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeCampaignOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeCampaignOff, TextureRegion.class));
        campaignButton = Game.uiController.createButton(bs);
        campaignButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Resumes the last campaign and logs the open; this button's reference is also
                // kept in campaignButtonActor for the tutorial.
                BattleUtils.resumeLastCampaign();
                AnalyticsLogger.logCampaignOpen();
            }
        });
        navigator.addFocusable(campaignButton);
        setupButtonLock(campaignButton, homeIndex.campaign);
        campaignButtonActor = campaignButton;
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeBossPartyOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeBossPartyOff, TextureRegion.class));
        final Button bossPartyButton = Game.uiController.createButton(bs);
        bossPartyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                SceneManager sceneManager = Game.sceneManager;
                final com.talvovex.slark.scenes.basic.LoadingScene scene = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.loading_dot);
                sceneManager.pushScene(scene);
                // skipIntro skips the version check and goes straight to the boss party scene,
                // though the loading scene is still pushed first.
                if (GameConfig.skipIntro) {
                    Game.sceneManager.gotoScene(new BossPartyScene());
                } else {
                    GameCommonUtil.checkVersionAndProceed("boss_party", Game.core, bossPartyButton, scene, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new BossPartyScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(bossPartyButton);
        setupButtonLock(bossPartyButton, homeIndex.bossParty);
        bossPartyStack = new Stack();
        bossPartyStack.add(bossPartyButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeSuperBossesOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeSuperBossesOff, TextureRegion.class));
        superBossButton = Game.uiController.createButton(bs);
        superBossButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.sceneManager.gotoScene(new SuperBossChooseScene());
            }
        });
        navigator.addFocusable(superBossButton);
        setupButtonLock(superBossButton, homeIndex.superBosses);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeWeeklyDungeonOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeWeeklyDungeonOff, TextureRegion.class));
        weeklyDungeonButton = Game.uiController.createButton(bs);
        weeklyDungeonButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // With a valid cached server time the level opens at once. Otherwise the button is
                // disabled while the time syncs; onTick opens the level, and onFinish enables the
                // button again and shows the internet-required message.
                TimeListener timeListener = new TimeListener() {
                    @Override
                    public void onTick(long remoteTime) {
                        BattleUtils.openLevelById(Game.dynamicData.weeklyDungeon.useCampaignMap);
                    }

                    @Override
                    public void onFinish() {
                        weeklyDungeonButton.setDisabled(false);
                        TextStrings texts = Game.tModel;
                        Toast2.showMessageSimple(
                                texts.weekly_dungeon_require_internet_title,
                                texts.weekly_dungeon_require_internet_description
                        );
                    }
                };
                if (GameServerApi.isCacheValid()) {
                    timeListener.onTick(GameServerApi.serverTime);
                } else {
                    weeklyDungeonButton.setDisabled(true);
                    GameServerApi.syncServerTime(Game.core, timeListener);
                }
            }
        });
        navigator.addFocusable(weeklyDungeonButton);
        setupButtonLock(weeklyDungeonButton, homeIndex.weeklyDungeon);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeConquer, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeConquerDown, TextureRegion.class));
        rewardsButton = Game.uiController.createButton(bs);
        rewardsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new ConquerScene());
                AnalyticsLogger.logRewardsOpen();
            }
        });
        navigator.addFocusable(rewardsButton);
        setupButtonLock(rewardsButton, homeIndex.conquer);
        rewardsButtonActor = rewardsButton;
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeBattleOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeBattleOff, TextureRegion.class));
        onlineBattleButton = Game.uiController.createButton(bs);
        onlineBattleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A null winCampaignLevelToJoinOnline or skipOnlineRequirement removes the level
                // requirement; otherwise an unwon level gives a toast naming it. The player must
                // be logged in, and auto-connect runs before BattleArenaScene is pushed.
                String campaignLevel = Game.dynamicData.constants.winCampaignLevelToJoinOnline;
                if (!GameConfig.skipOnlineRequirement && campaignLevel != null
                        && !Game.profile.getCampaignUserData(campaignLevel).win) {
                    Toast2.showToast(Game.tModel.win_campaign_level_to_join_online_tmp(Game.dynamicData.getCampaignLevel(campaignLevel).name));
                } else {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            GameServerAutoConnect.autoConnect();
                            Game.sceneManager.pushScene(new BattleArenaScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(onlineBattleButton);
        setupButtonLock(onlineBattleButton, homeIndex.battleArena);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeDominationOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeDominationOff, TextureRegion.class));
        dominationButton = Game.uiController.createButton(bs);
        dominationStack = new Stack();
        dominationStack.add(dominationButton);
        dominationButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                // The drop-notice flag is cleared on any click that passes the hacked-profile
                // check, before the routing below. Dev setup opens unless the key with code 129 is
                // held, and offlinePartyModes opens the map without any online or version check.
                Game.SessionState.noticeAdPlaceDrop = false;
                if (GameConfig.devBattleSetup && !Gdx.input.isKeyPressed(129)) {
                    Game.sceneManager.pushScene(new DevBattleSetupScene());
                    return;
                }
                if (GameConfig.offlinePartyModes) {
                    Game.sceneManager.gotoScene(new HouseMapScene());
                    return;
                }
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                GameCommonUtil.checkVersion("ad_domination", MainMenuScene2.core, dominationButton, new Runnable() {
                    @Override
                    public void run() {
                        Game.sceneManager.gotoScene(new HouseMapScene());
                    }
                });
            }
        });
        navigator.addFocusable(dominationButton);
        // The exclamation image is added only when the notice flag is set at create time. Its
        // container sits at the right edge with -15 right padding, so it reaches 15 px past the
        // stack, and 40 px of bottom padding raises it.
        if (Game.SessionState.noticeAdPlaceDrop) {
            Image exclamationMark = new Image(bagReader.get(Game.services.attackDefendLvDown, TextureRegion.class));
            Container<Image> cont = new Container<>(exclamationMark);
            cont.center().right().padRight(-15).padBottom(40).minSize(48, 56);
            dominationStack.add(cont);
        }
        setupButtonLock(dominationButton, homeIndex.attackDefend);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeAcademyOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeAcademyOff, TextureRegion.class));
        eventsButton = Game.uiController.createButton(bs);
        eventsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.sceneManager.gotoScene(new AcademyScene());
            }
        });
        setupButtonLock(eventsButton, homeIndex.academy);
        navigator.addFocusable(eventsButton);
        eventsButtonActor = eventsButton;
        // The events and missions badges are set only in create; onFocusGained does not refresh them.
        final int g = CombinationUtils.countCombinableCombinations();
        // The combination count badge is set here only; returning to the scene does not update it.
        if (g > 0) {
            eventsButton.addActor(Game.uiController.createCountBadge(g, 17));
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeShopOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeShopOff, TextureRegion.class));
        missionsButton = Game.uiController.createButton(bs);
        missionsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new ShopOfferScene());
                AnalyticsLogger.logMissionsOpen();
            }
        });
        setupButtonLock(missionsButton, homeIndex.shop);
        navigator.addFocusable(missionsButton);
        // The unlock count badge on the missions button is also set only in create.
        int l = UnlockChecker.countUnlocked();
        if (l > 0) {
            missionsButton.addActor(Game.uiController.createCountBadge(l, 17));
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeGachaOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeGachaOff, TextureRegion.class));
        achievementsButton = Game.uiController.createButton(bs);
        achievementsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new GachaScene());
            }
        });
        setupButtonLock(achievementsButton, homeIndex.gacha);
        navigator.addFocusable(achievementsButton);
        // A non-null hint from the gacha scene is shown as a text badge on its button.
        String hasSub = GachaScene.getFreeOpenHint();
        if (hasSub != null) {
            achievementsButton.addActor(Game.uiController.createTextBadge(hasSub, 17));
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeCraftGemsOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeCraftGemsOff, TextureRegion.class));
        gemsButton = Game.uiController.createButton(bs);
        gemsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.sceneManager.pushScene(new CraftingScene(CraftingScene.CraftType.Gems));
            }
        });
        setupButtonLock(gemsButton, homeIndex.gemsCrafting);
        navigator.addFocusable(gemsButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeCraftTicketsOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeCraftTicketsOff, TextureRegion.class));
        ticketsButton = Game.uiController.createButton(bs);
        ticketsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.sceneManager.pushScene(new CraftingScene(CraftingScene.CraftType.Tickets));
            }
        });
        navigator.addFocusable(ticketsButton);
        setupButtonLock(ticketsButton, homeIndex.ticketsCrafting);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeGuildOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeGuildOff, TextureRegion.class));
        guildButton = Game.uiController.createButton(bs);
        guildButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                // Disabled at click, so further taps do nothing until something enables the button
                // again.
                guildButton.setDisabled(true);
                if (GameConfig.skipIntro) {
                    GuildHelper.refreshGuildProfile();
                } else {
                    GameCommonUtil.checkVersion("guild", MainMenuScene2.core, guildButton, new Runnable() {
                        @Override
                        public void run() {
                            GuildHelper.refreshGuildProfile();
                        }
                    });
                }
            }
        });
        navigator.addFocusable(guildButton);
        setupButtonLock(guildButton, homeIndex.guild);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homePvOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homePvOff, TextureRegion.class));
        partyVersusButton = Game.uiController.createButton(bs);
        partyVersusStack = new Stack();
        partyVersusStack.add(partyVersusButton);
        // The party versus flow matches the domination button without the dev setup step, clearing
        // noticePvPlaceDrop first.
        partyVersusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.SessionState.noticePvPlaceDrop = false;
                if (GameConfig.offlinePartyModes) {
                    Game.sceneManager.gotoScene(new HousePlaceScene());
                    return;
                }
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                GameCommonUtil.checkVersion("party_versus", MainMenuScene2.core, partyVersusButton, new Runnable() {
                    @Override
                    public void run() {
                        Game.sceneManager.gotoScene(new HousePlaceScene());
                    }
                });
            }
        });
        navigator.addFocusable(partyVersusButton);
        setupButtonLock(partyVersusButton, homeIndex.pv);
        if (Game.SessionState.noticePvPlaceDrop) {
            Image exclamationMark = new Image(bagReader.get(Game.services.attackDefendLvDown, TextureRegion.class));
            Container<Image> cont = new Container<>(exclamationMark);
            cont.center().right().padRight(-15).padBottom(40).minSize(48, 56);
            partyVersusStack.add(cont);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeArena2024, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeArena2024Touch, TextureRegion.class));
        partyVersus2Button = Game.uiController.createButton(bs);
        partyVersus2Stack = new Stack();
        partyVersus2Stack.add(partyVersus2Button);
        partyVersus2Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                // This second party versus entry clears its own notice flag,
                // noticePvPlaceDrop2024, and opens HousesPlaceScene.
                Game.SessionState.noticePvPlaceDrop2024 = false;
                if (GameConfig.offlinePartyModes) {
                    Game.sceneManager.gotoScene(new HousesPlaceScene());
                    return;
                }
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                GameCommonUtil.checkVersion("party_versus", MainMenuScene2.core, partyVersus2Button, new Runnable() {
                    @Override
                    public void run() {
                        Game.sceneManager.gotoScene(new HousesPlaceScene());
                    }
                });
            }
        });
        navigator.addFocusable(partyVersus2Button);
        setupButtonLock(partyVersus2Button, homeIndex.pv);
        if (Game.SessionState.noticePvPlaceDrop2024) {
            Image exclamationMark = new Image(bagReader.get(Game.services.attackDefendLvDown, TextureRegion.class));
            Container<Image> cont = new Container<>(exclamationMark);
            cont.center().right().padRight(-15).padBottom(40).minSize(48, 56);
            partyVersus2Stack.add(cont);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeGaOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeGaOff, TextureRegion.class));
        grandArenaButton = Game.uiController.createButton(bs);
        grandArenaStack = new Stack();
        grandArenaStack.add(grandArenaButton);
        // This listener is on grandArenaStack, not the button. scene2d change events bubble from
        // the button to its parent stack, so taps on the button still reach it.
        grandArenaStack.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                Game.SessionState.noticeGaPlaceDrop = false;
                if (GameConfig.offlinePartyModes) {
                    Game.sceneManager.gotoScene(new HousesPlaceScene2());
                    return;
                }
                if (GameConfig.onlineDisabled) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                GameCommonUtil.checkVersion("grand_arena", MainMenuScene2.core, grandArenaButton, new Runnable() {
                    @Override
                    public void run() {
                        Game.sceneManager.gotoScene(new HousesPlaceScene2());
                    }
                });
            }
        });
        navigator.addFocusable(grandArenaButton);
        setupButtonLock(grandArenaButton, homeIndex.pv);
        if (Game.SessionState.noticeGaPlaceDrop) {
            Image exclamationMark = new Image(bagReader.get(Game.services.attackDefendLvDown, TextureRegion.class));
            Container<Image> cont = new Container<>(exclamationMark);
            cont.center().right().padRight(-15).padBottom(40).minSize(48, 56);
            grandArenaStack.add(cont);
        }
        // When the daily quest feature is off, dailyBonusButton stays null; rebuildButtonList and
        // onFocusGained test for that.
        if (Game.dynamicData.dailyQuest.enable) {
            bs = new Button.ButtonStyle();
            bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeGlobalDailyQuestOn, TextureRegion.class));
            bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeGlobalDailyQuestOff, TextureRegion.class));
            dailyBonusButton = Game.uiController.createButton(bs);
            dailyBonusButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Disabled while the daily quest is fetched; the callback schedules it to be
                    // enabled again.
                    dailyBonusButton.setDisabled(true);
                    DailyQuestHelper.fetchDailyQuest(new Runnable() {
                        @Override
                        public void run() {
                            Toast2.reenableButtonSoon(dailyBonusButton);
                        }
                    });
                }
            });
            navigator.addFocusable(dailyBonusButton);
            setupButtonLock(dailyBonusButton, homeIndex.globalDailyQuest);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeDailyRewardsOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeDailyRewardsOff, TextureRegion.class));
        freeGiftButton = Game.uiController.createButton(bs);
        freeGiftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // After the refresh the button is disabled for 0.5 s, so a quick second tap does
                // not repeat it.
                DailyReward.refreshDailyReward();
                Toast2.disableButtonFor(freeGiftButton, 0.5F);
            }
        });
        navigator.addFocusable(freeGiftButton);
        setupButtonLock(freeGiftButton, homeIndex.dailyReward);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeNewsOn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeNewsOff, TextureRegion.class));
        newsButton = Game.uiController.createButton(bs);
        newsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // showNewsIfAny returns false when there is nothing to show, and the toast says
                // so.
                if (!NewsManager.showNewsIfAny()) {
                    Toast2.showToast(Game.tModel.no_news_to_show);
                }
            }
        });
        navigator.addFocusable(newsButton);
        setupButtonLock(newsButton, homeIndex.news);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeNationsWar, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeNationsWarTouch, TextureRegion.class));
        nationWarButton = Game.uiController.createButton(bs);
        nationWarButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                // Under skipIntro the version check is replaced by a login requirement; the normal
                // path goes through checkVersion with no login check here. The endless, boss
                // challenge, legend and team-vs buttons below follow the same split.
                if (GameConfig.skipIntro) {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new CityMapScene());
                        }
                    });
                } else {
                    GameCommonUtil.checkVersion("nation_war", MainMenuScene2.core, nationWarButton, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new CityMapScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(nationWarButton);
        setupButtonLock(nationWarButton, homeIndex.weeklyDungeon);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonWarfare, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonWarfareTouch, TextureRegion.class));
        endlessCampaignButton = Game.uiController.createButton(bs);
        endlessCampaignButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                if (GameConfig.skipIntro) {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new RegionSelectScene());
                        }
                    });
                } else {
                    GameCommonUtil.checkVersion("endless_campaign", MainMenuScene2.core, endlessCampaignButton, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new RegionSelectScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(endlessCampaignButton);
        setupButtonLock(endlessCampaignButton, homeIndex.guild);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeDummyBossBtn, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeDummyBossBtnTouch, TextureRegion.class));
        endlessCampaignAltButton = Game.uiController.createButton(bs);
        endlessCampaignAltButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                if (GameConfig.skipIntro) {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new BossChallengeScene());
                        }
                    });
                } else {
                    GameCommonUtil.checkVersion("endless_campaign", MainMenuScene2.core, endlessCampaignButton, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new BossChallengeScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(endlessCampaignAltButton);
        setupButtonLock(endlessCampaignAltButton, homeIndex.superBosses);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeLegendBossButton, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeLegendBossButtonTouch, TextureRegion.class));
        endlessCampaignAlt2Button = Game.uiController.createButton(bs);
        endlessCampaignAlt2Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                if (GameConfig.skipIntro) {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new LegendBattleScene());
                        }
                    });
                } else {
                    GameCommonUtil.checkVersion("endless_campaign", MainMenuScene2.core, endlessCampaignButton, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new LegendBattleScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(endlessCampaignAlt2Button);
        setupButtonLock(endlessCampaignAlt2Button, homeIndex.superBosses);
        // Built from one tinted texture instead of an up/down style, and given no setupButtonLock
        // call, so it is never locked here.
        endlessTeamVsButton = Game.uiController.createTintedButton(bagReader.get(Game.services.homeButtonTerminator, TextureRegion.class));
        endlessTeamVsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (GameCommonUtil.isHackedProfile()) {
                    return;
                }
                if (GameConfig.skipIntro) {
                    LoginHelper.runIfLoggedIn(new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
                        }
                    });
                } else {
                    GameCommonUtil.checkVersion("endless_team_vs", MainMenuScene2.core, endlessCampaignButton, new Runnable() {
                        @Override
                        public void run() {
                            Game.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(endlessTeamVsButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickmanRun, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickmanRunTouch, TextureRegion.class));
        // Minigame buttons switch to their scene directly, with no hacked-profile, login or
        // version check.
        runnerMinigameButton = Game.uiController.createButton(bs);
        runnerMinigameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new RunnerScene());
            }
        });
        navigator.addFocusable(runnerMinigameButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTappyBird, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTappyBirdTouch, TextureRegion.class));
        tappyBirdButton = Game.uiController.createButton(bs);
        tappyBirdButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new TappyBirdScene());
            }
        });
        navigator.addFocusable(tappyBirdButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTappyDunk, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTappyDunkTouch, TextureRegion.class));
        tappyDunkButton = Game.uiController.createButton(bs);
        tappyDunkButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new TappyDunkScene());
            }
        });
        navigator.addFocusable(tappyDunkButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonGomoku, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonGomokuTouch, TextureRegion.class));
        gomokuButton = Game.uiController.createButton(bs);
        gomokuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new GomokuScene());
            }
        });
        // Restricted sessions keep these buttons out of navigator here, just as rebuildButtonList
        // keeps them out of the list off iOS.
        if (!GameCommonUtil.isSessionRestricted()) {
            navigator.addFocusable(gomokuButton);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTicTacToe, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonTicTacToeTouch, TextureRegion.class));
        tictactoeButton = Game.uiController.createButton(bs);
        tictactoeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new TicTacToeGameScene());
            }
        });
        if (!GameCommonUtil.isSessionRestricted()) {
            navigator.addFocusable(tictactoeButton);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonMinesweeper, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonMinewweeperTouch, TextureRegion.class));
        minesweeperButton = Game.uiController.createButton(bs);
        minesweeperButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new MinesweeperScene(0));
            }
        });
        if (!GameCommonUtil.isSessionRestricted()) {
            navigator.addFocusable(minesweeperButton);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBrickGame, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBrickGameTouch, TextureRegion.class));
        tetrisButton = Game.uiController.createButton(bs);
        tetrisButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new TetrisScene());
            }
        });
        navigator.addFocusable(tetrisButton);
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBlockPuzzle, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBlockPuzzleTouch, TextureRegion.class));
        blockBlastButton = Game.uiController.createButton(bs);
        blockBlastButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new BlockBlastScene());
            }
        });
        if (!GameCommonUtil.isSessionRestricted()) {
            navigator.addFocusable(blockBlastButton);
        }
        bs = new Button.ButtonStyle();
        bs.up = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickFight, TextureRegion.class));
        bs.down = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickFightTouch, TextureRegion.class));
        stickmanFlashButton = Game.uiController.createButton(bs);
        stickmanFlashButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.gotoScene(new StickFightScene());
            }
        });
        if (!GameCommonUtil.isSessionRestricted()) {
            navigator.addFocusable(stickmanFlashButton);
        }
        // The card game style sets only the up drawable, so the pressed and checked states show
        // the same image.
        cardGameButton = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(bagReader.get(Game.services.cardgame_icon, TextureRegion.class)),
                null, null));
        cardGameButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // 2 makes the card game's back key return to this screen.
                Game.sceneManager.gotoScene(new com.talvovex.slark.features.cardgame.scenes.GachaScene().setOpenFrom(2));
            }
        });
        navigator.addFocusable(cardGameButton);
        // The upgrade stats panel and the three grids share navigator, so their items can take
        // focus.
        heroList = new UpgradeStatsPanel(navigator);
        (skillList = new UnitGrid<DynamicIndex.Skill>(false, navigator).setItemSpacing(9.0F)).setItemSize(90.0F);
        // Resolved only when the tutorial asks, so it returns whatever actor holds index 1 of the
        // skill grid at that moment.
        heroSlotProvider = new TutorialStep.ActorSupplier() {
            @Override
            public Actor getActor() {
                return MainMenuScene2.this.skillList.getActorAt(1);
            }
        };
        equipmentList = new UnitGrid<>(navigator);
        unitList = new UnitGrid<>(navigator);
        Table heroPanel = Game.uiController.createTable();
        // When hideMenuButtons is true the hero name button is left out, but the row break still
        // follows, so the layout below is unchanged.
        if (!hideMenuButtons) {
            heroPanel.add(heroNameButton).padTop(5.0F);
        }
        heroPanel.row();
        heroPanel.add(titleLabel);
        heroPanel.row();
        heroPanel.add(menuStack).expand().fill();
        heroPanel.row();
        // The cell is kept in upgradeCell so refreshHeroDisplay can put the button in and take it
        // out.
        upgradeCell = heroPanel.add(upgradeButton).pad(5.0F);
        upgradeButton.toBack();
        // The hero border is a nine-patch with 10 px left and right and 5 px top and bottom edges
        // that do not stretch.
        heroPanel.setBackground(new NinePatchDrawable(new NinePatch(bagReader.get(Game.services.commonHeroBorder,
                TextureRegion.class), 10, 10, 5, 5)));
        heroPanel.pad(0.0F);
        titleLabel.toFront();
        Table statsTable = Game.uiController.createTable().top().left();
        statsTable.add(heroList).top().left().expand().fill();
        statsTable.row().spaceTop(15.0F);
        // 15 px is the side padding for windows narrower than 16:9; it is recomputed below for
        // wider ones and used by both root cells.
        float sidePad = 15.0F;
        statsTable.add(skillList).left().bottom().expandX().fillX().padBottom(10.0F);
        Table heroSection = Game.uiController.createTable().left();
        heroSection.add(heroPanel).left().pad(5.0F).fill();
        heroSection.add(statsTable).expand().fill().padRight(10.0F);
        heroSection.setBackground(new NinePatchDrawable(Game.uiController.createPanelPatch()));
        heroSection.pad(10.0F);
        Table slotsTable = Game.uiController.createTable().left();
        Label unitsLabel = Game.uiController.createLargeLabel(Game.tModel.units_and_enter_support);
        Label equipmentsLabel = Game.uiController.createLargeLabel(Game.tModel.equipments);
        unitsLabel.setAlignment(Align.center);
        equipmentsLabel.setAlignment(Align.center);
        slotsTable.add(unitsLabel).padLeft(20.0F).padTop(12.0F).fill();
        slotsTable.add(unitList).left().spaceLeft(20.0F).expandX();
        slotsTable.row().spaceTop(15.0F);
        slotsTable.add(equipmentsLabel).fill().padLeft(20.0F);
        slotsTable.add(equipmentList).left().spaceLeft(20.0F).expandX();
        slotsTable.setBackground(new NinePatchDrawable(Game.uiController.createPanelPatch()));
        slotsTable.pad(10.0F);
        // Both tables are validated so unitsLabel has its real width before the divider is placed
        // from it.
        unitsLabel.validate();
        slotsTable.validate();
        // The divider is a 3 by 60 px bar, red at 40 percent alpha, added as a free child of
        // slotsTable with a position computed from the label width, not placed in a table cell.
        Actor divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(1.0F, 0.0F, 0.0F, 0.4F);
        divider.setSize(3.0F, 60.0F);
        divider.setPosition(unitsLabel.getWidth() + 371.0F, 113.0F);
        slotsTable.addActor(divider);
        Table leftColumn = Game.uiController.createTable().left().top();
        // The hero section has a fixed 700 by 340 size, and the slot table below shares the 700 px
        // width.
        leftColumn.add(heroSection).width(700.0F).height(340.0F);
        leftColumn.row().spaceTop(5.0F);
        leftColumn.add(slotsTable).colspan(2).left().width(700.0F).expand().fill();
        scrollTable = Game.uiController.createTable();
        // rebuildButtonList(true) ignores the unlock flags. While hideMenuButtons is true, visibleActors stays
        // empty, so later resize calls lay out no buttons.
        if (!hideMenuButtons) {
            rebuildButtonList(true);
        }
        (contentScrollPane = Game.uiController.createFadeScrollPane(true, scrollTable)).setupFadeScrollBars(0.0F, 0.0F);
        // Horizontal scrolling is disabled and only vertical scrolling remains.
        contentScrollPane.setScrollingDisabled(true, false);
        Button.ButtonStyle style = new Button.ButtonStyle(new TextureRegionDrawable(bagReader.get(Game.services.homeButtonAll,
                TextureRegion.class)),
                new TextureRegionDrawable(bagReader.get(Game.services.homeButtonAllTouch, TextureRegion.class)), null);
        // The disabled drawable gives the scroll-down button a third look for when it is disabled.
        style.disabled = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonAllDisable, TextureRegion.class));
        Table buttonsColumn = Game.uiController.createTable();
        buttonsColumn.row().padTop(15.0F);
        buttonsColumn.add(contentScrollPane).expandX().fill();
        buttonsColumn.row().spaceTop(10.0F);
        buttonsColumn.add(scrollDownButton = new Button(style)).size(60.0F, 25.0F).padBottom(-10.0F);
        Container<Table> buttonsContainer = new Container<>(buttonsColumn).fill();
        buttonsContainer.setBackground(new NinePatchDrawable(Game.uiController.createPanelPatch()));
        buttonsContainer.pad(0.0F, 20.0F, 0.0F, 20.0F);
        // validate first so the pane knows its content height; a percent of 1.0 then scrolls to
        // the very bottom.
        scrollDownButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                contentScrollPane.validate();
                contentScrollPane.setScrollPercentY(1.0F);
            }
        });
        navigator.addFocusable(scrollDownButton);
        Table root = Game.uiController.createTable();
        // The root table is inset by the configured offsets on all four sides before the columns
        // are added.
        root.pad(GameConfig.offsetY, GameConfig.offsetX, GameConfig.offsetY,
                GameConfig.offsetX);
        root.setFillParent(true);
        root.top().left();
        float ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // on screens wider than 16:9 the extra width is split into the side padding
        if (ratio >= 1.7777778F) {
            float viewportHeight = GameConfig.viewportHeight;
            // Example: with a viewport height of 720 and a ratio of 2.0, 720 * 2 = 1440 against 16
            // * 720 / 9 = 1280. Each side then gets 15 + 160 / 2 = 95 px.
            sidePad = 15.0F + (viewportHeight * ratio - 16.0F * viewportHeight / 9.0F) / 2.0F;
        }
        // Both columns start 67 px below the top and leave 30 px at the bottom; the left column is
        // fixed width and the button column takes the rest.
        root.add(leftColumn).expandX().fill().top().left().padLeft(sidePad).padBottom(30.0F).padTop(67.0F).spaceRight(10.0F);
        root.add(buttonsContainer).expand().fillX().top().right().padRight(sidePad).padBottom(30.0F).padTop(67.0F);
        stage.addActor(root);
        userNameLabel = Game.uiController.createNormalLabel(null);
        stage.addActor(userNameLabel);
        // The user name label is placed at the top left, 10 px below the vertical offset;
        // onFocusGained fills its text.
        ActorLayout.alignTopLeftInStage(userNameLabel, stage, GameConfig.offsetY + 10.0F, GameConfig.offsetX);
        // The campaign button is the default focus; runStartupTasks, called next, may move focus
        // to a tutorial or reward button.
        navigator.focusActor(campaignButton);
        runStartupTasks();
    }

    @Override
    public void dispose() {
        // Disposes the batch made in getLoadProgress, which holds every resource loaded through
        // loadResources.
        super.dispose();
        resourceList.dispose();
    }

    @Override
    public void onFocusGained() {
        // Runs each time the scene comes to the front, including after the dev tier buttons change
        // the hero. refreshHeroLists comes first so the grids and listeners below get the current
        // arrays.
        super.onFocusGained();
        refreshHeroLists();
        Profile p = Game.profile;
        UpgradeData upgradeData = p.upgradeData;
        // Resources for the current equipments and units are loaded before the grids read them
        // from resourceList.
        PointerGroup ptrGroup = new PointerGroup();
        ResourceCollector.addEquipmentResources(ptrGroup, equipments);
        ResourceCollector.addUnitResources(ptrGroup, units);
        loadResources(ptrGroup);
        // Each grid's lock level comes from the profile's slot count before its items are set.
        equipmentList.setLockLevel(p.getEquipmentSlots());
        equipmentList.setItemsArray(resourceList, equipments, Toast2.createEquipSelectListener(equipments, true));
        unitList.setLockLevel(p.getUnitSlots());
        unitList.setItemsArray(resourceList, units, upgradeData, Toast2.createUnitSelectListener(units, upgradeData, equipments, true));
        refreshHeroDisplay(p.hero);
        // Every badge is cleared before being checked again, so returning to the scene never
        // stacks duplicates.
        Toast2.clearBadges(heroNameButton);
        if (p.hasNewHero) {
            heroNameButton.addActor(Game.uiController.createTextBadge(Game.tModel.new_low, 10));
        }
        Toast2.clearBadges(unitList);
        if (p.hasNewUnit) {
            unitList.addActor(Game.uiController.createTextBadge(Game.tModel.new_low, 10));
        }
        Toast2.clearBadges(equipmentList);
        if (p.hasNewEquipment) {
            equipmentList.addActor(Game.uiController.createTextBadge(Game.tModel.new_low, 10));
        }
        if (superBossButton != null) {
            Toast2.clearBadges(superBossButton);
            int b = SuperBossChooseScene.countAvailableBosses();
            if (b > 0) {
                superBossButton.addActor(Game.uiController.createCountBadge(b, 17));
            }
        }
        if (rewardsButton != null) {
            Toast2.clearBadges(rewardsButton);
            int n = ConquerUtils.countCompletedConquerQuests();
            if (n > 0) {
                rewardsButton.addActor(Game.uiController.createCountBadge(n, 17));
            }
        }
        // getStage is null for buttons that rebuildButtonList left out of the column, so only
        // listed crafting, quest and reward buttons get badges.
        if (gemsButton.getStage() != null) {
            Toast2.clearBadges(gemsButton);
            String text = CraftingScene.getStatusText(CraftingScene.CraftType.Gems);
            if (text != null) {
                gemsButton.addActor(Game.uiController.createTextBadge(text, 17));
            }
        }
        if (ticketsButton.getStage() != null) {
            Toast2.clearBadges(ticketsButton);
            String text = CraftingScene.getStatusText(CraftingScene.CraftType.Tickets);
            if (text != null) {
                ticketsButton.addActor(Game.uiController.createTextBadge(text, 17));
            }
        }
        if (dailyBonusButton != null && (dailyBonusButton.getStage() != null)) {
            Toast2.clearBadges(dailyBonusButton);
            if (DailyQuestHelper.checkDailyQuestNotice()) {
                dailyBonusButton.addActor(Game.uiController.createTextBadge(null, 17));
            }
        }
        if (freeGiftButton != null && (freeGiftButton.getStage() != null)) {
            Toast2.clearBadges(freeGiftButton);
            if (DailyReward.canClaimDailyReward()) {
                freeGiftButton.addActor(Game.uiController.createTextBadge(null, 17));
            }
        }
        if (newsButton != null) {
            Toast2.clearBadges(newsButton);
            int n = NewsManager.countUnviewedNews();
            if (n > 0) {
                newsButton.addActor(Game.uiController.createCountBadge(n, 17));
            }
        }
        boolean hasAnyPopup = PopupScheduler.hasPendingPromo();
        TopResourceBar topBar = Game.hudView.leftPanel;
        // The popup flag comes from PopupScheduler, and the last argument is true while the
        // buildings offer has not passed its expiry time; the other row settings are fixed.
        topBar.setRowState(true, true, true, false, false, false, false, false, false, false, 0.0f, true, hasAnyPopup, true, TimeUtils.millis() <= Game.dynamicData.buildings.expiredDate);
        // The daily gems cooldown is synced again on every focus.
        startDailyGemsRequest();
        if ((LoginHelper.isLoggedIn())) {
            // Each focus while logged in counts down by one. At zero or below the profile is sent
            // and the counter resets to nextCountdownToUpdateProfile; a reset value of 3 sends on
            // every third focus.
            Game.SessionState.countdownToUpdateProfile--;
            if (Game.SessionState.countdownToUpdateProfile <= 0) {
                GameServerApi.updateProfile();
                Game.SessionState.countdownToUpdateProfile = Game.SessionState.nextCountdownToUpdateProfile;
                AppLog.info("update profile, new countdown: ", Game.SessionState.countdownToUpdateProfile);
            }
        }

        userNameLabel.setText((LoginHelper.isLoggedIn()) ? Game.profile.getUserName() : Game.tModel.not_logged_in);
        if (Game.config.enableMusic) {
            try {
                // A playback failure turns music off in the config and saves it, like a load
                // failure in loadMusicAndEffects.
                menuMusic.setVolume(1.0f);
                Game.audio.playMusic(menuMusic);
            } catch (Exception ex) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }
        // Both pending flags are cleared as they are used, so each focus group is built once per
        // setter call.
        if (pendingUpgradeDialog) {
            pendingUpgradeDialog = false;
            new ActorFocusGroup(stage, upgradeButton, false);
        }
        if (pendingShopDialog) {
            pendingShopDialog = false;
            new ActorFocusGroup(stage, onlineBattleButton, false);
        }
        // The same hash rebuild and checks as in the constructor run again, then the profile is
        // saved, ads reload and the map comparison is queued on Game.executor.
        Profile pp = Game.profile;
        if (pp.dynamicIndex_null) {
            pp.makeHashHeroesList();
        }
        Game.profile.nwData.checkHashAllEquipments();
        Game.profile.checkHashHeroesList();
        Game.profileStore.save();
        AdHelper.reloadAds();
        Game.executor.execute(new Runnable() {
            @Override
            public void run() {
                Game.profile.compare_map_before_and_after2();
            }
        });
    }

    public void setPendingHeroName(String heroId) {
        // Read by the next refreshHeroDisplay, which preselects the skill whose lid equals this
        // value.
        this.pendingHeroName = heroId;
    }

    @Override
    public boolean handleBack() {
        // Both branches return true, so the back event always counts as handled.
        if (GameConfig.exitOnBack) {
            Gdx.app.exit();
        } else {
            Game.sceneManager.gotoScene(new MainMenuScene());
        }
        return true;
    }

    public void setPendingUpgradeDialog(boolean val) {
        // The next onFocusGained builds an ActorFocusGroup on the upgrade button when this is
        // true, then clears it.
        pendingUpgradeDialog = val;
    }

    public void setPendingShopDialog(boolean val) {
        // The next onFocusGained builds an ActorFocusGroup on the online battle button when this
        // is true, then clears it.
        pendingShopDialog = val;
    }
}
