package com.talvovex.slark.scenes;

import com.talvovex.slark.uinew.TimerLabel;

/**
 * Runs when a countdown ends. It re-checks the boss place and passes the finished label so a new
 * countdown can replace it.
 */
class BossTimerRunnable implements Runnable {
	
	final BossTimerCallback callback;
	final TimerLabel label;

	BossTimerRunnable(BossTimerCallback callback, TimerLabel label) {
		this.callback = callback;
		this.label = label;
	}

	@Override
	public void run() {
		BossTimerCallback callback2 = callback;
		callback2.outer.checkBossAvailability(callback2.group, callback2.node, callback2.place,
				callback2.level, label);
	}
}
