// Stand-in for Google Maps API v1 (com.google.android.maps.Overlay), which no registry serves:
// no map is rendered, so an overlay draws nothing.
package com.google.android.maps;

/**
 * Base class of anything put in MapView.getOverlays().
 */
public abstract class Overlay {

	/**
	 * No draw or onTap to override here, unlike the library's Overlay.
	 */
	public Overlay() {
	}
}
