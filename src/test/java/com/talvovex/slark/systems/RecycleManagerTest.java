/*
 * Adds a RecycleManager to a world and checks that an entity with pooling turned off is not reused
 * after deletion. An entity left at the default is handed out again by the next createEntity.
 * flushRecycled runs after the deleting process and before any new entity is made, so the reuse
 * shows in the next creations.
 */
package com.talvovex.slark.systems;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.slark.components.Health;

import org.junit.Test;

public class RecycleManagerTest {

    @Test
    public void aDeletedHeroStaysDeletedWhileOtherEntitiesAreReused() {
        World world = new World();
        RecycleManager recycler = world.setManager(new RecycleManager());
        world.initialize();

        Entity hero = world.createEntity();
        Health health = Health.obtain(50);
        hero.addComponent(health);
        hero.addToWorld();
        // Pooling is turned off for the hero only, after it has joined the world.
        recycler.setAllowPooling(hero, false);
        Entity shot = world.createEntity();
        shot.addToWorld();
        world.process();

        hero.deleteFromWorld();
        shot.deleteFromWorld();
        world.process();
        recycler.flushRecycled();

        Entity next = world.createEntity();
        next.addToWorld();
        Entity after = world.createEntity();
        after.addToWorld();
        world.process();

        // The shot, deleted and flushed, comes back as the first new entity, while the hero does
        // not come back as the second.
        assertSame(shot, next);
        assertNotSame(hero, after);
        assertFalse(hero.isActive());
        // the hero's components were not handed back to their pool
        assertNotSame(health, Health.obtain(1));
    }
}
