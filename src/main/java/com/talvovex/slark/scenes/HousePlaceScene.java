/*
 * A house map scene that takes its map from the parties-versus data and hides costs. Clicking an
 * open house checks for a banned profile and the join conditions before pushing a PvHouseScene,
 * and a fixed corner button pushes a DefaultGameScene. refreshPlaces asks the game server for each
 * house's place and first-place holder, then fills the inherited label and container maps keyed by
 * house id. Each place is also saved in the profile, so the next refresh can show how much the
 * place number rose.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesPlaceHttp;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;
import java.util.Map;

public class HousePlaceScene extends HouseMapScene {
  public HousePlaceScene() {
    // Builds the scene with no library region passed to the superclass.
    this(null);
  }

  public HousePlaceScene(DynamicIndex.AttackDefend.AdRegion libRegion) {
    super(libRegion);
    // The map data always comes from partiesVersus, whatever region is given.
    this.mapData = Game.dynamicData.partiesVersus;
    this.hideCost = true;
  }

  @Override public ResourceBag getResources() {
    ResourceBag bag = super.getResources();
    // Both button textures join the resource bag so that onSetup can read them through bagReader.
    bag = Game.resources.addGroupToBatch(bag, new PointerGroup(new ResourcePointer[] {Game.services.pvCollection, Game.services.pvCollectionTouch}));
    return bag;
  }

  @Override
  protected void addHouseListener(final DynamicIndex.AttackDefend.AdRegion region, Group contentWrap) {
    // Closed regions get no listener at all, so tapping them does nothing.
    if (region.open) {
      contentWrap.addListener(new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
          // The ban check runs first, so a banned profile never reaches the unlock check. The
          // unlock conditions are skipped entirely when GameConfig.unlockAllRegions is set.
          if (GameCommonUtil.isHackedProfile()) {
            Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
          } else if (!GameConfig.unlockAllRegions && !GameDataUtils.checkUnlockConditions(region.conditionToJoin)) {
            Toast2.showMessageSimple(Game.tModel.locked, Game.tModel.do_to_unlock_tmp(GameDataUtils.describeCondition(region.conditionToJoin)));
          } else {
            Game.sceneManager.pushScene(new PvHouseScene(region));
          }
        }
      });
    }
  }

  @Override
  protected void scrollToStart(final ScrollPane scroll) {
    // The scroll waits 0.2 seconds, then turns on smooth scrolling, so the return to the left edge
    // animates.
    scroll.addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
      @Override
      public void run() {
        scroll.setSmoothScrolling(true);
        scroll.setScrollPercentX(0);
      }
    })));
  }

  @Override
  protected void onSetup() {
    Actor defaultHouseButton = Game.uiController.createButton(
        bagReader.get(Game.services.pvCollection, TextureRegion.class),
        bagReader.get(Game.services.pvCollectionTouch, TextureRegion.class));
    defaultHouseButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        Game.sceneManager.pushScene(new DefaultGameScene());
      }
    });
    navigator.addFocusable(defaultHouseButton);
    stage.addActor(defaultHouseButton);
    // The button sits at 30, 30 within the stage.
    ActorLayout.placeAtInStage(defaultHouseButton, stage, 30, 30);
  }

  @Override
  protected void refreshPlaces() {
    GameServerApi.getPvHousesPlace(new HttpCallback(effects) {
      @Override
      protected void execute() {
        // Only a successful call with status 200 is parsed; anything else shows the cannot-connect
        // toast.
        if (success && responseCode == 200) {
          try {
            HousesPlaceHttp response = GameServerApi.parseJson(HousesPlaceHttp.class, body);
            if (response.errorcode == 0) {
              HashMap<String, Integer> map = response.map;
              if (map != null) {
                for (Map.Entry<String, Integer> e : map.entrySet()) {
                  // Keys are house ids sent as strings. A non-numeric key throws, the catch below
                  // logs it, and the remaining entries are left untouched.
                  int houseId = Integer.parseInt(e.getKey());
                  int place = e.getValue();
                  Label rankLabel = rankLabels.get(houseId);
                  if (rankLabel != null) rankLabel.setText(TextFormat.formatGrouped(place));
                  Label placeLabel = placeLabels.get(houseId);
                  if (placeLabel != null) {
                    AdHouseUserData houseUserData = Game.profile.getPvHouseUserData(houseId);
                    // A change is shown only when a place is already known and the new number is
                    // larger. For example, last known 12 and now 15 shows "3". A last known place
                    // of 0, or a new place of 15 or less, hides the badge.
                    if (houseUserData.lastKnownPlace > 0 && houseUserData.lastKnownPlace < place) {
                      placeLabel.setText(TextFormat.formatGrouped(place - houseUserData.lastKnownPlace));
                      placeLabel.getParent().setVisible(true);
                    } else {
                      placeLabel.getParent().setVisible(false);
                    }
                    // The place is saved even when the badge is hidden, so each refresh compares
                    // against the previous one. It is saved only for houses that have a place
                    // label.
                    houseUserData.lastKnownPlace = place;
                  }
                }
              }
              // First place holder of each house
              HashMap<String, HousesPlaceHttp.RegionFirstPlaceHttp> map_first_place = response.map_first_place;
              if (map_first_place != null) {
                for (Map.Entry<String, HousesPlaceHttp.RegionFirstPlaceHttp> e : map_first_place.entrySet()) {
                  HousesPlaceHttp.RegionFirstPlaceHttp firstContainer = e.getValue();
                  if (firstContainer == null) continue;
                  // The first non-null hero in the details becomes the displayed hero. If every
                  // entry is null, the hero field keeps its parsed value.
                  if (firstContainer.details.heroes != null) {
                    for (int i = 0; i < firstContainer.details.heroes.length; i++) {
                      if (firstContainer.details.heroes[i] != null) {
                        firstContainer.hero = firstContainer.details.heroes[i].hero;
                        break;
                      }
                    }
                  }

                  int houseId = Integer.parseInt(e.getKey());
                  Label userNameLabel = userNameLabels.get(houseId);
                  Container<Actor> heroContainer = heroContainers.get(houseId);
                  // User names are shortened to 8 characters.
                  if (userNameLabel != null) userNameLabel.setText(TextFormat.ellipsizeShared(firstContainer.user_name, 8));
                  if (heroContainer != null) {
                    DynamicIndex.CommonEntry dEntry = Game.dynamicData.getHero(firstContainer.hero);
                    if (dEntry != null) {
                      // The hero icon is queued and loaded synchronously here, so the slot table
                      // can be built from the loaded asset right away.
                      Game.sharedResources.addPointerToBatch(assets, dEntry.icon);
                      assets.waitUntilLoaded();
                      heroContainer.setActor(Game.uiController.createSlotTable(assets, dEntry, null));
                    }
                  }
                }
              }
            } else {
              // A reply that parses but carries a nonzero errorcode shows that code in a toast.
              Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
            }
          } catch (Exception e) {
            // Parse errors are only logged, and labels already updated before the failure keep
            // their new text.
            AppLog.errorWithThrowable("error parsing houses place", e);
          }
        } else {
          Toast2.showToast(Game.tModel.can_not_connect_to_server);
        }
      }
    });
  }

  @Override
  protected void openRegionList() {
    // The region-list action opens the honor points exchange scene.
    Game.sceneManager.pushScene(new HonorPointsExchangeScene());
  }

  @Override
  protected void openHouseScene(DynamicIndex.AttackDefend.AdRegion region) {
    Game.sceneManager.pushScene(new PvHouseScene(region));
  }

  @Override
  public void onFocusGained() {
    // Each time focus returns, navigation is reopened and the left panel row state is set before
    // the displays are reset.
    GameCommonUtil.openNavigation(this, this.navigator);
    Game.hudView.leftPanel.setRowState(true, false, false, false, false, false, true, false, 0f, false, false, false);

    // Reset displays
    resetDisplays();

    // Ads are reloaded last, after the displays are reset.
    AdHelper.reloadAds();
  }
}
