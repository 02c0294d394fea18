/*
 * Holds one int gemsBet, zero unless passed to the constructor.
 */
package com.talvovex.slark.network.model;

public class RequestStartBatttleNCmd {
	public int gemsBet;

	public RequestStartBatttleNCmd() {
	}

	public RequestStartBatttleNCmd(int gemsBet) {
		this.gemsBet = gemsBet;
	}
}
