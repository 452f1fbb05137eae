/*
 * Sends a command for a living item to the server and turns the JSON reply into a list of
 * LeapsSavedItem. parseOutput reads the top-level "status". On "error" it flags the shared
 * UserProfile for an invalid user key or a generic server failure, then returns null. On "success"
 * JsonUtil builds the list, tagging items with the reply's optional request id. Any other status
 * also returns null.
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

public class LivingCmdServerRequest extends ServerRequest<List<LeapsSavedItem>> {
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
	public LivingCmdServerRequest(Context context, String livingQuery, int livingDuration,int livingId) {
		// Uses the "add" URI template; the other constructor differs only in building its URI from
		// a command string.
		super(context, UriManager.getLeapsCmdUriTemplateAdd(), false, false, false,true,livingQuery,livingDuration,livingId);
	}
	
	public LivingCmdServerRequest(Context context, String livingQuery, int livingDuration,String command, int livingId) {
		super(context, UriManager.getLeapsCmdUriTemplateCmd(command), false, false, false,true,livingQuery,livingDuration,livingId);
	}

	@Override
	protected List<LeapsSavedItem> parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		Debug.print("JSON RESPONSE: " + responseMessage.toString());

		JSONObject jsonRespons;


		// getString throws JSONException when "status" is absent, so such a reply fails the
		// request instead of returning null.
		String status = jsonObject.getString(STATUS);

		long requestId=0;
		
		try
		{
			// Stays 0 when the key is absent or not numeric, since every exception is swallowed.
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
