package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects response.user.key. A missing level or key throws JSONException before anything is
 * stored.
 */
public class RegisterServerRequest extends ServerRequest<String>{

	private String RESPONSE = "response";
	private String register = "user";

	Context context;


	public RegisterServerRequest(Context context, boolean isRegister) {
		super(context, UriManager.getRegisterNewUserUriTemplate(), isRegister,false,false,false,"",0,0);
		this.context = context;
	}

	@Override
	protected String parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());

		JSONObject  jsonRespons, jobjregister;
		jsonRespons = jsonObject.getJSONObject(RESPONSE);
		jobjregister = jsonRespons.getJSONObject(register);

		// The key must be a string value or getString fails.
		String key = jobjregister.getString("key");

		// always set the user key
		UserProfile.getInstance(context).setKey(key);

		return key;
	}

}
