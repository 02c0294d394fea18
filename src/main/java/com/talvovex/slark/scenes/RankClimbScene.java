/*
 * Shows the outcome of a house attack and, when battle.finished is true, asks the server to swap
 * houses and pays rank rewards. create builds the rank label and reward table first, then calls
 * requestSwapHouses. Its callbacks fill those widgets through applyNewRank and populateRewards or
 * report through showRankFailure. Each path that ends the exchange sets resultReady, and only then
 * does the back key or continue button move to CityMapScene. Otherwise the server is told of a
 * loss, and a plain layout with only a continue button is built.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwOtherData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.http.model.SwapHousesPlaceResultHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.StringResponseHttp;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class RankClimbScene extends TablePopupScene {
	
	// =========================================================================
    // Fields
    // =========================================================================	

	private ArrayList<CommonEntry> rewardUnits;
    /**
     * Filled with the new place after a successful swap and left empty otherwise.
     */
    private Label rankLabel;
	/**
	 * Starts with a placeholder and is rebuilt by populateRewards once rewards are known.
	 */
	private Table rewardTable;
	/**
	 * Created by the synced getLoadProgress call and disposed with the scene.
	 */
	private ResourceBag assets;	
	
    private final NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent;
    private final BattleContext battle;
    private final AttackDefend playerData;
	private final NwOtherData otherData;
	
	/**
	 * Gates leaving: it is false until the swap request resolves or the plain layout is built.
	 */
	private boolean resultReady;
    
    // =========================================================================
    // Constructors
    // =========================================================================
    
    public RankClimbScene (NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent, BattleContext battle) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);

        this.opponent = opponent;
        this.battle = battle;
        
        playerData = Game.dynamicData.attackDefend;
        otherData = Game.profile.nwOtherData;
		resultReady = false;
		rewardUnits = new ArrayList<>();
    }

    // =========================================================================
    // Methods
    // =========================================================================
    
    private void buildLayoutWithoutRank() {
        
    	// No win-screen image is loaded for an unfinished battle, so the table gets no background.
    	table.setBackground((Drawable) null);
    	
        Table right = Game.uiController.createTable();
        // An empty 350-high cell pushes the button group toward the bottom.
        right.add().height(350);
        right.row();
        
        DefaultsTable group = new DefaultsTable();
        group.setDefaultSpace(40.0f);

        Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// handleBack() is what leaves the scene: it switches to CityMapScene only once
				// resultReady is true.
				RankClimbScene.this.handleBack(); // preparing leaving
			}
		});
        navigator.addFocusable(continueButton);
        navigator.focusActor(continueButton);
        
        group.add(continueButton);
        group.pack();

        right.add(group)
                .bottom();

        table.add(right);
        
        // There is no server result to wait for on this path, so leaving is allowed at once.
        resultReady = true;
    }
    
    /**
     * Layers rankLabel and rewardTable in a padded wrapper over the win-screen background, with
     * the continue button below. resultReady stays false here and is set by the server callbacks.
     */
    private void buildLayoutWithRank() {
        
        DefaultsTable group = new DefaultsTable();
        group.setDefaultSpace(40.0f);
        Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				RankClimbScene.this.handleBack(); // preparing leaving
			}
		});
        navigator.addFocusable(continueButton);
        navigator.focusActor(continueButton);
        group.add(continueButton);
        group.pack();

        Table content;
                
        content = Game.uiController.createTable();
        content.top().padTop(30);
        content.add(rankLabel);
        content.row().spaceTop(25.0f);
        content.add(rewardTable);
        
        Table wrapper = Game.uiController.createTable();
        wrapper.setFillParent(true);
        wrapper.add(content).fill().expand().padLeft(130).padTop(195).padRight(130);
        wrapper.row().spaceTop(5.0f);
        wrapper.add(group).padBottom(65);
        
        table.addActor(wrapper);
    }
    
    /**
     * Send request to the gameserver to swap houses
     */
    private void requestSwapHouses() {
    	// The battle's rage is sent as a whole number with the swap request.
    	int rage = (int)battle.rage.reveal();
        if (battle.finished) {
			GameServerApi.swapHousesPlace(new StringResponseHttp(Game.core) {

				@Override
				protected void onSuccess(String text) {
					try {
						SwapHousesPlaceResultHttp result = GameServerApi.parseJson(SwapHousesPlaceResultHttp.class, text);
						// errorcode 0 applies the new place, and 1 is a plain refusal; any other
						// code is toasted and then treated as a refusal. All three hand the attack
						// chance back.
						if (result.errorcode == 0) { // No-error
							applyNewRank(result.attacker_place_after
									, result.attacker_last_highest_place);
						} else if (result.errorcode == 1) {
							showRankFailure(false);
						} else { // Just report
							Toast2.showToast(
									Game.tModel.unknown_return_code(result.errorcode));
							showRankFailure(false);
						}
					} catch (Exception e) {
						// A parse or processing failure counts as errored, so no attack chance is
						// added back.
						AppLog.errorWithThrowable("error processing swap houses place result", e);
						Toast2.showToast(
								Game.tModel.unknow_error_processing_ad_battle_result);
						showRankFailure(true);
					}
				}

				@Override
				protected void onError() {
					Toast2.showToast(
							Game.tModel.can_not_connect_to_server);
					// A connection failure hands the attack chance back.
					showRankFailure(false);
				}

			}, opponent, rage);
		} else {
			// Just say we are a loser
			GameServerApi.nwInformLose(opponent);
		}
    }

    /**
     * Grants each reward through RewardUtils.grantRewards under the "nwbtl" source and sums gold,
     * gems and tickets into labels. All granted items are shown in a grid below those labels.
     * Items that RewardHelper.addUniqueNonRewardedItems passes into rewardUnits are also shown in
     * RewardEffectScene.
     */
    private void populateRewards(ArrayList<Reward> rewards) {
    	ArrayList<CommonEntry> items = new ArrayList<>();

    	int ngold = 0;
		int ndra = 0;
		int nnic = 0;

    	for (int i = 0, n = rewards.size(); i < n; i++) {
    		Reward r = rewards.get(i);
    		
    		// Grant the reward and collect its items
    		ArrayList<CommonEntry> itemsToAdd = RewardUtils.grantRewards(r, "nwbtl");

			ngold += r.gold.reveal();
			ndra += r.gems.reveal();
			nnic += r.tickets.reveal();

			items.addAll(itemsToAdd);    		
    		RewardHelper.addUniqueNonRewardedItems(this.rewardUnits, itemsToAdd);
    	}
    	
    	// Removes the ". . ." placeholder.
    	rewardTable.clear();
    	
    	// Reward points
    	int columns = 0;
    	if (ngold > 0) {
    		columns++;
    		rewardTable.add(Game.uiController.createGoldLabel(ngold));
    	}
    	
    	if (ndra > 0) {
    		columns++;
    		rewardTable.add(Game.uiController.createDiamondLabel(ndra))
             	.spaceLeft(20);
    	}

		if (nnic > 0) {
			columns++;
			rewardTable.add(Game.uiController.createTicketLabel(nnic))
					.spaceLeft(20);
		}

    	// The grid spans one column per currency label shown, with a minimum of one; gold and
    	// tickets give 2, and no currency gives 1.
    	columns = Math.max(1, columns);
    	
    	UnitGrid<CommonEntry> itemGrid;
    	itemGrid = new UnitGrid<CommonEntry>(false, navigator);
    	itemGrid.setItems(assets, items, Toast2.createDefaultDetailListener());
    	
    	rewardTable.row().spaceTop(20.0f);
    	rewardTable.add(itemGrid).colspan(columns);

		// Pushes the effect popup only when something was collected.
		if (rewardUnits.size() > 0) {
			Game.sceneManager.pushScene(new RewardEffectScene(rewardUnits));
		}
    }

    /**
     * Update profile with newPlace
     * @param newPlace
     */
    private void applyNewRank(int newPlace, int bestPlaceSinceLastFreeReward) {
	    ArrayList<String> effectList = new ArrayList<String>();
	    // Paid as a house attack's win pays, from the best place stored before this one.
	    populateRewards(PvBattleResultScene.rankRewards(playerData, otherData.highestPlace.reveal(), newPlace, bestPlaceSinceLastFreeReward));
		
	    if (otherData.highestPlace.reveal() > 0) {
	    	otherData.highestPlace.store(Math.min(otherData.highestPlace.reveal(), newPlace));
	    } else {
	    	otherData.highestPlace.store(newPlace);
	    }
		
    	// Always show success
    	rankLabel.setText(TextFormat.joinShared(Game.tModel.new_rank_colon_space, newPlace));
    	
    	// Then save the profile
    	Game.profileStore.save();
    	resultReady = true;
    }

    /**
     * Shows the failure message; gives the attack chance back unless processing failed
     */
    private void showRankFailure(boolean errored) {
    	if (!errored) {
    		otherData.attackChances.add(1);
    	}
    	Toast2.showMessage(Game.tModel.can_not_climb_rank
    			, (errored ? Game.tModel.error_processing_server
    					: Game.tModel.ranking_sorry) + Game.tModel.your_rank_remain
    			, 0.25f);
		resultReady = true;
    }
    
    /**
     * Scenes below are dimmed only for a finished battle.
     */
    @Override
    public boolean dimsScenesBelow () {
        return battle.finished;
    }
    
	/**
	 * A synced call creates an empty batch, and later calls only advance it, so a synced call must
	 * come first or assets is null.
	 */
	@Override
	public float getLoadProgress(boolean sync) {
		if (sync) {
			PointerGroup assetTree = new PointerGroup();
			assets = Game.sharedResources.batchOf(assetTree);
		}

		assets.update();

		return assets.getProgress();
	}
	
	/**
	 * The win-screen image is loaded only for a finished battle, matching its use as the table
	 * background in create.
	 */
	@Override
	public ResourceBag getResources() {
		ResourceBag commonResources = super.getResources();

		PointerGroup assetTree = new PointerGroup();

		if (battle.finished) {
			assetTree.addPointer(Game.services.campaignWinScreen);
		}

		return Game.resources.addGroupToBatch(commonResources, assetTree);
	}
    
    @Override
    public void create () {
        super.create();

        rankLabel = Game.uiController.createLargeLabel(null);
        
    	rewardTable = Game.uiController.createTable();
    	rewardTable.add(Game.uiController.createNormalLabel(". . ."));
    	
    	// Called after rankLabel and rewardTable exist, because its callbacks write to them.
    	requestSwapHouses();
    	
        if (battle.finished)
        	table.setBackground(new TextureRegionDrawable(bagReader.get(Game.services.campaignWinScreen, TextureRegion.class)));

        if (battle.finished) {
        	buildLayoutWithRank();
        } else {
        	buildLayoutWithoutRank();
        }
    }

    @Override
    public void dispose () {
        super.dispose();
		assets.dispose();
    }
    
    @Override
    public void onFocusGained () {
    	super.onFocusGained();

    	// Finished battles set a custom left-panel row layout; others restore the default.
    	if (battle.finished) {
			Game.hudView.leftPanel
					.setRowState(false, true, true,
							false, false, false,
							false, false, 0.0f,
							false, false, false);
		} else {
			Game.hudView.leftPanel.showDefault();		
		}
		
		// Music, ad reloading and the screen log are redone each time focus returns.
		Game.audio.resumeMusic();
    	AdHelper.reloadAds();
		AnalyticsLogger.logScreen("PV_BATTLE_COMPLETED_SCENE");
    }
    
    @Override
    public boolean handleBack () {
		if (resultReady)
			Game.sceneManager
					.gotoScene(new CityMapScene());
        // The back key always counts as handled; only a ready result switches to CityMapScene.
        return true;
    }
}
