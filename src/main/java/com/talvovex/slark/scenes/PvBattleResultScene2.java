/*
 * Shows the result of an attack on another player's house in the versus ranking mode, as a popup.
 * On create it reports the outcome to the server. When the battle is finished it requests a place
 * swap, and the callback grants rewards, updates the stored highest place and fills the rank label
 * and table. Otherwise it calls reportLosePvHouse and shows only a continue button. The
 * resultReady flag keeps handleBack from leaving until a result layout or reply has been handled,
 * and getLoadProgress(true) must run before dispose because it creates sceneResources.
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
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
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

public class PvBattleResultScene2 extends TablePopupScene {

    private final BattleContext battle;
    private final AttackDefend houseSet;
    /**
     * Created in getLoadProgress(true) and disposed in dispose, so dispose needs that call to have
     * happened first.
     */
    private ResourceBag sceneResources;
    private final AdHouseUserData ud;
    private final PvHouseToAttackHttp attackedHouse;
    private final AdRegion pvHouse;
    private Label rankLabel;
    private Table rankTable;
    /**
     * Becomes true once the scene may be left; until then handleBack and both continue buttons do
     * nothing.
     */
    private boolean resultReady;

    /**
     * Gathers granted units across every showRewards call through
     * RewardHelper.addUniqueNonRewardedItems; if it is non-empty, a RewardEffectScene is pushed.
     */
    private ArrayList<CommonEntry> collectedUnits;

    public PvBattleResultScene2(AdRegion pvHouse,
            PvHouseToAttackHttp attackedHouse, BattleContext battle) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
        this.pvHouse = pvHouse;
        this.attackedHouse = attackedHouse;
        this.battle = battle;
        this.houseSet = Game.dynamicData.partiesVersus;
        // Per-house user data whose highestPlace and attackChances this scene reads and changes.
        this.ud = Game.profile.getPvHouseUserData(pvHouse.id);
        this.resultReady = false;
        this.collectedUnits = new ArrayList<CommonEntry>();
    }

    /**
     * Used when the battle is not finished. It clears the background and puts a 350-high spacer
     * above the continue button, and it sets resultReady at once because this branch waits for no
     * server reply.
     */
    private void buildContinueLayout() {
        table.setBackground((Drawable) null);
        
        Table wrapTable = Game.uiController.createTable();
        wrapTable.add().height(350);
        wrapTable.row();
        
        DefaultsTable bottomTable = new DefaultsTable();
        bottomTable.setDefaultSpace(40);
        
        Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
        continueButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // handleBack is called here for its side effect. It leaves for HousePlaceScene only
                // once resultReady is true, and does nothing before that.
                PvBattleResultScene2.this.handleBack();
            }
        });
        navigator.addFocusable(continueButton);
        navigator.focusActor(continueButton);
        bottomTable.add(continueButton);
        
        bottomTable.pack();
        wrapTable.add(bottomTable).bottom();
        
        table.add(wrapTable);
        this.resultReady = true;
    }

    /**
     * Lays out rankLabel and rankTable, which the swap reply fills in later, above a rewards-info
     * button and a focused continue button.
     */
    private void buildRewardsLayout() {
        DefaultsTable bottomTable = new DefaultsTable();
        bottomTable.setDefaultSpace(40);
        
        Actor bRewards = Game.uiController.createTextButton(Game.tModel.rewards_info);
        bRewards.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Game.sceneManager.pushScene(new RegionAttackRewardScene());
            }
        });
        navigator.addFocusable(bRewards);
        bottomTable.add(bRewards);
        
        Actor bContinue = Game.uiController.createTextButton(Game.tModel.continue_);
        bContinue.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PvBattleResultScene2.this.handleBack();
            }
        });
        navigator.addFocusable(bContinue);
        navigator.focusActor(bContinue);
        bottomTable.add(bContinue);
        
        bottomTable.pack();
        
        Table contentTable = Game.uiController.createTable();
        contentTable.top().padTop(30);
        contentTable.add(rankLabel);
        contentTable.row().spaceTop(25);
        contentTable.add(rankTable);
        
        Table wrapTable = Game.uiController.createTable();
        wrapTable.setFillParent(true);
        wrapTable.add(contentTable).fill().expand()
                .padLeft(130).padTop(195).padRight(130);
        wrapTable.row().spaceTop(5);
        wrapTable.add(bottomTable).padBottom(65);
        
        // addActor with setFillParent makes the wrapper cover the whole popup rather than take a
        // cell in table.
        table.addActor(wrapTable);
    }
    

    /**
     * The score comes from battle.rage. Only a finished battle sends a request with a callback;
     * the other branch sends a report with no callback, so no reply changes this scene.
     */
    private void sendSwapRequest() {
        int score = (int) battle.rage.reveal();

        if (battle.finished) {
            GameServerApi.swapPvHousesPlace(pvHouse.id,
                    attackedHouse.user_id,
                    score, new HttpCallback(Game.core) {
                        @Override
                        protected void execute() {
                            // A transport failure or a non-200 status takes the failure path with
                            // unknownError false, which also refunds one attack chance.
                            if (!success || responseCode != 200) {
                                Toast2.showToast(Game.tModel.can_not_connect_to_server);
                                handleSwapFailure(false);
                                return;
                            }

                            try {
                                SwapHousesPlaceResultHttp response = GameServerApi.parseJson(
                                        SwapHousesPlaceResultHttp.class, body);
                                // Error code 0 means the swap succeeded, 1 fails without a toast,
                                // and any other code toasts its number before failing.
                                if (response.errorcode == 0) {
                                    applyNewRank(
                                            response.attacker_place_after,
                                            response.attacker_last_highest_place
                                            );
                                } else if (response.errorcode == 1) {
                                    handleSwapFailure(false);
                                } else {
                                    Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                                    handleSwapFailure(false);
                                }
                            } catch (Exception e) {
                                AppLog.errorWithThrowable("error processing swap houses place result", e);
                                Toast2.showToast(Game.tModel.unknow_error_processing_ad_battle_result);
                                // A parse or processing exception counts as an unknown error: the
                                // win reward is still shown, but no attack chance is refunded.
                                handleSwapFailure(true);
                            }
                        }
                    });
        } else {
            GameServerApi.reportLosePvHouse(pvHouse.id,
                    attackedHouse.user_id, score);
        }

        // Both outcomes reset pvChangeId and mark the first arena as played.
        Game.SessionState.pvChangeId = 0;
        // This runs as soon as the request is issued, not after the reply, and the server is told
        // about the first arena only when the flag goes from 0 to 1.
        if (Game.profile.playedfirstarena == 0) {
            Game.profile.playedfirstarena = 1;
            Game.sessionApi.user_playedfirstarena();
        }
    }

    /**
     * Grants each reward with the source "pvbtl", sums its gold, gems and tickets, and then
     * replaces the please-wait content of rankTable with one label per non-zero currency and a
     * grid of the units below them.
     */
    private void showRewards(ArrayList<Reward> rewards) {
        ArrayList<CommonEntry> units = new ArrayList<CommonEntry>();
        int gold = 0, gems = 0, tickets = 0;
        for (int i = 0, n = rewards.size(); i < n; i++) {
            Reward reward = rewards.get(i);
            ArrayList<CommonEntry> items = RewardUtils.grantRewards(reward, "pvbtl");
            gold += reward.gold.reveal();
            gems += reward.gems.reveal();
            tickets += reward.tickets.reveal();
            units.addAll(items);
            RewardHelper.addUniqueNonRewardedItems(collectedUnits, items);
        }

        rankTable.clear();
        int c = 0;
        if (gold > 0) { ++c; rankTable.add(Game.uiController.createGoldLabel(gold)); }
        if (gems > 0) { ++c; rankTable.add(Game.uiController.createDiamondLabel(gems)).spaceLeft(20); }
        if (tickets > 0) { ++c; rankTable.add(Game.uiController.createTicketLabel(tickets)).spaceLeft(20); }
        // The grid spans the currency columns, for example 2 when only gold and gems are non-zero,
        // and spans 1 when no currency label was added, so the colspan is never 0.
        c = Math.max(1, c);
        
        UnitGrid<CommonEntry> grid = new UnitGrid<CommonEntry>(false, navigator);
        grid.setItems(sceneResources, units, Toast2.createDefaultDetailListener());

        rankTable.row().spaceTop(20);
        rankTable.add(grid).colspan(c);
        
        if (collectedUnits.size() > 0) {
            Game.sceneManager.pushScene(new RewardEffectScene(collectedUnits));
        }
    }

    /**
     * Places count down towards 1, so a smaller number is better; place is the new place and
     * oldPlace the best recorded before this win. For example, with rewardFirstReachPlaces [1],
     * [2], [3,10], no old best and place 5, oldPlace becomes 11, and the [3,10] entry adds one
     * reward each for places 10 down to 5, six in all.
     */
    private void applyNewRank(int place, int oldPlace) {
        ArrayList<Reward> rewards = new ArrayList<Reward>();
        
        RankReward[] placeRewards = houseSet.rewardFirstReachPlaces;
        RankReward lastPlaceReward = placeRewards[placeRewards.length - 1];
        // When no best was recorded, the old best is treated as one past the end of the last entry
        // (or one past the new place if that is worse), so every place from there up to place
        // counts as newly reached.
        if (oldPlace <= 0) {
            int[] range = lastPlaceReward.rankRange;
            oldPlace = Math.max(range.length >= 2 ? range[1] : range[0], place) + 1;
        } else {
            int[] range = lastPlaceReward.rankRange;
            // An old best beyond the last range combined with a new place inside it is clamped to
            // just past the range end; for example, old 50, new 5 and range [3,10] give 11.
            if (range.length >= 2 && oldPlace > range[1] && place <= range[1]) {
                oldPlace = range[1] + 1;
            }
        }

        // one reward for every place newly reached between the old best and the new place
        if (place < oldPlace) {
            // newBase is the next place still to check, and it walks from just above the old best
            // down towards place as the entries are scanned from last to first.
            int newBase = oldPlace - 1;
            for (int j = houseSet.rewardFirstReachPlaces.length - 1; j >= 0; j--) {
                RankReward placeReward = houseSet.rewardFirstReachPlaces[j];
                int[] range = placeReward.rankRange;
                if (range.length == 1 && range[0] <= newBase && range[0] >= place) {
                    // a single place only pays while no highest place as good is recorded
                    if (ud.highestPlace.reveal() <= 0 || ud.highestPlace.reveal() > range[0]) {
                        rewards.add(placeReward.reward);
                    }
                    newBase = placeReward.rankRange[0] - 1;
                } else if (range.length >= 2 && range[0] <= newBase && range[1] >= newBase) {
                    // A range entry counts only if it contains newBase; it pays one reward per
                    // place from newBase down to the larger of its start and place.
                    int rangeStart = range[0];
                    for (; newBase >= rangeStart && newBase >= place; newBase--) {
                        rewards.add(placeReward.reward);
                    }
                    newBase = placeReward.rankRange[0] - 1;
                }
                // The scan stops once every place down to the new one has been covered.
                if (newBase < place) {
                    break;
                }
            }
        }

        // Updated only after the loop, so the single-place check above still sees the previous
        // best; a value of 0 or less means none was recorded. For example, stored 8 and place 5
        // store 5, while stored 3 and place 5 keep 3.
        if (ud.highestPlace.reveal() > 0) {
            ud.highestPlace.store(Math.min(ud.highestPlace.reveal(), place));
        } else {
            ud.highestPlace.store(place);
        }

        // The attack win reward is added after the place rewards on every successful swap.
        rewards.add(houseSet.attackWinReward);
        showRewards(rewards);
        
        rankLabel.setText(TextFormat.joinShared(Game.tModel.new_rank_colon_space, place));

        // Saves the new highestPlace together with the granted rewards.
        Game.profileStore.save();
        this.resultReady = true;
    }

    /**
     * Failure still grants the attack win reward. Only a known failure gives back one attack
     * chance, with the check and make hash calls around the increment, and the message names a
     * server error only when unknownError is true.
     */
    private void handleSwapFailure(boolean unknownError) {
        ArrayList<Reward> rewards = new ArrayList<Reward>();
        rewards.add(houseSet.attackWinReward);
        showRewards(rewards);
        
        if (!unknownError) {
            ud.checkHashAttackChances();
            ud.attackChances.add(1);
            ud.makeHashAttackChances();
        }
        
        Toast2.showMessage(
                Game.tModel.can_not_climb_rank,
                (unknownError ? Game.tModel.error_processing_server : Game.tModel.ranking_sorry)
                + Game.tModel.your_rank_remain,
                    0.25f);
        
        this.resultReady = true;
    }

    /**
     * Only a finished battle dims the scenes beneath this popup.
     */
    @Override
    public boolean dimsScenesBelow() {
        return battle.finished;
    }

    @Override
    public float getLoadProgress(boolean justBegin) {
        // The first call creates the batch and later calls only poll it.
        if (justBegin) {
            PointerGroup handlers = new PointerGroup();
            sceneResources = Game.sharedResources.batchOf(handlers);
        }

        sceneResources.update();
        return sceneResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup handlers = new PointerGroup();
        // The background texture is requested only for a finished battle, matching create, which
        // reads it only then.
        if (battle.finished) {
            handlers.addPointer(Game.services.pvResultBackground);
        }
        return Game.resources.addGroupToBatch(bag, handlers);
    }

    @Override
    public void create() {
        super.create();
        
        // The label and table are built before the request, so the reply handlers can write into
        // them whenever it arrives; until then the table shows a please-wait label.
        this.rankLabel = Game.uiController.createNormalLabel(null);
        this.rankTable = Game.uiController.createTable();
        this.rankTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        sendSwapRequest();

        if (battle.finished) {
            table.setBackground(new TextureRegionDrawable(bagReader.get(Game.services.pvResultBackground, TextureRegion.class)));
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
        sceneResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // A finished battle sets a custom row state on the HUD left panel, while an unfinished one
        // restores its default.
        if (battle.finished) {
            Game.hudView.leftPanel.setRowState(false, true, true, true, false, false, true, false, 0f, false, false, false);
        } else {
            Game.hudView.leftPanel.showDefault();
        }

        // Resumes music, reloads ads and logs the screen each time the scene regains focus.
        Game.audio.resumeMusic();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("PV_BATTLE_COMPLETED_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Returns true in every case, so a back press is consumed even before resultReady, and it
        // navigates only once the result has been handled.
        if (this.resultReady) {
            Game.sceneManager.gotoScene(new HousePlaceScene(pvHouse));
        }

        return true;
    }
}
