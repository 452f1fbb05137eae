// Stand-in for Google Maps API v1 (com.google.android.maps.MapController), which no registry serves:
// no map is rendered. It stores the centre and zoom on its MapView.
package com.google.android.maps;

/**
 * Moves the map of one MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	/**
	 * Sets the zoom level and returns the new level.
	 */
	public int setZoom(int zoomLevel) {
		// Stored unclamped here; the real controller clamps the level.
		mMapView.mZoom = zoomLevel;
		return mMapView.mZoom;
	}
}
