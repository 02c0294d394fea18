/*
 * Pooled, persistent command that carries an x and y pair and keeps the empty execute of its base.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class PositionCommand extends EntityCommand {
    public float x, y;

    /**
     * Both coordinates are written on each obtain, so an instance reused from the pool never keeps
     * an old position.
     */
    public static PositionCommand obtain(float x, float y) {
        PositionCommand command = pool.obtain();
        command.x = x;
        command.y = y;
        return command;
    }

    private static ObjectPool<PositionCommand> pool = PoolManager.register(new ObjectPool<PositionCommand>(2,
        new PoolFactory<PositionCommand>() {
            @Override
            public PositionCommand create() {
                return new PositionCommand();
            }
        }));

    private PositionCommand() {
        super(true);
    }
}
