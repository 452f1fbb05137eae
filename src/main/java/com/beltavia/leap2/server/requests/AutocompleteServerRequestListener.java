/*
 * Listener for Autocomplete results that keeps the Activity it was built with, but both callbacks
 * have empty bodies, so completions and errors are received and dropped.
 */
package com.beltavia.leap2.server.requests;

import android.app.Activity;

import com.beltavia.leap2.model.Autocomplete;

public class AutocompleteServerRequestListener implements ServerRequest.ServerRequestListener<Autocomplete> {

	private static final String TAG = AutocompleteServerRequestListener.class.getSimpleName();

	private final Activity activity;

	public AutocompleteServerRequestListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onServerRequestComplete(Autocomplete response) {

	}

	@Override
	public void onServerRequestError(Exception exception) {

	}
}
