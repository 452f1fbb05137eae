package com.beltavia.leap2.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.animation.OnAnimDropDownEventListener;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.LeapMultiImageView;
import com.beltavia.leap2.views.LeapMultiLocalView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.MainMenuListView;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.slidingmenu.lib.SlidingMenu;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity. It builds the search bar, result views, sliding menu and registration flow. It
 * extends MapActivity so it can host map views.
 */
public class Leap2Activity extends MapActivity {
	//Local Variables
	private boolean hasGoogleIntents = false;
	private boolean isTablet = false;		//Tablet/Phone Setting toggle
	private boolean topIsShowing = true;
	
	private int mScreenWidth, mScreenHeight;
	private LocalDebug Debug = new LocalDebug(true, false, "L2A");
	/**
	 * This is static, so it is shared by every instance of the activity. Here it is set only on
	 * the first, unregistered run.
	 */
	private static boolean isSafeButtonOn;
	
	//Context handler
	private Context mContext;
	
	//Custom Queue List
	private CustQueueLL<HistoryItem> mQueueSearchHistory; //Search History
	private CustQueueLL<String> mQueueSearchRelated;	  //Related Search Terms
	
	//View
	private View webViewFrame, ttjViewFrame, relatedView,socialresultsView, imageViewFrame, localViewFrame,
	 	livingSearchListView, topLayout, webViewFrameSingle,
	 	upperLoadingFrameView, lowerLoadingFrameView, mainClearHistoryView;
	private ImageView relatedCloseIcon;
	
	//Custom View Components
	private SearchBarView mSearchBar;	//Main Search Bar
	private ShortHorizBarView mHorizBar;
	private LeapMultiLocalView mLMLocalView;
	private LeapMultiImageView mLMImageView;
	private LeapMultiWebViewG mWebView;
	private LeapSingleWebView mWebViewSingle;
	private RelatedTabView mRelatedTab;
	private SocialResultsListView mSocialResultsList;
	private MainMenuListView mMainMenu;
	
	//GPS
	private LocationManager locationManager;
	private Criteria criteria;
	
	//GLOBAL!!
	ApplicationClass myApp;
	private SlidingMenu mySlidingMenu;
	
	//Hides the top layout once the wheel-up animation has finished
	private OnAnimDropDownEventListener eventListener_AnimWheelUp = new OnAnimDropDownEventListener() {
		@Override
		public void animationComplete(boolean doShowHide, String imode, boolean ierror, String iaddlText,
				String iaddlText2) {
			Debug.print("ANIM CALLBACK UP!!!");
			// topLayout is assigned in initializeView. This callback relies on that having run
			// first.
			topLayout.setVisibility(View.GONE);
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		Debug.print(">> ON CREATE");
		doNotUseAppState();
	    
	    //Sets context handler
	    mContext = this;
	    
	    
	    //Check for intents
	    String myDevice = Build.DEVICE;
	    if("D01E".equals(myDevice))	{
	    	hasGoogleIntents = false;
	    }
	    else	{
	    	hasGoogleIntents = true;
	    }
	    
	    
	    //SET THE SCREEN DIMENSIONS
		final Display display = getWindowManager().getDefaultDisplay();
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
			openLocationSetting();
		}
        
        // myApp must be set before initApplicationListener, which registers the listener on it.
        myApp = ((ApplicationClass) getApplication());
		
		initApplicationListener();
	    
	    // This calls setContentView, so it must run before any init method that calls
	    // findViewById.
	    initializeView();
	    
	    initHashTagSuggestBar(R.id.mainhashtagsuggest);
	    
	    initHorizBar(R.id.horizbarview);
		initSearchBar(R.id.mainsearchbarview);
		
		initTTJView(R.id.main_ttj);
		initRelatedTabView(R.id.main_rpv);
		initAutocompleteListView(R.id.relatedlistcomponent);
		initSocialResultsListView(R.id.socialresultslistcomponent);
		
		mQueueSearchHistory = new CustQueueLL<HistoryItem>(1);
		mQueueSearchRelated = new CustQueueLL<String>(2);
		
		initializeLeapWebViewMultiple(R.id.webViewMultiple);
		initializeLeapWebViewSingle(R.id.webViewSingle);
		
		initializeLeapMultiImageView(R.id.lmivcomponent);
		initializeLeapMultiLocalView(R.id.lmlvcomponent);
		
		//Orientation check!!
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // At creation only the orientation flag is passed, with zero sizes.
		    // onConfigurationChanged passes the real display size.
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
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		// The voice button is enabled only if some installed activity handles
		// ACTION_RECOGNIZE_SPEECH.
		if(activities.size() == 0)	{
			mSearchBar.setVoiceEnabled(false);
		}
		else	{
			mSearchBar.setVoiceEnabled(true);
		}
		
		//Checks for version. If older, send register information.
		boolean upgradeDetected = detectUpgrade();

		//Check if first time running the app. If so, register user
		if(!UserProfile.getInstance(this).getRegister())	{
			isSafeButtonOn = true;
			registerUser();
			// With the registered branch above, the location setting is opened whether or not the
			// user is registered.
			openLocationSetting();
			saveLocalSettings();
		}
		else if(upgradeDetected)	{
			//If connection, register again. Else, show error message.
			if(isNetworkAvailable()) {
		        // On upgrade the device's ANDROID_ID is sent to re-register, but only when a
		        // network is available.
		        String android_id = Settings.Secure.getString(this.getContentResolver(),
		                Settings.Secure.ANDROID_ID);
		
		        callRegisterMethod(android_id);
			}
			else	{
				showNetworkErrorMessage("upgrade");
			}
		}
		
		//LAUNCH SELECTOR
		loadSelector(false);
		
		//Notify the views of the screen dimensions
		mHorizBar.setScreenDimensions(mScreenWidth, mScreenHeight);
		mLMImageView.setScreenDimensions(mScreenWidth, mScreenHeight);
		mLMLocalView.setScreenDimensions(mScreenWidth, mScreenHeight);
		mRelatedTab.setScreenDimensions(mScreenWidth, mScreenHeight);
		
		//Set up views!
		zAdjustViews("none",false, "", false, "", "", true, true, 0, false);
		
		
		// See which activity launched this.
		if(this.getIntent().getExtras() != null)	{
			// This key is the string value of RecognizerIntent.EXTRA_RESULTS. Only the first
			// recognised phrase is used.
			ArrayList<String> voiceResults = this.getIntent().getExtras().getStringArrayList("android.speech.extra.RESULTS");
			if(voiceResults != null)	{	//did we receive anything?
				Debug.print("VoiceInput: " + voiceResults.toString());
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
		
		//Sliding menu
		initializeSlidingMenu();
		
		// The menu list is in the sliding menu's layout, so it is looked up only after
		// initializeSlidingMenu has set that layout.
		initializeMainMenuView(R.id.mmenulistview);
		
		//Checks for user registration.
		if(UserProfile.getInstance(this).getRegister() && !upgradeDetected)	{
			updateTTJ();
		}
	
		Debug.print("END onCREATE!!");
	}
	
	//Sets the bottom view max dimensions
	private int updateScreenDimensions(int objectCalling)	{
		int myMaxHeight;
		int topViewHeight, bottomView;
		int NEG_SETVALUE = 44;
		int temp;
		
		if(topIsShowing)	{
			// Worked example with a height of 800: temp = 400 - 44 = 356, and the top view is 356
			// - 71.2 = 284.8, cast down to 284. That is 80% of temp.
			temp = (mScreenHeight/2) - NEG_SETVALUE;
			topViewHeight = (int) (temp-(temp*.20));
			Debug.print("Top View: " + topViewHeight);
			// With a bar height of 60 the bottom view gets 800 - 284 - 44 - 60 = 412 pixels.
			bottomView = mScreenHeight- topViewHeight - NEG_SETVALUE - mHorizBar.getHBHeight();
			myMaxHeight = topViewHeight;
			Debug.print("Bottom View Max Dimensions: " + mScreenWidth + " , " + bottomView);
			
			//updates based on object calling. object 3 is images, object 4 is local, everything else is website
			if(objectCalling == 3)	{
				mLMImageView.setMyMaxHeight(bottomView);
				mLMImageView.setMyMaxWidth(mScreenWidth);
				mLMImageView.setModePreview(true);
			}
			else if(objectCalling == 4)	{
				mLMLocalView.setMyMaxHeight(bottomView);
				mLMLocalView.setMyMaxWidth(mScreenWidth);
				mLMLocalView.setModePreview(true);
			}
			else if(objectCalling == 5)	{
				mWebViewSingle.setMyMaxHeight(bottomView);
				mWebViewSingle.setMyMaxWidth(mScreenWidth);
				mWebViewSingle.setModePreview(true);
			}
			else	{
				mWebView.setMyMaxHeight(bottomView);
				mWebView.setMyMaxWidth(mScreenWidth);
				mWebView.setModePreview(true);
			}
			
			mRelatedTab.setMyMaxHeight(bottomView);
			mRelatedTab.setMyMaxWidth(mScreenWidth);
			mRelatedTab.scaleMyViews(false);
		}	
		else	{
			//Make Top View Smaller by 20%
			temp = (mScreenHeight/2) - NEG_SETVALUE;
			topViewHeight = (int) (temp-(temp*.20));
			Debug.print("Top View: " + topViewHeight);
			
			// With the top hidden the bottom view takes the full height: 800 - 44 - 60 = 696. The
			// related tab is not rescaled in this branch.
			bottomView = mScreenHeight-NEG_SETVALUE - mHorizBar.getHBHeight();
			myMaxHeight = topViewHeight;
			Debug.print("Bottom View Max Dimensions: " + mScreenWidth + " , " + bottomView);
			
			if(objectCalling == 3)	{
				mLMImageView.setMyMaxHeight(bottomView);
				mLMImageView.setMyMaxWidth(mScreenWidth);
				mLMImageView.setModePreview(false);
			}
			else if(objectCalling == 4)	{
				mLMLocalView.setMyMaxHeight(bottomView);
				mLMLocalView.setMyMaxWidth(mScreenWidth);
				mLMLocalView.setModePreview(false);
			}
			else if(objectCalling == 5)	{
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
		
		return myMaxHeight;
	}
	
	//handles change in layout
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug.print("XXXXX CONFIG CHANGED !!!!!!!");
		
		// Checks orientation, adjust view size
		final Display display = getWindowManager().getDefaultDisplay();
		Debug.print("Screen Width: " + display.getWidth());
		Debug.print("Screen Height: " + display.getHeight());
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    // Only the horizontal bar gets the new orientation and size here. The image and local
		    // views keep what onCreate gave them.
		    mHorizBar.setOrientationPortrait(true, display.getWidth(), display.getHeight());
		}
		else 	{
		    mHorizBar.setOrientationPortrait(false, display.getWidth(), display.getHeight());
		}
		
		// The selector is reloaded so it matches the new layout.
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

		topLayout = (View) findViewById(R.id.linearLayoutTopView);
		livingSearchListView = (View) findViewById(R.id.livingSearchListLayout);
		relatedCloseIcon = (ImageView) findViewById(R.id.relatedClose);
		webViewFrame = (View) findViewById(R.id.webViewFrame);
		ttjViewFrame = (View) findViewById(R.id.ttjViewFrame);
		relatedView = (View) findViewById(R.id.related_layout);
		socialresultsView = (View) findViewById(R.id.socialresults_layout);
		imageViewFrame = (View) findViewById(R.id.imageViewFrame);
		localViewFrame = (View) findViewById(R.id.localViewFrame);
		webViewFrameSingle = (View) findViewById(R.id.webViewFrameSingle);
		lowerLoadingFrameView = (View) findViewById(R.id.lowerLoadingFrame);
		upperLoadingFrameView = (View) findViewById(R.id.upperLoadingFrame);
		mainClearHistoryView = (View) findViewById(R.id.mainclearhistory);
		
		// Start state: the TTJ frame is shown, and the web, related and single web frames are
		// hidden.
		webViewFrame.setVisibility(View.GONE);
		ttjViewFrame.setVisibility(View.VISIBLE);
		relatedView.setVisibility(View.GONE);
		webViewFrameSingle.setVisibility(View.GONE);
	}
	
	private void initApplicationListener()	{
		myApp.setOnLeapApplicationEventListenerMain(eventListener_Application);
	}
	
	//SOCIAL RESULTS VIEW
	private void initSocialResultsListView(int id)	{
		mSocialResultsList = (SocialResultsListView)findViewById(id);
		mSocialResultsList.setAdapterEventListener(eventListener_SocialResultsView);
	}
	
	private void initializeSlidingMenu()	{
		//SLIDING MENU
		 mySlidingMenu = new SlidingMenu(this);
		 
		 mySlidingMenu.setMode(SlidingMenu.LEFT);
		 mySlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		 mySlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		 mySlidingMenu.setShadowDrawable(R.drawable.shadow);
		 mySlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 mySlidingMenu.setFadeDegree(0.35f);
		 // This wraps the content view, so it needs setContentView to have run first, in
		 // initializeView.
		 mySlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		 mySlidingMenu.setMenu(R.layout.mainmenu);
		 
		 mySlidingMenu.setOnOpenListener(eventListener_SlidingMenu);
	}
	
	private void initializeMainMenuView(int id)	{
		mMainMenu = (MainMenuListView)findViewById(id);
	    mMainMenu.setAdapterEventListener(eventListener_MainMenuView);
	}
	
	//LOCAL VIEW
	private void initializeLeapMultiLocalView(int id) {
		mLMLocalView = (LeapMultiLocalView)findViewById(id);
		mLMLocalView.setTablet(isTablet);
		mLMLocalView.setOnLeapMultiLocalViewEventListener(eventListener_LeapLocalView);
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
		mWebView = (LeapMultiWebViewG)findViewById(id);
	    mWebView.setTablet(isTablet);
	    
	    mWebView.setOnLeapMultiWebViewEventListener(eventListener_LeapWebView);
	}
	//SINGLE WEBVIEW
	private void initializeLeapWebViewSingle(int id) {
		mWebViewSingle = (LeapSingleWebView)findViewById(id);
	    mWebViewSingle.setTablet(isTablet);
	    
	    mWebViewSingle.setOnLeapSingleWebViewEventListener(eventListener_LeapWebViewSingle);
	    // The single web view starts in preview mode, as the multi web view is sized for by
	    // updateScreenDimensions.
	    mWebViewSingle.setPreviewModeEnabled(true);
	}

}
