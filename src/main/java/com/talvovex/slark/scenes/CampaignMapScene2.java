/*
 * Builds a horizontally scrolling campaign map from its map definition: a sky layer, background
 * and decoration layers, and nodes for campaign levels, boss places and island farms. create
 * builds the stage, styles and animations, then buildLevelGroup adds navigator buttons, boss
 * places, islands and levels in that order, and centerScroll finally centres on the x picked while
 * building. Boss places resolve through server requests and time listeners handed the scene's
 * updater, which updateScene ticks every frame. Building levels also writes unlock flags and
 * main-flow progress into the profile, which the suggest button then reads.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.AnimatedImage;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.ui.element.ProgressBar;
import com.talvovex.jarvis.ui.element.ProgressBar.ProgressBarStyle;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.BossPlaceUserData;
import com.talvovex.slark.common.model.CampaignLevelUserData;
import com.talvovex.slark.common.model.IslandUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignLevel;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap.BossPlace;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap.LevelPosition;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMap.MapDecoration;
import com.talvovex.slark.dynamic.DynamicIndex.CampaignMapPointer;
import com.talvovex.slark.dynamic.DynamicIndex.Condition;
import com.talvovex.slark.dynamic.DynamicIndex.HttpMessage.HttpCallback;
import com.talvovex.slark.dynamic.DynamicIndex.IslandEntry;
import com.talvovex.slark.dynamic.DynamicIndex.RewardInTime;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.StateListener;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.RewardDisplay.DisplayMode;
import com.talvovex.slark.uinew.SkeletonWidget;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.spine.SkeletonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Campaign map scene.
 */
public class CampaignMapScene2 extends NavigatingScene {

	// horizontal margin used by the navigator buttons and the culling area
	private static final int SCROLL_MARGIN = 100;

	/**
	 * One pulse of the level pointer grows to 1.3 times its size over 0.5 s and shrinks back over
	 * another 0.5 s, so a full cycle takes 1 s.
	 */
	private static final float PULSE_SCALE = 1.3F;
	private static final float PULSE_TIME = 0.5F;

	/**
	 * The coordinate debug overlay is built only when this flag is set.
	 */
	private static final boolean showCoordinates = GameConfig.skipIntro;

	// updated every frame in updateScene
	private final TaskExecutor updater = new TaskExecutor();

	// used by the coordinate debug overlay
	private final Vector2 tmpVector = new Vector2();

	/**
	 * Map definition for this scene; its button skins, positions, boss places and open days drive
	 * every node built here.
	 */
	final CampaignMap campaignData;
	
	/**
	 * Map resources created by getLoadProgress; null until the first call with activated true.
	 */
	private ResourceBag assets;
	/**
	 * Animation maps keyed by button skin key, filled by loadAnimations before any node is built.
	 * specialAnims only holds skins that define a decor state, so lookups for other skins return
	 * null.
	 */
	private HashMap<String, Animation> specialAnims;
	private HashMap<String, Animation> normalAnims;
	private HashMap<String, Animation> lockedAnims;
	private HashMap<String, Animation> lockedHoverAnims;
	private HashMap<String, Animation> winAnims;
	private HashMap<String, Animation> winHoverAnims;

	/**
	 * Icon laid over an island node whose farm is ready, and the style shared by level progress
	 * bars; loadStyles sets both.
	 */
	private Drawable robIcon;
	private ProgressBarStyle markerStyle;
	
	/**
	 * Lid of a level, boss place or island to focus and centre on; with null the current main-flow
	 * level takes that role.
	 */
	private final String focusLevelId;

	/**
	 * Keyed by the boss place lid. BossTimerCallback reads it to enable a place's navigator button.
	 */
	HashMap<String, LevelButton> levelButtons;

	/**
	 * tablePane shows the sky and is scrolled only by updateScene; mapPane holds the map and takes
	 * the user's scrolling.
	 */
	private ScrollPane tablePane;
	private ScrollPane mapPane;

	// x position on the map to center on when the scene opens
	// -1 while no position has been chosen
	private float scrollTargetX = -1;

	// temporary variables for debug
	private VerticalGroup coordLabels; // display coordinate on screen
	private ArrayList<Group> bossGroups; // for debug
	private Group currentBossGroup; // for debug
	
	private Button suggestButton;
	
	/**
	 * Shared by every campaign level node; the node's user object carries the level lid set in
	 * addCampaignLevel.
	 */
	private final ClickListener levelClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			String campaignLevelId = (String) event.getListenerActor()
					.getUserObject();
			CampaignLevel level = Game.dynamicData.getCampaignLevel(campaignLevelId);
			// Unlock conditions are checked at click time, so a clickable node can still refuse to
			// open and show a toast instead.
			Condition condition = level.getDetails().conditionToUnlock;
			
			// With ignoreLevelUnlockConditions the unlock condition is not checked, so any level opens.
			if(!GameConfig.ignoreLevelUnlockConditions && !GameDataUtils.checkUnlockConditions(condition)) {
				Toast2.showMessageSimple(Game.tModel.locked, 
						Game.tModel.do_to_unlock_tmp(GameDataUtils.describeCondition(condition)));
				return;
			}
			
			BattleUtils.openBattleScene(campaignData, campaignLevelId);
			AnalyticsLogger.logCampaignLevelClick(campaignLevelId);
		}
	};

	/**
	 * First node built for level cl002; later builds keep the first one.
	 */
	private Actor tutorialTarget;

	public CampaignMapScene2(CampaignMap level) {
		this(level, null);
	}
	
	/**
	 * Only stores data and empty maps; the stage, resources and nodes are built later in create,
	 * after loading.
	 */
	public CampaignMapScene2(CampaignMap level, String focusLevelId) {
		super();
		this.focusLevelId = focusLevelId;
		this.campaignData = level;

		specialAnims = new HashMap<String, Animation>();
		normalAnims = new HashMap<String, Animation>();
		lockedAnims = new HashMap<String, Animation>();
		lockedHoverAnims = new HashMap<String, Animation>();
		winAnims = new HashMap<String, Animation>();
		winHoverAnims = new HashMap<String, Animation>();
		levelButtons = new HashMap<String, LevelButton>();
		
		scrollTargetX = -1;
		
		// The debug lists exist only with showCoordinates and stay null otherwise.
		if (showCoordinates) {
			bossGroups = new ArrayList<Group>();
			currentBossGroup = null;
		}
	}

	/**
	 * Scrolls so the chosen x sits in the middle of the view; validate lays out the pane first so
	 * its width and scroll range are current. Example: scrollTargetX 1200 in an 853-wide pane
	 * gives scrollX 773.5; with no target it uses 0, and the resulting negative value is clamped
	 * by the pane to its start.
	 */
	private void centerScroll() {
		mapPane.validate();

		if (scrollTargetX == -1) {
			scrollTargetX = 0;
		}

		mapPane.setScrollX(scrollTargetX - mapPane.getWidth() / 2);
	}

	/**
	 * Chooses how a boss place appears. A place with no open level shows a locked node. Otherwise
	 * a place with an httpCase asks the server, a campaign limited to certain days waits for
	 * server time, and any other place gets its boss node at once.
	 */
	private void addPlaceNode(final Group group,
			final BossPlace unlockedLocation) {
		final BossLevel level = findOpenLevel(unlockedLocation);

		final boolean enable;
		// A matching place sets the scroll target unconditionally, overriding earlier targets, and
		// its node later gets the focus group.
		if (focusLevelId != null && focusLevelId.equals(unlockedLocation.lid)) {
			enable = true;
			scrollTargetX = unlockedLocation.x;
		} else {
			enable = false;
		}

		if (level != null) {

			// process dynamic request
			if (unlockedLocation.httpCase != null) {
				final BossPlace place = unlockedLocation;
				// The server's answer is remembered per place lid for the session. A stored false
				// skips the request and shows the locked node at once.
				final HashMap<String, Boolean> keyedStates = Game.SessionState.keyedStates;
				final Boolean state = keyedStates.get(place.lid);

				if (state != null && state == false) {
					addLockedLevel(group, unlockedLocation, enable);
				} else {
					GameServerApi.sendDynamicRequest(unlockedLocation.httpCase, updater,
							new HttpCallback() {

								private static final String DECOR_PREFIX = "decor ";
								private static final String ENABLE_MARK = "enable";

								@Override
								public void onResponse(String response) {
									// "decor <text>" shows an info node with that text, "enable"
									// shows the boss node, and any other text is a refusal shown
									// as a toast with a locked node.
									if (response.startsWith(DECOR_PREFIX)) {
										String decorText = response
												.substring(DECOR_PREFIX.length());
										addLevelActor(group, place, decorText, enable);
										keyedStates.put(place.lid, true);
									} else if (response.equals(ENABLE_MARK)) {
										addBossPlace(group, place, level, enable);
										keyedStates.put(place.lid, true);
									} else {
										// only show toast if the level was enabled
										Boolean state = keyedStates.get(place.lid);
										// The toast shows when the stored state is missing or
										// true, and the state then becomes false.
										if (!(state == null || state)) {
											// last message was false --> do nothing
										} else {
											keyedStates.put(place.lid, false);
											Toast2.showToast(response);
										}
										addLockedLevel(group, place, enable);
									}
								}

								@Override
								public void onError(String errorMessage) {
									// A failed request reuses the decor path, so the place shows
									// an info node saying the server can't be reached and its
									// state is stored as true.
									onResponse(TextFormat.joinToString(DECOR_PREFIX,
											Game.tModel.can_not_connect_to_server));
								}
							});
				}
			} else if (campaignData.openDaysText != null) {
				final boolean isOpenFlag = enable;
				final BossPlace place = unlockedLocation;
				TimeListener listener = new TimeListener() {

					@Override
					public void onTick(long time) {
						long millis = DateUtils.toLocalMillis(time);

						// Open today shows the boss node; otherwise an info node lists the opening
						// days.
						if (campaignData.isOpenOn(millis)) {
							addBossPlace(group, place, level, isOpenFlag);
						} else {
							addLevelActor(group, place, Game.tModel
									.level_only_open_at_days_of_week(campaignData.openDaysText),
									isOpenFlag);
						}

					}

					@Override
					public void onFinish() {
						// A failed time sync leaves an info node instead of the boss.
						addLevelActor(group, place, Game.tModel.can_not_connect_to_server,
								isOpenFlag);
					}
				};
				
				// The listener runs at once with a valid cached server time. Without it the server
				// time is fetched first.
				if(GameServerApi.isCacheValid()) {
					listener.onTick(GameServerApi.serverTime);
				} else {
					GameServerApi.syncServerTime(updater, listener);
				}
			} else {
				addBossPlace(group, unlockedLocation, level, enable);
			}

		} else { // if (level != null)

			addLockedLevel(group, unlockedLocation, enable);

		}
	}

	/**
	 * Builds a node that can't be played. With decorText it is an info node that shows the text on
	 * click and joins the navigator; with null it is a plain locked node and the place's navigator
	 * button is hidden. Either way the node starts locked.
	 */
	private void addLevelActor(final Group group,
			final BossPlace place,
			final String decorText,
			final boolean enableAnim) {

		boolean showDecortText = decorText != null;

		Group actor = new Group();
		actor.setPosition(place.x, place.y);

		final CampaignMap.LevelButton buttonSkin = campaignData.levelButtons.get(place.button);

		Animation normalAnim = null;
		// Info nodes prefer the skin's decor animation and fall back to normalAnims; plain locked
		// nodes use winAnims.
		if (showDecortText) {
			normalAnim = specialAnims.get(place.button);
			if (normalAnim == null) {
				normalAnim = normalAnims.get(place.button);
			}
		} else {
			normalAnim = winAnims.get(place.button);
		}

		MapNode node = new MapNode(buttonSkin.centerX, buttonSkin.centerY, //
				normalAnim, //
				lockedAnims.get(place.button), //
				lockedHoverAnims.get(place.button));
		node.setPosition(node.offsetX, node.offsetY);
		node.setUnlocked(false);
		actor.addActor(node);

		if (!showDecortText) {
			LevelButton localLevelButton = levelButtons.get(place.lid);
			if (localLevelButton != null) {
				// the place is locked, so its navigator button is hidden
				localLevelButton.hide();
			}
		}

		if (decorText != null) {
			node.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Toast2.showMessageSimple(Game.tModel.info, decorText);
				}
			});

			navigator.addFocusable(node);
		}

		group.addActor(actor);

		if (enableAnim) {
			new ActorFocusGroup(stage, node, false).setAutoScroll(false);
		}
	}

	private void addLockedLevel(Group group, BossPlace unlockedLocation, boolean enable) {
		addLevelActor(group, unlockedLocation, null, enable);
	}

	/**
	 * Builds the playable boss node with its reward preview, then starts the availability check
	 * that unlocks it or adds a countdown. A click passes the place lid and boss level lid to
	 * BattleUtils.openLevelWithExtra.
	 */
	private void addBossPlace(final Group group,
			final BossPlace place,
			final BossLevel level,
			boolean enableFlag) {

		final BossLevelDetails details = level.details;

		Group actor = new Group();
		final CampaignMap.LevelButton buttonSkin = campaignData.levelButtons.get(place.button);

		MapNode node = new MapNode(buttonSkin.centerX, buttonSkin.centerY, //
				normalAnims.get(place.button), //
				lockedAnims.get(place.button), //
				lockedHoverAnims.get(place.button));
		node.setPosition(node.offsetX, node.offsetY);
		// Starts locked; BossTimerCallback unlocks it once the server time falls in an open window
		// that allows a refresh.
		node.setUnlocked(false);
		actor.addActor(node);

		// add reward
		details.reward.save();
		// The reward display ignores touches, so clicks over it reach the node.
		RewardDisplay rewardDisplay = new RewardDisplay(null, details.reward, navigator);
		rewardDisplay.setTouchable(Touchable.disabled);
		rewardDisplay.setResources(assets);
		rewardDisplay.displayWithLabel(DisplayMode.BossPlace, false);
		rewardDisplay.pack();
		actor.addActor(rewardDisplay);
		ActorLayout.alignHorizontalCenter(rewardDisplay, actor, 0);
		// Centres the reward vertically on y 140 above the node's origin; a 40-high reward gets y
		// 120.
		rewardDisplay.setY(140 - rewardDisplay.getHeight() / 2);

		Actor animAwareActor = node;
		// A null marker means there is no earlier countdown to remove; any countdown label is
		// added to this place's group, so it moves with the place.
		checkBossAvailability(actor, node, place, level, null);

		actor.setPosition(place.x, place.y);

		final String bossLid = level.lid;
		animAwareActor.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				BattleUtils.openLevelWithExtra(campaignData, place.lid, bossLid);
				AnalyticsLogger.logBossClick();
			}
		});

		// The node joins the navigator whether or not it is unlocked yet.
		navigator.addFocusable(animAwareActor);
		group.addActor(actor);

		if(enableFlag) {
			new ActorFocusGroup(stage, animAwareActor, false)
					.setAutoScroll(false);
		}
	}

	/**
	 * Builds an animation from chosen cells of a split sheet. state.frames lists cell indices,
	 * state.time is divided by the frame count so the whole sequence lasts state.time, and
	 * state.loop picks looping or playing once. Each index must lie inside splited.
	 */
	private Animation createAnimation(TextureRegion[] splited, CampaignMap.LevelButton.ButtonState state) {
		int[] arr = state.frames;
		TextureRegion[] frames = new TextureRegion[arr.length];
		for (int i = 0, n = arr.length; i < n; i++) {
			frames[i] = splited[arr[i]];
		}
		Animation anim = new Animation(state.time / arr.length, frames);
		anim.setPlayMode(state.loop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
		return anim;
	}

	/**
	 * Builds an island farm node. It is locked until its prerequisite level is won, marks a ready
	 * farm when the cached server time is past its done time, and on click checks the game version
	 * with the server before opening the island scene or asking the player to log in.
	 */
	private Actor addIslandFarm(final IslandEntry island, LevelPosition position) {
		Group group = new Group();
		group.setSize(0, 0);

		CampaignMap.LevelButton buttonSkin = campaignData.levelButtons.get(position.button);

		MapNode node = new MapNode(buttonSkin.centerX, buttonSkin.centerY, //
				normalAnims.get(position.button), //
				lockedAnims.get(position.button), //
				lockedHoverAnims.get(position.button));
		node.setPosition(node.offsetX, node.offsetY);
		group.setPosition(position.x, position.y);

		group.addActor(node);

		// With ignoreLevelPrerequisites, or with no prerequisite, the node keeps the unlocked
		// state MapNode starts with.
		if(!GameConfig.ignoreLevelPrerequisites) {
			if (position.winLevelToUnlock != null) {
				CampaignLevelUserData preUserData = Game.profile
						.getCampaignUserData(position.winLevelToUnlock);
				node.setUnlocked(preUserData.win);
			}
		}

		final Image robMark;

		if(GameServerApi.isCacheValid()) {
			Long serverTime = GameServerApi.serverTime;
			String key = GameDataUtils.buildVersionKey(island);
			IslandUserData islandUserData = Game.profile.getIslandUserData(key);
			// The mark shows only once the done time has passed; a null done time or no valid
			// cached time means no mark.
			if (islandUserData.nextFarmDoneTime != null && serverTime != null
					&& serverTime > islandUserData.nextFarmDoneTime) {
				robMark = new Image(robIcon);
				// Puts the mark at node x plus width / 1.4 and node y plus a quarter of the
				// height; a 140 by 80 node at (0, 0) gives (100, 20).
				robMark.setPosition(node.getX() + node.getWidth() / 1.4F, node.getY() + node.getHeight()/4);
				group.addActor(robMark);
			} else {
				robMark = null;
			}
		} else {
			robMark = null;
		}

		// True while a version check is running, so clicks on the temporarily locked node don't
		// show the prerequisite toast.
		final AtomicBoolean updating = new AtomicBoolean(false);

		node.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Locking the node blocks a second tap while the check runs; each callback below
				// unlocks it again.
				if (node.isUnlocked()) {
					// prevent double tap
					node.setUnlocked(false);
					updating.set(true);

					// onStateChanged and onStart form the success path; onProgress is handled here
					// as the failure path.
					GameServerApi.checkGameVersion("island_farm_rob", updater, new StateListener() {
						@Override
						public void onStateChanged(boolean hidden, boolean hasData) {
							onStart();
						}

						@Override
						public void onStart() {
							node.setUnlocked(true);
							updating.set(false);
							if (LoginHelper.isLoggedIn()) {
								Game.sceneManager.pushScene(new IslandActionScene(island, GameServerApi.serverTime));
							} else {
								Toast2.showToast(Game.tModel.log_in_to_join_islands);

								LoginHelper.runIfLoggedIn(new Runnable() {
									@Override
									public void run() {
										BattleUtils.openLevelByKey(island.lid);
									}
								});
							}
						}

						@Override
						public void onProgress(int responseCode) {
							// autoSaveEnabled adds the response code to the message.
							if(GameConfig.autoSaveEnabled) {
								// show more information about the issue
								Toast2.showMessageSimple(Game.tModel.can_not_connect_to_server,
										Game.tModel.cant_connect_to_server + " ResponseCode: " + responseCode);
							} else {
								Toast2.showMessageSimple(Game.tModel.can_not_connect_to_server,
										Game.tModel.cant_connect_to_server);
							}
							node.setUnlocked(true);
							updating.set(false);
						}
					});

				} else {
					// A node locked by a running check shows nothing; one locked by its
					// prerequisite names the level to win.
					if(!updating.get()){
						String prerequisiteLevelName = Game.dynamicData.getCampaignLevel(
								position.winLevelToUnlock).name;
						Toast2.showToast(Game.tModel.win_level_to_unlock_tmp(prerequisiteLevelName));
					}
				}
				// Any click removes the ready mark, even when the island doesn't open.
				if(robMark != null) {
					robMark.remove();
				}
			}
		});
		navigator.addFocusable(node);

		// Sets the scroll target even when another node already set one.
		if (focusLevelId != null && focusLevelId.equals(island.lid)) {
			scrollTargetX = position.x;

			new ActorFocusGroup(stage, node, false).setAutoScroll(false);
		}

		return group;
	}

	/**
	 * Builds a campaign level node with its progress bar, name, optional win count and pulsing
	 * pointer, and updates the profile as it goes. The unlock state is written back into the
	 * level's user data, and main-flow levels update campaignLastUnlockedLevel and
	 * campaignFirstLockedLevel, so the order of calls over the level list matters.
	 */
	private Group addCampaignLevel(CampaignLevel level, LevelPosition position) {
		// ====================================================================================================
		// PREPARE DATA

		Profile userData = Game.profile;
		CampaignLevelUserData levelUserData = userData.getCampaignUserData(level.lid);

		// Once unlocked, a level stays unlocked; otherwise it unlocks when its prerequisite is
		// won, or at once when it has none.
		if (!levelUserData.unlocked) {
			if (position.winLevelToUnlock != null) {
				CampaignLevelUserData preUserData = Game.profile
						.getCampaignUserData(position.winLevelToUnlock);
				levelUserData.unlocked = preUserData.win;
			} else {
				// this level does not have a prerequisite level
				levelUserData.unlocked = true;
			}
		}

		// Only main-flow levels feed the profile's progress markers.
		if (level.inMainFlow) {
			if (levelUserData.unlocked) {
				// Overwritten by each unlocked main-flow level, so it ends as the last one in list
				// order; campaignFirstLockedLevel keeps the first locked one because
				// buildLevelGroup resets it before the loop.
				userData.campaignLastUnlockedLevel = level.lid;
			} else if (userData.campaignFirstLockedLevel == null) {
				userData.campaignFirstLockedLevel = level.lid;
			}
		}

		// ====================================================================================================
		// CREATE GUI

		// false when the level only opens on certain days and is closed today
		boolean visibleFlag = true;

		Group actor = new Group();
		actor.setSize(0, 0);

		// add node
		CampaignMap.LevelButton buttonSkin = campaignData.levelButtons.get(position.button);
		float x = buttonSkin.centerX;
		float y = buttonSkin.centerY;

		MapNode node = new MapNode(x, y, //
				normalAnims.get(position.button), //
				levelUserData.win ? winAnims.get(position.button) : lockedAnims
						.get(position.button), //
				levelUserData.win ? winHoverAnims.get(position.button) : lockedHoverAnims
						.get(position.button));
		node.setPosition(node.offsetX, node.offsetY);
		actor.addActor(node);

		// check dayOfWeek to show or hide level
		int dayOfWeek = level.getDetails().dayOfWeekToOpen;
		// dayOfWeekToOpen below 0 means any day; otherwise the level opens only when today's index
		// equals it, and with no valid cached server time it counts as closed.
		boolean levelLock = (dayOfWeek >= 0);
		
		boolean isOpenDay = true;
		if(levelLock) { // condition locked level
			if(GameServerApi.isCacheValid()) {
				long millis = DateUtils.toLocalMillis(GameServerApi.serverTime);
				isOpenDay = DateUtils.dayOfWeekIndex(millis) == dayOfWeek;
			} else {
				isOpenDay = false;
			}
		}

		// add sub node as indicator and collected items count
		boolean unlocked = levelUserData.unlocked || GameConfig.treatLevelsAsUnlocked;
		// treatLevelsAsUnlocked keeps the node out of the locked branch but leaves the profile's
		// unlocked flag as it is.
		if (unlocked && isOpenDay) {
			if (level.getDetails().missions.length > 0) {
				int size = CampaignDropHelper.getAllMissions(level.getDetails(),
						level.lid).size();

				// Fraction of missions done; values between 0.84 and 1 are held at 0.84, so the
				// bar looks full only when all are done. Example: 9 of 10 gives 0.9, shown as
				// 0.84; 10 of 10 gives 1.
				float current = levelUserData.completedMissions.size() * 1.0F / size;
				if (current < 1 && current > 0.84F) {
					current = 0.84F;
				}

				ProgressBar pb = new ProgressBar(markerStyle, current);
				pb.setTouchable(Touchable.disabled);
				// Centres the bar horizontally on the level's origin.
				pb.setPosition(-pb.getWidth() / 2, 0);
				actor.addActor(pb);
			} else {
				// no missions to collect
			}
		} else { // isUnlocked == false

			// Locked levels, and levels closed today, show the locked animation with no progress
			// bar.
			node.setUnlocked(false);
			if(levelLock && !isOpenDay) {
				// the level is closed today
				visibleFlag = false;
			}
		}

		// add name
		Actor nameLabel = Game.uiController.createSmallLabel(level.name);
		nameLabel.setTouchable(Touchable.disabled);
		nameLabel.setColor(UiSkinFactory.COLOR_WHITE);
		// The label's top edge sits at 95 plus nameDy. A label 20 high with offset 0 gets y =
		// 75.
		nameLabel.setPosition(-nameLabel.getWidth() / 2, 95 - nameLabel.getHeight() + buttonSkin.nameDy);
		actor.addActor(nameLabel);

		// add win count
		if(GameConfig.showLevelWinCounts) {
			Actor winCountLabel = Game.uiController.createSmallLabel(TextFormat.join("W: ", levelUserData.wins));
			winCountLabel.setColor(UiSkinFactory.COLOR_WHITE);
			actor.addActor(winCountLabel);
			ActorLayout.alignHorizontalCenter(winCountLabel, actor, -25.0F);
		}


		// add suggest arrow ( highlight current level )
		
		boolean isAtThisLevel = 
				(level.inMainFlow && levelUserData.unlocked  && isOpenDay && !levelUserData.win);
		// true when the pointer is shown and the node gets the initial focus
		boolean showPointer = true;
		// true when the once-per-day win reward can be collected today
		boolean rewardAvailable = false;
		 
		// The first matching level sets the scroll target and keeps the pointer: the focused
		// level, or with no focus the current main-flow level. Every other level keeps the pointer
		// only while it has a once-per-day win reward that can still be collected today.
		if(
			(scrollTargetX == -1) && 
			((focusLevelId != null && focusLevelId.equals(level.lid)) || 
				(focusLevelId == null && isAtThisLevel))
			) {
			scrollTargetX = position.x;
		} else {
			showPointer = false;
			RewardInTime rewardTime = level.getDetails().winRewardOncePerDay;
			if(rewardTime != null && GameServerApi.isCacheValid()) {
				long serverTime = DateUtils.toLocalMillis(GameServerApi.serverTime);
				// Collectable when today's flag in openDaysOfWeek is set and the last collection
				// was on a different day; this needs a valid cached server time.
				if (rewardTime.openDaysOfWeek != null
						&& rewardTime.openDaysOfWeek[DateUtils.dayOfWeekIndex(serverTime)]
						&& !DateUtils.isSameDay(levelUserData.lastProcessWinRewardOncePerDayTime,
								serverTime)) {
					showPointer = true;
					rewardAvailable = true;
				}
			}
		}
		
		if (campaignData.needLevelPointer && showPointer) {
			TextureRegion pointerTexture = sceneResources.getResourceTyped(Game.services.campaignLevelPointer,
					TextureRegion.class);
			Image pointerImage = new Image(pointerTexture);
			// Pointers for a collectable reward are tinted green to set them apart from the
			// current level's pointer.
			if (rewardAvailable) {
				pointerImage.setColor(0, 1, 0.5F, 1);
			}

			pointerImage.setTouchable(Touchable.disabled);
			// Centres the pointer 35 px above the node's origin; the centred origin makes the
			// pulse scale in place.
			pointerImage.setPosition(-pointerImage.getWidth() / 2, -pointerImage.getHeight() / 2
					+ 35);
			pointerImage.setOrigin(pointerImage.getWidth() / 2, pointerImage.getHeight() / 2);
			pointerImage.addAction(Actions.forever(Actions.sequence( //
					Actions.scaleTo(PULSE_SCALE, PULSE_SCALE, PULSE_TIME, Interpolation.pow3In), //
					Actions.scaleTo(1, 1, PULSE_TIME, Interpolation.pow2Out) //
					)));
			actor.addActor(pointerImage);
			// Draws the pointer behind the node and labels.
			pointerImage.toBack();
		}

		actor.setPosition(position.x, position.y);

		// ====================================================================================================
		// APPLY ACTIONS
		if (node.isUnlocked() || !visibleFlag) {
			// Unlocked nodes, and nodes closed only because of the day, get the click handler and
			// navigator focus; other locked nodes get neither.
			node.setUserObject(level.lid);
			node.addListener(levelClickListener);
			navigator.addFocusable(node);
			
			// The node with the pointer takes the navigator focus.
			if(showPointer) {
				navigator.focusActor(node);
			}
		}
		
		if(tutorialTarget == null && level.lid.equals("cl002")) {
			tutorialTarget = node;
		}

		return actor;
	}

	/**
	 * Fills the map's level layer. Navigator buttons go in first, so they draw under the nodes,
	 * then boss places, islands and campaign levels; because matching places and islands set the
	 * scroll target unconditionally and levels only while it is still -1, a focused place or
	 * island wins over the current level.
	 */
	private Group buildLevelGroup() {
		Group group = new Group();

		// add button for boss place
		int n = campaignData.bossPlaces.length;
		for (int i = 0; i < n; i++) {
			BossPlace place = campaignData.bossPlaces[i];

			// Completed places get no navigator button, but the loop below still gives them a
			// locked node.
			if (findOpenLevel(place) == null) {
				// all levels of this place are completed
				continue;
			}
			// Index and count come from the full place array, so a skipped place still holds its
			// slot in the button row.
			LevelButton levelbutton = new LevelButton(place.x, i, n, place.customNavigator,
					place.customNavigatorDisable);
			levelbutton.setY(GameConfig.offsetY);
			levelButtons.put(place.lid, levelbutton);
			group.addActor(levelbutton);
		}

		// add boss place
		for (int i = 0; i < n; i++) {
			BossPlace place = campaignData.bossPlaces[i];
			addPlaceNode(group, place);
		}

		// Islands follow the order of the global island list; those with no position on this map
		// are skipped.
		if (campaignData.islands != null) {
			// add islandFarms
			ArrayList<IslandEntry> islandList = Game.dynamicData.islandList;
			n = islandList.size();
			for (int i = 0; i < n; i++) {
				IslandEntry island = islandList.get(i);
				LevelPosition position = campaignData.islands.get(island.lid);
				if (position != null) {
					group.addActor(addIslandFarm(island, position));
				}
			}
		}

		// add campaign levels
		Game.profile.campaignFirstLockedLevel = null;
		
		ArrayList<CampaignLevel> allLevels = Game.dynamicData.campaignLevels;
		n = allLevels.size();

		// Levels follow the global level list, the order that decides the profile's first locked
		// and last unlocked levels.
		for (int i = 0; i < n; i++) {
			CampaignLevel level = allLevels.get(i);
			LevelPosition position = campaignData.levels.get(level.lid);
			if (position != null) {
				group.addActor(addCampaignLevel(level, position));
			}
		}

		// return
		return group;
	}

	/**
	 * Debug overlay with one preview node and marker per button skin. The preview follows the
	 * mouse while the labels print map coordinates, and the mouse wheel cycles skins. updateScene
	 * shows it only while right ALT is held.
	 */
	private void setupCoordinateDebug() {
		// One preview group per button skin, each a node plus a half-filled progress bar, kept off
		// the stage until chosen.
		for (Map.Entry<String, CampaignMap.LevelButton> e : campaignData.levelButtons.entrySet()) {
			String levelButtonKey = e.getKey();

			Group group = new Group();
			group.setSize(0, 0);
			group.setTouchable(Touchable.disabled);

			MapNode node = new MapNode(e.getValue().centerX, e.getValue().centerY, //
					normalAnims.get(levelButtonKey), //
					lockedAnims.get(levelButtonKey), //
					lockedHoverAnims.get(levelButtonKey));
			node.setPosition(node.offsetX, node.offsetY);
			group.addActor(node);

			ProgressBar pb = new ProgressBar(markerStyle, 0.5F);
			pb.setTouchable(Touchable.disabled);
			pb.setPosition(-pb.getWidth() / 2, 0);
			group.addActor(pb);

			bossGroups.add(group);
		}

		// The overlay is built only if the map defines at least one button skin.
		if (bossGroups.size() > 0) {
			float h = stage.getHeight();
			coordLabels = new VerticalGroup();
			coordLabels.space(5).left();
			coordLabels.setTouchable(Touchable.disabled);
			
			final Label xLabel = new Label(null, Game.uiController.skin);
			xLabel.setColor(Color.BLACK);
			coordLabels.addActor(xLabel);
			
			final Label yLabel = new Label(null, Game.uiController.skin);
			yLabel.setColor(Color.BLACK);
			coordLabels.addActor(yLabel);
			
			coordLabels.pack();
			// The labels sit 10 px from the left, with their top 80 px below the top of the stage.
			coordLabels.setPosition(10, h - coordLabels.getHeight() - 80);
			stage.addActor(coordLabels);

			currentBossGroup = bossGroups.get(0);
			stage.addActor(currentBossGroup);

			InputAdapter coordinateInputAdapter = new InputAdapter() {
				@Override
				public boolean mouseMoved(int screenX, int screenY) {
					// The preview follows the pointer in stage space, while the labels show the
					// same point in the map widget's space.
					stage.screenToStageCoordinates(tmpVector.set(screenX, screenY));
					currentBossGroup.setPosition(tmpVector.x, tmpVector.y);

					// Converts stage coordinates to map coordinates, so the labels read values
					// usable as x and y.
					mapPane.getWidget().stageToLocalCoordinates(tmpVector);

					xLabel.setText(TextFormat.joinToString("x: ", MathUtils.round(tmpVector.x)));
					yLabel.setText(TextFormat.joinToString("y: ", MathUtils.round(tmpVector.y)));

					return false; // allow other screen to process this event
				}

				@Override
				public boolean scrolled(float amountX, float amountY) {
					currentBossGroup.remove();
					int index = bossGroups.indexOf(currentBossGroup);
					// Wraps to the first skin after the last; with 3 skins index 2 goes back to 0.
					index = (index + 1) % bossGroups.size();
					currentBossGroup = bossGroups.get(index);
					stage.addActor(currentBossGroup);
					return false; // allow other screen to process this event
				}
			};

			// Added as its own input processor, so it sees mouse events alongside the stage.
			addInputProcessor(coordinateInputAdapter);
		}
	}

	/**
	 * Returns the first level of the place that is not completed. With loopLastLevel the last
	 * level counts as open even when completed. For example, with a, b and c all completed this
	 * returns null without the flag and c with it. A place with no levels returns null.
	 */
	private static BossLevel findOpenLevel(BossPlace place) {
		BossPlaceUserData userData = Game.profile.getBossPlaceUserData(place.lid);
		int n = place.levels.length;
		for (int j = 0; j < n; j++) {
			String levelId = place.levels[j];
			// With loopLastLevel the last level also counts as open, so such a place always has a
			// level.
			if (!userData.completedLevels.contains(levelId) //
					|| (j == n - 1 && place.loopLastLevel)) {
				// ok, this is the open level
				return Game.dynamicData.getBossLevel(levelId);
			} else {
				continue;
			}
		}

		// return null if all level are completed
		return null;
	}

	/**
	 * Builds the six state animations of each button skin from its sprite sheet. Needs assets
	 * loaded, and must run before any MapNode is made, since nodes read these maps.
	 */
	private void loadAnimations() {
		// build node animations for each button skin
		for (Map.Entry<String, CampaignMap.LevelButton> e : campaignData.levelButtons.entrySet()) {
			String levelButtonKey = e.getKey();

			CampaignMap.LevelButton button = e.getValue();
			TextureRegion textureRegion = assets.getResourceTyped(button.spriteSheet,
					TextureRegion.class);
			// Same argument order as the decoration split in create (rows, then columns), so
			// split[1] is the row count and split[0] the column count.
			TextureRegion[] splited = TextureSplitter.splitRegion(textureRegion, //
					button.split[1], //
					button.split[0] //
			);

			// Only skins with a decor state get a special animation.
			if (button.decor != null) {
				specialAnims.put(levelButtonKey, createAnimation(splited, button.decor));
			}
			normalAnims.put(levelButtonKey, createAnimation(splited, button.locked));
			lockedAnims.put(levelButtonKey, createAnimation(splited, button.unlocked));
			lockedHoverAnims.put(levelButtonKey, createAnimation(splited, button.pressed));

			winAnims.put(levelButtonKey, createAnimation(splited, button.passed));
			winHoverAnims.put(levelButtonKey, createAnimation(splited, button.passedPressed));

		}
	}

	/**
	 * Reads the progress bar textures and the island ready icon from sceneResources, so initStage
	 * must have set sceneResources first.
	 */
	private void loadStyles() {
		ProgressBarStyle pbStyle = new ProgressBarStyle();
		pbStyle.fill = new TextureRegionDrawable(sceneResources.getResourceTyped(
				Game.services.campaignStarsBarEmpty, TextureRegion.class));
		pbStyle.background = new TextureRegionDrawable(sceneResources.getResourceTyped(
				Game.services.campaignStarsBarFull, TextureRegion.class));
		markerStyle = pbStyle;

		robIcon = new TextureRegionDrawable(sceneResources.getResourceTyped(Game.services.campaignIslandCheck, TextureRegion.class));
	}

	/**
	 * Starts one availability round for a boss place: a new BossTimerCallback gets the synced
	 * server time through updater. oldTimer is the previous round's countdown label, or null on
	 * the first.
	 */
	final void checkBossAvailability(final Group group, final MapNode node,
			final BossPlace place, final BossLevel level, final Actor oldTimer) {
		TimeListener timeListener = new BossTimerCallback(this, place, node, oldTimer, group, level);
		GameServerApi.syncServerTime(updater, timeListener);
	}
	
	@Override
	public void render() {
		// Culls to the stage plus a 150 px border on every side (SCROLL_MARGIN times 1.5); an 853
		// by 640 stage gives a 1153 by 940 area starting at (-150, -150).
		Toast2.setCullingAreaRecursive(stage.getRoot(), //
				-SCROLL_MARGIN * 1.5F, //
				-SCROLL_MARGIN * 1.5F, //
				stage.getWidth() + SCROLL_MARGIN * 2 * 1.5F, //
				stage.getHeight() + SCROLL_MARGIN * 2 * 1.5F);

		super.render();
	}
	
	/**
	 * Loads the map resources on first activation and reports their progress.
	 */
	@Override
	public float getLoadProgress(boolean activated) {
		// A true activated creates the resource batch; later calls only advance it, so a first
		// call with false finds assets null.
		if(activated) {
			PointerGroup pointers = new PointerGroup();
			ResourceCollector.addLevelMapResources(pointers, campaignData);
			assets = Game.sharedResources.batchOf(pointers);
		}
		
		assets.update();
		
		return assets.getProgress();
	}
	
	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	/**
	 * Scene-wide textures used by create, loadStyles and LevelButton, separate from the map's own
	 * batch built in getLoadProgress.
	 */
	@Override
	public ResourceBag getResources() {
		PointerGroup pointers = new PointerGroup();
		pointers.addPointers(
				Game.services.campaignStarsBarFull, //
				Game.services.campaignStarsBarEmpty, //
				Game.services.campaignLevelPointer //

		);

		pointers.addPointers(
				Game.services.campaignBossNavigator, //
				Game.services.campaignBossNavigatorDisable);
		pointers.addPointers( //
				Game.services.campaignButtonSuggest, //
				Game.services.campaignButtonSuggestDown //
		);
		pointers.addPointer(Game.services.campaignFacebookAvatar);
		pointers.addPointers( //
				Game.services.campaignMapChanger, //
				Game.services.campaignMapChangerDown //
		);

		pointers.addPointer(Game.services.campaignIslandCheck);
		
		return Game.resources.batchOf(pointers);
	}
	
	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Ticks updater, which the server requests and time syncs started in this scene were
		// handed.
		updater.update(delta);
		
		// Copies the map's scroll fraction to the sky, so both reach their ends together even
		// though their widths differ.
		this.tablePane.setScrollPercentX(mapPane.getScrollPercentX());
		
		// currentBossGroup is set only by the debug overlay, which shows while right ALT is held.
		if (currentBossGroup != null) {
			currentBossGroup.setVisible(Gdx.input.isKeyPressed(Keys.ALT_RIGHT));
			coordLabels.setVisible(currentBossGroup.isVisible());
		}
		
	}
	
	@Override
	public void create() {
		// Order matters: initStage sets stage, navigator and sceneResources, and styles and
		// animations must exist before buildLevelGroup makes nodes.
		initStage();
		loadStyles();
		loadAnimations();
		
		// group for display table
		Table table = Game.uiController.createTable();
		// Sky images fill the background table side by side.
		for(int i = 0, n = campaignData.sky.length; i < n; i++) {
			table.add(new Image(assets.getResourceTyped(campaignData.sky[i], 
					TextureRegion.class))).expand().fill();
		}
		
		// group for display successive backgrounds
		Group stackImageGroup = new HorizontalGroup().align(Align.bottomLeft);
		for(int i = 0, n = campaignData.background.length; i < n; i++) {
			stackImageGroup.addActor(new Image(assets.getResourceTyped(campaignData.background[i], 
					TextureRegion.class)));
		}
		
		Group topDecoration = null;
		Group bottomDecoration = null;
		Group levelDecoration = null;
		Group middleDecoration = null;
		
		// group for decoration actors
		if(campaignData.decorations != null && campaignData.decorations.length > 0) {
			// Decoration groups only take touches on their children, so empty areas let clicks
			// through.
			topDecoration = new Group();
			topDecoration.setTouchable(Touchable.childrenOnly);
			bottomDecoration = new Group();
			bottomDecoration.setTouchable(Touchable.childrenOnly);
			levelDecoration = new Group();
			levelDecoration.setTouchable(Touchable.childrenOnly);
			middleDecoration = new Group();
			middleDecoration.setTouchable(Touchable.childrenOnly);
			for(int i = 0, n = campaignData.decorations.length; i < n; i++) {
				// decorations are sorted into groups by their layer value
				Actor actor = null;
				MapDecoration decoration = campaignData.decorations[i];
				ResourcePointer texturePtr = null;
				// An animation decoration is split by animationFirst and animationLast and looped,
				// each frame lasting animationFps divided by the number of animationFrames.
				if((texturePtr = decoration.animation) != null) {
					TextureRegion textureRegion = assets.getResourceTyped(texturePtr, 
							TextureRegion.class);
					TextureRegion[] regions = TextureSplitter.splitRegion( //
							textureRegion, //
							decoration.animationFirst, //
							decoration.animationLast //
							);
					Animation animation = new Animation(decoration.animationFps/
							decoration.animationFrames.length, regions);
					animation.setPlayMode(Animation.PlayMode.LOOP);
					AnimatedImage animImg = new AnimatedImage(animation);
					animImg.setScaling(Scaling.fit);
					actor = animImg;
				} else if(decoration.spine != null) {
					SkeletonData skeletonData = assets.getResourceTyped(//
							decoration.spine, //
							SkeletonData.class);
					SkeletonWidget widget = new SkeletonWidget(skeletonData);
					widget.playAnimation(decoration.spineAnimation);
					actor = widget;
				} else if(decoration.effect != null) {
					ParticleEffectPool pool = assets.getResourceTyped(decoration.effect, 
							ParticleEffectPool.class);
					ParticleActor pActor = new ParticleActor(pool.obtain());
					actor = pActor;
				}

				// A decoration with no animation, spine or effect is skipped.
				if(actor != null) {
					actor.setPosition(decoration.x, decoration.y);
					actor.setSize(decoration.width, decoration.height);
					actor.setTouchable(decoration.touchable ? Touchable.enabled: Touchable.disabled);
					// Stack children draw in add order, so z below 0 goes behind the backgrounds,
					// z 0 between backgrounds and level nodes, 1 to 99 above the nodes, and 100 or
					// more onto the stage outside the scroll pane.
					int layer = decoration.z;
					if(layer < 0) {
						topDecoration.addActor(actor);
					} else if(layer == 0){
						middleDecoration.addActor(actor);
					} else if(layer < 100){
						levelDecoration.addActor(actor);
					} else {
						bottomDecoration.addActor(actor);
						// HUD decorations are shifted by fractions of the stage size; hudAnchorX 1
						// with x -50 on an 853-wide stage gives x 803.
						actor.setPosition(
								stage.getWidth() * decoration.hudAnchorX + actor.getX(),
								stage.getHeight() * decoration.hudAnchorY + actor.getY()
								);
					}
				}
			}
			
			// Empty groups are dropped, so the stack only adds layers that have actors.
			if(topDecoration.getChildren().size == 0) {
				topDecoration = null;
			}
			
			if(middleDecoration.getChildren().size == 0) {
				middleDecoration = null;
			}
			
			if(levelDecoration.getChildren().size == 0) {
				levelDecoration = null;
			}
		}
		
		// group for level buttons and level nodes
		Group levelGroup = buildLevelGroup();
		
		// Built after buildLevelGroup, which also sets the campaignLastUnlockedLevel read below.
		Stack stack = new Stack();
		if(topDecoration != null) {
			stack.add(topDecoration);
		}
		stack.add(stackImageGroup);
		if(middleDecoration != null) {
			stack.add(middleDecoration);
		}
		stack.add(levelGroup);
		if(levelDecoration != null) {
			stack.add(levelDecoration);
		}
		
		// scroll pane contain background image
		tablePane = new ScrollPane(table);
		tablePane.setFillParent(true);
		// The background takes no input. mapPane handles scrolling and updateScene keeps the
		// background in step.
		tablePane.setTouchable(Touchable.disabled);
		tablePane.setSmoothScrolling(false);
		stage.addActor(tablePane);
		
		// scroll pane contain actual map
		mapPane = new ScrollPane(stack);
		mapPane.setFillParent(true);
		// No overscroll, so the map stops at its edges.
		mapPane.setOverscroll(false, false);
		stage.addActor(mapPane);
		
		// This group sits on the stage itself, so it doesn't scroll with the map.
		if(bottomDecoration != null) {
			stage.addActor(bottomDecoration);
		}

		// suggest button
		NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(
				Game.services.campaignButtonSuggest, TextureRegion.class), 20, 20, 20, 20));

		// Nine-patch borders of 20 px keep the corners unscaled when the button is resized.
		NinePatchDrawable downDrawable = new NinePatchDrawable(new NinePatch(sceneResources.getResourceTyped(
				Game.services.campaignButtonSuggestDown, TextureRegion.class), 20, 20, 20, 20));
		
		TextButtonStyle buttonStyle = new TextButtonStyle(drawable, downDrawable, null,
				Game.uiController.getFontNormal());
		buttonStyle.fontColor = UiSkinFactory.COLOR_TAN;
		
		suggestButton = new TextButton(Game.tModel.suggest, buttonStyle);
		suggestButton.setHeight(60);
		// Read once here; the listener keeps this value even if the profile changes later.
		final String lastUnlockedLevelId = Game.profile.campaignLastUnlockedLevel;
		suggestButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (lastUnlockedLevelId != null) {
					Game.sceneManager.pushScene(new CampaignSuggestScene(lastUnlockedLevelId));
				}
			}
		});
		
		navigator.addFocusable(suggestButton);
		
		// Hidden when there is no unlocked level or no suggestion data for it.
		if(lastUnlockedLevelId == null || !CampaignDropHelper.hasCampaignData(lastUnlockedLevelId)) {
			suggestButton.setVisible(false);
		}
		
		if(Game.profile.campaignNeedHighlightSuggest) {
			// Bounces 20 px up and back every second. onFocusGained stops it once the highlight flag is
			// cleared.
			suggestButton.addAction(Actions.forever(Actions.sequence( //
					//
					Actions.moveBy(0, 20, 0.5F, Interpolation.pow2Out), //
					Actions.moveBy(0, -20, 0.5F, Interpolation.pow2In) //
			)));
		}
		
		stage.addActor(suggestButton);
		ActorLayout.alignTopRightInStage(suggestButton, stage, GameConfig.offsetY + 5,
				GameConfig.offsetX + 10);

		// The map changer and boss counter appear only on maps with needChooser.
		if (campaignData.needChooser) {
			// change map button
			final Button changeMapButton = Game.uiController.createButton(sceneResources.getResourceTyped(
					Game.services.campaignMapChanger, TextureRegion.class), //
					sceneResources.getResourceTyped(Game.services.campaignMapChangerDown, TextureRegion.class));
			stage.addActor(changeMapButton);
			changeMapButton.setSize(100, 80);
			ActorLayout.placeAtInStage(changeMapButton, stage, //
					GameConfig.offsetY + 10, //
					GameConfig.offsetX + 10);
			
			changeMapButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(new CampaignMapScene(campaignData.levelId));
				}
			});
			
			navigator.addFocusable(changeMapButton);
			
			// add active boss counter
			
			int bossCount = 0;
			// Counts every map that shows the chooser, this one included.
			for (CampaignMapPointer mapPointer : Game.dynamicData.campaignMapPointers) {
				CampaignMap map = mapPointer.map;
				if (map.needChooser) {
					bossCount++;
				}
			}
			
			if (bossCount > 1) { // only shown when more than one map has a boss button
				Actor label = Game.uiController.createTinyLabel(TextFormat.join(bossCount));
				label.setColor(UiSkinFactory.COLOR_WHITE);
				changeMapButton.addActor(label);
				ActorLayout.alignHorizontalCenter(label, changeMapButton, 0);
			}
			
			// For maps open only on certain days, a "!" cell is added to the changer button when
			// today is closed. This sync is handed Game.core rather than the scene's updater.
			if (campaignData.openDaysText != null) {
				TimeListener listener = new TimeListener() {
					@Override
					public void onTick(long time) {
						long millis = DateUtils.toLocalMillis(time);
						if(!campaignData.isOpenOn(millis)) {
							changeMapButton.addActor(Game.uiController.createValueCell("!"));
						}
					}

					@Override
					public void onFinish() {
					}
				};
				
				if(GameServerApi.isCacheValid()) {
					listener.onTick(GameServerApi.serverTime);
				} else {
					GameServerApi.syncServerTime(Game.core, listener);
				}
			}
		}

		if (showCoordinates) {
			setupCoordinateDebug();
		}
		
		// centerScroll runs last, once every node has had its chance to set scrollTargetX.
		navigator.refocusCurrent();
		centerScroll();
	}

	@Override
	public void dispose() {
		// The map batch and updater belong to this scene and are released with it.
		super.dispose();
		assets.dispose();
		updater.dispose();
	}
	
	@Override
	public void onFocusGained() {
		super.onFocusGained();
		
		Game.hudView.leftPanel.showFlags(true, false);
		if(!Game.profile.campaignNeedHighlightSuggest) {
			// The bounce added in create stops once the highlight flag has been cleared.
			suggestButton.clearActions();
		}
		AnalyticsLogger.logScreen("CAMPAIGN_MAP_SCENE");
	}
	
	public void initStage() {
		// ExtendViewport keeps at least 853 by 640 world units visible and extends the shorter
		// side.
		stage = new Stage(new ExtendViewport(853.0F, 640.0F), batch);
		sceneResources = resources;
		addInputProcessor(stage);
		navigator = GameCommonUtil.createGuideNavigation();
	}
	
	@Override
	public boolean handleBack() {
		// Back always goes to the main menu and reports the key as handled.
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return true;
	}
	
	/**
	 * Edge arrow for one boss place, kept in the map's level group. Each frame it moves to a fixed
	 * slot in the visible part of the map, mirrors itself by which side the place lies on, and
	 * hides while the place is on screen or after hide. A click centres the map on the place.
	 */
	class LevelButton extends Container<Actor> {

		private static final float BUTTON_SIZE = 100;

		private Button button;

		private final int index;
		private final int count;
		private final float anchorX;
		private final float sliderX = BUTTON_SIZE;
		private final ResourcePointer unlockedIcon;
		private final ResourcePointer lockedIcon;

		private ScrollPane scrollPane;

		/**
		 * Cleared by hide; once false the button stays hidden.
		 */
		private boolean visibleFlag;

		public LevelButton(float anchorX, int index, int count, ResourcePointer unlockedIcon,
				ResourcePointer lockedIcon) {
			this.anchorX = anchorX;
			this.index = index;
			this.count = count;
			this.unlockedIcon = unlockedIcon;
			this.lockedIcon = lockedIcon;

			this.scrollPane = null;
			this.visibleFlag = true;

			fill().left();

			buildButton();

			setSize(getPrefWidth(), getPrefHeight());

			// Starts disabled; BossTimerCallback enables it when the place's node unlocks.
			setEnabledAnim(false);
		}

		private void updateVisibility() {

			if (scrollPane != null) {

				// visibleFlag is applied first, and the checks below can only hide the button
				// further.
				setVisible(visibleFlag);

				float paneX = scrollPane.getScrollX();
				float paneWidth = scrollPane.getWidth();
				float buttonWidth = this.button.getWidth();
				// Slots are buttonWidth + 10 apart and centred on the view. Example: pane 853,
				// button 100, 3 buttons: index 0 at paneX + 266.5, index 1 at paneX + 376.5, index
				// 2 at paneX + 486.5.
				float x = (paneWidth - buttonWidth //
				+ (index - 0.5F * (count - 1)) //
				* (buttonWidth * 2 + 20)) / 2 //
				+ paneX;
				setX(x);

				// Place off the left side or within 100 px of it: mirrored; off the right side:
				// normal scale; otherwise the place is in view and the arrow hides.
				if (paneX > anchorX - SCROLL_MARGIN) {
					button.setScaleX(-1);
				} else if (paneX + paneWidth < anchorX + SCROLL_MARGIN) {
					button.setScaleX(1);
				} else {
					setVisible(false);
				}

			} else {
				// Until it has a scroll pane ancestor, the button stays hidden.
				setVisible(false);
			}
		}

		/**
		 * Returns the nearest ScrollPane ancestor, or null while the button isn't under one.
		 */
		private ScrollPane findParentScrollPane() {
			Actor currentParent = getParent();
			while (currentParent != null) {
				if (currentParent instanceof ScrollPane) {
					return (ScrollPane) currentParent;
				}

				currentParent = currentParent.getParent();
			}

			return null;
		}

		private void buildButton() {
			ButtonStyle style = new ButtonStyle();
			// Custom icons come from the map's assets; without them the scene's default navigator
			// images are used.
			style.up = new TextureRegionDrawable(unlockedIcon == null ? sceneResources.getResourceTyped(
					Game.services.campaignBossNavigator, TextureRegion.class) : assets
					.getResourceTyped(unlockedIcon, TextureRegion.class));
			style.disabled = new TextureRegionDrawable(lockedIcon == null ? sceneResources.getResourceTyped(
					Game.services.campaignBossNavigatorDisable, TextureRegion.class) : assets
					.getResourceTyped(lockedIcon, TextureRegion.class));

			button = new Button(style);
			// Transform and a centred origin let setScaleX(-1) mirror the button in place.
			button.setTransform(true);
			button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
			setActor(button);

			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					ScrollPane pane = findParentScrollPane();
					if (pane != null) {
						// Centres the view on the place; near the map's ends setScrollX clamps the
						// value.
						pane.setScrollX(anchorX - pane.getWidth() / 2);
					}
				}
			});
			
			navigator.addFocusable(button);
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// The pane is looked up lazily, because the button has no parent when it is built.
			if (scrollPane == null) {
				scrollPane = findParentScrollPane();
			}

			updateVisibility();
		}

		/**
		 * A true value also starts an endless 10 px left-and-back sway lasting 1.2 s per cycle.
		 */
		public void setEnabledAnim(boolean b) {
			button.setDisabled(!b);
			if (b) {
				button.addAction(Actions.forever(Actions.sequence( //
						Actions.moveBy(-10, 0, 0.6F, Interpolation.pow3In), //
						Actions.moveBy(+10, 0, 0.6F, Interpolation.pow3Out) //
				)));
			}
		}

		public void hide() {
			visibleFlag = false;
		}
	}
	
	/**
	 * Animated map node with locked, unlocked and hover animations. Its size comes from the
	 * unlocked animation's first frame, and offsetX and offsetY place it so the anchor fractions
	 * ax and ay fall on the parent group's origin. While unlocked, a press shows the hover
	 * animation until release.
	 */
	static class MapNode extends AnimatedImage {

		/**
		 * One listener shared by all nodes; it reaches the node through the event's listener
		 * actor.
		 */
		private static final ClickListener touchListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				MapNode listenerActor = (MapNode) event.getListenerActor();
				if (listenerActor.unlocked) {
					listenerActor.setAnimation(listenerActor.hoverAnim);
					listenerActor.resetTime();
				}
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				MapNode listenerActor = (MapNode) event.getListenerActor();
				if (listenerActor.unlocked) {
					listenerActor.setAnimation(listenerActor.unlockedAnim);
					listenerActor.resetTime();
				} else {
					// A locked node only restarts its locked animation on release.
					listenerActor.resetTime();
				}
			}
		};

		private Animation lockedAnim;
		private Animation unlockedAnim;
		private Animation hoverAnim;
		private boolean unlocked;

		/**
		 * Offsets that put the anchor point on the parent's origin; callers pass them to
		 * setPosition.
		 */
		public final float offsetX;
		public final float offsetY;

		private void addTouchListener() {
			addListener(touchListener);
		}

		public boolean isUnlocked() {
			return unlocked;
		}

		public void setUnlocked(boolean unlocked) {
			// Switches animation only on a real change, so repeated calls keep the current frame
			// time.
			if (unlocked != this.unlocked) {
				this.unlocked = unlocked;
				if (unlocked) {
					setAnimation(unlockedAnim);
				} else {
					setAnimation(lockedAnim);
				}
			}
		}

		private MapNode(float ax, float ay, Animation lockedAnim, Animation unlockedAnim,
				Animation hoverAnim) {
			super(unlockedAnim);

			// unlockedAnim must not be null; its first frame sets the node size.
			float w = ((TextureRegion) unlockedAnim.getKeyFrame(0)).getRegionWidth();
			float h = ((TextureRegion) unlockedAnim.getKeyFrame(0)).getRegionHeight();
			setSize(w, h);

			// Example: a 120 by 80 frame with ax 0.5 and ay 0.25 gives offsets -60 and -20.
			offsetX = -w * ax;
			offsetY = -h * ay;

			this.lockedAnim = lockedAnim;
			this.unlockedAnim = unlockedAnim;
			this.hoverAnim = hoverAnim;
			// Nodes start unlocked, so a setUnlocked(false) right after construction is what
			// switches to the locked animation.
			this.unlocked = true;

			addTouchListener();
		}
	}

}
