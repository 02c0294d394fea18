package com.talvovex.slark.features.cardgame.components;

/**
 * A callback that takes one argument and returns a result.
 */
public interface RunnableWithReturn<A, R> {
	R run(A arg);
}
