/*
 * Shows the exercises in StaticData.exercises as swipeable pages, one ViewFragment per exercise,
 * starting at the index passed in the intent, with one extra LimitFragment page at the end when
 * the current category is limited. Buttons in each page's layout call share, toggleAnswer,
 * toggleFavourite and openShop. The two toggles change the shared Exercise object, store it
 * through StaticData.dataSource with open, save and close in that order, adjust Category counters
 * and set StaticData.needSort. Pages are found by a tag equal to their pager position, which
 * ViewFragment sets on its root view. The scroll position of the current page is saved as a
 * fraction of its content size.
 */
package ru.dorsatra.logic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ViewActivity extends ActivityTemplate implements View.OnClickListener, PurchaseHelper.DataLoadListener {
	
	/**
	 * Key for a two-element float array holding the horizontal and vertical scroll fractions.
	 */
	private static final String EXTRA_SCROLL_POS = "ScrollPos";
	
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	/**
	 * A single space means the pages can belong to different categories, so each exercise's own
	 * directory is used instead of this value.
	 */
	private String categoryDir;
	
	public ViewPager getPager() {
		return pager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		
		Bundle extras = getIntent().getExtras();
		categoryDir = extras.getString(Constants.EXTRA_CATEGORY_DIR);
		int exerciseIndex = extras.getInt(Constants.EXTRA_EXERCISE_INDEX);
		// The same index is used for the list and as the pager position, so pager positions and
		// list indexes match one to one.
		Exercise exercise = StaticData.exercises.get(exerciseIndex);
		Typeface typeface = FontsLoader.getTypeface(this, FontsLoader.ROBOTO_REGULAR);
		
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setTypeface(typeface);
		title.setText(exercise.name);

		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), categoryDir);
		pager.setAdapter(pagerAdapter);
		// Passing false jumps straight to the page without the smooth scroll animation.
		pager.setCurrentItem(exerciseIndex, false);

		
		pager.setOnPageChangeListener(new OnPageChangeListener (this));
		
		// click marquee effect
		findViewById(R.id.action_bar_title).setSelected(true);
		
		loadAd();
		
	}
	
	/**
	 * Only direct ImageView children get this activity as their click listener, so images nested
	 * deeper are not reached. ViewFragment calls this for its text and answer containers after it
	 * has inserted the images.
	 */
	public void addListeners(ViewGroup parent) {
		int len = parent.getChildCount();
		for(int i = 0; i < len; i++) {
			View v = parent.getChildAt(i);
			if(v instanceof ImageView) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public void share(View v) {
		StaticData.playButtonSound();
		EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui_action",
			"button_press",
			"share_button",
			null).build());
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		// For a FragmentStatePagerAdapter, instantiateItem returns the fragment already created
		// for that position, so the text it loaded is reused instead of building a new page.
		ViewFragment fragment = ((ViewFragment) adapter.instantiateItem(pager, pager.getCurrentItem()));
		StringBuilder sb = new StringBuilder();
		
		sb.append(fragment.text).append("\n");
		
		Resources res = getResources();
		// The answer is shared only while it is shown on screen. Otherwise a pointer to where the
		// answer can be found is added before the link.
		if(StaticData.exercises.get(pager.getCurrentItem()).isAnswerVisible) {
			sb.append(res.getString(R.string.answer_title));
			sb.append(fragment.answer).append("\n");
			sb.append(res.getString(R.string.more_at)).append(" ");
		} else {
			sb.append(res.getString(R.string.answer_at)).append(" ");
		}
			
		sb.append(res.getString(R.string.play_link));
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// ViewFragment joins text lines with "<br />", so these become newlines for plain-text
		// sharing. Other markup is left in place.
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString().replaceAll("<br[^>]*>", "\n"));
		intent.setType("text/plain");
		startActivity(intent);
	}
	
	public void toggleAnswer(View v) {
		
		StaticData.playButtonSound();
		
		Exercise exercise = StaticData.exercises.get(pager.getCurrentItem());
		
		exercise.isAnswerVisible = !exercise.isAnswerVisible;
		// This finds the current page's root view by the position tag that ViewFragment sets.
		View parent = pager.findViewWithTag(pager.getCurrentItem());
		
		View answer = parent.findViewById(R.id.answer_container);
		Button toggleAnswer = (Button) v;
		
		if(exercise.isAnswerVisible) {
			answer.setVisibility(View.VISIBLE);
			toggleAnswer.setText(R.string.btn_hide_answer);
			
			//answer is being shown for the first time
			if(!exercise.isSolved) {
				
				// isSolved is never cleared here, so the counters below go up only once for each
				// exercise.
				exercise.isSolved = true;
				if(exercise.isFavorited) {
					// Index 0 is the favourites category, which also counts its solved exercises.
					StaticData.categories.get(0).solved++;
				}
				StaticData.dataSource.open();
				String dir = categoryDir.equals(" ") ? exercise.directory : categoryDir;
				StaticData.dataSource.saveExerciseData(dir, exercise);
				StaticData.dataSource.close();
				// Counted for the exercise's own category, also when it was opened from favourites.
				for (Category category : StaticData.categories)
					if (category.directory.equals(dir))
						category.solved++;
				// Tells other screens to re-sort the categories, since the solved counts have
				// changed.
				StaticData.needSort = true;
				
				//rate dialog
				if(Settings.rateDelay > -1) {
					// This counts down once for each newly solved exercise while it is above -1.
					// For example, 2 becomes 1, then 0, then -1, and after that it stays at -1.
					Settings.rateDelay--;
					Settings.save();
				}
			}
		} else {			
			answer.setVisibility(View.GONE);
			toggleAnswer.setText(R.string.btn_answer);
		}
	}
	
	public void toggleFavourite(View v) {
		
		StaticData.playButtonSound();
		
		Exercise exercise = StaticData.exercises.get(pager.getCurrentItem());
		
		exercise.isFavorited = !exercise.isFavorited;
		
		StaticData.dataSource.open();
		// The same directory rule as in toggleAnswer, so the saved row belongs to the exercise's
		// own category.
		String dir = categoryDir.equals(" ") ? exercise.directory : categoryDir;
		StaticData.dataSource.saveExerciseData(dir, exercise);
		StaticData.dataSource.close();
		
		ImageButton toggleFavorite = (ImageButton) v;
		if(exercise.isFavorited) {
			toggleFavorite.setImageResource(R.drawable.ic_btn_favorited);
		} else {
			toggleFavorite.setImageResource(R.drawable.ic_btn_not_favorited);
		}
		
		// update category data
		
		int multiplier = exercise.isFavorited ? 1 : -1;

		// For example, un-favouriting a solved exercise gives a multiplier of -1, which lowers
		// both the total and the solved count of the favourites category by one.
		Category category = StaticData.categories.get(0); // favorites category
		category.addTotal(multiplier);
		if(exercise.isSolved)
			category.solved += multiplier;
		
		StaticData.needSort = true;
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		// The lookup returns null when the current page's view does not exist, and then nothing is
		// stored.
		View parent = pager.findViewWithTag(pager.getCurrentItem());
		
		if(parent != null) {
			// Fractions survive a change in content size. For example, scrollY 300 with a child
			// height of 1200 is stored as 0.25 and later restored as 0.25 times the new height.
			ScrollView scroll = (ScrollView) parent.findViewById(R.id.scroll_view);
			// store scroll as percentage
			outState.putFloatArray(EXTRA_SCROLL_POS,
					new float[]{
					(float) scroll.getScrollX() / scroll.getChildAt(0).getWidth(),
					(float) scroll.getScrollY() / scroll.getChildAt(0).getHeight()
			});
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    View parent = pager.findViewWithTag(pager.getCurrentItem());
	    
	    if(parent != null) {
	    	final ScrollView scroll = (ScrollView) parent.findViewById(R.id.scroll_view);
	    	final float[] scrollPercentage = savedInstanceState.getFloatArray(EXTRA_SCROLL_POS);
	    	// Posting the restore delays it until the view has been laid out, so the child's width
	    	// and height are measured by the time it runs.
	    	scroll.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			// restore scroll position from percentage
	    			scroll.scrollTo(Math.round(scrollPercentage[0] * scroll.getChildAt(0).getWidth()), Math.round(scrollPercentage[1] * scroll.getChildAt(0).getHeight()));
	    		}
	    	});
	    }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.action_next) {
			int newPos = pager.getCurrentItem() + 1;
			// On the last page this falls through to the superclass, and the item is not consumed.
			if(newPos < pagerAdapter.getCount()) {
				pager.setCurrentItem(newPos);
				StaticData.playButtonSound();
				return true;
			}
		} else if(item.getItemId() == R.id.action_shop) {
			Intent intentShop = new Intent(this, ShopActivity.class);
			startActivity(intentShop);
			// Finishing this activity removes it from the back stack, so leaving the shop does not
			// return to this screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		
		//show image
		StaticData.playButtonSound();
		
		ImageView iv = (ImageView) v;
        Intent imageIntent = new Intent(this, ImageViewActivity.class);
        // The content description holds the image's asset path, which ViewFragment.insertImage
        // puts there.
        imageIntent.putExtra(Constants.EXTRA_IMAGE_PATH, iv.getContentDescription());
        startActivity(imageIntent);

	}
	
	public void openShop(View v) {
		Intent intentShop = new Intent(this, ShopActivity.class);
		startActivity(intentShop);
	}
	
	@Override
	public void onDataLoaded() {
		// Ads are loaded only when the purchase data shows that nothing has been bought.
		PurchaseHelper helper = PurchaseHelper.getInstance(this);
		if(!helper.isAnythingPurchased()) {
			loadAd();
		}
	}
	
	@Override
	public void onDataLoadError() {}
	
	//----------- Custom Adapter
	
	private class CustomPagerAdapter extends FragmentStatePagerAdapter {

		private String categoryDir;
		
		public CustomPagerAdapter (FragmentManager fm, String categoryDir) {
			super(fm);
			this.categoryDir = categoryDir;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// This position exists only when getCount added the extra page. For example, with 10
			// exercises in a limited category the count is 11, and position 10 gets a
			// LimitFragment with index 0.
			if (position == StaticData.exercises.size()) {
				fragment = new LimitFragment();
				Bundle args = new Bundle();
				args.putInt(Constants.EXTRA_EXERCISE_INDEX, 0);
				args.putString(Constants.EXTRA_CATEGORY_DIR, categoryDir);
				fragment.setArguments(args);
			} else { // show exercise data
				fragment = new ViewFragment();
				Bundle args = new Bundle();
				args.putInt(Constants.EXTRA_EXERCISE_INDEX, position);
				args.putString(Constants.EXTRA_CATEGORY_DIR, categoryDir);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Whether the extra page is added depends on the category at StaticData.categoryIndex,
			// not on categoryDir.
			Category category = StaticData.categories.get(StaticData.categoryIndex);
			
			if(category.isLimited()) {
				return StaticData.exercises.size() + 1;
			}
			
			return StaticData.exercises.size();
		}
	}

}
