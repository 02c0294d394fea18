package com.talvovex.jarvis.audio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.PooledLinkedList;
import com.talvovex.jarvis.log.AppLog;

/**
 * Plays music and sounds while honouring the enabled flags. Sound plays can be limited per
 * instance count.
 */
public class AudioPlayer implements Disposable {

	private static final long DEFAULT_CLEANUP_INTERVAL = 250L;
	public static final long INVALID_ID = -1;

	private final PooledLinkedList<Sound> playingSounds;
	private long cleanupInterval;
	private long lastCleanupTime = System.currentTimeMillis();

	protected Music music;
	protected boolean musicEnabled;
	protected boolean soundEnabled;

	public AudioPlayer(boolean soundEnabled, boolean musicEnabled) {
		this.soundEnabled = soundEnabled;
		this.musicEnabled = musicEnabled;
		this.playingSounds = new PooledLinkedList<Sound>(10);
		this.cleanupInterval = DEFAULT_CLEANUP_INTERVAL;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}

	public boolean playMusic(Music music) {
		return startMusic(music, false);
	}

	/**
	 * A different track stops the current one. The same track restarts only when force is true.
	 * Returns false for null music or when music is disabled.
	 */
	public boolean startMusic(Music music, boolean force) {
		if (music != null) {
			if (musicEnabled) {
				if (this.music != null && this.music != music) {
					this.music.stop();
				} else if (this.music == music && force == true) {
					this.music.stop();
				}
				this.music = music;
				this.music.setLooping(true);
				// Music that is already playing continues instead of restarting.
				if (!this.music.isPlaying()) {
					this.music.play();
				}
				return true;
			}
		} else {
			AppLog.warning("playing null music");
		}
		return false;
	}

	/**
	 * Begins playing a sound. Returns an ID that is associated with the sound
	 * instance.
	 */
	public long playSound(Sound sound) {
		return playSoundAt(sound, 1.0f, 1.0f, 0.0f);
	}

	/**
	 * Begins playing a sound with volume, pitch and panning. Returns an ID that
	 * is associated with the sound instance.
	 */
	public long playSoundAt(Sound sound, float volume, float pitch, float pan) {
		// A maxInstances of 0 means no limit, and the play is not recorded.
		return playSoundLimited(sound, 0, volume, pitch, pan);
	}

	/**
	 * Plays the sound and limits # of instances. If the limit is reached, the
	 * sound isn't played and -1 is return as id.
	 */
	protected long playSoundLimited(Sound sound, int maxInstances,
			float volume, float pitch, float pan) {
		if (sound != null) {
			if (soundEnabled) {
				// Pitch is kept within 0.5 to 2, e.g. 3 becomes 2.
				float modifyPitch = MathUtils.clamp(pitch, 0.5f, 2f);
				if (maxInstances > 0) {
					int instances = 0;
					// make sure that this sound doesn't already have
					// more than maxInstances being played.
					playingSounds.iter();
					Sound s;
					while ((s = playingSounds.next()) != null) {
						if (s == sound)
							instances++;
						if (instances >= maxInstances) {
							break;
						}
					}
					if (instances < maxInstances) {
						// Only limited plays are recorded. The count drops when cleanupSounds
						// clears the list, not when the sound ends.
						playingSounds.add(sound);
						return sound.play(volume, modifyPitch, pan);
					} else {
						return INVALID_ID;
					}
				} else {
					return sound.play(volume, modifyPitch, pan);
				}
			} else {
				return INVALID_ID;
			}
		} else {
			AppLog.warning("playing null sound");
			return INVALID_ID;
		}
	}

	public long playSoundMaxInstances(Sound sound, int maxInstances) {
		return playSoundMaxInstancesAt(sound, maxInstances, 1, 1, 0);
	}

	public long playSoundMaxInstancesAt(Sound sound, int maxInstances,
			float volume, float pitch, float pan) {
		return playSoundLimited(sound, maxInstances, volume, pitch, pan);
	}

	public void resumeMusic() {
		if (music != null) {
			playMusic(music);
		}
	}

	public void setMusicEnabled(boolean enabled) {
		this.musicEnabled = enabled;
		if (enabled) {
			resumeMusic();
		} else {
			pauseMusic();
		}
	}

	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}

	/**
	 * Sets the interval in seconds that must pass before cleanupSounds clears
	 * the list of known playing sounds (default 250 ms). Be careful when setting
	 * high value as this may cause number of instances limiter not functional
	 * properly.
	 */
	public void setCleanupInterval(float value) {
		// Seconds are converted to milliseconds, e.g. 0.25 gives 250. Values under 0.001 truncate
		// to 0, which makes cleanupSounds throw ArithmeticException.
		cleanupInterval = (long) (value * 1000.0f);
	}

	public void stopMusic() {
		if (music != null) {
			music.stop();
			music = null;
		}
	}

	public boolean stopSound(Sound sound, long soundId) {
		// -1 is INVALID_ID, the value returned when a play was refused.
		if (sound != null && soundId != -1) {
			sound.stop(soundId);
			return true;
		}
		return false;
	}

	/**
	 * Clears the list of known playing sounds once the cleanup interval
	 * has passed since the last cleanup.
	 */
	public void cleanupSounds() {
		// Must be called regularly, or the instance limits never reset.
		long currentTime = System.currentTimeMillis();
		// Number of whole intervals elapsed, e.g. 600 ms at 250 ms gives 2.
		long interval = (currentTime - lastCleanupTime) / cleanupInterval;
		if (interval > 0) {
			lastCleanupTime = currentTime;
			playingSounds.iter();
			// interval is not decremented, so every recorded sound is removed.
			while (playingSounds.next() != null && interval > 0) {
				playingSounds.remove();
			}
		}
	}

	@Override
	public void dispose() {

	}

	/**
	 * Stops every sound that a limited play recorded, all of its instances, and clears the record.
	 */
	public void stopSounds() {
		playingSounds.iter();
		Sound s;
		while ((s = playingSounds.next()) != null) {
			s.stop();
			playingSounds.remove();
		}
	}
}
