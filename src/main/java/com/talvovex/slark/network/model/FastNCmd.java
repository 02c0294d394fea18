/*
 * Holds one int code, set by the constructor or left at zero.
 */
package com.talvovex.slark.network.model;

public class FastNCmd {
	public int code;

	public FastNCmd() {
	}

	public FastNCmd(int code) {
		this.code = code;
	}
}
