/*
 * A scene2d actor for one board point that draws the stone placed there and, when marked, a
 * smaller marker on top of it. The constructor sizes the cell and both stone sprites from screen
 * height and centres the bounds on the given coordinates. setStone, clearStone and toggleMarked
 * change what draw paints.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BoardCell extends Actor {
	private int col, row;
	private int posX, posY;
	/**
	 * Cell side is 35/720 of screen height: at 720 pixels it is 35 and stones are 28 wide, so the
	 * stone padding is 17 - 14 = 3.
	 */
	private int cellWidth = (int) (1f * Gdx.graphics.getHeight() * 35 / 720);
	private int cellHeight = (int) (1f * Gdx.graphics.getHeight() * 35 / 720);
	private Stone stone;
	private boolean marked = false;
	private Sprite blackSprite, whiteSprite, markSprite;

	public BoardCell(int row, int col, Sprite blackSprite, Sprite whiteSprite,
			Sprite markSprite) {
		this.posX = col;
		this.posY = row;

		this.stone = Stone.EMPTY;

		setPosition(col, row);
		// The bounds are centred on (col, row), so getX and getY in draw give the cell's
		// lower-left corner.
		setBounds(col - cellWidth / 2, row - cellHeight / 2, cellWidth,
				cellHeight);

		this.blackSprite = blackSprite;
		this.whiteSprite = whiteSprite;
		this.markSprite = markSprite;
		float size = (float) Gdx.graphics.getHeight() * 28 / 720;
		this.whiteSprite.setSize(size, size);
		this.blackSprite.setSize(size, size);
		this.markSprite.setSize(size / 2, size / 2);

	}

	private void disposeSprites() {
		whiteSprite.getTexture().dispose();
		blackSprite.getTexture().dispose();
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public Stone getStone() {
		return stone;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Ending and restarting the batch flushes whatever was drawn before the stone sprites.
		batch.end();
		batch.begin();
		// An empty cell draws nothing, so a mark on it is not shown.
		if (isEmpty()) {
			return;
		}

		float width = Gdx.graphics.getHeight();
		float height = Gdx.graphics.getHeight();
		// half cell size uses integer division before centering the stone
		float paddingX = cellWidth / 2 - whiteSprite.getWidth() / 2;
		if (stone == Stone.WHITE) {
			whiteSprite.setPosition(this.getX() + paddingX, this.getY()
					+ paddingX);
			whiteSprite.draw(batch);
		} else {
			blackSprite.setPosition(this.getX() + paddingX, this.getY()
					+ paddingX);
			blackSprite.draw(batch);
		}
		if (isMarked()) {
			// The mark is half the stone size; at 720 pixels its padding is 17 - 7 = 10.
			float paddingM = (cellWidth / 2 - markSprite.getWidth() / 2);
			markSprite.setPosition(this.getX() + paddingM, this.getY()
					+ paddingM);
			markSprite.draw(batch);
		}
	}

	public boolean isEmpty() {
		return stone == Stone.EMPTY;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public void clearStone() {
		this.stone = Stone.EMPTY;
	}

	public void toggleMarked() {
		marked = !marked;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setStone(Stone stone) {
		this.stone = stone;
	}

}
