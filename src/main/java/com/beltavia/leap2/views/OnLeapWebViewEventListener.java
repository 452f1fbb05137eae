/*
 * Callbacks for a web view: vertical gestures, standard or overridden link selection, page load
 * start and finish, and load errors with their code.
 */
package com.beltavia.leap2.views;

public interface OnLeapWebViewEventListener {

	public void pullDown();
	public void pushUp();
	
	public void standardUrlSelected(String url);
	public void overriddenUrlSelected(String type, String url);
	public void pageStartedLoading(String currentUrl);
	public void pageFinishedLoading(String currentUrl);
	public void receivedError(String url, int errorCode);

}
