/*
 * Objects that record their owning pool and can free themselves back.
 */
package com.talvovex.jarvis.pool;

public interface Poolable {

	public ObjectPool getPool();

	public void free();

	public void setPool(ObjectPool objectPool);
}
