/*
 * Builds a world with one right-side hero that has an empty skill array and 100 health, then
 * drives SpawnDeckAi through five half-second updates; the test passes when no update throws.
 */
package com.talvovex.slark.ingame.ai;

import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.ingame.model.Side;

import org.junit.Test;

public class SpawnDeckAiTest {

    @Test
    public void aHeroWithNoSkillsWaitsOnBlankCardsWithoutThrowing() {
        World world = new World();
        world.initialize();
        Entity hero = world.createEntity();
        hero.addComponent(Combatant.obtain(Side.Right, Combatant.EntityKind.Hero));
        hero.addComponent(new SkillComponent(10, 1f, new Skill[0]));
        hero.addComponent(Health.obtain(100));
        hero.addToWorld();
        // One pass lets the world take in the entity added above before the AI is made from it.
        world.process();
        SpawnDeckAi ai = new SpawnDeckAi(world, null, Side.Right, hero, 1);
        for (int i = 0; i < 5; i++)
            ai.update(0.5f);
    }
}
