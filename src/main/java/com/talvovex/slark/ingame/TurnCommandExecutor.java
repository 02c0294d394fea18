/*
 * Base for applying turn commands to the entity world for both sides. Subclasses implement
 * handleCommand, update and isFinished, deciding when commands run, and call executeCommand and
 * advanceTime; PlayerController sends commands in and polls isFinished before reissuing moves.
 * executeCommand changes movement, skill selection and spawning through component mappers and
 * records own-side statistics in the BattleContext. setController must be called before any
 * equipment command runs, because food and mana effects go to that controller and mySide is taken
 * from it.
 */
package com.talvovex.slark.ingame;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.FlagState;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.systems.BattleFieldSystem;
import com.talvovex.slark.turncommands.model.GameTCmd;
import com.talvovex.slark.turncommands.model.GenerateUnitTCmd;
import com.talvovex.slark.turncommands.model.HeroAttackTCmd;
import com.talvovex.slark.turncommands.model.MoveTCmd;
import com.talvovex.slark.turncommands.model.MoveToTargetTCmd;
import com.talvovex.slark.turncommands.model.UseEquipmentTCmd;

import java.util.Map;

public abstract class TurnCommandExecutor {
	/**
	 * Null until setController; only this controller receives food and mana effects from
	 * equipment.
	 */
	protected PlayerController controller;
	protected Side mySide;

	protected final BattleSideController battleState;
	protected final BattleContext ingameState;

	protected final World world;
	protected final EntityFactory unitFactory;
	protected final BattleFieldSystem systems;

	protected final ComponentMapper<Combatant> heroMapper;
	protected final ComponentMapper<Scale> movementMapper;
	protected final ComponentMapper<SkillComponent> resourceMapper;
	protected final ComponentMapper<FlagState> keepMoveMapper;

	/**
	 * Running total of time passed through advanceTime, mirrored into ingameState.rage.
	 */
	private float elapsedTime;

	public TurnCommandExecutor(BattleSideController battleState,
	        BattleContext ingameState, 
	        World world, 
	        EntityFactory unitFactory,
	        BattleFieldSystem systems) {
		this.battleState = battleState;
		this.ingameState = ingameState;

		this.world = world;
		this.unitFactory = unitFactory;
		this.systems = systems;

		this.heroMapper = world.getMapper(Combatant.class);
		this.movementMapper = world.getMapper(Scale.class);
		this.resourceMapper = world.getMapper(SkillComponent.class);
		this.keepMoveMapper = world.getMapper(FlagState.class);

		this.elapsedTime = 0;
	}

	public abstract void handleCommand(GameTCmd cmd);

	public void onInit() {
	}

	public abstract float update(float delta);

	public abstract boolean isFinished();

	protected void advanceTime(float delta) {
		// Accumulates delta and stores the total in the rage value, e.g. three calls with 0.5
		// leave 1.5.
		elapsedTime += delta;
		ingameState.rage.store(elapsedTime);
	}

	private void applyEquipment(final UseEquipmentTCmd cmd) {
		Map<String, SecureFloat> modifiers = Game.dynamicData.getEquipment(cmd.equipmentLid).getDetails().incMap;

		// Each incMap entry is matched by name; unknown names and unit_health do nothing here.
		for (Map.Entry<String, SecureFloat> entry : modifiers.entrySet()) {
			final String modifier = entry.getKey();
			final float modifierValue = entry.getValue().reveal();
			// Hero health uses the truncated value, e.g. 12.7 becomes 12, while mana and food use
			// the full float.
			final int modifierIntValue = (int) modifierValue;
			if (modifier.equals("hero_health")) {
				Entity hero = battleState.getEntity(cmd.side);
				if (hero != null && hero.isActive()) {
					Health healthComponent = hero.getComponent(Health.class);
					if (healthComponent != null) {
						// Applied as a hit record on the equipment side's own hero, only if that
						// hero is active and has a Health component.
						Health.HitRecord hit = Health.HitRecord.obtain(
								modifierIntValue,
								false, null, cmd.side, null);
						healthComponent.addHit(hit);
					}
				}
			} 
			else if (modifier.equals("hero_mana")) { 
				// Mana and food change only when the equipment's side is the controller's side;
				// opponent_food applies when the controller is on the opposite side.
				if (cmd.side == controller.side) {
					controller.addMana(modifierValue);
				}
			} 
			else if (modifier.equals("unit_health")) { 
				// not applied here
			} 
			else if (modifier.equals("food")) { 
				if (cmd.side == controller.side) {
					controller.addFood(modifierValue);
				}
			} 
			else if (modifier.equals("opponent_food")) {
				Side opponentSide = cmd.side.getOpposite();
				if (opponentSide == controller.side) {
					controller.addFood(modifierValue);
				}
			}
		}
		
		// re-apply the saved session values while the flag is set
		if (Game.sessionApi.enableGameServices) {
			Game.sessionApi.getGameServicesHelper().setState(Game.sessionApi.savedState);
			Game.sessionApi.getGameServicesHelper().setProgress(Game.sessionApi.savedProgress);
		}
	}

	protected void executeCommand(GameTCmd command) {

		if (command instanceof MoveTCmd) {
			MoveTCmd moveCommand = (MoveTCmd) command;
			Entity entity = battleState.getEntityByUid(moveCommand.entityUid);
			Scale movement = movementMapper.getSafe(entity);
			if (movement != null) {
				// Velocity is direction times the entity's scale value, so +1, -1 and 0 give
				// forward, back and stop.
				movement.x.store(moveCommand.direction * movement.scale.reveal());
			}

			FlagState keepMove = keepMoveMapper.getSafe(entity);
			if (keepMove != null) {
				// Disabling keep-move stops an earlier move-to-target from overriding this direct
				// move.
				keepMove.enabled = false;
			}

		} else if (command instanceof MoveToTargetTCmd) {
			MoveToTargetTCmd moveToTarget = (MoveToTargetTCmd) command;
			Entity entity = battleState.getEntityByUid(moveToTarget.entityUid);
			FlagState keepMove = keepMoveMapper.getSafe(entity);
			if (keepMove != null) {
				// Enables target following and stores the x position to hold.
				keepMove.enabled = true;
				keepMove.value.store(moveToTarget.x);
			} else {
				AppLog.error("Turn command manager", "execute move to target command to entity does not have keep move to target component");
			}
		} else if (command instanceof HeroAttackTCmd) {
			HeroAttackTCmd heroAttack = (HeroAttackTCmd) command;
			Entity hero = battleState.getEntityByUid(heroAttack.entityUid);

			SkillComponent resourceComponent = resourceMapper.getSafe(hero);
			if (resourceComponent != null) {
				resourceComponent.select(heroAttack.attackIndex);
			}

			FlagState keepMove = hero.getComponent(FlagState.class);
			if (keepMove != null) {
				keepMove.enabled = false;
			}

			Combatant heroComponent = heroMapper.getSafe(hero);

			if (heroComponent != null && heroComponent.side == mySide) {
				// Own-side casts are counted per skill index in spawnMasteryLevels.
				this.ingameState.spawnMasteryLevels[heroAttack.attackIndex]++;
			}

		} else if (command instanceof GenerateUnitTCmd) {
			GenerateUnitTCmd generateUnit = (GenerateUnitTCmd) command;

			final UnitData unitData = Game.dynamicData.getUnit(generateUnit.unit);

			// Portable units keep a count of 1; normal units use generateAmount, and this count
			// goes to the spawner and to own-side reasonLosses.
			int numberToSpawn = 1;

			// A portable unit spawns an ability entity from the side's hero, using its Transform
			// and AbilityComponent; nothing spawns if that hero is missing or inactive.
			if (unitData.portable) { // spawn the special portable skill
				Entity caster = battleState.getEntity(generateUnit.side);
				if (caster != null && caster.isActive()) {
					Entity abilityEntity = unitFactory.createAbilityEntity(
					        unitData.getPortableSkillDetails(),
					        generateUnit.side,
					        caster,
					        caster.getComponent(Transform.class),
					        caster.getComponent(AbilityComponent.class)
					        );
					if (abilityEntity != null) {
						abilityEntity.addToWorld();
					}
				}
				
				// re-apply the saved session values while the flag is set
				if (Game.sessionApi.enableGameServices) {
					Game.sessionApi.getGameServicesHelper().setState(Game.sessionApi.savedState);
					Game.sessionApi.getGameServicesHelper().setProgress(Game.sessionApi.savedProgress);
				}
				
			} else { // spawn as a normal unit
				numberToSpawn = unitData.getDetails().generateAmount.reveal();
				for (int i = 0, n = numberToSpawn; i < n; i++) {
					// Each unit is spread by a random fraction of maxSpawnInterval, positive for
					// Left and negative otherwise; e.g. x 100, random 0.5 and interval 40 give 120
					// for Left and 80 for Right.
					float spawnX = generateUnit.x + battleState.random.nextFloat() 
							* (battleState.maxSpawnInterval) * (generateUnit.side == Side.Left ? 1 : -1);

					// For a random value in 0..1 the offset spans -0.2 to 0.8 times
					// minSpawnInterval; a negative offset picks spawnY 26, otherwise 14, e.g.
					// random 0.1 with interval 10 gives -1 and 26.
					float offset = (battleState.random.nextFloat() - 0.2f) * battleState.minSpawnInterval;
					float spawnY = offset < 0 ? 26 : 14;

					Transform transform = Transform.obtainAtDepth(spawnX, offset, spawnY);

					Entity entity = unitFactory.createUnit(unitData, generateUnit.side, transform);
					entity.addToWorld();
				}
			}
			
			// The spawner is optional; when present it receives the side, unit id and count.
			if (battleState.spawner != null) {
				battleState.spawner.spawnUnit(generateUnit.side, generateUnit.unit, numberToSpawn);
			}

			if (generateUnit.side == mySide) {
				ingameState.reasonLosses.add(numberToSpawn);
			}

		} else if (command instanceof UseEquipmentTCmd) {
			UseEquipmentTCmd useItem = (UseEquipmentTCmd) command;

			// Equipment effects go first, then the spawner logs the event and own-side use is
			// recorded on the billboard.
			applyEquipment(useItem);
			if (battleState.spawner != null) {
				battleState.spawner.logEvent(useItem.side, useItem.equipmentLid);
			}
			if (useItem.side == mySide) {
				ingameState.billBoard.add(useItem.equipmentLid);
			}
		}
	}
	
	public float getElapsedTime() {
		return elapsedTime;
	}
	
	public void setController(PlayerController controller) {
		// Binds both the controller and mySide; call this before any command runs.
		this.controller = controller;
		this.mySide = controller.side;
	}
}
