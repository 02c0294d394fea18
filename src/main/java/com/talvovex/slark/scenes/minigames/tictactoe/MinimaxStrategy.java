package com.talvovex.slark.scenes.minigames.tictactoe;

/**
 * Full-depth minimax over Board.evaluate, which scores from CROSS's side: CROSS maximizes and
 * CIRCLE minimizes. A move that wins at once is always taken; otherwise the first best position in
 * row-major order is chosen.
 */
public class MinimaxStrategy implements Strategy {

	@Override
	public Position choose(Board board, Player player) {
		Player.Side2 side = player.getSide();
		Position best = null;
		int bestScore = 0;
		for (Position p : board.emptyPositions()) {
			Board next = board.withMove(new Position(p), side.getMark());
			if (next.findWinner().isFinished()) {
				return p;
			}
			int score = minimax(next, side.getOpponent());
			if (best == null || (side == Player.Side2.PLAYER_X ? score > bestScore : score < bestScore)) {
				best = p;
				bestScore = score;
			}
		}
		return best;
	}

	private int minimax(Board board, Player.Side2 toMove) {
		if (board.isFinished()) {
			return board.evaluate();
		}
		boolean max = toMove == Player.Side2.PLAYER_X;
		int best = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		for (Position p : board.emptyPositions()) {
			int score = minimax(board.withMove(new Position(p), toMove.getMark()), toMove.getOpponent());
			best = max ? Math.max(best, score) : Math.min(best, score);
		}
		return best;
	}
}
