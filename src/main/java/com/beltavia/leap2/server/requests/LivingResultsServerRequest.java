/*
 * Retrieves saved living results and parses the JSON reply into a list of LeapsSavedResult. A
 * "success" status gives the list, built with the optional request id. An "error" status sets
 * UserProfile flags and gives null, and so does any other status.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;
import com.beltavia.leap2.util.LocalDebug;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingResultsServerRequest extends ServerRequest<List<LeapsSavedResult>> {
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
	public LivingResultsServerRequest(Context context) {
		// Only the URI template differs from the list request; the remaining constructor arguments
		// are identical.
		super(context, UriManager.getLeapsResultsUriTemplate(), false, false, false,false,"",0,0);
	}

	@Override
	protected List<LeapsSavedResult> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		Debug.print("JSON RESPONSE: " + responseMessage.toString());

		JSONObject jsonRespons;


		// A missing status throws JSONException, which propagates to the caller.
		String status = jsonObject.getString(STATUS);

		long requestId=0;
		
		try
		{
			requestId = jsonObject.getLong(REQUESTID);
		}
		catch(Exception e)
		{
			// request_id is optional
		}
	
		if (status.equals("error")) {
			jsonRespons = jsonObject.getJSONObject(RESPONSE);

			String responsError = jsonRespons.getString(ERRORS);

			// Comparison is exact: a differently worded or cased message sets no flag, and null is
			// still returned.
			if (responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
				UserProfile.getInstance(context).setWebServiceError(true);
			}

		} else if (status.equals(SUCCESS)) {
			JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
			// requestId is 0 here when the reply had no usable request_id.
			return JsonUtil.optModelObjectList(jsonResponsArray, LeapsSavedResult.getFactory(), requestId);
		}

		return null;

	}

}
