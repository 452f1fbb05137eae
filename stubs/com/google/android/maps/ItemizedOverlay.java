// Stand-in for Google Maps API v1 (com.google.android.maps.ItemizedOverlay), which no registry serves:
// no map is rendered and nothing calls onTap; populate() builds the item list from createItem.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Overlay of a list of items. A subclass supplies the items through size() and createItem(int)
 * and calls populate() whenever they change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Returns item i of the subclass's data; called by populate().
	 */
	protected abstract Item createItem(int i);

	/**
	 * Number of items in the subclass's data.
	 */
	public abstract int size();

	/**
	 * Item at position, as of the last populate().
	 */
	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Marks the focused (highlighted) item; null clears it.
	 */
	public void setFocus(Item item) {
		mFocus = item;
	}

	/**
	 * Rebuilds the item list: createItem(i) for i from 0 to size() - 1.
	 */
	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			mItems.add(createItem(i));
		}
	}

	/**
	 * Called for a tap on item index. Does nothing and returns false unless overridden.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
