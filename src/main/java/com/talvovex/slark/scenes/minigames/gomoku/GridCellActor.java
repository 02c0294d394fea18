/*
 * Sizes a 17-by-17 grid from the screen height and reports that size from its width and height
 * getters.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class GridCellActor extends Actor {

    private static final int CELLS = 17;
    private static final int MARGIN = 3;
    /**
     * It is static and set by every constructor call, so the latest instance decides the value for
     * all readers.
     */
    public static int cellSize;
    // 17 x 17
    private int width;
    private int height;

    public GridCellActor() {
        // Integer math: a 720-pixel screen gives 39 per cell and 663 for the grid, and a
        // 1080-pixel screen gives 58 and 986.
        cellSize = Gdx.graphics.getHeight() * 39 / 720;
        width = cellSize * CELLS;
        height = cellSize * CELLS;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Returns the computed grid size rather than the size stored by Actor.setSize.
     */
    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }
}
