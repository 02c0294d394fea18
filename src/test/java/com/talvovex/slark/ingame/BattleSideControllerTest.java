package com.talvovex.slark.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.UuidEntityManager;
import com.artemis.systems.VoidEntitySystem;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.model.GameParameters;
import com.talvovex.slark.ingame.model.HitBoxType;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.systems.DamageSystem;
import com.talvovex.slark.systems.RecycleManager;

import org.junit.Test;

public class BattleSideControllerTest {

    /** Puts one hero on each side and records the battle's end. */
    private static class Host implements BattleSideController.SideHost {
        final World world;
        final Entity[] heroes = new Entity[2];
        Side attacker, finisher;

        Host(World world) {
            this.world = world;
        }

        @Override public Entity[] loadEntities(Side side) { return null; }
        @Override public Entity createEntity(Side side, int idx) {
            if (idx > 0) {
                return null;
            }
            Entity e = world.createEntity();
            e.addComponent(Transform.obtainAt(side == Side.Left ? -100 : 100, 0));
            e.addComponent(HitBox.create(HitBoxType.Normal, 0, 0, 20, 40));
            e.addComponent(Combatant.obtain(side, Combatant.EntityKind.Hero));
            e.addComponent(Health.obtain(100));
            e.addToWorld();
            heroes[side.index.reveal()] = e;
            return e;
        }
        @Override public void spawnUnit(Side side, String lid, int adjust) { }
        @Override public Entity createTower(Side side) { return null; }
        @Override public void prepareSides() { }
        @Override public void advance(float delta) { }
        @Override public void logEvent(Side side, String text) { }
        @Override public void startAttack(Side side) { attacker = side; }
        @Override public void finishAttack(Side side) { finisher = side; }
    }

    @Test
    public void aBattleBetweenTwoHeroesEndsWithTheSurvivorAsWinner() {
        BattleContext battle = new BattleContext(Side.Left, new PickData("h01", new String[0], new String[0]));
        World world = new World();
        world.setManager(new UuidEntityManager());
        world.setManager(new RecycleManager());
        BattleFieldSystem field = world.setSystem(new BattleFieldSystem(-500, 500));
        world.setSystem(new DamageSystem(battle));
        // stands for the shots and effects a battle keeps creating
        world.setSystem(new VoidEntitySystem() {
            @Override
            protected void processSystem() {
                world.createEntity().addToWorld();
            }
        });
        world.initialize();
        Host host = new Host(world);
        GameParameters params = new GameParameters();
        BattleSideController controller = new BattleSideController(GameMode.Normal, params, battle, Side.Left, host);
        controller.setClock(new LockstepGameLoop(controller, battle, world, null, field));

        controller.update(0.1f);
        controller.update(0.1f);
        assertEquals(null, host.attacker);

        Entity enemy = host.heroes[Side.Right.index.reveal()];
        enemy.getComponent(Health.class).addHit(Health.HitRecord.obtain(-150, true, null, Side.Left, null));
        for (int i = 0; i < 60 && host.finisher == null; i++) {
            controller.update(0.1f);
        }
        assertEquals(Side.Left, host.attacker);
        assertEquals(Side.Left, host.finisher);
        assertTrue(battle.finished);
        assertFalse(enemy.isActive());
        assertEquals(-150, battle.runningTime.reveal());
    }
}
