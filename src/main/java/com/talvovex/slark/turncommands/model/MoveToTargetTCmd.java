/*
 * Pooled command that moves an entity toward a world x. create() fills entityUid and x on an
 * instance from POOL reset by obtain, and freeToPool returns it.
 */
package com.talvovex.slark.turncommands.model;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.slark.common.PoolManager;

/**
 * Moves an entity until it reaches x.
 */
public class MoveToTargetTCmd extends GameTCmd {
    private static final ObjectPool<MoveToTargetTCmd> POOL = PoolManager.register(
            new ObjectPool<MoveToTargetTCmd>(4, MoveToTargetTCmd.class));

    public int entityUid;
    public float x;

    public static MoveToTargetTCmd create(int entityUid, float x) {
        MoveToTargetTCmd cmd = obtain(POOL);
        cmd.entityUid = entityUid;
        cmd.x = x;
        return cmd;
    }
}
