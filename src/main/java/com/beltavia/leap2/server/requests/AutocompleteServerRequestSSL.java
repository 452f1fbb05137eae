/*
 * Parses autocomplete replies like the plain request, but on ServerRequestSSL with an
 * HttpsURLConnection. Status "error" sets UserProfile flags for two exact error messages. Status
 * "success" stores response.autocomplete in the jsonArray field, which JsonUtil.optStringArray
 * then converts on every path.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteServerRequestSSL extends ServerRequestSSL<String[]> {
	
	private String RESPONSE = "response";
	private String AUTOCOMPLETE = "autocomplete";
	private String ERRORS = "errors";
	
	private String STATUS = "status";
	
	private Context context;

	JSONArray jsonArray;
	
	public AutocompleteServerRequestSSL(Context context) {
		super(context, UriManager.getAutocompleteUriTemplate(), false, false, false);
		
		this.context = context;
	}

	@Override
	protected String[] parseOutput(Object responseMessage, HttpsURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		// Looked up before the status, so a reply lacking response throws JSONException even for
		// an error status.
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
			jsonArray = jsonRespons.getJSONArray(AUTOCOMPLETE);
		}
		
		// Without a success the field keeps its previous value, null on a new instance.
		return JsonUtil.optStringArray(jsonArray);
	}
}
