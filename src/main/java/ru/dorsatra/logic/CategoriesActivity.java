/*
 * Lists the puzzle categories and opens the chosen one. onCreate builds the adapter and shows a
 * progress bar while the list is empty. onResume fills the list once PurchaseHelper has its data,
 * either at once or later through the DataLoadListener callbacks. The list comes from the
 * StaticData.categories cache when it exists; otherwise CategoriesLoaderTask fills the adapter and
 * the cache itself. A tap stores the row index in StaticData and starts ExercisesActivity with the
 * category's name and directory.
 */
package ru.dorsatra.logic;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CategoriesActivity extends ActivityTemplate implements AdapterView.OnItemClickListener,
		PurchaseHelper.DataLoadListener {
    
	CategoriesAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		PurchaseHelper mHelper = PurchaseHelper.getInstance(this);
		// If purchase data is ready, the list loads now with its error flag; otherwise
		// onDataLoaded or onDataLoadError will call loadCategories later.
		if (mHelper.isDataLoaded)
			loadCategories(mHelper.isLoadingError);
		else
			mHelper.setDataLoadListener(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        
        // Attaching progress bar for hiding if categories loaded
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.progress_bar));
		
		Typeface fontRegular = FontsLoader.getTypeface(this, FontsLoader.ROBOTO_REGULAR);
		Typeface fontLight = FontsLoader.getTypeface(this, FontsLoader.ROBOTO_LIGHT);
		// The same vertical margin becomes extra top padding on the first row and extra bottom
		// padding on the last row.
		int padding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
		
		TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
		titleTextView.setTypeface(fontRegular);
		titleTextView.setText(R.string.title_categories);
		
		listView.setOnItemClickListener(this);
		
		// load categories list into the ListView
		adapter = new CategoriesAdapter(this, fontRegular, fontLight, padding, padding);
		listView.setAdapter(adapter);
        
        // Mark the title view as selected
        findViewById(R.id.action_bar_title).setSelected(true);
    }
	
	private void loadCategories(boolean isError) {
		// Cleared first so repeated onResume calls don't append duplicate rows.
		adapter.clear();
		// On the first visit the task reads the assets and the database in the background and does
		// its own unlocking. Later visits reuse the cached list.
		if (StaticData.categories == null) {
			// Categories loader task from assets
			CategoriesLoaderTask mTask = new CategoriesLoaderTask(adapter, getAssets(), getResources(), this);
			mTask.execute();
		} else {
			List<Category> loadedCategories = StaticData.categories;
			// ArrayAdapter.addAll exists only from API 11, so older devices add the items one at a
			// time.
			if (Build.VERSION.SDK_INT >= 11)
		    	adapter.addAll(loadedCategories);
		    else {
		    	int size = loadedCategories.size();
		    	for (int i = 0; i < size; i++)
		    		adapter.add(loadedCategories.get(i));
		    }
			
			// After a purchase-loading error the inventory is not consulted, so categories keep
			// their limits.
			if (!isError) {
				for (Category cat : StaticData.categories) {
					String item = null;
					// Maps a directory to its purchase item id. Any directory not listed,
					// including the favourites entry's " ", falls through to "cat.trick".
					if (cat.directory.equals("best"))		item = "cat.best";
					else if (cat.directory.equals("funny"))	item = "cat.funny";
					else if (cat.directory.equals("graphic"))item = "cat.graphic";
					else if (cat.directory.equals("math"))	item = "cat.math";
					else if (cat.directory.equals("savvy"))	item = "cat.savvy";
					else								item = "cat.trick";
					PurchaseHelper mHelper = PurchaseHelper.getInstance(this);
					// Owning "cat.all" unlocks every category, and setUnlocked makes getAvailable
					// return the full total.
					if (mHelper.inventory.hasPurchase("cat.all") || mHelper.inventory.hasPurchase(item))
						cat.setUnlocked();
				}
			}
		}
		// Called on every load; the flag in ActivityTemplate keeps it to one ad request per
		// instance.
		loadAd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated before super so ActivityTemplate can find the sound item in it.
		getMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		StaticData.playButtonSound();
		// Row 0 is the favourites entry that CategoriesLoaderTask adds first. With nothing
		// favorited, a toast is shown instead of opening an empty list.
		if ((position == 0) && (adapter.getItem(position).getAvailable() == 0))
			Toast.makeText(this, R.string.toast_no_favourites, Toast.LENGTH_SHORT).show();
		else {
			Category category = adapter.getItem(position);
			Intent intent = new Intent(this, ExercisesActivity.class);
			intent.putExtra(Constants.EXTRA_CATEGORY_NAME, category.name);
			intent.putExtra(Constants.EXTRA_CATEGORY_DIR, category.directory);
			StaticData.categoryIndex = position;
			startActivity(intent);
		}
	}
	
	@Override
	public void onDataLoaded() {
		loadCategories(false);
	}
	
	@Override
	public void onDataLoadError() {
		loadCategories(true);
	}
	
}
