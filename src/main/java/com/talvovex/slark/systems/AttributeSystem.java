/*
 * Applies the modifiers held in AttributeModifiers to fields of other components on the same
 * entity. getAttribute and setAttribute map each AttributeName to one component field; a missing
 * component reads as 0 and ignores writes. Order-0 modifiers are timed: the current value is
 * recorded as a base the first time one is seen, and its multiplier counts down as remaining time.
 * Order > 0 modifiers apply their value to the current attribute once per period, order times.
 * When a timed modifier expires here, the dirty flag makes process rebuild each tracked attribute
 * from its base and the timed modifiers that remain.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.AttributeModifiers;
import com.talvovex.slark.components.AttributeModifiers.Modifier;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.DamageInfo2;
import com.talvovex.slark.components.DamageMultiplierComponent;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.AttributeName;
import util.MathUtil;

import java.util.Iterator;

public class AttributeSystem extends EntityProcessingSystem {

    @Mapper
    private ComponentMapper<AttributeModifiers> attributeMapper;
    @Mapper
    private ComponentMapper<Transform> transformMapper;
    @Mapper
    private ComponentMapper<DamageInfo2> attackMapper;
    @Mapper
    private ComponentMapper<Scale> motionMapper;
    @Mapper
    private ComponentMapper<Health> healthMapper;
    @Mapper
    private ComponentMapper<DamageMultiplierComponent> reflectMapper;
    @Mapper
    private ComponentMapper<Combatant> stateMapper;
    @Mapper
    private ComponentMapper<AbilityComponent> defenseMapper;

    public AttributeSystem() {
        super(Aspect.getAspectForAll(AttributeModifiers.class));
    }

    /**
     * Returns the attribute's current value read from the mapped component. Returns 0 when that
     * component is absent.
     */
    protected float getAttribute(Entity entity, AttributeName attribute) {
        switch (attribute) {
        case UnitDamage: {
            DamageInfo2 attack = attackMapper.getSafe(entity);
            return attack != null ? attack.sourceId : 0;
        }

        case UnitAttackDelayTime: {
            DamageInfo2 attack = attackMapper.getSafe(entity);
            return attack != null ? attack.initialShield : 0;
        }

        case ReflectDamageRatio: {
            DamageMultiplierComponent reflect = reflectMapper.getSafe(entity);
            return reflect != null ? reflect.ratio : 0;
        }

        case Speed: {
            Scale motion = motionMapper.getSafe(entity);
            return motion != null ? motion.scale.reveal() : 0;
        }

        case Health: {
            Health health = healthMapper.getSafe(entity);
            return health != null ? health.max.reveal() : 0;
        }

        case ScaleX: {
            Transform transform = transformMapper.getSafe(entity);
            return transform != null ? transform.scaleX.reveal() : 0;
        }

        case ScaleY: {
            Transform transform = transformMapper.getSafe(entity);
            return transform != null ? transform.scaleY.reveal() : 0;
        }

        case Armor: {
            AbilityComponent defense = defenseMapper.getSafe(entity);
            return defense != null ? defense.armor.reveal() : 0;
        }

        }

        // Reached for any AttributeName that has no case above.
        return 0;
    }

    /**
     * Writes val into the mapped field. Only Speed uses initial, as the reference that val is
     * compared against. Nothing happens when the component is absent.
     */
    protected void setAttribute(Entity entity, AttributeName attribute,
            float val, float initial) {
        switch (attribute) {
        case Speed: {
            Scale motion = motionMapper.getSafe(entity);
            if (motion != null) {
                // A negative speed is clamped to 0 before it is stored.
                if (val < 0) {
                    val = 0;
                }
                motion.setScale(val);
            }
            Combatant state = stateMapper.getSafe(entity);
            if (state != null) {
                // Stores -1, 0 or 1. For example, val 3 with initial 5 gives -1. The tick path
                // passes equal values, so it always stores 0.
                state.attackCount = Float.compare(val, initial);
            }
            break;
        }

        case UnitDamage: {
            DamageInfo2 attack = attackMapper.getSafe(entity);
            if (attack != null) {
                // The sign is kept, so an attacker deals and a healer (negative) heals at least 1.
                int sign = Integer.signum(MathUtil.roundUp(attack.sourceId));
                // With sourceId -12 and val -7.6, sign is -1, round(7.6) is 8, and -8 is stored.
                // When sign is 0, the result is 0 whatever val is.
                attack.sourceId = sign * Math.max(1, MathUtils.round(sign * val));
            }
            break;
        }

        case UnitAttackDelayTime: {
            DamageInfo2 attack = attackMapper.getSafe(entity);
            if (attack != null) {
                // A negative delay is stored as 0.
                attack.initialShield = val < 0 ? 0 : val;
            }

            break;
        }

        case Health: {
            Health health = healthMapper.getSafe(entity);
            if (health != null) {
                // Health is changed through a hit record of round(val - max). For example, val
                // 100 with max 80 records 20.
                health.addHit(Health.HitRecord.obtain(MathUtils.round(val
                        - health.max.reveal()), false, null, null,
                        ArmorKind.None));
            }
            break;
        }
        case ReflectDamageRatio: {
            DamageMultiplierComponent reflect = reflectMapper.getSafe(entity);
            if (reflect != null) {
                reflect.ratio = val;
            }
            break;
        }

        case ScaleX: {
            Transform transform = transformMapper.getSafe(entity);
            if (transform != null) {
                transform.scaleX.store(val);
            }
            break;
        }

        case ScaleY: {
            Transform transform = transformMapper.getSafe(entity);
            if (transform != null) {
                transform.scaleY.store(val);
            }
            break;
        }

        case Armor: {
            AbilityComponent defense = defenseMapper.getSafe(entity);
            if (defense != null) {
                // The cast truncates toward zero, so 7.9 stores 7 and -2.5 stores -2.
                defense.armor.store((int) val);
            }
            break;
        }

        }
    }

    @Override
    protected void process(Entity entity) {
        // Elapsed frame time, subtracted from both kinds of countdown below.
        float delta = world.getDelta();
        AttributeModifiers modifiers = attributeMapper.get(entity);
        Array<Modifier> list = modifiers.modifiers;
        if (list == null || list.size <= 0) {
            return;
        }

        // An explicit Iterator is used because both branches remove entries during the loop.
        for (Iterator<Modifier> iter = list.iterator(); iter.hasNext();) {
            Modifier m = iter.next();

            // order 0: timed modifier; order > 0: modifier applied on each tick
            if (m.order.reveal() == 0) {
                // The value before this modifier is offered as the attribute's base. The applied
                // flag stops the same modifier from offering it again on later frames.
                if (!m.applied) {
                    AttributeName attribute = m.attribute;
                    modifiers.addValueIfAbsent(attribute,
                            getAttribute(entity, attribute));
                    m.applied = true;
                }

                // Here multiplier is the remaining time. For example, 2.0 with delta 0.5 becomes
                // 1.5. The modifier is removed only once the value goes below 0, so one that
                // reaches exactly 0 stays for one more frame.
                m.multiplier.store(m.multiplier.reveal() - delta);
                if (m.multiplier.reveal() < 0) {
                    iter.remove();
                    m.free();
                    // Setting dirty makes the block below recompute the attribute without this
                    // modifier.
                    modifiers.dirty = true;
                }
            } else if (m.order.reveal() > 0) {
                // accumulated counts down to the next tick. On a tick, multiplier is added as the
                // period, so any overshoot carries over: -0.1 with period 1 becomes 0.9. At most
                // one tick fires per frame, even when delta spans several periods.
                m.accumulated.store(m.accumulated.reveal() - delta);
                if (m.accumulated.reveal() < 0) {
                    m.accumulated.store(m.accumulated.reveal()
                            + m.multiplier.reveal());
                    // order counts the ticks still to apply.
                    m.order.store(m.order.reveal() - 1);
                    float value = getAttribute(entity, m.attribute);
                    // With value 10 and m.value 1.5, percent gives 15, otherwise 11.5.
                    float val = m.percent ? value * m.value.reveal() : value
                            + m.value.reveal();
                    setAttribute(entity, m.attribute, val, val);
                }

                // The entry is dropped once its ticks run out.
                if (m.order.reveal() <= 0) {
                    iter.remove();
                }
            }
        }

        // Recompute changed attributes from their base values and the remaining timed modifiers
        if (modifiers.dirty) {
            // Each tracked attribute is rebuilt from its stored base, not from its current value,
            // so expired modifiers leave no trace.
            for (Iterator<AttributeName> iter = modifiers.attributeNames
                    .iterator(); iter.hasNext();) {
                AttributeName name = iter.next();

                Float val = modifiers.getValue(name);
                boolean updated = false;
                if (val != null) {
                    Float value = val;
                    // Modifiers are applied in list order, so mixing flat and percent changes
                    // depends on order. Base 10, then +5, then ×2 gives 30; the other order gives
                    // 25.
                    for (int i = 0, n = modifiers.modifiers.size; i < n; i++) {
                        Modifier m = modifiers.modifiers.get(i);
                        if (m.attribute != name || m.order.reveal() != 0) {
                            continue;
                        }
                        if (m.percent) {
                            value *= m.value.reveal();
                        } else {
                            value += m.value.reveal();
                        }
                        updated = true;
                    }
                    // The base is passed as initial, so for Speed, attackCount compares the
                    // rebuilt value with the base.
                    setAttribute(entity, name, value, val);
                }

                // With no timed modifier left, setAttribute above has already written the plain
                // base back. The attribute stops being tracked, and its stored base is discarded.
                if (!updated) {
                    iter.remove();
                    modifiers.removeValue(name);
                }
            }
            modifiers.dirty = false;
        }
    }
}
