/*
 * Resolves attack entities each frame. The target side is the opposing side when the damage amount
 * is positive, and the attacker's own side otherwise. Targets are gathered from BattleFieldSystem
 * according to the damage type, and each hit is recorded on the target's Health through
 * dealDamage. Targets that were hit go to the attack's EntityGroup, when it has one, so collide
 * effects can be applied to them. DamageInfo.piercing works as a done flag: once set, process
 * returns early, and finished attacks whose type asks for it are deleted. Dead_Aoe attacks deal no
 * damage in process; their blast runs from removed.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.Caption;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Combatant.EntityKind;
import com.talvovex.slark.components.DamageInfo;
import com.talvovex.slark.components.EntityGroup;
import com.talvovex.slark.components.EntityRef;
import com.talvovex.slark.components.FloatValue;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Health.HitRecord;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.DamageType;
import com.talvovex.slark.ingame.model.Side;
import util.MathUtil;

import java.util.ArrayList;

public class AttackSystem extends EntityProcessingSystem {

    @Mapper private ComponentMapper<Transform> transformMapper;

    @Mapper private ComponentMapper<Scale> speedMapper;

    @Mapper private ComponentMapper<Combatant> statusMapper;

    @Mapper private ComponentMapper<DamageInfo> attackMapper;

    @Mapper private ComponentMapper<Health> healthMapper;

    @Mapper private ComponentMapper<HitBox> hitBoxMapper;

    @Mapper private ComponentMapper<Caption> deadMapper;

    @Mapper private ComponentMapper<EntityGroup> effectsMapper;

    @Mapper private ComponentMapper<AbilityComponent> armorKindMapper;

    @Mapper private ComponentMapper<EntityRef> ownerMapper;

    @Mapper private ComponentMapper<FloatValue> reductionMapper;

    protected final BattleSideController gameState;

    protected final BattleFieldSystem targetFinder;

    /**
     * Reused list of entities hit during one process or removed call; it is cleared before each
     * use and then handed to the attack's EntityGroup.
     */
    private final ArrayList<Entity> hitTargets;

    /**
     * Reused buffer that collectNeighbors fills with candidate targets; it is cleared before each
     * collection.
     */
    private final ArrayList<Entity> aoeTargets;

    public AttackSystem(BattleSideController gameState,
            BattleFieldSystem targetFinder) {
        // Only entities carrying all four components are processed; Health is read from the
        // targets, not from the attack itself.
        super(Aspect.getAspectForAll(DamageInfo.class, Transform.class,
                HitBox.class, Combatant.class));
        this.gameState = gameState;
        this.targetFinder = targetFinder;
        this.hitTargets = new ArrayList<Entity>();
        this.aoeTargets = new ArrayList<Entity>();
    }

    /**
     * Decides whether a hit counts double: only once lifetime is nonzero and shotCount has reached
     * it, and only against targets with no Combatant or a non-hero kind. Callers bump shotCount
     * after each hit, so with lifetime 3 the first three hits see counts 0, 1 and 2 and stay
     * normal, and the fourth non-hero hit is doubled.
     */
    private boolean shouldHitTarget(DamageInfo attackInfo,
            Entity target) {
        if (attackInfo.lifetime.reveal() == 0 || attackInfo.shotCount.reveal() < attackInfo.lifetime.reveal()) {
            return false;
        }

        Combatant targetStatus = statusMapper.getSafe(target);
        if (targetStatus == null) return true;
        if (targetStatus.kind != EntityKind.Hero) return true;

        return false;
    }

    /**
     * Queues a HitRecord on the target's Health rather than changing health here. The source side
     * and ability kind come from damageFrom and stay null when there is no source, as for a
     * Dead_Aoe blast without an EntityRef owner.
     */
    protected void dealDamage(Entity target, int damage, boolean isCritical,
            Entity damageFrom, float fullDamageAmount) {
        Health health = healthMapper.get(target);
        AbilityComponent abilityComponent = damageFrom != null ? armorKindMapper
                .get(damageFrom) : null;
        Combatant combatant = damageFrom != null ? statusMapper.get(damageFrom)
                : null;
        health.addHit(HitRecord.obtainWith(
                damage,
                isCritical,
                damageFrom,
                combatant != null ? combatant.side : null,
                abilityComponent != null ? abilityComponent.kind : null,
                fullDamageAmount
        ));
    }

    @Override
    protected void process(Entity e) {
        float delta = world.getDelta();
        DamageInfo attackInfo = attackMapper.get(e);
        // A null targetKind means any Combatant kind qualifies; otherwise a target's kind must
        // equal it.
        boolean targetAnyKind = attackInfo.targetKind == null;
        // Starts as done; branches that must keep running next frame reset it to false.
        boolean isDone = true;
        // piercing holds the done flag from an earlier frame, so a finished attack is not resolved
        // twice.
        if (attackInfo.piercing) return;

        EntityGroup effects = effectsMapper.getSafe(e);
        int damage = attackInfo.damageAmount.reveal();
        Combatant combatant = statusMapper.get(e);
        Side targetSide = combatant.side;
        // A positive amount aims at the opposite side, while zero or a negative amount keeps the
        // attacker's own side. The amount is negated below, so an amount of 10 becomes a hit value
        // of -10.
        if (damage > 0) targetSide = targetSide.getOpposite();
        hitTargets.clear();

        switch (attackInfo.damageType) {
        case Once_One:
            Entity target = targetFinder.findClosest(e, targetSide);
            Combatant targetStatus = target != null ? statusMapper.get(target)
                    : null;
            // No target, or a kind mismatch, leaves the attack pending so it tries again next
            // frame instead of being deleted.
            if (target == null
                    || !(targetAnyKind || attackInfo.targetKind == targetStatus.kind)) {
                isDone = false;
                break;
            }

            // applyDoubleChance may alter the negated amount, and any difference from -damage is
            // reported as a critical hit.
            int q = UpgradeCalculator.applyDoubleChance(-damage, attackInfo.speed.reveal(),
                    gameState.random);
            dealDamage(target, q, q != -damage, e, 0);

            hitTargets.add(target);

            break;
        case Once_Aoe:
        case Stay_Once_Aoe:
            aoeTargets.clear();
            targetFinder.collectNeighbors(e, targetSide, aoeTargets);

            // One roll covers the whole batch, so all targets of this attack are critical together
            // or not at all.
            q = UpgradeCalculator.applyDoubleChance(-damage, attackInfo.speed.reveal(),
                    gameState.random);
            final boolean isCritical = q != -damage;
            for (int i = 0, size = aoeTargets.size(); i < size; i++) {
                target = aoeTargets.get(i);
                targetStatus = statusMapper.get(target);

                boolean useDouble = shouldHitTarget(attackInfo, target);
                if (targetAnyKind || attackInfo.targetKind == targetStatus.kind) {
                    // Doubling from shouldHitTarget is decided per target and stacks on the
                    // critical roll. shotCount rises after each hit, so later targets in the same
                    // loop can reach the threshold.
                    dealDamage(target, (useDouble) ? MathUtil.doubleInt(q) : q, isCritical, e, 0);
                    hitTargets.add(target);
                    attackInfo.shotCount.store(attackInfo.shotCount.reveal() + 1);
                    isDone = true;
                }
            }
            // Stay_Once_Aoe keeps waiting while nothing is in range, but Once_Aoe finishes even
            // with no neighbors. The check counts collected neighbors, so neighbors that all fail
            // the kind filter still finish it.
            if (attackInfo.damageType != DamageType.Once_Aoe && aoeTargets.size() <= 0) {
                isDone = false;
            }

            break;
        case LongLast:
            // Created lazily and kept on the DamageInfo between frames, to remember who was in
            // range on the previous frame.
            if (attackInfo.hitEntities == null)
                attackInfo.hitEntities = new Array<Entity>(false, 8);

            aoeTargets.clear();
            targetFinder.collectNeighbors(e, targetSide, aoeTargets);

            q = UpgradeCalculator.applyDoubleChance(-damage, attackInfo.speed.reveal(),
                    gameState.random);
            boolean isCriticalHit = q != -damage;

            for (int i = 0, size = aoeTargets.size(); i < size; i++) {
                target = aoeTargets.get(i);
                targetStatus = statusMapper.get(target);
                boolean useDouble = shouldHitTarget(attackInfo, target);
                // Targets recorded on the previous frame are skipped, so a unit that stays in
                // range is not hit every frame.
                if (!(targetAnyKind || attackInfo.targetKind == targetStatus.kind) ||
                        attackInfo.hitEntities.contains(target, true)) {
                    continue;
                }

                attackInfo.hitEntities.add(target);

                dealDamage(target,
                        (useDouble) ? MathUtil.doubleInt(q) : q, isCriticalHit, e, 0);
                hitTargets.add(target);
                attackInfo.shotCount.store(attackInfo.shotCount.reveal() + 1);
            }
            // The set is rebuilt below: it stays empty when the interval resets, and otherwise is
            // refilled with everyone in range now.
            attackInfo.hitEntities.clear();
            // When radius is positive and the accumulated delay exceeds it, the timer and
            // shotCount reset and hitEntities stays empty, so everyone in range is hit again next
            // frame. Otherwise delay grows by the frame time and current neighbors are remembered,
            // and a unit that leaves range drops out of the set and is hit again on re-entering.
            // Both branches keep LongLast from finishing here.
            if (attackInfo.radius.reveal() > 0 && attackInfo.delay.reveal() > attackInfo.radius.reveal()) {
                attackInfo.delay.store(0);
                attackInfo.shotCount.store(0);
                isDone = false;
            }
            else {
                attackInfo.delay.store(attackInfo.delay.reveal() + delta);
                for (Entity t : aoeTargets) {
                    attackInfo.hitEntities.add(t);
                }
                isDone = false;
            }
            break;
        case Dead_Aoe:
            // Stays done without dealing damage; the blast is dealt from removed once the entity
            // is deleted.
            break;
        default:
            isDone = false;
        }

        // Hit targets are passed on only when the attack carries an EntityGroup for collide
        // effects.
        if (hitTargets.size() > 0 && effects != null) {
            effects.addEntities(hitTargets);
        }

        attackInfo.piercing = isDone;

        if (isDone && attackInfo.damageType.deleteAfterDone) {
            // When the type should not play its dead caption, the caption is hidden before
            // deletion.
            if (!attackInfo.damageType.playDeadIfCausedDamage) {
                Caption dead = deadMapper.getSafe(e);
                if (dead != null) dead.visible = false;
            }
            e.deleteFromWorld();
        }
    }

    @Override
    protected void removed(Entity e) {
        DamageInfo attackInfo = attackMapper.get(e);
        boolean targetAnyKind = attackInfo.targetKind == null;

        Entity ref;

        if (attackInfo.damageType == DamageType.Dead_Aoe) {

            // Hits are credited to the owner taken from EntityRef, not to the attack entity that
            // is being removed.
            EntityRef ownerRef = ownerMapper.getSafe(e);
            ref = ownerRef != null ? ownerRef.entity : null;
            int damage = attackInfo.damageAmount.reveal();
            Combatant combatant = statusMapper.get(e);
            Side targetSide = combatant.side;
            if (damage > 0) targetSide = targetSide.getOpposite();
            hitTargets.clear();

            aoeTargets.clear();
            targetFinder.collectNeighbors(e, targetSide, aoeTargets);

            int q = UpgradeCalculator.applyDoubleChance(-damage, attackInfo.speed.reveal(),
                    gameState.random);
            boolean isCriticalHit = q != -damage;

            for (Entity target : aoeTargets) {
                Combatant targetStatus = statusMapper.get(target);
                boolean useDouble = shouldHitTarget(attackInfo, target);
                if (!(targetAnyKind || attackInfo.targetKind == targetStatus.kind)) {
                    continue;
                }

                // The attack's FloatValue, if present, is passed as the full damage amount;
                // otherwise 0 is passed, as in process.
                FloatValue reduction = reductionMapper.getSafe(e);
                dealDamage(
                        target,
                        (useDouble) ? MathUtil.doubleInt(q) : q,
                        isCriticalHit,
                        ref,
                        (reduction != null) ? reduction.value : 0);
                hitTargets.add(target);
                attackInfo.shotCount.store(attackInfo.shotCount.reveal() + 1);
            }
            EntityGroup effects = effectsMapper.getSafe(e);
            if (hitTargets.size() > 0 && effects != null) {
                effects.addEntities(hitTargets);
            }
        }

    }
}
