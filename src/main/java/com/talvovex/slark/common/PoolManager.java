/*
 * Static registry of object pools. register marks each pool reusable and keeps it, so clearAll,
 * logStats and countAvailable can walk every registered pool. A pool registered twice is kept
 * twice and counted twice.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;

public class PoolManager {

    private static final Array<ObjectPool<?>> pools = new Array<ObjectPool<?>>();

    /**
     * Returns the same pool, so the call can wrap a pool's construction in one expression.
     */
    public static <P extends ObjectPool<?>> P register(P pool) {
        pool.setReusable(true);
        pools.add(pool);
        return pool;
    }

    public static void clearAll() {
        for (ObjectPool<?> pool : pools)
            pool.clear();
    }

    public static void logStats() {
        int totalCreated = 0;
        int totalFree = 0;
        int totalReused = 0;
        for (ObjectPool<?> pool : pools) {
            totalFree += pool.getFreeCount();
            totalCreated += pool.getCreatedCount();
            totalReused += pool.getReusedCount();

            AppLog.debug("Pool of ", pool.getType().getSimpleName(), ": created ",
                pool.getCreatedCount(),
                ", now: ", pool.getFreeCount(), ", reused: ", pool.getReusedCount());
        }

        AppLog.debug("All pools: ", "created ", totalCreated, ", now: ", totalFree, ", reused: ", totalReused);
    }

    public static int countAvailable() {
        int count = 0;
        for (ObjectPool<?> pool : pools)
            count += pool.getFreeCount();
        return count;
    }

    public static final int DEFAULT_CAPACITY = 2;

    /**
     * Private constructor; the class is used only through its static members.
     */
    private PoolManager() {
    }

}
