// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.GoogleAnalytics), which
// no registry serves: nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Entry point that hands out Trackers.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	/**
	 * The one shared instance.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * A Tracker for the given property id ("UA-...").
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
