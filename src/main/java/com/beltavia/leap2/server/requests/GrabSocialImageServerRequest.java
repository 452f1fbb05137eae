/*
 * Decodes the downloaded body into a Bitmap, passing url and numb to its base unchanged;
 * responseMessage must be a ByteArrayOutputStream for the casts to succeed.
 */
package com.beltavia.leap2.server.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class GrabSocialImageServerRequest extends ImageSocialServerRequest<Bitmap> {

	private String RESPONSE = "response";
	
	public GrabSocialImageServerRequest(Context context, String url, int numb) {
		super(context, url, numb);
	}

	@Override
	protected Bitmap parseOutput(Object responseMessage, HttpURLConnection conn) throws JSONException {
		// Yields null rather than an exception when the bytes are no decodable image.
		return BitmapFactory.decodeByteArray(((ByteArrayOutputStream)responseMessage).toByteArray(), 0, ((ByteArrayOutputStream)responseMessage).toByteArray().length);
	}
}
