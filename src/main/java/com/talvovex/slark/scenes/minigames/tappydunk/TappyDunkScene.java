/*
 * A tap-to-jump basketball minigame scene in which a ball moves right under gravity and the player
 * must drop it down through rings that spawn ahead of it. Each frame, updateScene runs updateGame,
 * which integrates the ball, moves rings, runs ring collisions and spawns rings by distance
 * travelled; render then draws the world and a screen-space score overlay. A small START, RUN,
 * OVER state machine, driven by onTap, decides which physics runs. Ring instances live in a fixed
 * pool whose first ringCount slots are active, oldest first. At game over the high score is saved
 * and submitted, and play counts are reported.
 */
package com.talvovex.slark.scenes.minigames.tappydunk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.AdsBoostScene;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.Toast2;

public class TappyDunkScene extends StageScene implements InputProcessor {

	/**
	 * Upward speed in world units per second set on every jump; with GRAVITY_Y the rise peaks
	 * after 420/1600 ≈ 0.26 s at about 420²/(2·1600) ≈ 55 units.
	 */
	private static final float JUMP_VELOCITY_Y = 420;
	private static final float GRAVITY_Y = -1600;
	/**
	 * Reaching this height, like reaching FLOOR_Y, ends a run in updateGame.
	 */
	private static final float MAX_Y = 580;
	private static final float FLOOR_Y = 35;
	/**
	 * A run ends once the oldest ring's x is more than this many units behind the ball, meaning
	 * the ring was passed without scoring.
	 */
	private static final float RING_PASS_OFFSET = 200;
    /**
     * Horizontal distance, accumulated in scrollOffset, between ring spawns.
     */
    private static final float SPAWN_INTERVAL = 400;
	/**
	 * Upper limit for maxSpeedX as shiftBonus raises it.
	 */
	private static final float MAX_SPEED_CAP = 400;

	private SpriteBatch spriteBatch = new SpriteBatch();
	private TextureAtlas atlas;
	private TaskExecutor tweenManager;

	private BitmapFont scoreFont;
    private BitmapFont smallFont;

    private Viewport viewport;
	private OrthographicCamera worldCamera;
	private OrthographicCamera uiCamera;

    //Background
	private static final String ASSET_DIR = "minigames_runner/";
	private ScrollingLayer[] backgrounds;

    //Ball
	private TextureRegion[] ballFrames;
    private Animation<TextureRegion> ballAnimation;
	/**
	 * Ball position in world units; ballBounds is moved to it at the end of each updateGame step.
	 */
	private Vector2 ballPos = new Vector2();
	private Vector2 ballVel = new Vector2();
	private Vector2 gravity = new Vector2();

    //Rings
	private Sprite frontRing;
	/**
	 * One sprite each is shared by all rings: before drawing, it is moved and rotated per ring.
	 * The back half is drawn before the ball and the front half after it, so the ball appears to
	 * pass inside the ring.
	 */
	private Sprite backRing;

	private static final float SPAWN_MAX_Y = 480;
	private static final float SPAWN_MARGIN = 100;

    //Utilities
	private float scrollOffset;
	private float ballRotation;
    private float elapsed = 0;
    private int debugRotation;

    //Collision boxes
	private Rectangle ballBounds = new Rectangle();
	private Rectangle leftEdge = new Rectangle();
	private Rectangle rightEdge = new Rectangle();
	private Rectangle feetBox = new Rectangle();

    //Obstacles (Rings)
	private Ring[] rings;
	/**
	 * Holds the ring instance taken out of slot 0 while removeFirstRing shifts the pool, so it can
	 * be put back at the end for reuse.
	 */
	private Ring removedRing;
	/**
	 * Number of active rings at the front of rings; index 0 is always the one collisions and
	 * scoring check.
	 */
	private int ringCount;

    //Audio
	private Sound dieSound;
	private Sound pointSound;
	private Sound jumpSound;

    //Scores
	private SecureInt score;
	private SecureInt highScore;
    private SecureInt combo;
	private boolean perfect;

    //Higher difficulty (Scores)
	private SecureInt spawnCount = new SecureInt();
	private float maxSpeedX;
	/**
	 * Points not yet turned into top speed; shiftBonus trades each 10 of them for +10 on
	 * maxSpeedX.
	 */
	private int pendingBonus;

    /**
     * Seconds left before a tap is accepted after game over, so a tap made while dying does not
     * restart at once.
     */
    private float overTimer = 0f;
    private enum GameState { START, RUN, OVER }
	private GameState state;
	private boolean restartRequested = false;

	/**
	 * Ten-frames-per-second looping spin, sampled by the running elapsed time in renderScene.
	 */
	private void createBallAnimation(TextureRegion[] frames) {
        ballAnimation = new Animation(0.1f, frames);
        ballAnimation.setPlayMode(PlayMode.LOOP);
	}
	
    /**
     * E and Q turn the oldest ring's hitbox angle and both ring sprites by 10 degrees. renderScene
     * overwrites the sprite rotation with each ring's own angle, so only the hitbox change
     * persists on screen.
     */
    private void debugRotateRing() {
        if (Gdx.input.isKeyJustPressed(Keys.E)) {
            rings[0].angle += 10f;
            debugRotation += 10;
            frontRing.setRotation(debugRotation);
            backRing.setRotation(debugRotation);
        }
        if (Gdx.input.isKeyJustPressed(Keys.Q)) {
            rings[0].angle -= 10f;
            debugRotation -= 10;
            frontRing.setRotation(debugRotation);
            backRing.setRotation(debugRotation);
        }
    }

    /**
     * Reuses the pool slot after the last active ring. X is placed past the right screen edge: the
     * camera sits at ball x + 60, so its right edge is ball x + 60 + width/2, and the ring lands
     * 40 units beyond it.
     */
    private void spawnRing() {
        rings[ringCount].posX = ballPos.x + worldCamera.viewportWidth / 2
                + SPAWN_MARGIN;
        rings[ringCount].hitBall = false;
        rings[ringCount].armed = false;
        rings[ringCount].scored = false;

        int pattern;
        // Difficulty tiers by scored rings: the first 4 sit at y 200–350; up to 12 use the full
        // 100–480 range; after that, half of the rings, chosen at random, also move vertically.
        if(spawnCount.reveal() < 4) {
            rings[ringCount].posY = MathUtils.random(200, 350);
            pattern = 0;
        } else if(spawnCount.reveal() < 12) {
            rings[ringCount].posY = MathUtils.random(100f, SPAWN_MAX_Y);
            pattern = 0;
        } else {
            rings[ringCount].posY = MathUtils.random(100f, SPAWN_MAX_Y);
            pattern = MathUtils.random(0, 1);
        }

        switch (pattern) {
            case 0:
                rings[ringCount].angle = 0;
                rings[ringCount].moving = false;
                break;
            case 1:
                rings[ringCount].angle = 0;
                rings[ringCount].descending = false;
                rings[ringCount].moving = true;
                // Vertical step per frame, not per second, as moveRings adds it unscaled.
                rings[ringCount].speed = MathUtils.random(0.5f, 2.5f);
                break;
            default:
                System.out.println("TAPPY DUNK INVALID DATA => RESULT SPAWN 0");
        }
        ringCount++;
    }

    /**
     * Converts a length laid out for a 1280-wide reference screen to pixels; on a 1920-wide
     * screen, 100 becomes 150.
     */
    private float toScreenWidth(float x) {
        return x * Gdx.graphics.getWidth() / 1280;
    }

    private float toScreenHeight(float x) {
        return x * Gdx.graphics.getHeight() / 720;
    }

    private void renderScene() {
        // World pass: the viewport's camera follows the ball in world units.
        viewport.apply();
        worldCamera.update();
        spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
        spriteBatch.begin();
        backgrounds[0].drawScrolled(spriteBatch);
        backgrounds[1].drawScrolled(spriteBatch);
        for (int i = 0; i < ringCount; i++) {
            backRing.setPosition(rings[i].posX, rings[i].posY);
            backRing.setRotation(rings[i].angle);
            backRing.draw(spriteBatch);
        }
        // The frame is drawn 10 units below and left of ballPos and rotated about its centre. It
        // is scaled by h/w in x and 2 − h/w in y, so a square frame is drawn unscaled; a 40×50
        // frame gets x 1.25 and y 0.75.
        spriteBatch.draw(ballAnimation.getKeyFrame(elapsed),
                ballPos.x - 10, ballPos.y - 10,
                ballAnimation.getKeyFrame(elapsed).getRegionWidth() / 2,
                ballAnimation.getKeyFrame(elapsed).getRegionHeight() / 2,
                ballAnimation.getKeyFrame(elapsed).getRegionWidth(),
                ballAnimation.getKeyFrame(elapsed).getRegionHeight(),
                (float) ballAnimation.getKeyFrame(elapsed).getRegionHeight()
                        / ballAnimation.getKeyFrame(elapsed).getRegionWidth(),
                2 - (float) ballAnimation.getKeyFrame(elapsed).getRegionHeight()
                        / ballAnimation.getKeyFrame(elapsed).getRegionWidth(),
                ballRotation, false);
        for (int i = 0; i < ringCount; i++) {
            frontRing.setPosition(rings[i].posX, rings[i].posY);
            frontRing.setRotation(rings[i].angle);
            frontRing.draw(spriteBatch);
        }
        spriteBatch.end();
        // UI pass with uiCamera, whose units are screen pixels, so text placement uses
        // getWidth/getHeight and the 1280×720 helpers.
        spriteBatch.setProjectionMatrix(uiCamera.combined);
        spriteBatch.begin();
        if (state != GameState.OVER) {
            scoreFont.draw(spriteBatch, "" + score.reveal(), Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight()
                    - toScreenHeight(50));
        	if (perfect)
        		smallFont.draw(spriteBatch, "PERFECT! x" + combo.reveal() , Gdx.graphics.getWidth() / 2 - toScreenWidth(100), Gdx.graphics.getHeight()
                    - toScreenHeight(125));
        } else {
            // The restart prompt appears only once overTimer has run out, matching when onTap
            // starts accepting taps again.
            if (overTimer <= 0)
                smallFont.draw(spriteBatch, "SCORE: " + score.reveal() + "\nHI-SCORE: " + highScore.reveal() + "\nTAP TO RESTART"
                        , Gdx.graphics.getWidth() / 2 - toScreenWidth(200), Gdx.graphics.getHeight() / 2 + toScreenHeight(175));
            else
                smallFont.draw(spriteBatch, "SCORE: " + score.reveal() + "\nHI-SCORE: " + highScore.reveal()
                        , Gdx.graphics.getWidth() / 2 - toScreenWidth(200), Gdx.graphics.getHeight() / 2 + toScreenHeight(175));
        }
        spriteBatch.end();
    }
	
    /**
     * Moving rings bounce between y 150 and 430 by their per-frame speed; the direction flips
     * after the step that crosses a bound.
     */
    private void moveRings() {
        for (int i = 0; i < ringCount; i++) {
            if (rings[i].moving) {
                if (rings[i].descending) {
                    rings[i].posY -= rings[i].speed * 1;
                } else {
                    rings[i].posY += rings[i].speed * 1;
                }
                if (rings[i].posY >= 430) {
                    rings[i].descending = true;
                } else if (rings[i].posY <= 150) {
                    rings[i].descending = false;
                }
            }
        }
    }

    /**
     * A ring passed without touching either rim extends the combo, and the combo value is added as
     * a bonus on top of scorePoint's 1 point. Three clean rings in a row give 2, 3, then 4 points.
     * Any rim touch resets the combo to 0 with no bonus.
     */
    private void updateCombo() {
		if (!rings[0].hitBall) {
			perfect = true;
			combo.add(1);
			score.add(1 * combo.reveal());
		} else {
			perfect = false;
			combo.store(0);
		}
    }

    /**
     * Adds 10 per frame, not per second, while at or below maxSpeedX, so speed can end up to 10
     * above it. Each jump resets x speed to 200, and this ramps it back up.
     */
    private void accelerateX() {
        if (ballVel.x <= maxSpeedX) {
            ballVel.x += 10;
        }
    }

    /**
     * Applies at most one +10 step per frame. With maxSpeedX starting at 200, it reaches the 400
     * cap after 200 points.
     */
    private void shiftBonus() {
        if (pendingBonus >= 10 && maxSpeedX < MAX_SPEED_CAP) {
            maxSpeedX += 10;
            pendingBonus -= 10;
        }
    }

    /**
     * Must run before removeFirstRing, because updateCombo reads rings[0].hitBall of the ring just
     * passed.
     */
    private void scorePoint() {
        pendingBonus += 1;
        spawnCount.add(1);
        score.add(1);
        updateCombo();
        pointSound.play();
        removeFirstRing();
    }

    /**
     * Called from several checks in the same frame, so more than one call can happen before state
     * OVER stops them.
     */
    private void endGame() {
        dieSound.play();
        state = GameState.OVER;
        overTimer = 1f;
        // The profile field and server submission are updated only on a new best.
        if (score.reveal() > highScore.reveal() ) {
            highScore.store(score.reveal());
            Game.profile.tappyDunkHighestScore = highScore.reveal();
			submitScore(highScore.reveal());
        }
        if (score.reveal() > 0) {
            Game.profile.tappyDunkPlayTimes++;
            Game.sessionApi.playminigame();
            
            if (!Game.profile.log_playminigame_once) {
            	Game.profile.log_playminigame_once = true;
            	Game.sessionApi.playminigame_once();
            }

            if (Game.profile.tappyDunkPlayTimes == 1) {
                Game.sessionApi.playminigame_tappydunk();
            }

            if (Game.profile.tappyDunkPlayTimes == 10) {
                Game.sessionApi.playminigame_tappydunk_10times();
            }

            // Integer division: a score of 7 passes 3.
            Game.sceneManager.pushScene(new AdsBoostScene(score.reveal() / 2, 1));
        }
    }

    /**
     * Converts an angle in degrees and a length to x and y parts; 90° with length 50 gives about
     * (0, 50).
     */
    private Vector2 angleVector(float r, float mag) {
        Vector2 result = new Vector2();
        double grad = r * Math.PI / 180;
        result.x = (float) (Math.cos(grad) * mag);
        result.y = (float) (mag * Math.sin(grad));
        return result;
    }

    /**
     * Rim collisions use two 10×10 boxes placed 50 units either side of a point near the ring's
     * middle, along the ring angle. At angle 0 they sit at (posX, posY+10) and (posX+100,
     * posY+10).
     */
    private void checkCollisions(int index) {
        // is there any ring in scene?
        int i = 0;
        while (i < ringCount) {
            i++;
        }
        if (ringCount > 0) {

            leftEdge.setPosition(rings[index].posX + 50, rings[index].posY + 10);
            leftEdge.x -= angleVector(rings[index].angle, 50).x;
            leftEdge.y -= angleVector(rings[index].angle, 50).y;
            rightEdge.setPosition(rings[index].posX + 50, rings[index].posY + 10);
            rightEdge.x += angleVector(rings[index].angle, 50).x;
            rightEdge.y += angleVector(rings[index].angle, 50).y;

            if (ballBounds.overlaps(leftEdge)) {
                rings[index].hitBall = true;
                // The ball is treated as hitting a rim's side when two thirds of its width still
                // lie left of the rim; otherwise it hits the underside if lower, or lands on top
                // if higher.
                if (ballPos.x + 2 * ballBounds.width / 3 < leftEdge.x) {
                    ballPos.x = leftEdge.x - ballBounds.width;
                    ballVel.set(-10, ballVel.y);
                } else if (ballPos.y < leftEdge.y) {
                    ballVel.set(ballVel.x, -80);
                } else if (ballPos.y > leftEdge.y - 5) {
                    ballPos.y = leftEdge.y + leftEdge.height;
                    ballVel.set(ballVel.x, 0);
                }
            } else if (ballBounds.overlaps(rightEdge)) {
                rings[index].hitBall = true;
                if (ballPos.x + 2 * ballBounds.width / 3 < rightEdge.x) {
                    ballPos.x = rightEdge.x - ballBounds.width;
                    ballVel.set(-25, ballVel.y);
                } else if (ballPos.y < rightEdge.y) {
                    ballVel.set(ballVel.x, -80);
                } else if (ballPos.y > rightEdge.y - rightEdge.height) {
                    ballPos.y = rightEdge.y + rightEdge.height;
                    ballVel.set(ballVel.x, 0);
                }
            }
            // Scoring zones apply only in RUN; in OVER, rings just act as solid rims.
            if (state != GameState.RUN)
                return;
            // Three 60×10 zones are stacked around the oldest ring. Entering the top zone from
            // above marks it scored, and then the lowest zone awards the point. Entering the
            // middle zone first, from below, arms it, and then reaching the top zone ends the
            // game.
            feetBox.setPosition(rings[0].posX + 35, rings[0].posY - 55);
            if (ballBounds.overlaps(feetBox) && rings[0].scored) {
                scorePoint();
            }
            feetBox.setPosition(rings[0].posX + 25, rings[0].posY - 25);
            if (ballBounds.overlaps(feetBox) && !rings[0].scored) {
                rings[0].armed = true;
            }
            feetBox.setPosition(rings[0].posX + 15, rings[0].posY + 30);
            if (ballBounds.overlaps(feetBox) && rings[0].armed) {
                endGame();
            }
            // Comes after the armed check so that an armed ball reaching the top zone ends the
            // game first.
            if (ballBounds.overlaps(feetBox) && !rings[0].scored) {
                rings[0].scored = true;
            }
        }
    }

    /**
     * Shifts the active rings one slot toward the front, reading one slot past the last active
     * ring, then parks the old first ring there for reuse. Requires ringCount to be less than the
     * pool size.
     */
    private void removeFirstRing() {
        removedRing = rings[0];
        for (int i = 0; i < ringCount; i++) {
            rings[i] = rings[i + 1];
        }
        rings[ringCount] = removedRing;
        ringCount -= 1;
    }

	private void submitScore (int score) {
		GameServerApi.submitScore(new HttpCallback(tweenManager) {
			@Override
			protected void execute() {
				// A nonzero errorcode in a 200 reply is shown as a toast.
				if (success && responseCode == 200) {
					try {
			            ErrorableHttp response = GameServerApi.parseJson(ErrorableHttp.class, body);
			            if (response.errorcode != 0) {
		                    Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
			            }
			        } catch (Exception ex) {
			        }
				}
			}
		}, score);
		
        MinigameTracker.logEvent("tappydunk", "ingame");
	}

    /**
     * Returns the ball to the centre of the view with no velocity and gravity in place, and clears
     * all run counters. It needs the SecureInt fields, so create builds them first.
     */
    private void resetGame() {
        state = GameState.START;
        gravity.set(0, GRAVITY_Y);
        elapsed = 0;
        ballPos = new Vector2(worldCamera.viewportWidth / 2,
                worldCamera.viewportHeight / 2);
        // Only the size matters here; updateGame moves the box onto ballPos.
        ballBounds.set(ballPos.x + 10, ballPos.y + 10, 40, 40);
        ballVel.set(0, 0);
        ringCount = 0;
        scrollOffset = 0;
        score.store(0);
        ballRotation = 270;
        overTimer = 0f;
        perfect = false;
        combo.store(0);
        maxSpeedX = 200;
        pendingBonus = 0;
        spawnCount.store(0);
    }

    private void jump() {
        jumpSound.play();
        ballVel.set(200, JUMP_VELOCITY_Y);
        // Tilts the ball; updateGame then turns it back toward 180 by 2 degrees per frame.
        ballRotation = 330;
    }

    private void onTap() {
    	if (overTimer > 0) return;
        if (state == GameState.START) {
            state = GameState.RUN;
            jump();
        } else if (state == GameState.RUN) {
            // Clamps a ball above the ceiling before the jump.
            if (ballPos.y >= MAX_Y) ballPos.y = MAX_Y;
            jump();
        } else {
            resetGame();
            state = GameState.START;
        }
    }

    /**
     * Order per frame: count down the restart lock, run the state's physics, clamp to the floor,
     * then scroll, spawn, move the hitbox and follow with the camera. Gravity is added after the
     * position step, so a jump's first frame moves at full launch speed.
     */
    private void updateGame(float dt) {
        if (overTimer > 0) {
        	overTimer -= dt;
        }
        // Before the first tap, velocity is zero and gravity is not applied, so the ball hovers.
        if (state == GameState.START) {
            elapsed += dt;
            ballPos.mulAdd(ballVel, dt);
        } else if (state == GameState.RUN) {
            if (rings[0].posX + RING_PASS_OFFSET < ballPos.x) {
                if (ringCount > 0) {
                    endGame();
                    return;
                }
            }
            elapsed += dt;
            ballPos.mulAdd(ballVel, dt);
            ballVel.mulAdd(gravity, dt);
            if (ballPos.y <= FLOOR_Y || ballPos.y >= MAX_Y) {
                endGame();
            }
            moveRings();
            checkCollisions(0);
            accelerateX();
            shiftBonus();
        } else {
            // After game over the ball keeps falling and bounces off the two oldest rings.
            moveRings();
            checkCollisions(0);
            if (ringCount > 1) {
                checkCollisions(1);
            }
            ballPos.mulAdd(ballVel, dt);
            ballVel.mulAdd(gravity, dt);
            if (ballPos.y <= FLOOR_Y) {
                // Each floor contact halves the x speed and sends the ball up at two thirds of its
                // fall speed, until x speed drops to 0.1 or below.
                if (Math.abs(ballVel.x) > 0.1f) {
                    ballVel.x = ballVel.x / 2;
                    ballVel.y = -(ballVel.y * 2 / 3);
                }
            }
        }

        if (ballPos.y <= FLOOR_Y) {
            ballPos.y = FLOOR_Y;
            // Returning here skips scrolling, spawning, the hitbox update and camera follow while
            // the ball rests on the floor.
            return;
        } else if (ballPos.y > FLOOR_Y) {
            // Rotation changes per frame, not per second; in OVER it turns twice as fast.
            if (state != GameState.START && ballRotation > 180) {
                ballRotation -= 2;
                if (state == GameState.OVER)
                	ballRotation -= 2;
            }
        }
        // Distance travelled in x drives ring spawning, so faster play spawns rings more often in
        // time.
        scrollOffset += dt * ballVel.x;

        if (scrollOffset >= SPAWN_INTERVAL) {
            scrollOffset -= SPAWN_INTERVAL;
            spawnRing();
        }

        ballBounds.setPosition(ballPos.x, ballPos.y);

        // The camera stops following after game over, so the ball can roll out of view.
        if (state != GameState.OVER)
        	worldCamera.position.x = ballPos.x + 60f;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        InputBindings.unbindControls(this);
    }

	@Override
	public void render() {
		super.render();
		renderScene();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup resources = new PointerGroup();

		return Game.resources.batchOf(resources);
	}

    @Override
    public void resize(int width, int height) {
    	super.resize(width, height);
    	// centerCamera is false so the world camera keeps following the ball instead of snapping
    	// to the origin.
    	viewport.update(width, height, false);
    	uiCamera.setToOrtho(false, width, height);
    	uiCamera.update();
    }

	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		// Advances the TaskExecutor that the score-submission callback is built on, then the game.
		tweenManager.update(dt);
		updateGame(dt);
	}

	@Override
	public void create() {
		super.create();

    	Game.uiFactory.addProcessor(this);

		// The world camera comes from the viewport and is raised to y 280 to frame the play
		// height.
		viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		worldCamera = (OrthographicCamera) viewport.getCamera();
		worldCamera.position.y = 280;

		uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        uiCamera.update();

		backgrounds = new ScrollingLayer[2];

		// Sky background
		backgrounds[0] = new ScrollingLayer(new Texture(ASSET_DIR + "BG.png"), 0.1f, true, false);
		backgrounds[0].setScale(1.3f, 1.3f);
		backgrounds[0].setOffset(0, -150f);

		// Floor
		backgrounds[1] = new ScrollingLayer(new Texture(ASSET_DIR + "road.png"), 1f, true, false);
		backgrounds[1].setOffset(0, -280f);

        // Apply
        for(ScrollingLayer background : backgrounds)
            background.setCamera(worldCamera);

		StickmanAssets sta = new StickmanAssets();
        sta.useDefaults();
        sta.buildFolderPath();
        atlas = sta.loadAtlas(ASSET_DIR + "ball.atlas");
        ballFrames = sta.toRegions(atlas);
        createBallAnimation(ballFrames);
        
        // With sound off, silent clips are loaded so the play calls need no checks.
        if (Game.audio.isSoundEnabled()) {
        	dieSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/die.mp3"));
            pointSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/point.mp3"));
            jumpSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/jump.mp3"));
        } else {
        	dieSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/empty.wav"));
            pointSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/empty.wav"));
            jumpSound = Gdx.audio.newSound(Gdx.files.internal(ASSET_DIR + "sound/empty.wav"));
        }

        frontRing = new Sprite(new Texture(
                Gdx.files.internal(ASSET_DIR + "ringf.png")));
        backRing = new Sprite(new Texture(Gdx.files.internal(ASSET_DIR
                + "ringb.png")));
        frontRing.setOriginCenter();
        backRing.setOriginCenter();
        frontRing.setPosition(1000, 300);
        backRing.setPosition(1000, 300);
        // Rings are 111×30, rotated about their centre; the edge boxes in checkCollisions assume
        // this size.
        frontRing.setSize(111, 30);
        backRing.setSize(111, 30);
        frontRing.setOrigin(frontRing.getWidth() / 2, frontRing.getHeight() / 2);
        backRing.setOrigin(backRing.getWidth() / 2, backRing.getHeight() / 2);

        // Pool size is the number of spawn intervals across the view plus 5 spare; a 1280-wide
        // view gives 8.
        int maxRings = (int) ((worldCamera.viewportWidth / SPAWN_INTERVAL) + 5);
        removedRing = new Ring(worldCamera.viewportWidth - SPAWN_MARGIN, MathUtils.random(100, 400));

        rings = new Ring[maxRings];

        for (int i = 0; i < maxRings; i++)
        	rings[i] = new Ring(0, 0);
        
        // Font
		FreeTypeFontGenerator generator = FontManager.createGenerator();
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		// Font sizes follow screen height; on 720 pixels they are 60 and 40.
		parameter.size = Gdx.graphics.getHeight() / 12;
		scoreFont = generator.generateFont(parameter);
		scoreFont.setColor(Color.BLACK);
		generator.dispose();
		
		generator = FontManager.createGenerator();
		parameter = new FreeTypeFontParameter();
		parameter.size = Gdx.graphics.getHeight() / 18;
		smallFont = generator.generateFont(parameter);
		smallFont.setColor(Color.BLACK);
		generator.dispose();
        
		tweenManager = new TaskExecutor();

		score = new SecureInt();
		highScore = new SecureInt();
		combo = new SecureInt();
		highScore.store(Game.profile.tappyDunkHighestScore);

		// Placeholder box sizes; positions are recomputed in checkCollisions before each use.
		leftEdge.set(1000, 310, 10, 10);
		rightEdge.set(1000 + 100, 310, 10, 10);
		feetBox.set(1000, 310 - 30, 60, 10);

		resetGame();
	}

	/**
	 * Removes this scene as an input processor and frees every texture, sound, font and batch
	 * loaded in create.
	 */
	@Override
	public void dispose() {
		super.dispose();

    	Game.uiFactory.removeProcessor(this);

		tweenManager.dispose();
		for(ScrollingLayer background : backgrounds)
			background.release();

        spriteBatch.dispose();
        atlas.dispose();
        for(TextureRegion frame : ballFrames) 
        	frame.getTexture().dispose();
        frontRing.getTexture().dispose();
        backRing.getTexture().dispose();
        dieSound.dispose();
        pointSound.dispose();
        jumpSound.dispose();
        scoreFont.dispose();
        smallFont.dispose();
        
        tweenManager = null;
        worldCamera = null;
        uiCamera = null;
        viewport = null;
        spriteBatch = null;
        ballAnimation = null;
        atlas = null;
        ballFrames = null;
        frontRing = null;
        backRing = null;
        dieSound = null;
        pointSound = null;
        jumpSound = null;
        scoreFont = null;
        smallFont = null;
	}

	/**
     * Makes leaving this scene open the lobby in retry mode.
     */
	public TappyDunkScene withRestart() {
		restartRequested = true;
		return this;
	}

	/**
	 * Binds the back controls to act as a tap while the scene has focus; onFocusLost unbinds them.
	 */
	@Override
	public void onFocusGained() {
		super.onFocusGained();

		Game.hudView.leftPanel.showFlags(true, false);

		InputBindings.bindBackControls(this, new Runnable() {
			@Override
			public void run() {
				onTap();
			}
		});

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Any touch counts as a tap and is consumed; the other handlers return false so events pass
	 * on.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		onTap();
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	/**
	 * Returns to the lobby, in retry mode when withRestart was called.
	 */
	@Override
	public boolean handleBack() {
        if (!restartRequested)
        	Game.sceneManager.gotoScene(new TappyDunkLobby());
        else
        	Game.sceneManager.gotoScene(new TappyDunkLobby().setRetry());
        
        InputBindings.unbindControls(this);
        return true;
    }

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * One ring's position, angle in degrees and per-run flags: whether a rim was touched, the
	 * scoring and arming flags from checkCollisions, and the vertical motion used by moveRings.
	 */
	private static class Ring {
		
		private float posY;
		private float posX;
        private float angle;
        private boolean hitBall;
        private boolean scored;
        private boolean armed;
        private boolean moving;
        private float speed;
        private boolean descending;
		
		public Ring(float x, float y) {
			posX = x;
			posY = y;
		}
		
		private void reset() {
		}
		
	}
	
}
