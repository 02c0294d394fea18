/*
 * Pooled, non-persistent command that holds one CooldownComponent.CooldownEntry and frees it when
 * executed. reset() drops the reference together with the base delay.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.CooldownComponent;

public class ReleaseComponentCommand extends EntityCommand {
    public CooldownComponent.CooldownEntry component;

    /**
     * delay is not set here, so chain setDelay after obtain when one is needed.
     */
    public static ReleaseComponentCommand obtain(CooldownComponent.CooldownEntry component) {
        ReleaseComponentCommand command = pool.obtain();
        command.component = component;
        return command;
    }

    @Override
    protected void reset() {
        super.reset();
        component = null;
    }

    @Override
    public void execute() {
        if (component != null) {
            // component stays set after free(); only reset() clears it.
            this.component.free();
        }
    }

    private static ObjectPool<ReleaseComponentCommand> pool = PoolManager.register(new ObjectPool<ReleaseComponentCommand>(2, new PoolFactory<ReleaseComponentCommand>() {
        @Override
        public ReleaseComponentCommand create() {
            return new ReleaseComponentCommand();
        }
    }));

    private ReleaseComponentCommand() {
        super(false);
    }
}
