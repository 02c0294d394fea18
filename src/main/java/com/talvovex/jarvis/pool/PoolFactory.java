package com.talvovex.jarvis.pool;

/**
 * A factory for poolable element, can made pool independent of the instantiate of its element. Should use this to obtain a better
 * performance when need to create number of expensive element
 */
public interface PoolFactory<E extends Poolable> {

	/**
	 * The pool adds the result without a null check and calls this on every miss and in fill.
	 */
	E create();

}
