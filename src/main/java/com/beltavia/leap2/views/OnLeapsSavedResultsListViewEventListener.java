package com.beltavia.leap2.views;

public interface OnLeapsSavedResultsListViewEventListener {

	/**
	 * The selected item is identified by its parent, section and item IDs plus a unique key.
	 */
	public void itemSelected(int parentID, int sectionID, int itemID, long unique);
	
}
