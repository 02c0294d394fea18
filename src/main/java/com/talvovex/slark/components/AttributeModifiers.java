/*
 * Pooled component that collects attribute modifiers for an entity, together with the set of
 * attribute names they touch and a map of computed values. addModifier creates a pooled Modifier,
 * queues it and marks the component dirty, while the values map is filled through addValueIfAbsent
 * and read or cleared through getValue and removeValue. reset hands every queued Modifier back to
 * its own pool and empties the name set and value map, keeping the collections themselves for
 * reuse.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.AttributeName;

import java.util.HashMap;

/**
 * Modifiers (instructions) for what wants to reset the value of entity's attributes
 */
public class AttributeModifiers extends PooledComponent {

    private static ObjectPool<AttributeModifiers> pool = PoolManager
            .register(new ObjectPool<AttributeModifiers>(2,
                    new PoolFactory<AttributeModifiers>() {
                        @Override
                        public AttributeModifiers create() {
                            return new AttributeModifiers();
                        }
                    }));

    /**
     * A pooled instance comes back with whatever dirty held before, because reset leaves it alone,
     * so it is cleared here.
     */
    public static AttributeModifiers obtain() {
        AttributeModifiers it = pool.obtain();
        it.dirty = false;
        return it;
    }

    public Array<Modifier> modifiers;
    public ObjectSet<AttributeName> attributeNames;

    // When it is updated, the value will be put into here
    public HashMap<AttributeName, Float> values;

    /**
     * dirty = true when some new modifiers were added after last update
     */
    public boolean dirty;


    private AttributeModifiers() {
    }

    @Override
    protected void reset() {
        // Each Modifier goes back to Modifier.pool before the array is cleared, since clearing
        // first would drop them without returning them.
        if (modifiers != null) {
            for (int i = 0; i < modifiers.size; i++) {
                Modifier.pool.free(modifiers.get(i));
            }
            modifiers.clear();
        }

        if (attributeNames != null) {
            this.attributeNames.clear();
        }

        if (this.values != null) {
            this.values.clear();
        }

    }

    /**
     * The collections are created on first use. Percent modifiers of order 0 are inserted at index
     * 0, so among themselves they end up in reverse order of adding: adding A and then B gives [B,
     * A, ...]. Every other modifier is appended. The name set ignores duplicates, so two modifiers
     * on the same attribute record its name once.
     */
    public void addModifier(AttributeName name, boolean percent, float value,
                            float multiplier, int order) {
        if (modifiers == null) {
            modifiers = new Array<Modifier>();
        }
        if (attributeNames == null) {
            attributeNames = new ObjectSet<AttributeName>();
        }
        Modifier modifier = Modifier.create(name, percent, value, multiplier, order);

        if (percent && order == 0) {
            // Percent modifiers of order 0 go first of all
            modifiers.insert(0, modifier);
        } else {
            // Other modifiers are added to last
            modifiers.add(modifier);
        }

        attributeNames.add(name);

        dirty = true;
    }

    /**
     * Returns null both when no value is stored for the name and when the map has not been created
     * yet.
     */
    public Float getValue(AttributeName name) {
        if (values != null) {
            return values.get(name);
        }
        return null;
    }

    public boolean removeValue(AttributeName name) {
        if (values != null) {
            return values.remove(name) != null;
        }
        return false;
    }

    /**
     * The first value wins: a later call for the same name leaves the stored value alone and
     * returns false.
     */
    public boolean addValueIfAbsent(AttributeName name, float value) {
        if (values == null) {
            values = new HashMap<AttributeName, Float>();
        }
        if (!values.containsKey(name)) {
            values.put(name, value);
            return true;
        }
        return false;
    }

    public static class Modifier extends PoolObject {

        private static ObjectPool<Modifier> pool = PoolManager
                .register(new ObjectPool<Modifier>(2,
                        new PoolFactory<Modifier>() {
                            @Override
                            public Modifier create() {
                                return new Modifier();
                            }
                        }));

        /**
         * applied and accumulated are reset here because a pooled Modifier keeps the state of its
         * previous use.
         */
        private static Modifier create(AttributeName attribute, boolean percent,
                                       float _value, float _multiplier, int _order) {
            Modifier it = pool.obtain();

            it.attribute = attribute;
            it.percent = percent;
            it.value.store(_value);
            it.multiplier.store(_multiplier);
            it.order.store(_order);

            it.applied = false;
            it.accumulated.store(0.0f);

            return it;
        }

        public AttributeName attribute;
        public boolean percent; // if we add or increase by percent ?
        public final SecureFloat value = new SecureFloat(0);
        public final SecureFloat multiplier = new SecureFloat(0);
        public final SimpleSecureInt order = new SimpleSecureInt(0);

        public boolean applied;
        public final SecureFloat accumulated = new SecureFloat(0);

        private Modifier() {
        }
    }

}
