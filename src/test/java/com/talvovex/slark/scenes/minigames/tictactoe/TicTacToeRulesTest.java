package com.talvovex.slark.scenes.minigames.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TicTacToeRulesTest {

	private static Board board(String rows) {
		Board b = new Board();
		for (int i = 0; i < 9; i++) {
			char c = rows.charAt(i);
			if (c != '.') {
				b.placeMark(new Position(i / 3, i % 3), c == 'X' ? Cell2.Mark.CROSS : Cell2.Mark.CIRCLE);
			}
		}
		return b;
	}

	@Test
	public void lineScoresAndResultFollowTheBoard() {
		// A lone X in the centre lies on four lines worth 1 each.
		assertEquals(4, board("....X....").evaluate());
		// X X _ scores 10 on the top row and 1 on each of its two columns; O scores -1 on its row and
		// column, and the diagonal holding both marks scores 0.
		assertEquals(10 + 1 + 1 - 1 - 1, board("XX......O").evaluate());
		GameResult won = board("OOOXX.X..").findWinner();
		assertTrue(won.isFinished());
		assertEquals(Cell2.Mark.CIRCLE, won.getWinner());
		// A full board without a line is finished but has no winner: a draw.
		Board draw = board("XOXXOOOXX");
		assertTrue(draw.isFinished());
		assertFalse(draw.findWinner().isFinished());
		assertEquals(Cell2.Mark.EMPTY, draw.findWinner().getWinner());
	}

	@Test
	public void computerWinsWhenItCanAndBlocksOtherwise() {
		Board b = board("OO.XX....");
		ComputerPlayer computer = new ComputerPlayer(b, Player.Side2.PLAYER_X, new MinimaxStrategy());
		Position p = computer.chooseMove();
		assertEquals(1, p.getRow());
		assertEquals(2, p.getColumn());
		assertEquals(Cell2.Mark.CROSS, b.findWinner().getWinner());

		Board block = board("XX..O....");
		Position q = new ComputerPlayer(block, Player.Side2.PLAYER_O, new MinimaxStrategy()).chooseMove();
		assertEquals(0, q.getRow());
		assertEquals(2, q.getColumn());
	}
}
