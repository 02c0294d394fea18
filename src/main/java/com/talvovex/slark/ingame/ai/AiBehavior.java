/*
 * Per-frame hook; callers pass the elapsed time as dt.
 */
package com.talvovex.slark.ingame.ai;

public interface AiBehavior {
    void update(float dt);
}
