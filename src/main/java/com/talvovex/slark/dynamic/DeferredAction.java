/*
 * Holds a name, a deferred flag and a Runnable in final public fields that only the constructor
 * sets.
 */
package com.talvovex.slark.dynamic;

public class DeferredAction {
    public DeferredAction(String name, boolean deferred, Runnable action) {
        this.name = name;
        this.deferred = deferred;
        this.action = action;
    }
    public final String name;
    public final boolean deferred;
    public final Runnable action;
}
