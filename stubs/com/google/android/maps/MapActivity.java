// Stand-in for Google Maps API v1 (com.google.android.maps.MapActivity), which no registry serves:
// a plain Activity; no map service is bound.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of an activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity shows route information; subclasses must answer.
	 */
	protected abstract boolean isRouteDisplayed();
}
