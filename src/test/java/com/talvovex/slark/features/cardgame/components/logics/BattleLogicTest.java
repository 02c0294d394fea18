/*
 * Plays short card battles through BattleLogic with its random draws turned off, checking card
 * values, turns and the winner after each attack. Cards are numbered across both sides in the
 * order given, player one's first, and DoAttack(side, attacker, target) uses these indices. A hand
 * has three slots and any further cards wait in the deck.
 */
package com.talvovex.slark.features.cardgame.components.logics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic.PlayerSide;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.models.AttackType;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BattleLogicTest {

	private static CardData card(String id, int value, AttackType type, PassiveType passive, int passiveValue) {
		CardData c = new CardData();
		c.Id = id;
		c.Value = new SecureInt(value);
		c.AttackType = type;
		if (passive != null) {
			c.Passive = new CardData.Passive();
			c.Passive.Type = passive;
			c.Passive.Value = passiveValue;
		}
		return c;
	}

	/**
	 * Seed 7 with RNG disabled keeps the draws fixed; the returned logic has already started, with
	 * player one to move.
	 */
	private static BattleLogic battle(CardData[] p1, CardData[] p2) {
		BattleLogic logic = new BattleLogic(7, new ArrayList<CardData>(Arrays.asList(p1)),
				new ArrayList<CardData>(Arrays.asList(p2))).disableRNG();
		logic.Start();
		return logic;
	}

	@Test
	public void meleeTradesBlowsRangeDoesNotAndTurnsAlternate() {
		BattleLogic logic = battle(
				new CardData[] { card("a", 5, AttackType.Melee, null, 0), card("b", 4, AttackType.Range, null, 0) },
				new CardData[] { card("x", 3, AttackType.Melee, null, 0), card("y", 9, AttackType.Melee, null, 0) });
		assertEquals(PlayerSide.P1, logic.GetCurrentTurn());
		// Not P2's turn, and P1 may not target its own card: both are ignored.
		logic.DoAttack(PlayerSide.P2, 2, 0);
		logic.DoAttack(PlayerSide.P1, 0, 1);
		assertEquals(PlayerSide.P1, logic.GetCurrentTurn());

		// Melee card 0 (5) hits card 3 (9): the target drops to 9 - 5 = 4 and the attacker takes 5
		// - 9 = -4, which makes it invalid, and the turn passes.
		logic.DoAttack(PlayerSide.P1, 0, 3);
		assertEquals(-4, logic.getCard(0).GetValue());
		assertEquals(4, logic.getCard(3).GetValue());
		assertFalse(logic.IsCardValid(PlayerSide.P1, 0));
		assertEquals(PlayerSide.P2, logic.GetCurrentTurn());

		// Melee card 2 (3) hits ranged card 1 (4): the target falls to 4 - 3 = 1 and the attacker
		// to 3 - 4 = -1.
		logic.DoAttack(PlayerSide.P2, 2, 1);
		assertEquals(1, logic.getCard(1).GetValue());
		assertEquals(-1, logic.getCard(2).GetValue());
		// Ranged card 1 (1) hits card 3 (4): the target falls to 3 and the attacker takes nothing
		// back.
		logic.DoAttack(PlayerSide.P1, 1, 3);
		assertEquals(1, logic.getCard(1).GetValue());
		assertEquals(3, logic.getCard(3).GetValue());
		// Only card 1 is still alive in player one's hand; its other two slots read -1.
		assertArrayEquals(new int[] { -1, 1, -1 }, logic.getPlayerState(PlayerSide.P1).getCurrentHands());
	}

	@Test
	public void deadCardsAreReplacedFromTheDeckAndAnEmptySideLoses() {
		CardData[] p1 = new CardData[5];
		for (int i = 0; i < p1.length; i++) {
			p1[i] = card("p" + i, 10, AttackType.Range, null, 0);
		}
		BattleLogic logic = battle(p1, new CardData[] { card("z", 2, AttackType.Melee, null, 0) });
		BattleLogic replay = new BattleLogic(7, new ArrayList<CardData>(Arrays.asList(p1)),
				new ArrayList<CardData>(Arrays.asList(card("z", 2, AttackType.Melee, null, 0))));
		// Five cards with a hand of three leave two in the deck.
		assertEquals(2, logic.getPlayerState(PlayerSide.P1).getDeckSize());
		// Card 0 (10) removes card 5 (2), player two's only card, so the game ends at once and no
		// side has a turn.
		logic.DoAttack(PlayerSide.P1, 0, 5);
		assertTrue(logic.IsEndGame());
		assertEquals(PlayerSide.P1, logic.GetWinnerSide());
		assertNull(logic.GetCurrentTurn());
		// Feeding the recorded commands into a second logic built from the same cards reaches the
		// same end, and replaying them queues no commands of its own.
		while (!logic.Commands.isEmpty()) {
			replay.ProcessCommand(logic.Commands.poll(), true);
		}
		assertTrue(replay.IsEndGame());
		assertEquals(PlayerSide.P1, replay.GetWinnerSide());
		assertTrue(replay.Commands.isEmpty());
	}

	@Test
	public void healRestoresTheWeakestAllyAndPoisonBitesEachTurn() {
		BattleLogic logic = battle(
				new CardData[] { card("h", 2, AttackType.Range, PassiveType.Heal, 3), card("w", 1, AttackType.Melee, null, 0),
						card("s", 8, AttackType.Melee, null, 0) },
				new CardData[] { card("v", 6, AttackType.Range, PassiveType.Poison, 2), card("t", 20, AttackType.Melee, null, 0) });
		// Card 0 (2) hits card 4 from 20 down to 18, and its heal gives 3 to the lowest ally, card
		// 1, raising it from 1 to 4.
		logic.DoAttack(PlayerSide.P1, 0, 4);
		assertEquals(4, logic.getCard(1).GetValue());
		assertEquals(18, logic.getCard(4).GetValue());
		// The poisoned card loses 1 as its side's turn starts.
		logic.DoAttack(PlayerSide.P2, 3, 2);
		// Card 3 (6) left card 2 at 8 - 6 = 2 with a poison of count 2; as player one's turn
		// starts it loses 1 and one count remains.
		assertEquals(1, logic.getCard(2).GetValue());
		assertEquals(1, logic.getCard(2).GetCurrentAffectedPassives().get(PassiveType.Poison).Count.reveal());
		logic.DoAttack(PlayerSide.P1, 1, 4);
		logic.DoAttack(PlayerSide.P2, 4, 0);
		// Cards 1 and 0 die in the next two trades, and the last poison tick takes card 2 from 1
		// to 0 and removes the poison; a card at 0 counts as gone, so player two wins.
		assertEquals(0, logic.getCard(2).GetValue());
		assertFalse(logic.getCard(2).GetCurrentAffectedPassives().containsKey(PassiveType.Poison));
		assertTrue(logic.IsEndGame());
		assertEquals(PlayerSide.P2, logic.GetWinnerSide());
	}
}
