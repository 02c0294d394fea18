/*
 * Tracks one game's board and outcome, and reset must run before any method that reads the board,
 * since it creates it. Each winner check scans every occupied cell for WIN_LENGTH equal stones in
 * four directions and records the winner in the status on the first match. isGameOver and
 * checkDraw repeat that scan on every call.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

public class GomokuGame {

    private GomokuBoard board;
    private GameStatus status;

    /**
     * Compares the next WIN_LENGTH-1 cells, stepping by (dRow, dColumn), against the start cell
     * and indexes the array directly, so callers must keep the run on the board; from (2,7) with
     * step (1,-1) it reads (3,6) through (6,3).
     */
    private boolean checkLine(GomokuBoard board, int row, int column, int dRow, int dColumn) {
        int state = board.getCell(row, column);

        for (int i = 1; i < GomokuBoard.WIN_LENGTH; i++) {
            if (board.getCells()[row + i * dRow][column + i * dColumn] != state) {
                return false;
            }
        }
        // Sets the status as a side effect, so a match found via checkDraw or isGameOver also
        // records the winner.
        updateStatus(state);
        return true;
    }

    private void updateStatus(int playerInTurnState) {
        // Any other state leaves the status as it was.
        switch (playerInTurnState) {
            case GomokuBoard.PLAYER:
                status = GameStatus.YOU_WON;
                break;
            case GomokuBoard.COMPUTER:
                status = GameStatus.COMPUTER_WON;
                break;
        }
    }

    public boolean checkForWinner() {
        // Check if any side has all stones on a same line.
        for (int row = 0; row < board.getRows(); row++) {
            for (int column = 0; column < board.getColumns(); column++) {
                // Only occupied cells start a run, so five empty cells never count.
                if (board.getCell(row, column) != GomokuBoard.EMPTY) {

                    // Check lines along the rows.
                    if (row <= board.getRows() - GomokuBoard.WIN_LENGTH) {
                        if (checkLine(board, row, column, 1, 0)) {
                            return true;
                        } else {
                            // Checks upwards diagonal lines.
                            if (column > 3) {
                                // The enclosing checks keep row+4 inside the board, and column > 3
                                // keeps column-4 at zero or above for this step.
                                if (checkLine(board, row, column, 1, -1)) {
                                    return true;
                                }
                            }
                        }
                    }

                    // Check lines along the columns and diagonal lines.
                    if (column <= board.getColumns() - GomokuBoard.WIN_LENGTH) {
                        // Check lines along the columns.
                        if (checkLine(board, row, column, 0, 1)) {
                            return true;
                        }

                        // Checks downwards diagonal lines.
                        if (row <= board.getRows() - GomokuBoard.WIN_LENGTH) {
                            // This step adds to both row and column, so both bounds must hold.
                            if (checkLine(board, row, column, 1, 1)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void reset() {
        // A new int array holds zeros, which is EMPTY, so the board starts clear.
        board = new GomokuBoard();
        status = GameStatus.OPEN;
    }

    public GomokuBoard getBoard() {
        return board;
    }

    public GameStatus getStatus() {
        return status;
    }

    public boolean checkDraw() {
        // Checking for a winner first lets a full board with five in a row keep its win status
        // instead of becoming DRAW.
        if (!checkForWinner() && board.isFull()) {
            status = GameStatus.DRAW;
            return true;
        }
        return false;
    }

    public boolean isGameOver() {
        // checkDraw runs only when no winner was found, and then scans for a winner again.
        return checkForWinner() || checkDraw();
    }

    public void reopen() {
        // Sets the status back to OPEN without clearing the board, unlike reset.
        status = GameStatus.OPEN;
    }

    public enum GameStatus {
        COMPUTER_WON,
        YOU_WON,
        DRAW,
        OPEN
    }
}
