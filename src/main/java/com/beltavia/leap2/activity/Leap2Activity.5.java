package com.beltavia.leap2.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.speech.RecognizerIntent;
import android.view.View;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.RegisterServerRequest;
import com.beltavia.leap2.server.requests.SearchServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.util.HashTagSuggestBar;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.AutocompleteListView;
import com.beltavia.leap2.views.LeapMultiImageView;
import com.beltavia.leap2.views.LeapMultiLocalView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.beltavia.leap2.views.TTJView;
import com.rosaloves.bitlyj.Bitly;
import com.rosaloves.bitlyj.Url;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main search screen. It wires the custom views to the server requests and keeps the selected
 * category, the visible frame and the running loads in step.
 */
public class Leap2Activity extends MapActivity {

	/**
	 * These are static, so their values outlive this activity instance. loadLocalSettings sets
	 * them and saveLocalSettings stores them.
	 */
	private static boolean isHelpOn;
	private static boolean isSafeButtonOn;

	ApplicationClass myApp;

    // the custom Views
    private SearchBarView mSearchBar;
    private ShortHorizBarView mHorizBar;
    private AutocompleteListView mAutocompleteList;
    private HashTagSuggestBar mHashTagSuggestBar;
    private RelatedTabView mRelatedTab;
    private TTJView mTTJView;
    private LeapMultiWebViewG mWebView;
    private SocialResultsListView mSocialResultsList;
    private LeapMultiImageView mLMImageView;
    private LeapMultiLocalView mLMLocalView;
    private LeapSingleWebView mWebViewSingle;  //full window webview for link clicks that user want to stay inside the app. 

    // the view frames
    private View webViewFrame;
    private View imageViewFrame;
    private View localViewFrame;
    private View socialresultsView;

    private int mScreenWidth;
    private int mScreenHeight;

    // the RequestListener's
    private ServerRequest.ServerRequestListener<String> registerServerRequestListener;
    private ServerRequest.ServerRequestListener<List<SearchItem>> searchRequestListener;
    private ServerRequest.ServerRequestListener<List<SearchItem>> newsRequestListener;
    // the ServerRequest's
    private ServerRequest<String> registerServerRequest;
    private ServerRequest<List<SearchItem>> searchServerRequest;
    private ServerRequest<List<SearchItem>> newsServerRequest;
	
	HashMap<String, String> requestRegisterParameters;
    HashMap<String, String> requestSearchParameters;
     
	/**
	 * These hold the last term searched in each category. Switching category compares them with
	 * the current search text to decide whether a new search is needed.
	 */
	private String _lastSearchTermWeb="";
	private String _lastSearchTermImages="";
	private String _lastSearchTermLocal="";
	private String _lastSearchTermSocial="";
	/**
	 * This is set when leaving for settings or a share, so the current search is kept.
	 */
	private boolean preserveSearchWhenLeaveView=false;
	
	private boolean disableFeedbackReport = false;
	
	/**
	 * This is set to false as soon as a share starts from any category.
	 */
	private boolean allowShare = true;
	
	private String twitterToken="";
	private String twitterTokenSecret="";
	
	private LocalDebug Debug = new LocalDebug(true, false, "L2A");

	private LeapNotificationCenterActivity mLNC = new LeapNotificationCenterActivity(this);

	// groups the calls needed for autocomplete and hashtag suggestions
	private void performAutocompleteAction(){
		callAutocompleteMethod();
		callHashTagSuggestMethod();
	}

	// groups the calls needed for the related search
	private void performRelatedAction() {
		Debug.print("performRelatedAction");
		callRelatedMethod();
	}

	// groups the calls needed for the main search
    private void performSearchAction(){
		// Clearing the return path means a later "none" share no longer treats the single view as
		// opened from images (3) or local (4).
		mWebViewSingle.setReturnPath(-1);
		mSearchBar.setHistoryOpen(false); // hide our search history - it's open...
		mSearchBar.setMode(3);
		// Every main search also starts a social search, before the category search.
		callSocialMethod("");
		String tempString = mHorizBar.getHBSelectedName();
		// A "none" selection is replaced by the previous category, which is also reselected in the
		// bar. This way the search always targets a real category.
		if(tempString.equals("none")) {
			tempString=mHorizBar.getHBPrevSelectedName();
			mHorizBar.setHBSelected(mHorizBar.getHBPrevSelected());
		}
		if (tempString.equals("web")) {
			callSearchMethod("","web");
		} else if (tempString.equals("images")) {
			callImageMethod("");
		} else if (tempString.equals("local")) {
			callLocalMethod("");
		} else {
			callSearchMethod("","web");
		}
	}
	
	
	// shows the results carried by a TTJ item in the matching category view, or reruns the search if it has none
	private void performTTJInjectAction(TtjItem ttjResults){
        // run our social and related searches first
		callSocialMethod("");
		performRelatedAction();
        // Types other than "images" and "local" are handled as web results.
        if (ttjResults.getType().equals("images")){
            if (ttjResults.getImageResults().size()>0){
                mHorizBar.setHBSelected("images");
                int tempMax = ttjResults.getImageResults().size();
                // At most 8 image results are shown. For example, 12 results give the first 8, and
                // 5 results give all 5.
                if (tempMax>8) {
                    tempMax = 8;
                }
                ImageItem[] tempItemList = new ImageItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("ImageResults: "+((ImageItem) ttjResults.getImageResults().get(i)).getDescription());
                    tempItemList[i]=(ImageItem) ttjResults.getImageResults().get(i);
                }
                mLMImageView.updateContent(tempItemList);
            } else {
                // no data, so lets default!
                mHorizBar.setHBSelected("images");
                // An empty result list falls back to rerunning the search bar's query in this
                // category.
                mSearchBar.reRunSearch(true,true);
            }
        } else if (ttjResults.getType().equals("local")){
            if (ttjResults.getLocalResults().size()>0){
            	mHorizBar.setHBSelected("local");
                int tempMax = ttjResults.getLocalResults().size();
                // Local results are capped at 8, like images.
                if (tempMax>8) {
                    tempMax = 8;
                }
                LocalItem[] tempItemList = new LocalItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("LocalResults: "+((LocalItem) ttjResults.getLocalResults().get(i)).getDescription());
                    tempItemList[i]=(LocalItem) ttjResults.getLocalResults().get(i);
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
                // Web results are capped at 3, so 10 results show only the first 3.
                if (tempMax>3) {
                    tempMax = 3;
                }
                SearchItem[] tempItemList = new SearchItem[tempMax];
                for (int i=0;i<tempMax;i++) {
                    Debug.print("SearchResults: "+((SearchItem) ttjResults.getSearchResults().get(i)).getDescription());
                    tempItemList[i]=(SearchItem) ttjResults.getSearchResults().get(i);
                }
                mWebView.updateContent(tempItemList);

            } else {
                // no data, so lets default!!
                mHorizBar.setHBSelected("web");
                mSearchBar.reRunSearch(true,true);
            }
        }
		mSearchBar.setHistoryOpen(false); // hide our search history - it's open...
		mSearchBar.setMode(3);
		zAdjustViews("none",true,ttjResults.getType(),false,"","",false,false,0, false);
		performCustomCatViewAdjustments();
	}

	// starts the TTJ search
	private void performTTJAction(){
		callTTJMethod();
	}

    // method to start the voice recognition Activity for spoken search terms
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak search terms...");
        startActivityForResult(intent, 123401);
    }


    // method to start the SettingsActivity to show the user options! ;)
    private void startSettingsActivity(String mZip) {
    	// Both flags are set before the settings screen opens, so leaving this activity keeps the
    	// search and suppresses the feedback prompt.
    	preserveSearchWhenLeaveView=true;
    	disableFeedbackReport = true; //turn off prompt for d/c or view change
    	
        //Create a new Intent
        Intent intent = new Intent(this, SettingsActivity.class);
        //Start our child activity
        startActivityForResult(intent, 123402);
    }
    
    // method to handle the results of the started activities - the Voice Recognition and the Settings Activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The request codes 123401 and 123402 must match the ones passed to startActivityForResult
        // in startVoiceRecognitionActivity and startSettingsActivity.
        if (requestCode == 123401 && resultCode == RESULT_OK) {
            // Populate the wordsList with the String values the recognition engine thought it heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            // Only the first entry of the recognizer's list is used; RecognizerIntent orders
            // matches by confidence, so this is the most likely phrase.
            String temp = matches.get(0);
            mSearchBar.setSearchText(checkVoiceCommand(temp), true, true);
            mSearchBar.unHighlightVoiceIcon();
            // only the first voice match is used
        } else if (requestCode == 123402 && resultCode == RESULT_OK) {

        	// remember the safe search setting from before the settings were reloaded, to see whether it changed
        	Boolean tempSafeSearch = isSafeButtonOn;
        	String localZipCode = loadLocalSettings();

        	// Only when the safe search value reloaded from preferences differs from the value
        	// held before the reload is the user registered again with the server.
        	if (isSafeButtonOn != tempSafeSearch){
        		isSafeButtonOn = tempSafeSearch;
        		forceReRegisterUser();
        	}

        	Debug.print("Return from Settings...: ZipCode: "+localZipCode
        			+" isSafeButtonOn: "+isSafeButtonOn
        			+" isAnalyticsOn: "+myApp.mGA.getIsAnalyticsOn()
        			+" isHelpOn: "+isHelpOn
        			);
        	updateZipcode(localZipCode);
        }
        // Important that we call this even if we do not handle the return value!
        super.onActivityResult(requestCode, resultCode, data);
    }


    //  method to save local settings to preferences, so they are around after we leave the app.
    private void saveLocalSettings(){
    	Debug.print("Saving Local Settings...");
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
        SharedPreferences.Editor editor = settings.edit();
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
    	
        SharedPreferences settings = getSharedPreferences("LeapPrefFile", 0);
    	// These defaults apply when a key is missing: safe search on, analytics on, help on, and
    	// empty Twitter tokens.
    	String localZipCode = settings.getString("settingZipCode", "66101");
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
        String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        if (isNetworkAvailable()) {
            UserProfile userProfile = UserProfile.getInstance(this);
            // A register call is made only when no key is stored yet; forceReRegisterUser
            // registers even when one exists.
            if (userProfile.getKey() == null) {
                callRegisterMethod(android_id);
            }
        } else {
            // The tag passed to the offline message tells the register and re-register cases
            // apart.
            this.showNetworkNotAvailableMessage("register");
        }
    }


	// method to do a 're-register' call to the server, when the user coming back from specific intents that could alter the params of the original register call.
    private void forceReRegisterUser() {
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
        mRelatedTab = (RelatedTabView) findViewById(id);
        mRelatedTab.setEventListener(eventListener_RelatedTab);
        mRelatedTab.initializeView();
        mRelatedTab.setScreenDimensions(mScreenWidth,mScreenHeight);
	mRelatedTab.setMode(0);
    }
    
    // initialize the TTJ view
    private void initTTJView(int id) {
        mTTJView = (TTJView) findViewById(id);
        mTTJView.setOnLeapTTJViewEventListener(eventListener_TTJ);
        mTTJView.initializeView();
    }
    
	// initialize the Search Bar view
	private void initSearchBar(int id) {
	    mSearchBar = (SearchBarView) findViewById(id);
	    mSearchBar.setSearchBarEventListener(eventListener_SearchBar);
	    mSearchBar.initializeBar(0,false,false);
	}
	// initialize the Horiz Bar
	private void initHorizBar(int id) {
	    mHorizBar = (ShortHorizBarView) findViewById(id);
	    mHorizBar.setShortOnHorizBarEventListener(eventListener_HorizBar);
	    mHorizBar.initializeHorizBar();
	}
	// initialize the HashTag Suggest Bar
	private void initHashTagSuggestBar(int id) {
	    mHashTagSuggestBar = (HashTagSuggestBar) findViewById(R.id.mainhashtagsuggest);
	    mHashTagSuggestBar.setHashTagSuggestEventListener(eventListener_HashTagSuggest);
	}
	// initialize the Autocomplete List View
	private void initAutocompleteListView(int id) {
		mAutocompleteList = (AutocompleteListView)findViewById(id);
		mAutocompleteList.setAutocompleteListViewEventListener(eventListener_AutocompleteListView);
	}
	
	// method to sync the current selected category with the actual view frames displayed to user
	private void setSelectedCategory(String currentItem, boolean showOverlay, boolean doSearch, boolean leapToItList) {

        zAdjustViews("none",false,"",false,"","",true,false,0, false);
		// Categories act only while getSearchTerms(false) is non-empty; "share" and "home" act
		// even with an empty search.
		if(getSearchTerms(false).length() > 0 || currentItem.equals("share") || currentItem.equals("home"))
		{
			
            if (currentItem.equals("share")){
            	
            	preserveSearchWhenLeaveView=true;
            	String selectedCategory = mHorizBar.getHBSelectedName();

            	// A share runs only from the category whose frame is visible. Null or empty share
            	// text shows a toast and returns, which also skips the load cleanup and the
            	// keyboard hiding below.
            	if (selectedCategory.equals("web") && webViewFrame.getVisibility() == View.VISIBLE){
            		allowShare=false;

            		if (mWebView.getShareText()==null){
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		}
            		if (mWebView.getShareText().length() < 1) {
            			mLNC.showBasicToastLong("Nothing to share...");
            			return;
            		} else {
            			myApp.mFQ.add(mWebView.getSelectedRequestId(), mWebView.getSelectedPosition(), "share");

            			// shorten the url with bitly and share it
            			if (checkForValidUrlToShare(mWebView.getShareText())){
            				RetreiveBitlyUrl RU = new RetreiveBitlyUrl();
            				// The second argument is appended straight after the short URL, so it
            				// starts with a newline. A title Foo gives the short URL, then a new
            				// line with website:"Foo".
            				RU.execute(mWebView.getShareText(),"\nwebsite:\""+mWebView.getShareTitle()+"\"");
            			}
            		}
            	} else if (selectedCategory.equals("images") && imageViewFrame.getVisibility() == View.VISIBLE){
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
            				RetreiveBitlyUrl RU = new RetreiveBitlyUrl();
            				RU.execute(mLMImageView.getShareText(),"\nimage:\""+mLMImageView.getShareTitle()+"\"");
            			}
            		}
            	} else if (selectedCategory.equals("local") && localViewFrame.getVisibility() == View.VISIBLE){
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

            			// Local shares skip the URL check and send the map URL with the share text
            			// to the local variant of the bitly task.
            			RetreiveBitlyUrlLocal RU = new RetreiveBitlyUrlLocal();
            			RU.execute(mLMLocalView.getMapUrl(),mLMLocalView.getShareText());
            		}
            	}
            	else if (selectedCategory.equals("none")){
            		allowShare=false;

            		// A return path of 4 means the single web view was opened from the local view,
            		// and 3 from the image view. Any other value is treated as coming from the
            		// social results list.
            		if (mWebViewSingle.getReturnPath() == 4) { // return to the local map screen, process as if for local view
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
            					RetreiveBitlyUrl RU = new RetreiveBitlyUrl();
            					RU.execute(mWebViewSingle.getShareText(),"\nwebsite:\""+mWebViewSingle.getShareTitle()+"\"");
            				}
            			}
            		} else if (mWebViewSingle.getReturnPath() == 3) { // return to the image screen, so process as if for image view!
            			// got to one of the Image Single Views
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
            					RetreiveBitlyUrl RU = new RetreiveBitlyUrl();
            					RU.execute(mWebViewSingle.getShareText(),"\nwebsite:\""+mWebViewSingle.getShareTitle()+"\"");
            				}
            			}
            		}
            		else {
                		// got to one of the Social Single Views (directions, contact, etc.)
            			if ((mSocialResultsList.getShareText().length() < 1)) {
	            			mLNC.showBasicToastLong("Nothing to share...");
	            			return;
	            		} else {
	            			myApp.mFQ.add(mSocialResultsList.getSelectedRequestId(), mSocialResultsList.getSelectedPosition(), "share");
	            			try {
	            				ShareUrlHelper.sendShareRT(this,mSocialResultsList.getShareText());
	            			} catch (IOException e) {
	            				e.printStackTrace();
	            			}
	            		}
            		}

            	} else {
                	mLNC.showBasicToastLong("Nothing to share...");
                	return;
            	}


            } else if (currentItem.equals("home")){
            	
            	// fake a clear and start over button...
            	this.clearAndReset();
            	
            } else if(currentItem.equals("images") )
            {
            	
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,3, false);

            	// we have selected this CAT from another
            	if ((doSearch) && (_lastSearchTermImages != mSearchBar.getSearchText())){
            		
            		// When social results for this exact term are already visible, only the
            		// category search runs. Otherwise autocomplete, social and category searches
            		// all run again.
            		if (_lastSearchTermSocial.equals(mSearchBar.getSearchText()) && socialresultsView.getVisibility() == View.VISIBLE) {
            			// we already have a Social result for this search term
            			callImageMethod("");
            		} else {
            			// we _haven't_ searched via social search or for a different search term
                		performAutocompleteAction();
                		performSearchAction();
                		Debug.print("_lastSearchTermSocial = '"+_lastSearchTermSocial+"'");
            		}
            	}

            } else if(currentItem.equals("local") )
            {
            	
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,4, false);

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
            	zAdjustViews("wheelPullDown",false,"",false,"","",true,true,0, false);
            	

            	// if the last web search term is not our current search term, then run search
            	if ((doSearch) && (_lastSearchTermWeb != mSearchBar.getSearchText())) { // we have selected this CAT from another
            		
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
			
            // A share leaves the current views and loads untouched. Every other selection clears
            // the social highlights and stops loads for the category being left.
            if (!currentItem.equals("share")) {
            	mSocialResultsList.clearHighlights();
            }


            // explicitly stop and/or load items based on movment away from one or another...
            if (!currentItem.equals("share")){
                // Each check compares the previous and the current selection, so a view is stopped
                // only when the user moves away from it, not when it is reselected.
                if (mHorizBar.getHBPrevSelectedName().equals("web") && (!mHorizBar.getHBSelectedName().equals("web"))){
                    Debug.print("Cat Switch - stopping webviews");
                    mWebView.resetWebView();
                }
                if (mHorizBar.getHBPrevSelectedName().equals("images") && (!mHorizBar.getHBSelectedName().equals("images"))){
                    Debug.print("Cat Switch - stopping image load");
                    mLMImageView.haltLoading();
                    mLMImageView.clearResults();
                }
                if (mHorizBar.getHBPrevSelectedName().equals("local") && (!mHorizBar.getHBSelectedName().equals("local"))){
                    Debug.print("Cat Switch - stopping local load");
                    mLMLocalView.haltLoading();
                }
                if (mHorizBar.getHBPrevSelectedName().equals("none") && (!mHorizBar.getHBSelectedName().equals("none"))){
                    Debug.print("Cat Switch - stopping local load");
                    mWebViewSingle.resetWebView();
                }
                // "none" and "home" stop every category view at once, since neither shows category
                // results.
                if ((mHorizBar.getHBSelectedName().equals("none")) || (mHorizBar.getHBSelectedName().equals("home"))){
                    Debug.print("Cat Switch - stopping social web");
                    mWebViewSingle.resetWebView();
                    mLMLocalView.haltLoading();
                    mLMImageView.haltLoading();
                    mLMImageView.clearResults();
                    mWebView.resetWebView();
                 }
            }


		    // The keyboard is hidden only when the block above ran to the end without returning.
		    mSearchBar.hideKeyboard();
		}
	}
	

	
    // method to make an asynchronous register call to the server
    private void callRegisterMethod(String deviceID) {
    	Debug.print("-- Calling Register Method");
        registerServerRequestListener = createRegisterListener();
        registerServerRequest = new RegisterServerRequest(Leap2Activity.this, true);
        // The system model and the affinity key are URL-encoded here; the device ID and the
        // referral string are passed as they are.
        requestRegisterParameters = getRequestRegisterParameters(deviceID,URLEncoder.encode(getSystemModel()), getReferralString(),URLEncoder.encode(getAffinityKey()));
        registerServerRequest.asyncExecute(requestRegisterParameters, registerServerRequestListener);
    }
	
    // method to make an asynchronous search call to the server; the search listener populates the views with the result
    private void callSearchMethod(String input, String category) {

        System.gc();

    	Debug.print("-- Calling Search Method");
    	mWebView.resetWebView();
    	
    	zAdjustViews("none",true,"lowerloading",false,"","",false,false,0, false);

    	
    	requestSearchParameters = getRequestSearchParameters(input, category);

        // A null parameter map ends the call before any request is sent. The web view has already
        // been reset and the loading view shown at that point.
        if (requestSearchParameters == null)
            return;
        
        	searchRequestListener = createSearchListener();
        	searchServerRequest = new SearchServerRequest(Leap2Activity.this);
        	searchServerRequest.asyncExecute(requestSearchParameters, searchRequestListener);
    }
    
    // method to make an asynchronous news search call to the server
    private void callNewsMethod(String input, String category) {

    	Debug.print("-- Calling News Method");
    	
    	requestSearchParameters = getRequestSearchParameters(input, category);

        if (requestSearchParameters == null)
            return;
            newsRequestListener = createNewsListener();
            newsServerRequest = new SearchServerRequest(Leap2Activity.this);
            newsServerRequest.asyncExecute(requestSearchParameters, newsRequestListener);
    }
    
 	// shortens the url in input[0] with bitly and shares it followed by the text in input[1]
 	protected class RetreiveBitlyUrl extends AsyncTask<String, Void , Void> {

 	     @Override
 	     protected Void doInBackground(String... input) {
 	    	try {
 	    		// Both the URL and the suffix must be non-null, or nothing is shared.
 	    		if (input[0]!= null && input[1] !=null) {
 	 	    		String BITLY_UN = getResources().getString(R.string.bitly_un);
 	 	    		String BITLY_APIKEY = getResources().getString(R.string.bitly_apikey);

 	    			// The bitly call and the share both sit inside the try, so a failure in either
 	    			// ends the task with no share.
 	    			Url url = Bitly.as(BITLY_UN,BITLY_APIKEY).call(Bitly.shorten(input[0]));
 	    		
 	    			ShareUrlHelper.sendShareUrl(Leap2Activity.this, url.getShortUrl()+input[1]);
 	    			
 	    		}
 	    	} catch (Exception e) {
 	    	}
 	        return null;
 	     }
 	     
 	     @Override
 	     protected void onPostExecute(Void v) {
 	     }
 	 }

}
