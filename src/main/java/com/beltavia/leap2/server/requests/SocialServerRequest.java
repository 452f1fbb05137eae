/*
 * Parses the server's JSON reply for the social request, built from UriManager's social image
 * template, into a list of SocialItem models. The status field picks the path: success builds the
 * list, while error may set flags on the shared UserProfile and yields null.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;
import com.beltavia.leap2.util.LocalDebug;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialServerRequest extends ServerRequest<List<SocialItem>> {

	JSONArray jsonArray;
	LocalDebug Debug = new LocalDebug(false, false, "SSR");

	private String RESPONSE = "response";
	private String ERRORS = "errors";
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";

	public SocialServerRequest(Context context) {

		super(context, UriManager.getSocialLocalImageUriTemplate(), false, false, false, false, "", 0, 0);

	}

	@Override
	protected List<SocialItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {

		// toString supplies the text; a body that is not a JSON object makes the constructor throw
		// JSONException.
		JSONObject jsonObject = getJSONObject(responseMessage.toString());

		Debug.print("JSON RESPONSE: " + responseMessage.toString());

		String status = jsonObject.getString(STATUS);
		
		// request_id is optional: if it is absent or not a number, the empty catch keeps it at 0.
		long requestId = 0;
		try {
			requestId = jsonObject.getLong(REQUESTID);
		} catch (Exception e) {
		}	

		if (status.equals("error")) {
			// Only the two exact error texts below set a profile flag, and every error reply then
			// falls through to the null return.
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

					return JsonUtil.optModelObjectList(jsonResponsArray,
							SocialItem.getFactory(), requestId);
		}

		// Also reached for any status other than error or success.
		return null;

	}

}
