/*
 * Pooled, non-persistent command that carries one Combatant.UnitStatus and keeps the empty execute
 * of its base.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.Combatant;

public class AddComponentCommand extends EntityCommand {
    public Combatant.UnitStatus component;

    /**
     * Takes an instance from this class's pool and sets component. reset() is not overridden, so
     * the reference stays on the instance until the next obtain replaces it.
     */
    public static AddComponentCommand obtain(Combatant.UnitStatus component) {
        AddComponentCommand command = pool.obtain();
        command.component = component;
        return command;
    }

    private static ObjectPool<AddComponentCommand> pool = PoolManager.register(new ObjectPool<AddComponentCommand>(2, new PoolFactory<AddComponentCommand>() {
        @Override
        public AddComponentCommand create() {
            return new AddComponentCommand();
        }
    }));

    private AddComponentCommand() {
        super(false);
    }
}
