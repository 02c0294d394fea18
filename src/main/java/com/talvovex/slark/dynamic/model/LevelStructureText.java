/*
 * Holds only an int width, which defaults to 0 when unset.
 */
package com.talvovex.slark.dynamic.model;

public class LevelStructureText {
	public int width;
}
