/*
 * Executes turn commands immediately and steps the Artemis world in fixed TIME_STEP increments,
 * reporting the simulated time to the inherited advanceTime.
 */
package com.talvovex.slark.ingame;

import com.artemis.World;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.turncommands.model.GameTCmd;

public class LockstepGameLoop extends TurnCommandExecutor {

    private int commandCount = 0;
    /**
     * Holds leftover time between update calls; it can go negative because update keeps stepping
     * until it reaches zero or below.
     */
    private float timeAccumulator = 0;

    public LockstepGameLoop(
            BattleSideController battleSideController,
            BattleContext battleContext,
            World world,
            EntityFactory entityFactory,
            BattleFieldSystem battleFieldSystem) {
        super(battleSideController, battleContext,
                world, entityFactory, battleFieldSystem);
    }

    // ########################################## PUBLIC METHODS ########################################## //

    /**
     * Executes the turn command at once, returns it to its pool and counts it.
     */
    @Override public void handleCommand(GameTCmd turnCommand) {
        executeCommand(turnCommand);
        // The command is returned to its pool after executing, so it must not be used afterwards.
        turnCommand.freeToPool();
        commandCount++;
    }

    @Override public void onInit() { AppLog.debug("total turn commands: ", commandCount); }

    @Override public boolean isFinished() {
        return true;
    }

    @Override public float update(float delta) {
        timeAccumulator += delta;
        float totalTime = 0;
        // Runs whole steps while any time remains, so it overshoots: a delta of 0.03 runs two
        // steps, returns 0.04 and leaves about -0.01, which the next call's delta must repay
        // first.
        while (timeAccumulator > 0) {
            world.setDelta(GameConstants.TIME_STEP);
            world.process();
            totalTime += GameConstants.TIME_STEP;
            timeAccumulator -= GameConstants.TIME_STEP;
        }
        if (totalTime > 0) {
            // Update battle time only when one or more steps were run
            advanceTime(totalTime);
        }
        return totalTime; // Return total time we run
    }

}
