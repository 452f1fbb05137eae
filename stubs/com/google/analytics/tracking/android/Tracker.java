// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Tracker), which no
// registry serves: views and events are dropped, nothing is sent.
package com.google.analytics.tracking.android;

/**
 * Sends screen views and events for one property id.
 */
public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setReferrer(String referrer) {
	}

	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
