package com.talvovex.slark.scenes.minigames.tetris;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Represents a Tetris tile with a region that gives the tile some color. */
public class Tile {
/** The TextureRegion that determines the color of this tile. **/
public TextureRegion region;
/** Whether this block should be drawn or not. **/
public boolean active;
/** Index of the row this block is in. **/
public int rowIndex;
/** Index of the column this block is in. **/
public int colIndex;
/** Whether this tile has been marked for destruction **/
public boolean marked;
/** Rotation state **/
public int rotation;
/** Whether this tile is dirty **/
public boolean dirty;

/**
 * Only the region is set; the tile starts inactive, unmarked and not dirty, with row, column and
 * rotation at 0.
 */
public Tile(TextureRegion region) {
	this.region = region;
}
}
