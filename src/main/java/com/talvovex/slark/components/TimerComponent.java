/*
 * Pooled component holding one float time; obtain without an argument starts it at zero. Each
 * obtain overwrites time, so nothing else needs clearing between uses.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class TimerComponent extends PooledComponent {
	
	private static ObjectPool<TimerComponent> pool = 
			PoolManager.register(new ObjectPool<TimerComponent>(2,
					new PoolFactory<TimerComponent>() {
				@Override
				public TimerComponent create() {
					return new TimerComponent();
				}
			}));
	
	public static TimerComponent obtain() {
		return obtain(0);
	}
	
	public static TimerComponent obtain(float time) {
		TimerComponent ret = pool.obtain();
		ret.time = time;
		return ret;
	}
	
	public float time;
	
	private TimerComponent() {
	}
}
