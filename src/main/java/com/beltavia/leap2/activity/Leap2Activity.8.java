package com.beltavia.leap2.activity;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.animation.AnimDropDown;
import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.AutocompleteListView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.TTJView;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Leap2Activity extends MapActivity {

	// Animation variables
	private boolean topIsShowing = true;

	private boolean hasGoogleIntents = false;

	// Twitter Token Value
	private String twitterToken = "";

	// Default location
	static double userLatitude = 39.1141667;
	static double userLongitude = -94.6272220;

	// Screen Dimension Variables
	private int mScreenWidth;

	private Criteria criteria;

	private LocationManager locationManager;

	// UI Elements:
	private LeapNotificationCenterActivity mLNC = new LeapNotificationCenterActivity(
			this);
	// Autocomplete UI Component
	private AutocompleteListView mAutocompleteList;
	private RelatedTabView mRelatedTab;// We hold the tab that animates to show
										// the results list
	private ShortHorizBarView mHorizBar;// The tab bar
	// Tile To Jordan UI Component
	private TTJView mTTJView;
	private View ttjViewFrame;// 'Real' container for the ttj view
	// Lower layers
	private LeapMultiWebViewG mWebView;
	private LeapSingleWebView mWebViewSingle;
	// Top layer
	private View topLayout;
	// SearchBar
	private SearchBarView mSearchBar;
	// SearchHistory Queue - custom queue to hold searchhistory elements
	private CustQueueLL<HistoryItem> mQueueSearchHistory;
	// SearchRelated History Queue
	private CustQueueLL<String> mQueueSearchRelated;

	// Counts server errors; after too many, give up
	private int errorCount = 0;

	// Is true if coming back from map/message/contacts
	// Other times it is false.
	private boolean preserveSearchWhenLeaveView = false;

	/**
	 * This is set when TTJ runs via register, and it is consumed once by
	 * conditionallyCallRefreshLivingSearch.
	 */
	private boolean ttjRunViaRegister = false;

	private LocalDebug Debug = new LocalDebug(true, false, "L2A");

	// The central application class
	ApplicationClass myApp;

	// ///////////////////////////////
	// General UI Operations ////
	// ///////////////////////////////

	private void restorePreferences() {

		// Settings Pref File
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);

		// Search Queue History Restore
		int historyDepth = settings.getInt("historyDepth", 0);

		// Emptying the queue first means a repeated restore cannot stack duplicate entries.
		mQueueSearchHistory.clear();
		if (historyDepth > 0) {
			// Keys are read from the highest index down, the reverse of the order savePreferences
			// wrote them. A missing key yields "" and timestamp 0.
			for (int i = historyDepth - 1; i >= 0; i--) {
				String tString = settings.getString("history" + i, "");

				long tTimestamp = settings.getLong("historydate" + i, 0);

				mQueueSearchHistory.add(new HistoryItem(tString, tTimestamp));
			}

			if (mQueueSearchHistory.hasData()) {
				mSearchBar.setHasHistory(true);
			}
		}

		boolean tempUASCurrent = settings.getBoolean("useAppState", false);

		// The saved category and URLs are restored only if the last save set useAppState and the
		// activity is not returning from the map, message or contacts views.
		if (tempUASCurrent == true && preserveSearchWhenLeaveView != true) {
			Debug.print(">> Restoring Settings...");

			int tempCat = settings.getInt("currentCategory", 0);

			if (tempCat == mHorizBar.getHBNumbFromName("web")) {
				// web
				mWebView.updateWebViewContent(
						settings.getString("url01", "about:blank"), 0);
				mWebView.updateWebViewContent(
						settings.getString("url02", "about:blank"), 1);
				mWebView.updateWebViewContent(
						settings.getString("url03", "about:blank"), 2);

			} else if (tempCat == mHorizBar.getHBNumbFromName("none")) {

				// leap, restore the single web view if it was showing
				if (settings.getBoolean("isSingleWebView", false) == true)
					mWebViewSingle.updateWebViewContentDirect(settings
							.getString("url04", "about:blank"));
			}

		} else {
			Debug.print(">> Do not restore settings...");
		}

		// Get last update location
		Debug.toast("Loading location from last Leap use...", this);
		// These defaults match the static default location. The values are stored as floats, so
		// they keep only about 7 significant digits.
		updateUserLocation(settings.getFloat("settingLatitude",
				(float) 39.114166), settings.getFloat("settingLongitude",
				(float) -94.62722));
		Debug.print("Loaded Coorid: Lat: " + userLatitude + " .. Long: "
				+ userLongitude);

		loadLocalSettings();
		Debug.print("Loaded twitter: " + "twitterToken: "
				+ (twitterToken != null && twitterToken.length() > 0 ? "set" : "empty"));
	}

	private void doNotUseAppState() {
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		// After this, restorePreferences skips the category and URL restore, but it still restores
		// history and location.
		editor.putBoolean("useAppState", false);
		editor.commit();
	}

	private void savePreferences() {
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		// Pull elements, storing time as long, and string as normal string
		int i = 0;
		// At most 10 entries are saved. historyDepth records how many were written, so stale
		// higher-numbered keys from an earlier save are never read back.
		while (mQueueSearchHistory.hasData() && i < 10) {
			HistoryItem tItem = mQueueSearchHistory.getAndRemoveItem();
			editor.putString("history" + i, tItem.getSearchTerm());
			editor.putLong("historydate" + i, tItem.getNumericTimeStamp());

			Debug.print("Saving History: (" + i + ") "
					+ tItem.getSearchTerm() + " @:"
					+ tItem.getFormattedTimeStamp());
			i++;
		}
		editor.putInt("historyDepth", i);
		// If you don't clear the history, it is re-added on restore,
		// doubling the entries
		mQueueSearchHistory.clear();

		// Okay, next, save search term and category.
		editor.putInt("currentCategory", mHorizBar.getHBSelected());
		editor.putString("searchTerm", mSearchBar.getSearchText());

		editor.putBoolean("isSingleWebView",
				(mWebViewSingle.getVisibility() == View.VISIBLE ? true : false));

		editor.putString("url01", mWebView.getWebViewUrl(0));
		editor.putString("url02", mWebView.getWebViewUrl(1));
		editor.putString("url03", mWebView.getWebViewUrl(2));
		editor.putString("url04", mWebViewSingle.getWebViewUrl());

		// This flag tells the next restorePreferences to reload the category and URLs.
		// doNotUseAppState turns it off.
		editor.putBoolean("useAppState", true);
		editor.putFloat("settingLatitude", (float) userLatitude);
		editor.putFloat("settingLongitude", (float) userLongitude);

		editor.commit();
	}

	// ///////////////////////////////
	// Location Stuff ////
	// ///////////////////////////////

	private void updateZipcode(String zipCode) {
		Debug.print("Updating ZipCode...");

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);

		// A missing key counts as "same", so the zip code method is only called once this flag has
		// been stored as false.
		Boolean zipCodeSame = settings.getBoolean("zipCodeSame", true);

		// zip
		if (zipCodeSame == false) {
			Debug.print("ZipCode Saved.");
			callZipCodeMethod(zipCode);
		} else {
			Debug.print("No ZipCode Change.");
		}
	}

	private String getZipCodeSetting() {

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);

		String zipSetting = settings.getString("settingZipCode", "66101");

		Debug.print("Got ZipCode Setting: " + zipSetting);

		return zipSetting;
	}

	private void openLocationSetting() {
		try {
			String provider = locationManager.getBestProvider(criteria, true);

			// No usable provider: ask the user
			if (provider == null || !hasGoogleIntents) {
				showLocationDialog();
			}
		} catch (Exception e) {
			// Any failure while querying providers also falls back to the dialog and is logged as
			// an analytics event.
			showLocationDialog();
			myApp.mGA.GARegisterEvent("ERROR", "Location", "Error trying to get provider", 0);
		}
	}

	private boolean detectUpgrade() {
		boolean upgradeRun = true;
		String currentVersion = getVersionName();
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		String lastVersionRun = settings.getString("lastVersionRun", "");
		Debug.print("Got Last Version Run: " + lastVersionRun);

		// The method returns true both for a real upgrade and for a first run (no stored version).
		// Both branches store the current version, so the next call returns false.
		if (!currentVersion.equals(lastVersionRun)) {
			if (!lastVersionRun.equals("")) {

				Debug.print("Found Version upgrade!!: " + lastVersionRun
						+ " --> " + currentVersion);

				mLNC.showBasicToastLong("Upgrading services...");

				// Set the variable to have run after this update
				editor.putString("lastVersionRun", currentVersion);
				editor.commit();
			} else {

				// Run with this being a first time upgrade
				Debug.print("Found First Time Run Version: " + lastVersionRun
						+ " --> " + currentVersion);

				// Set the variable to have run after this update
				editor.putString("lastVersionRun", currentVersion);
				editor.commit();

			}

		} else {
			// Path to run if the version is already properly set
			upgradeRun = false;
		}

		return upgradeRun;
	}

	// ///////////////////////////////
	// Server/Core Connectivity Operations
	// ////
	// ///////////////////////////////

	/**
	 * Get and check error statuses from UserProfile
	 * 
	 * @see UserProfile Object
	 */

	private void checkForServerErrors(String process) {

		if (UserProfile.getInstance(this).getErrors()) {
			// The give-up message appears once errorCount has reached 3, that is, after three
			// re-register attempts. On this path the error flag is not cleared, and the web
			// service check below is not reached.
			if (errorCount > 2) {
				mLNC.showBasicToastLong("Server communications configuration failed.  Please check back later"
								+ "to see if this issue is resolved.");
				return;
			}

			Debug.print("Got Register Based Error...: "
					+ UserProfile.getInstance(this).getErrors());

			// The flag is cleared before the search re-runs, so an error raised by the re-run is
			// seen on the next check.
			UserProfile.getInstance(this).setErrors(false);

			mLNC.showBasicToastLong("Error configuring communications with the server.  Let me try "
					+ "and clear this up...  Please try again in a moment.");

			// Run the search again
			mSearchBar.reRunSearch(true, true);

			errorCount++;

			myApp.mGA.GARegisterEvent("ERROR", "Unknown", "Unknown Error", 0);

			if (isNetworkAvailable()) {
				String android_id = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				callRegisterMethod(android_id);
			} else {
				showNetworkErrorMessage("reRegToClear");
			}

		}

		if (UserProfile.getInstance(this).getWebServiceError()) {
			Debug.print("Got WebService Based Error...: "
					+ UserProfile.getInstance(this).getWebServiceError());

			UserProfile.getInstance(this).setWebServiceError(false);
			mLNC.showBasicToastLong("Backend services error - plase try again in a few minutes.");

			myApp.mGA.GARegisterEvent("ERROR", "Unknown", "Unknown Error", 0);
		}
	}

	// ///////////////////////////////
	// Share Stuff
	// ////
	// ///////////////////////////////

	private boolean checkForValidUrlToShare(String urlString) {
		// get a valid url

		boolean validUrl = false;

		// The method returns true only for a non-null URL other than about:blank that URLUtil
		// accepts. Each rejected case shows its own toast.
		if (urlString != null && !urlString.equals("about:blank")) {
			if (!URLUtil.isValidUrl(urlString)) {
				// show toast
				mLNC.showBasicToastLong("Website URL not valid for sharing...");
			} else {
				validUrl = true;
			}
		} else {
			// show toast
			mLNC.showBasicToastLong("Nothing to share...\n(if a website is still loading, try again in a few seconds)");
		}

		return validUrl;
	}

	// ///////////////////////////////
	// Search Related Operations
	// ////
	// ///////////////////////////////

	private String[] splitQueryAndHashtags(String inputValue) {

		String tempString = inputValue;
		String hashtags = "";
		boolean done = false;

		// Each pass removes every copy of one tag and adds it once, with a leading space. For
		// example, "pizza #food #nyc" gives query "pizza" and hashtags " #food #nyc". The loop
		// ends because every pass removes at least one "#".
		do {
			// Check for a hashtag in the string
			int hashloc = tempString.indexOf("#");

			// # found: move it from the query to the hashtags
			if (hashloc != -1) {
				int hashend = tempString.indexOf(" ", hashloc);

				if (hashend == -1) {
					// no spaces left, capping off the end of the string as the
					// limit
					hashend = tempString.length();
				}

				hashtags += " " + tempString.substring(hashloc, hashend);

				tempString = tempString.replace(tempString.substring(hashloc,
						hashend), "");

			} else {
				done = true;
			}

		} while (!done);

		String query = tempString.trim();

		String[] tempReturnString = { query, hashtags };

		return tempReturnString;
	}

	/**
	 * MapActivity requires this method. No route is shown here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	// Assumed all trimmed
	private String checkVoiceCommand(String temp) {

		// Basic Search:
		if (temp.startsWith("images")) {
			mHorizBar.setHBSelected("images");
			temp = temp.replaceFirst("images", "");
		} else if (temp.startsWith("image")) {
			mHorizBar.setHBSelected("images");
			temp = temp.replaceFirst("image", "");
		} else if (temp.startsWith("local")) {
			mHorizBar.setHBSelected("local");
			temp = temp.replaceFirst("local", "");
		} else if (temp.startsWith("web")) {
			mHorizBar.setHBSelected("web");
			temp = temp.replaceFirst("web", "");
		}

		return temp;
	}

	/**
	 * The codes used are web 0, local 4 and images 3. Any other tab, including none, maps to 0; in
	 * zAdjustViews, none maps to 5.
	 */
	private int translateHorizBarToObjectConst(int iValue) {
		int tempObj = 0;

		if (iValue == mHorizBar.getHBNumbFromName("web")) {
			tempObj = 0;
		} else if (iValue == mHorizBar.getHBNumbFromName("local")) {
			tempObj = 4;
		} else if (iValue == mHorizBar.getHBNumbFromName("images")) {
			tempObj = 3;
		}

		return tempObj;
	}

	// ///////////////////////////////
	// TTJ Operations
	// ////
	// ///////////////////////////////

	public void updateTTJ() {
		Debug.print("Updating TTJ");
		performTTJAction();
	}

	private boolean checkLastTTJUpdateTime() {

		boolean tempReturn = false;

		// SystemClock to measure time since boot

		Debug.print("Checking Last TTJ Update Time.");

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		long nowTime = SystemClock.elapsedRealtime();
		long lastTime = settings.getLong("lastTTJUpdateTime", 0);

		// The update is allowed whenever the stored time is less than three minutes ahead of now.
		// Both values come from the same since-boot clock, so this holds unless the clock
		// restarted at a reboot. For example, now 100000 ms and stored 500000 ms gives 280000 <
		// 500000, so the update is refused.
		if (nowTime + 60 * 3 * 1000 > lastTime) {
			// Have Permission To Update
			editor.putLong("lastTTJUpdateTime", nowTime);
			editor.commit();
			tempReturn = true;
		}

		return tempReturn;
	}

	private void startTTJLoad(List<TtjItem> ttjList) {
		Debug.print("Starting Tile Update...:");
		mTTJView.updateContent(ttjList);
		
	}

	// ///////////////////////////////
	// Autocomplete Operations
	// ////
	// ///////////////////////////////
	private void updateAutocomplete(List<AutocompleteArrayItem> array,
			boolean newLoad, int itemSelected, boolean showView) {
		// Every entry is prefixed with the trimmed search text and a space. For example, "pizza"
		// and "hut" give "pizza hut". The related queue receives exactly the list that is
		// displayed.
		if (newLoad) {

			// New array: pass in every search array
			ArrayList<String> passList = new ArrayList<String>();

			for (int i = 0; i < array.size(); i++) {
				passList.add(mSearchBar.getSearchText().trim() + " "
						+ array.get(i).getWord());
				Debug.print("AutocompleteArray: responseId: "
						+ array.get(i).getResponseId());
			}

			mQueueSearchRelated.clearAndAddMany(passList);

			mAutocompleteList.updateAutocompleteContent(passList);

		} else {

			// Results of the selected item
			List<String> tempList = array.get(itemSelected).getSearchResults();
			ArrayList<String> passList = new ArrayList<String>();

			for (int i = 0; i < tempList.size(); i++) {
				passList.add(mSearchBar.getSearchText().trim() + " "
						+ tempList.get(i));
			}

			mQueueSearchRelated.clearAndAddMany(passList);

			mAutocompleteList.updateAutocompleteContent(passList);
		}

		if (showView) {
			zAdjustViews("none", true, "related", false, "related", "", false,
					false, 0, false);

		}
	}

	// ///////////////////////////////
	// Living Search Operations
	// ////
	// ///////////////////////////////
	private void conditionallyCallRefreshLivingSearch() {
		// The register flag is used for one call only and is then reset.
		myApp.conditionallyLoadLeaps(ttjRunViaRegister);

		ttjRunViaRegister = false;
	}

	// ///////////////////////////////
	// Tips Related Operations
	// ////
	// ///////////////////////////////
	private void randomizeTips() {
		System.gc();
		ImageView tempIV = (ImageView) findViewById(R.id.main_dyk);
	    int[] dykResourceArray = { R.drawable.dyk_alerts, R.drawable.dyk_local, R.drawable.dyk_zip };
	    Random rand = new Random();
	    // nextInt gives 0 to 2, so each tip has an equal chance.
	    int randomItem = rand.nextInt(dykResourceArray.length);
		tempIV.setImageResource(dykResourceArray[randomItem]);
		System.gc();
	}

	// ///////////////////////////////
	// Howto/Main View UI Operations
	// ////
	// ///////////////////////////////
	private void hideAndStopTTJ() {
		ttjViewFrame.setVisibility(View.GONE);

		// The tile animations are paused while the frame is gone and restarted when it is shown
		// again.
		mTTJView.pauseTileAnimations();
	}

	private void showAndStartTTJ() {
		ttjViewFrame.setVisibility(View.VISIBLE);

		mTTJView.restartTileAnimations();
	}

	// ///////////////////////////////
	// System UI Operations ////
	// ///////////////////////////////

	// wheelDirection selects a pull down ("wheelPullDown") or push up
	// ("wheelPushUp") of the top layout; any other value only resizes
	// and/or shows and hides components.
	private void zAdjustViews(String wheelDirection, boolean showHideComponent,
			String mode, boolean error, String addlText, String addlText2,
			boolean updateScreenDim, boolean useObjCalling, int objectCalling,
			boolean animated) {

		Debug.print("zAdjustViews (" + wheelDirection + ","
				+ showHideComponent + "," + mode + "," + error + "," + addlText
				+ "," + addlText2 + "," + updateScreenDim + ","
				+ useObjCalling + "," + objectCalling + "," + animated + ")");

		if (wheelDirection.equals("wheelPullDown")) {
			// The pull down acts only while the top layer is hidden. When animated,
			// showHideComponents is left to the animation listener. When not animated, the layer
			// is sized at once and the components are shown or hidden directly.
			if (topIsShowing == false) {

				mRelatedTab.setIsHalfScreen(true);

				topIsShowing = true;

				int tempInt = 0;

				if (useObjCalling) {
					tempInt = objectCalling;
				} else {
					// The tab-to-code mapping is web 0, local 4, images 3, none 5 and home 0. An
					// unknown name keeps 0.
					if (mHorizBar.getHBSelectedName().equals("web")) {
						tempInt = 0;
					} else if (mHorizBar.getHBSelectedName().equals("local")) {
						tempInt = 4;
					} else if (mHorizBar.getHBSelectedName().equals("images")) {
						tempInt = 3;
					} else if (mHorizBar.getHBSelectedName().equals("none")) {
						tempInt = 5;
					} else if (mHorizBar.getHBSelectedName().equals("home")) {
						tempInt = 0;
					}
				}

				// Check objects for visibility and size and add in size
				int topLayoutHeight = updateScreenDimensions(tempInt);

				topLayout.setVisibility(View.VISIBLE);

				if (animated) {

					mHorizBar.showHorizBar();

					// Drop down animation; its listener runs the next step
					AnimDropDown tAnim = new AnimDropDown(topLayout,
							topLayoutHeight, true);
					tAnim.setOnEventListener(eventListener_AnimWheelDown,
							showHideComponent, mode, error, addlText,
							addlText2);

					tAnim.setDuration(500);
					topLayout.startAnimation(tAnim);
				} else {
					// not animated, size now and do what the listener would
					// have done
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(
							mScreenWidth, topLayoutHeight));
					if (showHideComponent)
						showHideComponents(mode, error, addlText, addlText2);
				}

			} else {
				// top is visible already...
				if (showHideComponent)
					showHideComponents(mode, error, addlText, addlText2);
			}
		} else if (wheelDirection.equals("wheelPushUp")) {
			// up
			if (topIsShowing == true) {
				mRelatedTab.setIsHalfScreen(false);

				topIsShowing = false;

				if (animated) {
					// The animation starts from the layer's current height.
					AnimDropDown tAnim = new AnimDropDown(topLayout,
							topLayout.getHeight(), false);
					tAnim.setOnEventListener(eventListener_AnimWheelUp,
							showHideComponent, mode, error, addlText,
							addlText2);

					tAnim.setDuration(500);
					topLayout.startAnimation(tAnim);

				} else {
					// visibility gone
					topLayout.setVisibility(View.GONE);
				}

			}

			int tempInt = 0;

			if (useObjCalling) {
				tempInt = objectCalling;
			} else {
				if (mHorizBar.getHBSelectedName().equals("web")) {
					tempInt = 0;
				} else if (mHorizBar.getHBSelectedName().equals("local")) {
					tempInt = 4;
				} else if (mHorizBar.getHBSelectedName().equals("images")) {
					tempInt = 3;
				} else if (mHorizBar.getHBSelectedName().equals("none")) {
					tempInt = 5;
				} else if (mHorizBar.getHBSelectedName().equals("home")) {
					tempInt = 0;
				}
			}

			int topLayoutHeight = updateScreenDimensions(tempInt);

			topLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
					topLayoutHeight));

			if (showHideComponent)
				showHideComponents(mode, error, addlText, addlText2);
		} else {

			// no wheel movement, only resize and make the visibility selection
			if (updateScreenDim) {

				int tempInt = 0;

				if (useObjCalling) {
					tempInt = objectCalling;
				} else {
					if (mHorizBar.getHBSelectedName().equals("web")) {
						tempInt = 0;
					} else if (mHorizBar.getHBSelectedName().equals("local")) {
						tempInt = 4;
					} else if (mHorizBar.getHBSelectedName().equals("images")) {
						tempInt = 3;
					} else if (mHorizBar.getHBSelectedName().equals("none")) {
						tempInt = 5;
					} else if (mHorizBar.getHBSelectedName().equals("home")) {
						tempInt = 0;
					}
				}
				int topLayoutHeight = updateScreenDimensions(tempInt);

				topLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
						topLayoutHeight));
			}
			if (showHideComponent)
				showHideComponents(mode, error, addlText, addlText2);
		}
	}

	// ///////////////////////////////
	// Bitly Operations ////
	// ///////////////////////////////

	protected class RetreiveBitlyUrl extends
			AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... input) {

			try {

				// input[0] is the long URL and input[1] is text appended to the short URL. Any
				// failure is swallowed, so nothing is shared.
				if (input[0] != null && input[1] != null) {

					String BITLY_UN = getResources().getString(R.string.bitly_un);
					String BITLY_APIKEY = getResources().getString(
							R.string.bitly_apikey);

					Url url = Bitly.as(BITLY_UN, BITLY_APIKEY).call(
							Bitly.shorten(input[0]));

					ShareUrlHelper.sendShareUrl(Leap2Activity.this,
							url.getShortUrl() + input[1]);
				}
			} catch (Exception ex) {
			}

			return null;
		};

		@Override
		protected void onPostExecute(Void value) {

		}
	}

	protected class RetreiveBitlyUrlLocal extends
			AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... input) {

			try {

				// input[1] is the shared text, and the short map link is appended to it.
				if (input[0] != null && input[1] != null) {
					String BITLY_UN = getResources().getString(R.string.bitly_un);
					String BITLY_APIKEY = getResources().getString(
							R.string.bitly_apikey);

					Url url = Bitly.as(BITLY_UN, BITLY_APIKEY).call(
							Bitly.shorten(input[0]));

					ShareUrlHelper.sendShareLocal(Leap2Activity.this, input[1]
							+ "\nMap: " + url.getShortUrl());
				}
			} catch (Exception ex) {
				// Shortening failed: share without the map link
				try {

					// If shortening fails, input[1] is shared alone.
					ShareUrlHelper.sendShareLocal(Leap2Activity.this, input[1]);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		};

		@Override
		protected void onPostExecute(Void value) {

		}
	}

}
