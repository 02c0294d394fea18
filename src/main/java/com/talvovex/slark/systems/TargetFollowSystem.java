/*
 * Steers entities toward a target x position. Each frame, for an enabled FlagState on a movable
 * combatant, it sets the horizontal speed to Scale.scale in the target's direction. Once within
 * arriveDistance it zeroes the horizontal speed and disables the flag. VelocityMovementSystem then
 * turns that velocity into motion.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.FlagState;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import util.MathUtil;

public class TargetFollowSystem extends EntityProcessingSystem {

	@Mapper private ComponentMapper<Transform> positionMapper;
	@Mapper private ComponentMapper<Scale> velocityMapper;
	@Mapper private ComponentMapper<FlagState> followMapper;
	@Mapper private ComponentMapper<Combatant> unitMapper;
	/**
	 * Example: a target at 200 and a unit at 192 give distance 8, so the unit stops.
	 */
	private final static float arriveDistance = 10f;

	public TargetFollowSystem() {
		super(Aspect.getAspectForAll(Transform.class, Scale.class, FlagState.class, Combatant.class));
	}

	@Override
	protected void process(Entity e) {
		FlagState target = followMapper.get(e);
		if (target.enabled) {
			// An unmovable unit keeps whatever velocity it already had, and the flag stays
			// enabled.
			if (unitMapper.get(e).status.movable) {
				Transform pos = positionMapper.get(e);
				Scale vel = velocityMapper.get(e);
				
				float distance = Math.abs(target.value.reveal() - pos.posX.reveal());
				if (distance <= arriveDistance) {
					vel.x.store(0f);
					target.enabled = false;
				} else {
					// Speed magnitude comes from Scale.scale; only its sign follows the direction
					// to the target.
					vel.x.store(vel.scale.reveal() * MathUtil.sign(target.value.reveal() - pos.posX.reveal()));
				}
			}
		}
	}

}
