/*
 * Holds the outcome of findWinner: finished is false and winner is EMPTY until a full line of one
 * mark is found.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

public class GameResult {

	Boolean finished = false;
	Cell2.Mark winner = Cell2.Mark.EMPTY;

	public GameResult() {
	}

	public Cell2.Mark getWinner() {
		return winner;
	}

	public Boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean b) {
		this.finished = b;
	}

	public void setWinner(Cell2.Mark mark) {
		this.winner = mark;
	}
}
