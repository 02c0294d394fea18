/*
 * Actor that plays one particle effect on the stage. act advances the effect, can follow another
 * actor and can limit play time; draw places the effect by alignment and offset, with optional
 * scaling. A finished effect is either parked for restartEffect or freed to its pool, in which
 * case the actor removes itself on the next act. Detaching from a parent frees pooled effects, and
 * act does nothing while the load state reports loading.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.async.AsyncLoader.LoadState;
import com.talvovex.jarvis.log.AppLog;

public class ParticleActor extends Actor {

	private float timeRemaining;
	private ParticleEffect storedEffect;
	protected ParticleEffect effect;
	private Actor followActor;
	private float followX, followY;
	private int alignment;
	private float offsetX = 0, offsetY = 0;
	private boolean keepAlive;
	private float referenceSize = 0;

	private final LoadState loadState = new LoadState();
	private final Vector2 tmpPosition = new Vector2();

	private final Matrix4 scaledTransform = new Matrix4();
	private final Matrix4 savedTransform = new Matrix4();

	public ParticleActor(ParticleEffect effect) {
		this(effect, Align.center);
	}

	public ParticleActor(ParticleEffect effect, int alignment) {
		super();
		this.effect = effect;
		this.alignment = alignment;
		setSize(1, 1);
		setTouchable(Touchable.disabled);
		keepAlive = false;
		timeRemaining = -1;
	}

	/**
	 * Only pooled effects are freed and cleared; an effect of any other kind stays referenced.
	 */
	public void freeEffects() {
		if (this.effect != null) {
			if (this.effect instanceof PooledEffect) {
				PooledEffect pe = (PooledEffect) this.effect;
				pe.free();
				this.effect = null;
			}
		}
		if (this.storedEffect != null) {
			if (this.storedEffect instanceof PooledEffect) {
				PooledEffect pe = (PooledEffect) this.storedEffect;
				pe.free();
				this.storedEffect = null;
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (loadState.isLoading())
			return;
		if (effect != null) {
			if (followActor != null) {
				// Maps the followed point to stage space, then into this actor's space and on to
				// its parent's, which is the space setPosition expects.
				followActor.localToStageCoordinates(tmpPosition.set(followX, followY));
				this.stageToLocalCoordinates(tmpPosition);
				this.localToParentCoordinates(tmpPosition);
				this.setPosition(tmpPosition.x, tmpPosition.y);
			}
			// Example with 0.05 s left and 0.016 s frames: three updates bring it to 0.002. The
			// fourth frame goes below zero, is clamped to 0 and skips the update, and from then on
			// the effect stays frozen but is still drawn.
			if (timeRemaining > 0) {
				// Subtract the elapsed time from the remaining time
				// remaining time will go down to zero
				timeRemaining -= delta;
				if (timeRemaining < 0) {
					// Gone past zero
					// set to zero
					// Next update will stop running the effect
					timeRemaining = 0;
				} else {
					// Still remaining time
					// Update
					effect.update(delta);
				}
			}
			// Is timeRemaining zero?
			else if (timeRemaining == 0) {
				// else no update, just stop the effect
			} else {
				// negative timeRemaining
				// unlimited play
				effect.update(delta);
			}

			// With keepAlive the finished effect is parked for restartEffect; otherwise a pooled
			// effect goes back to its pool. Either way effect is cleared, so draw stops.
			if (effect.isComplete()) {
				if (keepAlive) {
					storedEffect = effect;
				} else {
					storedEffect = null;
					if (effect instanceof PooledEffect) {
						PooledEffect pe = (PooledEffect) effect;
						pe.free();
					}
				}
				effect = null;
			}

		} else if (!keepAlive) {
			remove();
		}
	}

	/**
	 * Works whether the effect is running or parked: either way it is reset and made current.
	 * After a completion without keepAlive both fields are null and nothing restarts.
	 */
	public void restartEffect() {
		if (effect != null) {
			storedEffect = effect;
			effect = null;
		}

		if (storedEffect != null) {
			storedEffect.reset();
			effect = storedEffect;
			storedEffect = null;
		}
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void setTimeRemaining(float timeRemaining) {
		this.timeRemaining = timeRemaining;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (effect != null) {
			// Starts from the center: x 100 and width 40 give 120, Align.left moves this to 100
			// and Align.right to 140, before the offset is added.
			float px = getWidth() / 2;
			float py = getHeight() / 2;
			float ox = getX() + px;
			float oy = getY() + py;

			if ((alignment & Align.left) != 0)
				ox += -px;
			else if ((alignment & Align.right) != 0)
				ox += px;

			if ((alignment & Align.bottom) != 0)
				oy += -py;
			else if ((alignment & Align.top) != 0)
				oy += py;

			float posX = ox + offsetX;
			float posY = oy + offsetY;

			// Scale is the smaller side over the reference size, so 40 by 60 with reference 20
			// gives 2. The effect is drawn at the origin under a translated and scaled matrix, and
			// the saved matrix is restored afterwards.
			if (referenceSize > 0) {
				float scale = Math.min(getWidth(), getHeight()) / referenceSize;
				savedTransform.set(batch.getTransformMatrix());
				scaledTransform.set(savedTransform);
				scaledTransform.translate(posX, posY, 0);
				scaledTransform.scale(scale, scale, 1);
				batch.setTransformMatrix(scaledTransform);
				effect.setPosition(0, 0);
				effect.draw(batch);
				batch.setTransformMatrix(savedTransform);
			}
			else {
				effect.setPosition(posX, posY);
				effect.draw(batch);
			}
		}
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setFollow(Actor actor, float px, float py) {
		followActor = actor;
		followX = px;
		followY = py;
	}

	public void setReferenceSize(float size) {
		this.referenceSize = size;
	}
	
	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// Removal from the stage passes a null parent, so detaching releases pooled effects.
		if (parent == null) {
			freeEffects();
		} else if (effect == null) {
			AppLog.debug("have parent but null effect to play");
		}
	}
}
