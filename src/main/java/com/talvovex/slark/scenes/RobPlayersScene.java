/*
 * Shows a popup where the player pays to search for rivals on one island. It lists up to a
 * configured number of rivals, each with a precomputed stolen reward and win chance, and starts a
 * rob from each row. A search press either shows a list prefetched earlier or asks the server for
 * one; showPlayers then builds the rows through addPlayerRow. Rob results come back through
 * onRobFinished, which updates the island's counters, hands follow-up work to a task and refreshes
 * the search button. HTTP callbacks run on taskRunner, which updateScene advances on every scene
 * update.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.IslandUserData;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.IslandFarmRobSettings;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.IslandEntry;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.IslandPlayersHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.Random;

/**
 * Scene that lists players on an island who can be robbed.
 */
public class RobPlayersScene extends TablePopupScene {

	/**
	 * Seeded from the clock; it drives the loot rolls and sampling here and the win roll in
	 * RobButtonListener.
	 */
	final Random random;
	/**
	 * Runs the HTTP callbacks and the lose-path task; it only advances when updateScene calls
	 * update, and dispose releases it.
	 */
	final TaskExecutor taskRunner;
	final IslandEntry island;
	final IslandUserData userData;
	
	/**
	 * Package-private so RobButtonListener and RobResultCallback can lock, unlock and clear it; it
	 * holds either the player rows or a single message label.
	 */
	Table playerListTable;
	/**
	 * Built on the first getLoadProgress call; addPlayerRow later adds each rival's icons and loot
	 * resources to it.
	 */
	private ResourceBag sceneAssets;
	private ValueButton searchButton;
	private Drawable robIcon;
	private Table challengeIconsTable;
	
	private final String islandId;
	private final IslandEntry.IslandDetails islandConfig;
	private final IslandFarmRobSettings robConfig;
	/**
	 * -1 when no rows are listed, 0 after a listing with at least one row, and incremented after
	 * each rob result.
	 */
	private int currentPlayerIndex;
	/**
	 * A server list that arrived while the search price was unaffordable; the next search press
	 * shows it without a new request, then clears it.
	 */
	private IslandPlayersHttp pendingPlayers;

	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------
	public RobPlayersScene(IslandEntry island) {
		super(GameConfig.viewportWidth * 0.65f, GameConfig.viewportHeight * 0.8f, true);
		random = new Random(System.currentTimeMillis());
		taskRunner = new TaskExecutor();
		
		this.island = island;
		this.islandConfig = island.details;
		// The key built here selects this island's saved user data on the next line.
		this.islandId = GameDataUtils.buildVersionKey(island);
		this.userData = Game.profile.getIslandUserData(islandId);
		this.robConfig = Game.dynamicData.islandFarmRob;
		pendingPlayers = null;
		currentPlayerIndex = -1;
	}

	// ------------------------------------------------------------------------
	// PROTECTED/PRIVATE METHODS
	// ------------------------------------------------------------------------
	private boolean addPlayerRow(IslandPlayersHttp.IslandPlayerHttp player) {
		// Builds the loot for this rival from what they still hold. Gold is taken whenever
		// present, while gems, tickets, equipment and units each need their own percent roll. Each
		// amount is floored with a minimum of 1, so gold 7 at a ratio of 0.1 gives floor(0.7)=0,
		// which is raised to 1.
		RewardText robbedReward = new RewardText();
		
		RewardText remainReward = player.remain_reward;
		if (remainReward.gold > 0) {
			robbedReward.gold = Math.max(1, MathUtils.floor(remainReward.gold * robConfig.robGoldRatio));
		}
		// The chance settings are fractions scaled to percent: 0.25 becomes 25, so rolls 0 to 24
		// pass.
		if (remainReward.gems > 0 && random.nextInt(100) < 100 * robConfig.chanceToRobGems) {
			robbedReward.gems = Math.max(1, MathUtils.floor(remainReward.gems * robConfig.robGemsRatio));
		}
		if (remainReward.tickets > 0 && random.nextInt(100) < 100 * robConfig.chanceToRobTickets) {
			robbedReward.tickets = Math.max(1, MathUtils.floor(remainReward.tickets * robConfig.robTicketsRatio));
		}
		// Equipment and units roll even when the rival has none; sampleRewardIds then returns null
		// and the field stays empty.
		if (random.nextInt(100) < 100 * robConfig.chanceToRobEquipments) {
			robbedReward.equipments = sampleRewardIds(remainReward.equipments, robConfig.robMaxEquipments);
		}
		if (random.nextInt(100) < 100 * robConfig.chanceToRobUnits) {
			robbedReward.units = sampleRewardIds(remainReward.units, robConfig.robMaxUnits);
		}
		
		// A row is added only when something can be taken; returning false lets showPlayers try
		// the next player without counting this one. heroes is never filled above, so it is always
		// null here.
		if (robbedReward.gold <= 0 && robbedReward.gems <= 0 && robbedReward.tickets <= 0 && robbedReward.equipments == null
				&& robbedReward.units == null && robbedReward.heroes == null) {
			return false;
		}
		
		// Serialised now so the rob button sends exactly the loot shown in this row.
		String robbedRewardInString = GameServerApi.toJsonString(robbedReward);
		
		// The curve result between the player's and the rival's defense is treated as a fraction
		// and scaled to percent.
		float winPercent = 100f * GameDataUtils.computeCurveValue(
			userData.currentDefense, player.defense, 
			robConfig.robWinRatioWhenBalance, 
			robConfig.robDifferentWinRatio);
		// Each win beyond maxNormalRobs lowers the chance: with 5 wins, a limit of 3 and a step of
		// 10, the chance drops by 20 points.
		if (userData.robsWin > userData.maxNormalRobs) {
			float penalty = robConfig.robDecreaseWinPercentEachNonNormalRob * (userData.robsWin - userData.maxNormalRobs);
			winPercent -= penalty;
		}
		// Clamped to the configured bounds and then rounded, so the label and the roll in
		// RobButtonListener use the same integer.
		int roundedWinPercent = MathUtils.round(MathUtils.clamp(winPercent, 
			robConfig.robMinWinPercent, 
			robConfig.robMaxWinPercent));
		
		final Hero rivalHero = Game.dynamicData.getHero(player.hero);
		if (rivalHero != null) {
			// The rival's icon is loaded into sceneAssets before createSlotTable uses it; an
			// unknown rival hero is passed on as null.
			Game.sharedResources.addPointerToBatch(sceneAssets, rivalHero.icon);
			sceneAssets.waitUntilLoaded();
		}
		
		Label vsLabel = Game.uiController.createLargeLabel(Game.tModel.vs);
		vsLabel.setFontScale(1.2f);

		final Hero myHero = Game.dynamicData.getHero(userData.currentHero);

		Actor mineHeroImage = Game.uiController.createSlotTable(sceneAssets, myHero, null);
		mineHeroImage.setTouchable(Touchable.disabled);
		
		Label playerName = Game.uiController.createNormalLabel(LoginHelper.truncatedNameOrId(
				player.user_name,
				player.user_id, 
				16));
		
		Actor rivalHeroImage = Game.uiController.createSlotTable(sceneAssets, rivalHero, null);
		rivalHeroImage.setTouchable(Touchable.disabled);
		
		Table playerInfoTable = Game.uiController.createTable();
		playerInfoTable.add(Game.uiController.createNormalLabel(Game.tModel.you));
		playerInfoTable.add();
		playerInfoTable.add(playerName).spaceLeft(5);
		playerInfoTable.row().spaceTop(7);
		playerInfoTable.add(mineHeroImage).size(72);
		playerInfoTable.add(vsLabel).spaceLeft(7);
		playerInfoTable.add(rivalHeroImage).size(72).spaceLeft(5);
		
		// Resources for every item in the loot are loaded into sceneAssets before RewardDisplay is
		// built from it.
		Reward totalReward = new Reward(robbedReward);
		PointerGroup pg = new PointerGroup();
		ResourceCollector.addCharacterResources(pg, totalReward);
		Game.sharedResources.addGroupToBatch(sceneAssets, pg);
		sceneAssets.waitUntilLoaded();

		RewardDisplay rewardDisplay = new RewardDisplay(sceneAssets, totalReward, navigator);
		rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Vertical, false);
			
		Table rewardTable = Game.uiController.createTable();
		rewardTable.add(Game.uiController.createNormalLabel(Game.tModel.can_rob));
		rewardTable.row().spaceTop(10);
		rewardTable.add(rewardDisplay);
		
		Label winRatioLabel = Game.uiController.createNormalLabel(
			TextFormat.join(roundedWinPercent, Game.tModel.percent_win));
		TextButton robButton = Game.uiController.createTextButton(Game.tModel.rob);
		
		Table actionTable = Game.uiController.createTable();
		actionTable.add(winRatioLabel);
		actionTable.row().spaceTop(5);
		actionTable.add(robButton).expand().fill();
		
		Table table = Game.uiController.createTable();
		table.setBackground(Game.uiController.createRoundedPatchDrawable());
		table.pad(15);
		table.add(playerInfoTable);
		table.add().spaceLeft(10);
		table.add(rewardTable).expandX().fill();
		table.add().spaceLeft(10);
		table.add(actionTable).expandY().fill().minWidth(120);

		playerListTable.add(table).expandX().fill();
		playerListTable.row().spaceTop(15);


		// The listener receives the rounded percent and the JSON built above, so the roll and the
		// reward sent match what this row displays.
		robButton.addListener(new RobButtonListener(this, robButton, roundedWinPercent, robbedRewardInString, player));
		navigator.addFocusable(robButton);
			
		return true;
	}
	
	/**
	 * bagReader holds robIconTexture because getResources added it; create calls this before any
	 * icon is drawn.
	 */
	private void loadRobIcon() {
		robIcon = new TextureRegionDrawable(
				bagReader.get(Game.services.robIconTexture, 
						TextureRegion.class));
		
	}
	
	/**
	 * Replaces whatever the list holds with one centred, wrapping label 350 wide; it is used for
	 * the wait text and for search errors.
	 */
	private void showMessage(CharSequence playerInfo) {
		playerListTable.clear();
		playerListTable.center();
		Label infoLabel = Game.uiController.createNormalLabel(playerInfo, Align.center, true);
		playerListTable.add(infoLabel).width(350).fill();
	}
	
	/**
	 * Counts a search, fills the list with up to playersEachFindToRob robbable rows, and refunds
	 * the search when no row could be built.
	 */
	private void showPlayers(IslandPlayersHttp players, PriceData searchPrice) {

		// currentSearch selects the next search price in refreshSearchButton, so it is raised
		// before the button is refreshed at the end.
		userData.currentSearch.add(1);
		
		searchButton.setDisabled(false);
		playerListTable.clear();
		playerListTable.top();

		int numOfPlayersToTry = players.list.length;
		int numberOfRobsHasDone = 0;
		if (numOfPlayersToTry > 0) {
			int max = robConfig.playersEachFindToRob;
			// Players whose loot comes out empty are skipped without counting, so the loop walks
			// further down the list to reach the maximum.
			for (int i = 0; i < numOfPlayersToTry && numberOfRobsHasDone < max; i++) {
				if (addPlayerRow(players.list[i])) {
					numberOfRobsHasDone++;
				}
			}
		}
		
		if (numberOfRobsHasDone <= 0) {
			// Cannot find any player to rob
			playerListTable.center();
			Label infoLabel = Game.uiController.createNormalLabel(
				Game.tModel.can_not_find_any_player_to_rob, 
				Align.center, 
				true);
			playerListTable.add(infoLabel).expandX().fill().width(350);
			
			// Return last search fee for the user
			if (searchPrice != null) {
				Toast2.showToast(Game.tModel.return_search_fee);
				CostUtils.add(searchPrice.gold.reveal(), searchPrice.gems.reveal());
			}
			// Undoing the count keeps the next search at the same price as this one.
			userData.currentSearch.subtract(1);
			
			currentPlayerIndex = -1;
		} else {
			currentPlayerIndex = 0;
		}
		
		// Runs on both paths so the button shows the price for the updated search count.
		refreshSearchButton();
	}
	
	/**
	 * Called by RobResultCallback with the server's reward, where null means the rob was lost. It
	 * resets the search count to zero, so the next search uses the first price. It then updates
	 * the win or rob counters and hands the follow-up work to a task.
	 */
	final void onRobFinished(final IslandPlayersHttp.IslandPlayerHttp player, RewardText rewardText) {
		
		final boolean success = rewardText != null;
		final RewardText robbedReward = rewardText;
		currentPlayerIndex++;
		userData.currentSearch.store(0);
		
		if (!success) {
			// A loss uses up one available rob. When that leaves zero or less, the count is stored
			// as 1 if gyro is enabled in config, otherwise 0, so this path never leaves it
			// negative.
			if (userData.availableRobs.subtractAndGet(1) <= 0) {
				userData.availableRobs.store(GameConfig.isGyroEnabled ? 1 : 0);
			}
		} else {
			// robsWin feeds the penalty in addPlayerRow, so each win lowers the chance shown on
			// later rows.
			userData.robsWin++;
		}
		
		final Hero myHero = Game.dynamicData.getHero(userData.currentHero);
		final Hero rivalHero = Game.dynamicData.getHero(player.hero);
		
		ExecutorTask robTask;
		
		// A win builds its task on Game.core, and that task grants the loot, adds its gems to the
		// profile total, saves and shows the reward dialog; a loss builds a task on this scene's
		// taskRunner that only refreshes the button.
		if (success) {
			robTask = new ExecutorTask(Game.core, 0.1f) {
				@Override
				protected void execute() {
					if (success) {
						Reward reward = new Reward(robbedReward);
						RewardUtils.grantRewards(reward, "ifrrob");
						
						Game.profile.receivedGemsIfrRob += reward.gems.reveal();
						Game.profileStore.save();
						Game.sceneManager.pushScene(new RewardDialogScene(Game.tModel.reward, "", reward, false));
					}
					refreshSearchButton();
				}
			};
		} else {
			robTask = new ExecutorTask(taskRunner) {
				@Override
				protected void execute() {
					refreshSearchButton();
				}
			};
		}
		
		// When both heroes are known, RobbingAnimateScene receives the task and the outcome;
		// otherwise the task is scheduled at once.
		if (myHero != null && rivalHero != null) {
			Game.sceneManager.pushScene(new RobbingAnimateScene(myHero, rivalHero, success, robTask));
		} else {
			robTask.schedule();
		}
		
		if (success) {
			AnalyticsLogger.logIfrRobWin();
		} else {
			AnalyticsLogger.logIfrRobLose();
		}
	}
	
	/**
	 * Picks a random count from 0 to numberToSample, capped at the list size, then fills that many
	 * slots. The first entries go in order, and each later entry replaces a random slot on a coin
	 * flip. With 5 ids and a count of 2, the slots start as ids 0 and 1, and ids 2 to 4 may each
	 * replace one of them. A null list or a count of 0 gives null.
	 */
	private String[] sampleRewardIds(String[] rewardIds, int numberToSample) {
		if (rewardIds == null) {
			return null;
		}
		
		int total = Math.min(rewardIds.length, random.nextInt(numberToSample + 1));

		if (total <= 0) {
			return null;
		}
		
		String[] sampledIds = new String[total];

		for (int i = 0, n = rewardIds.length; i < n; i++) {
			if (i < total) {
				sampledIds[i] = rewardIds[i];
			} else {
				if (random.nextBoolean()) {
					sampledIds[random.nextInt(total)] = rewardIds[i];
				}
			}

		}
		
		return sampledIds;
	}
	
	
	/**
	 * With robs left, currentSearch picks the price, clamped to the last entry, so after 4
	 * searches on a 3-price list the third price repeats. The price is stored as the button's user
	 * object for the search listener. With no robs left, the button shows zero values and is
	 * disabled.
	 */
	private void refreshSearchButton() {
		// Configure the search button
		if (userData.availableRobs.reveal() > 0) {
			int index = userData.currentSearch.reveal();
			PriceData searchPrice = islandConfig.pricesToFindPlayersToRob[MathUtils.clamp(
					index, 
					0, 
					islandConfig.pricesToFindPlayersToRob.length - 1)];

			searchButton.setDisabled(false);
			searchButton.setFirstValue(searchPrice.gold.reveal());
			searchButton.setSecondValue(searchPrice.gems.reveal());
			searchButton.setUserObject(searchPrice);
		} else {
			searchButton.setSecondValue(0);
			searchButton.setFirstValue(0);
			searchButton.setText(Game.tModel.no_more_challenge);
			searchButton.setDisabled(true);
		}
		
		// Refresh the icons
		refreshChallengeIcons(userData.availableRobs.reveal());
	}
	
	/**
	 * Draws one 45-unit rob icon per remaining rob, or the no-more-challenge label when none
	 * remain.
	 */
	private void refreshChallengeIcons(int number) {
		challengeIconsTable.clear();
		if (number > 0) {
			for (int i = 0; i < number; i++) {
				// Add a new icon
				Image icon = new Image(robIcon);
				challengeIconsTable.add(icon).size(45).spaceLeft(5);
			}
		} else {
			// Add 'No more challenge'
			Label label = Game.uiController.createNormalLabel(Game.tModel.no_more_challenge);
			challengeIconsTable.add(label);
		}
	}
	
	// ------------------------------------------------------------------------
	@Override
	public float getLoadProgress(boolean isFirstUsage) {
		// Only the first call builds sceneAssets, from the island icon and the current hero's
		// icon; later calls just advance loading and report progress.
		if (isFirstUsage) {
			PointerGroup pg = new PointerGroup();
			pg.addPointer(island.icon);
			
			// If reading the current hero's icon throws a NullPointerException, it is printed and
			// loading goes on with the island icon alone.
			try {
				pg.addPointer(Game.dynamicData.getHero(userData.currentHero).icon);
			} catch (NullPointerException e) {
				System.out.println("talvovex IfrRobScene ============================== " + e.toString());
			}
			
			sceneAssets = Game.sharedResources.batchOf(pg);
		}
		
		sceneAssets.update();

		return sceneAssets.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// The panel and rob-icon textures are added to the base scene's resources so create and
		// loadRobIcon can read both from bagReader.
		ResourceBag baseAssets = super.getResources();
		PointerGroup pg = new PointerGroup();
		pg.addPointer(Game.services.panelTexture);
		pg.addPointer(Game.services.robIconTexture);
		baseAssets = Game.resources.addGroupToBatch(baseAssets, pg);
		return baseAssets;
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Advancing taskRunner here is what runs the search and rob callbacks and the lose-path
		// task.
		taskRunner.update(delta);
	}

	@Override
	public void create() {
		super.create();
		
		table.moveBy(0, -25);
		
		// Must run before refreshSearchButton at the end, whose icon rebuild draws robIcon.
		loadRobIcon();
		
		Label headLabel = Game.uiController.createNormalLabel(
				TextFormat.join(Game.tModel.rob_players_on, island.name), 
				Align.center, 
				true);
		
		challengeIconsTable = Game.uiController.createTable();
		
		playerListTable = Game.uiController.createTable();
		// The list scrolls inside a nine-patch panel whose 15-unit borders match the padding set
		// below.
		AutoScrollPane playerListScrollPane = Game.uiController.createFadeScrollPane(true, playerListTable);
		Container<AutoScrollPane> playerListContainer = new Container<AutoScrollPane>(playerListScrollPane);
		playerListContainer.fill();
		playerListContainer.setBackground(
				new NinePatchDrawable(
						new NinePatch(
								bagReader.get(Game.services.panelTexture, TextureRegion.class), 
								15, 15, 15, 15)));

		playerListContainer.pad(10, 15, 10, 15);
		
		// The gold and gem values on this button are set by refreshSearchButton.
		searchButton = new ValueButton(Game.tModel.search, null);
		
		table.add(headLabel).fillX();
		table.row().spaceTop(10);
		table.add(challengeIconsTable).expandX().fill();
		table.row().spaceTop(5);
		table.add(playerListContainer).expand().fill();
		table.row().spaceTop(10);
		table.add(searchButton).minWidth(200);

		searchButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A profile flagged by isHackedProfile gets a banned message, and the search stops
				// here with nothing sent.
				if (GameCommonUtil.isHackedProfile()) {
					Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
					return;
				}
				
				// The button stays disabled until a result, an error or an unaffordable price
				// re-enables it.
				searchButton.setDisabled(true);
				showMessage(Game.tModel.please_wait_dot);
				
				// The price that the last refreshSearchButton call stored on the button.
				final PriceData searchPrice = (PriceData) searchButton.getUserObject();
				
				// If we have prefetched data, we just display it right away, and that's it
				if (pendingPlayers != null) {
					// When the price is still unaffordable, the list keeps the wait message and
					// the prefetched data stays for the next press.
					if (CostUtils.canAffordPrice(searchPrice)) {
						showPlayers(pendingPlayers, searchPrice);
						pendingPlayers = null;
					} else {
						searchButton.setDisabled(false);
					}
					return;
				}
			
				// The request passes the island number, playersEachFindToRob and the current farm
				// duration; the callback runs later through taskRunner.
				GameServerApi.findPlayersToRob(
					island.islandNumber, 
					robConfig.playersEachFindToRob, 
					userData.currentFarmDuration,
					new HttpCallback(taskRunner) {
					
					@Override
					protected void execute() {
						if (success && responseCode == 200) {
							IslandPlayersHttp playerData = null;
							try {
								playerData = GameServerApi.parseJson(IslandPlayersHttp.class, body);
								// A non-zero errorcode shows a toast with that code and then falls
								// through to the generic failure message below.
								if (playerData.errorcode != 0) {
									Toast2.showToast(
										Game.tModel.can_not_search_players_to_rob_error_code_tmp(
												playerData.errorcode));
									playerData = null;
								}
							} catch (Exception e) {
								AppLog.errorWithThrowable("error parsing players to rob", e);
								Toast2.showToast(Game.tModel.can_not_search_players_to_rob);
							}
							
							if (playerData != null) {
								// Affordability is checked again when the reply arrives; if it
								// fails, the list is kept in pendingPlayers instead of being
								// dropped.
								if (CostUtils.canAffordPrice(searchPrice)) {
									showPlayers(playerData, searchPrice);
								} else {
									pendingPlayers = playerData;
									searchButton.setDisabled(false);
								}
							} else {
								showMessage(Game.tModel.can_not_search_players_to_rob);
								searchButton.setDisabled(false);
							}
						} else {
							// Reached when the request failed or returned a status other than 200.
							showMessage(Game.tModel.can_not_connect_to_server);
							searchButton.setDisabled(false);
						}
					}
				});
			}
		});
		
		navigator.addFocusable(searchButton);
		navigator.focusActor(searchButton);

		// Shows the first price and the rob icons from userData before any search.
		refreshSearchButton();
	}

	@Override
	public void dispose() {
		super.dispose();
		// sceneAssets is created only in getLoadProgress, so this relies on loading having run.
		sceneAssets.dispose();
		taskRunner.dispose();
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.hideElements();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("IFR_ROB_SCENE");
	}

	@Override
	public boolean handleBack() {
		// Back always closes the popup directly and reports the key as handled.
		currentPlayerIndex = 1;
		close();
		return true;
	}

}
