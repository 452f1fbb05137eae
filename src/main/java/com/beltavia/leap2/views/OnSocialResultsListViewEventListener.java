/*
 * Callbacks for a social results list: photo selection, vertical gestures, and link taps with
 * their item. It also covers setting a living-search alert, following feedback for a request
 * position, and a Twitter authorization failure.
 */
package com.beltavia.leap2.views;

import com.beltavia.leap2.model.SocialItem;

public interface OnSocialResultsListViewEventListener {

	public void itemSelected(String photoUrl);
	public void pullDown();
	public void pushUp();
	public void linkTapped(String link, int position, SocialItem socialItem);
	public void setLivingSearchAlert();
	
	public void feedbackFollow(long requestId, int position);
	
	public void twitterNotAuthorized();
	
}
