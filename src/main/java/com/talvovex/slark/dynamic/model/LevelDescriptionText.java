/*
 * Holds a title and content string for a level description.
 */
package com.talvovex.slark.dynamic.model;

public class LevelDescriptionText {
	public String content;
	public String title;
}
