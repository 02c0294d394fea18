/*
 * Places an EntityCommandSystem ahead of an EntityProcessingSystem that records every entity with
 * a Transform it processes. It then checks when a shot entity, created but never added to the
 * world, starts being processed. The caster at x 100 holds the CommandQueue with a command delayed
 * by 1 second. With a delta of 0.3, three steps reach 0.9 and the fourth reaches 1.2.
 */
package com.talvovex.slark.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.entitycommands.DeleteEntityCommand;

import java.util.HashSet;

import org.junit.Test;

public class EntityCommandSystemTest {

    @Test
    public void aQueuedShotJoinsTheSystemsOnlyWhenItsCommandPlacesIt() {
        final HashSet<Entity> seen = new HashSet<Entity>();
        World world = new World();
        world.setSystem(new EntityCommandSystem(null));
        world.setSystem(new EntityProcessingSystem(Aspect.getAspectForAll(Transform.class)) {
            @Override
            protected void process(Entity e) {
                seen.add(e);
            }
        });
        world.initialize();

        Entity caster = world.createEntity();
        caster.addComponent(Transform.obtainAt(100, 0));
        CommandQueue queue = CommandQueue.obtain();
        caster.addComponent(queue);
        Entity shot = world.createEntity();
        shot.addComponent(Transform.obtainAt(0, 0));
        // shot is never passed to addToWorld here; the test expects the command, once its delay
        // has run out, to bring it into the world.
        queue.addOne(DeleteEntityCommand.obtainFull(5f, null, false, shot).setDelay(1f));

        world.setDelta(0.3f);
        world.process();
        world.process();
        world.process();
        assertTrue(seen.contains(caster));
        // After 0.9 seconds the 1 second delay has not run out, so the shot must not have been
        // processed yet.
        assertFalse(seen.contains(shot));

        world.process();
        assertTrue(seen.contains(shot));
        // 105 is the caster's x of 100 plus the 5 given to the command.
        assertEquals(105f, shot.getComponent(Transform.class).posX.reveal(), 0.001f);
    }
}
