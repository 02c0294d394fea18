package com.talvovex.slark.features.cardgame.components;

/**
 * A callback that takes one argument.
 */
public interface RunnableWithArg<A> {
	void run(A arg);
}
