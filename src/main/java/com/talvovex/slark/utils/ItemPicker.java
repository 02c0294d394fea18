package com.talvovex.slark.utils;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

/**
 * Draws items at random from a pool without putting them back. Once every item has been drawn the
 * pool is filled again, so an item repeats only after all the others have come up.
 */
public class ItemPicker<T> {

	private final ArrayList<T> items;
	private final ArrayList<T> remaining;

	public ItemPicker(ArrayList<T> items) {
		this.items = items;
		this.remaining = new ArrayList<T>(items);
	}

	/**
	 * An empty pool gives an empty list.
	 */
	public ArrayList<T> ReceiveAmount(int amount) {
		ArrayList<T> result = new ArrayList<T>(amount);
		if (items.isEmpty()) {
			return result;
		}
		for (int i = 0; i < amount; i++) {
			if (remaining.isEmpty()) {
				remaining.addAll(items);
			}
			result.add(remaining.remove(MathUtils.random(remaining.size() - 1)));
		}
		return result;
	}
}
