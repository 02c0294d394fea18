package com.talvovex.slark.scenes;

import static org.junit.Assert.assertTrue;

import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The hero list in a real LWJGL3 window (under Xvfb), on the test run's profile.
 */
public class HeroSelectScene2Test {

    @Test
    public void theListOpensForAProfileWithNoCurrentHero() {
        final String[] hero = new String[1];
        DesktopGame.play(() -> {
            // as a new profile has it
            hero[0] = Game.profile.hero;
            Game.profile.hero = null;
            Game.profile.makeHashHeroesList();
            return new HeroSelectScene2();
        }, scene -> {
            Game.profile.hero = hero[0];
            Game.profile.makeHashHeroesList();
            assertTrue(scene instanceof HeroSelectScene2);
        });
    }
}
