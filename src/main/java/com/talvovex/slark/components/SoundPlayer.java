/*
 * Pooled component that keeps named sound clips for an entity and tracks which clip should play,
 * in which mode, and the handle of the sound currently playing. addClip creates a pooled SoundClip
 * and records it both in the name map and in activeClips, which is the list reset walks to free
 * every clip. play selects a clip by name, and stopSound stops the tracked sound through
 * Game.audio and clears its handle.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.pool.ObjectPool;
import com.talvovex.jarvis.pool.PoolFactory;
import com.talvovex.jarvis.pool.PoolObject;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.PoolManager;

import java.util.HashMap;

public class SoundPlayer extends PooledComponent {

	private static ObjectPool<SoundPlayer> pool = PoolManager
			.register(new ObjectPool<SoundPlayer>(2, new PoolFactory<SoundPlayer>() {
				@Override
				public SoundPlayer create() {
					return new SoundPlayer();
				}
			}));

	/**
	 * The collections are created once per instance and reused afterwards. Playback state is reset
	 * to paused, with no current clip, no sound and a soundId of -1.
	 */
	public static SoundPlayer obtain() {
		SoundPlayer it = pool.obtain();

		if (it.clips == null) {
			it.clips = new HashMap<String, SoundClip>();
		}
		it.current = null;
		it.mode = null;
		it.paused = true;
		it.sound = null;
		it.soundId = -1;

		if (it.activeClips == null) {
			it.activeClips = new Array<SoundClip>(false, 2);
		}

		return it;
	}

	public enum PlayMode {
		Normal, Loop;
	}

	public static class SoundClip extends PoolObject {
		private static ObjectPool<SoundClip> pool = PoolManager
				.register(new ObjectPool<SoundClip>(2, new PoolFactory<SoundClip>() {
					@Override
					public SoundClip create() {
						return new SoundClip();
					}
				}));

		public static SoundClip create(String _name, Sound _sound, float _volume,
				float _pitch) {
			SoundClip it = pool.obtain();
			// The clip name is interned before it is stored.
			it.name = _name.intern();
			it.sound = _sound;
			it.volume = _volume;
			it.pitch = _pitch;
			return it;
		}

		public String name;
		public Sound sound;
		public float volume;
		public float pitch;

		@Override
		protected void reset() {
			this.sound = null;
		}

		private SoundClip() {
		}
	}

	public HashMap<String, SoundClip> clips;
	public SoundClip current;

	public PlayMode mode;
	public float volume;
	public float pitch;

	public boolean paused;
	public Sound sound;
	public long soundId;
	public boolean looping;

	private Array<SoundClip> activeClips;

	private SoundPlayer() {
	}

	/**
	 * Clips are freed from activeClips rather than from the map, so a clip that was replaced in
	 * the map under the same name is still freed.
	 */
	@Override
	protected void reset() {
		clips.clear();
		for (int i = 0, n = activeClips.size; i < n; i++) {
			SoundClip clip = activeClips.get(i);
			clip.free();
		}
		activeClips.clear();
		this.current = null;
		this.sound = null;
	}

	public void addClip(String _name, Sound _sound, float _volume, float _pitch) {
		SoundClip clip = SoundClip.create(_name, _sound, _volume, _pitch);
		clips.put(_name, clip);
		activeClips.add(clip);
	}

	public boolean hasClip(String _name) {
		return clips.containsKey(_name);
	}

	/**
	 * Asking again, in loop mode, for the clip that is already looping returns at once, so
	 * playback is not restarted. An unknown name throws. When a looping sound is active it is
	 * stopped so the new clip can take over.
	 */
	public void play(String _name, float _volume, PlayMode _mode) {
		if (current != null && current.name.equals(_name)
				&& this.mode == PlayMode.Loop && _mode == PlayMode.Loop) {
			return;
		}
		this.current = clips.get(_name);
		if (this.current == null) {
			throw new RuntimeException(TextFormat.joinToString(
					"Sound does not have play: ", _name));
		}
		this.mode = _mode;
		this.volume = _volume;
		paused = false;

		if (sound != null && looping) {
			stopSound();
		}
	}

	public void stopSound() {
		if (sound != null) {
			Game.audio.stopSound(sound, soundId);
			sound = null;
			soundId = -1;
		}
	}

}
