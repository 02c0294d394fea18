/*
 * Builds a support AI whose five strategies route every situation except the initial one into
 * queueNoEnemy, which calls the shared trySkirmish with a skill-lane chance, a lane-0 chance and a
 * movement distance. trySkirmish queues a skill lane, else lane 0, and if neither is chosen falls
 * back to a spaced move or a retreat step. Each strategy starts with a random initial wait and a
 * cooldown one tenth of the value the base constructor set.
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

public class SupportController extends BaseAiController {
    public SupportController(Entity player, DynamicIndex.Hero hero, UpgradeData upgrades, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side teamSide, BattleSideController controller, BattleFieldSystem fieldSystem, Entity opponentTowerEntity, int difficulty) {
        super(player, hero, upgrades, equipment, opponentEquipment, teamSide, controller, fieldSystem, opponentTowerEntity, difficulty);
    }

    @Override
    protected void initStates() {
        stateFactories = new StateSource[]{
                new GuardStrategy(this),
                new RetreatSupportStrategy(this),
                new FlankSupportStrategy(this),
                new SkirmishStrategy(this),
                new ForcedStrategy(this)
        };
    }

    private abstract class SupportStrategy extends BaseAiController.BaseController {
        public SupportStrategy(BaseAiController logic) {
            super(logic);
            // Scales whatever cooldown the base constructor stored, so 1.0 becomes 0.1.
            this.cooldown.store(this.cooldown.reveal() / 10.0F);
        }

        @Override
        protected void queueCloseEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            this.queueNoEnemy(ctx, taskQueue);
        }

        @Override
        protected void queueInitial(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // nextFloat lies in [0, 1), so the first wait falls between 0.2 and just under 2.2.
            SupportController.this.queueWait(0.2F + SupportController.this.randomSource.nextFloat() * 2.0F, taskQueue);
        }

        @Override
        protected void queueFarEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            this.queueNoEnemy(ctx, taskQueue);
        }

        @Override
        protected void queueBlocked(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            this.queueNoEnemy(ctx, taskQueue);
        }

        // A negative moveDist means stepping back instead of keeping a fixed spacing
        protected void trySkirmish(int laneChance, int normalChance, int moveDist, BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // One laneChance roll picks the highest ready lane of 3, 2 and 1; failing that, lane 0
            // is queued if ready and a normalChance roll passes, and only when both skip is
            // movement queued, so exactly one of these calls is made.
            boolean block = false;
            if (SupportController.this.randomSource.nextInt(100) < laneChance) {
                if (SupportController.this.isLaneReady(3)) {
                    queueLaneDefault(3, taskQueue);
                    block = true;
                } else if (SupportController.this.isLaneReady(2)) {
                    queueLaneDefault(2, taskQueue);
                    block = true;
                } else if (SupportController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                    block = true;
                }
            }

            if (!block && SupportController.this.isLaneReady(0) && SupportController.this.randomSource.nextInt(100) < normalChance) {
                queueLaneDefault(0, taskQueue);
                block = true;
            }

            if (!block) {
                // A moveDist of 0 still counts as a spaced move; only negative values step back.
                if (moveDist >= 0) {
                    queueSpacedMove(moveDist, ctx, taskQueue);
                } else {
                    queueRetreatStep(ctx, taskQueue);
                }
            }
        }
    }

    private class GuardStrategy extends SupportStrategy {
        public GuardStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // With every lane ready this gives lane 3 50%, lane 0 0.5 × 0.8 = 40% and a retreat
            // step 10%.
            trySkirmish(50, 80, -1, ctx, taskQueue);
        }
    }

    private class RetreatSupportStrategy extends SupportStrategy {
        public RetreatSupportStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            trySkirmish(80, 90, -1, ctx, taskQueue);
        }
    }

    private class FlankSupportStrategy extends SupportStrategy {
        public FlankSupportStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // Falls back to a spaced move of 150, the widest of the five; GuardStrategy and
            // RetreatSupportStrategy step back instead.
            trySkirmish(80, 80, 150, ctx, taskQueue);
        }
    }

    private class SkirmishStrategy extends SupportStrategy {
        public SkirmishStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            trySkirmish(90, 80, 100, ctx, taskQueue);
        }
    }

    private class ForcedStrategy extends SupportStrategy {
        public ForcedStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // normalChance 100 means lane 0 is always taken when ready and no skill lane was
            // chosen, so the 50-unit spaced move happens only while lane 0 is not ready.
            trySkirmish(90, 100, 50, ctx, taskQueue);
        }
    }
}
