package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class LaunchComponent extends PooledComponent {

	private static ObjectPool<LaunchComponent> pool = 
			PoolManager.register(new ObjectPool<LaunchComponent>(2,
					new PoolFactory<LaunchComponent>() {
				@Override
				public LaunchComponent create() {
					return new LaunchComponent();
				}
			}));
	
	public static LaunchComponent obtain(
			int type, float x, float y, float launchSpeed) {
		// Every field is written here because this component does not clear anything on reset.
		LaunchComponent p = pool.obtain();
		p.type = type;
		p.x = x;
		p.y = y;
		p.speed = launchSpeed;
		// The angle always starts at 90, whatever the arguments.
		p.angle = 90;
		return p;
	}
	
	public int type;
	public float x;
	public float y;
	public float speed;
	public float angle;
	
	private LaunchComponent() {
	}
}
