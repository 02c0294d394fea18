package com.talvovex.slark.uinew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The conquest screen's refresh button, on a new profile with the game's skin (no window): it
 * hides while its countdown runs and comes back when the countdown is over.
 */
public class CountdownButtonTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theButtonComesBackWhenTheCountdownRunsOut() throws Exception {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        CountdownButton refresh = new CountdownButton("New quests");

        refresh.setTime(2);
        refresh.act(0);
        assertFalse(refresh.getButton().isVisible());

        Thread.sleep(2100);
        refresh.act(2.1f);
        assertTrue(refresh.getButton().isVisible());
        assertFalse(refresh.getTimerLabel().isVisible());
    }
}
