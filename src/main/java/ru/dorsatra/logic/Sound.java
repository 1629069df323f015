/*
 * Plays the loaded id through the shared pool at the same volume on both channels, once, at normal
 * rate.
 */
package ru.dorsatra.logic;

import android.media.SoundPool;

/**
 * One loaded sound effect of an Audio.
 */
public class Sound {
	private final SoundPool soundPool;
	private final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
