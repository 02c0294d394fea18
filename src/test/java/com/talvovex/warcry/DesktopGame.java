/*
 * Starts the real desktop game in a 640x360 LWJGL3 window and drives it from a WarCryGame subclass
 * whose render() watches Game.sceneManager after each frame. Once the start shows StoryScene2 or
 * MainMenuScene it opens the requested scene, then hands each later scene that is not a
 * LoadingScene to the next check after it has been current for ten frames. Anything a check throws
 * is kept and rethrown after the window closes. The call, get and set helpers reach private
 * members by walking the class chain, and newPlayer and newPlayerWithUi fill the same globals
 * without a window.
 */
package com.talvovex.warcry;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.common.SpineResourceManager;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.StoryScene2;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DynamicDataLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Test helper: starts the desktop game (under Xvfb), opens a scene once the start has shown its
 * first screen, and runs a check on the render thread. The scenes keep their rules in private
 * members, which the checks reach by reflection.
 */
public final class DesktopGame {

    /**
     * The cast lets a check typed to one scene class run through the Consumer<Scene> path; a scene
     * of another class makes the check throw ClassCastException, which play records and rethrows
     * like any other failure.
     */
    @SuppressWarnings("unchecked")
    public static <S extends Scene> void play(Supplier<S> opener, Consumer<S> check) {
        play(opener, (Consumer<Scene>) check, null);
    }

    /**
     * Opens the scene, runs the first step once it shows and, where the step goes on to another
     * scene, the second step once that one shows.
     */
    public static void play(final Supplier<? extends Scene> opener, final Consumer<Scene> first,
            final Consumer<Scene> second) {
        // The RunConfig reads this when it is built, so it must be set before the game is
        // constructed; WarCryDesktopTest checks that http_api_prefix then starts with it.
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        // With second null, remove(null) drops it and only one step is left; the size of the list
        // is the number of scene changes play waits for.
        final List<Consumer<Scene>> steps = new ArrayList<Consumer<Scene>>(Arrays.asList(first, second));
        steps.remove(null);
        final Scene[] shown = new Scene[1];
        final Throwable[] failure = new Throwable[1];
        // frames[0] counts every frame, for the cap below; frames[1] counts frames while a new
        // non-loading scene is current, so a check runs on that scene's tenth frame.
        final int[] frames = new int[2];
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            public void render() {
                super.render();
                Scene current = Game.sceneManager.getCurrentScene();
                // At 6000 frames the window closes whatever the state, and any steps still left
                // fail the assertion after the loop.
                if (++frames[0] > 6000) {
                    Gdx.app.exit();
                } else if (shown[0] == null) {
                    // The start has finished once its story or the menu shows.
                    if (current instanceof StoryScene2 || current instanceof MainMenuScene) {
                        // Remembering the start screen makes the opened scene count as a new one
                        // in the branch below.
                        shown[0] = current;
                        Game.sceneManager.gotoScene(opener.get());
                    }
                } else if (current != shown[0] && !(current instanceof LoadingScene) && ++frames[1] == 10) {
                    frames[1] = 0;
                    shown[0] = current;
                    try {
                        // Each step is taken off the front, so a first step that moves to another
                        // scene leaves the second step for that scene.
                        steps.remove(0).accept(current);
                    } catch (Throwable t) {
                        // Kept for the code after the Lwjgl3Application constructor returns;
                        // clearing the steps makes the check below close the window at once.
                        failure[0] = t;
                        steps.clear();
                    }
                    if (steps.isEmpty()) {
                        Gdx.app.exit();
                    }
                }
            }
        }, config);
        // AssertionError is an Error, so failed assertions reach JUnit as they are; other
        // throwables are wrapped.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        assertTrue("a scene did not open", steps.isEmpty());
    }

    /**
     * Matches on name and parameter count only, from the runtime class upward, so with overloads
     * of equal count the first one returned by getDeclaredMethods is taken. An exception thrown by
     * the method itself comes out as the cause of the RuntimeException, and an unknown name throws
     * IllegalArgumentException.
     */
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

    /**
     * Reads a field, private ones included, through field(), which finds it on the class or any
     * superclass.
     */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a field, private ones included, through field(); an unknown name throws
     * IllegalArgumentException.
     */
    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new player's profile, saved in folder, over the shipped data, as the desktop start loads them (no window). */
    public static void newPlayer(File folder) {
        // Files come first, since the RunConfig, the profile store and the data loader below all
        // go through Gdx.files.
        Gdx.files = new Lwjgl3Files();
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Game.profileStore = new LocalSavingManager<Profile>(Profile.class, new FileHandle(new File(folder, "profile.json")));
        // The profile is read from folder/profile.json, so each test's own folder gives it its own
        // profile.
        Game.profileStore.load();
        Game.profile = Game.profileStore.getData();
        // The resource manager is rebuilt before the index is reloaded, the same order the data
        // loader tests use.
        DynamicDataLoader.rebuildResourceManager();
        DynamicDataLoader.reloadDynamicIndex();
    }

    /** newPlayer, with the game's skin, texts and fonts over inert GL, graphics and audio (no window). */
    public static void newPlayerWithUi(File folder) {
        newPlayer(folder);
        // Natives are loaded before the skin and fonts below are built over the inert GL proxies.
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = inert(GL20.class);
        Gdx.graphics = inert(Graphics.class);
        // Every Audio method returns an inert proxy of its own return type, so sounds and music
        // come back as objects whose calls do nothing.
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] { Audio.class },
                (proxy, method, args) -> inert(method.getReturnType()));
        new WarCryGame(Game.sessionApi);
        // The resource, text, font and skin globals are set here by hand, in this order, ending
        // with init() on the skin factory.
        Game.resources = new SpineResourceManager();
        Game.services = SlarkCommonResources.forLocale("en");
        Game.tModel = TextStrings.create("en");
        FontManager.setLanguage("en");
        Game.uiController = new UiSkinFactory();
        Game.uiController.init();
    }

    /** An interface whose methods do nothing and return zero, false or null. */
    @SuppressWarnings("unchecked")
    public static <T> T inert(Class<T> type) {
        // Only the four primitive return types listed get a zero or false; any other return type
        // gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class)
                return false;
            if (r == float.class)
                return 0f;
            if (r == int.class)
                return 0;
            if (r == long.class)
                return 0L;
            return null;
        });
    }

    /**
     * Searches from the runtime class upward and returns the first match, so a field in a subclass
     * hides a superclass field with the same name.
     */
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
