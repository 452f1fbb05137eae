package com.beltavia.leap2.activity;
import android.content.SharedPreferences;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.AutocompleteArrayServerRequest;
import com.beltavia.leap2.server.requests.HashTagSuggestServerRequest;
import com.beltavia.leap2.server.requests.ImageServerRequest;
import com.beltavia.leap2.server.requests.LocalServerRequest;
import com.beltavia.leap2.server.requests.RelatedServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.server.requests.SocialServerRequest;
import com.beltavia.leap2.server.requests.TtjServerRequest;
import com.beltavia.leap2.server.requests.ZipcodeServerRequest;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.HashTagSuggestBar;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.MainMenuListView;
import com.beltavia.leap2.views.SocialResultsListView;
import java.util.HashMap;
import java.util.List;

/**
 * Each call*Method builds a parameter map, creates a fresh listener and request, and runs the
 * request asynchronously. A previous request's references are simply replaced. A null map means
 * the search term was empty, and nothing is sent.
 */
public class Leap2Activity extends MapActivity {

	private SearchBarView mSearchBar;
	private HashTagSuggestBar mHashTagSuggestBar;
	private LeapMultiWebViewG mWebView;
	private SocialResultsListView mSocialResultsList;
	private MainMenuListView mMainMenu;

	// Listeners
	private ServerRequest.ServerRequestListener<String> zipcodeServerRequestListener;

	private ServerRequest.ServerRequestListener<List<SocialItem>> socialRequestListener;
	private ServerRequest.ServerRequestListener<List<ImageItem>> imageRequestListener;
	private ServerRequest.ServerRequestListener<List<LocalItem>> localRequestListener;
	private ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>> autocompleteArrayRequestListener;
	private ServerRequest.ServerRequestListener<String[]> relatedRequestListener;
	private ServerRequest.ServerRequestListener<String[]> hashTagSuggestRequestListener;
	private ServerRequest.ServerRequestListener<List<TtjItem>> ttjRequestListener;

	// ServerRequests
	private ServerRequest<String> zipcodeServerRequest;

	private ServerRequest<List<SocialItem>> socialServerRequest;
	private ServerRequest<List<ImageItem>> imageServerRequest;
	private ServerRequest<List<LocalItem>> localServerRequest;
	private ServerRequest<List<AutocompleteArrayItem>> autocompleteArrayServerRequest;
	private ServerRequest<String[]> relatedServerRequest;
	private ServerRequest<String[]> hashTagSuggestServerRequest;
	private ServerRequest<List<TtjItem>> ttjServerRequest;

	// Request Parameters
	HashMap<String, String> requestZipcodeParameters;
	HashMap<String, String> requestAutocompleteArrayParameters;
	HashMap<String, String> requestRelatedParameters;
	HashMap<String, String> requestHashTagSuggestParameters;
	HashMap<String, String> requestSocialParameters;
	HashMap<String, String> requestImageParameters;
	HashMap<String, String> requestLocalParameters;
	HashMap<String, String> requestTTJParameters;

	private CustQueueLL<HistoryItem> mQueueSearchHistory;

	/**
	 * Default coordinates, used until a zip code lookup or updateUserLocation replaces them. They
	 * are static, so every instance of the activity shares them.
	 */
	static double userLatitude = 39.1141667;
	static double userLongitude = -94.627222;

	private int _serverRequestStep = 0;
	private String _lastSearchTermWeb = "";
	private String _lastSearchTermImages = "";
	private String _lastSearchTermLocal = "";
	private String _lastSearchTermSocial = "";;

	/**
	 * Static, so the value is shared across instances and outlives a single activity.
	 */
	private static boolean isSafeButtonOn = false;

	private boolean ttjRunViaRegister = false;
	private LocalDebug Debug = new LocalDebug(true, false, "L2A");
	ApplicationClass myApp;

	private void callSocialMethod(String term) {
		Debug.print("-- Calling Social Method");
		zAdjustViews("none", true, "upperloading", false, "", "", false, false, 0, false);
		// This records the search bar text, not the term argument, so a term passed in from
		// elsewhere is not what is remembered as the last social search.
		_lastSearchTermSocial = mSearchBar.getSearchText();

		requestSocialParameters = this.getRequestSocialParameters(term);

		if (requestSocialParameters != null) {
			socialRequestListener = createSocialListener();
			socialServerRequest = new SocialServerRequest(this);
			socialServerRequest.asyncExecute(requestSocialParameters,
					socialRequestListener);
		}
	}

	private void callImageMethod(String term) {
		// System.gc() is only a hint; the runtime may ignore it.
		System.gc();
		Debug.print("-- Calling Image Method");
		zAdjustViews("none", true, "lowerloading", false, "", "", false, false, 0, false);

		requestImageParameters = this.getRequestImageParameters(term);

		if (requestImageParameters != null) {
			imageRequestListener = createImageListener();
			imageServerRequest = new ImageServerRequest(this);
			imageServerRequest.asyncExecute(requestImageParameters,
					imageRequestListener);
		}
	}

	private void callLocalMethod(String term) {
		System.gc();
		Debug.print("-- Calling Local Method");
		zAdjustViews("none", true, "lowerloading", false, "", "", false, false, 0, false);

		requestLocalParameters = this.getRequestLocalParameters(term);

		if (requestLocalParameters != null) {
			localRequestListener = createLocalListener();
			localServerRequest = new LocalServerRequest(this);
			localServerRequest.asyncExecute(requestLocalParameters,
					localRequestListener);
		}
	}

	private void callZipCodeMethod(String ZIPCODE) {
		Debug.print("-- Calling ZipCode Method");
		zipcodeServerRequestListener = createZipcodeListener();

		// No null check is needed, because the zip code parameter map is never null.
		zipcodeServerRequest = new ZipcodeServerRequest(this, false);
		requestZipcodeParameters = this.getRequestZipcodeParameters(ZIPCODE);
		zipcodeServerRequest.asyncExecute(requestZipcodeParameters, zipcodeServerRequestListener);
	}

	private void callAutocompleteMethod() {
		Debug.print("-- Calling Autocomplete Method");
		// Step 1 marks that a suggestion request is in flight; the web search listener sets step 3
		// once results arrive.
		_serverRequestStep = 1; // Call to Autocomplete

		requestAutocompleteArrayParameters = this.getRequestAutocompleteQueryParameters();

		if (requestAutocompleteArrayParameters != null) {
			autocompleteArrayRequestListener = createAutocompleteArrayListener();
			autocompleteArrayServerRequest = new AutocompleteArrayServerRequest(
					this);
			autocompleteArrayServerRequest.asyncExecute(
					requestAutocompleteArrayParameters,
					autocompleteArrayRequestListener);
		}
	}

	private void callRelatedMethod() {
		Debug.print("-- Calling Related Method");
		_serverRequestStep = 1; // Call to Related

		requestRelatedParameters = this.getRequestRelatedQueryParameters();

		if (requestRelatedParameters != null) {
			relatedRequestListener = createRelatedListener();
			relatedServerRequest = new RelatedServerRequest(this);
			relatedServerRequest.asyncExecute(requestRelatedParameters,
					relatedRequestListener);
		}
	}

	private void callHashTagSuggestMethod() {
		Debug.print("-- Calling HashTagSuggest Method");
		_serverRequestStep = 1; // Call to HashTagSuggest

		requestHashTagSuggestParameters = this
				.getRequestHashTagSuggestQueryParameters();

		if (requestHashTagSuggestParameters != null) {
			hashTagSuggestRequestListener = createHashTagSuggestListener();
			hashTagSuggestServerRequest = new HashTagSuggestServerRequest(this);
			hashTagSuggestServerRequest.asyncExecute(
					requestHashTagSuggestParameters,
					hashTagSuggestRequestListener);
		}
	}

	private void callTTJMethod() {
		Debug.print("-- Calling TTJ Method");

		ttjRequestListener = createTtjListener();
		ttjServerRequest = new TtjServerRequest(this);
		// The TTJ parameter map is never null, so the request always runs.
		requestTTJParameters = this.getTTJQueryParameters();
		ttjServerRequest.asyncExecute(requestTTJParameters, ttjRequestListener);
	}

	/*
	 * Returns the parsed search terms from the SearchBar. Also Appends Hash
	 * Tags depending on flag.
	 */
	private String getSearchTerms(boolean withHashTags) {
		// The hash tags are appended straight after the search text; no separator is added here.
		return withHashTags ? new StringBuilder().append(
				mSearchBar.getSearchText()).append(
				mHashTagSuggestBar.getSelectedHashTags()).toString()
				: mSearchBar.getSearchText();
	}

	/**
	 * Create a parameter Map for making a register request
	 */
	private HashMap<String, String> getRequestRegisterParameters(
			String deviceid, String model, String referralData,
			String affinityKey) {
		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("{apikey}", "YOUR_API_KEY");
		parameters.put("{users}", "users");
		// Concatenation turns the boolean into the text "true" or "false".
		parameters.put("{safebutton}", "" + isSafeButtonOn);
		parameters.put("{deviceid}", deviceid);
		parameters.put("{model}", model);
		parameters.put("{referral_data}", referralData);
		parameters.put("{affinity_key}", affinityKey);

		// Only the keys are logged so the API key and device id stay out of the log
		Debug.print("Register Params: " + parameters.keySet().toString());
		return parameters;
	}

	/**
	 * Create a parameter Map for making a search request
	 */
	private HashMap<String, String> getRequestSearchParameters(String searchTerm, String type) {
		String searchTerms = "";
		// An empty argument means "use the search bar text without hash tags". A null argument
		// throws here, because equals is called on it.
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		// The history entry is added before the empty-term check below, so an empty term is still
		// queued and sent to the menu. The other search builders follow the same order.
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());

		mSearchBar.setHasHistory(true);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{icon}", type);
		parameters.put("{query}", searchTerms);
		_lastSearchTermWeb = searchTerms;
		// The web search asks for 3 results. Social, image and local ask for 8, autocomplete for
		// 10, related for 12 and hash tag suggestions for 5.
		parameters.put("{quantity}", "3");
		// The coordinates are sent as the default double text, e.g. "39.1141667".
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		// A null map tells the calling call*Method to skip the request; the toast is the only
		// feedback. The search bar history flag has already been set by this point.
		if (searchTerms.length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (w).", this);
			parameters = null;
		}

		return parameters;
	}
	
	/**
	 * Social searches always use the "buzz" icon with source "twitter". Unlike the web, image and
	 * local builders, this one does not record a last search term.
	 */
	private HashMap<String, String> getRequestSocialParameters(String searchTerm) {
		String searchTerms = "";
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{icon}", "buzz");
		parameters.put("{source}", "twitter");
		parameters.put("{query}", searchTerms);
		parameters.put("{quantity}", "8");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (searchTerms.length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (s).", this);
			parameters = null;
		}

		return parameters;
	}
	
	private HashMap<String, String> getRequestImageParameters(String searchTerm) {
		String searchTerms = "";
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{icon}", "images");
		parameters.put("{source}", "bing");
		parameters.put("{query}", searchTerms);
		_lastSearchTermImages = searchTerms;
		parameters.put("{quantity}", "8");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (searchTerms.length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (i).", this);
			parameters = null;
		}

		return parameters;
	}
	
	private HashMap<String, String> getRequestLocalParameters(String searchTerm) {
		String searchTerms = "";
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{icon}", "local");
		parameters.put("{source}", "bing");
		parameters.put("{query}", searchTerms);
		_lastSearchTermLocal = searchTerms;
		parameters.put("{quantity}", "8");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (searchTerms.length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (l).", this);
			parameters = null;
		}

		return parameters;
	}

	/**
	 * Create a parameter Map for making a zip code request
	 */
	private HashMap<String, String> getRequestZipcodeParameters(String zipcode) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{zipcode}", zipcode);

		return parameters;
	}

	/**
	 * Create a parameter Map for making an autocomplete request
	 */
	private HashMap<String, String> getRequestAutocompleteQueryParameters() {
		// The empty check reads the search bar a second time instead of reusing the query put into
		// the map.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{query}", this.getSearchTerms(false));
		parameters.put("{quantity}", "10");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (this.getSearchTerms(false).length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (a).", this);
			parameters = null;
		}

		return parameters;
	}

	/**
	 * Create a parameter Map for making a related request
	 */
	private HashMap<String, String> getRequestRelatedQueryParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{query}", this.getSearchTerms(false));
		parameters.put("{quantity}", "12");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (this.getSearchTerms(false).length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (r).", this);
			parameters = null;
		}

		return parameters;
	}

	/**
	 * Create a parameter Map for making a hashtag suggest request
	 */
	private HashMap<String, String> getRequestHashTagSuggestQueryParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{query}", this.getSearchTerms(false));
		parameters.put("{quantity}", "5");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		if (this.getSearchTerms(false).length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (h).", this);
			parameters = null;
		}

		return parameters;
	}

	private HashMap<String, String> getTTJQueryParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		return parameters;
	}

	/**
	 * On success the user is first marked as registered in the profile, and only then is the TTJ
	 * update started. A failure leaves the registration flag unchanged.
	 */
	private ServerRequest.ServerRequestListener<String> createRegisterListener() {
		return new ServerRequest.ServerRequestListener<String>() {

			@Override
			public void onServerRequestComplete(String data) {
				// Save a setting that you are registered.
				UserProfile.getInstance(Leap2Activity.this)
						.setRegister(true);

				Debug.print("Complete - REGISTER");
				Debug.toast("Registered", Leap2Activity.this);
				myApp.mGA.GARegisterEvent("API", "User Registration", "", 0);
				// Set before updateTTJ so the TTJ update can tell that registration triggered it.
				ttjRunViaRegister = true;
				updateTTJ();
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "User Registration", "Failed to register user", 0);
				showNetworkErrorMessage("registerFail: "+e);
				Debug.print("Debug: onServerRequestError( ) REGISTER" + e);
			}
		};
	}

	/**
	 * On success the new coordinates are applied, then persisted under settingLatitude and
	 * settingLongitude in LeapPrefFile, and only then is the search repeated.
	 */
	private ServerRequest.ServerRequestListener<String> createZipcodeListener() {
		return new ServerRequest.ServerRequestListener<String>() {
			@Override
			public void onServerRequestComplete(String data) {
				myApp.mGA.GARegisterEvent("API", "Geocode Location", getZipCodeSetting(), 0);
				Debug.print("Complete - Got Coorid: " + data);

				// The reply must hold two comma-separated numbers, latitude first; "39.11,-94.62"
				// becomes 39.11 and -94.62. A reply with no comma or a non-numeric part throws
				// here, inside onServerRequestComplete, so onServerRequestError is not called for
				// it.
				String[] bothCoord = data.split(",");
				updateUserLocation(Double.valueOf(bothCoord[0]),
						Double.valueOf(bothCoord[1]));
				Debug.print("Saving Coord...");
				SharedPreferences settings = getSharedPreferences(
						"LeapPrefFile", MODE_PRIVATE);
				SharedPreferences.Editor SettingsEditor = settings.edit();
				// Coordinates are saved as float, so only about seven significant digits survive;
				// 39.1141667 may come back slightly different from the double held in
				// userLatitude.
				SettingsEditor.putFloat("settingLatitude", (float) userLatitude);
				SettingsEditor.putFloat("settingLongitude", (float) userLongitude);
				SettingsEditor.commit();
				Debug.print("Coorid Saved.");

				// Only pages that depend on location are searched again after the new coordinates
				// are stored, so other pages keep their results.
				if (isLocationBasedPage()) {
					performSearchAction();
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "Geocode Location", "Failed to Geo-code Zip", 0);
				showNetworkErrorMessage("zipFail: "+e);
				Debug.print("Server: ZipCode Error!!" + e);
			}
		};
	}

	/**
	 * The results are copied into an array because mWebView.updateContent takes SearchItem[]
	 * rather than a list.
	 */
	private ServerRequest.ServerRequestListener<List<SearchItem>> createSearchListener() {
		return new ServerRequest.ServerRequestListener<List<SearchItem>>() {
			@Override
			public void onServerRequestComplete(List<SearchItem> data) {
				SearchItem tempSearchItemList[];

				// A null or empty list is treated the same as no results and shows the retry
				// message instead of clearing the web view.
				if (data != null && data.size() > 0) {
					myApp.mGA.GARegisterEvent("API", "Web Query", getSearchTerms(false), 0);
					zAdjustViews("none", true, "web", false, "", "", false, false, 0, false);

					_serverRequestStep = 3; // Back from SEARCH

					tempSearchItemList = new SearchItem[data.size()];
					for (int i = 0; i < data.size(); i++) {
						Debug.print("SearchResults: " + data.get(i).getDescription());
						tempSearchItemList[i] = data.get(i);
					}
					mWebView.updateContent(tempSearchItemList);
					// The related request runs only after web results are shown, so related terms
					// always follow a successful search.
					performRelatedAction();
				} else {
					zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false, false, 0, false);
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "Web Query", "Failed to receive web results", 0);
				showNetworkErrorMessage("searchFail: "+e);
				
				Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR "
						+ e);
				
				zAdjustViews("none", true, "lowerloading", true, "Whoops!", "Try Again.", false, false, 0, false);
			}

		};
	}

	/**
	 * Set from outside these listeners. The news listener reports "No Results" or a network error
	 * only when this is true, so an empty or failed news reply does not hide social results
	 * already shown.
	 */
	private boolean noSocialResults = false;

	private ServerRequest.ServerRequestListener<List<SearchItem>> createNewsListener() {
		return new ServerRequest.ServerRequestListener<List<SearchItem>>() {
			@Override
			public void onServerRequestComplete(List<SearchItem> data) {
				SearchItem tempSearchItemList[];

				if (data != null && data.size() > 0) {
					myApp.mGA.GARegisterEvent("API", "News Query", getSearchTerms(false), 0);
					zAdjustViews("none", true, "social", false, "", "", false, false, 0, false);

					tempSearchItemList = new SearchItem[data.size()];
					for (int i = 0; i < data.size(); i++) {
						Debug.print("NEWSResults: " + data.get(i).getDescription());
						tempSearchItemList[i] = data.get(i);
					}
					mSocialResultsList.updateNewsContent(tempSearchItemList);
					mSocialResultsList.startIconGrab();
				} else {
					if (noSocialResults) {
						zAdjustViews("none", true, "upperloading", true, "Sorry. No Results.", "Try Again.", false, false, 0, false);
					}
					// The icon grab starts whether or not news results arrived, so icons for
					// social results already in the list still load.
					mSocialResultsList.startIconGrab();
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "News Query", "Failed to receive news results", 0);
				// A news failure is shown to the user only when social also had nothing; otherwise
				// it is just logged and counted.
				if (noSocialResults) {
					showNetworkErrorMessage("newsFail: "+e);
				}
				Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR "
						+ e);
			}

		};
	}

}
