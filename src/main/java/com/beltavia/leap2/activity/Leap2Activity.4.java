package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.HistoryItem;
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
import com.beltavia.leap2.views.RelatedTabView;
import com.beltavia.leap2.views.SocialResultsListView;
import com.slidingmenu.lib.SlidingMenu;

/*
	Leap2Activity shows and hides the views.  The "top views" consist of the 
	search bar, search history, related search suggestions, and the suggested 
	terms add bar.  The "lower views" include the horizontal bar of different 
	search/content types and the result views.

*/
public class Leap2Activity extends MapActivity {

	/** Social Results Related */
	private SocialResultsListView mSocialResultsList;
	
	/** View Objects */
	private SearchBarView mSearchBar;
	private AutocompleteListView mAutocompleteList;
	private RelatedTabView mRelatedTab;
	private HashTagSuggestBar mHashTagSuggestBar;
	private MainMenuListView mMainMenu;
	private LeapMultiWebViewG mWebView;
	private LeapMultiImageView mLMImageView;
	private LeapMultiLocalView mLMLocalView;
	private LeapSingleWebView mWebViewSingle;
	private ShortHorizBarView mHorizBar;
	private SlidingMenu mySlidingMenu;
	
	/** Notification Center */
	private LeapNotificationCenterActivity mLNC = new LeapNotificationCenterActivity(this);
	
	/** Search History Queue */
	private CustQueueLL<HistoryItem> mQueueSearchHistory;
	
	/** Top View Frames */
	private View livingSearchListView;
	private View relatedView;
	private ImageView relatedCloseIcon; 
	private View mainClearHistoryView;
	private View socialresultsView;
	private View upperLoadingFrameView;
	private View lowerLoadingFrameView;
	
	/** Lower View Frames */
	private View webViewFrame;
	private View webViewFrameSingle;
	private View localViewFrame;
	private View imageViewFrame;
	
	/** Flags and Etc */
	private boolean topIsShowing = true;
	private int _serverRequestStep = 0;		// 0 = home screen
	private boolean allowShare = true;
	private static boolean isSafeButtonOn = false;
	
	/** Debug Related */
	private LocalDebug Debug = new LocalDebug(true, false, "L2A");
	
	/** Global Application */
	ApplicationClass myApp;
	
	/** Shows/Hides Different Views In Content Area */
	private void showHideComponents(String mode, boolean error, String addlText, String addlText2) {
		// Unknown modes do nothing, and a null mode throws. The "web", "local", "images" and
		// "home" modes act only when the horizontal bar already has that name selected. Otherwise
		// the call leaves every view as it is.
		if(mode.equals("related")) {
			mSearchBar.setHistoryOpen(false);
			
			((ImageView)findViewById(R.id.relatedArrow)).setImageResource(R.drawable.bubblearrow_dark);
			((TextView)findViewById(R.id.main_bubbleheader)).setText("Suggested terms to add...");
			mHashTagSuggestBar.setVisibility(View.VISIBLE);
			mainClearHistoryView.setVisibility(View.GONE);
			relatedView.setVisibility(View.VISIBLE);
		}
		else if(mode.equals("relatedhistory")) {
			// With an empty history there is nothing to list, so the tips list is shown instead of
			// an empty bubble.
			if(mQueueSearchHistory.hasData()) {
				mSearchBar.setHistoryOpen(true);
				
				((ImageView)findViewById(R.id.relatedArrow)).setImageResource(R.drawable.bubblearrow_dark);
				((TextView)findViewById(R.id.main_bubbleheader)).setText("Search History");
				mHashTagSuggestBar.setVisibility(View.GONE);
				mainClearHistoryView.setVisibility(View.VISIBLE);
				relatedView.setVisibility(View.VISIBLE);
			} else {
				mSearchBar.setHistoryOpen(false);
				randomizeTips();
				livingSearchListView.setVisibility(View.VISIBLE);
			}
		}
		else if(mode.equals("relatedclose")) {
			mSearchBar.setHistoryOpen(false);
			relatedView.setVisibility(View.GONE);
			randomizeTips();
			livingSearchListView.setVisibility(View.VISIBLE);
		}
		else if(mode.equals("social")) { 
			relatedView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);  //Remove Upper Loading Screen
			socialresultsView.setVisibility(View.VISIBLE);
			livingSearchListView.setVisibility(View.GONE);
		}
		else if(mode.equals("upperblack")) {
			upperLoadingFrameView.setVisibility(View.VISIBLE);
			socialresultsView.setVisibility(View.GONE);
			relatedView.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			View tempV = findViewById(R.id.upperFail);
			TextView tempTV = (TextView)findViewById(R.id.upperLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.upperLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.upperLoadingProgressBar);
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
			upperLoadingFrameView.setVisibility(View.VISIBLE);
			socialresultsView.setVisibility(View.GONE);
			relatedView.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			View tempV = findViewById(R.id.upperFail);
			TextView tempTV = (TextView)findViewById(R.id.upperLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.upperLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.upperLoadingProgressBar);
			// The error style uses large black text and shows the failure view. The searching
			// style uses small white text with the progress bar.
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
			mHorizBar.showHorizBar();
			lowerLoadingFrameView.setVisibility(View.VISIBLE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			localViewFrame.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			mRelatedTab.setMode(0);
			View tempV = findViewById(R.id.lowerFail);
			TextView tempTV = (TextView)findViewById(R.id.lowerLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.lowerLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.lowerLoadingProgressBar);
			tempTV.setText(addlText);
			tempTV2.setText(addlText2);
			tempTV.setTextSize(24);
			tempTV2.setTextSize(20);
			tempTV.setTextColor(Color.BLACK);
			tempTV2.setTextColor(Color.BLACK);
			tempPB.setVisibility(View.GONE);
			tempV.setVisibility(View.GONE);
			mRelatedTab.setUserLowerHalf();
		}
		else if(mode.equals("lowerloading")) {
			mHorizBar.showHorizBar();
			lowerLoadingFrameView.setVisibility(View.VISIBLE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			localViewFrame.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			mRelatedTab.setMode(0);
			View tempV = findViewById(R.id.lowerFail);
			TextView tempTV = (TextView)findViewById(R.id.lowerLoadingMessage);
			TextView tempTV2 = (TextView)findViewById(R.id.lowerLoadingErrorMessage);
			ProgressBar tempPB = (ProgressBar)findViewById(R.id.lowerLoadingProgressBar);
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
				// This is the only place mode 2 is set. The back handler relies on mode 2 meaning
				// that the lower request failed.
				mRelatedTab.setMode(2);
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
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.VISIBLE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);	
			mRelatedTab.setMode(0);
			hideAndStopTTJ();
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			myApp.mGA.GARegisterScreen(mode);
		}
		else if(mode.equals("web") && mHorizBar.getHBSelectedName().equals("web")) { 
			mHorizBar.showHorizBar();
			webViewFrame.setVisibility(View.VISIBLE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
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
			mSearchBar.setHistoryOpen(false);
			mHorizBar.hideHorizBar();
			relatedView.setVisibility(View.GONE);
			mRelatedTab.setMode(0);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			showAndStartTTJ();
			socialresultsView.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.GONE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);
			// The home screen is reported to analytics under "ttj" rather than under its mode
			// name.
			myApp.mGA.GARegisterScreen("ttj");
		}
		else if(mode.equals("share")) {  
			mHorizBar.showHorizBar();
			mSearchBar.setHistoryOpen(false);
			relatedView.setVisibility(View.GONE);
		}
		else if(mode.equals("none")) {
			mHorizBar.showHorizBar();
			relatedView.setVisibility(View.GONE);
			webViewFrame.setVisibility(View.GONE);
			webViewFrameSingle.setVisibility(View.GONE);
			hideAndStopTTJ();
			socialresultsView.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.GONE);
			localViewFrame.setVisibility(View.GONE);
			livingSearchListView.setVisibility(View.VISIBLE);
			lowerLoadingFrameView.setVisibility(View.GONE);
			upperLoadingFrameView.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the screen back to the start: server step 0 is the home screen. Loading in the local
	 * and image views and all web views is stopped before they are reset, then the views are moved
	 * to "home".
	 */
	private void clearAndReset() {
		mHorizBar.setHBSelectedToDefault();
		mHorizBar.hideHorizBar();
		mSearchBar.reset();
		_serverRequestStep = 0;
		mAutocompleteList.clearContent();
		mLMLocalView.haltLoading();
		mLMImageView.haltLoading();
		mLMImageView.clearResults();
		mWebView.stopAllWebViews();
		mWebView.resetWebView(); 
		mWebViewSingle.resetWebView();
		zAdjustViews("wheelPushUp", true, "home", false, "", "", true, true, 7, true);
	}

	/** The Related Close Icon, Related View and Clear History Listeners */
	private void setIconClickListener() {
		relatedCloseIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Debug.print("RELATED-CLOSE");
				zAdjustViews("none", true, "relatedclose", false, "", "", false, false, 0, false);
				mSearchBar.setHistoryOpen(false);
			}
		});  		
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
				mAutocompleteList.updateHistoryContent(mQueueSearchHistory.getAll());
				mSearchBar.setHasHistory(mQueueSearchHistory.hasData());
				mSearchBar.setSearchHistoryIcon();
				savePreferences();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose. Both buttons run the same steps and
	 * differ only in the static flag, which is set first.
	 */
	private Dialog createSafeSearchDialog(final Activity activity, AlertDialog mDialog){
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_warning_dialog)
		.setMessage(R.string.s_safe_search_text_view)
		.setPositiveButton(R.string.s_safe_search_on_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Static, so the choice is shared by every instance of this activity.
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
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.safe_search_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(dialogLayout)
		.setCancelable(false);
		AlertDialog firstRunDialog = dialogBuilder.create();
		Dialog alertDialog = createSafeSearchDialog(this, firstRunDialog);
		alertDialog.show();
	}

	public void showNetworkErrorMessage(String where) {
		mLNC.showBasicToastLong("Error connecting to the network...");
	}
	public void showNetworkNotAvailableMessage(String where) {
		mLNC.showBasicToastLong("Network appears to be unavailable...");
	}
	
	private Dialog createLocationDialog(final Activity activity, AlertDialog mDialog){
		// getZipCodeSetting must not return null, because contains is called on its result.
		String mZipCode = getZipCodeSetting();
		
		String locationString = mZipCode;
		// For this one value, the message adds the matching city label after the code.
		if(locationString.contains("66101")) {locationString = locationString + " (Kansas City, KS)";}
		
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_location_dialog)
		.setMessage(getResources().getText(R.string.s_location_text_view)+ "\n\nCurrent Location: "+ locationString)
		.setPositiveButton(R.string.s_location_cancel_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				updateZipcode(mZipCode);
			}
		})
		.setNegativeButton(R.string.s_location_save_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startSettingsActivity(mZipCode);
			}
		})
		.setCancelable(false)
		.create();
	}
	private void showLocationDialog() {
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.location_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(dialogLayout)
		.setCancelable(false);
		AlertDialog tempDialog = dialogBuilder.create();
		Dialog alertDialog = createLocationDialog(this, tempDialog);
		alertDialog.show();
	}

	/**
	 * number must be a valid index into the history queue, because the message reads that item
	 * when the dialog is built.
	 */
	private Dialog createDeleteHistoryDialog(final Activity activity, AlertDialog mDialog, final int number){
		return new AlertDialog.Builder(activity)
		.setTitle(R.string.s_dialog_deletehistory_title)
		.setMessage("\""+mQueueSearchHistory.getItem(number).getSearchTerm()+"\"")
		.setPositiveButton(R.string.s_dialog_deletehistory_nobutton,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Debug.print("Delete History Cancel: (" + number + "): "+mQueueSearchHistory.getItem(number));
			}
		})
		.setNegativeButton(R.string.s_dialog_deletehistory_yesbutton,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Debug.print("Delete History Delete: (" + number + "): "+mQueueSearchHistory.getItem(number));
				// After removing the item, the autocomplete list, the menu, the history flag and
				// the icon are all refreshed from the queue, so none of them shows the deleted
				// term.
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
		boolean returnValue = true;
		//this allows us to get the enter key to get captured...
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != 0) { //IF not KEY-DOWN of KEYCODE_ENTER
			
			if(getSearchTerms(false).length() > 0) {
				mSearchBar.enterKeyHit();
				mSearchBar.hideKeyboard();
			
				if(isNetworkAvailable()) {
					Debug.print("EnterKEY Pressed.  ***");
					// Searching from the home selection switches to "web" first so the results
					// have a category to show in.
					performCustomCatViewAdjustments();  //Automatically Switch to some other result type.
					performAutocompleteAction();
					performSearchAction();
				} else {
					showNetworkNotAvailableMessage("enter key");
				}
			}
		}
		else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}

	@Override	 //Back Button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back never reaches super.onKeyDown, so this method alone decides what Back does. Every
		// path resets allowShare.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			allowShare = true;
			if(mySlidingMenu.isMenuShowing()) {
				mySlidingMenu.showContent();
				returnValue = true;
			} 
			else {
				// When the top views are hidden, Back first goes back inside the selected web
				// view's own history. If that web view took a step back, return right away and
				// skip the rest of the back handling.
				if(!topIsShowing && mHorizBar.getHBSelectedName().equals("web")) {
					if(mWebView.externalGoBack()) {
						return false;
					}
				}
				else if(!topIsShowing && mHorizBar.getHBSelectedName().equals("none")) {
					if(mWebViewSingle.externalGoBack()) {
						return false;
					}
				}
				// This path applies when the top views are showing or the bar is on "home".
				// Otherwise Back pulls the top views down.
				if(topIsShowing || mHorizBar.getHBSelectedName().equals("home")) {
					// The single web view's return path is the category that opened it: 0 web, 3
					// images, 4 local. Any other non-negative value selects "none", and a negative
					// value means there is nothing to return to.
					int returnToObject = mWebViewSingle.getReturnPath();
					if (returnToObject >= 0) {
						Debug.print("GOT Back Tapped from SingleWebView!!! -- "+returnToObject);  
						if(returnToObject == 0) { 
							//Web
							mWebViewSingle.resetWebView();
							mWebView.reselectCard();
							mWebView.reloadExistingContent();
							mHorizBar.setHBSelected("web");
							mSocialResultsList.clearHighlights();
						}
						else if(returnToObject == 4) {
							//Local
							mWebViewSingle.resetWebView();
							mLMLocalView.reselectCard();
							mHorizBar.setHBSelected("local");
							mSocialResultsList.clearHighlights();
						} 
						else if(returnToObject == 3) {
							//Images
							mWebViewSingle.resetWebView();
							mLMImageView.reselectCard();
							mHorizBar.setHBSelected("images");
							mSocialResultsList.clearHighlights();
						} 
						else {
							mHorizBar.setHBSelected("none");
						} 
						zAdjustViews("none", true, mHorizBar.getHBSelectedName(), false, "", "", true, true, returnToObject, false);
						// Reset to -1 so the next Back press does not replay the same return.
						mWebViewSingle.setReturnPath(-1);
					}
					else{
						// Mode 2 is only set in the "lowerloading" error branch. A Back press here
						// steps it down to 1 instead of leaving the screen.
						if(mRelatedTab.getMode() == 2) {
							//The 2 can only be set if the request for the lower web content failed...
							mRelatedTab.setMode(1);
						} 
						else if(!topIsShowing && mHorizBar.getHBSelectedName().equals("home")) {
							// The only place Back closes the activity: top hidden and the bar on
							// "home".
							this.finish();
							return true;
						} 
						else {
							// Back with the top showing on a category other than "home" resets
							// everything to the start screen.
							if(topIsShowing && !mHorizBar.getHBSelectedName().equals("home")) {
								clearAndReset();
							}
						}
					}
				} 
				else {
					zAdjustViews("wheelPullDown", false, "", false, "", "", true, false, 0, false);
				}
			}
		}
		else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}		
}
