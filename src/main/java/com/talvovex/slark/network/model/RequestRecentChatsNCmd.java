/*
 * Holds one int fromIndex, which stays zero without the constructor argument.
 */
package com.talvovex.slark.network.model;

public class RequestRecentChatsNCmd {
	public int fromIndex;

	public RequestRecentChatsNCmd() {
	}

	public RequestRecentChatsNCmd(int fromIndex) {
		this.fromIndex = fromIndex;
	}
}
