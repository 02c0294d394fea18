/*
 * Asks its Strategy for a position on the shared board, places this side's mark there and returns
 * that position.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

public class ComputerPlayer extends Player {

	Strategy strategy;

	public ComputerPlayer(Board board, Side2 side, Strategy strategy) {
		super(board, side);
		this.strategy = strategy;
	}

	public Position chooseMove() {
		Position bestPosition = strategy.choose(board, this);
		board.placeMark(bestPosition, side.getMark());
		return bestPosition;
	}

}
