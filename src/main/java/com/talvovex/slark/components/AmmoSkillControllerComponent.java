/*
 * Pooled component that turns one AmmoSkillControllerProtoText into runtime state: two flags plus
 * one pooled spec object for each controller part present in the text. Each text part maps to a
 * spec: forward to ForwardSpec, arrow to LaunchSpec, catapult to CatapultSpec, yoyo to BounceSpec,
 * rotate_around to DamageSpec, stick to SpawnSpec, accelerate to DelaySpec and spin to SpinSpec.
 * obtain fills the component and reset frees the specs, so each spec lives exactly as long as the
 * component holding it.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.prototypes.model.AmmoSkillControllerProtoText;

public class AmmoSkillControllerComponent extends PooledComponent {
	
	private static ObjectPool<AmmoSkillControllerComponent> pool = 
			PoolManager.register(new ObjectPool<AmmoSkillControllerComponent>(2,
					new PoolFactory<AmmoSkillControllerComponent>() {
				@Override
				public AmmoSkillControllerComponent create() {
					return new AmmoSkillControllerComponent();
				}
			}));
	
	/**
	 * Copies rotation and remove_at_ground directly, then builds a spec only for each part of the
	 * text that is non-null.
	 */
	public static AmmoSkillControllerComponent obtain(
			AmmoSkillControllerProtoText controller) {
		AmmoSkillControllerComponent ret = pool.obtain();
		ret.rotation = controller.rotation;
		ret.removeAtGround = controller.remove_at_ground;
		
		// Parts that are absent leave their field untouched. This relies on reset having nulled
		// every spec before the component returned to the pool; a newly created instance also
		// starts with nulls.
		if (controller.forward != null) {
			ret.forward = ForwardSpec.obtain(controller.forward);
		}
		if (controller.arrow != null) {
			ret.launch = LaunchSpec.obtain(controller.arrow);
		}
		if (controller.catapult != null) {
			ret.catapult = CatapultSpec.obtain(controller.catapult);
		}
		if (controller.yoyo != null) {
			ret.bounce = BounceSpec.obtain(controller.yoyo);
		}
		if (controller.rotate_around != null) {
			ret.damage = DamageSpec.obtain(controller.rotate_around);
		}
		if (controller.stick != null) {
			ret.spawn = SpawnSpec.obtain(controller.stick);
		}
		if (controller.accelerate != null) {
			ret.delay = DelaySpec.obtain(controller.accelerate);
		}
		if (controller.spin != null) {
			ret.spin = SpinSpec.obtain(controller.spin);
		}
		
		// These timers restart at zero for every obtained instance, so motion never continues from
		// an earlier use.
		ret.elapsed = 0;
		ret.lastTime = 0;
		
		return ret;
	}
	
	public boolean rotation;
	public boolean removeAtGround;
	public ForwardSpec forward;
	public DelaySpec delay;
	public LaunchSpec launch;
	public CatapultSpec catapult;
	public BounceSpec bounce;
	public SpawnSpec spawn;
	public DamageSpec damage;
	public SpinSpec spin;
	
	public float elapsed;
	public float lastTime;
	public float spawnX, spawnY;
	
	@Override
	protected void reset() {
		if (forward != null) {
			forward.free();
			forward = null;
		}
		if (delay != null) {
			delay.free();
			delay = null;
		}
		if (launch != null) {
			launch.free();
			launch = null;
		}
		if (catapult != null) {
			catapult.free();
			catapult = null;
		}
		if (bounce != null) {
			bounce.free();
			bounce = null;
		}
		if (damage != null) {
			damage.free();
			damage = null;
		}
		if (spawn != null) {
			spawn.free();
			spawn = null;
		}
		if (spin != null) {
			spin.free();
			spin = null;
		}
	}
	
	private AmmoSkillControllerComponent() {
	}
	
	/**
	 * Has no fields, so a non-null forward reference is the only thing it records.
	 */
	public static class ForwardSpec extends PoolObject {
		
		private static ObjectPool<ForwardSpec> pool = 
				PoolManager.register(new ObjectPool<ForwardSpec>(2,
						new PoolFactory<ForwardSpec>() {
					@Override
					public ForwardSpec create() {
						return new ForwardSpec();
					}
				}));
		
		public static ForwardSpec obtain(
				AmmoSkillControllerProtoText.ForwardControllerText forward) {
			return pool.obtain();
		}
		
		private ForwardSpec() {
		}
	}
	
	/**
	 * Built from the accelerate part of the text, copying its x and y.
	 */
	public static class DelaySpec extends PoolObject {
		
		private static ObjectPool<DelaySpec> pool = 
				PoolManager.register(new ObjectPool<DelaySpec>(2,
						new PoolFactory<DelaySpec>() {
					@Override
					public DelaySpec create() {
						return new DelaySpec();
					}
				}));
		
		public static DelaySpec obtain(
				AmmoSkillControllerProtoText.AccelerateControllerText accelerate) {
			DelaySpec ret = pool.obtain();
			ret.x = accelerate.x;
			ret.y = accelerate.y;
			return ret;
		}
		
		public float x, y;
		
		private DelaySpec() {
		}
	}
	
	/**
	 * Built from the arrow part of the text, copying recoil and gravity factor.
	 */
	public static class LaunchSpec extends PoolObject {
		
		private static ObjectPool<LaunchSpec> pool = 
				PoolManager.register(new ObjectPool<LaunchSpec>(2,
						new PoolFactory<LaunchSpec>() {
					@Override
					public LaunchSpec create() {
						return new LaunchSpec();
					}
				}));
		
		public static LaunchSpec obtain(
				AmmoSkillControllerProtoText.ArrowControllerText arrow) {
			LaunchSpec ret = pool.obtain();
			ret.recoil = arrow.recoil;
			ret.gravityFactor = arrow.gravity_factor;
			return ret;
		}
		
		public float recoil;
		public float gravityFactor;
		
		private LaunchSpec() {
		}
	}
	
	/**
	 * Has its own pool, separate from LaunchSpec's, so catapult instances are recycled apart from
	 * plain launch ones. Its obtain fills the inherited recoil and gravityFactor as well as
	 * height.
	 */
	public static class CatapultSpec extends LaunchSpec {
		
		private static ObjectPool<CatapultSpec> pool = 
				PoolManager.register(new ObjectPool<CatapultSpec>(2,
						new PoolFactory<CatapultSpec>() {
					@Override
					public CatapultSpec create() {
						return new CatapultSpec();
					}
				}));
		
		public static CatapultSpec obtain(
				AmmoSkillControllerProtoText.CatapultControllerText catapult) {
			CatapultSpec ret = pool.obtain();
			ret.recoil = catapult.recoil;
			ret.gravityFactor = catapult.gravity_factor;
			ret.height = catapult.height;
			return ret;
		}
		
		public float height;
		
		private CatapultSpec() {
			super();
		}
	}
	
	public static class BounceSpec extends PoolObject {
		
		private static ObjectPool<BounceSpec> pool = 
				PoolManager.register(new ObjectPool<BounceSpec>(2,
						new PoolFactory<BounceSpec>() {
					@Override
					public BounceSpec create() {
						return new BounceSpec();
					}
				}));
		
		/**
		 * Besides copying distance, it sets returning to true and progress to zero on every
		 * obtain, so a reused instance carries no motion state from its last shot.
		 */
		public static BounceSpec obtain(
				AmmoSkillControllerProtoText.YoyoControllerText yoyo) {
			BounceSpec ret = pool.obtain();
			ret.distance = yoyo.distance;
			ret.returning = true;
			ret.progress = 0;
			return ret;
		}
		
		public float distance;
		public boolean returning;
		public float progress;
		
		private BounceSpec() {
		}
	}
	
	public static class DamageSpec extends PoolObject {
		
		private static ObjectPool<DamageSpec> pool = 
				PoolManager.register(new ObjectPool<DamageSpec>(2,
						new PoolFactory<DamageSpec>() {
					@Override
					public DamageSpec create() {
						return new DamageSpec();
					}
				}));
		
		/**
		 * Copies axis, radius and the relative offset from the rotate_around part; angle restarts
		 * at zero for each use.
		 */
		public static DamageSpec obtain(
				AmmoSkillControllerProtoText.RotateAroundControllerText rotateAround) {
			DamageSpec ret = pool.obtain();
			ret.axis = rotateAround.axis;
			ret.radius = rotateAround.radius;
			ret.relativeX = rotateAround.relative_x;
			ret.relativeY = rotateAround.relative_y;
			ret.angle = 0;
			return ret;
		}
		
		public int axis;
		public float radius;
		public float relativeX, relativeY;
		public float angle;
		
		private DamageSpec() {
		}
	}
	
	public static class SpawnSpec extends PoolObject {
		
		private static ObjectPool<SpawnSpec> pool = 
				PoolManager.register(new ObjectPool<SpawnSpec>(2,
						new PoolFactory<SpawnSpec>() {
					@Override
					public SpawnSpec create() {
						return new SpawnSpec();
					}
				}));
		
		/**
		 * Copies the relative offset from the stick part of the text.
		 */
		public static SpawnSpec obtain(
				AmmoSkillControllerProtoText.StickControllerText spawn) {
			SpawnSpec ret = pool.obtain();
			ret.relativeX = spawn.relative_x;
			ret.relativeY = spawn.relative_y;
			return ret;
		}
		
		public float relativeX, relativeY;
		
		private SpawnSpec() {
		}
	}
	
	public static class SpinSpec extends PoolObject {
		
		private static ObjectPool<SpinSpec> pool = 
				PoolManager.register(new ObjectPool<SpinSpec>(2,
						new PoolFactory<SpinSpec>() {
					@Override
					public SpinSpec create() {
						return new SpinSpec();
					}
				}));
		
		/**
		 * Copies the rotation speed from the spin part of the text.
		 */
		public static SpinSpec obtain(
				AmmoSkillControllerProtoText.SpinControllerText spawn) {
			SpinSpec ret = pool.obtain();
			ret.rotateSpeed = spawn.rotate_speed;
			return ret;
		}
		
		public float rotateSpeed;
		
		private SpinSpec() {
		}
	}
}
