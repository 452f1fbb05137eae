/*
 * Sends a feedback request and returns only the reply's top-level status string, wrapped in a
 * one-element array; unlike the other requests it sets no UserProfile flags.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServerRequest extends ServerRequest<String[]> {
	
	private String STATUS = "status";

	JSONArray jsonArray;
	
	public FeedbackServerRequest(Context context) {
		super(context, UriManager.getFeedbackUriTemplate(), false, false, false, false, "", 0, 0);
		
		this.context = context;
	}

	@Override
	protected String[] parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		
		String status = jsonObject.getString(STATUS);

		// A reply without status throws JSONException instead of returning.
		return new String[] {status};
	}
}
