package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureFloat;

/**
 * One choice of a weighted draw: its data and its weight.
 */
public class WeightedItem<T> {
	public final T Data;
	public final SecureFloat Weight;

	public WeightedItem(T data, float weight) {
		this.Data = data;
		this.Weight = new SecureFloat(weight);
	}
}
