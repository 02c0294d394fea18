/*
 * Binds gamepad and keyboard input to a scene and routes each press to a player controller, a
 * falling-block minigame, a focus navigator or a plain action. Each bind method does nothing
 * unless isControllerEnabled holds; otherwise it hands a controller listener and a keyboard
 * InputAdapter to registerProcessors. The controller listener goes to Game.inputController on
 * every call. The keyboard processor is added to a scene only once, tracked in the static
 * boundProcessors map, until unbindControls removes both. Handlers return true when they consume
 * an event and false to let it pass on.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Vector2;
import com.talvovex.jarvis.input.controller.ControllerInputListener;
import com.talvovex.jarvis.input.controller.EmptyControllerListener;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.RunConfig.Platform;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.scenes.minigames.tetris.TetrisScene;
import mapping.DefaultControllerMapping;

import java.util.HashMap;

/**
 * A helper to bind controls (joystick/keyboard) to scenes
 */
public class InputBindings {

    /**
     * Fraction of full deflection a stick or axis d-pad must reach before a navigation move fires.
     * A value of 0.9, for example, only resets scrolling.
     */
    private static final float STICK_THRESHOLD = 0.95f;
    /**
     * Axis values within plus or minus 0.25 count as centred in the game bindings: -0.3 moves
     * back, while 0.2 stops.
     */
    private static final float DEAD_ZONE = 0.25f;
    /**
     * Trigger value that fires the first equipment in the game bindings.
     */
    private static final float TRIGGER_THRESHOLD = 0.5f;
    /**
     * Maps each scene to the keyboard processor added to it. This stops a second bind on the same
     * scene from stacking another keyboard processor, and tells unbindControls which one to
     * remove. Being static, it lives for the whole process.
     */
    private static HashMap<Scene, InputProcessor> boundProcessors = new HashMap<Scene, InputProcessor>();

    /**
     * Maps the gamepad and the keys to hero skills, equipment slots and walking for one
     * PlayerController. Skill indices are A or center for 0, X for 1, B for 2 and Y for 3. The
     * shoulder buttons use equipment slots 4 and 5, and L2 uses the first equipment.
     */
    public static void bindGameControls(final Scene scene, final PlayerController c) {
        if (!isControllerEnabled()) {
            return;
        }

        registerProcessors(scene, new EmptyControllerListener() {
            // Trigger latch owned by this listener instance. It is false after a pull fires and
            // stays false until the trigger comes back to zero or below.
            private boolean canRepeat = true;

            @Override
            public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {

                if (buttonCode == mapping.buttonA || buttonCode == mapping.dpadCenter) {
                    c.castHeroSkill(0);
                } else if (buttonCode == mapping.buttonX) {
                    c.castHeroSkill(1);
                } else if (buttonCode == mapping.buttonY) {
                    c.castHeroSkill(3);
                } else if (buttonCode == mapping.buttonB) {
                    c.castHeroSkill(2);
                } else if (buttonCode == mapping.buttonL) {
                    c.useEquipment(4);
                } else if (buttonCode == mapping.buttonR) {
                    c.useEquipment(5);
                } else if (buttonCode == mapping.buttonL2) {
                    c.useFirstEquipment();
                } else if (buttonCode == mapping.dpadRight) {
                    // Checking the current direction first keeps a repeated press from restarting
                    // a move that is already running.
                    if (!c.isMovingForward()) {
                        c.moveForward();
                    }
                } else if (buttonCode == mapping.dpadLeft) {
                    if (!c.isMovingBack()) {
                        c.moveBack();
                    }
                } else if (buttonCode == mapping.buttonStart) {
                    Game.sceneManager.handleBack();

                } else {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onButtonUp(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                // Releasing either d-pad direction stops movement, even if the other direction is
                // still held.
                if (buttonCode == mapping.dpadRight || buttonCode == mapping.dpadLeft) {
                    c.stopMoving();
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onAxisMoved(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode, float value) {
                // For example, -0.6 calls moveBack, 0.6 calls moveForward, and 0.1 calls
                // stopMoving unless the player is already idle. The guards avoid issuing the same
                // state again on every small axis change.
                if (buttonCode == mapping.axisDpadX || buttonCode == mapping.axisLeftX) {
                    if (value < -DEAD_ZONE) {
                        if (!c.isMovingBack())
                            c.moveBack();
                    } else if (value > DEAD_ZONE) {
                        if (!c.isMovingForward())
                            c.moveForward();
                    } else {
                        if (!c.isIdle())
                            c.stopMoving();
                    }

                } else  if (buttonCode == mapping.axisTrigger) {

                    // Fire once per pull; re-arm when the trigger is released
                    if (canRepeat && value >= TRIGGER_THRESHOLD) {
                        // With TRIGGER_THRESHOLD at 0.5, a pull to 0.7 fires here. Values between
                        // 0 and 0.5 neither fire nor re-arm the latch.
                        canRepeat = false;
                        c.useFirstEquipment();
                    } else if (value <= 0) {
                        canRepeat = true;
                    }
                    // Trigger events are returned unconsumed, even when they fire.
                    return false;

                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void connected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_connected(controller.getName()));
            }

            @Override
            public void disconnected(Controller controller) {
                // A disconnect also pauses the scene manager before the toast. The other bindings
                // only show the toast.
                Game.sceneManager.pause();
                Toast2.showToast(Game.tModel.controller_disconnected(controller.getName()));
            }

        }, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Number keys mirror the gamepad layout. 4 or center cast skill 0, 5 casts skill
                // 1, 1 or up cast skill 3, and 2 or down cast skill 2. 3 and 6 use equipment slots
                // 4 and 5, and 9 uses the first equipment.
                if (keycode == Input.Keys.NUM_4 ||
                    keycode == Input.Keys.DPAD_CENTER) {
                    c.castHeroSkill(0);
                } else if (keycode == Input.Keys.NUM_5) {
                    c.castHeroSkill(1);
                } else if (keycode == Input.Keys.NUM_1 ||
                        keycode == Input.Keys.DPAD_UP) {
                    c.castHeroSkill(3);
                } else if (keycode == Input.Keys.NUM_2 ||
                        keycode == Input.Keys.DPAD_DOWN) {
                    c.castHeroSkill(2);
                } else if (keycode == Input.Keys.NUM_3) {
                    c.useEquipment(4);
                } else if (keycode == Input.Keys.NUM_6) {
                    c.useEquipment(5);
                } else if (keycode == Input.Keys.NUM_9) {
                    c.useFirstEquipment();
                } else if (keycode == Input.Keys.RIGHT) {
                    // Holding an arrow key disables Game.inputController; keyUp re-enables it.
                    Game.inputController.setDisabled(true);
                    if (!c.isMovingForward()) {
                        c.moveForward();
                    }
                } else if (keycode == Input.Keys.LEFT) {
                    Game.inputController.setDisabled(true);
                    if (!c.isMovingBack()) {
                        c.moveBack();
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                // Input is re-enabled on every key release, before the keycode is checked.
                // Releasing any key, not only the arrow, ends the disable set in keyDown.
                Game.inputController.setDisabled(false);
                if (keycode == Input.Keys.LEFT) {
                    c.stopMoving();
                } else if (keycode == Input.Keys.RIGHT) {
                    c.stopMoving();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Runs the action on A, center, NUM_4 or SPACE. B and Start go through
     * sceneManager.handleBack, which has no keyboard mapping here. Button releases and axis moves
     * are never consumed.
     */
    public static void bindBackControls(final Scene scene, final Runnable action) {
        if (!isControllerEnabled()) {
            return;
        }

        registerProcessors(scene, new EmptyControllerListener() {
            @Override
            public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                if (buttonCode == mapping.buttonA || buttonCode == mapping.dpadCenter) {
                    action.run();
                } else if (buttonCode == mapping.buttonB || buttonCode == mapping.buttonStart) {
                    Game.sceneManager.handleBack();
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onButtonUp(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                return false;
            }

            @Override
            public boolean onAxisMoved(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode, float value) {
                return false;
            }

            @Override
            public void connected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_connected(controller.getName()));
            }

            @Override
            public void disconnected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_disconnected(controller.getName()));
            }

        }, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.NUM_4 || keycode == Input.Keys.DPAD_CENTER
                    || keycode == Input.Keys.SPACE) {
                    action.run();
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }
        });
    }

    /**
     * Controls for the falling-block scene held in motorsScene. The d-pad moves and fast-falls, A
     * or up rotates right, Y rotates left, X or center hard-drops, and B or Start goes back. A
     * held down button fast-falls until it is released.
     */
    public static void bindTetrisControls(final Scene scene, final TetrisScene motorsScene) {
        if (!isControllerEnabled()) {
            return;
        }

        registerProcessors(scene, new EmptyControllerListener() {
            @Override
            public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {

                if (buttonCode == mapping.buttonX || buttonCode == mapping.dpadCenter) {
                    motorsScene.hardDrop();
                } else if (buttonCode == mapping.dpadRight) {
                    motorsScene.moveRight();
                } else if (buttonCode == mapping.dpadLeft) {
                    motorsScene.moveLeft();
                } else if (buttonCode == mapping.dpadDown) {
                    motorsScene.startFastFall();
                } else if (buttonCode == mapping.dpadUp || buttonCode == mapping.buttonA) {
                    motorsScene.rotateRight();
                } else if (buttonCode == mapping.buttonY) {
                    motorsScene.rotateLeft();
                } else if (buttonCode == mapping.buttonB || buttonCode == mapping.buttonStart) {
                    Game.sceneManager.handleBack();

                } else {
                    return false;
                }

                return true;
            }

            @Override
            public boolean onButtonUp(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                if (buttonCode == mapping.dpadDown) {
                    motorsScene.stopFastFall();
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onAxisMoved(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode, float value) {
                // The axis d-pad acts only at full deflection. A value of 1 starts a right hold,
                // -1 starts a left hold, and anything in between releases the controls. The event
                // is consumed in every case.
                if (buttonCode == mapping.axisDpadX) {
                    if (value >= 1) {
                        motorsScene.startRightHold();
                    } else if (value <= -1) {
                        motorsScene.startLeftHold();
                    } else {
                        motorsScene.releaseControls();
                    }
                    return true;
                } else if (buttonCode == mapping.axisDpadY) {
                    if (value >= 1) {
                        motorsScene.accelerateFall();
                    } else if (value <= -1) {
                        motorsScene.rotateRight();
                    }
                    return true;
                } else if (buttonCode == mapping.axisLeftY || buttonCode == mapping.axisLeftX) {
                    // Reads both stick axes, whichever one moved, and negates Y so that up is
                    // positive. For example, raw x 0.6 and y -0.7 give (0.6, 0.7), whose length of
                    // about 0.92 is above 0.8, so it is handled as a swipe.
                    Vector2 p = new Vector2(
                            controller.getAxis(mapping.axisLeftX),
                            -controller.getAxis(mapping.axisLeftY));

                    if (Vector2.dst(0, 0, p.x, p.y) > .8f) {
                        motorsScene.handleSwipe(p);
                    } else {
                        // Inside the swipe radius, the controls are released only when the axis
                        // that just moved is under 0.5. Stick events fall through and are never
                        // consumed.
                        if (Math.abs(value) < 0.5f) {
                            motorsScene.releaseControls();
                        }
                    }
                }

                return false;
            }

            @Override
            public void connected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_connected(controller.getName()));
            }

            @Override
            public void disconnected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_disconnected(controller.getName()));
            }

        }, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Keys: 4, up or space rotate right; 1 or right move right; 2 or left move left;
                // 5, center or enter hard-drop; 3 or down fast-fall until keyUp.
                if (keycode == Keys.NUM_4 || keycode == Keys.UP
                        || keycode == Keys.SPACE) {
                    motorsScene.rotateRight();
                } else if (keycode == Keys.NUM_1 || keycode == Keys.RIGHT
                        || keycode == Keys.DPAD_RIGHT) {
                    motorsScene.moveRight();
                } else if (keycode == Keys.NUM_2 || keycode == Keys.LEFT
                        || keycode == Keys.DPAD_LEFT) {
                    motorsScene.moveLeft();
                } else if (keycode == Keys.NUM_5 || keycode == Keys.DPAD_CENTER
                        || keycode == Keys.ENTER) {
                    motorsScene.hardDrop();
                } else if (keycode == Keys.NUM_3 || keycode == Keys.DOWN
                        || keycode == Keys.DPAD_DOWN) {
                    motorsScene.startFastFall();
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Keys.NUM_3 || keycode == Keys.DOWN
                        || keycode == Keys.DPAD_DOWN) {
                    motorsScene.stopFastFall();
                } else {
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * The controller listener is registered on every call. The keyboard processor is added only
     * when the scene has none recorded, so a later bind on the same scene keeps the first keyboard
     * processor until unbindControls runs.
     */
    private static void registerProcessors(Scene scene,
            ControllerInputListener controllerProcessor, InputProcessor keyboardProcessor) {
        Game.inputController.registerSceneListener(scene, controllerProcessor);

        if (!boundProcessors.containsKey(scene)) {
            scene.addInputProcessor(keyboardProcessor);
            boundProcessors.put(scene, keyboardProcessor);
        }
    }

    /**
     * The d-pad or stick moves focus, and A or center shows the highlight. B first tries to focus
     * a scroll pane and goes back only when that returns false. Start always goes back.
     */
    public static void bindNavigationControls(Scene scene, final FocusNavigator navigator) {
        if (!isControllerEnabled()) {
            return;
        }

        registerProcessors(scene, new EmptyControllerListener() {

            @Override
            public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                if (buttonCode == mapping.dpadUp) {
                    navigator.moveUp();
                } else if (buttonCode == mapping.dpadDown) {
                    navigator.moveDown();
                } else if (buttonCode == mapping.dpadLeft) {
                    navigator.moveLeft();
                } else if (buttonCode == mapping.dpadRight) {
                    navigator.moveRight();
                } else if (buttonCode == mapping.buttonA || buttonCode == mapping.dpadCenter) {
                    navigator.showHighlight();
                } else if (buttonCode == mapping.buttonB) {
                    if (!navigator.focusScrollPane()) {
                        Game.sceneManager.handleBack();
                    }
                } else if (buttonCode == mapping.buttonStart) {
                    Game.sceneManager.handleBack();
                } else {
                    // Y focuses the first item but still returns false, so the press stays
                    // unconsumed.
                    if (buttonCode == mapping.buttonY) {
                        navigator.focusItem(0);
                    }
                    return false;
                }

                return true;
            }

            @Override
            public boolean onButtonUp(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                // Every button release resets scrolling and is left unconsumed.
                navigator.resetScroll();
                return false;
            }

            @Override
            public boolean onAxisMoved(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode, float value) {
                if (buttonCode == mapping.axisDpadX || buttonCode == mapping.axisLeftX) {
                    // With STICK_THRESHOLD at 0.95, a value of 0.97 moves right, -0.97 moves left,
                    // and 0.5 resets scrolling instead of moving.
                    if (value >= STICK_THRESHOLD) {
                        navigator.moveRight();
                    } else if (value <= -STICK_THRESHOLD) {
                        navigator.moveLeft();
                    } else {
                        navigator.resetScroll();
                    }
                } else if (buttonCode == mapping.axisDpadY || buttonCode == mapping.axisLeftY) {
                    if (value >= STICK_THRESHOLD) {
                        navigator.moveDown();
                    } else if (value <= -STICK_THRESHOLD) {
                        navigator.moveUp();
                    } else {
                        navigator.resetScroll();
                    }
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public void connected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_connected(controller.getName()));
            }

            @Override
            public void disconnected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_disconnected(controller.getName()));
            }

        }, new InputAdapter() {

            // On desktop, SPACE, Z and C also act as center, back and first item. On other
            // platforms only DPAD_CENTER, NUM_0 and NUM_8 do.
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Keys.DPAD_UP) {
                    navigator.moveUp();
                } else if (keycode == Keys.DPAD_DOWN) {
                    navigator.moveDown();
                } else if (keycode == Keys.DPAD_LEFT) {
                    navigator.moveLeft();
                } else if (keycode == Keys.DPAD_RIGHT) {
                    navigator.moveRight();
                } else if (keycode == Keys.DPAD_CENTER ||
                        (Game.sessionApi.platform == Platform.Desktop &&
                        keycode == Keys.SPACE)) {
                    navigator.showHighlight();
                } else if (keycode == Keys.NUM_0 ||
                        (Game.sessionApi.platform == Platform.Desktop &&
                        keycode == Keys.Z)) {
                    if (!navigator.focusScrollPane()) {
                        Game.sceneManager.handleBack();
                    }
                } else if (keycode == Keys.NUM_8 ||
                        (Game.sessionApi.platform == Platform.Desktop &&
                        keycode == Keys.C)) {
                    navigator.focusItem(0);
                } else {
                    return false;
                }

                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                // Every key release resets scrolling and is left unconsumed, just like the gamepad
                // button release.
                navigator.resetScroll();
                return false;
            }

        });
    }

    /**
     * Only A or center, plus SPACE on desktop, run the action. Button release and axis callbacks
     * keep EmptyControllerListener's behaviour.
     */
    public static void bindConfirmControls(Scene scene, final Runnable action) {
        if (!isControllerEnabled()) {
            return;
        }

        registerProcessors(scene, new EmptyControllerListener() {
            @Override
            public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping,
                    int buttonCode) {
                if (buttonCode == mapping.buttonA || buttonCode == mapping.dpadCenter) {
                    action.run();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void connected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_connected(controller.getName()));
            }

            @Override
            public void disconnected(Controller controller) {
                Toast2.showToast(Game.tModel.controller_disconnected(controller.getName()));
            }
        }, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Keys.DPAD_CENTER
                        || (Game.sessionApi.platform == Platform.Desktop &&
                                keycode == Keys.SPACE)) {
                    action.run();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * A confirm press calls the scene's own handleBack. bindConfirmControls repeats the enabled
     * check.
     */
    public static void bindRestartControls(final Scene scene) {
        if (!isControllerEnabled()) {
            return;
        }

        bindConfirmControls(scene, new Runnable() {
            @Override
            public void run() {
                scene.handleBack();
            }
        });
    }

    /**
     * GameConfig.forceControllerInput or a restricted session enables controls with no controller attached. Otherwise
     * at least one connected controller is needed, and it must not be force-disabled by config.
     * The bind methods use this to gate keyboard processors too.
     */
    public static boolean isControllerEnabled() {
        try {
            return GameConfig.forceControllerInput
                    || GameCommonUtil.isSessionRestricted()
                    || (Controllers.getControllers().size > 0
                            && !Game.config.forceControllerDisabled);
        } catch (Exception e) {
            // Any exception from the controller query ends the process with status 0. The return
            // below exists only because the method must return a value.
            System.exit(0);
            return false;
        }
    }

    /**
     * Counts connected controllers only, ignoring the force and disable settings that
     * isControllerEnabled weighs. It exits the same way on an exception.
     */
    public static boolean hasControllers() {
        try {
            return Controllers.getControllers().size > 0;
        } catch (Exception e) {
            System.exit(0);
            return false;
        }
    }

    /**
     * For a scene with no recorded keyboard processor, only the listener is unregistered. Clearing
     * the map entry lets a later bind add a fresh keyboard processor.
     */
    public static void unbindControls(Scene scene) {
        Game.inputController.unregisterSceneListener(scene);

        InputProcessor p = boundProcessors.remove(scene);

        if (p != null) {
            scene.removeInputProcessor(p);
        }
    }

}
