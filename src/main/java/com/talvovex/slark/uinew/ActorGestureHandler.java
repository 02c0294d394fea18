/*
 * Gesture listener built with fixed settings: a 72-unit tap square, a 0.8 s tap-count interval, a
 * 0.7 s long press and a 0.15 s fling limit.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class ActorGestureHandler extends ActorGestureListener {

	public ActorGestureHandler () {
		super(72, 0.8f, 0.7f, 0.15f);
	}

}
