/*
 * Pooled component recording which skill type is involved and whether it has been used yet.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.SkillType;

public class SkillUse extends PooledComponent {

    private static ObjectPool<SkillUse> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<SkillUse>() {
                @Override
                public SkillUse create() {
                    return new SkillUse();
                }
            }));

    /**
     * `used` starts false on every obtain, including for recycled instances.
     */
    public static SkillUse obtain(SkillType skill) {
        SkillUse obj = pool.obtain();
        obj.skill = skill;
        obj.used = false;
        return obj;
    }

    private SkillUse() {
    }

    public SkillType skill;
    public boolean used;
}
