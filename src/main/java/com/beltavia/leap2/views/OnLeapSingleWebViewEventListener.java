/*
 * Callbacks for a single web view: vertical gestures, config, height toggle, standard or
 * overridden link selection, page start and finish, load errors with their code, and an internal
 * share of a URL with its title.
 */
package com.beltavia.leap2.views;

public interface OnLeapSingleWebViewEventListener {

	public void pullDown();
	public void pushUp();
	
	public void openConfig();
	
	public void toggleHeight();
	
	public void standardUrlSelected(String url);
	public void overriddenUrlSelected(String type, String url);
	public void pageStartedLoading(String currentUrl);
	public void pageFinishedLoading(String currentUrl);
	public void receivedError(String url, int errorCode);
	
	public void internalShareCalled(String url, String title);
	
}
