/*
 * Fronts up to four sibling components taken from the entity at obtain: AnimationComponent,
 * SpineAnimation, ParticleSystem and SoundPlayer. playWith sends an animation name to each
 * component that knows it and clears or stops the others, translating its own PlayMode into each
 * component's mode. It also records the name, mode, duration, elapsed and lastTime, which
 * isPlaying and isFinished read. stopAll halts every component, and reset drops all references
 * before the instance returns to its pool.
 */
package com.talvovex.slark.components;

import com.artemis.Entity;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.slark.common.PoolManager;

public class Visual extends PooledComponent {

	// -----------------------------------------------------------------------
	// Static Properties
	// -----------------------------------------------------------------------

	private static ObjectPool<Visual> instancePool = PoolManager.register(new ObjectPool<Visual>(
			2,
			new PoolFactory<Visual>() {
				@Override
				public Visual create() {
					return new Visual();
				}
			}));

	public static Visual obtain(Entity e) {
		Visual obj = instancePool.obtain();
		// Any of the four fields may be null when the entity lacks that component, and every
		// method checks for null before use.
		obj.particleComponent = e.getComponent(AnimationComponent.class);
		obj.spriteComponent = e.getComponent(SpineAnimation.class);
		obj.particleEmitter = e.getComponent(ParticleSystem.class);
		obj.effectComponent = e.getComponent(SoundPlayer.class);
		return obj;
	}

	// -----------------------------------------------------------------------
	// Enums
	// -----------------------------------------------------------------------

	public static enum PlayMode {
		/**
		 * Each constant carries the matching mode for every component type, so callers pass a
		 * single mode.
		 */
		Normal(AnimationComponent.PlayMode.Normal, SpineAnimation.PlayMode.Normal,
				SoundPlayer.PlayMode.Normal, ParticleSystem.PlayMode.Normal),
		Loop(AnimationComponent.PlayMode.Loop, SpineAnimation.PlayMode.Loop,
				SoundPlayer.PlayMode.Loop, ParticleSystem.PlayMode.Loop);

		public final AnimationComponent.PlayMode particleMode;
		public final SpineAnimation.PlayMode spriteMode;
		public final SoundPlayer.PlayMode effectMode;
		public final ParticleSystem.PlayMode emitterMode;

		PlayMode(AnimationComponent.PlayMode particleMode, SpineAnimation.PlayMode spriteMode,
				SoundPlayer.PlayMode effectMode, ParticleSystem.PlayMode emitterMode) {
			this.particleMode = particleMode;
			this.spriteMode = spriteMode;
			this.effectMode = effectMode;
			this.emitterMode = emitterMode;
		}
	}

	// -----------------------------------------------------------------------
	// State
	// -----------------------------------------------------------------------

	public AnimationComponent particleComponent;
	public SpineAnimation spriteComponent;
	public ParticleSystem particleEmitter;
	public SoundPlayer effectComponent;

	public String currentAnim;
	public PlayMode currentMode;
	public final SimpleSecureFloat duration = new SimpleSecureFloat(0);
	public final SimpleSecureFloat elapsed = new SimpleSecureFloat(0);
	public final SimpleSecureFloat lastTime = new SimpleSecureFloat(0);

	// -----------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------

	/** Queries the first available animation component for the specified animation name. */
	public boolean hasAnimation(String anim) {
		// Only the first non-null component is asked, in this order, and the SoundPlayer is never
		// consulted. Example: an AnimationComponent without "walk" gives false even if the
		// ParticleSystem has a "walk" template.
		if (this.particleComponent != null) {
			return this.particleComponent.hasAnimation(anim);
		} else if (this.spriteComponent != null) {
			return this.spriteComponent.hasAnimation(anim);
		} else if (this.particleEmitter != null) {
			return this.particleEmitter.hasTemplate(anim);
		} else {
			return false;
		}
	}

	/** Returns true if the animation has completed its duration or if there is no animation playing. */
	public boolean isFinished() {
		if (this.currentAnim == null) {
			return true;
		} else if (this.currentMode == PlayMode.Normal && this.elapsed.reveal() >= this.duration.reveal()) {
			return true;
		} else {
			return false;
		}
	}

	/** Returns true if an animation is currently set. */
	public boolean isPlaying() {
		return this.currentAnim != null ? true : false;
	}

	/** Plays the specified animation on all animation components, and sets the elapsed time to zero. */
	public void play(String anim, float duration) {
		playWith(anim, duration, PlayMode.Normal);
	}

	/** Plays the specified animation on all animation components, sets the elapsed time to zero, and uses the given {@link PlayMode}
	 * on each animation component. */
	public void playWith(String anim, float duration, PlayMode getAlignmentMode) {

		boolean wasHandled = false;

		// A component that lacks the animation is cleared or stopped, so no frame or effect from
		// the previous animation is left showing.
		if (this.particleComponent != null && this.particleComponent.hasAnimation(anim)) {
			this.particleComponent.play(anim, duration, getAlignmentMode.particleMode);
			wasHandled = true;
		} else if (this.particleComponent != null) {
			this.particleComponent.clearFrame();
		}

		if (this.spriteComponent != null && this.spriteComponent.hasAnimation(anim)) {
			this.spriteComponent.play(anim, duration, getAlignmentMode.spriteMode);
			wasHandled = true;
		} else if (this.spriteComponent != null) {
			this.spriteComponent.stop();
		}

		if (this.particleEmitter != null && this.particleEmitter.hasTemplate(anim)) {
			this.particleEmitter.play(anim, duration, getAlignmentMode.emitterMode);
			wasHandled = true;
		} else if (this.particleEmitter != null) {
			this.particleEmitter.stop();
		}

		// Sound has no else branch, so a clip already playing continues when the new name has no
		// clip.
		if (this.effectComponent != null && this.effectComponent.hasClip(anim)) {
			this.effectComponent.play(anim, duration, getAlignmentMode.effectMode);
			wasHandled = true;
		}

		if (wasHandled) {
			// Already looping the same animation: keep the elapsed time
			boolean sameLoop = anim != null && anim.equals(this.currentAnim) && this.currentMode == PlayMode.Loop
					&& getAlignmentMode == PlayMode.Loop;
			this.currentAnim = anim;
			this.currentMode = getAlignmentMode;
			// Re-requesting the same loop only updates the duration, so elapsed time continues.
			if (sameLoop) {
				this.duration.store(duration);
				return;
			}
			this.duration.store(duration);
			this.elapsed.store(0);
			this.lastTime.store(0);
		} else {
			// Even when no component plays it, the name and timing are recorded. isPlaying then
			// returns true, and in Normal mode isFinished becomes true once the duration elapses.
			AppLog.warning("Visual does not have play: ", anim);
			this.currentAnim = anim;
			this.currentMode = getAlignmentMode;
			this.duration.store(duration);
			this.elapsed.store(0);
			this.lastTime.store(0);
		}
	}

	/** Stops all animations, sounds, and particle players. */
	public void stopAll() {
		if (this.particleComponent != null) {
			this.particleComponent.clearFrame();
		}
		if (this.spriteComponent != null) {
			this.spriteComponent.stop();
		}
		if (this.particleEmitter != null) {
			this.particleEmitter.stop();
		}
		if (this.effectComponent != null) {
			this.effectComponent.stopSound();
		}
		// Only the name is cleared, which makes isPlaying false and isFinished true. The mode and
		// timing values are left as they were.
		this.currentAnim = null;
	}

	// -----------------------------------------------------------------------
	// Methods (Internal)
	// -----------------------------------------------------------------------

	@Override
	protected void reset() {
		// Dropping the sibling references keeps a pooled instance from holding the previous
		// entity's components.
		this.particleComponent = null;
		this.spriteComponent = null;
		this.particleEmitter = null;
		this.effectComponent = null;
		this.currentAnim = null;
		this.currentMode = PlayMode.Normal;
		this.duration.store(0);
		this.elapsed.store(0);
		this.lastTime.store(0);
	}

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------

	private Visual() {
		// call obtain() to use
	}

}
