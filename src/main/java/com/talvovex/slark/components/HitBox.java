/*
 * Pooled component describing a typed rectangle by position, size and rotation.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.HitBoxType;

public class HitBox extends PooledComponent {

    private static ObjectPool<HitBox> pool = PoolManager.register(new ObjectPool<>(2,
            new PoolFactory<HitBox>() {
                @Override
                public HitBox create() {
                    return new HitBox();
                }
            }));

    /**
     * An unrotated box; it delegates to `createRotated` with a rotation of 0.
     */
    public static HitBox create(HitBoxType type, float x, float y, float width, float height) {
        return createRotated(type, x, y, width, height, 0);
    }

    /**
     * Every field is overwritten here, so recycled boxes carry no state over and no `reset`
     * override is needed.
     */
    public static HitBox createRotated(HitBoxType type, float x, float y, float width, float height, float rotation) {
        HitBox box = pool.obtain();
        box.type = type;
        box.x = x;
        box.y = y;
        box.width = width;
        box.height = height;
        box.rotation = rotation;
        return box;
    }

    private HitBox() {
    }

    public HitBoxType type;
    public float x;
    public float y;
    public float width;
    public float height;
    public float rotation;
}
