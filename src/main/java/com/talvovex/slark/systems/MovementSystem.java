/*
 * Keeps an entity attached to the entity its EntityRef2 points to, and deletes it once that
 * reference is no longer valid. A Position component pins it at a fixed offset from the base and
 * copies the base's facing and rotation. Otherwise a TrailComponent makes it orbit the base, with
 * an angular speed derived from the orbit radius and the Scale component's value.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.slark.components.EntityRef2;
import com.talvovex.slark.components.Position;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.TrailComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.UpgradeCalculator;

import util.MathUtil;

/**
 * This is used to follow the base.
 */
public class MovementSystem extends EntityProcessingSystem {

    @Mapper private ComponentMapper<EntityRef2> stateMapper;
    @Mapper private ComponentMapper<Transform> positionMapper;
    @Mapper private ComponentMapper<Position> offsetMapper;
    @Mapper private ComponentMapper<TrailComponent> orbitMapper;
    @Mapper private ComponentMapper<Scale> motionMapper;

    public MovementSystem() {
        super(Aspect.getAspectForAll(EntityRef2.class));
    }

    @Override
    protected void process(Entity e) {
        EntityRef2 state = stateMapper.get(e);
        if (state.isValid()) {
            Entity base = state.entity;
            Transform baseTransform = positionMapper.get(base);
            Transform transform = positionMapper.get(e);
            // Position takes precedence over TrailComponent, and an entity with neither is left
            // where it is.
            Position offset = offsetMapper.getSafe(e);
            TrailComponent orbit = orbitMapper.getSafe(e);
            if (offset != null) {
                // The X offset goes through the base's mirrorX, while the Y offset is added
                // unchanged.
                transform.posX.store(baseTransform.posX.reveal() + baseTransform.mirrorX(offset.positionX));
                transform.posY.store(baseTransform.posY.reveal() + offset.positionY);
                transform.flipped = baseTransform.flipped;
                transform.rotation = baseTransform.rotation;
            } else if (orbit != null) {
                Transform orbitBaseTransform = positionMapper.get(base);
                // Scale is read with get rather than getSafe, so an orbiting entity must carry
                // one.
                Scale motion = motionMapper.get(e);
                float delta = world.getDelta() ;

                // The rate from UpgradeCalculator is negated, which reverses the orbit direction.
                // Its sign is reused for rotation in mode 0.
                float dps = -UpgradeCalculator.toDegreesPerSecond(orbit.radius, motion.scale.reveal());
                orbit.angle = MathUtil.wrapDegrees(orbit.angle + delta * dps);

                switch(orbit.mode) {
                case 1:
                    // Mode 1 swings only along X and leaves Y untouched. motion.x records which
                    // side of the base the entity is on: 1 when right of it, and -1 when left or
                    // level.
                    float dx = orbit.radius * MathUtils.cosDeg(orbit.angle);
                    transform.posX.store(orbitBaseTransform.posX.reveal() + orbitBaseTransform.mirrorX(orbit.offsetX) + dx);
                    motion.x.store(transform.posX.reveal() > orbitBaseTransform.posX.reveal() ? 1f : -1f);
                    break;
                // Mode 0 is a full circle around the base. rotation holds the angle signed by the
                // rotation direction. With any other mode the angle advances but the position is
                // left unchanged.
                case 0:
                    dx = orbit.radius * MathUtils.cosDeg(orbit.angle);
                    float dy = orbit.radius * MathUtils.sinDeg(orbit.angle);
                    transform.posX.store(orbitBaseTransform.posX.reveal() + orbitBaseTransform.mirrorX(orbit.offsetX) + dx);
                    transform.posY.store(orbitBaseTransform.posY.reveal() + orbit.offsetY + dy);
                    transform.rotation = orbit.angle * MathUtil.sign(dps);
                    break;
                }
            }
        } else {
            e.deleteFromWorld();
        }
    }

}
