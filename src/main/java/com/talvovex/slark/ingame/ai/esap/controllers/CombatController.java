/*
 * Picks combat actions for an AI unit from five state sources, three of them tactics that override
 * how strategies are queued for the no-enemy, far-enemy and blocked cases. Each tactic weighs
 * random rolls, lane readiness and the unit's Health to choose which helper queues the next
 * strategy. CautiousTactic, BalancedTactic and AggressiveTactic form an inheritance chain, so a
 * method one doesn't override comes from its parent. BalancedTactic and AggressiveTactic can build
 * a SkillJob that pushes a four-step job sequence aimed at the center of the busiest opposite
 * lane.
 */
package com.talvovex.slark.ingame.ai.esap.controllers;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.ai.esap.BaseAiController;
import com.talvovex.slark.ingame.ai.esap.Strategy;
import com.talvovex.slark.ingame.ai.esap.TaskStack;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.systems.BattleFieldSystem;

import java.util.LinkedList;

public class CombatController extends BaseAiController {

	/**
	 * Health is read once in the constructor; the tactics compare current against max to gate
	 * riskier moves.
	 */
	private Health stats;

	public CombatController(Entity unit, DynamicIndex.Hero hero, UpgradeData upgrades, DynamicIndex.Equipment[] equipment,
			DynamicIndex.Equipment[] opponentEquipment, Side side,
			BattleSideController local, BattleFieldSystem systems, Entity target, int difficulty) {
		super(unit, hero, upgrades, equipment, opponentEquipment, side, local, systems, target, difficulty);
		stats = unit.getComponent(Health.class);
	}

	@Override
	protected void initStates() {
		// The nested BaseAiController.DefensiveController is named in full so it is not confused
		// with the top-level DefensiveController class in the same package.
		stateFactories = new StateSource[] {
			new BaseAiController.DefensiveController(this),
			new AggressiveController(this),
			new CautiousTactic(this),
			new BalancedTactic(this),
			new AggressiveTactic(this)
		};
	}

	private static class SkillJob extends ToggleState {

		/**
		 * The target position stays wrapped in SimpleSecureFloat and is only revealed when run
		 * builds the StopAtPositionState args.
		 */
		private final SimpleSecureFloat value;
		private DynamicIndex.Skill2 skill;

		public SkillJob(BaseAiController factory, float value, DynamicIndex.Skill2 skill) {
			super(factory);
			this.value = new SimpleSecureFloat(value);
			this.skill = skill;
		}

		@Override
		public void run(TaskStack stack) {
			// Pushed in reverse: StopAtPositionState ends on top and runs first, then
			// FaceTargetState, TimedAttackState, and CheckFlipState last, since only the top job
			// ticks.
			stack.push(stack.createWith(CheckFlipState.class, CheckFlipState.noArgs()));
			stack.push(stack.createWith(TimedAttackState.class, TimedAttackState.attackData(1, skill.lifeTime)));
			stack.push(stack.create(FaceTargetState.class));
			stack.push(stack.createWith(StopAtPositionState.class, StopAtPositionState.argsOf(value.reveal(), enabled)));
		}
	}

	/**
	 * Inherits queueBlocked from AggressiveController and replaces only the no-enemy and far-enemy
	 * cases.
	 */
	private class CautiousTactic extends AggressiveController {

		public CautiousTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			// Near the target, lanes are tried from 2 down to 1 with no random roll, falling back
			// to queueByReach.
			if (context.isNearTarget()) {
				if (isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else {
					if (isLaneReady(1)) {
						queueLaneDefault(1, strategies);
					} else {
						queueByReach(context, strategies);
					}
				}
			} else if (context.target != null) {
				// Each roll is drawn before isLaneReady, so a draw is used even for a lane that is
				// not ready. With lanes 3 and 2 ready, lane 3 wins 50% of the time and lane 2
				// about 0.5 × 0.67 ≈ 33.5%. The rest falls to lane 1 or 0.
				if (randomSource.nextInt(100) < 50 && isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (randomSource.nextInt(100) < 67 && isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else if (isLaneReady(0)) {
					queueLaneDefault(0, strategies);
				} else {
					queueSpacedMove(100f, context, strategies);
				}
			} else {
				// With no target at all, only a short wait is queued.
				queueShortWait(strategies);
			}
		}

		@Override
		protected void queueFarEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			// A far enemy only leads to lane 1 or 0 when the unit is near its target; otherwise it
			// idles.
			if (context.isNearTarget()) {
				if (isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else if (isLaneReady(0)) {
					queueLaneDefault(0, strategies);
				} else {
					queueIdle(strategies);
				}
			} else {
				queueIdle(strategies);
			}
		}
	}

	/**
	 * Overrides all three cases; AggressiveTactic reuses this class's far-enemy and blocked
	 * handling.
	 */
	private class BalancedTactic extends CautiousTactic {

		public BalancedTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			// The 80% roll comes first, so one time in five the near-target case is skipped and
			// the branches below run instead.
			if (randomSource.nextInt(100) < 80 && context.isNearTarget()) {
				if (isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else {
					queueByReach(context, strategies);
				}
			} else if (context.target != null) {
				if (randomSource.nextInt(100) < 70 && isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (randomSource.nextInt(100) < 33 && isLaneReady(1) && stats.current.reveal() > (stats.max.reveal() / 2L)) {
					int[] lanes = context.oppositeLanes;
					int current = context.ownLaneTotal.reveal();
					int most = 0;
					// highest lane value wins, ties go to the lane nearest the current one
					for (int i = 0, len = lanes.length; i < len; i++) {
						if (lanes[i] > lanes[most] || lanes[i] == lanes[most] && Math.abs(i - current) < Math.abs(most - current)) {
							most = i;
						}
					}
					// A busiest lane of index 0 never gets a SkillJob; only a higher index does.
					if (most == 0) {
						if (isLaneReady(1)) {
							queueLaneDefault(1, strategies);
						} else {
							queueSmartStrike(strategies);
						}
					} else {
						// Aims at the center of the chosen lane using the details of the hero's
						// skill at index 1. The job's enabled flag comes from isCooldownDone, and
						// it goes to the head of the list, ahead of anything already queued.
						ToggleState job = new SkillJob(CombatController.this, systems.laneCenter(lanes, most), heroDetails.skills[1].details);
						job.setEnabled(isCooldownDone());
						strategies.addFirst(job);
					}
				} else {
					queueSmartStrike(strategies);
				}
			} else {
				queueSpacedMove(100f, context, strategies);
			}
		}

		@Override
		protected void queueFarEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			if (isLaneReady(3)) {
				queueLaneDefault(3, strategies);
			} else if (isLaneReady(2)) {
				queueLaneDefault(2, strategies);
			} else if (isLaneReady(1)) {
				queueLaneDefault(1, strategies);
			} else {
				queueByReach(context, strategies);
			}
		}

		@Override
		protected void queueBlocked(TacticalContext context, LinkedList<Strategy> strategies) {
			if (isLaneReady(3)) {
				queueLaneDefault(3, strategies);
			} else if (isLaneReady(2)) {
				queueLaneDefault(2, strategies);
			} else if (isLaneReady(1)) {
				queueLaneDefault(1, strategies);
			} else {
				queueByReach(context, strategies);
			}
		}
	}

	/**
	 * Changes only queueNoEnemy; the far-enemy and blocked cases come from BalancedTactic.
	 */
	private class AggressiveTactic extends BalancedTactic {

		public AggressiveTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			if (randomSource.nextInt(100) < 50 && context.isNearTarget()) {
				if (isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else {
					queueByReach(context, strategies);
				}
			} else if (context.target != null) {
				if (randomSource.nextInt(100) < 50 && isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (randomSource.nextInt(100) < 30 && isLaneReady(1) && stats.current.reveal() > (stats.max.reveal() / 2L)) {
					int[] lanes = context.oppositeLanes;
					int current = context.ownLaneTotal.reveal();
					int most = 0;
					// highest lane value wins, ties go to the lane nearest the current one
					for (int i = 0, len = lanes.length; i < len; i++) {
						if (lanes[i] > lanes[most] || lanes[i] == lanes[most] && Math.abs(i - current) < Math.abs(most - current)) {
							most = i;
						}
					}
					if (most == 0) {
						if (isLaneReady(1)) {
							queueLaneDefault(1, strategies);
						} else {
							queueDefend(context, strategies);
						}
					} else {
						ToggleState job = new SkillJob(CombatController.this, systems.laneCenter(lanes, most), heroDetails.skills[1].details);
						job.setEnabled(isCooldownDone());
						strategies.addFirst(job);
					}
				} else if (randomSource.nextInt(100) < 75 && isLaneReady(2) && stats.current.reveal() > (stats.max.reveal() / 3L)) {
					// The gap is measured on the x axis only: a unit at 100 and an enemy at 480
					// give 380, inside the 360 to 420 band. That queues lane 2, lane 1 if ready,
					// then a cooldown step. Outside the band this branch adds nothing.
					float distance = Math.abs(context.unitTransform.posX.reveal() - context.enemyTransform.posX.reveal());
					if (distance >= 360 && distance <= 420) {
						queueLaneDefault(2, strategies);
						if (isLaneReady(1)) {
							queueLaneDefault(1, strategies);
						}
						queueCooldown(isCooldownDone(), strategies);
					}
				} else {
					queueSmartStrike(strategies);
				}
			} else {
				queueSpacedMove(100f, context, strategies);
			}
		}
	}

}
