/*
 * Callback reporting the index of a tapped map overlay item.
 */
package com.beltavia.leap2.util;

	public interface OnMapItemizedOverlayEventListener {
		void itemTapped (int selectedIndex);
	}
