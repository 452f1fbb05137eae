/*
 * Listener for HashTagSuggest results that stores an Activity, yet both callbacks are empty, so a
 * finished request or an error leads to no action here.
 */
package com.beltavia.leap2.server.requests;

import android.app.Activity;

import com.beltavia.leap2.model.HashTagSuggest;

public class HashTagSuggestServerRequestListener implements ServerRequest.ServerRequestListener<HashTagSuggest> {

	private static final String TAG = HashTagSuggestServerRequestListener.class.getSimpleName();

	private final Activity activity;

	public HashTagSuggestServerRequestListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onServerRequestComplete(HashTagSuggest response) {

	}

	@Override
	public void onServerRequestError(Exception exception) {

	}
}
