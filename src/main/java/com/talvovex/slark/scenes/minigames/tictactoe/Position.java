/*
 * Mutable row and column pair addressing cells[row][column] on a Board; toString gives "r: 1, c:
 * 2" for row 1, column 2.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

public class Position {
	int row;
	int column;

	public Position(Position position) {
		this.row = position.row;
		this.column = position.column;
	}
	public Position(int row, int column) {
		super();
		this.row = row;
		this.column = column;
	}
	public int getColumn() {
		return column;
	}
	public int getRow() {
		return row;
	}
	public void setColumn(int column) {
		this.column = column;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public String toString() {
		return "r: " + row +
			", c: " + column;
	}

}
