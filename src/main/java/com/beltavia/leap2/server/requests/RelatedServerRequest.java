/*
 * Fetches related terms and returns them as a String array taken from response.related. An "error"
 * status instead sets UserProfile flags for an invalid key or a generic server failure.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedServerRequest extends ServerRequest<String[]> {
	JSONArray jsonArray;

	private String RESPONSE = "response";
	private String RELATED = "related";
	private String ERRORS = "errors";
	private String STATUS = "status";

	private Context context;

	/**
	 * @param context
	 *            the application context
	 */
	public RelatedServerRequest(Context context) {
		super(context, UriManager.getRelatedUriTemplate(), false, false, false,false,"",0,0);
		this.context = context;
	}

	@Override
	protected String[] parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());

		// Read before status is checked, so a reply without a "response" object throws
		// JSONException whatever its status.
		JSONObject jsonRespons = jsonObject.getJSONObject(RESPONSE);

		String status = jsonObject.getString(STATUS);

		if (status.equals("error")) {
			String responsError = jsonRespons.getString(ERRORS);

			if (responsError.equals("User Key is not valid")) {
				UserProfile.getInstance(context).setErrors(true);
			}
			if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
				UserProfile.getInstance(context).setWebServiceError(true);
			}

		} else if (status.equals("success")) {
			// The array comes from the nested response object, while status sits at the top level.
			jsonArray = jsonRespons.getJSONArray(RELATED);

		}

		return JsonUtil.optStringArray(jsonArray);

	}

}
