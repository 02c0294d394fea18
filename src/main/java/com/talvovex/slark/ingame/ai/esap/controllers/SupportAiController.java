/*
 * Sets up a support AI controller with its own lane set and five strategies. createLanes builds
 * lanes 1 and 2 as task objects that take a skill's details at construction and, when run, push a
 * fixed four-entry sequence onto a TaskStack. RallyStrategy, SupportStrategy and HealStrategy form
 * a chain over AggressiveController. Each refines queueNoEnemy with lane ladders and nextInt(100)
 * rolls. Their far-enemy and blocked hooks come from Rally or Support, and HealStrategy inherits
 * them.
 */
package com.talvovex.slark.ingame.ai.esap.controllers;

import com.artemis.Entity;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.Strategy;
import com.talvovex.slark.ingame.ai.esap.TaskStack;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;

public class SupportAiController extends BaseAiController {

    public SupportAiController(Entity entity, DynamicIndex.Hero hero, UpgradeData upgradeData, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side side, BattleSideController eventListener, BattleFieldSystem battleFieldSystem, Entity battleTower, int difficulty) {
        super(entity, hero, upgradeData, equipment, opponentEquipment, side, eventListener, battleFieldSystem, battleTower, difficulty);
    }

    @Override
    protected void initStates() {
        // Same layout as the melee controller: the two shared controllers first, then the three
        // private strategies, each built with this controller.
        stateFactories = new StateSource[] {
            new DefensiveController(this),
            new AggressiveController(this),
            new RallyStrategy(this),
            new SupportStrategy(this),
            new HealStrategy(this)
        };
    }

    @Override
    protected LaneState[] createLanes() {
        // Each array index must equal the lane index given to its task. Lanes 1 and 2 read
        // heroDetails.skills at those same indexes, so skills needs at least three entries.
        return new LaneState[] {
            new LaneState(this, 0),
            new BuffTargetTask(this, 1, heroDetails.skills[1].details),
            new SkillTargetTask(this, 2, heroDetails.skills[2].details),
            new LaneState(this, 3)
        };
    }
    
    /**
     * Static nested class, so it reaches the controller only through the ai handed to LaneState.
     * Its skill is fixed at construction.
     */
    private static class SkillTargetTask extends LaneState {

        private DynamicIndex.Skill2 skill;
        
        public SkillTargetTask(BaseAiController ai, int laneIndex, DynamicIndex.Skill2 skill) {
            super(ai, laneIndex);
            this.skill = skill;
        }

        @Override
        public void run(TaskStack stack) {
            stack.push(stack.createWith(ApproachEdgeState.class, ApproachEdgeState.noArgs()));
            stack.push(stack.createWith(TimedAttackState.class, TimedAttackState.attackData(lane.reveal(), skill.lifeTime)));
            stack.push(stack.create(FaceTargetState.class));
            stack.push(stack.createWith(MaintainDistanceState.class, MaintainDistanceState.argsDefault(skill.suggestRange, skill.suggestTarget, enabled)));
        }
    }
    
    /**
     * Same field and same run body as SkillTargetTask; the two differ only in type, and
     * createLanes puts this one in lane 1.
     */
    private static class BuffTargetTask extends LaneState {

        private DynamicIndex.Skill2 skill;
        
        public BuffTargetTask(BaseAiController ai, int laneIndex, DynamicIndex.Skill2 skill) {
            super(ai, laneIndex);
            this.skill = skill;
        }

        @Override
        public void run(TaskStack stack) {
            stack.push(stack.createWith(ApproachEdgeState.class, ApproachEdgeState.noArgs()));
            stack.push(stack.createWith(TimedAttackState.class, TimedAttackState.attackData(lane.reveal(), skill.lifeTime)));
            stack.push(stack.create(FaceTargetState.class));
            stack.push(stack.createWith(MaintainDistanceState.class, MaintainDistanceState.argsDefault(skill.suggestRange, skill.suggestTarget, enabled)));
        }
    }

    private class RallyStrategy extends AggressiveController {
        public RallyStrategy(BaseAiController ai) {
            super(ai);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // Near the target, lane 2 is tried on half the rolls, then lane 1, and queueDefend is
            // used when neither is ready.
            if (ctx.isNearTarget()) {
                if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueDefend(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                // With lanes 0 to 2 ready, lane 2 wins 50 of 100, lane 1 about 33.5 (50 × 67
                // percent), and lane 0 the remaining 16.5. RallyStrategy never queues lane 3.
                if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (randomSource.nextInt(100) < 67 && isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else if (isLaneReady(0)) {
                    queueLaneDefault(0, pendingStrategies);
                } else {
                    // Support strategies space at 100, where the melee ones use 50.
                    queueSpacedMove(100, ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(100, ctx, pendingStrategies);
            }
        }

        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // Far enemies trigger lane 1 or lane 0 only when the unit is near its target. In every
            // other case the hook queues idle.
            if (ctx.isNearTarget()) {
                if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else if (isLaneReady(0)) {
                    queueLaneDefault(0, pendingStrategies);
                } else {
                    queueIdle(pendingStrategies);
                }
            } else {
                queueIdle(pendingStrategies);
            }
        }
    }
    
    /**
     * Keeps Rally's queueCloseEnemy, which comes from AggressiveController, and replaces the other
     * Rally hooks. Its blocked and far-enemy ladders start at lane 3 and draw no roll.
     */
    private class SupportStrategy extends RallyStrategy {
        public SupportStrategy(BaseAiController ai) {
            super(ai);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            // On 20 of 100 rolls a near-target unit skips this branch and takes the target branch,
            // the only place here where lane 3 can be queued.
            if (randomSource.nextInt(100) < 80 && ctx.isNearTarget()) {
                if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueDefend(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                // With every lane ready, lane 3 wins 50 of 100, lane 2 about 33.5 and lane 1 the
                // other 16.5. Lane 0 is reached only when lane 1 is not ready.
                if (randomSource.nextInt(100) < 50 && isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (randomSource.nextInt(100) < 67 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else if (isLaneReady(0)) {
                    queueLaneDefault(0, pendingStrategies);
                } else {
                    queueSpacedMove(100, ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(100, ctx, pendingStrategies);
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
     * Changes only queueNoEnemy: a 60 gate for the near-target branch, a 67 roll for lane 2 there,
     * and a distance window on lane 2 in the target branch.
     */
    private class HealStrategy extends SupportStrategy {
        public HealStrategy(BaseAiController ai) {
            super(ai);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> pendingStrategies) {
            if (randomSource.nextInt(100) < 60 && ctx.isNearTarget()) {
                if (randomSource.nextInt(100) < 67 && isLaneReady(2)) {
                    queueLaneDefault(2, pendingStrategies);
                } else if (isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else {
                    queueDefend(ctx, pendingStrategies);
                }
            } else if (ctx.target != null) {
                if (randomSource.nextInt(100) < 50 && isLaneReady(3)) {
                    queueLaneDefault(3, pendingStrategies);
                } else if (randomSource.nextInt(100) < 67 && isLaneReady(2)) {
                    // Horizontal gap only: the absolute difference of the two posX values.
                    float distance = Math.abs(ctx.unitTransform.posX.reveal() - ctx.targetTransform.posX.reveal());
                    // Lane 2 is queued only when the gap is 300 to 340 inclusive. For example, a
                    // unit at 100 and a target at 420 give 320, which queues lane 2. A target at
                    // 500 gives 400, which falls to lane 1 or queueSmartStrike. The 67 roll is
                    // already spent by then.
                    if (distance >= 300 && distance <= 340) {
                        queueLaneDefault(2, pendingStrategies);
                    } else if (isLaneReady(1)) {
                        queueLaneDefault(1, pendingStrategies);
                    } else {
                        queueSmartStrike(pendingStrategies);
                    }
                } else if (randomSource.nextInt(100) < 50 && isLaneReady(1)) {
                    queueLaneDefault(1, pendingStrategies);
                } else if (isLaneReady(0)) {
                    queueLaneDefault(0, pendingStrategies);
                } else {
                    queueSpacedMove(100, ctx, pendingStrategies);
                }
            } else {
                queueSpacedMove(100, ctx, pendingStrategies);
            }
        }
    }
}
