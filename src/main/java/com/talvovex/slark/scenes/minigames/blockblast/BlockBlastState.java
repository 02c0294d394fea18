/*
 * Plain data for one game: grid size and cells, score, elapsed time, game-over flag and three
 * motion vectors.
 */
package com.talvovex.slark.scenes.minigames.blockblast;

import com.badlogic.gdx.math.Vector2;

public class BlockBlastState {
    public float elapsed;
    public boolean gameOver;
    public int gridHeight;
    public int gridWidth;
    public int score;
    public BlockBlastCell[] cells;
	public Vector2 position;
	public Vector2 velocity;
	public Vector2 target;
}
