/*
 * Pooled sprite animation state: a texture frame array, named keyframe sequences and the sequence
 * currently playing. Sequences are registered with addKeyframe, started by name with play, and
 * dropped by setFrame or clearFrame. The name map and keyframe list are created once per pooled
 * instance and then only emptied, with reset also freeing every keyframe.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.PoolManager;

import java.util.HashMap;

public class AnimationComponent extends PooledComponent {
	
	public static final int NO_FRAME = -1;
	
	public static enum PlayMode {
		Normal,
		Loop
	}
	
	public static class MoveKeyframe extends PoolObject {
		
		private static ObjectPool<MoveKeyframe> pool = 
				PoolManager.register(new ObjectPool<MoveKeyframe>(2,
						new PoolFactory<MoveKeyframe>() {
					@Override
					public MoveKeyframe create() {
						return new MoveKeyframe();
					}
				}));
		
		/**
		 * The name is interned, so equal names share one String instance. A negative time factor
		 * raises a RuntimeException.
		 */
		public static MoveKeyframe obtain(String name, int[] frames, float timeFactor) {
			MoveKeyframe ret = pool.obtain();
			ret.name = name.intern();
			ret.frames = frames;
			ret.timeFactor = timeFactor;
			if (timeFactor < 0) {
				throw new RuntimeException("Animation play time factor can not be negative");
			}
			return ret;
		}
		
		public String name;
		
		/**
		 Indexes of frames of animation.
		 */
		public int[] frames;
		
		/**
		 Time factor of animation.
		 */
		public float timeFactor;
		
		private MoveKeyframe() {
		}

		@Override
		protected void reset() {
		}
	}
	
	private static ObjectPool<AnimationComponent> pool = 
			PoolManager.register(new ObjectPool<AnimationComponent>(2,
					new PoolFactory<AnimationComponent>() {
				@Override
				public AnimationComponent create() {
					return new AnimationComponent();
				}
			}));
	
	/**
	 * Width and height come from the first frame. With a null or empty array they are 0 and frame
	 * is NO_FRAME. Playback starts idle in Loop mode, with no current sequence.
	 */
	public static AnimationComponent obtain(TextureRegion[] frames) {
		AnimationComponent ret = pool.obtain();
		ret.frames = frames;
		ret.width = (frames != null && frames.length > 0) ? frames[0].getRegionWidth() : 0;
		ret.height = (frames != null && frames.length > 0) ? frames[0].getRegionHeight() : 0;
		ret.frame = (frames != null && frames.length > 0) ? 0 : NO_FRAME;
		if (ret.animations == null) {
			ret.animations = new HashMap<String, MoveKeyframe>();
		}
		ret.current = null;
		ret.mode = PlayMode.Loop;
		ret.playTime = 0;
		ret.elapsed = 0;
		ret.lastTime = 0;
		if (ret.keyframes == null) {
			ret.keyframes = new Array<MoveKeyframe>(false, 4);
		}
		return ret;
	}
	
	public TextureRegion[] frames;
	public float width, height;
	public float offsetX, offsetY;
	
	/**
	 NO_FRAME when there are no frames
	 */
	public int frame;
	
	public HashMap<String, MoveKeyframe> animations;
	public MoveKeyframe current;
	public PlayMode mode;
	public float playTime;
	public float elapsed;
	public float lastTime;
	
	/**
	 * Holds every keyframe ever added, including ones whose map entry a later addKeyframe with the
	 * same name replaced. Because of this, reset frees all of them, not just those still in the
	 * map.
	 */
	private Array<MoveKeyframe> keyframes;
	
	@Override
	protected void reset() {
		frames = null;
		animations.clear();
		// Walks the list by index and frees each keyframe before clearing it, so no pooled
		// keyframe is left referenced here.
		int c = keyframes.size;
		for (int i = 0; i < c; i++) {
			keyframes.get(i).free();
		}
		keyframes.clear();
		current = null;
	}
	
	public void addKeyframe(String name, int[] frames, float timeFactor) {
		MoveKeyframe keyframe = MoveKeyframe.obtain(name, frames, timeFactor);
		animations.put(name, keyframe);
		keyframes.add(keyframe);
	}
	
	public boolean hasAnimation(String name) {
		return animations.containsKey(name);
	}
	
	public void play(String name, float playTime) {
		play(name, playTime, PlayMode.Normal);
	}
	
	/**
	 * If the same sequence is already looping and is asked to loop again, only playTime is
	 * rescaled and elapsed is kept, so the loop runs on without restarting. Any other request
	 * looks the name up, throws if it is unknown, and restarts elapsed and lastTime.
	 */
	public void play(String name, float playTime, PlayMode mode) {
		if (current != null
				&& current.name.equals(name)
				&& this.mode == PlayMode.Loop
				&& mode == PlayMode.Loop) {
			this.playTime = playTime * current.timeFactor;
			return ;
		}
		current = animations.get(name);
		if (current == null) {
			throw new RuntimeException(
					TextFormat.joinToString("Animation does not have play: ", name));
		}
		this.playTime = playTime;
		this.elapsed = 0;
		this.lastTime = 0;
		this.mode = mode;
		// Only Loop mode scales by the time factor. For example, playTime 2 with timeFactor 0.5
		// gives 1 in Loop but stays 2 in Normal.
		if (mode == PlayMode.Loop) {
			this.playTime = playTime * current.timeFactor;
		}
	}
	
	/**
	 * Keeps the current frame index but drops the running sequence, freezing the sprite on its
	 * present frame.
	 */
	public void clearFrame() {
		setFrame(frame);
	}
	
	public void setFrame(int frame) {
		this.current = null;
		this.frame = frame;
	}
	
	private AnimationComponent() {
		
	}
}
