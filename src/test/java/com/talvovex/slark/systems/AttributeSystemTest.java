/*
 * Builds an Artemis world holding only AttributeSystem and checks how a damage info cut to 4
 * percent keeps its sign. The helper attaches a DamageInfo2 and an AttributeModifiers component to
 * a new entity. One process call with delta 0.1 then applies the modifier, and the result is read
 * from sourceId.
 */
package com.talvovex.slark.systems;

import static org.junit.Assert.assertEquals;

import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.slark.components.AttributeModifiers;
import com.talvovex.slark.components.DamageInfo2;
import com.talvovex.slark.ingame.model.AttributeName;
import com.talvovex.slark.ingame.model.DamageType;

import org.junit.Test;

public class AttributeSystemTest {

    /**
     * The amount goes into DamageInfo2.obtain's first argument; a negative value stands for
     * healing in the second test.
     */
    private static Entity weakened(World world, int damage) {
        Entity e = world.createEntity();
        e.addComponent(DamageInfo2.obtain(damage, DamageType.Once_One, 0, 0, 0, null, 1, 1, 1, 50, null));
        AttributeModifiers modifiers = AttributeModifiers.obtain();
        // one tick that leaves 4 percent of the damage
        modifiers.addModifier(AttributeName.UnitDamage, true, 0.04f, 1, 1);
        e.addComponent(modifiers);
        e.addToWorld();
        return e;
    }

    @Test
    public void aWeakenedAttackerStillHitsAndAWeakenedHealerStillHeals() {
        World world = new World();
        world.setSystem(new AttributeSystem());
        world.initialize();
        Entity attacker = weakened(world, 10);
        Entity healer = weakened(world, -50);
        world.setDelta(0.1f);
        world.process();

        // 4 percent of 10 is 0.4, yet 1 is expected, so a weakened attack is held at a value of at
        // least 1.
        assertEquals(1, attacker.getComponent(DamageInfo2.class).sourceId);
        // 4 percent of -50 is exactly -2, so the heal keeps both its sign and that size.
        assertEquals(-2, healer.getComponent(DamageInfo2.class).sourceId);
    }
}
