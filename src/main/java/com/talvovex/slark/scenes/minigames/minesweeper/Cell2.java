/*
 * Holds one board square's state and the atlas region currently drawn for it.
 */
package com.talvovex.slark.scenes.minigames.minesweeper;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Cell2 {

	public TextureRegion region;
	public boolean mine;
	public boolean revealed;
	public boolean flagged;
	public int adjacentMines;
	
	public Cell2(TextureRegion region) {
		this.region = region;
	}
}
