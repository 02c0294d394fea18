/*
 * Base for the pooled commands. It has a persistent flag fixed by each subclass, a delay that
 * setDelay sets and reset() sets back to zero, and an empty execute().
 */
package com.talvovex.slark.entitycommands;

import com.talvovex.jarvis.pool.PoolObject;

public class EntityCommand extends PoolObject {
    public final boolean persistent;
    public float delay;

    public EntityCommand(boolean persistent) {
        this.persistent = persistent;
        this.delay = 0;
    }

    @Override
    protected void reset() {
        delay = 0;
    }

    /**
     * Returns this, so the call can follow a factory call in one expression.
     */
    public EntityCommand setDelay(float delay) {
        this.delay = delay;
        return this;
    }

    public void execute() {
    }
}
