/*
 * Abstract scene holding data passed on push, a Listener2 callback, a loaded flag and a typed
 * value from getValue.
 */
package com.talvovex.jarvis.scenes;

public abstract class ValueHolder<T> extends Scene {

	Object data;
	Listener2<T> listener;
	boolean loaded;
	
	public abstract T getValue();
	
}
