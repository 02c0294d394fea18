/*
 * Pooled component wrapping a Spine skeleton and a fresh AnimationState that obtain builds for it,
 * plus name aliases, per-animation speed factors and the names that count as looping. play
 * resolves an alias, looks the animation up in the skeleton data, starts it on track 0 and sets
 * the state's time scale from the animation's duration and the requested value. hasAnimation uses
 * the same lookup. reset drops the skeleton and state and clears both maps, which obtain then
 * refills.
 */
package com.talvovex.slark.components;

import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.PoolManager;
import com.talvovex.slark.ingame.GameConstants;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import java.util.HashMap;

public class SpineAnimation extends PooledComponent {

	private static ObjectPool<SpineAnimation> pool = PoolManager
			.register(new ObjectPool<SpineAnimation>(2, new PoolFactory<SpineAnimation>() {
				@Override
				public SpineAnimation create() {
					return new SpineAnimation();
				}
			}));

	public static SpineAnimation obtain(Skeleton _skeleton, float _initialSpeed,
			float _offsetX, float _offsetY, HashMap<String, String> _nameAliases,
			HashMap<String, Float> _speedMultipliers, String[] _loopingNames,
			float _defaultMix) {
		SpineAnimation it = pool.obtain();
		it.skeleton = _skeleton;
		it.speed.store(_initialSpeed);
		it.offsetX = _offsetX;
		it.offsetY = _offsetY;
		// The maps are created once per instance and refilled with putAll, which relies on reset
		// having cleared them.
		if (it.animationAliases == null) {
			it.animationAliases = new HashMap<String, String>();
		}
		if (_nameAliases != null) {
			it.animationAliases.putAll(_nameAliases);
		}
		if (it.animationSpeeds == null) {
			it.animationSpeeds = new HashMap<String, Float>();
		}
		if (_speedMultipliers != null) {
			it.animationSpeeds.putAll(_speedMultipliers);
		}
		it.loopingNames = _loopingNames;
		it.defaultMix = _defaultMix;

		SkeletonData data = _skeleton.getData();
		it.skeletonData = data;
		AnimationStateData stateData = new AnimationStateData(data);
		stateData.setDefaultMix(GameConstants.debugTimer);
		AnimationState state = new AnimationState(stateData);
		it.animationState = state;

		return it;
	}

	public enum PlayMode {
		Normal, Loop;
	}

	public Skeleton skeleton;
	public SkeletonData skeletonData;
	public AnimationState animationState;

	public HashMap<String, String> animationAliases;
	public HashMap<String, Float> animationSpeeds;
	public String[] loopingNames;
	public float defaultMix;

	/** Idle, die etc. */
	public String currentAnimation;
	public PlayMode mode;
	public boolean looping;
	
	public Float pendingTime;
	public Float pendingStart;
	public Float pendingSpeed;
	public Boolean pendingLoop;
	
	public final SimpleSecureFloat speed = new SimpleSecureFloat(0);
	public final SimpleSecureFloat timeScale = new SimpleSecureFloat(0);
	public final SimpleSecureFloat fadeIn = new SimpleSecureFloat(0);
	public final SimpleSecureFloat fadeOut = new SimpleSecureFloat(0);
	public float offsetX;
	public float offsetY;

	private SpineAnimation() {
	}

	/**
	 * Falls back to the name itself when no alias is stored for it.
	 */
	private String resolveName(String name) {
		String ret = animationAliases.get(name);
		return ret != null ? ret : name;
	}

	/**
	 * Linear scan of the array; a null array means no name counts as looping.
	 */
	private boolean isLoop(String name) {
		if (loopingNames != null) {
			for (int i = 0, n = loopingNames.length; i < n; i++) {
				if (name.equals(loopingNames[i])) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void reset() {
		skeleton = null;
		skeletonData = null;
		animationState = null;
		animationAliases.clear();
		animationSpeeds.clear();
		
		currentAnimation = null;
	}

	public boolean hasAnimation(String name) {
		return skeletonData.findAnimation(resolveName(name)) != null;
	}

	/**
	 * A speed of 0 becomes 1, which also keeps the later division from dividing by zero. The time
	 * scale is the duration divided by the stored value, so a 1.5 second animation with value 0.5
	 * gets time scale 3. In loop mode a speed factor multiplies the stored value, so a factor of 2
	 * halves the time scale. currentAnimation keeps the unresolved name.
	 */
	public void play(String _name, float _speed, PlayMode _mode) {
		Animation animation = skeletonData.findAnimation(resolveName(_name));
		if(_speed == 0f) _speed = 1f;

		if (animation == null) {
			throw new RuntimeException(TextFormat.joinToString(
					"Spine animation does not have animation: ", _name));
		}

		// Same looping animation already playing: only refresh the time scale
		if (currentAnimation != null && currentAnimation.equals(_name)
				&& this.mode == PlayMode.Loop && _mode == PlayMode.Loop) {
			animationState.setTimeScale(animation.getDuration() / timeScale.reveal());
			return;
		}

		currentAnimation = _name;
		timeScale.store(_speed);
		fadeIn.store(0);
		fadeOut.store(0);
		
		this.mode = _mode;
		this.looping = isLoop(_name);
		
		// Pending values from the previous animation are dropped when a new one starts.
		pendingSpeed = null;
		pendingStart = null;
		pendingTime = null;
		pendingLoop = null;
		
		this.animationState.setAnimation(0, animation, this.mode == PlayMode.Loop);
		
		// When GameConstants.debugTimer, which obtain also uses as the default mix, is 0, the
		// skeleton snaps to its setup pose on each new animation.
		if(GameConstants.debugTimer == 0f) {
			this.skeleton.setToSetupPose();
		}
		
		
		if (this.mode == PlayMode.Loop) {
			Float speedFactor = animationSpeeds.get(_name);
			if (speedFactor != null) {
				timeScale.store(timeScale.reveal() * speedFactor);
			} else {
				timeScale.store(timeScale.reveal() * 1);
			}
		}

		animationState.setTimeScale(animation.getDuration() / timeScale.reveal());
	}

	/**
	 * Only forgets the current name, so the next play call with the same looping name starts it
	 * again instead of returning early.
	 */
	public void stop() {
		this.currentAnimation = null;
	}
	
}
