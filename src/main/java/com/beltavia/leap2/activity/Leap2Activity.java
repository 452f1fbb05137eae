/*
 * Runs the main search screen. A top layout holds the search bar and its suggestion panel and
 * slides open or shut, a category bar selects web, images, local or tiles, and lower frames show
 * the results. Every view callback goes through zAdjustViews, which moves the top layout, sizes
 * the result views with updateScreenDimensions and sets visibility through showHideComponents for
 * a named mode. Searches build maps keyed by braced placeholders from the search bar text and the
 * stored coordinates, then run asynchronous ServerRequest objects whose listeners fill views and
 * start follow-up requests. State is kept in the LeapPrefFile preferences, saved in onStop and
 * restored in onStart.
 */
package com.beltavia.leap2.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.OnLeapApplicationEventListener;
import com.beltavia.leap2.R;
import com.beltavia.leap2.animation.AnimDropDown;
import com.beltavia.leap2.animation.OnAnimDropDownEventListener;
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
import com.beltavia.leap2.server.requests.RegisterServerRequest;
import com.beltavia.leap2.server.requests.RelatedServerRequest;
import com.beltavia.leap2.server.requests.SearchServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.server.requests.SocialServerRequest;
import com.beltavia.leap2.server.requests.TtjServerRequest;
import com.beltavia.leap2.server.requests.ZipcodeServerRequest;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.HashTagSuggestBar;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.OnHashTagSuggestEventListener;
import com.beltavia.leap2.util.OnSearchBarEventListener;
import com.beltavia.leap2.util.OnShortHorizBarEventListener;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.AutocompleteListView;
import com.beltavia.leap2.views.LeapMultiImageView;
import com.beltavia.leap2.views.LeapMultiLocalView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.MainMenuListView;
import com.beltavia.leap2.views.OnAutocompleteListViewEventListener;
import com.beltavia.leap2.views.OnLeapMultiImageViewEventListener;
import com.beltavia.leap2.views.OnLeapMultiLocalViewEventListener;
import com.beltavia.leap2.views.OnLeapMultiWebViewEventListener;
import com.beltavia.leap2.views.OnLeapSingleWebViewEventListener;
import com.beltavia.leap2.views.OnLeapTTJViewEventListener;
import com.beltavia.leap2.views.OnMainMenuListViewEventListener;
import com.beltavia.leap2.views.OnRelatedTabViewEventListener;
import com.beltavia.leap2.views.OnSocialResultsListViewEventListener;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.beltavia.leap2.views.TTJView;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;
import com.slidingmenu.lib.SlidingMenu;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Extends MapActivity, which is why isRouteDisplayed is implemented near the end of the class.
 */
public class Leap2Activity extends MapActivity {


	/**
	 * Starting coordinates for userLatitude and userLongitude, used until restorePreferences, a
	 * location provider or a zip geocode replaces them.
	 */
	private static final double HOME_LATITUDE = 39.1141667;
	private static final double HOME_LONGITUDE = -94.627222;
	/**
	 * Default for the settingZipCode preference. When the zip shown in the location dialog
	 * contains this value, the dialog appends a city label.
	 */
	private static final String HOME_ZIP = "66101";
	
	/**
	 * Static, so it outlives this activity instance. It is loaded and saved with the other local
	 * settings, and in this class it is otherwise only logged.
	 */
	private static boolean isHelpOn;
	/**
	 * Sent to the server as the {safebutton} register parameter. First run sets it to true. After
	 * the settings screen returns, a change in this value triggers a fresh registration.
	 */
	private static boolean isSafeButtonOn = false;
	
	/**
	 * These request codes tell onActivityResult which child activity returned. The other
	 * activities started from this class use code 0, which onActivityResult ignores.
	 */
	private static final int VOICE_REQUEST_CODE = 123401;
	private static final int SETTINGS_REQUEST_CODE = 123402;
	
	/**
	 * Assigned from getApplication in onCreate before any view is initialised, because the
	 * listeners reach the feedback and analytics objects through it.
	 */
	ApplicationClass myApp;
	private Context mContext;
	
	// internal variables
	private ShortHorizBarView mHorizBar;
	private SearchBarView mSearchBar;
	private HashTagSuggestBar mHashTagSuggestBar;
	private TTJView mTTJView;
	private RelatedTabView mRelatedTab;
	private LeapMultiWebViewG mWebView;
	private LeapSingleWebView mWebViewSingle;
	private LeapMultiImageView mLMImageView;
	private LeapMultiLocalView mLMLocalView;
	private SocialResultsListView mSocialResultsList;
	private MainMenuListView mMainMenu;
	private SlidingMenu mySlidingMenu;
	private AutocompleteListView mAutocompleteList;
	/**
	 * Holds the last non-empty autocomplete response. The autocomplete list callback indexes into
	 * it with the tapped row position to find the next suggestions.
	 */
	List<AutocompleteArrayItem> mAutocompleteArrayList = new ArrayList<AutocompleteArrayItem>();
	/**
	 * The top layout that the drop-down animations open and close. Its height comes from
	 * updateScreenDimensions.
	 */
	private View topLayout;
	private View ttjViewFrame;
	private View imageViewFrame;
	private View localViewFrame;
	private View livingSearchListView;
	private View webViewFrame;
	private View webViewFrameSingle;
	private View socialresultsView;
	
	/**
	 * Loading and error frames for the upper and lower areas. showHideComponents fills their
	 * message, progress bar and failure views.
	 */
	private View upperLoadingFrameView;
	private View lowerLoadingFrameView;
	
	private View relatedView;
	/**
	 * Whether the top layout is open. Only zAdjustViews changes it. updateScreenDimensions, the
	 * toggle callbacks and the Back handler read it to choose between open and closed sizes and
	 * actions.
	 */
	private boolean topIsShowing = true;
	
	// related
	private ImageView relatedCloseIcon;
	
	
    /**
     * Each call method rebuilds its map just before a request, so these fields hold only the
     * parameters of the most recent request of each kind.
     */
    HashMap<String,String> requestLocalParameters;
    HashMap<String,String> requestRelatedParameters;
    HashMap<String,String> requestTTJParameters;
    HashMap<String,String> requestGrabiconParameters;
    HashMap<String,String> requestSocialParameters;
    HashMap<String,String> requestImageParameters;
    HashMap<String,String> requestSearchParameters;
    HashMap<String,String> requestSearchGetIconsParameters;
    HashMap<String,String> requestRegisterParameters;
    HashMap<String,String> requestZipcodeParameters;
    HashMap<String,String> requestHashTagSuggestParameters;
    HashMap<String,String> requestAutocompleteArrayParameters;
    
    
	/**
	 * Refilled with the current suggestion strings each time updateAutocomplete runs.
	 */
	private CustQueueLL<String> mQueueSearchRelated;
	/**
	 * History of search terms. savePreferences empties it into preferences and restorePreferences
	 * rebuilds it, so its contents survive only through that save-and-restore cycle.
	 */
	private CustQueueLL<HistoryItem> mQueueSearchHistory;
	/**
	 * onUserInteraction sets _pageCountEnabled to true. The next standardUrlSelected call that
	 * sees it raises linkCount by one and clears it, so a burst of loads after one touch counts
	 * once.
	 */
	private int linkCount = 0;
	private boolean _pageCountEnabled = false;	// does back clear the last search?
	
	/**
	 * Set to false only when Build.DEVICE equals "D01E". When false, no LocationManager is created
	 * and onStart and onStop skip location updates.
	 */
	private boolean hasGoogleIntents = false;
	
	// internal screensize information
	private int mScreenWidth;
	/**
	 * Read once from the default display in onCreate and not refreshed in onConfigurationChanged.
	 * Every later size calculation uses these values.
	 */
	private int mScreenHeight;
	
	// debugging 
	private LocalDebug Debug = new LocalDebug(true,false,"L2A");
	
	/**
	 * The manager and criteria are created only when hasGoogleIntents is true. Otherwise
	 * locationManager stays null, and the call in openLocationSetting throws and lands in its
	 * catch branch, which shows the location dialog.
	 */
	private LocationManager locationManager;
	private Criteria criteria;
	/**
	 * Static and shared by every parameter builder in this class. updateUserLocation is the only
	 * method that writes them.
	 */
	static double userLatitude = HOME_LATITUDE;
	static double userLongitude = HOME_LONGITUDE;
	
	/**
	 * Passed to each result view through setTablet during initialisation.
	 */
	private boolean isTablet = false; 
	
	// errors
	private int errorCount = 0;
	
	
	/**
	 * Marks request progress: 0 on reset, 1 when autocomplete, related or hashtag requests start,
	 * 2 when related or hashtag replies arrive, and 3 when search, image, local or social results
	 * arrive.
	 */
	private int _serverRequestStep = 0;
	
	
	/**
	 * Identifies the result view being sized or returned to. updateScreenDimensions and the single
	 * web view return path compare against these values, and a return path of -1 means none is
	 * set.
	 */
	private static final int OBJECT_WEBVIEW = 0;    	// the WebView Object
	private static final int OBJECT_HORIZBAR = 2;   	// the HorizBar view
	private static final int OBJECT_IMAGEVIEW = 3;  	// the Image View Object
	private static final int OBJECT_LOCALVIEW = 4;  	// the Local View Object
	private static final int OBJECT_SIMPLEWEB = 5;  	// the Simple Web Object
	private static final int OBJECT_SEARCHBAR = 6;  	// the Search Bar Object
	private static final int OBJECT_TTJ = 7;  			// the TTJ Object
	
	

	/**
	 * Filled in by the parameter builders (web, images, local) and by callSocialMethod (social).
	 * setSelectedCategory compares them with the search bar text to decide whether to search
	 * again.
	 */
	private String _lastSearchTermWeb = "";
	private String _lastSearchTermImages = "";
	private String _lastSearchTermLocal = "";
	private String _lastSearchTermSocial = "";
	
	/**
	 * Read by both standardUrlSelected callbacks to decide between counting a link-driven load and
	 * resetting linkCount to 0.
	 */
	private boolean userTapLink = true;
	
	/**
	 * When true, onStop keeps the web views loaded and restorePreferences skips restoring saved
	 * URLs. onStart resets it to false.
	 */
	private boolean preserveSearchWhenLeaveView = false;
	
	/**
	 * When true, onStop skips sending the feedback report. Set before opening child activities and
	 * reset in onStart.
	 */
	private boolean disableFeedbackReport = false;
	
	/**
	 * Set when a tile is opened. The drop-down animation listener consumes it and then sets it to
	 * null.
	 */
	TtjItem selectedTileItem;
	
	/**
	 * Records whether the last social request came back empty. The news listener shows its error
	 * state only when this is true.
	 */
	private boolean noSocialResults = false;
	
	// enable/disable the ability to post to social sites
	private boolean allowShare = true;
	
	/**
	 * Set by the search bar callbacks on the first text entry, history or voice action. The tile
	 * listeners push up to the home view only while it is false.
	 */
	private boolean haveFirstInteraction = false;
	
	// for running the ttj tiles after getting registered
	private boolean ttjRunViaRegister = false;
	
	// we need to reload social when settings returns
	private boolean reloadSocial = false;
	
	// safe search as it was when settings opened; onStart reloads the saved value before onActivityResult
	private boolean safeSearchBeforeSettings;
	
	// twitter tokens
	private String twitterToken = "";
	/**
	 * Loaded and saved with the local settings under the TwitterToken and TwitterTokenSecret keys.
	 */
	private String twitterTokenSecret = "";
	
	
	// notification center
	private LeapNotificationCenterActivity mLNC = new LeapNotificationCenterActivity(this);
	
	
	
	// SERVER REQUESTS
	
	// Register
	private ServerRequest<String> registerServerRequest;
	/**
	 * Each call method creates a fresh request and listener pair and stores it in these fields,
	 * replacing the previous ones.
	 */
	private ServerRequest.ServerRequestListener<String> registerServerRequestListener;
	
	// Zipcode
	private ServerRequest<String> zipcodeServerRequest;
	private ServerRequest.ServerRequestListener<String> zipcodeServerRequestListener;

	// Hashtag Suggest
	private ServerRequest<String[]> hashTagSuggestServerRequest;
	private ServerRequest.ServerRequestListener<String[]> hashTagSuggestRequestListener;
	
	// Autocomplete Array
	private ServerRequest<List<AutocompleteArrayItem>> autocompleteArrayServerRequest;
	private ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>> autocompleteArrayRequestListener;

	// Local
	private ServerRequest<List<LocalItem>> localServerRequest;
	private ServerRequest.ServerRequestListener<List<LocalItem>> localRequestListener;
	
	// TTJ
	private ServerRequest<List<TtjItem>> ttjServerRequest;
	private ServerRequest.ServerRequestListener<List<TtjItem>> ttjRequestListener;
	
	// Related
	private ServerRequest<String[]> relatedServerRequest;
	private ServerRequest.ServerRequestListener<String[]> relatedRequestListener;
	
	// Social
	private ServerRequest<List<SocialItem>> socialServerRequest;
	private ServerRequest.ServerRequestListener<List<SocialItem>> socialRequestListener;

	// Main Search
	private ServerRequest<List<SearchItem>> searchServerRequest;
	private ServerRequest.ServerRequestListener<List<SearchItem>> searchRequestListener;

	// Images
	private ServerRequest<List<ImageItem>> imageServerRequest;
	private ServerRequest.ServerRequestListener<List<ImageItem>> imageRequestListener;
	
	// News
	private ServerRequest<List<SearchItem>> newsServerRequest;
	private ServerRequest.ServerRequestListener<List<SearchItem>> newsRequestListener;
	
	/**
	 * Clear-history row, shown only while the history panel is open.
	 */
	private View mainClearHistoryView;
	
	/**
	 * Installed on the application in onCreate. Each data update refreshes the unread badge on the
	 * main menu.
	 */
	private OnLeapApplicationEventListener eventListener_Application = new OnLeapApplicationEventListener() {
			@Override
			public void dataUpdated(boolean whatdata) {
				Debug.print("GOT DATA UPDATED FROM APPLICATION");
				// The count passed is the application's total unread leap count.
				mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());	
			}
	};
	

	/**
	 * Handles taps in the social results list. A link opens in the single web view, and a return
	 * path is recorded so Back can go back to the category view that was current.
	 */
	private OnSocialResultsListViewEventListener eventListener_SocialResultsView = new OnSocialResultsListViewEventListener(){
		@Override
		public void pullDown() {
			Debug.print("GOT Social PullDown CallBack!!!");
		}
		
		@Override
		public void pushUp() {
			Debug.print("GOT Social PushUp CallBack!!!");

		}
		
		@Override
		public void itemSelected(String itemText) {
			Debug.print("GOT Item Selected from Social!!! -- " + itemText);			
		}

		@Override
		public void linkTapped(String url, int position, SocialItem mySocialItem) {
			Debug.print("GOT Link Tapped from Social!!! -- " + url);
			
			// LOG THIS TO THE FEEDBACK QUEUE
			myApp.mFQ.add(mySocialItem.getRequestId(),mySocialItem.getRequestPosition(),"view");
			
			// Stops whichever category view is current before the single web view takes over, and
			// records that view as the return target for Back. With no category selected, the
			// return path is left as it was.
			if (mHorizBar.getHBSelectedName().equals("web")) {
				Debug.print("Social Switch - stopping webviews");
				mWebView.resetWebView();
				mWebViewSingle.setReturnPath(OBJECT_WEBVIEW);
			}
			if (mHorizBar.getHBSelectedName().equals("images")) {
				Debug.print("Social Switch - stopping image load");
				mLMImageView.haltLoading();
				mWebViewSingle.setReturnPath(OBJECT_IMAGEVIEW);
			}
			if (mHorizBar.getHBSelectedName().equals("local")) {
				Debug.print("Social Switch - stopping local load");
				mLMLocalView.haltLoading();
				mWebViewSingle.setReturnPath(OBJECT_LOCALVIEW);
			}
			
			// No wheel movement. It sizes the single web view (OBJECT_SIMPLEWEB) and applies the
			// "sociallink" mode, which shows its frame.
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view

			mWebViewSingle.updateWebViewContentDirect(url);
			// Selecting "none" marks the single web view as current. onKeyDown and
			// onUserInteraction check for "none" when handling this view.
			mHorizBar.setHBSelected("none");
			mSearchBar.hideKeyboard();
			
		}
		
		
		@Override
		public void twitterNotAuthorized() {
			// send to settings to configure if they want
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Only the positive button does anything: it flags social for reload in
		            // onStart and opens settings. Cancel just closes the dialog.
		            switch (which){
		                case DialogInterface.BUTTON_POSITIVE:
		                	// reloadSocial
		                	reloadSocial = true;
		                	startSettingsActivity(getZipCodeSetting());
		                    break;

		            }
		        }
		    };

		    // Built on mContext, the activity, because the dialog needs an activity window.
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
			builder.setMessage("You need to Activate Twitter.  Do you want to configure this now?")
									.setPositiveButton("Open Settings...", dialogClickListener)
			    		    		.setNegativeButton("Cancel", dialogClickListener).show(); 
		}
		
		
		@Override
		public void setLivingSearchAlert() {

			// Both flags make the next onStop keep the loaded pages and skip the feedback report
			// while the create screen is open.
			preserveSearchWhenLeaveView = true;
			disableFeedbackReport = true;
			
			Intent myIntent = new Intent(Leap2Activity.this,LeapsCreateEditActivity.class);

			// Hashtags are moved out of the search text, so the create screen receives the plain
			// query and the tags as separate extras.
			String[] splitTerms = splitQueryAndHashtags(getSearchTerms(false));
			String queryString = splitTerms[0];
			String tagsString = splitTerms[1];
			
			myIntent.putExtra("calledFromNew", true);
			myIntent.putExtra("queryString", queryString);
			myIntent.putExtra("tagsString", tagsString);
			// Request code 0 is neither VOICE_REQUEST_CODE nor SETTINGS_REQUEST_CODE, so
			// onActivityResult ignores the result.
			startActivityForResult(myIntent,0);
		}
		
		@Override
		public void feedbackFollow(long requestId, int requestPosition) {
			// Records a "follow" entry against the request id and result position.
			myApp.mFQ.add(requestId, requestPosition, "follow");
		}
		
	};
	
	
	
	/**
	 * Each time the menu opens, its unread count and history list are refreshed from the
	 * application and the history queue.
	 */
	private SlidingMenu.OnOpenListener eventListener_SlidingMenu = new SlidingMenu.OnOpenListener(){
		@Override
		public void onOpen() {
			mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());	
			mMainMenu.updateHistory(mQueueSearchHistory.getAll());
		}		
	};

	
	
	/**
	 * Dispatches main menu rows by command number. Every handled command except 0 slides the menu
	 * back to the content.
	 */
	private OnMainMenuListViewEventListener eventListener_MainMenuView = new OnMainMenuListViewEventListener(){
		@Override
		public void itemSelected(int command, int itemNum, String itemText) {
			
			Debug.print("Main Menu item selected(" + itemNum + "): " + itemText + " -- ItemCommand:" + command);
			Intent myIntent;
			String[] splitTerms;
			// Commands: 0 does nothing, 1 opens settings, 2 the tutorial, 3 the living list, 4 the
			// create screen and 5 a history entry. Any other value only closes the menu.
			switch(command) {
			
				// Breaks without closing the menu, so the menu stays open.
				case 0: // open a simple web view
					
					break;
				
				case 1: // open settings
					// Opens settings with the stored zip. startSettingsActivity also records the
					// safe search value so the return can detect a change.
					startSettingsActivity(getZipCodeSetting());
					myApp.mGA.GARegisterScreen("settings");
					mySlidingMenu.showContent();
					break;
				
				case 3: // open living search
					Debug.print("MainMenu - openLivingList");
					disableFeedbackReport = true;
					// Disables the feedback report for the stop this launch causes.
					myIntent = new Intent(Leap2Activity.this,LeapsListActivity.class);
					startActivityForResult(myIntent,0); // should create new iteration of Leaps List
					mySlidingMenu.showContent();
					break;

				case 4: // open create new living or edit living
					Debug.print("MainMenu - openCreateLiving");
					// Same flags and extras as the social list's living search action, so both
					// routes open the create screen the same way.
					preserveSearchWhenLeaveView = true;
					
					disableFeedbackReport = true;
					
					myIntent = new Intent(Leap2Activity.this,LeapsCreateEditActivity.class);
					
					splitTerms = splitQueryAndHashtags(getSearchTerms(false));
					
					myIntent.putExtra("calledFromNew", true);
					myIntent.putExtra("queryString", splitTerms[0]);
					myIntent.putExtra("tagsString", splitTerms[1]);
					startActivityForResult(myIntent,0);
					mySlidingMenu.showContent();
					break;
				
				case 2: // tutorial
					// Opens the tutorial with request code 0, which onActivityResult ignores.
					disableFeedbackReport = true;
					myIntent = new Intent(Leap2Activity.this,TutorialActivity.class);
					startActivityForResult(myIntent,0); // should create new iteration of tutorial overlay
					myApp.mGA.GARegisterScreen("tutorial");
					mySlidingMenu.showContent();
					break;

				case 5: // history item
					Debug.print("MainMenu - Tap on history result: " + itemNum);
					
					mySlidingMenu.showContent();

					// update the search bar with the query
					mSearchBar.setSearchText(itemText, false, true);
					
					// Stopping first makes the long suggest timer start from zero rather than
					// resume a running countdown.
					mSearchBar.stopSuggestTimer();
					
					mSearchBar.startSuggestTimer(SearchBarView.TIMER_LONG);
					
					// Animated pull-down of the top layout with no show/hide mode, sized for the
					// multi web view because objectCalling 0 is OBJECT_WEBVIEW.
					zAdjustViews("wheelPullDown", false, "", false , "", "" , true, true, 0, true);
					mySlidingMenu.showContent();
					
					break;
				
				// Unknown commands only close the menu.
				default:
					mySlidingMenu.showContent();
			}

		}
		
	};
	
	
	
	/**
	 * Handles the local results view. Pull and push move the top layout, the other callbacks start
	 * system intents, and card changes drive the related tab.
	 */
	private OnLeapMultiLocalViewEventListener eventListener_LeapLocalView = new OnLeapMultiLocalViewEventListener(){
		@Override
		public void pullDown() {
			Debug.print("GOT LocalView PullDown CallBack!!!");
			zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_LOCALVIEW, false);

		}
		
		@Override
		public void pushUp() {
			Debug.print("GOT LocalView PushUp CallBack!!!");
			zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_LOCALVIEW, false);
		}
		
		@Override
		public void toggleHeight() {
			Debug.print("GOT LOCAL Toggle CallBack!!!");
			// While the top is open, a toggle closes it and records an "interact" entry for the
			// selected card. While closed, it reopens the top without recording.
			if (topIsShowing){
				zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_LOCALVIEW, false);
				
				// LOG THIS TO THE FEEDBACK QUEUE
				myApp.mFQ.add(mLMLocalView.getSelectedRequestId(),mLMLocalView.getSelectedPosition(),"interact");

			}else{
				zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_LOCALVIEW, false);
			}	
		}
		
		
		@Override
		public void addContact(String Name, String phoneNumber, String address) {

            // ACTION_INSERT_OR_EDIT lets the contacts app choose between a new or an existing
            // contact, prefilled with the name, phone and postal address.
            Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

            i.putExtra(ContactsContract.Intents.Insert.NAME, Name);
            i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            startActivity(i);			
			
		}
				
		@Override
		public void callPhone(String phoneNumber) {

			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	        startActivity(dialIntent);
			
		}
		
		
		@Override
		public void openUrl(String urlValue) {
			Debug.print("GOT Link Tapped from Local!!! -- " + urlValue);
	
			// Same switch to the single web view as the social list uses, but the return path is
			// always OBJECT_LOCALVIEW.
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view
			mWebViewSingle.updateWebViewContentDirect(urlValue);
			// Setting the return path after loading the content lets Back in onKeyDown reselect
			// the local card.
			mWebViewSingle.setReturnPath(OBJECT_LOCALVIEW);
			mHorizBar.setHBSelected("none");
			
		}

		@Override
		public void openConfig() {
			startSettingsActivity(getZipCodeSetting());
			
		}
		
		@Override
		public void navigate(String address) {
			// The address goes into the q parameter of a google.navigation URI as it is.
			Intent intg = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + address));
			startActivity(intg);			
		}
		
		@Override
		public void geoCodeError(String vError) {

			// Only reports the geocode error to analytics. The view keeps its current state.
			myApp.mGA.GARegisterEvent("ERROR", "Local Geocode" , vError, 0L);
			
		}

		@Override
		public void cardSelected(long request_id, int position, int size) {
			Debug.print("CardSelected: Position: " + position + " ttlNumber: " + size);
			// Position is zero-based, so it equals size - 1 only on the last card. For example,
			// with size 10 the related tab switches to MODE_TAB at position 9, and at 0 through 8 it
			// is set back to MODE_GONE.
			if ((position + 1) == size) {
				mRelatedTab.setMode(RelatedTabView.MODE_TAB);
			}else{
				mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			}
			
			// LOG THIS TO THE FEEDBACK QUEUE
			myApp.mFQ.add(request_id,position,"view");
			
		}

		
	};
	
	
	
	/**
	 * Handles the image results view the same way as the local view, with images as the return
	 * target for links.
	 */
	private OnLeapMultiImageViewEventListener eventListener_LeapImageView = new OnLeapMultiImageViewEventListener(){
		@Override
		public void pullDown() {
			Debug.print("GOT ImageView PullDown CallBack!!!");
			zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_IMAGEVIEW, false);
		}
		
		@Override
		public void pushUp() {
			Debug.print("GOT ImageView PushUp CallBack!!!");
			zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_IMAGEVIEW, false);
		}
		
		@Override
		public void toggleHeight() {
			Debug.print("GOT IMAGE Toggle CallBack!!!");
			// Records the "interact" entry before closing the top, using the image view's selected
			// request and position.
			if (topIsShowing){				
				// LOG THIS TO THE FEEDBACK QUEUE
				myApp.mFQ.add(mLMImageView.getSelectedRequestId(),mLMImageView.getSelectedPosition(),"interact");
				
				zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_IMAGEVIEW, false);
			}else{
				zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_IMAGEVIEW, false);
			}	
		}
		
		@Override
		public void openConfig() {
			startSettingsActivity(getZipCodeSetting());
			
		}

		@Override
		public void cardSelected(long request_id, int position, int size) {
			
			Debug.print("CardSelected: Position: " + position + " ttlNumber: " + size);
			// Same last-card rule as the local view: (position + 1) == size means the final card,
			// which puts the related tab in MODE_TAB. Every other card resets it to MODE_GONE.
			if ((position + 1) == size) {
				mRelatedTab.setMode(RelatedTabView.MODE_TAB);
			}else{
				mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			}
			
			// LOG THIS TO THE FEEDBACK QUEUE
			myApp.mFQ.add(request_id,position,"view");
			
		}

		@Override
		public void openUrl(String urlValue) {
			
			Debug.print("GOT Link Tapped from Image!!! -- " + urlValue);
	
			// The return path is set to OBJECT_IMAGEVIEW, so Back reselects the image card and the
			// images category.
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view
			mWebViewSingle.updateWebViewContentDirect(urlValue);
			mWebViewSingle.setReturnPath(OBJECT_IMAGEVIEW);
			mHorizBar.setHBSelected("none");
			
		}
		
	};

// Fields and event-listener callbacks that wire the search bar, horizontal bar, web views,
// autocomplete list, hashtag bar, TTJ view, location updates and drop-down animation
// to the activity.

  //- LEAP Multi WebView listener -------------------------------------------
    private OnLeapMultiWebViewEventListener eventListener_LeapWebView = new OnLeapMultiWebViewEventListener() {
        // Pull and push always size the multi web view, whatever category is selected, because
        // useObjCalling is true with OBJECT_WEBVIEW.
        @Override
		public void pullDown() {
			Debug.print("GOT WebView PullDown CallBack!!!");
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_WEBVIEW, false);
		}

        @Override
		public void pushUp() {
			Debug.print("GOT WebView PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_WEBVIEW, false);
		}
		
        @Override
        public void toggleHeight() {
        	Debug.print("GOT WEBVIEW Toggle CallBack!!!");
        	// An "interact" entry is queued only when the view collapses while the top is showing,
        	// and it is tied to the currently selected card, when that card has a result.
        	if (topIsShowing) {
        		if (mWebView.hasSelectedResult())
        			myApp.mFQ.add(mWebView.getSelectedRequestId(), mWebView.getSelectedPosition(), "interact");
        		zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_WEBVIEW, false);
        	} else {
        		zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_WEBVIEW, false);
        	}
        }
  	
		// Webview ----------------------------------
	    @Override
		public void pageStartedLoading(String url, int numb) {
		    Debug.print("GOT WebView Page Started Loading!!! - " + url);
		}
	
	    @Override
		public void pageFinishedLoading(String url, int numb) {
		    Debug.print("GOT WebView Page Finished Loading!!! - " + url);
		}
	
	    // Handles custom-scheme links from the multi web view. A type containing "dial" opens the
	    // dialer with the URL. A type containing "map" only strips the leap2-map: prefix, decodes
	    // and logs the target.
	    @Override
		public void overriddenUrlSelected(String type, String url, int numb) {
			Debug.print("GOT WebView Overriden URL!!! -> " + url);
			
			if ( type.contains("dial")) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				Leap2Activity.this.startActivity(dialIntent);
			} else if ( type.contains("map")) {
				String SearchURL = Uri.decode(url.replace("leap2-map:", ""));
				Debug.print("--- SearchURL: " + SearchURL);
			}
		}
	
	    @Override
		public void standardUrlSelected(String url, int numb) {
	    	Debug.print("GOT WebView Standard URL!!! -> " + url);
	    	
	    	// Loads after a user touch count as link navigation and switch the view into nav mode.
	    	// Other loads reset linkCount to 0 and leave nav mode.
	    	if (userTapLink) {
			    Debug.print("ZZZ: LOADING.......................... LINK... LINK...");
				Debug.print("ZZZ: LINK URL: " + url);
				// Counts a link at most once per touch. For example, a touch followed by a page
				// and two redirects adds 1, because the flag is cleared after the first load.
				if (_pageCountEnabled) {
				    linkCount++;
				    _pageCountEnabled = false;
				}
				Debug.print("Link Count: " + linkCount);
	            mWebView.setNavMode(true);
	    	} else {
			    Debug.print("ZZZ: LOADING.......................... not link based.");
				Debug.print("ZZZ: NON LINK URL: " + url);
				linkCount = 0;
                mWebView.setNavMode(false);
	    	}	
		}
	    
	    @Override
		public void openConfig() {
        	startSettingsActivity( getZipCodeSetting() );	    	
	    }
	    
	    @Override
	    public void receivedError(String url, int errorCode) {
	    	// Reports the failed URL and the web view error code as the analytics event value.
	    	myApp.mGA.GARegisterEvent("ERROR", "Web View Load", "Failed to load: " + url, errorCode);
	    }
	    
	    @Override
	    public void cardSelected(long requestId, int position, int ttlNumber) {
	        Debug.print("CardSelected: Position: " + position + " ttlNumber: " + ttlNumber);
	        // The position is zero-based, so the last card satisfies position + 1 == ttlNumber.
	        // For example, with 5 cards the last one is at position 4, and the related tab
	        // switches to MODE_TAB only there.
	        if (position + 1 == ttlNumber) {
	            mRelatedTab.setMode(RelatedTabView.MODE_TAB);
	        } else { 
	            mRelatedTab.setMode(RelatedTabView.MODE_GONE);
	        }
	        myApp.mFQ.add(requestId, position, "view");
	    }

	}; //end WebView callback
	
	
  //- LEAP Single WebView listener -------------------------------------------
    private OnLeapSingleWebViewEventListener eventListener_LeapWebViewSingle = new OnLeapSingleWebViewEventListener() {
        // Same callbacks as the multi web view listener, applied to the single web view with
        // OBJECT_SIMPLEWEB sizing.
        @Override
		public void pullDown() {
			Debug.print("GOT SIMPLE WebView PullDown CallBack!!!");
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_SIMPLEWEB, false);
		}

        @Override
		public void pushUp() {
			Debug.print("GOT SIMPLE WebView PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_SIMPLEWEB, false);
		}
		
        @Override
        public void toggleHeight() {
        	Debug.print("GOT SIMPLE Toggle CallBack!!!");
        	
        	// When closing the top, an "interact" entry is recorded against the social list's
        	// selection, except when the page was opened from local or images, whose selections
        	// belong to their own views.
        	if (topIsShowing) {
                int returnToObject = mWebViewSingle.getReturnPath();
                if ((returnToObject != OBJECT_LOCALVIEW) && (returnToObject != OBJECT_IMAGEVIEW)) {
                    myApp.mFQ.add(mSocialResultsList.getSelectedRequestId(), mSocialResultsList.getSelectedPosition(), "interact");
                }
	        	
        		zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, OBJECT_SIMPLEWEB, false);
        	} else {
        		zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, OBJECT_SIMPLEWEB, false);
        	}
        }
  	
		// Webview ----------------------------------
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
			
			// Same custom-scheme handling as the multi web view: dialer for "dial" types, and a
			// decoded, logged target for "map" types.
			if ( type.contains("dial")) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				Leap2Activity.this.startActivity(dialIntent);
			} else if ( type.contains("map")) {
				String SearchURL = Uri.decode(url.replace("leap2-map:", ""));
				Debug.print("--- SearchURL: " + SearchURL);
			}
		}
	
	    @Override
		public void standardUrlSelected(String url) {
	    	Debug.print("GOT WebView Standard URL!!! -> " + url);
	    	
	    	// Same link counting as the multi web view, with nav mode set on the single web view.
	    	if (userTapLink) {
			    Debug.print("ZZZ: LOADING.......................... LINK... LINK...");
				Debug.print("ZZZ: LINK URL: " + url);
				if (_pageCountEnabled) {
				    linkCount++;
				    _pageCountEnabled = false;
				}
				Debug.print("Link Count: " + linkCount);
	            mWebViewSingle.setNavMode(true);
	    	} else {
			    Debug.print("ZZZ: LOADING.......................... not link based.");
				Debug.print("ZZZ: NON LINK URL: " + url);
				linkCount = 0;
                mWebViewSingle.setNavMode(false);
	    	}	
		}
	    
	    @Override
		public void internalShareCalled(String url, String title) {
	    }
	    
	    
	    @Override
		public void openConfig() {
        	startSettingsActivity( getZipCodeSetting() );	    	
	    }
	    
	    @Override
	    public void receivedError(String url, int errorCode) {
	    	myApp.mGA.GARegisterEvent("ERROR", "Web View Load", "Failed to load: " + url, errorCode);
	    }

	}; //end WebView callback
 	
	
    //- Related Tab listener -------------------------------------------
    private OnRelatedTabViewEventListener eventListener_RelatedTab = new OnRelatedTabViewEventListener() {
        @Override
        public void pullDown() {
            //NOT USED!
        }

        @Override
        public void pushUp() { 
            //NOT USED!
        }
        
        @Override
        public void openItem(String selectedItem) {
            // The search bar mode is set before the text, so the text is applied in MODE_TYPING.
            mSearchBar.setMode(SearchBarView.MODE_TYPING);
            mSearchBar.setSearchText(selectedItem, true, false);
        }       
    }; //end related tab callback
    
	
    //- TTJ view listener -------------------------------------------
    private OnLeapTTJViewEventListener eventListener_TTJ = new OnLeapTTJViewEventListener() {
        @Override
        public void pullDown() {
            Debug.print("TTJ: PULL DOWN");
        }

        @Override
        public void pushUp() { 
            Debug.print("TTJ: PUSH UP");
        }
        
        @Override
        public void openTile(TtjItem selectedItem) {
        	Debug.print("TTJ: OPEN TILE");
            // Loads the tile's query into the search bar and shows the category bar before the
            // drop-down starts.
            mSearchBar.setSearchText(selectedItem.getQuery(), false, false);
            mHorizBar.showHorizBar();
            
            //injected once the drop-down animation completes
            selectedTileItem = selectedItem;
            
            // The item runs only through eventListener_AnimWheelDown, which fires only on an
            // animated pull-down of a closed top. If the top is already open, zAdjustViews does
            // not animate, and selectedTileItem waits for a later drop-down.
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 0, true);
        }

    }; //end TTJVIEW callback
	
	
    //- Search Bar listener -------------------------------------------
    
    private OnSearchBarEventListener eventListener_SearchBar = new OnSearchBarEventListener() {
        // Settings here means the sliding main menu. toggle(true) opens or closes it with
        // animation.
        @Override
        public void openSettings() {
            Debug.print("SearchBar - openSettings");
            mySlidingMenu.toggle(true);
        }

        @Override
        public void openLivingList() {
            Debug.print("SearchBar - openLivingList");
            
            // Only disables the feedback report. The list screen returns with request code 0,
            // which onActivityResult ignores.
            disableFeedbackReport = true;
            Intent myIntent = new Intent(Leap2Activity.this, LeapsListActivity.class);
            startActivityForResult(myIntent, 0);
        }
        
        @Override
        public void openCreateLiving(String searchText) {
            Debug.print("SearchBar - openCreateLiving");
            
            // Uses the current search bar text through getSearchTerms rather than the searchText
            // argument.
            preserveSearchWhenLeaveView = true;
            disableFeedbackReport = true;
            
            Intent myIntent = new Intent(Leap2Activity.this, LeapsCreateEditActivity.class);
            //split the search terms into query and hashtags
            String[] splitVals = splitQueryAndHashtags( getSearchTerms(false) );
            myIntent.putExtra("calledFromNew", true);
            myIntent.putExtra("queryString", splitVals[0]);
            myIntent.putExtra("tagsString", splitVals[1]);
            startActivityForResult(myIntent, 0);
        } 
        
        @Override
        public void openHistory() {
            // Shows the search history panel. The first zAdjustViews call blanks the lower area
            // without moving the top, and the second opens the top with the "relatedhistory" mode.
            // The drop-down is animated only when the tile view is showing.
            Debug.print("SearchBar - openHistory");
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());

            //check to see if the TTJView is open
            if (ttjViewFrame.getVisibility() == View.VISIBLE) {
                // Leaving the tile home switches the category to web, so the lower area has a
                // result type to fill.
                if (mHorizBar.getHBSelectedName().equals("home")) {
                    //change home to web and show the list view
                    mHorizBar.setHBSelected("web");
                }
                mHorizBar.showHorizBar();
                mSearchBar.setMode(SearchBarView.MODE_TYPING);
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, true);                
                
           
            } else {
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, false);
            }
            
            // After this, the tile request listener no longer pushes the top back up to the home
            // view.
            haveFirstInteraction = true;
        }
        
        @Override 
        public void clearPressed(boolean searchBarHasText) {
            // Reopens the history panel after the text is cleared, without blanking the lower
            // area.
            Debug.print("SearchBar - clearPressed");
            
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());

            zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, false);
            
        }
        
        @Override 
        public void voicePressed() {
            Debug.print("SearchBar - voicePressed");
            // Recognition runs as a child activity. Its text arrives later in onActivityResult, so
            // the history panel prepared below shows in the meantime.
            startVoiceRecognitionActivity();
            
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
            
            //switch the home category to web
            if (mHorizBar.getHBSelectedName().equals("home")) {
                mHorizBar.setHBSelected("web");
            }
            
            zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
            // Unlike openHistory, this pull-down is always animated and sizes the multi web view.
            zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, true, 0, true);
            mHorizBar.showHorizBar();
            haveFirstInteraction = true;
        }
        
        @Override
        public void startTextEntry(boolean alreadyHasFocus) {
            // Same preparation as openHistory: refresh history, move from home to web, blank the
            // lower area, and open the top with the history panel. The animation runs only when
            // the tile view is visible.
            Debug.print("SearchBar - startTextEntry: " + alreadyHasFocus);
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
            
            //switch the home category to web
            if (mHorizBar.getHBSelectedName().equals("home")) {
                mHorizBar.setHBSelected("web");
            }
            
            //check for TTJ view
            if (ttjViewFrame.getVisibility() == View.VISIBLE) {
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, true);
            } else {
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, false);
            }
            
            mHorizBar.showHorizBar();
            haveFirstInteraction = true;
        }
        
        @Override
        public void pullDown() {
            Debug.print("SearchBar - pullDown");
        }

        @Override
        public void pushUp() {
            Debug.print("SearchBar - pushUp"); 
        }
        
        @Override
        public void goSearch(String searchText, boolean runSuggest, boolean runSearch) {
            Debug.print("SearchBar - goSearch");
            // Suggestions and the search run independently. For example, goSearch(text, true,
            // false) only refreshes autocomplete and hashtags.
            if (runSuggest) { performAutocompleteAction(); }
            
            if (runSearch) { 
                // A search from the home category switches to web through
                // performCustomCatViewAdjustments after the request starts.
                performSearchAction();
    
                //adjust the center views after a search
                performCustomCatViewAdjustments();
            }
        }
        
        @Override
        public void afterTextChanged() {
            // Keeps the hashtag bar's selected tags in step with the text, so a tag typed or
            // deleted by hand is reflected in the bar.
            mHashTagSuggestBar.checkSelectedHashTags(getSearchTerms(false));
        }
    };
    
    
    //- Hashtag suggest listener --------------------------------------
    private OnHashTagSuggestEventListener eventListener_HashTagSuggest = new OnHashTagSuggestEventListener()     {
		@Override
		public void selectedChanged(String item, boolean selectedOn) {
			// Toggles a suggested hashtag in or out of the search text.
			Debug.print("HashTagSuggest Changed: " + item + " -> " + selectedOn);
			
			// Appending always adds a space before the tag. For example, "pizza" becomes "pizza
			// #cheap".
			if (selectedOn == true) {
				//append the item
				mSearchBar.setSearchText(mSearchBar.getSearchText() + " " + item, true, false);
			} else {
				//remove the item
				String tempString = " " + mSearchBar.getSearchText() + " ";
				// The text is padded with a space on both sides so that only whole space-separated
				// tokens match, and a tag at the start or end of the text is still found. For
				// example, removing "#cheap" from "pizza #cheap #late" gives " pizza #cheap #late ", then
				// " pizza #late ", which trims to "pizza #late". Every matching occurrence is removed.
				tempString = tempString.replace(" " + item + " ", " ");
				Debug.print("Removed hashtag: " + tempString);
				// The trim removes the padding spaces added for matching before the text goes back
				// to the search bar.
				mSearchBar.setSearchText(tempString.trim(), true, false);
			}			
		}
		
		@Override
		public void actionDown() {
		    //pause the search timeout while user has finger down
		    Debug.print("Pausing Timers...");
            // Pauses the suggest timer while a finger is down on the hashtag bar, so the search
            // does not fire mid-gesture.
            mSearchBar.pauseSuggestTimer();
		}
		
		@Override
		public void actionUp() {
		    //restart the suggest timeout now that the user has released pressure from the screen
            Debug.print("Restarting Timers...");
		    mSearchBar.restartSuggestTimer();		    
		}
	};
	

	//- Autocomplete Listview listener ------------------------------------------
	private OnAutocompleteListViewEventListener eventListener_AutocompleteListView = new OnAutocompleteListViewEventListener() {
        @Override
		public void itemSelected(String itemText, int itemSelected) {
            // Tapping a suggestion replaces the search text with the full suggestion string before
            // the next suggestions are built from it.
            mSearchBar.setSearchText(itemText, true, false);
            
            // If the history list is showing, the whole stored autocomplete array is rebuilt
            // against the new text. Otherwise the tapped row's next array is used, so itemSelected
            // must be a valid index into mAutocompleteArrayList.
            updateAutocomplete(mAutocompleteArrayList, mAutocompleteList.isHistory(), itemSelected, true);
            
            mSearchBar.stopSuggestTimer();
            // Restarting with the long timeout gives the user time to pick another word before the
            // search runs.
            mSearchBar.startSuggestTimer(SearchBarView.TIMER_LONG);
		}
        @Override
		public void actionDown() {
		    //pause the search timeout while user has finger down
            Debug.print("Pausing Timers...");
		    mSearchBar.pauseSuggestTimer();
		}
		
        @Override
		public void actionUp() {
		    //restart the suggest timeout now that the user has released pressure from the screen
            Debug.print("Restarting Timers...");
		    mSearchBar.restartSuggestTimer();
		}
        @Override
        public void itemLongPressed(int itemPosition) {
            // The list position is used directly as an index into the history queue by the delete
            // dialog.
            showDeleteHistoryDialog( itemPosition );
        }
	}; //end autocompletelistview event


	//- Short Horiz Bar listener -------------------------------------------
	private OnShortHorizBarEventListener eventListener_HorizBar = new OnShortHorizBarEventListener() {
		@Override
		public void selectedChanged(String selectedCategory, boolean leapItToList) {
			// A category change in the horizontal bar. It resizes and searches as needed in
			// setSelectedCategory.
			Debug.print("GOT selectedChanged CallBack!!! ==> " + selectedCategory);
	       	
            System.gc();
            // System.gc is only a hint to the runtime before the result views are swapped.
            setSelectedCategory(selectedCategory, true, true, leapItToList);
            
            // Sharing keeps the return path, because a share from the "none" category looks at it
            // to decide which view's content to share.
            if (!selectedCategory.equals("share")) {
                mWebViewSingle.setReturnPath(-1);
            }
		}
		
		@Override
        public void pullDown() {
            Debug.print("GOT HorizBar PullDown CallBack!!!");
            // useObjCalling is false, so the view to size is chosen from the selected category
            // name.
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, false, 0, false);
        }

        @Override
        public void pushUp() {
            Debug.print("GOT HorizBar PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, false, 0, false);
        }
        
	}; //end horiz bar event
	
    /**
     * Updates the shared coordinates from provider fixes. It is registered in onStart and removed
     * in onStop.
     */
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null) {
                updateWithNewLocation(location);
            }
        }

        public void onProviderDisabled(String provider){
            // A disabled provider passes null, which only shows a debug toast. The stored
            // coordinates are kept.
            updateWithNewLocation(null);
        }

        public void onProviderEnabled(String provider){ }

        public void onStatusChanged(String provider, int status, Bundle extras){ }
      };
      
	
    //- Wheel Drop Down Animation listeners -------------------------------------------
    private OnAnimDropDownEventListener eventListener_AnimWheelDown = new OnAnimDropDownEventListener() {
        // Runs after the animated drop-down finishes. A pending tile is injected first, then the
        // requested show/hide mode is applied, so the mode applies to views that already hold the
        // tile's results.
        @Override
        public void animationComplete(boolean doShowHide, String mode, boolean error, String addlText, String addlText2) {
            Debug.print("ANIM CALLBACK DOWN!!!");
            if (selectedTileItem != null) {
                performTTJInjectAction(selectedTileItem);
            }
            
            selectedTileItem = null;
            
            // doShowHide is the showHideComponent flag that zAdjustViews passed into the
            // animation.
            if (doShowHide) {
                showHideComponents(mode, error, addlText, addlText2);
            }
        }        
    };
	
	//Hides the top layout once the wheel-up animation has finished
	private OnAnimDropDownEventListener eventListener_AnimWheelUp = new OnAnimDropDownEventListener() {
		@Override
		public void animationComplete(boolean doShowHide, String imode, boolean ierror, String iaddlText,
				String iaddlText2) {
			Debug.print("ANIM CALLBACK UP!!!");
			topLayout.setVisibility(View.GONE);
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState)	{
		// Builds the screen in a fixed order: window metrics and location setup, the content view,
		// each custom view and its listener, the history queues, orientation and voice checks,
		// then registration or upgrade handling, sizing, the sliding menu and any voice results
		// passed in at launch.
		super.onCreate(savedInstanceState);
		
		Debug.print(">> ON CREATE");
		// Clears useAppState first. savePreferences sets it to true on every stop, so without this
		// a fresh activity would restore the saved URLs during its first onStart.
		doNotUseAppState();
	    
	    //Sets context handler
	    mContext = this;
	    
	    
	    //Check for intents
	    String myDevice = Build.DEVICE;
	    // Only this exact device name disables location support. Every other device sets
	    // hasGoogleIntents to true.
	    if("D01E".equals(myDevice))	{
	    	hasGoogleIntents = false;
	    }
	    else	{
	    	hasGoogleIntents = true;
	    }
	    
	    
	    //SET THE SCREEN DIMENSIONS
		final Display display = getWindowManager().getDefaultDisplay();
		// These sizes are in pixels and are the basis for every later layout calculation.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		
		Debug.print("Screen Width: " + mScreenWidth);
		Debug.print("Screen Height: " + mScreenHeight);
		
		//Sets what layout to use based on screen size
		if(display.getWidth() >= getIntResource(R.integer.TABLET_MIN_WIDTH))	{
			isTablet = false;
		}
		
		
		//SETUP GPS SENSOR
		if(hasGoogleIntents)	{
			// Low accuracy and low power, no altitude or bearing, and cost allowed.
			// getBestProvider in onStart and openLocationSetting uses this criteria.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		
		//If registered, open settings
		if(UserProfile.getInstance(this).getRegister())	{
			// A user who is already registered gets the location check here. A first run gets it
			// in the registration branch below.
			openLocationSetting();
		}
        
        // Must be set before initApplicationListener and before any view callback reaches myApp.
        myApp = ((ApplicationClass) getApplication());
		
		initApplicationListener();
	    
	    // initializeView calls setContentView, so it must run before every findViewById in the
	    // init methods that follow.
	    initializeView();
	    
	    // The argument is not used. The bar is always looked up by R.id.mainhashtagsuggest.
	    initHashTagSuggestBar(R.id.mainhashtagsuggest);
	    
	    initHorizBar(R.id.horizbarview);
		initSearchBar(R.id.mainsearchbarview);
		
		initTTJView(R.id.main_ttj);
		initRelatedTabView(R.id.main_rpv);
		initAutocompleteListView(R.id.relatedlistcomponent);
		initSocialResultsListView(R.id.socialresultslistcomponent);
		
		// The queues are created before the web views and before onStart. restorePreferences in
		// onStart refills the history queue.
		mQueueSearchHistory = new CustQueueLL<HistoryItem>(CustQueueLL.LIFO_TYPE);
		mQueueSearchRelated = new CustQueueLL<String>(CustQueueLL.FIFO_TYPE);
		
		// Web, single web, image and local views are wired after the bars, because their callbacks
		// use mHorizBar and mSearchBar.
		initializeLeapWebViewMultiple(R.id.webViewMultiple);
		initializeLeapWebViewSingle(R.id.webViewSingle);
		
		initializeLeapMultiImageView(R.id.lmivcomponent);
		initializeLeapMultiLocalView(R.id.lmlvcomponent);
		
		//Orientation check!!
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // Orientation is passed with zero sizes at startup. onConfigurationChanged later
		    // passes real display sizes, but only to the horizontal bar.
		    mHorizBar.setOrientationPortrait(true, 0, 0);
			mLMImageView.setOrientationPortrait(true, 0, 0);
			mLMLocalView.setOrientationPortrait(true, 0, 0);
		}
		else 	{
		    mHorizBar.setOrientationPortrait(false, 0, 0);
			mLMImageView.setOrientationPortrait(false, 0, 0);
			mLMLocalView.setOrientationPortrait(false, 0, 0);
		}
		
		setIconClickListener();
		
		//if device has voice recog, add the button.
		PackageManager pm = getPackageManager();
		// The voice button is enabled only when at least one installed activity handles
		// ACTION_RECOGNIZE_SPEECH.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if(activities.size() == 0)	{
			// No handler is installed, so the voice button is disabled.
			mSearchBar.setVoiceEnabled(false);
		}
		else	{
			mSearchBar.setVoiceEnabled(true);
		}
		
		//Checks for version. If older, send register information.
		boolean upgradeDetected = detectUpgrade();

		//Check if first time running the app. If so, register user
		if(!UserProfile.getInstance(this).getRegister())	{
			// First run, meaning not registered: safe search defaults to on, registration is
			// requested, the location check runs and the settings are saved. detectUpgrade also
			// returns true on a first run, so the tile load at the end is skipped and the register
			// listener runs it instead.
			isSafeButtonOn = true;
			registerUser();
			openLocationSetting();
			saveLocalSettings();
		}
		else if(upgradeDetected)	{
			//If connection, register again. Else, show error message.
			if(isNetworkAvailable()) {
		        // After an upgrade the server registration is repeated directly, skipping
		        // registerUser's check that no user key exists yet.
		        String android_id = Settings.Secure.getString(this.getContentResolver(),
		                Settings.Secure.ANDROID_ID);
		
		        callRegisterMethod(android_id);
			}
			else	{
				// Without a network the upgrade registration is skipped and only a toast is shown.
				// It runs again when onCreate next sees an upgrade.
				showNetworkErrorMessage("upgrade");
			}
		}
		
		//LAUNCH SELECTOR
		loadSelector(false);
		
		//Notify the views of the screen dimensions
		mHorizBar.setScreenDimensions(mScreenWidth, mScreenHeight);
		// Every sized view receives the onCreate display size. Later orientation changes do not
		// update these values.
		mLMImageView.setScreenDimensions(mScreenWidth, mScreenHeight);
		mLMLocalView.setScreenDimensions(mScreenWidth, mScreenHeight);
		mRelatedTab.setScreenDimensions(mScreenWidth, mScreenHeight);
		
		//Set up views!
		zAdjustViews("none",false, "", false, "", "", true, true, 0, false);
		
		
		//Sliding menu
		initializeSlidingMenu();
		
		// The menu list is in the layout given to setMenu, so it is looked up only after
		// initializeSlidingMenu.
		initializeMainMenuView(R.id.mmenulistview);
		
		// See which activity launched this.
		if(this.getIntent().getExtras() != null)	{
			// Launch extras can carry speech results under RecognizerIntent.EXTRA_RESULTS. Any
			// launch with extras but without that list shows the "no results" toast.
			ArrayList<String> voiceResults = this.getIntent().getExtras().getStringArrayList("android.speech.extra.RESULTS");
			if(voiceResults != null)	{	//did we receive anything?
				Debug.print("VoiceInput: " + voiceResults.toString());
				// Only the first recognition result is used, after checkVoiceCommand strips a
				// leading category word.
				String temp = voiceResults.get(0);
				if(temp.length() > 0)	{	//sanity
					//Send search term to the search bar
					mSearchBar.setSearchText(checkVoiceCommand(temp), true, true);
				}
				else	{
					//Sanity. This should not happen, but just in case.
					Toast.makeText(this, "Voice recognition did not return any results.", Toast.LENGTH_LONG).show();
				}
			}
			else	{
				//No results. This will occur if the voice recognition did not return anything because
				//no voice data was caught from the mic (i.e. user said nothing).
				Toast.makeText(this, "Voice recognition did not return any results.", Toast.LENGTH_LONG).show();
			}
		}
		
		//Checks for user registration.
		if(UserProfile.getInstance(this).getRegister() && !upgradeDetected)	{
			// Registered and no version change: load the tiles now. Otherwise the register
			// listener loads them when registration completes.
			updateTTJ();
		}
	
		Debug.print("END onCREATE!!");
	}
	
	//Sets the bottom view max dimensions
	private int updateScreenDimensions(int objectCalling)	{
		// Computes the top layout height and sets the maximum size of the one result view named by
		// objectCalling. Any value other than images, local or simple web sizes the multi web
		// view, so OBJECT_TTJ also lands there.
		int myMaxHeight;
		int topViewHeight, bottomView;
		int NEG_SETVALUE = 44;
		int temp;
		
		if(topIsShowing)	{
			// Worked example with height 800: temp = 400 - 44 = 356, and the top height is
			// (int)(356 - 71.2) = 284. The top height is the same whether the top is open or
			// closed.
			temp = (mScreenHeight/2) - NEG_SETVALUE;
			topViewHeight = (int) (temp-(temp*.20));
			Debug.print("Top View: " + topViewHeight);
			// Open top with an 800 pixel screen and a 60 pixel category bar: the bottom is 800 -
			// 284 - 44 - 60 = 412, and the view is put in preview mode.
			bottomView = mScreenHeight- topViewHeight - NEG_SETVALUE - mHorizBar.getHBHeight();
			myMaxHeight = topViewHeight;
			Debug.print("Bottom View Max Dimensions: " + mScreenWidth + " , " + bottomView);
			
			//updates based on object calling. object 3 is images, object 4 is local, everything else is website
			if(objectCalling == OBJECT_IMAGEVIEW)	{
				mLMImageView.setMyMaxHeight(bottomView);
				mLMImageView.setMyMaxWidth(mScreenWidth);
				mLMImageView.setModePreview(true);
			}
			else if(objectCalling == OBJECT_LOCALVIEW)	{
				mLMLocalView.setMyMaxHeight(bottomView);
				mLMLocalView.setMyMaxWidth(mScreenWidth);
				mLMLocalView.setModePreview(true);
			}
			else if(objectCalling == OBJECT_SIMPLEWEB)	{
				mWebViewSingle.setMyMaxHeight(bottomView);
				mWebViewSingle.setMyMaxWidth(mScreenWidth);
				mWebViewSingle.setModePreview(true);
			}
			else	{
				mWebView.setMyMaxHeight(bottomView);
				mWebView.setMyMaxWidth(mScreenWidth);
				mWebView.setModePreview(true);
			}
			
			// The related tab is resized only while the top is open. With the top closed it keeps
			// its last size.
			mRelatedTab.setMyMaxHeight(bottomView);
			mRelatedTab.setMyMaxWidth(mScreenWidth);
			mRelatedTab.scaleMyViews(false);
		}	
		else	{
			//Make Top View Smaller by 20%
			temp = (mScreenHeight/2) - NEG_SETVALUE;
			// The closed case recomputes the same top height, 284 for an 800 pixel screen, so the
			// return value does not depend on topIsShowing.
			topViewHeight = (int) (temp-(temp*.20));
			Debug.print("Top View: " + topViewHeight);
			
			// Closed top: the result view gets the full height less the margin and bar, 800 - 44 -
			// 60 = 696 in the example, with preview mode off.
			bottomView = mScreenHeight-NEG_SETVALUE - mHorizBar.getHBHeight();
			myMaxHeight = topViewHeight;
			Debug.print("Bottom View Max Dimensions: " + mScreenWidth + " , " + bottomView);
			
			if(objectCalling == OBJECT_IMAGEVIEW)	{
				mLMImageView.setMyMaxHeight(bottomView);
				mLMImageView.setMyMaxWidth(mScreenWidth);
				mLMImageView.setModePreview(false);
			}
			else if(objectCalling == OBJECT_LOCALVIEW)	{
				mLMLocalView.setMyMaxHeight(bottomView);
				mLMLocalView.setMyMaxWidth(mScreenWidth);
				mLMLocalView.setModePreview(false);
			}
			else if(objectCalling == OBJECT_SIMPLEWEB)	{
				mWebViewSingle.setMyMaxHeight(bottomView);
				mWebViewSingle.setMyMaxWidth(mScreenWidth);
				mWebViewSingle.setModePreview(false);
			}
			else	{
				mWebView.setMyMaxHeight(bottomView);
				mWebView.setMyMaxWidth(mScreenWidth);
				mWebView.setModePreview(false);
			}
		}
		
		// The caller uses this as the layout height of topLayout.
		return myMaxHeight;
	}
	
	//handles change in layout
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles an orientation change without recreating the activity. Only the horizontal bar
		// is told the new orientation and live display size. mScreenWidth and mScreenHeight keep
		// their onCreate values.
		super.onConfigurationChanged(newConfig);
		Debug.print("XXXXX CONFIG CHANGED !!!!!!!");
		
		// Checks orientation, adjust view size
		final Display display = getWindowManager().getDefaultDisplay();
		Debug.print("Screen Width: " + display.getWidth());
		Debug.print("Screen Height: " + display.getHeight());
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // The live display size is passed here, unlike the zero sizes passed in onCreate.
		    mHorizBar.setOrientationPortrait(true, display.getWidth(), display.getHeight());
		}
		else 	{
		    mHorizBar.setOrientationPortrait(false, display.getWidth(), display.getHeight());
		}
		
		loadSelector(false);
	}
	
	private void initializeView()	{
		//Load alternate layout for tablet
		if(isTablet)	{
			setContentView(R.layout.main);
		}
		else	{
			setContentView(R.layout.main);
		}

		// Caches the frames that showHideComponents toggles, so later mode changes avoid repeated
		// lookups.
		topLayout = findViewById(R.id.linearLayoutTopView);
		livingSearchListView = findViewById(R.id.livingSearchListLayout);
		relatedCloseIcon = (ImageView) findViewById(R.id.relatedClose);
		webViewFrame = findViewById(R.id.webViewFrame);
		ttjViewFrame = findViewById(R.id.ttjViewFrame);
		relatedView = findViewById(R.id.related_layout);
		socialresultsView = findViewById(R.id.socialresults_layout);
		imageViewFrame = findViewById(R.id.imageViewFrame);
		localViewFrame = findViewById(R.id.localViewFrame);
		webViewFrameSingle = findViewById(R.id.webViewFrameSingle);
		lowerLoadingFrameView = findViewById(R.id.lowerLoadingFrame);
		upperLoadingFrameView = findViewById(R.id.upperLoadingFrame);
		mainClearHistoryView = findViewById(R.id.mainclearhistory);
		
		// Starting state: the tile frame is visible and the web, single web and related frames are
		// hidden. The other frames keep their layout visibility until the first mode is applied.
		webViewFrame.setVisibility(View.GONE);
		ttjViewFrame.setVisibility(View.VISIBLE);
		relatedView.setVisibility(View.GONE);
		webViewFrameSingle.setVisibility(View.GONE);
	}
	
	private void initApplicationListener()	{
		// Registers this activity's listener on the application, so application data updates
		// refresh the menu badge.
		myApp.setOnLeapApplicationEventListenerMain(eventListener_Application);
	}
	
	//SOCIAL RESULTS VIEW
	private void initSocialResultsListView(int id)	{
		// Connects the social results list to its callbacks for link taps, Twitter prompts and
		// feedback.
		mSocialResultsList = (SocialResultsListView)findViewById(id);
		mSocialResultsList.setAdapterEventListener(eventListener_SocialResultsView);
	}
	
	private void initializeSlidingMenu()	{
		//SLIDING MENU
		 mySlidingMenu = new SlidingMenu(this);
		 
		 // The menu slides in from the left. TOUCHMODE_MARGIN lets a swipe open it only from the
		 // screen edge, leaving swipes inside the content to the result views.
		 mySlidingMenu.setMode(SlidingMenu.LEFT);
		 mySlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		 mySlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		 mySlidingMenu.setShadowDrawable(R.drawable.shadow);
		 mySlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 mySlidingMenu.setFadeDegree(0.35f);
		 // SLIDING_CONTENT attaches the menu so that only the content area slides, not the window
		 // decor.
		 mySlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		 mySlidingMenu.setMenu(R.layout.mainmenu);
		 
		 // The open listener refreshes the menu's badge and history on each open.
		 mySlidingMenu.setOnOpenListener(eventListener_SlidingMenu);
	}
	
	private void initializeMainMenuView(int id)	{
		// Connects the main menu list rows to the command dispatch in eventListener_MainMenuView.
		mMainMenu = (MainMenuListView)findViewById(id);
	    mMainMenu.setAdapterEventListener(eventListener_MainMenuView);
	}
	
	//LOCAL VIEW
	private void initializeLeapMultiLocalView(int id) {
		mLMLocalView = (LeapMultiLocalView)findViewById(id);
		mLMLocalView.setTablet(isTablet);
		mLMLocalView.setOnLeapMultiLocalViewEventListener(eventListener_LeapLocalView);
		// initializeView runs after the tablet flag and listener are set, so the view can use both
		// while building itself.
		mLMLocalView.initializeView();
	}
	//IMAGE VIEW
	private void initializeLeapMultiImageView(int id) {
		mLMImageView = (LeapMultiImageView)findViewById(id);
	    mLMImageView.setTablet(isTablet);
	    mLMImageView.setOnLeapMultiImageViewEventListener(eventListener_LeapImageView);
	    mLMImageView.initializeView();
	}
	
	//WEBVIEW
	private void initializeLeapWebViewMultiple(int id) {
		// Connects the multi web view to its callbacks. Unlike the image and local views, no
		// initializeView call is made here.
		mWebView = (LeapMultiWebViewG)findViewById(id);
	    mWebView.setTablet(isTablet);
	    
	    mWebView.setOnLeapMultiWebViewEventListener(eventListener_LeapWebView);
	}
	//SINGLE WEBVIEW
	private void initializeLeapWebViewSingle(int id) {
		mWebViewSingle = (LeapSingleWebView)findViewById(id);
	    mWebViewSingle.setTablet(isTablet);
	    
	    mWebViewSingle.setOnLeapSingleWebViewEventListener(eventListener_LeapWebViewSingle);
	    // Enables preview mode support. updateScreenDimensions switches the preview on and off as
	    // the top opens and closes.
	    mWebViewSingle.setPreviewModeEnabled(true);
	}

/*
	Leap2Activity shows and hides the views.  The "top views" consist of the 
	search bar, search history, related search suggestions, and the suggested 
	terms add bar.  The "lower views" include the horizontal bar of different 
	search/content types and the result views.

*/
	
	/** Shows/Hides Different Views In Content Area */
	private void showHideComponents(String mode, boolean error, String addlText, String addlText2) {
		// Applies a named visibility mode. The "web", "local", "images" and "home" modes take
		// effect only when the category bar has that same name selected. For example, mode "web"
		// while "images" is selected changes nothing. An unknown mode also changes nothing.
		if(mode.equals("related")) {
			mSearchBar.setHistoryOpen(false);
			
			((ImageView)findViewById(R.id.relatedArrow)).setImageResource(R.drawable.bubblearrow_dark);
			((TextView)findViewById(R.id.main_bubbleheader)).setText("Suggested terms to add...");
			mHashTagSuggestBar.setVisibility(View.VISIBLE);
			mainClearHistoryView.setVisibility(View.GONE);
			relatedView.setVisibility(View.VISIBLE);
		}
		else if(mode.equals("relatedhistory")) {
			// History is shown only when the queue has entries. An empty history falls back to a
			// random tip and the living search list.
			if(mQueueSearchHistory.hasData()) {
				mSearchBar.setHistoryOpen(true);
				
				((ImageView)findViewById(R.id.relatedArrow)).setImageResource(R.drawable.bubblearrow_dark);
				((TextView)findViewById(R.id.main_bubbleheader)).setText("Search History");
				mHashTagSuggestBar.setVisibility(View.GONE);
				mainClearHistoryView.setVisibility(View.VISIBLE);
				relatedView.setVisibility(View.VISIBLE);
			} else {
				// No history to show, so the tip image is randomised and the living search list
				// takes the space.
				mSearchBar.setHistoryOpen(false);
				randomizeTips();
				livingSearchListView.setVisibility(View.VISIBLE);
			}
		}
		else if(mode.equals("relatedclose")) {
			// Closing the panel always shows a fresh random tip in the living search list.
			mSearchBar.setHistoryOpen(false);
			relatedView.setVisibility(View.GONE);
			randomizeTips();
			livingSearchListView.setVisibility(View.VISIBLE);
		}
		else if(mode.equals("social")) { 
			// Social results replace the upper loading frame and the living search list.
			relatedView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);  //Remove Upper Loading Screen
			socialresultsView.setVisibility(View.VISIBLE);
			livingSearchListView.setVisibility(View.GONE);
		}
		else if(mode.equals("upperblack")) {
			// Shows the upper loading frame with empty, black text and no spinner or failure view.
			upperLoadingFrameView.setVisibility(View.VISIBLE);
			socialresultsView.setVisibility(View.GONE);
			relatedView.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			View tempV = findViewById(R.id.upperFail);
			TextView tempTV = (TextView)findViewById(R.id.upperLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.upperLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.upperLoadingProgressBar);
			// The texts are cleared even though the frame stays visible, so an earlier error
			// message does not linger.
			tempTV.setText("");
			tempTV2.setText("");
			tempTV.setTextSize(24);
			tempTV2.setTextSize(20);
			tempTV.setTextColor(Color.BLACK);
			tempTV2.setTextColor(Color.BLACK);
			tempPB.setVisibility(View.GONE);
			tempV.setVisibility(View.GONE);
		}
		else if(mode.equals("upperloading")) {
			// Shows the upper loading frame either as a spinner with "Searching for results..."
			// or, on error, as the failure view with the two texts in black.
			upperLoadingFrameView.setVisibility(View.VISIBLE);
			socialresultsView.setVisibility(View.GONE);
			relatedView.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			View tempV = findViewById(R.id.upperFail);
			TextView tempTV = (TextView)findViewById(R.id.upperLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.upperLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.upperLoadingProgressBar);
			// Error texts are larger and black on the failure view. Loading text is small and
			// white beside the progress bar.
			if(error) { 
				tempTV.setText(addlText);
				tempTV2.setText(addlText2);
				tempTV.setTextSize(24);
				tempTV2.setTextSize(20);
				tempTV.setTextColor(Color.BLACK);
				tempTV2.setTextColor(Color.BLACK);
				tempPB.setVisibility(View.GONE);
				tempV.setVisibility(View.VISIBLE);
			} else {
				// On the loading path, addlText becomes the second, smaller line under the fixed
				// first line.
				tempTV.setText("Searching for results... ");
				tempTV2.setText(addlText);
				tempTV.setTextSize(12);
				tempTV2.setTextSize(12);	
				tempTV.setTextColor(Color.WHITE);
				tempTV2.setTextColor(Color.WHITE);
				tempPB.setVisibility(View.VISIBLE);
				tempV.setVisibility(View.GONE);
			}			
		}
		else if(mode.equals("lowerblack")) {
			// Blanks the lower area: every result frame is hidden, the tiles are stopped and the
			// lower loading frame shows the given texts with no spinner or failure view.
			mHorizBar.showHorizBar();
			lowerLoadingFrameView.setVisibility(View.VISIBLE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			// Hiding the tile frame also pauses its animations, so hidden tiles do not keep
			// animating.
			hideAndStopTTJ();
			localViewFrame.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			View tempV = findViewById(R.id.lowerFail);
			TextView tempTV = (TextView)findViewById(R.id.lowerLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.lowerLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.lowerLoadingProgressBar);
			// addlText and addlText2 fill the message lines even in this non-error state.
			tempTV.setText(addlText);
			tempTV2.setText(addlText2);
			tempTV.setTextSize(24);
			tempTV2.setTextSize(20);
			tempTV.setTextColor(Color.BLACK);
			tempTV2.setTextColor(Color.BLACK);
			tempPB.setVisibility(View.GONE);
			tempV.setVisibility(View.GONE);
			// Resets the related tab for the lower half after it was set to MODE_GONE above.
			mRelatedTab.setUserLowerHalf();
		}
		else if(mode.equals("lowerloading")) {
			mHorizBar.showHorizBar();
			// Same blanking of the lower area as "lowerblack", followed by either a loading
			// message or a failure view.
			lowerLoadingFrameView.setVisibility(View.VISIBLE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			localViewFrame.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			View tempV = findViewById(R.id.lowerFail);
			TextView tempTV = (TextView)findViewById(R.id.lowerLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.lowerLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.lowerLoadingProgressBar);
			// On error the related tab is put in MODE_FULL, so Back first steps it down to a tab
			// before doing anything else.
			if(error) { 
				tempTV.setText(addlText);
				tempTV2.setText(addlText2);
				tempTV.setTextSize(24);
				tempTV2.setTextSize(20);
				tempTV.setTextColor(Color.BLACK);
				tempTV2.setTextColor(Color.BLACK);
				tempPB.setVisibility(View.GONE);
				tempV.setVisibility(View.VISIBLE);
				mRelatedTab.setUserLowerHalf();
				// This is the only place MODE_FULL is set. The back handler relies on MODE_FULL meaning
				// that the lower request failed.
				mRelatedTab.setMode(RelatedTabView.MODE_FULL);
			} else {
				tempTV.setText("Searching for results... ");
				tempTV2.setText(addlText);
				tempTV.setTextSize(12);
				tempTV2.setTextSize(12);	
				tempTV.setTextColor(Color.WHITE);
				tempTV2.setTextColor(Color.WHITE);
				tempPB.setVisibility(View.VISIBLE);
				tempV.setVisibility(View.GONE);
			}				
		}	
		else if(mode.equals("sociallink")) {
			// Shows the single web view frame and hides every other lower view, including the
			// loading frame and the tiles.
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.GONE);
			// The single web view stays loaded while the multi web view frame is hidden. Its
			// content was loaded by the caller.
			webViewFrameSingle.setVisibility(View.VISIBLE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);	
			mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			hideAndStopTTJ();
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen(mode);
		}
		else if(mode.equals("web") && mHorizBar.getHBSelectedName().equals("web")) { 
			// Shows the multi web results and hides the other lower frames. The analytics screen
			// name is the mode.
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.VISIBLE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen(mode);
		}
		else if(mode.equals("local") && mHorizBar.getHBSelectedName().equals("local")) {  
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.VISIBLE);
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen(mode);
		}
		else if(mode.equals("images") && mHorizBar.getHBSelectedName().equals("images")) {
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.VISIBLE);  
			localViewFrame.setVisibility(View.GONE);
			hideAndStopTTJ();
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen(mode);
		}
		else if(mode.equals("home") && mHorizBar.getHBSelectedName().equals("home")) {
			// Home: the category bar and related panels hide and the tile view is shown with its
			// animations restarted. Every other lower and upper frame is hidden.
			mSearchBar.setHistoryOpen(false);
			mHorizBar.hideHorizBar();
			relatedView.setVisibility(View.GONE);
			mRelatedTab.setMode(RelatedTabView.MODE_GONE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			// Showing the tile frame also restarts its tile animations.
			showAndStartTTJ();
			socialresultsView.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen("ttj");
		}
		else if(mode.equals("share")) {  
			// Sharing leaves the result views as they are and only closes the history and related
			// panels.
			mHorizBar.showHorizBar();
			mSearchBar.setHistoryOpen(false);
			relatedView.setVisibility(View.GONE);
		}
		else if(mode.equals("none")) {
			// Neutral state: every result frame and loading frame is hidden and the living search
			// list fills the area.
			mHorizBar.showHorizBar();
			relatedView.setVisibility(View.GONE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			socialresultsView.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);
			// The living search list is the only frame left visible in this mode.
			livingSearchListView.setVisibility(View.VISIBLE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);
		}
	}

	private void clearAndReset() {
		// Returns to the start state: the default category, a hidden category bar, a reset search
		// bar, stopped and cleared result views, and the top pushed up with animation into the
		// "home" mode.
		mHorizBar.setHBSelectedToDefault();
		mHorizBar.hideHorizBar();
		mSearchBar.reset();
		// Resets request progress to 0 alongside the cleared views.
		_serverRequestStep = 0;
		mAutocompleteList.clearContent();
		mLMLocalView.haltLoading();
		mLMImageView.haltLoading();
		mLMImageView.clearResults();
		mWebView.stopAllWebViews();
		mWebView.resetWebView(); 
		mWebViewSingle.resetWebView();
		// OBJECT_TTJ matches none of the branches in updateScreenDimensions, so its fallback sizes
		// the multi web view.
		zAdjustViews("wheelPushUp", true, "home", false, "", "", true, true, OBJECT_TTJ, true);
	}

	/** The Related Close Icon, Related View and Clear History Listeners */
	private void setIconClickListener() {
		// Closing the related panel shows the living search list and marks the search bar's
		// history as closed.
		relatedCloseIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Debug.print("RELATED-CLOSE");
				zAdjustViews("none", true, "relatedclose", false, "", "", false, false, 0, false);
				mSearchBar.setHistoryOpen(false);
			}
		});  		
		// The listener only logs. Having one makes the related view clickable, so taps on it do
		// not reach views beneath.
		relatedView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Debug.print("RELATED-VIEW");
			}
		});  
		ImageView tempIV = (ImageView)findViewById(R.id.main_button_clearhistory);
		tempIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Clear Search History
				mQueueSearchHistory.clear();
				// After clearing, the list, the bar's history flag and its icon are refreshed from
				// the now-empty queue.
				mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
				mSearchBar.setHasHistory(mQueueSearchHistory.hasData());
				mSearchBar.setSearchHistoryIcon();
				// Saving right away stores a history depth of 0, so the cleared history stays
				// cleared even if the app ends before onStop.
				savePreferences();
			}
		});
	}

	private Dialog createSafeSearchDialog(final Activity activity, AlertDialog mDialog){
		// Both buttons register the user, run the location check and save settings, and differ
		// only in the safe search value. The dialog cannot be cancelled, so one of them must be
		// chosen.
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_warning_dialog)
		.setMessage(R.string.s_safe_search_text_view)
		.setPositiveButton(R.string.s_safe_search_on_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The flag is set before registerUser, so the {safebutton} parameter carries the
				// choice.
				isSafeButtonOn = true;
				registerUser();
				openLocationSetting();
				saveLocalSettings();
			}
		})
		.setNegativeButton(R.string.s_safe_search_off_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				isSafeButtonOn = false;
				registerUser();
				openLocationSetting();
				saveLocalSettings();
			}
		})
		.setCancelable(false)
		.create();
	}
	private void showSafeSearchDialog() {
		// The inflated layout goes into a dialog that is built but not shown. The dialog shown is
		// the one from createSafeSearchDialog.
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.safe_search_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(dialogLayout)
		.setCancelable(false);
		AlertDialog firstRunDialog = dialogBuilder.create();
		Dialog alertDialog = createSafeSearchDialog(this, firstRunDialog);
		alertDialog.show();
	}

	public void showNetworkErrorMessage(String where) {
		// Both network messages are long toasts from the notification helper. The where argument
		// does not affect the text.
		mLNC.showBasicToastLong("Error connecting to the network...");
	}
	public void showNetworkNotAvailableMessage(String where) {
		mLNC.showBasicToastLong("Network appears to be unavailable...");
	}
	
	private Dialog createLocationDialog(final Activity activity, AlertDialog mDialog){
		// The zip is read once when the dialog is built, and both buttons use that value.
		String zipCode = getZipCodeSetting();
		
		String locationString = zipCode;
		// For example, "66101" is shown as "66101 (Kansas City, KS)".
		if(locationString.contains(HOME_ZIP)) {locationString = locationString + " (Kansas City, KS)";}
		
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_location_dialog)
		.setMessage(getResources().getText(R.string.s_location_text_view)+ "\n\nCurrent Location: "+ locationString)
		.setPositiveButton(R.string.s_location_cancel_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The positive button keeps the current zip and calls updateZipcode, which
				// contacts the server only when the zipCodeSame preference is false.
				updateZipcode(zipCode);
			}
		})
		.setNegativeButton(R.string.s_location_save_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The negative button opens settings. The return is handled in the settings branch
				// of onActivityResult.
				startSettingsActivity(zipCode);
			}
		})
		.setCancelable(false)
		.create();
	}
	private void showLocationDialog() {
		// As with the safe search dialog, the inflated layout is not used for the dialog that is
		// shown.
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.location_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(dialogLayout)
		.setCancelable(false);
		AlertDialog tempDialog = dialogBuilder.create();
		Dialog alertDialog = createLocationDialog(this, tempDialog);
		alertDialog.show();
	}

	private Dialog createDeleteHistoryDialog(final Activity activity, AlertDialog mDialog, final int number){
		// Asks to delete the history entry at the given index and shows its search term in quotes.
		// The positive button keeps the entry and the negative button deletes it.
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_dialog_deletehistory_title)
		.setMessage("\""+mQueueSearchHistory.getItem(number).getSearchTerm()+"\"")
		.setPositiveButton(R.string.s_dialog_deletehistory_nobutton,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Keeping the entry only logs.
				Debug.print("Delete History Cancel: (" + number + "): "+mQueueSearchHistory.getItem(number));
			}
		})
		.setNegativeButton(R.string.s_dialog_deletehistory_yesbutton,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Debug.print("Delete History Delete: (" + number + "): "+mQueueSearchHistory.getItem(number));
				// The index is the list position from the long press. After deleting, the list,
				// menu, history flag and icon are refreshed. Preferences are written at the next
				// onStop.
				mQueueSearchHistory.deleteItem(number);
				mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
				mMainMenu.updateHistory(mQueueSearchHistory.getAll());
				mSearchBar.setHasHistory(mQueueSearchHistory.hasData());
				mSearchBar.setSearchHistoryIcon();
			}
		})
		.setCancelable(false)
		.create();
	}
	private void showDeleteHistoryDialog(int number) {
		// Shows the confirmation built by createDeleteHistoryDialog for the long-pressed history
		// row.
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_deletehistory, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(dialogLayout)
		.setCancelable(false);
		AlertDialog tempDialog = dialogBuilder.create();
		Dialog alertDialog = createDeleteHistoryDialog(this, tempDialog, number);
		alertDialog.show();
	}

	/******* User Did Something Actions ********/

	private void performCustomCatViewAdjustments() {
		// A search started from the tile home moves the category to web, so its results have a
		// frame to show in.
		if(mHorizBar.getHBSelectedName().equals("home")) {
			mHorizBar.setHBSelected("web");
		}
		else if(mHorizBar.getHBSelectedName().equals("local")) {
		}
	}

	/**
	 * Captures the release of the enter key to start a search.
	 */
	public boolean dispatchKeyEvent (KeyEvent event) {
		// Runs a search when the Enter key is released. Any Enter action other than ACTION_DOWN is
		// consumed here and not passed on, even when the search text is empty.
		boolean returnValue = true;
		//this allows us to get the enter key to get captured...
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
			
			// Empty text does nothing but still consumes the key.
			if(getSearchTerms(false).length() > 0) {
				mSearchBar.enterKeyHit();
				mSearchBar.hideKeyboard();
			
				// With a network, the category adjustment runs before the requests, so a search
				// from home goes to web.
				if(isNetworkAvailable()) {
					Debug.print("EnterKEY Pressed.  ***");
					performCustomCatViewAdjustments();  //Automatically Switch to some other result type.
					performAutocompleteAction();
					performSearchAction();
				} else {
					showNetworkNotAvailableMessage("enter key");
				}
			}
		}
		else {
			// Every other key, and the Enter key press itself, takes the normal dispatch.
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}

	@Override	 //Back Button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in layers: close the sliding menu, let a web view go back in its own
		// history, return from the single web view to the view that opened it, step the related
		// tab down from MODE_FULL, and finally leave home or reset to it.
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			allowShare = true;
			// An open sliding menu takes the first Back press.
			if(mySlidingMenu.isMenuShowing()) {
				mySlidingMenu.showContent();
				returnValue = true;
			} 
			else {
				// With the top closed, the current web view first tries to go back in its own page
				// history, and the key is not handled further when it does.
				if(!topIsShowing && mHorizBar.getHBSelectedName().equals("web")) {
					if(mWebView.externalGoBack()) {
						// Returns false here, so later steps do not run when the web view handled
						// Back.
						return false;
					}
				}
				else if(!topIsShowing && mHorizBar.getHBSelectedName().equals("none")) {
					// The single web view is current when the category is "none".
					if(mWebViewSingle.externalGoBack()) {
						return false;
					}
				}
				// The rest applies when the top is open or home is selected. Otherwise Back
				// reopens the top.
				if(topIsShowing || mHorizBar.getHBSelectedName().equals("home")) {
					int returnToObject = mWebViewSingle.getReturnPath();
					// A return path of 0 or more means the single web view was opened from a
					// result view and Back returns to it.
					if (returnToObject >= 0) {
						Debug.print("GOT Back Tapped from SingleWebView!!! -- "+returnToObject);  
						if(returnToObject == OBJECT_WEBVIEW) { 
							//Web
							mWebViewSingle.resetWebView();
							// Returning to web reselects the card and reloads the multi web view's
							// existing content.
							mWebView.reselectCard();
							mWebView.reloadExistingContent();
							mHorizBar.setHBSelected("web");
							mSocialResultsList.clearHighlights();
						}
						else if(returnToObject == OBJECT_LOCALVIEW) {
							//Local
							mWebViewSingle.resetWebView();
							// Returning to local or images only reselects the card, without
							// reloading.
							mLMLocalView.reselectCard();
							mHorizBar.setHBSelected("local");
							mSocialResultsList.clearHighlights();
						} 
						else if(returnToObject == OBJECT_IMAGEVIEW) {
							//Images
							mWebViewSingle.resetWebView();
							mLMImageView.reselectCard();
							mHorizBar.setHBSelected("images");
							mSocialResultsList.clearHighlights();
						} 
						else {
							// Any other return path, such as one set while social links had no
							// category, keeps the "none" category.
							mHorizBar.setHBSelected("none");
						} 
						// The restored category name is the show/hide mode, so the matching frame
						// shows again.
						zAdjustViews("none", true, mHorizBar.getHBSelectedName(), false, "", "", true, true, returnToObject, false);
						// Clears the return path, so the next Back takes the later steps.
						mWebViewSingle.setReturnPath(-1);
					}
					else{
						// MODE_FULL is only set in the "lowerloading" error branch. A Back press here
						// steps it down to MODE_TAB instead of leaving the screen.
						if(mRelatedTab.getMode() == RelatedTabView.MODE_FULL) {
							//MODE_FULL can only be set if the request for the lower web content failed...
							mRelatedTab.setMode(RelatedTabView.MODE_TAB);
						} 
						else if(!topIsShowing && mHorizBar.getHBSelectedName().equals("home")) {
							// With the top closed on the home category, Back leaves the activity.
							this.finish();
							return true;
						} 
						else {
							// With the top open on a results category, Back resets everything to
							// home. With the top open on home it does nothing.
							if(topIsShowing && !mHorizBar.getHBSelectedName().equals("home")) {
								clearAndReset();
							}
						}
					}
				} 
				else {
					// Top closed outside home: Back reopens the top.
					zAdjustViews("wheelPullDown", false, "", false, "", "", true, false, 0, false);
				}
			}
		}
		else {
			// Keys other than Back go to the default handling.
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}		

	// groups the calls needed for autocomplete and hashtag suggestions
	private void performAutocompleteAction(){
		// Both requests use the current search bar text. Each returns early without a request when
		// that text is empty.
		callAutocompleteMethod();
		callHashTagSuggestMethod();
	}

	// groups the calls needed for the related search
	private void performRelatedAction() {
		Debug.print("performRelatedAction");
		// Asks for related terms for the current text. The result fills the related tab.
		callRelatedMethod();
	}

	// groups the calls needed for the main search
    private void performSearchAction(){
		// Clears the single web view's return path, so Back after a new search does not go to an
		// old page.
		mWebViewSingle.setReturnPath(-1);
		mSearchBar.setHistoryOpen(false); // hide our search history - it's open...
		mSearchBar.setMode(SearchBarView.MODE_SEARCH);
		// Social runs first and sets the upper area to loading and records the term for social.
		// The category request follows and fills the lower area.
		callSocialMethod("");
		String category = mHorizBar.getHBSelectedName();
		// "none" (the single web view) is replaced by the previous category, so the search goes to
		// a real result view. For example, with web before a social link, the web search runs and
		// web is selected again.
		if(category.equals("none")) {
			category=mHorizBar.getHBPrevSelectedName();
			mHorizBar.setHBSelected(mHorizBar.getHBPrevSelected());
		}
		// The category picks the request: web results, images or local. The type string passed to
		// callSearchMethod is "web".
		if (category.equals("web")) {
			callSearchMethod("","web");
		} else if (category.equals("images")) {
			callImageMethod("");
		} else if (category.equals("local")) {
			callLocalMethod("");
		} else {
			// Any other category, including home, runs a web search.
			callSearchMethod("","web");
		}
	}
	
	
	// shows the results carried by a TTJ item in the matching category view, or reruns the search if it has none
	private void performTTJInjectAction(TtjItem ttjResults){
        // run our social and related searches first
		callSocialMethod("");
		// Social and related requests start first, so the upper area refreshes while the tile's
		// stored results fill the lower view.
		performRelatedAction();
        if (ttjResults.getType().equals("images")){
            // Stored results are shown without a new request. An empty list reruns the search for
            // that category.
            if (ttjResults.getImageResults().size()>0){
                mHorizBar.setHBSelected("images");
                int tempMax = ttjResults.getImageResults().size();
                // At most 8 images are passed. For example, 12 stored images leave the first 8.
                if (tempMax>8) {
                    tempMax = 8;
                }
                ImageItem[] tempItemList = new ImageItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("ImageResults: "+ttjResults.getImageResults().get(i).getDescription());
                    tempItemList[i]=ttjResults.getImageResults().get(i);
                }
                mLMImageView.updateContent(tempItemList);
            } else {
                // no data, so lets default!
                mHorizBar.setHBSelected("images");
                // No stored images: images stays selected and the search runs again from the
                // search bar.
                mSearchBar.reRunSearch(true,true);
            }
        } else if (ttjResults.getType().equals("local")){
            if (ttjResults.getLocalResults().size()>0){
            	mHorizBar.setHBSelected("local");
                int tempMax = ttjResults.getLocalResults().size();
                if (tempMax>8) {
                    tempMax = 8;
                }
                LocalItem[] tempItemList = new LocalItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("LocalResults: "+ttjResults.getLocalResults().get(i).getDescription());
                    tempItemList[i]=ttjResults.getLocalResults().get(i);
                }
                mLMLocalView.updateContent(tempItemList);
            } else {
                // no data, so lets default!
                mHorizBar.setHBSelected("local");
                mSearchBar.reRunSearch(true,true);
            }
        } else {
            if (ttjResults.getSearchResults().size()>0){
            	mHorizBar.setHBSelected("web");
                int tempMax = ttjResults.getSearchResults().size();
                // Web keeps at most 3 results, the same count web search requests. For example, 5
                // stored results leave the first 3.
                if (tempMax>3) {
                    tempMax = 3;
                }
                SearchItem[] tempItemList = new SearchItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("SearchResults: "+ttjResults.getSearchResults().get(i).getDescription());
                    tempItemList[i]=ttjResults.getSearchResults().get(i);
                }
                mWebView.updateContent(tempItemList);

            } else {
                // no data, so lets default!!
                mHorizBar.setHBSelected("web");
                mSearchBar.reRunSearch(true,true);
            }
        }
		// Closes the history panel and puts the search bar in search mode, as performSearchAction
		// does.
		mSearchBar.setHistoryOpen(false); // hide our search history - it's open...
		mSearchBar.setMode(SearchBarView.MODE_SEARCH);
		// The tile type is the show/hide mode. The frame appears only when the type equals the
		// selected category name, such as "images" with images selected.
		zAdjustViews("none",true,ttjResults.getType(),false,"","",false,false,0, false);
		performCustomCatViewAdjustments();
	}

	// starts the TTJ search
	private void performTTJAction(){
		// Requests the tile set from the server. The TTJ listener fills the tile view and
		// refreshes leaps.
		callTTJMethod();
	}

    // method to start the voice recognition Activity for spoken search terms
    private void startVoiceRecognitionActivity() {
        // Uses the web-search language model with a spoken prompt. The result returns through
        // onActivityResult under VOICE_REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak search terms...");
        // The child activity returns later, so the history panel that voicePressed sets up shows
        // in the meantime.
        startActivityForResult(intent, VOICE_REQUEST_CODE);
    }


    // method to start the SettingsActivity to show the user options! ;)
    private void startSettingsActivity(String zipCode) {
    	// Opening settings keeps the loaded pages and skips the feedback report for the stop that
    	// follows. onStart clears both flags again.
    	preserveSearchWhenLeaveView=true;
    	disableFeedbackReport = true; //turn off prompt for d/c or view change
    	// Recorded before settings opens, so the settings result can compare it with the value
    	// onStart reloads.
    	safeSearchBeforeSettings = isSafeButtonOn;
    	
        //Create a new Intent
        Intent intent = new Intent(this, SettingsActivity.class);
        //Start our child activity
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }
    
    // method to handle the results of the started activities - the Voice Recognition and the Settings Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Only results with RESULT_OK are used. Cancelled voice or settings screens fall through
        // to super.
        if (requestCode == VOICE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Populate the wordsList with the String values the recognition engine thought it heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            // The first recognition result becomes the search text after checkVoiceCommand removes
            // a leading category word.
            String temp = matches.get(0);
            mSearchBar.setSearchText(checkVoiceCommand(temp), true, true);
            // Clears the voice icon's highlight once text has arrived.
            mSearchBar.unHighlightVoiceIcon();
            // only the first voice match is used
        } else if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {

        	// the safe search setting from before the settings screen, to see whether it changed
        	Boolean tempSafeSearch = safeSearchBeforeSettings;
        	// Reloads the stored settings, refreshing isSafeButtonOn and returning the stored zip
        	// for updateZipcode below.
        	String localZipCode = loadLocalSettings();

        	// Only when the safe search value reloaded from preferences differs from the value
        	// held when the settings screen opened is the user registered again with the server.
        	if (isSafeButtonOn != tempSafeSearch){
        		forceReRegisterUser();
        	}

        	Debug.print("Return from Settings...: ZipCode: "+localZipCode
        			+" isSafeButtonOn: "+isSafeButtonOn
        			+" isAnalyticsOn: "+myApp.mGA.getIsAnalyticsOn()
        			+" isHelpOn: "+isHelpOn
        			);
        	// The zip is passed on, but updateZipcode requests a geocode only when zipCodeSame is
        	// false.
        	updateZipcode(localZipCode);
        }
        // Important that we call this even if we do not handle the return value!
        super.onActivityResult(requestCode, resultCode, data);
    }


    //  method to save local settings to preferences, so they are around after we leave the app.
    private void saveLocalSettings(){
    	// Writes safe search, analytics, help and the Twitter tokens. The zip code is not written
    	// here.
    	Debug.print("Saving Local Settings...");
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keys written here must match those read in loadLocalSettings.
        editor.putBoolean("isSafeButtonOn", isSafeButtonOn);
        editor.putBoolean("isAnalyticsOn", myApp.mGA.getIsAnalyticsOn());
        editor.putBoolean("isHelpOn", isHelpOn);
        editor.putString("TwitterToken", twitterToken);
        editor.putString("TwitterTokenSecret", twitterTokenSecret);
        Debug.print("Saved Twitter Token...");
        // Commit the edits!
        editor.commit();
        Debug.print("Local Settings Saved.");
    }

    // method to load local settings stored into preferences the last time they were saved during normal save settings event 
    private String loadLocalSettings(){
    	
        // Reads the settings written by saveLocalSettings and returns the zip. Defaults when a key
        // is missing: zip HOME_ZIP, safe search on, analytics on, help on, and empty tokens.
        SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
    	String localZipCode = settings.getString("settingZipCode", HOME_ZIP);
    	// Safe search defaults to true when nothing is saved.
    	isSafeButtonOn=settings.getBoolean("isSafeButtonOn", true);
        myApp.mGA.setIsAnalyticsOn(settings.getBoolean("isAnalyticsOn", true));
    	isHelpOn=settings.getBoolean("isHelpOn", true);
    	twitterToken=settings.getString("TwitterToken", "");
    	twitterTokenSecret=settings.getString("TwitterTokenSecret", "");
    	Debug.print("Loaded twitter settings");
    	return localZipCode;
    }


	// method to do the initial 'register' call to the server, when the user starts the app.
    private void registerUser() {
        // Registers with the server only when the profile has no key yet. Without a network it
        // shows a toast and does not try again.
        String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        if (isNetworkAvailable()) {
            UserProfile userProfile = UserProfile.getInstance(this);
            // An existing key means registration has happened already.
            if (userProfile.getKey() == null) {
                callRegisterMethod(android_id);
            }
        } else {
            this.showNetworkNotAvailableMessage("register");
        }
    }


	// method to do a 're-register' call to the server, when the user coming back from specific intents that could alter the params of the original register call.
    private void forceReRegisterUser() {
        // Registers again without the key check. Used after settings that change the registration
        // parameters.
        String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        if (isNetworkAvailable()) {
                callRegisterMethod(android_id);
        } else {
            this.showNetworkNotAvailableMessage("reRegister");
        }
    }

	
//----------------------------------------------------------------------------------------------------------------------------------------
// Linking Methods in and out of the Views to the Core
	
    // initialize the Related Tab view
    private void initRelatedTabView(int id) {
        // Connects the related tab, sizes it from the onCreate screen size and hides it.
        mRelatedTab = (RelatedTabView) findViewById(id);
        mRelatedTab.setEventListener(eventListener_RelatedTab);
        mRelatedTab.initializeView();
        mRelatedTab.setScreenDimensions(mScreenWidth,mScreenHeight);
	// The tab starts hidden. Card callbacks and failed lower loads change its mode later.
	mRelatedTab.setMode(RelatedTabView.MODE_GONE);
    }
    
    // initialize the TTJ view
    private void initTTJView(int id) {
        // Connects the tile view. Its tile callbacks load a query and start the drop-down that
        // injects the tile's results.
        mTTJView = (TTJView) findViewById(id);
        mTTJView.setOnLeapTTJViewEventListener(eventListener_TTJ);
        mTTJView.initializeView();
    }
    
	// initialize the Search Bar view
	private void initSearchBar(int id) {
	    // Connects the search bar and starts it in MODE_START.
	    mSearchBar = (SearchBarView) findViewById(id);
	    mSearchBar.setSearchBarEventListener(eventListener_SearchBar);
	    // The two false flags are passed to the bar's initialisation as they stand.
	    mSearchBar.initializeBar(SearchBarView.MODE_START,false,false);
	}
	// initialize the Horiz Bar
	private void initHorizBar(int id) {
	    // Connects the horizontal category bar. Its selection drives setSelectedCategory.
	    mHorizBar = (ShortHorizBarView) findViewById(id);
	    mHorizBar.setShortOnHorizBarEventListener(eventListener_HorizBar);
	    mHorizBar.initializeHorizBar();
	}
	// initialize the HashTag Suggest Bar
	private void initHashTagSuggestBar(int id) {
	    // Connects the hashtag bar, whose toggles add or remove tags in the search text.
	    mHashTagSuggestBar = (HashTagSuggestBar) findViewById(R.id.mainhashtagsuggest);
	    mHashTagSuggestBar.setHashTagSuggestEventListener(eventListener_HashTagSuggest);
	}
	// initialize the Autocomplete List View
	private void initAutocompleteListView(int id) {
		// Connects the autocomplete list. Taps build the next suggestions and long presses open
		// the delete dialog.
		mAutocompleteList = (AutocompleteListView)findViewById(id);
		mAutocompleteList.setAutocompleteListViewEventListener(eventListener_AutocompleteListView);
	}
	
	// method to sync the current selected category with the actual view frames displayed to user
	private void setSelectedCategory(String currentItem, boolean showOverlay, boolean doSearch, boolean leapToItList) {

        // Resizes for the current category without changing visibility, before the new category is
        // handled.
        zAdjustViews("none",false,"",false,"","",true,false,0, false);
		// Nothing else happens while the search text is empty, except for share and home. For
		// example, tapping images with an empty bar only resizes.
		if(getSearchTerms(false).length() > 0 || currentItem.equals("share") || currentItem.equals("home"))
		{
			
            if (currentItem.equals("share")){
            	
            	// Sharing keeps the loaded pages across the stop that the share may cause.
            	preserveSearchWhenLeaveView=true;
            	String selectedCategory = mHorizBar.getHBSelectedName();

            	// Web shares only when the web frame is visible and has a selected result. The URL
            	// is shortened and the page title is appended.
            	if (selectedCategory.equals("web") && webViewFrame.getVisibility() == View.VISIBLE){
            		allowShare=false;

            		// The null check comes before length() in the next check, so a null share text
            		// shows the toast instead of throwing.
            		if (mWebView.getShareText()==null || !mWebView.hasSelectedResult()){
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		}
            		// An empty share text is treated like a missing one.
            		if (mWebView.getShareText().length() < 1) {
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		} else {
            			myApp.mFQ.add(mWebView.getSelectedRequestId(), mWebView.getSelectedPosition(), "share");

            			// shorten the url with bitly and share it
            			if (checkForValidUrlToShare(mWebView.getShareText())){
            				// Runs only when checkForValidUrlToShare accepted the URL. The suffix
            				// adds a newline and the title in quotes.
            				new RetreiveBitlyUrl().execute(mWebView.getShareText(),"\nwebsite:\""+mWebView.getShareTitle()+"\"");
            			}
            		}
            	} else if (selectedCategory.equals("images") && imageViewFrame.getVisibility() == View.VISIBLE){
            		// Images share the same way as web, with the image title as the suffix.
            		allowShare=false;
            		if (mLMImageView.getShareText()==null){
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		}
            		if (mLMImageView.getShareText().length() < 1) {
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		} else {
            			myApp.mFQ.add(mLMImageView.getSelectedRequestId(), mLMImageView.getSelectedPosition(), "share");

            			if (checkForValidUrlToShare(mLMImageView.getShareText())){
            				new RetreiveBitlyUrl().execute(mLMImageView.getShareText(),"\nimage:\""+mLMImageView.getShareTitle()+"\"");
            			}
            		}
            	} else if (selectedCategory.equals("local") && localViewFrame.getVisibility() == View.VISIBLE){
            		// Local shares the map URL and the view's share text. The local task falls
            		// back to the text alone when shortening fails.
            		allowShare=false;
            		Debug.print("Local Share: "+mLMLocalView.getShareText());
            		if (mLMLocalView.getShareText()==null){
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		}
            		if (mLMLocalView.getShareText().length() < 1) {
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		} else {
            			myApp.mFQ.add(mLMLocalView.getSelectedRequestId(), mLMLocalView.getSelectedPosition(), "share");

            			// Local has no URL validity check. The map URL goes straight to the
            			// shortener.
            			new RetreiveBitlyUrlLocal().execute(mLMLocalView.getMapUrl(),mLMLocalView.getShareText());
            		}
            	}
            	else if (selectedCategory.equals("none")){
            		// The single web view shares its page, credited to the local or image
            		// selection when it was opened from those views and to the social list
            		// otherwise.
            		allowShare=false;

            		// The return path tells which view opened the single web view, so the "share"
            		// entry goes to that view's selection.
            		if (mWebViewSingle.getReturnPath() == OBJECT_LOCALVIEW) { // return to the local map screen, process as if for local view
            			// got to one of the Local Single Views (directions, reviews, maps app, whatever)

            			if (mWebViewSingle.getShareText()==null){
            				mLNC.showBasicToastLong("Nothing to share...");
            				return;
            			}
            			if (mWebViewSingle.getShareText().length() < 1) {
            				mLNC.showBasicToastLong("Nothing to share...");
            				return;
            			} else {
            				myApp.mFQ.add(mLMLocalView.getSelectedRequestId(), mLMLocalView.getSelectedPosition(), "share");

            				if (checkForValidUrlToShare(mWebViewSingle.getShareText())){
            					new RetreiveBitlyUrl().execute(mWebViewSingle.getShareText(),"\nwebsite:\""+mWebViewSingle.getShareTitle()+"\"");
            				}
            			}
            		} else if (mWebViewSingle.getReturnPath() == OBJECT_IMAGEVIEW) { // return to the image screen, so process as if for image view!
            			// got to one of the Image Single Views
            			if (mWebViewSingle.getShareText()==null){
            				mLNC.showBasicToastLong("Nothing to share...");
            				return;
            			}
            			if (mWebViewSingle.getShareText().length() < 1) {
            				mLNC.showBasicToastLong("Nothing to share...");
            				return;
            			} else {
            				myApp.mFQ.add(mLMImageView.getSelectedRequestId(), mLMImageView.getSelectedPosition(), "share");

            				if (checkForValidUrlToShare(mWebViewSingle.getShareText())){
            					new RetreiveBitlyUrl().execute(mWebViewSingle.getShareText(),"\nwebsite:\""+mWebViewSingle.getShareTitle()+"\"");
            				}
            			}
            		}
            		else {
                		// got to one of the Social Single Views (directions, contact, etc.)
            			if ((mSocialResultsList.getShareText().length() < 1)) {
	            			// A social page shares the social list's own share text instead of a
	            			// shortened URL.
	            			mLNC.showBasicToastLong("Nothing to share...");
	            			return;
	            		} else {
	            			myApp.mFQ.add(mSocialResultsList.getSelectedRequestId(), mSocialResultsList.getSelectedPosition(), "share");
	            			// A failure of the share helper is only printed to the stack trace.
	            			try {
	            				ShareUrlHelper.sendShareRT(this,mSocialResultsList.getShareText());
	            			} catch (IOException e) {
	            				e.printStackTrace();
	            			}
	            		}
            		}

            	} else {
                	// Other categories, such as home, have nothing to share.
                	mLNC.showBasicToastLong("Nothing to share...");
                	return;
            	}


            } else if (currentItem.equals("home")){
            	
            	// fake a clear and start over button...
            	this.clearAndReset();
            	
            } else if(currentItem.equals("images") )
            {
            	
            	// Opens the top sized for the image view before deciding whether to search.
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,OBJECT_IMAGEVIEW, false);

            	// we have selected this CAT from another
            	if ((doSearch) && (_lastSearchTermImages != mSearchBar.getSearchText())){
            		
            		// If social results for this same text are already showing, only the image
            		// request runs, without repeating social and autocomplete.
            		if (_lastSearchTermSocial.equals(mSearchBar.getSearchText()) && socialresultsView.getVisibility() == View.VISIBLE) {
            			// we already have a Social result for this search term
            			callImageMethod("");
            		} else {
            			// we _haven't_ searched via social search or for a different search term
                		performAutocompleteAction();
                		// Otherwise the full search runs, including social, suggestions and the
                		// images request through performSearchAction.
                		performSearchAction();
                		Debug.print("_lastSearchTermSocial = '"+_lastSearchTermSocial+"'");
            		}
            	}

            } else if(currentItem.equals("local") )
            {
            	
            	// Same logic for local: resize, then either only the local request or a full
            	// search.
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,OBJECT_LOCALVIEW, false);

            	// we have selected this CAT from another
            	if ((doSearch) && (_lastSearchTermLocal != mSearchBar.getSearchText())){
            		
            		if (_lastSearchTermSocial.equals(mSearchBar.getSearchText()) && socialresultsView.getVisibility() == View.VISIBLE) {
            			// we already have a Social result for this search term
            			callLocalMethod("");
            		} else {
            			// we _haven't_ searched via social search or for a different search term
                		performAutocompleteAction();
                		performSearchAction();
                		Debug.print("_lastSearchTermSocial = '"+_lastSearchTermSocial+"'");
            		}
            	}

            } else 
            {
            	// Every other category is sized and searched as web.
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,OBJECT_WEBVIEW, false);
            	

            	// if the last web search term is not our current search term, then run search
            	if ((doSearch) && (_lastSearchTermWeb != mSearchBar.getSearchText())) { // we have selected this CAT from another
            		
            		// With current social results, only the web request runs, typed with the
            		// selected category name.
            		if (_lastSearchTermSocial.equals(mSearchBar.getSearchText()) && socialresultsView.getVisibility() == View.VISIBLE) {
            			// we already have a Social result for this search term
            			callSearchMethod("",mHorizBar.getHBSelectedName());
            		} else {
            			// we _haven't_ searched via social search or for a different search term
                		performAutocompleteAction();
                		performSearchAction();
                		Debug.print("_lastSearchTermSocial = '"+_lastSearchTermSocial+"'");
            		}
            	}

            }
			
            if (!currentItem.equals("share")) {
            	// Clears the social list's highlight on every switch except share.
            	mSocialResultsList.clearHighlights();
            }


            // explicitly stop and/or load items based on movment away from one or another...
            if (!currentItem.equals("share")){
                // Stops the view being left. For example, moving from web to images resets the
                // multi web view, and leaving images also clears its results.
                if (mHorizBar.getHBPrevSelectedName().equals("web") && (!mHorizBar.getHBSelectedName().equals("web"))){
                    Debug.print("Cat Switch - stopping webviews");
                    mWebView.resetWebView();
                }
                // Leaving images halts loading and also clears the results, unlike leaving local,
                // which only halts loading.
                if (mHorizBar.getHBPrevSelectedName().equals("images") && (!mHorizBar.getHBSelectedName().equals("images"))){
                    Debug.print("Cat Switch - stopping image load");
                    mLMImageView.haltLoading();
                    mLMImageView.clearResults();
                }
                // Leaving local halts its loading and keeps its results.
                if (mHorizBar.getHBPrevSelectedName().equals("local") && (!mHorizBar.getHBSelectedName().equals("local"))){
                    Debug.print("Cat Switch - stopping local load");
                    mLMLocalView.haltLoading();
                }
                // Leaving the single web view resets it.
                if (mHorizBar.getHBPrevSelectedName().equals("none") && (!mHorizBar.getHBSelectedName().equals("none"))){
                    Debug.print("Cat Switch - stopping local load");
                    mWebViewSingle.resetWebView();
                }
                // Moving to "none" or home stops every result view, including the single web view.
                if ((mHorizBar.getHBSelectedName().equals("none")) || (mHorizBar.getHBSelectedName().equals("home"))){
                    Debug.print("Cat Switch - stopping social web");
                    mWebViewSingle.resetWebView();
                    mLMLocalView.haltLoading();
                    mLMImageView.haltLoading();
                    mLMImageView.clearResults();
                    mWebView.resetWebView();
                 }
            }


		    // The keyboard is hidden at the end of every handled selection, after any search has
		    // started.
		    mSearchBar.hideKeyboard();
		}
	}
	

	
    // method to make an asynchronous register call to the server
    private void callRegisterMethod(String deviceID) {
    	// Builds and runs a register request. The model and affinity key are URL-encoded before
    	// going in, and the referral string is passed as stored.
    	Debug.print("-- Calling Register Method");
        registerServerRequestListener = createRegisterListener();
        registerServerRequest = new RegisterServerRequest(Leap2Activity.this, true);
        // isSafeButtonOn is read inside the builder, so callers set it before calling this.
        requestRegisterParameters = getRequestRegisterParameters(deviceID,URLEncoder.encode(getSystemModel()), getReferralString(),URLEncoder.encode(getAffinityKey()));
        // The response is handled asynchronously by the register listener, which marks the profile
        // registered and loads the tiles.
        registerServerRequest.asyncExecute(requestRegisterParameters, registerServerRequestListener);
    }
	
    // method to make an asynchronous search call to the server; the search listener populates the views with the result
    private void callSearchMethod(String input, String category) {

        // System.gc is only a hint before new results are loaded.
        System.gc();

    	Debug.print("-- Calling Search Method");
    	// The old web results are cleared and the lower area shows loading before the request is
    	// built.
    	mWebView.resetWebView();
    	
    	// Shows the lower loading state before the request.
    	zAdjustViews("none",true,"lowerloading",false,"","",false,false,0, false);

    	
    	// Building the parameters also records the terms in history and in _lastSearchTermWeb.
    	requestSearchParameters = getRequestSearchParameters(input, category);

        // A null map means the text was empty. No request is sent, and the builder has already
        // shown a toast.
        if (requestSearchParameters == null)
            return;
        
        	// A fresh listener and request are created for each search, replacing the fields.
        	searchRequestListener = createSearchListener();
        	searchServerRequest = new SearchServerRequest(Leap2Activity.this);
        	searchServerRequest.asyncExecute(requestSearchParameters, searchRequestListener);
    }
    
    // method to make an asynchronous news search call to the server
    private void callNewsMethod(String input, String category) {

    	// Fetches news for the social area with the search parameter builder and the category
    	// "news".
    	Debug.print("-- Calling News Method");
    	
    	// Reuses the web search builder, so a news request also adds a history entry and updates
    	// _lastSearchTermWeb.
    	requestSearchParameters = getRequestSearchParameters(input, category);

        if (requestSearchParameters == null)
            return;
            // Results are handled by the news listener, which fills the social list.
            newsRequestListener = createNewsListener();
            newsServerRequest = new SearchServerRequest(Leap2Activity.this);
            newsServerRequest.asyncExecute(requestSearchParameters, newsRequestListener);
    }
    
 	// shortens the url in input[0] with bitly and shares it followed by the text in input[1]
 	protected class RetreiveBitlyUrl extends AsyncTask<String, Void , Void> {

 	     @Override
 	     protected Void doInBackground(String... input) {
 	    	try {
 	    		// Both the URL and the suffix must be present, or nothing is shared.
 	    		if (input[0]!= null && input[1] !=null) {
 	 	    		String BITLY_UN = getResources().getString(R.string.bitly_un);
 	 	    		String BITLY_APIKEY = getResources().getString(R.string.bitly_apikey);

 	    			// The shortening is a network call, made here on the AsyncTask background
 	    			// thread with the account name and key from string resources.
 	    			Url url = Bitly.as(BITLY_UN,BITLY_APIKEY).call(Bitly.shorten(input[0]));
 	    		
 	    			// Shares the short URL immediately followed by input[1], which starts with a
 	    			// newline.
 	    			ShareUrlHelper.sendShareUrl(Leap2Activity.this, url.getShortUrl()+input[1]);
 	    			
 	    		}
 	    	} catch (Exception e) {
 	    	}
 	        // Any exception above ends the task without sharing. onPostExecute does nothing.
 	        return null;
 	     }
 	     
 	     @Override
 	     protected void onPostExecute(Void v) {
 	     }
 	 }


	private void callSocialMethod(String term) {
		// Fetches up to 8 Twitter results for the upper area and shows loading first.
		Debug.print("-- Calling Social Method");
		zAdjustViews("none", true, "upperloading", false, "", "", false, false, 0, false);
		// The raw search bar text is recorded before the request, whatever the term argument is.
		// setSelectedCategory compares against it.
		_lastSearchTermSocial = mSearchBar.getSearchText();

		// An empty term argument means the search bar text is used.
		requestSocialParameters = this.getRequestSocialParameters(term);

		// No request is sent when the builder returned null for empty text.
		if (requestSocialParameters != null) {
			socialRequestListener = createSocialListener();
			socialServerRequest = new SocialServerRequest(this);
			socialServerRequest.asyncExecute(requestSocialParameters,
					socialRequestListener);
		}
	}

	private void callImageMethod(String term) {
		// Image requests follow the same pattern as web: lower loading, build parameters, then an
		// asynchronous request.
		System.gc();
		Debug.print("-- Calling Image Method");
		// The lower area shows loading before the parameters are built.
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
		// Local requests follow the same pattern. The listener fills the local view.
		zAdjustViews("none", true, "lowerloading", false, "", "", false, false, 0, false);

		requestLocalParameters = this.getRequestLocalParameters(term);

		if (requestLocalParameters != null) {
			localRequestListener = createLocalListener();
			localServerRequest = new LocalServerRequest(this);
			localServerRequest.asyncExecute(requestLocalParameters,
					localRequestListener);
		}
	}

	private void callZipCodeMethod(String zipCode) {
		// Geocodes a zip code. The listener stores the coordinates and reruns the search.
		Debug.print("-- Calling ZipCode Method");
		zipcodeServerRequestListener = createZipcodeListener();

		// The false constructor flag is passed as it stands. Unlike the other builders, the zip
		// builder never returns null.
		zipcodeServerRequest = new ZipcodeServerRequest(this, false);
		// The zip goes into the request as given.
		requestZipcodeParameters = this.getRequestZipcodeParameters(zipCode);
		zipcodeServerRequest.asyncExecute(requestZipcodeParameters, zipcodeServerRequestListener);
	}

	private void callAutocompleteMethod() {
		Debug.print("-- Calling Autocomplete Method");
		// Step 1 marks a suggestion request as started. The related and hashtag replies set it to
		// 2.
		_serverRequestStep = 1; // Call to Autocomplete

		// Null for empty text, in which case no request is sent.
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
		// Related also sets step 1, and its reply sets step 2.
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
		// Hashtag suggestions follow the same pattern.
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

		// Tiles need no query. The parameters carry only the user key and coordinates.
		ttjRequestListener = createTtjListener();
		ttjServerRequest = new TtjServerRequest(this);
		// No null check is needed because the tile builder always returns a map.
		requestTTJParameters = this.getTTJQueryParameters();
		ttjServerRequest.asyncExecute(requestTTJParameters, ttjRequestListener);
	}

	/*
	 * Returns the parsed search terms from the SearchBar. Also Appends Hash
	 * Tags depending on flag.
	 */
	private String getSearchTerms(boolean withHashTags) {
		// With true, the selected hashtags are appended right after the text with no separator
		// added here. Every call in this class passes false.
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
		// Keys are in braces and are passed as they stand to the request classes.
		HashMap<String, String> parameters = new HashMap<String, String>();

		parameters.put("{apikey}", "YOUR_API_KEY");
		parameters.put("{users}", "users");
		// The boolean is turned into "true" or "false" by string concatenation.
		parameters.put("{safebutton}", "" + isSafeButtonOn);
		parameters.put("{deviceid}", deviceid);
		parameters.put("{model}", model);
		parameters.put("{referral_data}", referralData);
		parameters.put("{affinity_key}", affinityKey);

		// Only the keys are logged so the API key and device id stay out of the log
		Debug.print("Register Params: " + parameters.keySet().toString());
		// Logging only the key set keeps the parameter values out of the log.
		return parameters;
	}

	/**
	 * Create a parameter Map for making a search request
	 */
	private HashMap<String, String> getRequestSearchParameters(String searchTerm, String type) {
		// An empty argument means the search bar text is used. Otherwise the argument is the
		// query.
		String searchTerms = "";
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		// Each build adds the terms to history, even empty ones, and refreshes the menu list.
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());

		// The history flag is set to true whether or not the request is sent.
		mSearchBar.setHasHistory(true);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{icon}", type);
		parameters.put("{query}", searchTerms);
		_lastSearchTermWeb = searchTerms;
		// Three results, matching the three web view slots saved as url01 to url03.
		parameters.put("{quantity}", "3");
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		// For example, an empty search bar returns null after a toast, and the caller skips the
		// request.
		if (searchTerms.length() == 0) {
			Debug.toast("This is awkward... I seem to have an empty Search Term (w).", this);
			parameters = null;
		}

		return parameters;
	}
	
	private HashMap<String, String> getRequestSocialParameters(String searchTerm) {
		String searchTerms = "";
		if(searchTerm.equals("")) {
			searchTerms = getSearchTerms(false);
		} else {
			searchTerms = searchTerm;
		}
		
		// Adds to history like the search builder but does not set the bar's history flag.
		mQueueSearchHistory.add(new HistoryItem(searchTerms));
		mMainMenu.updateHistory(mQueueSearchHistory.getAll());
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		// Social asks for the "buzz" icon from the twitter source, 8 items, near the stored
		// coordinates.
		parameters.put("{icon}", "buzz");
		parameters.put("{source}", "twitter");
		parameters.put("{query}", searchTerms);
		// Eight results for social, images and local. Web uses 3.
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
		// Records the term for images, so setSelectedCategory can tell whether images already has
		// results for it.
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
		// Records the term for local, like images.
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
		// Carries only the user key and zip. Unlike the search builders, it does not check for an
		// empty value.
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
		// The autocomplete request does not touch history. It returns null on empty text, after a
		// toast.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{query}", this.getSearchTerms(false));
		// Ten autocomplete words, 12 related terms and 5 hashtags are requested.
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
		// Twelve related terms fill the related tab.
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
		// Five hashtag suggestions fill the hashtag bar.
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
		// Tile parameters have no query and no empty check, so they are always returned.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("{users}", "users");
		parameters.put("{userkey}", UserProfile.getInstance(this).getKey());
		parameters.put("{latitude}", "" + userLatitude);
		parameters.put("{longitude}", "" + userLongitude);

		return parameters;
	}

	private ServerRequest.ServerRequestListener<String> createRegisterListener() {
		// On success the profile is marked registered and the tiles load. On failure only an error
		// toast and an analytics event follow.
		return new ServerRequest.ServerRequestListener<String>() {

			@Override
			public void onServerRequestComplete(String data) {
				// Save a setting that you are registered.
				UserProfile.getInstance(Leap2Activity.this)
						.setRegister(true);

				Debug.print("Complete - REGISTER");
				Debug.toast("Registered", Leap2Activity.this);
				myApp.mGA.GARegisterEvent("API", "User Registration", "", 0);
				// Tells the next leap refresh, run by the TTJ listener, that the tiles came from a
				// registration.
				ttjRunViaRegister = true;
				// The tile load skipped in onCreate on first run or after an upgrade happens here.
				updateTTJ();
			}

			@Override
			public void onServerRequestError(Exception e) {
				// Registration is not retried here. registerUser or an upgrade run in a later
				// onCreate must start it again.
				myApp.mGA.GARegisterEvent("ERROR", "User Registration", "Failed to register user", 0);
				showNetworkErrorMessage("registerFail: "+e);
				Debug.print("Debug: onServerRequestError( ) REGISTER" + e);
			}
		};
	}

	private ServerRequest.ServerRequestListener<String> createZipcodeListener() {
		// The reply is "latitude,longitude". For example, "39.1,-94.6" becomes 39.1 and -94.6,
		// which update the shared coordinates and the stored settings.
		return new ServerRequest.ServerRequestListener<String>() {
			@Override
			public void onServerRequestComplete(String data) {
				myApp.mGA.GARegisterEvent("API", "Geocode Location", getZipCodeSetting(), 0);
				Debug.print("Complete - Got Coorid: " + data);

				// A reply without a comma would leave bothCoord with one element.
				String[] bothCoord = data.split(",");
				updateUserLocation(Double.valueOf(bothCoord[0]),
						Double.valueOf(bothCoord[1]));
				Debug.print("Saving Coord...");
				SharedPreferences settings = getSharedPreferences(
						"LeapPrefFile", MODE_PRIVATE);
				SharedPreferences.Editor SettingsEditor = settings.edit();
				// Stored as floats under the same keys that restorePreferences reads.
				SettingsEditor.putFloat("settingLatitude", (float) userLatitude);
				SettingsEditor.putFloat("settingLongitude", (float) userLongitude);
				SettingsEditor.commit();
				Debug.print("Coorid Saved.");

				// isLocationBasedPage always returns true, so every successful geocode reruns the
				// search with the new coordinates.
				if (isLocationBasedPage()) {
					performSearchAction();
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				// On failure the previous coordinates stay in use.
				myApp.mGA.GARegisterEvent("ERROR", "Geocode Location", "Failed to Geo-code Zip", 0);
				showNetworkErrorMessage("zipFail: "+e);
				Debug.print("Server: ZipCode Error!!" + e);
			}
		};
	}

	private ServerRequest.ServerRequestListener<List<SearchItem>> createSearchListener() {
		// Fills the multi web view and starts the related request, or shows a lower error.
		return new ServerRequest.ServerRequestListener<List<SearchItem>>() {
			@Override
			public void onServerRequestComplete(List<SearchItem> data) {
				SearchItem tempSearchItemList[];

				// Null and empty are both treated as no results.
				if (data != null && data.size() > 0) {
					myApp.mGA.GARegisterEvent("API", "Web Query", getSearchTerms(false), 0);
					// The "web" mode shows the web frame only if web is still the selected
					// category.
					zAdjustViews("none", true, "web", false, "", "", false, false, 0, false);

					// Step 3 marks results received.
					_serverRequestStep = 3; // Back from SEARCH

					tempSearchItemList = new SearchItem[data.size()];
					for (int i = 0; i < data.size(); i++) {
						Debug.print("SearchResults: " + data.get(i).getDescription());
						tempSearchItemList[i] = data.get(i);
					}
					// The list is copied to an array because the web view takes an array.
					mWebView.updateContent(tempSearchItemList);
					// Related terms are requested only after results arrive.
					performRelatedAction();
				} else {
					// Shows "Sorry. No Results." in the lower failure view, which also puts the
					// related tab in MODE_FULL.
					zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false, false, 0, false);
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "Web Query", "Failed to receive web results", 0);
				showNetworkErrorMessage("searchFail: "+e);
				
				Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR "
						+ e);
				
				// A failed request shows "Whoops!" in the same lower failure view.
				zAdjustViews("none", true, "lowerloading", true, "Whoops!", "Try Again.", false, false, 0, false);
			}

		};
	}

	private ServerRequest.ServerRequestListener<List<SearchItem>> createNewsListener() {
		// News results go into the social list area. An empty or failed news request reports an
		// error only when social was also empty.
		return new ServerRequest.ServerRequestListener<List<SearchItem>>() {
			@Override
			public void onServerRequestComplete(List<SearchItem> data) {
				SearchItem tempSearchItemList[];

				// Shows the social frame and adds the news items to the social list.
				if (data != null && data.size() > 0) {
					myApp.mGA.GARegisterEvent("API", "News Query", getSearchTerms(false), 0);
					zAdjustViews("none", true, "social", false, "", "", false, false, 0, false);

					tempSearchItemList = new SearchItem[data.size()];
					for (int i = 0; i < data.size(); i++) {
						Debug.print("NEWSResults: " + data.get(i).getDescription());
						tempSearchItemList[i] = data.get(i);
					}
					// Starts grabbing icons on both the success and the empty path.
					mSocialResultsList.updateNewsContent(tempSearchItemList);
					mSocialResultsList.startIconGrab();
				} else {
					// The error shows only when the earlier social request was also empty, because
					// social results would otherwise already be showing.
					if (noSocialResults) {
						zAdjustViews("none", true, "upperloading", true, "Sorry. No Results.", "Try Again.", false, false, 0, false);
					}
					// Icons are grabbed for whatever the list already holds.
					mSocialResultsList.startIconGrab();
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				myApp.mGA.GARegisterEvent("ERROR", "News Query", "Failed to receive news results", 0);
				// The network toast is shown only when social was empty. The error is otherwise
				// silent apart from analytics.
				if (noSocialResults) {
					showNetworkErrorMessage("newsFail: "+e);
				}
				Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR "
						+ e);
			}

		};
	}
    
    // INNER CLASS LISTENERS
	
    private ServerRequest.ServerRequestListener<List<SocialItem>> createSocialListener() {

        // Fills the social list, then requests news for the same text. News is requested on
        // success, empty and failure.
        return new ServerRequest.ServerRequestListener<List<SocialItem>>() {

            @Override
            public void onServerRequestComplete(List<SocialItem> searchList) {

                // A null or empty list is handled the same way.
                if ((searchList != null) && searchList.size()>0)
                {
                	myApp.mGA.GARegisterEvent("API", "Social Query", getSearchTerms(false), 0);
                	
                	Debug.print("Got Social Results: "+searchList.size() );
                	
                	// The upper area switches to the social frame before the list is filled.
                	zAdjustViews("none", true, "social", false, "", "", false,false,0,false); //no need to ajdust dimensions
                	
                	_serverRequestStep = 3;

                	if (searchList.size()>0)
                	{
	                	// Build an array of the SocialItems
	                    SocialItem[] tempSearchItemList = new SocialItem[searchList.size()];
	                    
	                    for (int i=0; i<searchList.size(); i++)
	                    {
	                    	Debug.print("SocialResults: "+searchList.get(i).getDescription());
	                    	tempSearchItemList[i] = searchList.get(i);
	                    	
	                    }
	
	                    // Copied to an array for the list view.
	                    mSocialResultsList.updateContent(tempSearchItemList );
	                    
	                    // Non-empty social results mean an empty news reply later shows no error.
	                    noSocialResults = false; 
						// News is requested after the social items are in place.
						callNewsMethod("", "news");
						
                	}
                	
                }
                else
                {
                	// No social results: the flag makes an empty news reply show the upper error,
                	// and the list is cleared before news arrives.
                	noSocialResults = true;
                	mSocialResultsList.clearResults();
                	// News still runs, so it can fill the empty social area.
                	callNewsMethod("", "news");
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Social Query", "Failed to receive social results", 0);
            	
                Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR " + exception);
                // On a social failure the list is cleared and news is still requested.
                // noSocialResults keeps its previous value.
                mSocialResultsList.clearResults();
                // Requests news even after a social failure.
                callNewsMethod("", "news");
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<ImageItem>> createImageListener() {

        // Fills the image view and starts related, or shows a lower error.
        return new ServerRequest.ServerRequestListener<List<ImageItem>>() {

            @Override
            public void onServerRequestComplete(List<ImageItem> searchList) {

                if ((searchList != null) && searchList.size()>0)
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Image Query", getSearchTerms(false), 0);
                	Debug.print("Got Image Results: "+searchList.size() );
                	
                	// "images" shows the image frame only if images is still the selected
                	// category.
                	zAdjustViews("none", true, "images", false, "", "", false,false,0,false); //no need to ajdust dimensions
                	
                	_serverRequestStep = 3;

                	if (searchList.size()>0)
                	{
	                	// Build an array of the ImageItems
	                    ImageItem[] tempSearchItemList = new ImageItem[searchList.size()];
	                    
	                    for (int i=0; i<searchList.size(); i++)
	                    {
	                    	Debug.print("ImageResults: "+searchList.get(i).getDescription());
	                    	tempSearchItemList[i] = searchList.get(i);
	                    	
	                    }
	
	                    mLMImageView.updateContent(tempSearchItemList );
	                    
	            		// Related runs after images arrive, as for web.
	            		performRelatedAction();
                	}
                	
                }
                else
                {
                	Debug.print("Image: No results... show fail.");
            		// No images: the lower failure view shows "Sorry. No Results.".
            		zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false,false,0,false);
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Image Query", "Failed to receive image results", 0);
            	showNetworkErrorMessage("imageFail: "+exception);
                Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR " + exception);
                
        		// Image request failure shows "Whoops!".
        		zAdjustViews("none", true, "lowerloading", true, "Whoops!", "Try Again.", false,false,0,false);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<LocalItem>> createLocalListener() {

        // Fills the local view and starts related, or shows a lower error.
        return new ServerRequest.ServerRequestListener<List<LocalItem>>() {

            @Override
            public void onServerRequestComplete(List<LocalItem> searchList) {

                // The analytics event is sent before the size check, so an empty local reply is
                // counted too.
                if (searchList != null)
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Local Query", getSearchTerms(false), 0);
                	
                	// A non-empty list switches to the local frame.
                	if (searchList.size()>0)
                	{
	                	
	                	Debug.print("Got Local Results: "+searchList.size() );
	                	
	                	// "local" shows the local frame only if local is still selected.
	                	zAdjustViews("none", true, "local", false, "", "", false,false,0,false); //no need to ajdust dimensions
	                	
	                	_serverRequestStep = 3;

	                	if (searchList.size()>0)
	                	{
		                	// Build an array of the LocalItems
		                    LocalItem[] tempSearchItemList = new LocalItem[searchList.size()];
		                    
		                    for (int i=0; i<searchList.size(); i++)
		                    {
		                    	Debug.print("LocalResults: "+searchList.get(i).getDescription());
		                    	tempSearchItemList[i] = searchList.get(i);
		                    	
		                    }
		
		                    mLMLocalView.updateContent(tempSearchItemList );
		                    
		            		// Related follows local results, as for web and images.
		            		performRelatedAction();
	                	}
                	}
                	else
                		zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false,false,0,false);
                		
                }
                else
            		zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false,false,0,false);

         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Local Query", "Failed to receive local results", 0);
            	showNetworkErrorMessage("localFail: "+exception);
                Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR " + exception);
                
        		zAdjustViews("none", true, "lowerloading", true, "Whoops!", "Try Again.", false,false,0,false);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>> createAutocompleteArrayListener() {

        // Rebuilds the suggestion list from the returned words. A null reply or an error changes
        // nothing.
        return new ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>>() {

            @Override
            public void onServerRequestComplete(List<AutocompleteArrayItem> autocompleteArrayList) {
            	Debug.print("AUTOCOMPLETEARRAY: Got response");
            	
                // Null is ignored. Empty closes the suggestion panel.
                if ((autocompleteArrayList != null) )
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Autocomplete Query", getSearchTerms(false), 0);
                	Debug.print("AUTOCOMPLETEARRAY: not null");
                	if (autocompleteArrayList.size()>0)
                	{
	                	
	                	Debug.print("AUTOCOMPLETEARRAY: size: "+autocompleteArrayList.size() );
	                	
	                	mSearchBar.setHistoryOpen(false);
	                	
	                	// Stored so a later tap on a suggestion can look up its next words by
	                	// position.
	                	mAutocompleteArrayList = autocompleteArrayList;
	                	
	                	// Suggestions rebuild from the whole array, and the panel opens only while
	                	// the search bar is in typing mode, so a reply that arrives after a search
	                	// has started does not cover the results.
	                	updateAutocomplete(autocompleteArrayList,true, 0, mSearchBar.getMode() == SearchBarView.MODE_TYPING);
                	}
                	else
                	{
	                	Debug.print("AUTOCOMPLETEARRAY: size: "+autocompleteArrayList.size() );
                		// An empty reply closes the related panel.
                		zAdjustViews("none", true, "relatedclose", false, "", "", false,false,0,false);
                	}
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Autocomplete Query", "Failed to receive autocomplete results", 0);
            	
                // A failure only logs and reports to analytics.
                Debug.print("Debug: onServerRequestError( )  TTJ - ERROR " + exception);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<String[]> createRelatedListener() {

        // Fills the related tab. A null reply is checked against the profile's error flags, and an
        // empty array changes nothing.
        return new ServerRequest.ServerRequestListener<String[]>() {

            @Override
            public void onServerRequestComplete(String[] relatedList) {
            	Debug.print("Complete -  RELATED");
            	
            	myApp.mGA.GARegisterEvent("API", "Related Query", getSearchTerms(false), 0);
            	
                // Step 2 marks suggestions received.
                _serverRequestStep = 2;
            	
                // A null reply triggers checkForServerErrors, which may re-register and rerun the
                // search.
                if (relatedList==null)
                {
                	Debug.print("Related - null");
                	checkForServerErrors("related");
                }
                else if (relatedList.length>0)
                {
                	Debug.print("Related - with: "+relatedList.length);
                	// Non-empty terms fill the related tab.
                	mRelatedTab.updateContent(relatedList);
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Related Query", "Failed to receive related results", 0);
            	
                Debug.print("Debug: onServerRequestError( ) ERROR - RELATED " + exception);
    
            }
        };
    }
    
    private ServerRequest.ServerRequestListener<String[]> createHashTagSuggestListener() {

        // Fills the hashtag bar, with the same null handling as related.
        return new ServerRequest.ServerRequestListener<String[]>() {

            @Override
            public void onServerRequestComplete(String[] hashTagSuggestList) {
            	
            	Debug.print("Complete -  HASHTAGSUGGEST");
            	
            	myApp.mGA.GARegisterEvent("API", "HashTag Suggest Query", getSearchTerms(false), 0);
            	
                _serverRequestStep = 2;
            	
                // Same null handling as related, with the process name "hashtagsuggest".
                if (hashTagSuggestList==null)
                {
                	Debug.print("HashTagSuggest - null");
                	checkForServerErrors("hashtagsuggest");
                }
                else if (hashTagSuggestList.length>0)
                {
                	Debug.print("HashTagSuggest - with: "+hashTagSuggestList.length);
                	Debug.print("HashTagSuggest Value(0): "+hashTagSuggestList[0]);
                	// Fills the bar, then warns if the network has since become unavailable.
                	mHashTagSuggestBar.updateContent(hashTagSuggestList);
                	
                	// The warning uses isNetworkAvailable at the time of the reply.
                	if(isNetworkAvailable()==false)
                		showNetworkNotAvailableMessage("hashtagNoNet");
                	
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "HashTag Suggest Query", "Failed to receive hashtag suggest results", 0);
            	
                Debug.print("Debug: onServerRequestError( ) ERROR - HASH TAG SUGGEST " + exception);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<TtjItem>> createTtjListener() {

        // Loads tiles when any arrive. On success or failure it refreshes leaps and, before any
        // user interaction on home, pushes the top up into the home view.
        return new ServerRequest.ServerRequestListener<List<TtjItem>>() {

            @Override
            public void onServerRequestComplete(List<TtjItem> ttjList) {

                // Null or empty lists leave the tile view as it was.
                if (ttjList != null)
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Trends Query", getSearchTerms(false), 0);
                	
                	if (ttjList.size()>0)
                	{
                		// The tiles are loaded only when at least one arrived.
                		startTTJLoad(ttjList);
                	}
         
                }
                
                // Runs on every reply and passes and then clears the registration flag.
                conditionallyCallRefreshLivingSearch();
                // Only before the first interaction: once the user has typed or opened history, a
                // late tile reply does not pull the screen back to home.
                if (mHorizBar.getHBSelectedName().equals("home")&&(haveFirstInteraction==false))
            		 zAdjustViews("wheelPushUp", true, "home", false, "", "", true,true,OBJECT_TTJ,true);
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Trends Query", "Failed to receive trends results", 0);
            	showNetworkErrorMessage("ttjFail: "+exception);
                Debug.print("Debug: onServerRequestError( )  TTJ - ERROR " + exception);
                // A failure takes the same leap refresh and home step as success.
                conditionallyCallRefreshLivingSearch();
                if (mHorizBar.getHBSelectedName().equals("home")&&(haveFirstInteraction==false))
                	zAdjustViews("wheelPushUp", true, "home", false, "", "", true,true,OBJECT_TTJ,true);  
            }
        };
    }
    
    // END INNER CLASS LISTENERS  ******************************************************************

    
  
  
      private void updateWithNewLocation(Location location) {
          
          // A null location only shows a toast. The stored coordinates stay.
          if (location != null)
          {

          // A fix updates the shared coordinates used by every request builder and by the local
          // view.
          updateUserLocation(location.getLatitude(), location.getLongitude());
          Debug.toast("Updating Location w/ wifi or GPS ("+location.getLatitude()+" , "+location.getLongitude()+" )", this);
          }
          else 
              Debug.toast("NO GPS LOC (wifi or GPS)", this);
          
      }
      
      public void updateUserLocation(double latitude, double longitude)
      {
          // These static fields are read by every parameter builder in this class, so later
          // requests use the new position.
          userLatitude = latitude;
          userLongitude = longitude;
          Debug.toast("Updated Location ("+userLatitude+" , "+userLongitude+")", this);
          // The local view gets the same coordinates for its own distance or map use.
          mLMLocalView.setLatLong(userLatitude, userLongitude);
          
       
      }
 
      
      // END LOCATION

      private boolean isLocationBasedPage()
      {
          // Returns true unconditionally. The zip listener therefore always reruns the search.
          return true;
      }

      // Reads the orientation but does nothing further with it
      private void loadSelector(boolean ignoreEditText)
      {
          int orientation = getResources().getConfiguration().orientation;
      }
      
      private boolean isNetworkAvailable() {
    	    // Treats the network as available whenever ConnectivityManager reports an active
    	    // network.
    	    ConnectivityManager connectivityManager 
    	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	    // A null active network means no connection.
    	    return activeNetworkInfo != null;
      	}
      
      @Override
      public void onUserInteraction()
      {
          // Called for every touch, key or trackball event before dispatch. It marks the next page
          // load as user-driven and allows one link count.
          super.onUserInteraction();
          // Both flags are read by standardUrlSelected in the two web view listeners.
          userTapLink = true;
          _pageCountEnabled = true;
          
          if (mHorizBar.getHBSelectedName()=="web")
          {
              Debug.print("tappp - Web - ");
              mWebView.setUserTapLink(true);
              mWebView.setPageCountEnabled(true);
          }
          else if (mHorizBar.getHBSelectedName()=="none")
          {
        	  Debug.print("tappp - None - ");
                mWebViewSingle.setUserTapLink(true);
                mWebViewSingle.setPageCountEnabled(true);
          }
                 
      }

      @Override
      public void onDestroy()
      {
          Debug.print(">>> ON DESTROY!!!");
          
          LinearLayout layout = (LinearLayout) findViewById(R.id.main_wall); 
          
          // Tile images and image results are released before the activity is torn down.
          mTTJView.unloadImages();
          mLMImageView.clearResults();
          // super.onDestroy runs after the views are cleaned up.
          super.onDestroy();
  
      }
      
      @Override
      public void onStop(){
          Debug.print(">> ON STOP");
          
          // Leaving the screen: pause tiles, unload pages unless a child screen asked to keep
          // them, stop location updates, save state and send the feedback report unless it was
          // disabled.
          mTTJView.pauseTileAnimations();

          // Pages are unloaded only when no child screen set preserveSearchWhenLeaveView.
          if (preserveSearchWhenLeaveView==false)
          {
              mWebView.resetWebView();
              mWebViewSingle.resetWebView();
          }
          
          if (hasGoogleIntents)
          {
        	  // Updates were requested in onStart only when hasGoogleIntents is true, so removal
        	  // follows the same condition.
        	  locationManager.removeUpdates(locationListener);
        	  mLMLocalView.stopMyLocation();
          }
          
          // savePreferences empties the history queue into preferences. onStart must restore it
          // before the queue is read again.
          savePreferences();
          // Skipped when a child screen of this app was opened, so the report is sent on real
          // exits.
          if (!disableFeedbackReport)
          myApp.mFQ.sendReport(); //MAIN FEEDBACK QUEUE SEND
          super.onStop();
      }
     
      @Override
      public void onStart() {
          // Restores state every time the screen becomes visible: history, saved pages,
          // coordinates, settings, then a fresh location fix and update requests.
          super.onStart();
          Debug.print(">> ONSTART");
          
          // Sharing is allowed again whenever the screen restarts.
          allowShare = true;
          
          errorCount = 0;
          // Must run before anything reads the history queue, because onStop emptied it.
          restorePreferences();

          if (hasGoogleIntents)
          {
              // LOCATION
              String provider = locationManager.getBestProvider(criteria, true);
              
              // With no enabled provider matching the criteria, the stored coordinates stay and
              // only an analytics error is recorded.
              if (provider == null) {
                  // No location services are enabled.
                  myApp.mGA.GARegisterEvent("ERROR", "Location", "Unknown", 0);
              } else {
                  Debug.toast("Querying device's last known location...", this);
                  // The last known fix, if any, replaces the restored coordinates at once. A null
                  // fix only shows a toast.
                  Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                  updateWithNewLocation(lastKnownLocation);
                  
                  // Updates are requested in both branches. GPS being off only adds a toast asking
                  // to enable it.
                  boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                  if (isGPS)
                  {  
                      // At most every 100000 ms (100 s) and after 10 m of movement, from the
                      // chosen provider.
                      locationManager.requestLocationUpdates(provider, 100000, 10, locationListener);
                               
                      Debug.toast("Pulling Location from GPS", this);
                  }
                  else
                  {
                	  // The chosen provider is used whether or not GPS is enabled. The toast only
                	  // suggests enabling GPS.
                	  Toast.makeText(this, "Please enable your GPS for better location based search results (using wifi).", Toast.LENGTH_LONG).show();
                    
                      locationManager.requestLocationUpdates(provider, 100000, 10, locationListener);
                  }
                  

              }
          }
          
          // Refreshes the menu badge and history, which may have changed while away.
          mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());
          
          mMainMenu.updateHistory(mQueueSearchHistory.getAll());
          
          // Reset after restorePreferences has read them, so the next stop defaults to unloading
          // pages and sending the report.
          preserveSearchWhenLeaveView = false;
          disableFeedbackReport=false;
          
          // Set when settings was opened from the Twitter prompt, so the social list is told to
          // refresh.
          if (reloadSocial)
        	  mSocialResultsList.notifyThereIsAChange();
          
          // Tiles restart only when their frame is visible.
          if (ttjViewFrame.getVisibility()==View.VISIBLE)
              mTTJView.restartTileAnimations();
          
          NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          // Clears every notification this app has posted once the main screen is showing.
          notificationManager.cancelAll();
          
      }
      
      
      private int getIntResource(int resourceId)
  	{
  		// Reads an integer resource, used for the tablet width threshold in onCreate.
  		return getResources().getInteger(resourceId);
  	} 
  	
    
      private String getVersionName() {
  	    // Returns this package's versionName. A lookup failure returns "", which detectUpgrade
  	    // compares with the stored version.
  	    String versionName;
  	    try {
  	    	Debug.print("Current Version Name: "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
  	        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

  	    } catch (PackageManager.NameNotFoundException e){
  	    	Debug.print(e.getMessage());
  	        // A failed lookup gives "", which detectUpgrade compares with the stored version.
  	        versionName = "";
  	    }
  	    
  	    return versionName;
  	}
      
    private String getSystemVersion()
    {
    	Debug.print(Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")");
		
		Debug.toast(Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")", this);
    		
		return ""+Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")";
    	
    }  
    
    private String getSystemModel()
    {
    	Debug.print(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);
    	Debug.print("Device Fingerprint: "+Build.FINGERPRINT);
        						
          Debug.toast(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT, this);
          
          // Manufacturer, model and product joined by single spaces. callRegisterMethod
          // URL-encodes this as the {model} parameter.
          return ""+Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT;
         
    } 

    private String getReferralString()
    {
    	// The stored referralString, or "" when none is stored.
    	return getSharedPreferences("LeapPrefFile", MODE_PRIVATE).getString("referralString", "");
    }
    
    private String getAffinityKey()
    {
    	// Returns the text after "utm_campaign=" in the decoded referral string, or "" when it is
    	// missing.
    	String s="";
    	
    	// Decodes %-escapes first, so an encoded campaign value is matched as plain text.
    	s = URLDecoder.decode(getSharedPreferences("LeapPrefFile", MODE_PRIVATE).getString("referralString", "")); // DECODE %20
    	if(s==null)
    		s="";    	
    	else if (s.length()<1)
    		s="";
    	else
    	{
    		// "utm_campaign=" is 13 characters, hence index + 13 below.
    		int index = s.indexOf("utm_campaign=");
    		if(index<0)
    			s="";
    		else
    		{
    			// Everything after the marker is kept. For example,
    			// "utm_source=a&utm_campaign=spring" gives "spring", and
    			// "utm_campaign=x&utm_medium=y" gives "x&utm_medium=y".
    			s = s.substring(index+13);
    			if(s==null)
    				s="";
    		}
    	}
    	
    	
    	return s;
    }

	// ///////////////////////////////
	// General UI Operations ////
	// ///////////////////////////////

	private void restorePreferences() {

		// Settings Pref File
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);

		// Search Queue History Restore
		int historyDepth = settings.getInt("historyDepth", 0);

		// Cleared first, so restoring twice cannot duplicate entries.
		mQueueSearchHistory.clear();
		// Nothing is added when historyDepth is 0 or missing.
		if (historyDepth > 0) {
			// Entries are re-added from the highest index down to 0, so the one saved as history0
			// is added last, reversing the order savePreferences read them out.
			for (int i = historyDepth - 1; i >= 0; i--) {
				String tString = settings.getString("history" + i, "");

				long tTimestamp = settings.getLong("historydate" + i, 0);

				mQueueSearchHistory.add(new HistoryItem(tString, tTimestamp));
			}

			if (mQueueSearchHistory.hasData()) {
				mSearchBar.setHasHistory(true);
			}
		}

		// True after any savePreferences. onCreate resets it to false, so only a restart of the
		// same activity restores saved pages.
		boolean useAppState = settings.getBoolean("useAppState", false);

		// Saved pages come back only when state was saved and no child screen asked to keep the
		// live pages.
		if (useAppState == true && preserveSearchWhenLeaveView != true) {
			Debug.print(">> Restoring Settings...");

			// The saved category number is compared with the bar's numbers for "web" and "none".
			int savedCategory = settings.getInt("currentCategory", 0);

			// Web restores all three slots. A missing URL loads about:blank.
			if (savedCategory == mHorizBar.getHBNumbFromName("web")) {
				// web
				mWebView.updateWebViewContent(
						settings.getString("url01", "about:blank"), 0);
				mWebView.updateWebViewContent(
						settings.getString("url02", "about:blank"), 1);
				mWebView.updateWebViewContent(
						settings.getString("url03", "about:blank"), 2);

			} else if (savedCategory == mHorizBar.getHBNumbFromName("none")) {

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
		// Coordinates saved in onStop or by the zip listener, with fallbacks close to
		// HOME_LATITUDE and HOME_LONGITUDE.
		updateUserLocation(settings.getFloat("settingLatitude",
				(float) 39.114166), settings.getFloat("settingLongitude",
				(float) -94.62722));
		Debug.print("Loaded Coorid: Lat: " + userLatitude + " .. Long: "
				+ userLongitude);

		// Also reloads safe search, analytics, help and the Twitter tokens. The returned zip is
		// ignored here.
		loadLocalSettings();
		Debug.print("Loaded twitter: " + "twitterToken: "
				+ (twitterToken != null && twitterToken.length() > 0 ? "set" : "empty"));
	}

	private void doNotUseAppState() {
		// Writes only useAppState=false and leaves the other saved values in place.
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Without this, the first onStart of a new activity would reload pages saved by an earlier
		// one.
		editor.putBoolean("useAppState", false);
		editor.commit();
	}

	private void savePreferences() {
		// Saves state for restorePreferences: up to 10 history entries, the category, the search
		// text, whether the single web view was showing, four URLs, the app state flag and the
		// coordinates.
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Pull elements, storing time as long, and string as normal string
		int i = 0;
		// At most 10 entries are written. For example, 14 in the queue writes history0 to
		// history9, and the other 4 are dropped by the clear below.
		while (mQueueSearchHistory.hasData() && i < 10) {
			// Each read removes the item, so the queue shrinks as it is saved, in the order
			// getAndRemoveItem gives.
			HistoryItem tItem = mQueueSearchHistory.getAndRemoveItem();
			editor.putString("history" + i, tItem.getSearchTerm());
			editor.putLong("historydate" + i, tItem.getNumericTimeStamp());

			Debug.print("Saving History: (" + i + ") "
					+ tItem.getSearchTerm() + " @:"
					+ tItem.getFormattedTimeStamp());
			i++;
		}
		// Depth is the number actually written, 0 to 10. restorePreferences uses it to know how
		// many keys to read.
		editor.putInt("historyDepth", i);
		// If you don't clear the history, it is re-added on restore,
		// doubling the entries
		mQueueSearchHistory.clear();

		// Okay, next, save search term and category.
		editor.putInt("currentCategory", mHorizBar.getHBSelected());
		// The search text is saved, but restorePreferences does not read it back.
		editor.putString("searchTerm", mSearchBar.getSearchText());

		// Records the single web view's own visibility. restorePreferences reloads url04 only when
		// this is true.
		editor.putBoolean("isSingleWebView",
				(mWebViewSingle.getVisibility() == View.VISIBLE ? true : false));

		// The three web slots and the single view's URL are saved for the restore branches.
		editor.putString("url01", mWebView.getWebViewUrl(0));
		editor.putString("url02", mWebView.getWebViewUrl(1));
		editor.putString("url03", mWebView.getWebViewUrl(2));
		editor.putString("url04", mWebViewSingle.getWebViewUrl());

		// Marks state as saved. onCreate clears it and each stop sets it again.
		editor.putBoolean("useAppState", true);
		// Coordinates are stored as floats, so they lose some precision on the way back.
		editor.putFloat("settingLatitude", (float) userLatitude);
		editor.putFloat("settingLongitude", (float) userLongitude);

		editor.commit();
	}

	// ///////////////////////////////
	// Location Stuff ////
	// ///////////////////////////////

	private void updateZipcode(String zipCode) {
		// Geocodes the zip only when the zipCodeSame preference is explicitly false. A missing key
		// counts as unchanged.
		Debug.print("Updating ZipCode...");

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);

		// Defaults to true, so nothing is requested until something stores false.
		Boolean zipCodeSame = settings.getBoolean("zipCodeSame", true);

		// zip
		if (zipCodeSame == false) {
			Debug.print("ZipCode Saved.");
			// callZipCodeMethod's listener saves the new coordinates and reruns the search.
			callZipCodeMethod(zipCode);
		} else {
			Debug.print("No ZipCode Change.");
		}
	}

	private String getZipCodeSetting() {

		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);

		// Falls back to HOME_ZIP when no zip is stored.
		String zipSetting = settings.getString("settingZipCode", HOME_ZIP);

		Debug.print("Got ZipCode Setting: " + zipSetting);

		return zipSetting;
	}

	private void openLocationSetting() {
		// Shows the location dialog when no enabled provider matches the criteria, when location
		// support is off, or when the provider query throws.
		try {
			String provider = locationManager.getBestProvider(criteria, true);

			// No usable provider: ask the user
			if (provider == null || !hasGoogleIntents) {
				showLocationDialog();
			}
		} catch (Exception e) {
			// Reached when locationManager is null, such as when hasGoogleIntents is false, or
			// when the provider lookup fails.
			showLocationDialog();
			myApp.mGA.GARegisterEvent("ERROR", "Location", "Error trying to get provider", 0);
		}
	}

	private boolean detectUpgrade() {
		// Returns true when the stored version differs from the current one, which includes a
		// first run with nothing stored, and stores the current version. Returns false when they
		// match.
		boolean upgradeRun = true;
		String currentVersion = getVersionName();
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// An empty stored value means no version was recorded before.
		String lastVersionRun = settings.getString("lastVersionRun", "");
		Debug.print("Got Last Version Run: " + lastVersionRun);

		// For example, stored "" is a first run, stored "1.0" with current "1.1" is an upgrade,
		// and stored "1.1" with current "1.1" returns false.
		if (!currentVersion.equals(lastVersionRun)) {
			// Only a real upgrade shows the "Upgrading services..." toast. A first run stores the
			// version silently.
			if (!lastVersionRun.equals("")) {

				Debug.print("Found Version upgrade!!: " + lastVersionRun
						+ " --> " + currentVersion);

				// The toast is shown before the new version is stored.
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

		// onCreate uses this to re-register after an upgrade and to defer the tile load.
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

		// Handles the profile's error flags after a null reply. A register error clears the flag,
		// reruns the search and registers again, up to three times per onStart, because errorCount
		// is reset there.
		if (UserProfile.getInstance(this).getErrors()) {
			// With errorCount at 3, the fourth attempt shows a final toast and returns, leaving
			// the flag set and skipping the web service check below.
			if (errorCount > 2) {
				mLNC.showBasicToastLong("Server communications configuration failed.  Please check back later"
								+ "to see if this issue is resolved.");
				// Returns before the web service check, so that flag is not looked at on this
				// path.
				return;
			}

			Debug.print("Got Register Based Error...: "
					+ UserProfile.getInstance(this).getErrors());

			// Clearing the flag first means the next null reply is handled only if the flag is set
			// again.
			UserProfile.getInstance(this).setErrors(false);

			mLNC.showBasicToastLong("Error configuring communications with the server.  Let me try "
					+ "and clear this up...  Please try again in a moment.");

			// Run the search again
			mSearchBar.reRunSearch(true, true);

			// Counts this retry toward the limit of three.
			errorCount++;

			myApp.mGA.GARegisterEvent("ERROR", "Unknown", "Unknown Error", 0);

			// Re-registers only with a network. Otherwise it shows a toast.
			if (isNetworkAvailable()) {
				String android_id = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
				callRegisterMethod(android_id);
			} else {
				showNetworkErrorMessage("reRegToClear");
			}

		}

		// A web service error only clears the flag, shows a toast and reports to analytics. There
		// is no retry.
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

		// null and "about:blank", the empty page value, both mean nothing to share.
		if (urlString != null && !urlString.equals("about:blank")) {
			// URLUtil.isValidUrl checks the URL's form. A rejected one gets its own toast.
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

		// Splits text into the query and a string of hashtags, each with a leading space.
		String tempString = inputValue;
		String hashtags = "";
		boolean done = false;

		// Each pass removes every whole copy of one tag and adds it once, with a leading space; a
		// longer tag that starts with it stays. For example, "pizza #food #nyc" gives query "pizza"
		// and hashtags " #food #nyc". The loop ends because every pass removes at least one "#".
		do {
			// Check for a hashtag in the string
			int hashloc = tempString.indexOf("#");

			// # found: move it from the query to the hashtags
			if (hashloc != -1) {
				// A tag runs from "#" to the next space, or to the end of the text.
				int hashend = tempString.indexOf(" ", hashloc);

				// No later space: the tag reaches the end of the string.
				if (hashend == -1) {
					// no spaces left, capping off the end of the string as the
					// limit
					hashend = tempString.length();
				}

				// Each tag is added once, with a leading space, before its copies are removed.
				hashtags += " " + tempString.substring(hashloc, hashend);

				// Pattern.quote makes the tag match literally. The lookahead requires a space or
				// the end after it, so "#ny" is not taken from the front of "#nyc".
				tempString = tempString.replaceAll(Pattern.quote(tempString.substring(hashloc,
						hashend)) + "(?= |$)", "");

			} else {
				done = true;
			}

		} while (!done);

		// Only the ends are trimmed. A space left where a tag was removed in the middle stays
		// inside the query.
		String query = tempString.trim();

		return new String[] { query, hashtags };
	}

	protected boolean isRouteDisplayed() {
		// Required by MapActivity. This screen never displays a route.
		return false;
	}

	// Assumed all trimmed
	private String checkVoiceCommand(String temp) {

		// Basic Search:
		if (temp.startsWith("images")) {
			// "images" is checked before "image" because "image" is a prefix of it. For example,
			// "images of cats" selects images and leaves " of cats".
			mHorizBar.setHBSelected("images");
			temp = temp.replaceFirst("images", "");
		} else if (temp.startsWith("image")) {
			// The singular form also selects images.
			mHorizBar.setHBSelected("images");
			temp = temp.replaceFirst("image", "");
		} else if (temp.startsWith("local")) {
			mHorizBar.setHBSelected("local");
			temp = temp.replaceFirst("local", "");
		} else if (temp.startsWith("web")) {
			mHorizBar.setHBSelected("web");
			temp = temp.replaceFirst("web", "");
		}

		// The remaining text keeps any space that followed the removed word. Text with no category
		// word is returned unchanged.
		return temp;
	}

	private int translateHorizBarToObjectConst(int hbNumber) {
		// Maps a bar number to the matching result view constant. Unmatched numbers give 0, the
		// multi web view.
		int objectId = 0;

		if (hbNumber == mHorizBar.getHBNumbFromName("web")) {
			objectId = OBJECT_WEBVIEW;
		} else if (hbNumber == mHorizBar.getHBNumbFromName("local")) {
			objectId = OBJECT_LOCALVIEW;
		} else if (hbNumber == mHorizBar.getHBNumbFromName("images")) {
			objectId = OBJECT_IMAGEVIEW;
		}

		// Returns OBJECT_WEBVIEW, OBJECT_LOCALVIEW or OBJECT_IMAGEVIEW, with 0 as the default.
		return objectId;
	}

	// ///////////////////////////////
	// TTJ Operations
	// ////
	// ///////////////////////////////

	public void updateTTJ() {
		// Public entry point for loading tiles, used by onCreate and the register listener.
		Debug.print("Updating TTJ");
		performTTJAction();
	}

	private boolean checkLastTTJUpdateTime() {

		boolean tempReturn = false;

		// SystemClock to measure time since boot

		Debug.print("Checking Last TTJ Update Time.");

		// Reads the stored time of the last tile update and, when an update is allowed, stores the
		// current time before returning true.
		SharedPreferences settings = getSharedPreferences("LeapPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		long nowTime = SystemClock.elapsedRealtime();
		long lastTime = settings.getLong("lastTTJUpdateTime", 0);

		// The update is allowed once three minutes have passed since the stored time, or when the
		// stored time is later than now: both come from the since-boot clock, which restarts at a
		// reboot. For example, now 300000 ms and stored 200000 ms is 100 s, so the update is
		// refused.
		if (nowTime - lastTime > 60 * 3 * 1000 || nowTime < lastTime) {
			// Have Permission To Update
			editor.putLong("lastTTJUpdateTime", nowTime);
			// The new time is committed at once, so a second check right after is refused.
			editor.commit();
			tempReturn = true;
		}

		return tempReturn;
	}

	private void startTTJLoad(List<TtjItem> ttjList) {
		// Passes the tile list to the tile view unchanged.
		Debug.print("Starting Tile Update...:");
		mTTJView.updateContent(ttjList);
		
	}

	// ///////////////////////////////
	// Autocomplete Operations
	// ////
	// ///////////////////////////////
	private void updateAutocomplete(List<AutocompleteArrayItem> array,
			boolean newLoad, int itemSelected, boolean showView) {
		// Builds suggestion strings as the current search text, trimmed, plus a space and each
		// word. For example, "pizza " with the word "hut" gives "pizza hut".
		if (newLoad) {

			// New array: pass in every search array
			ArrayList<String> passList = new ArrayList<String>();

			// One suggestion per word in the array, in response order.
			for (int i = 0; i < array.size(); i++) {
				// The search text is re-read and trimmed for each word, so every suggestion begins
				// with the same prefix.
				passList.add(mSearchBar.getSearchText().trim() + " "
						+ array.get(i).getWord());
				Debug.print("AutocompleteArray: responseId: "
						+ array.get(i).getResponseId());
			}

			// The related queue is replaced, not added to, on each rebuild.
			mQueueSearchRelated.clearAndAddMany(passList);

			mAutocompleteList.updateAutocompleteContent(passList);

		} else {

			// Results of the selected item
			List<String> tempList = array.get(itemSelected).getNextArray();
			// Uses the next words of the tapped item. The caller has already put that item's text
			// in the search bar, so "pizza hut" with "delivery" gives "pizza hut delivery".
			ArrayList<String> passList = new ArrayList<String>();

			// An empty next list gives an empty suggestion list.
			for (int i = 0; i < tempList.size(); i++) {
				passList.add(mSearchBar.getSearchText().trim() + " "
						+ tempList.get(i));
			}

			// Replaced as for a new load.
			mQueueSearchRelated.clearAndAddMany(passList);

			mAutocompleteList.updateAutocompleteContent(passList);
		}

		// Shows the panel only when asked. The autocomplete listener asks only in typing mode.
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
		// Passes whether the last tile load came from a registration, then clears the flag so
		// later loads report false.
		myApp.conditionallyLoadLeaps(ttjRunViaRegister);

		// The flag is single-use.
		ttjRunViaRegister = false;
	}

	// ///////////////////////////////
	// Tips Related Operations
	// ////
	// ///////////////////////////////
	private void randomizeTips() {
		// The System.gc calls are hints around swapping the tip image.
		System.gc();
		ImageView tempIV = (ImageView) findViewById(R.id.main_dyk);
	    // Each call shows one of the three tip images, chosen at random.
	    int[] dykResourceArray = { R.drawable.dyk_alerts, R.drawable.dyk_local, R.drawable.dyk_zip };
	    Random rand = new Random();
	    // nextInt(3) gives 0, 1 or 2, an index into the array.
	    int randomItem = rand.nextInt(dykResourceArray.length);
		tempIV.setImageResource(dykResourceArray[randomItem]);
		System.gc();
	}

	// ///////////////////////////////
	// Howto/Main View UI Operations
	// ////
	// ///////////////////////////////
	private void hideAndStopTTJ() {
		// Hides the tile frame and pauses the tile animations.
		ttjViewFrame.setVisibility(View.GONE);

		// Pausing keeps hidden tiles from animating.
		mTTJView.pauseTileAnimations();
	}

	private void showAndStartTTJ() {
		// Shows the tile frame and restarts the tile animations.
		ttjViewFrame.setVisibility(View.VISIBLE);

		// Paired with hideAndStopTTJ, so animations run only while the frame is visible.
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

		// Logs all ten arguments for tracing the view state.
		Debug.print("zAdjustViews (" + wheelDirection + ","
				+ showHideComponent + "," + mode + "," + error + "," + addlText
				+ "," + addlText2 + "," + updateScreenDim + ","
				+ useObjCalling + "," + objectCalling + "," + animated + ")");

		// Pull-down opens a closed top. An open top only applies the mode, without resizing or
		// animating.
		if (wheelDirection.equals("wheelPullDown")) {
			// Only a closed top is opened, resized and optionally animated.
			if (topIsShowing == false) {

				// The related tab is told it shares the screen with the open top.
				mRelatedTab.setIsHalfScreen(true);

				topIsShowing = true;

				int objectId = 0;

				// The caller's objectCalling decides which view to size. Otherwise the selected
				// category chooses it, with home and unknown names giving 0.
				if (useObjCalling) {
					objectId = objectCalling;
				} else {
					if (mHorizBar.getHBSelectedName().equals("web")) {
						objectId = OBJECT_WEBVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("local")) {
						objectId = OBJECT_LOCALVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("images")) {
						objectId = OBJECT_IMAGEVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("none")) {
						objectId = OBJECT_SIMPLEWEB;
					} else if (mHorizBar.getHBSelectedName().equals("home")) {
						objectId = 0;
					}
				}

				// Check objects for visibility and size and add in size
				int topLayoutHeight = updateScreenDimensions(objectId);

				// The layout must be visible before the drop-down animation can show it growing.
				topLayout.setVisibility(View.VISIBLE);

				// Animated: the mode is applied by the animation listener when it finishes, which
				// is also when a pending tile is injected. Not animated: the size and mode are
				// applied immediately.
				if (animated) {

					mHorizBar.showHorizBar();

					// Drop down animation; its listener runs the next step
					AnimDropDown tAnim = new AnimDropDown(topLayout,
							topLayoutHeight, true);
					// The show/hide arguments go to the listener, so the mode is applied after the
					// animation.
					tAnim.setOnEventListener(eventListener_AnimWheelDown,
							showHideComponent, mode, error, addlText,
							addlText2);

					// Both drop-down directions run for 500 ms.
					tAnim.setDuration(500);
					topLayout.startAnimation(tAnim);
				} else {
					// not animated, size now and do what the listener would
					// have done
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(
							mScreenWidth, topLayoutHeight));
					// Without animation, the mode is applied right after the resize.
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
				// Pushing up closes an open top. topIsShowing turns false before sizing, so the
				// result view below gets the full height.
				mRelatedTab.setIsHalfScreen(false);

				topIsShowing = false;

				// The animated close hides the layout in its listener. Without animation it is
				// hidden at once.
				if (animated) {
					// Shrinks from the layout's current height.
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

			// Sizing runs even when the top was already closed. The view to size is chosen the
			// same way as for pull-down.
			int objectId = 0;

			if (useObjCalling) {
				objectId = objectCalling;
			} else {
				if (mHorizBar.getHBSelectedName().equals("web")) {
					objectId = OBJECT_WEBVIEW;
				} else if (mHorizBar.getHBSelectedName().equals("local")) {
					objectId = OBJECT_LOCALVIEW;
				} else if (mHorizBar.getHBSelectedName().equals("images")) {
					objectId = OBJECT_IMAGEVIEW;
				} else if (mHorizBar.getHBSelectedName().equals("none")) {
					objectId = OBJECT_SIMPLEWEB;
				} else if (mHorizBar.getHBSelectedName().equals("home")) {
					objectId = 0;
				}
			}

			// topIsShowing is already false here, so the result view gets the closed, full-height
			// size.
			int topLayoutHeight = updateScreenDimensions(objectId);

			// The layout height is set right after the animation starts, to the same top height
			// updateScreenDimensions always returns.
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
					topLayoutHeight));

			// On push-up the mode is applied right away, even when the close is animated.
			if (showHideComponent)
				showHideComponents(mode, error, addlText, addlText2);
		} else {

			// no wheel movement, only resize and make the visibility selection
			if (updateScreenDim) {

				// Neither direction: resize only when updateScreenDim is true, choosing the view
				// as above, and then apply the mode if asked.
				int objectId = 0;

				if (useObjCalling) {
					objectId = objectCalling;
				} else {
					if (mHorizBar.getHBSelectedName().equals("web")) {
						objectId = OBJECT_WEBVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("local")) {
						objectId = OBJECT_LOCALVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("images")) {
						objectId = OBJECT_IMAGEVIEW;
					} else if (mHorizBar.getHBSelectedName().equals("none")) {
						objectId = OBJECT_SIMPLEWEB;
					} else if (mHorizBar.getHBSelectedName().equals("home")) {
						objectId = 0;
					}
				}
				// Resizes for the open or closed state as it already is, with no change to
				// topIsShowing.
				int topLayoutHeight = updateScreenDimensions(objectId);

				topLayout.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth,
						topLayoutHeight));
			}
			// Without a wheel movement, the mode is applied once any resize is done.
			if (showHideComponent)
				showHideComponents(mode, error, addlText, addlText2);
		}
	}

	// ///////////////////////////////
	// Bitly Operations ////
	// ///////////////////////////////


	protected class RetreiveBitlyUrlLocal extends
			AsyncTask<String, Void, Void> {
		/**
		 * Shortens the map URL in input[0] and shares input[1] followed by "Map:" and the short
		 * URL. If shortening fails, it shares input[1] alone.
		 */
		@Override
		protected Void doInBackground(String... input) {

			try {

				// Both values must be present for the shortened share.
				if (input[0] != null && input[1] != null) {
					String BITLY_UN = getResources().getString(R.string.bitly_un);
					String BITLY_APIKEY = getResources().getString(
							R.string.bitly_apikey);

					// The network call to shorten runs on this background thread.
					Url url = Bitly.as(BITLY_UN, BITLY_APIKEY).call(
							Bitly.shorten(input[0]));

					// The share text comes first, then a newline and the map link.
					ShareUrlHelper.sendShareLocal(Leap2Activity.this, input[1]
							+ "\nMap: " + url.getShortUrl());
				}
			} catch (Exception ex) {
				// Shortening failed: share without the map link
				try {

					// The fallback shares only the text. If input[1] is null, the helper receives
					// null.
					ShareUrlHelper.sendShareLocal(Leap2Activity.this, input[1]);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Nothing is returned, and onPostExecute does nothing.
			return null;
		};

		@Override
		protected void onPostExecute(Void value) {

		}
	}
	
}
