/*
 * Callbacks for autocomplete list item selection, long presses, and touch down and up.
 */
package com.beltavia.leap2.views;

public interface OnAutocompleteListViewEventListener {

	public void itemSelected(String itemText, int position);
	public void actionDown();
	public void actionUp();
	public void itemLongPressed(int position);
	
}
