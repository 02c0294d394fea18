/*
 * Pooled component wrapping a single mutable float.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class FloatValue extends PooledComponent {

    private static ObjectPool<FloatValue> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<FloatValue>() {
                @Override
                public FloatValue create() {
                    return new FloatValue();
                }
            }));

    /**
     * Shorthand for `obtain(0)`.
     */
    public static FloatValue obtainZero() {
        return obtain(0);
    }

    public static FloatValue obtain(float value) {
        FloatValue obj = pool.obtain();
        obj.value = value;
        return obj;
    }

    private FloatValue() {
    }

    public float value;
}
