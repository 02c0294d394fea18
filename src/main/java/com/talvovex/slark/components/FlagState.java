/*
 * Pooled component pairing an `enabled` flag with a float value held in a `SecureFloat`.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class FlagState extends PooledComponent {

    private static ObjectPool<FlagState> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<FlagState>() {
                @Override
                public FlagState create() {
                    return new FlagState();
                }
            }));

    /**
     * Only `enabled` is reset here; `value` keeps whatever the recycled instance last stored.
     */
    public static FlagState obtain() {
        FlagState obj = pool.obtain();
        obj.enabled = false;
        return obj;
    }

    private FlagState() {
    }

    public boolean enabled;
    public final SecureFloat value = new SecureFloat(0.0F);
}
