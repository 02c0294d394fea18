/*
 * Holds only a LevelDescriptionText, which is null until set.
 */
package com.talvovex.slark.dynamic.model;

public class OnlineLevelDetailsText {
	public LevelDescriptionText description;
}
