/*
 * Hands out list items one at a time in an order reshuffled after each full pass, returning null
 * for an empty list or a bad index.
 */
package com.talvovex.slark.utils;

import java.util.ArrayList;
import java.util.Collections;

public class Lazy<T> {
	private ArrayList<T> items;
	private int cursor;
	
	public Lazy(ArrayList<T> items) {
		// The caller's list is kept, not copied, so add and shuffle change it too.
		this.items = (items == null ? new ArrayList<T>() : items);
		this.cursor = 0;
	}
	
	public void add(T item) {
		items.add(item);
	}
	
	public T get(int index) {
		if (index >= items.size() || index < 0) return null;
		return items.get(index);
	}
	
	// Walks through the items in order and reshuffles them after each full pass.
	public T next() {
		if (cursor >= items.size() || cursor < 0) return null;
		T res = items.get(cursor++);
		if (cursor >= items.size()) {
			cursor = 0;
			Collections.shuffle(items);
		}
		return res;
	}
	
	public ArrayList<T> randomSubset(int size) {
		if (size >= items.size()) size = items.size();
		ArrayList<T> tmp = new ArrayList<T>(items);
		Collections.shuffle(tmp);
		// A size above the count is clamped; a negative size throws.
		return new ArrayList<T>(tmp.subList(0, size));
	}
	
	public Lazy<T> shuffle() {
		cursor = 0;
		Collections.shuffle(items);
		return this;
	}
}
