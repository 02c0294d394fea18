package com.talvovex.jarvis.scenes;

/**
 * Callback receiving an untyped handler object along with a typed value.
 */
public interface Listener2<T> {
	public void accept(Object handler, T value);
}
