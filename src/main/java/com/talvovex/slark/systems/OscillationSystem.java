/*
 * Each tick, for entities with Transform, Combatant and CountdownTimer, fetches the entity
 * controlling the opposite side from BattleSideController and compares horizontal positions.
 * Nothing changes when that entity is missing, inactive or lacks a Transform. Within 300 units,
 * the timer's elapsed value sweeps down from 1 to 0 and back in cycles separated by pauses counted
 * in progress, with finished marking a sweep in progress. Farther away it is pushed back up to 1.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CountdownTimer;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.ingame.BattleSideController;

public class OscillationSystem extends EntityProcessingSystem {

    @Mapper
    private ComponentMapper<Transform> transformMapper;

    @Mapper
    private ComponentMapper<CountdownTimer> timerMapper;

    @Mapper
    private ComponentMapper<Combatant> combatantMapper;

    private final BattleSideController sideController;

    public OscillationSystem(BattleSideController side) {
        super(Aspect.getAspectForAll(Transform.class, Combatant.class, CountdownTimer.class));
        this.sideController = side;
    }

    @Override
    protected void process(Entity e) {
        CountdownTimer timer = timerMapper.get(e);
        Combatant combatant = combatantMapper.get(e);
        Entity target = sideController.getEntity(combatant.side.getOpposite());
        Transform targetG = target != null ? transformMapper.getSafe(target) : null;

        if (target == null || !target.isActive() || targetG == null) {
            return;
        }

        float delta = world.getDelta();
        // The rate is 1.5 per unit of time in the current phase direction, so delta 0.1 moves
        // elapsed by 0.15 and a full 1-to-0 sweep takes about 0.67.
        float increase = 1.5f * delta * timer.phase;
        Transform g = transformMapper.get(e);

        // oscillate while the opposing entity is near, otherwise settle back to full
        if(Math.abs(targetG.posX.reveal() - g.posX.reveal()) < 300) {
            timer.progress -= delta;
            if (timer.progress <= 0) {
                // The first expiry snaps elapsed to 1 and starts downward. It then bounces off 0,
                // and on returning to 1 it waits progress = 5 before the next sweep.
                if (!timer.finished) {
                    timer.finished = true;
                    timer.elapsed = 1.0f;
                    timer.phase = -1;
                } else {
                    timer.elapsed += increase;
                    if (timer.elapsed < 0) {
                        timer.elapsed = 0;
                        timer.phase *= -1;
                    } else if (timer.elapsed > 1) {
                        timer.elapsed = 1;
                        timer.phase *= -1;
                        timer.progress = 5;
                        timer.finished = false;
                    }
                }
            }
        } else {
            // Zeroing progress makes the sweep restart at once when the opponent next comes within
            // 300.
            timer.progress = 0;
            if (timer.finished || timer.phase < 0) {
                timer.phase = 1;
            }
            timer.elapsed += increase;
            if (timer.elapsed > 1) {
                timer.elapsed = 1;
                timer.finished = false;
            }
        }
    }
}
