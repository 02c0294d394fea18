/*
 * Carries one int oldConnectionId, set by the constructor or left at zero.
 */
package com.talvovex.slark.network.model;

public class ReconnectInfoNCmd {
	public int oldConnectionId;

	public ReconnectInfoNCmd() {
	}

	public ReconnectInfoNCmd(int oldConnectionId) {
		this.oldConnectionId = oldConnectionId;
	}
}
