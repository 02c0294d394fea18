/*
 * Holds a pooled weight value in a SimpleSecureFloat, with a boolean flag and a plain float copy
 * of the starting value. obtain defaults the flag to false. obtainWith writes all three fields on
 * each use, so nothing carries over from an earlier pooled use.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Weight extends PooledComponent {

	// --------------------------------------------------------------
	// Static Properties
	// --------------------------------------------------------------

	private static ObjectPool<Weight> instancePool = PoolManager.register(new ObjectPool<Weight>(
			2,
			new PoolFactory<Weight>() {
				@Override
				public Weight create() {
					return new Weight();
				}
			}));

	public static Weight obtain(float value) {
		return obtainWith(value, false);
	}

	public static Weight obtainWith(float value, boolean flag) {
		Weight obj = instancePool.obtain();
		obj.value.store(value);
		obj.flag = flag;
		// Written only here, so it keeps the value given at obtain even if value is later changed
		// through its holder.
		obj.baseValue = value;
		return obj;
	}

	// --------------------------------------------------------------
	// State
	// --------------------------------------------------------------

	public final SimpleSecureFloat value = new SimpleSecureFloat(0);
	public boolean flag;
	public float baseValue; // used as a copy of initial value

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private Weight() {
	}

}
