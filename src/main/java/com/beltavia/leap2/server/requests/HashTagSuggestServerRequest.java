/*
 * Reads hashtag suggestions from a JSON reply as a String array. On status "error", two exact
 * error messages set flags on the shared UserProfile. On "success", the response.hashtags array is
 * stored in the jsonArray field, which JsonUtil.optStringArray converts whatever the status was.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashTagSuggestServerRequest extends ServerRequest<String[]> {
	
	private String RESPONSE = "response";
	private String HASHTAGSUGGEST = "hashtags";
	private String ERRORS = "errors";
	
	private String STATUS = "status";
	
	private Context context;

	JSONArray jsonArray;
	
	public HashTagSuggestServerRequest(Context context) {
		super(context, UriManager.getHashTagSuggestUriTemplate(), false, false, false, false, "", 0, 0);
		
		this.context = context;
	}

	@Override
	protected String[] parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		// Fetched before status is read, so a reply without response throws JSONException on every
		// status.
		JSONObject jsonRespons = jsonObject.getJSONObject(RESPONSE);
		
		String status = jsonObject.getString(STATUS);
		if (status.equals("error")) {
			String responsError = jsonRespons.getString(ERRORS);
			if(responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")) {
				UserProfile.getInstance(context).setWebServiceError(true);
			}
		}
		
		else if (status.equals("success")) {
			jsonArray = jsonRespons.getJSONArray(HASHTAGSUGGEST);
		}
		
		// After a non-success reply the field still holds its earlier value, null on a new
		// instance.
		return JsonUtil.optStringArray(jsonArray);
	}
}
