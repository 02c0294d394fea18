package com.talvovex.warcry;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.StoryScene2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Test helper: starts the desktop game (under Xvfb), opens a scene once the start has loaded the
 * data and shown its first screen, and runs a check on the render thread. The scenes keep their rules in private members,
 * which the checks reach by reflection.
 */
public final class DesktopGame {

    public static <S extends Scene> void play(final Supplier<S> opener, final Consumer<S> check) {
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final Object[] scene = new Object[1];
        final Throwable[] failure = new Throwable[1];
        final int[] frames = new int[2];
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            @SuppressWarnings("unchecked")
            public void render() {
                super.render();
                if (++frames[0] > 6000) {
                    Gdx.app.exit();
                } else if (scene[0] == null) {
                    Scene current = Game.sceneManager.getCurrentScene();
                    // The start has finished once its story or the menu shows.
                    if (current instanceof StoryScene2 || current instanceof MainMenuScene) {
                        scene[0] = opener.get();
                        Game.sceneManager.gotoScene((S) scene[0]);
                    }
                } else if (Game.sceneManager.getCurrentScene() == scene[0] && ++frames[1] == 10) {
                    try {
                        check.accept((S) scene[0]);
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                    Gdx.app.exit();
                }
            }
        }, config);
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        assertTrue("the scene did not open", frames[1] >= 10);
    }

    public static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
