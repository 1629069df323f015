/*
 * Stores per-exercise solved and favourite flags in SQLite, keyed by a category directory string
 * plus the exercise's index in its file. Helper creates the schema, and DataSource runs all reads
 * and writes through the writable database that open() obtains. saveExerciseData writes one
 * exercise's flags, creating its category and exercise rows on first save. The load methods copy
 * stored flags back into Exercise objects, and the count methods return totals for progress
 * figures. open() must come before any query method, since each one uses the database field
 * directly.
 */
package ru.dorsatra.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.dorsatra.logic.Exercise;

public class DataSource {
	/**
	 * Stays null until open() runs, so any query made before open() fails on this field.
	 */
	private SQLiteDatabase database;
	private Helper helper;

	/**
	 * Selection-argument buffers shared by all instances and refilled by each method right before
	 * its rawQuery; every constructor call replaces them.
	 */
	private static String[] singleArgs;
	private static String[] pairArgs;
	
	public static final String GET_FAVORITED =
			"SELECT COUNT(*) FROM " + Helper.TABLE_EXERCISES +
			" WHERE " + Helper.COLUMN_IS_FAVOURITED + " = 1;";
	
	public static final String GET_SOLVED_FAVORITED =
			"SELECT COUNT(*) FROM " + Helper.TABLE_EXERCISES +
			" WHERE " + Helper.COLUMN_IS_FAVOURITED + " = 1 AND " +
			Helper.COLUMN_IS_SOLVED + " = 1;";
	
	/**
	 * Returns one row per favourited exercise with columns directory, index in file and solved
	 * flag, joining each exercise to its category.
	 */
	public static final String GET_FAVORITED_INFO =
			"SELECT c." + Helper.COLUMN_DIRECTORY + ", e." +
			Helper.COLUMN_INDEX_IN_FILE + ", e." +
			Helper.COLUMN_IS_SOLVED +
			" FROM " + Helper.TABLE_EXERCISES + " AS e, " + 
			Helper.TABLE_CATEGORIES + " AS c WHERE c." +
			Helper.COLUMN_ID + " = e." + Helper.COLUMN_CATEGORY +
			" AND e." + Helper.COLUMN_IS_FAVOURITED + " = 1;";
	
	public static final String GET_CATEGORY = 
			"SELECT " + Helper.COLUMN_ID +
			" FROM " + Helper.TABLE_CATEGORIES +
			" WHERE " + Helper.COLUMN_DIRECTORY + " = ?;";
	
	/**
	 * Column order matters to its readers: 0 is the exercise id, 1 the favourite flag, 2 the
	 * solved flag.
	 */
	public static final String GET_EXERCISE = 
			"SELECT e." + Helper.COLUMN_ID + ", " + Helper.COLUMN_IS_FAVOURITED + ", " + Helper.COLUMN_IS_SOLVED +
			" FROM " + Helper.TABLE_EXERCISES + " AS e, " + 
			Helper.TABLE_CATEGORIES + " AS c WHERE c." +
			Helper.COLUMN_ID + " = e." + Helper.COLUMN_CATEGORY +
			" AND c." + Helper.COLUMN_DIRECTORY +
			" = ? AND e." + Helper.COLUMN_INDEX_IN_FILE + " = ?;"; 
	
	/**
	 * Rows come back sorted by index in file, with columns id, index, favourite flag and solved
	 * flag at positions 0 to 3.
	 */
	public static final String GET_EXERCISES = 
			"SELECT e." + Helper.COLUMN_ID + ", " + Helper.COLUMN_INDEX_IN_FILE + ", " + Helper.COLUMN_IS_FAVOURITED + ", " + Helper.COLUMN_IS_SOLVED +
			" FROM " + Helper.TABLE_EXERCISES + " AS e, " + 
			Helper.TABLE_CATEGORIES + " AS c WHERE c." +
			Helper.COLUMN_ID + " = e." + Helper.COLUMN_CATEGORY +
			" AND c." + Helper.COLUMN_DIRECTORY +
			" = ? ORDER BY " + Helper.COLUMN_INDEX_IN_FILE;
	
	/**
	 * Because of GROUP BY, a directory with no solved exercises yields no row at all rather than a
	 * count of 0.
	 */
	public static final String GET_SOLVED = 
			"SELECT COUNT(*) FROM " +
			Helper.TABLE_EXERCISES + " AS e, " +
			Helper.TABLE_CATEGORIES + " AS c WHERE c." +
			Helper.COLUMN_ID + " = e." + Helper.COLUMN_CATEGORY +
			" AND c." + Helper.COLUMN_DIRECTORY + " = ? AND e." +
			Helper.COLUMN_IS_SOLVED + " = 1 GROUP BY c." + Helper.COLUMN_ID + ";";
	
	private static final String UPDATE_WHERE =
			Helper.COLUMN_ID + " = ?";
	
    public DataSource(Context context) {
        helper = new Helper(context);
        singleArgs = new String[1];
        pairArgs = new String[2];
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getFavoritedInfo () {
    	return database.rawQuery(GET_FAVORITED_INFO,null);
    }

    /**
     * Acts as an upsert: it inserts when no row exists for this directory and index, and otherwise
     * updates the stored flags only if they differ.
     */
    public void saveExerciseData(String dir, Exercise exercise) {
    	pairArgs[0] = dir;
    	pairArgs[1] = Integer.toString(exercise.indexInFile);
    	Cursor data = database.rawQuery(GET_EXERCISE,pairArgs);
    	if (!data.moveToFirst()) {
    		// No row yet: find or create the category, then insert the exercise
    		data.close();
    		singleArgs[0] = dir;
    		// Categories have no uniqueness constraint, so this lookup is what stops a second row
    		// being created for the same directory.
    		data = database.rawQuery(GET_CATEGORY,singleArgs);
    		int cid;
    		if (!data.moveToFirst()) {
	    		ContentValues values = new ContentValues();
	    		values.put(Helper.COLUMN_DIRECTORY, dir);
	        	// The row id returned by insert becomes the exercise's category key.
	        	cid = (int)database.insert(Helper.TABLE_CATEGORIES, null, values);
    		} else {
    			cid = data.getInt(0);
    		}
    		
    		ContentValues values = new ContentValues();
    		values.put(Helper.COLUMN_CATEGORY, cid);
    		values.put(Helper.COLUMN_INDEX_IN_FILE, exercise.indexInFile);
    		values.put(Helper.COLUMN_IS_SOLVED, exercise.isSolved);
    		values.put(Helper.COLUMN_IS_FAVOURITED, exercise.isFavorited);
        	database.insert(Helper.TABLE_EXERCISES, null, values);
		} else {
			// Stored flags are read back as nonzero integers; for example, a stored favourite of 1
			// and solved of 0 with an unchanged exercise causes no write.
			boolean ufav = data.getInt(1)!=0;
			boolean usol = data.getInt(2)!=0;
			
			if (exercise.isFavorited != ufav || exercise.isSolved != usol) {
				
	    		ContentValues values = new ContentValues();
	    		values.put(Helper.COLUMN_IS_FAVOURITED, exercise.isFavorited);
	    		values.put(Helper.COLUMN_IS_SOLVED, exercise.isSolved);
	        	// The update targets the exercise's primary key, taken from column 0 of the
	        	// lookup.
	        	singleArgs[0] = Integer.toString(data.getInt(0));
	    		database.update(Helper.TABLE_EXERCISES, values, UPDATE_WHERE, singleArgs);
			}
		}
    	data.close();
    }
    
    public int getFavorited() {
		Cursor cursor = database.rawQuery(GET_FAVORITED,null);
		try {
			if (cursor.moveToFirst())
				return cursor.getInt(0);
			return 0;
		} finally {
			cursor.close();
		}
    }
    
    public int getSolvedFavorited() {
		Cursor cursor = database.rawQuery(GET_SOLVED_FAVORITED,null);
		try {
			if (cursor.moveToFirst())
				return cursor.getInt(0);
			return 0;
		} finally {
			cursor.close();
		}
    }

    public void loadExerciseData(String dir, Exercise exercise) {
    	pairArgs[0] = dir;
    	pairArgs[1] = Integer.toString(exercise.indexInFile);
		Cursor cursor = database.rawQuery(GET_EXERCISE,pairArgs);
		if (cursor.moveToFirst()) {
			exercise.isFavorited = cursor.getInt(1)!=0;
			exercise.isSolved = cursor.getInt(2)!=0;
		} else {
			exercise.isFavorited = false;
			exercise.isSolved = false;
		}
		cursor.close();
    }

    /**
     * Each row is matched to a list entry by a linear search on indexInFile. Entries without a
     * stored row keep their current flags, and rows that match no entry are ignored.
     */
    public void loadExercisesData(String dir, List<Exercise> exercise) {
    	singleArgs[0] = dir;
		Cursor cursor = database.rawQuery(GET_EXERCISES,singleArgs);
		if (cursor.moveToFirst()) do {
			int i = cursor.getInt(1);
			int len = exercise.size();
			for (int j = 0; j < len; j++) {
				if (exercise.get(j).indexInFile == i) {
					exercise.get(j).isFavorited = cursor.getInt(2)!=0;
					exercise.get(j).isSolved = cursor.getInt(3)!=0;
					break;
				}					
			}
		} while (cursor.moveToNext());
		cursor.close();
	}
    
    /**
     * For example, three solved exercises under directory "a" give a single row of 3, while none
     * solved gives no row, so the method returns 0.
     */
    public int getSolved(String dir) {
    	singleArgs[0] = dir;
		Cursor cursor = database.rawQuery(GET_SOLVED,singleArgs);
		try {
			if (cursor.moveToFirst())
				return cursor.getInt(0);
			return 0;
		} finally {
			cursor.close();
		}
    }

}
