/*
 * Manages named particle-effect templates for one entity, each backed by a libGDX
 * ParticleEffectPool. addTemplate takes a template from its pool, indexes it by name and also
 * records it in spawnedTemplates so reset can free it. play looks up a template, obtains a
 * PooledEffect and a pooled Particle, and records the current template and mode. In Loop mode it
 * remembers the effect as loopEffect and lets any previous loop finish. obtain sets the position
 * and creates the collections once per pooled instance. reset frees templates and the paired
 * active effects and particles.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.PoolManager;

import java.util.HashMap;

public class ParticleSystem extends PooledComponent {

	// --------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------

	public static final int DEFAULT_CAPACITY = 2;

	// --------------------------------------------------------------
	// Static Properties
	// --------------------------------------------------------------

	private static ObjectPool<ParticleSystem> instancePool = PoolManager.register(new ObjectPool<ParticleSystem>(
			DEFAULT_CAPACITY,
			new PoolFactory<ParticleSystem>() {
				@Override
				public ParticleSystem create() {
					return new ParticleSystem();
				}
			}));

	public static class ParticleTemplate extends PoolObject {
		private static ObjectPool<ParticleTemplate> pool = PoolManager.register(new ObjectPool<ParticleTemplate>(
				DEFAULT_CAPACITY,
				new PoolFactory<ParticleTemplate>() {
					@Override
					public ParticleTemplate create() {
						return new ParticleTemplate();
					}
				}));

		public static ParticleTemplate obtain(String name, ParticleEffectPool effectPool, float duration, float scale,
				float spread, int priority, boolean looping, boolean attached) {
			ParticleTemplate template = ParticleTemplate.pool.obtain();

			// Interning means every template with the same name shares one String instance.
			template.name = name.intern();
			template.effectPool = effectPool;
			template.duration = duration;
			template.scale = scale;
			template.spread = spread;
			template.priority = priority;
			template.loops = looping;
			template.attached = attached;

			return template;
		}

		public String name;
		public ParticleEffectPool effectPool;
		public float duration;
		public float scale;
		public float spread;
		public int priority;
		public boolean loops;
		public boolean attached;

		@Override
		protected void reset() {
			// Only the pool reference is dropped; the other fields are rewritten by the next
			// obtain.
			effectPool = null;
		}

		private ParticleTemplate() {
		}
	}

	public static class Particle extends PoolObject {

		private final static ObjectPool<Particle> pool = PoolManager.register(new ObjectPool<Particle>(DEFAULT_CAPACITY,
				new PoolFactory<Particle>() {
					@Override
					public Particle create() {
						return new Particle();
					}
				}));

		public static Particle obtain(float startX, float targetX, float targetY, int slot, int speed, boolean looping,
				boolean finished) {
			Particle obj = pool.obtain();

			obj.startX = startX;
			// startY is not a parameter and is set to 0 on every obtain.
			obj.startY = 0;
			obj.targetX = targetX;
			obj.targetY = targetY;
			obj.slot = slot;
			obj.speed = speed;
			obj.looping = looping;
			obj.finished = finished;

			return obj;
		}

		// ------------------------------------------------------------------
		// States
		// ------------------------------------------------------------------

		public float startX;
		public float startY;
		public float targetX;
		public float targetY;

		public int slot;
		public float speed;
		public boolean looping;
		public boolean finished;

		// ------------------------------------------------------------------
		// Constructors
		// ------------------------------------------------------------------

		private Particle() {
		}

		@Override
		public void free() {
		}
	}

	// --------------------------------------------------------------
	// Enums
	// --------------------------------------------------------------

	public static enum PlayMode {
		Normal, Loop
	}

	// --------------------------------------------------------------
	// State
	// --------------------------------------------------------------

	public float x;
	public float y;
	public HashMap<String, ParticleTemplate> templates;
	public ParticleTemplate currentEffect;
	public PooledEffect currentPooledEffect;
	public Particle currentParticle;
	public ParticleTemplate currentTemplate;
	public PlayMode playMode;

	public boolean looping;
	public PooledEffect loopEffect;

	public Array<PooledEffect> activePooledEffects;
	public Array<Particle> activeParticles;

	private Array<ParticleTemplate> spawnedTemplates;

	// --------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------

	private void stopLoopEffect() {
		// Finds the loop effect among the active effects by identity and calls allowCompletion,
		// which in libGDX stops new emission while existing particles finish. loopEffect is
		// cleared even when it is not found in the list.
		if (this.loopEffect != null) {
			if (this.activePooledEffects != null) {
				int size = this.activePooledEffects.size;
				for (int i = 0; i < size; i++) {
					PooledEffect effect = this.activePooledEffects.get(i);
					if (effect == this.loopEffect) {
						effect.allowCompletion();
						break;
					}
				}
			}
			this.loopEffect = null;
		}
	}

	@Override
	protected void reset() {
		// Requires templates and spawnedTemplates to exist, which obtain guarantees. The map is
		// only an index, and freeing goes through spawnedTemplates.
		this.templates.clear();

		int spawnedTsize = this.spawnedTemplates.size;
		// Frees all the templates utilized by this entity
		for (int i = 0; i < spawnedTsize; i++) {
			// Frees every template ever added, including ones replaced in the map under a
			// duplicate name.
			this.spawnedTemplates.get(i).free();
		}

		this.spawnedTemplates.clear();
		this.currentEffect = null;
		this.currentTemplate = null;
		this.loopEffect = null;
		this.currentPooledEffect = null;

		// activePooledEffects and activeParticles are read as parallel lists, with entry i of each
		// freed together, so they must always be the same length.
		if (this.activePooledEffects != null) {
			int size = this.activePooledEffects.size;
			for (int i = 0; i < size; i++) {
				// Free each active effect and its particle
				this.activePooledEffects.get(i).free();
				this.activeParticles.get(i).free();
			}

			this.activePooledEffects.clear();
			this.activeParticles.clear();
		}
	}

	public void addTemplate(String name, ParticleEffectPool effectPool, float duration, float scale, float spread,
			int priority, boolean looping, boolean attached) {
		ParticleTemplate temp = ParticleTemplate.obtain(name, effectPool, duration, scale, spread, priority, looping, attached);
		// A duplicate name replaces the map entry, but the older template stays in
		// spawnedTemplates until reset frees it. Example: adding "hit" twice leaves 1 map entry
		// and 2 spawned templates.
		this.templates.put(name, temp);
		this.spawnedTemplates.add(temp);
	}

	public boolean hasTemplate(String anim) {
		return templates.containsKey(anim);
	}

	public void play(String anim, float scale, PlayMode mode) {
		// Asking again to loop the animation that is already looping keeps the running effect. Any
		// other combination obtains a new effect.
		if (currentTemplate != null && currentTemplate.name.equals(anim) && playMode == PlayMode.Loop && mode == PlayMode.Loop) {
			// already playing loop
			return;
		}
		ParticleTemplate template = this.templates.get(anim);
		if (template == null) {
			// An unknown name is an error here, unlike Visual, which checks hasTemplate first.
			throw new RuntimeException(TextFormat.joinToString("Effect does not have play: ", anim));
		}

		currentPooledEffect = template.effectPool.obtain();
		currentParticle = Particle.obtain(scale, template.scale, template.spread, template.priority, 0, template.loops,
				template.attached);
		// Speed is the template's duration relative to the requested one
		if (template.duration > 0) {
			// Example: a template duration of 2 played with scale 0.5 gives speed 4. A duration of
			// 0 or less falls back to speed 1.
			currentParticle.speed = template.duration / scale;
		} else {
			currentParticle.speed = 1;
		}
		if (mode == PlayMode.Loop) {
			// The previous loop must be released before loopEffect is overwritten, or it could no
			// longer be found to let it finish.
			stopLoopEffect();
			loopEffect = currentPooledEffect;
		}
		currentTemplate = template;
		playMode = mode;
	}

	public void stop() {
		stopLoopEffect();
		// Clearing the template makes the next Loop request for the same name restart instead of
		// hitting the early return in play. playMode is left unchanged.
		currentTemplate = null;
	}

	// --------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------

	private ParticleSystem() {
		// call obtain to use
	}

	public static ParticleSystem obtain(float x, float y) {
		ParticleSystem obj = instancePool.obtain();

		obj.x = x;
		obj.y = y;

		// Both collections are created once per pooled instance and reused; reset empties them
		// rather than discarding them.
		if (obj.templates == null) {
			obj.templates = new HashMap<String, ParticleSystem.ParticleTemplate>();
		}

		obj.currentEffect = null;

		obj.looping = false;
		obj.loopEffect = null;

		if (obj.spawnedTemplates == null) {
			// An unordered Array with initial capacity 2; order does not matter, because it is
			// only walked to free templates.
			obj.spawnedTemplates = new Array<ParticleTemplate>(false, 2);
		}

		return obj;
	}
}
