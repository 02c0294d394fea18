/*
 * Pooled, non-persistent command that pairs an Entity with a Health.HitRecord and frees the record
 * when executed. execute never uses the entity; the command only holds it.
 */
package com.talvovex.slark.entitycommands;

import com.artemis.Entity;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.Health;

public class EntityComponentCommand extends EntityCommand {
    public Entity entity;
    public Health.HitRecord component;

    public static EntityComponentCommand obtain(Entity entity, Health.HitRecord component) {
        EntityComponentCommand command = pool.obtain();
        command.entity = entity;
        command.component = component;
        return command;
    }

    @Override
    protected void reset() {
        super.reset();
        entity = null;
        component = null;
    }

    /**
     * execute leaves component set after free(), and only reset() clears both fields.
     */
    @Override
    public void execute() {
        if (component != null) {
            component.free();
        }
    }

    private static ObjectPool<EntityComponentCommand> pool = PoolManager.register(new ObjectPool<EntityComponentCommand>(2, new PoolFactory<EntityComponentCommand>() {
        @Override
        public EntityComponentCommand create() {
            return new EntityComponentCommand();
        }
    }));

    private EntityComponentCommand() {
        super(false);
    }
}
