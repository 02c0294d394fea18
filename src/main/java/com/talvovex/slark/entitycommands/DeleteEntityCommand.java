/*
 * Pooled, non-persistent command that holds an artemis Entity, two optional floats and an optional
 * flag. Executing it deletes the entity from its world.
 */
package com.talvovex.slark.entitycommands;

import com.artemis.Entity;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class DeleteEntityCommand extends EntityCommand {
    public Entity entity;
    public Float valueOne;
    public Float valueTwo;
    public Boolean enabled;

    public static DeleteEntityCommand obtain(Entity entity) {
        return obtainFull(null, null, null, entity);
    }

    /**
     * Order matters here: the entity is disabled through its world's EntityManager while the
     * command is built. That makes a non-null entity a precondition, also when the call comes
     * through obtain.
     */
    public static DeleteEntityCommand obtainFull(Float valueOne, Float valueTwo, Boolean enabled, Entity entity) {
        DeleteEntityCommand command = pool.obtain();
        command.valueOne = valueOne;
        command.valueTwo = valueTwo;
        command.enabled = enabled;
        command.entity = entity;
        // artemis-odb adds a created entity to the world at once; this one stays out of the
        // systems until EntityCommandSystem places it and enables it.
        entity.getWorld().getEntityManager().disabled(entity);
        return command;
    }

    /**
     * Only entity is cleared here. valueOne, valueTwo and enabled keep their last values until the
     * next obtainFull overwrites all three.
     */
    @Override
    protected void reset() {
        super.reset();
        entity = null;
    }

    /**
     * Deletes at most once per obtain, because entity is set to null after deletion and logging,
     * so a second execute finds null and does nothing.
     */
    @Override
    public void execute() {
        if (entity != null) {
            entity.deleteFromWorld();
            AppLog.debug("Add to world command is clean, entity ", entity.getId());
            entity = null;
        }
    }

    private static ObjectPool<DeleteEntityCommand> pool = PoolManager.register(new ObjectPool<DeleteEntityCommand>(2, new PoolFactory<DeleteEntityCommand>() {
        @Override
        public DeleteEntityCommand create() {
            return new DeleteEntityCommand();
        }
    }));

    private DeleteEntityCommand() {
        super(false);
    }
}
