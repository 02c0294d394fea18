package com.talvovex.slark.scenes.minigames.tictactoe;

/**
 * Picks the computer's move on a board that is not finished.
 */
public interface Strategy {
	Position choose(Board board, Player player);
}
