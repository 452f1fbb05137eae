/*
 * Callbacks RelatedListView raises on item click, on long press in history mode, and on touch down
 * and up.
 */
package com.beltavia.leap2.views;

public interface OnRelatedListViewEventListener {

	public void itemSelected(String itemText, int position);
	public void actionDown();
	public void actionUp();
	public void itemLongPressed(int position);
	
}
