/*
 * Moves entities each frame by simple integration. Acceleration, when present, is added to
 * velocity first, so the updated velocity moves the entity in the same frame. Velocity scaled by
 * the world delta is then added to position. Facing follows the sign of the horizontal velocity.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.components.AccelerationComponent;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;

public class VelocityMovementSystem extends EntityProcessingSystem {

	@Mapper private ComponentMapper<Transform> positionMapper;
	@Mapper private ComponentMapper<Scale> velocityMapper;
	@Mapper private ComponentMapper<AccelerationComponent> accelerationMapper; 
	@Mapper private ComponentMapper<AnimationComponent> forceMapper;

	public VelocityMovementSystem() {
		super(Aspect.getAspectForAll(Transform.class, Scale.class));
	}

	@Override
	protected void process(Entity entity) {
		float deltaTime = world.getDelta();

		Transform translation = positionMapper.get(entity);
		Scale velocity = velocityMapper.getSafe(entity);
		
		AccelerationComponent acceleration = accelerationMapper.getSafe(entity);
		if (acceleration != null) {
			// Example: velocity x 10 and acceleration x -20 with a delta of 0.1 give velocity 8,
			// and the position then moves by 0.8.
			velocity.x.store(velocity.x.reveal() + acceleration.x.reveal() * deltaTime);
			velocity.y.store(velocity.y.reveal() + acceleration.y.reveal() * deltaTime);
		}
		
		if (velocity == null) {
			AppLog.debug("null vel, enity ", entity.getId());
		}

		translation.posX.store(translation.posX.reveal() + velocity.x.reveal() * deltaTime);
		translation.posY.store(translation.posY.reveal() + velocity.y.reveal() * deltaTime);

		// A zero horizontal velocity keeps the previous facing; negative x means flipped.
		if (velocity.x.reveal() != 0) {
			translation.flipped = (velocity.x.reveal() < 0) ? true : false;
		}
	}
}
