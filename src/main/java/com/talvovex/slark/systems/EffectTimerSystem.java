/*
 * Advances each motion entry of CooldownComponent by the world delta and applies it to the
 * entity's Transform. An entry first waits out its delay. It then integrates acceleration into
 * velocity and velocity into position, rotation and scale each frame, until its lifetime runs out
 * or it is cancelled. Either way it is freed and removed from the list, and only on normal
 * completion are its finish commands pushed to the entity's CommandQueue.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.CooldownComponent.CooldownEntry;
import com.talvovex.slark.components.Transform;

import java.util.Iterator;

public class EffectTimerSystem extends EntityProcessingSystem {

    @Mapper private ComponentMapper<CooldownComponent> effectsMapper;
    @Mapper private ComponentMapper<Transform> positionMapper;
    @Mapper private ComponentMapper<CommandQueue> commandsMapper;

    public EffectTimerSystem() {
        super(Aspect.getAspectForAll(CooldownComponent.class, Transform.class));
    }

    @Override
    protected void process(Entity e) {
        float delta = world.getDelta();
        Array<CooldownEntry> effects = effectsMapper.get(e).entries;
        if (effects != null && effects.size > 0) {
            Iterator<CooldownEntry> iter = effects.iterator();
            while (iter.hasNext()) {
                CooldownEntry eff = iter.next();
                if (eff.delay > 0) {
                    eff.delay -= delta;
                }
                // This is checked after the countdown, so an entry whose delay expires this frame
                // already moves: a delay of 0.05 with delta 0.1 leaves -0.05 and applies the full
                // delta.
                if (eff.delay <= 0) {
                    if (!eff.cancelled) {
                        Transform position = positionMapper.get(e);
                        // Velocity is updated before it moves the position, so acceleration takes
                        // effect within the same frame.
                        eff.velX += eff.accelX * delta;
                        eff.velY += eff.accelY * delta;
                        eff.angularVel += eff.angularAccel * delta;
                        eff.scaleVelX += eff.scaleAccelX * delta;
                        eff.scaleVelY += eff.scaleAccelY * delta;
                        position.posX.store(position.posX.reveal()
                                + eff.velX * delta);
                        position.posY.store(position.posY.reveal()
                                + eff.velY * delta);
                        position.rotation += eff.angularVel * delta;
                        // Java's remainder keeps the sign, so rotation stays strictly between -360
                        // and 360.
                        position.rotation %= 360.0f;
                        position.scaleX.store(position.scaleX.reveal()
                                + eff.scaleVelX * delta);
                        position.scaleY.store(position.scaleY.reveal()
                                + eff.scaleVelY * delta);
                    }
                    eff.lifetime -= delta;
                    // A cancelled entry is dropped with completed false and without its finish
                    // commands. A cancelled entry still in its delay is kept until the delay runs
                    // out.
                    if (eff.cancelled) {
                        eff.completed = false;
                        eff.free();
                        iter.remove();
                        continue;
                    } else if (eff.lifetime <= 0) {
                        if (eff.onFinish.size > 0) {
                            // CommandQueue is not part of the aspect, so it is looked up
                            // optionally.
                            CommandQueue commands = commandsMapper.getSafe(e);
                            if (commands != null) {
                                commands.addAll(eff.onFinish);
                            } else {
                                AppLog.warning("Passive force element done but does not have entity command holder to push after done commands");
                            }
                        }
                        eff.completed = true;
                        eff.free();
                        iter.remove();
                    }
                }
            }
        }
    }

}
