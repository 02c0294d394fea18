/*
 * Counts down each Weight's value by the frame delta and clamps it at zero. When it hits zero, the
 * entity is deleted unless it has a Combatant whose status is not selectable. When the Weight's
 * flag is set, the entity's Transform tint becomes white with alpha equal to the remaining
 * fraction of baseValue.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.Color;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Weight;

public class FadeOutSystem extends EntityProcessingSystem {
    @Mapper private ComponentMapper<Weight> fadeMapper;
    @Mapper private ComponentMapper<Transform> spatialMapper;
    @Mapper private ComponentMapper<Combatant> unitMapper;

    public FadeOutSystem() {
        super(Aspect.getAspectForAll(Weight.class));
    }

    @Override
    protected void process(Entity e) {
        float deltaTime = world.getDelta();

        Weight fadeComp = fadeMapper.get(e);
        fadeComp.value.store(fadeComp.value.reveal() - deltaTime);
        if (fadeComp.value.reveal() <= 0) {
            fadeComp.value.store(0);
            Combatant dyingFlagsComp = unitMapper.getSafe(e);
            // An entity without a Combatant is always deleted at zero. One with a non-selectable
            // status stays, and its value is clamped at 0 every frame.
            if (dyingFlagsComp == null
                    || dyingFlagsComp.status.selectable) {
                e.deleteFromWorld();
            }
        }
        if (fadeComp.flag) {
            Transform spatialComp = spatialMapper.getSafe(e);
            if (spatialComp != null) {
                // For example, value 0.3 and baseValue 1.2 give an alpha of 0.25; this still runs
                // in the frame the entity is deleted, with alpha 0.
                spatialComp.tint = Color.rgba8888(1f, 1f, 1f, fadeComp.value.reveal() / fadeComp.baseValue);
            }
        }
    }
}
