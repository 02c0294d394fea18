/*
 * Sets up a ranged AI controller with five strategies, all built on the abstract
 * WeightedActionStrategy. That base sends the close-enemy, far-enemy and blocked hooks into
 * queueNoEnemy. Each concrete strategy answers queueNoEnemy with a single pickAction call. So the
 * four numbers it passes decide behaviour in every situation except the initial wait, which the
 * base fixes for all five.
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

public class RangedAiController extends BaseAiController {

    public RangedAiController(Entity entity, DynamicIndex.Hero hero, UpgradeData upgradeData, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side side, BattleSideController eventListener, BattleFieldSystem battleFieldSystem, Entity battleTower, int difficulty) {
        super(entity, hero, upgradeData, equipment, opponentEquipment, side, eventListener, battleFieldSystem, battleTower, difficulty);
    }

    @Override
    protected void initStates() {
        // Unlike the melee and support controllers, this list has no DefensiveController or
        // AggressiveController. All five entries are WeightedActionStrategy subclasses.
        stateFactories = new StateSource[] {
                new HarassStrategy(this),
                new FlankStrategy(this),
                new SnipeStrategy(this),
                new KiteStrategy(this),
                new RetreatStrategy(this)
        };
    }
    
    private class HarassStrategy extends WeightedActionStrategy {
        public HarassStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // A backup chance of 100 passes every roll from 0 to 99. So whenever the rush and
            // flank stages queue nothing, a retreat step follows, because the distance is -1.
            pickAction(50, 80, 100, -1, ctx, pendingStrategies);
        }
    }
    
    private class FlankStrategy extends WeightedActionStrategy {
        public FlankStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            pickAction(80, 90, 80, -1, ctx, pendingStrategies);
        }
    }
    
    private class SnipeStrategy extends WeightedActionStrategy {
        public SnipeStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // A distance of 100 instead of -1 turns the backup into queueSpacedMove(100) rather
            // than a retreat step. It happens on 50 of 100 of the turns left over.
            pickAction(80, 80, 50, 100, ctx, pendingStrategies);
        }
    }
    
    private class KiteStrategy extends WeightedActionStrategy {
        public KiteStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            pickAction(90, 80, 40, 90, ctx, pendingStrategies);
        }
    }
    
    private class RetreatStrategy extends WeightedActionStrategy {
        public RetreatStrategy(BaseAiController ai) {
            super(ai);
        }
        
        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            pickAction(90, 100, 30, 50, ctx, pendingStrategies);
        }
    }

    /**
     * Every hook but queueNoEnemy and queueInitial is routed back into queueNoEnemy, so subclasses
     * only have to supply pickAction weights there.
     */
    private abstract class WeightedActionStrategy extends BaseController {
        public WeightedActionStrategy(BaseAiController ai) {
            super(ai);
            // Runs after the base constructor has set cooldown and cuts it to a tenth, for example
            // 3.0 becomes 0.3. This happens once per strategy instance.
            cooldown.store(cooldown.reveal() / 10f);
        }

        @Override
        protected void queueCloseEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            queueNoEnemy(ctx, pendingStrategies);
        }

        @Override
        protected void queueInitial(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // The wait is 0.2 plus twice nextFloat, so a draw of 0.5 gives 1.2, and the 0.2 keeps
            // it from reaching zero.
            queueWait(0.2f + randomSource.nextFloat() * 2, pendingStrategies);
        }

        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            queueNoEnemy(ctx, pendingStrategies);
        }

        @Override
        protected void queueBlocked(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            queueNoEnemy(ctx, pendingStrategies);
        }
        
        /**
         * Runs up to three stages, each only if nothing was queued before it: a rush to the
         * highest ready of lanes 3, 2 and 1, then lane 0, then a backup move. For example,
         * KiteStrategy (90, 80, 40, 90) with no lane ready passes the rush roll but finds nothing,
         * skips the flank, and queues queueSpacedMove(90) on 40 of 100 rolls. Otherwise this call
         * queues nothing.
         */
        protected void pickAction(int rushChance, int flankChance, int backupChance, int farAttackDistance, TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            boolean hadQueuedAction = false;
            if (randomSource.nextInt(100) < rushChance) {
                // Try the highest ready lane first
                int laneId = -1;
                if (isLaneReady(3)) {
                    laneId = 3;
                } else if (isLaneReady(2)) {
                    laneId = 2;
                } else if (isLaneReady(1)) {
                    laneId = 1;
                }
                if (laneId != -1) {
                    queueLaneDefault(laneId, pendingStrategies);
                    hadQueuedAction = true;
                }
            }
            if (!hadQueuedAction) {
                // Readiness is checked first, so no flank roll is drawn while lane 0 is not ready.
                if (isLaneReady(0) && randomSource.nextInt(100) < flankChance) {
                    queueLaneDefault(0, pendingStrategies);
                    hadQueuedAction = true;
                }
            }
            if (!hadQueuedAction) {
                if (randomSource.nextInt(100) < backupChance) {
                    // Any negative distance selects queueRetreatStep. Zero or more is passed as
                    // the spacing to queueSpacedMove.
                    if (farAttackDistance >= 0) {
                        queueSpacedMove(farAttackDistance, ctx, pendingStrategies);
                    } else {
                        queueRetreatStep(ctx, pendingStrategies);
                    }
                }
            }
        }
    }
}
