/*
 * Callbacks for a horizontal swipe to the right or the left.
 */
package com.beltavia.leap2.util;

	public interface OnCustHorizSwipeableLLViewEventListener {
		void swipeRight();
		void swipeLeft();
	}
