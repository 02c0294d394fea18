package com.talvovex.slark.features.cardgame.components.logics;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.models.AttackType;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * The rules of a card battle. Each side's deck is shuffled from the seed (unless disableRNG) and
 * dealt into a hand of HAND_SIZE cards; P1 moves first and the sides alternate. A move is an
 * attack by one of the mover's hand cards on one of the opponent's: the target loses the
 * attacker's value, and a melee attacker takes the target's value back. After the attack a Heal
 * card restores its weakest living ally by its passive's value, and a Poison card poisons a
 * surviving target for its passive's value in turns; a poisoned card loses 1 at the start of each
 * of its side's turns. Cards at 0 or below die and their slots are refilled from the deck. A side
 * with no card left loses; when both run out in the same move, the side that moved wins.
 * <p>
 * Every change is recorded in Commands; ProcessCommand replays one on another instance.
 * Cards are numbered by instance id: P1's deck first, then P2's.
 */
public class BattleLogic {

	public static final int HAND_SIZE = 3;

	public enum PlayerSide {
		P1, P2;

		public PlayerSide getOpposite() {
			return this == P1 ? P2 : P1;
		}
	}

	public static class PassiveState {
		public final SecureInt Count;

		public PassiveState(int count) {
			Count = new SecureInt(count);
		}
	}

	public static class Card {
		public final int InstanceId;
		public final CardData Data;
		public final PlayerSide Side;
		private int value;
		private final HashMap<PassiveType, PassiveState> affected = new HashMap<PassiveType, PassiveState>();

		Card(int instanceId, CardData data, PlayerSide side) {
			InstanceId = instanceId;
			Data = data;
			Side = side;
			value = data.Value.reveal();
		}

		public int GetValue() {
			return value;
		}

		public boolean IsDead() {
			return value <= 0;
		}

		/** The passives acting on this card, such as a poison and its turns left. */
		public HashMap<PassiveType, PassiveState> GetCurrentAffectedPassives() {
			return affected;
		}

		PassiveType passive() {
			return Data.Passive == null ? null : Data.Passive.Type;
		}
	}

	public static class PlayerState {
		/** Cards not dealt yet, in dealing order. */
		final ArrayList<Integer> deck = new ArrayList<Integer>();
		final int[] hands = new int[HAND_SIZE];
		private final BattleLogic logic;

		PlayerState(BattleLogic logic) {
			this.logic = logic;
			java.util.Arrays.fill(hands, -1);
		}

		/** The instance ids in the hand slots; -1 marks an empty slot. */
		public int[] getCurrentHands() {
			return hands;
		}

		public int getDeckSize() {
			return deck.size();
		}

		/** The first card of this id in the hand, else in the deck; -1 if the side has none. */
		public int findCardInstanceId(String cardId) {
			for (int id : hands) {
				if (id >= 0 && logic.cards[id].Data.Id.equals(cardId)) {
					return id;
				}
			}
			for (int id : deck) {
				if (logic.cards[id].Data.Id.equals(cardId)) {
					return id;
				}
			}
			return -1;
		}

		boolean isOut() {
			for (int id : hands) {
				if (id >= 0) {
					return false;
				}
			}
			return deck.isEmpty();
		}
	}

	public final Queue<GameCommands.GameCommand> Commands = new LinkedList<GameCommands.GameCommand>();

	private final Card[] cards;
	private final PlayerState[] players = { new PlayerState(this), new PlayerState(this) };
	private final Random random;
	private boolean useRng = true;
	private PlayerSide currentTurn;
	private PlayerSide winner;
	private boolean ended;

	public BattleLogic(int seed, ArrayList<CardData> p1Deck, ArrayList<CardData> p2Deck) {
		random = new Random(seed);
		cards = new Card[p1Deck.size() + p2Deck.size()];
		for (int i = 0; i < cards.length; i++) {
			boolean first = i < p1Deck.size();
			cards[i] = new Card(i, first ? p1Deck.get(i) : p2Deck.get(i - p1Deck.size()), first ? PlayerSide.P1 : PlayerSide.P2);
			state(cards[i].Side).deck.add(i);
		}
	}

	/** Deals the decks in their given order. */
	public BattleLogic disableRNG() {
		useRng = false;
		return this;
	}

	public void Start() {
		for (PlayerSide side : PlayerSide.values()) {
			if (useRng) {
				Collections.shuffle(state(side).deck, random);
			}
			refill(side);
		}
		ProcessCommand(new GameCommands.TurnStart(PlayerSide.P1), false);
	}

	public PlayerState getPlayerState(PlayerSide side) {
		return state(side);
	}

	public Card getCard(int instanceId) {
		return cards[instanceId];
	}

	public int getCardCount() {
		return cards.length;
	}

	public PlayerSide GetCurrentTurn() {
		return currentTurn;
	}

	public boolean IsEndGame() {
		return ended;
	}

	public PlayerSide GetWinnerSide() {
		return winner;
	}

	/** True when the card is a living card in the side's hand. */
	public boolean IsCardValid(PlayerSide side, int instanceId) {
		if (side == null || instanceId < 0 || instanceId >= cards.length) {
			return false;
		}
		for (int id : state(side).hands) {
			if (id == instanceId) {
				return !cards[id].IsDead();
			}
		}
		return false;
	}

	/** The mover's attack; ignored when it is not the side's turn or a card is not valid. */
	public void DoAttack(PlayerSide side, int attacker, int target) {
		if (ended || side != currentTurn || !IsCardValid(side, attacker) || !IsCardValid(side.getOpposite(), target)) {
			return;
		}
		Card a = cards[attacker], t = cards[target];
		boolean range = a.Data.AttackType == AttackType.Range;
		int targetValue = t.value - a.value;
		int attackerValue = range ? a.value : a.value - t.value;
		ProcessCommand(new GameCommands.Attack(attacker, target, attackerValue, targetValue, range), false);
		if (a.passive() == PassiveType.Heal && !a.IsDead()) {
			Card weakest = null;
			for (int id : state(side).hands) {
				if (id >= 0 && id != attacker && !cards[id].IsDead() && (weakest == null || cards[id].value < weakest.value)) {
					weakest = cards[id];
				}
			}
			if (weakest != null) {
				ProcessCommand(new GameCommands.Heal(attacker, weakest.InstanceId, weakest.value + a.Data.Passive.Value), false);
			}
		}
		if (a.passive() == PassiveType.Poison && !t.IsDead()) {
			ProcessCommand(new GameCommands.Poison(target, a.Data.Passive.Value), false);
		}
		if (!settle(side)) {
			startTurn(side.getOpposite());
		}
	}

	private void startTurn(PlayerSide side) {
		ProcessCommand(new GameCommands.TurnStart(side), false);
		for (int id : state(side).hands) {
			PassiveState poison = id < 0 ? null : cards[id].affected.get(PassiveType.Poison);
			if (poison != null) {
				ProcessCommand(new GameCommands.PoisonTick(id, cards[id].value - 1, poison.Count.reveal() - 1), false);
			}
		}
		settle(side.getOpposite());
	}

	/** Removes dead cards, refills the hands and ends the game if a side is out. */
	private boolean settle(PlayerSide mover) {
		for (PlayerSide side : PlayerSide.values()) {
			for (int id : state(side).hands) {
				if (id >= 0 && cards[id].IsDead()) {
					ProcessCommand(new GameCommands.Dead(id), false);
				}
			}
			refill(side);
		}
		boolean moverOut = state(mover).isOut(), otherOut = state(mover.getOpposite()).isOut();
		if (moverOut || otherOut) {
			ProcessCommand(new GameCommands.EndGame(otherOut ? mover : mover.getOpposite()), false);
			return true;
		}
		return false;
	}

	private void refill(PlayerSide side) {
		PlayerState player = state(side);
		for (int slot = 0; slot < HAND_SIZE && !player.deck.isEmpty(); slot++) {
			if (player.hands[slot] < 0) {
				ProcessCommand(new GameCommands.DealCard(side, slot, player.deck.get(0)), false);
			}
		}
	}

	/** Applies one step; unless silent it is also recorded in Commands. */
	public void ProcessCommand(GameCommands.GameCommand command, boolean silent) {
		if (command instanceof GameCommands.DealCard) {
			GameCommands.DealCard c = (GameCommands.DealCard) command;
			state(c.Side).hands[c.Slot] = c.CardId;
			state(c.Side).deck.remove(Integer.valueOf(c.CardId));
		} else if (command instanceof GameCommands.TurnStart) {
			currentTurn = ((GameCommands.TurnStart) command).Side;
		} else if (command instanceof GameCommands.Attack) {
			GameCommands.Attack c = (GameCommands.Attack) command;
			cards[c.Attacker].value = c.AttackerValue;
			cards[c.Target].value = c.TargetValue;
		} else if (command instanceof GameCommands.Heal) {
			GameCommands.Heal c = (GameCommands.Heal) command;
			cards[c.Target].value = c.Value;
		} else if (command instanceof GameCommands.Poison) {
			GameCommands.Poison c = (GameCommands.Poison) command;
			cards[c.Target].affected.put(PassiveType.Poison, new PassiveState(c.Count));
		} else if (command instanceof GameCommands.PoisonTick) {
			GameCommands.PoisonTick c = (GameCommands.PoisonTick) command;
			cards[c.Target].value = c.Value;
			if (c.Count > 0) {
				cards[c.Target].affected.put(PassiveType.Poison, new PassiveState(c.Count));
			} else {
				cards[c.Target].affected.remove(PassiveType.Poison);
			}
		} else if (command instanceof GameCommands.Dead) {
			int id = ((GameCommands.Dead) command).CardId;
			int[] hands = state(cards[id].Side).hands;
			for (int slot = 0; slot < hands.length; slot++) {
				if (hands[slot] == id) {
					hands[slot] = -1;
				}
			}
		} else if (command instanceof GameCommands.EndGame) {
			winner = ((GameCommands.EndGame) command).Winner;
			ended = true;
			currentTurn = null;
		}
		if (!silent) {
			Commands.add(command);
		}
	}

	private PlayerState state(PlayerSide side) {
		return players[side.ordinal()];
	}
}
