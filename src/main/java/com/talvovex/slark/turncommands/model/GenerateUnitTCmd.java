/*
 * Pooled command to spawn a unit. create() takes an instance from POOL with its GameTCmd fields
 * reset through obtain, then sets side, unit and x; freeToPool returns it.
 */
package com.talvovex.slark.turncommands.model;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.Side;

/**
 * A side spawns the unit with id unit at x.
 */
public class GenerateUnitTCmd extends GameTCmd {
    /**
     * Registered with PoolManager once, when the class loads.
     */
    private static final ObjectPool<GenerateUnitTCmd> POOL = PoolManager.register(
            new ObjectPool<GenerateUnitTCmd>(4, GenerateUnitTCmd.class));

    public Side side;
    public String unit;
    public float x;

    public static GenerateUnitTCmd create(Side side, String unit, float x) {
        GenerateUnitTCmd cmd = obtain(POOL);
        cmd.side = side;
        cmd.unit = unit;
        cmd.x = x;
        return cmd;
    }
}
