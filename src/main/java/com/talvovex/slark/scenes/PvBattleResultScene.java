package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;
import com.talvovex.slark.http.model.SwapHousesPlaceResultHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

/**
 * Popup shown after attacking a house in a region. It reports the result to the server, grants
 * rank and win rewards, then returns to HousesPlaceScene2 once leaving is allowed.
 */
public class PvBattleResultScene extends TablePopupScene {
	
	// //////////////////////////////
	// Game data
	// //////////////////////////////
	
	// Input data
	private final AdRegion region;
	private final GaHousesToAttackHttp.GaHouseToAttackHttp houseToAttack;
	private final BattleContext battle;
	private final AttackDefend attackDefend;
	private final AdHouseUserData userData;
	
	// //////////////////////////////
	// Resources
	// //////////////////////////////
	
	private ResourceBag loadedResources;
	
	// //////////////////////////////
	// Ui
	// //////////////////////////////
	
	private Label rankLabel;
	private Table rewardTable;
	
	// //////////////////////////////
	// Collected data
	// //////////////////////////////
	
	private ArrayList<CommonEntry> collected;
	
	// //////////////////////////////
	// Logic data
	// //////////////////////////////
	
	private boolean canLeave;

	// //////////////////////////////
	// Constructor
	// //////////////////////////////

	public PvBattleResultScene(AdRegion region, GaHousesToAttackHttp.GaHouseToAttackHttp houseToAttack,
			BattleContext battle) {
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f,
				false);
		this.region = region;
		this.houseToAttack = houseToAttack;
		this.battle = battle;
		this.attackDefend = Game.dynamicData.grandArena;
		this.userData = Game.profile.getGaHouseUserData(region.id);

		// Stays false until the server reply is handled, or until the continue-only layout is
		// built. Until then, handleBack ignores requests to leave.
		this.canLeave = false;
		this.collected = new ArrayList<CommonEntry>();
	}

	// //////////////////////////////
	// UI
	// //////////////////////////////

	private void buildContinueOnly() {
		// Remove all background
		table.setBackground((Drawable) null);
		// Create main table
		Table mainTable = Game.uiController.createTable();
		mainTable.add().height(350);
		mainTable.row();
		
		// Create inner button table
		DefaultsTable buttonTable = new DefaultsTable();
		buttonTable.setDefaultSpace(40);
		
		// Construct list of button
		
		// Continue
		Actor continueButton = Game.uiController.createTextButton(
				Game.tModel.continue_);
		continueButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Continue goes through handleBack so it obeys the same canLeave gate as other ways
				// of leaving.
				PvBattleResultScene.this.handleBack();
			}
		});
		
		navigator.addFocusable(continueButton);
		navigator.focusActor(continueButton);
		
		// End of button list

		// Add button to buttonTable
		buttonTable.add(continueButton);

		// Pack button
		buttonTable.pack();

		// Construct main layout
		mainTable.add(buttonTable).bottom();

		// Add main layout to table
		table.add(mainTable);
		
		// Finish
		this.canLeave = true;
	}

	private void buildRewardLayout() {
		
		// Create inner button table
		DefaultsTable buttonTable = new DefaultsTable();
		buttonTable.setDefaultSpace(40);

		// Construct list of button
		
		// Rewards
		Actor rewardsButton = Game.uiController.createTextButton(
				Game.tModel.rewards_info);
		rewardsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Game.sceneManager.pushScene(new RegionAttackRewardScene());
			}
		});
		
		// continue button
		Actor continueButton = Game.uiController.createTextButton(
				Game.tModel.continue_);
		continueButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				PvBattleResultScene.this.handleBack();
			}
		});
		
		navigator.addFocusable(rewardsButton);
		navigator.addFocusable(continueButton);
		navigator.focusActor(continueButton);
		
		// End of button list

		// Add button to buttonTable
		buttonTable.add(rewardsButton);
		buttonTable.add(continueButton);

		// Pack button
		buttonTable.pack();

		// Construct reward table
		Table rewardLayout = Game.uiController.createTable();
		rewardLayout.top().padTop(30);
		rewardLayout.add(rankLabel);
		rewardLayout.row().spaceTop(25);
		rewardLayout.add(rewardTable);

		// Construct main layout
		Table mainTable = Game.uiController.createTable();
		mainTable.setFillParent(true);
		mainTable.add(rewardLayout).fill().expand()
			.padLeft(130).padTop(195).padRight(130);
		mainTable.row().spaceTop(5);
		mainTable.add(buttonTable).padBottom(65);
		
		// Add main layout to table
		table.addActor(mainTable);
	}
	
	// //////////////////////////////
	// Logic
	// //////////////////////////////

	private void sendPlaceRequest() {
		// The cast drops any fractional part, so 12.7 is sent as 12.
		int atkRage = (int) battle.rage.reveal();
		// Only a finished battle asks the server for a place swap and waits for an answer.
		// Otherwise the loss is reported with no reply handling.
		if (battle.finished) {
			GameServerApi.swapGaHousesPlace(
					region.id, 
					houseToAttack.user_id, atkRage, 
					new HttpCallback(Game.core) {

				@Override
				protected void execute() {
					// A failed request or a non-200 response is treated as a plain failure, so the
					// attack chance is given back.
					if (success && responseCode == 200) {
						SwapHousesPlaceResultHttp respond = null;
						try {
							respond = GameServerApi.parseJson(
									SwapHousesPlaceResultHttp.class, body);
							
							// Errorcode 0 applies the new rank. Errorcode 1 or any other code is a
							// failure with the chance given back. A parse error counts as an error
							// and gives nothing back.
							if (respond.errorcode == 0) {
								applyNewRank(respond.attacker_place_after, respond.attacker_last_highest_place);
							} else if (respond.errorcode == 1) {
								showFailure(false);
							} else {
								Toast2.showToast(
										Game.tModel.unknown_return_code(
												respond.errorcode));
								showFailure(false);
							}
						} catch (Exception e) {
							AppLog.errorWithThrowable(
									"error processing swap houses place result", e);
							Toast2.showToast(
									Game.tModel.unknow_error_processing_ad_battle_result);
							showFailure(true);
						}
					} else {
						Toast2.showToast(
								Game.tModel.can_not_connect_to_server);
						showFailure(false);
					}
				}
			});
		} else {
			GameServerApi.reportLoseGaHouse(
					region.id, 
					houseToAttack.user_id, atkRage);
		}
	}
	
	/**
	 * Grants every reward in turn and sums gold, gems and tickets across all of them. Items from
	 * all rewards share one grid. An empty list still clears the table and adds an empty grid.
	 */
	private void showRewards(ArrayList<Reward> rewards) {
		// Construct item list
		ArrayList<CommonEntry> items = new ArrayList<CommonEntry>();
		int gainedGold = 0;
		int gainedGem = 0;
		int gainedTicket = 0;
		for (Reward reward : rewards) {

			// Grant reward
			ArrayList<CommonEntry> someItems = RewardUtils.grantRewards(reward,
					"gabattle");

			// Gather data
			gainedGold += reward.gold.reveal();
			gainedGem += reward.gems.reveal();
			gainedTicket += reward.tickets.reveal();

			items.addAll(someItems);

			// Gather collected items
			RewardHelper.addUniqueNonRewardedItems(collected, someItems);
		}

		rewardTable.clear();
		int idx = 0;
		if (gainedGold > 0) {
			rewardTable.add(Game.uiController
					.createGoldLabel(gainedGold));
			++idx;
		}
		if (gainedGem > 0) {
			rewardTable.add(Game.uiController
					.createDiamondLabel(gainedGem)).spaceLeft(20);
			++idx;
		}
		if (gainedTicket > 0) {
			rewardTable.add(Game.uiController
					.createTicketLabel(gainedTicket)).spaceLeft(20);
			++idx;
		}

		// Construct reward into table
		idx = Math.max(1, idx);
		UnitGrid rewardGrid = new UnitGrid(false, navigator);
		rewardGrid.setItems(loadedResources, items, Toast2.createDefaultDetailListener());
		rewardTable.row().spaceTop(20);
		rewardTable.add(rewardGrid).colspan(idx);
		
		// If collect at least one item, show pop up

		if (collected.size() > 0) {
			Game.sceneManager.pushScene(new RewardEffectScene(collected));
		}
	}
	
	/**
	 * Places count down: lower is better. Each first-reach entry pays for places between the
	 * previous best and placeAfter. For example, last range [11,20], never ranked, placeAfter 15:
	 * start at 21, then places 20 down to 15 each pay once, giving 6 rewards. highestPlace is the
	 * best place stored before this win; the attack win reward comes last. A nation war's win
	 * (RankClimbScene) pays by the same rule.
	 */
	static ArrayList<Reward> rankRewards(AttackDefend attackDefend, int highestPlace, int placeAfter, int lastHighestPlace) {
		// Construct reward items
		ArrayList<Reward> rewards = new ArrayList<Reward>();
		RankReward[] rewardFirsrReachPlaces = attackDefend.rewardFirstReachPlaces;
		RankReward lastRankReward = rewardFirsrReachPlaces[rewardFirsrReachPlaces.length - 1];
		// A non-positive value means never ranked. Counting then starts just past the last reward
		// range, or just past placeAfter if that is lower.
		if (lastHighestPlace <= 0) {
			int edge = (lastRankReward.rankRange.length >= 2) ? lastRankReward.rankRange[1] : lastRankReward.rankRange[0];
			edge = Math.max(edge, placeAfter);
			lastHighestPlace = edge + 1; // Notice that, edge can not be less than placeAfter,
							// so if lastHighestPlace <= 0 then last place of reward always reach
		} else {
			// If the old best lay beyond the last range and the new place is inside it, counting
			// starts at the range edge. Places beyond the table pay nothing.
			if ((lastRankReward.rankRange.length >= 2)
					&& (lastHighestPlace > lastRankReward.rankRange[1])
					&& (placeAfter <= lastRankReward.rankRange[1])) {
				// Mean we break the edge
				lastHighestPlace = lastRankReward.rankRange[1] + 1;
			}
		}
		// Rank rewards are paid only when the new place beats the effective previous best.
		// Otherwise only the attack win reward is added.
		if (placeAfter < lastHighestPlace) {

			int place = lastHighestPlace - 1;
			for (int i = rewardFirsrReachPlaces.length - 1; i >= 0; --i) {
				RankReward rankReward = rewardFirsrReachPlaces[i];
				// A single-place entry pays at most once, and only if no highest place was stored
				// before or the stored one was worse than that place.
				if ((rankReward.rankRange.length == 1)
						&& (rankReward.rankRange[0] <= place)
						&& (rankReward.rankRange[0] >= placeAfter)) {
					// Single place
					if (highestPlace <= 0 || highestPlace > rankReward.rankRange[0]) {
						// Grant reward
						rewards.add(rankReward.reward);
					}

					place = rankReward.rankRange[0];
					--place;
				} else if ((rankReward.rankRange.length >= 2)
						&& (rankReward.rankRange[0] <= place)
						&& (rankReward.rankRange[1] >= place)) {
					// We in the range
					for (int j = place; j >= rankReward.rankRange[0]; --j) {
						// One reward per place from the current place down to placeAfter,
						// inclusive.
						if (j < placeAfter) {
							break;
						}
						// Grant reward
						rewards.add(rankReward.reward);
					}

					place = rankReward.rankRange[0];
					--place;
				}

				// Stop once counting has passed the new place.
				if (place < placeAfter) {
					break;
				}
			}
		}
		// Always added after any rank rewards.
		rewards.add(attackDefend.attackWinReward);
		return rewards;
	}

	private void applyNewRank(int placeAfter, int lastHighestPlace) {
		ArrayList<Reward> rewards = rankRewards(attackDefend, userData.highestPlace.reveal(), placeAfter, lastHighestPlace);
		// Update player's highest rank
		if (userData.highestPlace.reveal() > 0)
			userData.highestPlace.store(Math.min(userData.highestPlace.reveal(), placeAfter));
		else
			userData.highestPlace.store(placeAfter);
		
		// Show reward
		showRewards(rewards);
		
		rankLabel.setText(TextFormat.join(
				Game.tModel.new_rank_colon_space, placeAfter));
		
		// Save profile
		Game.profileStore.save();

		// Finish
		this.canLeave = true;
	}
	
	/**
	 * The attack win reward is granted even though the rank does not change.
	 */
	private void showFailure(boolean hasError) {
		ArrayList<Reward> rewards = new ArrayList<Reward>();
		rewards.add(attackDefend.attackWinReward);
		showRewards(rewards);

		// Update attack chances unless an error occurred
		if (!hasError) {
			// The hash is checked before adding and remade after, around the refund of one attack
			// chance.
			userData.checkHashAttackChances();
			userData.attackChances.add(1);
			userData.makeHashAttackChances();
		}

		// Finish
		Toast2.showMessage(Game.tModel.can_not_climb_rank, (hasError ? Game.tModel.error_processing_server
				: Game.tModel.ranking_sorry)
				+ Game.tModel.your_rank_remain, 0.25f);
		this.canLeave = true;
	}
	
	// //////////////////////////////
	// Overriden
	// //////////////////////////////

	@Override
	public boolean dimsScenesBelow() {
		// Persistent only for a finished battle.
		return battle.finished;
	}
	
	// //////////////////////////////
	// LoadableScene interface
	// //////////////////////////////

	@Override
	public float getLoadProgress(boolean requestResources) {
		if (requestResources) {
			PointerGroup myPointers = new PointerGroup();
			// Nothing is requested, but the bag must exist so that update() and dispose() work.
			loadedResources = Game.sharedResources.batchOf(myPointers);
		}
		
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag parentRes = super.getResources();
		PointerGroup myPointers = new PointerGroup();
		// Matches create(): the background is loaded only when it is going to be drawn.
		if (battle.finished) {
			myPointers.addPointer(Game.services.pvBattleResultBackground);
		}
		return Game.resources.addGroupToBatch(parentRes, myPointers);
	}

	// //////////////////////////////
	// Initiate
	// //////////////////////////////
	
	@Override
	public void create() {
		super.create();
		
		// Build reward label
		rankLabel = Game.uiController.createLargeLabel(null);
		// These are created before the request is sent because the response handler fills them.
		this.rewardTable = Game.uiController.createTable();
		rewardTable.add(Game.uiController.createNormalLabel(
				Game.tModel.please_wait_dot));
		
		// Send request to server
		sendPlaceRequest();
		
		if (battle.finished) {
			this.table.setBackground(new TextureRegionDrawable(
					bagReader.get(Game.services.pvBattleResultBackground, TextureRegion.class)));
		}
		
		if (battle.finished) {
			buildRewardLayout();
		} else {
			buildContinueOnly();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		if (battle.finished) {
			Game.hudView.leftPanel.setRowState(false, true, true, true, false, false, false, true, 0f, false, false, false);
		} else {
			Game.hudView.leftPanel.showDefault();
		}
		Game.audio.resumeMusic();
		AdHelper.reloadAds();
		// Log
		AnalyticsLogger.logScreen("PV_BATTLE_COMPLETED_SCENE");		
	}

	// //////////////////////////////
	// Touch handling
	// //////////////////////////////
	
	@Override
	public boolean handleBack() {
		// Always returns true, so the input is consumed even when leaving is not yet allowed.
		if (canLeave) {
			Game.sceneManager.gotoScene(new HousesPlaceScene2(region));
		}
		
		return true;
	}

}
