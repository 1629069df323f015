/*
 * Static state shared by the activities: sounds, the category list and selection, the database
 * source, the loaded exercises with two list position fields, and the sorting comparator.
 * loadSounds must run before either play method. Both play methods play at full volume, and only
 * while Settings.isSound is on.
 */
package ru.dorsatra.logic;

import android.app.Activity;

import java.util.List;
import java.util.Random;

import ru.dorsatra.logic.db.DataSource;

public class StaticData {
	public static Audio audio;
	public static Sound buttonSound;
	public static Sound[] flipSounds;
	private static Random random;
	
	public static String categoryName = "";
	public static String categoryDir = "";
	public static List<Category> categories;
	public static boolean needSort = false;
	public static int categoryIndex;
	
	public static DataSource dataSource;
	public static List<Exercise> exercises;
	public static int exercisesListIndex;
	public static int exercisesListTop;
	
	public static ExercisesComparator comparator;
	
	public static void loadSounds(Activity a) {
		audio = new Audio(a);
		buttonSound = audio.newSound(a, R.raw.button);
		flipSounds = new Sound[] {
			audio.newSound(a, R.raw.flip_1),
			audio.newSound(a, R.raw.flip_2),
			audio.newSound(a, R.raw.flip_3),
			audio.newSound(a, R.raw.flip_4),
			audio.newSound(a, R.raw.flip_5),
			audio.newSound(a, R.raw.flip_6),
			audio.newSound(a, R.raw.flip_7),
			audio.newSound(a, R.raw.flip_8)};
		random = new Random();
	}
	
	public static void playButtonSound() {
		if (Settings.isSound)
			buttonSound.play(1f);
	}
	
	/**
	 * Picks one of the eight flip sounds at random: nextInt(8) gives 0 to 7, one index per sound.
	 */
	public static void playFlipSound() {
		if (Settings.isSound)
			flipSounds[random.nextInt(flipSounds.length)].play(1f);
	}
}
