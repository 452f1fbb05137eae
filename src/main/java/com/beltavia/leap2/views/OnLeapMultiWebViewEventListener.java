/*
 * Callbacks for a multi-section web view: vertical gestures, config, height toggle and card
 * selection. Link selection and page start and finish events carry the section index where they
 * happened, and load errors carry their error code.
 */
package com.beltavia.leap2.views;

public interface OnLeapMultiWebViewEventListener {

	public void pullDown();
	public void pushUp();
	
	public void openConfig();
	
	public void toggleHeight();
	
	public void standardUrlSelected(String url, int sectionPos);
	public void overriddenUrlSelected(String type, String url, int sectionPos);
	public void pageStartedLoading(String currentUrl, int sectionPos);
	public void pageFinishedLoading(String currentUrl, int sectionPos);
	public void receivedError(String url, int errorCode);

	public void cardSelected(long requestId, int position, int count);
	
}
