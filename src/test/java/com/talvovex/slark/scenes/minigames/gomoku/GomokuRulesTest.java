/*
 * Checks GomokuGame's win detection and GomokuAi's first move. Win status comes from cells set
 * directly on the board, not from moves played through the game.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GomokuRulesTest {

	@Test
	public void fiveInARowWinsAndFourDoesNot() {
		GomokuGame game = new GomokuGame();
		game.reset();
		for (int i = 0; i < 4; i++) {
			// Places (3,7), (4,8), (5,9) and (6,10), a diagonal of four; (7,11) later extends it
			// to five.
			game.getBoard().setCell(new BoardPosition(3 + i, 7 + i), GomokuBoard.PLAYER);
		}
		assertFalse(game.isGameOver());
		assertEquals(GomokuGame.GameStatus.OPEN, game.getStatus());
		game.getBoard().setCell(new BoardPosition(7, 11), GomokuBoard.PLAYER);
		assertTrue(game.isGameOver());
		assertEquals(GomokuGame.GameStatus.YOU_WON, game.getStatus());
	}

	@Test
	public void computerOpensInTheCentre() {
		// On an empty board the computer's first move is expected at row 9, column 9.
		BoardPosition first = new GomokuAi(5).chooseMove(new GomokuBoard(), GomokuBoard.COMPUTER);
		assertEquals(9, first.getRow());
		assertEquals(9, first.getColumn());
	}
}
