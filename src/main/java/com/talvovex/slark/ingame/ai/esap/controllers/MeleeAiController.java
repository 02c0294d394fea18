/*
 * Sets up a melee AI controller. The only behaviour it adds is the set of five strategy objects it
 * registers in initStates. Three of them form an inheritance chain, GuardStrategy then
 * AssaultStrategy then ChargeStrategy, on top of AggressiveController. Each one overrides some
 * queue hooks and inherits the rest from its parent. Every branch of these hooks ends in one queue
 * call on pendingStrategies. The call is chosen by walking isLaneReady from a high lane downward
 * and, in places, by rolls of randomSource.nextInt(100) against fixed thresholds.
 */
package com.talvovex.slark.ingame.ai.esap.controllers;

import com.artemis.Entity;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.Strategy;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;

public class MeleeAiController extends BaseAiController {

    public MeleeAiController(Entity entity, DynamicIndex.Hero hero, UpgradeData upgradeData, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side side, BattleSideController eventListener, BattleFieldSystem battleFieldSystem, Entity battleTower, int difficulty) {
        super(entity, hero, upgradeData, equipment, opponentEquipment, side, eventListener, battleFieldSystem, battleTower, difficulty);
    }

    @Override
    protected void initStates() {
        // The array replaces stateFactories outright. The first two entries are the shared
        // DefensiveController and AggressiveController, and the last three are the private
        // strategies below, each built with this controller.
        stateFactories = new StateSource[] {
            new DefensiveController(this),
            new AggressiveController(this),
            new GuardStrategy(this),
            new AssaultStrategy(this),
            new ChargeStrategy(this)
        };
    }
    
    /**
     * Root of the chain: its queueCloseEnemy is inherited unchanged by both AssaultStrategy and
     * ChargeStrategy, so editing it changes all three.
     */
    private class GuardStrategy extends AggressiveController {
        public GuardStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueCloseEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // Rolls under 33 keep AggressiveController's own close-enemy choice. The rest fall to
            // a ladder of lane 2, then lane 1, ending in queueSmartStrike when neither is ready.
            if (randomSource.nextInt(100) < 33) {
                super.queueCloseEnemy(ctx, pendingStrategies);
            } else {
                if (isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueSmartStrike(pendingStrategies);
                }
            }
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // Near the target the ladder skips lane 2 and tries 3, then 1, then queueByReach,
            // without drawing any roll.
            if (ctx.isNearTarget()) {
                if (isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueByReach(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                // Each test draws its own roll before checking its lane, so later branches are
                // conditional. With every lane ready, lane 3 wins 80 of 100 rolls and lane 2 about
                // 18 (20 × 90 percent). Lane 1 takes the remaining 2 or so, so lane 0 is reached
                // only when lane 1 is not ready.
                if (randomSource.nextInt(100) < 80 && isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (randomSource.nextInt(100) < 90 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else if (isLaneReady(0)) {
                    queueLaneDefault(0, pendingStrategies);
                } else {
                    queueSpacedMove(50, ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(50, ctx, pendingStrategies);
            }
        }
        
        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            if (isLaneReady(2)) {
                queueLaneDefault(2, pendingStrategies);
            } else if (isLaneReady(1)) {
                queueLaneDefault(1, pendingStrategies);
            } else {
                queueByReach(ctx, pendingStrategies);
            }
        }
    }
    
    /**
     * Keeps GuardStrategy's close-enemy handling but replaces the no-enemy, blocked and far-enemy
     * hooks with ladders that start at lane 3.
     */
    private class AssaultStrategy extends GuardStrategy {
        public AssaultStrategy(BaseAiController ai) {
            super(ai);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // The roll is drawn before the near-target test. On 20 of 100 rolls a unit that is
            // near its target falls through to the target branch below, just as a unit that is not
            // near does.
            if (randomSource.nextInt(100) < 80 && ctx.isNearTarget()) {
                if (isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueByReach(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                // With lanes 1 to 3 ready, lane 3 wins 90 of 100 cases, lane 2 about 5 (10 × 50
                // percent), lane 1 about 4, and queueByReach the last 1. Unlike GuardStrategy,
                // this branch never queues lane 0.
                if (randomSource.nextInt(100) < 90 && isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (randomSource.nextInt(100) < 80 && isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueByReach(ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(50, ctx, pendingStrategies);
            }
        }

        @Override
        protected void queueBlocked(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            if (isLaneReady(3)) {
                queueLaneDefault(3, pendingStrategies);
            } else if (isLaneReady(2)) {
                queueLaneDefault(2, pendingStrategies);
            } else if (isLaneReady(1)) {
                queueLaneDefault(1, pendingStrategies);
            } else {
                queueByReach(ctx, pendingStrategies);
            }
        }

        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            if (isLaneReady(3)) {
                queueLaneDefault(3, pendingStrategies);
            } else if (isLaneReady(2)) {
                queueLaneDefault(2, pendingStrategies);
            } else if (isLaneReady(1)) {
                queueLaneDefault(1, pendingStrategies);
            } else {
                queueByReach(ctx, pendingStrategies);
            }
        }
    }
    
    /**
     * Differs from AssaultStrategy only in queueNoEnemy, and there only in the near-target
     * threshold. It uses 50 instead of 80, so half of near-target turns take the target branch.
     */
    private class ChargeStrategy extends AssaultStrategy {

        public ChargeStrategy(BaseAiController ai) {
            super(ai);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            if (randomSource.nextInt(100) < 50 && ctx.isNearTarget()) {
                if (isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueByReach(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                if (randomSource.nextInt(100) < 90 && isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (randomSource.nextInt(100) < 80 && isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueByReach(ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(50, ctx, pendingStrategies);
            }
        }
    }
}
