/*
 * Puts a DamageSystem bound to a BattleContext into a world and checks how hits recorded on enemy
 * Health are applied. Each enemy is on the Right side with Health, Combatant, armour and Transform
 * components. Hits queued with Health.addHit take effect on the next world.process, and the
 * BattleContext counters are read afterwards.
 */
package com.talvovex.slark.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;

import org.junit.Before;
import org.junit.Test;

public class DamageSystemTest {

    private World world;
    private BattleContext battle;

    @Before
    public void setUp() {
        battle = new BattleContext(Side.Left, new PickData("h01", new String[0], new String[0]));
        world = new World();
        world.setSystem(new DamageSystem(battle));
        world.initialize();
    }

    private Entity enemy(Combatant.EntityKind kind, ArmorKind armorKind, int armor, long health) {
        Entity e = world.createEntity();
        e.addComponent(Health.obtain(health));
        e.addComponent(Combatant.obtain(Side.Right, kind));
        e.addComponent(AbilityComponent.obtain(armorKind, armor));
        e.addComponent(Transform.obtain());
        e.addToWorld();
        return e;
    }

    /**
     * Negative amounts are damage. Each hit is recorded as coming from the Left side, with the
     * hitter's armour kind as kind.
     */
    private static void hit(Entity e, int amount, ArmorKind kind) {
        e.getComponent(Health.class).addHit(Health.HitRecord.obtain(amount, false, null, Side.Left, kind));
    }

    @Test
    public void armorKindsAndArmorShapeTheDamageDealtToTheEnemyHero() {
        Entity hero = enemy(Combatant.EntityKind.Hero, ArmorKind.UnitA, 2, 100);
        // UnitB hits UnitA armor for 1.5 times, then the armor takes 2 off: -10 becomes -13
        hit(hero, -10, ArmorKind.UnitB);
        world.process();
        // 100 - 13 = 87.
        assertEquals(87, hero.getComponent(Health.class).current.reveal());
        // a hit weaker than the armor still deals 1
        hit(hero, -1, ArmorKind.Hero);
        world.process();
        // One point of damage less 2 armour would leave nothing, yet health drops from 87 to 86.
        assertEquals(86, hero.getComponent(Health.class).current.reveal());
        // runningTime sums the damage to the hero as a negative total: -13 + -1 = -14.
        // latestEventTime is expected to hold 13, the size of the larger hit.
        assertEquals(-14, battle.runningTime.reveal());
        assertEquals(13, battle.latestEventTime.reveal());
        assertEquals(0, battle.reasonKills.reveal());
    }

    @Test
    public void aKilledEnemyUnitLeavesTheWorldAndCounts() {
        Entity unit = enemy(Combatant.EntityKind.Unit, ArmorKind.UnitC, 0, 30);
        hit(unit, -50, ArmorKind.UnitA);
        world.process();
        // 50 damage on 30 health stops at 0 instead of going negative.
        assertEquals(0, unit.getComponent(Health.class).current.reveal());
        assertEquals(1, battle.reasonKills.reveal());
        // damage to units is not part of the hero damage total
        assertEquals(0, battle.runningTime.reveal());
        // The kill is counted in the first process, while the unit only shows as removed after
        // this second one.
        world.process();
        assertFalse(unit.isActive());
        assertTrue(world.getEntityManager().getTotalDeleted() >= 1);
    }
}
