/*
 * Holds a chat sender and content; the empty constructor leaves both null.
 */
package com.talvovex.slark.network.model;

public class ChatLocalNCmd {
	public String sender;
	public String content;

	public ChatLocalNCmd() {
	}

	public ChatLocalNCmd(String sender, String content) {
		this.sender = sender;
		this.content = content;
	}
}
