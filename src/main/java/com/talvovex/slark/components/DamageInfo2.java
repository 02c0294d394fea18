/*
 * Carries one pooled packet of damage: its source id, type, amount, team, range, effect, armor,
 * speed, duration and ammo modifier, plus a shield pool. obtain copies every argument and refills
 * remainingShield to initialShield. absorb drains the shield and resetShield refills it. The
 * source entity is stored together with its UUID, so getSource can tell when that entity object
 * has since been reused or deactivated.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.dynamic.DynamicIndex.CollideModifier;
import com.talvovex.slark.dynamic.DynamicIndex.UnitDetails.UnitAmmo;
import com.talvovex.slark.ingame.model.DamageType;

import java.util.UUID;

public class DamageInfo2 extends PooledComponent {

	private static ObjectPool<DamageInfo2> instancePool = PoolManager.register(new ObjectPool<DamageInfo2>(
			2,
			new PoolFactory<DamageInfo2>() {
				@Override
				public DamageInfo2 create() {
					return new DamageInfo2();
				}
			}));

	public int sourceId;
	public DamageType damageType;
	public float amount;
	public int team;
	public float range;
	public CollideModifier effect;
	public float initialShield;
	public float armor;
	public float speed;
	public float duration;
	public UnitAmmo modifier;

	public static DamageInfo2 obtain(int sourceId, DamageType damageType, float amount, int team, float range,
			CollideModifier effect, float initialShield, float armor, float speed, float duration, UnitAmmo modifier) {
		DamageInfo2 obj = instancePool.obtain();
		obj.sourceId = sourceId;
		obj.damageType = damageType;
		obj.amount = amount;
		obj.team = team;
		obj.range = range;
		obj.effect = effect;
		obj.initialShield = initialShield;
		obj.armor = armor;
		obj.speed = speed;
		obj.duration = duration;
		obj.modifier = modifier;

		// reset does not touch the shield, so refilling it here is what gives each use a full
		// shield.
		obj.remainingShield = initialShield;
		return obj;
	}

	@Override
	protected void reset() {
		// Only references are cleared; the numeric fields are overwritten by the next obtain.
		this.effect = null;
		this.source = null;
		this.sourceUuid = null;
	}
	// -----------------------------------------------------------------------
	// State
	// -----------------------------------------------------------------------

	public static final float MAX_SHIELD = 100;
	public float remainingShield;

	// -----------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------

	public void absorb(float damage) {
		// Drains the shield and clamps it at zero. Example: 30 remaining with 50 damage gives -20,
		// which is stored as 0.
		if ((remainingShield -= damage) < 0) {
			remainingShield = 0;
		}
	}

	public Entity getSource() {
		// The UUID recorded by setSource must still match the entity's current UUID and the entity
		// must be active. Otherwise null is returned, so a recycled entity is never reported as
		// the source.
		if (source != null && sourceUuid.equals(source.getUuid()) && source.isActive()) {
			return source;
		} else {
			return null;
		}
	}

	private Entity source;
	private UUID sourceUuid;

	public void resetShield() {
		this.remainingShield = this.initialShield;
	}

	public void setSource(Entity source) {
		this.source = source;
		// The UUID is captured now so that getSource can compare it later. A null source stores a
		// null UUID, and getSource then returns null before reading it.
		this.sourceUuid = source != null ? source.getUuid() : null;
	}

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------

	private DamageInfo2() {
	}
}
