package com.beltavia.leap2.server.requests;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API to get the location data of any ZIP code in the system. Uses the
 * {@link ServerRequest} class to build and send the HTTP request.
 * 
 * Others: This class overrides the parseOutput method of the superclass and
 * returns the latitude and longitude of the ZIP code as "latitude,longitude".
 * 
 */
public class ZipcodeServerRequest extends ServerRequest<String> {


	Context context;
	
	private String RESPONSE = "response";
	
	
	/**
	 * Requires the ZIPcode as input, when executed later.
	 * 
	 * @param inputContext
	 * @param isRegister
	 */
		public ZipcodeServerRequest(Context inputContext, boolean isRegister) {
		
		super(inputContext, UriManager.getZipCodeUriTemplate(), isRegister, false, false, false, "", 0, 0);
		context = inputContext;
	}

	@Override
	protected String parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		
		// This expects a body like {"response":{"latitude":..,"longitude":..}}. A missing object
		// or key throws JSONException.
		JSONObject jsonObject = getJSONObject(responseMessage.toString());
		JSONObject jsonRespons = jsonObject.getJSONObject(RESPONSE);
		
		
		String latitude = jsonRespons.getString("latitude");
		String longitude = jsonRespons.getString("longitude");
		
		// getString also accepts numeric values, so 40.7 and -74.0 come back as "40.7,-74.0", with
		// no space after the comma.
		return new StringBuilder(latitude).append(",").append(longitude).toString();	
	}

}
