package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.GameConstants;

/**
 * Pooled transform. Instances are reused, so every obtain path ends in init, which overwrites each
 * field.
 */
public class Transform extends PooledComponent {

	private static ObjectPool<Transform> instancePool = PoolManager.register(new ObjectPool<Transform>(
			2, new PoolFactory<Transform>() {
				@Override
				public Transform create() {
					return new Transform();
				}
			}));

	public final SimpleSecureFloat posX = new SimpleSecureFloat(0);
	public final SimpleSecureFloat posY = new SimpleSecureFloat(0);
	public float depth;
	public float rotation;
	public boolean flipped;

	public final SimpleSecureFloat scaleX = new SimpleSecureFloat(0);
	public final SimpleSecureFloat scaleY = new SimpleSecureFloat(0);
	public int tint;
	public float anchorY;

	/** Makes a new Transform with x, y, and z all set to 0.
	 * @return A new Transform. */
	public static Transform obtain() {
		return obtainAtDepth(0, 0, 0);
	}

	/** Makes a new Transform at the given screen position.
	 * @return A new Transform at the given screen position. */
	public static Transform obtainAt(float x, float y) {
		return obtainAtDepth(x, y, 0);
	}

	/** Makes a new Transform at the given screen position.
	 * @return A new Transform at the given screen position. */
	public static Transform obtainAtDepth(float x, float y, float z) {
		return obtainFlipped(x, y, z, false, 0);
	}

	public static Transform obtainFlipped(float x, float y, float z, boolean flipped, float rotation) {
		// anchorY defaults to the starting y, and scale defaults to 1 on both axes.
		return init(x, y, z, flipped, rotation, 1, 1, y);
	}

	/** Makes a new Transform.
	 * @return A new Transform. */
	public static Transform obtainScaled(float x, float y,
			float z,
			boolean flipped,
			float rotation, float scaleX, float scaleY) {
		return init(x, y, z, flipped, rotation, scaleX, scaleY, y);
	}

	public static Transform init(float x, float y, float z,
			boolean flipped, float rotation,
			float scaleX, float scaleY, float anchorY) {
		// This is the one place that sets every field. A new field must be assigned here, or it
		// keeps the value from the instance's last use.
		Transform transform = Transform.instancePool.obtain();

		transform.posX.store(x);
		transform.posY.store(y);
		transform.depth = z;
		transform.rotation = rotation;
		transform.flipped = flipped;

		transform.scaleX.store(scaleX);
		transform.scaleY.store(scaleY);

		// tint is always reset to the default, even when copying another transform.
		transform.tint = GameConstants.DEFAULT_COLOR;
		transform.anchorY = anchorY;

		return transform;
	}

	public static Transform obtainCopy(Transform other) {
		return obtainOffset(other, 0, 0, 0);
	}

	public static Transform obtainOffset(Transform other, float dx, float dy, float dz) {
		// dx is mirrored on a flipped source: a flipped source at x 10 with dx 3 gives x 7. The
		// copy keeps the source's anchorY rather than taking the new y.
		return init(
				other.posX.reveal() + dx * (other.flipped ? -1 : 1),
				other.posY.reveal() + dy,
				other.depth + dz,
				other.flipped,
				other.rotation,
				other.scaleX.reveal(),
				other.scaleY.reveal(),
				other.anchorY);
	}

	// --------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------

	public float mirrorX(float x) {
		// Negates x when flipped, so 5 becomes -5.
		return x * (flipped ? -1 : 1);
	}

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private Transform() {
	}

}
