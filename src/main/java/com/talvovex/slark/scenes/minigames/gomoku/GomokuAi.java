package com.talvovex.slark.scenes.minigames.gomoku;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Alpha-beta search over empty cells next to existing stones, with a random depth and time limit
 * for each move.
 */
public class GomokuAi implements MoveStrategy {

    /**
     * WIN_SCORE is returned by patternScore for runs of five or more. FOUR_SCORE is for a four
     * whose owner is to move.
     */
    private static final long WIN_SCORE = 2000000000;
    private static final long FOUR_SCORE = 10000000;
    private BoardPosition bestMove;
    private long startTime;
    private int depth;
    private int timeLimit = 10000;
    private int side;
    private GomokuBoard board;
    private int level;
    Random random = null;

    public GomokuAi(int level) {
        this.level = level;
        random = new Random();
    }

    /**
     * Función minimax con poda alfa-beta.
     *
     * @param board     Tablero actual.
     * @param depth     Profundidad restante.
     * @param alpha     Cota inferior alfa.
     * @param beta      Cota superior beta.
     * @param maxPlayer Jugador al que le toca mover; si es el jugador
     *                  para el cual se está resolviendo el problema, el nodo es MAX.
     * @return Calificación de la jugada.
     */
    private long search(GomokuBoard board, int depth, long alpha, long beta, int maxPlayer) {
        // Si llego a un nodo terminal...
        if (depth == 0 || hasWinner(board) || isTimeUp()) {
            // Regreso el valor que se le asigno al tablero.
            return evaluate(board, side, maxPlayer);
        }
        // Si no, genero sus nodos hijo y me llamo recursivamente
        // Genero todas las posibles jugadas
        List<BoardPosition> moves = candidateMoves(board);
        // Genero cada uno de ellos.
        if (maxPlayer == side) {
            // MAX node: the side to move is the one this AI plays. With no candidate moves the
            // result stays Long.MIN_VALUE.
            long value = Long.MIN_VALUE;
            for (BoardPosition candidateMove : moves) {
                // The board is changed in place and reset to EMPTY before any cut-off, so it is
                // unchanged when the search returns.
                board.setCell(candidateMove, maxPlayer);
                // Para cada uno de ellos (Nodos hijo), me llamo
                // recursivamente. Tomo su códificación más alta (más
                // favorable para el jugador).
                long score = search(board, depth - 1, alpha, beta, maxPlayer * -1);
                // Only the root level records bestMove. A strictly higher score is needed, so on
                // ties the earlier candidate in row-major order is kept.
                if (depth == this.depth && score > value) {
                    this.bestMove = candidateMove;
                }
                value = Math.max(score, value);
                alpha = Math.max(alpha, value);
                // Vuelvo a colocar un espacio vacío.
                board.setCell(candidateMove, 0);
                // Cut-off: the MIN parent already has a reply scoring at most beta, so the
                // remaining siblings cannot change its choice.
                if (beta <= alpha) {
                    break;
                }
            }
            return value;
        } else {
            // MIN node: the opponent moves, and the children are searched with side as the player
            // to move again.
            long value = Long.MAX_VALUE;
            for (BoardPosition candidateMove : moves) {
                board.setCell(candidateMove, maxPlayer);
                // Vuelvo a llamarme recursivamente.
                value = Math.min(search(board, depth - 1, alpha, beta, side), value);
                beta = Math.min(beta, value);
                // Vuelvo a colocar un espacio vacío.
                board.setCell(candidateMove, 0);
                if (beta <= alpha) {
                    break;
                }
            }
            return value;
        }
    }

    /**
     * Evaluates the line starting on a square for one player.
     *
     * @param board        Board to be analyzed.
     * @param x            Row of the square where the line starts.
     * @param y            Column of the square where the line starts.
     * @param dx           Row step of the line.
     * @param dy           Column step of the line.
     * @param playerToMove Player who has the current turn.
     * @param player       Player for which to evaluate.
     * @return Score for this line.
     */
    private long scoreLine(GomokuBoard board, int x, int y, int dx, int dy, int playerToMove, int player) {
        long score = 0;
        int column = y;
        int similar = 0;
        int openings = 0;
        int steps = 0;
        // Walks from (x, y) in steps of (dx, dy) to the edge, scoring each run of player's stones.
        // The first pass uses (x, y); later passes use x + steps*dx, y + steps*dy.
        for (int row = x; isOnBoard(board, row, column); row = x + steps * dx, column = y + steps * dy) {
            // La casilla está ocupada por una ficha del jugador.
            if (board.getCell(row, column) == player) {
                similar++;
                // La casilla está vacía y se tienen similares.
            } else if (board.isCellEmpty(row, column) && similar > 0) {
                // openings counts the empty cells bounding the run. For empty, P, P, P, empty,
                // this gives patternScore(3, 2, ...).
                openings++;
                score += patternScore(similar, openings, playerToMove == player);
                similar = 0;
                // The empty cell that closed this run also opens the next one.
                openings = 1;
                // La casilla está ocupada por una ficha diferente a la de las similares.
            } else if (!board.isCellEmpty(row, column)) {
                if (similar > 0) {
                    score += patternScore(similar, openings, playerToMove == player);
                    similar = 0;
                }
                // A stone of the other side leaves the next run closed at its start.
                openings = 0;
                // La casilla está vacía y no tengo similares.
            } else {
                openings = 1;
            }
            steps++;
        }
        // A run that reaches the edge keeps only the openings found so far; the edge counts as
        // closed.
        return similar > 0 ? score + patternScore(similar, openings, playerToMove == player) : score;
    }

    /**
     * @return True if the cell and the following cells in the given direction
     * form a line of WIN_LENGTH equal cells.
     */
    private boolean isFiveInRow(GomokuBoard board, int x, int y, int dx, int dy) {
        // The caller must keep all five cells on the board, because indexing here is unchecked.
        int state = board.getCell(x, y);

        for (int i = 1; i < GomokuBoard.WIN_LENGTH; i++) {
            if (board.getCells()[x + i * dx][y + i * dy] != state) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generates candidate moves: empty cells next to at least one stone.
     *
     * @return List of candidate moves.
     */
    private List<BoardPosition> candidateMoves(GomokuBoard board) {
        // Collects empty cells with a stone among their eight neighbours. On an empty board this
        // is empty, which chooseMove handles by playing the centre.
        List<BoardPosition> moves = new ArrayList<BoardPosition>();
        int[][] cells = board.getCells();
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[x].length; y++) {
                if (cells[x][y] == GomokuBoard.EMPTY) {
                    boolean isFree = true;
                    // Checks if there are stones beside square.
                    for (int dx = x - 1; dx <= x + 1; dx++) {
                        for (int dy = y - 1; dy <= y + 1; dy++) {
                            // Neighbours off the board are skipped. The centre cell itself is
                            // EMPTY, so it never counts.
                            if (dx < 0 || dx >= cells.length || dy < 0 || dy >= cells[0].length) {
                                continue;
                            }
                            if (cells[dx][dy] != GomokuBoard.EMPTY) {
                                isFree = false;
                                break;
                            }
                        }
                        if (!isFree)
                            break;
                    }
                    // If there are stones beside square then it is a candidate move.
                    if (!isFree)
                        moves.add(new BoardPosition(x, y));
                }
            }
        }
        return moves;
    }

    private boolean isOnBoard(GomokuBoard board, int x, int y) {
        return x >= 0 && x < board.getRows() && y >= 0 && y < board.getColumns();
    }

    /**
     * @return True if someone has won the game, or the board is full.
     */
    private boolean hasWinner(GomokuBoard board) {
        // Checks if board is full.
        if (board.isFull()) {
            // A full board ends the search the same way a win does.
            return true;
        }
        // Check if any side has all stones on a same line.
        for (int row = 0; row < board.getRows(); row++) {
            for (int column = 0; column < board.getColumns(); column++) {
                if (board.getCell(row, column) != GomokuBoard.EMPTY) {

                    // Check lines along the rows.
                    if (row <= board.getRows() - GomokuBoard.WIN_LENGTH) {
                        // (1, 0) steps through rows within one column. row <= 13 keeps all five
                        // cells on the board.
                        if (isFiveInRow(board, row, column, 1, 0)) {
                            return true;
                        } else {
                            // Checks upwards diagonal lines.
                            if (column > 3) {
                                // column > 3 keeps column - 4 >= 0 for the (1, -1) diagonal. This
                                // diagonal is tried only when the (1, 0) line fails.
                                if (isFiveInRow(board, row, column, 1, -1)) {
                                    return true;
                                }
                            }
                        }
                    }
                    // Check lines along the columns and diagonal lines.
                    if (column <= board.getColumns() - GomokuBoard.WIN_LENGTH) {
                        // Check lines along the columns.
                        if (isFiveInRow(board, row, column, 0, 1)) {
                            return true;
                        }
                        // Checks downwards diagonal lines.
                        if (row <= board.getRows() - GomokuBoard.WIN_LENGTH) {
                            if (isFiveInRow(board, row, column, 1, 1)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isTimeUp() {
        // Once time is up, every node is evaluated statically, so the search unwinds and bestMove
        // keeps the best root move scored so far.
        return System.currentTimeMillis() - startTime >= timeLimit;
    }

    @Override
    public BoardPosition chooseMove(GomokuBoard board, int side) {
        this.side = side;
        startTime = System.currentTimeMillis();
        // MathUtils.random(int, int) includes both ends, so the depth is 3, 4 or 5.
        depth = MathUtils.random(3, 5);
        // nextInt(10000) gives 0 to 9999, so the limit is 10000 to 19999 ms.
        timeLimit = random.nextInt(10000) + 10000;
        if (timeLimit > 20000) {
            timeLimit = 20000;
        }

        // candidateMoves finds nothing on an empty board, so the first stone goes to the centre
        // cell (9, 9) without searching.
        if (board.isEmpty()) {
            return new BoardPosition(9, 9);
        }
        this.board = board;
        // The root score is discarded; only bestMove, set at the root level of search, is used.
        search(board, depth, Long.MIN_VALUE, Long.MAX_VALUE, side);
        return bestMove;
    }

    /**
     * Evaluates the status of the game.
     *
     * @return Score for this configuration.
     */
    public long evaluate(GomokuBoard board, int maxPlayer, int side) {
        // A positive result favours maxPlayer. The parameter named side is the player to move:
        // search passes the AI's side as maxPlayer and the current mover here.
        int minPlayer = maxPlayer * -1;
        long maxScore = 0;
        long minScore = 0;
        // Checks every line once.
        for (int x = 0; x < board.getRows(); x++) {
            for (int y = 0; y < board.getColumns(); y++) {
                if (x == 0) {
                    maxScore += scoreLine(board, 0, y, 1, 0, side, maxPlayer);
                    minScore += scoreLine(board, 0, y, 1, 0, side, minPlayer);
                }
                // (1, -1) diagonals start on the top row from column 4, and on the last column for
                // rows 1 to 13, so each line of length five or more is counted once.
                if (x == 0 && y >= 4) {
                    maxScore += scoreLine(board, 0, y, 1, -1, side, maxPlayer);
                    minScore += scoreLine(board, 0, y, 1, -1, side, minPlayer);
                }
                if (y == board.getColumns() - 1 && x >= 1 && x <= board.getRows() - 5) {
                    maxScore += scoreLine(board, x, y, 1, -1, side, maxPlayer);
                    minScore += scoreLine(board, x, y, 1, -1, side, minPlayer);
                }
                // (1, 1) diagonals start on the top row up to column 13, and on column 0 for rows
                // 1 to 13. Shorter diagonals cannot hold five.
                if (x == 0 && y <= board.getColumns() - 5) {
                    maxScore += scoreLine(board, 0, y, 1, 1, side, maxPlayer);
                    minScore += scoreLine(board, 0, y, 1, 1, side, minPlayer);
                }
                if (y == 0 && x >= 1 && x <= board.getRows() - 5) {
                    maxScore += scoreLine(board, x, y, 1, 1, side, maxPlayer);
                    minScore += scoreLine(board, x, y, 1, 1, side, minPlayer);
                }
            }
            // One (0, 1) line per row.
            maxScore += scoreLine(board, x, 0, 0, 1, side, maxPlayer);
            minScore += scoreLine(board, x, 0, 0, 1, side, minPlayer);
        }
        return maxScore - minScore;
    }


    /**
     * @param numSimilar Number of similar stones in a row.
     * @param openings  Number of open ends of the row.
     * @param turn      Set true if side has the current turn.
     * @return Score for side based on its adjacent stones.
     */
    private static long patternScore(int numSimilar, int openings, boolean turn) {
        // A run closed at both ends scores nothing unless it already has five or more stones.
        if (openings == 0 && numSimilar < GomokuBoard.WIN_LENGTH) {
            return 0;
        }
        // Scores rise with run length and open ends. The side to move scores threes and fours
        // higher, and any run of five or more scores WIN_SCORE whatever its openings.
        switch (numSimilar) {
            case 1:
                if (openings == 1)
                    return 1;
                if (openings == 2)
                    return 2;
            case 2:
                if (openings == 1)
                    return 3;
                if (openings == 2)
                    return 5;
            case 3:
                if (openings == 1)
                    return turn ? 7 : 5;
                if (openings == 2)
                    return turn ? 10000 : 50;
            case 4:
                if (openings == 1)
                    return turn ? FOUR_SCORE : 50;
                if (openings == 2)
                    return turn ? FOUR_SCORE : 50000;
            default:
                return WIN_SCORE;
        }
    }
}
