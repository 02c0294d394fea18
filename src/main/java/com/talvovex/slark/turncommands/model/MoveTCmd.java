/*
 * Pooled command that sets an entity's movement direction. create() fills entityUid and direction
 * on an instance reset by obtain.
 */
package com.talvovex.slark.turncommands.model;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.slark.common.PoolManager;

/**
 * Moves an entity: direction is +1 forward, -1 back or 0 to stop.
 */
public class MoveTCmd extends GameTCmd {
    private static final ObjectPool<MoveTCmd> POOL = PoolManager.register(
            new ObjectPool<MoveTCmd>(4, MoveTCmd.class));

    public int entityUid;
    public int direction;

    public static MoveTCmd create(int entityUid, int direction) {
        MoveTCmd cmd = obtain(POOL);
        cmd.entityUid = entityUid;
        // Stored as given; nothing limits it to -1, 0 or +1.
        cmd.direction = direction;
        return cmd;
    }
}
