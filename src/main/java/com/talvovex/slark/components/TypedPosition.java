/*
 * Pooled component giving an entity a coarse kind and an x/y position.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class TypedPosition extends PooledComponent {

    private static ObjectPool<TypedPosition> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<TypedPosition>() {
                @Override
                public TypedPosition create() {
                    return new TypedPosition();
                }
            }));

    /**
     * All three fields are overwritten, so recycled instances carry nothing over.
     */
    public static TypedPosition obtain(EntityKind type, float x, float y) {
        TypedPosition obj = pool.obtain();
        obj.type = type;
        obj.x = x;
        obj.y = y;
        return obj;
    }

    public static enum EntityKind {
        Unit, Hero, Tower, Other
    }

    private TypedPosition() {
    }

    public EntityKind type;
    public float x;
    public float y;

}
