/*
 * Pooled component holding an x and y pair as SimpleSecureFloat values. Instances come only from
 * the static obtain methods, which take one from the shared pool and store both values, so a
 * reused instance does not keep its old numbers.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class AccelerationComponent extends PooledComponent {
	
	private static ObjectPool<AccelerationComponent> pool = 
			PoolManager.register(new ObjectPool<AccelerationComponent>(2,
					new PoolFactory<AccelerationComponent>() {
				@Override
				public AccelerationComponent create() {
					return new AccelerationComponent();
				}
			}));
	
	public static AccelerationComponent obtain() {
		return obtainWith(0, 0);
	}
	
	public static AccelerationComponent obtainWith(float x, float y) {
		AccelerationComponent ret = pool.obtain();
		ret.x.store(x);
		ret.y.store(y);
		return ret;
	}
	
	/**
	 * Final, so the same two wrapper objects last through every reuse; only the values stored in
	 * them change.
	 */
	public final SimpleSecureFloat x = new SimpleSecureFloat(0);
	public final SimpleSecureFloat y = new SimpleSecureFloat(0);
	
	private AccelerationComponent() {
	}
}
