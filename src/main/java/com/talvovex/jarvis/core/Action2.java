package com.talvovex.jarvis.core;

import java.util.LinkedList;

public abstract class Action2 {
	protected float remainingTime;
	
	private LinkedList<Action2> followUps;
	private boolean started;
	
	/**
	 * Counts down the delay and clamps it at zero, returning true once it has elapsed. E.g. 0.5
	 * with deltas of 0.3 finishes on the second call.
	 */
	private boolean tick(float delta) {
		if (remainingTime <= 0) {
			return true;
		}
		remainingTime -= delta;
		if (remainingTime < 0) remainingTime = 0;
		return remainingTime == 0;
	}
	
	public void then(Action2 followUp) {
		if (followUps == null) {
			followUps = new LinkedList<Action2>();
		}
		followUps.add(followUp);
	}

	public Action2() {
		this(0);
	}

	public Action2(float remainingTime) {
		this.remainingTime = remainingTime;
		started = false;
		followUps = null;
	}

	boolean update(float delta) {
		if (tick(delta)) {
			
			// Try to start this action if it was not started
			if (!started) {
				// tryStart is retried on every update until it returns true.
				started = tryStart();
			}
			
			// If this action is started successfully
			if (started) {
				boolean hasFollowUp = followUps != null && followUps.size() > 0;
				if (hasFollowUp) {
					// Follow-ups run in order, each with the same delta. The first unfinished one
					// holds the rest until a later frame.
					while (followUps.size() > 0 && followUps.getFirst().update(delta)) {
						followUps.removeFirst();
					}
					return followUps.size() == 0; // done when all followUps has been remove
				} else {
					// done when there is no follow up
					return true;
				}
			}
		}

		return false;
	}

	protected abstract boolean tryStart();
}
