package com.talvovex.slark.scenes;

/**
 * Clears the hero from the clicked house once the player confirms.
 */
class UpdateHouseRunnable implements Runnable {

	final HouseClickListener listener;

	UpdateHouseRunnable(HouseClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The group passed here has its touch re-enabled by updateHouse when the request finishes.
		listener.scene.updateHouse(listener.house.id, listener.group);
	}
}
