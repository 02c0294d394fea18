/*
 * Runs Action2 items in FIFO order from a per-frame update. Each call updates the head, and while
 * the head reports done it is removed and the next item is updated in the same call with the same
 * delta, so several finished actions can clear in one frame.
 */
package com.talvovex.jarvis.core;

import com.badlogic.gdx.utils.Disposable;

import java.util.LinkedList;

public class ActionQueue implements Disposable {
	
	private LinkedList<Action2> actions;
	
	public ActionQueue() {
		actions = new LinkedList<Action2>();
	}

    public void add(final Action2 code) {
    	if (actions != null) {
	        // Adds may come from other threads, so they lock the same list as update; after
	        // dispose they are silently dropped.
	        synchronized (actions) {
	            actions.add(code);
	        }
    	}
    }
    
    /**
     * This method must be called every frame.
     */
	public void update(float delta) {
		if (actions == null) {
			throw new RuntimeException(
				"Chain executor is disposed, can not update");
		}

		synchronized (actions) {
			Action2 action;
			boolean done = false;
			do {
				action = null;
				if (actions.size() > 0) {
					action = actions.getFirst();
				} else {
					done = false;
				}
				if (action != null) {
					done = action.update(delta);
					if (done) {
						actions.removeFirst();
					}
				}
			} while (done); // no blocking
		}
	}
	
	public void dispose() {
		if (actions != null) {
			synchronized (actions) {
				actions.size();
				actions = null;
			}
		}
	}
	
}
