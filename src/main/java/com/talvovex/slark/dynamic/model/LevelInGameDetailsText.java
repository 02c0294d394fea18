/*
 * Holds background and music strings and a LevelStructureText; OnlineLevelInGameDetailsText
 * extends it.
 */
package com.talvovex.slark.dynamic.model;

public class LevelInGameDetailsText {
	public String background;
	public String music;
	public LevelStructureText structure;
}
