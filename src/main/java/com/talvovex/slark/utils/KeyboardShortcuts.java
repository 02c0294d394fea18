/*
 * Maps keyboard keys to battle actions when sessionApi reports a physical keyboard or the platform
 * is Desktop. bindKeyboardShortcuts builds one input processor that moves the player, casts hero
 * skills or clicks skill buttons, and adds it to the scene; unbindKeyboardShortcuts removes it
 * again. The processor lives in a single static field, so each bind replaces the previous
 * reference, and every bind needs its matching unbind before another scene is bound.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.ingame.PlayerController;
import com.talvovex.slark.uinew.SkillButton;

public class KeyboardShortcuts {

    /**
     * Holds only the most recently bound processor; unbind removes that one and then clears the
     * field.
     */
    private static InputProcessor savedInputProcessor;

    public static void bindKeyboardShortcuts(Scene scene,
            final PlayerController ctrl, final SkillButton[] buttons) {
        if (!isKeyboardSupported()) return;
        // Both handlers return false, so no key is consumed and other processors on the scene
        // still receive it.
        savedInputProcessor = new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                // Releasing a direction key stops the player only when the opposite direction key
                // is not still held, so releasing A while D is down does not stop movement. Only
                // the libGDX key codes are checked here, not the sessionApi codes that keyDown
                // also accepts.
                if ((keycode == Keys.A && !Gdx.input
                        .isKeyPressed(Keys.D))
                        || (keycode == Keys.DPAD_LEFT && !Gdx.input
                                .isKeyPressed(Keys.DPAD_RIGHT))
                        || (keycode == Keys.D && !Gdx.input
                                .isKeyPressed(Keys.A))
                        || (keycode == Keys.DPAD_RIGHT && !Gdx.input
                                .isKeyPressed(Keys.DPAD_LEFT)))
                    ctrl.stopMoving();
                return false;
            };

            @Override
            public boolean keyDown(int keycode) {
                // Back
                if (keycode == Keys.A || keycode == Keys.DPAD_LEFT
                        || keycode == Game.sessionApi.KEYCODE_A()
                        || keycode == Game.sessionApi.KEYCODE_LEFT()) {
                    // Both directions accept the libGDX codes as well as the platform codes
                    // reported by sessionApi.
                    ctrl.moveBack();
                }
                // Front
                else if (keycode == Keys.D || keycode == Keys.DPAD_RIGHT
                        || keycode == Game.sessionApi.KEYCODE_D()
                        || keycode == Game.sessionApi.KEYCODE_RIGHT()) {
                    ctrl.moveForward();

                }
                // Do 1st skill
                else if (keycode == Keys.J || keycode == Keys.Z) {
                    ctrl.castHeroSkill(0);
                }
                // Do 2nd skill
                else if (keycode == Keys.H || keycode == Keys.X) {
                    ctrl.castHeroSkill(1);
                }
                // Do 4th skill
                else if (keycode == Keys.Y || keycode == Keys.V) {
                    ctrl.castHeroSkill(3);
                }
                // Do 3rd skill
                else if (keycode == Keys.U || keycode == Keys.C) {
                    ctrl.castHeroSkill(2);
                }
                else if (keycode == Keys.NUM_1) {
                    // Number keys 1, 2 and 3 fire the buttons at indexes 0, 2 and 4; Q, W and E
                    // fire those at 1, 3 and 5. Each press casts the button's first listener to
                    // ClickListener and calls clicked with a null event.
                    try {
                        ((ClickListener) buttons[0].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                }
                else if (keycode == Keys.NUM_2) {
                    try {

                        ((ClickListener) buttons[2].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                } else if (keycode == Keys.NUM_3) {
                    try {
                        ((ClickListener) buttons[4].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                } else if (keycode == Keys.Q) {
                    try {
                        ((ClickListener) buttons[1].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                } else if (keycode == Keys.W) {
                    try {
                        ((ClickListener) buttons[3].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                } else if (keycode == Keys.E) {
                    try {
                        ((ClickListener) buttons[5].getListeners().get(0))
                                .clicked(null, 0, 0);
                    } catch (NullPointerException e) {
                        // no button or listener in that slot: the key is ignored
                    }
                }
                return false;
            }
        };
        scene.addInputProcessor(savedInputProcessor);

    }

    /**
     * Returns true when sessionApi reports a physical keyboard or the platform is Desktop.
     */
    public static boolean isKeyboardSupported() {
        return Game.sessionApi.hasPhysicKeyboard()
                || (Game.sessionApi.isOnChromeBook() && Game.sessionApi.hasPhysicKeyboard())
                || Game.sessionApi.platform == RunConfig.Platform.Desktop;
    }

    /**
     * Removes the processor saved by the last bind and leaves the field null until the next bind.
     */
    public static void unbindKeyboardShortcuts(Scene scene) {
        scene.removeInputProcessor(savedInputProcessor);
        savedInputProcessor = null;
    }

}
