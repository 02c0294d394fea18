package com.talvovex.slark.scenes.minigames.tictactoe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * The tic-tac-toe board of TicTacToeGameScene: it draws the grid and the marks, takes the player's
 * touches, lets the computer answer and reports each result to the scene. The player's side is
 * drawn at random every round; X moves first. In world units the board spans x -size.x/2..size.x/2
 * and y 0..size.y, row 0 at the top.
 */
public class TicTacToeBoard {

	public static Vector2 size = new Vector2(600, 600);

	/** The player's mark, shown by the scene next to "You are: " while a round runs. */
	public Sprite sprite;

	private final TicTacToeGameScene scene;
	private final Board board = new Board();
	private HumanPlayer human;
	private ComputerPlayer computer;
	private boolean finished;
	private String statusText = "";

	private final Texture lineTexture, crossTexture, circleTexture;

	public TicTacToeBoard(TicTacToeGameScene scene) {
		this.scene = scene;
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		lineTexture = new Texture(pixmap);
		pixmap.dispose();
		crossTexture = new Texture(Gdx.files.internal("minigames_runner/cross.png"));
		circleTexture = new Texture(Gdx.files.internal("minigames_runner/circle.png"));
		restart();
	}

	/** Starts a new round: clears the board, draws the sides and lets the computer open as X. */
	public void restart() {
		board.reset();
		finished = false;
		statusText = "";
		Player.Side2 side = MathUtils.randomBoolean() ? Player.Side2.PLAYER_X : Player.Side2.PLAYER_O;
		human = new HumanPlayer(board, side);
		computer = new ComputerPlayer(board, side.getOpponent(), new MinimaxStrategy());
		sprite = new Sprite(side == Player.Side2.PLAYER_X ? crossTexture : circleTexture);
		sprite.setSize(100, 100);
		scene.incrementRoundCount();
		if (computer.getSide() == Player.Side2.PLAYER_X) {
			computer.chooseMove();
		}
	}

	/** A touch in world coordinates: marks the touched empty cell, then the computer answers. */
	public void handleTouch(Vector2 touch) {
		if (finished) {
			return;
		}
		int column = (int) Math.floor((touch.x + size.x / 2) / (size.x / 3));
		int row = (int) Math.floor((size.y - touch.y) / (size.y / 3));
		if (row < 0 || row > 2 || column < 0 || column > 2 || board.cells[row][column].mark != Cell2.Mark.EMPTY) {
			return;
		}
		human.placeMove(new Position(row, column));
		if (!checkFinished()) {
			computer.chooseMove();
			checkFinished();
		}
	}

	private boolean checkFinished() {
		if (!board.isFinished()) {
			return false;
		}
		finished = true;
		Cell2.Mark winner = board.findWinner().getWinner();
		if (winner == human.getSide().getMark()) {
			statusText = "You win!";
			scene.recordWin();
		} else if (winner == Cell2.Mark.EMPTY) {
			statusText = "Draw!";
			scene.recordDraw();
		} else {
			statusText = "You lose!";
			scene.recordLose();
		}
		scene.createRestartButton();
		return true;
	}

	/** The round's result, empty while it runs. */
	public String getStatusText() {
		return statusText;
	}

	/** True once the round has a result; until then the scene shows the player's mark. */
	public boolean hasSymbol() {
		return finished;
	}

	public Board getBoard() {
		return board;
	}

	public void draw(Batch batch) {
		float cw = size.x / 3, ch = size.y / 3, left = -size.x / 2;
		batch.begin();
		batch.setColor(Color.DARK_GRAY);
		for (int i = 1; i < 3; i++) {
			batch.draw(lineTexture, left + i * cw - 3, 0, 6, size.y);
			batch.draw(lineTexture, left, i * ch - 3, size.x, 6);
		}
		batch.setColor(Color.WHITE);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				Cell2.Mark mark = board.cells[row][column].mark;
				if (mark != Cell2.Mark.EMPTY) {
					batch.draw(mark == Cell2.Mark.CROSS ? crossTexture : circleTexture,
							left + column * cw + 20, size.y - (row + 1) * ch + 20, cw - 40, ch - 40);
				}
			}
		}
		batch.end();
	}

	public void dispose() {
		lineTexture.dispose();
		crossTexture.dispose();
		circleTexture.dispose();
	}
}
