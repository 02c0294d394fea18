package com.talvovex.jarvis.pool;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;

/**
 * Base poolable. free resets the object and returns it to its owning pool; an object without a
 * pool only logs a warning.
 */
public class PoolObject implements Poolable {
	protected ObjectPool pool;

	@Override
	public ObjectPool getPool() {
		return pool;
	}

	@Override
	public void free() {
		if (pool != null) {
			// reset runs before the object is returned, so the next obtain gets a cleared object.
			reset();
			pool.free(this);
		} else {
			AppLog.warning(
					TextFormat.join("Pool element (", this.getClass().getName(), ") does not have pool to free to"));
		}
	}

	@Override
	public void setPool(ObjectPool objectPool) {
		pool = objectPool;
	}

	protected void reset() {
	}
}
