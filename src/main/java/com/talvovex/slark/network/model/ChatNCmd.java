/*
 * Holds a chat message with index, sender, content, color and ban flag; the two-argument
 * constructor sets only content and index.
 */
package com.talvovex.slark.network.model;

public class ChatNCmd {
	public int index;
	public String sender;
	public String content;
	public int color;
	public boolean banned;

	public ChatNCmd() {
	}

	public ChatNCmd(String content, int index) {
		this.content = content;
		this.index = index;
	}
}
