/*
 * Shows the grand arena house map, with each house's current rank and its first-place player and
 * hero. The constructor swaps in the grand arena map data. onSetup adds a button that opens
 * DefaultScene. Clicking an open house first checks for a banned profile and then the unlock
 * conditions before pushing HouseScene. refreshPlaces asks the server for ranks and first-place
 * holders and writes them into the rankLabels, placeLabels, userNameLabels and heroContainers
 * maps, which are keyed by house id. It also stores each rank on the profile, so the next refresh
 * can show how far that rank has moved.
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
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesPlaceHttp;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.Map;

public class HousesPlaceScene2 extends HouseMapScene {
    public HousesPlaceScene2() {
        this(null);
    }

    public HousesPlaceScene2(AdRegion region) {
        super(region);

        // This runs after super(region), so it replaces any map data the parent constructor set.
        mapData = Game.dynamicData.grandArena;
        hideCost = true;
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag res = super.getResources();
        // Adds the two collection-button textures to the parent's bag, so that onSetup can read
        // them through bagReader.
        return Game.resources.addGroupToBatch(res, new PointerGroup(new ResourcePointer[]{
                Game.services.pvCollection,
                Game.services.pvCollectionTouch
        }));
    }

    @Override
    protected void addHouseListener(final AdRegion region, Group group) {
        // Houses whose region is not open get no listener, so tapping them does nothing.
        if (region.open) {
            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The ban check runs before the unlock check, so a flagged profile gets the
                    // banned message even on a house it has unlocked.
                    if (GameCommonUtil.isHackedProfile()) {
                        Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
                        return;
                    }

                    // When GameConfig.unlockAllRegions is set, the region's unlock conditions are not
                    // checked.
                    if (GameConfig.unlockAllRegions || GameDataUtils.checkUnlockConditions(region.conditionToJoin)) {
                        Game.sceneManager.pushScene(new HouseScene(region));
                    } else {
                        // The locked message includes a readable description of the same
                        // conditionToJoin that failed the check.
                        Toast2.showMessageSimple(Game.tModel.locked,
                                Game.tModel.do_to_unlock_tmp(GameDataUtils.describeCondition(region.conditionToJoin)));
                    }
                }
            });
        }
    }

    @Override
    protected void scrollToStart(final ScrollPane pane) {
        // After a 0.2 second delay the pane turns on smooth scrolling and moves to 65% of its
        // horizontal range. The map therefore opens part way along rather than at its left edge.
        // The delay runs as an action on the pane, so it needs the pane to be acted on by its
        // stage.
        pane.addAction(Actions.sequence(Actions.delay(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pane.setSmoothScrolling(true);
                        pane.setScrollPercentX(0.65f);
                    }
                })));
    }

    @Override
    protected void onSetup() {
        TextureRegion upRegion = bagReader.get(Game.services.pvCollection, TextureRegion.class);
        TextureRegion downRegion = bagReader.get(Game.services.pvCollectionTouch, TextureRegion.class);
        // The button uses the normal and touched textures that getResources loaded.
        Actor collectionButton = Game.uiController.createButton(upRegion, downRegion);
        collectionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new DefaultScene());
            }
        });
        // Registering the button with the navigator makes it reachable by focus navigation as well
        // as by touch.
        navigator.addFocusable(collectionButton);
        stage.addActor(collectionButton);
        ActorLayout.placeAtInStage(collectionButton, stage, 30, 30);
    }

    @Override
    protected void refreshPlaces() {
        // The callback is tied to the effects executor, so execute runs when that executor
        // processes it, not on the network thread.
        GameServerApi.getGaHousesPlace(new HttpCallback(effects) {
            @Override
            protected void execute() {
                // On a transport failure or a non-200 status, a toast is shown and every label
                // keeps its earlier value.
                if (!success || responseCode != 200) {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    return;
                }

                try {
                    HousesPlaceHttp response = GameServerApi.parseJson(HousesPlaceHttp.class, body);

                    if (response.errorcode == 0) {
                        if (response.map != null) {
                            // Keys are house ids sent as strings. A non-numeric key makes parseInt
                            // throw, the catch below logs it, and all entries after it are
                            // skipped.
                            for (Map.Entry<String, Integer> entry : response.map.entrySet()) {
                                int houseId = Integer.parseInt(entry.getKey());
                                int rank = entry.getValue();

                                Label rankLabel = rankLabels.get(houseId);
                                // Houses missing from the label maps are skipped, so the server
                                // may return ids that this map does not show.
                                if (rankLabel != null) {
                                    rankLabel.setText(TextFormat.formatGrouped(rank));
                                }

                                Label placeLabel = placeLabels.get(houseId);
                                if (placeLabel != null) {
                                    AdHouseUserData userData = Game.profile.getGaHouseUserData(houseId);
                                    int prevRank = userData.lastKnownPlace;
                                    // A stored rank of 0 or less counts as no earlier rank, and
                                    // the badge is hidden. With a stored 5 and a new 12, the badge
                                    // shows 7. With a stored 12 and a new 5, it is hidden.
                                    if (prevRank > 0 && prevRank < rank) {
                                        placeLabel.setText(TextFormat.formatGrouped(rank - prevRank));
                                        placeLabel.getParent().setVisible(true);
                                    } else {
                                        placeLabel.getParent().setVisible(false);
                                    }
                                    // The new rank is stored whether or not the badge was shown,
                                    // so the next refresh compares against this value.
                                    userData.lastKnownPlace = rank;
                                }
                            }
                        }

                        if (response.map_first_place != null) {
                            for (Map.Entry<String, HousesPlaceHttp.RegionFirstPlaceHttp> entry : response.map_first_place.entrySet()) {
                                HousesPlaceHttp.RegionFirstPlaceHttp fp = entry.getValue();

                                // Null first-place entries are skipped before the key is parsed.
                                if (fp == null) {
                                    continue;
                                }

                                int houseId = Integer.parseInt(entry.getKey());

                                Label userNameLabel = userNameLabels.get(houseId);
                                Container<Actor> heroContainer = heroContainers.get(houseId);

                                if (userNameLabel != null) {
                                    // Long player names are shortened by ellipsizeShared to a
                                    // limit of 8, so they fit the label under the house.
                                    userNameLabel.setText(TextFormat.ellipsizeShared(fp.user_name, 8));
                                }

                                if (heroContainer != null) {
                                    CommonEntry hero = Game.dynamicData.getHero(fp.hero);
                                    if (hero != null) {
                                        // The hero icon is added to the scene's assets and loaded
                                        // synchronously before createSlotTable needs it. This
                                        // blocks the callback until loading ends.
                                        Game.sharedResources.addPointerToBatch(assets, hero.icon);
                                        assets.waitUntilLoaded();
                                        heroContainer.setActor(Game.uiController.createSlotTable(assets, hero, null));
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-zero error code only shows a toast, and the ranks written so far
                        // stay in place.
                        Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable("error parsing houses place", e);
                }
            }
        });
    }

    @Override
    protected void openRegionList() {
        // The region list button of this map opens the grand points exchange instead.
        Game.sceneManager.pushScene(new GrandPointsExchangeScene());
    }

    @Override
    protected void openHouseScene(AdRegion region) {
        // Unlike the click listener, this path pushes HouseScene with no ban or unlock check.
        Game.sceneManager.pushScene(new HouseScene(region));
    }

    @Override
    public void onFocusGained() {
        GameCommonUtil.openNavigation(this, navigator);
        // Twelve positional flags are passed, and only the first and eighth are true here.
        Game.hudView.leftPanel.setRowState(true, false, false, false, false, false, false, true, 0f, false, false, false);
        resetDisplays();
        AdHelper.reloadAds();
    }
}
