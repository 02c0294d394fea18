package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.scenes.SplashScene;

import org.junit.Test;

/**
 * The desktop start in a real LWJGL3 window (under Xvfb): the game fills the globals from a
 * Platform.Desktop RunConfig and renders its first scene.
 */
public class WarCryDesktopTest {

    @Test
    public void startsAndRendersFirstScene() {
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final int[] frames = new int[1];
        final Object[] firstScene = new Object[1];
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            public void render() {
                super.render();
                if (++frames[0] == 30) {
                    firstScene[0] = Game.sceneManager.getCurrentScene();
                    Gdx.app.exit();
                }
            }
        }, config);

        assertEquals(30, frames[0]);
        assertEquals(RunConfig.Platform.Desktop, Game.sessionApi.platform);
        assertTrue(Game.sessionApi.http_api_prefix.startsWith("http://127.0.0.1:9/"));
        assertTrue(firstScene[0] instanceof SplashScene);
    }
}
