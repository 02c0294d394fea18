package com.talvovex.slark.scenes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.warcry.DesktopGame;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The special event's ad popup, on a new profile over the shipped data (no window): three ads a
 * day, counted afresh each day.
 */
public class SpecialEventWatchAdsSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoAdsWatchedYesterdayLeaveThreeForToday() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        long now = System.currentTimeMillis();
        try {
            SpecialEventWatchAdsScene scene = new SpecialEventWatchAdsScene();
            DesktopGame.set(scene, "watchIndicators", new Button[0]);
            // yesterday: two ads watched
            GameServerApi.serverTime = now - TimeUnit.DAYS.toMillis(1);
            reopen(scene);
            DesktopGame.call(scene, "onAdWatched");
            DesktopGame.call(scene, "onAdWatched");

            // today: each time the popup opens, the gems button offers the next ad
            GameServerApi.serverTime = now;
            for (int i = 0; i < 3; i++) {
                Button gemsButton = reopen(scene);
                assertFalse("ad " + (i + 1) + " of today", gemsButton.isDisabled());
                DesktopGame.call(scene, "onAdWatched");
            }
            assertTrue("a fourth ad today", reopen(scene).isDisabled());
        } finally {
            GameServerApi.serverTime = null;
        }
    }

    /** As the popup opens: a new gems button, set by the player's counts. */
    private static Button reopen(SpecialEventWatchAdsScene scene) {
        Button gemsButton = new Button();
        DesktopGame.set(scene, "gemsButton", gemsButton);
        DesktopGame.call(scene, "refreshAdState");
        return gemsButton;
    }
}
