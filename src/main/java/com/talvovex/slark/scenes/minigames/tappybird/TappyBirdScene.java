/*
 * Runs a tap-to-flap side-scrolling minigame. create() loads the cameras, scrolling layers, bird
 * atlas, sounds, pipe pool and fonts, then resetGame() puts the bird in the START state. Each
 * frame updateScene() advances the task executor and stepGame(), which moves the bird, spawns,
 * recycles and tests pipes, and calls die() on a hit; render() then draws the world and the score
 * overlay from that state. Taps from touchDown() and the confirm binding all go through
 * handleTap(), which moves from START to RUN, flaps during RUN and resets after OVER. die() stores
 * and submits a new high score, updates play counters and pushes an ads boost scene when something
 * was scored.
 */
package com.talvovex.slark.scenes.minigames.tappybird;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.AdsBoostScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.InputBindings;

public class TappyBirdScene extends StageScene implements InputProcessor {

	/**
	 * START waits for the first tap with the bird still, RUN applies physics and pipes, and OVER
	 * lets the bird fall while waiting for a restart tap.
	 */
	private static enum GameState {
		START, RUN, OVER
	}

	/**
	 * World units per second. A flap sets the upward speed to 700 and gravity removes 2500 per
	 * second, so the bird peaks after about 0.28 s, roughly 98 units higher.
	 */
	private static final float JUMP_SPEED = 700;
	private static final float GRAVITY = -2500;
	
	/**
	 * FLOOR_Y is both the lowest bird position and, in RUN, the line that ends the game.
	 */
	private static final float MAX_BIRD_Y = 580;
	private static final float FLOOR_Y = 35;
	
	/**
	 * The bird moves right at SCROLL_SPEED and spawnProgress grows by the same amount, so with
	 * PIPE_SPACING 300 a pipe appears every 1.5 s. Pipe y is the lower pipe's bottom edge, picked
	 * between PIPE_MIN_Y and PIPE_MAX_Y, and the upper pipe starts PIPE_GAP above the lower pipe's
	 * top edge.
	 */
	private static final float SCROLL_SPEED = 200;
	private static final float PIPE_GAP = 150;
	private static final float PIPE_MIN_Y = -420;
	private static final float PIPE_MAX_Y = -100;
	private static final float PIPE_SPACING = 300;
	
	private static final String ASSET_PREFIX = "minigames_runner/";

	/**
	 * Set by enableRestart(); handleBack() then opens the lobby through setRetry().
	 */
	private boolean restartOnReturn;

	private TaskExecutor effects;
	private Vector2 birdPosition = new Vector2();
	private Vector2 gravity = new Vector2();
	private Vector2 velocity = new Vector2();
	private OrthographicCamera worldCamera;
	private OrthographicCamera hudCamera;
	private SpriteBatch spriteBatch = new SpriteBatch();
	private GameState state;

	/**
	 * Distance scrolled since the last spawn. It keeps the remainder after subtracting
	 * PIPE_SPACING, so spawn spacing does not drift with frame length, and resetGame() does not
	 * clear it.
	 */
	private float spawnProgress;
	/**
	 * Number of live pipes at the front of pipes; slots from pipeCount onward are idle pool
	 * entries that spawnPipe() reuses.
	 */
	private int pipeCount;
	/**
	 * Score of the current run, read through reveal() and cast to int wherever it is compared or
	 * shown.
	 */
	private com.talvovex.jarvis.crypto.SecureFloat score;
	/**
	 * The bird's hit box is a fixed 20 by 20 square whose lower-left corner follows birdPosition;
	 * the two pipe rectangles are reused for every pipe test.
	 */
	private Rectangle birdBounds = new Rectangle();
	private Rectangle bottomPipeBounds = new Rectangle();
	private Rectangle topPipeBounds = new Rectangle();
	private float stateTime = 0;
	/**
	 * Degrees passed to the batch when drawing the bird: 270 after a reset, 330 on each flap, then
	 * lowered toward 180 in stepGame().
	 */
	private float birdRotation = 0;
	/**
	 * restartDelay is the time after a death during which render() skips drawing the game;
	 * deathTimer is the second during which taps are ignored and the restart hint is hidden.
	 */
	private float restartDelay;
	private float deathTimer = 0f;

	private Sound dieSound;
	private Sound pointSound;
	private Sound jumpSound;
	/**
	 * Fixed-size pool reordered by recyclePipe(); recycledPipe holds the last pipe moved to the
	 * back.
	 */
	private Pipe[] pipes;
	private com.talvovex.slark.scenes.minigames.ScrollingLayer[] backgrounds;

	private Animation<TextureRegion> birdAnimation;
	private TextureAtlas atlas;
	private TextureRegion[] frames;
	private Sprite pipeSprite;
	private Sprite flippedPipeSprite;
	private Pipe recycledPipe;

	private BitmapFont scoreFont;
	private BitmapFont messageFont;


	private int highScore;
	private Viewport viewport;

	/**
	 * Holds one pipe pair's position and scoring flag. x and y belong to the lower pipe, and the
	 * upper pipe is derived from them when testing and drawing.
	 */
	private static class Pipe {
		private float x;
		private float y;
		private boolean scored;
		private Sprite bottomSprite;
		private Sprite topSprite;

		public Pipe(float x, float y, Sprite bottomSprite, Sprite topSprite) {
			this.x = x;
			this.y = y;
			this.bottomSprite = bottomSprite;
			this.topSprite = topSprite;
		}
		
		/**
		 * Disposes the textures behind both sprites; every Pipe built in create() holds the same
		 * two sprites.
		 */
		private void dispose() {
			bottomSprite.getTexture().dispose();
			topSprite.getTexture().dispose();
		}
	}
	
	////////////////////////////////////////////////////
	// Game logic
	////////////////////////////////////////////////////
	
	private void die() {
		// Called from stepGame() on a pipe or floor hit. The 0.05 s restartDelay briefly pauses
		// game drawing, and the 1 s deathTimer blocks taps so a late tap does not skip the result
		// screen.
		dieSound.play();
		state = GameState.OVER;
		restartDelay = 0.05f;
		deathTimer = 1f;
		// A new best is written to the profile, saved and sent to the server before the counters
		// below are touched.
		if ((int) score.reveal() > highScore){
			highScore = (int) score.reveal();
			com.talvovex.slark.common.Game.profile.flappyHighestScore = highScore;
			com.talvovex.slark.common.Game.profileStore.save();
			
			// Submit high score
			submitScore(highScore);
		}

		// Runs only with a positive score. The play count goes up, a one-time event fires on the
		// first such run, and separate events fire when the count reaches exactly 1 and exactly
		// 10.
		if ((int) score.reveal() > 0){
			com.talvovex.slark.common.Game.profile.flappyPlayTimes += 1;
			com.talvovex.slark.common.Game.sessionApi.playminigame();
			if (!com.talvovex.slark.common.Game.profile.log_playminigame_once){
				com.talvovex.slark.common.Game.profile.log_playminigame_once = true;
				com.talvovex.slark.common.Game.sessionApi.playminigame_once();
			}
			if (com.talvovex.slark.common.Game.profile.flappyPlayTimes == 1){
				com.talvovex.slark.common.Game.sessionApi.playminigame_flappy();
			}
			if (com.talvovex.slark.common.Game.profile.flappyPlayTimes == 10){
				com.talvovex.slark.common.Game.sessionApi.playminigame_flappy_10times();
			}
		}
		
		// Pushes the ads boost scene with twice the run's score; for example, a score of 7 passes
		// 14.
		if ((int) score.reveal() > 0){
			com.talvovex.slark.common.Game.sceneManager.pushScene(
					new AdsBoostScene((int) score.reveal() * 2, 1)
			);
		}
		
	}

	/**
	 * The horizontal speed is set here as well, so the first flap also starts the bird moving
	 * right; until then the velocity is zero.
	 */
	private void flap() {
		jumpSound.play();
		velocity.set(SCROLL_SPEED, JUMP_SPEED);
		birdRotation = 330f;
	}

	/**
	 * Places the next pool slot 100 units beyond half a viewport ahead of the bird. Because the
	 * camera sits 60 units ahead of the bird, that is 40 units past the right edge. It writes the
	 * slot at pipeCount, so a free slot must exist.
	 */
	private void spawnPipe() {
		pipes[pipeCount].x = birdPosition.x + worldCamera.viewportWidth / 2f + 100;
		pipes[pipeCount].y = MathUtils.random(PIPE_MIN_Y, PIPE_MAX_Y);
		pipes[pipeCount].scored = false;
		pipeCount++;
	}

	/**
	 * Drops the oldest pipe by shifting live entries down one slot and parking it just after them.
	 * With pipeCount 3 and [A,B,C,D,...], the array becomes [B,C,D,A,...] and pipeCount becomes 2.
	 * The loop reads pipes[pipeCount], so pipeCount must stay below the array length.
	 */
	private void recyclePipe() {
		recycledPipe = pipes[0];
		for (int i = 0; i < pipeCount; i++) {
			pipes[i] = pipes[i + 1];
		}
		pipes[pipeCount] = recycledPipe;
		pipeCount--;
	}
	
	/**
	 * Scales a value from a 1280 by 720 reference layout to real screen pixels; on a
	 * 1920-pixel-wide screen, 200 becomes 300.
	 */
	private float toScreenWidth(float value) {
		return (Gdx.graphics.getWidth() * value / 1280f);
    }
    
    private float toScreenHeight(float value) {
    	return (Gdx.graphics.getHeight() * value / 720f);
    }
	
	/**
	 * The callback receives the scene's TaskExecutor, which updateScene() advances every frame.
	 * Only a successful 200 response is parsed: errorcode 0 logs the body, another code shows a
	 * toast and a parse failure is logged, while other outcomes are ignored.
	 */
	private void submitScore(int score){
		GameServerApi.submitTappybirdScore(new HttpCallback(this.effects) {

			@Override
			protected void execute() {
				if (success) {
					if (responseCode == 200) {
						try {
							ErrorableHttp r = GameServerApi.parseJson(ErrorableHttp.class, body);
							if (r.errorcode == 0) {
								AppLog.debug(body);
							} else {
								Toast2.showToast(com.talvovex.slark.common.Game.tModel.unknown_return_code(r.errorcode));
							}
						} catch (Exception e) {
							AppLog.errorWithThrowable("error processing region top", e);
						}
					}
				}

			}
		}, 
		score
		);
		// Tracking is sent right after the request is issued, without waiting for its result.
		com.talvovex.slark.scenes.minigames.tool.MinigameTracker.track("tappybird", "ingame");
	}

	/**
	 * Needs worldCamera and score, so create() calls it last. The bird starts mid-viewport with
	 * zero velocity, and setting pipeCount to 0 returns every pipe to the idle pool.
	 */
	private void resetGame() {
		state = GameState.START;
		gravity.set(0, GRAVITY);
		stateTime = 0;
		birdPosition = new Vector2(worldCamera.viewportWidth / 2f, worldCamera.viewportHeight / 2f);
		birdBounds.set(birdPosition.x, birdPosition.y, 20, 20);
		velocity.set(0, 0);
		pipeCount = 0;
		score.store(0);
		birdRotation = 270f;
		deathTimer = 0;
	}

	/**
	 * Ignored while deathTimer runs. In RUN, a bird above MAX_BIRD_Y is pulled down to it before
	 * the flap, so the ceiling only applies when a tap arrives.
	 */
	private void handleTap() {
		if (deathTimer > 0) return;
		
		if (state == GameState.START) {
			state = GameState.RUN;
			flap();
		} else if (state == GameState.RUN) {
			if (birdPosition.y >= MAX_BIRD_Y) birdPosition.y = MAX_BIRD_Y;
			flap();
		} else { // OVER
			// From OVER a tap only resets the game; the next tap starts the run with a flap.
			resetGame();
			state = GameState.START;
		}
	}

	/**
	 * Advances one frame in this order: timers, motion and collisions for the current state, floor
	 * clamp, rotation, then bounds and camera.
	 */
	private void stepGame(float delta) {
		
		if (deathTimer > 0){
			deathTimer -= delta;
		}
		
		if (state == GameState.START) {
			stateTime += delta;
			// The velocity is zero in START, so the bird stays in place while stateTime keeps the
			// animation running.
			birdPosition.mulAdd(velocity, delta);
		} else if (state == GameState.RUN) {
			stateTime += delta;

			// Position moves with the old velocity before gravity updates it. One step of 0.016 s
			// right after a flap raises the bird 11.2 units and then drops its speed to 660.
			birdPosition.mulAdd(velocity, delta);
			velocity.mulAdd(gravity, delta);
			
			// Add new pipes
			spawnProgress += SCROLL_SPEED * delta;
			if (spawnProgress >= PIPE_SPACING) {
				spawnProgress -= PIPE_SPACING;
				spawnPipe();
			}

			// Recycle pipes
			if (pipes[0].x < worldCamera.position.x - worldCamera.viewportWidth / 2 - 100
					&& pipeCount > 0) {
				recyclePipe();
			}

			// The bottom rectangle covers the pipe sprite from y, and the top one starts PIPE_GAP
			// above it. With y at -300 and sprite height h, the open gap runs from -300+h to
			// -150+h.
			for (int i = 0; i < pipeCount; i++) {
				bottomPipeBounds.set(pipes[i].x, pipes[i].y, pipeSprite.getWidth(),
						pipeSprite.getHeight());

				topPipeBounds.set(pipes[i].x, pipes[i].y + PIPE_GAP + pipeSprite.getHeight(),
						pipeSprite.getWidth(), pipeSprite.getHeight());

				if (birdBounds.overlaps(topPipeBounds) 
						|| birdBounds.overlaps(bottomPipeBounds)) {
					// Player hit a pipe: end game
					die();
				}
				// A pipe scores once, when its right edge passes the bird's x; the scored flag
				// stops repeats on later frames.
				if (!pipes[i].scored && pipes[i].x + pipeSprite.getWidth() < birdPosition.x) {
					score.add(1);
					pointSound.play();
					pipes[i].scored = true;
				}
			}
			
			// Bird ground hits
			if (birdPosition.y <= FLOOR_Y) {
				die();
			}
		} else { // GAME OVER
			// After death the bird falls at a fixed 1250 units per second with no horizontal
			// motion.
			birdPosition.mulAdd(new Vector2(0, -1250), delta);
		}
		
		// Clamp to floor; bounds and camera stay where they are while on the floor
		if (birdPosition.y <= FLOOR_Y) {
			birdPosition.y = FLOOR_Y;
			return;
		}
		
		// Rotate bird depend on floor pos
		if (birdPosition.y > FLOOR_Y) {
			if (state != GameState.START) {
				if (!(birdRotation <= 180)) {
					birdRotation -= 2f;
					if (state == GameState.OVER) {
						birdRotation -= 2f;
					}
				}
			}
		}

		birdBounds.setPosition(birdPosition.x, birdPosition.y);
				
		// The camera follows only in x, 60 units ahead of the bird; its y stays at the value set
		// in create().
		worldCamera.position.x = birdPosition.x + 60;
	}
	
	@Override
	public void onFocusLost() {
		// Removes the confirm binding added in onFocusGained().
		super.onFocusLost();
		InputBindings.unbindControls(this);
	}

	@Override
	public void render() {
		super.render();
		// While restartDelay is positive, the game is not drawn and the delay counts down by frame
		// time.
		if (restartDelay <= 0) {
			renderGame();
		} else {
			restartDelay -= Gdx.graphics.getDeltaTime();
		}
	}
	
	private void renderGame() {
		// Draws the world through the viewport's camera in layers: the first scrolling layer, then
		// the pipes, then the second layer over them, then the bird. The HUD follows in screen
		// pixels through hudCamera.
		viewport.apply();
		worldCamera.update();
		spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
		spriteBatch.begin();
		backgrounds[0].drawScrolled(spriteBatch);
		for (int i = 0; i < pipeCount; i++) {
			spriteBatch.draw(pipes[i].bottomSprite, pipes[i].x, pipes[i].y);
			spriteBatch.draw(pipes[i].topSprite, pipes[i].x,
					pipes[i].y + PIPE_GAP + pipeSprite.getHeight());
		}
		backgrounds[1].drawScrolled(spriteBatch);
		
		// Rotates around the frame's centre and scales x by height/width and y by 2 minus that, so
		// a 40 by 30 frame gets scales 0.75 and 1.25. The frame is placed 10 units left of and
		// below birdPosition.
		spriteBatch.draw(birdAnimation.getKeyFrame(stateTime), 
				birdPosition.x - 10, birdPosition.y - 10,
				birdAnimation.getKeyFrame(stateTime).getRegionWidth() / 2, 
				birdAnimation.getKeyFrame(stateTime).getRegionHeight() / 2, 
				birdAnimation.getKeyFrame(stateTime).getRegionWidth(), 
				birdAnimation.getKeyFrame(stateTime).getRegionHeight(),
				(float)birdAnimation.getKeyFrame(stateTime).getRegionHeight() / 
				birdAnimation.getKeyFrame(stateTime).getRegionWidth(), 
				2f - (float)birdAnimation.getKeyFrame(stateTime).getRegionHeight() / 
				birdAnimation.getKeyFrame(stateTime).getRegionWidth(), 
				birdRotation, false);
		
		spriteBatch.end();

		spriteBatch.setProjectionMatrix(hudCamera.combined);
		spriteBatch.begin();
		// During START and RUN the score shows at screen centre, 50 reference pixels from the top.
		// After death the summary appears, and the restart line is added only once deathTimer has
		// run out.
		if (state != GameState.OVER) {
			scoreFont.draw(spriteBatch, "" + (int) score.reveal(), Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() - toScreenHeight(50));
		} else {
			if (deathTimer <= 0){
				messageFont.draw(spriteBatch, "SCORE: " + (int) score.reveal() + "\n" +
						"HI-SCORE: " + highScore + "\n" +
						"TAP TO RESTART",
						Gdx.graphics.getWidth() /2 - toScreenWidth(200), Gdx.graphics.getHeight() / 2 + toScreenHeight(175));
			} else {
				messageFont.draw(spriteBatch, "SCORE: " + (int) score.reveal() + "\n" +
						"HI-SCORE: " + highScore,
						Gdx.graphics.getWidth() /2 - toScreenWidth(200), Gdx.graphics.getHeight() / 2 + toScreenHeight(175));
			}
			
		}
		spriteBatch.end();
	}

	@Override
	public void dispose() {
		// Releases the executor, layers, pipe textures, batch, atlas, frame textures, sounds and
		// fonts, then clears the references.
		super.dispose();
		com.talvovex.slark.common.Game.uiFactory.remove(this);
		effects.dispose();
		for (com.talvovex.slark.scenes.minigames.ScrollingLayer scrollingLayer : backgrounds) {
			scrollingLayer.release();
		}
		
		recycledPipe.dispose();
		for (Pipe pipe : pipes) {
			pipe.dispose();
		}
		spriteBatch.dispose();
		atlas.dispose();
		for (TextureRegion tr : frames) {
			tr.getTexture().dispose();
		}
		pipeSprite.getTexture().dispose();
		flippedPipeSprite.getTexture().dispose();
		
		dieSound.dispose();
		pointSound.dispose();
		jumpSound.dispose();
		scoreFont.dispose();
		messageFont.dispose();
		
		effects = null;
		worldCamera = null;
		hudCamera = null;
		viewport = null;
		recycledPipe = null;
		spriteBatch = null;
		birdAnimation = null;
		atlas = null;
		frames = null;
		pipeSprite = null;
		flippedPipeSprite = null;
		dieSound = null;
		pointSound = null;
		jumpSound = null;
		scoreFont = null;
		messageFont = null;
	}

	@Override
	public com.talvovex.jarvis.resources.ResourceBag getResources() {
		// Builds the bag from an empty PointerGroup; this scene loads its assets directly in
		// create().
		com.talvovex.jarvis.resources.PointerGroup group = new com.talvovex.jarvis.resources.PointerGroup();
		return com.talvovex.slark.common.Game.resources.batchOf(group);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Passing false keeps the camera where create() and stepGame() put it instead of
		// recentring it.
		viewport.update(width, height, false);
	}

	@Override
	public void updateScene(float elapsedTime) {
		super.updateScene(elapsedTime);
		// The executor is advanced before stepGame(); elapsedTime is the step length for all
		// motion and timers.
		effects.update(elapsedTime);
		
		stepGame(elapsedTime);
	}

	/**
	 * Makes leaving this scene open the lobby with restart enabled.
	 * @return this scene
	 */
	public TappyBirdScene enableRestart(){
		restartOnReturn = true;
		return this;
	}

	@Override
	public void create() {
		super.create();
		com.talvovex.slark.common.Game.uiFactory.add(this);
		float width = GameConfig.viewportWidth;
		float height = GameConfig.viewportHeight;
		
		// The world camera comes from this ExtendViewport. Its y is fixed at 280 and its x is set
		// later by stepGame(), while hudCamera maps one unit to one screen pixel for text.
		viewport = new ExtendViewport(width, height);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    	
		worldCamera = (OrthographicCamera) viewport.getCamera();
		worldCamera.position.y = 280;
		hudCamera = new OrthographicCamera();
		hudCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		hudCamera.update();

		// Two scrolling layers are bound to worldCamera: the BG texture, scaled by 1.3 and offset
		// down 150, and the road texture, offset down 280 and drawn in front of the pipes.
		backgrounds = new com.talvovex.slark.scenes.minigames.ScrollingLayer[2];
		backgrounds[0] = new com.talvovex.slark.scenes.minigames.ScrollingLayer(
				new Texture(ASSET_PREFIX + "BG.png"), 0.1f, true, false);
		backgrounds[0].setScale(1.3f, 1.3f);
		backgrounds[0].setOffset(0, -150);
		backgrounds[1] = new com.talvovex.slark.scenes.minigames.ScrollingLayer(
				new Texture(ASSET_PREFIX + "road.png"), 1f, true, false);
		backgrounds[1].setOffset(0, -280);
		for (com.talvovex.slark.scenes.minigames.ScrollingLayer scrollingLayer : backgrounds) {
			scrollingLayer.setCamera(worldCamera);
		}

		StickmanAssets assets = new StickmanAssets();
		assets.useDefaults();
		assets.buildFolderPath();

		atlas = assets.loadAtlas(ASSET_PREFIX + "bird.atlas");
		// Each atlas region becomes one animation frame.
		frames = assets.toRegions(atlas);

		// Create animation
		createBirdAnimation(frames);

		// When sound is off, the same fields load a silent file, so the play() calls elsewhere
		// never check the setting.
		if (com.talvovex.slark.common.Game.audio.isSoundEnabled()) {
			dieSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "die.mp3"));
			pointSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "point.mp3"));
			jumpSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "jump.mp3"));
		} else {
			dieSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "empty.wav"));
			pointSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "empty.wav"));
			jumpSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_PREFIX + "sound/" + "empty.wav"));
		}

		// Two separate textures are loaded from the same file; the second is flipped vertically
		// for the upper pipe.
		pipeSprite = new Sprite(new Texture(Gdx.files.internal(ASSET_PREFIX + "pipe-green.png")));
		flippedPipeSprite = new Sprite(new Texture(Gdx.files.internal(ASSET_PREFIX + "pipe-green.png")));
		flippedPipeSprite.flip(false, true);

		float worldWidth = worldCamera.viewportWidth;
		// The pool size is the world width divided by PIPE_SPACING, plus 5; a 1280-unit-wide world
		// would give 4 + 5 = 9 pipes.
		int pipesNeeded = (int) (worldWidth / PIPE_SPACING) + 5;
		recycledPipe = new Pipe(worldWidth - 100, MathUtils.random(PIPE_MIN_Y, PIPE_MAX_Y),
				pipeSprite, flippedPipeSprite);
		pipes = new Pipe[pipesNeeded];
		for (int i = 0; i < pipesNeeded; i++) {
			pipes[i] = new Pipe(0, 0, pipeSprite, flippedPipeSprite);
		}

		highScore = com.talvovex.slark.common.Game.profile.flappyHighestScore;

		// Init font
		FreeTypeFontGenerator generator = FontManager.createGenerator();
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Font sizes follow the screen height, so on a 720-pixel screen the score font is 60 and
		// the message font 40. Each generator is disposed once its font is made.
		parameter.size = Gdx.graphics.getHeight() / 12;
		scoreFont = generator.generateFont(parameter);
		scoreFont.setColor(Color.BLACK);
		generator.dispose();
		
		FreeTypeFontGenerator messageGenerator = FontManager.createGenerator();
		FreeTypeFontGenerator.FreeTypeFontParameter messageParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		messageParameter.size = Gdx.graphics.getHeight() / 18;
		messageFont = messageGenerator.generateFont(messageParameter);
		messageFont.setColor(Color.BLACK);
		messageGenerator.dispose();

		effects = new TaskExecutor();

		// Init score
		score = new SecureFloat();

		resetGame();

	}

	private void createBirdAnimation(TextureRegion[] birdFrames) {
		// Each frame shows for 0.1 s and the animation loops, driven by stateTime.
		birdAnimation = new Animation(0.1f, birdFrames);
		birdAnimation.setPlayMode(Animation.PlayMode.LOOP);
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		// Shows flags on the left HUD panel, then binds the confirm controls to handleTap();
		// onFocusLost() and handleBack() unbind them.
		com.talvovex.slark.common.Game.hudView.leftPanel.showFlags(true, false);

		// Init input
		InputBindings.bindConfirmControls(this, new Runnable() {
			@Override
			public void run() {
				handleTap();
			}
		});
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Any touch goes through handleTap(); returning false leaves the event unconsumed.
		handleTap();
		return false;
	}

	@Override
	public boolean handleBack() {
		// Leaves for the lobby, in retry mode when enableRestart() was called, then unbinds
		// controls; returning true marks back as handled.
		super.handleBack();
		if(!restartOnReturn){
			com.talvovex.slark.common.Game.sceneManager.gotoScene(
					new TappyBirdLobby()
			);
		} else {
			com.talvovex.slark.common.Game.sceneManager.gotoScene(
					new TappyBirdLobby().setRetry()
			);
		}
		InputBindings.unbindControls(this);
		return true;
	}


	@Override
	public boolean keyDown(int keycode) {
		// These remaining InputProcessor callbacks ignore their events and return false.
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

}
