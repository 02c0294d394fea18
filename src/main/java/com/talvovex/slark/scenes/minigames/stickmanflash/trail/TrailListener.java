package com.talvovex.slark.scenes.minigames.stickmanflash.trail;

/**
 * A fighter that takes damage back from the hero, e.g. through the hero's counter passive.
 */
public interface TrailListener {
	void onTrailTick(float damage);
}
