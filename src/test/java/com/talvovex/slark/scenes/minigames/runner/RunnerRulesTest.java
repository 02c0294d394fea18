/*
 * Steps RunnerScene's updateGame by hand with long time steps. Phase is forced to RUNNING, and
 * spawning is held off with a huge nextSpawnDistance while score builds up. Spawning is then
 * allowed for one tiny step, and the player is moved onto the new obstacle.
 */
package com.talvovex.slark.scenes.minigames.runner;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class RunnerRulesTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void scoreFollowsThePhasesAndAnObstacleEndsTheRun() {
        DesktopGame.play(RunnerScene::new, scene -> {
            // Raw class of the phase enum, so Enum.valueOf can build constants by name.
            Class phase = get(scene, "runnerPhase").getClass();
            set(scene, "runnerPhase", Enum.valueOf(phase, "RUNNING"));
            set(scene, "nextSpawnDistance", Float.MAX_VALUE);
            // The shipped phases: 1 point a second up to 100, then 2 a second.
            call(scene, "updateGame", 100f);
            // 100 s at 1 point a second gives 100, which moves the phase index to 1.
            assertEquals(100f, ((SecureFloat) get(scene, "scoreCounter")).reveal(), 0.01f);
            assertEquals(1, get(scene, "phaseIndex"));
            // 10 s at 2 points a second: 100 + 20 = 120.
            call(scene, "updateGame", 10f);
            assertEquals(120f, ((SecureFloat) get(scene, "scoreCounter")).reveal(), 0.01f);

            // An obstacle spawns ahead; running into it ends the run with the best score kept.
            set(scene, "highestScore", 0);
            set(scene, "nextSpawnDistance", 0f);
            // A 0.001 s step adds about 0.002 points, so the integer best score still comes out as
            // 120.
            call(scene, "updateGame", 0.001f);
            // The first obstacle spawned is the one the player is moved onto.
            RunnerScene.Obstacle obstacle = ((Array<RunnerScene.Obstacle>) get(scene, "obstacles")).first();
            ((Vector2) get(scene, "playerPosition")).x = obstacle.position.x;
            // With the player's x on the obstacle's x, this step is expected to detect the hit.
            call(scene, "updateGame", 0.001f);
            assertEquals("GAMEOVER", get(scene, "runnerPhase").toString());
            // highestScore was set to 0 beforehand, so 120 is written as the new best.
            assertEquals(120, Game.profile.runnerHighestScore);
        });
    }
}
