/*
 * Pooled component carrying an attack's damage amount and type, projectile speed and radius, a
 * delay, counters, a target kind and the list of entities already hit. obtain overwrites the
 * scalar fields and clears delay, target kind, shot count and piercing. reset only empties
 * hitEntities and keeps the array for reuse. hitEntities is never created inside this class.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.DamageType;

public class DamageInfo extends PooledComponent {

    public static final int MAX_HITS = 8;

    public static final float BASE_RANGE = 0;

    public static final int BASE_LEVEL = 0;

    private static ObjectPool<DamageInfo> pool = PoolManager
            .register(new ObjectPool<DamageInfo>(2, new PoolFactory<DamageInfo>() {
                @Override
                public DamageInfo create() {
                    return new DamageInfo();
                }
            }));

    public static DamageInfo obtain(int _damageAmount, DamageType _damageType,
                                    float _speed, float _radius, int _shotCount) {
        DamageInfo it = pool.obtain();

        it.damageAmount.store(_damageAmount);
        it.damageType = _damageType;
        it.speed.store(_speed);
        it.radius.store(_radius);
        it.delay.store(0);
        it.lifetime.store(_shotCount);
        it.targetKind = null;
        it.shotCount.store(0);
        it.piercing = false;

        return it;
    }

    private DamageInfo() {
    }

    /**
     * damageAmount is the only secure holder that is not final, so the field can be replaced as
     * well as refilled through store.
     */
    public SecureInt damageAmount = new SecureInt(0);
    public DamageType damageType;
    public final SecureFloat speed = new SecureFloat(0f);
    public final SecureFloat radius = new SecureFloat(0f);
    public final SecureFloat delay = new SecureFloat(0f);
    public final SimpleSecureInt lifetime = new SimpleSecureInt(0);
    public Combatant.EntityKind targetKind;
    public final SimpleSecureInt shotCount = new SimpleSecureInt(0);
    public Array<Entity> hitEntities;
    public boolean piercing;

    /**
     * Only the hit list is cleared here, because obtain rewrites every other field on reuse.
     */
    @Override
    protected void reset() {
        if (hitEntities != null) {
            hitEntities.clear();
        }

    }

}
