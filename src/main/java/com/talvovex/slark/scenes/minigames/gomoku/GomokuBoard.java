package com.talvovex.slark.scenes.minigames.gomoku;

public class GomokuBoard {

    /**
     * Stone values are 1 and -1, so the opposing side is always -side. EMPTY must stay 0 because a
     * new int array starts filled with 0, which makes a fresh board empty.
     */
    public static final int COMPUTER = 1;
    public static final int PLAYER = -1;
    public static final int EMPTY = 0;
    /**
     * With 18 cells per side, a five-cell line fits only when its start index is at most ROWS -
     * WIN_LENGTH, which is 13.
     */
    public static final int ROWS = 18;
    public static final int COLUMNS = 18;
    public static final int WIN_LENGTH = 5;
    private int[][] cells;

    public GomokuBoard() {
        cells = new int[ROWS][COLUMNS];
    }

    /** Checks if board is empty.
     *
     * @return True if board is empty.
     */
    public boolean isEmpty() {
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                // Stops at the first occupied cell.
                if (!isCellEmpty(i, j))
                    return false;
            }
        }
        return true;
    }

    /** Returns the cells of this board.
     *
     * @return Cells.
     */
    public int[][] getCells() {
        // Returns the live array, not a copy. Writes through it change this board and bypass the
        // bounds check in trySetCell.
        return cells;
    }

    /** Returns the state of a specified cell.
     *
     * @param row The row of the cell
     * @param column The column of the cell
     * @return Cell's state. Either PLAYER, COMPUTER or EMPTY.
     */
    public int getCell(int row, int column) {
        return cells[row][column];
    }

    /** Returns true if specified cell is empty.
     *
     * @param row Cell row.
     * @param column Cell column.
     * @return True if cell is empty. False if not.
     */
    public boolean isCellEmpty(int row, int column) {
        return cells[row][column] == EMPTY;
    }

    /** Returns true if the board is full.
     *
     * @return True if board is full.
     */
    public boolean isFull() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                if (isCellEmpty(row, column))
                    return false;
            }
        }
        return true;
    }

    /** Try to set the state of a certain cell.
     *
     * @param row The row of cell to be set
     * @param column The column of the cell to be set.
     * @param state Can be either PLAYER, COMPUTER or EMPTY.
     * @return True if cell was set.
     * False if cell is out of bounds.
     */
    public boolean trySetCell(int row, int column, int state) {
        // Check if cell is inside board.
        if (isOnBoard(row, column)) {
            // The value is stored as given. An occupied cell is overwritten, which is how the
            // search restores a cell to EMPTY.
            cells[row][column] = state;
            return true;
        } else {
            // Cell couldn't be set.
            return false;
        }
    }

    public boolean setCell(BoardPosition boardPosition, int state) {
        return trySetCell(boardPosition.getRow(), boardPosition.getColumn(), state);
    }

    public int getRows() {
        return ROWS;
    }

    public int getColumns() {
        return COLUMNS;
    }

    /** Returns true if the specified cell is on board.
     *
     * @param row Cell row.
     * @param column Cell column.
     * @return True if cell is on board. False if not.
     */
    public boolean isOnBoard(int row, int column) {
        return row >= 0 && row < ROWS && column >= 0 && column < COLUMNS;
    }
}
