/*
 * Wraps one Google Analytics tracker so screen views and events can be sent. The constructor gets
 * the shared GoogleAnalytics instance, makes a tracker for the fixed id and sets its referrer from
 * a stored preference. GARegisterScreen and GARegisterEvent each check the isAnalyticsOn flag
 * before sending. The public constants supply the category and action strings that callers pass to
 * GARegisterEvent.
 */
package com.beltavia.leap2.util;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Google Analytics Manager (GAM)  for LEAP2.
 * 
 * Usage:
 *		Create an instance and call GARegisterEvent(...) or GARegisterScreen(...)
 *
 */
public class GAM {
	 		//LOCAL Object Variables
	 		private boolean isAnalyticsOn = true; //Whether events are sent to analytics.
	 		Context _context;

			/**
			 * Tracker id passed to getTracker in the constructor.
			 */
			private final String GAID = "UA-00000000-0"; 

	        /**
	         * Both are set once in the constructor and reused for every send.
	         */
	        private GoogleAnalytics mGaInstance;
	        private Tracker mGaTracker;
	        //LEAP2 GA Constants 
	        //Event categories
	        public static final String GA_EVENTCATEGORY_SEARCH = "SEARCH";
	        /**
	         * Category strings for the eventCategory argument of GARegisterEvent.
	         */
	        public static final String GA_EVENTCATEGORY_API = "API";
	        public static final String GA_EVENTCATEGORY_SHARE = "SHARE";
	        public static final String GA_EVENTCATEGORY_UI = "UI";
	        public static final String GA_EVENTCATEGORY_ERROR = "ERROR";
	        public static final String GA_EVENTCATEGORY_USER = "USER";
	        
	        //GA Actions
	        public static final String GA_ACTION_UNKNOWN = "Unknown";
	        /**
	         * Action strings for the eventAction argument of GARegisterEvent.
	         */
	        public static final String GA_ACTION_USER_REGISTRATION = "User Registration";
	        public static final String GA_ACTION_USER_INFO = "User Info";
	        public static final String GA_ACTION_USER_UN_REGISTER = "User Un-registration";
	        public static final String GA_ACTION_USER_UPDATE = "User Update";
	        public static final String GA_ACTION_LOCATION = "Location";
	        public static final String GA_ACTION_LOCAL_GEOCODE = "Local Geocode";
	        public static final String GA_ACTION_GEOCODE_LOCATION = "Geocode Location";
	        public static final String GA_ACTION_WEB_QUERY = "Web Query";
	        public static final String GA_ACTION_LOCAL_QUERY = "Local Query";
	        public static final String GA_ACTION_NEWS_QUERY = "News Query";
	        public static final String GA_ACTION_IMAGE_QUERY = "Image Query";
	        public static final String GA_ACTION_RELATED_QUERY = "Related Query";
	        public static final String GA_ACTION_AUTOCOMPLETE_QUERY = "Autocomplete Query";
	        public static final String GA_ACTION_HASHTAG_SUGGEST_QUERY = "HashTag Suggest Query";
	        public static final String GA_ACTION_SOCIAL_QUERY = "Social Query";
	        public static final String GA_ACTION_TRENDS_QUERY = "Trends Query";
	        
	        public static final String GA_ACTION_LIVING_SEARCH_QUERY = "Living Search Query";
	        public static final String GA_ACTION_LIVING_SEARCH_RESULTS_QUERY = "Living Search Results Query";
	        public static final String GA_ACTION_LIVING_SEARCH_UPDATE = "Update Living Search";
	        public static final String GA_ACTION_LIVING_SEARCH_DELETE = "Delete Living Search";
	        public static final String GA_ACTION_LIVING_SEARCH_RESET = "Reset Living Search";
	        public static final String GA_ACTION_LIVING_SEARCH_CREATE = "Create Living Search";
	        public static final String GA_ACTION_WEB_VIEW_LOAD = "Web View Load";
	        
			/**
			 * Constructor
			 * 
			 * @param inputContext
			 */
			public GAM (Context inputContext){
				// Kept so getReferralString can read shared preferences later.
				_context = inputContext;
				 //Create a new GoogleAnalytics instance
			     mGaInstance = GoogleAnalytics.getInstance(_context);
			     //Create a new GoogleAnalytics Tracker for this 'account'
			     mGaTracker = mGaInstance.getTracker(GAID);
			     // The referrer is read only here, so a referral string saved after construction
			     // reaches the tracker only through a new instance.
			     mGaTracker.setReferrer(getReferralString());
			}  

			/**
			 * Only gates GARegisterScreen and GARegisterEvent. The value is held per instance, is
			 * not saved and starts as true.
			 */
			public void setIsAnalyticsOn(boolean value) {
				isAnalyticsOn = value;
			}
			public boolean getIsAnalyticsOn() {
				return isAnalyticsOn;
			}
		    
			/**
			 * Register a Screen visited by user
			 * @param screenName
			 */
			public void GARegisterScreen (String screenName) {
				 if (isAnalyticsOn) { // If the user permits recording?
					 // A screen name of "home" is sent as "/home".
					 mGaTracker.sendView("/" +screenName); //screen names are sent with a "/" prepended
				 }
			}
			 
			/**
			 * Passes all four arguments straight to sendEvent, and sends nothing when analytics is
			 * off.
			 */
			public void GARegisterEvent (String eventCategory, String eventAction, String eventLabel, long value) {
				 if (isAnalyticsOn) { // If the user permits recording?
					mGaTracker.sendEvent(eventCategory, eventAction, eventLabel, value);
				 }
			}
			 
			 public String getReferralString() {
				// Reads the "referralString" key from the private "LeapPrefFile" preferences and
				// falls back to an empty string when the key is absent.
				return (_context.getSharedPreferences("LeapPrefFile", Context.MODE_PRIVATE).getString("referralString", ""));

			}
			 
}
