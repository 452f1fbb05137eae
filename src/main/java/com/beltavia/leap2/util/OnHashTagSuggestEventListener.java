/*
 * Receives tag toggles, with text and new state, and touches.
 */
package com.beltavia.leap2.util;

	public interface OnHashTagSuggestEventListener {
		void selectedChanged(String htSelected, boolean htToggle);
		void actionDown();
		void actionUp();
	}
