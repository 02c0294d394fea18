/*
 * Holds sender and content strings plus an int color, with no behavior.
 */
package com.talvovex.slark.network.model;

public class NoticeNCmd {
	public String sender;
	public String content;
	public int color;
}
