/*
 * Builds a horizontally scrolling campaign map whose sky, background and region actors come from
 * the endless-campaign config, with a floating top-player bubble over each open region and Next
 * and Reset controls along the bottom. getLoadProgress(true) batches the config's textures into
 * loadedResources, getResources supplies the UI textures read through bagReader, and create then
 * builds the whole stage and ends with refreshContent. refreshProgress rewrites every region's
 * progress label on each call, and at most once every 30 seconds it clears the top-player slots
 * and calls fetchRegionRanking, whose response is applied through sceneRunner as updateScene ticks
 * it. Clicking an open region pushes RegionTopScene once its unlock condition passes, and the Next
 * button pushes RegionScene for region id 1.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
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
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.AnimatedImage;
import com.talvovex.jarvis.ui.element.ProgressBar.ProgressBarStyle;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.dynamic.EndlessCampaignConfig;
import com.talvovex.slark.dynamic.EndlessCampaignConfig.Region;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ECAllRegionsTopHttp;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.EndlessCampaignManager;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;
import java.util.Map;

/**
 * Campaign region map: sky, background and one actor per region sit in a horizontally scrolling
 * pane. Region textures live in loadedResources, which getLoadProgress fills before create runs. The
 * label and container maps are keyed by regionId.
 */
public class RegionSelectScene extends NavigatingScene {

	// ====================================================================================================

	private static class RegionAnimationActor extends AnimatedImage {

        /**
         * Plays the normal animation and swaps to the optional pressed animation while a pointer
         * is held down. Each swap restarts the clock so a non-looping sequence plays from its
         * first frame.
         */
        public RegionAnimationActor(final Animation normalAnimation, final Animation pressedAnimation) {
            super(normalAnimation);

            // The actor takes the size of the first normal frame, and buildRegionGroup uses that
            // size to centre it on its anchor.
            TextureRegion firstFrame = (TextureRegion) normalAnimation.getKeyFrame(0);
            setSize(firstFrame.getRegionWidth(), firstFrame.getRegionHeight());

            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // With no pressed animation, a touch leaves the normal animation running
                    // without a restart.
                    if (pressedAnimation != null) {
                        setAnimation(pressedAnimation);
                        resetTime();
                    }
                    // Returning the ClickListener result keeps its pressed tracking, which is what
                    // delivers the later touchUp and clicked calls.
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // The clock is reset only when the animation was actually swapped, so a
                    // release does not restart a looping normal animation.
                    if (getAnimation() != normalAnimation) {
                        setAnimation(normalAnimation);
                        resetTime();
                    }
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

    }

    // ====================================================================================================

    private long lastRefreshTime = 0;

    /**
     * Runs the ranking HTTP callbacks; updateScene ticks it each frame and dispose shuts it down.
     */
    protected TaskExecutor sceneRunner = new TaskExecutor();

    protected boolean loaded = false;

    /**
     * A non-zero value makes create push RegionScene for this id at once; 0 keeps the player on
     * the map.
     */
    private final int startRegion;

    protected EndlessCampaignConfig regionData;

    /**
     * These three maps are filled only for open regions, keyed by reg.id; progressLabels gets an
     * entry for every region.
     */
    protected HashMap<Integer, Label> nameLabels;
    protected HashMap<Integer, Label> levelLabels;
    protected HashMap<Integer, Container<Actor>> actorContainers;
    protected HashMap<Integer, Label> progressLabels;

    private Drawable normalDrawable;
    /**
     * Set in loadTextures; bubbleDrawable is the background of each open region's floating bubble.
     */
    private Drawable bubbleDrawable;
    private Drawable pressedDrawable;
    private ProgressBarStyle highlightStyle;


    /**
     * The animation of regions[0], the first actor given navigator focus in create.
     */
    private Actor firstRegionActor;
    /**
     * Both are assigned in create and written by refreshProgress, so refreshProgress can only run
     * once create has built them.
     */
    private TextButton nextButton;
    private Label resetCountLabel;

    // ====================================================================================================

    protected ResourceBag loadedResources;

    // ====================================================================================================

    public RegionSelectScene(int startRegion) {
        this.startRegion = startRegion;
        // Region data is taken from endlessCampaigns once, at construction.
        this.regionData = Game.dynamicData.endlessCampaigns;

        this.nameLabels = new HashMap<Integer, Label>();
        this.levelLabels = new HashMap<Integer, Label>();
        this.actorContainers = new HashMap<Integer, Container<Actor>>();
        this.progressLabels = new HashMap<Integer, Label>();
    }

    public RegionSelectScene() {
        this(0);
    }

    // ====================================================================================================

    private void loadTextures() {
        // These pointers are the ones listed in getResources, so this depends on that batch
        // already being loaded.
        normalDrawable = new TextureRegionDrawable(bagReader.load(Game.services.attackDefendLvDown, TextureRegion.class));
        bubbleDrawable = new TextureRegionDrawable(bagReader.load(Game.services.attackDefendFirstPlaceCircle, TextureRegion.class));
        pressedDrawable = new TextureRegionDrawable(bagReader.load(Game.services.attackDefendBoostIcon, TextureRegion.class));
        // ---------
        NinePatchDrawable temp = new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.attackDefendProgressBar, TextureRegion.class), 10, 10, 2, 2));
        highlightStyle = new ProgressBarStyle();
        highlightStyle.fill = temp.tint(new Color(1, 0, 0, 0.5f));
        highlightStyle.background = temp.tint(UiSkinFactory.COLOR_YELLOW);
    }

    /**
     * Picks frames from the split sheet by index and builds an animation from them. The duration
     * covers the whole sequence and is divided among the frames, so four indexes with a duration
     * of 1.0 give 0.25 s per frame. Every index must fall inside allTextureRegions, or array
     * indexing throws.
     */
    private static RegionAnimationActor buildRegionAnimation(
            TextureRegion[] allTextureRegions,
            int[] normalFrameIndexes,
            float normalDuration,
            boolean normalLoop,
            int[] pressedFrameIndexes,
            float pressedDuration,
            boolean pressedLoop) {

        TextureRegion[] regions;
        Animation normalAnimation;
        Animation pressedAnimation = null;

        regions = new TextureRegion[normalFrameIndexes.length];
        for (int i = 0, n = normalFrameIndexes.length; i < n; i++) {
            regions[i] = allTextureRegions[normalFrameIndexes[i]];
        }
        normalAnimation = new Animation(normalDuration / regions.length, regions);
        normalAnimation.setPlayMode(normalLoop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);

        // A null pressed index array leaves pressedAnimation null, and the actor then never swaps
        // on touch.
        if (pressedFrameIndexes != null) {
            regions = new TextureRegion[pressedFrameIndexes.length];
            for (int i = 0, n = pressedFrameIndexes.length; i < n; i++) {
                regions[i] = allTextureRegions[pressedFrameIndexes[i]];
            }
            pressedAnimation = new Animation(pressedDuration / regions.length, regions);
            pressedAnimation.setPlayMode(pressedLoop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
        }

        return new RegionAnimationActor(normalAnimation, pressedAnimation);
    }

    /**
     * Each region becomes a 1x1 Group placed at (xPos, yPos) that acts as an anchor, and its
     * children are positioned around its origin with negative offsets. Clicks reach the anchor
     * through whichever child is hit. The labels and the info table are made untouchable, so
     * clicks land only on the animation or the bubble image.
     */
    private Group buildRegionGroup() {
        Group ret = new Group();

        for (int i = 0, n = regionData.regions.length; i < n; i++) {
            Region reg = regionData.regions[i];

            Group regionRoot = new Group();
            regionRoot.setSize(1, 1);

            TextureRegion regTexs = loadedResources.getResourceTyped(reg.spriteSheet, TextureRegion.class);
            // Cuts the region's sprite sheet into the flat frame array that the floor* index
            // arrays refer to.
            TextureRegion[] allTextureRegions = TextureSplitter.splitRegion(regTexs, reg.split[1], reg.split[0]);

            Actor anim;
            // Open regions use the open frames plus the optional pressed frames; closed regions
            // use the closed frames and get no pressed animation.
            if (reg.open) {
                anim = buildRegionAnimation(
                        allTextureRegions,
                        reg.floorOpen,
                        reg.floorOpenTime,
                        reg.floorOpenLoop,
                        reg.floorPressed,
                        reg.floorPressedTime,
                        reg.floorPressedLoop);
            } else {
                anim = buildRegionAnimation(
                        allTextureRegions,
                        reg.floorClosed,
                        reg.floorClosedTime,
                        reg.floorClosedLoop,
                        null,
                        0,
                        false);
            }

            // Every region's animation is registered for navigation, whether or not the region is
            // open.
            navigator.addFocusable(anim);
            if (i == 0) {
                this.firstRegionActor = anim;
            }

            // Centres the animation on the anchor, so a 200x150 frame is placed at (-100, -75).
            anim.setPosition(-anim.getWidth() / 2, -anim.getHeight() / 2);
            regionRoot.addActor(anim);

            // --------------------------

            Actor regionNameLabel = Game.uiController.createTinyLabel(reg.name.toUpperCase());
            regionNameLabel.setTouchable(Touchable.disabled);
            regionNameLabel.setColor(UiSkinFactory.COLOR_WHITE);
            regionRoot.addActor(regionNameLabel);

            // The name is centred horizontally and raised nameDy above the anchor.
            regionNameLabel.setPosition(-regionNameLabel.getWidth() / 2, 0 + reg.nameDy);

            // --------------------------

            Table regionProgressLabel = Game.uiController.createTable();
            // Each row shows the level caption and a green " --" placeholder; refreshProgress
            // later overwrites the placeholder through progressLabels.
            regionProgressLabel.add(Game.uiController.createSmallLabel(Game.tModel.level));
            Label tempLabel = Game.uiController.createSmallLabel(" --");
            tempLabel.setColor(Color.GREEN);
            progressLabels.put(reg.id, tempLabel);
            regionProgressLabel.add(tempLabel).space(10);
            regionRoot.addActor(regionProgressLabel);

            // This row sits 20 units below the region name.
            regionProgressLabel.setPosition(-regionProgressLabel.getWidth() / 2, 0 + reg.nameDy - 20);

            // --------------------------
            if (reg.open) {
                // Only open regions get the 103x90 bubble, centred in its own group, that holds
                // the top player's name, hero slot and level.
                Actor lock = new Image(bubbleDrawable);
                lock.setSize(103, 90);
                lock.setPosition(-lock.getWidth() / 2, -lock.getHeight() / 2);

                // ****************************************************
                Label nameLabel = Game.uiController.createTinyLabel(null);
                nameLabels.put(reg.id, nameLabel);
                nameLabel.setColor(UiSkinFactory.COLOR_WHITE);

                // ****************************************************
                Label levelLabel = Game.uiController.createSmallLabel(null);
                levelLabels.put(reg.id, levelLabel);
                levelLabel.setColor(Color.GREEN);

                // ****************************************************
                Container<Actor> actorContainer = new Container<Actor>().fill().size(42);
                actorContainers.put(reg.id, actorContainer);

                // ****************************************************
                Table infoTable = Game.uiController.createTable();
                infoTable.setTouchable(Touchable.disabled);
                infoTable.add(nameLabel);
                infoTable.row().spaceTop(5);
                infoTable.add(actorContainer).row();
                infoTable.add(levelLabel).spaceTop(5);
                // Because of the 1x1 size, the table's rows are laid out centred on a point about
                // 5 units above the bubble's centre.
                infoTable.setSize(1, 1);
                infoTable.setPosition(0, 5);

                Group bubbleLevelRoot = new Group();
                bubbleLevelRoot.addActor(lock);
                bubbleLevelRoot.addActor(infoTable);
                // The bubble is shifted from the anchor by firstPlaceDx and firstPlaceDy.
                bubbleLevelRoot.setPosition(0 + reg.firstPlaceDx, 0 + reg.firstPlaceDy);
                regionRoot.addActor(bubbleLevelRoot);
                // Bobs up 10 units over 1 s and back down 10 over 1 s. The net move per cycle is
                // zero, so the bubble never drifts.
                bubbleLevelRoot.addAction(Actions.forever(
                        Actions.sequence(
                                Actions.moveBy(0, 10, 1, Interpolation.pow2),
                                Actions.moveBy(0, -10, 1, Interpolation.pow2In))));
            }

            // --------------------------

            regionRoot.setPosition(reg.xPos, reg.yPos);

            ret.addActor(regionRoot);

            // For closed regions this attaches nothing (see the early return in
            // addRegionClickListener).
            addRegionClickListener(reg, regionRoot);
        }

        return ret;
    }

    @Override
    public float getLoadProgress(boolean start) {
        if (start) {
            PointerGroup pg = new PointerGroup();
            // Every texture that create and buildRegionGroup read from loadedResources must be listed
            // here: sky, background, each region sheet and its extra pointers.
            pg.addPointers(regionData.sky);
            pg.addPointers(regionData.background);
            for (int i = 0, n = regionData.regions.length; i < n; i++) {
                Region reg = regionData.regions[i];
                pg.addPointer(reg.spriteSheet);
                if (reg.decorSprites != null) {
                    for (int j = 0, k = reg.decorSprites.length; j < k; j++) {
                        pg.addPointer(reg.decorSprites[j]);
                    }
                }
            }
            // loadedResources is assigned only when start is true, so getLoadProgress(true) must run
            // before any later call, before create, and before dispose.
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        // Each call moves loading forward and reports the fraction done, which the loading overlay
        // polls.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // The UI textures and the ad particle effect read through bagReader in loadTextures and
        // create. They come from Game.resources, a separate batch from loadedResources.
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointers(
                Game.services.attackDefendLvDown,
                Game.services.attackDefendFirstPlaceCircle);
        pointerGroup.addPointers(
                Game.services.attackDefendBoostIcon,
                Game.services.attackDefendProgressBar
        );
        pointerGroup.addPointer(Game.services.mapAdEffect);
        return Game.resources.batchOf(pointerGroup);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Ticking sceneRunner here is what lets the queued ranking callbacks run on scene updates.
        sceneRunner.update(delta);
    }

    // ====================================================================================================

    protected void addRegionClickListener(final Region reg, Group regionRoot) {
        // Closed regions get no listener. On a click, a hacked profile sees a banned toast;
        // otherwise the config flag or the region's unlock condition decides between pushing
        // RegionTopScene and showing a locked toast that describes the condition.
        if (!reg.open) {
            return;
        }
        regionRoot.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (GameCommonUtil.isHackedProfile()) {
                    Toast2.showMessageSimple(
                            Game.tModel.banned,
                            Game.tModel.banned_description);
                } else
                    if (GameConfig.unlockAllRegions
                            || GameDataUtils.checkUnlockConditions(reg.condition)) {
                        AppLog.debug("region id:", reg.id);
                        Game.sceneManager.pushScene(new RegionTopScene(reg.id));
                    } else {
                        Toast2.showMessageSimple(
                                Game.tModel.locked,
                                Game.tModel.do_to_unlock_tmp(GameDataUtils.describeCondition(reg.condition)));
                    }
            }
        });
    }

    protected void scrollToFirstRegion(final ScrollPane pane) {
        // The 0.01 s delay moves the scroll to a later act, after the pane is laid out. Smooth
        // scrolling is turned off so the jump is instant, and centerHorizontal puts the xPos of
        // region id 1 (looked up by id, not by array index) in the middle of the view.
        pane.addAction(Actions.sequence(
                Actions.delay(0.01f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pane.setSmoothScrolling(false);
                        pane.scrollTo(regionData.regionsById.get(1).xPos, 0, 0, 0, true, false);
                    }
                })
        ));

    }

    // ====================================================================================================

    protected void refreshContent() {
        // Delegates to refreshProgress, so the 30-second ranking gate also applies here.
        refreshProgress();
    }

    protected void fetchRegionRanking() {
        // The callback is bound to sceneRunner, which updateScene ticks and dispose shuts down.
        GameServerApi.getEcRegionTop(new HttpCallback(sceneRunner) {
            @Override
            protected void execute() {
                // On a failed request or a non-200 response the callback returns early, and the
                // slots cleared in refreshProgress stay empty.
                if (!this.success || responseCode != 200) {
                    AppLog.debug(Game.tModel.can_not_connect_to_server);
                    return;
                }
                // -------------------------------------

                try {
                    ECAllRegionsTopHttp result = GameServerApi.parseJson(ECAllRegionsTopHttp.class, body);

                    // Records are applied only when errorcode is 0 and a list is present. Each
                    // record is routed by region_id into the bubble maps, and any exception while
                    // parsing or applying is caught and logged.
                    if (result.errorcode == 0 && result.list != null) {
                        for (int i = 0; i < result.list.length; i++) {
                            ECAllRegionsTopHttp.EcRegionTopHttp topRecord = result.list[i];
                            nameLabels.get(topRecord.region_id).setText(topRecord.user_name);
                            levelLabels.get(topRecord.region_id).setText(TextFormat.join(Game.tModel.level, " ", topRecord.level));

                            // A record with a null or empty hero leaves that region's hero slot
                            // empty, as refreshProgress cleared it.
                            if (topRecord.hero != null && !topRecord.hero.isEmpty()) {
                                Hero heroInfo = Game.dynamicData.getHero(topRecord.hero);
                                // The hero icon is loaded into loadedResources and this waits until
                                // loading completes, so createSlotTable can read it right away.
                                Game.sharedResources.addPointerToBatch(loadedResources, heroInfo.icon);
                                loadedResources.waitUntilLoaded();
                                Actor heroActor = Game.uiController.createSlotTable(loadedResources, heroInfo, null);
                                actorContainers.get(topRecord.region_id).setActor(heroActor);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.debug("error parsing result");
                }
            }
        });
    }

    protected void openRegion(int regionId) {
        Game.sceneManager.pushScene(new RegionScene(regionId));
    }

    protected void refreshProgress() {
        // Progress labels are rewritten on every call, whatever the time gate below decides.
        for (Map.Entry<Integer, Label> entry : progressLabels.entrySet()) {
            Label label = entry.getValue();
            int regionIdx = entry.getKey();
            String progressStr = TextFormat.format(EndlessCampaignManager.getOrCreateRegionData(regionIdx).GetCurrentProgress());
            label.setText(progressStr);
        }
        EndlessCampaignUserData.EndlessCampaignRegionUserData ecruud = EndlessCampaignManager.getOrCreateRegionData(1);
        int progress = ecruud.GetCurrentProgress();
        // Shows the "Start" text while region 1 has progress 0, and the localized next text
        // otherwise.
        nextButton.setText(progress == 0 ? "Start" : Game.tModel.next);
        resetCountLabel.setText(TextFormat.formatGrouped(ecruud.ResetCount.reveal()));
        
        long currentTime = TimeUtils.millis();
        // Fetches the ranking at most once every 30000 ms. A call 10000 ms after a fetch returns
        // here; a call 31000 ms after it carries on and stamps the new time.
        if (currentTime - lastRefreshTime < 30000) {
            return;
        }
        lastRefreshTime = currentTime;

        // Names and hero slots are cleared before the fetch so stale entries disappear until the
        // response arrives; level labels keep their old text.
        for (Map.Entry<Integer, Label> entry : nameLabels.entrySet()) {
            entry.getValue().setText(null);
        }
        for (Map.Entry<Integer, Container<Actor>> entry : actorContainers.entrySet()) {
            entry.getValue().setActor(null);
        }

        fetchRegionRanking();
    }

    // ====================================================================================================

    @Override
    public void create() {
        // Order matters here: loadTextures must run before buildRegionGroup, which uses
        // bubbleDrawable, and the buttons and count label must exist before the final
        // refreshContent.
        super.create();

        loadTextures();

        Table skyRoot = Game.uiController.createTable();
        // The sky images sit side by side, and each expands to fill its cell.
        for (int i = 0, n = regionData.sky.length; i < n; i++) {
            TextureRegion reg = loadedResources.getResourceTyped(regionData.sky[i], TextureRegion.class);
            Image img = new Image(reg);
            skyRoot.add(img).expand().fill();
        }

        // Background images are anchored bottom-left, each kept at its own height and aligned to
        // the bottom of its cell.
        Table bgRoot = Game.uiController.createTable().bottom().left();
        for (int i = 0, n = regionData.background.length; i < n; i++) {
            TextureRegion reg = loadedResources.getResourceTyped(regionData.background[i], TextureRegion.class);
            Actor img = new Image(reg);
            bgRoot.add(img).height(img.getHeight()).bottom();
        }

        Group regionGroup = buildRegionGroup();

        // ****************************************************
        // Actual Content
        Stack content = new Stack();
        content.add(skyRoot);
        content.add(bgRoot);
        content.add(regionGroup);

        final ScrollPane pane = new ScrollPane(content);
        pane.setFillParent(true);
        // The pane scrolls horizontally only, with overscroll turned off on both axes.
        pane.setScrollingDisabled(false, true);
        pane.setOverscroll(false, false);

        stage.addActor(pane);

        // ****************************************************
        // Ad Effect
        ParticleEffectPool.PooledEffect adEffect = bagReader.load(Game.services.mapAdEffect, ParticleEffectPool.class).obtain();
        ParticleActor adEffectActor = new ParticleActor(adEffect);
        stage.addActor(adEffectActor);

        ActorLayout.alignVerticalCenterInStage(adEffectActor, stage, -50);

        // ****************************************************
        // Next
        if (startRegion != 0) {
            // Pushes RegionScene on top while this scene is still being created.
            openRegion(this.startRegion);
        }

        // ****************************************************
        // Focusable
        Actor focusableAnchor = new Actor();
        focusableAnchor.setSize(108, 108);
        stage.addActor(focusableAnchor);

        if (firstRegionActor != null) {
            // Focus moves on to nextButton further down, so this focus does not last past create.
            navigator.focusActor(firstRegionActor);
        }

        ActorLayout.alignTopLeftInStage(focusableAnchor, stage, 0, 0);

        // ****************************************************
        pane.validate();
        scrollToFirstRegion(pane);

        // ****************************************************
        // Controls
        nextButton = Game.uiController.createTextButtonLarge(Game.tModel.next);
        nextButton.setWidth(150);
        nextButton.setHeight(75);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Next always opens region id 1, whichever region the player last touched.
                openRegion(1);
            }
        });
        navigator.addFocusable(nextButton);
        navigator.focusActor(nextButton);

        TextButton resetButton = Game.uiController.createTextButtonLarge("Reset");
        resetButton.setWidth(150);
        resetButton.setHeight(75);
        // Asks for confirmation first. On yes, region 1's local progress is reset and
        // updateEcProgress is sent with region 1, level 0 and the reset flag. That callback is
        // bound to Game.core rather than sceneRunner, and it only logs; this handler updates no
        // labels itself.
        resetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                YesNoDialogScene yesNoDialog = new YesNoDialogScene("Reset Progress?", "Are you sure?", true);
                Game.sceneManager.pushResultScene(yesNoDialog, new Listener2<Boolean>() {
                    @Override
                    public void accept(Object sender, Boolean arg) {
                        // Only a true answer from the dialog resets anything; false leaves
                        // progress untouched.
                        if (arg) {
                            EndlessCampaignManager.resetRegionProgress(1);
                            int regionIndex = 1;
                            int levelIndex = 0;
                            HttpCallback callback = new HttpCallback(Game.core) {
                                @Override
                                protected void execute() {
                                    if (this.success && responseCode == 200) {
                                        AppLog.debug("update reset count to server");
                                    }
                                }
                            };
                            boolean resetLevel = true;
                            GameServerApi.updateEcProgress(regionIndex, levelIndex, resetLevel, callback);
                        }
                    }
                });
            }
        });
        navigator.addFocusable(resetButton);

        resetCountLabel = Game.uiController.createTinyLabel("");

        // The empty expandX cell pushes the count label and both buttons to the right edge of the
        // bottom row.
        Table root = Game.uiController.createTable();
        root.setFillParent(true);
        root.bottom();
        root.add().expandX();
        root.add(resetCountLabel);
        root.add(resetButton).size(150, 75);
        root.add(nextButton).size(150, 75);

        stage.addActor(root);

        // Runs last, because refreshProgress writes to nextButton and resetCountLabel.
        refreshContent();
    }

    @Override
    public void dispose() {
        super.dispose();
        // loadedResources exists only if getLoadProgress(true) ran earlier. sceneRunner is
        // disposed after it, so no queued ranking callback runs afterwards.
        loadedResources.dispose();
        sceneRunner.dispose();
    }

    @Override
    public void onFocusGained() {
        // Runs when this scene regains focus: it re-enables the left HUD panel, refreshes progress
        // (with the ranking still subject to the 30-second gate) and reloads ads.
        super.onFocusGained();
        Game.hudView.leftPanel.enableInput();
        refreshProgress();
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // Back replaces the scene with the main menu instead of popping back to a previous scene,
        // and returning true marks the back key as handled.
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }

}
