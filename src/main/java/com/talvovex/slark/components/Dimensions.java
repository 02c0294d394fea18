/*
 * Pooled component holding a width and a height. The holders are final, so obtain refills the same
 * SimpleSecureFloat objects with new values on each reuse instead of replacing them.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Dimensions extends PooledComponent {

	private static ObjectPool<Dimensions> pool = PoolManager
			.register(new ObjectPool<Dimensions>(2, new PoolFactory<Dimensions>() {
				@Override
				public Dimensions create() {
					return new Dimensions();
				}
			}));

	public static Dimensions obtain(float _width, float _height) {
		Dimensions it = pool.obtain();
		it.width.store(_width);
		it.height.store(_height);
		return it;
	}

	public final SimpleSecureFloat width = new SimpleSecureFloat(0);
	public final SimpleSecureFloat height = new SimpleSecureFloat(0);

	private Dimensions() {
	}

}
