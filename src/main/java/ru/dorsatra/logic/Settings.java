/*
 * Static holder for three user settings persisted in a SharedPreferences object, which must be set
 * with setPreferences before load or save. load falls back to defaults when a key is absent: sound
 * on, the default sorting mode and the initial rate delay.
 */
package ru.dorsatra.logic;

import android.content.SharedPreferences;

public class Settings {
	private static final String SOUND_KEY = "sound";
	private static final String SORTING_KEY = "sorting";
	private static final String RATE_DELAY_KEY = "rate delay";
	
	private static SharedPreferences preferences;
	public static boolean isSound;
	public static int sortingMode;
	public static int rateDelay;
	
	public static void setPreferences(SharedPreferences preferences) {
		Settings.preferences = preferences;
	}
	
	public static void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SOUND_KEY, isSound);
		editor.putInt(SORTING_KEY, sortingMode);
		editor.putInt(RATE_DELAY_KEY, rateDelay);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public static void load() {
		isSound = preferences.getBoolean(SOUND_KEY, true);
		sortingMode = preferences.getInt(SORTING_KEY, ExercisesComparator.MODE_DEFAULT);
		// On first run rateDelay starts at Constants.RATE_DELAY; the rate dialog is offered once it is 0.
		rateDelay = preferences.getInt(RATE_DELAY_KEY, Constants.RATE_DELAY);
	}
}
