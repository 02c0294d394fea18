package com.talvovex.slark.features.cardgame.components.logics;

import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;

/**
 * The steps of a card battle. BattleLogic records every change of its state as one of these; a
 * second BattleLogic and the CardGameView replay them in order.
 */
public class GameCommands {

	public static abstract class GameCommand {
	}

	/** A card from the side's deck goes into an empty hand slot. */
	public static class DealCard extends GameCommand {
		public final PlayerSide Side;
		public final int Slot;
		public final int CardId;

		public DealCard(PlayerSide side, int slot, int cardId) {
			Side = side;
			Slot = slot;
			CardId = cardId;
		}
	}

	public static class TurnStart extends GameCommand {
		public final PlayerSide Side;

		public TurnStart(PlayerSide side) {
			Side = side;
		}
	}

	/** An attack, with both cards' values after it. A range attack leaves the attacker's value. */
	public static class Attack extends GameCommand {
		public final int Attacker;
		public final int Target;
		public final int AttackerValue;
		public final int TargetValue;
		public final boolean IsRange;

		public Attack(int attacker, int target, int attackerValue, int targetValue, boolean isRange) {
			Attacker = attacker;
			Target = target;
			AttackerValue = attackerValue;
			TargetValue = targetValue;
			IsRange = isRange;
		}
	}

	/** A Heal passive raises an ally's value. */
	public static class Heal extends GameCommand {
		public final int Source;
		public final int Target;
		public final int Value;

		public Heal(int source, int target, int value) {
			Source = source;
			Target = target;
			Value = value;
		}
	}

	/** A Poison passive poisons the target for Count turns. */
	public static class Poison extends GameCommand {
		public final int Target;
		public final int Count;

		public Poison(int target, int count) {
			Target = target;
			Count = count;
		}
	}

	/** Poison takes 1 from a card at the start of its side's turn; Count turns are left. */
	public static class PoisonTick extends GameCommand {
		public final int Target;
		public final int Value;
		public final int Count;

		public PoisonTick(int target, int value, int count) {
			Target = target;
			Value = value;
			Count = count;
		}
	}

	/** A card at 0 or below leaves its hand slot. */
	public static class Dead extends GameCommand {
		public final int CardId;

		public Dead(int cardId) {
			CardId = cardId;
		}
	}

	public static class EndGame extends GameCommand {
		public final PlayerSide Winner;

		public EndGame(PlayerSide winner) {
			Winner = winner;
		}
	}
}
