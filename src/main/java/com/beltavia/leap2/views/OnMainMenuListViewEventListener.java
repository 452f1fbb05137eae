package com.beltavia.leap2.views;

public interface OnMainMenuListViewEventListener {

	/**
	 * Reports the item's command, its list position and its text.
	 */
	public void itemSelected(int command, int position, String itemText);
	
}
