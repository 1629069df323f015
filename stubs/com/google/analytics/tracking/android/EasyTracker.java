/*
 * Stand-in for the analytics tracker: no analytics service can be reached here. The one tracker
 * writes each screen start and stop and each hit to the log under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	/**
	 * Only logs; the real tracker queues hits for dispatch.
	 */
	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + params);
	}
}
