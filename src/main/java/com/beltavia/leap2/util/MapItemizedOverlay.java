/*
 * Keeps a list of map pins for the ItemizedOverlay base to draw. addOverlay appends a pin to the
 * list and calls populate, and the base then reads the count through size and each pin through
 * createItem by index. The index passed to onTap is therefore the pin's position in the list, and
 * onTap forwards it to the listener set by setOnMapItemizedOverlayEventListener.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map pins for the local results. Items are shown in the order they are added, and a tap on one
 * reports its index to the listener.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backs size and createItem. Only addOverlay changes it and it only appends, so a pin keeps
	 * its index once added.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private OnMapItemizedOverlayEventListener _onMapItemizedOverlayEventListener = null;

	/**
	 * defaultMarker is used for items without a marker of their own. The context is not kept.
	 */
	public MapItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate makes the overlay read the new item through size and createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * The listener must be set before the first tap; it is called without a null check.
	 */
	@Override
	protected boolean onTap(int index) {
		_onMapItemizedOverlayEventListener.itemTapped(index);
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	public void setOnMapItemizedOverlayEventListener(OnMapItemizedOverlayEventListener listener) {
		_onMapItemizedOverlayEventListener = listener;
	}
}
