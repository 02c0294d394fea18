package com.talvovex.jarvis.input.controller;

import com.badlogic.gdx.controllers.Controller;

import mapping.DefaultControllerMapping;

/**
 * Used for listener controller event. It have same code with ControllerAdapter.
 * The different is event's source. This class give more information about
 * source, specially about mapping.
 */
public interface ControllerInputListener {
	/**
	 * The mapping is resolved by controller's name
	 */
	boolean onButtonDown(Controller controller,
			DefaultControllerMapping mapping, int buttonCode);

	/**
	 * The mapping is resolved by controller's name
	 */
	boolean onButtonUp(Controller controller, DefaultControllerMapping mapping,
			int buttonCode);

	/**
	 * The mapping is resolved by controller's name
	 */
	boolean onAxisMoved(Controller controller,
			DefaultControllerMapping mapping, int axisCode, float value);

	/**
	 * Called when a controller connects or disconnects. No mapping is passed, and
	 * ControllerManager forwards these even while input is disabled.
	 */
	void connected(Controller controller);

	void disconnected(Controller controller);
}
