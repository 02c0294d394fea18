/*
 * Advances each HealthState every frame. Pending damage and pending healing each wait on their own
 * timer (the health and shield fields), and when that timer runs out the amount becomes a
 * StatusModifier and the pending value is cleared. Shield damage becomes a modifier at once. All
 * modifiers then age, and each is removed and freed once its duration reaches 1.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.HealthState;

import java.util.Iterator;

public class DelayedActionSystem extends EntityProcessingSystem {
    @Mapper private ComponentMapper<HealthState> delayedActionsMapper;

    public DelayedActionSystem() {
        super(Aspect.getAspectForAll(HealthState.class));
    }

    @Override protected void process(Entity entity) {
        float deltaTime = world.getDelta();

        HealthState healthStatusComp = delayedActionsMapper.get(entity);

        // ------------------------------
        // Resolve damage
        // ------------------------------
        int damage = healthStatusComp.damage;
        if (damage != 0) {
            // Here health is a countdown timer rather than hit points. Adding originX on expiry
            // keeps the overshoot; for example originX 0.5 after a drop to -0.02 gives 0.48.
            healthStatusComp.health -= deltaTime;
            if (healthStatusComp.health <= 0) {
                // Damage and healing modifiers are both created with false, and only shield damage
                // passes true.
                healthStatusComp.modifiers.add(HealthState.StatusModifier.obtain(damage, false));
                healthStatusComp.damage = 0;
                healthStatusComp.health += healthStatusComp.originX;
            }
        }

        // ------------------------------
        // Resolve healing
        // ------------------------------
        int heal = healthStatusComp.healing;
        if (heal != 0) {
            // Healing uses the shield field as its own timer, reloaded from the same originX
            // interval as damage.
            healthStatusComp.shield -= deltaTime;
            if (healthStatusComp.shield <= 0) {
                healthStatusComp.modifiers.add(HealthState.StatusModifier.obtain(heal, false));
                healthStatusComp.healing = 0;
                healthStatusComp.shield += healthStatusComp.originX;
            }
        }

        // ------------------------------
        // Resolve shield
        // ------------------------------
        int shieldModifier = healthStatusComp.shieldDamage;
        if (shieldModifier != 0) {
            // Shield damage has no timer and is turned into a modifier in the same frame it is
            // set.
            healthStatusComp.modifiers.add(HealthState.StatusModifier.obtain(shieldModifier, true));
            healthStatusComp.shieldDamage = 0;
        }

        // ------------------------------
        // Update status modifiers
        // ------------------------------
        Array<HealthState.StatusModifier> modifiers = healthStatusComp.modifiers;
        int count = modifiers.size;
        if (count > 0) {
            Iterator<HealthState.StatusModifier> it = modifiers.iterator();
            while (it.hasNext()) {
                HealthState.StatusModifier status = it.next();
                // Duration grows by delta divided by maxHealth, so a modifier lasts maxHealth
                // seconds; for example maxHealth 2 at 60 frames per second is about 120 frames.
                status.duration += deltaTime / healthStatusComp.maxHealth;
                if (status.duration >= 1) {
                    // The modifier is removed through the iterator before it is freed, so the
                    // array never holds a returned pool object.
                    it.remove();
                    status.free();
                }
            }
        }
    }
}
