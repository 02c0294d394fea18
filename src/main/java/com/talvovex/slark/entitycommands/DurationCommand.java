/*
 * Pooled, persistent command that carries one float amount. It keeps the empty execute of its
 * base, so it only holds data for whatever code reads it.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class DurationCommand extends EntityCommand {
    public float amount;

    /**
     * amount is assigned on every obtain, so an instance reused from the pool never keeps an
     * earlier amount.
     */
    public static DurationCommand obtain(float amount) {
        DurationCommand command = pool.obtain();
        command.amount = amount;
        return command;
    }

    private static ObjectPool<DurationCommand> pool = PoolManager.register(new ObjectPool<DurationCommand>(2,
        new PoolFactory<DurationCommand>() {
            @Override
            public DurationCommand create() {
                return new DurationCommand();
            }
        }));

    private DurationCommand() {
        super(true);
    }
}
