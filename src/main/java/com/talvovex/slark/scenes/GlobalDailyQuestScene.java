/*
 * Popup scene with two tabs: the previous quest's ranked results and the current day's submission.
 * create builds both tab tables, and the page listener fills each one only the first time it is
 * shown. The submit view syncs server time, and its onTick picks one of three pages: a wait/retry
 * page, a countdown to the next open slot, or the active submit panel. The result view fetches the
 * ranking and lists each player. Its claim button is enabled only for a ranked player with an
 * unclaimed reward tier. Time-sync and result requests run on requestGroup, which updateScene
 * advances each frame and dispose releases.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.GlobalDailyQuestUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GlobalDailyQuestResultHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.Toast2;

public class GlobalDailyQuestScene extends TablePopupScene {

	/**
	 * Compared with the formatted server date in onTick. When they are equal, the check mark
	 * shows, the go button is disabled and submit is enabled. It is read here but not assigned in
	 * this class.
	 */
	public static String today;
	
	/**
	 * Page keys for the PageSwitcher in the submit view; onTick switches between STATE_ACTIVE and
	 * STATE_DEACTIVE.
	 */
	private static final String STATE_ACTIVE = "active";
	private static final String STATE_DEACTIVE = "deactive";
	private static final String STATE_WAIT = "wait";
	
	/**
	 * Created by getLoadProgress(true) with the quest item's icon. showLastResult adds hero icons
	 * to it, and dispose releases it.
	 */
	private ResourceBag sceneResources;
	private NinePatchDrawable panelBackground;
	private NinePatchDrawable containerBackground;
	/**
	 * Set by buildSubmitView so create can give it initial focus; create skips the focus while it
	 * is still null.
	 */
	private Actor goButton;
	
	private final String previousQuestTab;
	private final String currentQuestTab;
	
	private final DynamicIndex.DailyQuest questData;
	private final DynamicIndex.Equipment questInfo;
	private final GlobalDailyQuestUserData globalDailyQuestUserData;
	/**
	 * Executor for the time-sync and last-result callbacks; its callbacks only run when
	 * updateScene calls update.
	 */
	private final TaskExecutor requestGroup;
	
	public GlobalDailyQuestScene() {
		super(0.6f * GameConfig.viewportWidth, 0.85f * GameConfig.viewportHeight, true);
		this.previousQuestTab = Game.tModel.gdq_previous_quest_tab;
		this.currentQuestTab = Game.tModel.gdq_current_quest_tab;
		this.requestGroup = new TaskExecutor();
		
		this.questData = Game.dynamicData.dailyQuest;
		// The quest's target item, looked up by equipmentToFind; its icon is the one preloaded in
		// getLoadProgress.
		this.questInfo = Game.dynamicData.getEquipment(this.questData.equipmentToFind);
		this.globalDailyQuestUserData = Game.profile.globalDailyQuestUserData;
	}
	
	/**
	 * Reads the two textures that getResources adds to the scene bag. NinePatch edges are left,
	 * right, top, bottom: 45/45/25/25 for the item panel and 15 on every side for the result list.
	 * Setting the minimum size to zero stops the nine-patch edges from forcing a minimum size on
	 * the tables that use them as backgrounds.
	 */
	private void createBackgrounds() {
		panelBackground = new NinePatchDrawable(new NinePatch(
			bagReader.get(
				Game.services.commonHeroBorder, TextureRegion.class),
				45, 45, 25, 25));
		panelBackground.setMinWidth(0f);
		panelBackground.setMinHeight(0f);
		
		containerBackground = new NinePatchDrawable(new NinePatch(
				bagReader.get(
						Game.services.commonMissionBg, TextureRegion.class),
						15, 15, 15, 15));
		containerBackground.setMinWidth(0f);
		containerBackground.setMinHeight(0f);
	}
	
	/**
	 * Fills the current-quest tab once, when the page listener first shows it. Every button starts
	 * disabled or hidden. The state is decided only after syncServerTime reports back through
	 * timeListener.
	 */
	private void buildSubmitView(Table content) {
		content.clearChildren();
		
		Label descriptionLabel = Game.uiController.createNormalLabel(questData.description, Align.center, true);
		
		Image checkImage = new Image(Game.uiController.getCheckedDrawable());
		// Hidden until onTick finds that the server date equals today.
		checkImage.setVisible(false);
		Stack stackIcon = new Stack();
		stackIcon.add(
			new Container<Image>(new Image(Game.uiController.getUpDrawable()))
				.fill()
				.pad(20, 5, 0, 15));
		stackIcon.add(
			new Container<Image>(checkImage)
				.fill()
				.padBottom(5));
		

		
		Label spaceLabel = Game.uiController.createNormalLabel(Game.tModel.get_space);
		ContentButtonStack equipment = Game.uiController.createSlotTable(sceneResources, 
			questInfo, null);
		
		// The campaign level that holds the item and its map supply the text telling the player
		// where the item drops.
		DynamicIndex.LevelBase campaignLevel = Game.dynamicData.getCampaignLevel(questData.campaignLevelHaveIt);
		DynamicIndex.CampaignMapPointer campaignMap = Game.dynamicData.campaignMapsByLevel.get(campaignLevel.lid);
		Label dropLabel = Game.uiController.createNormalLabel(Game.tModel.drop_at_campaign_level_tmp(campaignMap.displayName, campaignLevel.name), Align.center, true);
		Button goButton = Game.uiController.createTextButton(Game.tModel.go);
		goButton.setDisabled(true);
		Table equipmentContent = Game.uiController.createTable();
		equipmentContent.setBackground(panelBackground);
		equipmentContent.pad(30, 10, 30, 10);
		equipmentContent.add(stackIcon).size(56);
		equipmentContent.add(spaceLabel).spaceLeft(5);
		equipmentContent.add(equipment).size(64).spaceLeft(5);
		equipmentContent.add(dropLabel).spaceLeft(5).expandX().fill();
		equipmentContent.add(goButton).spaceLeft(5).fill().size(64);
		
		
		Button submitButton = Game.uiController.createTextButtonLarge(Game.tModel.submit);
		submitButton.setDisabled(true);

		Table middlePanel = Game.uiController.createTable();
		middlePanel.add(equipmentContent).expand().fillX().padLeft(5).padRight(5);
		middlePanel.row().spaceTop(10);
		middlePanel.add(submitButton).minSize(150, 80);
		
		// The timer label is created with no text; onTick sets its prefix, suffix and remaining
		// seconds before showing it.
		TimerLabel activationTimeLabel = new TimerLabel(null);
		activationTimeLabel.setAlignment(Align.center);
		Label waitingLabel = Game.uiController.createNormalLabel(Game.tModel.please_wait_dot, Align.center);
		Button retryButton = Game.uiController.createTextButton(Game.tModel.retry);
		// The retry button stays hidden until the time sync calls onFinish.
		retryButton.setVisible(false);
		Table bottomPanel = Game.uiController.createTable();
		bottomPanel.add(waitingLabel);
		bottomPanel.row().spaceTop(10);
		bottomPanel.add(retryButton);
		
		final PageSwitcher contentPages = new PageSwitcher();
		contentPages.addPage(STATE_WAIT, bottomPanel);
		contentPages.addPage(STATE_DEACTIVE, activationTimeLabel);
		contentPages.addPage(STATE_ACTIVE, middlePanel);
		
		content.add(descriptionLabel)
			.expandX().fill()
			.padLeft(10).padRight(10)
			.padTop(5);
		content.row().spaceTop(10);
		content.add(contentPages).expand().fill();
		
		
		// Shared by the initial sync, the retry button, the countdown's end and a successful
		// submit, so each of them re-runs the same page decision.
		final TimeListener timeListener = new TimeListener() {
			@Override
			public void onFinish() {
				// The wait page turns into a connection error with a visible retry button.
				waitingLabel.setText(Game.tModel.can_not_connect_to_server);
				retryButton.setVisible(true);
			}
			@Override
			public void onTick(long tick) {
				// Server time is converted to local time, then formatted as a date string. That
				// string is compared with today and, as a string, with lastSubmitDate.
				final long nowDate = DateUtils.toLocalMillis(tick);
				final String nowDateStr = DateUtils.formatDate(nowDate);
				
				boolean isToday = nowDateStr.equals(today);
				checkImage.setVisible(isToday);
				goButton.setDisabled(isToday);
				submitButton.setDisabled(!isToday);
				
				// The comparison is lexical, so it matches date order only for a format that sorts
				// that way, such as year-month-day. A stored submit date equal to or after the
				// current date means today's quest is done, so a countdown to the next open slot
				// is shown instead of the submit panel.
				if (globalDailyQuestUserData.lastSubmitDate != null
					&& globalDailyQuestUserData.lastSubmitDate.compareTo(nowDateStr) >= 0) { 
					// Already submitted latest quest (or quest in future), check for next quest
					
					activationTimeLabel.setAffixes(
						Game.tModel.submitted_latest_quest_please_wait_space, 
						Game.tModel.to_receive_reward_and_join_next_quest);
					activationTimeLabel.reset(
						DateUtils.secondsUntilSlot(nowDate, 
								questData.openTimeRange));
					contentPages.showPage(STATE_DEACTIVE);
				} else {
					// openTimeRange is checked against the seconds elapsed in the local day.
					if (questData.openTimeRange.contains(DateUtils.secondsOfDay(nowDate))) {
						// The date seen here is stored on the submit button, so a successful
						// submit records the date the panel was opened for, not the date the reply
						// arrives.
						submitButton.setUserObject(nowDateStr);
						contentPages.showPage(STATE_ACTIVE);
					} else {
						// Outside the open time range, the countdown runs to the next slot. When
						// it ends, the finish listener re-syncs time and this decision runs again.
						activationTimeLabel.setAffixes(
							Game.tModel.latest_quest_is_over_please_wait, 
							Game.tModel.to_join_next_quest);
						activationTimeLabel.reset(
							DateUtils.secondsUntilSlot(nowDate, 
									questData.openTimeRange));
						contentPages.showPage(STATE_DEACTIVE);
					}
				}
			}
		};
				
		goButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				BattleUtils.openLevelByName(questData.campaignLevelHaveIt);
			}
		});
		navigator.addFocusable(goButton);
		this.goButton = goButton;
		
		submitButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A profile flagged by isHackedProfile is stopped before any request, and the
				// button stays enabled.
				if (GameCommonUtil.isHackedProfile()) {
					Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
					return;
				}
				// Disabled while the request is pending, to block duplicate submits. Only
				// transport or parse failures re-enable it; error replies leave it disabled.
				submitButton.setDisabled(true);
				AnalyticsLogger.logGdqSubmit();
				GameServerApi.submitGlobalDailyQuest(
					new HttpCallback(Game.core) {
						@Override
						protected void execute() {
							if (!success || responseCode != 200) {
								submitButton.setDisabled(false);
								Toast2.showToast(Game.tModel.can_not_connect_to_server);
								return ;
							}
							try {
								ErrorableHttp r = GameServerApi.parseJson(ErrorableHttp.class, this.body);
								// Check if success or not
								if (r.errorcode == 0 || r.errorcode == 1 /*already submitted */) {
									// If already submitted, just ignore daily quest for today
									globalDailyQuestUserData.lastSubmitDate = (String) submitButton.getUserObject();
									// Re-syncing time makes onTick see the new lastSubmitDate and
									// switch to the countdown page.
									GameServerApi.syncServerTime(requestGroup, timeListener);
									AnalyticsLogger.logGdqSubmitOk();
								} else {
									// Code -5 gets the banned toast; every other non-zero code is
									// reported as unknown.
									if (r.errorcode == -5) { // If Hacked
										Toast2.showToast(Game.tModel.you_are_banned_can_not_submit);
									} else {
										Toast2.showToast(Game.tModel.unknown_return_code(r.errorcode));
									}
								}
							} catch (Exception e) {
								AppLog.errorWithThrowable("error while parse submit global daily quest result", e);
								submitButton.setDisabled(false);
								Toast2.showToast(Game.tModel.can_not_connect_to_server);
							}
						}
					}
				);
			}
		});
		navigator.addFocusable(submitButton);
		
		// When the countdown reaches zero, server time is fetched again so the page can switch to
		// active.
		activationTimeLabel.setFinishListener(new Runnable() {
			@Override
			public void run() {
				GameServerApi.syncServerTime(requestGroup, timeListener);
			}
		});
		retryButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				retryButton.setVisible(false);
				GameServerApi.syncServerTime(requestGroup, timeListener);
			}
		});
		// The Go, Submit and Retry buttons are all registered with the navigator, so focus can
		// reach them without touch.
		navigator.addFocusable(retryButton);
		
		// Start!
		GameServerApi.syncServerTime(requestGroup, timeListener);
	}
	
	/**
	 * Shows a wait message, then asks for the last result up to the last element of the final
	 * reward tier's range. For example, a final tier of {11, 50} asks for 50, and a single-element
	 * tier of {51} asks for 51. Failures show a message whose retry button calls this method
	 * again. ClaimRewardHttpCallback also calls it after a claim, to rebuild the view.
	 */
	final void loadLastResult(final Table content) {
		this.showMessage(content, Game.tModel.please_wait_dot, false);
		int[] rankRange = questData.rewardByRanks[questData.rewardByRanks.length - 1].rankRange;
		GameServerApi.getGlobalDailyQuestLastResult(
			rankRange[rankRange.length - 1], 
			new HttpCallback(requestGroup) {
				@Override
				protected void execute() {
					if (!success || responseCode != 200) {
						showMessage(content, Game.tModel.can_not_connect_to_server, true);
						return ;
					}
					try {
						GlobalDailyQuestResultHttp row = 
							GameServerApi.parseJson(GlobalDailyQuestResultHttp.class, body);
						showLastResult(content, row);
					} catch (Exception e) {
						AppLog.errorWithThrowable("error while parsing global daily quest last result", e);
						showMessage(content, Game.tModel.can_not_connect_to_server, true);
					}
				}
			});
	}
	
	/**
	 * Clears content and rebuilds it: the result date, a scrolled list of players and a claim
	 * button.
	 */
	private void showLastResult(Table content, GlobalDailyQuestResultHttp result) {
		content.clearChildren();
		content.center().padTop(5);
		
		// Labels
		Label resultOnDateLabel = Game.uiController.createNormalLabel(Game.tModel.result_on_date_btmp(DateUtils.sqlDateToDayMonth(result.local_open_date)));
		Table listPanel = Game.uiController.createTable().top();
		AutoScrollPane scroll = Game.uiController.createFadeScrollPane(true, listPanel);
		navigator.addFocusable(scroll);
		Container<AutoScrollPane> listContainer = new Container<AutoScrollPane>(scroll).fill();
		listContainer.setBackground(containerBackground);
		listContainer.pad(10, 15, 10, 15);
		
		// Load data
		DynamicIndex dynamicIndex = Game.dynamicData;
		final int myUserId = Game.profile.getUserId();
		
		// Icons of every submitted hero found in the dynamic index are added to sceneResources and
		// loaded synchronously before the rows build their slot tables. Hero ids that are not
		// found are skipped.
		PointerGroup pointers = new PointerGroup();
		for (int i = 0, I = result.list.length; i < I; i++) {
			DynamicIndex.CommonEntry data = dynamicIndex.getEntry(result.list[i].submit_hero);
			if (data != null) pointers.addPointer(data.icon);
		}
		Game.sharedResources.addGroupToBatch(sceneResources, pointers);
		sceneResources.waitUntilLoaded();
		
		final TextureRegionDrawable solidWhite = Game.uiController.createBlankDrawable(); 
		
		// A rank of 0 means the player was not found in the list, which gives the "no join, no
		// reward" button below.
		int myRank = 0;
		boolean rewardReceived = false;
		for (int i = 0, I = result.list.length; i < I; i++) {
			GlobalDailyQuestResultHttp.GlobalDailyQuestPlayerInfoHttp pInfo = result.list[i];
			
			Label rankLabel = Game.uiController.createNormalLabel(TextFormat.format(pInfo.rank), Align.center);
			Label playerNameLabel = Game.uiController.createNormalLabel(LoginHelper.shortNameOrId(pInfo.user_name, pInfo.user_id));
			
			DynamicIndex.RankReward receivedRankReward = null;
			// Picks the first tier whose range holds the rank. A one-element range has no upper
			// bound. With tiers {1,1}, {2,10}, {11}, rank 5 matches the second tier and rank 200
			// matches the third.
			for (int j = 0, J = questData.rewardByRanks.length; j < J; j++) {
				DynamicIndex.RankReward rankReward = questData.rewardByRanks[j];
				if (pInfo.rank >= rankReward.rankRange[0]
						&& (rankReward.rankRange.length == 1 || pInfo.rank <= rankReward.rankRange[1])) {
					receivedRankReward = rankReward;
					break;
				}
			}
			Actor receivedRewardLabel = null;
			if (receivedRankReward != null) {
				// Only one currency is shown: gems if positive, otherwise gold if positive,
				// otherwise no reward label at all.
				if (receivedRankReward.reward.gems.reveal() > 0) {
					receivedRewardLabel = Game.uiController.createDiamondLabel(receivedRankReward.reward.gems.reveal());
				} else if (receivedRankReward.reward.gold.reveal() > 0) {
					receivedRewardLabel = Game.uiController.createGoldLabel(receivedRankReward.reward.gold.reveal());
				}
			}
			
			Actor heroIcon = Game.uiController.createSlotTable(sceneResources, 
					dynamicIndex.getHero(pInfo.submit_hero),  
					null);
			heroIcon.setTouchable(Touchable.disabled);
			Label submitLocalTimeLabel = Game.uiController.createNormalLabel(DateUtils.formatDuration(pInfo.submit_local_time), Align.right);
			submitLocalTimeLabel.setFontScale(0.8f);
			
			Table row = Game.uiController.createTable();
			row.add(rankLabel).minWidth(25).fill();
			row.add(heroIcon).size(56).spaceLeft(10);
			row.add(playerNameLabel).spaceLeft(5);
			// An empty expanding cell pushes the reward and submit-time cells to the right edge.
			row.add().expandX();
			if (receivedRewardLabel != null) {
				row.add(receivedRewardLabel);
			}
			row.add(submitLocalTimeLabel).width(80).left();
			navigator.addFocusable(row);
			
			listPanel.add(row).expandX().fill();
			listPanel.row().spaceTop(5);
			
			// Separator lines go between rows only, so none follows the last one.
			if (i < I - 1) {
				Actor line = new Image(solidWhite);
				line.setColor(UiSkinFactory.COLOR_SHADOW);
				listPanel.add(line).expandX().fill().height(2);
				listPanel.row().spaceTop(5);
			}
			
			// Finds the local player's row, which also gets a red name. received_reward above 0
			// counts as already received.
			if (pInfo.user_id == myUserId) {
				myRank = (int) pInfo.rank;
				rewardReceived = pInfo.received_reward > 0;
				playerNameLabel.setColor(Color.RED);
			}
		}
		
		// Has reward?
		DynamicIndex.Reward myReward = null;
		// The same first-match tier lookup as for the rows, applied to the player's own rank.
		for (int j = 0, J = questData.rewardByRanks.length; j < J; j++) {
			DynamicIndex.RankReward rankReward = questData.rewardByRanks[j];
			if (myRank >= rankReward.rankRange[0]
					&& (rankReward.rankRange.length == 1 || myRank <= rankReward.rankRange[1])) {
				myReward = rankReward.reward;
				break;
			}
		}
		
		
		// Claim reward text
		Button claimButton = null;
		// The button is disabled with explanatory text for each case: not ranked, rank below every
		// tier, or already received. Only the remaining case stays enabled.
		if (myRank == 0) {
			claimButton = Game.uiController.createTextButton(Game.tModel.no_join_no_reward);
			claimButton.setDisabled(true);
		} else {
			if (myReward == null) {
				claimButton = Game.uiController.createTextButton(Game.tModel.rank_too_low_no_reward);
				claimButton.setDisabled(true);
			} else {
				if (rewardReceived) {
					claimButton = Game.uiController.createTextButton(Game.tModel.reward_received);
					claimButton.setDisabled(true);
				} else {
					claimButton = Game.uiController.createTextButton(Game.tModel.claim_reward);
				}
			}
		}
		navigator.addFocusable(claimButton);
		
		// Layout
		content.add(resultOnDateLabel);
		content.row();
		content.add(listContainer).expand().fill().pad(5);
		content.row();
		content.add(claimButton).minSize(120, 70);
		
		// The claim listener is attached only to an enabled button.
		if (!claimButton.isDisabled()) {
			claimButton.addListener(new ClaimRewardListener(this, claimButton, result, myRank, myReward, content));
			navigator.addFocusable(claimButton);
		}
	}
	
	/**
	 * Replaces all content with a single message. With retry set, a button reloads the last result
	 * into the same table.
	 */
	private void showMessage(Table content, String messageText, boolean retry) {
		content.clearChildren();
		content.center();
		content.add(Game.uiController.createNormalLabel(messageText));
		if (retry) {
			Button button = Game.uiController.createTextButton(Game.tModel.retry);
			content.row().spaceTop(10);
			content.add(button);
			
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					loadLastResult(content);
				}
			});
			navigator.addFocusable(button);
		}
	}
	
	@Override
	public float getLoadProgress(boolean start) {
		if (start) {
			PointerGroup pointers = new PointerGroup();
			pointers.addPointer(questInfo.icon);
			sceneResources = Game.sharedResources.batchOf(pointers);
		}
		sceneResources.update();
		return sceneResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the border and mission-background textures that createBackgrounds reads through
		// bagReader.
		ResourceBag bag = super.getResources();
		
		PointerGroup pointers = new PointerGroup();
		pointers.addPointers(new ResourcePointer[] {
				Game.services.commonHeroBorder,
				Game.services.commonMissionBg});
		return Game.resources.addGroupToBatch(bag, pointers);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Without this call, queued time-sync and last-result callbacks would never run.
		requestGroup.update(delta);
	}

	@Override
	public void create() {
		super.create();
		// Shifts the popup table 25 units down.
		table.moveBy(0, -25);
		this.createBackgrounds();
		
		Label title = Game.uiController.createNormalLabel(Game.tModel.gdq);
		
		TabPanel tabPanel = new TabPanel(TabPanel.TabType.Shop, navigator);
		final Table previousQuestTable = Game.uiController.createTable();
		final Table currentQuestTable = Game.uiController.createTable();
		tabPanel.addButton(previousQuestTab, previousQuestTable);
		tabPanel.addButton(currentQuestTab, currentQuestTable);
		
		// The two flags make each tab build its content only once. Switching back to a tab keeps
		// what it already shows and sends no new request.
		tabPanel.setPageListener(new PageSwitcher.PageListener() {
			private boolean previousQuestLoaded = false;
			private boolean currentQuestLoaded = false;
			@Override
			public void onPageShown(PageSwitcher.Page page) {
			}

			@Override
			public void onPageChanged(PageSwitcher.Page from, PageSwitcher.Page to) {
				if (to.name.equals(previousQuestTab) && !previousQuestLoaded) {
					previousQuestLoaded = true;
					loadLastResult(previousQuestTable);
				} else if (to.name.equals(currentQuestTab) && !currentQuestLoaded) {
					currentQuestLoaded = true;
					buildSubmitView(currentQuestTable);
				}
			}
		});
		// Selects the current-quest tab first; its content is built by the page listener above.
		tabPanel.selectKey(currentQuestTab);
		
		table.add(title);
		table.row().spaceTop(10);
		table.add(tabPanel).expand().fill();
		
		if (goButton != null) {
			navigator.focusActor(goButton);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		this.sceneResources.dispose();
		// Releases the executor that runs this scene's time-sync and result requests.
		this.requestGroup.dispose();
	}
	

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.setRowState(false, true, null);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("GLOBAL_DAILY_QUEST_SCENE");
	}

	/**
	 * Back always closes the popup and reports the event as handled.
	 */
	@Override
	public boolean handleBack() {
		close();
		return true;
	}
}
