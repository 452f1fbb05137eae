// Stand-in for Google Maps API v1 (com.google.android.maps.MyLocationOverlay), which no registry serves:
// no map is rendered and no location is tracked; it only records whether it is enabled.
package com.google.android.maps;

import android.content.Context;

/**
 * Overlay showing the device's own location on a MapView.
 */
public class MyLocationOverlay extends Overlay {
	private final Context mContext;
	private final MapView mMapView;
	private boolean mMyLocationEnabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
	}

	/**
	 * Turns location updates on; returns whether they are on.
	 */
	public boolean enableMyLocation() {
		// Always true here; the library returns false when no location provider can be enabled.
		mMyLocationEnabled = true;
		return mMyLocationEnabled;
	}

	public void disableMyLocation() {
		mMyLocationEnabled = false;
	}
}
