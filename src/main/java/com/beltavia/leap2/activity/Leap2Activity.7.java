package com.beltavia.leap2.activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.HashTagSuggestBar;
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
import com.beltavia.leap2.views.TTJView;
import java.net.URLDecoder;
import java.util.List;

public class Leap2Activity extends MapActivity {

	/**
	 * Static, so the last known coordinates outlive this activity instance. These defaults are
	 * used until a location fix arrives.
	 */
	static double userLatitude = 39.1141667; // Default
    static double userLongitude = -94.627222;
    
    ApplicationClass myApp;
    
    // INNER CLASS LISTENERS
	
    private ServerRequest.ServerRequestListener<List<SocialItem>> createSocialListener() {

        // Builds the callback for social results. It fills the results list, marks the request
        // step complete and then chains the news request.
        return new ServerRequest.ServerRequestListener<List<SocialItem>>() {

            @Override
            public void onServerRequestComplete(List<SocialItem> searchList) {

                if ((searchList != null) && searchList.size()>0)
                {
                	myApp.mGA.GARegisterEvent("API", "Social Query", getSearchTerms(false), 0);
                	
                	Debug.print("Got Social Results: "+searchList.size() );
                	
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
	
	                    mSocialResultsList.updateContent(tempSearchItemList );
	                    
	                    // Set false only when results arrive. Null or empty sets it true, and a
	                    // request error leaves it unchanged.
	                    noSocialResults = false; 
						// The news request follows every social outcome (results, empty or error),
						// so news always loads after social.
						callNewsMethod("", "news");
						
                	}
                	
                }
                else
                {
                	noSocialResults = true;
                	mSocialResultsList.clearResults();
                	callNewsMethod("", "news");
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Social Query", "Failed to receive social results", 0);
            	
                Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR " + exception);
                mSocialResultsList.clearResults();
                callNewsMethod("", "news");
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<ImageItem>> createImageListener() {

        // Builds the callback for image results. Only a non-empty list fills the view and triggers
        // the related request. Empty and error both show the retry panel.
        return new ServerRequest.ServerRequestListener<List<ImageItem>>() {

            @Override
            public void onServerRequestComplete(List<ImageItem> searchList) {

                if ((searchList != null) && searchList.size()>0)
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Image Query", getSearchTerms(false), 0);
                	Debug.print("Got Image Results: "+searchList.size() );
                	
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
	                    
	            		performRelatedAction();
                	}
                	
                }
                else
                {
                	Debug.print("Image: No results... show fail.");
            		// Null and empty lists both land here, showing "no results" rather than the
            		// "Whoops!" error text.
            		zAdjustViews("none", true, "lowerloading", true, "Sorry. No Results.", "Try Again.", false,false,0,false);
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Image Query", "Failed to receive image results", 0);
            	showNetworkErrorMessage("imageFail: "+exception);
                Debug.print("Debug: onServerRequestError( )  SEARCH - ERROR " + exception);
                
        		zAdjustViews("none", true, "lowerloading", true, "Whoops!", "Try Again.", false,false,0,false);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<List<LocalItem>> createLocalListener() {

        // Builds the callback for local results. Null and empty both show the "no results" panel,
        // and only a non-empty list updates the local view.
        return new ServerRequest.ServerRequestListener<List<LocalItem>>() {

            @Override
            public void onServerRequestComplete(List<LocalItem> searchList) {

                if (searchList != null)
                {
                	
                	// Logged for any non-null response, including an empty one, unlike the image
                	// and social callbacks.
                	myApp.mGA.GARegisterEvent("API", "Local Query", getSearchTerms(false), 0);
                	
                	if (searchList.size()>0)
                	{
	                	
	                	Debug.print("Got Local Results: "+searchList.size() );
	                	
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
    
    
    List<AutocompleteArrayItem> mAutocompleteArrayList;
    
    
    private ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>> createAutocompleteArrayListener() {

        // Builds the callback for autocomplete. A null response is ignored entirely: no analytics,
        // no view change.
        return new ServerRequest.ServerRequestListener<List<AutocompleteArrayItem>>() {

            @Override
            public void onServerRequestComplete(List<AutocompleteArrayItem> autocompleteArrayList) {
            	Debug.print("AUTOCOMPLETEARRAY: Got response");
            	
                if ((autocompleteArrayList != null) )
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Autocomplete Query", getSearchTerms(false), 0);
                	Debug.print("AUTOCOMPLETEARRAY: not null");
                	if (autocompleteArrayList.size()>0)
                	{
	                	
	                	Debug.print("AUTOCOMPLETEARRAY: size: "+autocompleteArrayList.size() );
	                	
	                	// History is closed before suggestions are drawn so the two do not show at
	                	// once.
	                	mSearchBar.setHistoryOpen(false);
	                	
	                	// Kept only when non-empty, so an empty response leaves the previous
	                	// suggestions stored.
	                	mAutocompleteArrayList = autocompleteArrayList;
	                	
	                	// The last flag is true only when the search bar is in mode 2.
	                	updateAutocomplete(autocompleteArrayList,true, 0, mSearchBar.getMode() == 2);
                	}
                	else
                	{
	                	Debug.print("AUTOCOMPLETEARRAY: size: "+autocompleteArrayList.size() );
                		zAdjustViews("none", true, "relatedclose", false, "", "", false,false,0,false);
                	}
                }
         
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Autocomplete Query", "Failed to receive autocomplete results", 0);
            	
                Debug.print("Debug: onServerRequestError( )  TTJ - ERROR " + exception);
    
            }
        };
    }
    
    
    private ServerRequest.ServerRequestListener<String[]> createRelatedListener() {

        return new ServerRequest.ServerRequestListener<String[]>() {

            @Override
            public void onServerRequestComplete(String[] relatedList) {
            	Debug.print("Complete -  RELATED");
            	
            	myApp.mGA.GARegisterEvent("API", "Related Query", getSearchTerms(false), 0);
            	
                // Set before the null check, so the step advances even when the response is null.
                _serverRequestStep = 2;
            	
                if (relatedList==null)
                {
                	Debug.print("Related - null");
                	checkForServerErrors("related");
                }
                else if (relatedList.length>0)
                {
                	Debug.print("Related - with: "+relatedList.length);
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

        return new ServerRequest.ServerRequestListener<String[]>() {

            @Override
            public void onServerRequestComplete(String[] hashTagSuggestList) {
            	
            	Debug.print("Complete -  HASHTAGSUGGEST");
            	
            	myApp.mGA.GARegisterEvent("API", "HashTag Suggest Query", getSearchTerms(false), 0);
            	
                // As with related results, the step advances even when the response is null.
                _serverRequestStep = 2;
            	
                if (hashTagSuggestList==null)
                {
                	Debug.print("HashTagSuggest - null");
                	checkForServerErrors("hashtagsuggest");
                }
                else if (hashTagSuggestList.length>0)
                {
                	Debug.print("HashTagSuggest - with: "+hashTagSuggestList.length);
                	Debug.print("HashTagSuggest Value(0): "+hashTagSuggestList[0]);
                	mHashTagSuggestBar.updateContent(hashTagSuggestList);
                	
                	// The connectivity warning is only checked after non-empty suggestions have
                	// been shown.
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

        return new ServerRequest.ServerRequestListener<List<TtjItem>>() {

            @Override
            public void onServerRequestComplete(List<TtjItem> ttjList) {

                if (ttjList != null)
                {
                	
                	myApp.mGA.GARegisterEvent("API", "Trends Query", getSearchTerms(false), 0);
                	
                	if (ttjList.size()>0)
                	{
                		startTTJLoad(ttjList);
                	}
         
                }
                
                // Runs after both success and error, so the living search refresh and the home
                // push-up never wait on trends succeeding.
                conditionallyCallRefreshLivingSearch();
                // The home push-up only happens while "home" is selected and before the user's
                // first interaction.
                if (mHorizBar.getHBSelectedName().equals("home")&&(haveFirstInteraction==false))
            		 zAdjustViews("wheelPushUp", true, "home", false, "", "", true,true,7,true);
            }

            @Override
            public void onServerRequestError(Exception exception) {
            	
            	myApp.mGA.GARegisterEvent("ERROR", "Trends Query", "Failed to receive trends results", 0);
            	showNetworkErrorMessage("ttjFail: "+exception);
                Debug.print("Debug: onServerRequestError( )  TTJ - ERROR " + exception);
                conditionallyCallRefreshLivingSearch();
                if (mHorizBar.getHBSelectedName().equals("home")&&(haveFirstInteraction==false))
                	zAdjustViews("wheelPushUp", true, "home", false, "", "", true,true,7,true);  
            }
        };
    }
    
    // END INNER CLASS LISTENERS  ******************************************************************

    
      private MainMenuListView mMainMenu;

      private CustQueueLL<HistoryItem> mQueueSearchHistory;
  
      private LeapMultiWebViewG mWebView;
      private LeapSingleWebView mWebViewSingle;
      private LeapMultiImageView mLMImageView;
      private LeapMultiLocalView mLMLocalView;
      private SearchBarView mSearchBar;
      private TTJView mTTJView;
      private SocialResultsListView mSocialResultsList;
      
      private View ttjViewFrame; //view that contains TTJView
      
      private HashTagSuggestBar mHashTagSuggestBar;
      
      private RelatedTabView mRelatedTab;

      
      private ShortHorizBarView mHorizBar;
      
      /**
       * Only the result-list callbacks set 3. The related and hashtag callbacks set 2 whatever
       * they receive.
       */
      private int _serverRequestStep=0; // 3 = Complete, 2 = R + C, 1 = One of R + C done, 0 = nothing
      private boolean _pageCountEnabled = false;
  
      private boolean hasGoogleIntents = false;
      
      private int errorCount = 0;
      private boolean userTapLink = true;
      
      private boolean preserveSearchWhenLeaveView = false;
      private boolean disableFeedbackReport = false;
      
      private boolean noSocialResults = false;
      
      private boolean allowShare = true;
      
      private boolean haveFirstInteraction = false;
      private boolean reloadSocial=false;
  
      // LOCATION
      private Criteria criteria;
      private LocationManager locationManager;
  
  
      private void updateWithNewLocation(Location location) {
          
          if (location != null)
          {

          updateUserLocation(location.getLatitude(), location.getLongitude());
          Debug.toast("Updating Location w/ wifi or GPS ("+location.getLatitude()+" , "+location.getLongitude()+" )", this);
          }
          else 
              Debug.toast("NO GPS LOC (wifi or GPS)", this);
          
      }
      
      public void updateUserLocation(double latitude, double longitude)
      {
          userLatitude = latitude;
          userLongitude = longitude;
          Debug.toast("Updated Location ("+userLatitude+" , "+userLongitude+")", this);
          // The local view gets the same coordinates so later local searches use the new position.
          mLMLocalView.setLatLong(userLatitude, userLongitude);
          
       
      }
 
      
      // END LOCATION

      private boolean isLocationBasedPage()
      {
          return true;
      }

      // Reads the orientation but does nothing further with it
      private void loadSelector(boolean ignoreEditText)
      {
          int orientation = getResources().getConfiguration().orientation;
      }
  
      /**
       * Field initializers run at construction, so Debug is ready in every callback even though it
       * is declared below them.
       */
      private LocalDebug Debug = new LocalDebug(true,false,"L2A");
      
      private boolean isNetworkAvailable() {
    	    // Reports true whenever any active network exists. It does not check whether that
    	    // network is connected.
    	    ConnectivityManager connectivityManager 
    	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	    return activeNetworkInfo != null;
      	}
      
      @Override
      public void onUserInteraction()
      {
          super.onUserInteraction();
          // Any touch re-enables link tracking and page counting. The selected web view gets the
          // same flags.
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
          
          // Images are released before super.onDestroy() tears down the activity.
          mTTJView.unloadImages();
          mLMImageView.clearResults();
          super.onDestroy();
  
      }
      
      @Override
      public void onStop(){
          Debug.print(">> ON STOP");
          
          mTTJView.pauseTileAnimations();

          // Both flags are reset in onStart, so each suppresses behaviour for one stop only.
          if (preserveSearchWhenLeaveView==false)
          {
              mWebView.resetWebView();
              mWebViewSingle.resetWebView();
          }
          
          if (hasGoogleIntents)
          {
        	  // Only unregistered when hasGoogleIntents, matching the only case in which onStart
        	  // registers it.
        	  locationManager.removeUpdates(locationListener);
        	  mLMLocalView.stopMyLocation();
          }
          
          savePreferences();
          if (!disableFeedbackReport)
          myApp.mFQ.sendReport(); //MAIN FEEDBACK QUEUE SEND
          super.onStop();
      }
     
      @Override
      public void onStart() {
          // super.onStart() runs first. Preferences are then restored before location and menu
          // state are refreshed.
          super.onStart();
          Debug.print(">> ONSTART");
          
          allowShare = true;
          
          // Each visible session starts with a fresh error count.
          errorCount = 0;
          restorePreferences();

          if (hasGoogleIntents)
          {
              // LOCATION
              String provider = locationManager.getBestProvider(criteria, true);
              
              if (provider == null) {
                  // No location services are enabled.
                  myApp.mGA.GARegisterEvent("ERROR", "Location", "Unknown", 0);
              } else {
                  Debug.toast("Querying device's last known location...", this);
                  Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                  // A null last-known location leaves the previous coordinates, or the static
                  // defaults, in place.
                  updateWithNewLocation(lastKnownLocation);
                  
                  boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                  if (isGPS)
                  {  
                      // Requests updates at least 100000 ms (100 s) apart and only after a move of
                      // at least 10 m.
                      locationManager.requestLocationUpdates(provider, 100000, 10, locationListener);
                               
                      Debug.toast("Pulling Location from GPS", this);
                  }
                  else
                  {
                	  // Both branches register the same provider. The only difference is this
                	  // prompt, shown when GPS is off.
                	  Toast.makeText(this, "Please enable your GPS for better location based search results (using wifi).", Toast.LENGTH_LONG).show();
                    
                      locationManager.requestLocationUpdates(provider, 100000, 10, locationListener);
                  }
                  

              }
          }
          
          mMainMenu.setAlertCount(myApp.getLeapsAll().getTotalLeapUnreadCount());
          
          mMainMenu.updateHistory(mQueueSearchHistory.getAll());
          
          preserveSearchWhenLeaveView = false;
          disableFeedbackReport=false;
          
          if (reloadSocial)
        	  mSocialResultsList.notifyThereIsAChange();
          
          // Tile animations are paused on every stop but only restarted when the trends frame is
          // visible.
          if (ttjViewFrame.getVisibility()==View.VISIBLE)
              mTTJView.restartTileAnimations();
          
          NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          // Clears all of this app's notifications each time the activity comes to the front.
          mNM.cancelAll();
          
      }
      
      
      private int getIntResource(int mResource)
  	{
  		Resources r = getResources();
  		int tempInt = r.getInteger(mResource);
  		
  		return tempInt;
  	} 
  	
    
      private String getVersionName() {
  	    String versionName;
  	    try {
  	    	Debug.print("Current Version Name: "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
  	        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

  	    } catch (PackageManager.NameNotFoundException e){
  	    	Debug.print(e.getMessage());
  	        // Falls back to "" when the package cannot be found.
  	        versionName = "";
  	    }
  	    
  	    return versionName;
  	}
      
    private String getSystemVersion()
    {
    	Debug.print(Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")");
		
		Debug.toast(Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")", this);
    		
		// Produces release and codename, for example "4.0.3 (REL)".
		return ""+Build.VERSION.RELEASE+" ("+Build.VERSION.CODENAME+")";
    	
    }  
    
    private String getSystemModel()
    {
    	Debug.print(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT);
    	Debug.print("Device Fingerprint: "+Build.FINGERPRINT);
        						
          Debug.toast(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT, this);
          
          // Produces manufacturer, model and product, separated by single spaces.
          return ""+Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT;
         
    } 

    private String getReferralString()
    {
    	// Returns "" when no referral string has been stored.
    	return getSharedPreferences("LeapPrefFile", 0).getString("referralString", "");
    }
    
    /**
     * Returns the part of the stored referral string after "utm_campaign=", or "" when the
     * preference is unset, empty or has no campaign key.
     */
    private String getAffinityKey()
    {
    	String s="";
    	
    	// The one-argument decode turns "%20" and '+' into spaces before searching, so the key is
    	// matched on the decoded text.
    	s = URLDecoder.decode(getSharedPreferences("LeapPrefFile", 0).getString("referralString", "")); // DECODE %20
    	if(s==null)
    		s="";    	
    	else if (s.length()<1)
    		s="";
    	else
    	{
    		int index = s.indexOf("utm_campaign=");
    		if(index<0)
    			s="";
    		else
    		{
    			// 13 is the length of "utm_campaign=", so everything after the key is kept,
    			// including later parameters. For example,
    			// "utm_source=a&utm_campaign=spring&utm_medium=b" yields "spring&utm_medium=b".
    			s = s.substring(index+13);
    			if(s==null)
    				s="";
    		}
    	}
    	
    	
    	return s;
    }
      
      
}
