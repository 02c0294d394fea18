/*
 * Holds a byte sortMode and an int fromIndex, set together by the two-argument constructor or left
 * at zero.
 */
package com.talvovex.slark.network.model;

public class RequestFreeBattleListNCmd {
	public byte sortMode;
	public int fromIndex;

	public RequestFreeBattleListNCmd() {
	}

	public RequestFreeBattleListNCmd(byte sortMode, int fromIndex) {
		this.sortMode = sortMode;
		this.fromIndex = fromIndex;
	}
}
