package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class TrailComponent extends PooledComponent {

	private static ObjectPool<TrailComponent> pool = 
			PoolManager.register(new ObjectPool<TrailComponent>(2,
					new PoolFactory<TrailComponent>() {
				@Override
				public TrailComponent create() {
					return new TrailComponent();
				}
			}));
	
	public static TrailComponent obtain(
			int mode, float radius, float offsetX, float offsetY) {
		// Every field is written here because this component does not clear anything on reset.
		TrailComponent p = pool.obtain();
		p.mode = mode;
		p.radius = radius;
		p.offsetX = offsetX;
		p.offsetY = offsetY;
		// The angle always starts at 90, whatever the arguments.
		p.angle = 90;
		return p;
	}
	
	public int mode;
	public float radius;
	public float offsetX;
	public float offsetY;
	public float angle;
	
	private TrailComponent() {
	}
}
