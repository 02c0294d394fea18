package com.talvovex.slark.systems;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityManager;
import com.artemis.Manager;
import com.artemis.utils.Bag;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.PooledComponent;

import java.lang.reflect.Field;

/**
 * Collects the pooled components of deleted entities and frees them in batches with
 * flushRecycled().
 */
public class RecycleManager extends Manager {

    private final Bag<Component> pendingComponents = new Bag<Component>(8);
    private int deletedCount = 0;
    private final Array<PooledComponent> recycleQueue = new Array<PooledComponent>(false, 32);
    private final Bag<Entity> addedEntities = new Bag<Entity>();
    private final ObjectSet<Entity> notPooled = new ObjectSet<Entity>();

    /**
     * An entity that does not allow pooling keeps its components when it is deleted, and its
     * object is not reused, so holders of either still see the deleted entity.
     */
    public void setAllowPooling(Entity e, boolean allowPooling) {
        if (allowPooling) {
            notPooled.remove(e);
        } else {
            notPooled.add(e);
        }
    }

    protected void recycleEntity(Entity e) {
        // Entities that do not allow pooling are skipped entirely.
        if (notPooled.contains(e)) {
            return;
        }
        // The shared bag is cleared first so components of an earlier entity are not queued again.
        pendingComponents.clear();
        e.getComponents(pendingComponents);
        for (int i = 0, s = pendingComponents.size(); s > i; i++) {
            Component component = pendingComponents.get(i);
            if (component instanceof PooledComponent) {
                recycleQueue.add((PooledComponent) component);
            } else {
                // Components that are not pooled are only counted and logged.
                AppLog.debug("delete component: ", component.getClass().getSimpleName(), ", total deleted: ", (++deletedCount));
            }
        }
    }

    /**
     * free is called once per queued component, and the queue is cleared so a later flush does
     * not free them again.
     */
    public void flushRecycled() {
        if (recycleQueue.size > 0) {
            for (int i = 0; i < recycleQueue.size; i++) {
                PooledComponent component = recycleQueue.get(i);
                component.free();
            }
            recycleQueue.clear();
        }
    }

    public void recycleAll() {
        recycleBag(addedEntities);
        // Recycled entities are forgotten so their components are not queued a second time.
        addedEntities.clear();
    }

    protected void recycleBag(Bag<Entity> ents) {
        // The loop scans the full capacity because slots may be null. Flushing at 100 keeps the
        // queue small.
        for (int i = 0; ents.getCapacity() > i; i++) {
            Entity e = ents.get(i);
            if (e != null) {
                recycleEntity(e);
                if (recycleQueue.size >= 100) {
                    flushRecycled();
                }
            }
        }
        flushRecycled();
    }

    @Override
    protected void initialize() {
    }

    /**
     * Components are only queued here; nothing is freed until flushRecycled runs.
     */
    @Override
    public void deleted(Entity e) {
        boolean alreadyRecycled = e.getId() >= addedEntities.getCapacity() || addedEntities.get(e.getId()) != e;
        addedEntities.set(e.getId(), null);
        if (!alreadyRecycled) {
            recycleEntity(e);
        }
        if (notPooled.remove(e)) {
            keepFromReuse(e);
        }
    }

    /**
     * artemis-odb queues the object of a deleted entity for reuse by a later entity. One that does
     * not allow pooling is taken out of that queue, so references to it stay inactive.
     */
    @SuppressWarnings("unchecked")
    private void keepFromReuse(Entity e) {
        try {
            Field factoryField = EntityManager.class.getDeclaredField("recyclingEntityFactory");
            factoryField.setAccessible(true);
            Object factory = factoryField.get(world.getEntityManager());
            Field limboField = factory.getClass().getDeclaredField("limbo");
            limboField.setAccessible(true);
            ((Bag<Entity>) limboField.get(factory)).remove(e);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void added(Entity e) {
        addedEntities.set(e.getId(), e);
    }

}
