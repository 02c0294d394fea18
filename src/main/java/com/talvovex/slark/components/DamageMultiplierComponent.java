package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

/**
 * Reflect damage ratio of a hero: the part of each damaging hit that goes back to its attacker.
 */
public class DamageMultiplierComponent extends PooledComponent {

    private static ObjectPool<DamageMultiplierComponent> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<DamageMultiplierComponent>() {
                @Override
                public DamageMultiplierComponent create() {
                    return new DamageMultiplierComponent();
                }
            }));

    public static DamageMultiplierComponent obtain(float ratio) {
        DamageMultiplierComponent obj = pool.obtain();
        obj.ratio = ratio;
        return obj;
    }

    private DamageMultiplierComponent() {
    }

    public float ratio;
}
