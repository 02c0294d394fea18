/*
 * Applies collide effects to the entities collected in an EntityGroup, such as those AttackSystem
 * hands over after a hit. For each recorded target whose uuid still matches, process applies what
 * the group's CollideModifier specifies. That is at most one displacement (push, then explode,
 * then pull), plus a scale pulse, stun, silence, timed attribute changes, mana and an attached
 * effect entity. Displacement and scaling become entries on the target's CooldownComponent and
 * attribute changes go to AttributeModifiers, both created on demand. The entity list is cleared
 * after each pass, and removed runs the same pass so entries still listed when the group leaves
 * the system are handled.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.AttributeModifiers;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Combatant.UnitStatus;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.CooldownComponent.CooldownEntry;
import com.talvovex.slark.components.EntityGroup;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.AttachedModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.AttributeModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.ExplodeModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.PullModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.PushModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.ScaleModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.SilentModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.StunModifier;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.entitycommands.PropertiesCommand;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.EntityFactory;

import java.util.ArrayList;

public class EffectDispatchSystem extends EntityProcessingSystem {

    /**
     * Width of the random spread on bounce force: the factor is 0.8 plus up to 0.2, so it lies in
     * [0.8, 1.0).
     */
    private static final float DAMPING_FACTOR = 0.2f;

    /**
     * Scales bounce spin: the initial angular speed is this many degrees per second for each
     * second of flight.
     */
    private static final float FULL_CIRCLE_DEGREES = 360;

    @Mapper private ComponentMapper<EntityGroup> effectsMapper;

    @Mapper private ComponentMapper<Transform> positionMapper;

    @Mapper private ComponentMapper<HitBox> hitBoxMapper;

    @Mapper private ComponentMapper<Scale> speedMapper;

    @Mapper private ComponentMapper<Combatant> statusMapper;

    @Mapper private ComponentMapper<CooldownComponent> knockbackMapper;

    @Mapper private ComponentMapper<AttributeModifiers> pushMapper;

    @Mapper private ComponentMapper<CommandQueue> commandQueueMapper;

    @Mapper private ComponentMapper<SkillComponent> manaMapper;

    private final BattleSideController gameState;

    private final EntityFactory effectFactory;

    /**
     * Reused command list for bounce finish commands; it is cleared before each use.
     */
    private Array<EntityCommand> pendingCommands = new Array<>(2);

    public EffectDispatchSystem(BattleSideController gameState, EntityFactory effectFactory) {
        // Any entity with an EntityGroup is processed; groups without a source or an entity list
        // are skipped in process.
        super(Aspect.getAspectForAll(EntityGroup.class));
        this.gameState = gameState;
        this.effectFactory = effectFactory;
    }

    /**
     * Returns the target's AttributeModifiers, adding a pooled one when absent; changedInWorld
     * makes the world re-check which systems include the target.
     */
    private AttributeModifiers ensurePushComponent(Entity target) {
        AttributeModifiers push = pushMapper.getSafe(target);
        if (push == null) {
            push = AttributeModifiers.obtain();
            target.addComponent(push);
            target.changedInWorld();
        }
        return push;
    }

    /**
     * Same on-demand pattern, for the CooldownComponent that carries movement, spin and scale
     * entries.
     */
    private CooldownComponent ensureKnockbackComponent(Entity target) {
        CooldownComponent knockback = knockbackMapper.getSafe(target);
        if (knockback == null) {
            knockback = CooldownComponent.obtain();
            target.addComponent(knockback);
            target.changedInWorld();
        }
        return knockback;
    }

    /**
     * Adds one modifier per entry, so an empty array adds nothing and creates no component. The
     * duration argument is the group's radius value and is added to each amount. elapsedTime is
     * added to the modifier's duration only when its count is 0.
     */
    private void applyTimedEffects(
            Entity target,
            AttributeModifier[] effects,
            float elapsedTime,
            float duration) {

        for (AttributeModifier effect : effects) {
            AttributeModifiers push = ensurePushComponent(target);
            push.addModifier(
                    effect.attributeName,
                    effect.multiple,
                    effect.amount + duration,
                    effect.duration + (effect.count == 0 ? elapsedTime : 0),
                    effect.count
                );
        }
    }

    /**
     * Launches the target in an arc and stuns it for the flight time.
     */
    private void applyBounce(
            Entity owner,
            Entity target,
            ExplodeModifier bounce, float elapsedTime) {
        Transform ownerPos = positionMapper.get(owner);
        Transform targetPos = positionMapper.get(target);
        CooldownComponent knockback = ensureKnockbackComponent(target);

        float verticalSpeed;
        float horizotalSpeed;
        float totalSpeed = bounce.force;
        // The default direction is away from the owner. A nonzero bounce.direction follows the
        // owner's facing instead: negative sends the target left when the owner is not flipped,
        // and positive sends it left when the owner is flipped.
        boolean isBounceLeft = targetPos.posX.reveal() < ownerPos.posX.reveal();

        float delta = (DAMPING_FACTOR * gameState.random.nextFloat()) + 0.8f;

        if (bounce.direction < 0) {
            isBounceLeft = !ownerPos.flipped;
        }
        else if (bounce.direction > 0) {
            isBounceLeft = ownerPos.flipped;
        }

        totalSpeed = totalSpeed * delta;
        float signedSpeed = isBounceLeft ? -totalSpeed : totalSpeed;
        // xyRatio splits the force. With force 500, a random factor of 0.9 and ratio 0.5, the
        // total of 450 gives 225 sideways and 225 upward.
        horizotalSpeed = signedSpeed * (1 - bounce.xyRatio);
        verticalSpeed = totalSpeed * bounce.xyRatio;
        // With gravity -400, time is the airtime until the target falls back to its launch height:
        // 2 * 225 / 400 = 1.125 seconds in the example.
        float gravityAccY = -400;
        float destinationSpeedY = -gravityAccY;
        float time = 2 * verticalSpeed / destinationSpeedY;
        // Spin starts at 360 * time degrees per second (405 in the example), with its sign set by
        // the target's flip and the bounce direction; angularAcc brings it to zero exactly when
        // the flight ends.
        float angularSpeed =
                FULL_CIRCLE_DEGREES * time *
                (targetPos.flipped ? 1 : -1) *
                (isBounceLeft ? -1 : 1);
        float angularAcc = -angularSpeed / time;
        // The finish command is built from the target's Y position at launch.
        pendingCommands.clear();
        pendingCommands.add(PropertiesCommand.obtainWithThird(null, targetPos.posY.reveal(), 0f));
        knockback.addEntryShort(
            false,
            horizotalSpeed,
            verticalSpeed,
            angularSpeed,
            0,
            gravityAccY,
            angularAcc,
            0,
            time,
            pendingCommands
        );

        Combatant status = statusMapper.getSafe(target);
        if (status != null) {
            // The stun lasts exactly the flight time.
            status.applyStatus(UnitStatus.Stun, time, true);
        }

    }

    /**
     * Moves the target horizontally at push.force toward a point offset from the owner by xCenter
     * of the owner's width, mirrored by the owner's facing.
     */
    private void applyPush(
            Entity owner,
            Entity target,
            PullModifier push) {
        Transform ownerPos = positionMapper.get(owner);
        HitBox ownerStat = hitBoxMapper.get(owner);
        Transform targetPos = positionMapper.get(target);
        CooldownComponent knockback = ensureKnockbackComponent(target);

        float totalSpeed = push.force;
        // Speed is positive when that point lies to the right of the target and negative
        // otherwise, so the target moves toward it.
        totalSpeed *= ownerPos.posX.reveal() + (ownerPos.mirrorX(ownerStat.width * push.xCenter))
                > targetPos.posX.reveal() ? 1 : -1;
        // Travel time comes from the gap between the two X positions, capped by a positive
        // maxDistance and shortened by radius. A gap of 300 with maxDistance 200 and radius 50
        // leaves 150, which takes 0.5 seconds at force 300. The gap is measured from the owner's
        // X, not from the offset point.
        float distanceOnAxis = Math.abs(targetPos.posX.reveal() - ownerPos.posX.reveal());
        if (push.maxDistance > 0) distanceOnAxis = Math.min(distanceOnAxis, push.maxDistance);
        distanceOnAxis -= push.radius;
        knockback.addEntryMinimal(
                false,
                totalSpeed,
                0,
                0,
                0,
                0,
                distanceOnAxis / push.force,
                null
            );
    }

    /**
     * Pushes the target away from the owner, with negative speed when the owner is to its right.
     * The speed is force divided by duration and lasts duration seconds, so force is the total
     * distance: force 120 and duration 0.4 give 300 per second for 0.4 seconds.
     */
    private void applyImpulse(
            Entity owner,
            Entity target,
            PushModifier push, float elapsedTime) {
        Transform ownerPos = positionMapper.get(owner);
        Transform targetPos = positionMapper.get(target);
        CooldownComponent knockback = ensureKnockbackComponent(target);

        float horizontalSpeed = push.force;
        horizontalSpeed *= ownerPos.posX.reveal() > targetPos.posX.reveal() ? -1 : 1;
        knockback.addEntryMinimal(
                false,
                horizontalSpeed/push.duration,
                0,
                0,
                0,
                0,
                push.duration,
                null
            );
    }

    /**
     * Pulses the target's scale out to slide times its size and back. With velocity 4d/T and
     * acceleration -2v/T, the change is d at T/2 and zero at T, so scale 1.0 with slide.x 1.5
     * peaks at 1.5 halfway and returns to 1.0.
     */
    private void applySlide(Entity target, ScaleModifier slide) {
        Transform targetPos = positionMapper.get(target);
        float originalX = targetPos.scaleX.reveal();
        float originalY = targetPos.scaleY.reveal();
        float newX = originalX * slide.x;
        float newY = originalY * slide.y;
        CooldownComponent knockback = ensureKnockbackComponent(target);
        CooldownEntry entry = CooldownEntry.obtainEmpty(false);
        entry.lifetime = slide.duration;
        entry.scaleVelX = (newX - originalX) * 4 / entry.lifetime;
        entry.scaleVelY = (newY - originalY) * 4 / entry.lifetime;
        entry.scaleAccelX = - entry.scaleVelX * 2 / entry.lifetime;
        entry.scaleAccelY = - entry.scaleVelY * 2 / entry.lifetime;
        PropertiesCommand command = PropertiesCommand.obtain(null, null);
        command.valueE = command.valueD = 1f;
        entry.onFinish.add(command);
        knockback.addEntry(entry);
    }

    private void applySilence(
            Entity target,
            SilentModifier silent, float delta) {
        // Unlike applyStun, silence adds its duration plus delta straight to stunTime and sets
        // alive, without going through applyStatus.
        Combatant status = statusMapper.getSafe(target);
        if (status != null) {
            float duration = silent.duration + delta;
            status.alive = true;
            status.stunTime += duration;
            AppLog.debug("silent for ", duration);
        }
    }

    private void applyStun(
            Entity target,
            StunModifier stunModifier, float delta) {
        Combatant status = statusMapper.getSafe(target);
        if (status != null) {
            float duration = stunModifier.duration + delta;
            // The duration is the modifier's own plus the group's duration value, passed in as
            // delta.
            status.applyStatus(UnitStatus.Stun, duration, false);
        }
    }

    @Override
    protected void process(Entity e) {
        EntityGroup effects = effectsMapper.get(e);
        // The group's duration and radius are read once and passed down, as delta and as the bonus
        // added to attribute amounts.
        float delta = effects.duration;
        float amountBonus = effects.radius;
        CollideModifier collideDetail = effects.source;
        if (collideDetail == null) return;

        ArrayList<Entity> entities = effects.entities;
        if (entities == null) return;

        for (int i = 0, size = entities.size(); i < size; i++) {
            Entity target = entities.get(i);
            // Only entries whose recorded uuid matches the entity's current uuid are handled, so a
            // stored Entity whose uuid has changed is ignored.
            if (effects.uuids.get(i).equals(target.getUuid())) {
                if (!target.isActive()) continue;
                Combatant status = statusMapper.get(target);
                boolean movable = status.kind.movableKind;
                int team = status.team;
                // Team 2 and non-movable kinds get nothing at all, not even stun or mana.
                if (team == 2) movable = false;
                if (!movable) continue;
                // Team 1 skips displacement and scaling but still gets the status, attribute, mana
                // and attach effects below.
                if (team != 1) {
                    // Only one displacement applies, checked in the order push, explode, pull.
                    PushModifier push = collideDetail.push;
                    if (push != null) {
                        applyImpulse(e, target, push, delta);
                    }
                    else {
                        ExplodeModifier bounce = collideDetail.explode;
                        if (bounce != null) {
                            applyBounce(e, target, bounce, delta);
                        }
                        else {
                            PullModifier pushAbility = collideDetail.pull;
                            if (pushAbility != null) {
                                applyPush(e, target, pushAbility);
                            }
                        }
                    }
                    // Scaling applies regardless of which displacement, if any, was applied.
                    ScaleModifier slide = collideDetail.scale;
                    if (slide != null) {
                        applySlide(target, slide);
                    }
                }
                StunModifier stun = collideDetail.stun;
                if (stun != null) {
                    applyStun(target, stun, delta);
                }
                SilentModifier silent = collideDetail.silent;
                if (silent != null) {
                    applySilence(target, silent, delta);
                }
                AttributeModifier[] changeAttributes = collideDetail.changeAttributes;
                if (changeAttributes != null) {
                    applyTimedEffects(target, changeAttributes, delta, amountBonus);
                }
                // Mana is added only to targets that already have a SkillComponent.
                if (collideDetail.mana != null) {
                    SkillComponent mana = manaMapper.getSafe(target);
                    if (mana != null) mana.addPoints(collideDetail.mana.amount);
                }
                AttachedModifier attach = collideDetail.attached;
                if (attach != null) {
                    // Creates a new effect entity for each target; the target's HitBox may be null
                    // here.
                    effectFactory
                        .createEffect(
                            attach,
                            target,
                            positionMapper.get(target),
                            hitBoxMapper.getSafe(target),
                            delta
                    ).addToWorld();
                }
            }
        }
        // Emptying the list keeps the same hits from being applied again on a later pass.
        effects.clearEntities();
    }

    @Override
    protected void removed(Entity entity) {
        // Collide effect will be done when entity removed
        process(entity);
    }

}
