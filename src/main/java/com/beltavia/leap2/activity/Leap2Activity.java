package com.beltavia.leap2.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.OnLeapApplicationEventListener;
import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.HashTagSuggestBar;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.AutocompleteListView;
import com.beltavia.leap2.views.LeapMultiImageView;
import com.beltavia.leap2.views.LeapMultiLocalView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.MainMenuListView;
import com.beltavia.leap2.views.OnLeapMultiImageViewEventListener;
import com.beltavia.leap2.views.OnLeapMultiLocalViewEventListener;
import com.beltavia.leap2.views.OnMainMenuListViewEventListener;
import com.beltavia.leap2.views.OnSocialResultsListViewEventListener;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.beltavia.leap2.views.TTJView;
import com.slidingmenu.lib.SlidingMenu;
import java.util.HashMap;
import java.util.List;

/**
 * Main map screen. It hosts the search bar, the tab bar and the web, image, local and social
 * result views, and routes their events to zAdjustViews and the feedback queue.
 */
public class Leap2Activity extends MapActivity {


	/**
	 * Fallback location used until a real position is known. userLatitude and userLongitude start
	 * from these values.
	 */
	private static final double HOME_LATITUDE = 39.1141667;
	private static final double HOME_LONGITUDE = -94.627222;
	private static final String HOME_ZIP = "66101";
	
	/**
	 * Static flags outlive a single activity instance within the process.
	 */
	private static boolean isHelpOn;
	private static boolean isSafeButtonOn = false;
	
	/**
	 * Distinct request codes let the result handler tell voice results from settings results. The
	 * other activities here are started with code 0.
	 */
	private static final int VOICE_REQUEST_CODE = 123401;
	private static final int SETTINGS_REQUEST_CODE = 123402;
	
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
	List<AutocompleteArrayItem> mAutocompleteArrayList;
	private View topLayout;
	private View ttjViewFrame;
	private View imageViewFrame;
	private View localViewFrame;
	private View livingSearchListView;
	private View webViewFrame;
	private View webViewFrameSingle;
	private View socialresultsView;
	
	private View upperLoadingFrameView;
	private View lowerLoadingFrameView;
	
	private View relatedView;
	private boolean topIsShowing = true;
	
	// related
	private ImageView relatedCloseIcon;
	
	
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
    
    
	private CustQueueLL<String> mQueueSearchRelated;
	private CustQueueLL<HistoryItem> mQueueSearchHistory;
	private int linkCount = 0;
	private boolean _pageCountEnabled = false;	// does back clear the last search?
	
	private boolean hasGoogleIntents = false;
	
	// internal screensize information
	private int mScreenWidth;
	private int mScreenHeight;
	
	// debugging 
	private LocalDebug Debug = new LocalDebug(true,false,"L2A");
	
	private LocationManager locationManager;
	private Criteria criteria;
	/**
	 * Static, so the last known position is shared by all instances of this activity within the
	 * process.
	 */
	static double userLatitude = HOME_LATITUDE;
	static double userLongitude = HOME_LONGITUDE;
	
	private boolean isTablet = false; 
	
	// errors
	private int errorCount = 0;
	
	
	private int _serverRequestStep = 0;
	
	
	/**
	 * Object ids passed to zAdjustViews and used as the single web view's return path. Each view
	 * needs its own value for the return to resolve.
	 */
	private static final int OBJECT_WEBVIEW = 0;    	// the WebView Object
	private static final int OBJECT_HORIZBAR = 2;   	// the HorizBar view
	private static final int OBJECT_IMAGEVIEW = 3;  	// the Image View Object
	private static final int OBJECT_LOCALVIEW = 4;  	// the Local View Object
	private static final int OBJECT_SIMPLEWEB = 5;  	// the Simple Web Object
	private static final int OBJECT_SEARCHBAR = 6;  	// the Search Bar Object
	private static final int OBJECT_TTJ = 7;  			// the TTJ Object
	
	

	private String _lastSearchTermWeb = "";
	private String _lastSearchTermImages = "";
	private String _lastSearchTermLocal = "";
	private String _lastSearchTermSocial = "";
	
	private boolean userTapLink = true;
	
	private boolean preserveSearchWhenLeaveView = false;
	
	private boolean disableFeedbackReport = false;
	
	TtjItem selectedTileItem;
	
	private boolean noSocialResults = false;
	
	// enable/disable the ability to post to social sites
	private boolean allowShare = true;
	
	private boolean haveFirstInteraction = false;
	
	// for running the ttj tiles after getting registered
	private boolean ttjRunViaRegister = false;
	
	// we need to reload social when settings returns
	private boolean reloadSocial = false;
	
	// twitter tokens
	private String twitterToken = "";
	private String twitterTokenSecret = "";
	
	
	// notification center
	private LeapNotificationCenterActivity mLNC = new LeapNotificationCenterActivity(this);
	
	
	
	// SERVER REQUESTS
	
	// Register
	private ServerRequest<String> registerServerRequest;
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
	
	private View mainClearHistoryView;
	
	private OnLeapApplicationEventListener eventListener_Application = new OnLeapApplicationEventListener() {
			@Override
			public void dataUpdated(boolean whatdata) {
				Debug.print("GOT DATA UPDATED FROM APPLICATION");
				// Any data update refreshes the menu's unread count, whatever the whatdata flag
				// says.
				mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());	
			}
	};
	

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
			
			// Switch the layout to the simple web object before loading the URL. The "sociallink"
			// target serves the social, local and image links alike.
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view

			mWebViewSingle.updateWebViewContentDirect(url);
			mHorizBar.setHBSelected("none");
			mSearchBar.hideKeyboard();
			
		}
		
		
		@Override
		public void twitterNotAuthorized() {
			// send to settings to configure if they want
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Only the positive button acts. Cancel falls through the switch and simply
		            // dismisses the dialog, leaving reloadSocial unchanged.
		            switch (which){
		                case DialogInterface.BUTTON_POSITIVE:
		                	// reloadSocial
		                	reloadSocial = true;
		                	// Opens settings with the current zip. The flag set above lets the
		                	// social results be reloaded once settings returns.
		                	startSettingsActivity(getZipCodeSetting());
		                    break;

		            }
		        }
		    };

		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
			builder.setMessage("You need to Activate Twitter.  Do you want to configure this now?")
									.setPositiveButton("Open Settings...", dialogClickListener)
			    		    		.setNegativeButton("Cancel", dialogClickListener).show(); 
		}
		
		
		@Override
		public void setLivingSearchAlert() {

			// Both flags are set before the create/edit activity starts, so they are already in
			// place while this activity is away.
			preserveSearchWhenLeaveView = true;
			disableFeedbackReport = true;
			
			Intent myIntent = new Intent(Leap2Activity.this,LeapsCreateEditActivity.class);

			// Index 0 holds the plain query and index 1 holds the hashtags. Both go to the editor
			// as separate extras.
			String[] splitTerms = splitQueryAndHashtags(getSearchTerms(false));
			String queryString = splitTerms[0];
			String tagsString = splitTerms[1];
			
			myIntent.putExtra("calledFromNew", true);
			myIntent.putExtra("queryString", queryString);
			myIntent.putExtra("tagsString", tagsString);
			startActivityForResult(myIntent,0);
		}
		
		@Override
		public void feedbackFollow(long requestId, int requestPosition) {
			myApp.mFQ.add(requestId, requestPosition, "follow");
		}
		
	};
	
	
	
	private SlidingMenu.OnOpenListener eventListener_SlidingMenu = new SlidingMenu.OnOpenListener(){
		@Override
		public void onOpen() {
			// Refreshed on every open, so the badge and history reflect changes made while the
			// menu was closed.
			mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());	
			mMainMenu.updateHistory(mQueueSearchHistory.getAll());
		}		
	};

	
	
	private OnMainMenuListViewEventListener eventListener_MainMenuView = new OnMainMenuListViewEventListener(){
		@Override
		public void itemSelected(int command, int itemNum, String itemText) {
			
			Debug.print("Main Menu item selected(" + itemNum + "): " + itemText + " -- ItemCommand:" + command);
			Intent myIntent;
			String[] splitTerms;
			// Commands 0 to 5 are handled here. Any other command just closes the sliding menu.
			switch(command) {
			
				case 0: // open a simple web view
					
					break;
				
				case 1: // open settings
					startSettingsActivity(getZipCodeSetting());
					myApp.mGA.GARegisterScreen("settings");
					mySlidingMenu.showContent();
					break;
				
				case 3: // open living search
					Debug.print("MainMenu - openLivingList");
					disableFeedbackReport = true;
					// Feedback reporting is disabled before leaving for the list activity.
					myIntent = new Intent(Leap2Activity.this,LeapsListActivity.class);
					startActivityForResult(myIntent,0); // should create new iteration of Leaps List
					mySlidingMenu.showContent();
					break;

				case 4: // open create new living or edit living
					Debug.print("MainMenu - openCreateLiving");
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
					
					// Stop the pending suggest timer before restarting it. The history text then
					// triggers one suggestion pass 2000 ms later instead of overlapping an earlier
					// one.
					mSearchBar.stopSuggestTimer();
					
					// The query is set with its own flags, and suggestions come only from the
					// timer restarted here.
					mSearchBar.startSuggestTimer(2000);
					
					zAdjustViews("wheelPullDown", false, "", false , "", "" , true, true, 0, true);
					mySlidingMenu.showContent();
					
					break;
				
				default:
					mySlidingMenu.showContent();
			}

		}
		
	};
	
	
	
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
			// The direction depends on topIsShowing. Collapsing the top counts as an "interact"
			// feedback entry for the selected card, and expanding it logs nothing.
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

            // INSERT_OR_EDIT lets the user add the place to a new or an existing contact,
            // prefilled with name, phone and postal address.
            Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

            i.putExtra(ContactsContract.Intents.Insert.NAME, Name);
            i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            startActivity(i);			
			
		}
				
		@Override
		public void callPhone(String phoneNumber) {

			// ACTION_DIAL only opens the dialer with the number filled in. The user still places
			// the call, so no call permission is involved.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	        startActivity(dialIntent);
			
		}
		
		
		@Override
		public void openUrl(String urlValue) {
			Debug.print("GOT Link Tapped from Local!!! -- " + urlValue);
	
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view
			mWebViewSingle.updateWebViewContentDirect(urlValue);
			// The local view becomes the return target, so leaving the page goes back to the local
			// results.
			mWebViewSingle.setReturnPath(OBJECT_LOCALVIEW);
			mHorizBar.setHBSelected("none");
			
		}

		@Override
		public void openConfig() {
			startSettingsActivity(getZipCodeSetting());
			
		}
		
		@Override
		public void navigate(String address) {
			// Hands the address to whichever app handles the google.navigation scheme. If no app
			// handles it, startActivity throws ActivityNotFoundException.
			Intent intg = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + address));
			startActivity(intg);			
		}
		
		@Override
		public void geoCodeError(String vError) {

			// Geocode failures are only reported as an analytics event, and nothing is shown to
			// the user.
			myApp.mGA.GARegisterEvent("ERROR", "Local Geocode" , vError, 0L);
			
		}

		@Override
		public void cardSelected(long request_id, int position, int size) {
			Debug.print("CardSelected: Position: " + position + " ttlNumber: " + size);
			// Position is zero-based, so it equals size - 1 only on the last card. For example,
			// with size 10 the related tab switches to mode 1 at position 9, and at 0 through 8 it
			// is set back to mode 0.
			if ((position + 1) == size) {
				mRelatedTab.setMode(1);
			}else{
				mRelatedTab.setMode(0);
			}
			
			// LOG THIS TO THE FEEDBACK QUEUE
			myApp.mFQ.add(request_id,position,"view");
			
		}

		
	};
	
	
	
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
			// Same toggle rule as the local view: only the push-up direction is reported to the
			// feedback queue.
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
			// which puts the related tab in mode 1. Every other card resets it to mode 0.
			if ((position + 1) == size) {
				mRelatedTab.setMode(1);
			}else{
				mRelatedTab.setMode(0);
			}
			
			// LOG THIS TO THE FEEDBACK QUEUE
			myApp.mFQ.add(request_id,position,"view");
			
		}

		@Override
		public void openUrl(String urlValue) {
			
			Debug.print("GOT Link Tapped from Image!!! -- " + urlValue);
	
			zAdjustViews("none", true , "sociallink", false , "", "", true, true, OBJECT_SIMPLEWEB, false);				// hide this view
			mWebViewSingle.updateWebViewContentDirect(urlValue);
			// The image view becomes the return target for this page.
			mWebViewSingle.setReturnPath(OBJECT_IMAGEVIEW);
			mHorizBar.setHBSelected("none");
			
		}
		
	};
	
}
