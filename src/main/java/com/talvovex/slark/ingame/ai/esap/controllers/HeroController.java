/*
 * Builds a hero AI on BaseAiController by filling stateFactories with five strategy objects and
 * supplying four lane states, where index 2 is a scripted sequence of movement, facing, a timed
 * attack and a wait. RangedStrategy, MixedStrategy and AttackStrategy form a subclass chain under
 * AggressiveController: each overrides some situation hooks (no enemy, far enemy, blocked) and
 * inherits the rest from its parent. Every hook appends to the shared taskQueue by rolling
 * randomSource against percentages and checking isLaneReady, falling back to a smart strike,
 * spaced move, queueByReach or idle.
 */
package com.talvovex.slark.ingame.ai.esap.controllers;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.Strategy;
import com.talvovex.slark.ingame.ai.esap.TaskStack;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.SuggestTarget;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;

public class HeroController extends BaseAiController {
    public HeroController(Entity player, DynamicIndex.Hero hero, UpgradeData upgrades, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side teamSide, BattleSideController controller, BattleFieldSystem fieldSystem, Entity opponentTowerEntity, int difficulty) {
        super(player, hero, upgrades, equipment, opponentEquipment, teamSide, controller, fieldSystem, opponentTowerEntity, difficulty);
    }

    @Override
    protected void initStates() {
        // The last three entries are inner classes that read this controller's randomSource and
        // lane readiness, so they can only be built from an instance method like this one.
        stateFactories = new StateSource[]{
                new DefensiveController(this),
                new AggressiveController(this),
                new RangedStrategy(this),
                new MixedStrategy(this),
                new AttackStrategy(this)
        };
    }

    @Override
    protected LaneState[] createLanes() {
        // Each array slot matches the index its lane state is given; HeroSetupBehavior's
        // constructor supplies the 2 itself, so moving it to another slot would split slot from
        // lane index.
        return new LaneState[]{
                new LaneState(this, 0),
                new LaneState(this, 1),
                new HeroSetupBehavior(this),
                new LaneState(this, 3)
        };
    }

    /**
     * Being static, it cannot reach HeroController members and works only from the lane, skill and
     * enabled state it inherits from LaneState.
     */
    private static class HeroSetupBehavior extends LaneState {
        public HeroSetupBehavior(BaseAiController controller) {
            super(controller, 2);
        }

        @Override
        public void run(TaskStack stack) {
            // Five states go onto the task stack in this order: a 0.25 wait, keeping 200 from a
            // hero, the timed attack, facing the target, then keeping the skill's suggested range;
            // reordering the pushes changes which step sits on top.
            stack.push(stack.createWith(WaitState.class, WaitState.argsOf(0.25F)));
            stack.push(stack.createWith(MaintainDistanceState.class, MaintainDistanceState.argsDefault(
                    new SimpleSecureInt(200),
                    SuggestTarget.Hero,
                    enabled
            )));
            stack.push(stack.createWith(TimedAttackState.class, TimedAttackState.attackData(lane.reveal(), skill.lifeTime)));
            stack.push(stack.create(FaceTargetState.class));
            stack.push(stack.createWith(MaintainDistanceState.class, MaintainDistanceState.argsDefault(skill.suggestRange,
                    skill.suggestTarget, enabled)));
        }
    }

    private class RangedStrategy extends AggressiveController {
        public RangedStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            if (ctx.isNearTarget()) {
                // The random roll is drawn before isLaneReady is checked, so a draw is used up
                // even when lane 2 is not ready; if lane 1 is not ready either, a smart strike is
                // queued.
                if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(2)) {
                    queueLaneDefault(2, taskQueue);
                } else if (HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else {
                    queueSmartStrike(taskQueue);
                }
            } else if (ctx.target != null) {
                // With every lane ready the rolls give lane 2 50%, lane 1 0.5 × 0.67 = 33.5% and
                // lane 0 the remaining 16.5%; the spaced move of 100 is the fallback only when
                // lane 0 is not ready.
                if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(2)) {
                    queueLaneDefault(2, taskQueue);
                } else if (HeroController.this.randomSource.nextInt(100) < 67 && HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else if (HeroController.this.isLaneReady(0)) {
                    queueLaneDefault(0, taskQueue);
                } else {
                    queueSpacedMove(100.0F, ctx, taskQueue);
                }
            } else {
                queueSpacedMove(100.0F, ctx, taskQueue);
            }
        }

        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // Lanes are tried only while near the target, lane 1 before lane 0; otherwise, or with
            // neither ready, the controller queues idle.
            if (ctx.isNearTarget()) {
                if (HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else if (HeroController.this.isLaneReady(0)) {
                    queueLaneDefault(0, taskQueue);
                } else {
                    HeroController.this.queueIdle(taskQueue);
                }
            } else {
                HeroController.this.queueIdle(taskQueue);
            }
        }
    }

    /**
     * Replaces all three of the no-enemy, far-enemy and blocked hooks; far-enemy and blocked share
     * one fixed priority.
     */
    private class MixedStrategy extends RangedStrategy {
        public MixedStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // The 80% roll is drawn before the near check; when it fails, even a near target drops
            // into the target branch below, which repeats RangedStrategy's 50/67 split.
            if (HeroController.this.randomSource.nextInt(100) < 80 && ctx.isNearTarget()) {
                if (HeroController.this.randomSource.nextInt(100) < 33 && HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else {
                    queueSmartStrike(taskQueue);
                }
            } else if (ctx.target != null) {
                if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(2)) {
                    queueLaneDefault(2, taskQueue);
                } else if (HeroController.this.randomSource.nextInt(100) < 67 && HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else if (HeroController.this.isLaneReady(0)) {
                    queueLaneDefault(0, taskQueue);
                } else {
                    queueSpacedMove(100.0F, ctx, taskQueue);
                }
            } else {
                queueSpacedMove(100.0F, ctx, taskQueue);
            }
        }

        @Override
        protected void queueFarEnemy(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // No randomness here: the highest ready lane among 3, 2 and 1 wins and lane 0 is never
            // chosen; with none ready, queueByReach decides.
            if (HeroController.this.isLaneReady(3)) {
                queueLaneDefault(3, taskQueue);
            } else if (HeroController.this.isLaneReady(2)) {
                queueLaneDefault(2, taskQueue);
            } else if (HeroController.this.isLaneReady(1)) {
                queueLaneDefault(1, taskQueue);
            } else {
                queueByReach(ctx, taskQueue);
            }
        }

        @Override
        protected void queueBlocked(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            if (HeroController.this.isLaneReady(3)) {
                queueLaneDefault(3, taskQueue);
            } else if (HeroController.this.isLaneReady(2)) {
                queueLaneDefault(2, taskQueue);
            } else if (HeroController.this.isLaneReady(1)) {
                queueLaneDefault(1, taskQueue);
            } else {
                queueByReach(ctx, taskQueue);
            }
        }
    }

    /**
     * Inherits the far-enemy and blocked hooks from MixedStrategy and changes only the no-enemy
     * hook.
     */
    private class AttackStrategy extends MixedStrategy {
        public AttackStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            if (HeroController.this.randomSource.nextInt(100) < 60 && ctx.isNearTarget()) {
                if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else {
                    queueSmartStrike(taskQueue);
                }
            } else if (ctx.target != null) {
                if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(3)) {
                    // Lane 3 is only used within a narrow distance window
                    float distance = Math.abs(ctx.unitTransform.posX.reveal() - ctx.enemyTransform.posX.reveal());
                    // Example: unit at x 100 and enemy at 420 give 320, inside 300–340, so lane 3
                    // is queued; enemy at 460 gives 360, so lane 2, lane 1 or a smart strike is
                    // used instead.
                    if (distance >= 300.0F && distance <= 340.0F) {
                        queueLaneDefault(3, taskQueue);
                    } else if (HeroController.this.isLaneReady(2)) {
                        queueLaneDefault(2, taskQueue);
                    } else if (HeroController.this.isLaneReady(1)) {
                        queueLaneDefault(1, taskQueue);
                    } else {
                        queueSmartStrike(taskQueue);
                    }
                } else if (HeroController.this.randomSource.nextInt(100) < 50 && HeroController.this.isLaneReady(1)) {
                    queueLaneDefault(1, taskQueue);
                } else if (HeroController.this.isLaneReady(0)) {
                    queueLaneDefault(0, taskQueue);
                } else {
                    queueSpacedMove(100.0F, ctx, taskQueue);
                }
            } else {
                queueSpacedMove(100.0F, ctx, taskQueue);
            }
        }
    }
}
