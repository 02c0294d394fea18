/*
 * Plain data for one grid cell: its position, fill and lock flags, color index, selection and
 * visibility.
 */
package com.talvovex.slark.scenes.minigames.blockblast;

public class BlockBlastCell {
    public boolean filled;
    public boolean locked;
    public int row;
    public int column;
    public int colorIndex;
    public boolean selected;
    public boolean visible;
}
