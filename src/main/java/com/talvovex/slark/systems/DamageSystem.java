/*
 * Resolves, once per tick for every entity with Health, the hits queued on it. Each record becomes
 * a signed amount, where negative lowers health; active records are first adjusted for armor kind
 * and flat armor. The amount is added to current health, which is clamped to 0..max. After each
 * applied hit, counter-hits may be queued on the hit's source, or on that source's EntityRef owner
 * when the source has no Health, and they resolve when that entity is processed. Every pass frees
 * all records and empties the queue, even at zero health. The summed amounts feed the
 * BattleContext and the hurt-flash timer.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.DamageMultiplierComponent;
import com.talvovex.slark.components.EntityRef;
import com.talvovex.slark.components.FloatValue;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HealthState;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.GameConstants;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.Side;

public class DamageSystem extends EntityProcessingSystem {

    @Mapper
    private ComponentMapper<Health> healthMapper;

    @Mapper
    private ComponentMapper<Transform> transformMapper;

    @Mapper
    private ComponentMapper<AbilityComponent> armorMapper;

    @Mapper
    private ComponentMapper<Combatant> unitMapper;

    @Mapper
    private ComponentMapper<HealthState> listenerMapper;

    @Mapper
    private ComponentMapper<AnimationComponent> buffMapper;

    @Mapper
    private ComponentMapper<EntityRef> ownerMapper;

    @Mapper
    private ComponentMapper<FloatValue> shieldMapper;

    @Mapper
    private ComponentMapper<DamageMultiplierComponent> multiplierMapper;

    /**
     * Receives the running damage total on the enemy hero and the enemy kill count; its side
     * decides which combatants count as enemies.
     */
    private final BattleContext battle;

    public DamageSystem(BattleContext battle) {
        super(Aspect.getAspectForAll(Health.class));
        this.battle = battle;
    }

    /**
     * Only negative amounts (damage) are changed; heals pass through as they are. UnitB against
     * UnitA, UnitC against UnitB and UnitA against UnitC deal 1.5 times damage. The defender's
     * flat armor is then added, and any result that would not hurt is forced to -1. Example: -10
     * from UnitB onto UnitA with armor 4 gives -15 + 4 = -11; with armor 20 it gives 5, so -1. The
     * int cast truncates toward zero, so -10.5 becomes -10.
     */
    protected static int computeArmorReduction(AbilityComponent armor, Health.HitRecord record) {
        float res = record.amount.reveal();

        // bonus effect (only support against Unit type)
        if (record.amount.reveal() < 0) {
            float bonus = 1;
            ArmorKind armorKind = record.armorKind;
            if (armor != null && armorKind != null) {
                ArmorKind defenderKind = armor.kind;
                if (defenderKind == ArmorKind.UnitA && armorKind == ArmorKind.UnitB
                        || defenderKind == ArmorKind.UnitB && armorKind == ArmorKind.UnitC
                        || defenderKind == ArmorKind.UnitC && armorKind == ArmorKind.UnitA) {
                    bonus = 1.5f;
                }
            } else {
                // With either kind missing the bonus stays 1 and only a warning is logged; flat
                // armor still applies when armor is present.
                AppLog.warning("Armor: ", armor != null
                        ? armor.kind : null, " vs ", armorKind);
            }

            res *= bonus;

            if (armor != null) {
                res += armor.armor.reveal();
            }

            // damage always deals at least 1
            if (res >= 0) {
                res = -1;
            }
        }

        return (int) res;
    }

    /**
     * Queues a positive amount, which raises health when resolved, on the attacker in proportion
     * to the damage taken. The ratio is the source's FloatValue (0 when absent) plus the record's
     * delay. Example: damage -20 with ratio 0.25 queues round(5) = 5. Nothing is queued for heals,
     * for an unavailable source, or when rounding gives 0.
     */
    private void applyReflect(Entity entity, Side side, ArmorKind armorKind,
            Health.HitRecord record, int damage) {
        if (damage < 0 && record.isSourceAvailable()) {
            FloatValue reflect = shieldMapper.getSafe(record.source);
            float ratio = (reflect == null ? 0 : reflect.value) + record.delay;
            if (ratio > 0) {
                Entity victim = record.source;
                Health victimHealth = healthMapper.getSafe(victim);
                // Falls back to the source's EntityRef owner. When the ref is missing or invalid,
                // victim stays the source, the second lookup is null again, and nothing is queued.
                if (victimHealth == null) {
                    EntityRef ref = ownerMapper.getSafe(record.source);
                    if (ref != null && ref.isValid()) {
                        victim = ref.entity;
                    }

                    victimHealth = healthMapper.getSafe(victim);
                }

                if (victimHealth != null) {
                    int reflectDamage = MathUtils.round(-damage * ratio);
                    if (reflectDamage > 0) {
                        victimHealth.addHit(Health.HitRecord.obtain(reflectDamage, false, entity, side, armorKind));
                    }
                }
            }
        }
    }

    /**
     * Sends part of the damage back as damage. round(ratio * damage) must be negative, for example
     * 0.3 * -10 = -3. Only active records trigger it. The queued hit is marked inactive, so the
     * receiver skips armor on it and it cannot bounce back through thorns again.
     */
    private void applyThorns(Entity entity, Side side, ArmorKind armorKind,
            DamageMultiplierComponent multiplier,
            Health.HitRecord record, int damage) {

        int reflectDamage = 0;

        if (multiplier != null) {
            reflectDamage = MathUtils.round(multiplier.ratio * damage);
        }

        if (record.active && damage < 0 && (reflectDamage < 0) && record.isSourceAvailable()) {
            Entity victim = record.source;
            Health victimHealth = healthMapper.getSafe(victim);
            if (victimHealth == null) {
                EntityRef ref = ownerMapper.getSafe(record.source);
                if (ref != null && ref.isValid()) {
                    victim = ref.entity;
                }

                victimHealth = healthMapper.getSafe(victim);
            }

            if (victimHealth != null) {
                Health.HitRecord hitRecord = Health.HitRecord.obtain(reflectDamage, false, entity, side, armorKind);
                hitRecord.active = false;
                victimHealth.addHit(hitRecord);
            }
        }
    }

    /**
     * health.regen serves as the hurt-flash timer. While it runs, it counts down by the frame
     * delta and keeps the light-red tint; once it drops below zero it is zeroed and the default
     * tint restored. Damage this pass from kinds with causeHurtEffect then adds 0.2, capped at
     * 0.2, so repeated hits renew the flash rather than lengthen it.
     */
    private void tickCooldown(Entity entity, Health health, int totalNegativeDamage) {
        // hurt flash timer: tint while it runs, reset the tint when it ends
        if (health.regen > 0) {
            health.regen -= world.getDelta();
            Transform renderComponent = transformMapper.get(entity);
            if (health.regen < 0) {
                health.regen = 0;
                renderComponent.tint = GameConstants.DEFAULT_COLOR;
            } else {
                renderComponent.tint = GameConstants.LIGHT_RED_COLOR;
            }
        }

        if (totalNegativeDamage < 0) {
            health.regen += 0.2f;
            if (health.regen > 0.2f) {
                health.regen = 0.2f;
            }
        }
    }

    @Override
    protected void process(Entity entity) {
        Health health = healthMapper.get(entity);
        Combatant combatant = unitMapper.getSafe(entity);
        Side side = combatant != null ? combatant.side : null;
        AbilityComponent armor = armorMapper.getSafe(entity);
        ArmorKind armorKind = armor != null ? armor.kind : null;
        DamageMultiplierComponent multiplier = multiplierMapper.getSafe(entity);
        HealthState listener = listenerMapper.getSafe(entity);

        health.verify();

        int totalDamage = 0;
        int armoredTotalDamage = 0;

        // Hits are applied one by one only while health.current is above zero. It is kept between 0
        // and health.max.
        if (health.current.reveal() > 0) {
            // Once a hit empties health, later records in the same pass are skipped but still
            // freed, so hits queued behind a lethal one are dropped.
            boolean isDead = false;

            for (Health.HitRecord record : health.hitRecords) {
                if (!isDead) {
                    int amount;
                    if (record.active) {
                        amount = computeArmorReduction(armor, record);
                    } else {
                        amount = record.amount.reveal();
                    }

                    health.current.add(amount);
                    totalDamage += amount;

                    if (record.armorKind != null && record.armorKind.causeHurtEffect) {
                        armoredTotalDamage += amount;
                    }

                    // clamp health
                    if (health.current.reveal() <= 0) {
                        health.current.store(0L);
                        isDead = true;
                    } else if (health.current.reveal() > health.max.reveal()) {
                        health.current.store(health.max.reveal());
                    }

                    // Reflect, thorns, the listener and the totals all get the amount before
                    // clamping, so overkill and overheal count in full.
                    applyReflect(entity, side, armorKind, record, amount);
                    applyThorns(entity, side, armorKind, multiplier, record, amount);

                    if (listener != null) {
                        listener.applyDelta(amount, record.lethal);
                    }
                }

                record.free();
            }

            health.hitRecords.clear();
        } else {
            for (Health.HitRecord record : health.hitRecords) {
                record.free();
            }
            health.hitRecords.clear();
        }

        // track damage dealt to the enemy hero
        if (combatant != null && combatant.kind == Combatant.EntityKind.Hero && combatant.side.getOpposite() == battle.side) {
            // runningTime takes the signed total while advanceTime gets its magnitude: a total of
            // -30 adds -30 and advances by 30.
            battle.runningTime.add(totalDamage);
            if (totalDamage < 0) {
                battle.advanceTime(-totalDamage);
            }
        }

        if (health.current.reveal() <= 0) {
            // remove entity from world (entity not available anymore)
            // do not remove if it is not selectable
            if (combatant != null && combatant.status.selectable) {
                // A non-selectable entity at zero stays in the world; later passes take the else
                // branch above and discard its hits unapplied.
                AppLog.debug("entity (", entity.getId(), ") dead");
                entity.deleteFromWorld();

                // count a killed enemy unit
                if (combatant.kind == Combatant.EntityKind.Unit
                        && combatant.side.getOpposite() == battle.side) {
                    battle.reasonKills.add(1);
                }
            }
        } else {
            // hurt flash
            tickCooldown(entity, health, armoredTotalDamage);
        }

        health.snapshot();
    }
}
