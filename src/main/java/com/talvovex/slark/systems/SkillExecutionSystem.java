/*
 * Turns each unit's pending skill order into timed entity commands, movements and screen effects.
 * process spawns the skill's projectile entity when the skill has one and fills the shared command
 * list: a lead command built from that projectile, an optional wait, then the order's own command.
 * It then computes the attack time and hands over to runSkillActions. runSkillActions picks one
 * presenter branch and passes the commands to the unit's CommandSequence, CommandQueue or
 * CooldownComponent. applySkillEffects adds attribute modifiers and HUD effects. The command
 * fields are rebuilt at the start of every order, so the helpers are only meaningful when called
 * from process after that setup.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.AttributeModifiers;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.Countdown;
import com.talvovex.slark.components.DamageInfo;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Marker;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.UnitOrder;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2.HeroPresenter;
import com.talvovex.slark.entitycommands.DeleteEntityCommand;
import com.talvovex.slark.entitycommands.EntityCommand;
import com.talvovex.slark.entitycommands.PropertiesCommand;
import com.talvovex.slark.entitycommands.ReleaseComponentCommand;
import com.talvovex.slark.entitycommands.SequenceCommand;
import com.talvovex.slark.entitycommands.StateChangeCommand;
import com.talvovex.slark.entitycommands.WaitCommand;
import com.talvovex.slark.ingame.BackgroundRenderer;
import com.talvovex.slark.ingame.BattleSideController;
import com.talvovex.slark.ingame.EntityFactory;
import com.talvovex.slark.ingame.GameConstants;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.Side;

import java.util.HashMap;

import util.MathUtil;

public class SkillExecutionSystem extends EntityProcessingSystem {

	/**
	 * UnitOrder supplies the skill target, side, level, strength, effects and the order's own
	 * command.
	 */
	@Mapper private ComponentMapper<UnitOrder> combatMapper;
	 
	/**
	 * Having a Countdown component makes process spawn the projectile through createChildSkill
	 * instead of createSkill.
	 */
	@Mapper private ComponentMapper<Countdown> heroMapper;

	@Mapper private ComponentMapper<CommandSequence> commandQueueMapper; 
	@Mapper private ComponentMapper<Visual> animationMapper; 
	@Mapper private ComponentMapper<Transform> positionMapper;
	@Mapper private ComponentMapper<HitBox> hitBoxMapper;
	@Mapper private ComponentMapper<AbilityComponent> skillStatusMapper;

	/**
	 * CooldownComponent entries describe timed moves through velX, velY, accelY and lifetime, and
	 * carry commands to run in onFinish.
	 */
	@Mapper private ComponentMapper<CooldownComponent> movementMapper;
	@Mapper private ComponentMapper<AttributeModifiers> attributeMapper;

	@Mapper private ComponentMapper<CommandQueue> actionQueueMapper;

	@Mapper private ComponentMapper<DamageInfo> damageInfoMapper;

	@Mapper private ComponentMapper<Health> healthMapper;
	 
	/**
	 * leadCommand is built from the spawned projectile, and delayCommand is the optional wait that
	 * follows it. It is only read when commandCount > 0, because leadCommand is not reset for
	 * orders that spawn no projectile.
	 */
	private EntityCommand leadCommand = null;
	private EntityCommand delayCommand = null;
	private EntityCommand pendingCommand = null;
	private Array<EntityCommand> commandList = new Array<EntityCommand>(2);
	/**
	 * Counts the leading commands in commandList; the order's own command is appended afterwards
	 * without being counted.
	 */
	private int commandCount = 0;
	
	// Temp
	private Array<EntityCommand> tempCommands = new Array<EntityCommand>(2);
	/**
	 * Commands that run when a movement entry finishes: the order's command, an empty state change
	 * and, for moveForward, a reset to anchorY.
	 */
	private Array<EntityCommand> waitCommands = new Array<EntityCommand>(2);

	// Game management
	private final BattleSideController game;
	private final BackgroundRenderer hud;
	private final EntityFactory battleMap;
	private final BattleFieldSystem targetFinder;

	public SkillExecutionSystem(BattleSideController game,BackgroundRenderer hud, EntityFactory battleMap,
			BattleFieldSystem targetFinder) {
		// Only entities that have all four components are processed.
		super(Aspect.getAspectForAll(UnitOrder.class, Visual.class, CommandSequence.class, Transform.class));
		this.game = game;
		this.hud = hud;
		this.battleMap = battleMap;
		this.targetFinder = targetFinder;
	}

	/**
	 * Reuses the existing modifiers or adds a pooled one; changedInWorld lets the world re-match
	 * the entity against system aspects after the new component.
	 */
	private AttributeModifiers getOrAddAttribute(Entity entity) {
		AttributeModifiers mod = attributeMapper.getSafe(entity);
		if (mod == null) {
			mod = AttributeModifiers.obtain();
			entity.addComponent(mod);
			entity.changedInWorld();
		}
		return mod;
	}
	
	/**
	 * Same get-or-add pattern as getOrAddAttribute, for the movement component.
	 */
	private CooldownComponent getOrAddMovement(Entity entity) {
		CooldownComponent movement = movementMapper.getSafe(entity);
		if (movement == null) {
			movement = CooldownComponent.obtain();
			entity.addComponent(movement);
			entity.changedInWorld();
		}
		return movement;
	}
	
	// -----------------------------------------------------------------------------
	// Skill sequence
 
	private void queueSkillCommands(Entity entity, Skill2.HeroPresenter presenter,
			float attackSpeed) {

		// With an end animation, the clip plays over attackSpeed and the sequence receives the
		// command list and its counted prefix; with no animation, every command goes straight into
		// the CommandQueue.
		if (presenter.play != null) {
			animationMapper.get(entity).play(presenter.play, attackSpeed);
			commandQueueMapper.get(entity).configure(presenter.play, presenter.pendingRatio,
					commandList, commandCount);
		} else {
			actionQueueMapper.get(entity).addAll(commandList);
		}
	}

	private void queueProjectileCommands(Entity entity, Skill2.HeroPresenter presenter,
			float cooldown, float duration, float x, Boolean flipped, String inMotionPlay,
			float pendingRatio) {

		// Builds a one-count sequence whose first command sets the new x and facing. The in-motion
		// clip plays for the first time argument, and the end animation runs for the second.
		tempCommands.clear();
		tempCommands.add(PropertiesCommand.obtainFull(x, null, null, flipped));

		String endPlay = presenter.play;
		if (endPlay != null) {
			tempCommands.add(StateChangeCommand.obtain(endPlay, duration));
			tempCommands.add(SequenceCommand.obtainFull(presenter.play, presenter.pendingRatio,
					commandList, commandCount));
		} else {
			tempCommands.addAll(commandList);
		}

		animationMapper.get(entity).play(inMotionPlay, cooldown);
		commandQueueMapper.get(entity).configure(inMotionPlay, pendingRatio, tempCommands, 1);
	}

	/**
	 * Runs only the first non-null presenter in this order: normal, moveForward, yoyo,
	 * teleportToNearest, teleportForward, multipleShoots, multipleGenerate; with none set it
	 * throws.
	 */
	private void runSkillActions(UnitOrder order, Skill skill, Skill2.HeroPresenter presenter,
			float attackSpeed, Side side, Entity entity, Transform transform,
			AbilityComponent skillStatus) {

		if (presenter.normal != null) {
			queueSkillCommands(entity, presenter, attackSpeed);
		} else if (presenter.moveForward != null) {
			HeroPresenter.MoveForwardPresenter p = presenter.moveForward;

			// Example: attackSpeed 1.0 and durationRatio 0.4 give moveTime 0.4, leaving cooldown
			// 0.6 for the end animation.
			float moveTime = attackSpeed * p.durationRatio;
			float cooldown = attackSpeed - moveTime;
			StateChangeCommand inCommand;
			// A flat move loops its clip, with a time value equal to LARGE_SCALE_RATE over the
			// travel speed |amount|/moveTime, so faster moves get a shorter value; jumps play the
			// clip once over moveTime.
			if (p.jump == 0) {
				inCommand = StateChangeCommand.obtainFull(
						p.play,
						GameConstants.LARGE_SCALE_RATE.reveal() / (Math.abs(p.amount) / moveTime),
						Visual.PlayMode.Loop);
			}
			else {
				inCommand = StateChangeCommand.obtainFull(p.play, moveTime, Visual.PlayMode.Normal);
			}
			
			CooldownComponent mov = getOrAddMovement(entity);

			// Horizontal speed in units per second, mirrored to the unit's facing.
			float amplitude = transform.mirrorX(p.amount) / moveTime;

			float acceleration = 0;
			if (p.jump > 0) {
				// Under constant acceleration a = -2·jump/T² with start speed jump/T, the unit
				// returns to its start height at T and peaks at jump/4. Example: jump 40 and T 0.5
				// give a = -320 and vy = 80, y(0.5) = 0 and peak 10.
				acceleration = -2 * p.jump / (moveTime * moveTime);
			}

			float offset = 0;
			if (p.jump > 0) {
				offset = -acceleration * moveTime * 0.5f;
			}

			// Move first, then act: the skill commands and the anchorY reset ride in the movement
			// entry's finish list, and only the move animation is queued now.
			if (p.useSkillAfterMove) {

				tempCommands.clear();

				String endPlay = presenter.play;
				if (endPlay != null) {
					StateChangeCommand midCommand = StateChangeCommand
							.obtain(endPlay, cooldown);
					SequenceCommand endCommand = SequenceCommand.obtainFull(
							presenter.play, presenter.pendingRatio, commandList,
							commandCount);
					tempCommands.add(midCommand);
					tempCommands.add(endCommand);
				} else {
					tempCommands.addAll(commandList);
					// Without an end animation, an empty state change follows the raw commands.
					tempCommands.add(StateChangeCommand.obtainEmpty());
				}

				tempCommands
						.add(PropertiesCommand.obtain(null, transform.anchorY));
				mov.addEntryMinimal(true, amplitude, offset, 0, acceleration, 0,
						moveTime, tempCommands);
				actionQueueMapper.get(entity).addOne(inCommand);

			} else {

				// Act, then move: the spawn and wait commands run first, then the move clip, then
				// a release command carrying the movement step. The order's own command is moved
				// into the step's onFinish rather than left in the main list.
				waitCommands.clear();
				if (pendingCommand != null) {
					waitCommands.add(pendingCommand);
				}
				waitCommands.add(StateChangeCommand.obtainEmpty());
				waitCommands.add(PropertiesCommand.obtain(null, transform.anchorY));

				tempCommands.clear();
				// commandCount is non-zero only when this order spawned a projectile, so
				// leadCommand belongs to the current order here.
				if (commandCount > 0) {
					tempCommands.add(leadCommand);
					if (delayCommand != null) {
						tempCommands.add(delayCommand);
					}
				}
				tempCommands.add(inCommand);
				CooldownComponent.CooldownEntry step = CooldownComponent.CooldownEntry.obtainEmpty(true);
				step.velX = amplitude;
				step.velY = offset;
				step.accelY = acceleration;
				step.lifetime = moveTime;
				if (waitCommands != null && waitCommands.size > 0)
					step.onFinish.addAll(waitCommands);
				ReleaseComponentCommand backCommand = ReleaseComponentCommand
						.obtain(step);
				tempCommands.add(backCommand);

				String endPlay = presenter.play;
				if (endPlay != null) {
					animationMapper.get(entity).play(endPlay, cooldown);
					commandQueueMapper.get(entity).configure(presenter.play,
							presenter.pendingRatio, tempCommands, commandCount);
				} else {
					actionQueueMapper.get(entity).addAll(tempCommands);
				}

			}

		} else if (presenter.yoyo != null) {

			HeroPresenter.YoyoPresenter p = presenter.yoyo;

			// Each leg lasts step. Example: attackSpeed 1.2, durationRatio 0.5 and count 3 give
			// step 0.2 and cooldown 0.6.
			float step = attackSpeed * p.durationRatio / p.count;
			float cooldown = attackSpeed - attackSpeed * p.durationRatio;

			tempCommands.clear();
			if (commandCount > 0) {
				tempCommands.add(leadCommand);
				if (delayCommand != null) {
					tempCommands.add(delayCommand);
				}
			}

			if (p.count > 0) {

				ReleaseComponentCommand backCommand = null;
				StateChangeCommand inCommand = null;

				waitCommands.clear();
				if (pendingCommand != null) {
					waitCommands.add(pendingCommand);
				}
				waitCommands.add(StateChangeCommand.obtainEmpty());

				float amplitude = transform.mirrorX(p.distance) / step;
				// Legs are built from last to first so that each leg's onFinish can release the
				// already-built next leg and start its clip. Even i goes forward and odd i goes
				// back, so the first leg is always forward.
				for (int i = p.count - 1; i >= 0; i--) {

					boolean goForward = ((i + 1) % 2 == 1);

					CooldownComponent.CooldownEntry ongoing = CooldownComponent.CooldownEntry.obtainEmpty(true);
					ongoing.velX = goForward ? amplitude : -amplitude;
					ongoing.lifetime = step;

					if (backCommand != null) {
						// When a leg ends, the facing for the next leg is set: after a forward leg
						// it is the opposite of the facing at cast time, and after a backward leg
						// it is that facing again.
						if (p.autoFlip) {
							ongoing.onFinish.add(PropertiesCommand
									.obtainFull(
											null,
											null,
											null,
											goForward ? (!transform.flipped) : transform.flipped));
						}
						ongoing.onFinish.add(backCommand);
						ongoing.onFinish.add(inCommand);
					} else {
						if (p.autoFlip) {
							ongoing.onFinish.add(PropertiesCommand
									.obtainFull(null, null, null,
											transform.flipped));
						}
						// Only the final leg ends with the order's command and the empty state
						// change.
						ongoing.onFinish.addAll(waitCommands);
					}

					backCommand = ReleaseComponentCommand.obtain(ongoing);
					inCommand = StateChangeCommand.obtainFull(
							goForward ? p.playForward : p.playBackward, step,
							Visual.PlayMode.Normal);
				}

				// After the loop, these hold the first leg, which starts right after any lead and
				// wait commands.
				tempCommands.add(backCommand);
				tempCommands.add(inCommand);
			}

			String endPlay = presenter.play;
			if (endPlay != null) {
				animationMapper.get(entity).play(endPlay, cooldown);
				commandQueueMapper.get(entity).configure(presenter.play,
						presenter.pendingRatio, tempCommands, commandCount);
			} else {
				actionQueueMapper.get(entity).addAll(tempCommands);
			}

		} else if (presenter.teleportToNearest != null) {
			HeroPresenter.TeleportToNearestPresenter p = presenter.teleportToNearest;

			float velocityTime = attackSpeed * p.playTimeRatio;
			float cooldown = attackSpeed - velocityTime;

			// Example: a caster at 100 with the nearest enemy at 300 and space 50 lands at 250,
			// not flipped. From 400 it lands at 350, flipped, because the target is then to its
			// left.
			Entity nearest = targetFinder.findLeftNeighbor(entity, side.getOpposite());
			if (nearest != null) {
				Transform otherPosition = positionMapper.get(nearest);
				float targetX = otherPosition.posX.reveal() - p.space * MathUtil.sign(otherPosition.posX.reveal() - transform.posX.reveal());
				boolean flipped = (targetX > otherPosition.posX.reveal());
				queueProjectileCommands(
						entity,
						presenter,
						velocityTime,
						cooldown,
						targetX, flipped,
						p.play, p.playPendingRatio);
			} else {
				// With no enemy found there is no teleport, and the clip time is velocityTime
				// rather than the full attackSpeed.
				queueSkillCommands(entity, presenter, velocityTime);
			}

		} else if (presenter.teleportForward != null) {
			HeroPresenter.TeleportForwardPresenter p = presenter.teleportForward;

			float velocityTime = attackSpeed * p.playTimeRatio;
			float cooldown = attackSpeed - velocityTime;

			float newX = transform.posX.reveal() + transform.mirrorX(p.amount);
 
			// No facing is passed, so only x is set for this move.
			queueProjectileCommands(entity, presenter, velocityTime,
					cooldown, newX, null, p.play, p.playPendingRatio);

		} else if (presenter.multipleShoots != null) {

			HeroPresenter.MultipleShootsPresenter p = presenter.multipleShoots;

			// Every projectile, the spawned one and each extra, gets its damage divided by count.
			// Example: attackSpeed 1, pauseTimeRatio 0.4 and count 3 give playTime 0.2 between
			// shots and endTime 0.2 per shot.
			divideCommandHealth(commandList, p.count);

			float playTime = attackSpeed * p.pauseTimeRatio
					/ (p.count - 1);
			float endTime = (attackSpeed - attackSpeed * p.pauseTimeRatio)
					/ p.count;

			EntityCommand currentCommand = SequenceCommand.obtainFull(
					presenter.play, presenter.pendingRatio, commandList, commandCount);

			// Each pass wraps the previous sequence: the new projectile's command comes first,
			// then a delayed state change, then the older sequence. The last projectile created
			// therefore fires first and the originally spawned one fires last.
			for (int i = 0, n = p.count - 1; i < n; i++) {
				boolean intender = entity
						.getComponent(Marker.class) != null;
				Entity pro = battleMap.createSkill(skill, side, entity,
						transform, skillStatus, order.active, order.sourceId, order.level.reveal(), intender, order.effects);
				Transform proTrans = positionMapper.get(pro);
				divideHealthBy(pro, p.count);

				tempCommands.clear();
				tempCommands.add(DeleteEntityCommand.obtainFull(proTrans.posX.reveal() - transform.posX.reveal(),
						proTrans.posY.reveal() - transform.posY.reveal(), transform.flipped, pro));
				tempCommands.add(StateChangeCommand.obtain(presenter.play, endTime)
						.setDelay(playTime));
				tempCommands.add(currentCommand.setDelay(playTime));
				currentCommand = SequenceCommand.obtain(presenter.play,
						presenter.pendingRatio, tempCommands);
			}

			animationMapper.get(entity).play(presenter.play, endTime);
			commandQueueMapper.get(entity).startWithCommand(presenter.play,
					presenter.pendingRatio, currentCommand);

		} else if (presenter.multipleGenerate != null) {

			HeroPresenter.MultipleGeneratePresenter p = presenter.multipleGenerate;

			divideCommandHealth(commandList, p.amount);

			// Creates amount - 1 extra copies, since the spawned projectile counts as the first.
			// Each copy's damage is divided by amount, like the commands already in the list.
			for (int i = 1, n = p.amount; i < n; i++) {
				Entity project = battleMap.createSkillOnce(skill, side,
						entity, transform, skillStatus, order.active, order.sourceId, order.level.reveal(), order.effects);
				divideHealthBy(project, p.amount);

				Transform projectTransform = positionMapper
						.get(project);
				
				// Random mode offsets each copy by up to ±randomWidth and ±randomHeight and delays
				// it by a random time in [0, generateDuration).
				if (p.random) {
					if (game.random.nextBoolean()) {
						projectTransform.posX.store(projectTransform.posX.reveal() + 1f * game.random.nextFloat()
								* p.randomWidth);
					}
					else {
						projectTransform.posX.store(projectTransform.posX.reveal() + -1f * game.random.nextFloat()
								* p.randomWidth);
					}
					if (game.random.nextBoolean()) {
						projectTransform.posY.store(projectTransform.posY.reveal() + 1f * game.random.nextFloat()
								* p.randomHeight);
					}
					else {
						projectTransform.posY.store(projectTransform.posY.reveal() + -1f * game.random.nextFloat()
								* p.randomHeight);
					}
					
					EntityCommand com = DeleteEntityCommand.obtain(project).setDelay(game.random.nextFloat() * p.generateDuration);
					// Inserting at index 0 puts copies ahead of the lead command, and commandCount
					// grows so they fall inside the counted prefix.
					commandList.insert(0, com);
					commandCount++;
				}
				else {
	
					// With mirrorHalf and n 5, i from 1 to 4 gives x steps 1, 2, 1, 0; otherwise
					// the step is i. Example: amount 4 and generateDuration 0.8 give delays 0.2,
					// 0.4 and 0.6.
					projectTransform.posX.store(projectTransform.posX.reveal() + transform.mirrorX(p.stepX
							* (p.mirrorHalf ? (i >= n / 2 ? (n-i-1) : i):i)));
					projectTransform.posY.store(projectTransform.posY.reveal() + p.stepY * i);
	
					EntityCommand com = DeleteEntityCommand.obtain(project).setDelay((p.generateDuration / p.amount)
							* i);
					commandList.insert(0, com);
					commandCount++;
				}
			}

			queueSkillCommands(entity, presenter, attackSpeed);

		} else {
			throw new RuntimeException(
					"Require a presenter for hero to play skill");
		}
 
	}

	private void applySkillEffects(Skill skill,
			Skill2.HeroPresenter presenter, float attackSpeed, Side side,
			Entity entity, Transform transform) {
 
		// Each attribute entry appends a modifier to the caster's AttributeModifiers.
		if (presenter.attributes != null) {
			AttributeModifiers mod = getOrAddAttribute(entity);
			for (int i = 0, n = presenter.attributes.length; i < n; i++) {
				HeroPresenter.AttributeSubPresenter p = presenter.attributes[i];
				mod.addModifier(p.attributeName, p.multiple, p.amount,
						p.duration, p.count);
			}
		}

		if (presenter.backColor != null) {
			// With no HUD renderer, the flash and shake are skipped.
			if (hud != null) {
				HeroPresenter.BackColorSubPresenter p = presenter.backColor;
				hud.startFlash(p.red, p.green, p.blue, p.duration,
						p.transitionInRatio, p.transitionOutRatio);
			}
		}

		if (presenter.shake != null) {
			if (hud != null) {
				HeroPresenter.ShakeSubPresenter p = presenter.shake;
				hud.startShake(p.force, p.duration);
			}
		}

	}

	// -----------------------------------------------------------------------------
	// Misc

	private void divideHealthBy(Entity pro, int amount) {
		// Integer truncation: damage 10 split 3 ways becomes 3; entities without DamageInfo are
		// left unchanged.
		DamageInfo health = damageInfoMapper.getSafe(pro);
		if (health != null) {
			health.damageAmount.store((int) (health.damageAmount.reveal() * 1f / amount));
		}
	}

	private void divideCommandHealth(Array<EntityCommand> commands, int amount) {
		// Only DeleteEntityCommand entries carry an entity to scale; other commands are ignored.
		for (int i = 0, n = commands.size; i < n; i++) {
			EntityCommand commandItem = commands.get(i);
			if (commandItem instanceof DeleteEntityCommand) {
				DeleteEntityCommand deleteCommand = (DeleteEntityCommand) commandItem;
				divideHealthBy(deleteCommand.entity, amount);
			}
		}
	}

	@Override
	protected void process(Entity entity) {

		UnitOrder combat = combatMapper.get(entity);
		Skill target = combat.target;

		// With no skill target, the frame does nothing for this entity.
		if (target != null) {

			Skill2.HeroPresenter presenter = target.details.heroPresenter;
			Transform position = positionMapper.get(entity);
			AbilityComponent skillStatus = skillStatusMapper.getSafe(entity);

			boolean intender = entity.getComponent(Marker.class) != null;

			// Clears the shared scratch list and counter before each order.
			commandList.clear();
			commandCount = 0;

			if (target.entity != null) {
				Entity projectEntity = null;

				Countdown hero = heroMapper.getSafe(entity);
				if (hero != null) {
					projectEntity = battleMap.createChildSkill(target, combat.side,
							entity, position, skillStatus, combat.effects);
				} else {
					projectEntity = battleMap.createSkill(target, combat.side, entity, position,
							skillStatus, combat.active, combat.sourceId, combat.level.reveal(), intender, combat.effects);
				}

				final Entity project = projectEntity;
				Transform projectPosition = positionMapper.get(project);

				// The lead command records the projectile's offset from the caster and the
				// caster's facing.
				leadCommand = DeleteEntityCommand.obtainFull(
						projectPosition.posX.reveal() - position.posX.reveal(),
						projectPosition.posY.reveal() - position.posY.reveal(),
						position.flipped, project);
				commandList.add(leadCommand);
				commandCount++;
				delayCommand = null;
				
				// This runs only for this side's own casts of the skill at index 3, with towers on
				// or in preview mode. If the projectile's damage reaches the enemy tower's current
				// health, a 0.5 second wait goes right after the lead command.
				if (combat.side == game
						.getSide() 
						&& // Kill tower detection
						target.index == 3 
						&& 
						(
							game.isTowerEnabled() || com.talvovex.slark.common.GameConfig.isPreviewMode
						)
						) {
					Entity towerEntity = game.getEntity(combat.side.getOpposite());
					if (towerEntity != null && towerEntity.isActive()) {
						Health tower = healthMapper.getSafe(towerEntity);
						DamageInfo projectileState = damageInfoMapper.getSafe(project);
						if (tower != null && projectileState != null && projectileState.damageAmount.reveal() >= tower.current.reveal()) {
							// Will kill tower
							delayCommand = WaitCommand.obtain(0.5f);
							commandList.add(delayCommand);
							commandCount++;
						}
					}
				}
			}

			// Appended after the counted commands and deliberately left out of commandCount.
			pendingCommand = combat.command;
			commandList.add(pendingCommand);
			
			HashMap<String, SimpleSecureFloat>[] levelIncs = target.details.levelIncrements;
			int skillLevel = battleMap.getLevelIndex(combat.side, target.name);
			
			// Base attack speed plus, unless the default is forced, the level increment for
			// "attack_speed" and the order's strength, converted through ratioToPercent.
			float attackSpeed = UpgradeCalculator.ratioToPercent(presenter.attackSpeed.reveal()
					+ (presenter.useDefaultAttackSpeed  ?  0 : UpgradeCalculator.getLevelValueChecked(levelIncs, skillLevel, "attack_speed", false) + combat.strength.reveal()));
			if (attackSpeed <= 0) {
				// Keeps attackSpeed positive, since the branches below divide by times derived
				// from it.
				attackSpeed = GameConstants.SMALL_SCALE_RATE.reveal();
			}
			
			runSkillActions(combat, target, presenter, attackSpeed,
					combat.side, entity, position, skillStatus);
			applySkillEffects(target, presenter, attackSpeed,
					combat.side, entity, position);
			
			// Clears the order's target; process skips an entity whose target is null.
			combat.clearTarget();
		}
	}
}
