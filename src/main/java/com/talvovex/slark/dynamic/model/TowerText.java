/*
 * Strings for a tower, plus string arrays of entities and icons.
 */
package com.talvovex.slark.dynamic.model;

public class TowerText {
	public String details;
	public String[] entities;
	public String[] icons;
	public String[] icons_circle;
	public String lid;
	public String name;
}
