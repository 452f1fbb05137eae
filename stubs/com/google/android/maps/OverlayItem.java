// Stand-in for Google Maps API v1 (com.google.android.maps.OverlayItem), which no registry serves:
// no map is rendered; the item only keeps its point, texts and marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One point of an ItemizedOverlay.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	/**
	 * Title and snippet are only stored; the library also offers getTitle, getSnippet and
	 * getMarker.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	/**
	 * Sets the marker drawn for this item (null = the overlay's default marker).
	 */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
