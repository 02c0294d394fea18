package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SecureFloat;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;
import util.MathUtil;

public class Scale extends PooledComponent {

	// -----------------------------------------------------------------------
	// Static Properties
	// -----------------------------------------------------------------------

	private static ObjectPool<Scale> instancePool = PoolManager.register(new ObjectPool<Scale>(
			2,
			new PoolFactory<Scale>() {
				@Override
				public Scale create() {
					return new Scale();
				}
			}));

	public static Scale obtainUniform(float scale) {
		// x and y start at 0, not at the given scale, so setScale leaves x alone unless its
		// magnitude matches the scale.
		return obtainAt(0, 0, scale);
	}

	public static Scale obtainAt(float x, float y, float scale) {
		Scale obj = instancePool.obtain();
		obj.x.store(x);
		obj.y.store(y);
		obj.scale.store(scale);
		return obj;
	}

	// -----------------------------------------------------------------------
	// State
	// -----------------------------------------------------------------------

	/** Uniform scale of the entity. */
	public final SecureFloat scale = new SecureFloat(0);
	/** Horizontal scale. */
	public final SimpleSecureFloat x = new SimpleSecureFloat(0);
	/** Vertical scale. */
	public final SimpleSecureFloat y = new SimpleSecureFloat(0);

	// -----------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------

	/** Sets the scale value only if it is different than the current scale. Also adjusts the X direction, keeping its sign,
	 * if its magnitude equals the current scale. */
	public void setScale(float scale) {
		// Ignore if unchanged
		if (scale != this.scale.reveal()) {
			// X follows the uniform scale
			if (Math.abs(x.reveal()) == this.scale.reveal()) {
				// With scale 2 and x -2, setScale(3) gives x -3, while an x of 1.5 would stay as
				// it is. y is never changed here.
				float dx = MathUtil.sign(x.reveal());
				x.store(dx * scale);
			}
			this.scale.store(scale);
		}
	}

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------

	private Scale() {
	}

}
