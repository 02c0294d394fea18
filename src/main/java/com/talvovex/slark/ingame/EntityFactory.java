/*
 * Builds entities in an Artemis World for battle play: heroes, units, towers, skills, skill
 * shooters, ammo, attached effects, cosmetics and bare hit boxes. Every builder except
 * createHitBox first calls createFromPrototype to copy a prototype's components onto a new entity.
 * It then adds stat components, each computed as a base value, plus a per-level increment found
 * through getLevelIndex, plus equipment modifiers summed from heroBuffs. Keys starting with
 * "opponent_" are read from the opposite side's equipment, and an optional per-side Cosmetic in
 * sideStates adds percentage boosts. Hero creation funnels through createHeroFull or
 * createHeroWithStats, and skill creation funnels through createSkillEntity or
 * createHeroFromSpawn.
 */
package com.talvovex.slark.ingame;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.AbilityComponent;
import com.talvovex.slark.components.AccelerationComponent;
import com.talvovex.slark.components.AmmoSkillControllerComponent;
import com.talvovex.slark.components.Caption;
import com.talvovex.slark.components.ShooterSkillComponent;
import com.talvovex.slark.components.Combatant;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.CooldownComponent;
import com.talvovex.slark.components.Countdown;
import com.talvovex.slark.components.CountdownTimer;
import com.talvovex.slark.components.DamageInfo;
import com.talvovex.slark.components.DamageInfo2;
import com.talvovex.slark.components.DamageMultiplierComponent;
import com.talvovex.slark.components.Dimensions;
import com.talvovex.slark.components.EntityGroup;
import com.talvovex.slark.components.EntityRef;
import com.talvovex.slark.components.EntityRef2;
import com.talvovex.slark.components.FlagState;
import com.talvovex.slark.components.FloatValue;
import com.talvovex.slark.components.Health;
import com.talvovex.slark.components.HealthState;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Kinematics;
import com.talvovex.slark.components.Marker;
import com.talvovex.slark.components.Position;
import com.talvovex.slark.components.Scale;
import com.talvovex.slark.components.SkillComponent;
import com.talvovex.slark.components.SkillUse;
import com.talvovex.slark.components.Tag;
import com.talvovex.slark.components.TrailComponent;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.TypedPosition;
import com.talvovex.slark.components.UnitOrder;
import com.talvovex.slark.components.Visual;
import com.talvovex.slark.components.Weight;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier.AttachedModifier;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.CosmeticDetails;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.HeroDetails;
import com.talvovex.slark.dynamic.DynamicIndex.PortableSkill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.SkillShooter;
import com.talvovex.slark.dynamic.DynamicIndex.TowerDetails;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails.UnitAmmo;
import com.talvovex.slark.entitycommands.DeleteEntityCommand;
import com.talvovex.slark.entitycommands.DisposeComponentCommand;
import com.talvovex.slark.entitycommands.PositionCommand;
import com.talvovex.slark.entitycommands.TransformCommand;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.HitBoxType;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.SkillType;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.prototypes.ComponentPrototype;
import util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are bound to one World, one BattleSideController and one pair of per-side upgrade and
 * buff tables for their whole life. Every builder depends on side.index.reveal() being 0 or 1,
 * because that value indexes the two-slot arrays below.
 */
public class EntityFactory {

	/**
	 * Used to get Tag ids through registerEntity, to find the local side for CountdownTimer, and
	 * as the random source for unit range jitter.
	 */
	protected final BattleSideController game;
	protected final World world;
	protected final ResourceBag resources;
	/**
	 * Two slots indexed by side.index. A null slot makes getLevelIndex return level 0 for that
	 * side.
	 */
	protected final UpgradeData[] upgrades;
	/**
	 * Two equipment arrays indexed by side.index. A side's own array feeds the non-prefixed
	 * modifier keys, and the other side's array feeds the "opponent_" keys.
	 */
	protected final Equipment[][] heroBuffs;
	/**
	 * May be null, because the seven-argument constructor passes null. Every read checks both the
	 * array and the side's entry, so a missing cosmetic skips all percentage boosts.
	 */
	protected final Cosmetic[] sideStates;

	// ================================================================
	public EntityFactory(BattleSideController game, World world,
			ResourceBag resources, UpgradeData heroUpgrades1,
			UpgradeData heroUpgrades2, Equipment[] buffs1, Equipment[] buffs2) {
		// Supplies no side cosmetics, so no stat built by this factory gets a sideStates
		// percentage boost.
		this(game, world, resources, heroUpgrades1, heroUpgrades2, buffs1,
				buffs2, null);
	}

	// ================================================================
	public EntityFactory(BattleSideController game, World world,
			ResourceBag resources, UpgradeData heroUpgrades1,
			UpgradeData heroUpgrades2, Equipment[] buffs1, Equipment[] buffs2,
			Cosmetic[] sideStates) {
		super();

		this.game = game;
		this.world = world;
		this.resources = resources;

		// Slot 0 takes the first hero's data and slot 1 the second, matching side.index. The buff
		// arrays are stored by reference, so later changes the caller makes to them are seen by
		// every builder.
		upgrades = new UpgradeData[2];
		upgrades[0] = heroUpgrades1;
		upgrades[1] = heroUpgrades2;

		heroBuffs = new Equipment[2][];
		heroBuffs[0] = buffs1;
		heroBuffs[1] = buffs2;

		this.sideStates = sideStates;
	}

	/**
	 * Splits a total damage into per-tick damage. When cycle is positive, the tick count is
	 * lifeTime / cycle, and damage is divided by it and truncated toward zero. For example, damage
	 * 100, lifeTime 2 and cycle 0.5 give 4 ticks of 25. If truncation reaches 0 (damage 3 over 4
	 * ticks), the value falls back to sign(damage), so a nonzero total keeps a nonzero tick. A
	 * cycle of zero or less returns damage unchanged.
	 */
	private int scaleByRatio(int damage, float lifeTime, float cycle) {
		if (cycle > 0) {
			int alternate = (int) (damage * 1f / (lifeTime / cycle));
			if (alternate == 0) {
				alternate = MathUtil.sign(damage);
			}
			damage = alternate;
		}
		return damage;
	}

	// ================================================================

	public void hook() {

	}

	// ================================================================

	private Entity createHeroFromSpawn(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, Equipment[] buffs) {
		// Builds a standalone shooter for a skill that defines one. The prototype comes from
		// skill.shooterEntity, and the entity gets health, armor, speed, attack range and timing,
		// and a SkillComponent holding only this skill so it can fire. The level comes from
		// skill.lid through the side's UpgradeData.
		SkillShooter shooter = skill.shooter;
		int lvl0based = getLevelIndex(side, skill.lid);
		// A non-null buffs array replaces the side's hero buffs instead of being added to them.
		if (buffs == null) {
			buffs = heroBuffs[side.index.reveal()];
		}
		Transform trans;

		float offsetX = shooter.startX;
		float offsetY = shooter.startY;
		// The shooter is placed at its start offset from the caster's transform with no z change.
		trans = Transform.obtainOffset(transform, offsetX, offsetY, 0);

		Entity e = createFromPrototype(
				resources.getResourceTyped(skill.shooterEntity,
						ComponentCollectingPrototype.class), trans);
		// A Weight is attached only for a positive base lifetime. Its value is base plus the level
		// "life_time" plus the buffs' "skill_life_time"; for example 5 + 1 + 0.5 gives 6.5.
		if (shooter.lifeTime > 0) {
			float extra = 0;
			extra += UpgradeCalculator.getLevelValue(shooter.incLevels,
					lvl0based, "life_time");
			extra += UpgradeCalculator.sumModifierValues(buffs,
					"skill_life_time");
			e.addComponent(Weight.obtain(shooter.lifeTime + extra));
		}

		{
			// Shooter health is the base plus the level "health" plus the buffs' "hero_health",
			// with no lower bound.
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(
					shooter.incLevels, lvl0based, "health", false);
			extra += UpgradeCalculator.sumModifierIntValues(buffs, "hero_health");
			e.addComponent(Health.obtain(shooter.health.reveal() + extra));
		}

		{
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(
					shooter.incLevels, lvl0based, "armor", false);
			extra += UpgradeCalculator.sumModifierIntValues(buffs, "hero_armor");
			e.addComponent(AbilityComponent.obtain(ArmorKind.Hero,
					shooter.armor.reveal() + extra));
		}

		// Declared outside the block because the same speed extra is also handed to UnitOrder
		// below.
		float scaleSpeedExtra = 0;
		{
			scaleSpeedExtra += UpgradeCalculator.getLevelValueChecked(
					shooter.incLevels, lvl0based, "speed", false);
			scaleSpeedExtra += UpgradeCalculator
					.sumModifierValues(buffs, "hero_speed");
			e.addComponent(Scale.obtainUniform(UpgradeCalculator
					.passThrough(shooter.speed.reveal() + scaleSpeedExtra)));
		}

		{
			// Zero mana and zero regen: the shooter only needs the skill list, not a mana pool.
			SkillComponent skillComponent = new SkillComponent(0, 0,
					new Skill[] { skill });
			e.addComponent(skillComponent);
		}

		e.addComponent(UnitOrder.obtain(side, scaleSpeedExtra));
		{
			// The attack delay adds only the level "attack_delay" and goes through percentToRatio.
			// Range is the shooter's base range plus the level "range", with no buff term for
			// either.
			float extra = 0;
			extra += UpgradeCalculator.getLevelValueChecked(shooter.incLevels,
					lvl0based, "attack_delay", false);
			e.addComponent(Countdown.obtain(0, shooter.range
					+ UpgradeCalculator.getLevelValue(shooter.incLevels,
							lvl0based, "range"), UpgradeCalculator
					.percentToRatio(shooter.attackDelay + extra),
					shooter.targetEnemy));
		}

		e.addComponent(Combatant.obtain(side, Combatant.EntityKind.SkillShooter));
		e.addComponent(CommandQueue.obtain());
		e.addComponent(CommandSequence.obtain());
		// The HitBox, if any, comes from the prototype. Without one, the TypedPosition falls back
		// to (0, 10).
		HitBox hb = e.getComponent(HitBox.class);

		float centerX = 0;
		// For example, hb.x 5, hb.y 20 and hb.height 40 give bottomY 60 and a TypedPosition of (5,
		// 70).
		float bottomY = hb != null ? hb.y + hb.height : 0f;

		float entityPosX = hb != null ? hb.x : centerX;
		float entityPosY = bottomY + 10;
		e.addComponent(TypedPosition.obtain(TypedPosition.EntityKind.Hero,
				entityPosX, entityPosY));

		// add kinematics
		e.addComponent(Kinematics.obtain());
		// add cd comp
		e.addComponent(CooldownComponent.obtain());

		return e;
	}

	// ================================================================

	public Entity createFromPrototype(ComponentCollectingPrototype prototype,
			Transform transform) {
		// Each builder starts here. The given transform object itself becomes the entity's
		// Transform, and each prototype component is then created in list order. A null result
		// from create() is skipped, and the instanceof test is false for null, so it needs no
		// separate guard.
		final Entity entity = world.createEntity();
		entity.addComponent(transform);

		ArrayList<ComponentPrototype> components = prototype.getComponents();
		for (int i = 0, len = components.size(); i < len; i++) {
			ComponentPrototype pp = components.get(i);
			Component component = pp.create();
			if (component != null) {
				entity.addComponent(component);
			}
			// An acceleration's x is rewritten through transform.mirrorX. The hero and unit
			// builders set transform.flipped before calling here, so whatever mirrorX reads from
			// the transform is already settled.
			if (component instanceof AccelerationComponent) {
				SimpleSecureFloat acc = ((AccelerationComponent) component).x;
				acc.store(transform.mirrorX(acc.reveal()));
			}
		}

		// Add visual
		entity.addComponent(Visual.obtain(entity));
		return entity;
	}

	// ================================================================

	public Entity createEffect(AttachedModifier effect, Entity target,
			Transform transform, HitBox targetHitBox, float weightModifier) {
		// Effects sit two z-steps in front of the given transform.
		Transform trans = Transform.obtainOffset(transform, 0, 0, 2);
		Entity e = createFromPrototype(
				resources.getResourceTyped(effect.entity,
						ComponentCollectingPrototype.class), trans);
		// Links the effect to its target entity.
		e.addComponent(EntityRef2.obtain(target));

		// A non-positive rotateRadius pins the effect at a fixed offset. Otherwise a
		// TrailComponent circles it at that radius, with an angular speed from
		// toDegreesPerSecond(radius, speed).
		if (effect.rotateRadius <= 0) {
			e.addComponent(Position.obtain(effect.relativeX, effect.relativeY));
		} else {
			e.addComponent(TrailComponent.obtain(1, effect.rotateRadius,
					effect.relativeX, effect.relativeY));
			e.addComponent(Scale.obtainUniform(UpgradeCalculator
					.toDegreesPerSecond(effect.rotateRadius, effect.rotateSpeed)));
		}

		// Fits the effect to the target's box. HitBox width and height are doubled as half
		// extents, so a target width 30 over an effect width 40 scales x by 60 / 40 = 1.5. A
		// non-positive effect size leaves that axis unchanged. trans is the same object added to
		// the entity, so these writes change its live Transform.
		if (targetHitBox != null) {
			// modify scale x
			if (effect.width > 0) {
				trans.scaleX
						.store(trans.scaleX.reveal()
								* ((targetHitBox.width * 2) / effect.width));
			} else {
				trans.scaleX.store(trans.scaleX.reveal() * 1f);
			}
			// modify scale y
			if (effect.height > 0) {
				trans.scaleY.store(trans.scaleY.reveal()
						* ((targetHitBox.height * 2) / effect.height));
			} else {
				trans.scaleY.store(trans.scaleY.reveal() * 1f);
			}
		}

		// The named animation plays only when the prototype's Visual has it; otherwise the
		// prototype's default stays.
		Visual visual = e.getComponent(Visual.class);
		if (visual != null && effect.play != null
				&& visual.hasAnimation(effect.play)) {
			visual.playWith(effect.play, effect.playTime, Visual.PlayMode.Loop);
		}

		// The effect lives for its own duration plus the caller's weightModifier.
		e.addComponent(Weight.obtain(effect.duration + weightModifier));
		return e;
	}

	// ================================================================

	public Entity createCosmetic(Cosmetic cosmetic, Entity owner,
			Transform transform, Side side) {
		// Unlike the other builders, the caller's transform is used directly rather than an offset
		// copy, so that instance becomes the cosmetic's Transform.
		Entity e = createFromPrototype(
				resources.getResourceTyped(cosmetic.prototype,
						ComponentCollectingPrototype.class), transform);

		// Load components
		e.addComponent(EntityRef2.obtain(owner));
		e.addComponent(UnitOrder.obtain(side, 1f));
		e.addComponent(Scale.obtainUniform(0));
		e.addComponent(Combatant.obtain(side, Combatant.EntityKind.Cosmetic));
		e.addComponent(CommandQueue.obtain());
		e.addComponent(CommandSequence.obtain());
		e.addComponent(Marker.create());
		// Registered only after its other components are added, matching the order used for
		// heroes.
		e.addComponent(new Tag(game.registerEntity(e)));

		// Calculate position on owner
		if (cosmetic.getDetails().stickToOwner) {
			// Needs the owner to carry both HitBox and Transform. The owner box spans from pos +
			// hb.x - width to pos + hb.x + width. For example, posX 100, hb.x 0, width 20 and
			// ratio 0.25 give expectedX 90. It is stored relative to the owner as -10.
			HitBox ownerHitBox = owner.getComponent(HitBox.class);
			Transform ownerTransform = owner.getComponent(Transform.class);
			float finalHitBoxX = ownerTransform.posX.reveal() + ownerHitBox.x
					- ownerHitBox.width;
			float finalHitBoxY = ownerTransform.posY.reveal() + ownerHitBox.y
					- ownerHitBox.height;
			float finalHitBoxW = ownerHitBox.width * 2;
			float finalHitBoxH = ownerHitBox.height * 2;

			float expectedX = finalHitBoxX + finalHitBoxW
					* cosmetic.getDetails().xRatioOnOwnerHitbox;
			float expectedY = finalHitBoxY + finalHitBoxH
					* cosmetic.getDetails().yRatioOnOwnerHitbox;
			e.addComponent(Position.obtain(
					expectedX - ownerTransform.posX.reveal(), expectedY
							- ownerTransform.posY.reveal()));
		}

		// Load skill if it exists
		if (cosmetic.getDetails().skill != null) {
			SkillComponent skillComponent = new SkillComponent(0, 0,
					new Skill[] { cosmetic.getDetails().skill });
			e.addComponent(skillComponent);
		}

		return e;
	}

	// ================================================================

	public Entity createHero(Hero hero, Side side, Transform transform) {
		// maxHealth 0 selects the computed health path in createHeroFull.
		return createHeroWithHealthPool(hero, side, transform, 0, 0);
	}

	// ================================================================

	public Entity createHeroWithBonus(Hero hero, Side side, Transform transform, long maxHealth, long healthLoss, float speedBonus, int attackSpeedBonus) {
		// A multiplier of 1 leaves the computed health as it is.
		return createHeroFull(hero, side, transform, maxHealth, healthLoss, speedBonus, attackSpeedBonus, 1f);
	}

	// ================================================================

	public Entity createHeroFull(Hero hero, Side side, Transform transform,
			long maxHealth, long healthLoss, float speedBonus, int attackSpeedBonus, float healthMultiplier) {
		// flipped must be set before createFromPrototype, because acceleration mirroring reads the
		// transform during that call.
		transform.flipped = side == Side.Right;
		HeroDetails heroDetails = hero.loadDetails();
		HashMap<String, SimpleSecureFloat>[] incLevels = heroDetails.incLevels;

		int lvl0based = getLevelIndex(side, hero.lid);
		// The hero's own side's equipment feeds "hero_*" keys. The opposite side's equipment feeds
		// "opponent_hero_*" keys, so the enemy's gear also shapes this hero.
		Equipment[] sideEquipments = heroBuffs[side.index.reveal()];
		Equipment[] otherSideEquipments = heroBuffs[side.getOpposite().index.reveal()];
		Entity e;
		e = createFromPrototype(resources.getResourceTyped(hero.entity,
				ComponentCollectingPrototype.class), transform);

		Cosmetic[] ss = sideStates;
		CosmeticDetails sst = (ss != null && ss[side.index.reveal()] != null) ? ss[side.index.reveal()]
				.getDetails() : null;

		// Health
		if (maxHealth <= 0) {
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(incLevels,
					lvl0based, "health", false);
			extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"hero_health");
			extra += UpgradeCalculator.sumModifierIntValues(otherSideEquipments,
					"opponent_hero_health");
			float health = heroDetails.health.reveal() + extra;
			if (sst != null) {
				health += health
						* sst.increaseOwnerStats.health.reveal()
						/ 100f;
			}
			e.addComponent(Health.obtain(Math.max(100, MathUtils.round(health * healthMultiplier))));
		} else {
			e.addComponent(Health.obtainWith(maxHealth,
					Math.max(1, maxHealth - healthLoss)));
		}

		{
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(incLevels,
					lvl0based, "armor", false);
			extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"hero_armor");
			extra += UpgradeCalculator.sumModifierIntValues(otherSideEquipments,
					"opponent_hero_armor");
			// Armor gets the same cosmetic percentage treatment as health, then is rounded to an
			// int, with no lower bound.
			float armor = heroDetails.armor.reveal() + extra;
			if (sst != null) {
				armor += armor
						* sst.increaseOwnerStats.armor.reveal()
						/ 100f;
			}
			e.addComponent(AbilityComponent.obtain(ArmorKind.Hero, MathUtils.round(armor)));
		}

		// The caller's speedBonus is the starting point, level and equipment extras are added, and
		// the final speed after passThrough is floored at 10.
		float scaleSpeedExtra = speedBonus;
		{
			float extra = 0;
			extra += UpgradeCalculator.getLevelValueChecked(incLevels,
					lvl0based, "speed", false);
			extra += UpgradeCalculator.sumModifierValues(sideEquipments,
					"hero_speed");
			extra += UpgradeCalculator.sumModifierValues(otherSideEquipments,
					"opponent_hero_speed");
			scaleSpeedExtra += extra;
			e.addComponent(Scale.obtainUniform(Math.max(10,
					UpgradeCalculator.passThrough(heroDetails.speed.reveal()
							+ scaleSpeedExtra))));
		}

		{
			// skillId collects only the mana extras, which are added to heroDetails.mana. The
			// resulting pool is floored at 10, and regen is floored at 1.
			int skillId = 0;
			{
				int extra = 0;
				extra += UpgradeCalculator.getLevelIntValue(incLevels,
						lvl0based, "mana");
				extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
						"hero_mana");
				extra += UpgradeCalculator.sumModifierIntValues(
						otherSideEquipments, "opponent_hero_mana");
				skillId += extra;
			}
			float skillIncrement = 0;
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
						"mana_regen_speed");
				extra += UpgradeCalculator.sumModifierValues(sideEquipments,
						"hero_mana_regen_speed");
				extra += UpgradeCalculator.sumModifierValues(otherSideEquipments,
						"opponent_hero_mana_regen_speed");
				skillIncrement += extra;
			}
			// attackSpeed is an int, so each += of a float truncates through Java's implicit
			// narrowing. For example, 0 plus an extra of 2.7 becomes 2. A 15% cosmetic on 20 then
			// adds 3 to give 23.
			int attackSpeed = attackSpeedBonus;
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
						"attack_speed");
				extra += UpgradeCalculator.sumModifierValues(sideEquipments,
						"skill_attack_speed");
				extra += UpgradeCalculator.sumModifierValues(
						otherSideEquipments, "opponent_skill_attack_speed");
				attackSpeed += extra;
			}
			if (sst != null) {
				attackSpeed += attackSpeed
						* sst.increaseOwnerStats.attackSpeed.reveal()
						/ 100f;
			}
			SkillComponent skillComponent = new SkillComponent(Math.max(10,
					heroDetails.mana.reveal() + skillId), Math.max(1f,
							heroDetails.manaRegenSpeed.reveal() + skillIncrement),
					heroDetails.skills);
			e.addComponent(skillComponent);
			// The attack speed total is passed as UnitOrder's second argument for heroes.
			e.addComponent(UnitOrder.obtain(side, attackSpeed));
		}

		{
			// The reflect ratio is the base plus level plus own-side buffs, with no opponent term.
			// It is attached only when positive, and a value of 1 or more is still attached after
			// a warning is logged.
			float amount = 0f;
			amount += heroDetails.reflectDamageRatio.reveal();
			amount += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"reflect_damage_ratio");
			amount += UpgradeCalculator.sumModifierValues(sideEquipments,
					"hero_reflect_damage_ratio");
			if (amount > 0f) {
				if (amount >= 1f) {
					AppLog.warning("Hero has reflect damage = ", amount);
				}
				e.addComponent(DamageMultiplierComponent
						.obtain(amount));
			}
		}

		// A big boss passes 1 and false to Combatant.init and, further down, is left without
		// Kinematics.
		e.addComponent(Combatant.init(side, Combatant.EntityKind.Hero,
				heroDetails.bigBoss ? 1 : 0, !heroDetails.bigBoss));
		// The entity is registered with the controller here, and the returned id becomes its Tag.
		e.addComponent(new Tag(game.registerEntity(e)));
		e.addComponent(CommandQueue.obtain());
		e.addComponent(CommandSequence.obtain());
		HitBox hb = e.getComponent(HitBox.class);

		float centerX = 0;
		float bottomY = hb != null ? hb.y + hb.height : 0f;

		// Heroes use hb.x or 0 for x, with the marker 10 below the box bottom.
		float entityPosX = hb != null ? hb.x : 0;
		float entityPosY = bottomY + 10;
		e.addComponent(TypedPosition.obtain(TypedPosition.EntityKind.Hero,
				entityPosX, entityPosY));
		if (!heroDetails.bigBoss) {
			e.addComponent(Kinematics.obtain());
		}
		// The HealthState anchor uses centerX 0, not hb.x, so it is centred on the entity's
		// origin.
		e.addComponent(HealthState.obtain(0.2f, 60, 1.0f, centerX, bottomY));
		e.addComponent(CooldownComponent.obtain());
		e.addComponent(FlagState.obtain());

		// Only heroes on the controller's own side get a CountdownTimer.
		if (side == this.game.side) {
			e.addComponent(new CountdownTimer(10));
		}

		return e;
	}

	// ================================================================

	public Entity createHeroWithHealthPool(Hero hero, Side side,
			Transform transform, long maxHealth, long healthLoss) {
		// Passes zero bonuses, and through createHeroWithBonus a health multiplier of 1.
		return createHeroWithBonus(hero, side, transform, maxHealth, healthLoss, 0, 0);
	}

	// ================================================================

	public Entity createHeroWithSpeedBonus(Hero hero, Side side,
			Transform transform, int speedBonus, int attackSpeedBonus) {
		// Uses the computed health path with a multiplier of 1 and adds the given speed and attack
		// speed bonuses.
		return createHeroWithBonus(hero, side, transform, 0, 0, speedBonus, attackSpeedBonus);
	}

	// ================================================================

	public Entity createHeroWithMultiplier(Hero hero, Side side,
			Transform transform, int speedBonus, int attackSpeedBonus, float healthMultiplier) {
		// Skips createHeroWithBonus so a custom health multiplier can reach createHeroFull.
		return createHeroFull(hero, side, transform, 0, 0, speedBonus, attackSpeedBonus, healthMultiplier);
	}

	// ================================================================

	public Entity createHeroWithStats(Hero hero, Side side,
			Transform transform, Equipment[] stats, long maxHealth, long healthLoss,
			float speedBonus, int attackSpeedBonus, float healthMultiplier) {
		// Mirrors createHeroFull, but every equipment term reads the caller's stats array instead
		// of heroBuffs. No "opponent_" keys are read, so the other side's gear has no effect here.
		transform.flipped = side == Side.Right;
		HeroDetails heroDetails = hero.loadDetails();
		HashMap<String, SimpleSecureFloat>[] incLevels = heroDetails.incLevels;

		int lvl0based = getLevelIndex(side, hero.lid);
		Entity e;
		e = createFromPrototype(resources.getResourceTyped(hero.entity,
				ComponentCollectingPrototype.class), transform);

		Cosmetic[] ss = sideStates;
		CosmeticDetails sst = (ss != null && ss[side.index.reveal()] != null) ? ss[side.index.reveal()]
				.getDetails() : null;

		// Health
		if (maxHealth <= 0) {
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(incLevels,
					lvl0based, "health", false);
			extra += UpgradeCalculator.sumModifierIntValues(stats,
					"hero_health");
			float health = heroDetails.health.reveal() + extra;
			if (sst != null) {
				health += health
						* sst.increaseOwnerStats.health.reveal()
						/ 100f;
			}
			e.addComponent(Health.obtain(Math.max(100, MathUtils.round(health * healthMultiplier))));
		} else {
			e.addComponent(Health.obtainWith(maxHealth,
					Math.max(1, maxHealth - healthLoss)));
		}

		{
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValueChecked(incLevels,
					lvl0based, "armor", false);
			extra += UpgradeCalculator.sumModifierIntValues(stats, "hero_armor");
			float armor = heroDetails.armor.reveal() + extra;
			if (sst != null) {
				armor += armor
						* sst.increaseOwnerStats.armor.reveal()
						/ 100f;
			}
			e.addComponent(AbilityComponent.obtain(ArmorKind.Hero, MathUtils.round(armor)));
		}

		float scaleSpeedExtra = speedBonus;
		{
			float extra = 0;
			extra += UpgradeCalculator.getLevelValueChecked(incLevels,
					lvl0based, "speed", false);
			extra += UpgradeCalculator.sumModifierValues(stats, "hero_speed");
			scaleSpeedExtra += extra;
			e.addComponent(Scale.obtainUniform(Math.max(10,
					UpgradeCalculator.passThrough(heroDetails.speed.reveal()
							+ scaleSpeedExtra))));
		}

		{
			int skillId = 0;
			{
				int extra = 0;
				extra += UpgradeCalculator.getLevelIntValue(incLevels,
						lvl0based, "mana");
				extra += UpgradeCalculator.sumModifierIntValues(stats,
						"hero_mana");
				skillId += extra;
			}
			float skillIncrement = 0;
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
						"mana_regen_speed");
				extra += UpgradeCalculator.sumModifierValues(stats,
						"hero_mana_regen_speed");
				skillIncrement += extra;
			}
			int attackSpeed = attackSpeedBonus;
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
						"attack_speed");
				extra += UpgradeCalculator.sumModifierValues(stats,
						"skill_attack_speed");
				attackSpeed += extra;
			}
			if (sst != null) {
				attackSpeed += attackSpeed
						* sst.increaseOwnerStats.attackSpeed.reveal()
						/ 100f;
			}
			SkillComponent skillComponent = new SkillComponent(Math.max(10,
					heroDetails.mana.reveal() + skillId), Math.max(1f,
					heroDetails.manaRegenSpeed.reveal() + skillIncrement),
					heroDetails.skills);
			e.addComponent(skillComponent);
			// Unlike createHeroFull, the stats array is also handed to UnitOrder through
			// obtainWithEffects.
			e.addComponent(UnitOrder.obtainWithEffects(side, attackSpeed, stats));
		}

		{
			float amount = 0f;
			amount += heroDetails.reflectDamageRatio.reveal();
			amount += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"reflect_damage_ratio");
			amount += UpgradeCalculator.sumModifierValues(stats,
					"hero_reflect_damage_ratio");
			if (amount > 0f) {
				if (amount >= 1f) {
					AppLog.warning("Hero has reflect damage = ", amount);
				}
				e.addComponent(DamageMultiplierComponent
						.obtain(amount));
			}
		}

		e.addComponent(Combatant.init(side, Combatant.EntityKind.Hero,
				heroDetails.bigBoss ? 1 : 0, !heroDetails.bigBoss));
		e.addComponent(new Tag(game.registerEntity(e)));
		e.addComponent(CommandQueue.obtain());
		e.addComponent(CommandSequence.obtain());
		HitBox hb = e.getComponent(HitBox.class);

		float centerX = 0;
		float bottomY = hb != null ? hb.y + hb.height : 0f;

		float entityPosX = hb != null ? hb.x : 0;
		float entityPosY = bottomY + 10;
		e.addComponent(TypedPosition.obtain(TypedPosition.EntityKind.Hero,
				entityPosX, entityPosY));
		if (!heroDetails.bigBoss) {
			e.addComponent(Kinematics.obtain());
		}
		e.addComponent(HealthState.obtain(0.2f, 60, 1.0f, centerX, bottomY));
		e.addComponent(CooldownComponent.obtain());
		e.addComponent(FlagState.obtain());

		if (side == this.game.side) {
			e.addComponent(new CountdownTimer(10));
		}

		return e;
	}

	// ================================================================

	public Entity createAbilityEntity(PortableSkill prop, Side side,
			Entity caster, Transform transform, AbilityComponent ability) {
		// A portable skill with a shooter becomes a firing entity that carries the shooter and
		// skill in a ShooterSkillComponent, with Caption removed. Without a shooter, the skill is
		// built immediately and null is returned.
		if (prop.shooter != null) {
			PortableSkill.ShooterSkill shooter = prop.shooter;
			Transform trans;
			trans = Transform.obtainOffset(transform, shooter.startX,
					shooter.startY, shooter.incZ);
			Entity e = createFromPrototype(
					resources.getResourceTyped(shooter.entity,
							ComponentCollectingPrototype.class), trans);
			e.addComponent(CooldownComponent.obtain());
			e.addComponent(CommandSequence.obtain());
			e.addComponent(CommandQueue.obtain());
			e.removeComponent(Caption.class);
			e.addComponent(ShooterSkillComponent.obtain(prop.shooter, prop.skill));
			e.addComponent(UnitOrder.obtain(side, 0));
			e.addComponent(Kinematics.obtain());
			return e;
		} else {
			// Built as a non-child, non-extra skill at prop.skillLevel with no summed damage. A
			// null buffs argument means the side's hero buffs apply.
			Entity e = createSkillAt(prop.skill, side, caster, transform,
					ability, false, prop.skillLevel, 0, null);
			CommandQueue cq = caster.getComponent(CommandQueue.class);
			// The caster may lack a CommandQueue. One is added, and changedInWorld lets the World
			// re-evaluate the caster's component set for its systems.
			if (cq == null) {
				cq = CommandQueue.obtain();
				caster.addComponent(cq);
				caster.changedInWorld();
			}
			// The caster's queue is given a DeleteEntityCommand for the new skill entity, which is
			// why this branch returns null.
			cq.addOne(DeleteEntityCommand.obtain(e));
			return null;
		}
	}

	// ================================================================

	public Entity createSkill(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, boolean isChild,
			Integer levelIndex, int sumDamage, boolean isExtraEffect,
			Equipment[] buffs) {
		// Skills with a shooter become shooter entities; all others become plain skill entities.
		if (skill.shooter != null) {
			return createHeroFromSpawn(skill, side, caster, transform, ability, buffs);
		} else {
			return createSkillEntity(skill, side, caster, transform, ability,
					isChild, levelIndex, sumDamage, isExtraEffect, buffs);
		}
	}

	/**
	 * Equivalent to createSkill with isExtraEffect false.
	 */
	public Entity createSkillOnce(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, boolean isChild,
			Integer levelIndex, int sumDamage, Equipment[] buffs) {
		return createSkill(skill, side, caster, transform, ability, isChild,
				levelIndex, sumDamage, false, buffs);
	}

	// ================================================================

	public Entity createSkillEntity(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, boolean isChild,
			Integer levelIndex, int sumDamage, boolean isExtraEffect,
			Equipment[] buffs) {
		// An extra effect is never treated as a child, so child-only buff terms are skipped for
		// it. Its parent is read from the caster's EntityRef2, so the caster must carry one.
		if (isExtraEffect)
			isChild = false;
		Entity parentCasterEntity = null;
		if (isExtraEffect)
			parentCasterEntity = caster.getComponent(EntityRef2.class).entity;
		Skill2 skillDetails = skill.details;
		HashMap<String, SimpleSecureFloat>[] incLevels = skillDetails.levelIncrements;

		int lvl0based;
		// An explicit levelIndex overrides the upgrade lookup by skill.lid.
		if (levelIndex != null) {
			lvl0based = levelIndex;
		} else {
			lvl0based = getLevelIndex(side, skill.lid);
		}
		// A given buffs array replaces only the own side's equipment; the opponent terms always
		// come from heroBuffs.
		Equipment[] sideEquipments = (buffs != null ? buffs : heroBuffs[side.index
				.reveal()]);
		Equipment[] otherSideEquipments = heroBuffs[side.getOpposite().index
				.reveal()];
		Transform trans;
		trans = Transform.obtainOffset(transform, skillDetails.startX,
				skillDetails.startY, skillDetails.incZ);

		Entity e = createFromPrototype(
				resources.getResourceTyped(skill.entity,
						ComponentCollectingPrototype.class), trans);

		Cosmetic[] ss = sideStates;
		CosmeticDetails sst = (ss != null && ss[side.index.reveal()] != null) ? ss[side.index.reveal()]
				.getDetails() : null;

		{
			float extra = 0;
			extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"speed");
			// Equipment speed applies only to child skills; top-level skills use base plus level
			// only.
			if (isChild) {
				extra += UpgradeCalculator.sumModifierValues(sideEquipments,
						"skill_speed");
			}
			e.addComponent(Scale.obtainUniform(UpgradeCalculator
					.passThrough(skillDetails.speed.reveal() + extra)));
		}
		// lifeTime stays 0 unless the base lifetime is positive. Damage cycle scaling and the
		// ExpireWall and Swap checks below read that value.
		float lifeTime = 0f;
		{
			if (skillDetails.lifeTime > 0) {
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
						"life_time");
				if (isChild) {
					extra += UpgradeCalculator.sumModifierValues(
							sideEquipments, "skill_life_time");
				}
				// The extra life time only lengthens the animation, not the weight
				lifeTime += skillDetails.lifeTime;
				e.addComponent(Weight.obtainWith(lifeTime, skillDetails.fade));
				// Play animation if required
				if (skillDetails.play != null) {
					// A positive playLoopTime loops the animation. Otherwise it plays once over
					// base lifetime plus extra, which is the only place the extra life time is
					// used.
					if (skillDetails.playLoopTime > 0) {
						e.getComponent(Visual.class).playWith(skillDetails.play, skillDetails.playLoopTime, Visual.PlayMode.Loop);
					} else {
						e.getComponent(Visual.class).play(skillDetails.play, skillDetails.lifeTime + extra);
					}
				}
			} else {
				// Without a lifetime, the animation still loops using playLoopTime, whatever its
				// value.
				if (skillDetails.play != null) {
					e.getComponent(Visual.class).playWith(skillDetails.play, skillDetails.playLoopTime, Visual.PlayMode.Loop);
				}
			}
		}

		// Life steal
		{
			float amount = 0f;
			amount += skillDetails.lifeStealRatio.reveal();
			amount += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"life_steal_ratio");
			if (isChild) {
				amount += UpgradeCalculator.sumModifierValues(sideEquipments,
						"skill_life_steal_ratio");
			}
			// Life steal is attached only when positive, and a ratio of 1 or more is still
			// attached after a warning is logged.
			if (amount > 0f) {
				if (amount >= 1f) {
					AppLog.warning("Skill has life steal ratio = ", amount);
				}
				FloatValue fv = FloatValue.obtain(amount);
				e.addComponent(fv);
			}
		}

		// Add skill use
		if (skillDetails.skillType != SkillType.Normal) {
			e.addComponent(SkillUse.obtain(skillDetails.skillType));
		}

		// Do uniform damage
		int uniformSum = 0;
		// An extra effect takes its base damage from its parent caster's first skill, using that
		// skill's own level. Equipment sums are applied with uniformSum's sign, so a parent base
		// of -50 with buffs of 10 gives -60.
		if (isExtraEffect) {
			Skill mySkill;
			try {
				// A missing parent entity or missing SkillComponent surfaces as
				// IllegalStateException, with the NullPointerException kept as its cause.
				mySkill = parentCasterEntity.getComponent(SkillComponent.class).skills[0];
			} catch (NullPointerException npe) {
				System.out
						.println("talvovex EntityFactory ============================== "
								+ npe.toString());
				throw new IllegalStateException(
						"Extra effect parent caster has no skill component", npe);
			}
			Skill2 mySkillDetails = mySkill.details;
			HashMap<String, SimpleSecureFloat>[] myIncLvls = mySkillDetails.levelIncrements;
			int myLvl0b = getLevelIndex(side, mySkill.lid);
			uniformSum += mySkillDetails.damage.reveal();
			uniformSum += UpgradeCalculator.getLevelIntValue(myIncLvls,
					myLvl0b, "damage");
			int alsum = 0;
			alsum += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"skill_damage");
			alsum += UpgradeCalculator.sumModifierIntValues(
					otherSideEquipments, "opponent_skill_damage");
			uniformSum += alsum * MathUtil.sign(uniformSum);
		} else {
			uniformSum += skillDetails.damage.reveal();
		}

		// Do damage
		int damage;
		{
			damage = 0;
			damage += UpgradeCalculator.getLevelIntValue(incLevels, lvl0based,
					"damage");
			if (uniformSum != 0) {
				if (isChild) {
					int alsum = 0;
					alsum += UpgradeCalculator.sumModifierIntValues(
							sideEquipments, "skill_damage");
					alsum += UpgradeCalculator.sumModifierIntValues(
							otherSideEquipments, "opponent_skill_damage");
					damage += alsum * MathUtil.sign(uniformSum);
				}
				damage += sumDamage;
			}
			if (uniformSum != 0) {
				damage = Math.max(1, Math.abs(damage + uniformSum))
						* MathUtil.sign(uniformSum);
			} else {
				damage = 0;
			}
			// Extra effects skip the cosmetic damage boost; their damage is rescaled by percentage
			// further down instead.
			if (sst != null && !isExtraEffect) {
				damage += MathUtils.round(damage
						* sst.increaseOwnerStats.damage.reveal() / 100f);
			}
		}
		// A live caster's Combatant scales damage by speedMultiplier and then adds hitCount to the
		// magnitude, keeping damage's sign factor. For example, damage 30 with hitCount 5 gives
		// magnitude 35.
		if (caster != null && caster.isActive()) {
			Combatant combatantCaster = caster.getComponent(Combatant.class);
			if (combatantCaster != null) {
				damage *= combatantCaster.speedMultiplier;
				if (combatantCaster.hitCount != 0) {
					int hc = combatantCaster.hitCount;
					hc = Math.abs(hc + damage);
					damage = hc * MathUtil.sign(damage);
				}
			}
		}

		// Do critical chance
		float critChance = 0;
		{
			critChance += UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"critical_chance");
			if (isChild) {
				critChance += UpgradeCalculator.sumModifierValues(
						sideEquipments, "skill_critical_chance");
			}
			critChance += skillDetails.criticalChance.reveal();
			if (sst != null && !isExtraEffect) {
				critChance += critChance
						* sst.increaseOwnerStats.criticalChance.reveal()
						/ 100f;
			}
		}

		// Do modify damage from parent
		if (isExtraEffect)
			damage = MathUtils.round((float) damage * skillDetails.damage.reveal()
					/ 100f);

		// Add skill component
		switch (skillDetails.skillType) {
		// lifeTime holds only the base lifetime, so an ExpireWall needs a positive base lifetime
		// or a RuntimeException is thrown.
		case ExpireWall: {
			if (lifeTime <= 0)
				throw new RuntimeException(
						"Expire wall skill require life time must be > 0");
		}
			break;
		case HealthWall: {
			// A HealthWall gets health from the accumulated level "health" value and an Other-kind
			// TypedPosition. It gets a CommandQueue only when the Skill kind is flagged movable.
			e.addComponent(Health.obtain(UpgradeCalculator
					.getAccumulatedIntValue(incLevels, lvl0based, "health",
							true)));
			HitBox hb = e.getComponent(HitBox.class);
			float bottomY = hb != null ? hb.y + hb.height : 0f;
			float entityPosX = hb != null ? hb.x : 0;
			float entityPosY = bottomY + 10;
			e.addComponent(TypedPosition.obtain(
					TypedPosition.EntityKind.Other, entityPosX, entityPosY));

			if (Combatant.EntityKind.Skill.movableKind) {
				e.addComponent(CommandQueue.obtain());
			}
		}
			break;
		case Normal:
		case DamageAfterDelay: {
			// When the damage type uses cycles, the total damage is split per tick through
			// scaleByRatio with this skill's lifetime and damageCycle.
			DamageInfo damageInfo = DamageInfo.obtain(
					skillDetails.damageType.useDamageCycle ? scaleByRatio(
							damage, lifeTime, skillDetails.damageCycle)
							: damage, skillDetails.damageType, critChance,
					skillDetails.damageCycle, skillDetails.damageMaxHitCount);
			if (skillDetails.damageToHeroOnly) {
				damageInfo.targetKind = Combatant.EntityKind.Hero;
			}
			// DELAY SYSTEM
			if (skillDetails.skillType == SkillType.DamageAfterDelay) {
				float delay = skillDetails.delayDefault;
				if (delay <= 0) {
					delay = UpgradeCalculator.getAccumulatedValue(incLevels,
							lvl0based, "delay", true);
				}
				// obtain command queue
				CommandQueue cq = e.getComponent(CommandQueue.class);
				if (cq == null) {
					cq = CommandQueue.obtain();
					e.addComponent(cq);
				}
				cq.addOne(DisposeComponentCommand.obtain(damageInfo)
						.setDelay(delay));
			} else {
				e.addComponent(damageInfo);
			}
		}
			break;
		// A negative lifeTime would throw here.
		case Swap: {
			if (lifeTime < 0f) {
				throw new RuntimeException(
						"Swap skill require life time must be >= 0");
			}
		}
			break;
		case Invisible: {
			
		}
			break;
		// Unlisted skill types still get the rest of the setup below after the warning.
		default: {
			AppLog.warning("Skill type is not reconize when create skill entity");
		}
			break;
		}

		// The caster is stored as given; the damage block above allows it to be null or inactive.
		e.addComponent(EntityRef.obtain(caster));
		e.addComponent(Combatant.obtain(side, Combatant.EntityKind.Skill));

		// The caster's ability kind and armor are copied into a new component, not shared.
		if (ability != null) {
			e.addComponent(AbilityComponent.obtain(ability.kind,
					ability.armor.reveal()));
		}

		// Do dimensions
		{
			// A configured target is used as an absolute coordinate. Otherwise the target is the
			// caster position plus 1000 passed through mirrorX on x, and the caster's own y.
			float targetX = skillDetails.targetX != null ? skillDetails.targetX
					: transform.posX.reveal()
							+ transform
									.mirrorX(skillDetails.targetX != null ? skillDetails.targetX
											: 1000f);
			float targetY = skillDetails.targetY != null ? skillDetails.targetY
					: transform.posY.reveal()
							+ (skillDetails.targetY != null ? skillDetails.targetY
									: 0f);
			e.addComponent(Dimensions.obtain(targetX, targetY));
		}

		// Add collide modifier if exist
		if (skillDetails.collideModifier != null) {
			// A collide modifier carries its duration and value only from the level increments, so
			// with no such keys both are whatever getLevelValue returns for absent keys.
			float duration = UpgradeCalculator.getLevelValue(incLevels,
					lvl0based, "collide_modifier_duration");
			float value = UpgradeCalculator.getLevelValue(incLevels, lvl0based,
					"collide_modifier_value");
			e.addComponent(EntityGroup.obtain(skillDetails.collideModifier,
					duration, value));
		}

		// Set the spawn position on the skill controller
		AmmoSkillControllerComponent skc = e
				.getComponent(AmmoSkillControllerComponent.class);
		// The spawn point is the caster's transform, not the offset transform the skill was placed
		// at.
		if (skc != null) {
			skc.spawnX = transform.posX.reveal();
			skc.spawnY = transform.posY.reveal();
		}

		// Add effect
		if (skillDetails.shake != null || skillDetails.backColor != null) {
			// Shake and background colour are queued as commands on the skill entity, and a queue
			// is created if the prototype had none.
			CommandQueue cq = e.getComponent(CommandQueue.class);
			if (cq == null) {
				cq = CommandQueue.obtain();
				e.addComponent(cq);
			}
			if (skillDetails.shake != null) {
				cq.addOne(PositionCommand.obtain(skillDetails.shake.force,
						skillDetails.shake.duration));
			}
			if (skillDetails.backColor != null) {
				cq.addOne(TransformCommand.obtain(
						skillDetails.backColor.red,
						skillDetails.backColor.green,
						skillDetails.backColor.blue,
						skillDetails.backColor.duration,
						skillDetails.backColor.transitionInRatio,
						skillDetails.backColor.transitionOutRatio));
			}
		}

		HitBox temp = e.getComponent(HitBox.class);
		// A HitBox with positive rotation is detached now and queued through a
		// DisposeComponentCommand delayed by that rotation value.
		if (temp != null && temp.rotation > 0) {
			e.removeComponent(temp);
			// obtain command queue
			CommandQueue cq = e.getComponent(CommandQueue.class);
			if (cq == null) {
				cq = CommandQueue.obtain();
				e.addComponent(cq);
			}
			cq.addOne(DisposeComponentCommand.obtain(temp).setDelay(
					temp.rotation));
		}

		return e;
	}

	// ================================================================

	public Entity createSkillAt(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, boolean isChild,
			Integer levelIndex, int sumDamage, Equipment[] buffs) {
		// Builds a plain skill entity, never a shooter and never an extra effect.
		return createSkillEntity(skill, side, caster, transform, ability,
				isChild, levelIndex, sumDamage, false, buffs);
	}

	// ================================================================

	public Entity createChildSkill(Skill skill, Side side, Entity caster,
			Transform transform, AbilityComponent ability, Equipment[] buffs) {
		// A child skill uses the side's upgrade level, no summed damage, and the child-only
		// equipment terms.
		return createSkillAt(skill, side, caster, transform, ability, true,
				null, 0, buffs);
	}

	// ================================================================

	public Entity createTower(int level, int boostDuration, Side side,
			Transform transform) {
		// The tower prototype is chosen by the 1-based level, while the level increments below use
		// level - 1.
		Entity towerEntity = createFromPrototype(
				resources.getResourceTyped(
						Game.dynamicData.attackDefend.tower.getEntity(level), ComponentCollectingPrototype.class),
						transform);
		TowerDetails towerD = Game.dynamicData.attackDefend.tower.getDetails();
		HashMap<String, SimpleSecureFloat>[] incLevels = towerD.incLevels;
		int level0based = level - 1;
		// boostDuration as a fraction of the configured maximum; for example 15 of 30 gives 0.5.
		// Only opponent equipment affects towers.
		float durationRatio = 1f * boostDuration / Game.dynamicData.attackDefend.maxBoostDuration.reveal();
		Equipment[] otherSideEquipments = heroBuffs[side.getOpposite().index.reveal()];

		// Detect health
		{
			long extra = 0;
			extra += UpgradeCalculator.getLevelIntValue(incLevels, level0based,
					"health");
			extra += UpgradeCalculator.sumModifierIntValues(otherSideEquipments,
					"opponent_hero_health");
			// Health is computed in long and floored at 100.
			towerEntity.addComponent(Health.obtain(Math.max(100, towerD.health.reveal() + extra)));
		}

		// Detect armor
		{
			int armor = 0;
			armor += UpgradeCalculator.getLevelIntValue(incLevels, level0based,
					"armor");
			armor += UpgradeCalculator.sumModifierIntValues(otherSideEquipments,
					"opponent_hero_armor");
			int boostArmor = 0;
			boostArmor += towerD.boostArmor.reveal();
			boostArmor += UpgradeCalculator.getLevelIntValue(incLevels,
					level0based, "boost_armor");
			// Boost armor is scaled by the duration ratio and rounded up, so 10 at a ratio of 0.5
			// adds 5 and 7 adds 4.
			int sum = (int) (armor + Math.ceil(boostArmor* durationRatio));
			towerEntity.addComponent(AbilityComponent.obtain(ArmorKind.Tower, towerD.armor.reveal() + sum));
		}

		// Detect mana ability for tower
		{
			int skillId = 0;
			float skillIncrement = 0;
			float attackSpeed = 0;
			{
				int extra = 0;
				extra += UpgradeCalculator.getLevelIntValue(incLevels,
						level0based, "mana");
				skillId += extra;
			}
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, level0based,
						"mana_regen_speed");
				skillIncrement += extra;
			}
			{
				float extra = 0;
				extra += UpgradeCalculator.getLevelValue(incLevels, level0based,
						"attack_speed");
				attackSpeed += extra;
			}
			// Mana is floored at 10 and regen at 1. The skill list is chosen per level by
			// getSkills(level).
			towerEntity.addComponent(new SkillComponent(Math.max(10, towerD.mana.reveal()
					+ skillId), Math.max(1f, towerD.manaRegenSpeed.reveal()
							+ skillIncrement), towerD.getSkills(level)));
			UnitOrder utc = UnitOrder.obtain(side, attackSpeed);
			// The tower's UnitOrder starts inactive, with sourceId set to the 0-based level. Its
			// level value holds the rounded-up boost damage scaled by the duration ratio.
			utc.active = false;
			utc.sourceId = level0based;
			// Calculate boost damage
			int boostDamage = towerD.boostDamage.reveal();
			boostDamage += UpgradeCalculator.getLevelIntValue(incLevels,
					level0based, "boost_damage");
			utc.level.store(MathUtils.ceil(boostDamage * durationRatio));
			towerEntity.addComponent(utc);
		}
		towerEntity.addComponent(Scale.obtainUniform(0));
		towerEntity.addComponent(Combatant.obtain(side, Combatant.EntityKind.Tower));
		towerEntity.addComponent(CommandQueue.obtain());
		towerEntity.addComponent(CommandSequence.obtain());
		HitBox hb = towerEntity.getComponent(HitBox.class);

		float centerX = 0;
		float bottomY = hb != null ? hb.y + hb.height : 0f;

		float entityPosX = hb != null ? hb.x : centerX;
		float entityPosY = bottomY + 10;
		towerEntity.addComponent(TypedPosition.obtain(
				TypedPosition.EntityKind.Tower, entityPosX, entityPosY));

		// Unlike the lines above, this reads hb.x with no null check, so the tower prototype needs
		// a HitBox. The anchor sits 20 above the box bottom.
		towerEntity.addComponent(HealthState.obtain(0.2f, 60, 1.0f, hb.x,
				bottomY - 10 * 2));

		return towerEntity;
	}

	// ================================================================

	public Entity createUnit(UnitData data, Side side, Transform transform) {
		// flipped is set before the prototype is built, as for heroes, so acceleration mirroring
		// reads the final value.
		transform.flipped = side == Side.Right;
		UnitDetails unit = data.getDetails();
		int lvl0based = getLevelIndex(side, data.lid);
		Equipment[] sideEquipments = heroBuffs[side.index.reveal()];
		Equipment[] otherSideEquipments = heroBuffs[side.getOpposite().index.reveal()];
		Entity e;
		e = createFromPrototype(resources.getResourceTyped(data.entity,
				ComponentCollectingPrototype.class), transform);

		{
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValue(unit.incLevels,
					lvl0based, "health");
			extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"unit_health");
			// Unit health and armor add level and own-side "unit_*" equipment only, with no floor.
			e.addComponent(Health.obtain(unit.health.reveal() + extra));
		}

		{
			int extra = 0;
			extra += UpgradeCalculator.getLevelIntValue(unit.incLevels,
					lvl0based, "armor");
			extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"unit_armor");
			e.addComponent(AbilityComponent.obtain(unit.armorKind, unit.armor.reveal()
					+ extra));
		}

		{
			float extra = 0;
			extra += UpgradeCalculator.getLevelValue(unit.incLevels, lvl0based,
					"speed");
			// Speed equipment is summed through the int variant, while the level speed stays
			// fractional.
			extra += UpgradeCalculator.sumModifierIntValues(sideEquipments,
					"unit_speed");
			e.addComponent(Scale.obtainUniform(UpgradeCalculator
					.passThrough(unit.speed.reveal() + extra)));
		}
		{
			int statDamage;
			{
				statDamage = 0;
				statDamage += UpgradeCalculator.getLevelIntValue(unit.incLevels,
						lvl0based, "damage");
				int alsum = 0;
				alsum += UpgradeCalculator.sumModifierIntValues(
						sideEquipments, "unit_damage");
				alsum += UpgradeCalculator.sumModifierIntValues(
						otherSideEquipments, "opponent_unit_damage");
				// Equipment damage is applied with the sign of the base damage. The total
				// magnitude is at least 1 and keeps that sign, so base 20 with level 5 and buffs
				// of 3 gives 28.
				statDamage += alsum
						* MathUtil.sign(unit.damage.reveal());
			}
			// Do total damage
			int damage;
			{
				damage = 0;
				damage = Math.max(1, Math.abs(unit.damage.reveal() + statDamage))
						* MathUtil.sign(unit.damage.reveal());
			}
			float critChance = 0f;
			{
				critChance += UpgradeCalculator.getLevelValue(unit.incLevels,
						lvl0based, "critical_chance");
				critChance += UpgradeCalculator.sumModifierValues(
						sideEquipments, "unit_critical_chance");
			}
			float attackDelay = 0f;
			{
				attackDelay += UpgradeCalculator.getLevelValue(unit.incLevels,
						lvl0based, "attack_delay");
				attackDelay += UpgradeCalculator.sumModifierValues(
						sideEquipments, "unit_attack_delay");
			}
			float attackSpeed = 0f;
			{
				attackSpeed += UpgradeCalculator.getLevelValue(unit.incLevels,
						lvl0based, "attack_speed");
				attackSpeed += UpgradeCalculator.sumModifierValues(
						sideEquipments, "unit_attack_speed");
			}
			// Detect range
			float range = 0f;
			{
				range += unit.range.reveal();
				range += UpgradeCalculator.getLevelValue(unit.incLevels,
						lvl0based, "range");
				range += UpgradeCalculator.sumModifierValues(sideEquipments,
						"unit_range");
				// Each unit draws one float from game.random for range jitter. The jitter is
				// rangeRandom times the draw when rangeRandom is set, up to 80 for units with
				// ammo, and up to 10 otherwise. The result is clamped at 0.
				if (unit.rangeRandom != null) {
					range += unit.rangeRandom * game.random.nextFloat();
				} else {
					if (unit.ammo != null) {
						range += game.random.nextFloat() * 80f;
					} else {
						range += game.random.nextFloat() * 10f;
					}
				}
			}
			if (range < 0f)
				range = 0f;
			// Attack delay goes through percentToRatio and attack speed through ratioToPercent
			// before being stored with damage, range and ammo.
			e.addComponent(DamageInfo2.obtain(damage, unit.damageType,
					unit.damageCycle, unit.damageMaxHitCount,
					critChance + unit.criticalChance.reveal(),
					unit.collideModifier, UpgradeCalculator.percentToRatio(unit.attackDelay + attackDelay),
					UpgradeCalculator.ratioToPercent(unit.attackSpeed + attackSpeed),
					unit.attackPendingRatio, range, unit.ammo));
		}

		e.addComponent(Combatant.obtain(side, Combatant.EntityKind.Unit));
		e.addComponent(CommandQueue.obtain());
		e.addComponent(CommandSequence.obtain());
		e.addComponent(Kinematics.obtain());
		HitBox hb = e.getComponent(HitBox.class);

		float bottomY = hb != null ? hb.y + hb.height : 0f;

		float entityPosX = hb != null ? hb.x : 0;
		float entityPosY = bottomY + 10;
		// Units also use the Hero kind for their TypedPosition.
		e.addComponent(TypedPosition.obtain(TypedPosition.EntityKind.Hero,
				entityPosX, entityPosY));

		e.addComponent(CooldownComponent.obtain());
		return e;
	}

	// ================================================================

	public Entity createAmmo(UnitAmmo unitAmmo, Side side, Entity caster,
			Transform transform, AbilityComponent ability, DamageInfo2 damage,
			float rangeW, float rangeH) {
		Entity ammo;
		Transform trans;
		// Ammo is placed at the unit ammo start offset, one z-step forward.
		trans = Transform.obtainOffset(transform, unitAmmo.startX,
				unitAmmo.startY, 1f);
		ammo = createFromPrototype(
				resources.getResourceTyped(unitAmmo.entity,
						ComponentCollectingPrototype.class), trans);
		ammo.addComponent(Scale.obtainUniform(UpgradeCalculator
				.passThrough(unitAmmo.speed)));
		if (unitAmmo.lifeTime > 0) {
			// Without a positive lifetime, ammo gets no Weight.
			ammo.addComponent(Weight.obtainWith(unitAmmo.lifeTime,
					unitAmmo.fade));
		}

		ammo.addComponent(EntityRef.obtain(caster));
		ammo.addComponent(Combatant.obtain(side, Combatant.EntityKind.Ammo));

		if (ability != null) {
			ammo.addComponent(AbilityComponent.obtain(ability.kind,
					ability.armor.reveal()));
		}

		// do rangeW and rangeH
		ammo.addComponent(Dimensions.obtain(rangeW, rangeH));

		// damage.sourceId supplies the base damage, and damage.amount supplies the cycle given to
		// scaleByRatio. The remaining DamageInfo slots take damage.range and damage.team.
		ammo.addComponent(DamageInfo.obtain(
				damage.damageType.useDamageCycle ? scaleByRatio(
						damage.sourceId, unitAmmo.lifeTime, damage.amount)
						: damage.sourceId, damage.damageType, damage.range,
						damage.amount, damage.team));

		// effect
		if (damage.effect != null) {
			ammo.addComponent(EntityGroup.obtain(damage.effect, 0f, 0f));
		}

		// do skill
		AmmoSkillControllerComponent asc = ammo
				.getComponent(AmmoSkillControllerComponent.class);
		if (asc != null) {
			// As with skills, the spawn point is the firing transform, not the offset one.
			asc.spawnX = transform.posX.reveal();
			asc.spawnY = transform.posY.reveal();
		}
		return ammo;
	}

	// ================================================================

	public Entity createHitBox(Transform transform, CollideModifier effect,
			Entity target) {
		// Built directly rather than from a prototype, so it has no Visual. Its Transform is a
		// copy, and its HitBox is a 1 by 1 box at the origin.
		Entity hitBox = world.createEntity();
		hitBox.addComponent(Transform.obtainCopy(transform));
		hitBox.addComponent(HitBox.create(HitBoxType.Normal, 0, 0, 1, 1));
		EntityGroup group = EntityGroup.obtain(effect, 0, 0);
		// The group is created already marked used and already holding the target.
		group.used = true;
		group.addEntity(target);
		hitBox.addComponent(group);
		return hitBox;
	}

	// ================================================================

	public int getLevelIndex(Side side, String name) {
		// A side with no UpgradeData always resolves to level index 0. Otherwise the index comes
		// from that side's UpgradeData by name.
		UpgradeData ud = upgrades[side.index.reveal()];
		if (ud != null) {
			return ud.getLevelIndexOf(name);
		} else {
			return 0;
		}
	}

}
