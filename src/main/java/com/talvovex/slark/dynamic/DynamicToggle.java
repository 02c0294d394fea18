/*
 * Contract that reports an on/off state together with an integer count.
 */
package com.talvovex.slark.dynamic;

public interface DynamicToggle {

	public abstract boolean isEnabled();

	public abstract int getCount();

}
