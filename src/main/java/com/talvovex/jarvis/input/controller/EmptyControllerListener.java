/*
 * A do-nothing ControllerInputListener whose event methods all return false (not handled) and
 * whose connect and disconnect callbacks are empty, so a subclass can override only the callbacks
 * it needs.
 */
package com.talvovex.jarvis.input.controller;

import com.badlogic.gdx.controllers.Controller;

import mapping.DefaultControllerMapping;

public class EmptyControllerListener implements ControllerInputListener {
	@Override
	public boolean onButtonDown(Controller controller,
			DefaultControllerMapping mapping, int buttonCode) {
		return false;
	}

	@Override
	public boolean onButtonUp(Controller controller,
			DefaultControllerMapping mapping, int buttonCode) {
		return false;
	}

	@Override
	public boolean onAxisMoved(Controller controller,
			DefaultControllerMapping mapping, int axisCode, float value) {
		return false;
	}

	@Override
	public void connected(Controller controller) {

	}

	@Override
	public void disconnected(Controller controller) {

	}
}
