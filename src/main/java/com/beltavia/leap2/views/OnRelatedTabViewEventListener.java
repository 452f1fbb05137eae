/*
 * Callbacks for vertical gestures and for opening a related item by its text.
 */
package com.beltavia.leap2.views;

public interface OnRelatedTabViewEventListener {

	public void pullDown();
	public void pushUp();
	public void openItem(String itemText);
	
}
