/*
 * Handles the sign-out dialog's answer. On yes, it hands a LogoutTask on the scene's taskRunner to
 * runWithLoginCheck; on no, nothing happens.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class LogoutConfirmListener implements Listener2<Boolean> {

	final GameServicesLogoutListener owner;

	LogoutConfirmListener(GameServicesLogoutListener owner) {
		this.owner = owner;
	}

	@Override
	public void accept(Object aSource, Boolean aData) {
		boolean yes = aData.booleanValue();
		if (yes) {
			owner.scene.runWithLoginCheck(owner.services,
					new LogoutTask(this, owner.scene.taskRunner));
		}
	}
}
