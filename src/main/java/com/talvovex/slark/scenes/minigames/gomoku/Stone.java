/*
 * Board contents: two stone colours with opposite-sign values, zero when empty.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

public enum Stone {
	EMPTY(0), WHITE(1), BLACK(-1);

	private int value;

	Stone(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
