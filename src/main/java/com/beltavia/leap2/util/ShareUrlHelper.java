/*
 * Builds plain-text share intents: sendShare wraps a body in an ACTION_SEND chooser with a fixed
 * subject, and the public helpers either append a fixed download line to the body or send it
 * unchanged.
 */
package com.beltavia.leap2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;

public class ShareUrlHelper {
	public static final String SHARE_VIA_EMAIL_TEMPLATE_FILENAME = "share_via_email_template.txt";
	private static final String USERURL = "{userurl}";
	
	public static void sendShare(Activity activity, String shareBody, String emailsubject) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I found this with Leap2!");
        // createChooser makes the system show an app picker each time instead of using a
        // remembered default.
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Item"));
	}

	/**
	 * Loads a template asset and fills in its parameters.
	 */
	protected static String getFilledShareBody(Context context, String templateFileName, Map<String, String> templateParameters) throws IOException {
		// Obtain and fill email template
		String emailBodyTemplate = Utils.getAssetAsString(context, templateFileName);
		return Utils.replace(emailBodyTemplate, templateParameters);
	}
	
	public static void sendShareUrl(Activity activity, String userUrl) throws IOException {
		
		// Adds a blank line and the download line after the URL text, then shares the result
		// through sendShare.
		String shareBody = new String(userUrl);
		
		shareBody += "\n\nDownload the Leap2 app at: http://shareapp.example";
		sendShare(activity, shareBody, "");
	}

	public static void sendShareLocal(Activity activity, String shareContent) throws IOException {
		
		String shareBody = new String(shareContent);
		
		shareBody += "\n\nDownload the Leap2 app at: http://shareapp.example";
		sendShare(activity, shareBody, "");
	}

	/**
	 * Shares the content as given, without the download line.
	 */
	public static void sendShareRT(Activity activity, String shareContent) throws IOException {
		sendShare(activity, shareContent, "");
	}
}
