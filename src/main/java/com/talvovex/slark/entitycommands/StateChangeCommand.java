/*
 * Pooled, non-persistent command that describes a Visual state change by key, time and play mode.
 * Through obtainEmpty, it instead describes an immediate change with no key.
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.components.Visual;

public class StateChangeCommand extends EntityCommand {
    public boolean immediate;
    public String key;
    public float time;
    public Visual.PlayMode mode;

    /**
     * Uses Visual.PlayMode.Normal as the mode.
     */
    public static StateChangeCommand obtain(String key, float time) {
        return obtainFull(key, time, Visual.PlayMode.Normal);
    }

    /**
     * Each factory assigns all four fields, so reset() needs no override. obtain and obtainFull
     * set immediate to false. obtainEmpty sets it to true, with key and mode null and time 0.
     */
    public static StateChangeCommand obtainFull(String key, float time, Visual.PlayMode mode) {
        StateChangeCommand command = pool.obtain();
        command.immediate = false;
        command.key = key;
        command.time = time;
        command.mode = mode;
        return command;
    }

    public static StateChangeCommand obtainEmpty() {
        StateChangeCommand command = pool.obtain();
        command.immediate = true;
        command.key = null;
        command.time = 0;
        command.mode = null;
        return command;
    }

    private static ObjectPool<StateChangeCommand> pool = PoolManager.register(new ObjectPool<StateChangeCommand>(2,
        new PoolFactory<StateChangeCommand>() {
            @Override
            public StateChangeCommand create() {
                return new StateChangeCommand();
            }
        }));

    private StateChangeCommand() {
        super(false);
    }
}
