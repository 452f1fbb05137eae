/*
 * Icon download that decodes the body bytes collected by IconServerRequest into a Bitmap; numb is
 * echoed back to the listener with the result, letting one listener match each icon to its
 * request.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class GrabiconServerRequest extends IconServerRequest<Bitmap> {

	private String RESPONSE = "response";
	
	public GrabiconServerRequest(Context context, String url, int numb) {
		super(context, url, numb);
	}

	@Override
	protected Bitmap parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		return BitmapFactory.decodeByteArray(((ByteArrayOutputStream)responseMessage).toByteArray(), 0, ((ByteArrayOutputStream)responseMessage).toByteArray().length);
	}
}
