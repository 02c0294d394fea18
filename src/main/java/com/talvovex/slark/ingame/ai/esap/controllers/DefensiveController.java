/*
 * Picks actions for a defensive AI unit from five state sources, three of them tactics that favour
 * lower lanes and spacing moves. ReserveTactic, PassiveTactic and RetreatTactic form an
 * inheritance chain; each deeper class replaces how the no-enemy case is queued while reusing its
 * parent's other handlers. Every choice combines random percentage rolls with isLaneReady checks.
 * When no lane fits, it falls back to queueByReach, queueSpacedMove or queueIdle.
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

public class DefensiveController extends BaseAiController {

	public DefensiveController(Entity unit, DynamicIndex.Hero hero, UpgradeData upgrades, DynamicIndex.Equipment[] equipment,
			DynamicIndex.Equipment[] opponentEquipment, Side side,
			BattleSideController local, BattleFieldSystem systems, Entity target, int difficulty) {
		super(unit, hero, upgrades, equipment, opponentEquipment, side, local, systems, target, difficulty);
	}

	@Override
	protected void initStates() {
		// Full qualification selects the nested BaseAiController.DefensiveController instead of
		// this top-level class, which shares its name.
		stateFactories = new StateSource[] {
			new BaseAiController.DefensiveController(this),
			new AggressiveController(this),
			new ReserveTactic(this),
			new PassiveTactic(this),
			new RetreatTactic(this)
		};
	}

	/**
	 * Keeps queueBlocked from AggressiveController; only the no-enemy and far-enemy cases change.
	 */
	private class ReserveTactic extends AggressiveController {

		public ReserveTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			if (context.isNearTarget()) {
				// This method never queues lane 3; its rolls start at lane 2.
				if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else {
					queueByReach(context, strategies);
				}
			} else if (context.target != null) {
				// With all lanes ready, lane 2 gets 50%, lane 1 0.5 × 0.67 ≈ 33.5% and lane 0 the
				// remaining ≈ 16.5%.
				if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (randomSource.nextInt(100) < 67 && isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else if (isLaneReady(0)) {
					queueLaneDefault(0, strategies);
				} else {
					queueSpacedMove(100f, context, strategies);
				}
			} else {
				// With no target, this queues a spacing move of 100 rather than a wait.
				queueSpacedMove(100f, context, strategies);
			}
		}

		@Override
		protected void queueFarEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			// A far enemy leads to lane 1, then lane 0, only when near the target; otherwise the
			// unit idles.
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
	 * Overrides all three cases; RetreatTactic keeps this class's far-enemy and blocked handling.
	 */
	private class PassiveTactic extends ReserveTactic {

		public PassiveTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			if (context.isNearTarget()) {
				// Near the target, only lane 1 is tried, 40% of the time; otherwise queueByReach
				// runs even if lane 1 is ready.
				if (randomSource.nextInt(100) < 40 && isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else {
					queueByReach(context, strategies);
				}
			} else if (context.target != null) {
				// These are three chained 33% rolls. With all lanes ready, lane 3 gets 33%, lane 2
				// about 22%, lane 1 about 15%, and lane 0 the remaining 30% or so.
				if (randomSource.nextInt(100) < 33 && isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (randomSource.nextInt(100) < 33 && isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (randomSource.nextInt(100) < 33 && isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else if (isLaneReady(0)) {
					queueLaneDefault(0, strategies);
				} else {
					queueSpacedMove(100f, context, strategies);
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
	 * Has the same shape as PassiveTactic's no-enemy case, but uses 50% rolls.
	 */
	private class RetreatTactic extends PassiveTactic {

		public RetreatTactic(BaseAiController factory) {
			super(factory);
		}

		@Override
		protected void queueNoEnemy(TacticalContext context, LinkedList<Strategy> strategies) {
			if (context.isNearTarget()) {
				if (randomSource.nextInt(100) < 50 && isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else {
					queueByReach(context, strategies);
				}
			} else if (context.target != null) {
				// With all lanes ready, the odds halve down the chain: 50% lane 3, 25% lane 2,
				// 12.5% lane 1, 12.5% lane 0.
				if (randomSource.nextInt(100) < 50 && isLaneReady(3)) {
					queueLaneDefault(3, strategies);
				} else if (randomSource.nextInt(100) < 50 && isLaneReady(2)) {
					queueLaneDefault(2, strategies);
				} else if (randomSource.nextInt(100) < 50 && isLaneReady(1)) {
					queueLaneDefault(1, strategies);
				} else if (isLaneReady(0)) {
					queueLaneDefault(0, strategies);
				} else {
					queueSpacedMove(100f, context, strategies);
				}
			} else {
				queueSpacedMove(100f, context, strategies);
			}
		}
	}

}
