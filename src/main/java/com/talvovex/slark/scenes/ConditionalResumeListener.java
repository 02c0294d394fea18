/*
 * Closes the scene given at construction whenever accept receives true; on false the scene stays
 * open, and the source argument is not used.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

@SuppressWarnings("rawtypes")
class ConditionalResumeListener implements Listener2<Boolean> {
	final RobPlayersScene scene;
	
	ConditionalResumeListener(RobPlayersScene scene) {
		this.scene = scene;
	}
	
	@Override
	public void accept(Object source, Boolean isHile) {
		if (isHile) {
			scene.close();
		}
	}

}
