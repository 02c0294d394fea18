/*
 * Shows the outcome of an attack on a house and settles it with the game server. The battle
 * context's finished flag picks the path. When it is set, create() sends a swap request and the
 * HTTP callback later fills the rank label and rewards table, through applyRankResult on success
 * or applyFailureResult otherwise. When it is clear, a loss is reported and only a Continue button
 * is shown. Both paths set canContinue, and only then does handleBack leave for the house map. The
 * rewards table and label must exist before the request is sent, because the callback writes into
 * them.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.http.model.SwapHousesPlaceResultHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class AdBattleScene extends TablePopupScene {

  /**
   * Gates handleBack. It starts false and is set by the continue layout, the rank result or the
   * failure path, so back presses before the server answers are swallowed.
   */
  private boolean canContinue;
  /**
   * Remaining attack chances as passed in; sent to the server and, on a non-error failure, handed
   * back to CostUtils.add.
   */
  private final SimpleSecureInt attackChanceCounter;
  private final AdRegion houseData;
  private final String houseId;
  private final String[] upgradeNames;
  private final HousesToAttackHttp.HouseToAttackHttp houseToAttack;
  private final BattleContext battleState;
  private Label rankLabel;
  private Table rewardsTable;
  /**
   * Unique non-rewarded items collected across showRewards calls; when it is not empty, it is
   * passed to RewardEffectScene.
   */
  private ArrayList<CommonEntry> pendingRewards;
  private ResourceBag loadedResources;
  private final DynamicIndex.AttackDefend houseDefinition;
  private final AdHouseUserData adHouseData;

  @Override
  public boolean dimsScenesBelow() {
    // The scenes below are dimmed only for a finished battle, the one that shows the result
    // background.
    return battleState.finished;
  }

  public AdBattleScene(AdRegion houseData, String houseId,
      String[] swapUnitNames, String[] upgradeNames, int attackChances,
      HousesToAttackHttp.HouseToAttackHttp houseToAttack, BattleContext battleState) {
    super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
    this.houseData = houseData;
    this.houseId = houseId;
    this.upgradeNames = upgradeNames;
    this.attackChanceCounter = new SimpleSecureInt(attackChances);
    this.houseToAttack = houseToAttack;
    this.battleState = battleState;
    this.houseDefinition = Game.dynamicData.attackDefend;
    this.adHouseData = Game.profile.getAdHouseUserData(houseData.id);
    this.canContinue = false;
    this.pendingRewards = new ArrayList<CommonEntry>();
  }

  /**
   * Builds a batch from an empty pointer group on the initializing call. The same bag later backs
   * the reward unit grid and is disposed in dispose().
   */
  @Override
  public float getLoadProgress(boolean initializing) {
    // loadedResources is set only on the initializing call. Later calls need that call to have run
    // first.
    if (initializing) {
      PointerGroup resources = new PointerGroup();
      loadedResources = Game.sharedResources.batchOf(resources);
    }
    loadedResources.update();
    return loadedResources.getProgress();
  }

  @Override
  public ResourceBag getResources() {
    ResourceBag mine = super.getResources();
    PointerGroup resources = new PointerGroup();
    // The result background is requested only when the battle finished, matching the background
    // set in create().
    if (battleState.finished) {
      resources.addPointer(Game.services.adBattleResultBackground);
    }
    return Game.resources.addGroupToBatch(mine, resources);
  }

  /**
   * Loss layout: a fixed 350 px spacer above a single Continue button. It sets canContinue at
   * once, since no server answer is awaited on this path.
   */
  private void buildContinueLayout() {
    table.setBackground((Drawable) null);
    Table h = Game.uiController.createTable();
    h.add().height(350f);
    h.row();
    DefaultsTable buttons = new DefaultsTable();
    buttons.setDefaultSpace(40f);
    Actor btnOk = Game.uiController.createTextButton(Game.tModel.continue_);
    btnOk.addListener(new ChangeListener() {

      @Override
      public void changed(ChangeEvent event, Actor actor) {
        handleBack();
      }
    });
    navigator.addFocusable(btnOk);
    navigator.focusActor(btnOk);
    buttons.add(btnOk);
    buttons.pack();
    h.add(buttons).bottom();
    table.add(h);
    this.canContinue = true;
  }

  /**
   * Win layout: the rank label and rewards table in a padded panel, above buttons for the reward
   * info scene and Continue. The label and table must already be built by create().
   */
  private void buildRewardsLayout() {
    Actor btnNext;
    DefaultsTable buttons = new DefaultsTable();
    buttons.setDefaultSpace(40f);
    btnNext = Game.uiController.createTextButton(Game.tModel.rewards_info);
    btnNext.addListener(new ClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        Game.sceneManager.pushScene(new RegionAttackRewardScene());
      }
    });
    navigator.addFocusable(btnNext);
    buttons.add(btnNext);
    btnNext = Game.uiController.createTextButton(Game.tModel.continue_);
    btnNext.addListener(new ChangeListener() {

      @Override
      public void changed(ChangeEvent event, Actor actor) {
        handleBack();
      }
    });
    navigator.addFocusable(btnNext);
    navigator.focusActor(btnNext);
    buttons.add(btnNext);
    buttons.pack();

    Table panelTable = Game.uiController.createTable();
    panelTable.top().padTop(30f);
    panelTable.add(rankLabel);
    panelTable.row().spaceTop(25f);
    panelTable.add(rewardsTable);

    Table body = Game.uiController.createTable();
    body.setFillParent(true);
    body.add(panelTable).fill().expand().padLeft(130f).padTop(195f)
        .padRight(130f);
    body.row().spaceTop(5f);
    body.add(buttons).padBottom(65f);
    table.addActor(body);
  }

  /**
   * Computes the attack figures and sends them: a swap request with a result callback when the
   * battle finished, or a fire-and-forget loss report otherwise. Either way it then clears the
   * session's ad change id and flags the first domination once.
   */
  private void sendSwapRequest() {
    int userDamage =
        BattleUtils.computeStageDamage(houseId, Game.profile.upgradeData,
            upgradeNames);
    int userPower =
        BattleUtils.computeStagePower(
            houseToAttack.details.hero,
            houseToAttack.details.hero != null ? houseToAttack.details.hero_level
                : 0, houseToAttack.details.tower_level,
            houseToAttack.boost_duration);
    int userTower =
        houseToAttack.details.tower_level != null ? houseToAttack.details.tower_level
            : 1;
    // Boost duration as a ceiling fraction of the maximum, e.g. 30 of 60 gives ceil(0.5) = 1, and
    // 0 gives 0.
    int boostDurationRatio =
        MathUtils.ceil((float) houseToAttack.boost_duration * 1f
            / (float) houseDefinition.maxBoostDuration.reveal());
    int boostRage = (int) battleState.rage.reveal();
    if (battleState.finished) {
      GameServerApi.swapHousesPlace(houseData.id, houseToAttack.user_id,
          userDamage, attackChanceCounter.reveal(), userPower, userTower,
          boostDurationRatio, boostRage, new HttpCallback(Game.core) {

            @Override
            protected void execute() {
              // A transport failure or a non-200 status is treated as a failed climb, which
              // refunds the chance (serverProcessingError false).
              if (!this.success || this.responseCode != 200) {
                applyFailureResult(false);
              } else {
                try {
                  SwapHousesPlaceResultHttp response =
                      GameServerApi.parseJson(SwapHousesPlaceResultHttp.class,
                          this.body);
                  // Error code 0 is a rank change. Code 1 and any unknown code are failed climbs,
                  // and an unknown code also shows a toast.
                  if (response.errorcode == 0) {
                    applyRankResult(response.attacker_place_after,
                        response.attacker_last_highest_place);
                  } else if (response.errorcode == 1) {
                    applyFailureResult(false);
                  } else {
                    Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                    applyFailureResult(false);
                  }
                } catch (Exception e) {
                  AppLog.errorWithThrowable(
                      "error processing swap houses place result", e);
                  Toast2.showToast(Game.tModel.unknow_error_processing_ad_battle_result);
                  // A parse or processing exception passes true, which skips the attack-chance
                  // refund in applyFailureResult.
                  applyFailureResult(true);
                }
              }
            }
          });
    } else {
      GameServerApi.reportLoseHouse(houseData.id, houseToAttack.user_id,
          userDamage, attackChanceCounter.reveal(), userPower, userTower,
          boostDurationRatio, boostRage);
      AnalyticsLogger.logAdBattleLose(houseData.id);
    }

    Game.SessionState.adChangeId = 0;
    if (Game.profile.playedfirstdomination == 0) {
      Game.profile.playedfirstdomination = 1;
      Game.sessionApi.user_playedfirstdomination();
    }
  }

  /**
   * Grants each reward under the "adbattle" tag and sums its gold, gems and tickets. It then
   * rebuilds the rewards table as one row of currency labels over a unit grid. This clear() also
   * removes the "please wait" label that create() added.
   */
  private void showRewards(ArrayList<Reward> rewards) {
    ArrayList<CommonEntry> rewardUnits = new ArrayList<CommonEntry>();
    int rewardGold = 0, rewardGems = 0, rewardTickets = 0;
    for (int i = 0, ilen = rewards.size(); i < ilen; i++) {
      Reward reward = rewards.get(i);
      ArrayList<CommonEntry> units =
          RewardUtils.grantRewards(reward, "adbattle");
      rewardGold += reward.gold.reveal();
      rewardGems += reward.gems.reveal();
      rewardTickets += reward.tickets.reveal();
      rewardUnits.addAll(units);
      RewardHelper.addUniqueNonRewardedItems(pendingRewards, units);
    }
    int colspan = 0;
    rewardsTable.clear();
    if (rewardGold > 0) {
      rewardsTable.add(Game.uiController.createGoldLabel(rewardGold));
      colspan++;
    }
    if (rewardGems > 0) {
      rewardsTable.add(Game.uiController.createDiamondLabel(rewardGems))
          .spaceLeft(20f);
      colspan++;
    }
    if (rewardTickets > 0) {
      rewardsTable.add(Game.uiController.createTicketLabel(rewardTickets))
          .spaceLeft(20f);
      colspan++;
    }
    // The unit grid spans the number of currency cells shown, but at least one column when no
    // currency was earned.
    colspan = Math.max(1, colspan);
    UnitGrid list = new UnitGrid(false, navigator);
    list.setItems(loadedResources, rewardUnits, Toast2.createDefaultDetailListener());
    rewardsTable.row().spaceTop(20f);
    rewardsTable.add(list).colspan(colspan);
    if (pendingRewards.size() > 0) {
      Game.sceneManager.pushScene(new RewardEffectScene(pendingRewards));
    }
  }

  /**
   * Collects the first-reach rewards for every rank band crossed between the previous best place
   * and the new place, adds the win reward, stores the new best place and saves the profile.
   */
  private void applyRankResult(int attackerPlaceAfter,
      int attackerLastHighestPlace) {

    ArrayList<Reward> rewards = new ArrayList<Reward>();
    RankReward[] rrr = houseDefinition.rewardFirstReachPlaces;
    RankReward lastRankReward = rrr[rrr.length - 1];

    // With no previous best, the walk starts just below the last band. E.g. with bands [{1},{2,5}]
    // and a new place of 3, the start is max(5,3)+1 = 6.
    if (attackerLastHighestPlace <= 0) {
      attackerLastHighestPlace =
          Math.max(
              lastRankReward.rankRange.length >= 2 ? lastRankReward.rankRange[1]
                  : lastRankReward.rankRange[0], attackerPlaceAfter) + 1;
    } else if (lastRankReward.rankRange.length >= 2
        && attackerLastHighestPlace > lastRankReward.rankRange[1]
        && attackerPlaceAfter <= lastRankReward.rankRange[1]) {
      attackerLastHighestPlace = lastRankReward.rankRange[1] + 1;
    }

    // Walk the rank bands from the previous best place up to the new place
    if (attackerPlaceAfter < attackerLastHighestPlace) {
      // Walk example: bands [{1},{2,5}], start 6 and new place 3. Band {2,5} adds places 5, 4 and
      // 3 (three rewards), then currentPlace becomes 1 < 3 and the loop stops. For a new place of
      // 1, band {2,5} adds four rewards and band {1} may add one more.
      int currentPlace = attackerLastHighestPlace - 1;
      for (int i = houseDefinition.rewardFirstReachPlaces.length - 1; i >= 0; i--) {
        RankReward rankReward = houseDefinition.rewardFirstReachPlaces[i];
        // A single-place band pays out only when no stored best place is as good as that place.
        if (rankReward.rankRange.length == 1
            && rankReward.rankRange[0] <= currentPlace) {
          if (adHouseData.highestPlace.reveal() <= 0
              || adHouseData.highestPlace.reveal() > rankReward.rankRange[0]) {
            rewards.add(rankReward.reward);
          }
          currentPlace = rankReward.rankRange[0] - 1;
        } else if (rankReward.rankRange.length >= 2
            && rankReward.rankRange[0] <= currentPlace
            && rankReward.rankRange[1] >= currentPlace) {
          // One reward per place from currentPlace down to the band's lower bound, stopping early
          // at the new place.
          for (int place = rankReward.rankRange[0], place2 = currentPlace,
              plen = attackerPlaceAfter; place2 >= place && place2 >= plen; place2--) {
            rewards.add(rankReward.reward);
          }
          currentPlace = rankReward.rankRange[0] - 1;
        }
        if (currentPlace < attackerPlaceAfter) {
          break;
        }
      }
    }

    // The stored best is kept as the minimum, since a lower number is a better place. A stored
    // value of 0 or less means none yet.
    if (adHouseData.highestPlace.reveal() > 0) {
      adHouseData.highestPlace.store(Math.min(
          adHouseData.highestPlace.reveal(), attackerPlaceAfter));
    } else {
      adHouseData.highestPlace.store(attackerPlaceAfter);
    }
    rewards.add(houseDefinition.attackWinReward);
    showRewards(rewards);
    rankLabel.setText(TextFormat.joinShared(Game.tModel.new_rank_colon_space,
        attackerPlaceAfter));
    Game.profileStore.save();

    this.canContinue = true;
    AnalyticsLogger.logAdBattleWin(houseData.id);
  }

  /**
   * Pays only the win reward and shows a message that the rank did not change. Unless the server
   * processing failed, it also restores one attack chance, updating the count between the check
   * and make hash calls so the hash matches the new value.
   */
  private void applyFailureResult(boolean serverProcessingError) {
    ArrayList<Reward> rewards = new ArrayList<Reward>();
    rewards.add(houseDefinition.attackWinReward);
    showRewards(rewards);
    if (!serverProcessingError) {
      adHouseData.checkHashAttackChances();
      adHouseData.attackChances.add(1);
      adHouseData.makeHashAttackChances();
      if (attackChanceCounter.reveal() > 0) {
        CostUtils.add(0, 0, attackChanceCounter.reveal());
      }
    }
    Toast2.showMessage(
        Game.tModel.can_not_climb_rank,
        (serverProcessingError ? Game.tModel.error_processing_server
            : Game.tModel.ranking_sorry) + Game.tModel.your_rank_remain, 0.25f);
    this.canContinue = true;
    AnalyticsLogger.logAdBattleWinNoClimb(houseData.id);
  }

  @Override
  public void create() {
    super.create();
    // The label and table are created before sendSwapRequest, because its callback can write into
    // them.
    this.rankLabel = Game.uiController.createNormalLabel(null);
    this.rewardsTable = Game.uiController.createTable();
    rewardsTable.add(Game.uiController
        .createNormalLabel(Game.tModel.please_wait_dot));

    sendSwapRequest();

    if (battleState.finished) {
      table.setBackground(new TextureRegionDrawable(bagReader.get(
          Game.services.adBattleResultBackground, TextureRegion.class)));
    }
    if (battleState.finished) {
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
    if (battleState.finished) {
      Game.hudView.leftPanel.showSubset(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
    } else {
      Game.hudView.leftPanel.hideElements();
    }
    Game.audio.stopMusic();
    AdHelper.reloadAds();
    AnalyticsLogger.logScreen("AD_BATTLE_COMPLETED_SCENE");
  }

  @Override
  public boolean handleBack() {
    // Always reports back as handled, so the scene never closes through the default back
    // behaviour.
    if (canContinue) {
      Game.sceneManager.gotoScene(new HouseMapScene(houseData));
    }
    return true;
  }
}
