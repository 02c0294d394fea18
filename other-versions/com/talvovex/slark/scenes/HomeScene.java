/*
 * Runs the game's home screen: a hero panel with upgrade, skill, unit and equipment displays, plus
 * a scrollable column of feature buttons that open the other scenes. The scene framework calls
 * requireResources and requireAdditional first; create() then builds every actor and ends with
 * afterCreate(), which runs one-time popups, promotions, local notification scheduling and profile
 * checks. focus() runs on every return to the scene and refreshes the data tables, badges, top bar
 * and music, then saves the profile. update() advances the static homeCodeExecutor and loads one
 * pending detail entry per frame. Static fields keep their values across HomeScene instances, so
 * the scroll position and the notification flag persist for the whole process.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.PromotionRandomizer;
import com.talvovex.slark.utils.DailyReward;
import com.talvovex.slark.utils.DailyQuestHelper;
import com.talvovex.slark.utils.GachaNoticeChecker;
import com.talvovex.slark.utils.CostUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.Layouts;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.Analytics;
import com.talvovex.slark.common.BuildFlags;
import com.talvovex.slark.common.GameContext;
import com.talvovex.slark.common.NewsUtils;
import com.talvovex.slark.common.RunSpecific;
import com.talvovex.slark.common.TutorPointer;
import com.talvovex.slark.common.TutorialGuide;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.T_;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.PendingToLoadDetails;
import com.talvovex.slark.features.endless_team_vs.scenes.EndlessTeamVsMenuScene;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.http.model.EndlessVariable;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.BaseScene;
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
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.HeroInfoPanel;
import com.talvovex.slark.uinew.HeroShowcase;
import com.talvovex.slark.uinew.UpgradeButton;
import com.talvovex.slark.utils.AcademyUtils;
import com.talvovex.slark.utils.AdUtils;
import com.talvovex.slark.utils.CampaignSuggestUtils;
import com.talvovex.slark.utils.DialogUtils;
import com.talvovex.slark.utils.GameServerUtils;
import com.talvovex.slark.utils.GlobalDailyQuestUtils;
import com.talvovex.slark.utils.GuildUtils;
import com.talvovex.slark.utils.HeroUtils;
import com.talvovex.slark.utils.IconUtils;
import com.talvovex.slark.utils.LoginUtils;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.OnlineUtils;
import com.talvovex.slark.utils.PaymentUtils;
import com.talvovex.slark.utils.QuestUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.ShopUtils;
import com.talvovex.slark.utils.SpecialDiscountUtils;
import com.talvovex.slark.utils.TimeHelper;
import com.talvovex.slark.utils.VipUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class HomeScene extends BaseScene {
	
	/**
	 * Static executor that update() advances with the frame delta. Handlers built on it, such as
	 * the response handler in fetchEndlessVariable and the ensureLatestVersionAndLoggedInToDo
	 * calls, are handed this executor. This class only advances it while a HomeScene is being
	 * updated.
	 */
	public static final TaskExecutor homeCodeExecutor = new TaskExecutor();
	/**
	 * Static, so local notifications are scheduled at most once per process, not once per
	 * HomeScene instance. afterCreate sets it before scheduling, so an exception partway through
	 * still counts as done and the scheduling is not retried.
	 */
	public static boolean doneScheduleNotifications = false;
	/**
	 * Set to true at the start of afterCreate. No code in this class reads it.
	 */
	public static boolean hasReachItYet = false;
	/**
	 * Vertical scroll offset of the button bar, stored by preDispose and restored in afterCreate
	 * when no tutorial step takes over. It is null until the first HomeScene has been disposed,
	 * and then no restore happens.
	 */
	public static Float lastButtonBarScrollY = null;
    /**
     * The button fields below are all assigned in create(). refreshHomeButtons decides which of
     * them go into buttonList and therefore appear on screen.
     */
    private Button grandArenaButton;
    private Button auctionHouseButton;
    private Button nationWarButton;
    /**
     * Stacks wrap a button together with an optional "place drop" badge image. For these features
     * the stack, not the bare button, is what gets laid out.
     */
    private Stack pvStack;
    private Stack pvStack2024;
	
	private Stack bossPartyStack;
	private Stack grandArenaStack;
	private Button endlessCampaignButton;
    private Button dummyBossButton;
    private Button legendBossButton;
	private Button runnerGameButton;
	private Button tappybirdGameButton;
	private Button flappyringGameButton;
	private Button gomokuGameButton;
	private Button tictactoeGameButton;
	private Button mineSweeperGameButton;
	private Button tetrisGameButton;
	private Button blockBlastGameButton;
	private Button stickmanFlashGameButton;
	private Button cardGameButton;
    private Button endlessTeamVsButton;
	
	/**
	 * Grid inside the scroll pane. layoutHomeButtons clears and refills it from buttonList, so its
	 * content is never edited directly.
	 */
	private Table buttonsTable;
	private Label levelLabel;
	
	/**
	 * Holds the hero showcase and overlay tables. upgradeHeroClicked inserts particle actors at
	 * index 0, which is behind the showcase, and at the end, which is in front of it.
	 */
	private Stack heroStack;
	private HeroShowcase heroShowcase;
	private HeroInfoPanel heroInfoPanel;
	private UpgradeButton upgradeButton;
	/**
	 * Cell of heroInfoTable that holds upgradeButton. refreshHeroPanel sets its actor to null to
	 * hide the button when the hero has no further upgrade.
	 */
	private Cell<UpgradeButton> upgradeCell;
	private UnitGrid<DynamicIndex.Skill> skillTable;
	private UnitGrid<DynamicIndex.Unit> unitTable;
	private UnitGrid<DynamicIndex.Equipment> equipmentTable;
	/**
	 * Ordered arrays rebuilt by refreshDataTables on every focus. The listeners created in focus
	 * and refreshHeroPanel receive them, so the arrays must be rebuilt before those listeners are
	 * created.
	 */
	private DynamicIndex.Equipment[] equipments;
	private TextButton heroLibButton;
	private DynamicIndex.Unit[] units;

	private ScrollPane buttonBarScrollPane;
	private Button campaignMapButton;
	private Button scrollTopButton;
	private Label userNameLabel;
	private Music homeMusic;
	/**
	 * Particle pools taken from the bag in assignResources. Each upgrade obtains one effect from
	 * each pool.
	 */
	private ParticleEffectPool upgradeBackEffectPool;
	private ParticleEffectPool upgradeFrontEffectPool;
	/**
	 * Dynamic resource group created by requireAdditional(true). loadResources appends to it for
	 * hero prototypes and icons, and dispose() releases it.
	 */
	private ResourceBag resources;
	private Actor campaignActor;
	private Actor upgradeActor;
	private Button academyButton;
	/**
	 * Gives the tutorial pointer the second cell of skillTable. The cell is looked up on each call
	 * because skillTable is refilled for every hero shown.
	 */
	private TutorPointer.ActorGetter tutorActorGetter;
	private Button conquerButton;
	private Actor conquerActor;
	private Button globalDailyQuestButton;
	private Button dailyRewardButton;
	private Actor academyActor;
	private Button newsButton;
	private Button gemsCraftingButton;
	private Button ticketsCraftingButton;
	private Button guildButton;
	private Button pvButton;
	private Button pvButton2024;
	private Button superBossesButton;
	private Button weeklyDungeonButton;
	private Button battleArenaButton;
	private Button attackDefendButton;
	private Stack attackDefendStack;
	private Button gachaButton;
	private Button shopButton;
	
	private final boolean ready = false;
	/**
	 * Insertion order is the layout order: layoutHomeButtons places entries left to right and then
	 * top to bottom.
	 */
	private ArrayList<Actor> buttonList = new ArrayList<Actor>();
	/**
	 * One-shot request flags set through the public setters. focus() consumes
	 * highlightUpgradeButton and highlightOnlineButton, and refreshHeroPanel consumes
	 * highlightSkill, each resetting its flag after use.
	 */
	private boolean highlightUpgradeButton = false;
	private String highlightSkill = null;
	private boolean highlightOnlineButton = false;
	/**
	 * Gold cost of the selected hero's next level, set in refreshHeroPanel from
	 * HeroUtils.getHeroNextUpgradeGold. It holds -1 when no further level exists, and
	 * upgradeHeroClicked charges exactly this cached value.
	 */
	private SecureInt upgradeGold = new SecureInt(0);

	/**
	 * Calls makeHashHeroesList when the profile flag dynamicIndex_null is set, then calls
	 * checkHashHeroesList. The same pair runs again in afterCreate, focus and preDispose, around
	 * every profile save.
	 */
	public HomeScene() {
		Profile p = GameContext.profile;
		if(p.dynamicIndex_null) p.makeHashHeroesList();
		GameContext.profile.checkHashHeroesList();
	}
	
	/**
	 * Returns true if any owned hero known to the dynamic index has border level 7 or more.
	 * Otherwise it checks the selected hero the same way. Unknown ids are skipped in the loop and
	 * give false for the selected hero.
	 */
	private boolean hasBorderLevelSevenHero() {
		for(String x : GameContext.profile.heroes) {
			DynamicIndex.Hero hero = GameContext.dynamicIndex.getHero(x);
			if(hero != null) {
				if(hero.getBorderLevel() >= 7) {
					return true;
				}
			}
		}
		// check selected hero
		DynamicIndex.Hero hero = GameContext.dynamicIndex.getHero(GameContext.profile.hero);
		if(hero == null) return false;
		return hero.getBorderLevel() >= 7;
	}
	
	/**
	 * Sets giftStella for two fixed user ids, only while it is still zero, so a later call never
	 * overwrites a granted value. The second id receives 200 * 4 + 34 = 834.
	 */
	private void grantStarterStella() {
		if(GameContext.profile.getUserId() == 3334391) {
			if(GameContext.profile.giftStella == 0) {
				GameContext.profile.giftStella = 200;
				return;
			}
		}
		if(GameContext.profile.getUserId() == 3813521) {
			if(GameContext.profile.giftStella == 0) {
				GameContext.profile.giftStella = 200 * 4 + 34;
				return;
			}
		}
	}

	/**
	 * Returns false until the background task in afterCreate has filled servertimenow. Month and
	 * day come from TimeHelper, using its own month numbering. Only two hard-coded years have
	 * windows, and every other year returns false.
	 */
	private boolean isNewYearPromotionPeriod() {
		Long servertimenow = GameContext.runSpecific.servertimenow;
		if(servertimenow == null)
			return false;
		int year = TimeHelper.getYear(servertimenow);
		int month, date;
		if(year == 2024){
			month = TimeHelper.getMonthOfYear(servertimenow);
			date = TimeHelper.getDateOfMonth(servertimenow);
			if(month == 1 && date >= 7 && date <= 18)
				return true;
		}
		else if(year == 2025){
			month = TimeHelper.getMonthOfYear(servertimenow);
			date = TimeHelper.getDateOfMonth(servertimenow);
			// For the second year the window crosses a month boundary, so it is split into two
			// tests. The first covers day 27 onward in month 0, and the second covers days up to 6
			// in month 1.
			if(month == 0 && date >= 27)
				return true;
			else if(month == 1 && date <= 6)
				return true;
		}
		return false;
	}

	/**
	 * Unlike the new-year check, this one ignores the year, so the window repeats every year. It
	 * wraps the year end with two tests: month 11 from day 10, or month 0 up to day 5. Without
	 * server time it returns false.
	 */
	private boolean isWinterPromotionPeriod() {
		Long servertimenow = GameContext.runSpecific.servertimenow;
		if(servertimenow == null)
			return false;
		int month = TimeHelper.getMonthOfYear(servertimenow);
		int date = TimeHelper.getDateOfMonth(servertimenow);
		if(month == 11 && date >= 10)
			return true;
		else if(month == 0 && date <= 5)
			return true;
		else
			return false;
	}

	/**
	 * Rebuilds the ordered equipment and unit arrays from the profile's id lists and saved order
	 * lists, then pushes upgrade data and equipment into heroInfoPanel. focus() calls it first
	 * because everything after depends on these arrays.
	 */
	private void refreshDataTables() {
		Profile p = GameContext.profile;
		UpgradeData upgradeData = p.upgradeData;
		equipments  = HeroUtils.createOrderedEquipments(HeroUtils.getEquipmentsByLids(p.equipments ), p.equipmentsOrder);
		units       = HeroUtils.createOrderedUnits(HeroUtils.getUnitsByLids(p.units), p.unitsOrder);
		
		heroInfoPanel.setUpgradeData(upgradeData);
		heroInfoPanel.setEquipments( equipments );
		heroInfoPanel.refresh();
	}
	
	/**
	 * Decides whether create() hides the hero library button, fusion button and home button
	 * column. In DEV builds it is always false. When isSiCorrect holds, any past order returns
	 * false; otherwise it returns true on VIP hero points, a hero id starting with "b" or "u", or
	 * a duplicate hero. When isSiCorrect fails, it returns true only after more than five whole
	 * days since profile creation.
	 */
	private boolean needsFirstTimeOffer() {
		if(BuildFlags.DEV) return false;
		if(GameContext.runSpecific.isSiCorrect()) {
			if(GameContext.profile.totalOfOrder() > 0) {
				return false;
			}
			if(GameContext.profile.totalOfOrder() <= 0 && GameContext.profile.getVIPHeroesPoints() > 0) {
				return true;
			}
			if(checkbigbosshero()) {
				return true;
			}
			if(hasDuplicateHero()) {
				return true;
			}
		} else {
			if(getDaysSinceProfileCreated() > 5) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Consulted only when needsFirstTimeOffer returned false, and it hides the same UI. Any order
	 * returns false. A profile with user id 0 or below is offered on account-gated hero points at
	 * any age. Account-gated item points count only during the first 15 whole days.
	 */
	private boolean needsNewcomerOffer() {
		if(BuildFlags.DEV) return false;
		if(GameContext.profile.totalOfOrder() > 0) {
			return false;
		}
		
		if(GameContext.profile.getUserId() <= 0) {
			if(GameContext.profile.getTotalPointsFromHeroRequireAccount() > 0) {
				return true;
			}
		}
		
		if(getDaysSinceProfileCreated() < 15) {
			if(GameContext.profile.getUserId() <= 0) {
				if(GameContext.profile.getTotalPointsFromItemRequireAccount() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requires campaign level cl010 to be won and more than 43200000 ms (12 hours) since the last
	 * showing. The timestamp is stamped before the random pick, so the 12-hour wait restarts even
	 * if the fallback loop finds nothing to show.
	 */
	private void showXmasDiscountPromotion(boolean IsChineseNewYearTime) {
		if(GameContext.profile.getCampaignUserData("cl010").win) {
			long now = System.currentTimeMillis();
			if(now - GameContext.profile.lastTimeShowXmasPromotion > 43200000) {
				GameContext.profile.lastTimeShowXmasPromotion = now;
				boolean isChineseNewYearTime = IsChineseNewYearTime;
				Random rand = new Random();
				// nextInt(100) gives 0 to 99. Values 1 to 30 (30 outcomes) show winter_2, and
				// values 31 to 60 show winter_3. The remaining 40 outcomes, 0 and 61 to 99, open
				// the shop for the first xmasDiscount item flagged useBossPartyHeroesShop.
				int number = rand.nextInt(100);
				boolean exactPromotion = number > 0 && number <= 30;
				if (exactPromotion) {
					PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
				}
				else if (number > 30 && number <= 60) {
					PromotionRandomizer.showBuyerPopup("buyer_discount_winter_3");
				}
				else {
					ArrayList<DynamicIndex.XmasDiscount.Item> itemList = GameContext.dynamicIndex.xmasDiscount.itemList;
					for(int index = 0, size = itemList.size(); index < size; index++) {
						DynamicIndex.XmasDiscount.Item itemS = itemList.get(index);
						if(itemS.useBossPartyHeroesShop) {
							// The parameter only chooses which discount mode the shop scene gets.
							// The new-year path passes true and the winter path passes false.
							if (isChineseNewYearTime){
								Game.sceneManager.pushScene(new ShopPackageDialog(itemS.bossPartyHeroesShop).setRare(true));
							}
							else {
								Game.sceneManager.pushScene(new ShopPackageDialog(itemS.bossPartyHeroesShop).setPremium(true));
							}
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Charges the cached upgradeGold through PaymentUtils, which opens the cash shop instead when
	 * payment cannot go through. Only on success does it upgrade, refresh the panel (which
	 * recomputes upgradeGold for the next level), add particle effects, play the sound, report
	 * analytics with the new level index, and unlock the achievement when game services are
	 * enabled.
	 */
	private void upgradeHeroClicked() {
		Profile profile = GameContext.profile;
		UpgradeData upgradeData = profile.upgradeData;
		String heroLid = profile.hero;
		if(CostUtils.canAffordGold(upgradeGold.reveal())) {
			upgradeData.upgradeOneLevel(heroLid);
			refreshHeroPanel(heroLid);
			// Index 0 puts the back effect beneath heroShowcase, while addActor puts the front
			// effect above it. The argument 5 is passed unchanged to ParticleActor.
			heroStack.addActorAt(0, new ParticleActor(upgradeBackEffectPool.obtain(), 5));
			heroStack.addActor(new ParticleActor(upgradeFrontEffectPool.obtain(), 5));
			Game.uiController.soundConfirm.play();
			int level = upgradeData.getLevelIndexOf(heroLid);
			Analytics.upgradeHero(heroLid, level);
			RunSpecific runSpecific = GameContext.runSpecific;
			if(runSpecific.enableGameServices) {
				runSpecific.getGameServicesHelper().unlockAchievement(
						GameContext.runSpecific.ACH_UPGRADE_HERO);
			}
		}
	}
	
	/**
	 * Uses one column unless the aspect ratio reaches 16:9 (1.7777778), then two. Each actor is
	 * wrapped in a bottom-aligned Container, with a row height of at least 120 or the actor's own
	 * height. For example, five buttons in two columns close rows after indices 1 and 3, leaving
	 * the fifth alone in the last row.
	 */
	private void layoutHomeButtons(float aspectRatio) {
		buttonsTable.clear();
		int numColumns = 1;
		if(aspectRatio >= 1.7777778f) numColumns = 2;
		for (int i=0; i < buttonList.size(); ++i) {
			Container<Actor> container = new Container<Actor>(buttonList.get(i));
			container.bottom();
			buttonsTable.add(container).bottom().height(Math.max(120f, buttonList.get(i).getHeight())).pad(5);
			if ((i+1) % numColumns == 0) {
				buttonsTable.row();
			}
			buttonList.get(0).toBack();
		}
	}
	
	/**
	 * Runs once at the end of create(). It steps through the tutorial, popups, promotions,
	 * notification scheduling and profile checks in a fixed order. The popup and promotion part
	 * runs only when all three TutorialGuide calls return true. The first one that returns false
	 * has its actor focused, and the rest of that chain is skipped.
	 */
	private void afterCreate() {
		hasReachItYet = true;
		long now = System.currentTimeMillis();
		Random rand = new Random();
		// The rate prompt is pushed before the tutorial and popup scenes. Its constructor flag
		// comes from rand.nextInt(100) > 50, which is true for 49 of the 100 outcomes.
		if(BuildFlags.DEV_ALWAYS_SHOW_RATE_SCENE || RatingScene.shouldShowRating()) {
			Game.sceneManager.pushScene(new RatingScene(rand.nextInt(100) > 50));
		}
		if(!TutorialGuide.upgradeThenGoCampaign(navigator, stage, upgradeActor, tutorActorGetter, campaignActor)) {
			navigator.focusActor(upgradeActor);
		}
		else if(!TutorialGuide.remindConquer(navigator, stage, conquerActor)) {
			navigator.focusActor(conquerActor);
		}
		else if(!TutorialGuide.remindAcademy(navigator, stage, academyActor)) {
			navigator.focusActor(academyActor);
		} else {
			// validate() gives the pane its real layout size before setScrollY. Without it the
			// saved offset could be clamped against an empty pane. Smooth scrolling is turned off
			// so the bar jumps straight to the saved position instead of animating there.
			if (lastButtonBarScrollY != null) {
				buttonBarScrollPane.validate();
				buttonBarScrollPane.setSmoothScrolling(false);
				buttonBarScrollPane.setScrollY(lastButtonBarScrollY);
			}
			// At most one of these runs per entry: race rewards first, then auto gifts, then
			// either a campaign suggestion or news. Each session field is cleared once handed off,
			// so the same rewards are not shown twice.
			if (GameContext.session.raceRewardsToCheck != null) {
				RewardUtils.checkForNewRaceRewards(GameContext.session.raceRewardsToCheck);
				GameContext.session.raceRewardsToCheck = null;
			} else {
				if (GameContext.session.autoGiftsToCheck != null) {
					RewardUtils.checkForAutoGiftMultiple(GameContext.session.autoGiftsToCheck);
					GameContext.session.autoGiftsToCheck = null;
				} else {
					Profile profile = GameContext.profile;
					if (profile.campaignNeedHighlightSuggest) {
						if (CampaignSuggestUtils.hasSuggest(profile.campaignLastUnlockedLevel)) {
							GameContext.sceneManager.pushScene(new CampaignSuggestScene());
						}
					} else {
						// News is offered only after campaign level cl008 is won, and only on
						// entries where no campaign suggestion is pending.
						if (GameContext.profile.getCampaignUserData("cl008").win) {
							NewsUtils.checkToShowNews();
						}
					}
				}
			}
			// Builds a local AutoGiftHttp with id 1 and all resource counts zero, carrying only
			// the subscription order id and message. Both profile flags are flipped first, so this
			// branch cannot run again for this profile. The scenes are pushed only if gift id 1 is
			// not already in receivedAutoGift.
			if (GameContext.runSpecific.freemiumversion && GameContext.profile.canShowPremiumReward && !GameContext.profile.shownFreemiumReward) {
				GameContext.profile.canShowPremiumReward = false;
				GameContext.profile.shownFreemiumReward = true;
				AutoGiftHttp auto_gift = new AutoGiftHttp();
				auto_gift.auto_gift_id = 1;
				auto_gift.gold = 0;
				auto_gift.gems = 0;
				auto_gift.tickets = 0;
				auto_gift.adPoint = 0;
				auto_gift.guildPoint = 0;
				auto_gift.pv_point = 0;
				auto_gift.ga_point = 0;
                auto_gift.stella = 0;
				auto_gift.boss_party_keys = 0;
				auto_gift.guild_boss_keys = 0;
				auto_gift.boss_party_quick_pass = 0;
				auto_gift.subscription_order_id = "freemium_subscription_gem";
				auto_gift.additional_reward = null;
				auto_gift.subtract_reward = null;
				auto_gift.message = "Premium reward!";
				if (!GameContext.profile.receivedAutoGift.contains(auto_gift.auto_gift_id)) {
					AutoGiftHttp[] checkAutoGiftList = new AutoGiftHttp[1];
					checkAutoGiftList[0] = auto_gift;
					GameContext.sceneManager.pushScene(new AutoGiftScene(checkAutoGiftList));
					Game.sceneManager.pushScene(new SubscriptionScene());
				}
			}
			// Session flag, so auto-connect is tried at most once per session, and only when
			// already logged in.
			if (GameContext.session.needAutoConnectToGameServer) {
				GameContext.session.needAutoConnectToGameServer = false;
				if (LoginUtils.isLoggedIn()) {
					GameServerUtils.tryAutoConnect();
				}
			}
			// Only the first matching case highlights a button. Daily reward comes first and also
			// opens its scene once campaign level cl002 is won. Then the global daily quest is
			// checked, then gacha.
			if (DailyReward.canClaimDailyReward()) {
				buttonBarScrollPane.validate();
				navigator.focusActor(dailyRewardButton);
				if (GameContext.profile.getCampaignUserData("cl002").win) {
					DailyReward.refreshDailyReward();
				}
			} else if (GlobalDailyQuestUtils.isNeedHightLightAtHomeScene()) {
				new ActorFocusGroup(stage, globalDailyQuestButton, false);
				navigator.focusActor(globalDailyQuestButton);
			} else if (GachaNoticeChecker.checkGachaNotice()) {
				new ActorFocusGroup(stage, gachaButton, false);
				navigator.focusActor(gachaButton);
			}

			// Runs on the background executor, so the render thread does not wait for device id
			// lookups or the server time request. Each value is fetched only while still null.
			// servertimenow may therefore still be null when the season checks below run, and
			// those checks then return false.
			GameContext.backgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (GameContext.profile.UUID == null) {
						GameContext.profile.UUID = GameContext.runSpecific.getUUID();
					}
					if (GameContext.profile.FID == null) {
						GameContext.profile.FID = GameContext.runSpecific.getFID();
					}
					if (GameContext.profile.AppsetID == null) {
						GameContext.profile.AppsetID = GameContext.runSpecific.getAppsetID();
					}
					if (GameContext.runSpecific.servertimenow == null) {
						GameContext.runSpecific.servertimenow = GameServerApi.fetchServerTime();
					}
				}
			});

			// a shown promotion skips the seasonal discount below
			boolean promotionShown = false;
			{
			    if (GameContext.profile.getCampaignUserData("cl005").win){
					if (GameContext.profile.isPaid() == false){
						// Unpaid profiles younger than 10 whole days get a coin flip: nextInt(100)
						// >= 50 (50 of 100 outcomes) shows winter_4. Otherwise the
						// single-price-heroes scene opens, but only if nothing was bought from it
						// and the discount entry exists. Older unpaid profiles always get
						// winter_4.
						if (getDaysSinceProfileCreated() < 10){
							if (now - GameContext.profile.lastTimeShowPromotion > 86400000){
								GameContext.profile.lastTimeShowPromotion = now;
								int val = rand.nextInt(100);
								if (val >= 50){
									PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
									promotionShown = true;
								} else {
									if (GameContext.profile.boughtSinglePriceHeroOneTimeOnly.size() <= 0){
										DynamicIndex.Discount.Entry discount = GameContext.dynamicIndex.discount.map.get("single_price_heroes_once");
										if (discount != null){
											Game.sceneManager.pushScene(new HeroRedeemScene(discount));
											promotionShown = true;
										}
									}
								}
							}
						} else {
							if (now - GameContext.profile.lastTimeShowPromotion > 86400000){
								GameContext.profile.lastTimeShowPromotion = now;
								PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
								promotionShown = true;
							}
						}
					} else {
						// Paid profiles use lastPurchasedTime, parsed as "yyyy-MM-dd HH:mm:ss" in
						// the default time zone. A missing or unparsable value leaves it at 0, and
						// then neither branch below fires.
						long lastPurchasedTime = 0;
						if (GameContext.profile.lastPurchasedTime != null){
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							Date d = null;
							try {
								d = fmt.parse(GameContext.profile.lastPurchasedTime);
							}
							catch (ParseException e) {
								e.printStackTrace();
							}
							if (d != null){
								lastPurchasedTime = d.getTime();
							}
							// 2160000000 ms is 25 days and 604800000 ms is 7 days. For example, a
							// purchase 30 days ago takes the first branch (winter_4). A purchase
							// 10 days ago takes the second branch, and one 3 days ago shows
							// nothing.
							if (lastPurchasedTime > 0 && (now - lastPurchasedTime > 2160000000L))
							{
								if (now - GameContext.profile.lastTimeShowPromotion > 86400000){
									GameContext.profile.lastTimeShowPromotion = now;
									PromotionRandomizer.showBuyerPopup("buyer_discount_winter_4");
									promotionShown = true;
								}
							} else if (lastPurchasedTime > 0 && (now - lastPurchasedTime > 604800000L)){
								if (now - GameContext.profile.lastTimeShowPromotion > 86400000){
									// With three orders or fewer, one of three offers is always
									// shown. With more orders, one of seven types is picked. Types
									// 1 to 4 show only when the listed heroes are not owned, so a
									// failed hero test shows nothing and leaves the 24-hour stamp
									// unchanged, allowing another try on the next entry.
									if (GameContext.profile.totalOfOrder() <= 3){
										int type = rand.nextInt(3);
										if (type == 0){
											GameContext.profile.lastTimeShowPromotion = now;
											GameContext.sceneManager.pushScene(new SpecialOfferScene());
										} else if (type == 1){
											GameContext.profile.lastTimeShowPromotion = now;
											PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
										} else if (type == 2){
											GameContext.profile.lastTimeShowPromotion = now;
											Game.sceneManager.pushScene(new ShopPackageDialog());
										}
										promotionShown = true;
									} else {
										int type = rand.nextInt(7);
										if (type == 0){
											GameContext.profile.lastTimeShowPromotion = now;
											GameContext.sceneManager.pushScene(new SpecialOfferScene());
											promotionShown = true;
										} else if (type == 1){
											if (!VipUtils.hasHero("h032d1") && !VipUtils.hasHero("h033d1")){
												GameContext.profile.lastTimeShowPromotion = now;
												PromotionRandomizer.showBuyerPopup("buyer_discount_ninetails_poisedon");
												promotionShown = true;
											}
										} else if (type == 2){
											if (!VipUtils.hasHero("h033d1")){
												GameContext.profile.lastTimeShowPromotion = now;
												PromotionRandomizer.showBuyerPopup("buyer_discount_winter_1");
												promotionShown = true;
											}
										} else if (type == 3){
											if (!VipUtils.hasHero("h046d1") && !VipUtils.hasHero("h034u1")){
												GameContext.profile.lastTimeShowPromotion = now;
												PromotionRandomizer.showBuyerPopup("buyer_discount_noel");
												promotionShown = true;
											}
										} else if (type == 4){
											if (!VipUtils.hasHero("h032d1")){
												GameContext.profile.lastTimeShowPromotion = now;
												PromotionRandomizer.showBuyerPopup("buyer_discount_winter_h032");
												promotionShown = true;
											}
										} else if (type == 5){
											GameContext.profile.lastTimeShowPromotion = now;
											PromotionRandomizer.showBuyerPopup("buyer_discount_winter_2");
											promotionShown = true;
										} else if (type == 6){
											GameContext.profile.lastTimeShowPromotion = now;
											Game.sceneManager.pushScene(new ShopPackageDialog());
											promotionShown = true;
										}
									}
								}
							}
						}
					}		
			    }
			}
			// The seasonal discount is a fallback used only when no promotion above was shown.
			// Winter is checked before new year, and the new-year path passes true to select the
			// Chinese new year discount mode.
			if (!promotionShown) {
				if (this.isWinterPromotionPeriod()) {
					this.showXmasDiscountPromotion(false);
				}
				else if (this.isNewYearPromotionPeriod()) {
					this.showXmasDiscountPromotion(true);
				}
			}
		}

		// The force-load message is shown at most once per forced load, because the session flag
		// is cleared before the dialog.
		if(LoginUtils.isLoggedIn() && GameContext.session.forceLoaded) {
			GameContext.session.forceLoaded = false;
			T_ t = GameContext.t;
			DialogUtils.showMessageDialog(t.force_load, t.force_load_description);
		}
		
		// The stored news count is overwritten on every entry. The pane is revalidated only when
		// the count rose compared with the last stored value.
		int newNews = NewsUtils.getNewNews();
		if(newNews > GameContext.config.newNews) {
			buttonBarScrollPane.validate();
		}
		GameContext.config.newNews = newNews;
		
		OnlineUtils.countdownToRecalculateSpecialOffers();
		
		// Also requires notifications to be enabled and the cached server time to be usable.
		// localNow converts that server time to local time, and all reminder times below are
		// compared in this local clock.
		if(GameContext.config.enableNotification && !doneScheduleNotifications
				&& GameServerApi.isCacheValid()) {
			doneScheduleNotifications = true;
			
			DynamicIndex dynamicIndex = GameContext.dynamicIndex;
			long lastServerTime = GameServerApi.serverTime;
			long localNow = TimeHelper.calcLocalTime(lastServerTime);
			try {
				// The loop is bounded by the shorter of the gacha ranges and the saved
				// notification times, so neither array is indexed out of range. Index 0 is never
				// scheduled, and only the first pack of each range is used.
				int maxIndex = Math.min(dynamicIndex.gacha.ranges.length,
						GameContext.config.gachaLastNotificationTimes.length);
				for (int i = 1; i < maxIndex; i++) {
					DynamicIndex.Gacha.Range range = dynamicIndex.gacha.ranges[i];
					DynamicIndex.Gacha.Pack pack = range.packs[0];
					String packId = HeroUtils.getGachaRangePackId(range, pack);

					long remindTime = TimeUnit.SECONDS.toMillis(pack.freeOpenInterval);
					long lastFreeOpenTime = GameContext.profile.getGachaRangePackUserData(packId).lastFreeOpenTime;
					long lastNotifiTime = GameContext.config.gachaLastNotificationTimes[i];
					// A reminder is scheduled only when the pack has been opened and the stored
					// reminder is not later than that open, which prevents scheduling twice for
					// the same open. For example, with a 3600 s interval, an open at T and
					// localNow at T + 600000 ms, the reminder is at T + 3600000 with a delay of
					// 3000 s.
					if (lastFreeOpenTime > 0 && lastNotifiTime <= lastFreeOpenTime) {
						lastNotifiTime = lastFreeOpenTime + remindTime;
						if (lastNotifiTime > localNow) {
							GameContext.config.gachaLastNotificationTimes[i] = lastNotifiTime;
							
							int delayS = (int) TimeUnit.MILLISECONDS.toSeconds(
									GameContext.config.gachaLastNotificationTimes[i] - localNow);
							
							GameContext.runSpecific.scheduleLocalNotification(
									delayS,
									GameContext.t.free_gacha_open_available,
									range.name,
									TextFormat.joinToString("gacha_free ", packId));
							AppLog.info("Schedule notification for gacha free open: ",
									packId, " after ", delayS, "s");
						}
					}
				}
				// Boss reminders follow the super bosses button visibility and skip bosses whose
				// fightCondition fails. A new reminder is scheduled only after the stored time has
				// passed, for the seconds until the boss's next open time range. A zero or
				// negative delay schedules nothing.
				if(GameContext.dynamicIndex.homeButtonsShowHideCondition.superBossesButton.isShow()) {
					for(int i = 0, size = dynamicIndex.superBosses.bosses.length; i < size; i++) {
						DynamicIndex.SuperBosses.Boss boss = dynamicIndex.superBosses.bosses[i];
						if(!HeroUtils.checkCondition(boss.fightCondition)) continue;
						Long nextTime = GameContext.config.superBossesLastNotificationTimeMap.get(boss.lid);
						if(nextTime == null) nextTime = 0L;
						if(nextTime < localNow) {
							int delayS = (int) TimeHelper.remainSecondsToNextTimeRange(
									localNow,
									boss.openDaysOfWeek,
									boss.openTimeRanges);
							if(delayS > 0) {
								nextTime = localNow + TimeUnit.SECONDS.toMillis(delayS);
								GameContext.config.superBossesLastNotificationTimeMap.put(boss.lid, nextTime);
								
								GameContext.runSpecific.scheduleLocalNotification(
										delayS,
										GameContext.t.super_boss_title,
										dynamicIndex.getBossLevel(boss.bossLevel).name,
										"super_bosses");
								AppLog.info("Schedule notification for super boss available: ",
										boss.lid, " after ", delayS, "s");
							}
						}
					}
				}
			} catch(Exception e) {
				AppLog.errorWithThrowable("error while check & schedule local notifications", e);
			}
			GameContext.configSaver.save();			
		}
		
		// Compares local millis with the stored auto-fight time. On a new calendar date it stores
		// the new time and resets the auto-fight counter, so the count is per local day.
		long millisNow = TimeUtils.millis();
		if(!TimeHelper.isSameDate(GameContext.profile.lastAutoFightLocalTime,
				millisNow)) {
			GameContext.profile.lastAutoFightLocalTime = millisNow;
			GameContext.profile.resetAutoFightCount();
		}
		
		// When the run reports a mod version, the profile is flagged and firstSeenSi is
		// overwritten with the current time on every entry.
		if(GameContext.runSpecific.isUsingModVersion()) {
			GameContext.profile.usedModVersion = true;
			GameContext.profile.firstSeenSi = System.currentTimeMillis();
		}
		
		// Re-runs the profile hash checks before the background checks. runBackgroundChecks is
		// skipped in DEV builds, while the two OnlineUtils checks always run.
		Profile p = GameContext.profile;
		if(p.dynamicIndex_null) {p.makeHashHeroesList();}
		GameContext.profile.nwData.checkHashAllEquipments();
		GameContext.profile.checkHashHeroesList();
		GameContext.profile.hashUname();
		GameContext.profile.checkHashuname();
		GameContext.profile.hashUID();
		GameContext.profile.checkHashuid();
		if (BuildFlags.DEV == false){
			runBackgroundChecks();
		}
		OnlineUtils.checkHackedNormalPayments();
		OnlineUtils.checkHackBigBoss();
		return;
	}
	
	/**
	 * Music is optional: any failure while fetching it turns music off in the saved config, so
	 * later entries skip it. The two particle pools have no fallback and are fetched from the bag
	 * unconditionally.
	 */
	private void assignResources() {
		if(GameContext.config.enableMusic) {
			try {
				homeMusic = (Music) bag.get(GameContext.r.homeMusic);
			} catch(Exception e) {
				GameContext.config.enableMusic = false;
				GameContext.configSaver.save();
			}
		}
		upgradeBackEffectPool = bag.get(GameContext.r.upgradeBackEffect, ParticleEffectPool.class);
		upgradeFrontEffectPool = bag.get(GameContext.r.upgradeFrontEffect, ParticleEffectPool.class);
	}
	
	/**
	 * Public and static. Returns true when the selected hero id or any owned hero id starts with
	 * "b" or "u". It is used both for the first-time offer and for the server notifications in
	 * runBackgroundChecks.
	 */
	public static boolean checkbigbosshero(){
	   String sel = GameContext.profile.hero;
	   if(sel.startsWith("b") || sel.startsWith("u")){
	    	return true;
	    }
	    else {
	    		int size = GameContext.profile.heroes.size();
	    		String HeroID;
	    		for (int i = 0; i < size; i++) {
		           HeroID = GameContext.profile.heroes.get(i);
		    	   if(HeroID.startsWith("b") || HeroID.startsWith("u")){
		    		   return true;
		    	   }
	    		}
	  	    	return false ;
	    	}
	}
	
	/**
	 * Acts only when the condition reports locked and the build is not DEV. The button is disabled
	 * once here and stays disabled for the life of this scene instance. A disabled scene2d Button
	 * does not fire its ChangeListener, but this ClickListener still receives the tap and shows a
	 * toast naming the map pointer and campaign level to win.
	 */
	private void setupLockedButton(final Button button,
			final DynamicIndex.HomeButtonsCondition.ButtonCondition lockCondition) {
		if(lockCondition.isLocked() && !BuildFlags.DEV) {
			button.setDisabled(true);
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if(button.isDisabled()) {
						String showAtLvlName = GameContext.dynamicIndex
								.levelToMapPointerMap
								.get(lockCondition.showAfterWinCampaignLevel)
								.name;
						String levelName = GameContext.dynamicIndex
								.getCampaignLevel(lockCondition.showAfterWinCampaignLevel).name;
						DialogUtils.showToast(GameContext.t.win_campaign_level_to_open(showAtLvlName, levelName));
					}
				}
			});	
		}	
	}
	
	/**
	 * Rebuilds buttonList from scratch and lays it out for the current window. create() passes
	 * true, so every isShow test is bypassed there. Only rootedAllowed, the global daily quest
	 * null check, the crafting and notification extras, and the platform and TV rules still filter
	 * the list.
	 */
	private void refreshHomeButtons(final boolean triggeredBySpecialOffer) {
		buttonsTable.clear();
		buttonList.clear();
		AppLog.debug(String.format("screenSize:%d %d",
				Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight()));
		boolean showAll = triggeredBySpecialOffer | BuildFlags.DEV_ALWAYS_SHOW_ALL_BUTTONS_IN_HOME;
		DynamicIndex.HomeButtonsCondition homeButtonsShowHideCondition = GameContext.dynamicIndex.homeButtonsShowHideCondition;

		if(showAll || homeButtonsShowHideCondition.campaignButton.isShow()) {
			buttonList.add(campaignMapButton);
		}
		// On a rooted device, an unpaid profile loses the online feature buttons below until
		// campaign level cl050 is won. Paid profiles and non-rooted devices keep rootedAllowed
		// true.
		boolean rootedAllowed = true;
		if (GameContext.runSpecific.isDeviceRooted()){
			Profile p = GameContext.profile;
			if (!p.isPaid())
				rootedAllowed = false;
			if (GameContext.profile.getCampaignUserData("cl050").win)
				rootedAllowed = true;
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.bossPartyButton.isShow())
			buttonList.add(bossPartyStack);
		}
		if(showAll || homeButtonsShowHideCondition.weeklyDungeonButton.isShow()) {
			buttonList.add(weeklyDungeonButton);
		}
		if(showAll || homeButtonsShowHideCondition.superBossesButton.isShow()) {
			buttonList.add(superBossesButton);	
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.battleArenaButton.isShow()) {
				buttonList.add(battleArenaButton);
			}
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.attackDefendButton.isShow()) {
				buttonList.add(attackDefendButton);
			}
		}
		// The academy button and the tail buttons (endless, dummy and legend boss, PV 2024, team
		// vs, card game) are added without any show condition.
		buttonList.add(academyButton);
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.guildButton.isShow()) {
				buttonList.add(nationWarButton);
			}
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.guildButton.isShow()) {
				buttonList.add(guildButton);
			}
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.pvButton.isShow()) {
				buttonList.add(pvStack);
			}
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.pvButton.isShow()) {
				buttonList.add(grandArenaStack);
			}
		}
		
		if(showAll || homeButtonsShowHideCondition.shopButton.isShow()) {
			buttonList.add(shopButton);
		}
		if (rootedAllowed) { 
			if(showAll || homeButtonsShowHideCondition.shopButton.isShow()) {
				buttonList.add(auctionHouseButton);
			}
		}
		if(showAll || homeButtonsShowHideCondition.gachaButton.isShow()) {
			buttonList.add(gachaButton);
		}
		// Conquer, crafting, daily reward and news also appear whenever they have something
		// pending, for example completed quests or a non-null craft status, even if their show
		// condition is false.
		if(showAll || homeButtonsShowHideCondition.conquerButton.isShow() ||
				QuestUtils.getCompletedQuests() > 0) {
			buttonList.add(conquerButton);
		}
		if(showAll || homeButtonsShowHideCondition.gemsCraftingButton.isShow()
				|| CraftingScene.getStatusText(CraftingScene.CraftType.Gems) != null) {
			buttonList.add(gemsCraftingButton);
		}
		if(showAll || homeButtonsShowHideCondition.ticketsCraftingButton.isShow()
				|| CraftingScene.getStatusText(CraftingScene.CraftType.Tickets) != null) {
			buttonList.add(ticketsCraftingButton);
		}
		if(globalDailyQuestButton != null &&
				(showAll || homeButtonsShowHideCondition.globalDailyQuestButton.isShow())) {
			buttonList.add(globalDailyQuestButton);
		}
		if(showAll || homeButtonsShowHideCondition.dailyRewardButton.isShow()
				|| DailyReward.canClaimDailyReward()) {
			buttonList.add(dailyRewardButton);
		}
		if(showAll || homeButtonsShowHideCondition.newsButton.isShow()
				|| NewsUtils.getNewNews() > 0) {
			buttonList.add(newsButton);
		}
		buttonList.add(endlessCampaignButton);
        buttonList.add(dummyBossButton);
        buttonList.add(legendBossButton);
		buttonList.add(pvStack2024);
        buttonList.add(endlessTeamVsButton);
		// On iOS the minigame buttons all appear together, either when the remote config enables
		// them or once the profile is older than 10 days. On other platforms, TV devices omit the
		// five touch-oriented minigames.
		if (GameContext.runSpecific.platform == RunSpecific.Platform.iOS)
		{
			//refer to minigamesios
			if(GameContext.session.enableConfig.enable_minigamesios == 1
				|| VipUtils.getProfileAgeByDay() > 10){
				buttonList.add(runnerGameButton);
				buttonList.add(tappybirdGameButton);
				buttonList.add(flappyringGameButton);
				buttonList.add(gomokuGameButton);
				buttonList.add(tictactoeGameButton);
				buttonList.add(mineSweeperGameButton);
				buttonList.add(tetrisGameButton);
				buttonList.add(blockBlastGameButton);
				buttonList.add(stickmanFlashGameButton);
			}
		}
		else
		{
			buttonList.add(runnerGameButton);
			buttonList.add(tappybirdGameButton);
			buttonList.add(flappyringGameButton);
			if(!OnlineUtils.isTv()){buttonList.add(gomokuGameButton);}
			if(!OnlineUtils.isTv()){buttonList.add(tictactoeGameButton);}
			if(!OnlineUtils.isTv()){buttonList.add(mineSweeperGameButton);}
			buttonList.add(tetrisGameButton);
			if(!OnlineUtils.isTv()){buttonList.add(blockBlastGameButton);}
			if(!OnlineUtils.isTv()){buttonList.add(stickmanFlashGameButton);}
		}
		buttonList.add(cardGameButton);
		float aspectRatio = ((float)Gdx.graphics.getWidth())/Gdx.graphics.getHeight();
		layoutHomeButtons(aspectRatio);
	}
	
	/**
	 * Loads the hero prototype, its cosmetic prototype if one is set, and the skill icons
	 * synchronously through loadResources. resources.get calls further down need them already
	 * loaded. The level label shows the level index plus one, so index 0 reads as level 1.
	 */
	private void refreshHeroPanel(String heroId) {
		Profile profile = GameContext.profile;
		DynamicIndex.Hero hero = GameContext.dynamicIndex.heroMap.get(heroId);
		DynamicIndex.HeroDetails heroDetails = hero.details();
		int heroLevel = profile.upgradeData.getLevelIndexOf(heroId);
		DynamicIndex.Cosmetic cosmetic = GameContext.dynamicIndex.cosmeticMap.get(GameContext.profile.getCosmeticOfHero(heroId));

		PointerGroup resourceList = new PointerGroup();
		
		resourceList.add(hero.entityLightProto);
		if(cosmetic != null) {
			resourceList.add(cosmetic.entityLightProto);
		}
		for(int i = 0, size = heroDetails.skills.length; i < size; i++) {
			resourceList.addPointer(heroDetails.skills[i].icon);
		}		

		loadResources(resourceList);
		
		heroLibButton.setText(hero.name);
		levelLabel.setText(GameContext.t.level_btmp(heroLevel + 1));
		heroInfoPanel.showHero(hero, true);
		upgradeGold.set(HeroUtils.getHeroNextUpgradeGold(hero, GameContext.profile.upgradeData));
		int nextUpgradeGold = upgradeGold.reveal();
		// -1 from getHeroNextUpgradeGold means no further level. The cell is then emptied instead
		// of showing a button with an invalid price.
		if(nextUpgradeGold != -1) {
			upgradeButton.setText(GameContext.t.upgrade);
			upgradeButton.setGold(upgradeGold.reveal());
			upgradeCell.setActor(upgradeButton);
		} else {
			upgradeCell.setActor(null);
		}
		int selectedIndex = -1;
		// highlightSkill is used only once: it is cleared even when no skill id matches, and
		// selectedIndex stays -1 when nothing is selected.
		if(highlightSkill != null) {
			for(int i = 0, size = heroDetails.skills.length; i < size; i++) {
				if(heroDetails.skills[i].lid.equals(highlightSkill)) {
					selectedIndex = i;
					break;
				}
			}
			highlightSkill = null;
		}
		skillTable.show(resources, heroDetails.skills, selectedIndex, profile.upgradeData, DialogUtils.skillListener(heroDetails.skills, heroLevel, GameContext.profile.upgradeData, equipments, true));
		heroShowcase.showHero(resources.get(hero.entityLightProto, EntityPrototype.class));
		if (cosmetic != null){
			heroShowcase.setCosmetic(cosmetic, resources.get(cosmetic.entityLightProto, EntityPrototype.class));
		}
	}
	
	/**
	 * Joins the VIP source entries with ";" and strips the trailing ";" only when the result is
	 * longer than five characters. For example, ["a","b"] gives "a;b;" (length 4), which is
	 * neither trimmed nor sent by the final call.
	 */
	private void notifyItemSources(){
		ArrayList<String> sources = GameContext.profile.heroesitemvip_source;
		String source = "";
		if (sources != null && sources.size() > 0){
			for (int i = 0; i < GameContext.profile.heroesitemvip_source.size(); i++){
				source += GameContext.profile.heroesitemvip_source.get(i) + ";";
			}
		}
		if (source.length() > 5){
			source = source.substring(0, source.length() - 1);
		}
		ArrayList<String> get_sources = GameContext.profile.heroesitem_source;
		if (get_sources != null && get_sources.size() > 0){
			for (int i = 0; i < GameContext.profile.heroesitem_source.size(); i++){
				// Each source entry is split on its first "-" into an item id and the rest. The
				// first listed item id whose rest contains none of "pboss", "combine", "gift" or
				// "auction" is sent once, and the loop stops there.
				String[] itemSource = GameContext.profile.heroesitem_source.get(i).split("-",2);
				if(itemSource[0].equals("ew067") || itemSource[0].equals("ee067") || itemSource[0].equals("ea067")
					|| itemSource[0].equals("ew064") || itemSource[0].equals("ee064") || itemSource[0].equals("ea064")
					|| itemSource[0].equals("ew065") || itemSource[0].equals("ee065") || itemSource[0].equals("ea065")
					|| itemSource[0].equals("ew066") || itemSource[0].equals("ee066") || itemSource[0].equals("ea066")
					|| itemSource[0].equals("ewar070")){
						if (!itemSource[1].contains("pboss") && !(itemSource[1].contains("combine")) && !(itemSource[1].contains("gift")) && !(itemSource[1].contains("auction"))){
							GameServerApi.checkItemsSource(null, source, Game.profile.heroesitem_source.get(i));
							break;
						}
					}
			}
		}
		// Sent after the loop, so a profile matching both conditions makes two checkItemsSource
		// calls, one with the entry and one without.
		if (source.length() > 5){
			GameServerApi.checkItemsSource(null, source, null);
		}
	}
	
	/**
	 * Runs on every afterCreate outside DEV builds. The hero check and the first background task
	 * run every time and may end the process with System.exit(0). Everything after the session
	 * timestamp is limited to once per 300000 ms (five minutes).
	 */
	private void runBackgroundChecks() {
	    if (GameContext.profile.heroes.contains("h078d1") || GameContext.profile.heroes.contains("h078") || GameContext.profile.hero.equals("h078d1") || GameContext.profile.hero.equals("h078")){
	    			if(VipUtils.getProfileAgeByYear2() < 5 && VipUtils.getProfileAgeByDay() > 10){
	    				System.exit(0);
	      		} 
		}
		// On the background executor, the process exits when the profile holds any "ew070" item
		// with fewer than three orders, more than two "ew070", or more than two "ewa070". A full
		// card collection only triggers a notification.
		GameContext.backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GameContext.profile.compare_map_before_and_after2();
				int elk = GameContext.profile.getItemCount("ew070");
				if (elk > 0){
					if (GameContext.profile.totalOfOrder() < 3){
						System.exit(0);
					}
					if (elk > 2){
						System.exit(0);
					}
				}
				int ga = GameContext.profile.getItemCount("ewa070");
				if (ga > 2){
					System.exit(0);
				}
				if (GameContext.profile.cardGameUserdata.isFullCard()){
					GameServerApi.notifyFullcard(null);
				}
			}
		});
		long now = System.currentTimeMillis();
		if (now - GameContext.session.lasttimesendnotify < 300000)
			return;
		GameContext.session.lasttimesendnotify = now;
		DynamicIndex.Item hero = GameContext.dynamicIndex.getHero(GameContext.profile.hero);
		// One notification is sent for the selected hero, plus one background task per owned hero
		// id starting with "b" or "u". Several such heroes therefore produce several identical
		// calls.
		if(hero.lid.startsWith("b") || hero.lid.startsWith("u")){
			GameContext.backgroundExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	               GameServerApi.reportBossHeroes(null);
	            }
	        });
		}
		{
	    		int size = GameContext.profile.heroes.size();
	    		String HeroID;		
	    		for (int i = 0; i < size; i++) {
		           HeroID = GameContext.profile.heroes.get(i);
		    	   if(HeroID.startsWith("b") || HeroID.startsWith("u")){
		    		   GameContext.backgroundExecutor.execute(new Runnable() {
		   	            @Override
		   	            public void run() {
		   	               GameServerApi.reportBossHeroes(null);
		   	            }
		   	        });
		    	   }
	    		}
		}
		if (GameContext.profile.getVIPHeroesPoints() > GameContext.profile.totalOfOrder()){
		    GameContext.backgroundExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	                GameServerApi.reportVipPoints(null, 0, 0, 0, 0, 0, 0, null);
	            }
	        });
		}
		// Applies only with a user id above zero. Any one of gems, GA points, PV points or NW
		// coins above 10,000,000 triggers a single report.
		if (GameContext.profile.getUserId() > 0 && (GameContext.profile.gems.get() > 10000000 || GameContext.profile.gaPoint.get() > 10000000 || 
			GameContext.profile.pvPoint.get() > 10000000 || GameContext.profile.nwCoin.get() > 10000000)){
			GameContext.backgroundExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	                GameServerApi.reportCurrencyOverflow(null);
	            }
	        });
		}
		if (GameContext.profile.getUserId() > 0 && GameContext.profile.totalOfOrder() > 0){
			String gpa = GameContext.profile.getRandomGPA();
			String autogift = GameContext.profile.getRandomAutogift();
			String suspiciousOrderId = GameContext.profile.getSuspiciousOrderID();
			// getSuspiciousOrderID is treated as non-null here: its length is read directly,
			// unlike gpa and autogift, which are null-checked.
			if (gpa != null || autogift != null || suspiciousOrderId.length() > 0){
				GameContext.backgroundExecutor.execute(new Runnable() {
	                @Override
	                public void run() {
	                    GameServerApi.reportSuspiciousOrders(gpa, autogift, suspiciousOrderId, null);
	                }
	            });
			}
		}
		GameContext.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	// countVipItems returns six counts. Index 3 reports only above 5, and the others
            	// report above 0.
            	int[] iap = VipUtils.countVipItems();
            	if (iap[0] > 0 || iap[1] > 0 || iap[2] > 0 || iap[3] > 5
            		|| iap[4] > 0 || iap[5] > 0) {
            		GameServerApi.reportVipPoints(null, iap[0], iap[1], iap[2], iap[3], iap[4], iap[5], null);
            	}
            }
        });
		// These two run on the calling thread. Only parts of notifyLogisticsEmpty hand work to the
		// background executor.
		notifyItemSources();
		notifyLogisticsEmpty();
	}
	
	/**
	 * Index size stands for the selected hero, so both loops cover the owned list plus p.hero.
	 * Every pair is compared, including an entry with itself, which is why a hero counts as
	 * duplicated only once its count passes 1. For example, heroes [A, B] with selected A' where
	 * isSameHero(A, A') holds reaches a count of 2 at i = 0.
	 */
	private boolean hasDuplicateHero() {
		Profile p = GameContext.profile;
		ArrayList<String> list = p.heroes;
		int size = list.size();
		for (int i = 0; i <= size; i++) {
			String unit = i < size ? list.get(i) : p.hero;
			int count = 0;
			for (int j = 0, size2 = list.size(); j <= size2; j++) {
				if (HeroUtils.isSameHero(unit, j < size2 ? list.get(j) : p.hero)) {
					count++;
					if (count > 1)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Fetches server time asynchronously and updates the free-gems badge in the top bar from the
	 * result, hiding it on failure. The claim amounts and the wait duration come from RunSpecific.
	 */
	private void refreshFreeGemsNotif() {
		RunSpecific runSpecific = GameContext.runSpecific;
		SimpleSecureInt[] claims = runSpecific.everydayGemsEachClaim;
		final int waitDuration = runSpecific.everydayGemsWaitDuration;
		TimeListener serverTimeHandler = new TimeListener() {
			@Override
			public void onFinish() {
				GameContext.topUi.superBar.hideFreeGemsNotif();
			}

			@Override
			public void onTick(long lastServerTime) {
				Profile p = GameContext.profile;
				long now = TimeHelper.calcLocalTime(lastServerTime);
				// On a new local date, the claim index, last claim time and claimed count are
				// reset, so claims restart at index 0 each day.
				if (!TimeHelper.isSameDate(now,
						p.everydayGemsLastClaimTime)) {
					p.everydayGemsTodayClaimIndex.store(0);
					p.everydayGemsLastClaimTime = 0;
					p.everydayGemsClaimed.store(0);
				}
				// While claims remain, the badge shows the seconds left until the next claim, or 0
				// when it is ready. For example, with a wait of 3600 s and a claim 1000 s ago it
				// shows 2600 with the amount at the current index. Once the index reaches the
				// array length the badge is hidden.
				if (p.everydayGemsTodayClaimIndex.reveal() < claims.length) {
					long pastTime = TimeUnit.MILLISECONDS
							.toSeconds(now
									- p.everydayGemsLastClaimTime);
					int freeGems = claims[Math.max(0,
							p.everydayGemsTodayClaimIndex.reveal())]
							.reveal();
					if (pastTime < waitDuration) {
						GameContext.topUi.superBar
								.showFreeGemsNotif(waitDuration
										- pastTime, freeGems);
					} else {
						GameContext.topUi.superBar
								.showFreeGemsNotif(0L, freeGems);
					}
				} else {
					GameContext.topUi.superBar.hideFreeGemsNotif();
				}
			}
		};
		GameServerApi.syncServerTime(Game.core, serverTimeHandler);
	}
	
	/**
	 * Decides whether to call notifyLogisEmpty for the VIP source list and, separately, for the
	 * item source list, each based on how many entries it holds. Lists longer than five entries
	 * trigger nothing.
	 */
	private void notifyLogisticsEmpty(){
		// VT
		if (GameContext.profile.heroesitemvip_source.size() <= 0){
			GameContext.backgroundExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
					boolean found = false;
	    			for(int i = 0, size = GameContext.profile.heroes.size(); i < size; i++) {
	    				String heroId = GameContext.profile.heroes.get(i);
	    				DynamicIndex.Hero hero = GameContext.dynamicIndex.getHero(heroId);
	    				if(hero.getBorderLevel() >= 7) {
							found = true;
							break;
	    				}
					}
				
	    			for(int i = 0, size = GameContext.profile.equipments.size(); i < size; i++) {
	    				String equipmentId = GameContext.profile.equipments.get(i);
	    				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
	    				// check border level for VT equipments
	    				if(equipment.getBorderLevel() >= 8 && equipment.details().kind.equipable) {
							found = true;
							break;
	    				}
	    			}

					for(int i = 0, size = GameContext.profile.inventory.size(); i < size; i++) {
	    				String equipmentId = GameContext.profile.inventory.get(i);
	    				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
	    				// check border level for VT equipments
	    				if(equipment.getBorderLevel() >= 8 && equipment.details().kind.equipable) {
							found = true;
							break;
	    				}
	    			}

					if (found){
						GameServerApi.syncItemSources(1, 0, null);
					}
	            }
	        });
		}
		else if (GameContext.profile.heroesitemvip_source.size() <= 5){
			// With 1 to 5 entries, a single count runs across heroes, equipped items and
			// inventory. It reports once the count exceeds entries + 3; for example, 2 entries
			// need 6 qualifying pieces. This branch runs on the calling thread.
			int cur_slot = GameContext.profile.heroesitemvip_source.size();
			boolean found = false;
			int count = 0;
			for(int i = 0, size = GameContext.profile.heroes.size(); i < size; i++) {
				String heroId = GameContext.profile.heroes.get(i);
				DynamicIndex.Hero hero = GameContext.dynamicIndex.getHero(heroId);
				if(hero.getBorderLevel() >= 7) {
					count++;
					if (count > cur_slot + 3){
						found = true;
						break;
					}
				}
			}
			for(int i = 0, size = GameContext.profile.equipments.size(); i < size; i++) {
				String equipmentId = GameContext.profile.equipments.get(i);
				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
				// check border level for VT equipments
				if(equipment.getBorderLevel() >= 8 && equipment.details().kind.equipable) {
					count++;
					if (count > cur_slot + 3){
						found = true;
						break;
					}
				}
			}
			for(int i = 0, size = GameContext.profile.inventory.size(); i < size; i++) {
				String equipmentId = GameContext.profile.inventory.get(i);
				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
				// check border level for VT equipments
				if(equipment.getBorderLevel() >= 8 && equipment.details().kind.equipable) {
					count++;
					if (count > cur_slot + 3){
						found = true;
						break;
					}
				}
			}
			if (found){
	        	GameServerApi.syncItemSources(1, 0, null);
			}
		}
		// Get
		if (GameContext.profile.heroesitem_source.size() <= 0){
			GameContext.backgroundExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	            	int hero_slot = 0; // get don't have hero
	            	int equip_slot = 0;
	    			boolean found = false;
	    			for(int i = 0, size = GameContext.profile.equipments.size(); i < size; i++) {
	    				String equipmentId = GameContext.profile.equipments.get(i);
	    				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
	    				if(equipment.getBorderLevel() == 7) {
	    					found = true;
							break;
	    				}
	    			}
	    			if (found){
	    				equip_slot = 1;
	    			}
					
					found = false;
					for(int i = 0, size = GameContext.profile.inventory.size(); i < size; i++) {
	    				String equipmentId = GameContext.profile.inventory.get(i);
	    				DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
	    				if(equipment.getBorderLevel() == 7) {
	    					found = true;
							break;
	    				}
	    			}

	    			if (found){
	    				equip_slot = 1;
	    			}
					
	    			if (equip_slot == 1){
	    				GameServerApi.syncItemSources(hero_slot, equip_slot, null);
	    			}
				}
	        });
		}
		else if (GameContext.profile.heroesitem_source.size() <= 5){
			// With 1 to 5 item source entries, the same running count over equipment and inventory
			// must exceed entries + 3 before reporting, this time on the calling thread.
			int cur_slot = GameContext.profile.heroesitem_source.size();
				int hero_slot = 0;
	        	int equip_slot = 0;
				int count = 0;
				for(int i = 0, size = GameContext.profile.equipments.size(); i < size; i++) {
					String equipmentId = GameContext.profile.equipments.get(i);
					DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
					if(equipment.getBorderLevel() == 7) {
						count++;
						if (count > cur_slot + 3){
							equip_slot = 1;
							break;
						}
					}
				}
				for(int i = 0, size = GameContext.profile.inventory.size(); i < size; i++) {
					String equipmentId = GameContext.profile.inventory.get(i);
					DynamicIndex.Equipment equipment = GameContext.dynamicIndex.getEquipment(equipmentId);
					if(equipment.getBorderLevel() == 7) {
						count++;
						if (count > cur_slot + 3){
							equip_slot = 1;
							break;
						}
					}
				}
				if (equip_slot == 1){
		        	GameServerApi.syncItemSources(hero_slot, equip_slot, null);
				}
		}
	}
	
	/**
	 * Appends the list to the dynamic group and blocks until it is loaded, so the caller can read
	 * the resources right after. resources must already exist, which requireAdditional(true)
	 * guarantees.
	 */
	private void loadResources(PointerGroup resourceList) {
		GameContext.dynamicManager.append(resources, resourceList);
		resources.waitUntilLoaded();
	}
	
	/**
	 * Skips the request once the session already holds a value. The request starts from the
	 * background executor, and its handler runs through homeCodeExecutor. The session value is
	 * stored only on HTTP 200 with errorcode 0, and a parse exception clears the flag so a later
	 * call retries.
	 */
	private void fetchEndlessVariable() { // for endless variable
		if (GameContext.session.gotendlessvaiable ) {
			return;
		}
        GameContext.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GameServerApi.getEndlessVariables(new HttpCallback(
                        homeCodeExecutor) {
                    @Override
                    protected void execute() {
                        if (success && responseCode == 200) {
                            try {
                            	EndlessVariable endlessdata = GameServerApi.parseJson(
                            			EndlessVariable.class, body);
                                if (endlessdata.errorcode == 0) {
                                	GameContext.session.endlessVariable = endlessdata;
                                	GameContext.session.gotendlessvaiable = true;
                                }
                            } catch (Exception e) {
                                GameContext.session.gotendlessvaiable = false;
                                AppLog.errorWithThrowable(
                                		"error while process getEndlessLevelFromServer response", e);
                            }
                            return;
                        }
                    }
                });
            }
        });
	}
	
	/**
	 * Whole days since creation, truncated by integer division. For example, 5.9 days gives 5, so
	 * a "> 5" test needs at least six full days.
	 */
	private int getDaysSinceProfileCreated() {
		return (int) ((System.currentTimeMillis() - GameContext.profile.getProfileCreatedTime()) / 86400000L);
	}
	
	/**
	 * Always reports the back key as handled. It goes to MenuScene, or exits the app when the dev
	 * menu-skip flag is set.
	 */
	@Override
	public boolean back() {
		if (BuildFlags.DEV_IGNORE_MENU_SCENE) {
			Gdx.app.exit();
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene());
		}
		return true;
	}
	
	/**
	 * The order matters: assignResources must run before anything uses the pools or music, all
	 * buttons must exist before refreshHomeButtons, and afterCreate runs last so the tutorial and
	 * highlights can find their actors on the stage.
	 */
	@Override
	public void create() {
		super.create();
		assignResources();
		
		// Computed early because it decides whether the hero library button, fusion button and
		// home button column are built into the layout at all.
		boolean showOnlyOffer = needsFirstTimeOffer();
		
		Image bg = new Image(bag.get(DialogUtils.getSuitableBackground(), TextureRegion.class));
		bg.setFillParent(true);
		bg.setScaling(Scaling.fill);
		stage.addActor(bg);
		
		levelLabel = Game.uiController.createNormalLabel(null);
		heroShowcase = new HeroShowcase();
		heroLibButton = GameContext.ui.createTextButton("");
		heroLibButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameContext.sceneManager.pushScene(
						new HeroSelectScene2().enableBackButton());
			}
		});
		navigator.addFocusable(heroLibButton);
		
		heroStack = new Stack();
		heroStack.add(heroShowcase);
		
		// Dev-only buttons switch the selected hero to the heroList entry of the same hero family
		// whose comparison result equals +1 or -1. Then focus() rebuilds every panel for the new
		// id.
		if(BuildFlags.DEV_QUICK_UP_DOWN_HERO_TIER) {
			final Button btnDown = GameContext.ui.createTextButton(" v ");
			final Button btnUp = GameContext.ui.createTextButton("^");
			Table table = GameContext.ui.createTable();
			table.add().colspan(3).expand().fill();
			table.row();
			table.add(btnDown);
			table.add().expandX();
			table.add(btnUp);
			heroStack.add(table);
			ChangeListener listener = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					boolean up = actor == btnUp;
					DynamicIndex index = GameContext.dynamicIndex;
					int direction = up ? 1 : -1;
					DynamicIndex.Hero currentHero = null;
					DynamicIndex.Item currentHeroPreview = index.getHero(GameContext.profile.hero);
					for(DynamicIndex.Hero hero : index.heroList) {
						if(!HeroUtils.isSameHero(hero.lid, currentHeroPreview.lid)) {
							continue;
						}
						int compareResult = HeroUtils.compareTwoSameHeroes(hero.lid, currentHeroPreview.lid);
						if(compareResult == direction) {
							currentHero = hero;
							break;
						}
					}
					if(currentHero == null) {
						DialogUtils.showToast("dev change hero tier failed");
						return;
					}
					GameContext.profile.hero = currentHero.lid;
					DialogUtils.showToast("dev change hero tier success");
					focus();
				}
			};
			btnDown.addListener(listener);
			btnUp.addListener(listener);
		}
		
		Actor btnHeroCosmetic = GameContext.ui.createButtonWithTexr(
				bag.get(GameContext.r.cosmeticBtnImage, TextureRegion.class),
				bag.get(GameContext.r.cosmeticBtnImageTouch, TextureRegion.class));
		btnHeroCosmetic.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new CosmeticManagerScene());
			}
		});
		navigator.addFocusable(btnHeroCosmetic);
		
		Table btnCosmeticTable = GameContext.ui.createTable();
		// The empty first row fills the top, leaving the cosmetic button in the bottom-left corner
		// of heroStack.
		btnCosmeticTable.add().colspan(2).fill();
		btnCosmeticTable.row();
		btnCosmeticTable.add(btnHeroCosmetic).padLeft(5).center();
		btnCosmeticTable.add().expand().fill();
		heroStack.add(btnCosmeticTable);
		
		// The newcomer check runs only when the first-time offer did not already apply; either one
		// sets showOnlyOffer.
		if(!showOnlyOffer) {
			showOnlyOffer = needsNewcomerOffer();
		}
		// The fusion button exists only after campaign level cl001 is won or in DEV builds. Under
		// an offer the table is still added but left without the button.
		if(BuildFlags.DEV || GameContext.profile.getCampaignUserData("cl001").win) {
			Actor fusionBtn = GameContext.ui.createButtonWithTexr(
					bag.get(GameContext.r.fusionIcon, TextureRegion.class),
					bag.get(GameContext.r.fusionIconDown, TextureRegion.class));
			fusionBtn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					if(OnlineUtils.isPreventFromOnlineFeatures()) return;
					Game.sceneManager.pushScene(new HeroCombineScene());
				}
			});
			navigator.addFocusable(fusionBtn);
			Table table = GameContext.ui.createTable();
			table.add().expandX().fill().row();
			table.add().expand().colspan(2).fill();
			if(!showOnlyOffer) {
				table.add(fusionBtn).padLeft(5).center();	
			}
			heroStack.add(table);
		}
		
		upgradeButton = new UpgradeButton("", 0, 0, UpgradeButton.Type.Upgrade);
		upgradeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				upgradeHeroClicked();
			}
		});
		navigator.addFocusable(upgradeButton);
		// upgradeActor is the target the tutorial points at in afterCreate.
		upgradeActor = upgradeButton;
		
		DynamicIndex.HomeButtonsCondition homeButtonsShowHideCondition = GameContext.dynamicIndex.homeButtonsShowHideCondition;
		
		Button auctionBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.auctionHouseBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.auctionHouseBtnOff, TextureRegion.class)),
				null));
        auctionHouseButton = auctionBtn;
        auctionHouseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (BuildFlags.DEV_DISABLE_ONLINE) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                if(OnlineUtils.isPreventFromOnlineFeatures()) return;

                // The loading popup is pushed before the version and login check, and the same
                // popup is handed to the helper along with the button.
                final com.talvovex.slark.scenes.basic.LoadingScene loadingScene = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.loading_dot);

                GameContext.sceneManager.pushScene(loadingScene);

                OnlineUtils.ensureLatestVersionAndLoggedInToDo("auction", GameContext.codeExecutor, auctionHouseButton,
                        loadingScene, new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new AuctionHouseScene());
                            }
                        });
            }
        });
		navigator.addFocusable(auctionHouseButton);
		setupLockedButton(auctionHouseButton, homeButtonsShowHideCondition.auctionHouseButton);
		
		Button campaignMapBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.campaignBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.campaignBtnOff, TextureRegion.class)),
				null));

		campaignMapBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				BattleUtils.resumeLastCampaign();
				Analytics.campaign();
			}
		});
		campaignMapButton = campaignMapBtn;
		navigator.addFocusable(campaignMapButton);
		setupLockedButton(campaignMapButton, homeButtonsShowHideCondition.campaignButton);
		campaignActor = campaignMapButton;
		
		Button bossPartyButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.bossPartyBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.bossPartyBtnOff, TextureRegion.class)),
				null));
		bossPartyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				if (BuildFlags.DEV_DISABLE_ONLINE) {
					AppLog.debug("online feature is disabled");
					return;
				}
				final com.talvovex.slark.scenes.basic.LoadingScene loadingScene = new com.talvovex.slark.scenes.basic.LoadingScene(Game.tModel.loading_dot);

	            GameContext.sceneManager.pushScene(loadingScene);

				// DEV builds open the boss party directly, after the loading popup has already
				// been pushed, without the version and login check.
				if (BuildFlags.DEV) {
					GameContext.sceneManager.gotoScene(new BossPartyScene());
				} else {
					OnlineUtils.ensureLatestVersionAndLoggedInToDo("boss_party", GameContext.codeExecutor, bossPartyButton,
							loadingScene, new Runnable() {
								@Override
								public void run() {
									GameContext.sceneManager.gotoScene(new BossPartyScene());
								}
							});
				}
			}
		});
		navigator.addFocusable(bossPartyButton);
		setupLockedButton(bossPartyButton, homeButtonsShowHideCondition.bossPartyButton);
		
		// The stack, not bossPartyButton itself, goes into buttonList.
		bossPartyStack = new Stack();
		bossPartyStack.add(bossPartyButton);
		
		Button superBossesButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.superBossesBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.superBossesBtnOff, TextureRegion.class)),
				null));
		superBossesButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				Game.sceneManager.gotoScene(new SuperBossChooseScene());
			}
		});
		navigator.addFocusable(superBossesButton);
		this.superBossesButton = superBossesButton;
		setupLockedButton(superBossesButton, homeButtonsShowHideCondition.bossPartyButton);
		
		weeklyDungeonButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.weeklyDungeonBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.weeklyDungeonBtnOff, TextureRegion.class)),
				null));
		weeklyDungeonButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// When the cached server time is usable the handler succeeds at once. Otherwise
				// the button is disabled while the time is fetched, and the failure path
				// re-enables it and explains that internet is required.
				TimeListener serverTimeHandler = new TimeListener() {
					@Override
					public void onFinish() {
						weeklyDungeonButton.setDisabled(false);
						DialogUtils.showMessageDialog(
								GameContext.t.weekly_dungeon_require_internet_title,
								GameContext.t.weekly_dungeon_require_internet_description);
					}

					@Override
					public void onTick(long lastServerTime) {
						BattleUtils.openLevelById(Game.dynamicData.weeklyDungeon.useCampaignMap);
					}
				};

				if(GameServerApi.isCacheValid()) {
					serverTimeHandler.onTick(GameServerApi.serverTime);
				} else {
					weeklyDungeonButton.setDisabled(true);
					GameServerApi.syncServerTime(Game.core, serverTimeHandler);
				}
			}
		});
		navigator.addFocusable(weeklyDungeonButton);
		setupLockedButton(weeklyDungeonButton, homeButtonsShowHideCondition.weeklyDungeonButton);
		
		Button conquerBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.conquerBtn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.conquerBtnDown, TextureRegion.class)),
				null));
		conquerBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameContext.sceneManager.pushScene(new ConquerScene());
				Analytics.conquer();
			}
		});
		navigator.addFocusable(conquerBtn);
		setupLockedButton(conquerBtn, homeButtonsShowHideCondition.conquerButton);
		this.conquerButton = conquerBtn;
		conquerActor = conquerBtn;
		
		Button battleArenaBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.battleBtnOn,   TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.battleBtnOff,  TextureRegion.class)),
				null));
		this.battleArenaButton = battleArenaBtn;
		battleArenaButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Joining is allowed under the dev flag, when no level constant is set, or once
				// that campaign level is won. The toast reads the level name only in the blocked
				// case, where the id is non-null.
				String winCampaignLvlId = GameContext.dynamicIndex.constants.winCampaignLevelToJoinOnline;
				boolean allow = BuildFlags.DEV_IGNORE_WIN_CAMPAIGN_LEVEL_TO_JOIN_ONLINE
						|| winCampaignLvlId == null
						|| GameContext.profile.getCampaignUserData(winCampaignLvlId).win;
				if(!allow) {
					DialogUtils.showToast(
						GameContext.t.win_campaign_level_to_join_online_tmp(
							GameContext.dynamicIndex.getCampaignLevel(winCampaignLvlId).name));
				} else {
					LoginUtils.ensureLoggedInToRun(new Runnable() {
						@Override
						public void run() {
							GameContext.sceneManager.pushScene(new BattleArenaScene());
						}
					});
				}
			}
		});
		navigator.addFocusable(battleArenaBtn);
		setupLockedButton(battleArenaBtn, homeButtonsShowHideCondition.battleArenaButton);
		
		attackDefendButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.attackDefendBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.attackDefendBtnOff, TextureRegion.class)),
				null));
		attackDefendStack = new Stack();
		attackDefendStack.add(attackDefendButton);
		attackDefendButton.addListener(new ChangeListener() {
			@Override
            public void changed(ChangeEvent event, Actor actor) {
				if (OnlineUtils.isPreventFromOnlineFeatures()) {
					return;
				}
				// Clicking clears the place-drop notice in the session, so the badge below is gone
				// the next time the scene is built.
				GameContext.session.noticeAdPlaceDrop = false;
                // Dev flags can redirect to the test battle setup, unless left Control is held, or
                // straight to region choice. Normal builds pass through the version and login
                // check.
                if ((BuildFlags.DEV_PREFER_AD_SETUP_TEST_BATTLE)
                        && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    Game.sceneManager.pushScene(new DevBattleSetupScene());
                    return;
                }
                if (BuildFlags.DEV_FORCE_ALLOW_GO_TO_AD_REGION_CHOOSE_SCENE) {
                    Game.sceneManager.gotoScene(new HouseMapScene());
                    return;
                }
                if (BuildFlags.DEV_DISABLE_ONLINE) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                OnlineUtils.ensureLatestVersionAndLoggedInToDo("ad_domination",
						homeCodeExecutor, attackDefendButton, new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new HouseMapScene());
                            }
                        });
			}
		});
		navigator.addFocusable(attackDefendButton);
		
		// The badge is a right-aligned Container with negative right padding, so it sticks out
		// past the button's edge.
		if (GameContext.session.noticeAdPlaceDrop) {
			Image aPos = new Image(bag.get(GameContext.r.lvlDown, TextureRegion.class));
			Container<Image> container = new Container<Image>(aPos);
			container.center().right().padRight(-15).padBottom(40f).minSize(48f, 56f);
			attackDefendStack.add(container);
		}
		setupLockedButton(attackDefendButton, homeButtonsShowHideCondition.attackDefendButton);
		
		Button academyBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.acaBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.acaBtnOff, TextureRegion.class)),
				null));
		academyBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				GameContext.sceneManager.gotoScene(new AcademyScene());
			}
		});
		setupLockedButton(academyBtn, homeButtonsShowHideCondition.academyButton);
		navigator.addFocusable(academyBtn);
		academyActor = academyBtn;
		this.academyButton = academyBtn;
		// Badges are attached once here from counts computed at creation. focus() refreshes only
		// the other buttons' badges.
		int combinationCount = AcademyUtils.getCompletedCombinationCount();
		if(combinationCount > 0) {
			academyBtn.addActor(Game.uiController.createCountBadge(combinationCount,
					17));
		}
		
		Button shopBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.shopBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.shopBtnOff, TextureRegion.class)),
				null));
		shopBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new ShopOfferScene());
				Analytics.log_iapshop_click();
			}
		});
		setupLockedButton(shopBtn, homeButtonsShowHideCondition.shopButton);
		navigator.addFocusable(shopBtn);
		shopButton = shopBtn;
		int availableShopItems = ShopUtils.getAvailableShopItems();
		if(availableShopItems > 0) {
			shopBtn.addActor(Game.uiController.createCountBadge(availableShopItems,
					17));
		}
		
		Button gachaBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.gachaBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.gachaBtnOff, TextureRegion.class)),
				null));
		gachaBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameContext.sceneManager.gotoScene(new GachaScene());
			}
		});
		setupLockedButton(gachaBtn, homeButtonsShowHideCondition.gachaButton);
		navigator.addFocusable(gachaBtn);
		gachaButton = gachaBtn;
		// getGachaStatus returns null when there is nothing to show, and only then is no label
		// added.
		String countdownString = GachaScene.getFreeOpenHint();
		if(countdownString != null) {
			gachaBtn.addActor(Game.uiController.createTextBadge(countdownString,
					17));
		}
		
		Button gemsCraftingButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.craftGemsBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.craftGemsBtnOff, TextureRegion.class)),
				null));
		gemsCraftingButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				GameContext.sceneManager.pushScene(
						new
						CraftingScene(CraftingScene.CraftType.Gems));
			}
		});
		setupLockedButton(gemsCraftingButton, homeButtonsShowHideCondition.gemsCraftingButton);
		navigator.addFocusable(gemsCraftingButton);
		this.gemsCraftingButton = gemsCraftingButton;

		Button ticketsCraftingButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.craftTicketsBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.craftTicketsBtnOff, TextureRegion.class)),
				null));
		ticketsCraftingButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				GameContext.sceneManager.pushScene(
						new CraftingScene(CraftingScene.CraftType.Tickets));
			}
		});
		navigator.addFocusable(ticketsCraftingButton);
		this.ticketsCraftingButton = ticketsCraftingButton;
		setupLockedButton(ticketsCraftingButton, homeButtonsShowHideCondition.ticketsCraftingButton);
		
		Button guildBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.guildOn,   TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.guildOff,  TextureRegion.class)),
				null));
		guildBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				// The button is disabled before the check. The helper also receives guildButton
				// along with the executor.
				guildButton.setDisabled(true);
				if(BuildFlags.DEV) {
					GuildUtils.loadGuild();
				} else {
					OnlineUtils.ensureLatestVersionAndLoggedInToDo("guild",
							homeCodeExecutor, guildButton, new Runnable() {
								@Override
								public void run() {
									GuildUtils.loadGuild();
								}
							});
				}
			}
		});
		navigator.addFocusable(guildBtn);
		setupLockedButton(guildBtn, homeButtonsShowHideCondition.guildButton);
		guildButton = guildBtn;

		Button pvBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.partiesVersusBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.partiesVersusBtnOff, TextureRegion.class)),
				null));
		pvButton = pvBtn;
		pvStack = new Stack();
		pvStack.add(pvBtn);
		// Like the other place-drop features, the click clears the session notice before the
		// online checks.
		pvBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (OnlineUtils.isPreventFromOnlineFeatures()) {
					return;
				}
                GameContext.session.noticePvPlaceDrop = false;
                if (BuildFlags.DEV_FORCE_ALLOW_GO_TO_AD_REGION_CHOOSE_SCENE) {
                    Game.sceneManager.gotoScene(new HousePlaceScene());
                    return;
                }
                if (BuildFlags.DEV_DISABLE_ONLINE) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                OnlineUtils.ensureLatestVersionAndLoggedInToDo("party_versus",
						homeCodeExecutor, pvButton, new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new HousePlaceScene());
                            }
                        });
			}
		});
		navigator.addFocusable(pvBtn);
		setupLockedButton(pvBtn, homeButtonsShowHideCondition.pvButton);
		
		if (GameContext.session.noticePvPlaceDrop) {
			Image aPos = new Image(bag.get(GameContext.r.lvlDown, TextureRegion.class));
			Container<Image> container = new Container<Image>(aPos);
			container.center().right().padRight(-15).padBottom(40f).minSize(48f, 56f);
			pvStack.add(container);
		}

		Button pvBtn2024 = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.partiesVersus2024BtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.partiesVersus2024BtnOff, TextureRegion.class)),
				null));
		pvButton2024 = pvBtn2024;
		pvStack2024 = new Stack();
		pvStack2024.add(pvBtn2024);
		pvBtn2024.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (OnlineUtils.isPreventFromOnlineFeatures()) {
					return;
				}
                GameContext.session.noticePvPlaceDrop2024 = false;
                if (BuildFlags.DEV_FORCE_ALLOW_GO_TO_AD_REGION_CHOOSE_SCENE) {
                    Game.sceneManager.gotoScene(new HousesPlaceScene());
                    return;
                }
                if (BuildFlags.DEV_DISABLE_ONLINE) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                OnlineUtils.ensureLatestVersionAndLoggedInToDo("party_versus",
						homeCodeExecutor, pvButton2024, new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new HousesPlaceScene());
                            }
                        });
			}
		});
		navigator.addFocusable(pvBtn2024);
		setupLockedButton(pvBtn2024, homeButtonsShowHideCondition.pvButton);
		
		if (GameContext.session.noticePvPlaceDrop2024) {
			Image aPos1 = new Image(bag.get(GameContext.r.lvlDown, TextureRegion.class));
			Container<Image> container1 = new Container<Image>(aPos1);
			container1.center().right().padRight(-15).padBottom(40f).minSize(48f, 56f);
			pvStack2024.add(container1);
		}

		//Grand Arena
		Button gaBtn = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(bag.get(GameContext.r.grandArenaBtnOn,  TextureRegion.class)),
                new TextureRegionDrawable(bag.get(GameContext.r.grandArenaBtnOff, TextureRegion.class)),
                null));
        grandArenaButton = gaBtn;
		grandArenaStack = new Stack();
		grandArenaStack.add(gaBtn);
        // This listener is on the stack. ChangeEvents bubble from gaBtn to its parent, so clicking
        // the button reaches it.
        grandArenaStack.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (OnlineUtils.isPreventFromOnlineFeatures()) {
                    return;
                }
                GameContext.session.noticeGaPlaceDrop = false;
                if (BuildFlags.DEV_FORCE_ALLOW_GO_TO_AD_REGION_CHOOSE_SCENE) {
                    Game.sceneManager.gotoScene(new HousesPlaceScene2());
                    return;
                }
                if (BuildFlags.DEV_DISABLE_ONLINE) {
                    AppLog.debug("online feature is disabled");
                    return;
                }
                OnlineUtils.ensureLatestVersionAndLoggedInToDo("grand_arena",
                        homeCodeExecutor, grandArenaButton, new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new HousesPlaceScene2());
                            }
                        });
            }
        });
        navigator.addFocusable(gaBtn);
        setupLockedButton(gaBtn, homeButtonsShowHideCondition.pvButton);		

        //End-Grand Arena

		
		if(GameContext.session.noticeGaPlaceDrop) {
			Image aPos = new Image(bag.get(GameContext.r.lvlDown, TextureRegion.class));
        	Container<Image> container = new Container<Image>(aPos);
        	container.center().right().padRight(-15).padBottom(40f).minSize(48f, 56f);
        	grandArenaStack.add(container);
        }

		// The button is created only when the feature is enabled. Otherwise the field stays null,
		// which is why refreshHomeButtons and focus null-check it.
		if (GameContext.dynamicIndex.globalDailyQuest.enable) {
			Button globalDailyQuestBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.globalDailyQuestBtnOn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.globalDailyQuestBtnOff, TextureRegion.class)),
				null));
			globalDailyQuestBtn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Disabled during opening. The runnable given to openQuestScene re-enables it
					// through enableButtonAfterWhile.
					globalDailyQuestButton.setDisabled(true);
					DailyQuestHelper.fetchDailyQuest(new Runnable() {
						@Override
						public void run() {
							DialogUtils.enableButtonAfterWhile(globalDailyQuestButton);
						}
					});
				}
			});
			navigator.addFocusable(globalDailyQuestBtn);
			globalDailyQuestButton = globalDailyQuestBtn;
			setupLockedButton(globalDailyQuestBtn, homeButtonsShowHideCondition.globalDailyQuestButton);
		}
		
		Button dailyRewardBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.dailyRewardsBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.dailyRewardsBtnOff, TextureRegion.class)),
				null));
			
		dailyRewardBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				DailyReward.refreshDailyReward();
				// Disabled for 0.5 seconds after opening the scene to absorb double taps.
				DialogUtils.disableButtonForWhile(dailyRewardButton, 0.5f);
			}
		});
		navigator.addFocusable(dailyRewardBtn);
		dailyRewardButton = dailyRewardBtn;
		setupLockedButton(dailyRewardBtn, homeButtonsShowHideCondition.dailyRewardButton);
		
		Button newsBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.newsBtnOn,  TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.newsBtnOff, TextureRegion.class)),
				null));
		newsBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!NewsUtils.showNews()) {
					DialogUtils.showToast(GameContext.t.no_news_to_show);
				}
			}
		});
		navigator.addFocusable(newsBtn);
		setupLockedButton(newsBtn, homeButtonsShowHideCondition.newsButton);
		newsButton = newsBtn;

		//Nation War
		Button nationWarBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.nationWarBtn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.nationWarBtnTouch, TextureRegion.class)),
				null));
		nationWarBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				if(BuildFlags.DEV) {
					LoginUtils.ensureLoggedInToRun(new Runnable() {
						@Override
						public void run() {
							Game.sceneManager.gotoScene(new CityMapScene());
						}
					});
				} else {
					OnlineUtils.ensureLatestVersionAndLoggedInToDo("nation_war",
							homeCodeExecutor, nationWarButton, new Runnable() {
								@Override
								public void run() {
									Game.sceneManager.gotoScene(new CityMapScene());
								}
							});
				}
			}
		});
		navigator.addFocusable(nationWarBtn);
		// The lock state comes from the weeklyDungeonButton condition.
		setupLockedButton(nationWarBtn, homeButtonsShowHideCondition.weeklyDungeonButton);
		nationWarButton = nationWarBtn;

		//End-Nation War

		//Endless campaign
		Button endlessCampaignBtn = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.endlessCampaignBtn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.endlessCampaignBtnTouch, TextureRegion.class)),
				null));
		endlessCampaignBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(OnlineUtils.isPreventFromOnlineFeatures()) return;
				if(BuildFlags.DEV) {
					LoginUtils.ensureLoggedInToRun(new Runnable() {
						@Override
						public void run() {
							Game.sceneManager.gotoScene(new RegionSelectScene());
						}
					});	
				} else {
					OnlineUtils.ensureLatestVersionAndLoggedInToDo("endless_campaign",
							homeCodeExecutor, endlessCampaignButton, new Runnable() {
								@Override
								public void run() {
									Game.sceneManager.gotoScene(new RegionSelectScene());
								}
							});
				}
			}
		});
		navigator.addFocusable(endlessCampaignBtn);
		// The lock state comes from the guildButton condition.
		setupLockedButton(endlessCampaignBtn, homeButtonsShowHideCondition.guildButton);
		endlessCampaignButton = endlessCampaignBtn;

		{ // dummy boss
            Button dummyBossBtn = Game.uiController.createButton(new Button.ButtonStyle(
                    new TextureRegionDrawable(bag.get(GameContext.r.dummyBossBtn, TextureRegion.class)),
                    new TextureRegionDrawable(bag.get(GameContext.r.dummyBossBtnTouch, TextureRegion.class)),
                    null));
            dummyBossBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if(OnlineUtils.isPreventFromOnlineFeatures()) return;
                    if(BuildFlags.DEV) {
                        LoginUtils.ensureLoggedInToRun(new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new BossChallengeScene());
                            }
                        });
                    } else {
                        OnlineUtils.ensureLatestVersionAndLoggedInToDo("endless_campaign",
                                homeCodeExecutor, endlessCampaignButton, new Runnable() {
                                    @Override
                                    public void run() {
                                        Game.sceneManager.gotoScene(new BossChallengeScene());
                                    }
                                });
                    }
                }
            });
            navigator.addFocusable(dummyBossBtn);
            setupLockedButton(dummyBossBtn, homeButtonsShowHideCondition.superBossesButton);
            this.dummyBossButton = dummyBossBtn;
        }
        { // legend boss
            Button legendBossBtn = Game.uiController.createButton(new Button.ButtonStyle(
                    new TextureRegionDrawable(bag.get(GameContext.r.legendBossBtn, TextureRegion.class)),
                    new TextureRegionDrawable(bag.get(GameContext.r.legendBossBtnTouch, TextureRegion.class)),
                    null));
            legendBossBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if(OnlineUtils.isPreventFromOnlineFeatures()) return;
                    if(BuildFlags.DEV) {
                        LoginUtils.ensureLoggedInToRun(new Runnable() {
                            @Override
                            public void run() {
                                Game.sceneManager.gotoScene(new LegendBattleScene());
                            }
                        });
                    } else {
                        OnlineUtils.ensureLatestVersionAndLoggedInToDo("endless_campaign",
                                homeCodeExecutor, endlessCampaignButton, new Runnable() {
                                    @Override
                                    public void run() {
                                        Game.sceneManager.gotoScene(new LegendBattleScene());
                                    }
                                });
                    }
                }
            });
            navigator.addFocusable(legendBossBtn);
            setupLockedButton(legendBossBtn, homeButtonsShowHideCondition.superBossesButton);
            this.legendBossButton = legendBossBtn;
        }
        //End-Endless

        //Endless team vs
        Button endlessTeamVsBtn = GameContext.ui.createTintableButton(
                bag.get(GameContext.r.endlessTeamVsBtn, TextureRegion.class));
        endlessTeamVsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(OnlineUtils.isPreventFromOnlineFeatures()) return;
                if(BuildFlags.DEV) {
                    LoginUtils.ensureLoggedInToRun(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
                        }
                    });
                } else {
                    OnlineUtils.ensureLatestVersionAndLoggedInToDo("endless_team_vs",
                            homeCodeExecutor, endlessCampaignButton, new Runnable() {
                        @Override
                        public void run() {
                            GameContext.sceneManager.gotoScene(new EndlessTeamVsMenuScene());
                        }
                    });
                }
            }
        });
        navigator.addFocusable(endlessTeamVsBtn);
        this.endlessTeamVsButton = endlessTeamVsBtn;
		//End-Endless

		Button runnerBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.runnerGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.runnerGameBtnOff, TextureRegion.class)),
			null));
		runnerBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new RunnerScene());
			}
		});
		navigator.addFocusable(runnerBtn);
		runnerGameButton = runnerBtn;

		Button tappybirdGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.tappybirdGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.tappybirdGameBtnOff, TextureRegion.class)),
			null));
		tappybirdGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new TappyBirdScene());
			}
		});
		navigator.addFocusable(tappybirdGameBtn);
		tappybirdGameButton = tappybirdGameBtn;

		Button flappyringGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.flappyringGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.flappyringGameBtnOff, TextureRegion.class)),
			null));
		flappyringGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new TappyDunkScene());
			}
		});
		navigator.addFocusable(flappyringGameBtn);
		flappyringGameButton = flappyringGameBtn;

		Button gomokuGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.gomokuGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.gomokuGameBtnOff, TextureRegion.class)),
			null));
		gomokuGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new GomokuScene());
			}
		});
		// On TV these minigames are not registered with the navigator, matching their exclusion
		// from the layout in refreshHomeButtons.
		if(!OnlineUtils.isTv())
			navigator.addFocusable(gomokuGameBtn);
		gomokuGameButton = gomokuGameBtn;
		Button tictactoeGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.tictactoeGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.tictactoeGameBtnOff, TextureRegion.class)),
			null));
		tictactoeGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				GameContext.sceneManager.gotoScene(new TicTacToeGameScene());
			}
		});
		if(!OnlineUtils.isTv())
			navigator.addFocusable(tictactoeGameBtn);
		tictactoeGameButton = tictactoeGameBtn;

		Button mineSweeperGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.mineSweeperGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.mineSweeperGameBtnOff, TextureRegion.class)),
			null));
		mineSweeperGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new MinesweeperScene(0));
			}
		});
		if(!OnlineUtils.isTv())
			navigator.addFocusable(mineSweeperGameBtn);
		mineSweeperGameButton = mineSweeperGameBtn;

		Button tetrisGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.tetrisGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.tetrisGameBtnOff, TextureRegion.class)),
			null));
		tetrisGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new TetrisScene());
			}
		});
		navigator.addFocusable(tetrisGameBtn);
		tetrisGameButton = tetrisGameBtn;

		Button blockBlastGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.blockblastGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.blockblastGameBtnOff, TextureRegion.class)),
			null));
		blockBlastGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new BlockBlastScene());
			}
		});
		if(!OnlineUtils.isTv())
		navigator.addFocusable(blockBlastGameBtn);
		blockBlastGameButton = blockBlastGameBtn;

		Button stickmanFlashGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
			new TextureRegionDrawable(bag.get(GameContext.r.stickmanFlashGameBtnOn, TextureRegion.class)),
			new TextureRegionDrawable(bag.get(GameContext.r.stickmanFlashGameBtnOff, TextureRegion.class)),
			null));
		stickmanFlashGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.gotoScene(new StickFightScene());
			}
		});
		if(!OnlineUtils.isTv())
		navigator.addFocusable(stickmanFlashGameBtn);
		stickmanFlashGameButton = stickmanFlashGameBtn;

		Button cardGameBtn = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(bag.get(GameContext.r.cardgame_icon, TextureRegion.class)),
                null, null));
        cardGameBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// setOpenFrom(2) is passed to the card game scene unchanged.
				Game.sceneManager.gotoScene(new com.talvovex.slark.features.cardgame.scenes.GachaScene().setOpenFrom(2));
			}
		});
		if(!OnlineUtils.isTv())
		navigator.addFocusable(cardGameBtn);
		cardGameButton = cardGameBtn;

		heroInfoPanel = new HeroInfoPanel(navigator);
		skillTable = new UnitGrid<DynamicIndex.Skill>(false, navigator);
		skillTable.setDefaultSpaceLeft(9);
		skillTable.setItemSize(90);
		// Points at skill cell 1, the second skill. The getter is called later, after
		// refreshHeroPanel has filled skillTable.
		this.tutorActorGetter = new TutorPointer.ActorGetter() {
			@Override
			public Actor getActor() {
				return skillTable.getCellActor(1);
			}
		};
		equipmentTable = new UnitGrid<DynamicIndex.Equipment>(navigator);
		unitTable      = new UnitGrid<DynamicIndex.Unit>(navigator);
		
		Table heroInfoTable = GameContext.ui.createTable();
		
		// Under an offer the hero library button is omitted, while the level label and hero stack
		// stay.
		if (!showOnlyOffer) {
			heroInfoTable.add(heroLibButton).padTop(5);
		}
		heroInfoTable.row();
		heroInfoTable.add(levelLabel);
		heroInfoTable.row();
		heroInfoTable.add(heroStack).expand().fill();
		heroInfoTable.row();
		// The cell is kept so refreshHeroPanel can swap the button in or out without rebuilding
		// the table.
		upgradeCell = heroInfoTable.add(upgradeButton).pad(5);
		upgradeButton.toBack();
		heroInfoTable.setBackground(new NinePatchDrawable(
				new NinePatch(bag.get(GameContext.r.heroBorder, TextureRegion.class), 10, 10, 5, 5)));
		heroInfoTable.pad(0);
		levelLabel.toFront();
		
		Table leftCol = GameContext.ui.createTable().top().left();
		leftCol.add(heroInfoPanel).top().left().expand().fill();
		leftCol.row().spaceTop(15);
		leftCol.add(skillTable).left().bottom().expandX().fillX().padBottom(10);
		
		Table upperLeftRegion = GameContext.ui.createTable().left();
		upperLeftRegion.add(heroInfoTable).left().pad(5).fill();
		upperLeftRegion.add(leftCol).expand().fill().padRight(10);
		upperLeftRegion.setBackground(new NinePatchDrawable(
				Game.uiController.getFrameDrawable()));
		upperLeftRegion.pad(10);
		
		Table unitsEquipsTable = GameContext.ui.createTable()
			.left();
		Label unitsLbl = GameContext.ui.createLabelLarge(GameContext.t.units_and_enter_support);
		Label eqiupmentsLbl = GameContext.ui.createLabelLarge(GameContext.t.equipments);
		unitsLbl.setAlignment(Align.center);
		eqiupmentsLbl.setAlignment(Align.center);
		unitsEquipsTable.add(unitsLbl).padLeft(20).padTop(12).fill();
		unitsEquipsTable.add(unitTable).left().spaceLeft(20).expandX();
		unitsEquipsTable.row().spaceTop(15);
		unitsEquipsTable.add(eqiupmentsLbl).fill().padLeft(20);
		unitsEquipsTable.add(equipmentTable).left().spaceLeft(20).expandX();
		unitsEquipsTable.setBackground(new NinePatchDrawable(Game.uiController.getFrameDrawable()));
		unitsEquipsTable.pad(10);
		
		// The validate calls give unitsLbl a real width before it is used to position the
		// separator line below.
		unitsLbl.validate();
		unitsEquipsTable.validate();
		Image vertLine = new Image(Game.uiController.createBlankDrawable());

		vertLine.setColor(1.0f, 0.0f, 0.0f, 0.4f);

		vertLine.setSize(3, 60);
		// Placed at absolute coordinates inside unitsEquipsTable: x = 371 plus the label width, y
		// = 113. Moving the label or changing the table paddings requires updating these numbers.
		vertLine.setPosition(371f + unitsLbl.getWidth(), 113f);
		unitsEquipsTable.addActor(vertLine);
		
		Table contentTable = GameContext.ui.createTable().left().top();
		// The content column has a fixed width of 700, and the upper region a fixed height of 340.
		// The button column gets the remaining width.
		contentTable.add(upperLeftRegion).width(700).height(340);
		contentTable.row().spaceTop(5);
		contentTable.add(unitsEquipsTable).colspan(2).left().width(700).expand().fill();
		
		buttonsTable = GameContext.ui.createTable();
		
		// Under an offer the button list is never filled, so the scroll pane stays empty. resize()
		// then lays out an empty list.
		if (!showOnlyOffer){
				refreshHomeButtons(true);
		}
		buttonBarScrollPane = Game.uiController.createFadeScrollPane(true, buttonsTable);
		buttonBarScrollPane.setupFadeScrollBars(0, 0);
		// Only vertical scrolling is enabled.
		buttonBarScrollPane.setScrollingDisabled(true, false);
		
		Button.ButtonStyle scrollStyle = new Button.ButtonStyle(
				new TextureRegionDrawable(bag.get(GameContext.r.homeBarAllBtn, TextureRegion.class)),
				new TextureRegionDrawable(bag.get(GameContext.r.homeBarAllBtnDown, TextureRegion.class)),
				null);
		scrollStyle.disabled = new TextureRegionDrawable(bag.get(GameContext.r.homeBarAllBtnDisable, TextureRegion.class));
		
		Table scrollBtnTable = GameContext.ui.createTable();
		scrollBtnTable.row().padTop(15);
		scrollBtnTable.add(buttonBarScrollPane).expandX().fill();
		scrollBtnTable.row().spaceTop(10);
		
		scrollTopButton = new Button(scrollStyle);
		scrollBtnTable.add(scrollTopButton).size(60, 25).padBottom(-10);
		Container<Table> tableBorder = new Container<Table>(scrollBtnTable);
		tableBorder.fill();
		tableBorder.setBackground(new NinePatchDrawable(Game.uiController.getFrameDrawable()));
		tableBorder.pad(0, 20, 0, 20);

		// setScrollPercentY(1f) scrolls to the maximum scroll Y, which is the bottom end of the
		// list in ScrollPane's coordinates. validate() first makes sure that maximum is current.
		scrollTopButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				buttonBarScrollPane.validate();
				buttonBarScrollPane.setScrollPercentY(1f);
			}
		});
		navigator.addFocusable(scrollTopButton);
		
		Table globalTable = GameContext.ui.createTable();
		globalTable.pad(BuildFlags.OVERSCAN_VPAD, BuildFlags.OVERSCAN_HPAD,
				BuildFlags.OVERSCAN_VPAD, BuildFlags.OVERSCAN_HPAD);
		globalTable.setFillParent(true);
		globalTable.top().left();
		float rightPadding = 10;
		float leftPadding = 15;
		// On screens wider than 16:9, half of the extra width is added to the left and right
		// padding to centre the layout. For example, at aspect ratio 2.0 and a design height of
		// 720, the extra is (1440 − 1280) / 2 = 80.
		float aspectRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		if(aspectRatio >= 1.7777778f) {
			leftPadding += (BuildFlags.HEIGHT_F * aspectRatio - 16f * BuildFlags.HEIGHT_F / 9f) / 2;
		}
		globalTable.add(contentTable).expandX().fill().top().left().padLeft(leftPadding)
			.padBottom(30).padTop(67).spaceRight(rightPadding);
		globalTable.add(tableBorder).expand().fillX().top().right().padRight(leftPadding)
			.padBottom(30).padTop(67);
		stage.addActor(globalTable);

		userNameLabel = GameContext.ui.createLabelStroke(null);
		stage.addActor(userNameLabel);
		Layouts.insideBottomLeft(userNameLabel, stage, 
				BuildFlags.OVERSCAN_VPAD + 10,
				BuildFlags.OVERSCAN_HPAD);
		
		// Campaign is the default focus. afterCreate may move focus to a tutorial or highlighted
		// button.
		navigator.focusActor(campaignMapButton);
		afterCreate();
	}
	
	/**
	 * The dynamic group created in requireAdditional is owned by this scene and released here,
	 * after the base cleanup.
	 */
	@Override
	public void dispose() {
		super.dispose();
		resources.dispose();
	}
	
	/**
	 * Runs on every return to this scene. refreshDataTables runs first because the icon list,
	 * tables and listeners below depend on its arrays. Icons are loaded synchronously before the
	 * tables show them.
	 */
	@Override
	public void focus() {
		super.focus();
		
		refreshDataTables();
		
		Profile p = GameContext.profile;
		UpgradeData upgradeData = p.upgradeData;
		
		PointerGroup resourceList = new PointerGroup();
		IconUtils.dataIcons(resourceList, equipments);
		IconUtils.dataIcons(resourceList, units);
		loadResources(resourceList);
		
		equipmentTable.setUnlockedSlots( p.getEquipmentSlots() );
		equipmentTable.show(resources, equipments, DialogUtils.equipmentListener(equipments, true));
		
		unitTable.setUnlockedSlots( p.getUnitSlots() );
		unitTable.show(resources, units, upgradeData, DialogUtils.unitListener(units, upgradeData, equipments, true));
		
		refreshHeroPanel(p.hero);
		
		DialogUtils.removeStickLabel(heroLibButton);
		if(p.hasNewHero) {
			heroLibButton.addActor(GameContext.ui.createStickLabel(GameContext.t.new_low));
		}
		
		DialogUtils.removeStickLabel(unitTable);
		if(p.hasNewUnit) {
			unitTable.addActor(Game.uiController.createTextBadge(Game.tModel.new_low, 10));
		}

		DialogUtils.removeStickLabel(equipmentTable);
		if(p.hasNewEquipment) {
			equipmentTable.addActor(Game.uiController.createTextBadge(Game.tModel.new_low, 10));
		}
		
		if(superBossesButton != null) {
			DialogUtils.removeStickLabel(superBossesButton);
			int superBossesCount = SuperBossChooseScene.countAvailableBosses();
			if(superBossesCount > 0) {
				superBossesButton.addActor(Game.uiController.createCountBadge(
						superBossesCount,
						17));
			}
		}

		if(conquerButton != null) {
			DialogUtils.removeStickLabel(conquerButton);
			int freeQuests = QuestUtils.getCompletedQuests();
			if(freeQuests > 0) {
				conquerButton.addActor(Game.uiController.createCountBadge(
					freeQuests,
					17));
			}
		}

		// A stage check is used because these buttons always exist but may be missing from the
		// layout. Badges are refreshed only for buttons on screen.
		if(gemsCraftingButton.getStage() != null) {
			DialogUtils.removeStickLabel(gemsCraftingButton);
			String gemsCraftingStatus = CraftingScene.getStatusText(CraftingScene.CraftType.Gems);
			if(gemsCraftingStatus != null) {
				gemsCraftingButton.addActor(Game.uiController.createTextBadge(
					gemsCraftingStatus,
					17));
			}
		}

		if(ticketsCraftingButton.getStage() != null) {
			DialogUtils.removeStickLabel(ticketsCraftingButton);
			String ticketsCraftingStatus = CraftingScene.getStatusText(CraftingScene.CraftType.Tickets);
			if(ticketsCraftingStatus != null) {
				ticketsCraftingButton.addActor(Game.uiController.createTextBadge(
					ticketsCraftingStatus,
					17));
			}
		}			
		if(globalDailyQuestButton != null && globalDailyQuestButton.getStage() != null) {
			DialogUtils.removeStickLabel(globalDailyQuestButton);
			boolean needNoticeAtHomeScene = DailyQuestHelper.checkDailyQuestNotice();
			if(needNoticeAtHomeScene) {
				globalDailyQuestButton.addActor(Game.uiController.createTextBadge(
					null,
					17));
			}
		}
		
		if(dailyRewardButton != null && dailyRewardButton.getStage() != null) {
			DialogUtils.removeStickLabel(dailyRewardButton);
			if(DailyReward.canClaimDailyReward()) {
				dailyRewardButton.addActor(Game.uiController.createTextBadge(
					null,
					17));
			}
		}

		{
			if(newsButton != null) {
				DialogUtils.removeStickLabel(newsButton);
				int newNewsCount = NewsUtils.getNewNews();
				if(newNewsCount > 0) {
					newsButton.addActor(Game.uiController.createCountBadge(
							newNewsCount,
							17));
				}
			}
		}
		
		// The last argument is true while the current millis are no later than the xmas discount
		// expiry.
		boolean campaignNeedShowDiscount =
				SpecialDiscountUtils.checkShowDiscount();
		GameContext.topUi.superBar.show(true, true, true, false,
				false, false, false,
				false, false, false,
				0f, true, campaignNeedShowDiscount,
				true, TimeUtils.millis() <= GameContext.dynamicIndex.xmasDiscount.expiredDate);
		refreshFreeGemsNotif();
		
		// The countdown is decremented only when logged in. When it reaches zero the profile is
		// uploaded and the countdown resets to the session's next value.
		if(LoginUtils.isLoggedIn()
				&& --GameContext.session.countdownToUpdateProfile <= 0) {
			GameServerApi.updateProfile();
			GameContext.session.countdownToUpdateProfile =
					GameContext.session.nextCountDownToUpdateProfile;
			AppLog.info("update profile, new countdown: ",
					GameContext.session.countdownToUpdateProfile);
		}
		
		userNameLabel.setText(LoginUtils.isLoggedIn() ?
				GameContext.profile.getUserName() : GameContext.t.not_logged_in);
		
		// A playback failure turns music off in the saved config, the same as in assignResources.
		if(GameContext.config.enableMusic) {
			try {
				homeMusic.setVolume(1f);
				GameContext.audioManager.playBackgroundMusic(homeMusic);
			} catch(Exception e) {
				GameContext.config.enableMusic = false;
				GameContext.configSaver.save();
			}
		}

		// Highlight requests are consumed once. After one showing, the flags are reset until a
		// setter is called again.
		if(highlightUpgradeButton) {
			highlightUpgradeButton = false;
			new ActorFocusGroup(stage, upgradeButton, false);
		}

		if(highlightOnlineButton) {
			highlightOnlineButton = false;
			new ActorFocusGroup(stage, battleArenaButton, false);
		}		
		
		{
			// Hash checks run before every save, matching the pattern in the constructor,
			// afterCreate and preDispose.
			if(p.dynamicIndex_null) {p.makeHashHeroesList();}
			GameContext.profile.nwData.checkHashAllEquipments();
			GameContext.profile.checkHashHeroesList();
			GameContext.profileSaver.save();	
		}
		AdUtils.hideBanner();
		
		// Runs in the background after each focus. The same call is also made inside
		// runBackgroundChecks.
		GameContext.backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GameContext.profile.compare_map_before_and_after2();
			}
		});
	}
	
	/**
	 * Saves the profile with fresh hash checks before disposal and records the scroll offset so
	 * the next HomeScene can restore it.
	 */
	@Override
	public void preDispose() {
		GameContext.profile.nwData.checkHashAllEquipments();
		GameContext.profile.checkHashHeroesList();
		GameContext.profileSaver.save();
		lastButtonBarScrollY = buttonBarScrollPane.getScrollY();
	}
	
	/**
	 * The dynamic group is created only on the loading pass. Returning 1f reports no additional
	 * loading.
	 */
	@Override
	public float requireAdditional(boolean justLoading) {
		if(justLoading) {
			resources = GameContext.dynamicManager.add();	
		}
		return 1f;
	}

	@Override
	public Scene requireLoadingScene() {
		return new LoadingScene();
	}
	
	/**
	 * Every key that create() or assignResources reads from the bag must be listed here. A new
	 * home button needs its textures added to this list, or bag.get will fail in create().
	 */
	@Override
	public ResourceBag requireResources() {
		PointerGroup resourceList = new PointerGroup();
		resourceList.add(DialogUtils.getSuitableBackground());
		resourceList.add(GameContext.r.homeMusic);
		resourceList.add(GameContext.r.heroBorder);
		resourceList.add(GameContext.r.homeButtonsBar, GameContext.r.homeBarAllBtn,
				GameContext.r.homeBarAllBtnDown, GameContext.r.homeBarAllBtnDisable);
		resourceList.add(GameContext.r.campaignBtnOn, GameContext.r.campaignBtnOff);
		resourceList.add(GameContext.r.bossPartyBtnOn, GameContext.r.bossPartyBtnOff);
		resourceList.add(GameContext.r.superBossesBtnOn, GameContext.r.superBossesBtnOff);
		resourceList.add(GameContext.r.weeklyDungeonBtnOn, GameContext.r.weeklyDungeonBtnOff);
		resourceList.add(GameContext.r.conquerBtn, GameContext.r.conquerBtnDown);
		resourceList.add(GameContext.r.battleBtnOn, GameContext.r.battleBtnOff);
		resourceList.add(GameContext.r.acaBtnOn, GameContext.r.acaBtnOff);
		resourceList.add(GameContext.r.shopBtnOn, GameContext.r.shopBtnOff);
		resourceList.add(GameContext.r.gachaBtnOn, GameContext.r.gachaBtnOff);
		resourceList.add(GameContext.r.craftGemsBtnOn, GameContext.r.craftGemsBtnOff);
		resourceList.add(GameContext.r.craftTicketsBtnOn, GameContext.r.craftTicketsBtnOff);
		resourceList.add(GameContext.r.globalDailyQuestBtnOn, GameContext.r.globalDailyQuestBtnOff);
		resourceList.add(GameContext.r.dailyRewardsBtnOn, GameContext.r.dailyRewardsBtnOff);
		resourceList.add(GameContext.r.newsBtnOn, GameContext.r.newsBtnOff);
		resourceList.add(GameContext.r.attackDefendBtnOn, GameContext.r.attackDefendBtnOff);
		resourceList.add(GameContext.r.infoLine);
		resourceList.add(GameContext.r.upgradeBackEffect, GameContext.r.upgradeFrontEffect);
		resourceList.add(GameContext.r.lvlDown);
		resourceList.add(GameContext.r.bossPartyButtonEffect);
		resourceList.add(GameContext.r.cosmeticBtnImage, GameContext.r.cosmeticBtnImageTouch);
		resourceList.add(GameContext.r.heroLibBtnOn, GameContext.r.heroLibBtnOff);
		resourceList.add(GameContext.r.guildOn, GameContext.r.guildOff);
		resourceList.add(GameContext.r.partiesVersusBtnOn, GameContext.r.partiesVersusBtnOff);
		resourceList.add(GameContext.r.partiesVersus2024BtnOn, GameContext.r.partiesVersus2024BtnOff);
		resourceList.add(GameContext.r.grandArenaBtnOn, GameContext.r.grandArenaBtnOff);
		resourceList.add(GameContext.r.fusionIcon, GameContext.r.fusionIconDown);
		resourceList.add(GameContext.r.auctionHouseBtnOn, GameContext.r.auctionHouseBtnOff);
		resourceList.add(GameContext.r.nationWarBtn, GameContext.r.nationWarBtnTouch);
		resourceList.add(GameContext.r.endlessCampaignBtn, GameContext.r.endlessCampaignBtnTouch);
		resourceList.add(GameContext.r.dummyBossBtnTouch,GameContext.r.dummyBossBtn);
        resourceList.add(GameContext.r.legendBossBtn,GameContext.r.legendBossBtnTouch);
		resourceList.add(GameContext.r.runnerGameBtnOn, GameContext.r.runnerGameBtnOff);
		resourceList.add(GameContext.r.tappybirdGameBtnOn, GameContext.r.tappybirdGameBtnOff);
		resourceList.add(GameContext.r.flappyringGameBtnOn, GameContext.r.flappyringGameBtnOff);
		resourceList.add(GameContext.r.gomokuGameBtnOn, GameContext.r.gomokuGameBtnOff);
		resourceList.add(GameContext.r.tictactoeGameBtnOn, GameContext.r.tictactoeGameBtnOff);
		resourceList.add(GameContext.r.mineSweeperGameBtnOn, GameContext.r.mineSweeperGameBtnOff);
		resourceList.add(GameContext.r.tetrisGameBtnOn, GameContext.r.tetrisGameBtnOff);
		resourceList.add(GameContext.r.blockblastGameBtnOn, GameContext.r.blockblastGameBtnOff);
		resourceList.add(GameContext.r.stickmanFlashGameBtnOn, GameContext.r.stickmanFlashGameBtnOff);
		resourceList.add(GameContext.r.endlessTeamVsBtn);
		resourceList.add(GameContext.r.cardgame_icon);
		return GameContext.resourceManager.add(resourceList);
	}
			
	/**
	 * Only the button grid reacts to resizing, switching between one and two columns at 16:9. The
	 * left padding computed in create() is not recalculated.
	 */
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		float aspectRatio = ((float)width)/height;
		layoutHomeButtons(aspectRatio);
	}
	
	/**
	 * Takes effect at the next refreshHeroPanel, which runs on focus.
	 */
	public void setHighLightSkill(String skill) {
		this.highlightSkill = skill;
	}
	
	/**
	 * Read and cleared in focus(), which highlights the upgrade button once.
	 */
	public void setHighLightUpgradeButton(boolean highlight) {
		this.highlightUpgradeButton = highlight;
	}

	/**
	 * Read and cleared in focus(), which highlights the battle arena button once.
	 */
	public void setHightLightOnlineButton(boolean highlight) {
		this.highlightOnlineButton = highlight;
	}
	
	/**
	 * Advances homeCodeExecutor every frame, then loads at most one pending detail entry per
	 * frame, taking from the end of the list. Once the list is empty it is set to null so this
	 * step is skipped from then on.
	 */
	@Override
	public void update(float delta) {
		super.update(delta);
		homeCodeExecutor.update(delta);
		ArrayList<PendingToLoadDetails> pendingToLoadDetails = GameContext.dynamicIndex.pendingToLoadDetails;
		if(pendingToLoadDetails != null) {
			if(pendingToLoadDetails.size() > 0) {
				PendingToLoadDetails pending = pendingToLoadDetails.remove(pendingToLoadDetails.size() - 1);
				pending.loadDetails();
			}
			if(pendingToLoadDetails.isEmpty()) {
				GameContext.dynamicIndex.pendingToLoadDetails = null;
			}
		}
	}
}
