/*
 * Keeps one SoundPool for every effect; newSound loads a raw resource into it and wraps the pool
 * with the returned id, so every Sound plays through this shared pool.
 */
package ru.dorsatra.logic;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Short sound effects on the music stream, loaded once from res/raw and played on demand.
 */
public class Audio {
	final SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public Audio(Activity activity) {
		// The activity's volume keys control the stream the effects play on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// At most four effects play at once; the last argument is the sample-rate conversion
		// quality.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound newSound(Activity activity, int rawResId) {
		return new Sound(soundPool, soundPool.load(activity, rawResId, 1));
	}
}
