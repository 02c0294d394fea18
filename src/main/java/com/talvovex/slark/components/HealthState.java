/*
 * Pooled component holding an entity's health, shield and mana limits and its spawn origin. It
 * also keeps per-frame integer counters for damage, shield damage and healing, and a list of
 * pooled status modifiers that the component owns. `obtain` sets the limits and zeroes the current
 * values and counters. `reset` returns every modifier to its own pool.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.PoolManager;

public class HealthState extends PooledComponent {

    private static ObjectPool<HealthState> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<HealthState>() {
                @Override
                public HealthState create() {
                    return new HealthState();
                }
            }));

    /**
     * `health` and `shield` start at 0, not at their maximums. The modifier list is allocated only
     * once per pooled instance and reused afterwards.
     */
    public static HealthState obtain(float originX, float originY, float maxHealth, float maxShield,
            float maxMana) {
        HealthState obj = pool.obtain();
        obj.originX = originX;
        obj.originY = originY;
        obj.maxHealth = maxHealth;
        obj.maxShield = maxShield;
        obj.maxMana = maxMana;
        obj.health = 0;
        obj.shield = 0;
        obj.damage = 0;
        obj.healing = 0;
        obj.shieldDamage = 0;
        if (obj.modifiers == null) {
            obj.modifiers = new Array<>();
        }
        return obj;
    }

    private HealthState() {
    }

    @Override
    protected void reset() {
        // Each modifier is freed back to its pool before the list is emptied, so the next `obtain`
        // sees an empty list.
        if (modifiers != null && modifiers.size > 0) {
            for (StatusModifier modifier : modifiers) {
                modifier.free();
            }
            modifiers.clear();
        }
    }

    // Negative deltas count as damage (to the shield when shield is set), the rest as healing.
    public void applyDelta(int delta, boolean shield) {
        // Damage accumulates as negative numbers. For example, `applyDelta(-5, true)` takes
        // `shieldDamage` from 0 to -5, while `applyDelta(-5, false)` does the same to `damage`. A
        // delta of 0 falls through to `healing` and adds nothing.
        if (shield && delta < 0)
            shieldDamage += delta;
        else if (delta < 0)
            damage += delta;
        else
            healing += delta;
    }

    public float originX;
    public float originY;
    public float maxHealth;
    public float shield;
    public float health;

    public float maxShield;
    public float maxMana;

    /**
     * These counters are zeroed only by `obtain`, not by `reset`.
     */
    public int damage;
    public int healing;
    public int shieldDamage;

    public Array<StatusModifier> modifiers;

    /**
     * Pooled entry for the modifier list, identified by an integer kind. `obtain` clears
     * `duration` and `tag`, so callers set them afterwards.
     */
    public static class StatusModifier extends PoolObject {
        private static ObjectPool<StatusModifier> instancePool = PoolManager
                .register(new ObjectPool<>(2, new PoolFactory<StatusModifier>() {
                    @Override
                    public StatusModifier create() {
                        return new StatusModifier();
                    }
                }));

        public static StatusModifier obtain(int kind, boolean stackable) {
            StatusModifier obj = instancePool.obtain();
            obj.kind = kind;
            obj.stackable = stackable;
            obj.duration = 0;
            obj.tag = null;
            return obj;
        }

        private StatusModifier() {
        }

        public int kind;
        public boolean stackable;
        public float duration;
        public String tag;
    }
}
