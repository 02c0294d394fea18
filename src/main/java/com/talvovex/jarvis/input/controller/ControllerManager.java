/*
 * Routes libGDX controller events to ControllerInputListener callbacks, adding a button mapping
 * picked from the controller's name and the running platform. registerListener and
 * registerSceneListener each wrap the listener with createListener and attach the wrapper to
 * Controllers. The wrapper resolves the mapping on every event before forwarding it. Scene
 * listeners are stored by Scene so that one scene holds at most one wrapper, which
 * unregisterSceneListener later detaches. The disabled flag is shared by every wrapper this
 * manager builds: while it is set, button, axis and pov events return false without reaching the
 * listener, but connected and disconnected still pass through.
 */
package com.talvovex.jarvis.input.controller;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;

import com.talvovex.jarvis.scenes.Scene;

import mapping.DefaultControllerMapping;
import mapping.NvidiaControllerMapping;
import mapping.XboxAndroidControllerMapping;
import mapping.XboxDesktopControllerMapping;

import java.util.ArrayList;
import java.util.HashMap;

public class ControllerManager {
	/**
	 * These indices select entries in mappings, so they must match the order in which the
	 * constructor adds them.
	 */
	private static final int DEFAULT_INDEX = 0;

	private static final int XBOX_DESKTOP_INDEX = 1;

	private static final int NVIDIA_INDEX = 2;

	private static final int XBOX_ANDROID_INDEX = 3;

	private ArrayList<DefaultControllerMapping> mappings = new ArrayList<DefaultControllerMapping>();

	private HashMap<Scene, ControllerListener> sceneListeners = new HashMap<Scene, ControllerListener>();

	private boolean disabled = false;

	public ControllerManager() {
		// The add order fixes the indices: 0 default, 1 Xbox desktop, 2 Nvidia, 3 Xbox Android.
		mappings.add(new DefaultControllerMapping());
		mappings.add(new XboxDesktopControllerMapping());
		mappings.add(new NvidiaControllerMapping());
		mappings.add(new XboxAndroidControllerMapping());
	}

	private ControllerListener createListener(
			final ControllerInputListener inputListener) {
		return new ControllerAdapter() {
			@Override
			public boolean axisMoved(Controller controller, int axisCode,
					float value) {
				// The mapping is resolved before the disabled check, so controller.getName() is
				// still called while input is disabled.
				DefaultControllerMapping mapping = resolveMapping(controller);
				return disabled ? false : inputListener.onAxisMoved(
						controller, mapping, axisCode, value);
			}

			@Override
			public boolean buttonDown(Controller controller, int buttonCode) {
				DefaultControllerMapping mapping = resolveMapping(controller);
				return disabled ? false : inputListener.onButtonDown(
						controller, mapping, buttonCode);
			}

			@Override
			public boolean buttonUp(Controller controller, int buttonCode) {
				DefaultControllerMapping mapping = resolveMapping(controller);
				return disabled ? false : inputListener.onButtonUp(controller,
						mapping, buttonCode);
			}

			@Override
			public void connected(Controller controller) {
				inputListener.connected(controller);
			}

			@Override
			public void disconnected(Controller controller) {
				inputListener.disconnected(controller);
			}

			// Pov (d-pad hat) input is reported as axis movement on the mapping's d-pad axes. East
			// gives +1 and west gives -1 on axisDpadX; north gives -1 and south gives +1 on
			// axisDpadY. Center sends 0 on axisDpadX only. Diagonal directions match no branch and
			// return false.
			@Override
			public boolean povMoved(Controller controller, int povCode,
					PovDirection value) {
				DefaultControllerMapping mapping = resolveMapping(controller);
				if (value == PovDirection.east || value == PovDirection.west) {
					return disabled ? false : inputListener.onAxisMoved(
							controller, mapping, mapping.axisDpadX,
							(value == PovDirection.east ? 1 : -1));
				} else if (value == PovDirection.south
						|| value == PovDirection.north) {
					return disabled ? false : inputListener.onAxisMoved(
							controller, mapping, mapping.axisDpadY,
							(value == PovDirection.north ? -1 : 1));
				} else if (value == PovDirection.center) {
					return disabled ? false : inputListener.onAxisMoved(
							controller, mapping, mapping.axisDpadX, 0);
				}
				return false;
			}
		};
	}

	private DefaultControllerMapping resolveMapping(Controller controller) {
		// Lower-casing makes the name match case-insensitive, so "Xbox 360 Controller" matches
		// "xbox". An Xbox-like name on a platform that is neither Desktop nor Android falls
		// through to the default mapping.
		final String name = controller.getName().toLowerCase();
		if (name.contains("x-box") || name.contains("xbox")
				|| name.contains("360") || name.contains("microsoft")) {
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				return mappings.get(XBOX_DESKTOP_INDEX);
			} else if (Gdx.app.getType() == Application.ApplicationType.Android) {
				return mappings.get(XBOX_ANDROID_INDEX);
			}
		} else if (name.contains("nvidia")) {
			return mappings.get(NVIDIA_INDEX);
		}

		return mappings.get(DEFAULT_INDEX);
	}

	public ControllerListener registerListener(
			ControllerInputListener inputListener) {
		ControllerListener controllerListener = createListener(inputListener);
		// If addListener throws NullPointerException, the exception is swallowed and the wrapper
		// is returned without being attached.
		try {
			Controllers.addListener(controllerListener);
		} catch (NullPointerException e) {
			// not initailize yet, odd but don't care
		}
		return controllerListener;
	}

	public void registerSceneListener(Scene scene,
			ControllerInputListener inputListener) {
		// Only the first registration for a scene takes effect, and later calls with another
		// listener are ignored. If addListener throws, nothing is stored, so a later call can try
		// again.
		if (!sceneListeners.containsKey(scene)) {
			try {
				ControllerListener controllerListener = createListener(inputListener);
				Controllers.addListener(controllerListener);
				sceneListeners.put(scene, controllerListener);
			} catch (NullPointerException e) {
				// not initailize yet, odd but don't care
			}
		}
	}

	public Controller getController(int index) {
		// An index at or beyond the number of connected controllers gives null instead of
		// throwing.
		if (Controllers.getControllers().size > index) {
			return Controllers.getControllers().get(index);
		}
		return null;
	}

	public DefaultControllerMapping getDefaultMapping() {
		return mappings.get(DEFAULT_INDEX);
	}

	public void unregisterListener(ControllerListener controllerListener) {
		Controllers.removeListener(controllerListener);
	}

	public boolean unregisterSceneListener(Scene scene) {
		if (sceneListeners.containsKey(scene)) {
			// The wrapper is detached from Controllers before its map entry is dropped, so the
			// return value tells whether the scene had one.
			Controllers.removeListener(sceneListeners.get(scene));
			sceneListeners.remove(scene);
			return true;
		}
		return false;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
