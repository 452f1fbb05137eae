/*
 * Listener for Related results whose completion and error callbacks both do nothing, so a request
 * using it ends with no visible effect; it holds the Activity it was given.
 */
package com.beltavia.leap2.server.requests;

import android.app.Activity;

import com.beltavia.leap2.model.Related;

public class RelatedServerRequestListener implements ServerRequest.ServerRequestListener<Related> {

	private final static String TAG = RelatedServerRequestListener.class.getSimpleName();

	private final Activity activity;

	public RelatedServerRequestListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onServerRequestComplete(Related serverResponse) {
	}

	@Override
	public void onServerRequestError(final Exception exception) {
	}

}
