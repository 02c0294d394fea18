/*
 * Runs melee and ranged combat for entities that have all seven of the aspect's components, and is
 * called every tick. Each entity keeps its current target as the source in DamageInfo2. It picks a
 * new target when that source is null or can no longer be damaged or act. It walks toward the
 * target while out of range. In range, it counts down a timer and then fires a batch of entity
 * commands built in the shared pendingCommands buffer. The sign of sourceId chooses the mode: a
 * positive value attacks the opposite side, and any other value heals the entity's own side.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.DamageInfo2;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.entitycommands.AddComponentCommand;
import com.talvovex.slark.entitycommands.DeleteEntityCommand;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.entitycommands.EntityComponentCommand;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.EntityFactory;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.Side;

import java.util.ArrayList;

public class CombatSystem extends EntitySystem {
	@Mapper
	private ComponentMapper<DamageInfo2> combatMapper;
	@Mapper
	private ComponentMapper<Visual> visualPlayMapper;
	@Mapper
	private ComponentMapper<CommandSequence> commandMapper;
	@Mapper
	private ComponentMapper<CommandQueue> holderMapper;
	@Mapper
	private ComponentMapper<Transform> positionMapper;
	@Mapper
	private ComponentMapper<Scale> movementMapper;
	@Mapper
	private ComponentMapper<Combatant> unitMapper;
	@Mapper
	private ComponentMapper<HitBox> boundsMapper;
	@Mapper
	private ComponentMapper<Health> healthMapper;
	@Mapper
	private ComponentMapper<AbilityComponent> abilityMapper;

	/**
	 * Scratch buffer shared by every entity in a tick; it is cleared at the start of each attack,
	 * so commands from one entity never carry over to the next.
	 */
	private final Array<EntityCommand> pendingCommands = new Array<EntityCommand>(2);
	/**
	 * Counts the ammo, hit and hitbox commands, but not the status command appended after them.
	 */
	private int pendingCount = 0;
	protected final BattleSideController game;
	protected final EntityFactory battle;
	protected final BattleFieldSystem commandFactory;
	/**
	 * Created lazily on the first heal search and reused afterwards, so heal searches do not
	 * allocate a new list every tick.
	 */
	private ArrayList<Entity> nearbyEntities;

	public CombatSystem(BattleSideController game, EntityFactory battle, BattleFieldSystem commandFactory) {
		super(Aspect.getAspectForAll(DamageInfo2.class, Visual.class, CommandSequence.class, CommandQueue.class, Transform.class, HitBox.class, Combatant.class));
		this.game = game;
		this.battle = battle;
		this.commandFactory = commandFactory;
		this.nearbyEntities = null;
	}

	/**
	 * Always true, so processEntities runs every tick.
	 */
	@Override
	protected boolean checkProcessing() {
		return true;
	}

	/**
	 * With a positive sourceId this returns the nearest entity on the given side. With a negative
	 * one it returns the first entity on the side that is below max health and is not a healer
	 * itself (it has no DamageInfo2, or its sourceId is positive); the order comes from
	 * collectAllOnSide. A sourceId of zero, or no match, returns null.
	 */
	protected Entity findTarget(Entity e, DamageInfo2 attack, Side side) {
		Entity target = null;
		int sourceId = attack.sourceId;
		// Choose suitable enemy
		if (sourceId > 0) {
			target = commandFactory.findNearestNeighbor(e, side);
		} else if (sourceId < 0) {
			// Healing
			if (nearbyEntities == null) {
				nearbyEntities = new ArrayList<Entity>();
			}
			nearbyEntities.clear();
			commandFactory.collectAllOnSide(e, side, nearbyEntities);
			for (Entity other : nearbyEntities) {
				DamageInfo2 otherAttack = combatMapper.getSafe(other);
				Health otherHealth = healthMapper.get(other);
				if ((otherHealth.current.reveal() < otherHealth.max.reveal())
						&& (otherAttack == null || otherAttack.sourceId > 0) /* skip other healers */) {
					target = other;
					break;
				}
			}
		}
		return target;
	}

	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
		float dt = world.getDelta();
		int size = entities.size();
		for (int i = 0; i < size; i++) {
			Entity e = entities.get(i);
			Combatant u = unitMapper.get(e);
			Scale movement = movementMapper.get(e);
			DamageInfo2 a = combatMapper.get(e);
			// Untargetable entities drop their target and reset the timer every tick, so after
			// becoming targetable they start with a retarget.
			if (!u.status.targetable) { // skip
				a.resetShield();
				a.setSource(null);
				continue;
			}
			final Side side;
			if (a.sourceId > 0) {
				// attack
				side = u.side.getOpposite();
			} else {
				// healing
				side = u.side;
			}

			// Update attack, retarget if necessary
			boolean needRetarget = false;
			Entity coreE = a.getSource();
			needRetarget = coreE == null;
			if (!needRetarget) {
				// Core still exist, but is it dead now?
				Combatant coreU = unitMapper.get(coreE);
				if (!coreU.status.damageable || !coreU.status.actionable) {
					needRetarget = true;
				}
			}
			// Retargeting uses up the tick: the entity stops, and movement or attack starts on the
			// next tick, even if the new target is null.
			if (needRetarget) {
				// Find suitable entity to attack
				a.resetShield();
				a.setSource(findTarget(e, a, side));
				movement.x.store(0);
				continue;
			}

			Transform pos = positionMapper.get(e);
			HitBox bdt = boundsMapper.get(e);
			Entity target = coreE;
			Transform targetPosition = positionMapper.get(a.getSource());
			HitBox targetBdt = boundsMapper.get(target);

			// Check range, decide attack or move
			float rangeExtent = bdt.x + bdt.width + targetBdt.x + targetBdt.width;
			float r = Math.abs(pos.posX.reveal() - targetPosition.posX.reveal());
			if (r - rangeExtent <= a.duration) {
				// Can attack, decide stop or move again
				movement.x.store(0);
				pos.flipped = pos.posX.reveal() > targetPosition.posX.reveal();
				a.absorb(dt);
				// The attack fires only once absorb(dt) has brought remainingShield to zero or
				// below; until then the entity stands facing the target.
				if (a.remainingShield <= 0) {
					pendingCommands.clear();
					pendingCount = 0;
					DynamicIndex.UnitDetails.UnitAmmo _ammo = a.modifier;
					if (_ammo != null) {
						// Has ammo
						final Entity ammo;
						{
							// The projectile is aimed at the target's hitbox point, with the x
							// offset mirrored by the target's facing.
							ammo = battle.createAmmo(_ammo, u.side, e, pos,
									abilityMapper.getSafe(e), a, 
									targetPosition.posX.reveal() + targetPosition.mirrorX(targetBdt.x),
									targetPosition.posY.reveal() + targetBdt.y);
						}
						Transform ammoPosition = positionMapper.get(ammo);
						float targetX = ammoPosition.posX.reveal() - pos.posX.reveal(),
								targetY = ammoPosition.posY.reveal()
										- pos.posY.reveal();
						boolean flip = pos.flipped;
						// The delete command carries the ammo's offset from the attacker. Its
						// delay is pendingRatio times min(armor, initialShield); for example, 0.5
						// × min(0.8, 1.2) = 0.4.
						DeleteEntityCommand delCommand = DeleteEntityCommand.obtainFull(targetX, targetY, flip, ammo);
						delCommand.enabled = pos.flipped;
						float pendingRatio = _ammo.pendingRatio;
						delCommand.setDelay(pendingRatio * Math.min(a.armor, a.initialShield));
						pendingCommands.add(delCommand);
						pendingCount++;
					} else {
						// No ammo, instant
						int attackValue = -a.sourceId;
						AbilityComponent abilityComponent = abilityMapper.getSafe(e);
						int realAttack = UpgradeCalculator.applyDoubleChance(attackValue, a.range, game.random);
						// Any change made by applyDoubleChance counts as a critical hit.
						boolean critical = (realAttack != attackValue);
						pendingCommands.add(EntityComponentCommand.obtain(target,
								Health.HitRecord.obtain(realAttack, critical, e, u.side, (abilityComponent != null ? abilityComponent.kind : null))));
						pendingCount++;
						// Create "hitbox"
						DynamicIndex.CollideModifier effect = a.effect;
						if (effect != null) {
							Entity hitbox = battle.createHitBox(pos, effect, target);
							Transform hitboxPosition = positionMapper.get(hitbox);
							float targetX = hitboxPosition.posX.reveal() - pos.posX.reveal();
							float targetY = hitboxPosition.posY.reveal() - pos.posY.reveal();
							boolean flip = pos.flipped;
							pendingCommands.add(DeleteEntityCommand.obtainFull(targetX, targetY, flip, hitbox));
							pendingCount++;
						}
					}
					// The status becomes Attacking now; the queued command that restores Normal
					// runs after the commands before it.
					u.status = Combatant.UnitStatus.Attacking;
					pendingCommands.add(AddComponentCommand.obtain(Combatant.UnitStatus.Normal));
					Visual playAttack = visualPlayMapper.get(e);
					// With an attack animation, the commands go to CommandSequence, which
					// VisualEffectSystem releases into CommandQueue as the animation plays. The
					// time scale is min(armor, initialShield), the same factor used for the ammo
					// delay. Without an animation, they are queued at once.
					if (playAttack.hasAnimation("attack")) {
						CommandSequence commands = commandMapper.get(e);
						float timeScale;
						float ar = a.armor;
						float is = a.initialShield;
						if (ar < is) {
							timeScale = ar;
						} else {
							timeScale = is;
						}
						playAttack.play("attack", timeScale);
						commands.configure("attack", a.speed, pendingCommands, pendingCount);
					} else {
						CommandQueue pending = holderMapper.get(e);
						pending.addAll(pendingCommands);
					}
					// Finish "attack" or "heal"
					a.resetShield();
					a.setSource(null);
				}
			} else {
				// The timer restarts whenever the target is out of range, so a full countdown is
				// needed after coming back into range.
				a.resetShield();
				if (!u.status.movable) {
					// Momentarily cc => Cannot walk
					movement.x.store(0);
					continue;
				}
				// Check if we should switch to closer target
				if (r >= a.duration + 100) {
					Entity newTarget = findTarget(e, a, side);
					if (newTarget != target) {
						a.setSource(newTarget);
						continue; // Next unit
					}
				}
				// r > range
				movement.x.store(movement.scale.reveal() * (pos.posX.reveal() < targetPosition.posX.reveal() ? 1 : -1));
			}
		}
	}

}
