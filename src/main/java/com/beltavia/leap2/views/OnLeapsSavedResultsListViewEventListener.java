package com.beltavia.leap2.views;

public interface OnLeapsSavedResultsListViewEventListener {

	/**
	 * The selected result is identified by the saved leap's index and id and the result's position
	 * and id.
	 */
	public void itemSelected(int savedLeapIndex, int resultPosition, int savedLeapId, long resultId);
	
}
