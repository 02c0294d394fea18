/*
 * Pooled timer component: obtain sets index, delay, duration and loop and puts elapsed back to 0,
 * so a reused instance never carries time over from its previous use.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Countdown extends PooledComponent {

	private static ObjectPool<Countdown> pool = PoolManager
			.register(new ObjectPool<Countdown>(2, new PoolFactory<Countdown>() {
				@Override
				public Countdown create() {
					return new Countdown();
				}
			}));

	public static Countdown obtain(int _index, float _delay, float _duration,
			boolean _loop) {
		Countdown it = pool.obtain();
		it.index = _index;
		it.delay.store(_delay);
		it.duration = _duration;
		it.loop = _loop;
		it.elapsed = 0;
		return it;
	}

	public int index;
	public final SimpleSecureFloat delay = new SimpleSecureFloat(0f);
	public float duration;
	public boolean loop;

	public float elapsed;

	private Countdown() {
	}
}
