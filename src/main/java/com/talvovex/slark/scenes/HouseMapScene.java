/*
 * Builds and runs the scrolling region map: a horizontally scrolling stack of sky, ground and one
 * animated house per configured region, plus a fixed shop button and a particle effect.
 * getLoadProgress gathers the map textures into assets before create, which needs them. create
 * then builds the layers and records each open region's rank, place, boost and first-place widgets
 * in maps keyed by region id. Each time the scene gains focus, resetDisplays blanks those widgets
 * and refreshPlaces fills them from the server. Taps on houses lead to the house scene, to the
 * shop scene, or, for a closed house holding the player's hero, to updateHouse.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.AnimatedImage;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.ui.element.ProgressBar;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.HouseHttp;
import com.talvovex.slark.http.model.HouseHttp.HouseDetailsHttp;
import com.talvovex.slark.http.model.HousesPlaceHttp;
import com.talvovex.slark.http.model.HousesPlaceHttp.RegionFirstPlaceHttp;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;
import java.util.Map.Entry;

public class HouseMapScene extends NavigatingScene {

	private final boolean unusedFlag = false;

	public HouseMapScene() {
		this(null);
	}

	public HouseMapScene(AdRegion region) {
		// Server callbacks in this class are handed this executor; updateScene advances it every
		// frame and dispose releases it.
		effects = new TaskExecutor();

		hideCost = false;
		// When a region is given, create opens its house scene once the map is built; the
		// no-argument constructor passes null to skip that.
		initialHouse = region;
		mapData = Game.dynamicData.attackDefend;
		// These maps are filled by buildHouseGroup for open regions only, so lookups for closed or
		// unknown ids return null, which refreshPlaces checks.
		rankLabels = new HashMap<Integer, Label>();
		placeLabels = new HashMap<Integer, Label>();
		boostBars = new HashMap<Integer, ProgressBar>();
		userNameLabels = new HashMap<Integer, Label>();
		heroContainers = new HashMap<Integer, Container<Actor>>();
	}

	// --------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------
	protected HashMap<Integer, Label> rankLabels;

	protected HashMap<Integer, Label> placeLabels;
	private Drawable placeIconDrawable;

	protected HashMap<Integer, ProgressBar> boostBars;
	private Drawable boostIconDrawable;

	protected HashMap<Integer, Container<Actor>> heroContainers;
	protected HashMap<Integer, Label> userNameLabels;

	private Drawable houseImageDrawable;
	private ProgressBar.ProgressBarStyle progressBarStyle;

	protected Group overlayGroup;
	protected Stack contentStack;
	protected ResourceBag assets;
	protected DynamicIndex.AttackDefend mapData;
	private Actor firstHouseActor;

	protected boolean hideCost;
	protected TaskExecutor effects;

	// --------------------------------------------------------------
	// Helper Methods
	// --------------------------------------------------------------

	private void initDrawables() {
		// Reads the shared icons from bagReader, which getResources supplies; create must run this
		// before buildHouseGroup, which uses every drawable and the bar style set here.
		placeIconDrawable = new TextureRegionDrawable(bagReader.get(
				Game.services.attackDefendLvDown, TextureRegion.class));
		houseImageDrawable = new TextureRegionDrawable(bagReader.get(
				Game.services.attackDefendFirstPlaceCircle, TextureRegion.class));
		boostIconDrawable = new TextureRegionDrawable(bagReader.get(
				Game.services.attackDefendBoostIcon, TextureRegion.class));
		// The nine-patch keeps 10 pixels left and right and 2 top and bottom unstretched, so the
		// bar can be drawn at 50x8 without distorting its ends; the same patch is tinted
		// half-transparent red for the fill and yellow for the background.
		NinePatchDrawable np = new NinePatchDrawable(new NinePatch(bagReader
				.get(Game.services.attackDefendProgressBar, TextureRegion.class), 10, 10,
				2, 2));
		progressBarStyle = new ProgressBar.ProgressBarStyle();
		progressBarStyle.fill = np.tint(new Color(1, 0, 0, 0.5F));
		progressBarStyle.background = np.tint(UiSkinFactory.COLOR_YELLOW);
	}

	/**
	 * Picks frames from the split sheet by index and spreads the given total interval evenly over
	 * them, e.g. interval 1.2 with ids {0,1,2,3} gives 0.3 seconds per frame. The down animation
	 * is built only when downRegionIds is non-null; otherwise the button keeps its idle animation
	 * while pressed. Any id outside regions throws ArrayIndexOutOfBoundsException.
	 */
	private static AnimatedHouseButton buildAnimation(TextureRegion[] regions,
			int[] idleRegionIds, float interval, boolean loop,
			int[] downRegionIds, float downInterval, boolean downLoop) {
		TextureRegion[] idleRegions = new TextureRegion[idleRegionIds.length];
		for (int i = 0; i < idleRegionIds.length; i++) {
			idleRegions[i] = regions[idleRegionIds[i]];
		}
		Animation idleAnimation = new Animation(interval / idleRegions.length,
				idleRegions);
		idleAnimation.setPlayMode(loop ? PlayMode.LOOP : PlayMode.NORMAL);

		Animation downAnimation = null;

		if (downRegionIds != null) {
			TextureRegion[] downRegions = new TextureRegion[downRegionIds.length];
			for (int i = 0; i < downRegionIds.length; i++) {
				downRegions[i] = regions[downRegionIds[i]];
			}
			downAnimation = new Animation(downInterval / downRegions.length,
					downRegions);
			downAnimation.setPlayMode(downLoop ? PlayMode.LOOP
					: PlayMode.NORMAL);
		}

		return new AnimatedHouseButton(idleAnimation, downAnimation);
	}

	/**
	 * Builds one child group per entry in mapData.regions, in array order, placed at the region's
	 * posX/posY. Open regions get open and pressed frames plus rank, place, boost and first-place
	 * widgets registered by region id; closed regions get only their closed animation and name.
	 * Every house button is added to the navigator and every group gets a click handler.
	 */
	private Group buildHouseGroup() {
		Group group = new Group();
		for (int i = 0, len = mapData.regions.length; i < len; i++) {
			// initialize region
			DynamicIndex.AttackDefend.AdRegion region = mapData.regions[i];

			Group grp = new Group();
			// The group's origin is the house centre: children are offset around it, so posX/posY
			// place the centre of the house.
			grp.setSize(1, 1);

			// -----------------------
			// Add visual

			TextureRegion regionSheet = assets.get(region.spriteSheet,
					TextureRegion.class);
			TextureRegion[] frames = TextureSplitter
					.splitRegion(regionSheet, region.split[1],
							region.split[0]);
			Actor imgButton;
			if (region.open) {
				AnimatedHouseButton btn = buildAnimation(frames,
						region.floorOpen, region.floorOpenTime,
						region.floorOpenLoop, region.floorPressed,
						region.floorPressedTime, region.floorPressedLoop);
				imgButton = btn;
			} else {
				AnimatedHouseButton btn = buildAnimation(frames,
						region.floorClosed, region.floorClosedTime,
						region.floorClosedLoop, null, 0, false);
				imgButton = btn;
			}

			// -----------------------
			// Register navigator to visual

			navigator.addFocusable(imgButton);
			// This button receives the initial navigator focus in create.
			if (i == 0) {
				firstHouseActor = imgButton;
			}

			// -----------------------
			// Align visual to center

			imgButton.setPosition(-imgButton.getWidth() / 2, -imgButton
					.getHeight() / 2);
			grp.addActor(imgButton);

			// -----------------------
			// Create label

			Label lblName = Game.uiController.createNormalLabel(region.name
					.toUpperCase());
			lblName.setTouchable(Touchable.disabled);
			lblName.setColor(UiSkinFactory.COLOR_TAN);
			// The name sits nameDy above the house centre; the rank row and place row go 15 and 45
			// below that.
			lblName.setPosition(-lblName.getWidth() / 2, 0 + region.nameDy);
			grp.addActor(lblName);

			if (region.open) {
				Label lblRank = Game.uiController.createNormalLabel(null);
				this.rankLabels.put(region.id, lblRank);
				lblRank.setColor(Color.GREEN);

				Table tbRank = Game.uiController.createTable();
				tbRank.add(Game.uiController.createNormalLabel(Game.tModel.rank));
				tbRank.add(lblRank).spaceLeft(10);
				// With a 1x1 size the table's centered contents straddle this point instead of
				// growing to the right of it.
				tbRank.setSize(1, 1);
				tbRank.setPosition(-tbRank.getWidth() / 2, 0 + region.nameDy
						- 15);
				grp.addActor(tbRank);

				// Add place stuff

				Label lblPlace = Game.uiController.createNormalLabel(null);
				this.placeLabels.put(region.id, lblPlace);
				lblPlace.setColor(Color.RED);

				Table tbPlace = Game.uiController.createTable();
				tbPlace.add(new Image(placeIconDrawable)).size(32);
				tbPlace.add(lblPlace).spaceLeft(5);
				// Hidden until refreshPlaces sees the place number grow; lblPlace.getParent() is
				// this table, which refreshPlaces and resetDisplays show and hide.
				tbPlace.setVisible(false); // by default
				tbPlace.setSize(1, 1);
				tbPlace.setPosition(-tbPlace.getWidth() / 2, 0
						+ region.nameDy - 45);
				grp.addActor(tbPlace);

				// Add boost stuff

				ProgressBar boostBar = new ProgressBar(progressBarStyle, 0);
				this.boostBars.put(region.id, boostBar);

				// With hideCost set, the bar is still created and stored, so refreshPlaces still
				// updates it, but it is never shown.
				if (!this.hideCost) {
					tbRank.add(new Image(boostIconDrawable)).size(36).spaceLeft(
							10);
					tbRank.add(boostBar).size(50, 8).spaceLeft(0);
				}

				// Add hero stuff

				Image imgHouse = new Image(houseImageDrawable);
				imgHouse.setSize(103, 90);
				imgHouse.setPosition(-imgHouse.getWidth() / 2, -imgHouse
						.getHeight() / 2);

				Label lblUserName = Game.uiController.createNormalLabel(null);
				this.userNameLabels.put(region.id, lblUserName);
				lblUserName.setColor(UiSkinFactory.COLOR_TAN);

				// Empty until refreshPlaces puts the first-place hero's slot in it;
				// fill().size(42) scales that slot to 42x42.
				Container<Actor> heroImage = new Container<Actor>().fill()
						.size(42);
				this.heroContainers.put(region.id, heroImage);

				Table tbHeroInfo = Game.uiController.createTable();
				tbHeroInfo.setTouchable(Touchable.disabled);
				tbHeroInfo.add(lblUserName);
				tbHeroInfo.row().spaceTop(5);
				tbHeroInfo.add(heroImage);
				tbHeroInfo.setSize(1, 1);
				tbHeroInfo.setPosition(0, 25);

				Group subGroup = new Group();
				subGroup.addActor(imgHouse);
				subGroup.addActor(tbHeroInfo);

				subGroup.setPosition(0 + region.firstPlaceDx, 0
						+ region.firstPlaceDy);
				grp.addActor(subGroup);

				// Bobs the first-place badge 10 units up and back, one second each way, forever.
				subGroup.addAction(Actions.forever(Actions.sequence(Actions
						.moveBy(0, 10, 1, Interpolation.pow2), Actions.moveBy(0,
						-10, 1, Interpolation.pow2In))));
			}

			grp.setPosition(0 + region.posX, 0
					+ region.posY);
			group.addActor(grp);

			// The listener sits on the whole group, so taps on any touchable child, the button or
			// the badge image, bubble up to it; the name label and hero info are set untouchable.
			addHouseListener(region, grp);
		}
		return group;
	}

	/**
	 * Open regions: a banned profile gets a notice, unmet join conditions get a locked notice
	 * describing them (this check is skipped when GameConfig.unlockAllRegions is set), and
	 * otherwise the house scene is pushed. Closed regions defer to HouseClickListener.
	 */
	protected void addHouseListener(final AdRegion region, Group grp) {
		if (region.open) {
			grp.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (GameCommonUtil.isHackedProfile()) {
						Toast2.showMessageSimple(Game.tModel.banned,
								Game.tModel.banned_description);
					} else if (!GameConfig.unlockAllRegions
							&& !GameDataUtils.checkUnlockConditions(region.conditionToJoin)) {
						Toast2.showMessageSimple(Game.tModel.locked,
								Game.tModel.do_to_unlock_tmp(GameDataUtils
										.describeCondition(region.conditionToJoin)));
					} else {
						Game.sceneManager.pushScene(new AdHouseScene(region));
					}
				}
			});
		} else {
			grp.addListener(new HouseClickListener(this, region, grp));
		}
	}

	/**
	 * Builds the shop button from mapData.shop the same way as a house; create adds it to the
	 * stage directly rather than to the scroll pane, so it stays put while the map scrolls.
	 */
	private Group buildCenterHouse() {
		DynamicIndex.AttackDefend.AdShop shop = mapData.shop;

		Group group = new Group();
		group.setSize(1, 1);

		// Add visual

		TextureRegion regionSheet = assets.get(shop.spriteSheet,
				TextureRegion.class);
		TextureRegion[] frames = TextureSplitter.splitRegion(regionSheet,
				shop.split[1], shop.split[0]);
		Actor imgButton;
		AnimatedHouseButton btn = buildAnimation(frames, shop.normal,
				shop.normalTime, shop.normalLoop, shop.pressed,
				shop.pressedTime, shop.pressedLoop);
		imgButton = btn;

		imgButton.setPosition(-imgButton.getWidth() / 2, -imgButton.getHeight()
				/ 2);
		navigator.addFocusable(imgButton);
		group.addActor(imgButton);
		
		group.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				openRegionList();
			}});

		return group;
	}

	/**
	 * Fetches the house; if the server reports a hero there, sends back the details with
	 * tower_level kept and every hero field nulled, and on errorcode 0 clears the local hero
	 * record. If no hero is reported, it clears the local record at once. actor is the house group
	 * that HouseClickListener made untouchable.
	 */
	final void updateHouse(final int houseId, Actor actor) {
		GameServerApi.getHouse(houseId, new HttpCallback(effects) {
			@Override
			protected void execute() {
				// ok becomes false only when the nested update request is sent, because that
				// request's own callback re-enables actor; every other path, including parse
				// errors and connection failures, re-enables it at the end.
				boolean ok = true; // default ok=true and re-enable actor touch.
				if (this.success && this.responseCode == 200) {
					try {
						HouseHttp res = GameServerApi.parseJson(
								HouseHttp.class, this.body);
						if (res.details.hero != null) {
							ok = false;
							HouseDetailsHttp data = new HouseDetailsHttp();
							data.tower_level = res.details.tower_level;
							data.hero = null;
							data.hero_level = null;
							data.hero_skills_level = null;
							String json = GameServerApi.toJsonString(data);
							GameServerApi.updateHouseDetails(houseId, json,
									new HttpCallback(Game.core) {
										@Override
										protected void execute() {
											if (this.success
													&& this.responseCode == 200) {
												try {
													ErrorableHttp res = GameServerApi
															.parseJson(
																	ErrorableHttp.class,
																	this.body);
													if (res.errorcode.intValue() == 0) {
														GameDataUtils
																.setHeroAtAdRegion(
																		null,
																		houseId);
														Toast2
																.showToast(Game.tModel.done);
													} else {
														Toast2
																.showToast(Game.tModel
																		.unknown_return_code(res.errorcode));
													}
												} catch (Exception e) {
													AppLog
															.errorWithThrowable(
																	"error parsing update house details response",
																	e);
												}
											} else {
												Toast2
														.showToast(Game.tModel.can_not_connect_to_server);
											}
											// Reached on every outcome of the update request, so
											// the house does not stay untouchable after the second
											// round trip.
											actor.setTouchable(Touchable.enabled);
										}
									});
						} else {
							// The server holds no hero here, so only the local profile needs
							// clearing.
							GameDataUtils.setHeroAtAdRegion(null, houseId);
							Toast2.showToast(Game.tModel.done);
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error processing house response", e);
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}

				if (ok) {
					actor.setTouchable(Touchable.enabled);
				}
			}
		});
	}

	/**
	 * Plays the idle animation, switches to the down animation from its first frame on touch down,
	 * and returns to idle on touch up. Its size comes from idle frame 0, which buildHouseGroup and
	 * buildCenterHouse need in order to centre the button with getWidth and getHeight.
	 */
	private static class AnimatedHouseButton extends AnimatedImage {

		public AnimatedHouseButton(final Animation idleAnimation,
				final Animation down) {
			super(idleAnimation);
			TextureRegion firstFrame = (TextureRegion) idleAnimation.getKeyFrame(0);
			setSize(firstFrame.getRegionWidth(), firstFrame.getRegionHeight());

			addListener(new ClickListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					if (down != null) {
						setAnimation(down);
						resetTime();
					}
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					// Compared by reference, so idle restarts only if the down animation had
					// replaced it.
					if (getAnimation() != idleAnimation) {
						setAnimation(idleAnimation);
						resetTime();
					}
					super.touchUp(event, x, y, pointer, button);
				}
			});

		}
	}

	@Override
	public float getLoadProgress(boolean isLoaded) {
		// The batch holding sky, background, every region sheet and the shop sheet is created only
		// when isLoaded is true; later calls just advance it, so assets must already exist before
		// any call with false.
		if (isLoaded) {
			PointerGroup pg = new PointerGroup();
			pg.addPointers(mapData.sky);
			pg.addPointers(mapData.background);
			for (AdRegion region : mapData.regions) {
				pg.addPointer(region.spriteSheet);
			}
			pg.addPointer(mapData.shop.spriteSheet);
			assets = Game.sharedResources.batchOf(pg);
		}

		assets.update();
		return assets.getProgress();
	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup pg = new PointerGroup();
		// Icons, progress bar patch and particle effect read through bagReader in initDrawables
		// and create.
		pg.addPointers(new ResourcePointer[] { Game.services.attackDefendLvDown, Game.services.attackDefendFirstPlaceCircle });
		pg.addPointers(new ResourcePointer[] { Game.services.attackDefendBoostIcon, Game.services.attackDefendProgressBar });
		pg.addPointer(Game.services.mapAdEffect);
		return Game.resources.batchOf(pg);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
		// Advances the executor that the HTTP callbacks were given.
		effects.update(deltaTime);
	}

	/**
	 * After 0.2 seconds, smoothly scrolls the pane back to its left edge; create first jumps to
	 * the right edge, so the map pans across on entry.
	 */
	protected void scrollToStart(final ScrollPane scrollPane) {
		// Delay for 0.2 second
		scrollPane.addAction(Actions.sequence(Actions.delay(0.2f), Actions
				.run(new Runnable() {
					@Override
					public void run() {
						scrollPane.setSmoothScrolling(true);
						scrollPane.setScrollPercentX(0);
					}
				})));
	}

	/**
	 * Requests rank data for all houses and applies three maps from the reply, each keyed by
	 * region id as a string: map sets rank labels and the place change, map_boost sets boost bars,
	 * and map_first_place sets the first-place name and hero. Ids without widgets are skipped; a
	 * non-numeric key throws, and the catch drops the rest of the reply.
	 */
	protected void refreshPlaces() {
		GameServerApi.getHousesPlace(new HttpCallback(effects) {
			@Override
			protected void execute() {
				if (this.success && this.responseCode == 200) {
					try {
						HousesPlaceHttp res = GameServerApi.parseJson(
								HousesPlaceHttp.class, this.body);
						if (res.errorcode.intValue() == 0) {
							HashMap<String, Integer> map;

							map = res.map;
							if (map != null) {
								for (Entry<String, Integer> entry : map
										.entrySet()) {
									int houseId = Integer.parseInt(entry
											.getKey());
									int newPlace = entry.getValue();
									Label lblRank = HouseMapScene.this.rankLabels.get(houseId);
									if (lblRank != null) {
										lblRank.setText(TextFormat
												.formatGrouped(newPlace));
									}

									Label lblPlace = HouseMapScene.this.placeLabels.get(houseId);
									if (lblPlace != null) {
										AdHouseUserData aduData = Game.profile
												.getAdHouseUserData(houseId);
										int oldPlace = aduData.lastKnownPlace;
										// Shows how much the place number grew since it was last
										// seen, e.g. old 120 and new 150 shows 30; an unknown old
										// place of 0, or an unchanged or smaller number, hides the
										// row.
										if (oldPlace > 0 && oldPlace < newPlace) {
											lblPlace
													.setText(TextFormat
															.formatGrouped(newPlace
																	- oldPlace));
											lblPlace.getParent()
													.setVisible(true);
										} else {
											lblPlace.getParent().setVisible(
													false);
										}
										// Stored on every reply, so the next refresh compares
										// against this value.
										aduData.lastKnownPlace = newPlace;
									}
								}
							}

							map = res.map_boost;
							if (map != null) {
								for (Entry<String, Integer> entry : map
										.entrySet()) {
									int houseId = Integer.parseInt(entry
											.getKey());
									int boostPoint = entry.getValue();
									ProgressBar boostBar = HouseMapScene.this.boostBars.get(houseId);
									if (boostBar != null) {
										// Fraction of maxBoostDuration, clamped to 0..1; e.g. 300
										// points of 600 gives 0.5, and 900 gives 1.
										boostBar.setPercent(MathUtils.clamp(
												boostPoint * 1f / HouseMapScene.this.mapData.maxBoostDuration.reveal(), 0, 1));
									}
								}
							}

							HashMap<String, HousesPlaceHttp.RegionFirstPlaceHttp> mapFirstPlace;

							mapFirstPlace = res.map_first_place;
							if (mapFirstPlace != null) {
								for (Entry<String, HousesPlaceHttp.RegionFirstPlaceHttp> entry : mapFirstPlace
										.entrySet()) {
									RegionFirstPlaceHttp firstPlace = entry
											.getValue();
									// Null entries leave the name and hero as resetDisplays
									// blanked them.
									if (firstPlace == null) {
										continue;
									}

									int houseId = Integer.parseInt(entry
											.getKey());
									Label lblUserName = HouseMapScene.this.userNameLabels
											.get(houseId);
									Container<Actor> heroImage = HouseMapScene.this.heroContainers
											.get(houseId);

									if (lblUserName != null) {
										// The user name is cut to 8 characters by ellipsizeShared.
										lblUserName.setText(TextFormat
												.ellipsizeShared(
														firstPlace.user_name, 8));
									}

									if (heroImage != null) {
										CommonEntry heroBlueprint = Game.dynamicData
												.getHero(firstPlace.hero);
										// Unknown hero ids leave the container empty.
										if (heroBlueprint != null) {
											// Adds the hero icon to the scene's bag and blocks
											// until it is loaded, since createSlotTable reads it
											// from assets straight away.
											Game.sharedResources
													.addPointerToBatch(
															assets,
															heroBlueprint.icon);
											assets.waitUntilLoaded();
											Actor actor = Game.uiController.createSlotTable(
															assets,
															heroBlueprint,
															null);
											heroImage.setActor(actor);
										}
									}
								}
							}
						} else {
							Toast2.showToast(Game.tModel
									.unknown_return_code(res.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error parsing houses place", e);
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}
			}
		});
	}

	/**
	 * Order matters here: drawables are built before buildHouseGroup uses them, and the scroll
	 * pane is validated before its scroll percent is set, so the content width is known.
	 */
	@Override
	public void create() {
		super.create();

		initDrawables();

		Table tb = Game.uiController.createTable();
		for (int i = 0, len = mapData.sky.length; i < len; i++) {
			tb.add(new Image(assets.get(mapData.sky[i],
					TextureRegion.class))).expand().fill();
		}

		Table overlayTable = Game.uiController.createTable().bottom().left();
		for (int i = 0, len = mapData.background.length; i < len; i++) {
			Image img = new Image(assets.get(mapData.background[i],
					TextureRegion.class));
			overlayTable.add(img).height(img.getHeight()).bottom();
		}

		Group houseGroup = buildHouseGroup();
		
		// Stack layers from bottom to top: sky stretched to fill, background strips along the
		// bottom-left at their own heights, an empty overlay group, then the houses.
		contentStack = new Stack();
		overlayGroup = new Group();
		contentStack.add(tb);
		contentStack.add(overlayTable);
		contentStack.add(overlayGroup);
		contentStack.add(houseGroup);

		ScrollPane scrollPane = new ScrollPane(contentStack);
		scrollPane.setFillParent(true);
		// Horizontal scrolling only; overscroll is off in both directions.
		scrollPane.setScrollingDisabled(false, true);
		scrollPane.setOverscroll(false, false);
		stage.addActor(scrollPane);
		
		Group centerHouse = buildCenterHouse();
		stage.addActor(centerHouse);
		
		ActorLayout.alignRightAtInStage(centerHouse, stage,
				mapData.shop.posY + GameConfig.offsetY,
				+ mapData.shop.posX + GameConfig.offsetX);

		// Add particle
		ParticleActor particle = new ParticleActor(bagReader
				.get(Game.services.mapAdEffect, ParticleEffectPool.class).obtain());
		stage.addActor(particle);
		ActorLayout.alignVerticalCenterInStage(particle, stage, -50);

		// Determine if initial house exist
		if (initialHouse != null) {
			// Pushed after the map is built, so backing out of the house lands on a complete map.
			openHouseScene(initialHouse);
		}

		Actor shopButton = new Actor();
		shopButton.setSize(108, 108);
		
		stage.addActor(shopButton);
		// Null only when mapData.regions is empty.
		if (this.firstHouseActor != null) {
			navigator.focusActor(this.firstHouseActor);
		}
		ActorLayout.alignTopLeftInStage(shopButton, stage, 0, 0);

		scrollPane.validate();
		scrollPane.setSmoothScrolling(false);
		// Jumps instantly to the right edge before scrollToStart pans back.
		scrollPane.setScrollPercentX(1);
		scrollToStart(scrollPane);
		
		// Hook called last, once every widget exists.
		onSetup();
	}

	protected void onSetup() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// assets holds the batch made in getLoadProgress plus any hero icons that refreshPlaces
		// added.
		assets.dispose();
		effects.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.setRowState(true, false, false, false, true);
		// Runs on each focus gain, so returning from a house or shop scene blanks the widgets and
		// fetches fresh server data.
		resetDisplays();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("AD_REGION_CHOOSE_SCENE");
	}

	/**
	 * Puts placeholders in every registered widget and hides the place rows before refreshPlaces
	 * asks the server for new values.
	 */
	protected void resetDisplays() {
		for (Entry<Integer, Label> e : rankLabels.entrySet()) {
			e.getValue().setText("-");
		}
		for (Entry<Integer, Label> e : placeLabels.entrySet()) {
			Label label = e.getValue();
			label.setText("-");
			label.getParent().setVisible(false);
		}
		for (Entry<Integer, ProgressBar> e : boostBars.entrySet()) {
			e.getValue().setPercent(0);
		}
		for (Entry<Integer, Label> e : userNameLabels.entrySet()) {
			e.getValue().setText(null);
		}
		for (Entry<Integer, Container<Actor>> e : heroContainers.entrySet()) {
			e.getValue().setActor(null);
		}
		refreshPlaces();
	}

	protected void openHouseScene(AdRegion region) {
		Game.sceneManager.pushScene(new AdHouseScene(region));
	}

	final private DynamicIndex.AttackDefend.AdRegion initialHouse;

	@Override
	public boolean handleBack() {
		// Replaces the scene with the main menu instead of popping it; returning true marks back
		// as handled.
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return true;
	}

	/**
	 * Called by the centre shop button built in buildCenterHouse.
	 */
	protected void openRegionList() {
		Game.sceneManager.pushScene(new AdShopScene());
	}
}
