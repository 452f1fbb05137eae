/*
 * Callbacks for a multi-image view: vertical gestures, config, height toggle, opening a URL and
 * card selection.
 */
package com.beltavia.leap2.views;

public interface OnLeapMultiImageViewEventListener {

	public void pullDown();
	public void pushUp();
	
	public void openConfig();
	
	public void toggleHeight();
	
	public void openUrl(String url);
	
	public void cardSelected(long requestId, int position, int count);
	
}
