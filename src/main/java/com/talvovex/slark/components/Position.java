/*
 * Pooled component holding an x and y position. obtain overwrites both coordinates, because a
 * pooled instance keeps the values from its previous use.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Position extends PooledComponent {

	private static ObjectPool<Position> pool = PoolManager
			.register(new ObjectPool<Position>(2, //
					new PoolFactory<Position>() {
						@Override
						public Position create() {
							return new Position();
						}
					}));

	public static Position obtain(float _x, float _y) {
		Position it = pool.obtain();
		it.positionX = _x;
		it.positionY = _y;
		return it;
	}

	public float positionX;
	public float positionY;

	private Position() {
	}
}
