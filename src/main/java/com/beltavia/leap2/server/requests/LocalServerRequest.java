/*
 * Requests local social image entries and parses the JSON reply into LocalItem objects. On a
 * "success" status JsonUtil builds the list, passing the optional request id. On "error" the
 * reason is matched against two fixed messages to set UserProfile flags, and null is returned. Any
 * other status also gives null.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;
import com.beltavia.leap2.util.LocalDebug;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalServerRequest extends ServerRequest<List<LocalItem>> {
	JSONArray jsonArray;

	LocalDebug Debug = new LocalDebug(false,false,"LSR");

	private String RESPONSE = "response";
	private String ERRORS = "errors";
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";


	/**
	 * @param context
	 *            the application context
	 */
	public LocalServerRequest(Context context) {
		super(context, UriManager.getSocialLocalImageUriTemplate(), false, false, false,false,"",0,0);
	}

	@Override
	protected List<LocalItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		// The reply text is parsed before logging, so malformed JSON throws JSONException before
		// anything is printed.
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		Debug.print("JSON RESPONSE: " + responseMessage.toString());

		JSONObject jsonRespons;


		String status = jsonObject.getString(STATUS);

		long requestId=0;
		
		try
		{
			// An absent or non-numeric request_id keeps the default 0.
			requestId = jsonObject.getLong(REQUESTID);
		}
		catch(Exception e)
		{
			// request_id is optional
		}
	
		if (status.equals("error")) {
			jsonRespons = jsonObject.getJSONObject(RESPONSE);

			String responsError = jsonRespons.getString(ERRORS);

			if (responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			// Must match exactly, including the two spaces after the first sentence.
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
				UserProfile.getInstance(context).setWebServiceError(true);
			}

		} else if (status.equals(SUCCESS)) {
			JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
			return JsonUtil.optModelObjectList(jsonResponsArray, LocalItem.getFactory(), requestId);
		}

		// Reached for an "error" status or any status other than "success".
		return null;

	}

}
