/*
 * Callbacks for a selection change with a title flag, plus pull and push.
 */
package com.beltavia.leap2.util;

	public interface OnShortHorizBarEventListener {
		void selectedChanged(String selectedState, boolean titleChanged);
		void pullDown();
		void pushUp();
	}
