/*
 * Runs a development scene that loads one hero, unit or skill by name and simulates it in a small
 * standalone entity world. getLoadProgress gathers the assets for the chosen kind, and create then
 * builds the camera, battle state, systems and preview entity from them. Each frame, updateScene
 * applies held-key edits to the entity's hitbox, sprite offsets, rotation and the camera, and
 * advances the world unless it is paused. render draws the world, the hitbox overlay and a text
 * readout of the edited values. The inner input handler covers one-shot key releases: flipping,
 * resetting, choosing skills and animations, changing playback speed, pausing and single-stepping.
 */
package com.talvovex.slark.scenes.dev;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.SpineAnimation;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.EntityFactory;
import com.talvovex.slark.ingame.GameMode;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.systems.AnimationStateSystem;
import com.talvovex.slark.systems.AnimationSystem;
import com.talvovex.slark.systems.AttackSystem;
import com.talvovex.slark.systems.AttributeSystem;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.systems.CombatSystem;
import com.talvovex.slark.systems.DamageSystem;
import com.talvovex.slark.systems.DeadEntitySpawnSystem;
import com.talvovex.slark.systems.DebugBoundsRenderSystem;
import com.talvovex.slark.systems.DelayedActionSystem;
import com.talvovex.slark.systems.EffectDispatchSystem;
import com.talvovex.slark.systems.EffectTimerSystem;
import com.talvovex.slark.systems.EntityCommandSystem;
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
import com.talvovex.slark.utils.ResourceCollector;

public class PreviewScene extends Scene {

	public enum PreviewKind {
		Hero, Unit, Skill,
	}

	/**
	 * Created by getLoadProgress when it is called with forceReload true, and later handed to
	 * EntityFactory and disposed in dispose.
	 */
	protected ResourceBag assets;
	private final PreviewKind kind;
	private final String targetName;
	/**
	 * Controls stepping: -1 runs the world every frame, 0 pauses it, and a positive value runs
	 * that many more frames and then stops at 0.
	 */
	private int pendingSteps;
	private Viewport viewport;
	private OrthographicCamera camera;
	private BattleSideController gameState;
	private World world;
	private EntityFactory entityFactory;
	private RecycleManager worldManager;
	private RenderSystem renderer;
	private DebugBoundsRenderSystem debugRenderer;
	private BattleFieldSystem boundsSystem;
	/**
	 * World coordinates of the last mouse position, refreshed by mouseMoved and read by the
	 * relative-position readout.
	 */
	private Vector3 mousePosition;
	private Entity previewEntity;
	/**
	 * One builder reused for every readout line and cleared before each line is written.
	 */
	private StringBuilder infoText = new StringBuilder();
	private BitmapFont font;

	public PreviewScene(PreviewKind kind, String targetName) {
		this.kind = kind;
		this.targetName = targetName;
		this.pendingSteps = -1;
		this.mousePosition = new Vector3();
	}

	/**
	 * Builds the camera, the battle controller, the entity world and its systems, then creates the
	 * preview entity. It reads assets, so it needs getLoadProgress to have run with forceReload
	 * first. The factory gets empty upgrade data and empty equipment arrays, so entities are
	 * created without those additions.
	 */
	private void initWorld() {
		float virtualWidth = GameConfig.viewportWidth;
		float virtualHeight = GameConfig.viewportHeight;

		viewport = new ExtendViewport(virtualWidth, virtualHeight);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera = (OrthographicCamera) viewport.getCamera();

		GameParameters gameParas = new GameParameters();
		gameParas.randomSeed = System.currentTimeMillis();
		BattleSideController gameState = new BattleSideController(
				GameMode.Normal, gameParas, null, Side.Left, null);
		this.gameState = gameState;

		World world = new World();
		world.setManager(new com.artemis.managers.UuidEntityManager());
		this.world = world;

		EntityFactory entityFactory = new EntityFactory(gameState, world,
				assets, new UpgradeData(), new UpgradeData(),
				new DynamicIndex.Equipment[0], new DynamicIndex.Equipment[0]);
		this.entityFactory = entityFactory;
		this.worldManager = new RecycleManager();
		world.setManager(worldManager);

		// The field runs from -scaledWidth to +scaledWidth, so scaledWidth is used here as half of
		// its width.
		float fieldHalfWidth = GameConfig.scaledWidth;
		this.boundsSystem = new BattleFieldSystem(-fieldHalfWidth,
				fieldHalfWidth);

		// Render systems
		this.renderer = new RenderSystem(gameState, camera, batch);
		TextureRegion cometTexture = resources.get(
				Game.services.trail, TextureRegion.class);
		renderer.setTrailRenderer(new RenderSystem.CenteredRegion(
				cometTexture));
		// The debug renderer is registered as a passive system below, so world.process skips it
		// and render calls it directly.
		this.debugRenderer = new DebugBoundsRenderSystem(camera);

		world.setSystem(new VelocityMovementSystem());
		world.setSystem(new TargetFollowSystem());
		world.setSystem(new EffectTimerSystem());
		world.setSystem(new VisualEffectSystem());
		world.setSystem(new AnimationStateSystem());
		world.setSystem(new UnitStateSystem());
		world.setSystem(new CombatSystem(gameState, entityFactory, boundsSystem));
		world.setSystem(new AttackSystem(gameState, boundsSystem));
		world.setSystem(new EffectDispatchSystem(gameState, entityFactory));
		world.setSystem(new SkillEffectSystem(gameState, boundsSystem));
		world.setSystem(boundsSystem);
		world.setSystem(new ProjectileSystem(gameState));
		world.setSystem(new HeroAttackSystem(boundsSystem));
		world.setSystem(new SkillExecutionSystem(gameState, null, entityFactory, boundsSystem));
		world.setSystem(new AnimationSystem());
		world.setSystem(new MovementSystem());
		PickData pickData = new PickData(null, null, null);
		world.setSystem(new DamageSystem(new BattleContext(Side.Left, pickData)));

		world.setSystem(new DelayedActionSystem());
		world.setSystem(new FadeOutSystem());
		world.setSystem(new AttributeSystem());
		world.setSystem(new OscillationSystem(gameState));
		world.setSystem(new DeadEntitySpawnSystem());
		world.setSystem(new EntityCommandSystem(null));
		world.setSystem(renderer);
		world.setSystem(debugRenderer, true);

		// The world is initialized only after every system is registered, and entityFactory.hook
		// is called after that.
		world.initialize();
		entityFactory.hook();

		if (kind == PreviewKind.Hero) {
			DynamicIndex.Hero heroData = Game.dynamicData.getHero(
					targetName);
			this.previewEntity = entityFactory.createHero(
					heroData, gameState.getSide(),
					Transform.obtainAtDepth(0, 0, 20));

			// Extra heroes are placed to the right of the main hero at x = 200, 400, 600 and so
			// on, from (i + 1) * 200.
			if (GameConfig.showPreviewExtraHeroes) {
				String[] codes = GameConfig.previewExtraHeroIds;
				for (int i = 0; i < codes.length; i++) {
					DynamicIndex.Hero thisHero = Game.dynamicData.getHero(codes[i]);
					Entity mid = entityFactory.createHero(thisHero,
							gameState.getSide(),
							Transform.obtainAtDepth(
									+((i + 1) * 200), 0, 20));
					// Like the main entity, each extra hero is given setAllowPooling(false) before
					// it is added to the world.
					worldManager.setAllowPooling(mid, false);
					mid.addToWorld();
				}
			}
		} else if (kind == PreviewKind.Unit) {
			DynamicIndex.UnitData unitData = Game.dynamicData.getUnit(
					targetName);
			this.previewEntity = entityFactory.createUnit(
					unitData, gameState.getSide(),
					Transform.obtainAtDepth(0, 0, 26));
		} else if (kind == PreviewKind.Skill) {
			DynamicIndex.Skill skillData = Game.dynamicData.findSkill(targetName);
			// Creates an empty entity to act as the source the skill is cast from.
			Entity source = world.createEntity();
			this.previewEntity = entityFactory.createSkillOnce(
					skillData, gameState.getSide(), source,
					Transform.obtainAtDepth(0, 0, 20), null, true, null, 0, null);
		}

		// Every enum case assigns previewEntity above, so it is set at this point for any kind.
		worldManager.setAllowPooling(previewEntity, false);
		previewEntity.addToWorld();
	}

	/**
	 * Returns early when the preview entity is not active. Hitbox edits and camera moves change by
	 * a fixed amount per frame, not per second, so they go faster at higher frame rates. Rotation
	 * is the one change scaled by dt.
	 */
	private void applyKeyAdjustments(float dt) {
		if (!previewEntity.isActive()) {
			return;
		}
		Input input = Gdx.input;
		// Any of these components can be absent. The hitbox is used without a null check, while
		// the two animation components are checked.
		Transform t = previewEntity.getComponent(Transform.class);
		HitBox h = previewEntity.getComponent(HitBox.class);
		AnimationComponent a = previewEntity.getComponent(AnimationComponent.class);
		SpineAnimation s = previewEntity.getComponent(SpineAnimation.class);

		if (input.isKeyPressed(Keys.W)) {
			h.y += 0.5;
		}
		if (input.isKeyPressed(Keys.S)) {
			h.y -= 0.5;
		}
		if (input.isKeyPressed(Keys.D)) {
			h.x += 0.5;
		}
		if (input.isKeyPressed(Keys.A)) {
			h.x -= 0.5;
		}
		if (input.isKeyPressed(Keys.E)) {
			h.width += 0.5;
		}
		if (input.isKeyPressed(Keys.Q)) {
			h.width -= 0.5;
		}
		if (input.isKeyPressed(Keys.R)) {
			h.height += 0.5;
		}
		if (input.isKeyPressed(Keys.F)) {
			h.height -= 0.5;
		}
		if (input.isKeyPressed(Keys.UP)) {
			// For the same key, the frame animation offset and the Spine offset move in opposite
			// directions.
			if (a != null) a.offsetY -= 0.5f;
			if (s != null) s.offsetY += 0.5f;
		}
		if (input.isKeyPressed(Keys.DOWN)) {
			if (a != null) a.offsetY += 0.5f;
			if (s != null) s.offsetY -= 0.5f;
		}
		if (input.isKeyPressed(Keys.RIGHT)) {
			if (a != null) a.offsetX -= 0.5f;
			if (s != null) s.offsetX += 0.5f;
		}
		if (input.isKeyPressed(Keys.LEFT)) {
			if (a != null) a.offsetX += 0.5f;
			if (s != null) s.offsetX -= 0.5f;
		}

		if (input.isKeyPressed(Keys.CONTROL_LEFT)) {
			// Adds 360 * dt per frame, which is one full 360 turn per second. For example, at 60
			// frames per second it adds 6 each frame.
			t.rotation += 360 * dt;
		}
		if (input.isKeyPressed(Keys.CONTROL_RIGHT)) {
			t.rotation -= 360 * dt;
		}

		// Pans the camera 10 world units per frame while the key is held.
		if (input.isKeyPressed(Keys.J)) {
			camera.position.x += 10;
		}
		if (input.isKeyPressed(Keys.L)) {
			camera.position.x -= 10;
		}
		if (input.isKeyPressed(Keys.K)) {
			camera.position.y += 10;
		}
		if (input.isKeyPressed(Keys.I)) {
			camera.position.y -= 10;
		}
	}

	/**
	 * Draws up to four readout lines in black, 30 units apart and anchored near the lower left of
	 * the view. The anchor follows camera.position, so the text stays in place while the camera
	 * pans.
	 */
	private void drawDebugInfo() {
		// Useful for debugging
		float tx = -GameConfig.scaledWidth / 2 + 10 + camera.position.x;
		float ty = -GameConfig.scaledHeight / 2 + 25 + camera.position.y;

		font.setColor(Color.BLACK);
		batch.begin();
		{
			// Hitbox info
			infoText.setLength(0);
			HitBox h = previewEntity.getComponent(HitBox.class);
			if (h != null) {
				infoText.append("Hitbox: ");
				infoText.append("center_x: ");
				infoText.append(TextFormat.round(h.x, 1));
				infoText.append(", center_y: ");
				infoText.append(TextFormat.round(h.y, 1));
				infoText.append(", width: ");
				// The shown width and height are twice the stored values. For example, a stored
				// width of 12.5 is shown as 25.0.
				infoText.append(TextFormat.round(h.width * 2, 1));
				infoText.append(", height: ");
				infoText.append(TextFormat.round(h.height * 2, 1));
				font.draw(batch, infoText, tx, ty);
			}
		}

		{
			// Animation
			infoText.setLength(0);
			AnimationComponent a = previewEntity.getComponent(AnimationComponent.class);
			SpineAnimation s = previewEntity.getComponent(SpineAnimation.class);
			if (a != null) {
				infoText.append("Animation: ");
				infoText.append("center_x: ");
				// Offsets are shown as fractions of the frame size. For example, offsetX 32 with
				// width 128 shows 0.25.
				infoText.append(TextFormat.round(a.offsetX / a.width, 2));
				infoText.append(", center_y: ");
				infoText.append(TextFormat.round(a.offsetY / a.height, 2));
				font.draw(batch, infoText, tx, ty + 30);
			} else if (s != null) {
				infoText.append("Spine Animation: ");
				infoText.append("dx: ");
				infoText.append(s.offsetX);
				infoText.append(", dy: ");
				infoText.append(s.offsetY);
				font.draw(batch, infoText, tx, ty + 30);
			}
		}

		{
			// World state
			infoText.setLength(0);
			infoText.append("World: ");
			// True only when pendingSteps is exactly 0, which matches the paused state checked in
			// updateScene.
			infoText.append((pendingSteps <= 0 && pendingSteps >= 0) ? "pause"
					: "play");
			font.draw(batch, infoText, tx, ty + 60);
		}

		if (previewEntity != null) {
			Transform t = previewEntity.getComponent(Transform.class);
			if (t != null) {
				infoText.setLength(0);
				// Mouse world position minus entity position, cut down to whole units. It is
				// useful for finding attachment points relative to the entity.
				infoText.append("Relative position: ").append("x = ").append((int) (mousePosition.x - t.posX.reveal())).append(", ").append("y = ").append((int) (mousePosition.y - t.posY.reveal()));
				font.draw(batch, infoText, tx, ty + 90);
			}
		}

		batch.end();

		// The font color is set back to white so later users of the shared font do not draw in
		// black.
		font.setColor(Color.WHITE);
	}

	@Override
	public void render() {
		// Clears to light grey so both dark and light sprites stay visible.
		Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		batch.setColor(Color.WHITE);
		batch.begin();
		// The sprite renderer draws inside its own batch.begin/end. The debug bounds renderer runs
		// after batch.end, outside the batch.
		renderer.render();
		batch.end();
		debugRenderer.process();

		drawDebugInfo();
	}

	@Override
	public float getLoadProgress(boolean forceReload) {
		if (forceReload) {
			PointerGroup pointers = new PointerGroup();

			if (kind == PreviewKind.Hero) {
				ResourceCollector.addHeroFullResources(pointers,
						Game.dynamicData.getHero(targetName));
				// Resources for the previewExtraHeroIds heroes are always loaded in hero mode, because
				// initWorld may create those heroes.
				for (int i = 0; i < GameConfig.previewExtraHeroIds.length; ++i) {
					ResourceCollector.addHeroFullResources(pointers,
							Game.dynamicData.getHero(
									GameConfig.previewExtraHeroIds[i]));
				}
			} else if (kind == PreviewKind.Unit) {
				ResourceCollector.addUnitResources(pointers, Game.dynamicData.getUnit(
						targetName));
			} else if (kind == PreviewKind.Skill) {
				ResourceCollector.addEffectResources(pointers, Game.dynamicData.findSkill(
						targetName));
			}

			// Replaces any earlier bag with a new one built from the collected pointers.
			assets = Game.resources.batchOf(pointers);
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
		PointerGroup pointers = new PointerGroup();
		pointers.addPointer(Game.services.trail);
		return Game.resources.batchOf(pointers);
	}

	@Override
	public void updateScene(float dt) {
		// Key edits apply even while paused, so the hitbox and offsets can be tuned on a frozen
		// frame.
		applyKeyAdjustments(dt);

		// The world runs for -1 or any positive count. For example, pressing O sets 1, this frame
		// processes once and lowers the count to 0, and the world then stays paused.
		if (pendingSteps < 0 || pendingSteps > 0) {
			world.setDelta(dt);
			world.process();
			// Recycled entities are flushed right after processing, once per simulated frame.
			worldManager.flushRecycled();

			if (pendingSteps > 0) {
				--pendingSteps;
			}
		}
	}

	@Override
	public void create() {
		this.font = FontManager.getPlainFont();
		// initWorld must run before the input handler is added, because the handler reads
		// previewEntity and camera.
		initWorld();
		addInputProcessor(new PreviewInputHandler());
	}

	/**
	 * Acts on key release so that each press fires once. It returns true only for SPACE and for
	 * NUM_1 to NUM_4 in hero mode, and false for every other key.
	 */
	private class PreviewInputHandler extends InputAdapter {
		/**
		 * Playback speed passed to the Visual play calls. PLUS and MINUS change it in steps of
		 * 0.1.
		 */
		private float animationSpeed = 0.5f;

		@Override
		public boolean keyUp(int keycode) {
			if (keycode == Keys.SPACE) {
				Transform t = previewEntity.getComponent(Transform.class);
				if (t != null) {
					t.flipped = !t.flipped;
				}
				return true;
			} else if (keycode == Keys.Z) {
				Transform t = previewEntity.getComponent(Transform.class);
				if (t != null) {
					t.rotation = 0;
				}
			} else if (kind == PreviewKind.Hero
					&& keycode >= Keys.NUM_1 && keycode <= Keys.NUM_4) {
				SkillComponent sk = previewEntity.getComponent(SkillComponent.class);
				if (sk != null) {
					// NUM_1 to NUM_4 map to skill indices 0 to 3.
					sk.select(keycode - Keys.NUM_1);
				}
				return true;
			} else if (keycode == Keys.X) {
				Transform t = previewEntity.getComponent(Transform.class);
				if (t != null) {
					// Moves the entity back to the world origin, which is where initWorld placed
					// it.
					t.posX.store(0);
					t.posY.store(0);
				}
			} else if ((kind == PreviewKind.Hero || kind == PreviewKind.Unit)
					&& keycode >= Keys.NUMPAD_1 && keycode <= Keys.NUMPAD_4) {
				Visual visual = previewEntity.getComponent(Visual.class);
				if (visual != null) {
					switch (keycode) {
					case Keys.NUMPAD_1:
						visual.playWith("idle", animationSpeed,
								Visual.PlayMode.Loop);
						break;
					case Keys.NUMPAD_2:
						visual.playWith("walk", animationSpeed,
								Visual.PlayMode.Loop);
						break;
					case Keys.NUMPAD_3:
						// Attack and die are played with play rather than playWith, so no loop
						// mode is passed for them.
						visual.play("attack", animationSpeed);
						break;
					case Keys.NUMPAD_4:
						visual.play("die", animationSpeed);
						break;
					}
				}
			} else if (keycode == Keys.PLUS) {
				animationSpeed += 0.1f;
			} else if (keycode == Keys.MINUS) {
				animationSpeed -= 0.1f;
				// If the speed drops to zero or below, it is set to 0.1.
				if (animationSpeed <= 0) animationSpeed = 0.1f;
			} else if (keycode == Keys.P) {
				// P switches between paused (0) and running (-1). If it is pressed while a step
				// count is pending, the world pauses.
				if (pendingSteps == 0) {
					pendingSteps = -1;
				} else {
					pendingSteps = 0;
				}
			} else if (keycode == Keys.O) {
				PreviewScene.this.pendingSteps = 1;
			}
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			// Unprojects through the camera so that mousePosition holds world coordinates, not
			// screen pixels.
			camera.unproject(mousePosition.set(screenX, screenY, 0));
			return false;
		}
	}

	@Override
	public void dispose() {
		// Stops the battle state and recycles all entities before logging pool and entity counts,
		// so the logged figures include this cleanup. The asset bag is disposed last.
		gameState.stop();
		worldManager.recycleAll();
		boundsSystem.clearAll();
		PoolManager.logStats();
		AppLog.debug("Entities: created ",
				world.getEntityManager().getTotalCreated(), ", deleted ",
				world.getEntityManager().getTotalDeleted());
		assets.dispose();
	}

	@Override
	public boolean handleBack() {
		// Back leaves the whole application instead of returning to an earlier scene.
		Gdx.app.exit();
		return true;
	}
}
