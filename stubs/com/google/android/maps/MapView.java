// Stand-in for Google Maps API v1 (com.google.android.maps.MapView), which no registry serves:
// no map is rendered. It only keeps its overlays, its centre and its zoom level.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map view. Holds what the app gives it: the overlay list, the centre and zoom set through its
 * MapController, and the built-in zoom controls flag.
 */
public class MapView extends ViewGroup {
	// The app adds overlays from a background task, so the list is synchronized.
	private final List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController mController = new MapController(this);
	private boolean mBuiltInZoomControls = false;
	GeoPoint mCenter;
	int mZoom;

	/**
	 * Constructors.
	 */
	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * The overlays drawn on the map, in order; the caller may change the list.
	 */
	public final List<Overlay> getOverlays() {
		return mOverlays;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing to lay out: the stand-in has no child views.
	}
}
