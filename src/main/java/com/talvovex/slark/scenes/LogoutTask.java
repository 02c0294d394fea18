/*
 * Task run on the menu scene's taskRunner that signs out of game services and then runs the owner
 * listener's runnable, so the game-services panel slides after sign-out.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.slark.common.Game;

class LogoutTask extends ExecutorTask {

	final LogoutConfirmListener listener;

	LogoutTask(LogoutConfirmListener listener, TaskExecutor executor) {
		super(executor);
		this.listener = listener;
	}

	@Override
	protected void execute() {
		Game.sessionApi.getGameServicesHelper().signOut();
		listener.owner.runnable.run();
	}

}
