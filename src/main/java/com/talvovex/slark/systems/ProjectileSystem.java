/*
 * Sets up and moves projectile entities that have AmmoSkillControllerComponent, Dimensions,
 * Transform and Scale. Dimensions width and height serve as the target x and y. inserted runs when
 * an entity joins. It applies the movement setup of the first non-null spec, checked in the order
 * forward, launch, catapult, bounce, spawn, damage, then adds the DelaySpec push if there is one.
 * processEntities runs each frame to set rotation, delete projectiles below ground or back past
 * their start, reverse bouncing projectiles, and add spin. The game's random source drives launch
 * variation.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.talvovex.slark.components.AccelerationComponent;
import com.talvovex.slark.components.AmmoSkillControllerComponent;
import com.talvovex.slark.components.AmmoSkillControllerComponent.BounceSpec;
import com.talvovex.slark.components.AmmoSkillControllerComponent.DamageSpec;
import com.talvovex.slark.components.AmmoSkillControllerComponent.DelaySpec;
import com.talvovex.slark.components.AmmoSkillControllerComponent.LaunchSpec;
import com.talvovex.slark.components.AmmoSkillControllerComponent.SpawnSpec;
import com.talvovex.slark.components.AmmoSkillControllerComponent.SpinSpec;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.Dimensions;
import com.talvovex.slark.components.EntityRef;
import com.talvovex.slark.components.EntityRef2;
import com.talvovex.slark.components.Position;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.TrailComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleSideController;
import util.MathUtil;

public class ProjectileSystem extends EntitySystem {

    private static final double RAD_TO_DEG = 180 / Math.PI;

    @Mapper
    private ComponentMapper<AmmoSkillControllerComponent> launchMapper;
    @Mapper
    private ComponentMapper<Dimensions> positionMapper;
    @Mapper
    private ComponentMapper<Transform> transformMapper;
    @Mapper
    private ComponentMapper<Scale> motionMapper;
    @Mapper
    private ComponentMapper<AccelerationComponent> shakeMapper;
    @Mapper
    private ComponentMapper<AnimationComponent> skillMapper;
    @Mapper
    private ComponentMapper<EntityRef> spriteMapper;
    private final BattleSideController game;

    public ProjectileSystem(BattleSideController game) {
        super(Aspect.getAspectForAll(AmmoSkillControllerComponent.class,
                Dimensions.class, Transform.class, Scale.class));
        this.game = game;
    }

    /**
     * Returns origin plus a random amount in [0, range), flipped negative on a coin toss when
     * twoSided, then clamped at 0. For example, origin 1 with range 0.5, one-sided, gives a value
     * in [1, 1.5). When range is 0 or less, the result is origin clamped at 0.
     */
    private float randomOffset(float origin, float range, boolean twoSided) {
        float offset = range > 0 ? game.random.nextFloat() * range
                : 0;
        offset = twoSided ? offset * (game.random.nextBoolean() ? 1 : -1)
                : offset;
        offset = origin + offset;
        offset = offset < 0 ? 0 : offset;
        return offset;
    }

    /**
     * Adds x and y to the entity's existing AccelerationComponent, or creates one holding them.
     * changedInWorld is needed after adding a component so the entity is matched again. The
     * component is returned so callers can read the summed values.
     */
    private AccelerationComponent addShake(Entity e, float x, float y) {
        AccelerationComponent shake = shakeMapper.getSafe(e);
        if (shake == null) {
            shake = AccelerationComponent.obtainWith(x, y);
            e.addComponent(shake);
            e.changedInWorld();
        } else {
            shake.x.store(shake.x.reveal() + x);
            shake.y.store(shake.y.reveal() + y);
        }

        return shake;
    }

    @Override
    protected void inserted(Entity e) {
        AmmoSkillControllerComponent launch = launchMapper.get(e);
        Dimensions position = positionMapper.get(e);
        Transform transform = transformMapper.get(e);
        Scale motion = motionMapper.get(e);

        // +1 when the target x is greater than the current x; otherwise -1, including when they
        // are equal.
        int direction = transform.posX.reveal() < position.width.reveal() ? 1
                : -1;

        if (launch.forward != null) {

            motion.x.store(motion.scale.reveal() * direction);
            motion.y.store(0);

        } else if (launch.launch != null) {

            LaunchSpec l = launch.launch;
            // Gravity of -400 times gravityFactor is added on top of any y acceleration already
            // present. ay is read afterwards, so it includes both.
            AccelerationComponent ac = addShake(e, 0, -400 * l.gravityFactor);

            float ay = ac.y.reveal();

            motion.x.store(motion.scale.reveal() * direction);

            // Flight time is the x distance divided by the x velocity. When the x positions are
            // equal, this gives 0, and the floor below keeps the vy division from dividing by
            // zero.
            float time = (position.width.reveal() - transform.posX.reveal())
                    / motion.x.reveal();
            time = time < MIN_FLIGHT_TIME ? MIN_FLIGHT_TIME : time;

            // Vertical velocity that brings the arc to the target height
            float dy = position.height.reveal() - transform.posY.reveal();
            // With dy 100, ay -400 and time 1, vy is (200 + 400) / 1 = 600, and 300 * offset is
            // stored.
            float vy = (2 * dy - ay * time * time) / time;

            // recoil acts as a one-sided random range, so offset is at least 1.
            float offset = randomOffset(1f, l.recoil, false);

            motion.y.store(vy * 0.5f * offset);

        } else if (launch.catapult != null) {

            // Tracking projectiles need no setup here.

        } else if (launch.bounce != null) {

            BounceSpec b = launch.bounce;
            // returning marks the outbound leg. progress is the reference for both the range check
            // and the return check.
            b.returning = true;
            b.progress = transform.posX.reveal();
            // A negative distance sends the outbound leg away from the target.
            motion.x.store(motion.scale.reveal() * direction
                    * MathUtil.sign(b.distance));
            motion.y.store(0);

        } else if (launch.spawn != null) {

            SpawnSpec b = launch.spawn;
            // Both this branch and the damage branch expect an EntityRef on the entity. The new
            // EntityRef2 points to the same entity.
            EntityRef sprite = spriteMapper.get(e);
            e.addComponent(EntityRef2.obtain(sprite.entity));
            e.addComponent(Position.obtain(b.relativeX, b.relativeY));
            e.changedInWorld();

        } else if (launch.damage != null) {

            DamageSpec b = launch.damage;
            EntityRef sprite = spriteMapper.get(e);
            e.addComponent(EntityRef2.obtain(sprite.entity));
            e.addComponent(TrailComponent.obtain(b.axis, b.radius,
                    b.relativeX, b.relativeY));
            e.changedInWorld();

        }

        // The delay push is applied whichever branch ran. Its x is turned toward the target by
        // direction.
        if (launch.delay != null) {
            DelaySpec delay = launch.delay;
            addShake(e, delay.x * direction, delay.y);
        }

    }

    @Override
    protected void processEntities(ImmutableBag<Entity> entities) {
        float delta = world.getDelta();

        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            AmmoSkillControllerComponent launch = launchMapper.get(e);
            Transform transform = transformMapper.get(e);
            Scale motion = motionMapper.get(e);

            if (launch.rotation) {
                // The angle is stored in transform.rotation, computed with the x velocity passed
                // through mirrorX.
                transform.rotation = (float) (Math.atan2(motion.y.reveal(), transform
                        .mirrorX(motion.x.reveal())) * RAD_TO_DEG);
            }

            if (launch.removeAtGround) {
                if (transform.posY.reveal() < 0) {
                    // Deleting does not end this iteration, so the bounce and spin steps still run
                    // for this entity this frame.
                    e.deleteFromWorld();
                }
            }

            if (launch.bounce != null) {
                BounceSpec b = launch.bounce;
                if (b.returning) {
                    // The outbound leg ends once the distance from progress reaches |distance|.
                    // Velocity is reversed only once.
                    if (Math.abs(transform.posX.reveal() - b.progress) >= Math
                            .abs(b.distance)) {
                        b.returning = false;
                        // Flipping the x velocity starts the return leg back toward progress.
                        motion.x.store(motion.x.reveal() * -1f);
                    }
                }

                // Returning projectile is removed once it passes its start point
                if (!b.returning) {
                    // Outbound along +x from progress 0 gives a negative return velocity, so dir is
                    // +1. The entity is deleted once posX <= 0.
                    float dx = transform.posX.reveal() - b.progress;
                    float dir = MathUtil.sign(-motion.x.reveal());
                    // dx * dir is 0 exactly at the start point, so a projectile that lands on it
                    // is also deleted.
                    if (dx * dir <= 0) {
                        e.deleteFromWorld();
                    }
                }
            }

            if (launch.spin != null) {
                SpinSpec s = launch.spin;
                // The rate is per second. When rotation is set, the angle is reassigned earlier
                // each frame, so spin adds only this frame's step.
                transform.rotation += s.rotateSpeed * delta;
            }
        }
    }

    @Override
    protected boolean checkProcessing() {
        // Always true, so processEntities runs on every world update.
        return true;
    }

    /**
     * The lowest flight time, in the same units as world delta, used for the arc calculation in
     * inserted.
     */
    private static final float MIN_FLIGHT_TIME = 0.1f;
}
