/*
 * Names a level by lid and name, with details and ingame_details strings.
 */
package com.talvovex.slark.dynamic.model;

public class LevelText {
	public String details;
	public String ingame_details;
	public String lid;
	public String name;
}
