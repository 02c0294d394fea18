/*
 * A start and end pair, both kept as plain strings.
 */
package com.talvovex.slark.dynamic.model;

public class TimeRangeText {
	public String end;
	public String start;
}
