/*
 * Each test runs WarCryGame, built from a Platform.Desktop RunConfig, in a 640x360 LWJGL3 window,
 * and overrides render() to count frames or wait for scenes before calling Gdx.app.exit(). The
 * Lwjgl3Application constructor returns only after the window closes, so the assertions after it
 * read state the render loop left behind. Every test sets the warcry.server property first. The
 * save test then reloads config.json and profile.json through LocalSavingManager and compares them
 * with the values it changed.
 */
package com.talvovex.warcry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.scenes.CampaignMapScene2;
import com.talvovex.slark.scenes.FarmScene;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.SplashScene;
import com.talvovex.slark.scenes.StoryScene2;

import org.junit.Test;

/**
 * The desktop start in a real LWJGL3 window (under Xvfb): the game fills the globals from a
 * Platform.Desktop RunConfig and renders its first scene.
 */
public class WarCryDesktopTest {

    @Test
    public void startsAndRendersFirstScene() {
        // This must be set before the RunConfig is built, because the assertion below checks that
        // http_api_prefix starts with it.
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final int[] frames = new int[1];
        final Object[] firstScene = new Object[1];
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            public void render() {
                super.render();
                // On the thirtieth frame the current scene is recorded and the app exits; the
                // check that frames[0] equals 30 shows that render ran no later frame.
                if (++frames[0] == 30) {
                    firstScene[0] = Game.sceneManager.getCurrentScene();
                    Gdx.app.exit();
                }
            }
        }, config);

        assertEquals(30, frames[0]);
        assertEquals(RunConfig.Platform.Desktop, Game.sessionApi.platform);
        assertTrue(Game.sessionApi.http_api_prefix.startsWith("http://127.0.0.1:9/"));
        // Thirty frames in, the start is expected to be on SplashScene still.
        assertTrue(firstScene[0] instanceof SplashScene);
    }

    /**
     * Closing the window saves what the player changed: the start menu's notification switch in
     * the config and a minigame best in the profile are there when the game starts again.
     */
    @Test
    public void closingSavesConfigAndProfile() {
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final boolean[] notifications = new boolean[1];
        final int[] best = {-1};
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            public void render() {
                super.render();
                // best starts at -1, so this runs on the first frame only: it flips the
                // notification switch, raises trSc by one, and exits, so the values are saved when
                // the window closes.
                if (best[0] < 0) {
                    notifications[0] = Game.config.enableNotification = !Game.config.enableNotification;
                    best[0] = Game.profile.trSc = Game.profile.trSc + 1;
                    Gdx.app.exit();
                }
            }
        }, config);

        // The files are read back by the same names, relative to the working directory, with new
        // managers that share no state with the closed game.
        LocalSavingManager<Config> configs = new LocalSavingManager<Config>(Config.class, new FileHandle("config.json"));
        LocalSavingManager<Profile> profiles = new LocalSavingManager<Profile>(Profile.class, new FileHandle("profile.json"));
        // Both files must load; a false result from either one fails here, before any value is
        // compared.
        assertTrue(configs.load() && profiles.load());
        assertEquals(notifications[0], configs.getData().enableNotification);
        assertEquals(best[0], profiles.getData().trSc);
    }

    /**
     * A tapped notification's payload opens the screen of the code that scheduled it: the boss
     * place on its campaign map, the farm of an island.
     */
    @Test
    public void payloadsOpenTheScreensThatScheduledThem() {
        System.setProperty("warcry.server", "http://127.0.0.1:9/");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(640, 360);
        final int[] frames = new int[1];
        // waitFor holds the scene class expected next, and null means all three have shown: menu
        // or story, then CampaignMapScene2 after the boss payload, then FarmScene after the farm
        // payload.
        final Class<?>[] waitFor = {MainMenuScene.class};
        new Lwjgl3Application(new WarCryGame(new RunConfig(WarCryDesktop.createRunData(new String[0]))) {
            @Override
            public void render() {
                super.render();
                Scene current = Game.sceneManager.getCurrentScene();
                // The 3000-frame cap closes the window with waitFor still set, so a screen that
                // never opens fails the assertion at the end.
                if (++frames[0] > 3000) {
                    Gdx.app.exit();
                } else if (waitFor[0] == MainMenuScene.class && (current instanceof MainMenuScene || current instanceof StoryScene2)) {
                    waitFor[0] = CampaignMapScene2.class;
                    processPayload("campaign_boss bl001");
                } else if (waitFor[0] == CampaignMapScene2.class && current instanceof CampaignMapScene2) {
                    waitFor[0] = FarmScene.class;
                    processPayload("done_farm is001");
                } else if (waitFor[0] == FarmScene.class && current instanceof FarmScene) {
                    waitFor[0] = null;
                    Gdx.app.exit();
                }
            }
        }, config);
        // waitFor is null only when FarmScene was reached, after both payloads were processed in
        // order.
        assertEquals(null, waitFor[0]);
    }
}
