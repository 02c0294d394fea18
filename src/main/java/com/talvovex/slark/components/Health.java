/*
 * Keeps an entity's maximum and current health in SecureLong holders, with a list of pooled
 * HitRecord entries. obtainWith stores both values, clears regen, creates the list once per pooled
 * instance and takes a snapshot. verify compares the live values with the text captured by the
 * last snapshot, so every legitimate change must be followed by snapshot(). Returning the
 * component to its pool frees each hit record and empties the list.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.model.ArmorKind;
import com.talvovex.slark.ingame.model.Side;

import java.util.UUID;

/**
 * Pooled health with tracked hit records. Any change to max or current must be followed by
 * snapshot(), or the next verify throws.
 */
public class Health extends PooledComponent {

	// --------------------------------------------------------------
	// Static Properties
	// --------------------------------------------------------------

	private static ObjectPool<Health> instancePool = PoolManager.register(new ObjectPool<Health>(2,
			new PoolFactory<Health>() {
				@Override
				public Health create() {
					return new Health();
				}
			}));

	public static Health obtain(long initialHealth) {
		// Starts at full health, with max and current both set to initialHealth.
		return obtainWith(initialHealth, initialHealth);
	}

	public static Health obtainWith(long maxHealth, long initialHealth) {
		Health obj = instancePool.obtain();
		obj.max.store(maxHealth);
		obj.current.store(initialHealth);
		// The list survives pool reuse, and reset only empties it, so it is created just on the
		// first obtain of each instance.
		if (obj.hitRecords == null) {
			obj.hitRecords = new Array<HitRecord>();
		}
		obj.regen = 0;
		// Taken last, after both values are stored, so a verify right after obtain passes.
		obj.snapshot();
		return obj;
	}

	/** Stores a record of a hit. */
	public static class HitRecord extends PoolObject {

		private static ObjectPool<HitRecord> instancePool = PoolManager.register(new ObjectPool<HitRecord>(2,
				new PoolFactory<HitRecord>() {
					@Override
					public HitRecord create() {
						return new HitRecord();
					}
				}));

		/**
		 * Same as obtainWith with a delay of 0.
		 */
		public static HitRecord obtain(int amount, boolean lethal, Entity source, Side side, ArmorKind armorKind) {
			return obtainWith(amount, lethal, source, side, armorKind, 0f);
		}

		public static HitRecord obtainWith(int amount, boolean lethal, Entity source, Side side,
				ArmorKind armorKind, float delay) {
			HitRecord obj = instancePool.obtain();
			obj.source = source;
			// The UUID is captured here so isSourceAvailable can detect a reused entity later.
			obj.sourceUuid = source != null ? source.getUuid() : null;
			obj.amount.store(amount);
			obj.lethal = lethal;
			obj.side = side;
			obj.armorKind = armorKind;
			obj.delay = delay;
			// Each obtain marks the record active again, whatever state a previously pooled use
			// left it in.
			obj.active = true;
			return obj;
		}

		// --------------------------------------------------------------
		// Properties
		// --------------------------------------------------------------

		public Entity source;
		public UUID sourceUuid;
		public final SecureInt amount = new SecureInt(0);
		public boolean lethal;
		public Side side;
		public ArmorKind armorKind;
		public float delay;
		public boolean active;

		// --------------------------------------------------------------
		// Methods
		// --------------------------------------------------------------

		@Override
		protected void reset() {
			// Only references are dropped; the other fields are overwritten by the next
			// obtainWith.
			this.source = null;
			this.sourceUuid = null;
		}

		public boolean isSourceAvailable() {
			// Returns true only while the stored UUID still matches the entity and the entity is
			// active.
			if (source != null && sourceUuid.equals(source.getUuid()) && source.isActive()) {
				return true;
			} else {
				return false;
			}
		}
		// --------------------------------------------------------------
		// Constructors
		// --------------------------------------------------------------

		private HitRecord() {
		}
	}

	// --------------------------------------------------------------
	// State
	// --------------------------------------------------------------

	public SecureLong max = new SecureLong(0);
	public SecureLong current = new SecureLong(0);

	public Array<HitRecord> hitRecords;
	public float regen;

	// --------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------

	@Override
	protected void reset() {
		// Each record is returned to its own pool before the list is cleared, so none stay
		// referenced after recycling.
		if (this.hitRecords != null && this.hitRecords.size > 0) {
			for (HitRecord hit : this.hitRecords) {
				hit.free();
			}
			this.hitRecords.clear();
		}
	}

	public boolean addHit(HitRecord hitRecord) {
		// With current at 0 or less, the record is freed at once and false is returned, so callers
		// must not use it afterwards.
		if (current.reveal() > 0) {
			// Relies on hitRecords having been created by obtainWith. A hit is refused when
			// current is exactly 0.
			hitRecords.add(hitRecord);
			return true;
		} else {
			hitRecord.free();
			return false;
		}
	}

	// --------------------------------------------------------------
	// Methods (Internal)
	// --------------------------------------------------------------

	private String maxText = "0";
	private String currentText = "0";

	/** Throws if the values differ from the last snapshot. */
	public void verify() {
		// Compares decimal text of the revealed values. Example: snapshot at max 400, then max
		// stored as 500 without a new snapshot, gives "500" against "400" and throws.
		String maxTempText = String.valueOf(max.reveal());
		String currentTempText = String.valueOf(current.reveal());
		if (!maxText.equals(maxTempText) || !currentText.equals(currentTempText)) {
			throw new RuntimeException("Health.java examplestudio");
		}
	}

	/**
	 * Must run after every legitimate change to max or current, including regen or damage applied
	 * elsewhere.
	 */
	public void snapshot() {
		maxText = String.valueOf(max.reveal());
		currentText = String.valueOf(current.reveal());
	}

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private Health() {
		// call obtain to use
	}
}
