/*
 * Pooled command for a hero's attack. create() reuses an instance from POOL, resets its GameTCmd
 * fields through obtain, and sets entityUid and attackIndex.
 */
package com.talvovex.slark.turncommands.model;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.slark.common.PoolManager;

/**
 * A hero uses the attack or skill in slot attackIndex.
 */
public class HeroAttackTCmd extends GameTCmd {
    private static final ObjectPool<HeroAttackTCmd> POOL = PoolManager.register(
            new ObjectPool<HeroAttackTCmd>(4, HeroAttackTCmd.class));

    public int entityUid;
    /**
     * A slot index; no range is checked here.
     */
    public int attackIndex;

    public static HeroAttackTCmd create(int entityUid, int attackIndex) {
        HeroAttackTCmd cmd = obtain(POOL);
        cmd.entityUid = entityUid;
        cmd.attackIndex = attackIndex;
        return cmd;
    }
}
