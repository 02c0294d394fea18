/*
 * Holds an array of CombinationText entries and the level names listed for combining.
 */
package com.talvovex.slark.dynamic.model;

public class HeroCombinationText {
	public CombinationText[] combinations;
	public String[] complete_level_to_combine;
}
