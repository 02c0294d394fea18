package com.talvovex.slark.scenes.minigames.tictactoe;

/**
 * One square of the tic-tac-toe grid: its position and the mark on it.
 */
public class Cell2 {

	public static enum Mark {
		EMPTY, CROSS, CIRCLE
	}

	Position position;
	Mark mark = Mark.EMPTY;

	public Cell2(Position position) {
		this.position = position;
	}

	public Cell2(Cell2 cell) {
		this.position = new Position(cell.position);
		this.mark = cell.mark;
	}
}
