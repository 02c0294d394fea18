/*
 * Advances per-unit timers and settles movement state each frame for entities with a Transform and
 * Combatant. For units whose kind has a body it counts statusTimer down to restore Normal, counts
 * stunTime down while alive, and on a change into a non-targetable status stops visuals, cancels
 * an active CommandSequence and restarts the cooldown. lastStatus is written at the end of every
 * call, including bodiless units, so the next frame can detect changes.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;

public class UnitStateSystem extends EntityProcessingSystem {

	@Mapper
	private ComponentMapper<Combatant> unitMapper;

	@Mapper
	private ComponentMapper<Transform> transformMapper;

	@Mapper
	private ComponentMapper<Scale> attackMapper;

	@Mapper
	private ComponentMapper<Visual> actionMapper;

	@Mapper
	private ComponentMapper<CommandSequence> animMapper;

	@Mapper
	private ComponentMapper<CommandQueue> spawnMapper;

	@Mapper
	private ComponentMapper<CooldownComponent> cooldownMapper;

	@SuppressWarnings("unchecked")
	public UnitStateSystem() {
		super(Aspect.getAspectForAll(Transform.class, Combatant.class));
	}

	@Override
	protected void process(Entity e) {
		Combatant unit = unitMapper.get(e);
		if (unit.kind.hasBody) {
			float dt = world.getDelta();
			Transform t = transformMapper.get(e);
			Visual action = actionMapper.getSafe(e);
			Combatant.UnitStatus status = unit.status;

			if (status != Combatant.UnitStatus.Normal) {
				// A status whose statusTimer is already 0 is left as is; only a positive timer
				// expires it.
				if (unit.statusTimer > 0f) {
					unit.statusTimer -= dt;
					if (unit.statusTimer <= 0f) {
						unit.statusTimer = 0f;
						unit.status = Combatant.UnitStatus.Normal;
					}
				}
			}

			if (unit.alive) {
				unit.stunTime -= dt;
				if (unit.stunTime <= 0f) {
					unit.stunTime = 0f;
					unit.alive = false;
				}
			}

			// wraps around every 10 seconds
			unit.lastTimer += dt;
			// Example: 9.98 plus a 0.05 step gives 10.03, stored as 0.03.
			if (unit.lastTimer > 10f)
				unit.lastTimer -= 10f;

			if (unit.status == Combatant.UnitStatus.Attacking) {
				Scale attack = attackMapper.getSafe(e);
				if (attack != null) {
					attack.x.store(0f);
				}
			} else {
				// unit.status already reflects any expiry earlier in this call, and lastStatus
				// holds the previous call's status, so this runs once per change.
				if (!unit.status.targetable && unit.lastStatus != unit.status) {
					if (action != null) {
						action.stopAll();
					}

					CommandSequence anim = animMapper.getSafe(e);
					if (anim != null && anim.isActive()) {
						anim.cancel();
					}

					CooldownComponent cooldown = cooldownMapper.getSafe(e);
					if (cooldown != null) {
						cooldown.restartRepeating();
					}
				}

				if (!unit.status.movable) {
					Scale attack = attackMapper.getSafe(e);
					if (attack != null) {
						attack.x.store(0f);
						attack.y.store(0f);
					}
				} else {
					// Movable units are snapped back to anchorY with rotation 0 every frame.
					t.posY.store(t.anchorY);
					t.rotation = 0f;
				}
			}
		}
		unit.lastStatus = unit.status;
	}
}
