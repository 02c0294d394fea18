/*
 * Pooled, persistent command that carries one float amount and keeps the empty execute of its
 * base. It has the same shape as DurationCommand and differs only in its type.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class WaitCommand extends EntityCommand {
    public float amount;

    /**
     * amount is assigned on every obtain, so a pooled instance never keeps an earlier wait amount.
     */
    public static WaitCommand obtain(float amount) {
        WaitCommand command = pool.obtain();
        command.amount = amount;
        return command;
    }

    private static ObjectPool<WaitCommand> pool = PoolManager.register(new ObjectPool<WaitCommand>(2,
		new PoolFactory<WaitCommand>() {
			@Override
			public WaitCommand create() {
				return new WaitCommand();
			}
		}));

    private WaitCommand() {
        super(true);
    }
}
