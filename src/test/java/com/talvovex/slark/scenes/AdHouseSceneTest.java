package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * A house of the attack and defend map in a real LWJGL3 window (under Xvfb), over the shipped data:
 * a dev-mode boost, which charges no tickets, refunds none when it fails.
 */
public class AdHouseSceneTest {

    @Test
    public void aFailedFreeBoostInDevModeRefundsNoTickets() {
        DesktopGame.play(() -> new AdHouseScene(Game.dynamicData.attackDefend.regions[0]), scene -> {
            int tickets = Game.profile.tickets.reveal();
            GameConfig.devMode = true;
            try {
                BoostResponseHandler failed = new BoostResponseHandler(
                        new BoostClickListener((AdHouseScene) scene, null), Game.core, 60, 5);
                failed.onResult(false, 0, null);
                failed.execute();
            } finally {
                GameConfig.devMode = false;
            }
            assertEquals(tickets, Game.profile.tickets.reveal());
        });
    }
}
