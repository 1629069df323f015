/*
 * Stand-in for the ad view: no ad network can be reached here. It keeps the last request it was
 * asked to load, shows no ad content and takes no room on the screen.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always 0 by 0, unlike the real AdView, which takes room.
		setMeasuredDimension(0, 0);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getLoadedRequest() {
		return request;
	}
}
