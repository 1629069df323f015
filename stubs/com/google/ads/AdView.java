/*
 * Stand-in for the ad view: no ad network can be reached here. It keeps the last request it was
 * asked to load and shows no ad content.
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

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getLoadedRequest() {
		return request;
	}
}
