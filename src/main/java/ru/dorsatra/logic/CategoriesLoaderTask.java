/*
 * Builds the category list in the background and hands it to the UI. The list starts with a
 * favourites entry made from database counts, then adds one Category for each well-formed line of
 * the categories asset. Each of those gets its solved count from the database and its exercise
 * count from its own exercises file. onPostExecute refills the adapter if it still exists, caches
 * the list in StaticData.categories and unlocks categories from the purchase inventory unless
 * PurchaseHelper reports a loading error.
 */
package ru.dorsatra.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoriesLoaderTask extends AsyncTask<Void, Void, List<Category>> {
	
	/**
	 * Held weakly so a finished activity's adapter can be collected; onPostExecute skips the
	 * refill when it is gone.
	 */
	private final WeakReference<CategoriesAdapter> adapterReference;
	private final AssetManager assets;
	private final Resources res;
	private final Context context;
	
	public CategoriesLoaderTask(CategoriesAdapter mAdapter, AssetManager assets, Resources res, Context context) {
		this.adapterReference = new WeakReference<CategoriesAdapter>(mAdapter);
		this.assets =  assets;
		this.res = res;
		this.context = context;
	}
	
	@Override
	protected List<Category> doInBackground(Void... v) {
		List<Category> categories = new ArrayList<Category>();
		// The database is opened and closed around each group of queries.
		StaticData.dataSource.open();
		int countOfFavorited = StaticData.dataSource.getFavorited();
		int countOfSolvedFavorited = StaticData.dataSource.getSolvedFavorited();
		// Favourites entry with directory " " and available -1, so getAvailable reports every
		// favorited exercise. It is always at index 0.
		categories.add(new Category(res.getString(R.string.favorited_title), res.getString(R.string.favorited_description),
				" ", countOfSolvedFavorited, countOfFavorited, -1));
		StaticData.dataSource.close();
		
		BufferedReader mReader = null;
		try {
			String exerciseFile = Constants.DATA_DIR + Constants.CATEGORIES_FILE;
			mReader = new BufferedReader(new InputStreamReader( assets.open(exerciseFile) ));
			String mLine;
		    while ((mLine = mReader.readLine()) != null) {
		    	// Expects name|description|directory|limit. split takes a regex, so the pipe is
		    	// escaped, and lines with any other field count are skipped.
		    	String[] parts = mLine.split("\\|");
		    	if (parts.length == 4) {
		    		String dir = parts[2];
		    		StaticData.dataSource.open();
		    		int countOfSolved = StaticData.dataSource.getSolved(dir);
		    		StaticData.dataSource.close();
		    		int countOfExercises = countExercises(parts[2]);
		    		// A limit that isn't a number leaves 0, so getAvailable returns 0 and the
		    		// category shows no open exercises until it is unlocked.
		    		int limit = 0;
		    		try {
		    			limit = Integer.parseInt(parts[3]);
		    		} catch (NumberFormatException e) { }
		    		categories.add(new Category(parts[0], parts[1], dir, countOfSolved, countOfExercises, limit));
		    	}
		    }
		} catch (IOException e) {
		} finally {
		    if (mReader != null) {
		         try {
		             mReader.close();
		         } catch (IOException e) {
		         }
		    }
		}
		// If reading fails, the categories collected so far are returned, always including the
		// favourites entry.
		return categories;
	}

	private int countExercises(String dirCategory) {
		int countOfExercises = 0;
		BufferedReader mReader = null;
		try {
			String exerciseFile = Constants.DATA_DIR + dirCategory + Constants.EXERCISES_FILE;
			mReader = new BufferedReader(new InputStreamReader( assets.open(exerciseFile) ));
			String mLine;
			
		    // Only non-empty lines count as exercises; a missing or unreadable file gives 0.
		    while ((mLine = mReader.readLine()) != null)
		    	if (!mLine.equals(""))
		    		countOfExercises++;
		} catch (IOException e) {
		} finally {
		    if (mReader != null) {
		         try {
		             mReader.close();
		         } catch (IOException e) {
		         }
		    }
		}
		return countOfExercises;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(List<Category> categories) {
		if (adapterReference != null) {
			final CategoriesAdapter adapter = adapterReference.get();
			if (adapter != null) {
				adapter.clear();
				if (Build.VERSION.SDK_INT >= 11)
			    	adapter.addAll(categories);
			    else {
			    	int size = categories.size();
			    	for (int i = 0; i < size; i++)
			    		adapter.add(categories.get(i));
			    }
			}
			// Cached even when the adapter is gone, so CategoriesActivity can skip this task on
			// later visits.
			StaticData.categories = categories;
			PurchaseHelper mHelper = PurchaseHelper.getInstance(context);
			// Same directory-to-item mapping as CategoriesActivity, where "cat.all" or the
			// matching item unlocks a category.
			if (!mHelper.isLoadingError)
				for (Category cat : StaticData.categories) {
					String item;
					if (cat.directory.equals("best"))		item = "cat.best";
					else if (cat.directory.equals("funny"))	item = "cat.funny";
					else if (cat.directory.equals("graphic"))item = "cat.graphic";
					else if (cat.directory.equals("math"))	item = "cat.math";
					else if (cat.directory.equals("savvy"))	item = "cat.savvy";
					else									item = "cat.trick";
					if (mHelper.inventory.hasPurchase("cat.all") || mHelper.inventory.hasPurchase(item))
						cat.setUnlocked();
				}
		}
		super.onPostExecute(categories);
	}
	
}
