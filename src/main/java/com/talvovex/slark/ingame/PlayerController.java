/*
 * Turns one side's player requests into turn commands and keeps that side's food, skill and unit
 * cooldowns. Requests such as moveForward, castHeroSkill or generateUnit check the current state,
 * spend resources, start cooldowns and hand a command to the TurnCommandExecutor, which applies it
 * to the world. update must run every frame: it ticks cooldowns and food, reissues a held move
 * once the executor is finished, pans the camera after the hero and writes hero health as a
 * percentage into the BattleContext. Mana is not held here; it is read from and written to the
 * hero entity's SkillComponent.
 */
package com.talvovex.slark.ingame;

import com.artemis.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.systems.RecycleManager;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.Tag;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.turncommands.model.GenerateUnitTCmd;
import com.talvovex.slark.turncommands.model.HeroAttackTCmd;
import com.talvovex.slark.turncommands.model.MoveTCmd;
import com.talvovex.slark.turncommands.model.MoveToTargetTCmd;
import com.talvovex.slark.turncommands.model.UseEquipmentTCmd;
import com.talvovex.slark.utils.GameDataUtils;

public class PlayerController {
	protected final boolean trackProfile;

	protected final BattleContext ingameState;

	protected final PickData pickData;
	protected final UpgradeData upgradeData;

	protected final Side side;
	protected float spawnX;

	protected final Hero heroTemplate;
	protected final HeroDetails heroDefinition;
	protected final int heroLevel;

	protected final Entity heroEntity;
	protected final TurnCommandExecutor commandSink;
	protected final CameraController sceneListener;

	protected final int heroEntityId;
	protected final Transform heroStatus;
	protected final SkillComponent manaComponent;
	protected final Scale movementComponent;
	protected final Combatant heroComponent;
	protected final Health healthComponent;

	protected UnitData[] unitSlots;
	protected Equipment[] equipmentSlots;
	protected Equipment[] opponentEquipmentSlots;

	protected SimpleSecureInt[] heroSkillCosts;
	protected SimpleSecureFloat[] heroSkillCooldownTotals;
	protected SecureFloat[] heroSkillCooldowns;

	protected SimpleSecureInt[] unitCosts;
	protected SimpleSecureFloat[] unitCooldownTotals;
	protected SecureFloat[] unitCooldowns;

	protected SimpleSecureInt maxFood;
	protected float foodRegenSpeed;

	protected SecureFloat food;

	/**
	 * Held-direction flags; every method that sets them leaves at most one true, and update uses
	 * them to restart movement after an attack.
	 */
	private boolean movingBack;
	private boolean movingForward;

	/**
	 * Last seen hero x position, read from posX, which update compares against to decide on camera
	 * panning.
	 */
	private float lastMana;

	public PlayerController(boolean track,
			BattleContext state,
			PickData pick,
			UpgradeData upgrade,
			Equipment[] opponentEquip,
			Side side,
			float spawn,
			Entity entity,
			TurnCommandExecutor executor,
			CameraController camera) {

		this.trackProfile = track;

		this.ingameState = state;

		this.pickData = pick;
		this.upgradeData = upgrade;

		this.side = side;
		this.spawnX = spawn;

		this.heroTemplate = Game.dynamicData.getHero(pick.hero);
		this.heroDefinition = heroTemplate.loadDetails();
		this.heroLevel = upgrade.getLevelIndexOf(pick.hero);

		this.heroEntity = entity;
		this.commandSink = executor;
		this.sceneListener = camera;

		// The controller keeps component references from this entity for its whole life, so the
		// recycle manager is told not to pool it.
		entity.getWorld().getManager(RecycleManager.class).setAllowPooling(entity, false);

		// This group id is the uid that every hero command from this controller carries; the
		// executor resolves it back through the battle state.
		heroEntityId = entity.getComponent(Tag.class).groupId;

		this.heroStatus = entity.getComponent(Transform.class);
		this.manaComponent = entity.getComponent(SkillComponent.class);
		this.heroComponent = entity.getComponent(Combatant.class);
		this.movementComponent = entity.getComponent(Scale.class);
		this.healthComponent = entity.getComponent(Health.class);

		unitSlots = GameDataUtils.toUnitArrayFromStringArray(pick.units);
		equipmentSlots = GameDataUtils.toItemArray(pick.equipments);
		opponentEquipmentSlots = opponentEquip;

		// init skills
		int heroSkillCount = heroDefinition.skills.length;

		// Costs and cooldown totals are computed once here from upgrades and equipment; equipment
		// used later in the round does not change them.
		heroSkillCosts = new SimpleSecureInt[heroSkillCount];
		for (int i = 0; i < heroSkillCount; i++) {
			heroSkillCosts[i] = new SimpleSecureInt(computeSkillCost(i));
		}

		heroSkillCooldownTotals = new SimpleSecureFloat[heroSkillCount];
		heroSkillCooldowns = new SecureFloat[heroSkillCount];
		for (int i = 0; i < heroSkillCount; i++) {
			heroSkillCooldownTotals[i] = new SimpleSecureFloat(computeSkillCooldownTotal(i));
			heroSkillCooldowns[i] = new SecureFloat(0);
		}

		// init units
		int unitCount = pickData.units.length;
		// These arrays follow pickData.units, so an empty slot gets cost 0 and cooldown 0 through
		// the compute helpers.
		unitCosts = new SimpleSecureInt[unitCount];
		for (int i = 0; i < unitCount; i++) {
			unitCosts[i] = new SimpleSecureInt(computeUnitCost(i));
		}

		unitCooldownTotals = new SimpleSecureFloat[unitCount];
		unitCooldowns = new SecureFloat[unitCount];
		for (int i = 0; i < unitCount; i++) {
			unitCooldownTotals[i] = new SimpleSecureFloat(computeUnitCooldownTotal(i));
			unitCooldowns[i] = new SecureFloat(0);
		}

		// init food
		maxFood = new SimpleSecureInt(
			Math.max(5, 
			GameConstants.RANDOM_SOURCE.reveal() 
			+ UpgradeCalculator.sumModifierIntValues(equipmentSlots, "food")
			+ UpgradeCalculator.sumModifierIntValues(opponentEquipmentSlots, "opponent_food")));
		// Max food above is floored at 5 and regen speed here at 0.2; e.g. modifier sums of -0.5
		// and -0.6 give 1 - 1.1 = -0.1, so the speed becomes 0.2 food per unit of delta.
		foodRegenSpeed = Math.max(0.2f, 1 + UpgradeCalculator.sumModifierValues(equipmentSlots, "food_regen_speed")
				+ UpgradeCalculator.sumModifierValues(opponentEquipmentSlots, "opponent_food_regen_speed"));

		// no mana for beginning
		manaComponent.points.store(0f);
		// Food starts empty and mana is zeroed just above, so both fill from nothing during the
		// round.
		food = new SecureFloat(0f);

		movingBack = false;
		movingForward = false;
		// Seeding with the current x position means the first update sees no change and does not
		// pan.
		lastMana = heroStatus.posX.reveal();
	}

	private float computeSkillCooldownTotal(int i) {
		return UpgradeCalculator.getSkillCooldown(heroDefinition.skills[i], upgradeData, this.equipmentSlots, this.opponentEquipmentSlots);
	}

	private int computeSkillCost(int i) {
		return UpgradeCalculator.getSkillManaCost(heroDefinition.skills[i], upgradeData, this.equipmentSlots);
	}

	private float computeUnitCooldownTotal(int i) {
		if (pickData.units[i] != null) {
			return (UpgradeCalculator.getUnitCooldown(Game.dynamicData.getUnit(pickData.units[i]), upgradeData, this.equipmentSlots, this.opponentEquipmentSlots));
		} else {
			return 0;
		}
	}

	private int computeUnitCost(int i) {
		if (pickData.units[i] != null) {
			return UpgradeCalculator.getUnitFoodCost(Game.dynamicData.getUnit(pickData.units[i]), upgradeData, this.equipmentSlots);
		} else {
			return 0;
		}
	}

	/**
	 * The flags are set even when the move cannot start now, so update retries it once the hero is
	 * movable and the executor is finished.
	 */
	public boolean moveForward() {
		movingForward = true;
		movingBack = false;
		if (heroEntity.isActive() && heroComponent.status.movable) {
			commandSink.handleCommand(MoveTCmd.create(heroEntityId, +1));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function stops moving hero and keep it in the selected x position.
	 */
	public boolean moveToTarget(final float x) {
		// Clearing both flags stops update from reissuing a directional move on top of the target
		// move.
		if (heroEntity.isActive()) {
			movingBack = false;
			movingForward = false;
			commandSink.handleCommand(MoveToTargetTCmd.create(heroEntityId, x));
			return true;
		} else {
			return false;
		}
	}

	public void setSpawnX(float spawnX) {
		this.spawnX = spawnX;
	}

	/**
	 * A direction of 0 makes the executor set the hero's velocity to zero.
	 */
	public boolean stopMoving() {
		if (heroEntity.isActive()) {
			movingBack = false;
			movingForward = false;
			commandSink.handleCommand(MoveTCmd.create(heroEntityId, 0));
			return true;
		} else {
			return false;
		}
	}

	public void update(float delta) {
		// Cooldowns count down only while positive and may end slightly below zero; every
		// readiness check uses > 0, so that still counts as ready.
		for (int i = 0, n = heroSkillCooldowns.length; i < n; i++) {
			if (heroSkillCooldowns[i].reveal() > 0) {
				heroSkillCooldowns[i].subtract(delta);
			}
		}

		// Food regenerates and is clamped to [0, maxFood]; e.g. food 3.9, speed 1.5 and delta 0.1
		// give 4.05.
		food.store(MathUtils.clamp(food.reveal() + foodRegenSpeed * delta, 0, this.maxFood.reveal()));

		for (int i = 0, n = unitCooldowns.length; i < n; i++) {
			if (unitCooldowns[i].reveal() > 0) {
				unitCooldowns[i].subtract(delta);
			}
		}

		if (heroEntity.isActive()) {
			// A held direction is reissued only while the hero stands still, is movable and the
			// executor has no pending work, which resumes walking after an attack.
			if (movementComponent.x.reveal() == 0) { // not moving now
				if (heroComponent.status.movable) { // attack status is finished
					if (movingBack && commandSink.isFinished()) {
						moveBack();
					}
					if (movingForward && commandSink.isFinished()) {
						moveForward();
					}
				}
			}

			// While a move is held every position change pans the camera; otherwise only a jump of
			// at least 100 does, e.g. 250 to 360 pans but 250 to 300 does not. Because lastMana is
			// updated either way, a slow drift never adds up to a pan.
			if ((lastMana != heroStatus.posX.reveal())) {
				// Pan
				if (movingBack || movingForward) {
					notifyChanged();
				} else if (Math.abs(heroStatus.posX.reveal() - lastMana) >= 100) {
					notifyChanged();
				}
				lastMana = heroStatus.posX.reveal();
			}

			// Health as a percentage, e.g. 30 of 120 gives 25; an inactive hero reports 0.
			ingameState.hp.store(((healthComponent.current.reveal() * 1f) / healthComponent.max.reveal()) * 100);
		} else {
			ingameState.hp.store(0);
		}
	}

	public boolean useEquipment(final int slotIndex) {
		// The slot must hold an equipment; it is cleared before the command is sent, so each
		// equipment is used once, and with trackProfile it is also removed from the profile.
		final Equipment equipment = equipmentSlots[slotIndex];
		equipmentSlots[slotIndex] = null;
		if (trackProfile) {
			if (!Game.profile.equipments.remove(equipment.lid)) {
				AppLog.warning("Consume a equipment that does not in player profile");
			}
		}
		commandSink.handleCommand(new UseEquipmentTCmd(this.side, equipment.lid));
		return true;
	}

	public boolean useFirstEquipment() {
		// Scans slots in order and uses the first non-null consumable; returns false when none
		// exists.
		final int n = equipmentSlots.length;
		for (int i = 0; i < n; i++) {
			Equipment equipment = equipmentSlots[i];
			if (equipment == null)
				continue;
			if (equipment.getDetails().consumable) {
				return useEquipment(i);
			}
		}
		return false;
	}

	public boolean castHeroSkill(final int skillIndex) {
		// Mana is deducted and the cooldown restarted at request time, before the executor applies
		// the command.
		if (getHeroSkillCastResult(skillIndex) == HeroSkillCastResult.OK) {
			final int mana = heroSkillCosts[skillIndex].reveal();
			manaComponent.points.subtract(mana);
			heroSkillCooldowns[skillIndex].store(heroSkillCooldownTotals[skillIndex].reveal());
			commandSink.handleCommand(HeroAttackTCmd.create(heroEntityId, skillIndex));
			return true;
		} else {
			return false;
		}
	}

	public void addFood(final float n) {
		// Called by equipment effects; the same clamp as regeneration applies, so a negative n
		// cannot take food below 0.
		food.store(MathUtils.clamp(food.reveal() + n, 0, this.maxFood.reveal()));
	}

	public void addMana(final float n) {
		manaComponent.addPoints(n);
	}

	public void notifyChanged() {
		sceneListener.panTo(heroStatus.posX.reveal(), heroStatus.posY.reveal(), heroStatus.flipped);
	}

	public boolean generateUnit(final int slotIndex) {
		if (getUnitCastResult(slotIndex) == UnitCastResult.OK) {
			final int foodCost = unitCosts[slotIndex].reveal();
			final UnitData unit = unitSlots[slotIndex];
			food.subtract(foodCost);
			unitCooldowns[slotIndex].store(unitCooldownTotals[slotIndex].reveal());
			// Portable units are one-shot: the slot is cleared and, when tracking the profile, the
			// unit is removed from it, so the next getUnitCastResult for this slot returns Used.
			if (unit != null && unit.portable) {
				unitSlots[slotIndex] = null;
				if (trackProfile) {
					if (!Game.profile.units.remove(unit.lid)) {
						AppLog.warning("Consume a unit (portable skill) that does not in player profile");
					}
				}
			}
			// The unit id is taken from pickData rather than unitSlots, so it is still available
			// after a portable slot was cleared.
			commandSink.handleCommand(GenerateUnitTCmd.create(this.side, pickData.units[slotIndex], this.spawnX));
			return true;
		} else {
			return false;
		}
	}

	public int getFoodAmount() {
		return (int) food.reveal();
	}

	public int getManaAmount() {
		return (int) manaComponent.points.reveal();
	}

	public float getFoodRatio() {
		// Ratio in 0..1 since food is clamped to maxFood, and maxFood is at least 5, so this never
		// divides by zero.
		return food.reveal() / maxFood.reveal();
	}

	public enum UnitCastResult {
		OK, NotEnoughFood, InCooldown, Used
	}

	public UnitCastResult getUnitCastResult(int unitSlot) {
		// Checks run in order and the first failing one wins: an out-of-range or emptied slot is
		// Used, then food, then cooldown; e.g. food 4, cost 5 and a running cooldown give
		// NotEnoughFood.
		if (unitSlot < 0 || unitSlot >= unitSlots.length || unitSlots[unitSlot] == null) {
			return UnitCastResult.Used;
		}
		final int foodCost = unitCosts[unitSlot].reveal();
		if (food.reveal() < foodCost) {
			return UnitCastResult.NotEnoughFood;
		}
		if (unitCooldowns[unitSlot].reveal() > 0) {
			return UnitCastResult.InCooldown;
		}
		return UnitCastResult.OK;
	}

	public float getManaRatio() {
		return manaComponent.points.reveal() / manaComponent.maxPoints.reveal();
	}

	public int getMaxFood() {
		return maxFood.reveal();
	}

	public int getMaxMana() {
		return manaComponent.maxPoints.reveal();
	}

	public float getHeroSkillCooldown(int index) {
		return heroSkillCooldowns[index].reveal();
	}

	public int getHeroSkillCost(int index) {
		return heroSkillCosts[index].reveal();
	}

	public float getUnitCooldown(int index) {
		return unitCooldowns[index].reveal();
	}

	public int getUnitCount() {
		return unitSlots.length;
	}

	public int getUnitCost(int index) {
		return unitCosts[index].reveal();
	}

	public enum HeroSkillCastResult {
		OK, NotMeetRequiredHeroLevel, NotEnoughMana, InCooldown, HeroIsBusy, // hero is attacking or is moving
		HeroIsAttackingOtherSkill
	}

	public HeroSkillCastResult getHeroSkillCastResult(int index) {
		Skill2 requirement = heroDefinition.skills[index].details;
		// A skill above the hero's level is reported before any other state; while the hero is
		// inactive or not movable, the result only tells whether cooldown or mana also block the
		// skill.
		if (heroLevel < requirement.unlockedLevel) {
			return HeroSkillCastResult.NotMeetRequiredHeroLevel;
		}

		if (!heroEntity.isActive() || !heroComponent.status.movable) {
			if (heroSkillCooldowns[index].reveal() > 0 || heroSkillCosts[index].reveal() > manaComponent.points.reveal()) {
				return HeroSkillCastResult.HeroIsBusy;
			} else {
				return HeroSkillCastResult.HeroIsAttackingOtherSkill;
			}
		}

		final int mana = heroSkillCosts[index].reveal();

		if (mana != 0 && heroComponent.alive) {
			return HeroSkillCastResult.HeroIsBusy;
		}

		// Mana is checked before cooldown, so a skill lacking mana reports NotEnoughMana even
		// while cooling down.
		if (manaComponent.points.reveal() < mana) {
			return HeroSkillCastResult.NotEnoughMana;
		}

		if (heroSkillCooldowns[index].reveal() > 0) {
			return HeroSkillCastResult.InCooldown;
		}

		return HeroSkillCastResult.OK;
	}

	public boolean hasEquipment(int index) {
		Equipment equipment = equipmentSlots[index];
		if (equipment == null)
			return false;
		// Only consumable equipment counts; a non-consumable item in the slot reports false.
		if (equipment.getDetails().consumable) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMovingForward() {
		return movingBack == false && movingForward == true;
	}

	public boolean isMovingBack() {
		return movingBack == true && movingForward == false;
	}

	public boolean isIdle() {
		return movingBack == false && movingForward == false;
	}

	public boolean moveBack() {
		movingBack = true;
		movingForward = false;
		if (heroEntity.isActive() && heroComponent.status.movable) {
			commandSink.handleCommand(MoveTCmd.create(heroEntityId, -1));
			return true;
		} else {
			return false;
		}
	}

}
