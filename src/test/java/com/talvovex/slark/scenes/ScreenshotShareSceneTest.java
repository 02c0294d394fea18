package com.talvovex.slark.scenes;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The screenshot share popup in a real LWJGL3 window (under Xvfb): closing it runs the caller's
 * close callback.
 */
public class ScreenshotShareSceneTest {

    @Test
    public void closingThePopupRunsTheCloseCallback() {
        final boolean[] closed = new boolean[1];
        DesktopGame.play(() -> ScreenshotShareScene.awaitAndCreate("title", "description",
                Gdx.files.classpath("image/bg_menu.jpg"), 0, 0, () -> closed[0] = true), scene -> {
            scene.handleBack();
            assertTrue(closed[0]);
        });
    }
}
