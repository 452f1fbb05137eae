/*
 * Callbacks a search bar raises: a search with terms and flags, clear, voice, pull and push
 * gestures, text entry, and opening other screens.
 */
package com.beltavia.leap2.util;

	public interface OnSearchBarEventListener {
		void goSearch(String searchTerms, boolean now, boolean startSearch);
		void clearPressed(boolean now);
		void voicePressed();
		void pullDown();
		void pushUp();
		void startTextEntry(boolean now);
		void afterTextChanged();
		void openSettings();
		void openCreateLiving(String data);
		void openHistory();
		void openLivingList();
	}
