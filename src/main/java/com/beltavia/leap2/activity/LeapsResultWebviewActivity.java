/*
 * Shows one saved result's web page full-screen in a LeapSingleWebView, set up from the launching
 * intent's extras, and handles the view's callbacks. Most callbacks only log. Dial links open the
 * dialer, and load errors are reported through mGA. A share request shortens the page URL with
 * Bitly on a background task, sends the short link plus the title through ShareUrlHelper, and
 * records a "share" entry for the current result via mFQ. The share callback and onStop share the
 * clearWebView flag, so the next stop after a share keeps the page loaded.
 */
package com.beltavia.leap2.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.OnLeapSingleWebViewEventListener;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;

public class LeapsResultWebviewActivity extends Activity implements View.OnClickListener {

	ApplicationClass myApp;
	
	/**
	 * True means the next onStop resets the web view. Only internalShareCalled sets it false, and
	 * every onStop sets it back to true, so a share spares a single stop.
	 */
	private boolean clearWebView = true;

	private LeapSingleWebView mSingleWebView;
	/**
	 * Indices read from the intent extras; myNumber and myNumberResult choose the result passed to
	 * getSavedLeapsResults when a share is recorded.
	 */
	private int myNumber = 0;
	private int myNumberResult = 0;
	private int myLeapId = 0;
	private long myLeapResultId = 0;

	private TextView backButton;

	private LocalDebug Debug = new LocalDebug(true, true, "LRWA");
	

	private OnLeapSingleWebViewEventListener eventListener_LeapWebViewSingle = new OnLeapSingleWebViewEventListener() {
		// FETCH WEBVIEW CALLBACK MESSAGES!!!

		@Override
		public void pullDown() {
			Debug.print("GOT SIMPLE WebView PullDown CallBack!!!");
		}

		@Override
		public void pushUp() {
			Debug.print("GOT SIMPLE WebView PushUp CallBack!!!");
		}

		@Override
		public void toggleHeight() {
			Debug.print("GOT SIMPLE Toggle CallBack!!!");
		}

		@Override
		public void pageStartedLoading(String url) {
			Debug.print("GOT WebView Page Started Loading!!! - " + url);			
		}

		@Override
		public void pageFinishedLoading(String url) {
			Debug.print("GOT WebView Page Finished Loading!!! - " + url);			
		}
		
		@Override
		public void overriddenUrlSelected(String type, String url) {
			Debug.print("GOT WebView Overriden URL!!! -> " + url);
			// Only types containing "dial" are acted on. ACTION_DIAL opens the dialer pre-filled
			// with the URL and needs the user to place the call; other types are only logged.
			if (type.contains("dial")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			}
		}
		
		@Override
		public void standardUrlSelected(String url) {
			Debug.print("GOT WebView Standard URL!!! -> " + url);
		}
		
		@Override
		public void internalShareCalled(String sourceURL, String title) {
			// Cleared before the task starts, so the stop that follows the share leaves the page
			// loaded.
			clearWebView = false;
			// The second argument is the text appended after the short link; a title of Home gives
			// the short URL, a newline, then website:"Home".
			new RetreiveBitlyUrl().execute(sourceURL, "\n" + "website:\"" + title + "\"");
			myApp.mFQ.add(-1L, (int)myApp.myLeapsAll.getSavedLeapsResults(myNumber, myNumberResult).getItemId(), "share");
		}
		
		@Override
		public void openConfig() { }
		
		@Override
		public void receivedError(String url, int ErrorCode) {
			myApp.mGA.GARegisterEvent("ERROR", "Web View Load", "Failed to load: " + url, ErrorCode);
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leapsresultwebview);

		myApp = (ApplicationClass) getApplication();

		Display display = getWindowManager().getDefaultDisplay();

		// getWidth and getHeight are deprecated, hence the suppression; both give the default
		// display's size in pixels.
		@SuppressWarnings("deprecation")
		int mScreenWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int mScreenHeight = display.getHeight();
		Debug.print("Screen Width: " + mScreenWidth);
		Debug.print("Screen Height: " + mScreenHeight);

		// Stays empty when the intent has no extras. getString returns null if only the targetUrl
		// key is missing.
		String myUrl = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myNumber = extras.getInt("number");
			myNumberResult = extras.getInt("numberResult");
			myLeapId = extras.getInt("leapIdNumber");
			myLeapResultId = extras.getLong("leapIdNumberResult");
			myUrl = extras.getString("targetUrl");
		}

		backButton = (TextView) findViewById(R.id.alrw_back);
		backButton.setOnClickListener(this);

		mSingleWebView = (LeapSingleWebView) findViewById(R.id.alrw_webViewSingle);
		mSingleWebView.setOnLeapSingleWebViewEventListener(eventListener_LeapWebViewSingle);

		mSingleWebView.setTablet(false);
		// Height is capped at the screen height minus 20 pixels, and width at the full screen
		// width.
		mSingleWebView.setMyMaxHeight(mScreenHeight - 20);
		mSingleWebView.setMyMaxWidth(mScreenWidth);
		mSingleWebView.setPreviewModeEnabled(false);
		
		mSingleWebView.setModePreview(false);
		mSingleWebView.hideMenuButton(true);	
		mSingleWebView.useOrangeFooter(false);
		mSingleWebView.useFooterShare(true);
		mSingleWebView.showSaveButton(false);
		// The URL is loaded only after every display option above has been set.
		mSingleWebView.updateWebViewContentDirect(myUrl);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Keep the web view content while the share flow is running
		if (clearWebView) {
			mSingleWebView.resetWebView();
		}
		
		clearWebView = true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.alrw_back:

				Debug.print("Calling Finish!!!");
				finish();
				break;
			default:
				break;
		}
	}

	@Override  
	public void onUserInteraction(){  
		super.onUserInteraction();
		Debug.print("tappp !!!!!!!!!!!!!!!!!!!!!!!!!! - " );
	    // onUserInteraction runs for each touch, key or trackball event sent to this activity, so
	    // every interaction sets both flags on the web view.
	    mSingleWebView.setUserTapLink(true);
	    mSingleWebView.setPageCountEnabled(true);
	}
	
	protected class RetreiveBitlyUrl extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... input) {
			try {
				// If either the URL or the suffix is null, nothing is shortened or shared.
				if(input[0] == null || input[1] == null) {
					return null;
				} else {
					String BITLY_UN = getResources().getString(R.string.bitly_un);
					String BITLY_APIKEY = getResources().getString(R.string.bitly_apikey);
					// A blocking network call to Bitly, run off the UI thread. The account name
					// and key come from string resources.
					Url url = Bitly.as(BITLY_UN, BITLY_APIKEY).call(Bitly.shorten(input[0]));
					ShareUrlHelper.sendShareUrl(LeapsResultWebviewActivity.this, url.getShortUrl() + input[1]);
				}
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
        }
    }
}
