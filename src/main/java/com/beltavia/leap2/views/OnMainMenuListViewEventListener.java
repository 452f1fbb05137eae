package com.beltavia.leap2.views;

public interface OnMainMenuListViewEventListener {

	/**
	 * Reports the menu ID, its list position and the URL attached to it.
	 */
	public void itemSelected(int menuId, int position, String Url);
	
}
