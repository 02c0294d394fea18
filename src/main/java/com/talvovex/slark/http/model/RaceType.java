/*
 * Race periods; each index is 0, 1 or 2 in declaration order.
 */
package com.talvovex.slark.http.model;

public enum RaceType {
	Daily(0), Weekly(1), Monthly(2);

	public final int index;

	RaceType(int index) {
		this.index = index;
	}
}
