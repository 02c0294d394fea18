/*
 * Models a 3x3 tic-tac-toe grid of Cell2 objects, addressed as cells[row][column], and scores it
 * for a computer player. The eight LINES (three rows, three columns and two diagonals) drive both
 * findWinner and evaluate. withMove returns a copy with one cell set, so candidate moves can be
 * tried without changing this board, while placeMark changes the board in place. evaluate sums
 * per-line scores, positive for CROSS and negative for CIRCLE.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Board {
	Cell2[][] cells = new Cell2[3][3];

	public static final int WIN_SCORE = 100;
	public static final int TWO_SCORE = 10;
	public static final int ONE_SCORE = 1;
	public static final int LOSS_SCORE = -100;
	public static final int LOSS_TWO_SCORE = -10;
	public static final int LOSS_ONE_SCORE = -1;

	public final static Position[][] LINES = {
			{ new Position(0, 0), new Position(0, 1), new Position(0, 2) },
			{ new Position(1, 0), new Position(1, 1), new Position(1, 2) },
			{ new Position(2, 0), new Position(2, 1), new Position(2, 2) },

			{ new Position(0, 0), new Position(1, 0), new Position(2, 0) },
			{ new Position(0, 1), new Position(1, 1), new Position(2, 1) },
			{ new Position(0, 2), new Position(1, 2), new Position(2, 2) },

			{ new Position(0, 0), new Position(1, 1), new Position(2, 2) },
			{ new Position(2, 0), new Position(1, 1), new Position(0, 2) }
	};

	public Board() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cells[i][j] = new Cell2(new Position(i, j));
			}
		}
	}

	/**
	 * score a line:
	 * win: 100
	 * two letters in a row and an empty space: 10
	 * one letter and two empty spaces: 1
	 *
	 * for the opponent:
	 * win: -100
	 * two letters in a row and an empty space: -10
	 * one letter and two empty spaces: -1
	 *
	 * @param lineOccupation count of each mark in the line
	 * @return the line's score
	 */
	private int scoreLine(HashMap<Cell2.Mark, Integer> lineOccupation) {
		int score = 0;
		// These lookups unbox straight to int, so all three keys must be present; evaluate always
		// puts all three.
		int amountOfEmptyCells = lineOccupation.get(Cell2.Mark.EMPTY);
		int xes = lineOccupation.get(Cell2.Mark.CROSS);
		int os = lineOccupation.get(Cell2.Mark.CIRCLE);

		// A line holding both marks matches no case and scores 0; for example, X, X, empty gives
		// 10, and X, O, empty gives 0.
		if (xes == 3 && amountOfEmptyCells == 0) {
			score += WIN_SCORE;
		}
		if (xes == 2 && amountOfEmptyCells == 1) {
			score += TWO_SCORE;
		}
		if (xes == 1 && amountOfEmptyCells == 2) {
			score += ONE_SCORE;
		}

		if (os == 3 && amountOfEmptyCells == 0) {
			score += LOSS_SCORE;
		}
		if (os == 2 && amountOfEmptyCells == 1) {
			score += LOSS_TWO_SCORE;
		}
		if (os == 1 && amountOfEmptyCells == 2) {
			score += LOSS_ONE_SCORE;
		}

		return score;
	}

	public Board withMove(Position move, Cell2.Mark mark) {
		Board boardCopy = new Board(this);
		// Unlike placeMark, this overwrites any existing mark; the copy holds new Cell2 objects
		// built from this board's cells.
		boardCopy.cells[move.row][move.column].position = move;
		boardCopy.cells[move.row][move.column].mark = mark;
		return boardCopy;
	}

	public void reset() {
		// Replaces the array rather than clearing marks, so Cell2 objects handed out earlier are
		// no longer part of the board.
		cells = new Cell2[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cells[i][j] = new Cell2(new Position(i, j));
			}
		}
	}

	public List<Position> emptyPositions() {

		List<Position> emptyCells = new ArrayList<Position>();
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j].mark == Cell2.Mark.EMPTY) {
					emptyCells.add(cells[i][j].position);
				}
			}
		}

		return emptyCells;
	}

	public Boolean isFinished() {
		// True when some line is complete or no empty cell remains; a full board with no complete
		// line finishes with winner EMPTY.
		return (findWinner().isFinished() || emptyPositions().size() == 0);
	}

	public Board(Board board) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				this.cells[i][j] = new Cell2(board.cells[i][j]);
			}
		}
	}

	public GameResult findWinner() {
		GameResult result = new GameResult();

		find:
		for (Position[] line : LINES) {
			// Skipping lines whose first cell is empty keeps three empty cells from counting as a
			// win.
			if (cells[line[0].row][line[0].column].mark == Cell2.Mark.EMPTY) {
				continue;
			}

			if (cells[line[0].row][line[0].column].mark == cells[line[1].row][line[1].column].mark) {
				if (cells[line[1].row][line[1].column].mark == cells[line[2].row][line[2].column].mark) {
					result.setWinner(cells[line[0].row][line[0].column].mark);
					result.setFinished(true);
					// Stops at the first winning line in LINES order.
					break find;
				}
			}
		}

		return result;
	}

	/**
	 * For example, a lone X in the center sits on four lines (its row, its column and both
	 * diagonals), scoring 1 on each for a total of 4.
	 */
	public int evaluate() {
		int evaluation = 0;

		for (Position[] line : LINES) {
			HashMap<Cell2.Mark, Integer> lineOccupation = new HashMap<Cell2.Mark, Integer>();
			int emptyCells = 0;
			int xCells = 0;
			int oCells = 0;
			for (Position position : line) {
				switch (cells[position.row][position.column].mark) {
					case EMPTY:
						emptyCells++;
						break;
					case CROSS:
						xCells++;
						break;
					case CIRCLE:
						oCells++;
						break;
					default:
				}
			}

			lineOccupation.put(Cell2.Mark.EMPTY, emptyCells);
			lineOccupation.put(Cell2.Mark.CROSS, xCells);
			lineOccupation.put(Cell2.Mark.CIRCLE, oCells);

			evaluation += scoreLine(lineOccupation);
		}

		return evaluation;
	}

	// only places the mark on an empty cell
	public void placeMark(Position position, Cell2.Mark playMark) {
		if (cells[position.row][position.column].mark == Cell2.Mark.EMPTY)
			cells[position.row][position.column].mark = playMark;
	}

}
