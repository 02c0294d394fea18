/*
 * Each frame, chooses between a looping "walk" and a looping "idle" animation for every entity
 * with Visual and Scale, based on how fast it moves along x. Entities whose Combatant status is
 * Attacking or Stun are left untouched, so their current animation keeps playing.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Combatant.UnitStatus;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.ingame.GameConstants;

public class AnimationStateSystem extends EntityProcessingSystem {

    @Mapper
    private ComponentMapper<Visual> animationMapper;
    @Mapper
    private ComponentMapper<Scale> motionMapper;
    @Mapper
    private ComponentMapper<Combatant> stateMapper;

    public AnimationStateSystem() {
        super(Aspect.getAspectForAll(Visual.class, Scale.class));
    }

    @Override
    protected void process(Entity e) {
        // Combatant is optional here (getSafe), so entities without one are never skipped.
        Combatant state = stateMapper.getSafe(e);
        if (state != null) {
            if (state.status == UnitStatus.Attacking
                    || state.status == UnitStatus.Stun) {
                return;
            }
        }

        Visual animation = animationMapper.get(e);
        Scale motion = motionMapper.get(e);

        // Only the x component counts, and its sign is dropped, so moving left or right both count
        // as walking.
        float speed = Math.abs(motion.x.reveal());
        boolean finished = animation.isFinished();
        String anim = animation.currentAnim;
        if (speed > 0
                && ("walk".equals(anim) || animation.hasAnimation("walk"))) {
            // Walk animation speed scales inversely with movement speed
            float rate = GameConstants.LARGE_SCALE_RATE.reveal() / speed;
            // The speed > 0 check rules out a division by zero. With the same constant, doubling
            // the speed halves the rate passed to playWith.
            animation.playWith("walk", rate, Visual.PlayMode.Loop);
        } else if (speed == 0
                && (finished || "walk".equals(anim))
                && animation.hasAnimation("idle")) {
            // Idle takes over only once the entity is stopped and either the current clip has
            // finished or walk was playing. A non-walk clip that is still running is left to
            // finish first.
            animation.playWith("idle", 1f, Visual.PlayMode.Loop);
        }
    }
}
