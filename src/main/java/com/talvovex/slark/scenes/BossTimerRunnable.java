/*
 * Runs when a boss place's countdown label finishes, asking the scene to check that place again
 * and handing over the finished label so it can be replaced.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.uinew.TimerLabel;

class BossTimerRunnable implements Runnable {
	
	final BossTimerCallback callback;
	final TimerLabel label;

	BossTimerRunnable(BossTimerCallback callback, TimerLabel label) {
		this.callback = callback;
		this.label = label;
	}

	@Override
	public void run() {
		callback.outer.checkBossAvailability(callback.group, callback.node, callback.place,
				callback.level, label);
	}
}
