/*
 * Runs a search and parses the JSON reply into SearchItem objects. On "success" JsonUtil builds
 * the list with the optional request id. On "error" the error text sets UserProfile flags for an
 * invalid key or a generic server failure and null is returned, as it is for any other status.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGetIconsServerRequest  extends ServerRequest<List<SearchItem>> {
	JSONArray jsonArray;

	private String RESPONSE = "response";
	private String ERRORS = "errors";
	private String STATUS = "status";
	private String SUCCESS = "success";
	private String REQUESTID = "request_id";

	/**
	 * @param context
	 *            the application context
	 */
	public SearchGetIconsServerRequest(Context context) {
		// Uses the search URI template; the remaining arguments match the list and results
		// requests.
		super(context, UriManager.getSearchUriTemplate(), false, false, false,false,"",0,0);
	}

	@Override
	protected List<SearchItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());

		JSONObject jsonRespons;

		String status = jsonObject.getString(STATUS);

		long requestId=0;
		
		try
		{
			// Left at 0 when request_id is missing or not a number, because every exception is
			// caught.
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
					// context here is the inherited field; this class declares none of its own.
					UserProfile.getInstance(context).setErrors(true);
				}
				if(responsError.equals("An unknown error has occurred.  Admin staff has been notified.")){
					UserProfile.getInstance(context).setWebServiceError(true);
				}

			} else if (status.equals(SUCCESS)) {
				JSONArray jsonResponsArray = JsonUtil.getJsonObjects(jsonObject);
				return JsonUtil.optModelObjectList(jsonResponsArray, SearchItem.getFactory(), requestId);
			}

			return null;

	}

}
