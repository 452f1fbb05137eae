/*
 * Parses the JSON reply to the request built from UriManager's Ttj template into a list of TtjItem
 * models, or returns null. A reply whose status is error can set the profile's error flag or its
 * web-service-error flag.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtjServerRequest extends ServerRequest<List<TtjItem>> {
	
	JSONArray jsonArray;
	
	private String RESPONSE = "response";
	private String ERRORS = "errors";
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";
	
	public TtjServerRequest(Context context) {
		super(context, UriManager.getTtjUriTemplate(), false, false, false, false, "", 0, 0);
	}
	
	
	@Override
	protected List<TtjItem> parseOutput(Object responseMessage,
			HttpURLConnection conn) throws JSONException {

		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		
		// getString throws JSONException when status is missing, so such a reply never reaches
		// either branch.
		String status = jsonObject.getString(STATUS);
		
		long requestId = 0;
		try {
			requestId = jsonObject.getLong(REQUESTID);
		} catch (Exception e) {
		}	
		
		
		if (status.equals("error")) {
			// A missing response object or errors key here throws JSONException instead of
			// returning null.
			JSONObject response = jsonObject.getJSONObject(RESPONSE);
			String responsError = response.getString(ERRORS);
			// flag the user profile when the user key is rejected
			if (responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			if (responsError
					.equals("An unknown error has occurred.  Admin staff has been notified.")) {
				UserProfile.getInstance(context).setWebServiceError(true);
			}
		} else if (status.equals(SUCCESS)) {

				JSONArray jsonResponsArray = JsonUtil
						.getJsonObjects(jsonObject);

				// requestId, which is 0 when the reply omits it, goes to the factory-based builder
				// along with the item array.
				return JsonUtil.optModelObjectList(jsonResponsArray,
						TtjItem.getFactory(), requestId);
			}
		
		return null;
		
	}

}
