/*
 * Places this player's mark at p; placeMark ignores an occupied cell, but p is still returned.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

public class HumanPlayer extends Player {

	public HumanPlayer(Board board, Side2 side) {
		super(board, side);
	}

	public Position placeMove(Position p) {
		getBoard().placeMark(p, this.getSide().getMark());
		return p;
	}
}
