/*
 * Callbacks for a saved-leaps list: photo selection, vertical gestures and link taps.
 */
package com.beltavia.leap2.views;

public interface OnLeapsSavedListViewEventListener {

	public void itemSelected(String photoUrl);
	public void pullDown();
	public void pushUp();
	public void linkTapped(String link);
	
}
