/*
 * Pooled component storing a position, a start Y, a length and a drag factor. obtain fills in
 * defaults, and copy duplicates another instance field by field into a separate pooled one.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Kinematics extends PooledComponent {

    private static ObjectPool<Kinematics> pool = PoolManager
            .register(new ObjectPool<Kinematics>(2, new PoolFactory<Kinematics>() {
                @Override
                public Kinematics create() {
                    return new Kinematics();
                }
            }));

    /**
     * Every field is set here because a pooled instance keeps the values from its last use. New
     * instances default to length -1 and drag 0.2.
     */
    public static Kinematics obtain() {
        Kinematics it = pool.obtain();
        it.positionX = 0;
        it.positionY = 0;
        it.startY = 0;
        it.length = -1;
        it.drag = 0.2f;
        return it;
    }

    /**
     * that must not be null. The result is a different pooled instance, so later changes to it do
     * not touch the source.
     */
    public static Kinematics copy(Kinematics that) {
        Kinematics it = pool.obtain();
        it.positionX = that.positionX;
        it.positionY = that.positionY;
        it.startY = that.startY;
        it.length = that.length;
        it.drag = that.drag;
        return it;
    }

    public float positionX;
    public float positionY;
    public float startY;
    public float length;
    public float drag;

    private Kinematics() {
    }
}
