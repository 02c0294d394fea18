package com.talvovex.slark.scenes.minigames.gomoku;

/**
 * A cell of the gomoku board: row and column.
 */
public class BoardPosition {

    private final int row;
    private final int column;

    public BoardPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getCol() {
        return column;
    }
}
