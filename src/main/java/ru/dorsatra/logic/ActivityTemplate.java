/*
 * Abstract base for the app's screens. It keeps the action-bar sound toggle's icon and title in
 * step with Settings.isSound, and it opens the shop and info screens from the menu. It can save
 * and restore the position of the ScrollView with id scroll_view as fractions of its content size,
 * requests a banner ad at most once per instance, and reports start and stop to EasyTracker. A
 * subclass must inflate its menu before calling super.onCreateOptionsMenu so the sound item can be
 * found, and it sets isScrollPositionSaved to opt into scroll saving.
 */
package ru.dorsatra.logic;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public abstract class ActivityTemplate extends ActionBarActivity {
	
	/**
	 * When a subclass sets this to true, its layout must contain a ScrollView with id scroll_view
	 * that has a child, because save and restore cast and measure that view without checks.
	 */
	protected boolean isScrollPositionSaved = false;
	/**
	 * Keeps loadAd to one request per activity instance; onCreate resets it for each new instance.
	 */
	private boolean isAdLoaded;
	/**
	 * Bundle key under which the two scroll fractions are stored.
	 */
	private static String ScrollPos = "ScrollPos";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAdLoaded = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forces onCreateOptionsMenu to run again when the screen returns, so the sound item
		// reflects a toggle made on another screen.
		ActivityCompat.invalidateOptionsMenu(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// findItem gives null when the subclass menu has no sound entry, and then nothing is
		// changed.
		MenuItem mi = menu.findItem(R.id.action_sound);
		if (mi != null)
			setSoundIconAndTitle(mi);
		return true;
	}
	
	private static void setSoundIconAndTitle(MenuItem mi) {
		if (Settings.isSound) {
			mi.setIcon(R.drawable.ic_action_volume_on);
			mi.setTitle(R.string.action_sound_1on);
		} else {
			mi.setIcon(R.drawable.ic_action_volume_muted);
			mi.setTitle(R.string.action_sound_muted);
		}
	}
	
	/**
	 * Applies one FontsLoader typeface to each listed view id, skipping ids missing from the
	 * layout and views that are neither TextView nor Button.
	 */
	protected void setTypefaces(int fontId, int... viewsId) {
		Typeface font = FontsLoader.getTypeface(this, fontId);
		for (int id : viewsId) {
			View v = findViewById(id);
			if (v != null)
				if (v instanceof TextView)
					((TextView)v).setTypeface(font);
				else if (v instanceof Button)
					((Button)v).setTypeface(font);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.action_shop:
				intent = new Intent(this, ShopActivity.class);
				startActivity(intent);
				break;
			case R.id.action_sound:
				// The global flag is flipped and persisted before the item is redrawn, so the icon
				// and title show the new state.
				Settings.isSound = !Settings.isSound;
				Settings.save();
				setSoundIconAndTitle(item);
				break;
			case R.id.action_about:
				intent = new Intent(this, InfoActivity.class);
				startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Only the three handled items reach the click sound, because the default case returns
		// before it.
		StaticData.playButtonSound();
		return true;
	}
	
	
	@Override
	protected void onSaveInstanceState(final Bundle outState){
	    super.onSaveInstanceState(outState);
	    if (isScrollPositionSaved) {
			final ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
			// The position is stored as a fraction of the content size. For example, scrollY 600
			// over a child height of 2400 stores 0.25, so after rotation the view returns to the
			// same relative point even if the content height changes.
			outState.putFloatArray(ScrollPos, new float[] { (float)scroll.getScrollX()/ scroll.getChildAt(0).getWidth(),
															(float)scroll.getScrollY()/ scroll.getChildAt(0).getHeight()});
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (isScrollPositionSaved) {
			final float[] scrollPercentage = savedInstanceState.getFloatArray(ScrollPos);
			final ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
			
			// Posted so scrollTo runs after layout, when the child has its new size. For example,
			// 0.25 of a new height of 1600 gives 400.
			scroll.post(new Runnable() { public void run(){
				scroll.scrollTo(	Math.round(scrollPercentage[0] * scroll.getChildAt(0).getWidth()),
									Math.round(scrollPercentage[1] * scroll.getChildAt(0).getHeight()));
			} });
		}
	}
	
	protected void loadAd() {
		PurchaseHelper mHelper = PurchaseHelper.getInstance(this);
		// An ad is requested when purchase data isn't loaded yet or nothing has been bought, and
		// only if this instance hasn't already requested one.
		if ((!mHelper.isDataLoaded || !mHelper.isAnythingPurchased()) && !isAdLoaded) {
			isAdLoaded = true;
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest();
			adRequest.addTestDevice("DD6EC8331112A1EC01C3147546B89F5B");
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity tracking is paired here with the activityStop call in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
