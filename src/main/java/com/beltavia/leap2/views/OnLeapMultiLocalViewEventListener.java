/*
 * Callbacks for a multi-local view: vertical gestures, config, height toggle, and card selection.
 * It also covers result actions: opening a URL, navigating, calling a phone, adding a contact and
 * reporting a geocode error.
 */
package com.beltavia.leap2.views;

public interface OnLeapMultiLocalViewEventListener {
	
	public void pullDown();
	public void pushUp();
	
	public void openConfig();
	
	public void toggleHeight();
	
	public void openUrl(String url);
	public void navigate(String address);
	public void callPhone(String phone);
	public void addContact(String name, String phone, String address);
	public void geoCodeError(String error);
	
	public void cardSelected(long requestId, int position, int count);
	
}
