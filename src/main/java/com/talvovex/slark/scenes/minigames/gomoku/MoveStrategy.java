package com.talvovex.slark.scenes.minigames.gomoku;

/**
 * side takes the GomokuBoard stone values, COMPUTER (1) or PLAYER (-1).
 */
public interface MoveStrategy {
    /** Choose a move for a side.
     *
     * @param board The board that the move is going to be applied to.
     * @param side Identifies which side the move is going to be applied to.
     * @return A move to be applied to the board.
     */
    BoardPosition chooseMove(GomokuBoard board, int side);
}
