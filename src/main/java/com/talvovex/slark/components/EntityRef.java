/*
 * Pooled component that points at another entity and remembers the UUID that entity had when the
 * reference was made.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

import java.util.UUID;

public class EntityRef extends PooledComponent {

    private static ObjectPool<EntityRef> pool = PoolManager
            .register(new ObjectPool<EntityRef>(2,
                    new PoolFactory<EntityRef>() {
                        @Override
                        public EntityRef create() {
                            return new EntityRef();
                        }
                    }));

    public static EntityRef obtain(Entity _entity) {
        EntityRef it = pool.obtain();
        it.entity = _entity;
        // _entity must not be null, since its UUID is read here.
        it.entityUuid = _entity.getUuid();
        return it;
    }
    
    public Entity entity;
    public UUID entityUuid;

    private EntityRef() {
    }

    @Override
    protected void reset() {
        this.entity = null;
        this.entityUuid = null;
    }
    
    /**
     * The reference is valid only while the entity is active and still carries the UUID captured
     * in obtain. An entity object that now has a different UUID therefore reads as invalid.
     */
    public boolean isValid() {
        return entity != null && entityUuid.equals(entity.getUuid()) && entity.isActive();
    }

}
