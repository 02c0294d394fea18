/*
 * Receives the hero id picked in the selector, marks the owner's data dirty and passes the id to
 * assignHero with the slot index.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class HeroPickCallback implements Listener2<String> {
	final HeroPickListener listener;
	
	HeroPickCallback(HeroPickListener listener) {
		this.listener = listener;
	}

	@Override
	public void accept(Object source, String ret) {
		listener.owner.userData.isDirty = true;
		listener.owner.assignHero(ret, listener.index);
	}
}
