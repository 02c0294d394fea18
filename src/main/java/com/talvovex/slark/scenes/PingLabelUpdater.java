/*
 * Scheduled on the scene's TaskExecutor by PingListener, it sets the server row label to the
 * server name plus the measured round-trip milliseconds when that executor runs it.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;

class PingLabelUpdater extends ExecutorTask {

	final PingListener listener;
	final long elapsed;

	PingLabelUpdater(PingListener listener, TaskExecutor executor, long elapsed) {
		super(executor);
		this.listener = listener;
		this.elapsed = elapsed;
	}

	@Override
	protected void execute() {
		listener.task.label.setText(Game.tModel.text_then_ping_tmp(listener.task.info.name, elapsed));
	}

}
