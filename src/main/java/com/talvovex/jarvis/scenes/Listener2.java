package com.talvovex.jarvis.scenes;

/**
 * Callback receiving the data passed when the scene was pushed along with the scene's typed value.
 */
public interface Listener2<T> {
	public void accept(Object data, T value);
}
