/*
 * Defines the player-controlled Spine hero. It loads the current character's skeleton and base
 * stats, applies unlocked passive bonuses and keeps a health bar overlay in sync. Current health
 * lives in idleTrack, maximum health in attackTrack and attack power in hitTrack. Health changes
 * flow through takeDamage, lifesteal, tickRecover and fullHeal, and each finishes with
 * refreshHealthBar. update runs in a fixed order: animation, strike timing, movement, ground clamp
 * and regeneration. The animation-complete listener in create chains hit, dash, slam and attack
 * animations back into idle or landing poses.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.slark.scenes.minigames.stickmanflash.trail.TrailListener;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class StickmanHero extends StickFighter implements StickScreen {
    /**
     * A dash attack travels for this many seconds before stopping. Strike checks run only during
     * its first 0.315 seconds.
     */
    private final float dashDuration = 0.35F;
    /**
     * Seconds into a normal attack animation before its single hit is tested.
     */
    private final float attackHitTime = 0.18F;
    private final String landAnim = "dang_roi";
    private final String slamAnim = "dap_dat";
    private final String dashAnim = "dash";
    private final String dashAnim2 = "dash2";
    private final String attackAnim1 = "da";
    private final String attackAnim2 = "attack_dam";
    private final String dashAttackAnim = "dash_attack";
    private final String idleAnim = "idle";
    private final String hitAnim = "hit";
    private final String dieAnim = "die";
    float dashTimer;
    private StickFightScene2 scene;
    private TextureAtlas heroAtlas;
    private float hitFlashTimer;
    /**
     * Time spent below full health since the last regeneration tick.
     */
    private float recoverTimer;
    /**
     * Set once the single revive has been used. After that, both damage formulas add reviveBonus
     * to the base attack.
     */
    private boolean revived;
    private ValueBarActor healthBar;
    private float stunTimer;
    public int hitCount;
    private SecureFloat flatAttack = new SecureFloat(0.0F);
    private SecureFloat dmgOnBossBonus = new SecureFloat(0.0F);
    private SecureFloat flatHp = new SecureFloat(0.0F);
    /**
     * armorRatio, lifestealRatio, counterRatio and dmgOnBossBonus hold fractions, converted from
     * percent values in applyPassive.
     */
    private SecureFloat armorRatio = new SecureFloat(0.0F);
    private SecureFloat recoverAmount = new SecureFloat(0.0F);
    private SecureFloat lifestealRatio = new SecureFloat(0.0F);
    private SecureFloat counterRatio = new SecureFloat(0.0F);
    private SecureFloat reviveBonus = new SecureFloat(0.0F);
    private SecureInt reviveCount = new SecureInt(0);

    public StickmanHero() {
        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        heroAtlas = SpineCache.instance.createAtlas("Hero" + Game.profile.sfCurrentCharacter);
        new SkeletonJson(heroAtlas).setScale(0.08F);
        setScale(0.08F);
        SkeletonData skeletonData = SpineCache.instance.createSkeleton("Hero" + Game.profile.sfCurrentCharacter, heroAtlas);
        skeletonContainer = new com.esotericsoftware.spine.Skeleton(skeletonData);
        skeletonContainer.setPosition(550.0F, 0.0F);
        position.set(550.0F, 0.0F);
        AnimationStateData animData = new AnimationStateData(skeletonData);
        animationController = new com.esotericsoftware.spine.AnimationState(animData);
        animationController.setTimeScale(1.0F);
        playAnimation(landAnim, true);
        // create() must run before the health bar is built, because it sets scene, which supplies
        // the camera below.
        create();

        healthBar = new ValueBarActor();
        healthBar.highlighted = true;
        Camera camera = scene.camera;
        // The bar is three fifths of the viewport wide and starts at one fifth, so it is
        // horizontally centred at the bottom edge.
        healthBar.setSize(camera.viewportWidth * 3.0F / 5.0F, camera.viewportHeight * 1.0F / 25.0F);
        healthBar.setPosition(camera.viewportWidth * 1.0F / 5.0F, 0.0F);

        scene.addOverlay(healthBar);
    }

    private void tickRecover(float delta) {
        if (currentAnimation == dieAnim) return;
        // At full health the timer is held at zero, so regeneration always waits a full 5 seconds
        // after the first loss.
        if (idleTrack.reveal() >= attackTrack.reveal()) {
            recoverTimer = 0.0F;
            return;
        }
        // For example, with maximum 200, current 190 and recover 15, the heal reaches 205 and is
        // clamped back to 200.
        if (recoverTimer > 5.0F && recoverAmount.reveal() > 0) {
            recoverTimer = 0.0F;
            idleTrack.add(recoverAmount.reveal());
            scene.showText(position.x, position.y, "+" + (int) (recoverAmount.reveal()), 2);
            if (idleTrack.reveal() > attackTrack.reveal()) {
                idleTrack.store(attackTrack.reveal());
            }
            refreshHealthBar();
        } else {
            recoverTimer += delta;
        }
    }

    /**
     * For example, character 2 reads index 5. A level of 2 there applies ids[0] and ids[1].
     */
    private void applyPassives() {
        StickFightHeroSpine.PassiveID[] ids = SpineCache.instance.getPassiveIds("Hero" + Game.profile.sfCurrentCharacter);
        // each hero has two entries in sfHeroInfo; the second one is the passive level
        if (Game.profile.sfHeroInfo.get(Game.profile.sfCurrentCharacter * 2 + 1) >= 1) applyPassive(ids[0]);
        if (Game.profile.sfHeroInfo.get(Game.profile.sfCurrentCharacter * 2 + 1) >= 2) applyPassive(ids[1]);
        if (Game.profile.sfHeroInfo.get(Game.profile.sfCurrentCharacter * 2 + 1) >= 3) applyPassive(ids[2]);
    }

    private float attackWithBonus(int baseAttack) {
        return baseAttack + flatAttack.reveal();
    }

    private float hpWithBonus(int baseHp) {
        return baseHp + flatHp.reveal();
    }

    /**
     * Percent-style passives are divided by 100, so armor 25 becomes a 0.25 reduction. Repeated
     * entries add together. Revive adds both its bonus attack and one extra revive.
     */
    private void applyPassive(StickFightHeroSpine.PassiveID id) {
        if (id.name.equals("flatatk")) flatAttack.add(id.value.reveal());
        else if (id.name.equals("dmgonboss")) dmgOnBossBonus.add(id.value.reveal() / 100.0F);
        else if (id.name.equals("flathp")) flatHp.add(id.value.reveal());
        else if (id.name.equals("armor")) armorRatio.add(id.value.reveal() / 100.0F);
        else if (id.name.equals("recover")) recoverAmount.add(id.value.reveal());
        else if (id.name.equals("lifesteal")) lifestealRatio.add(id.value.reveal() / 100.0F);
        else if (id.name.equals("counter")) counterRatio.add(id.value.reveal() / 100.0F);
        else if (id.name.equals("revive")) {
            reviveBonus.add(id.value.reveal());
            reviveCount.add(1);
        }
    }

    /**
     * Caps current health at the maximum, then sets the bar's fill ratio. For example, 150 of 200
     * gives 0.75.
     */
    private void refreshHealthBar() {
        if (idleTrack.reveal() >= attackTrack.reveal()) idleTrack.store(attackTrack.reveal());
        healthBar.setValue(idleTrack.reveal() / attackTrack.reveal());
    }

    /**
     * Runs from both damage calculations. For example, a ratio of 0.1 on 80 damage heals 8, and
     * the cap is applied in refreshHealthBar.
     */
    private void lifesteal(float amount) {
        if (lifestealRatio.reveal() == 0) return;
        idleTrack.add(lifestealRatio.reveal() * amount);
        scene.showText(position.x, position.y, "+" + (int) (amount * lifestealRatio.reveal()), 2);
        refreshHealthBar();
    }

    private void updateMovement(float delta) {
        // Outside a dash attack, movement follows gravity and applies the same ground friction as
        // enemy corpses: minus 10 per update, snapping to 0 below 20.
        if (currentAnimation != dashAttackAnim) {
            velocity.mulAdd(gravity, delta);
            position.mulAdd(velocity, delta);
            if (position.y <= -200.0F) {
                position.y = -200.0F;
                velocity.x = velocity.x > 0 ? velocity.x - 10 : velocity.x + 10;
                if (Math.abs(velocity.x) < 20) velocity.x = 0;
            }
            setPosition(position.x, position.y);
        } else {
            // A dash attack ignores gravity and moves in a straight line. It hits every frame
            // until 0.315 seconds have passed. At 0.35 seconds it stops, and dashTo at the current
            // spot plays the landing animation.
            dashTimer += delta;
            if (dashTimer >= dashDuration) {
                dashTimer = 0.0F;
                velocity = new Vector2(0, 0);
                dashTo(position.x, position.y);
            } else if (dashTimer <= 0.315F) scene.checkPlayerAttack(0.5F);
            position.mulAdd(velocity, delta);
        }
        // Keeps the hero at least 100 units inside the camera's left, right and top edges. The
        // bottom is handled by checkGround.
        if (position.x >= scene.getCameraRight() - 100.0F) position.x = scene.getCameraRight() - 100.0F;
        else if (position.x <= scene.getCameraLeft() + 100.0F) position.x = scene.getCameraLeft() + 100.0F;
        if (position.y >= scene.getCameraTop() - 100.0F) position.y = scene.getCameraTop() - 100.0F;
    }

    private void checkStrikeTiming(float delta) {
        // Only one hit is tested per attack, because hitCount stops repeats while it stays above
        // zero.
        if ((currentAnimation.equals(attackAnim1) || currentAnimation.equals(attackAnim2))
                && hitCount == 0 && animationTime >= attackHitTime) {
            scene.checkPlayerAttack(1.0F);
            hitCount++;
            StickSoundPlayer.playBossAttack();
        }
    }

    private void checkGround(float delta) {
        if (position.y < -200.0F) {
            position.y = -200.0F;
            // Touching the ground during the airborne land animation turns it into a slam.
            if (getCurrentAnimation() == landAnim) playAnimation(slamAnim, false);
        }
        setPosition(position.x, position.y);
    }

    public boolean takeDamage(StickFighter attacker, TrailListener listener) {
        // Armor scales the attacker's hitTrack. For example, 40 with armor 0.25 deals 30.
        SecureFloat incoming = new SecureFloat(attacker.hitTrack.reveal() * (1.0F - armorRatio.reveal()));
        idleTrack.subtract(incoming.reveal());

        scene.showDamageText(position.x - getHeight() / 2.0F, position.y + getWidth() / 2.0F,
                incoming.reveal(), 1);
        refreshHealthBar();
        applyKnockbackFrom(attacker.position);
        if (counterRatio.reveal() > 0.0F) {
            // Reflects a share of the damage taken. When the listener is a StickmanEnemy, this
            // starts that enemy's death.
            listener.onTrailTick(incoming.reveal() * counterRatio.reveal());
        }
        // Returns true for a lethal hit before the hit animation and flash reset run, so the
        // caller handles death.
        if (idleTrack.reveal() <= 0.0F) return true;
        resetElapsed();
        StickSoundPlayer.playBossHit();
        playAnimation(hitAnim, false);
        return false;
    }

    public float getX() {
        return position.x;
    }

    public boolean isAttacking() {
        return currentAnimation.equals(attackAnim1) || currentAnimation.equals(attackAnim2);
    }

    public boolean isAlive() {
        // Defined as the inverse of isReady(). draw flashes the hero while this is true.
        return !isReady();
    }

    public void dashTo(float targetX, float targetY) {
        float skeletonX = skeletonContainer.getX();
        float skeletonY = skeletonContainer.getY();
        // Facing is decided from the skeleton's position before the move. A target straight above
        // or below keeps the current facing.
        if (skeletonX < targetX) skeletonContainer.setFlipX(false);
        else if (skeletonX > targetX) skeletonContainer.setFlipX(true);
        setPosition(targetX, targetY);
        animationController.clearTrack(0);
        // Dropping from above the ground line onto it plays the slam animation. Every other move
        // plays the dash.
        if (skeletonY > -200.0F && targetY <= -200.0F) playAnimation(slamAnim, false);
        else playAnimation(dashAnim, false);
    }

    public void jumpTo(float targetX, float targetY, boolean flip) {
        float skeletonY = skeletonContainer.getY();
        // flip = true makes the hero face right (flipX off).
        if (flip) skeletonContainer.setFlipX(false);
        else skeletonContainer.setFlipX(true);
        setPosition(targetX, targetY);
        animationController.clearTrack(0);
        if (skeletonY > -200.0F && targetY <= -200.0F) playAnimation(slamAnim, false);
        else playAnimation(dashAnim, false);
    }

    public void fullHeal() {
        // Restores current health to the maximum. The text shows the full health value, not the
        // amount healed.
        idleTrack.store(attackTrack.reveal());
        scene.showText(position.x, position.y, "+" + (int) (idleTrack.reveal()), 2);
        playAnimation(slamAnim, false);
        refreshHealthBar();
    }

    public void attack() {
        scene.resetTargets();
        // Picks one of two attack animations. MathUtils.random(0, 100) is inclusive, giving 51
        // even values against 50 odd, so attackAnim1 is slightly more likely.
        if (MathUtils.random(0, 100) % 2 == 0) playAnimation(attackAnim1, false);
        else playAnimation(attackAnim2, false);
    }

    public void dashAttack(float dirX, float dirY) {
        // A zero dirX keeps the current facing.
        if (dirX > 0.0F) skeletonContainer.setFlipX(false);
        else if (dirX < 0.0F) skeletonContainer.setFlipX(true);
        playAnimation(dashAttackAnim, true);
        dashTimer = 0.0F;
        // Speed is 1500 times the direction. For example, (0.6, 0.8) gives (900, 1200).
        velocity = new Vector2(dirX * 1500, dirY * 1500);
    }

    @Override
    public void update(float delta) {
        animationController.update(delta);
        healthBar.act(delta);
        // animationTime advances before checkStrikeTiming, so the hit is tested on the frame that
        // crosses 0.18.
        animationTime += delta;
        checkStrikeTiming(delta);
        updateMovement(delta);
        checkGround(delta);
        tickRecover(delta);
    }

    @Override
    public void draw(OrthographicCamera camera, PolygonSpriteBatch batch) {
        onSetup();
        animationController.apply(skeletonContainer);
        skeletonContainer.updateWorldTransform();
        batch.begin();
        // The flash strength is |sin(elapsed·25)|, which repeats about every 0.126 seconds. The
        // default shader is restored afterward so later draws are unaffected.
        if (!isReady()) {
            batch.setShader(flashShader);
            elapsed += Gdx.graphics.getDeltaTime();
            batch.getShader().setUniformf("a_flashing", Math.abs(MathUtils.sin(elapsed * 25.0F)));
        }
        skeletonRenderer.draw(batch, skeletonContainer);
        batch.setShader(defaultShader);
        batch.end();
    }

    @Override
    public void create() {
        scene = StickFightScene2.INSTANCE;
        animationController.addListener(new com.esotericsoftware.spine.AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
                // Chains animations: hit and slam return to idle, and a dash lands in the air pose
                // or idle depending on height. The attack check is a separate if, so either attack
                // flows into dash2.
                if (currentAnimation.equals(hitAnim)) {
                    playAnimation(idleAnim, true);
                } else if (currentAnimation.equals(dashAnim) || currentAnimation.equals(dashAnim2)) {
                    if (position.y > -200.0F) {
                        playAnimation(landAnim, true);
                    } else {
                        playAnimation(idleAnim, true);
                    }
                } else if (currentAnimation.equals(slamAnim)) {
                    playAnimation(idleAnim, true);
                }
                if (currentAnimation.equals(attackAnim1) || currentAnimation.equals(attackAnim2)) {
                    playAnimation(dashAnim2, false);
                }
            }

            @Override
            public void start(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
            }

            @Override
            public void event(com.esotericsoftware.spine.AnimationState.TrackEntry entry, Event event) {
            }
        });
        resetPhysics();
        initTracks();
        // Passives must be applied before the stats below, because attackWithBonus and hpWithBonus
        // read the flat bonuses they set. Key 0 is the base attack and key 1 the base maximum
        // health, and health starts full.
        applyPassives();
        hitTrack.store(attackWithBonus(SpineCache.instance.getKeys("Hero" + Game.profile.sfCurrentCharacter)[0].reveal()));
        attackTrack.store(hpWithBonus(SpineCache.instance.getKeys("Hero" + Game.profile.sfCurrentCharacter)[1].reveal()));
        idleTrack.store(attackTrack.reveal());
    }

    @Override
    public void dispose() {
        heroAtlas.dispose();
    }

    /**
     * For example, hitTrack 50, a revive bonus of 20 after reviving and multiplier 1.5 give 105.
     * Lifesteal is applied on every call.
     */
    public float calcAttackDamage(float multiplier) {
        float baseAttack = hitTrack.reveal();
        if (revived) baseAttack += reviveBonus.reveal();
        float damage = baseAttack * multiplier;
        lifesteal(damage);
        return damage;
    }

    public float calcSkillDamage(float multiplier) {
        float baseAttack = hitTrack.reveal();
        if (revived) baseAttack += reviveBonus.reveal();
        // Adds the dmgOnBossBonus fraction on top of calcAttackDamage's formula. For example, 50 ×
        // (1 + 0.2) × 2 = 120.
        float damage = baseAttack * ((dmgOnBossBonus.reveal() + 1.0F) * multiplier);
        lifesteal(damage);
        return damage;
    }

    /**
     * Returns false while a revive is left, using it up and turning on the revive attack bonus.
     * Health is not restored here. Returns true when the death is final.
     */
    public boolean onDeath() {
        playAnimation(dieAnim, false);
        StickSoundPlayer.playBossDie();
        velocity.x = 0.0F;
        if (!revived && reviveCount.reveal() > 0) {
            revived = true;
            reviveCount.subtract(1);
            return false;
        }
        return true;
    }
}
