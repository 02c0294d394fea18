/*
 * Runs the tappy bird scene and its lobby through DesktopGame.play and reaches their private
 * fields and methods by name with get, set and call. The first test forces the state to RUN,
 * places one pipe relative to the bird, steps the game and then reads the score, the state and the
 * profile's best. The second test presses back in the lobby and then inspects the shared list of
 * input processors.
 */
package com.talvovex.slark.scenes.minigames.tappybird;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class TappyBirdRulesTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aPassedPipeScoresOnceAndHittingOneEndsTheGame() {
        DesktopGame.play(TappyBirdScene::new, scene -> {
            set(scene, "state", Enum.valueOf((Class) get(scene, "state").getClass(), "RUN"));
            set(scene, "highScore", 0);
            Vector2 bird = (Vector2) get(scene, "birdPosition");
            Object pipe = ((Object[]) get(scene, "pipes"))[0];
            set(scene, "pipeCount", 1);
            // A pipe whose right edge lies behind the bird, far below it: one point, once.
            set(pipe, "x", bird.x - ((Sprite) get(scene, "pipeSprite")).getWidth() - 1f);
            set(pipe, "y", bird.y - 5000f);
            // Two steps run with the pipe already behind the bird, yet the score must be 1. So the
            // test expects a passed pipe to pay once, not once per step.
            call(scene, "stepGame", 0.001f);
            call(scene, "stepGame", 0.001f);
            // The score is kept as a SecureFloat and read back with reveal; the delta of 0 demands
            // exactly 1.
            assertEquals(1f, ((SecureFloat) get(scene, "score")).reveal(), 0f);
            assertEquals("RUN", get(scene, "state").toString());

            // The pipe's body at the bird ends the game and keeps the best score.
            set(pipe, "x", bird.x);
            set(pipe, "y", bird.y - 10f);
            // With the pipe now at the bird's x and only 10 below it, one step must end the game.
            call(scene, "stepGame", 0.001f);
            assertEquals("OVER", get(scene, "state").toString());
            // highScore was set to 0 before play, so a profile best of 1 shows that the score of 1
            // was stored at game over.
            assertEquals(1, Game.profile.flappyHighestScore);
        });
    }

    @Test
    public void leavingTheLobbyByBackTakesItsButtonsOutOfTheInput() {
        DesktopGame.play(TappyBirdLobby::new, lobby -> {
            TappyBirdLobby scene = (TappyBirdLobby) lobby;
            // handleBack is called directly, not through a key event.
            scene.handleBack();
            // Taps on the menu must no longer reach the lobby's play button.
            assertFalse(Game.uiFactory.getProcessors().contains(scene.stage, true));
        });
    }
}
