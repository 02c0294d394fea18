/*
 * Drives SceneManager through its stack operations with scenes that append every call the manager
 * makes on them to a shared log, then checks the log's exact order. Pushes, gotos and closes are
 * only requested between renders; each takes effect on the next manager.render(), which also
 * creates and focuses the new top scene and updates only that scene. Keys go through the shared
 * InputProcessorChain, so calling its keyDown shows which scene receives input at that moment.
 * Gdx's static GL and graphics objects are swapped for inert ones before each test and put back
 * afterwards.
 */
package com.talvovex.jarvis.scenes;

import static com.talvovex.warcry.DesktopGame.inert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.SceneInput.InputProcessorChain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene stack: push, goto (replace), close (back) and result scenes, with scenes that record
 * what the manager does to them. No GL device: Gdx.gl, Gdx.graphics and the batch do nothing.
 */
public class SceneManagerTest {

    /**
     * Every TestScene writes "name.event" here; tests clear it before the step they check.
     */
    private final List<String> log = new ArrayList<String>();
    private final InputProcessorChain input = new InputProcessorChain();
    private GL20 savedGl;
    private Graphics savedGraphics;
    private SceneManager manager;
    private TestScene home;

    @Before
    public void setUp() {
        // Loads the libGDX native libraries before any Gdx class that may need them is touched.
        GdxNativesLoader.load();
        // Gdx.gl and Gdx.graphics are static, so the originals are kept here and restored in
        // tearDown, leaving other tests unaffected.
        savedGl = Gdx.gl;
        savedGraphics = Gdx.graphics;
        Gdx.gl = Gdx.gl20 = inert(GL20.class);
        Gdx.graphics = inert(Graphics.class);
        home = new TestScene("home");
        // home is handed in as the starting scene but is not created until the first render, as
        // the first test's null check shows.
        manager = new SceneManager(inert(Batch.class), 60, input, home);
    }

    @After
    public void tearDown() {
        // Dispose runs while the inert GL is still installed, before the originals go back.
        manager.dispose();
        Gdx.gl = Gdx.gl20 = savedGl;
        Gdx.graphics = savedGraphics;
    }

    @Test
    public void pushShowsOverTheStackAndCloseGoesBack() {
        assertNull(manager.getCurrentScene());
        manager.render();
        assertSame(home, manager.getCurrentScene());
        // The first render creates, focuses and updates home, in that order.
        assertEquals("[home.create, home.focus, home.update]", log.toString());

        log.clear();
        TestScene popup = new TestScene("popup");
        manager.pushScene(popup);
        manager.render();
        assertSame(popup, manager.getCurrentScene());
        assertSame(home, manager.getBaseScene());
        input.keyDown(1);
        manager.render();
        // Only the top scene is updated and gets input.
        assertEquals("[popup.create, popup.focus, popup.update, popup.key, popup.update]", log.toString());

        log.clear();
        popup.close();
        manager.render();
        assertSame(home, manager.getCurrentScene());
        assertFalse(manager.containsScene(popup));
        input.keyDown(1);
        // The close is only carried out by the render: popup is disposed first, then home regains
        // focus and updates, and the next key reaches home because the chain now points at it.
        assertEquals("[popup.dispose, home.focus, home.update, home.key]", log.toString());
    }

    @Test
    public void gotoReplacesTheWholeStack() {
        manager.render();
        manager.pushScene(new TestScene("popup"));
        manager.render();
        log.clear();

        TestScene next = new TestScene("next");
        manager.gotoScene(next);
        manager.render();
        assertSame(next, manager.getBaseScene());
        assertSame(next, manager.getCurrentScene());
        // The new scene is created and focused before the old stack is disposed top first, popup
        // then home, and only then is it updated.
        assertEquals("[next.create, next.focus, popup.dispose, home.dispose, next.update]", log.toString());

        // With scene changes disallowed, gotoScene throws at the call itself rather than at the
        // next render.
        manager.setSceneChangeAllowed(false);
        try {
            manager.gotoScene(new TestScene("blocked"));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void resultSceneHandsItsValueToTheListenerOnClose() {
        manager.render();
        ChoiceScene choice = new ChoiceScene();
        // The listener receives the data passed here, "shop", as its handler argument and the
        // closed scene's getValue, "yes", as its value.
        manager.pushResultSceneWithData(choice, new Listener2<String>() {
            @Override
            public void accept(Object handler, String value) {
                log.add(handler + "=" + value);
            }
        }, "shop");
        manager.render();
        log.clear();

        choice.close();
        manager.render();
        // The listener runs before home regains focus; ChoiceScene logs nothing, so its dispose
        // does not appear.
        assertEquals("[shop=yes, home.focus, home.update]", log.toString());
        assertSame(home, manager.getCurrentScene());
    }

    private class TestScene extends Scene {
        private final String name;

        TestScene(final String name) {
            this.name = name;
            // The processor returns true, so a key it receives counts as handled.
            addInputProcessor(new InputAdapter() {
                @Override
                public boolean keyDown(int keycode) {
                    log.add(name + ".key");
                    return true;
                }
            });
        }

        @Override public void create() { log.add(name + ".create"); }
        @Override public void dispose() { log.add(name + ".dispose"); }
        @Override public void updateScene(float deltaTimeSecond) { log.add(name + ".update"); }
        @Override public void render() { }
        @Override public ResourceBag getResources() { return null; }
        @Override public void onFocusGained() { log.add(name + ".focus"); }
    }

    private static class ChoiceScene extends ValueHolder<String> {
        @Override public String getValue() { return "yes"; }
        @Override public void create() { }
        @Override public void dispose() { }
        @Override public void updateScene(float deltaTimeSecond) { }
        @Override public void render() { }
        @Override public ResourceBag getResources() { return null; }
    }
}
