/*
 * Advances the per-frame presentation state of each entity with a Visual: frame animations, spine
 * animations, particle effects, delayed sounds and Visual playback, in that order. Visual playback
 * also drives the entity's CommandSequence, which moves pending commands into its CommandQueue
 * based on animation progress. inserted sets up the particle arrays straight away, and removed
 * stops any playing sound.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Mapper;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.utils.ParticleFlipper;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.AnimationComponent.MoveKeyframe;
import com.talvovex.slark.components.CommandQueue;
import com.talvovex.slark.components.CommandSequence;
import com.talvovex.slark.components.ParticleSystem;
import com.talvovex.slark.components.ParticleSystem.Particle;
import com.talvovex.slark.components.ParticleSystem.ParticleTemplate;
import com.talvovex.slark.components.SoundPlayer;
import com.talvovex.slark.components.SoundPlayer.SoundClip;
import com.talvovex.slark.components.SpineAnimation;
import com.talvovex.slark.components.Transform;
import com.talvovex.slark.components.Visual;

import java.util.ArrayList;

public class VisualEffectSystem extends EntityProcessingSystem {
	@Mapper
	private ComponentMapper<Transform> positionMapper;
	@Mapper
	private ComponentMapper<Visual> visualPlayMapper;
	@Mapper
	private ComponentMapper<AnimationComponent> animationMapper;
	@Mapper
	private ComponentMapper<SpineAnimation> spriteEffectMapper;
	@Mapper
	private ComponentMapper<ParticleSystem> particleMapper;
	@Mapper
	private ComponentMapper<SoundPlayer> soundMapper;
	@Mapper
	private ComponentMapper<CommandSequence> commandMapper;
	@Mapper
	private ComponentMapper<CommandQueue> holderMapper;

	/**
	 * Temp array used to remove active particles, to avoid allocation/deallocation
	 */
	private final ArrayList<Integer> removedIndices = new ArrayList<Integer>();

	public VisualEffectSystem() {
		super(Aspect.getAspectForAll(Visual.class));
	}

	/**
	 * completeOnly selects complete over update. Without a CommandQueue, the commands are not
	 * dispatched; only a warning is logged.
	 */
	private void dispatchVisualCommand(Entity e, String animationName, float position, boolean completeOnly) {
		CommandSequence c = commandMapper.getSafe(e);
		if (null != c) {
			CommandQueue h = holderMapper.getSafe(e);
			if (null != h) {
				if (!completeOnly) {
					c.update(animationName, position, h);
				} else {
					c.complete(animationName, position, h);
				}
			} else {
				AppLog.warning("Have visual play pending but does not have entity command holder to add pending command to");
			}
		}
	}

	/**
	 * Example: playTime 1 with 4 frames. Elapsed 0.6 gives floor(2.4) = frame 2. Elapsed 1.1 gives
	 * index 4, which is clamped to 3, and in Loop mode elapsed wraps to 0.1. With playTime at zero
	 * or below, the first frame is shown and position goes unused.
	 */
	private void updateAnimation(float dt, Entity a, AnimationComponent animation) {
		MoveKeyframe keyframe = animation.current;

		if (keyframe != null) {
			animation.elapsed += dt;
			animation.lastTime += dt;

			float duration = animation.playTime;
			float position = animation.elapsed / duration;

			if (duration <= 0) {
				animation.frame = keyframe.frames[0];
			} else {
				if (animation.elapsed > duration) {
					if (animation.mode == AnimationComponent.PlayMode.Loop) {
						animation.elapsed = animation.elapsed - duration;
					} else {
						animation.elapsed = duration;
					}
				}

				// This value may larger than 1 because we compute "time"
				// before timer is adjusted
				int i;
				i = (int) Math.floor(position * keyframe.frames.length);
				i = Math.min(i, keyframe.frames.length - 1);

				animation.frame = keyframe.frames[i];
			}
		}
	}

	/**
	 * activePooledEffects and activeParticles are parallel arrays aligned by index. The first call
	 * only allocates them. Later calls update the effects, then adopt currentPooledEffect. After
	 * that, the template effect is added once.
	 */
	private void updateParticles(float dt, Entity e, ParticleSystem particles) {
		Transform position = positionMapper.get(e);

		Array<PooledEffect> pooledEffects = particles.activePooledEffects;
		Array<Particle> actualParticles = particles.activeParticles;
		if (pooledEffects != null) {
			removedIndices.clear();
			for (int i = 0, size = pooledEffects.size; i < size; i++) {
				// Update this pooled effect
				PooledEffect pooled = pooledEffects.get(i);
				Particle actual = actualParticles.get(i);

				// Flip is reapplied only for particles that are finished and looping; other
				// particles keep the flip they were given when added.
				if (actual.finished && actual.looping) {
					ParticleFlipper.setFlipped(pooled, position.flipped);
				}
				pooled.setPosition(//
						position.posX.reveal() + position.mirrorX(particles.x + actual.targetX),//
						position.posY.reveal() + particles.y + actual.targetY//
				);
				pooled.update(dt * actual.speed);
				if (pooled.isComplete()) {
					removedIndices.add(i);
					pooled.free();
					actual.free();
				}

				// Allow completion after the set duration
				if (actual.startX > 0) {
					actual.startY += dt;
					if (actual.startY > actual.startX) {
						pooled.allowCompletion();
					}
				}
			}
			// Indices were collected in ascending order; removing them back to front keeps the
			// remaining indices valid in both arrays.
			for (int i = removedIndices.size() - 1; i >= 0; i--) {
				int index = (int) removedIndices.get(i);
				pooledEffects.removeIndex(index);
				actualParticles.removeIndex(index);
			}
		} else {
			pooledEffects = new Array<PooledEffect>(2);
			actualParticles = new Array<Particle>(2);
			particles.activePooledEffects = pooledEffects;
			particles.activeParticles = actualParticles;
		}

		// Update current pooled effect
		{
			PooledEffect currentEffect = particles.currentPooledEffect;
			if (currentEffect != null) {
				pooledEffects.add(currentEffect);
				actualParticles.add(particles.currentParticle);

				// A looping effect follows the entity's facing; any other effect is forced
				// unflipped.
				if (particles.currentParticle.looping) {
					ParticleFlipper.setFlipped(currentEffect, positionMapper.get(e).flipped);
				} else {
					ParticleFlipper.setFlipped(currentEffect, false);
				}

				particles.currentPooledEffect = null;
				particles.currentParticle = null;
			}
		}

		// Add the initial effect from the template once
		if (!particles.looping) {
			ParticleTemplate current = particles.currentEffect;
			if (current != null) {
				PooledEffect pooled = current.effectPool.obtain();
				Particle actual = Particle.obtain(0, current.scale, current.spread, current.priority, 1,
						current.loops, current.attached);
				pooledEffects.add(pooled);
				actualParticles.add(actual);
			}
			particles.looping = true;
		}
	}

	/**
	 * Normal mode dispatches a completion check at elapsed / duration; other modes dispatch an
	 * update at lastTime. The returned flag reports whether an animation was active, and process
	 * does not use it.
	 */
	private boolean updateVisualPlay(float dt, Entity a, Visual visualPlay) {
		if (visualPlay.currentAnim != null) {
			visualPlay.elapsed.store(visualPlay.elapsed.reveal() + dt);
			float position = visualPlay.elapsed.reveal() / visualPlay.duration.reveal();

			if (visualPlay.currentMode == Visual.PlayMode.Normal) {
				dispatchVisualCommand(a, visualPlay.currentAnim, position, true);
			} else {
				float lastPosition = visualPlay.lastTime.reveal();
				dispatchVisualCommand(a, visualPlay.currentAnim, lastPosition, false);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Elapsed delta builds up in sound.pitch; the clip starts once that, divided by sound.volume,
	 * reaches current.pitch. For example, sound.volume 2 and current.pitch 0.5 start it after 1.0
	 * of accumulated delta.
	 */
	private void updateSound(float dt, Entity a, SoundPlayer sound) {
		SoundClip current = sound.current;
		// No sound
		if (current == null) {
			return;
		}

		// Already started
		if (sound.paused) {
			return;
		}

		sound.pitch += dt;
		float pitch = sound.pitch / sound.volume;
		if (pitch >= current.pitch) {
			float volume = 1;
			if (current.volume > 0) {
				volume = current.volume / sound.volume;
			}
			long id = Game.audio.playSoundMaxInstancesAt(current.sound, 1, volume, 1, 0);
			sound.soundId = id;
			sound.sound = current.sound;
			if (sound.mode == SoundPlayer.PlayMode.Loop) {
				current.sound.setLooping(id, true);
				sound.looping = true;
			} else {
				sound.looping = false;
			}
			// Setting paused and clearing current makes each clip play only once; a new clip must
			// be assigned to play again.
			sound.paused = true;
			sound.current = null;
		}

	}

	/**
	 * fadeIn and fadeOut both advance by dt. For a looping animation, the entity's position is
	 * recorded into pendingTime and pendingStart on the first tick only, guarded by the null
	 * check.
	 */
	private void updateSpriteEffect(float dt, Entity e, SpineAnimation spriteEffect) {
		// Update animation state
		if (spriteEffect.currentAnimation != null) {
			spriteEffect.fadeIn.store(spriteEffect.fadeIn.reveal() + dt);
			spriteEffect.fadeOut.store(spriteEffect.fadeOut.reveal() + dt);
			if (spriteEffect.looping && spriteEffect.pendingTime == null) {
				Transform position = positionMapper.get(e);
				spriteEffect.pendingTime = position.posX.reveal();
				spriteEffect.pendingStart = position.posY.reveal();
			}
			spriteEffect.animationState.update(dt);
		}
	}

	@Override
	protected void inserted(Entity e) {
		ParticleSystem particle = particleMapper.getSafe(e);
		if (particle != null) {
			// A zero delta allocates the particle arrays and adds the template effect before the
			// first process call.
			updateParticles(0, e, particle);
		}
	}

	@Override
	protected void process(Entity e) {
		float dt = world.getDelta();

		AnimationComponent animation = animationMapper.getSafe(e);
		SpineAnimation spriteEffect = spriteEffectMapper.getSafe(e);
		ParticleSystem particle = particleMapper.getSafe(e);
		SoundPlayer sound = soundMapper.getSafe(e);
		Visual visualPlay = visualPlayMapper.get(e);

		// Update info
		if (animation != null) {
			updateAnimation(dt, e, animation);
		}

		if (spriteEffect != null) {
			updateSpriteEffect(dt, e, spriteEffect);
		}

		if (particle != null) {
			updateParticles(dt, e, particle);
		}

		if (sound != null) {
			updateSound(dt, e, sound);
		}

		updateVisualPlay(dt, e, visualPlay);
	}

	@Override
	protected void removed(Entity e) {
		SoundPlayer sound = soundMapper.getSafe(e);

		if (sound != null) {
			sound.stopSound();
		}
	}
}
