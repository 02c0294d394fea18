/*
 * Runs an endless-runner minigame in which a stickman moves right, the player taps to start and to
 * jump over cacti, and the score grows with time. updateScene advances the task executor every
 * frame and, unless paused, calls updateGame. updateGame moves the player under gravity, keeps the
 * world camera ahead of the player, spawns obstacle groups by weighted random draws from phase
 * data, drops the ones left behind and checks collisions. Phases read from data.json set speed,
 * score rate and the score that starts the next phase. render draws the world through the viewport
 * camera and text through a screen-pixel HUD camera. create must run first, since it builds every
 * asset and the score counter and then calls resetGame.
 */
package com.talvovex.slark.scenes.minigames.runner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.model.GamePhase;
import com.talvovex.slark.scenes.minigames.model.RunnerGameDataLoader;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene is its own InputProcessor, but only touchDown reacts. Every other callback returns
 * false so the event passes on.
 */
public class RunnerScene extends StageScene implements InputProcessor {
    /*
     * Constants
     */
    private static final float JUMP_SPEED = 1400f;                  // Jump speed
    /**
     * Vertical acceleration in world units per second squared, added to velocity each frame. With
     * JUMP_SPEED 1400, a jump lasts about 2*1400/4300 ≈ 0.65 s and rises about 1400²/(2*4300) ≈
     * 228 units.
     */
    private static final float GRAVITY = -4300f;                    // Gravity
    private static final float MIN_GRAVITY = -18000f;               // Gravity
    /**
     * Floor for the player's y. Any position at or below it is clamped back to it.
     */
    private static final float GROUND_Y = 35f;                        // Ground Y position

    /**
     * Prefix for every internal asset path used here: data, sounds and textures.
     */
    public static final String BASE_PATH = "minigames_runner/";
    /*
     * Variables
     */

    private int highestScore; // Highscore
    /**
     * Index into phases. resetGame sets it to 0 and updateGame only increases it.
     */
    private int phaseIndex; // Game mode selector

    /**
     * True while currentSpeed moves toward the current phase's gameSpeed. enableSpeedRamp sets it
     * and updateSpeed clears it.
     */
    private boolean speedRamping;
    private Animation<TextureRegion> currentAnimation;
    /**
     * START until the first tap after reset, RUNNING until a collision, GAMEOVER until a tap that
     * comes at least 0.5 s later.
     */
    private RunnerPhase runnerPhase; // Current game mode
    /**
     * True from a jump tap until landing. It blocks a second jump in mid-air and raises the
     * collision box.
     */
    private boolean jumping;

    private BitmapFont scoreFont;
    private BitmapFont messageFont;
    private String messageText;

    private TextureAtlas idleAtlas;
    private TextureAtlas runAtlas;
    private TextureAtlas jumpAtlas; // Keeps textures for the jump animation
    private com.badlogic.gdx.graphics.g2d.TextureRegion[] idleFrames;
    private com.badlogic.gdx.graphics.g2d.TextureRegion[] runFrames;
    private com.badlogic.gdx.graphics.g2d.TextureRegion[] jumpFrames;

    private Sound dieSound;
    private Sound pointSound; // Sounds for the game
    private Sound jumpSound;
    /**
     * Runs HTTP callbacks when updateScene advances it. That call comes before the pause check, so
     * callbacks still complete while paused.
     */
    private TaskExecutor updater;
    /**
     * Two layers: a far background scrolling at factor 0.1 and the road at factor 1.
     */
    private ScrollingLayer[] backgrounds; // Background scroller

    private SpriteBatch spriteBatch;

    /**
     * Camera of the viewport; updateGame moves its x with the player.
     */
    private OrthographicCamera worldCamera;
    /**
     * Sized to the window in pixels so text positions do not depend on the world viewport.
     */
    private OrthographicCamera hudCamera;
    private Viewport viewport;

    /**
     * One sprite per cactus kind, shared by every obstacle of that kind; obstacles only keep a
     * reference to it.
     */
    private Sprite cactusSprite1;
    private Sprite cactusSprite2;
    private Sprite cactusSprite3;

    private float spareA;                                              // Spare variable
    private float spareB;
    private float spareC;
    private float spareD;

    private float currentSpeed;                                          // Current speed
    /**
     * Seconds per animation frame. It only takes effect in animations built after it changes.
     */
    private float frameDuration;                                       // Current frame duration
    private float speedRampDuration = 3f;
    private float speedRampTime;
    private float nextSpawnDistance;                                      // Distance until the next obstacle is created
    private float distanceSinceSpawn;                                      // The distance since the last obstacle was created
    private float animationTime = 0;                                        // Animation timer.

    /**
     * Running score as a float; it is truncated to int wherever it is shown or compared to the
     * high score.
     */
    private SecureFloat scoreCounter;
    /**
     * Score accrued since the last point sound; the sound plays every 100 points.
     */
    private float scoreAccumulator;



    /*
     * Game Objects
     */
    private float stateTime;
    /**
     * Ordered phase list, filled once by loadPhases.
     */
    private List<GamePhase> phases = new ArrayList<GamePhase>();

    private Array<Obstacle> obstacles = new Array<Obstacle>();
    /**
     * Reused each frame so collision checks allocate no rectangles.
     */
    private Rectangle playerBounds = new Rectangle();
    private Rectangle obstacleBounds = new Rectangle();
    private Vector2 playerPosition = new Vector2();
    private Vector2 playerVelocity = new Vector2();
    private Vector2 playerAcceleration = new Vector2();

    /**
     * updateGame runs only while this is RESUME.
     */
    private PauseState pauseState = PauseState.RESUME;
    /**
     * Set by withSkipToNext; it chooses which lobby handleBack opens.
     */
    private boolean skipToNext = false;

    private enum RunnerPhase {
        START, RUNNING, GAMEOVER
    }

    private enum PauseState {
        PAUSE, RESUME
    }

    // Game Objects class
    static class Obstacle {
        /**
         * World position of the bottom-left corner of the first cactus in the group.
         */
        Vector2 position;
        Sprite sprite;

        /**
         * Number of sprite copies drawn side by side, each offset by the sprite width.
         */
        int count;
        public Obstacle(float x, float y, Sprite sprite, int count) {
            position = new Vector2();
            position.x = x;
            position.y = y;
            this.sprite = sprite;
            this.count = count;
        }
        
        public void releaseSprite() {
            sprite = null;
        }

    }

    /**
     * Sums the weights, then walks running sums until the draw fits. With all-zero weights the
     * total is 0 and the draw is 0, so index 0 is returned because 0 <= 0. Callers add 1 to the
     * result.
     */
    private int weightedRandomIndex(int[] weights) {
        int total = 0;
        for (int k = 0; k < weights.length; k++) {
            total += weights[k];
        }

        // MathUtils.random(int, int) includes both ends, so draws run from 1 to total and each
        // index is picked in proportion to its weight. For weights {1, 3}: total 4, draw 1 gives
        // index 0 (1 of 4) and draws 2..4 give index 1 (3 of 4). An empty array returns -1.
        int random = total > 0 ? MathUtils.random(1, total) : 0;
        int searchIndex = -1;
        int currentSum = 0;
        for (int i = 0; i < weights.length; i++) {
            currentSum += weights[i];
            if (random <= currentSum) {
                searchIndex = i;
                break;
            }
        }

        return searchIndex;
    }

    /**
     * Keeps animationTime so the run loop carries on smoothly. updateGame calls this every
     * grounded frame, so the loop picks up the latest frameDuration.
     */
    private void setLoopAnimation(com.badlogic.gdx.graphics.g2d.TextureRegion[] frames) {
        currentAnimation = new Animation(frameDuration, frames);
        currentAnimation.setPlayMode(Animation.PlayMode.LOOP);
    }

    /**
     * Restarts at time 0 in NORMAL mode, so the jump plays once and then holds its last frame
     * until landing.
     */
    private void setAnimation(com.badlogic.gdx.graphics.g2d.TextureRegion[] frames) {
        animationTime = 0;
        currentAnimation = new Animation(frameDuration, frames);
        currentAnimation.setPlayMode(Animation.PlayMode.NORMAL);
    }

    /**
     * Draws the world under the viewport camera, then the score and message under the HUD camera,
     * in two separate batch passes.
     */
    private void renderGame() {
        /*
         * Setup Camera
         */
        viewport.apply();
        worldCamera.update();
        spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
        spriteBatch.begin();

        /*
         * Draw Background
         */
        for (ScrollingLayer background : backgrounds) {
            background.drawScrolled(spriteBatch);
        }

        /*
         * Draw Game Items
         */
        for (Obstacle obstacle : obstacles) {
            // A group of count cacti is drawn as that many copies placed end to end.
            for (int i = 0; i < obstacle.count; i++) {
                spriteBatch.draw(obstacle.sprite, obstacle.position.x + obstacle.sprite.getWidth() * i,
                        obstacle.position.y);
            }
        }
        // The offsets line the animation frame up with the physics point, which marks the
        // bottom-left of the collision box minus 20 on x.
        spriteBatch.draw(currentAnimation.getKeyFrame(animationTime), playerPosition.x - 100,
                playerPosition.y - 40);
        /*
         * Draw Score
         */

        spriteBatch.end();
        // Text is drawn in screen pixels, so the score stays in the corner however far the world
        // camera has moved.
        spriteBatch.setProjectionMatrix(hudCamera.combined);
        spriteBatch.begin();
        if (runnerPhase == RunnerPhase.RUNNING) {
            // The cast truncates, so a score of 123.9 shows as 123.
            scoreFont.draw(spriteBatch, "Score: " + (int) scoreCounter.reveal(), scaleX(10),
                    Gdx.graphics.getHeight() - scaleY(30));
        }
        /*
         * Draw Message
         */
        messageFont.draw(spriteBatch, messageText, Gdx.graphics.getWidth() / 2 - scaleX(180), Gdx.graphics.getHeight() / 2 + scaleY(35));
        spriteBatch.end();
    }

    /**
     * Interpolation.linear gives a + (b - a) * t, where a is currentSpeed itself, so each frame
     * closes a growing fraction of the remaining gap. Example: going from 500 toward 700, after
     * 0.3 s t = 0.1 and speed becomes 520. frameDuration falls as speed rises: 0.1 at 500 and 0.09
     * at 700.
     */
    private void updateSpeed(float delta) {
        speedRampTime += delta;
        currentSpeed = Interpolation.linear.apply(currentSpeed, phases.get(phaseIndex).gameSpeed,
                speedRampTime / speedRampDuration);
        frameDuration = (currentSpeed - 500f) * -0.0050000027f / 100f + 0.1f;

        // Once t reaches 1 the speed equals the target and the ramp ends. Resetting the time
        // readies the next phase's ramp. If the new phase is not faster, this passes on the first
        // call.
        if (currentSpeed >= phases.get(phaseIndex).gameSpeed) {
            speedRamping = false;
            speedRampTime = 0;
        }

    }

    /**
     * Maps a 1280-wide layout to the window; on a 1920-pixel width, scaleX(10) is 15.
     */
    private float scaleX(float number) {
        return Gdx.graphics.getWidth() * number / 1280f;
    }

    /**
     * Same for a 720-high layout; on a 1080-pixel height, scaleY(30) is 45.
     */
    private float scaleY(float number) {
        return Gdx.graphics.getHeight() * number / 720f;
    }

    private void submitScore(int score) {
        // The callback runs through updater, which updateScene advances every frame even while paused.
        GameServerApi.submitRunnerScore(new HttpCallback(updater) {
            @Override
            protected void execute() {
                // A failed request or any status other than 200 is dropped without a message.
                if (!this.success || responseCode != 200) {
                    return;
                }
                try {
                    ErrorableHttp result = GameServerApi.parseJson(ErrorableHttp.class, body);
                    // Error code 0 counts as success and only the body is logged. Other codes show
                    // a toast with the code.
                    if (result.errorcode == 0) {
                        AppLog.debug(body);
                    } else {
                        Toast2.showToast(Game.tModel.unknown_return_code(result.errorcode));
                    }
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("error processing region top", ex);
                }
            }
        }, score);
        // The tracking event is sent each time a score is submitted, whatever the response.
        MinigameTracker.track("runner", "ingame");
    }

    /**
     * Builds one GamePhase per entry in data.json, in file order. phases.get(i) assumes the list
     * was empty before the loop, which holds because create calls this once.
     */
    private void loadPhases() {
        RunnerGameDataLoader data = GameServerApi.parseJson(RunnerGameDataLoader.class,
                Gdx.files.internal(BASE_PATH + "data.json").readString());
        for (int i = 0; i < data.list.length; i++) {
            phases.add(new GamePhase(data.list[i].gameSpeed, data.list[i].gameScore,
                    data.list[i].nextPhaseScore));
            phases.get(i).amountSpawn = data.list[i].amountSpawn;
            phases.get(i).obstacleType = data.list[i].obstacleType;
            phases.get(i).distanceSpawns = data.list[i].distanceSpawns;
        }
    }

    /**
     * Returns the scene to START with score 0 and no obstacles. It needs phases and scoreCounter
     * in place, which is why create calls it last.
     */
    private void resetGame() {
		// Music stays paused until the first tap resumes it.
		Game.audio.pauseMusic();

        speedRamping = false;
        phaseIndex = 0;
        distanceSinceSpawn = 0;
        playerPosition.set(0f, 0f);
        playerVelocity.set(0f, 0f);
        playerAcceleration.set(0f, GRAVITY);
        runnerPhase = RunnerPhase.START;
        jumping = false;
        // The first obstacle appears after 0 to 100 units of travel.
        nextSpawnDistance = MathUtils.random(0f, 100f);
        obstacles.clear();
        scoreCounter.store(0);
        scoreAccumulator = 0f;
        messageText = "TAP TO START";
        currentAnimation = new Animation(.1f, idleFrames);
        currentAnimation.setPlayMode(Animation.PlayMode.LOOP);
        // Speed jumps straight to the first phase's value, with no ramp.
        currentSpeed = phases.get(phaseIndex).gameSpeed;
        speedRampTime = 0;
        frameDuration = .1f;
    }

    private void enableSpeedRamp() {
        speedRamping = true;
    }

    private void updateGame(float delta) {
        stateTime += delta;
        /*
         * Check Events
         */
        if (runnerPhase == RunnerPhase.START) {
            // The idle loop keeps animating while waiting for the first tap.
            animationTime += delta;
        }
        if (runnerPhase == RunnerPhase.RUNNING) {
            animationTime += delta;
            // Spawn distance and score advance by the phase's target gameSpeed and gameScore per
            // second, not by currentSpeed. With gameScore 10 at 60 frames per second, each frame
            // adds about 0.167.
            distanceSinceSpawn += phases.get(phaseIndex).gameSpeed * delta;
            scoreCounter.addAndGet(phases.get(phaseIndex).gameScore * delta);
            scoreAccumulator += phases.get(phaseIndex).gameScore * delta;
            // A nextPhaseScore of -1 marks the last phase. At most one phase is advanced per
            // frame.
            if (scoreCounter.reveal() >= phases.get(phaseIndex).nextPhaseScore
                    && phases.get(phaseIndex).nextPhaseScore != -1) {
                phaseIndex++;
                enableSpeedRamp();
            }
            // Subtracting instead of zeroing keeps the remainder, so 103 becomes 3 and the next
            // sound plays 97 points later.
            if (scoreAccumulator >= 1f * 100) {
                scoreAccumulator -= 1f * 100;
                pointSound.play();
            }
            if (speedRamping) {
                updateSpeed(delta);
            }
        }

        // After a collision, physics, spawning and collision checks all stop until a tap resets
        // the game.
        if (runnerPhase == RunnerPhase.GAMEOVER) {
            return;
        }

        // Velocity is updated before position, so position moves with the new velocity. In START,
        // velocity is 0 and gravity pulls the player from y 0 to GROUND_Y on the first frame.
        playerVelocity.mulAdd(playerAcceleration, delta);
        /*
         * Adding velocity multiplied by delta to position
         */
        playerPosition.mulAdd(playerVelocity, delta);

        /*
         * Keeping the player on the ground
         */
        if (playerPosition.y <= GROUND_Y) {
            // Landing restores gravity and re-arms jumping. In RUNNING it also rebuilds the run
            // loop every grounded frame.
            playerPosition.y = GROUND_Y;
            jumping = false;
            playerAcceleration.set(0f, GRAVITY);
            if (runnerPhase == RunnerPhase.RUNNING) {
                setLoopAnimation(runFrames);
            }
        }
        /*
         * Setting bounds for player for collison checking
         */
        worldCamera.position.x = playerPosition.x + viewport.getWorldWidth() * 0.42f;
        
		// The box is 60 by 50, starting 20 units right of the player point. While jumping it sits
		// 40 units higher.
		if (jumping) {
	        playerBounds.set(playerPosition.x + 20, playerPosition.y + 40, 60, 50);
		} else {
	        playerBounds.set(playerPosition.x + 20, playerPosition.y, 60, 50);
		}

        /*
         * Adding obstacles to game if distance from last obstacle is greater than next
         * spawn distance
         */
        if (distanceSinceSpawn > nextSpawnDistance) {
            distanceSinceSpawn = 0;

            // Each distanceSpawns entry pairs a weight with a range for the next gap.
            int[] weights = new int[phases.get(phaseIndex).distanceSpawns.length];
            for (int i = 0; i < phases.get(phaseIndex).distanceSpawns.length; i++) {
                weights[i] = phases.get(phaseIndex).distanceSpawns[i].weight;
            }
            int index = weightedRandomIndex(weights);
            nextSpawnDistance = MathUtils.random(phases.get(phaseIndex).distanceSpawns[index].range[0],
                    phases.get(phaseIndex).distanceSpawns[index].range[1]);
            // Adding 1 turns the zero-based index into a kind: 1 and 2 pick the first two cacti
            // and any other value picks the third.
            int obstacleIndex = 1 + weightedRandomIndex(phases.get(phaseIndex).obstacleType);
            // moveIndex is the number of cacti in the group, drawn from amountSpawn weights.
            int moveIndex = 1 + weightedRandomIndex(phases.get(phaseIndex).amountSpawn);
            if (obstacleIndex == 1) {
                // New groups appear 1580 units ahead of the player at y 25, beyond the right edge
                // of the view.
                obstacles.add(new Obstacle(playerPosition.x + 1280 + 300, 25, cactusSprite1, moveIndex));
            } else if (obstacleIndex == 2) {
                obstacles.add(new Obstacle(playerPosition.x + 1280 + 300, 25, cactusSprite2, moveIndex));
            } else {
                obstacles.add(new Obstacle(playerPosition.x + 1280 + 300, 25, cactusSprite3, moveIndex));
            }

            // Wider groups push the next spawn further. A group of 3 starts the counter at -270,
            // so 270 extra units must pass before the gap is measured.
            distanceSinceSpawn = distanceSinceSpawn - moveIndex * 90f;
        }

        /*
         * Removing obstacles that have scrolled off screen.
         */

        for (int j = obstacles.size - 1; j >= 0; j--) {
            // The loop walks backwards, so removing an entry does not skip the next one.
            Obstacle obstacle = obstacles.get(j);
            // An obstacle is removed once it is more than 100 units past the left edge of the
            // view.
            if (obstacle.position.x < worldCamera.position.x - worldCamera.viewportWidth / 2 - 100) {
                obstacle.releaseSprite();
                // Removal matches by identity, so only this exact obstacle is dropped.
                obstacles.removeValue(obstacle, true);
                // Removed obstacles skip the collision check.
                continue;
            }

            /*
             * Forming collision boxes between player and obstacles.
             */
            for (int i = 0; i < obstacle.count; i++) {
                // Each copy in a group gets its own box, one sprite width further right.
                obstacleBounds.set(obstacle.position.x + obstacle.sprite.getWidth() * i, obstacle.position.y,
                        obstacle.sprite.getWidth(), obstacle.sprite.getHeight());

                /*
                 * Checking for collisions between player and obstacles.
                 */
                if (runnerPhase != RunnerPhase.GAMEOVER && playerBounds.overlaps(obstacleBounds)) {
                    // Zeroed vectors freeze the player. resetGame later sets new values with set.
                    playerVelocity = new Vector2(0, 0);
                    playerAcceleration = new Vector2(0, 0);
                    runnerPhase = RunnerPhase.GAMEOVER;
                    // Play counts and session events are only recorded for runs that reached at
                    // least 1 point.
                    if ((int) scoreCounter.reveal() > 0) {
						Game.profile.runnerPlayTimes++;
						Game.sessionApi.playminigame();
						if (!Game.profile.log_playminigame_once) {
                            Game.profile.log_playminigame_once = true;
							Game.sessionApi.playminigame_once();
						}
						// runnerPlayTimes == 1 is the first counted run and == 10 is exactly the
						// tenth, so each of these events fires once per profile.
						if (Game.profile.runnerPlayTimes == 1) {
							Game.sessionApi.playminigame_runner();
						}
						if (Game.profile.runnerPlayTimes == 10) {
							Game.sessionApi.playminigame_runner_10times();
						}
                    }

                    // The profile is saved and the score submitted only when the old best is
                    // beaten.
                    if ((int) scoreCounter.reveal() > highestScore) {
                        highestScore = (int) scoreCounter.reveal();
                        Game.profile.runnerHighestScore = highestScore;
                        Game.profileStore.save();
                        submitScore(highestScore);
                    }
                    messageText = "GAME OVER\nYour Score: " + (int) scoreCounter.reveal() + "\nHighest Score: "
                            + highestScore;
                    // Zeroing stateTime starts the 0.5 s delay before handleTap accepts a restart.
                    stateTime = 0;

                    dieSound.play();
                }
            }
        }
    }

    /*
     * Interface Methods
     */

    @Override
    public void onFocusLost() {
        // Input is unbound when the scene loses focus, so taps stop reaching handleTap.
        super.onFocusLost();
        InputBindings.unbindControls(this);
    }

    @Override
    public void render() {

        // Clears to transparent black before drawing the frame.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        renderGame();
    }

    @Override
    public ResourceBag getResources() {
        // Builds the resource batch from a new PointerGroup to which nothing is added.
        PointerGroup myBag = new PointerGroup();
        return Game.resources.batchOf(myBag);
    }

    @Override
    public void resize(int width, int height) {
        // false keeps the camera where it is instead of centering it, since updateGame places it
        // from the player's position.
        super.resize(width, height);
        viewport.update(width, height, false);
        hudCamera.setToOrtho(false, width, height);

    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        // update updater
        updater.update(delta);

        // Pausing stops only the game logic; the updater call above still runs.
        if (pauseState == PauseState.RESUME) {
            updateGame(delta);
        }
    }

    /**
     * Every input path ends here. The stateTime gates ignore taps that come too soon after a reset
     * or a game over.
     */
    public void handleTap() {
        if (runnerPhase == RunnerPhase.START && stateTime > 1) {
            int x = Gdx.input.getX();
            int y = Gdx.input.getY();
            jumpSound.play();
            // Horizontal velocity is set only on a jump tap, so the player's run speed follows the
            // phase in effect at the last jump.
            playerVelocity.set(phases.get(phaseIndex).gameSpeed, JUMP_SPEED); // Accelerating upwards
            runnerPhase = RunnerPhase.RUNNING; // Setting appropriate message and animation
            messageText = "";
            jumping = true;
            setAnimation(jumpFrames);
            
			Game.audio.resumeMusic();

        } else if (runnerPhase == RunnerPhase.RUNNING && !jumping) {
            jumpSound.play();
            playerVelocity.set(phases.get(phaseIndex).gameSpeed, JUMP_SPEED); // Accelerating upwards
            jumping = true;
            setAnimation(jumpFrames);
        } else if (runnerPhase == RunnerPhase.GAMEOVER && stateTime >= .5f) {
            resetGame();
            stateTime = .9f;
        }
    }

    /**
     * Builder-style setter returning this, so it can be chained onto construction.
     */
    public RunnerScene withSkipToNext() {
        skipToNext = true;
        return this;
    }

    /**
     * Order matters: phases and scoreCounter must exist before resetGame, which runs last.
     */
    @Override
    public void create() {
        super.create();
        Game.uiFactory.add(this);

        StickmanAssets stickmanAssets = new StickmanAssets();
        stickmanAssets.useDefaults();
        stickmanAssets.buildFolderPath();
        idleAtlas = stickmanAssets.loadAtlasByName("idle");
        runAtlas = stickmanAssets.loadAtlasByName("run");
        jumpAtlas = stickmanAssets.loadAtlasByName("jump");
        idleFrames = stickmanAssets.toRegions(idleAtlas);
        runFrames = stickmanAssets.toRegions(runAtlas);

        jumpFrames = stickmanAssets.toRegions(jumpAtlas);

		// With sound disabled, a silent file is loaded so every later play and dispose call still
		// has a sound.
		if (Game.audio.isSoundEnabled()) {
            dieSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/die.mp3"));
            pointSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/point.mp3"));
            jumpSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/jump.mp3"));
		} else {
            dieSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/empty.wav"));
            pointSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/empty.wav"));
            jumpSound = Gdx.audio.newSound(Gdx.files.internal(BASE_PATH + "sound/empty.wav"));
		}

        loadPhases();

        spriteBatch = new SpriteBatch();
        hudCamera = new OrthographicCamera();
        hudCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        hudCamera.update();

        cactusSprite1 = new Sprite(new Texture(BASE_PATH + "cactus.png"));
        cactusSprite2 = new Sprite(new Texture(BASE_PATH + "cactus2.png"));
        cactusSprite3 = new Sprite(new Texture(BASE_PATH + "cactus3.png"));

        // ExtendViewport keeps the configured world size and extends it in one direction to fill
        // other aspect ratios.
        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        worldCamera = (OrthographicCamera) viewport.getCamera();
        // The camera's height stays fixed; only its x follows the player.
        worldCamera.position.y = 280;

        backgrounds = new ScrollingLayer[2];
        backgrounds[0] = new ScrollingLayer(new Texture(BASE_PATH + "BG.png"), 0.1f, true, false);
        backgrounds[0].setScale(1.3f, 1.3f);
        backgrounds[0].setOffset(0, -180);
        backgrounds[1] = new ScrollingLayer(new Texture(BASE_PATH + "road.png"), 1f, true, false);
        backgrounds[1].setOffset(0, -280);
        for (ScrollingLayer scroller : backgrounds) {
            scroller.setCamera(worldCamera);
        }

        FreeTypeFontGenerator generator = FontManager.createGenerator();
        FreeTypeFontGenerator.FreeTypeFontParameter fp = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size is one eighteenth of the window height, so a 720-pixel height gives 40.
        fp.size = Gdx.graphics.getHeight() / 18;
        scoreFont = generator.generateFont(fp);
        scoreFont.setColor(Color.BLACK);
        messageFont = generator.generateFont(fp);
        messageFont.setColor(Color.BLACK);
        // The generator is no longer needed once both fonts are generated.
        generator.dispose();
        
        highestScore = Game.profile.runnerHighestScore;
        updater = new TaskExecutor();
        scoreCounter = new SecureFloat();
        // Called here because it needs phases, the sounds' frames and scoreCounter, all created
        // above.
        resetGame();
    }

    @Override
    public void dispose() {
        // Frees everything create allocated, then nulls the fields.
        super.dispose();
        Game.uiFactory.remove(this);
        updater.dispose();
        spriteBatch.dispose();
        scoreFont.dispose();
        messageFont.dispose();

        worldCamera = null;
        hudCamera = null;

        // Textures created for the cacti are freed through the sprites that hold them.
        cactusSprite1.getTexture().dispose();
        cactusSprite2.getTexture().dispose();
        cactusSprite3.getTexture().dispose();
        // Frame textures are disposed first, then the atlases further down.
        for (TextureRegion frame : idleFrames) {
            frame.getTexture().dispose();
        }
        for (TextureRegion frame : runFrames) {
            frame.getTexture().dispose();
        }
        for (TextureRegion frame : jumpFrames) {
            frame.getTexture().dispose();
        }
        for (ScrollingLayer scroller : backgrounds) {
            scroller.release();
        }
        pointSound.dispose();
        jumpSound.dispose();
        dieSound.dispose();
        idleAtlas.dispose();
        jumpAtlas.dispose();
        runAtlas.dispose();
        spriteBatch = null;

        cactusSprite1 = null;
        cactusSprite2 = null;
        cactusSprite3 = null;
        currentAnimation = null;

        scoreFont = null;
        messageFont = null;

        idleFrames = null;
        runFrames = null;
        jumpFrames = null;

        updater = null;

        viewport = null;

        pointSound = null;
        dieSound = null;
        jumpSound = null;

        idleAtlas = null;
        jumpAtlas = null;
        runAtlas = null;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // The runnable bound as the back control is handleTap, so that control starts, jumps or
        // restarts like a tap.
        InputBindings.bindBackControls(this, new Runnable() {
            @Override
            public void run() {
                handleTap();
            }
        });
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int key) {
        // Returning true marks the touch as handled.
        handleTap();
        return true;
    }

    @Override
    public boolean handleBack() {
        // return to the runner lobby
        if (!skipToNext) {
            // With skipToNext set, the lobby is marked as opened from a game.
            Game.sceneManager.gotoScene(new RunnerLobbyScene());
        } else {
            Game.sceneManager.gotoScene(new RunnerLobbyScene().markFromGame());
        }
        InputBindings.unbindControls(this);
        return true;
    }

    /**
     * Keys are not handled here, so they pass on to other processors.
     */
    @Override
    public boolean keyDown(int keycode) {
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
