/*
 * Base for human and computer players: each holds the board it plays on and its Side2, which gives
 * its mark and the opposing side.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

public class Player {

	public static enum Side2 {
		PLAYER_X, PLAYER_O;

		private Side2 opponent;
		private Cell2.Mark mark;
		static {
			// Set in a static block because a constant's constructor cannot refer to a constant
			// declared after it.
			PLAYER_X.opponent = PLAYER_O;
			PLAYER_X.mark = Cell2.Mark.CROSS;
			PLAYER_O.opponent = PLAYER_X;
			PLAYER_O.mark = Cell2.Mark.CIRCLE;
		}
		public Cell2.Mark getMark() {
			return mark;
		}
		public Side2 getOpponent() {
			return opponent;
		}

	}

	Board board;
	Side2 side;

	public Player(Board board, Side2 side) {
		super();
		this.board = board;
		this.side = side;
	}
	public Board getBoard() {
		return board;
	}
	public Side2 getSide() {
		return side;
	}

}
