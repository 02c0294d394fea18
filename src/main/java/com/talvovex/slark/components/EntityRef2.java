/*
 * Pooled component that points at another entity and records that entity's UUID at the moment it
 * is obtained. This lets `isValid` tell whether the same entity object now represents something
 * else, or is no longer active.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

import java.util.UUID;

public class EntityRef2 extends PooledComponent {

    private static ObjectPool<EntityRef2> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<EntityRef2>() {
                @Override
                public EntityRef2 create() {
                    return new EntityRef2();
                }
            }));

    /**
     * The UUID is copied now, so a later change of the entity's UUID makes `isValid` return false.
     * `entity` must be non-null here.
     */
    public static EntityRef2 obtain(Entity entity) {
        EntityRef2 obj = pool.obtain();
        obj.entity = entity;
        obj.entityId = entity.getUuid();
        return obj;
    }

    private EntityRef2() {
    }

    /**
     * Both references are cleared, so a pooled instance keeps nothing reachable.
     */
    @Override
    protected void reset() {
        entity = null;
        entityId = null;
    }

    public Entity entity;
    public UUID entityId;

    // True while the referenced entity still has the remembered UUID and is available.
    public boolean isValid() {
        return entity != null && entityId.equals(entity.getUuid()) && entity.isActive();
    }
}
