/*
 * Orders exercises for the list in one of seven modes selected by setMode, and ExercisesActivity
 * keeps one shared instance in StaticData. Every mode breaks ties by indexInFile, the exercise's
 * position in its category file, so equal names or equal flags keep file order. An unknown mode
 * value falls back to plain file order.
 */
package ru.dorsatra.logic;

import java.util.Comparator;

public class ExercisesComparator implements Comparator<Exercise> {

    /**
     * Values 0 to 6 double as positions in the sort submenu and are persisted in
     * Settings.sortingMode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_A_TO_Z = 1;
    public static final int MODE_Z_TO_A = 2;
    public static final int MODE_SOLVED_FIRST = 3;
    public static final int MODE_SOLVED_LAST = 4;
    public static final int MODE_FAVORITED_FIRST = 5;
    public static final int MODE_FAVORITED_LAST = 6;

    private int mode = MODE_DEFAULT;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Exercise e1, Exercise e2) {
        // Always overwritten by the switch; the -1 is never returned.
        int value = -1;
        switch (mode) {
        case MODE_A_TO_Z:
            value = e1.name.compareTo(e2.name);
            if (value == 0) {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        case MODE_Z_TO_A:
            value = e2.name.compareTo(e1.name);
            if (value == 0) {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        case MODE_SOLVED_FIRST:
            // Example: a solved exercise with indexInFile 4 against an unsolved one with index 1
            // gives -1, so the solved one sorts first despite its larger index.
            if (e1.isSolved && !e2.isSolved) {
                value = -1;
            } else if (!e1.isSolved && e2.isSolved) {
                value = 1;
            } else {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        case MODE_SOLVED_LAST:
            if (e1.isSolved && !e2.isSolved) {
                value = 1;
            } else if (!e1.isSolved && e2.isSolved) {
                value = -1;
            } else {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        case MODE_FAVORITED_FIRST:
            if (e1.isFavorited && !e2.isFavorited) {
                value = -1;
            } else if (!e1.isFavorited && e2.isFavorited) {
                value = 1;
            } else {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        case MODE_FAVORITED_LAST:
            if (e1.isFavorited && !e2.isFavorited) {
                value = 1;
            } else if (!e1.isFavorited && e2.isFavorited) {
                value = -1;
            } else {
                value = e1.indexInFile - e2.indexInFile;
            }
            break;
        // Covers MODE_DEFAULT and any unlisted value.
        default:
            //DEFAULT
            value = e1.indexInFile - e2.indexInFile;
        }
        return value;
    }
}
