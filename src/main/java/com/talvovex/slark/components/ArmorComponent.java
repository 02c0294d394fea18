package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.ArmorKind;

public class ArmorComponent extends PooledComponent {
	
	private static ObjectPool<ArmorComponent> pool = 
			PoolManager.register(new ObjectPool<ArmorComponent>(2,
					new PoolFactory<ArmorComponent>() {
				@Override
				public ArmorComponent create() {
					return new ArmorComponent();
				}
			}));
	
	/**
	 * The SecureInt is created once per instance; store overwrites it on each obtain.
	 */
	public static ArmorComponent obtain(ArmorKind kind, int val) {
		ArmorComponent armor = pool.obtain();
		armor.kind = kind; 
		armor.armor.store(val);
		return armor;
	}
	
	public ArmorKind kind;
	public SecureInt armor = new SecureInt();
	
	private ArmorComponent() {
	}
}
