/*
 * Popup shown after an attack on another player's house: it reports the result to the game server
 * and shows the new rank and the rewards that follow. create() builds a waiting list and sends the
 * request. For a finished battle, the server reply goes to applyRankResult or showFailure, and
 * both fill listTable through showRewards and set resultReady. An unfinished battle only reports
 * the loss and shows a Continue button. resultReady gates handleBack, which both Continue buttons
 * and the back key use to go to HousesPlaceScene.
 */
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
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHousesToAttackHttp.PvHouseToAttackHttp;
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

public class ArenaHouseScene extends TablePopupScene {

	/**
	 * Created on the first getLoadProgress(true) call, handed to the unit grid for item icons, and
	 * released in dispose().
	 */
	private ResourceBag loadedResources;
	private final AdRegion sourceHouse;
	private final PvHouseToAttackHttp opponentHouse;
	private final BattleContext battle;
	private final AttackDefend housePlacements;
	/**
	 * Per-house profile data for sourceHouse; its highestPlace decides single-place rewards and is
	 * updated after each successful swap.
	 */
	private final AdHouseUserData userData;
	private Label rankLabel;
	private Table listTable;
	/**
	 * Collects, across all rewards granted in showRewards, the entries
	 * RewardHelper.addUniqueNonRewardedItems adds; a non-empty list starts RewardEffectScene.
	 */
	private ArrayList<CommonEntry> attackedHouses;
	/**
	 * Stays false until a result is shown or the Continue layout is built; handleBack ignores
	 * Continue until then.
	 */
	private boolean resultReady;

	public ArenaHouseScene(AdRegion sourceHouse, PvHouseToAttackHttp opponentHouse, BattleContext battle) {
		// The popup covers 80% of the viewport width and 90% of its height.
		super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
		this.sourceHouse = sourceHouse;
		this.opponentHouse = opponentHouse;
		this.battle = battle;
		this.housePlacements = Game.dynamicData.partiesVersus;
		this.userData = Game.profile.getPvHouseUserData2024(sourceHouse.id);
		this.resultReady = false;
		this.attackedHouses = new ArrayList<CommonEntry>();
	}

	private void buildContinueLayout() {
		// Clears any table background, since this layout has no rank or reward list to frame.
		table.setBackground((Drawable) null);

		com.badlogic.gdx.scenes.scene2d.ui.Table rootTable = Game.uiController.createTable();

		// Add top padding
		rootTable.add().height(350);
		rootTable.row();

		// Create a table to hold the buttons with default padding
		com.talvovex.slark.uinew.DefaultsTable buttonTable = new com.talvovex.slark.uinew.DefaultsTable();
		buttonTable.space(40f);

		// Continue button
		Actor continueBtn = Game.uiController.createTextButton(Game.tModel.continue_);
		continueBtn.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
		navigator.addFocusable(continueBtn);
		buttonTable.add(continueBtn);

		buttonTable.pack();
		rootTable.add(buttonTable).bottom();

		table.add(rootTable);
		// No server reply is awaited on this path, so Continue works at once.
		resultReady = true;
	}

	private void buildRewardsLayout() {
		// Create button
		DefaultsTable buttonTable = new DefaultsTable();
		buttonTable.space(40);
		Actor actorInfo = Game.uiController.createTextButton(Game.tModel.rewards_info);
		actorInfo.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Game.sceneManager.pushScene(new RegionAttackRewardScene());
			}
		});
		navigator.addFocusable(actorInfo);
		buttonTable.add(actorInfo);
		Actor actor = Game.uiController.createTextButton(Game.tModel.continue_);
		actor.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
		navigator.addFocusable(actor);
		buttonTable.add(actor);
		buttonTable.pack();
		Table rootTable = Game.uiController.createTable();
		rootTable.top().padTop(30);
		rootTable.add(rankLabel);
		rootTable.row().spaceTop(25);
		rootTable.add(listTable);

		Table outerTable = Game.uiController.createTable();
		// The outer table fills the popup and is added as a child actor rather than a cell, so its
		// paddings are measured from the popup's own edges.
		outerTable.setFillParent(true);
		outerTable.add(rootTable).fill().expand().padLeft(130).padTop(195).padRight(130);
		outerTable.row().spaceTop(5);
		outerTable.add(buttonTable).padBottom(65);
		table.addActor(outerTable);
	}

	private void sendSwapRequest() {
		// The same whole-number rage goes to both the swap request and the loss report.
		final int rage = (int) battle.rage.reveal();
		if (battle.finished) {
			// Only a finished battle asks the server to swap places; its reply decides between
			// applyRankResult and showFailure.
			GameServerApi.swapPvHousesPlace2024(sourceHouse.id, opponentHouse.user_id, rage, new HttpCallback(Game.core) {
				@Override
				protected void execute() {
					if (success && responseCode == 200) {
						try {
							SwapHousesPlaceResultHttp ret = GameServerApi.parseJson(SwapHousesPlaceResultHttp.class, body);
							// errorcode 0 carries the attacker's new place and last best place; 1
							// means the swap was refused; any other code is shown as a toast and
							// then handled like a refusal.
							if (ret.errorcode == 0) {
								applyRankResult(ret.attacker_place_after, ret.attacker_last_highest_place);
							} else if (ret.errorcode == 1) {
								// swap failed
								showFailure(false);
							} else {
								Toast2.showToast(Game.tModel.unknown_return_code(ret.errorcode));
								showFailure(false);
							}
						} catch (Exception ex) {
							AppLog.errorWithThrowable("error processing swap houses place result", ex);
							Toast2.showToast(Game.tModel.unknow_error_processing_ad_battle_result);
							// A reply that cannot be parsed counts as a processing error, so
							// showFailure does not give back the attack chance.
							showFailure(true);
						}
					} else {
						Toast2.showToast(Game.tModel.can_not_connect_to_server);
						showFailure(false);
					}
				}
			});
		} else {
			// An unfinished battle only reports the loss; no reply is handled here.
			GameServerApi.reportPvHouseLoss(sourceHouse.id, opponentHouse.user_id, rage);
		}
		// Runs on both paths right after the request is sent, before any reply arrives.
		Game.SessionState.nwCurrentRound = 0;
		if (Game.profile.playedfirstarena == 0) {
			Game.profile.playedfirstarena = 1;
			Game.sessionApi.user_playedfirstarena();
		}
	}

	private void showRewards(ArrayList<Reward> rewards) {
		// Grants every reward, adds up its gold, gems and tickets, and replaces the waiting text
		// in listTable with one label per non-zero total above a grid of all granted items.
		ArrayList<CommonEntry> items = new ArrayList<CommonEntry>();
		int sumGold = 0;
		int sumGems = 0;
		int sumBuys = 0;
		for (int i = 0, n = rewards.size(); i < n; i++) {
			Reward reward = rewards.get(i);
			ArrayList<CommonEntry> newItems = RewardUtils.grantRewards(reward, "pvbtl");
			sumGold += reward.gold.reveal();
			sumGems += reward.gems.reveal();
			sumBuys += reward.tickets.reveal();
			items.addAll(newItems);
			RewardHelper.addUniqueNonRewardedItems(attackedHouses, newItems);
		}

		listTable.clear();
		int column = 0;
		if (sumGold > 0) {
			listTable.add(Game.uiController.createGoldLabel(sumGold));
			column += 1;
		}
		if (sumGems > 0) {
			listTable.add(Game.uiController.createDiamondLabel(sumGems)).spaceLeft(20);
			column += 1;
		}
		if (sumBuys > 0) {
			listTable.add(Game.uiController.createTicketLabel(sumBuys)).spaceLeft(20);
			column += 1;
		}
		// With no currency labels the grid still needs a span of 1; otherwise it spans every label
		// in the row above, e.g. gold and tickets only gives a span of 2.
		column = Math.max(1, column);
		UnitGrid unitGrid = new UnitGrid<CommonEntry>(false, navigator);
		unitGrid.setItems(loadedResources, items, Toast2.createDefaultDetailListener());
		listTable.row().spaceTop(20);
		listTable.add(unitGrid).colspan(column);
		if (attackedHouses.size() > 0) {
			// Pushed over this popup when any granted entry was picked for the reward effect.
			Game.sceneManager.pushScene(new RewardEffectScene(attackedHouses));
		}
	}

	/**
	 * Gives one reward per place newly reached in rewardFirstReachPlaces by walking tiers from the
	 * last entry to the first, then records the new best place and adds the plain win reward.
	 * rankLast <= 0 means no earlier best place; counting then starts from the last tier's bound
	 * or rankNew, whichever is larger.
	 */
	private void applyRankResult(int rankNew, int rankLast) {
		ArrayList<Reward> rewards = new ArrayList<Reward>();

		int endRank = 0;
		int startRank = 0;
		RankReward[] arr = housePlacements.rewardFirstReachPlaces;
		RankReward rewardLast = arr[arr.length - 1];
		int[] rankRangeLast = rewardLast.rankRange;
		if (rankLast <= 0) {
			if (rankRangeLast.length < 2) {
				endRank = Math.max(rankRangeLast[0], rankNew);
			} else {
				endRank = Math.max(rankRangeLast[1], rankNew);
			}
			startRank = endRank + 1;
		} else {
			startRank = rankLast;
			// In case he wins a little region place
			if (rankRangeLast.length >= 2) {
				// Example with last tier [11,50]: rankLast 80 and rankNew 30 set startRank to 51,
				// so counting starts at 50 rather than 79.
				if (rankLast > rankRangeLast[1] && rankNew <= rankRangeLast[1]) {
					endRank = rankRangeLast[1];
					startRank = rankRangeLast[1] + 1;
				}
			}
		}

		// Have ranked up
		if (rankNew < startRank) {
			// Reward needed
			int count = startRank - 1;
			// count is the next place still to reward. Example: tier [11,50], startRank 51,
			// rankNew 30 adds 21 rewards for places 50 down to 30, then count becomes 10 and the
			// loop stops.
			for (int i = housePlacements.rewardFirstReachPlaces.length - 1; i >= 0; i--) {
				RankReward rankReward = housePlacements.rewardFirstReachPlaces[i];
				int[] rankRange = rankReward.rankRange;
				// A single-place tier is rewarded only when no recorded best place of this house is as
				// good as that place, but count always moves past that place.
				if (rankRange.length == 1) {
					if (rankRange[0] <= count) {
						// highestPlace is read here before it is updated below, so the best place
						// from before this swap decides.
						if (userData.highestPlace.reveal() <= 0 || userData.highestPlace.reveal() > rankRange[0]) {
							rewards.add(rankReward.reward);
						}
						count = rankReward.rankRange[0] - 1;
					}
				} else if (rankRange.length >= 2) {
					if (rankRange[0] <= count && rankRange[1] >= count) {
						int start = rankRange[0];
						// One reward per place, stopping at the tier's lower bound or at rankNew,
						// whichever comes first.
						for (; count >= start && count >= rankNew; count--) {
							rewards.add(rankReward.reward);
						}
						count = rankReward.rankRange[0] - 1;
					}
				}
				// No more reward needed
				if (count < rankNew) {
					break;
				}
			}
		}

		// Keeps the best, that is the lowest, place; a stored value of 0 or less means none
		// recorded yet.
		if (userData.highestPlace.reveal() > 0) {
			userData.highestPlace.store(Math.min(userData.highestPlace.reveal(), rankNew));
		} else {
			userData.highestPlace.store(rankNew);
		}

		// Added on every successful swap, whether or not the rank improved.
		rewards.add(housePlacements.attackWinReward);
		showRewards(rewards);
		rankLabel.setText(TextFormat.joinShared(Game.tModel.new_rank_colon_space, rankNew));
		// Saved after highestPlace and the granted rewards have changed.
		Game.profileStore.save();
		resultReady = true;
	}

	/**
	 * Runs when the swap does not go through: the win reward is still granted and the rank stays.
	 * low is true only for a reply that could not be processed; otherwise one attack chance is
	 * given back.
	 */
	private void showFailure(boolean low) {
		ArrayList<Reward> rewards = new ArrayList<Reward>();
		rewards.add(housePlacements.attackWinReward);
		showRewards(rewards);
		if (!low) {
			// The attack chance change sits between the check and make calls on the same data;
			// keep that order when changing it.
			userData.checkHashAttackChances();
			userData.attackChances.add(1);
			userData.makeHashAttackChances();
		}
		Toast2.showMessage(Game.tModel.can_not_climb_rank,
				(low ? Game.tModel.error_processing_server : Game.tModel.ranking_sorry)
						+ Game.tModel.your_rank_remain, 0.25f);
		resultReady = true;
	}

	@Override
	public boolean dimsScenesBelow() {
		// Only the result popup of a finished battle dims the scenes under it.
		return battle.finished;
	}

	@Override
	public float getLoadProgress(boolean init) {
		// loadedResources is created on the first call only. Later calls just poll progress, and
		// dispose() releases it.
		if (init) {
			PointerGroup pointerGroup = new PointerGroup();
			loadedResources = Game.sharedResources.batchOf(pointerGroup);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag bag = super.getResources();
		PointerGroup pg = new PointerGroup();
		// The result background is loaded only for a finished battle, the same case in which
		// create() reads it from assets.
		if (battle.finished) {
			pg.addPointer(Game.services.pvBattleResultBackground);
		}
		return Game.resources.addGroupToBatch(bag, pg);
	}

	@Override
	public void create() {
		super.create();
		rankLabel = Game.uiController.createLargeLabel(null);
		listTable = Game.uiController.createTable();
		listTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));
		// Sent before the layout is built; for a finished battle, rankLabel and listTable are
		// filled in later by the reply.
		sendSwapRequest();

		if (battle.finished) {
			table.setBackground(new TextureRegionDrawable(assets.get(Game.services.pvBattleResultBackground, TextureRegion.class)));
		}
		if (battle.finished) {
			buildRewardsLayout();
		} else {
			buildContinueLayout();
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
			Game.hudView.leftPanel.setRowState(false, true, true, true, false, false, true, false, 0f, false, false, false);
		} else {
			Game.hudView.leftPanel.showDefault();
		}
		Game.audio.resumeMusic();
		AdHelper.reloadAds();
	}

	@Override
	public boolean handleBack() {
		// Both Continue buttons call this. Until resultReady is set, pressing Continue does
		// nothing. The back key always counts as handled.
		if (resultReady) {
			Game.sceneManager.gotoScene(new HousesPlaceScene(sourceHouse));
		}
		return true;
	}

}
