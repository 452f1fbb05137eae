/*
 * Turns a JSON reply into a list of AutocompleteArrayItem objects, each tagged with the reply's
 * request_id. The top-level status picks the path. On "error", the nested response.errors text is
 * matched against two known messages to set flags on the shared UserProfile. On "success", the
 * item objects are converted through JsonUtil. Every other outcome returns null.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteArrayServerRequest extends ServerRequest<List<AutocompleteArrayItem>> {
	
	private String RESPONSE = "response";
	private String ERRORS = "errors";
	
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";

	JSONArray jsonArray;
	
	public AutocompleteArrayServerRequest(Context context) {
		super(context, UriManager.getAutocompleteArrayUriTemplate(), false, false, false, false, "", 0, 0);
	}

	@Override
	protected List<AutocompleteArrayItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		// Stays 0 when request_id is missing or not a number; the empty catch lets parsing go on
		// without it.
		long requestId = 0;
		try {
			requestId = jsonObject.getLong(REQUESTID);
		} catch (Exception e) {
		}
		
		String status = jsonObject.getString(STATUS);
		if (status.equals("error")) {
			JSONObject response = jsonObject.getJSONObject(RESPONSE);
			String responsError = response.getString(ERRORS);
			// Matches must be exact, including the double space in the second message; any other
			// error text sets no flag.
			if(responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")) {
				UserProfile.getInstance(context).setWebServiceError(true);
			}
		}
		
		else if (status.equals(SUCCESS)) {
			JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
			
			return JsonUtil.optModelObjectList(jsonResponsArray, AutocompleteArrayItem.getFactory(), requestId);
		}
		return null;
	}
}
