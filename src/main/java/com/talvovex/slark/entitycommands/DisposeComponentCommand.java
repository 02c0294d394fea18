/*
 * Pooled, non-persistent command that holds one artemis Component and, when executed, frees it if
 * it is a PooledComponent.
 */
package com.talvovex.slark.entitycommands;

import com.artemis.Component;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.PooledComponent;

public class DisposeComponentCommand extends EntityCommand {
    public Component component;

    public static DisposeComponentCommand obtain(Component component) {
        DisposeComponentCommand command = pool.obtain();
        command.component = component;
        return command;
    }

    @Override
    protected void reset() {
        super.reset();
        component = null;
    }

    /**
     * A component that is not a PooledComponent is left untouched, and the field keeps its
     * reference until reset(). A freed one is set to null, so a repeated execute skips it instead
     * of freeing it twice.
     */
    @Override
    public void execute() {
        if (component != null) {
            if (component instanceof PooledComponent) {
                ((PooledComponent) component).free();
                component = null;
            }
        }
    }

    private static ObjectPool<DisposeComponentCommand> pool = PoolManager.register(new ObjectPool<DisposeComponentCommand>(2, new PoolFactory<DisposeComponentCommand>() {
        @Override
        public DisposeComponentCommand create() {
            return new DisposeComponentCommand();
        }
    }));

    private DisposeComponentCommand() {
        super(false);
    }
}
