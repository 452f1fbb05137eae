/*
 * Fetches the saved living list from the server and parses the JSON reply into LeapsSavedItem
 * objects. A "success" status yields the list built by JsonUtil with the optional request id. An
 * "error" status marks the UserProfile for an invalid key or a generic server failure and yields
 * null, as does any other status.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;
import com.beltavia.leap2.util.LocalDebug;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingListServerRequest extends ServerRequest<List<LeapsSavedItem>> {
	JSONArray jsonArray;

	LocalDebug Debug = new LocalDebug(false,false,"LCSR");

	private String RESPONSE = "response";
	private String ERRORS = "errors";
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";
	

	/**
	 * @param context
	 *            the application context
	 */
	public LivingListServerRequest(Context context) {
		super(context, UriManager.getLeapsListUriTemplate(), false, false, false,false,"",0,0);
	}


	@Override
	protected List<LeapsSavedItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		// Both debug lines print before status is read, so a reply is logged even when a missing
		// status makes the parse throw afterwards.
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		Debug.print("JSON RESPONSE: " + responseMessage.toString());
		Debug.print("JSON OBJECT  : " + jsonObject.toString());

		JSONObject jsonRespons;

		String status = jsonObject.getString(STATUS);

		long requestId=0;
		
		try
		{
			// A missing or non-numeric request_id leaves requestId at 0 instead of failing the
			// parse.
			requestId = jsonObject.getLong(REQUESTID);
		}
		catch(Exception e)
		{
			// request_id is optional
		}
		


		if (status.equals("error")) {
			jsonRespons = jsonObject.getJSONObject(RESPONSE);

			// A missing "response" object or "errors" key throws JSONException here.
			String responsError = jsonRespons.getString(ERRORS);

			if (responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
				UserProfile.getInstance(context).setWebServiceError(true);
			}

		} else if (status.equals(SUCCESS)) {
			JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
			return JsonUtil.optModelObjectList(jsonResponsArray, LeapsSavedItem.getFactory(), requestId);
		}

		return null;
	}

}
