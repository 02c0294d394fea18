/*
 * Runs the tappy dunk scene under DesktopGame.play and checks its combo scoring and its losing
 * collision. It sets private fields and calls private methods by name. Score, combo and best are
 * SecureInt values read with reveal. Because highScore starts at 0, the score at game over is
 * expected to become the profile's best.
 */
package com.talvovex.slark.scenes.minigames.tappydunk;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Rectangle;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class TappyDunkRulesTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void cleanRingsGrowTheComboAndRisingThroughAnArmedRingLoses() {
        DesktopGame.play(TappyDunkScene::new, scene -> {
            set(scene, "state", Enum.valueOf((Class) get(scene, "state").getClass(), "RUN"));
            set(scene, "highScore", new SecureInt(0));
            set(scene, "ringCount", 4);
            Object[] rings = (Object[]) get(scene, "rings");
            // Two clean rings pay 1 + 1 and 1 + 2; a ring touched on its edge pays 1 and ends the combo.
            call(scene, "scorePoint");
            // The expected payouts are 1 + 1 = 2 for the first clean ring and 1 + 2 = 3 for the
            // second. The edge-touched ring below pays 1, so the total is 2 + 3 + 1 = 6.
            call(scene, "scorePoint");
            set(rings[0], "hitBall", true);
            call(scene, "scorePoint");
            // The ring flagged with hitBall resets the combo to 0 as well as paying only the base
            // point.
            assertEquals(6, ((SecureInt) get(scene, "score")).reveal());
            assertEquals(0, ((SecureInt) get(scene, "combo")).reveal());

            // The ball came up from below (armed) and reaches the box above the ring: game over.
            Object ring = ((Object[]) get(scene, "rings"))[0];
            set(ring, "posX", 1000f);
            set(ring, "posY", 300f);
            set(ring, "angle", 0f);
            set(ring, "armed", true);
            ((Rectangle) get(scene, "ballBounds")).set(1000f + 15f, 300f + 30f, 20f, 20f);
            // The 20 by 20 ball box starts at (1015, 330), just above the ring placed at (1000,
            // 300). The ring is flagged armed, as if the ball had risen through it from below.
            call(scene, "checkCollisions", 0);
            assertEquals("OVER", get(scene, "state").toString());
            // The 6 earned before the loss becomes the best, since highScore was reset to 0.
            assertEquals(6, Game.profile.tappyDunkHighestScore);
        });
    }
}
