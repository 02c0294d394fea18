/*
 * Runs a battle from loading to teardown: it loads the battle's textures, builds the battlefield,
 * steps the controllers every tick and draws the world and the UI. getResources creates the stage
 * and collects its pointers. create then binds textures, calls the initLayers hook, builds the
 * field and the entity world in setupBattleField, wires the stage to the controllers and loads the
 * music. updateScene and advance drive the camera, side and player controllers. render draws
 * background, entities and foreground under one shake, then the UI. The SideHost callbacks route
 * battle events from BattleSideController back to the stage and profile.
 */
package com.talvovex.slark.scenes;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.LevelInGameBase;
import com.talvovex.slark.ingame.BackgroundRenderer;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.CameraController;
import com.talvovex.slark.ingame.EntityFactory;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.IngameStage;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.ingame.TurnCommandExecutor;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.AnimationStateSystem;
import com.talvovex.slark.systems.AnimationSystem;
import com.talvovex.slark.systems.AttackSystem;
import com.talvovex.slark.systems.AttributeSystem;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.systems.CameraSystem;
import com.talvovex.slark.systems.CombatSystem;
import com.talvovex.slark.systems.DamageSystem;
import com.talvovex.slark.systems.DeadEntitySpawnSystem;
import com.talvovex.slark.systems.DelayedActionSystem;
import com.talvovex.slark.systems.EffectDispatchSystem;
import com.talvovex.slark.systems.EffectTimerSystem;
import com.talvovex.slark.systems.FadeOutSystem;
import com.talvovex.slark.systems.HeroAttackSystem;
import com.talvovex.slark.systems.MovementSystem;
import com.talvovex.slark.systems.OscillationSystem;
import com.talvovex.slark.systems.ProjectileSystem;
import com.talvovex.slark.systems.RecycleManager;
import com.talvovex.slark.systems.RenderSystem;
import com.talvovex.slark.systems.SkillEffectSystem;
import com.talvovex.slark.systems.SkillExecutionSystem;
import com.talvovex.slark.systems.TargetFollowSystem;
import com.talvovex.slark.systems.UnitStateSystem;
import com.talvovex.slark.systems.VelocityMovementSystem;
import com.talvovex.slark.systems.VisualEffectSystem;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.KeyboardShortcuts;
import com.talvovex.slark.utils.Toast2;

public class BattleScene extends Scene implements BattleSideController.SideHost {

    /**
     * Registered as a world manager; advance flushes its recycled entities every tick, and dispose
     * recycles everything it still holds.
     */
    protected com.talvovex.slark.systems.RecycleManager effectSystem;
    protected com.talvovex.slark.systems.RenderSystem renderSystem;
    /**
     * Registered as a passive system, so the world does not process it; render runs it by hand in
     * dev builds when touch debug is on and right control is held.
     */
    protected com.talvovex.slark.systems.DebugBoundsRenderSystem touchSystem;
    /**
     * One instance is shared by the combat, attack, skill and hero-attack systems and by the
     * stage, so they all see the same field bounds; dispose clears it.
     */
    protected com.talvovex.slark.systems.BattleFieldSystem boundarySystem;
    /**
     * Acts as the battle controller's clock and drives overlaySystem; this class reads it but
     * never assigns it, so it must be set before create runs.
     */
    protected TurnCommandExecutor aiSystem;
    protected com.talvovex.slark.systems.CameraSystem cameraSystem;
    /**
     * The player controller shared by aiSystem, cameraSystem, the stage and the key bindings;
     * advance updates it every tick.
     */
    protected PlayerController overlaySystem;
    protected Entity battleEntity;
    protected IngameStage stage;
    protected ResourceBag assetManager;
    protected LevelInGameBase levelData;
    protected Music bgMusic;
    protected Equipment[][] gridCells;
    protected UpgradeData[] upgrades;
    protected Cosmetic[] bonusData;
    /**
     * The left and right x limits of the field, set in setupBattleField from the level width.
     */
    protected int minX;
    protected int maxX;
    /**
     * These three arrays hold one entry per side, indexed by that side's revealed index.
     */
    protected int[] sideBounds;
    protected int[] sideStart;
    protected int[] sideInset;
    protected Viewport viewport;
    protected OrthographicCamera camera;
    protected CameraController cameraController;
    protected GameParameters gameParameters;
    protected BattleSideController battleController;
    protected BackgroundRenderer battleRenderer;
    protected World world;
    protected EntityFactory battleSetup;
    protected final GameMode parent;
    protected final String name;
    protected final PickData pickData;
    protected final Side mySide;
    /**
     * mySide again, under the names the subclasses read it by.
     */
    protected final Side side, playerSide;
    /**
     * name and stage, under the names the subclasses read them by.
     */
    protected final String levelId;
    /**
     * The same object as stage; getResources assigns both.
     */
    protected IngameStage ingameStage;
    /**
     * The context is created in the constructor because getResources, which runs before create,
     * passes it to createIngameStage. It is shared by the stage, the side controller and
     * DamageSystem, and finishAttack sets its finished flag.
     */
    protected BattleContext battleModel;

    protected BattleScene(GameMode riftParent, String sceneName, PickData playerPickData, Side playerSide) {
        this.parent = riftParent;
        this.name = sceneName;
        this.pickData = playerPickData;
        this.mySide = playerSide;
        this.side = this.playerSide = playerSide;
        this.levelId = sceneName;

        // pickData has already been assigned at this point, so the context receives the player's
        // pick.
        this.battleModel = new BattleContext(playerSide, pickData);
    }

    @Override
    public void onFocusLost() {
        // Undoes what onFocusGained binds and stops the music, so nothing keeps reacting while
        // another scene is on top.
        KeyboardShortcuts.unbindKeyboardShortcuts(this);
        InputBindings.unbindControls(this);
        Game.audio.stopMusic();

    }

    @Override
    public void render() {
        // Updating first makes the combined matrix include any camera moves made since the last
        // frame.
        camera.update();

        // draw background
        batch.setProjectionMatrix(camera.combined);
        batch.setColor(Color.WHITE);

        batch.begin();
        {
            // Process game

            // background
            battleRenderer.beginShake(batch);
            battleRenderer.render(batch);

            // play
            renderSystem.render();

            // background
            battleRenderer.renderForeground(batch);
            battleRenderer.endShake(batch);
        }
        batch.end();

        // Debug
        if (GameConfig.isDevBuild && GameConfig.showTouchDebug && Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
            // touchSystem is passive, so this manual call is the only place it runs.
            touchSystem.process();
        }

        // Process UI
        stage.draw();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // The stage is built here, before create, because its resource manager has to be part of
        // the returned batch. Every later use of stage relies on this call having run.
        stage = createIngameStage();
        ingameStage = stage;

        PointerGroup rc = new PointerGroup();
        rc.addGroup(stage.getResourceManager());
        rc.addPointers(new ResourcePointer[]{Game.services.inBattleShadow,
                Game.services.inBattlePlayerArrow});
        rc.addPointers(new ResourcePointer[]{Game.services.inBattleSmallHealth,
                Game.services.inBattleSmallHealthGlass});
        rc.addPointers(new ResourcePointer[]{Game.services.inBattleStunStatus,
                Game.services.inBattleSilentStatus,
                Game.services.inBattleSlowStatus});

        return Game.resources.batchOf(rc);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing false leaves the camera where the camera controller put it, instead of
        // recentering it.
        viewport.update(width, height, false);
        Toast2.resizeStage(stage, width, height);
    }

    @Override
    public void updateScene(float deltaTick) {
        // Camera first, then the battle sides, then the UI stage, so the stage acts on the state
        // of this tick.
        cameraController.update(deltaTick);
        battleController.update(deltaTick);

        stage.act(deltaTick);
    }

    protected void bindTextures() {
        // This is the first step of create; it hands the loaded bag to the stage before anything
        // reads textures from it.
        stage.registerBag(resources);
    }

    protected IngameStage createIngameStage() {
        // Called from getResources; it depends on batch, pickData and battleModel already being
        // set.
        return new IngameStage(batch, pickData, battleModel);
    }

    protected void afterSetup() {
        // Do nothing
    }

    /**
     * Lays the field out symmetrically around x = 0. For a width of 2000, minX is -1000, maxX is
     * 1000 and the insets are -900 and 900; for 2001, integer division gives -1000 and 1000. It
     * then builds the camera, the controllers, the renderer and the entity world. The method reads
     * levelData, upgrades, gridCells, bonusData, assetManager and gameParameters, which must be
     * set before create runs.
     */
    protected void setupBattleField() {
        // Register viewport
        final int battleFieldWidth = levelData.structure.width;
        minX = -battleFieldWidth / 2;
        maxX = battleFieldWidth / 2;

        // With the factor 0.0, the gap rounds to 0, so sideStart equals the side bounds.
        int heroStartGap = MathUtils.round(battleFieldWidth * 0.0f);
        sideStart = new int[2];
        sideStart[Side.Left.index.reveal()] = minX + heroStartGap;
        sideStart[Side.Right.index.reveal()] = maxX - heroStartGap;

        sideBounds = new int[2];
        sideBounds[Side.Left.index.reveal()] = minX;
        sideBounds[Side.Right.index.reveal()] = maxX;

        sideInset = new int[2];
        // Each side's inset point lies 100 units inside its edge.
        sideInset[Side.Left.index.reveal()] = minX + 100;
        sideInset[Side.Right.index.reveal()] = maxX - 100;

        this.viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        // The two-argument update does not recenter the camera.
        this.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.camera = (OrthographicCamera) viewport.getCamera();
        this.cameraController = new CameraController(camera, 60f, minX, maxX);

        this.battleController = new BattleSideController(parent, gameParameters, battleModel, mySide, this);
        this.battleRenderer = new BackgroundRenderer(assetManager, camera, minX, maxX,
                Game.dynamicData.getBackground(levelData.background));

        // Create world
        world = new World();
        // The UUID manager is set before the factory and the systems are built on this world.
        world.setManager(new com.artemis.managers.UuidEntityManager());

        // The factory gets each side's upgrades and grid cells by side index, plus the shared
        // bonus data.
        battleSetup = new EntityFactory(battleController, world, assetManager,
                upgrades[Side.Left.index.reveal()], upgrades[Side.Right.index.reveal()],
                gridCells[Side.Left.index.reveal()], gridCells[Side.Right.index.reveal()],
                bonusData);

        world.setManager(effectSystem = new RecycleManager());
        boundarySystem = new BattleFieldSystem(minX, maxX);
        renderSystem = new RenderSystem(battleController, camera, batch);
        renderSystem.setTrailRenderer(new RenderSystem.CenteredRegion(resources.getResourceTyped(Game.services.inBattleShadow, TextureRegion.class)));
        // The health bar is a nine-patch with 2-pixel borders on every edge, drawn together with a
        // glass overlay region.
        renderSystem.setBarRenderer(new RenderSystem.BarRenderer(new Drawable[]{
                new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.inBattleSmallHealth, TextureRegion.class), 2, 2, 2, 2))
        }, new TextureRegion[]{
                resources.getResourceTyped(Game.services.inBattleSmallHealthGlass, TextureRegion.class)
        }));
        renderSystem.setDamageTextRenderer(new RenderSystem.DamageTextRenderer(FontManager.getShadowFont()));

        // The stun, silence and slow status icons loop at 0.1, 0.3 and 0.2 seconds per frame.
        Animation stunnedAnim = new Animation(0.1f, TextureSplitter.splitRegionWithCount(
                resources.getResourceTyped(Game.services.inBattleStunStatus, TextureRegion.class),
                1, 2, 2));
        stunnedAnim.setPlayMode(Animation.PlayMode.LOOP);
        Animation causeBlindAnim = new Animation(0.3f, TextureSplitter.splitRegionWithCount(
                resources.getResourceTyped(Game.services.inBattleSilentStatus, TextureRegion.class),
                1, 4, 4));
        causeBlindAnim.setPlayMode(Animation.PlayMode.LOOP);
        Animation slowdownAnim = new Animation(0.2f, TextureSplitter.splitRegionWithCount(
                resources.getResourceTyped(Game.services.inBattleSlowStatus, TextureRegion.class),
                1, 2, 2));
        slowdownAnim.setPlayMode(Animation.PlayMode.LOOP);
        renderSystem.setAnimationRenderer(new RenderSystem.AnimationRenderer(
                stunnedAnim, causeBlindAnim, slowdownAnim));

        touchSystem = new com.talvovex.slark.systems.DebugBoundsRenderSystem(camera);

        // Add system to world
        world.setSystem(new VelocityMovementSystem());
        world.setSystem(new TargetFollowSystem());
        world.setSystem(new EffectTimerSystem());
        world.setSystem(new VisualEffectSystem());
        world.setSystem(new AnimationStateSystem());
        world.setSystem(new UnitStateSystem());
        world.setSystem(new CombatSystem(battleController, battleSetup, boundarySystem));
        world.setSystem(new AttackSystem(battleController, boundarySystem));
        world.setSystem(new EffectDispatchSystem(battleController, battleSetup));
        world.setSystem(new SkillEffectSystem(battleController, boundarySystem));
        world.setSystem(boundarySystem);
        world.setSystem(new ProjectileSystem(battleController));
        world.setSystem(new HeroAttackSystem(boundarySystem));
        world.setSystem(new SkillExecutionSystem(battleController, battleRenderer, battleSetup, boundarySystem));
        world.setSystem(new AnimationSystem());
        world.setSystem(new MovementSystem());
        world.setSystem(new DamageSystem(battleModel));
        world.setSystem(new DelayedActionSystem());
        world.setSystem(new FadeOutSystem());
        world.setSystem(new AttributeSystem());
        world.setSystem(new OscillationSystem(battleController));
        world.setSystem(new DeadEntitySpawnSystem());
        world.setSystem(cameraSystem = new CameraSystem(camera));
        world.setSystem(new com.talvovex.slark.systems.EntityCommandSystem(battleRenderer));
        world.setSystem(renderSystem);

        // Process touch event
        world.setSystem(touchSystem, true);

        // Initialization comes after every system and manager has been set, and before hook and
        // afterSetup, so both of those see the complete world.
        world.initialize();

        // Hook all system to world        
        battleSetup.hook();
        afterSetup();

        // Add clock
        battleController.setClock(aiSystem);
        aiSystem.setController(overlaySystem);
        cameraSystem.setPlayerController(overlaySystem);
    }

    protected void addInputProcessors() {
        // The camera controller is added first, then camera gestures, then the UI stage.
        addInputProcessor(cameraController);
        addInputProcessor(new GestureDetector(cameraSystem));
        addInputProcessor(stage);
    }

    @Override
    public void advance(float deltaTick) {
        // This is the per-tick work that updateScene does not cover: background animation, the
        // player controller, and releasing the entities recycled during the tick.
        battleRenderer.update(deltaTick);
        overlaySystem.update(deltaTick);
        effectSystem.flushRecycled();
    }

    @Override
    public void startAttack(Side travel) {
        if (travel == mySide) {
            stage.showComboEffect();
        } else {
            stage.showEndEffect();
        }
    }

    @Override
    public void create() {
        // The order matters. Textures are bound before the layers and the field use them, and
        // setupBattleField must create overlaySystem's partners and boundarySystem before the
        // stage is wired to them.
        bindTextures();

        initLayers();

        setupBattleField();

        stage.bindController(overlaySystem);
        stage.setHeroState(battleController);
        stage.setSystems(boundarySystem);
        stage.create();

        // A failed music load turns music off and saves the config. A null pointer or null Music
        // leaves bgMusic null, so onFocusGained skips playback.
        if (Game.config.enableMusic) {
            try {
                final ResourcePointer pointer = levelData.music;
                if (pointer != null) {
                    this.bgMusic = (Music) this.assetManager.getResourceChecked(pointer, true);
                    if (this.bgMusic != null) {
                        this.bgMusic.setLooping(true);
                    }
                }
            } catch (Exception e) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }
    }

    @Override
    public void dispose() {
        // The controller is stopped before entities are recycled and the field is cleared, so no
        // update runs against a half-cleared world. The entity counts are logged before the stage
        // and the assets are released.
        battleController.stop();
        effectSystem.recycleAll();
        boundarySystem.clearAll();

        PoolManager.logStats();
        AppLog.debug("Entities: created ",
                world.getEntityManager().getTotalCreated(),
                ", deleted ",
                world.getEntityManager().getTotalDeleted());
        aiSystem.onInit();
        stage.dispose();
        assetManager.dispose();
    }

    @Override
    public void spawnUnit(Side src, String des, int lvl) {
        stage.onUnitGenerated(src, des, lvl);
    }

    @Override
    public void finishAttack(Side travel) {
        AppLog.debug("game end, winner: ", travel);

        // finished is true only when the winning side is this player's side.
        battleModel.finished = (travel == mySide);
        if (battleModel.finished) {
            final SecureLong totalDamageDealed = Game.profile.totalDamageDealed;
            // Adds the negated running time, with a floor of 1. For example, a running time of
            // -120 adds 120, and a running time of 0 or more adds 1. The new total is then
            // submitted to the leaderboard when game services are on.
            totalDamageDealed.add(Math.max(1L, -battleModel.runningTime.reveal()));

            if (Game.sessionApi.enableGameServices) {
                Game.sessionApi.getGameServicesHelper().submitScore(
                        Game.sessionApi.LEADER_BOARD_1_ID,
                        totalDamageDealed.reveal());
            }
        }
    }

    @Override
    public void onFocusGained() {
        // Re-binds the shortcuts and controls that onFocusLost unbinds.
        KeyboardShortcuts.bindKeyboardShortcuts(
                this,
                overlaySystem,
                stage.unitButtons);
        InputBindings.bindGameControls(this, overlaySystem);
        // Music plays only if create loaded it and music is still enabled. A playback failure
        // turns music off and saves the config, just as in create.
        stage.onRoundEnd();

        if (Game.config.enableMusic && bgMusic != null) {
            try {
                Game.audio.playMusic(bgMusic);
            } catch (Exception e) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }

        // After playback starts, the audio sounds are cleaned up and the ads are reloaded.
        Game.audio.cleanupSounds();

        AdHelper.reloadAds();
    }

    @Override
    public void prepareSides() {
        AppLog.debug("game start");
        overlaySystem.notifyChanged();
        stage.showIntroEffect();
    }

    @Override
    public void resume() {
        // Runs 0.5 s later, and only if this scene is still current. handleBack then removes the
        // stage from input and pauses it.
        new ExecutorTask(Game.core, 0.5f) {
            @Override
            protected void execute() {
                if (Game.sceneManager.isTopScene(BattleScene.this)) {
                    BattleScene.this.handleBack();
                }
            }
        }.schedule();
    }

    @Override
    public boolean handleBack() {
        // If the stage was not an input processor, nothing is paused. The method returns true in
        // both cases, so the back press is consumed.
        if (removeInputProcessorIfPresent(stage)) {
            stage.pause();
        }
        return true;
    }

    protected String getSceneTag() {
        return "BATTLE_COMMON_SCENE";
    }

    @Override
    public void logEvent(Side sd, String name) {
        stage.onEquipmentUsed(sd, name);
    }

    protected void initLayers() {
        // do nothing
    }

    /**
     * Called from createEntity when the own side is asked for an entity past its hero; a hook like
     * initLayers for subclasses that change the stage then.
     */
    protected void refreshStage(IngameStage stage) {
        // do nothing
    }

    @Override
    public Entity[] loadEntities(Side side) {
        return null;
    }

    @Override
    public Entity createTower(Side side) {
        return null;
    }

    @Override
    public Entity createEntity(Side side, int level) {
        return null;
    }


    /**
     * Feedback when the player asks this mode for an entity it does not allow: the invalid sound
     * plays, and the stage goes on unchanged.
     */
    protected void showFailureEffect(IngameStage stage) {
        Game.uiController.soundSwitch.play();
    }
}
