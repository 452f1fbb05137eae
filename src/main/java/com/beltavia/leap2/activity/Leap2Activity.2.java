package com.beltavia.leap2.activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.animation.OnAnimDropDownEventListener;
import com.beltavia.leap2.model.AutocompleteArrayItem;
import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.util.CustQueueLL;
import com.beltavia.leap2.util.HashTagSuggestBar;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.OnHashTagSuggestEventListener;
import com.beltavia.leap2.util.OnSearchBarEventListener;
import com.beltavia.leap2.util.OnShortHorizBarEventListener;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.AutocompleteListView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.LeapSingleWebView;
import com.beltavia.leap2.views.OnAutocompleteListViewEventListener;
import com.beltavia.leap2.views.OnLeapMultiWebViewEventListener;
import com.beltavia.leap2.views.OnLeapSingleWebViewEventListener;
import com.beltavia.leap2.views.OnLeapTTJViewEventListener;
import com.beltavia.leap2.views.OnRelatedTabViewEventListener;
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.slidingmenu.lib.SlidingMenu;
import java.util.List;

// Fields and event-listener callbacks that wire the search bar, horizontal bar, web views,
// autocomplete list, hashtag bar, TTJ view, location updates and drop-down animation
// to the activity.
public class Leap2Activity extends MapActivity {
	
    private ShortHorizBarView mHorizBar;
    private SearchBarView mSearchBar;
    private AutocompleteListView mAutocompleteList;
    private LeapMultiWebViewG mWebView;
    private LeapSingleWebView mWebViewSingle;
    private SocialResultsListView mSocialResultsList;
    private HashTagSuggestBar mHashTagSuggestBar;
    private RelatedTabView mRelatedTab;
    private CustQueueLL <HistoryItem> mQueueSearchHistory;
    private SlidingMenu mySlidingMenu;
    private View ttjViewFrame;
    
    private boolean topIsShowing = true;
    private int linkCount = 0;
    private boolean _pageCountEnabled = false;
    private boolean userTapLink = true;
    private boolean preserveSearchWhenLeaveView = false;
    private boolean disableFeedbackReport = false;
    private boolean haveFirstInteraction = false;
    
    ApplicationClass myApp;
    List<AutocompleteArrayItem> mAutocompleteArrayList;
    TtjItem selectedTileItem;
    
	private LocalDebug Debug = new LocalDebug(true, false, "L2A");

  //- LEAP Multi WebView listener -------------------------------------------
    private OnLeapMultiWebViewEventListener eventListener_LeapWebView = new OnLeapMultiWebViewEventListener() {
        @Override
		public void pullDown() {
			Debug.print("GOT WebView PullDown CallBack!!!");
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 0, false);
		}

        @Override
		public void pushUp() {
			Debug.print("GOT WebView PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, 0, false);
		}
		
        @Override
        public void toggleHeight() {
        	Debug.print("GOT WEBVIEW Toggle CallBack!!!");
        	// An "interact" entry is queued only when the view collapses while the top is showing,
        	// and it is tied to the currently selected card.
        	if (topIsShowing) {
        		myApp.mFQ.add(mWebView.getSelectedRequestId(), mWebView.getSelectedPosition(), "interact");
        		zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, 0, false);
        	} else {
        		zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 0, false);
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
	
	    @Override
		public void overriddenUrlSelected(String type, String url, int numb) {
			Debug.print("GOT WebView Overriden URL!!! -> " + url);
			
			// The type is matched by substring, so any type containing "dial" takes this branch,
			// and that branch is checked before "map".
			if ( type.contains("dial")) {
				// ACTION_DIAL only opens the dialer with the number filled in. It does not place
				// the call.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				Leap2Activity.this.startActivity(dialIntent);
			} else if ( type.contains("map")) {
				// The "leap2-map:" prefix is stripped and the rest percent-decoded. The result is
				// only logged.
				String SearchURL = Uri.decode(url.replace("leap2-map:", ""));
				Debug.print("--- SearchURL: " + SearchURL);
			}
		}
	
	    @Override
		public void standardUrlSelected(String url, int numb) {
	    	Debug.print("GOT WebView Standard URL!!! -> " + url);
	    	
	    	if (userTapLink) {
			    Debug.print("ZZZ: LOADING.......................... LINK... LINK...");
				Debug.print("ZZZ: LINK URL: " + url);
				// The count rises by at most one each time _pageCountEnabled is armed, because the
				// flag is cleared here.
				if (_pageCountEnabled) {
				    linkCount++;
				    _pageCountEnabled = false;
				}
				Debug.print("Link Count: " + linkCount);
	            mWebView.setNavMode(true);
	    	} else {
			    Debug.print("ZZZ: LOADING.......................... not link based.");
				Debug.print("ZZZ: NON LINK URL: " + url);
				// Any load that is not a user link resets the link count and turns navigation mode
				// off.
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
	    	myApp.mGA.GARegisterEvent("ERROR", "Web View Load", "Failed to load: " + url, errorCode);
	    }
	    
	    @Override
	    public void cardSelected(long requestId, int position, int ttlNumber) {
	        Debug.print("CardSelected: Position: " + position + " ttlNumber: " + ttlNumber);
	        // The position is zero-based, so the last card satisfies position + 1 == ttlNumber.
	        // For example, with 5 cards the last one is at position 4, and the related tab
	        // switches to mode 1 only there.
	        if (position + 1 == ttlNumber) {
	            mRelatedTab.setMode(1);
	        } else { 
	            mRelatedTab.setMode(0);
	        }
	        // Every card selection is queued as a "view", including the last card.
	        myApp.mFQ.add(requestId, position, "view");
	    }

	}; //end WebView callback
	
	
  //- LEAP Single WebView listener -------------------------------------------
    private OnLeapSingleWebViewEventListener eventListener_LeapWebViewSingle = new OnLeapSingleWebViewEventListener() {
        @Override
		public void pullDown() {
			Debug.print("GOT SIMPLE WebView PullDown CallBack!!!");
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 5, false);
		}

        @Override
		public void pushUp() {
			Debug.print("GOT SIMPLE WebView PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, 5, false);
		}
		
        @Override
        public void toggleHeight() {
        	Debug.print("GOT SIMPLE Toggle CallBack!!!");
        	
        	if (topIsShowing) {
                // The return path comes from the single web view. For return paths 3 and 4 no
                // interaction is queued.
                int returnToObject = mWebViewSingle.getReturnPath();
                if ((returnToObject != 4) && (returnToObject != 3)) {
                    // The request id and position come from the social results list, not from the
                    // single web view.
                    myApp.mFQ.add(mSocialResultsList.getSelectedRequestId(), mSocialResultsList.getSelectedPosition(), "interact");
                }
	        	
        		zAdjustViews("wheelPushUp", false, "", false, "", "", true, true, 5, false);
        	} else {
        		zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 5, false);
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
	    	
	    	if (userTapLink) {
			    Debug.print("ZZZ: LOADING.......................... LINK... LINK...");
				Debug.print("ZZZ: LINK URL: " + url);
				// Same counting rule as in the multi web view: one increment per arming of
				// _pageCountEnabled.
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
            // The search bar mode is set before the text, so the text is applied in mode 2.
            mSearchBar.setMode(2);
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
            mSearchBar.setSearchText(selectedItem.getQuery(), false, false);
            mHorizBar.showHorizBar();
            
            //injected once the drop-down animation completes
            selectedTileItem = selectedItem;
            
            // This must come after selectedTileItem is assigned, because the animation callback
            // reads that field when the drop-down completes.
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, true, 0, true);
        }

    }; //end TTJVIEW callback
	
	
    //- Search Bar listener -------------------------------------------
    
    private OnSearchBarEventListener eventListener_SearchBar = new OnSearchBarEventListener() {
        @Override
        public void openSettings() {
            Debug.print("SearchBar - openSettings");
            mySlidingMenu.toggle(true);
        }

        @Override
        public void openLivingList() {
            Debug.print("SearchBar - openLivingList");
            
            disableFeedbackReport = true;
            Intent myIntent = new Intent(Leap2Activity.this, LeapsListActivity.class);
            startActivityForResult(myIntent, 0);
        }
        
        @Override
        public void openCreateLiving(String searchText) {
            Debug.print("SearchBar - openCreateLiving");
            
            // These flags are set before leaving so that this activity can act on them when it
            // resumes.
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
            Debug.print("SearchBar - openHistory");
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());

            //check to see if the TTJView is open
            if (ttjViewFrame.getVisibility() == View.VISIBLE) {
                // If the home category is still selected, it is switched to web so the list view
                // has a category to show.
                if (mHorizBar.getHBSelectedName().equals("home")) {
                    //change home to web and show the list view
                    mHorizBar.setHBSelected("web");
                }
                mHorizBar.showHorizBar();
                mSearchBar.setMode(2);
                // The "none" call with "lowerblack" always runs before the pull-down. The
                // pull-down's last argument is true only when the TTJ frame is visible.
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, true);                
                
           
            } else {
                // The same two-step sequence as above, with false as the last argument because the
                // TTJ frame is not visible.
                zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
                zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, false);
            }
            
            haveFirstInteraction = true;
        }
        
        @Override 
        public void clearPressed(boolean searchBarHasText) {
            Debug.print("SearchBar - clearPressed");
            
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());

            zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, false, 0, false);
            
        }
        
        @Override 
        public void voicePressed() {
            Debug.print("SearchBar - voicePressed");
            // Voice recognition is started first. The history list and views are then prepared
            // behind it.
            startVoiceRecognitionActivity();
            
            //load array with most recent history
            mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
            
            //switch the home category to web
            if (mHorizBar.getHBSelectedName().equals("home")) {
                mHorizBar.setHBSelected("web");
            }
            
            zAdjustViews("none", true, "lowerblack", false, "", "", false, false, 0, false);
            // Unlike startTextEntry and openHistory, this pull-down always passes true as the last
            // argument, whether or not the TTJ frame is visible.
            zAdjustViews("wheelPullDown", true, "relatedhistory", false, "history", "", true, true, 0, true);
            mHorizBar.showHorizBar();
            haveFirstInteraction = true;
        }
        
        @Override
        public void startTextEntry(boolean alreadyHasFocus) {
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
            // Suggestions run before the search when both flags are set. Centre-view adjustments
            // happen only after a search.
            if (runSuggest) { performAutocompleteAction(); }
            
            if (runSearch) { 
                performSearchAction();
    
                //adjust the center views after a search
                performCustomCatViewAdjustments();
            }
        }
        
        @Override
        public void afterTextChanged() {
            // This keeps the hashtag bar's selected state in line with the tags currently typed in
            // the search bar.
            mHashTagSuggestBar.checkSelectedHashTags(getSearchTerms(false));
        }
    };
    
    
    //- Hashtag suggest listener --------------------------------------
    private OnHashTagSuggestEventListener eventListener_HashTagSuggest = new OnHashTagSuggestEventListener()     {
		@Override
		public void selectedChanged(String item, boolean selectedOn) {
			Debug.print("HashTagSuggest Changed: " + item + " -> " + selectedOn);
			
			// With an empty search text, the appended text starts with a space.
			if (selectedOn == true) {
				//append the item
				mSearchBar.setSearchText(mSearchBar.getSearchText() + " " + item, true, false);
			} else {
				//remove the item
				String tempString = " " + mSearchBar.getSearchText() + " ";
				// The text is padded with a space on both sides so that only whole space-separated
				// tokens match, and a tag at the start or end of the text is still found. For
				// example, removing "#cheap" from "pizza #cheap" gives " pizza #cheap ", then "
				// pizza", which trims to "pizza". Every matching occurrence is removed.
				tempString = tempString.replace(" " + item + " ", "");
				Debug.print("Removed hashtag: " + tempString);
				mSearchBar.setSearchText(tempString.trim(), true, false);
			}			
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
	};
	

	//- Autocomplete Listview listener ------------------------------------------
	private OnAutocompleteListViewEventListener eventListener_AutocompleteListView = new OnAutocompleteListViewEventListener() {
        @Override
		public void itemSelected(String itemText, int itemSelected) {
            mSearchBar.setSearchText(itemText, true, false);
            
            // The list is refreshed with the selected index before the timer restarts.
            updateAutocomplete(mAutocompleteArrayList, mAutocompleteList.isHistory(), itemSelected, true);
            
            // Stopping first and then starting makes the suggest countdown begin again from the
            // full 2000 ms after each pick, rather than continuing a running one.
            mSearchBar.stopSuggestTimer();
            mSearchBar.startSuggestTimer(2000);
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
            // Long-pressing an item only offers to delete it from history. Nothing is removed
            // here.
            showDeleteHistoryDialog( itemPosition );
        }
	}; //end autocompletelistview event


	//- Short Horiz Bar listener -------------------------------------------
	private OnShortHorizBarEventListener eventListener_HorizBar = new OnShortHorizBarEventListener() {
		@Override
		public void selectedChanged(String selectedCategory, boolean leapItToList) {
			Debug.print("GOT selectedChanged CallBack!!! ==> " + selectedCategory);
	       	
            System.gc();
            // The category is applied before the return path is reset, so the category change
            // still sees the old value.
            setSelectedCategory(selectedCategory, true, true, leapItToList);
            
            // The single web view's return path is reset to -1 for every category except "share".
            if (!selectedCategory.equals("share")) {
                mWebViewSingle.setReturnPath(-1);
            }
		}
		
		@Override
        public void pullDown() {
            Debug.print("GOT HorizBar PullDown CallBack!!!");
            zAdjustViews("wheelPullDown", false, "", false, "", "", true, false, 0, false);
        }

        @Override
        public void pushUp() {
            Debug.print("GOT HorizBar PushUp CallBack!!!");
            zAdjustViews("wheelPushUp", false, "", false, "", "", true, false, 0, false);
        }
        
	}; //end horiz bar event
	
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Null locations are ignored here, while a disabled provider explicitly passes null to
            // updateWithNewLocation.
            if (location != null) {
                updateWithNewLocation(location);
            }
        }

        public void onProviderDisabled(String provider){
            updateWithNewLocation(null);
        }

        public void onProviderEnabled(String provider){ }

        public void onStatusChanged(String provider, int status, Bundle extras){ }
      };
      
	
    //- Wheel Drop Down Animation listeners -------------------------------------------
    private OnAnimDropDownEventListener eventListener_AnimWheelDown = new OnAnimDropDownEventListener() {
        @Override
        public void animationComplete(boolean doShowHide, String mode, boolean error, String addlText, String addlText2) {
            Debug.print("ANIM CALLBACK DOWN!!!");
            // A tile opened from the TTJ view is injected only here, after the drop-down animation
            // ends, because by then the search text and the bar have been set in openTile.
            if (selectedTileItem != null) {
                performTTJInjectAction(selectedTileItem);
            }
            
            // This is cleared whether or not a tile was waiting, so a later drop-down from another
            // source never re-injects the same tile.
            selectedTileItem = null;
            
            if (doShowHide) {
                showHideComponents(mode, error, addlText, addlText2);
            }
        }        
    };
    

}
