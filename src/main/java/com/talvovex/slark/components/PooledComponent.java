/*
 * Base for pooled Artemis components. A pool is attached through setPool, and free calls the
 * subclass's reset hook before handing the instance back to that pool. If no pool is attached,
 * free only logs a warning.
 */
package com.talvovex.slark.components;

import com.artemis.Component;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.Poolable;
import com.talvovex.jarvis.text.TextFormat;

public class PooledComponent extends Component implements Poolable {

	protected ObjectPool pool;
	
	PooledComponent() {
	}
	
	@Override
	public ObjectPool getPool() {
		return pool;
	}

	@Override
	public void free() {
		if (pool != null) {
			this.reset();
			pool.free(this);
		}
		else {
			AppLog.warning(TextFormat.join(
					"Pool element (", getClass().getName(), 
					") does not have pool to free to"));
		}
	}

	@Override
	public void setPool(ObjectPool pool) {
		this.pool = pool;
	}
	
	protected void reset() {
	}
}
