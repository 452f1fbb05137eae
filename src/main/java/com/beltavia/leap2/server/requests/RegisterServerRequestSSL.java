/*
 * Parses the registration reply over an HttpsURLConnection: returns response.user.key and stores
 * it in UserProfile.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;

import com.beltavia.leap2.model.UserProfile;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterServerRequestSSL extends ServerRequestSSL<String> {

	private String RESPONSE = "response";
	private String USER = "user";

	Context context;


	public RegisterServerRequestSSL(Context context, boolean isRegister) {
		// Passes isRegister with the register URI template; the other flags are false.
		super(context, UriManager.getRegisterNewUserUriTemplate(), isRegister,false,false);
		this.context = context;
	}

	@Override
	protected String parseOutput(Object responseMessage, HttpsURLConnection conn) throws JSONException {
		JSONObject jsonObject = getJSONObject(responseMessage.toString());

		JSONObject  jsonRespons, jsonUser;
		jsonRespons = jsonObject.getJSONObject(RESPONSE);
		jsonUser = jsonRespons.getJSONObject(USER);

		// A missing level or key throws JSONException before the profile is updated.
		String key = jsonUser.getString("key");

		// always set the user key
		UserProfile.getInstance(context).setKey(key);

		return key;
	}

}
