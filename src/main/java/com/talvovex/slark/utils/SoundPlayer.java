package com.talvovex.slark.utils;

import com.badlogic.gdx.audio.Sound;
import com.talvovex.slark.common.Game;

public class SoundPlayer {

	private final Sound sound;
	
	/**
	 * Keeps one Sound so it can be played later through Game.audio.
	 */
	public SoundPlayer(Sound tmpSound) {
		sound = tmpSound;
	}
	
	public void play() {
		Game.audio.playSound(sound);
	}
	

	/**
	 * Plays the sound at the given volume, 1 being full.
	 */
	public void play(float volume) {
		Game.audio.playSoundAt(sound, volume, 1, 0);
	}
	
}
