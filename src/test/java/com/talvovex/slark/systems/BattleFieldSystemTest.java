/*
 * Sets up Artemis worlds with a BattleFieldSystem bounded at -500 and 500 and checks how it counts
 * bodies per side, picks targets and keeps bodies inside its bounds. Each body from the helper
 * gets a Transform at x, a 20 by 40 normal hit box, a Combatant side and kind, and 100 health.
 * After world.process the tests query the system by side.
 */
package com.talvovex.slark.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.model.HitBoxType;
import com.talvovex.slark.ingame.model.Side;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BattleFieldSystemTest {

    private static Entity body(World world, Side side, Combatant.EntityKind kind, float x) {
        Entity e = world.createEntity();
        e.addComponent(Transform.obtainAt(x, 0));
        e.addComponent(HitBox.create(HitBoxType.Normal, 0, 0, 20, 40));
        e.addComponent(Combatant.obtain(side, kind));
        e.addComponent(Health.obtain(100));
        e.addToWorld();
        return e;
    }

    @Test
    public void aBodyWithoutHealthPastTheHealthBagIsCountedButNoSideGuard() {
        World world = new World();
        BattleFieldSystem field = world.setSystem(new BattleFieldSystem(-500, 500));
        world.initialize();
        body(world, Side.Left, Combatant.EntityKind.Hero, 0);
        // The 64 empty entities only raise the id of the next entity created.
        for (int i = 0; i < 64; i++)
            world.createEntity();
        // a summoned unit's body without health, its id past the health mapper's storage
        Entity summoned = world.createEntity();
        summoned.addComponent(Transform.obtainAt(10, 0));
        summoned.addComponent(HitBox.create(HitBoxType.Normal, 0, 0, 20, 40));
        summoned.addComponent(Combatant.obtain(Side.Left, Combatant.EntityKind.Unit));
        summoned.addToWorld();
        world.process();

        // Both bodies are in the overall count, but only the hero, which has health, counts toward
        // the Left side.
        assertEquals(2, field.getCount());
        assertEquals(1, field.getSideCount(Side.Left));
    }

    @Test
    public void targetsFollowStatusChangesAndTheFieldKeepsBodiesInside() {
        World world = new World();
        BattleFieldSystem field = world.setSystem(new BattleFieldSystem(-500, 500));
        world.initialize();
        Entity hero = body(world, Side.Left, Combatant.EntityKind.Hero, 0);
        Entity enemy = body(world, Side.Right, Combatant.EntityKind.Unit, 100);
        // At 600 this hero stands past the right bound of 500 and is expected to end at 480,
        // inside it.
        Entity runaway = body(world, Side.Right, Combatant.EntityKind.Hero, 600);
        // At 5000 the shot is far outside the field; as ammo it is expected to be removed rather
        // than pushed back.
        Entity shot = body(world, Side.Left, Combatant.EntityKind.Ammo, 5000);
        world.process();

        assertSame(enemy, field.findNearestNeighbor(hero, Side.Right));
        // a hero is pushed back inside the field, a stray shot far outside is removed
        assertEquals(480f, runaway.getComponent(Transform.class).posX.reveal(), 0f);
        // A second process is needed before the removed shot reports inactive, since Artemis
        // applies deletions on the following process.
        world.process();
        assertFalse(shot.isActive());

        // an invisible unit can no longer be found as a target
        enemy.getComponent(Combatant.class).setStatus(Combatant.UnitStatus.Invisible);
        // Deleting the runaway leaves the invisible enemy as the only Right body, so the null
        // result shows that invisibility alone hides it.
        runaway.deleteFromWorld();
        world.process();
        assertNull(field.findNearestNeighbor(hero, Side.Right));
    }

    @Test
    public void theNearestBodiesAreHitAndHealedFirst() {
        World world = new World();
        BattleFieldSystem field = world.setSystem(new BattleFieldSystem(-500, 500));
        world.initialize();
        Entity hero = body(world, Side.Left, Combatant.EntityKind.Hero, 0);
        // two enemies both touch the hero: the nearer one is hit
        Entity near = body(world, Side.Right, Combatant.EntityKind.Unit, -10);
        // This enemy also touches the hero but stands 30 away against the near one's 10.
        body(world, Side.Right, Combatant.EntityKind.Unit, -30);
        Entity back = body(world, Side.Left, Combatant.EntityKind.Unit, -35);
        Entity front = body(world, Side.Left, Combatant.EntityKind.Unit, 20);
        Entity far = body(world, Side.Left, Combatant.EntityKind.Unit, 40);
        world.process();

        assertSame(near, field.findClosest(hero, Side.Right));
        // allies are listed by distance, also past the enemies standing between
        List<Entity> allies = new ArrayList<Entity>();
        field.collectAllOnSide(hero, Side.Left, allies);
        // The expected order is by distance from the hero at 0: front at 20, back at 35 away, then
        // far at 40. The Right units at -10 and -30 do not cut the list short, and the hero itself
        // is not listed.
        assertEquals(Arrays.asList(front, back, far), allies);
    }
}
