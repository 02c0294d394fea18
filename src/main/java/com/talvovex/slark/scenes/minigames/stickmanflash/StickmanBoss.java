/*
 * Runs the boss fighter. It chases the player, and after two seconds of running or on reaching the
 * player it stops and shows a pulsing red warning while a prepare timer counts down. It then plays
 * one of six attacks picked from the stage's skill list. Each update, the attack handlers compare
 * animation time with fixed windows and either call the scene's collision checks (when hitReady is
 * set) or spawn bullets. Damage through takeDamage or onTrailTick lowers idleTrack and the health
 * bar; at 0.5 or less the boss dies, falls, fades and is removed. stageId must be set before
 * loadSkeleton, and resetToLane must be called before damage arrives.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.scenes.minigames.stickmanflash.trail.TrailListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;

public class StickmanBoss extends
		StickFighter
		implements
			StickScreen,
			TrailListener {
	private boolean hitReady;
	private boolean dying;
	private boolean running;
	private boolean preparing;
	private boolean jumping;
	private StickFightScene2 world;
	private float prepareTimer;
	private float moveTimer;
	private int attackIndex;
	private int attackCount;
	private int laneIndex;
	public int stageId;
	private float attackEndTime;
	private boolean flashUp;
	private float flashAlpha;
	private float jumpDelay;
	private float deathTimer;
	private final float scale2;
	private final float sideSpeed;
	private final float jumpSpeed;
	private final float deathDuration;
	private final String animRun;
	private final String animDie;
	private final String animIdle;
	private final String animLand;
	private final String animSlam;
	private final String animAttack1;
	private final String animAttack2;
	private final String animAttack3Loop;
	private final String animAttack3End;
	private final String animAttack4;
	private final String animAttack5;
	private final String animAttack6;
	private final String animPrepareLoop;
	private final String animJump;
	private final String animJumpLoop;
	private Array<Integer> attackQueue;
	private float knockbackSpeed;
	private Sprite whiteFlash;
	private Sprite circleGlow;
	private ValueBarActor healthBar;
	public StickmanBoss(OrthographicCamera camera) {
		scale2 = 2f;
		sideSpeed = 350;
		jumpSpeed = 550;
		deathDuration = 15f;
		animRun = "run";
		animDie = "die";
		animIdle = "idle";
		animLand = "dang_roi";
		animSlam = "dap_dat";
		animAttack1 = "boss_attack1";
		animAttack2 = "boss_attack2";
		animAttack3Loop = "boss_attack3_loop";
		animAttack3End = "boss_attack3_end";
		animAttack4 = "boss_attack4";
		animAttack5 = "boss_attack5";
		animAttack6 = "boss_attack6";
		animPrepareLoop = "boss_prepare_loop";
		animJump = "jump";
		animJumpLoop = "jump_loop";
		attackQueue = new Array<Integer>();
		knockbackSpeed = 500;
		// flashShader must compile here, because draw switches to it while the hit flash runs.
		if (!flashShader.isCompiled()) {
			throw new GdxRuntimeException("Couldn't compile shader: "
					+ flashShader.getLog());
		}
		skeletonRenderer = new SkeletonRenderer();
		skeletonRenderer.setPremultipliedAlpha(false);
		whiteFlash = new Sprite(new Texture(Gdx.files
				.internal("minigames_runner/stickmanflash/white.png")));
		circleGlow = new Sprite(new Texture(Gdx.files
				.internal("minigames_runner/stickmanflash/circle.png")));
		circleGlow.setOriginCenter();
		// create() must run before the health bar is sized, since it assigns world, whose camera
		// gives the bar's dimensions.
		create();
		healthBar = new ValueBarActor();
		healthBar.setSize(world.camera.viewportWidth * 3 / 5,
				world.camera.viewportHeight * 1 / 35f);
		initTracks();
		// Base values that resetToLane scales through the world: 200 becomes the max health in
		// attackTrack, and 70 becomes the attack in hitTrack.
		victoryTrack.store(200f);
		deathTrack.store(70f);
	}
	private void playAttack1Start() {
		// Resetting the count lets the bullet handlers below fire again for the new attack.
		attackCount = 0;
		switch (attackIndex) {
			case 0 : {
				playAttack1();
			}
			break;
			case 1 : {
				playAttack2();
			}
			break;
			case 2 : {
				playAttack3();
			}
			break;
			case 3 : {
				playAttack4();
			}
			break;
			// Indices 4 and 5 both start the same jump; update later chooses attack5 or attack6 by
			// attackIndex. Any other index starts nothing.
			case 4 : {
				playJump();
			}
			break;
			case 5 : {
				playJumpAlt();
			}
			break;
			default : {
			}
			break;
		}
	}
	private void handleAttack1() {
		// When hitReady is set, melee contact counts only between 0.1 s and 0.2 s of the
		// animation. Otherwise one bullet is spawned after 0.1 s, and attackCount stops a repeat.
		if (currentAnimation == animAttack1 && animationTime > 0.1f
				&& animationTime < 0.2f && hitReady) {
			world.checkBossCollision(this);
		}
		if (currentAnimation == animAttack1 && !hitReady && attackCount == 0
				&& animationTime > 0.1f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		}
	}
	private void handleAttack2() {
		// Two melee windows (0.1–0.3 s and 0.4–0.55 s), or two bullets, at 0.1 s and 0.5 s,
		// ordered by attackCount going 0 → 1 → 2.
		if (currentAnimation == animAttack2 && hitReady
				&& ((animationTime > 0.1f && animationTime < 0.3f) || (animationTime > 0.4f && animationTime < 0.55f))) {
			world.checkBossCollision(this);
		}
		if (currentAnimation == animAttack2 && !hitReady && attackCount == 0
				&& animationTime > 0.1f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		} else if (currentAnimation == animAttack2 && !hitReady
				&& attackCount == 1 && animationTime > 0.5f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		}
	}
	private void handleAttack3() {
		// The rising loop and the landing end call checkBossHit with false and true in turn; both
		// are skipped once the world state is DEAD.
		if (currentAnimation.equals(animAttack3Loop)
				&& world.state != StickFightScene2.GameState.DEAD) {
			world.checkBossHit(this, false);
		}
		if (currentAnimation.equals(animAttack3End)
				&& world.state != StickFightScene2.GameState.DEAD) {
			world.checkBossHit(this, true);
		}
	}
	private void handleAttack4() {
		if (currentAnimation.equals(animAttack4)
				&& world.state != StickFightScene2.GameState.DEAD) {
			// The dash lasts a random 0.5–1.5 s, taken from attackEndTime; until then each frame
			// checks contact.
			if (animationTime >= attackEndTime) {
				running = true;
				playAnimation(animRun, true);
			} else {
				world.checkBossCollision(this);
			}
		}
	}
	private void handleAttack5() {
		if (currentAnimation == animAttack5 && animationTime > 0.13f
				&& animationTime < 0.3f && hitReady) {
			world.checkBossCollision(this);
		}
		if (currentAnimation == animAttack5 && !hitReady && attackCount == 0
				&& animationTime > 0.13f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		}
	}
	private void handleAttack6() {
		// Like attack2 but with a wider melee window (0.1–0.6 s), and the second bullet comes at
		// 0.55 s.
		if (currentAnimation == animAttack6 && hitReady && animationTime > 0.1f
				&& animationTime < 0.6f) {
			world.checkBossCollision(this);
		}
		if (currentAnimation == animAttack6 && !hitReady && attackCount == 0
				&& animationTime > 0.1f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		} else if (currentAnimation == animAttack6 && !hitReady
				&& attackCount == 1 && animationTime > 0.55f) {
			world.spawnBullet(skeletonContainer.getFlipX(),
					position.x, position.y + getWidth() / 2f,
					hitTrack.reveal(), this);
			attackCount++;
		}
	}
	private void recoverToIdle() {
		// After the world reaches DEAD and the boss is on the ground, any animation outside this
		// list (run, prepare, jump, land and so on) is replaced by a looping idle.
		if (world.state == StickFightScene2.GameState.DEAD && position.y <= -200f
				&& currentAnimation != animIdle
				&& currentAnimation != animDie
				&& currentAnimation != animAttack3Loop
				&& currentAnimation != animSlam
				&& currentAnimation != animAttack1
				&& currentAnimation != animAttack2
				&& currentAnimation != animAttack3Loop
				&& currentAnimation != animAttack3End
				&& !currentAnimation.equals(animAttack4)) {
			animationController.setTimeScale(1f);
			playAnimation(animIdle, true);
		}
	}
	/**
	 * Same as die() but also knocks the boss back away from the hitting actor. The score is 500
	 * times the world's boss score scale; a scale of 2 gives 1000.
	 */
	private void dieWithSource(StickFighter source) {
		playAnimation(animDie, false);
		StickSoundPlayer.replayBossDie();
		world.onOverlayRemoved(healthBar);
		world.removeActor(healthBar);
		deathTimer = deathDuration;
		dying = true;
		world.addScore(knockbackSpeed * world.getBossScoreScale());
		applyKnockbackFromActor(source);
		world.showShardPopup(position.x, position.y);
		world.collectShard();
	}
	private void die() {
		playAnimation(animDie, false);
		StickSoundPlayer.replayBossDie();
		world.onOverlayRemoved(healthBar);
		world.removeActor(healthBar);
		deathTimer = deathDuration;
		dying = true;
		world.addScore(knockbackSpeed * world.getBossScoreScale());
		world.showShardPopup(position.x, position.y);
		world.collectShard();
	}
	// Picks the next attack from the skills available for this stage.
	private void pickRandomAttack() {
		preparing = true;
		int seed = MathUtils.random(0, 1000);
		SecureInt[] skills = world.getBossSkills(stageId);
		attackIndex = skills[seed % skills.length].reveal();
	}
	// Chases the player while running; otherwise applies gravity and landing.
	private void updateMovement(float delta) {
		if (!running || idleTrack.reveal() <= 0
				|| world.state == StickFightScene2.GameState.DEAD) {
			// Dying bodies fall at -1000 gravity, and on the ground lose 10 horizontal speed per
			// frame until under 20, then stop: 45 → 35 → 25 → 15 → 0.
			if (currentAnimation == animDie) {
				gravity.y = -1000f;
				velocity.mulAdd(gravity, delta);
				position.mulAdd(velocity, delta);
				if (position.y <= -200f) {
					position.y = -200f;
					velocity.x += velocity.x > 0 ? -10f : 10f;
					if (Math.abs(velocity.x) < 20f) {
						velocity.x = 0f;
					}
				}
				setPosition(position.x, position.y);
			} else {
				velocity.mulAdd(gravity, delta);
				position.mulAdd(velocity, delta);
				if (position.y < -200f) {
					position.y = -200f;
					// A dash (attack4) keeps its horizontal speed along the floor at -200; any
					// other landing stops it.
					if (!currentAnimation.equals(animAttack4)) {
						velocity.x = 0f;
					}
					if (currentAnimation == animLand
							&& world.state != StickFightScene2.GameState.DEAD) {
						playAnimation(animSlam, false);
					}
				}
				setPosition(position.x, position.y);
				// Attack3's jump ends once the boss has come down to -100 or lower, and only after
				// 0.5 s of the loop.
				if (position.y <= -100f
						&& currentAnimation
								.equals(animAttack3Loop)
						&& animationTime > 0.5f) {
					velocity.x = 0f;
					playAnimation(animAttack3End, false);
				}
			}
		} else {
			// Two seconds of running forces an attack. While grounded, the boss faces and runs at
			// the player if the player is more than 50 units away on either side, and otherwise
			// attacks.
			if ((moveTimer += delta) >= 2f) {
				startLeap(1f);
			} else if (world.getPlayerPosition().x < position.x - 50f
					&& position.y <= -200f) {
				skeletonContainer.setFlipX(true);
				velocity = new Vector2(-sideSpeed, velocity.y);
			} else if (world.getPlayerPosition().x > position.x + 50f
					&& position.y <= -200f) {
				skeletonContainer.setFlipX(false);
				velocity = new Vector2(sideSpeed, velocity.y);
			} else if (position.y <= -200f) {
				startLeap(1.5f);
			}
			velocity.mulAdd(gravity, delta);
			position.mulAdd(velocity, delta);
			if (position.y < -200f) {
				position.y = -200f;
			}
			setPosition(position.x, position.y);
		}
	}
	private void startLeap(float delay) {
		// Setting preparing in pickRandomAttack makes update count prepareTimer down before the
		// chosen attack starts.
		prepareTimer = world.getBossDelay();
		moveTimer = 0;
		running = false;
		velocity = new Vector2(0f, 0f);
		playAnimation(animPrepareLoop, true);
		pickRandomAttack();
	}
	private void playAttack1() {
		playAnimation(animAttack1, false);
	}
	private void playAttack2() {
		playAnimation(animAttack2, true);
	}
	private void playAttack3() {
		// Uses the absolute distance with the facing sign, so the leap goes the way the boss
		// faces. A 300-unit gap facing left gives a velocity.x of -100.
		float dx = Math.abs(world.player.position.x
				- position.x);
		setHorizontalLaunch((skeletonContainer.getFlipX() ? -dx : dx) / 3f);
		playAnimation(animAttack3Loop, true);
	}
	private void playAttack4() {
		velocity = new Vector2(1200f, 0f);
		if (skeletonContainer.getFlipX()) {
			velocity.x = -velocity.x;
		}
		playAnimation(animAttack4, true);
		attackEndTime = MathUtils.random(0.5f, 1.5f);
	}
	private void playJump() {
		// The jump waits a random 0.1–1.5 s before update turns it into the attack5 or attack6
		// slam.
		jumpDelay = MathUtils.random(0.1f, 1.5f);
		jumping = true;
		playAnimation(animJump, false);
	}
	private void playJumpAlt() {
		jumpDelay = MathUtils.random(0.1f, 1.5f);
		jumping = true;
		playAnimation(animJump, false);
	}
	public void takeDamage(StickmanHero source, float mult) {
		world.addOverlay(healthBar);
		StickSoundPlayer.replayBossHit();
		resetElapsed();
		SecureFloat dmg = new SecureFloat(
				source.calcSkillDamage(mult));
		// idleTrack holds current health and attackTrack the max set by resetToLane. After a
		// 60-point hit from 200, the bar target is 140/200 = 0.7.
		idleTrack.subtract(dmg.reveal());
		world.showDamageText(position.x - getHeight() / 2,
				position.y + getWidth() / 2, dmg.reveal(), 0);
		healthBar.targetUpdatePending = true;
		healthBar.setTargetValue(idleTrack.reveal()
				/ attackTrack.reveal());
		// Any multiplier other than 1 also marks the boss airborne.
		if (mult != 1f) {
			airborne = true;
		}
		world.triggerSlowMotion();
		// Death triggers at 0.5 or less, not at zero, so a tiny leftover remainder still kills.
		if (idleTrack.reveal() <= 0.5f) {
			dieWithSource(source);
		}
	}
	public Vector2 getPivot() {
		float ox = skeletonContainer.getX();
		float oy = skeletonContainer.getY();
		return new Vector2(ox, oy);
	}
	public void loadSkeleton(String name) {
		// stageId must be set before this call, since it decides between melee and bullet attacks.
		hitReady = world.isMeleeBoss(stageId);
		SkeletonData data = SpineCache.instance.getSkeletonData(name);
		setScale(0.1f);
		skeletonContainer = new Skeleton(data);
		AnimationStateData stateData = new AnimationStateData(data);
		animationController = new AnimationState(stateData);
		animationController.setTimeScale(1);
		animationController.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void start(AnimationState.TrackEntry entry) {
			}
			@Override
			public void end(AnimationState.TrackEntry entry) {
			}
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
			}
			// Spine reports complete at the end of each loop, so the looping attack2 also goes
			// back to run at its first loop end. A slam or attack3End goes back to run, or to idle
			// once the world is DEAD; animations not named here do nothing.
			@Override
			public void complete(AnimationState.TrackEntry entry) {

				if (currentAnimation
						.equals(animAttack1)) {
					running = true;
					playAnimation(animRun,
							true);
					animationController
							.setTimeScale(1);
				} else if (currentAnimation
						.equals(animAttack2)) {
					running = true;
					playAnimation(animRun,
							true);
					animationController
							.setTimeScale(1);
				} else if ((!currentAnimation
						.equals(animSlam) && !currentAnimation
						.equals(animAttack3End))) {
					if (currentAnimation
							.equals(animJump)) {
						playAnimation(
								animJumpLoop,
								true);
						// Zero horizontal speed makes the jump loop rise straight up at 550.
						setHorizontalLaunch(0f);
					} else if (currentAnimation
							.equals(animAttack5)) {
						playAnimation(animLand,
								true);
						animationController
								.setTimeScale(1);
					} else if (currentAnimation
							.equals(animAttack6)) {
						playAnimation(animLand,
								true);
						animationController
								.setTimeScale(1);
					}
				}
				else if (world.state != StickFightScene2.GameState.DEAD) {
					running = true;
					playAnimation(animRun,
							true);
				} else {
					playAnimation(animIdle,
							true);
				}
			}
		});
		playAnimation(animRun, true);
	}
	public boolean isDying() {
		return dying;
	}
	public void setHorizontalLaunch(float vx) {
		velocity = new Vector2(vx, 550f);
	}
	public void resetToLane(int laneIndex) {
		// Restores full health and attack from the scaled base values before clearing state, so
		// the boss can be reused in another lane.
		attackTrack.store(world.scaleBossHp(victoryTrack.reveal()));
		idleTrack.store(attackTrack.reveal());
		hitTrack.store(world.scaleBossAttack(deathTrack.reveal()));
		healthBar.reset();
		// flipped gates the death countdown in update so removeBoss is called only once.
		flipped = true;
		dying = false;
		running = true;
		preparing = false;
		jumping = false;
		moveTimer = 0;
		playAnimation(animRun, true);
		animationController.setTimeScale(1);
		resetPhysics();
		world.addOverlay(healthBar);
		healthBar.setPosition(
				world.camera.viewportWidth * 1 / 5,
				world.camera.viewportHeight
						* (0.9583333f - laneIndex / 18f));
		this.laneIndex = laneIndex;
		world.addActor(healthBar);
	}
	@Override
	public void onTrailTick(float value) {
		// Trail damage follows takeDamage but skips the overlay, slow motion and knockback.
		idleTrack.subtract(value);
		StickSoundPlayer.replayBossHit();
		resetElapsed();
		world.showDamageText(position.x - getHeight() / 2,
				position.y + getWidth() / 2, value, 0);
		healthBar.targetUpdatePending = true;
		healthBar.setTargetValue(idleTrack.reveal()
				/ attackTrack.reveal());
		if (idleTrack.reveal() <= 0.5f) {
			die();
		}
	}
	@Override
	public void update(float delta) {
		animationController.update(delta);
		healthBar.act(delta);
		animationTime += delta;
		recoverToIdle();
		updateMovement(delta);
		if (currentAnimation == animDie && deathTimer <= 0.5f) {
			// In the final 0.5 s of the death timer, slot alpha drops linearly; at 0.25 s left it
			// is 0.5.
			for (Slot slot : skeletonContainer.getSlots()) {
				slot.getColor().a = deathTimer / 0.5f;
			}
		}
		if (dying) {
			if (flipped && (deathTimer -= delta) <= 0) {
				flipped = false;
				world.removeBoss(this);
			}
			return;
		}
		// Once the world is DEAD and the boss is grounded, the AI stops.
		if (world.state == StickFightScene2.GameState.DEAD && position.y <= -200f) {
			return;
		}
		if (preparing) {
			if ((prepareTimer -= delta) <= 0) {
				preparing = false;
				playAttack1Start();
			}
			return;
		}
		handleAttack1();
		handleAttack2();
		handleAttack3();
		handleAttack4();
		handleAttack5();
		handleAttack6();
		if (jumping) {
			// Only one of these branches can match, so jumpDelay is counted down once per frame.
			if (attackIndex == 4 && (jumpDelay -= delta) <= 0) {
				jumping = false;
				playAnimation(animAttack5, false);
			}
			if (attackIndex == 5 && (jumpDelay -= delta) <= 0) {
				jumping = false;
				playAnimation(animAttack6, true);
			}
		}
	}
	@Override
	public void draw(OrthographicCamera camera,
			PolygonSpriteBatch batch) {
		if (!dying && world.state != StickFightScene2.GameState.DEAD) {
			batch.begin();
			batch.enableBlending();
			batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA,
					Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
			if (preparing) {
				// Pulsing red warning that marks the area of the next attack
				Color flashColor = new Color(Color.RED);
				// The alpha moves 0.05 per frame between 0 and 0.5, taking ten frames each way.
				if (flashUp) {
					flashAlpha -= 0.05f;
					if (flashAlpha <= 0) {
						flashAlpha = 0;
						flashUp = false;
					}
				} else {
					flashAlpha += 0.05f;
					if (flashAlpha >= 0.5f) {
						flashAlpha = 0.5f;
						flashUp = true;
					}
				}
				flashColor.a = flashAlpha;
				whiteFlash.setColor(flashColor);
				// For attacks 0, 1, 4 and 5 a melee boss marks a body-sized area ahead. A bullet
				// boss, and attack 3, get an area ten times as long; attack 2 marks its landing
				// with the circle instead.
				if ((attackIndex == 0 || attackIndex == 1
						|| attackIndex == 4 || attackIndex == 5)
						&& hitReady) {
					whiteFlash.setSize(getHeight(),
							getWidth());
					if (skeletonContainer.getFlipX()) {
						whiteFlash.setPosition(position.x
								- getHeight(),
								position.y);
					} else {
						whiteFlash.setPosition(
								position.x,
								position.y);
					}
					whiteFlash.draw(batch);
				} else if (attackIndex != 2) {
					whiteFlash.setSize(getHeight() * 10f,
							getWidth());
					if (skeletonContainer.getFlipX()) {
						whiteFlash.setPosition(position.x
								- getHeight() * 10f,
								position.y);
					} else {
						whiteFlash.setPosition(
								position.x,
								position.y);
					}
					whiteFlash.draw(batch);
				}
				if (attackIndex == 2) {
					circleGlow.setColor(flashColor);
					circleGlow.setPosition(position.x
							- getHeight(), position.y
							- getWidth() / 2f);
					circleGlow.setScale(0.75f);
					circleGlow.draw(batch);
				}
			}
			batch.end();
		}
		onSetup();
		animationController.apply(skeletonContainer);
		skeletonContainer.updateWorldTransform();
		batch.begin();
		// Until the recovery time has passed, the shader's a_flashing uniform follows sin of a
		// value growing at ten times real time.
		if (!hasElapsedRecovery()) {
			batch.setShader(flashShader);
			elapsed += Gdx.graphics.getDeltaTime() * 10;
			batch.getShader().setUniformf(
					"a_flashing",
					MathUtils.sin(elapsed));
		}
		skeletonRenderer
				.draw(batch, skeletonContainer);
		// Restoring defaultShader keeps the flash from carrying over into later batch draws.
		batch.setShader(defaultShader);
		batch.end();
	}
	@Override
	public void create() {
		world = StickFightScene2.INSTANCE;
		running = true;
		// Default skeleton; loadSkeleton replaces it and adds the completion listener.
		SkeletonData data = SpineCache.instance.getSkeletonData("boss_04_thor");
		skeletonContainer = new Skeleton(data);
		AnimationStateData stateData = new AnimationStateData(data);
		animationController = new AnimationState(stateData);
		animationController.setTimeScale(1f);
		playAnimation(animRun, true);
	}
	@Override
	public void dispose() {
		// The sprites own their textures, which the constructor created, so they are freed here
		// with the health bar's own textures.
		if (whiteFlash != null) {
			whiteFlash.getTexture().dispose();
		}
		if (circleGlow != null) {
			circleGlow.getTexture().dispose();
		}
		if (healthBar != null) {
			healthBar.disposeTextures();
		}
	}
}
