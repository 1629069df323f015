/*
 * Defines the SQLite schema of a categories table and an exercises table that points to it, and
 * manages the database file's lifecycle. The framework calls onCreate for a new file and onUpgrade
 * when the stored version differs. On upgrade and on downgrade, both tables are dropped and
 * rebuilt empty, so a version change deletes every saved flag.
 */
package ru.dorsatra.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Helper extends SQLiteOpenHelper {
	  
	  public static final String TABLE_CATEGORIES = "categories";
	  public static final String TABLE_EXERCISES = "exercises";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_DIRECTORY = "dir";
	  public static final String COLUMN_CATEGORY = "category";
	  public static final String COLUMN_INDEX_IN_FILE = "indexInFile";
	  public static final String COLUMN_IS_SOLVED = "isSolved";
	  public static final String COLUMN_IS_FAVOURITED = "isFavourite";
	  
	  private static final String DATABASE_NAME = "logic.db";
	  /**
	   * Changing this number makes the next open run onUpgrade or onDowngrade, and either one
	   * wipes all stored data.
	   */
	  private static final int DATABASE_VERSION = 2;

	  // Database creation sql statements
	  private static final String CREATE_CATEGORIES = 
		    "create table " + TABLE_CATEGORIES + "(" +
		    COLUMN_ID + " integer primary key autoincrement, " +
		    COLUMN_DIRECTORY + " text not null" +
		    ");";
	  
	  /**
	   * Every column is declared not null, so each insert has to supply the category, the index
	   * and both flags.
	   */
	  private static final String CREATE_EXERCISES = 
	    "create table " + TABLE_EXERCISES + "(" +
		COLUMN_ID + " integer primary key autoincrement, " +
		COLUMN_CATEGORY + " integer not null, " +
		COLUMN_INDEX_IN_FILE + " integer not null, " + 
		COLUMN_IS_SOLVED + " integer not null, " + 
		COLUMN_IS_FAVOURITED + " integer not null" + 
		");";

	  public Helper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(CREATE_CATEGORIES);
	    database.execSQL(CREATE_EXERCISES);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(Helper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Drops both tables so that onCreate can rebuild them from scratch; no existing rows are
	    // migrated.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES);
	    onCreate(db);
	  }
	  
	  @Override
	  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Passes 0 for both versions, so the upgrade's warning log shows 0 instead of the real
	    // version numbers.
	    onUpgrade(db, 0, 0);
	  }

}
