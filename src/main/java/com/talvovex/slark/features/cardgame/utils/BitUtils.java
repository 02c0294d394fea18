package com.talvovex.slark.features.cardgame.utils;

/**
 * Bit helpers for the mission claim flags.
 */
public class BitUtils {

	public static int countBitSet(int bits) {
		return Integer.bitCount(bits);
	}
}
