/*
 * Pooled component that pairs an ArmorKind with an int held in a SecureInt. Outside this class,
 * instances come only from obtain, which takes one from a pool registered with PoolManager and
 * then fills both fields.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.ArmorKind;

public class AbilityComponent extends PooledComponent {
	
	/**
	 * The pool's factory is the only caller of the private constructor.
	 */
	private static ObjectPool<AbilityComponent> pool = 
			PoolManager.register(new ObjectPool<AbilityComponent>(2,
					new PoolFactory<AbilityComponent>() {
				@Override
				public AbilityComponent create() {
					return new AbilityComponent();
				}
			}));
	
	/**
	 * The SecureInt is created once per instance; store overwrites it on each obtain.
	 */
	public static AbilityComponent obtain(ArmorKind kind, int val) {
		AbilityComponent armor = pool.obtain();
		armor.kind = kind; 
		armor.armor.store(val);
		return armor;
	}
	
	public ArmorKind kind;
	public SecureInt armor = new SecureInt();
	
	private AbilityComponent() {
	}
}
