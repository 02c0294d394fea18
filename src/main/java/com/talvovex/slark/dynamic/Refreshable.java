/*
 * Contract for objects that rebuild or reload their state when asked.
 */
package com.talvovex.slark.dynamic;

public interface Refreshable {

	void refresh();

}
