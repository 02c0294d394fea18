/*
 * Holds a grid position as a public row and column pair.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

public class GridCell {
    public int row;
    public int column;
}
