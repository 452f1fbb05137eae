package com.beltavia.leap2.views;

/**
 * Callbacks from a multi-section local view: navigation, phone calls, new contacts and failed
 * geocoding of an address.
 */
public interface OnLeapMultiLocalViewEventListener {
	
	public void pullDown();
	public void pushUp();
	
	public void openConfig();
	
	public void toggleHeight();
	
	public void openUrl(String url);
	public void navigate(String saddr);
	public void callPhone(String phone);
	public void addContact(String phone, String name, String email);
	public void geoCodeError(String address);
	
	public void cardSelected(long id, int sectionPosition, int cardPosition);
	
}
