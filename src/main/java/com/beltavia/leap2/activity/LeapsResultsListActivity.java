/*
 * Lists the saved results of one saved leap, chosen by index, under a header showing its query,
 * hashtags, expiry and unread count. Buttons step to the previous or next leap, edit it, share it
 * or delete it. The index is held both in myNumber and in the application's currently selected
 * search. onStart reads it back from the application and checks it against the leap id stored at
 * creation. Stepping slides the content out, refreshes the header, counter and list when that
 * animation ends, then slides the content back in. Delete hands off to deleteLeap, then polls
 * dataAccessBusy every second before closing the screen.
 */
package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.util.TimeUtils;
import com.beltavia.leap2.util.ViewUtils;
import com.beltavia.leap2.views.LeapsSavedResultsListArrayAdapter;
import com.beltavia.leap2.views.LeapsSavedResultsListView;
import com.beltavia.leap2.views.OnLeapsSavedResultsListViewEventListener;

import java.io.IOException;

public class LeapsResultsListActivity extends Activity implements View.OnClickListener {

	/**
	 * These request codes tell the child screens apart; onActivityResult checks only
	 * LEAPRESULTACTIVITY_REQUEST_CODE.
	 */
	private static final int EDIT_REQUEST_CODE = 123409;
	private static final int LEAPRESULTACTIVITY_REQUEST_CODE = 123499;
	
	/**
	 * Interval between checks made by delayedFinishCallback while a delete is still running.
	 */
	private static final int delay = 1000; //milliseconds
	
	private ApplicationClass myApp;

	// UI ITEMS
	private ImageView buttonEdit, buttonShare, buttonDelete, buttonPrev, buttonNext;
	private Button backButton;

	// MAIN LIST
	private LeapsSavedResultsListView myListView;
	private LeapsSavedResultsListArrayAdapter myListViewAdapter;

	/**
	 * Index into the saved leaps. It is always written together with the application's current
	 * selection so the two agree.
	 */
	private int myNumber = 0;
	private int myLeapId = 0;
	
	private LocalDebug Debug = new LocalDebug(true, true, "LRLA");

	private View contentView;
	/**
	 * Length of each half of a step transition, so a full step takes 2 × 500 = 1000 ms.
	 */
	private static final int ANIM_DURATION = 500;

	/**
	 * Created when the activity is constructed, so its callbacks run on the UI thread and may
	 * touch views.
	 */
	private Handler delayedFinishTimer = new Handler();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leapsresultslist);

		myApp = (ApplicationClass) getApplication();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myNumber = extras.getInt("number");
			myLeapId = extras.getInt("leapIdNumber");
		}

		// UPDATE CENTRAL DATA ELEMENTS
		myApp.setCurrentlySelectedSearch(myNumber);	
		myApp.setSanityLeapId(myLeapId);

		// BACK BUTTON
		backButton = (Button) findViewById(R.id.alrl_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		myListView = (LeapsSavedResultsListView) findViewById(R.id.alrl_listcomponent);
		myListView.identifySelection(myNumber);

		// LIST VIEW
		myListViewAdapter = myListView.getLeapsSavedResultsListAdapter();

		// INITIALIZE BUTTONS
		buttonPrev = (ImageView) findViewById(R.id.alrl_prev);
		buttonEdit = (ImageView) findViewById(R.id.alrl_edit);
		buttonShare = (ImageView) findViewById(R.id.alrl_share);
		buttonDelete = (ImageView) findViewById(R.id.alrl_delete);
		buttonNext = (ImageView) findViewById(R.id.alrl_next);

		buttonPrev.setOnClickListener(this);
		buttonEdit.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);
		buttonNext.setOnClickListener(this);

		contentView = findViewById(R.id.alrl_content);

		myApp.mGA.GARegisterScreen("alertresultlist");

		initListViewListener();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Read back because a child screen's result can change it; RESULT_FIRST_USER sets it to 0.
		myNumber = myApp.getCurrentlySelectedSearch();

		// SANITY CHECK: make sure the selected leap still has the expected id
		if (myApp.getLeapsAll().getSavedLeaps(myNumber).getId() != myApp.getSanityLeapId()) {
			Toast.makeText(this, "Updating results...", Toast.LENGTH_LONG).show();
			finish();
		}

		Debug.print("LRLA - onStart");

		updateHeaderInfo();
		updateLeapCounter();
		// The header, counter and list are rebuilt on every start, including each return from a
		// child screen.
		updateListView(myNumber);

	}

	private void initListViewListener() {
		myListView.setOnLeapsSavedResultsListViewEventListener(eventListener);
	}

	private OnLeapsSavedResultsListViewEventListener eventListener = new OnLeapsSavedResultsListViewEventListener() {

		@Override
		public void itemSelected(int number, int numberResult,int leapIdNumber,
				long leapIdNumberResult) {			

			Intent myIntent = new Intent(LeapsResultsListActivity.this, LeapsResultActivity.class);
			myIntent.putExtra("number", number);
			myIntent.putExtra("numberResult", numberResult);
			myIntent.putExtra("leapIdNumber", leapIdNumber);
			myIntent.putExtra("leapIdNumberResult", leapIdNumberResult);
			// The child's result comes back to onActivityResult under
			// LEAPRESULTACTIVITY_REQUEST_CODE.
			startActivityForResult(myIntent, LEAPRESULTACTIVITY_REQUEST_CODE);

		}
	};


	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.alr_back:

			Debug.print("Calling Finish!!!");
			finish();
			break;

		case R.id.alrl_prev: 

			hitPrevious();

			break;

		case R.id.alrl_edit:

			ViewUtils.makeTapAnimation(R.anim.tap_alert_settings, buttonEdit, getApplicationContext());

			Debug.print("... EDIT");

			// The edit screen receives the same index this list shows; calledFromNew false marks
			// it as an edit of an existing leap.
			Intent i = new Intent(this, LeapsCreateEditActivity.class);
			i.putExtra("number", myNumber);		
			i.putExtra("calledFromNew", false);
			startActivityForResult(i, EDIT_REQUEST_CODE);

			break;

		case R.id.alrl_share:

			ViewUtils.makeTapAnimation(R.anim.tap_alert_share, buttonShare, getApplicationContext());

			Debug.print("... SHARE");

			TextView tempTv =
			(TextView) findViewById(R.id.alrl_query); 

			try
			{          	
				String title="Leap Living Search for: ";			
				// The share text reuses the header shown on screen (query plus hashtags). A query
				// of flats gives "Leap Living Search for: flats …".
				String message=tempTv.getText().toString();
				title=title+message;
				ShareUrlHelper.sendShareUrl(this, title);			
			}
			catch (IOException e) {
				e.printStackTrace();
			}  

			break;

		case R.id.alrl_delete:

			ViewUtils.makeTapAnimation(R.anim.tap_alert_delete, buttonDelete, getApplicationContext());

			Debug.print("... DELETE");

			// Deleting is refused while data access is busy; the user must tap delete again later.
			if (myApp.dataAccessBusy()) {
				Toast.makeText(this, "Still processing results - please try to delete again in a few secongs...", Toast.LENGTH_LONG).show();
			} else {
				showDeleteDialog();	
			}
			break;

		case R.id.alrl_next:

			hitNext();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Debug.print("onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_FIRST_USER from either child screen moves the
		// selection to the first leap. onStart then rebuilds the header and list from index 0.
		if (resultCode == RESULT_FIRST_USER) {			
			myNumber = 0; //Move to first position in list
			myApp.setCurrentlySelectedSearch(myNumber);
		}

		if (requestCode == LEAPRESULTACTIVITY_REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {

				// A RESULT_OK from the result screen must carry data with a "finish" extra. Only
				// "YES" also closes this list.
				String finishString = data.getStringExtra("finish");

				if (finishString.equals("YES")) {
					finish();					
				}
			}
		}
	}//onActivityResult	

	private void showDeleteDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View deleteDialogView = factory.inflate(R.layout.safe_search_dialog, null);		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
		.setView(deleteDialogView)
		.setCancelable(false);

		AlertDialog dialog = dialogBuilder.create();

		Dialog deleteDialog = createDeleteDialog(this, dialog);
		deleteDialog.show();
	}

	private Dialog createDeleteDialog(final Activity activity, final AlertDialog settingsDialog) {
		return new AlertDialog.Builder(activity)
		.setTitle("Delete Living Search?")
		.setMessage("This will delete this Living Search - are you sure?")
		.setPositiveButton("Yes - Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// SET DELETED!!!!!
				myApp.deleteLeap(myNumber);

				// Show progress indicator while the delete is processed
				View tV = findViewById(R.id.alrl_savingProgressBar);
				tV.setVisibility(View.VISIBLE);

				if (myApp.dataAccessBusy()) {					
					Debug.print("Delaying return until delete complete...");				
					// Removing before posting keeps at most one pending check queued.
					delayedFinishTimer.removeCallbacks(delayedFinishCallback);
					delayedFinishTimer.postDelayed(delayedFinishCallback, delay);
				} else {

					Debug.print("...delete finished, close Activity.");

					delayedFinishTimer.removeCallbacks(delayedFinishCallback);

					tV.setVisibility(View.GONE);				
					finish();
				}
			}
		})
		.setNegativeButton("No - Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.setCancelable(false)
		.create();
	}

	private Runnable delayedFinishCallback = new Runnable() {

		@Override
		public void run() {
			// INTERMITTENT DATA ACCESS CHECK
			if (myApp.dataAccessBusy()) {					
				Debug.print("Waiting for delete to finish...");					
				delayedFinishTimer.removeCallbacks(delayedFinishCallback);
				delayedFinishTimer.postDelayed(delayedFinishCallback, delay);
			} else {
				Debug.print("...delete finished, close Activity.");
				delayedFinishTimer.removeCallbacks(delayedFinishCallback);
				View tV = findViewById(R.id.alrl_savingProgressBar);
				tV.setVisibility(View.GONE);	
				finish();
			}
		}
	};
	
	public void updateListView(int number) {
		// UPDATE IT
		myListViewAdapter.updateContent(myApp.myLeapsAll, number, myApp.getLeapsBitmaps());
	}

	public void updateLeapCounter() {
		int value = myApp.myLeapsAll.getSavedLeapUnreadCount(myNumber);
		TextView leapCounter = (TextView) findViewById(R.id.alrl_itemcount);
		// For example, 3 unread results show as "( 3 )".
		leapCounter.setText("( " + String.valueOf(value) + " )");		

	}

	public void updateHeaderInfo() {		 

		// SET QUERY and HASHTAG TEXT
		TextView tempTv =
				(TextView) findViewById(R.id.alrl_query); 
		tempTv.setText(myApp.myLeapsAll.getSavedLeaps(myNumber).getQuery() + " " + myApp.myLeapsAll.getSavedLeaps(myNumber).getHashtags());

		// SET EXP TEXT
		TextView tempTv1 =
				(TextView) findViewById(R.id.alrl_expiration); 
		tempTv1.setText("exp: " + TimeUtils.getDateString(String.valueOf(myApp.myLeapsAll.getExpiration(myNumber))));

		// PREV BUTTON
		ImageView tempIv =
				(ImageView) findViewById(R.id.alrl_prev); 
		// Prev is dimmed to alpha 34 of 255 at the first index; next is dimmed at the last index,
		// the count minus 1.
		if (myNumber == 0) {
			tempIv.setAlpha(34);
		} else {
			tempIv.setAlpha(255);
		}

		//NEXT BUTTON
		tempIv =
		(ImageView) findViewById(R.id.alrl_next); 

		if (myNumber == myApp.getLeapsAll().getTotalLeapCount()-1) {
			tempIv.setAlpha(34);
		} else {
			tempIv.setAlpha(255);
		}

		ImageView view = (ImageView) findViewById(R.id.alrl_leap_logo);

		myApp.myLeapsAll.getSavedLeapUnreadCount(myNumber);
		int resultCount = myApp.myLeapsAll.getSavedLeapResultCount(myNumber);
		Debug.print("CHECK: resultCount: " + resultCount);

		if (TimeUtils.isGreaterThanNow(String.valueOf(myApp.myLeapsAll.getExpiration(myNumber)))) {}
		if (myApp.myLeapsAll.getStatus(myNumber).equals("expired")) {}
		// With no results, the empty-list message (alrl_copy) is shown instead of the list.
		if (resultCount > 0) {
			// UI ELEMENT FOR EMPTY LIST
			findViewById(R.id.alrl_copy).setVisibility(View.GONE);		
			// RESULTS LIST
			findViewById(R.id.alrl_listcomponent).setVisibility(View.VISIBLE);		

		} else {					
			// UI ELEMENT FOR EMPTY LIST
			findViewById(R.id.alrl_copy).setVisibility(View.VISIBLE);		
			// RESULTS LIST
			findViewById(R.id.alrl_listcomponent).setVisibility(View.GONE);

		}

	}

	private void hitPrevious() {

		Debug.print("... PREV");

		// At the first index nothing changes, and the content bounces instead.
		if (myNumber > 0) {
			myNumber--;
			myApp.setCurrentlySelectedSearch(myNumber);
			// The list view's own index is moved in step with myNumber.
			myListView.myNumber--;

			// BUTTON HIT FEEDBACK
			if (myNumber != 0) {
				ViewUtils.makeTapAnimation(R.anim.tap_alert_back, buttonPrev, getApplicationContext());	
			}
			
			// The new data is loaded only in startRightListener once this slide ends.
			slideOffToRight();

		} else {
			bounceOnHoriz(250, -1);
		}
		
	}

	private void hitNext() {

		Debug.print("... NEXT - myNumber: " + myNumber + "  / TotalLeapCount: " + myApp.getLeapsAll().getTotalLeapCount());

		// The last index is the count minus 1; with 5 leaps, next works only from indices 0 to 3.
		if (myNumber < myApp.getLeapsAll().getTotalLeapCount()-1) {
			myNumber++;
			myApp.setCurrentlySelectedSearch(myNumber);			
			myListView.myNumber++;

			// BUTTON HIT FEEDBACK
			if (myNumber != myApp.getLeapsAll().getTotalLeapCount()-1) {
				ViewUtils.makeTapAnimation(R.anim.tap_alert_forward, buttonNext, getApplicationContext());
			}			
			
			slideOffToLeft();

		} else {			
			bounceOnHoriz(250, 1);
		}
	}

	private void slideOffToLeft() {		
		// The content moves twice its width to the left so it leaves the screen completely;
		// startLeftListener then refreshes and brings it back.
		final TranslateAnimation animSOTF = new TranslateAnimation(0, (-1*contentView.getWidth()*2), 0,  0);
		animSOTF.setAnimationListener(startLeftListener);
		animSOTF.setDuration(ANIM_DURATION);		
		animSOTF.setInterpolator(new AccelerateInterpolator(1.0f));		
		contentView.startAnimation(animSOTF);    	
	}

	private void slideInFromRight() {		
		contentView.setVisibility(View.VISIBLE);
		// The content enters from one width to the right and ends at its normal position.
		final TranslateAnimation animSIFR = new TranslateAnimation(contentView.getWidth(), 0,0,0);
		animSIFR.setDuration(ANIM_DURATION);
		animSIFR.setInterpolator(new AccelerateInterpolator(1.0f));		
		contentView.startAnimation(animSIFR);
	}

	Animation.AnimationListener startLeftListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation a) {			
			// The content is hidden while the header, counter and list are refilled, and becomes
			// visible again when the slide-in starts.
			contentView.setVisibility(View.GONE);
			updateHeaderInfo();
			updateLeapCounter();
			updateListView(myNumber);
			slideInFromRight();
		}

		@Override
		public void onAnimationRepeat(Animation a) {
		}

		@Override
		public void onAnimationStart(Animation a) {
		}
	};

	private void slideOffToRight() {		
		// The same as the left slide, but the content moves twice its width to the right.
		final TranslateAnimation animSOTR = new TranslateAnimation(0, contentView.getWidth()*2, 0,  0);
		animSOTR.setAnimationListener(startRightListener);
		animSOTR.setDuration(ANIM_DURATION);		
		animSOTR.setInterpolator(new AccelerateInterpolator(1.0f));		
		contentView.startAnimation(animSOTR);    	
	}

	private void slideInFromLeft() {		
		contentView.setVisibility(View.VISIBLE);
		final TranslateAnimation animSIFL = new TranslateAnimation(contentView.getWidth(), 0,0,0);
		animSIFL.setDuration(ANIM_DURATION);
		animSIFL.setInterpolator(new AccelerateInterpolator(-1.0f));		
		contentView.startAnimation(animSIFL);
	}

	Animation.AnimationListener startRightListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation a) {			
			contentView.setVisibility(View.GONE);
			updateHeaderInfo();
			updateLeapCounter();
			updateListView(myNumber);
			slideInFromLeft();
		}

		@Override
		public void onAnimationRepeat(Animation a) {
		}

		@Override
		public void onAnimationStart(Animation a) {
		}
	};

	// Shifts the content sideways and back to signal the end of the list
	private void bounceOnHoriz(int bouncingduration, int direction) {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = null;

		// With duration 250 and direction −1, the content moves from −50 px to 0 over 0–250 ms.
		ta = new TranslateAnimation(direction*50, 0, 0, 0);
		ta.setDuration(bouncingduration);
		ta.setInterpolator(new AccelerateInterpolator(1.0f));		
		as.addAnimation(ta);      
		// This part starts after the first ends (250–500 ms) and moves from +50 px to 0, giving a
		// back-and-forth nudge.
		ta = new TranslateAnimation(direction*-1*50, 0, 0, 0);
		ta.setDuration(bouncingduration);
		ta.setInterpolator(new AccelerateInterpolator(1.0f));  
		ta.setStartOffset(bouncingduration);
		as.addAnimation(ta);
		contentView.startAnimation(as);
	}
	
}
