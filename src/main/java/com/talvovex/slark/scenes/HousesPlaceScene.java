/*
 * Drives a house map for the parties-versus data, with costs hidden. onSetup() adds an optional
 * island preview and a collection button. refreshPlaces() asks the server for current places and
 * first-place holders, then writes them into the inherited per-league label and container maps.
 * Clicking an open region runs a banned-profile check and an unlock check before pushing
 * PvHouseScene2. openHouseScene() pushes the same scene with no checks.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesPlaceHttp;
import com.talvovex.slark.http.model.HousesPlaceHttp.RegionFirstPlaceHttp;
import com.talvovex.slark.uinew.TopResourceBar;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.Iterator;
import java.util.Map.Entry;

public class HousesPlaceScene extends HouseMapScene {

	public HousesPlaceScene() {
		// With no previous region passed, the base scene has none to return to.
		this(null);
	}

	public HousesPlaceScene(AdRegion prevRegion) {
		super(prevRegion);
		this.mapData = Game.dynamicData.partiesVersus;
		this.hideCost = true;
	}

	private void addPreviewImage() {
		// Maps without an island image get no preview.
		if (mapData.island == null)
			return;

		PointerGroup g = new PointerGroup(mapData.island);
		Game.sharedResources.addGroupToBatch(this.assets, g);
		// Blocks until the texture is loaded, so the next line can read it right away.
		this.assets.waitUntilLoaded();

		Image img = new Image(this.assets.get(mapData.island, TextureRegion.class));
		img.setScale(0.6f);
		img.setPosition(775, 20);
		overlayGroup.addActor(img);
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag bag = super.getResources();
		PointerGroup g = new PointerGroup(
				Game.services.pvCollection,
				Game.services.pvCollectionTouch);
		return Game.resources.addGroupToBatch(bag, g);
	}

	@Override
	protected void addHouseListener(final AdRegion region, Group group) {
		// Closed regions get no listener, so clicking them does nothing.
		if (region.open) {
			group.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (GameCommonUtil.isHackedProfile()) {
						Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
						return;
					}
					// The unlockAllRegions config skips the condition check; otherwise a locked
					// region shows what is needed to unlock it.
					if (!GameConfig.unlockAllRegions && !GameDataUtils.checkUnlockConditions(region.conditionToJoin)) {
						Toast2.showMessageSimple(
								Game.tModel.locked,
								Game.tModel.do_to_unlock_tmp(GameDataUtils.describeCondition(region.conditionToJoin)));
						return;
					}
					Game.sceneManager.pushScene(new PvHouseScene2(region));
				}
			});
		}
	}

	@Override
	protected void scrollToStart(final ScrollPane scrollPane) {
		// The scroll to the left edge runs 0.2 seconds after this call, and it animates because
		// smooth scrolling is switched on first.
		scrollPane.addAction(Actions.sequence(
				Actions.delay(0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						scrollPane.setSmoothScrolling(true);
						scrollPane.setScrollPercentX(0);
					}
				})));
	}

	@Override
	protected void onSetup() {
		addPreviewImage();

		Actor tile = Game.uiController.createButton(
				bagReader.get(Game.services.pvCollection, TextureRegion.class),
				bagReader.get(Game.services.pvCollectionTouch, TextureRegion.class));
		tile.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushScene(new DefaultGameScene());
			}
		});

		// Registering the tile with the navigator lets focus navigation reach it as well as touch.
		navigator.addFocusable(tile);

		stage.addActor(tile);
		// Pinned 30 units in from the stage edge.
		ActorLayout.placeAtInStage(tile, stage, 30, 30);
	}

	@Override
	protected void refreshPlaces() {
		GameServerApi.getPvHousesPlace2024(new HttpCallback(effects) {
			@Override
			@SuppressWarnings("unchecked")
			protected void execute() {
				// On a failed request or any status other than 200, a toast is shown and all
				// labels keep their old values.
				if (!success || responseCode != 200) {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
					return;
				}

				try {
					HousesPlaceHttp http = GameServerApi.parseJson(HousesPlaceHttp.class, body);

					if (http.errorcode == 0) {
						if (http.map != null) {
							// Keys are league ids as strings and values are places; the raw
							// iterator needs the unchecked cast below.
							Iterator<?> entries = http.map.entrySet().iterator();
							while (entries.hasNext()) {
								Entry<String, Integer> entry = (Entry<String, Integer>) entries.next();
								// A non-numeric key throws here, and the catch below ends
								// processing of the remaining entries.
								int leagueId = Integer.parseInt(entry.getKey());
								int place = entry.getValue();
								Label rankLabel = rankLabels.get(leagueId);
								if (rankLabel != null) {
									rankLabel.setText(TextFormat.format(place));
								}

								Label placeLabel = placeLabels.get(leagueId);
								if (placeLabel != null) {
									AdHouseUserData data = Game.profile.getPvHouseUserData2024(leagueId);
									// A change is shown only when an earlier place is known and
									// the new place is higher. For example, last 3 and now 7 shows
									// 4; an equal or lower place, or a first visit (0), hides the
									// badge.
									if (data.lastKnownPlace > 0 && data.lastKnownPlace < place) {
										int changePlace = place - data.lastKnownPlace;
										placeLabel.setText(TextFormat.format(changePlace));
										placeLabel.getParent().setVisible(true);
									} else {
										placeLabel.getParent().setVisible(false);
									}
									// Stored only for leagues with a place label, so the next
									// refresh compares against this value.
									data.lastKnownPlace = place;
								}
							}
						}
						if (http.map_first_place != null) {
							Iterator<?> entries = http.map_first_place.entrySet().iterator();
							while (entries.hasNext()) {
								Entry<String, RegionFirstPlaceHttp> entry = (Entry<String, RegionFirstPlaceHttp>) entries.next();
								RegionFirstPlaceHttp value = entry.getValue();
								if (value != null) {
									// The first non-null hero of the team is the one shown
									if (value.details.heroes != null) {
										for (int i = 0; i < value.details.heroes.length; ++i) {
											if (value.details.heroes[i] == null)
												continue;
											// Overwrites the parsed hero only when the team has a
											// non-null member; otherwise value.hero keeps its
											// parsed value.
											value.hero = value.details.heroes[i].hero;
											break;
										}
									}
									int leagueId = Integer.parseInt(entry.getKey());
									Label userNameLabel = userNameLabels.get(leagueId);
									Container<Actor> heroContainer = heroContainers.get(leagueId);
									if (userNameLabel != null) {
										// The user name is shortened to 8 characters.
										userNameLabel.setText(TextFormat.ellipsizeShared(value.user_name, 8));
									}
									if (heroContainer != null) {
										// An unknown hero id yields null, and the container keeps
										// whatever it already held.
										CommonEntry heroEntry = Game.dynamicData.getHero(value.hero);
										if (heroEntry != null) {
											Game.sharedResources.addPointerToBatch(assets, heroEntry.icon);
											// The icon must be loaded before createSlotTable reads
											// it from assets, so this call blocks.
											assets.waitUntilLoaded();
											heroContainer.setActor(Game.uiController.createSlotTable(assets, heroEntry, null));
										}
									}
								}
							}
						}
					} else {
						Toast2.showToast(Game.tModel.unknown_return_code(http.errorcode));
					}
				} catch (Exception e) {
					// Any failure while parsing or casting is logged and stops the loop, but
					// labels already updated keep their new text.
					AppLog.errorWithThrowable("error parsing houses place", e);
				}
			}
		});
	}

	@Override
	protected void openRegionList() {
		Game.sceneManager.pushScene(new HonorPointsExchangeScene());
	}

	@Override
	protected void openHouseScene(AdRegion region) {
		Game.sceneManager.pushScene(new PvHouseScene2(region));
	}

	@Override
	public void onFocusGained() {
		GameCommonUtil.openNavigation(this, navigator);
		TopResourceBar b = Game.hudView.leftPanel;
		// Of the twelve flags only the first and seventh are true; the ninth argument is the float
		// 0.
		b.setRowState(true, false, false,
				false, false, false,
				true, false, 0f,
				false, false, false);
		resetDisplays();
		AdHelper.reloadAds();
	}
}
