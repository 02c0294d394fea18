/*
 * Pooled, persistent command that carries two points, (x1, y1) and (x2, y2), plus a dx, dy pair,
 * and keeps the empty execute of its base.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class TransformCommand extends EntityCommand {
    public float x1, y1, x2, y2;
    public float dx, dy;

    /**
     * All six floats are written on each obtain, so a reused instance never holds earlier values.
     * No check here ties dx and dy to the two points.
     */
    public static TransformCommand obtain(float x1, float y1, float x2, float y2, float dx, float dy) {
        TransformCommand command = pool.obtain();
        command.x1 = x1;
        command.y1 = y1;
        command.x2 = x2;
        command.y2 = y2;
        command.dx = dx;
        command.dy = dy;
        return command;
    }

    private static ObjectPool<TransformCommand> pool = PoolManager.register(new ObjectPool<TransformCommand>(2,
        new PoolFactory<TransformCommand>() {
            @Override
            public TransformCommand create() {
                return new TransformCommand();
            }
        }));

    private TransformCommand() {
        super(true);
    }
}
