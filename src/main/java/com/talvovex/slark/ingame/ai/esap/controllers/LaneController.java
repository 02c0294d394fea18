/*
 * Builds a lane-positioning AI whose five strategies share one routine, moveToTarget, and differ
 * only in the two percentages they pass to it. Every situation hook except the initial one
 * forwards to queueNoEnemy, so the routine runs whether the enemy is close, far or blocked, while
 * the first step is a fixed wait. moveToTarget first queues an approach to a point derived from
 * the tower transform and hitbox, and only once the unit is in place does it pick a lane, limiting
 * chained attacks through a per-strategy retry counter.
 */
package com.talvovex.slark.ingame.ai.esap.controllers;

import com.artemis.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.Strategy;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;

public class LaneController extends BaseAiController {
    public LaneController(Entity player, DynamicIndex.Hero hero, UpgradeData upgrades, DynamicIndex.Equipment[] equipment, DynamicIndex.Equipment[] opponentEquipment, Side teamSide, BattleSideController controller, BattleFieldSystem fieldSystem, Entity opponentTowerEntity, int difficulty) {
        super(player, hero, upgrades, equipment, opponentEquipment, teamSide, controller, fieldSystem, opponentTowerEntity, difficulty);
    }

    @Override
    protected void initStates() {
        stateFactories = new StateSource[]{
                new DefendStrategy(this),
                new FlankStrategy(this),
                new PushStrategy(this),
                new HoldStrategy(this),
                new RetreatStrategy(this)
        };
    }

    /**
     * Distances and delays are held as SimpleSecureFloat or SimpleSecureInt and read through
     * reveal() at each use; MIN_GAP serves both as each strategy's cooldown and as the initial
     * wait.
     */
    private static final SimpleSecureFloat MIN_GAP = new SimpleSecureFloat(1.0F);
    private static final SimpleSecureFloat NEAR_RANGE = new SimpleSecureFloat(100.0F);
    private static final SimpleSecureFloat ATTACK_RANGE = new SimpleSecureFloat(250.0F);
    private static final SimpleSecureFloat TOLERANCE = new SimpleSecureFloat(50.0F);
    private static final SimpleSecureFloat RETREAT_DIST = new SimpleSecureFloat(700.0F);
    private static final SimpleSecureInt MAX_RETRIES = new SimpleSecureInt(5);
    private static final SimpleSecureInt RETRY_CHANCE = new SimpleSecureInt(40);
    private static final SimpleSecureFloat WAIT_TIME = new SimpleSecureFloat(1.0F);

    private abstract class LaneStrategy extends BaseAiController.BaseController {

        public LaneStrategy(BaseAiController logic) {
            super(logic);
            this.cooldown.store(MIN_GAP.reveal());
            this.retryCount = 0;
        }

        @Override
        protected void queueCloseEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            queueNoEnemy(ctx, taskQueue);
        }

        @Override
        protected void queueInitial(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            LaneController.this.queueWait(MIN_GAP.reveal(), taskQueue);
        }

        @Override
        protected void queueFarEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            queueNoEnemy(ctx, taskQueue);
        }

        @Override
        protected void queueBlocked(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            queueNoEnemy(ctx, taskQueue);
        }

        /**
         * Counts chained attacks made while the enemy is more than RETREAT_DIST from heroX; each
         * strategy instance has its own, reset to zero whenever the enemy comes back within that
         * distance.
         */
        private int retryCount;

        /**
         * Queues one of an approach, a wait or a lane attack per call, or nothing when a transform
         * is missing, the retry limit is reached or every roll fails.
         */
        protected void moveToTarget(int laneChance, int normalChance, BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            Transform heroTrans;
            if ((heroTrans = ctx.towerTransform) == null || ctx.enemyTransform == null) {
                return;
            }

            float heroX = heroTrans.posX.reveal() + heroTrans.mirrorX(ctx.towerHitBox.x);
            float selfX = ctx.unitTransform.posX.reveal();
            float enemyX = ctx.enemyTransform.posX.reveal();

            float targetY;

            // Example: heroX 1000, hitbox width 40 and enemy at 1300 give a sign of +1 and
            // safeDist 1040; enemy at 900 gives -1 and 960, so the reference point always lies on
            // the enemy's side of heroX.
            float safeDist = ctx.towerHitBox.width * (enemyX < heroX ? -1 : 1) + heroX;

            // First get into position relative to the hero before attacking
            if (Math.abs(safeDist - enemyX) > NEAR_RANGE.reveal()) {
                // Enemy more than 100 from safeDist: with safeDist 1040 and self at 1200 the gap
                // 160 exceeds 150, so the unit approaches 1140; at 1150 the gap 110 is close
                // enough and the attack logic below runs.
                if (!(Math.abs(safeDist - selfX) <= NEAR_RANGE.reveal() + TOLERANCE.reveal())) {
                    targetY = safeDist + NEAR_RANGE.reveal() * (enemyX < heroX ? -1 : 1);
                    LaneController.this.queueApproach(targetY, false, taskQueue);
                    return;
                }
            } else {
                // Enemy within 100 of safeDist: the unit must stand 250 ± 50 from it; with
                // safeDist 1040 and self at 1200 the gap 160 is off by 90, so it approaches 1290.
                if (!MathUtils.isEqual(Math.abs(safeDist - selfX), ATTACK_RANGE.reveal(), TOLERANCE.reveal())) {
                    targetY = safeDist + ATTACK_RANGE.reveal() * (enemyX < heroX ? -1 : 1);
                    LaneController.this.queueApproach(targetY, false, taskQueue);
                    return;
                }
            }

            if (ctx.enemyTransform == null || ctx.towerTransform == null) {
                return;
            }

            // When the enemy is far from the hero, only a limited number of chained attacks are allowed
            boolean chainAttack = false;
            boolean block = false;
            // Beyond 700 from heroX each call either chains an attack (40%, at most five times) or
            // queues a one-second wait; after five chains every call queues nothing until the
            // enemy returns within 700.
            if (Math.abs(enemyX - heroX) <= RETREAT_DIST.reveal()) {
                this.retryCount = 0;
            } else if (this.retryCount < MAX_RETRIES.reveal()) {
                if (LaneController.this.randomSource.nextInt(100) < RETRY_CHANCE.reveal()) {
                    this.retryCount++;
                    chainAttack = true;
                } else {
                    LaneController.this.queueWait(WAIT_TIME.reveal(), taskQueue);
                    block = true;
                }
            } else {
                block = true;
            }

            // One laneChance roll tries skill lanes from 3 down to 1; a failed roll or no ready
            // lane leaves lane 0 to the next check.
            if (!block && LaneController.this.randomSource.nextInt(100) < laneChance) {
                if (LaneController.this.isLaneReady(3)) {
                    this.queueLaneWith(chainAttack, 3, taskQueue);
                    block = true;
                } else if (LaneController.this.isLaneReady(2)) {
                    this.queueLaneWith(chainAttack, 2, taskQueue);
                    block = true;
                } else if (LaneController.this.isLaneReady(1)) {
                    this.queueLaneWith(chainAttack, 1, taskQueue);
                    block = true;
                }
            }

            // Readiness is checked before the normalChance roll, and with normalChance 100 a ready
            // lane 0 is always queued here.
            if (!block && LaneController.this.isLaneReady(0) && LaneController.this.randomSource.nextInt(100) < normalChance) {
                this.queueLaneWith(chainAttack, 0, taskQueue);
            }
        }
    }

    private class RetreatStrategy extends LaneStrategy {
        public RetreatStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            moveToTarget(90, 100, ctx, taskQueue);
        }
    }

    private class HoldStrategy extends LaneStrategy {
        public HoldStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            moveToTarget(90, 80, ctx, taskQueue);
        }
    }

    private class PushStrategy extends LaneStrategy {
        public PushStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            moveToTarget(80, 80, ctx, taskQueue);
        }
    }

    private class FlankStrategy extends LaneStrategy {
        public FlankStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            moveToTarget(80, 90, ctx, taskQueue);
        }
    }

    private class DefendStrategy extends LaneStrategy {
        public DefendStrategy(BaseAiController logic) {
            super(logic);
        }

        @Override
        protected void queueNoEnemy(BaseAiController.TacticalContext ctx, LinkedList<Strategy> taskQueue) {
            // With laneChance 50, all lanes ready, the unit in place and the enemy within 700,
            // lane 3 is queued half the time, lane 0 in 0.5 × 0.8 = 40% of calls, and the
            // remaining 10% queue nothing.
            moveToTarget(50, 80, ctx, taskQueue);
        }
    }
}
