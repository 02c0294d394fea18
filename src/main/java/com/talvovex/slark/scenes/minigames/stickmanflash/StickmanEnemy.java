/*
 * Defines a Spine-animated enemy that walks along the ground line at y = -200 toward the player,
 * pauses, attacks and dies. update drives both physics and state changes through the private
 * EnemyState. An animation-complete listener returns the enemy to chasing after each attack. There
 * are two death paths: onKilledBy for hero hits and onTrailTick for trail damage. Both award
 * score, show damage text, notify the scene and start slow motion. tickDeath then removes the
 * enemy once deathTimer runs out, and draw fades its slots out over the final half second.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.talvovex.slark.scenes.minigames.stickmanflash.trail.TrailListener;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class StickmanEnemy extends StickFighter implements StickScreen, TrailListener {
    private final float walkSpeed = 250.0F;
    private final float dashSpeed = 500.0F;
    /**
     * Seconds between the start of the death animation and removal from the scene. create also
     * stores it in deathTrack, and startChasing turns that stored value into this enemy's attack.
     */
    private final float deathDuration = 15.0F;
    private final String landAnim = "dang_roi";
    private final String slamAnim = "dap_dat";
    private final String runAnim = "run";
    private final String dashAnim = "dash2";
    private final String attackAnim = "attack_dam";
    private final String idleAnim = "idle";
    private final String dieAnim = "die";
    private final String waitAnim = "idle";
    private StickFightScene2 scene;
    private EnemyState state;
    private float deathTimer;
    /**
     * Multiplied by scene.getEnemyScore() on death. For example, with an enemy score of 3, a kill
     * adds 300.
     */
    private float rewardBase = 100.0F;

    /**
     * create() must run last, because startChasing plays animations and resets physics on the
     * skeleton and animation state built above.
     */
    public StickmanEnemy() {
        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        setScale(0.08F);
        SkeletonData skeletonData = SpineCache.instance.getSkeletonData("enemy");
        skeletonContainer = new com.esotericsoftware.spine.Skeleton(skeletonData);
        AnimationStateData animData = new AnimationStateData(skeletonData);
        animationController = new com.esotericsoftware.spine.AnimationState(animData);
        animationController.setTimeScale(1.0F);
        create();
    }

    private void startAttack() {
        state = EnemyState.ATTACK;
        playAnimation(attackAnim, false);
    }

    private void startPrepare() {
        state = EnemyState.PREPARE;
        playAnimation(idleAnim, true);
    }

    /**
     * flipped also gates drawing, so clearing it before removeEnemy hides the enemy even if the
     * scene keeps it for another frame.
     */
    private void tickDeath(float delta) {
        if (state == EnemyState.DIE && flipped) {
            deathTimer -= delta;
            if (deathTimer <= 0.0F) {
                flipped = false;
                scene.removeEnemy(this);
            }
        }
    }

    /**
     * Performs the same death sequence as onKilledBy but without knockback. The shown damage is
     * the value passed in rather than one computed from a hero.
     */
    private void startDying(float damage) {
        animationController.setTimeScale(1.5F);
        state = EnemyState.DIE;
        playAnimation(dieAnim, false);
        deathTimer = deathDuration;
        scene.addScore(rewardBase * scene.getEnemyScore());
        scene.showDamageText(position.x - getHeight() / 2.0F,
                position.y + getWidth() / 2.0F, damage, 0);
        scene.onEnemyDefeated();
        scene.triggerSlowMotion();
        StickSoundPlayer.playEnemyDie();
    }

    public boolean isDying() {
        return state == EnemyState.DIE;
    }

    /**
     * Launches the enemy at 250 horizontally and 500 vertically. Once it falls back to y = -200
     * while chasing, update switches the dash animation back to run.
     */
    public void lunge() {
        velocity = new Vector2(walkSpeed, dashSpeed);
        playAnimation(dashAnim, true);
    }

    public void startChasing() {
        state = EnemyState.CHASING;
        flipped = true;
        playAnimation(runAnim, true);
        animationController.setTimeScale(1.0F);
        resetPhysics();
        velocity = new Vector2(0, 0);
        // Reads deathTrack, so create must store it first. The scene scales that value into the
        // damage this enemy deals.
        hitTrack.store(scene.scaleEnemyAttack(deathTrack.reveal()));
    }

    @Override
    public void onTrailTick(float damage) {
        startDying(damage);
    }

    @Override
    public void update(float delta) {
        animationController.update(delta);
        // After the game reaches DEAD, grounded enemies stop moving and settle into idle. Ones
        // already dying keep their die animation, and ones still airborne fall through to the
        // normal physics below.
        if (scene.state == StickFightScene2.GameState.DEAD && position.y <= -200.0F) {
            if (currentAnimation != idleAnim && currentAnimation != dieAnim) {
                animationController.setTimeScale(1.0F);
                playAnimation(idleAnim, true);
            }
            return;
        }

        // Steering happens only on the ground. Inside the 50-unit dead zone around the player, an
        // enemy in reach starts PREPARE, and otherwise it keeps walking in the direction it faces.
        // While airborne it keeps its current velocity.
        if (state == EnemyState.CHASING) {
            if (scene.getPlayerPosition().x < position.x - 50.0F && position.y <= -200.0F) {
                skeletonContainer.setFlipX(true);
                velocity = new Vector2(-walkSpeed, velocity.y);
            } else if (scene.getPlayerPosition().x > position.x + 50.0F && position.y <= -200.0F) {
                skeletonContainer.setFlipX(false);
                velocity = new Vector2(walkSpeed, velocity.y);
            } else if (position.y <= -200.0F) {
                if (scene.isEnemyInReach(this)) {
                    startPrepare();
                } else {
                    if (skeletonContainer.getFlipX()) velocity = new Vector2(-walkSpeed, velocity.y);
                    else velocity = new Vector2(walkSpeed, velocity.y);
                }
            }

            // Gravity is integrated before position (semi-implicit Euler). The ground at -200 is
            // then enforced by clamping.
            velocity.mulAdd(gravity, delta);
            position.mulAdd(velocity, delta);
            if (position.y < -200.0F) {
                position.y = -200.0F;
                if (currentAnimation == dashAnim) playAnimation(runAnim, true);
            }
            setPosition(position.x, position.y);
        } else if (currentAnimation == dieAnim) {
            // A falling corpse gets a fixed gravity of -1000. On the ground, horizontal speed
            // loses 10 per update and snaps to 0 below 20. For example, 45 goes to 35, then 25,
            // then 15, then 0.
            gravity.y = -1000;
            velocity.mulAdd(gravity, delta);
            position.mulAdd(velocity, delta);
            if (position.y <= -200.0F) {
                position.y = -200.0F;
                velocity.x = velocity.x > 0 ? velocity.x - 10 : velocity.x + 10;
                if (Math.abs(velocity.x) < 20) {
                    velocity.x = 0;
                }
            }
            setPosition(position.x, position.y);
        } else {
            velocity.mulAdd(gravity, delta);
            position.mulAdd(velocity, delta);
            // Enemies in PREPARE or ATTACK lose all velocity when they touch the ground, so they
            // stand still while attacking.
            if (position.y < -200.0F) {
                position.y = -200.0F;
                velocity = new Vector2(0, 0);
            }
            setPosition(position.x, position.y);
        }

        // During an attack, every frame whose animationTime falls between 0.1 and 0.25 asks the
        // scene to test this enemy's hit against the player.
        if (animationTime > 0.1F && animationTime < 0.25F && currentAnimation.equals(attackAnim)) {
            scene.checkEnemyHit(this);
        }
        // PREPARE acts as a wind-up: the attack begins once animationTime reaches 0.5.
        if (state == EnemyState.PREPARE && animationTime >= 0.5F) {
            startAttack();
        }
        tickDeath(delta);
        animationTime += delta;
    }

    @Override
    public void draw(OrthographicCamera camera, PolygonSpriteBatch batch) {
        // flipped is false only after tickDeath has finished, so removed enemies draw nothing.
        if (!flipped) return;
        onSetup();
        animationController.apply(skeletonContainer);
        skeletonContainer.updateWorldTransform();
        // Over the last 0.5 seconds of deathTimer, every slot's alpha falls linearly. For example,
        // deathTimer 0.25 gives alpha 0.5.
        if (state == EnemyState.DIE && deathTimer <= 0.5F) {
            for (Slot slot : skeletonContainer.getSlots()) {
                slot.getColor().a = deathTimer / 0.5F;
            }
        }
        batch.begin();
        skeletonRenderer.draw(batch, skeletonContainer);
        batch.end();
    }

    @Override
    public void create() {
        // The scene must be set before startChasing, which calls into it for the attack scaling.
        flipped = true;
        scene = StickFightScene2.INSTANCE;
        initTracks();
        deathTrack.store(deathDuration);
        startChasing();
        animationController.addListener(new com.esotericsoftware.spine.AnimationState.AnimationStateAdapter() {
            @Override
            public void start(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
                // Only a finished attack animation sends the enemy back to chasing at normal
                // speed. Die, dash and idle completions are ignored.
                if (currentAnimation.equals(attackAnim)) {
                    state = EnemyState.CHASING;
                    animationController.setTimeScale(1.0F);
                    playAnimation(runAnim, true);
                }
            }

            @Override
            public void event(com.esotericsoftware.spine.AnimationState.TrackEntry entry, Event event) {
            }
        });
    }

    /**
     * Damage text uses hero.calcAttackDamage, which also triggers the hero's lifesteal. Knockback
     * from the hero is applied before the scene is notified.
     */
    public void onKilledBy(StickmanHero hero, float multiplier) {
        animationController.setTimeScale(1.5F);
        state = EnemyState.DIE;
        playAnimation(dieAnim, false);
        deathTimer = deathDuration;
        scene.addScore(rewardBase * scene.getEnemyScore());
        scene.showDamageText(position.x - getHeight() / 2.0F,
                position.y + getWidth() / 2.0F,
                hero.calcAttackDamage(multiplier), 0);
        applyKnockbackFromActor(hero);
        scene.onEnemyDefeated();
        scene.triggerSlowMotion();
        StickSoundPlayer.playEnemyDie();
    }

    @Override
    public void dispose() {
    }

    private enum EnemyState {
        PREPARE,
        CHASING,
        ATTACK,
        DIE,
        JUMPING,
        IDLE
    }
}
