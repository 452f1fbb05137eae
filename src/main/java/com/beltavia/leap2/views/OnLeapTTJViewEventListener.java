/*
 * Callbacks for a TTJ view: vertical gestures and opening a TtjItem tile.
 */
package com.beltavia.leap2.views;

import com.beltavia.leap2.model.TtjItem;

public interface OnLeapTTJViewEventListener {

	public void pullDown();
	public void pushUp();
	public void openTile(TtjItem mTileItem);
	
}
