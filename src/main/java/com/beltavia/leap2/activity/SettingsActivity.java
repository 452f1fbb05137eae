/*
 * onCreate loads the stored values into the form and wires each button, and the form itself writes
 * nothing until Save. Save checks the zip, writes every setting in one commit, passes the
 * analytics choice to myApp.mGA and finishes. twitterToken mirrors the stored token and decides
 * both the button's label and what a tap does. Sign-in sends the name and password from a
 * background AsyncTask, and onPostExecute stores its result on the UI thread.
 */
package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Settings screen. The zip code and the safe search, analytics and help toggles are written to
 * LeapPrefFile only by Save, under the keys and with the defaults Leap2Activity reads, and Save
 * returns RESULT_OK; Cancel and Back leave them unchanged. Twitter sign-in and sign-out store or
 * clear the token pair at once.
 */
public class SettingsActivity extends Activity {

	private LocalDebug Debug = new LocalDebug(true, false, "SA");

	// The zip code in use while none is set (Leap2Activity's HOME_ZIP).
	private static final String HOME_ZIP = "66101";

	private ApplicationClass myApp;

	private EditText zipEntry;
	private CheckBox safeSearchToggle;
	private CheckBox analyticsToggle;
	private CheckBox helpToggle;
	private Button twitterButton;

	/**
	 * Kept equal to the stored TwitterToken by onCreate and saveTwitterTokens; any characters in
	 * it mean signed in.
	 */
	private String twitterToken = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		myApp = (ApplicationClass) getApplication();

		zipEntry = (EditText) findViewById(R.id.sett_enterzipcode);
		safeSearchToggle = (CheckBox) findViewById(R.id.sett_safesearch_toggle);
		analyticsToggle = (CheckBox) findViewById(R.id.sett_analytics_toggle);
		helpToggle = (CheckBox) findViewById(R.id.sett_help_toggle);
		twitterButton = (Button) findViewById(R.id.sett_twitter);

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		zipEntry.setText(settings.getString("settingZipCode", HOME_ZIP));
		safeSearchToggle.setChecked(settings.getBoolean("isSafeButtonOn", true));
		analyticsToggle.setChecked(settings.getBoolean("isAnalyticsOn", true));
		helpToggle.setChecked(settings.getBoolean("isHelpOn", true));
		twitterToken = settings.getString("TwitterToken", "");
		// Must follow the token read, since the label depends on twitterToken.
		updateTwitterRow();

		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When signed in, a tap signs out at once, storing empty values for both token and
				// secret without asking.
				if (twitterToken.length() > 0) {
					saveTwitterTokens("", "");
				} else {
					showTwitterSignIn();
				}
			}
		});

		((Button) findViewById(R.id.sett_clear_zip)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An entry left empty is stored as the home zip on Save.
				zipEntry.setText("");
			}
		});

		((Button) findViewById(R.id.sett_feedback)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI is answered only by email apps.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@shareapp.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Leap2 Feedback");
				startActivity(Intent.createChooser(intent, "Send Feedback"));
			}
		});

		((Button) findViewById(R.id.sett_terms)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shareapp.example/terms")));
			}
		});

		((Button) findViewById(R.id.sett_acknowledgements)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, AckActivity.class));
			}
		});

		((Button) findViewById(R.id.sett_buttonsave)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSettings();
			}
		});

		((Button) findViewById(R.id.sett_buttoncancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back also ends with RESULT_CANCELED, the platform default when no result is set.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * An empty zip code entry means the home zip. zipCodeSame tells Leap2Activity whether the zip
	 * changed, so that it is looked up only then. A zip that is not five digits is refused and
	 * nothing is saved.
	 */
	private void saveSettings() {
		// Trimmed first, so " 12345 " is accepted as 12345; the match must cover the whole string,
		// so "1234" or "12345-6789" is refused.
		String zip = zipEntry.getText().toString().trim();
		if (zip.length() == 0) {
			zip = HOME_ZIP;
		} else if (!zip.matches("[0-9]{5}")) {
			Toast.makeText(this, R.string.invalidZipcode, Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Compared with the stored zip, which the uncommitted editor has not changed yet. Example:
		// stored 12345 and entry 12345 give true; entry 54321 gives false.
		editor.putBoolean("zipCodeSame", zip.equals(settings.getString("settingZipCode", HOME_ZIP)));
		editor.putString("settingZipCode", zip);
		editor.putBoolean("isSafeButtonOn", safeSearchToggle.isChecked());
		editor.putBoolean("isAnalyticsOn", analyticsToggle.isChecked());
		editor.putBoolean("isHelpOn", helpToggle.isChecked());
		// One commit writes all five values together.
		editor.commit();
		// Applied to myApp.mGA at once, as well as stored.
		myApp.mGA.setIsAnalyticsOn(analyticsToggle.isChecked());
		Debug.print("Settings saved: ZipCode: " + zip);

		setResult(RESULT_OK);
		finish();
	}

	// Asks for the Twitter user name and password; signing in runs in the background.
	private void showTwitterSignIn() {
		final EditText nameEntry = new EditText(this);
		nameEntry.setHint("User name");
		nameEntry.setSingleLine();
		final EditText passwordEntry = new EditText(this);
		passwordEntry.setHint("Password");
		passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LinearLayout entries = new LinearLayout(this);
		entries.setOrientation(LinearLayout.VERTICAL);
		entries.addView(nameEntry);
		entries.addView(passwordEntry);

		new AlertDialog.Builder(this).setTitle("Sign in to Twitter").setView(entries)
				.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed, but the password is passed exactly as typed.
						new TwitterSignIn().execute(nameEntry.getText().toString().trim(), passwordEntry.getText().toString());
					}
				})
				.setNegativeButton("Cancel", null).show();
	}

	/**
	 * Writes both values together, then refreshes twitterToken and the button, so the screen
	 * matches storage.
	 */
	private void saveTwitterTokens(String token, String tokenSecret) {
		SharedPreferences.Editor editor = getSharedPreferences("LeapPrefFile", MODE_PRIVATE).edit();
		editor.putString("TwitterToken", token);
		editor.putString("TwitterTokenSecret", tokenSecret);
		editor.commit();
		twitterToken = token;
		updateTwitterRow();
	}

	private void updateTwitterRow() {
		twitterButton.setText(twitterToken.length() > 0 ? "Sign out of Twitter" : "Sign in to Twitter");
	}

	/**
	 * Gets the token pair for a user name and password (xAuth) with the app's consumer key, the
	 * same one TwitterUtils sends with each call. A refused sign-in gives null.
	 */
	private class TwitterSignIn extends AsyncTask<String, Void, AccessToken> {

		@Override
		protected AccessToken doInBackground(String... credentials) {
			try {
				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
				return twitter.getOAuthAccessToken(credentials[0], credentials[1]);
			} catch (TwitterException e) {
				Debug.print("Twitter sign-in failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			// Null only when the TwitterException catch ran; any tokens already stored are kept
			// then.
			if (accessToken == null) {
				Toast.makeText(SettingsActivity.this, "Twitter sign-in failed. Please check your user name and password.", Toast.LENGTH_LONG).show();
			} else {
				saveTwitterTokens(accessToken.getToken(), accessToken.getTokenSecret());
				Toast.makeText(SettingsActivity.this, "Signed in to Twitter.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
