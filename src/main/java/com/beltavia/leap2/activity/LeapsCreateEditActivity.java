package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.util.LocalDebug;

/**
 * Creates a new Living Search or edits an existing one, depending on the "calledFromNew" extra. It
 * returns result code 1 after a save and 0 when left through back or the list button.
 */
public class LeapsCreateEditActivity extends Activity implements View.OnClickListener {

	private LocalDebug Debug = new LocalDebug(true, true, "LCEA");
	
	//Constants
	private static final int delay = 1000; // 1 seconds
	
	int monitorForPeriod = 0;
	Button[]  butArray = new Button[3];
	

	
	int pixels;
	Button  viewLeapsButton;
	Button backButton;
	Button saveB;
	ProgressBar myProgressIndicator;
	
	Drawable buttonBackground;
	Drawable buttonSelected;
	
	EditText queryEditText;
	EditText tagsEditText;
	
	TableLayout buttonLayout;
	
	private boolean calledFromNew = false;
	private String queryString = "";
	private String tagsString = "";
	
	private int myNumber;
	private int myNumberResult;

	private LeapsSavedItem myLeapItem;

	private ApplicationClass myApp;
	TextView centerSubmit;
	
 	private Handler delayedFinishTimer = new Handler();
 	
 	// Polls until the pending save is done, then reports the result and closes
    private Runnable delayedFinishCallback = new Runnable() {
        public void run() {
        	if(myApp.dataAccessBusy() == true) {
	        	Debug.print("Waiting for save to finish...");
	        	// Removing before reposting keeps at most one poll pending. The check repeats
	        	// every delay ms (1000) until dataAccessBusy() is false.
	        	delayedFinishTimer.removeCallbacks(delayedFinishCallback);
	        	delayedFinishTimer.postDelayed(delayedFinishCallback, delay);
        	}
        	else {
        		myProgressIndicator.setVisibility(View.GONE);
        		
	        	Debug.print("...save finished, close Activity.");
	        	
	        	delayedFinishTimer.removeCallbacks(delayedFinishCallback);
	        	
	        	Intent in = new Intent();
	            // RESULT_FIRST_USER tells the caller that a save took place.
	            setResult(RESULT_FIRST_USER,in);
	            
	    		// Example: query "cats" with tags "#pets" on a new item gives "Your Living Search
	    		// for 'cats #pets' has been created."
	    		String toastString = "Your Living Search for '"+myLeapItem.getQuery().trim();

	    		if(myLeapItem.getHashtags().trim().length() > 0){ 
	        		toastString = toastString+" " +myLeapItem.getHashtags().trim();
	    		}
	    		
	    		if(calledFromNew == false) {
	    			toastString = toastString+"' has been updated.";
	    		}
	    		else {
	    			toastString = toastString+"' has been created.";
	    		}
	    		Toast.makeText(LeapsCreateEditActivity.this, toastString, Toast.LENGTH_SHORT).show();

	            finish();
        	}
        }
    };
	
	 /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leapscreateedit);
	
		myApp = (ApplicationClass) getApplication();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myNumber = extras.getInt("number");
			myNumberResult = extras.getInt("numberResult");
			
			// Missing extras fall back to defaults: getBoolean gives false, which means edit mode.
			// getString can give null, hence the null checks before trim.
			calledFromNew = extras.getBoolean("calledFromNew");
			queryString = extras.getString("queryString");
			
			if(queryString != null){
				queryString = queryString.trim();
			}
			
			tagsString = extras.getString("tagsString");
			
			if(tagsString != null){
				tagsString = tagsString.trim();
			}
			
		}
		
    	buttonBackground = getResources().getDrawable(R.drawable.button);
    	buttonSelected = getResources().getDrawable(R.drawable.button_selected);
  	    
  	    // 15dp converted to pixels
  	    pixels = (int) (15.0f * getResources().getDisplayMetrics().density + 0.5f);
		
	    queryEditText = (EditText) findViewById(R.id.alce_query);
	    tagsEditText = (EditText) findViewById(R.id.alce_hashtags);
	    
	    buttonLayout = (TableLayout) findViewById(R.id.buttonsLayout);
	    
	    backButton = (Button) findViewById(R.id.alce_back);
	    viewLeapsButton = (Button) findViewById(R.id.alce_viewleaps);
	    
	    myProgressIndicator = (ProgressBar) findViewById(R.id.alce_savingProgressBar);
	    
	    centerSubmit = (TextView) findViewById(R.id.alce_centerSubmit);

		butArray[0] = (Button)findViewById(R.id.an_hour);
		butArray[1] = (Button)findViewById(R.id.half_a_day);
		butArray[2] = (Button)findViewById(R.id.a_day);

		// The three duration buttons, back, view list and submit all go through this activity's
		// onClick.
		for(int i = 0; i < butArray.length; i++) {
			butArray[i].setOnClickListener(this);
		}
		
	    backButton.setOnClickListener(this);
	    viewLeapsButton.setOnClickListener(this);

	    centerSubmit.setOnClickListener(this);
	    
	    queryEditText.setFocusable(true);
	    tagsEditText.setFocusable(true);

	    queryEditText.setFocusableInTouchMode(true);
	    tagsEditText.setFocusableInTouchMode(true);

		myApp.mGA.GARegisterScreen("alertaddupdate");

	} //Close onCreate method
	
    @Override 
    public void onStart() {  
    	super.onStart();  
    	
		FrameLayout tempLayout = (FrameLayout) findViewById(R.id.alce_viewleapsframe);
    	
    	// onStart runs on every return to this screen, so the fields are refilled each time from
    	// the stored item or the launch extras, replacing unsaved edits.
    	updateLeapCounter();
    	
    	if(calledFromNew == true) {
        	loadNewData();
	        tempLayout.setVisibility(View.VISIBLE);
    	}
    	else {
        	loadExistingData();
	        tempLayout.setVisibility(View.GONE);
    	}
    	
    	// Places the cursor at the end of the query text.
    	queryEditText.setSelection(queryEditText.getText().length());
    	
    	if(!calledFromNew) {
    		centerSubmit.setText("Update");
    		
    		TextView ttv = (TextView) findViewById(R.id.alce_copy);
    		ttv.setText(this.getResources().getString(R.string.leapitcopyupdate));
    	}
    	else {
    		centerSubmit.setText("Submit");
    		
    		TextView ttv = (TextView) findViewById(R.id.alce_copy);
    		ttv.setText(this.getResources().getString(R.string.leapitcopy));
    	}
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
        
	        case R.id.alce_back:
	    		Intent in = new Intent();
	            // RESULT_CANCELED tells the caller nothing was saved.
	            setResult(RESULT_CANCELED,in);
	            finish();
	            break;
	            
	        case R.id.alce_viewleaps:
	        	// Opening the list also closes this screen, so going back from the list does not
	        	// return here.
	        	Intent myIntent = new Intent(this, LeapsListActivity.class);
	        	myIntent.putExtra("number", myNumber);
	        	myIntent.putExtra("numberResult", myNumberResult);

	    		startActivity(myIntent);
	    		
	    		in = new Intent();
	            setResult(RESULT_CANCELED,in);
	            finish();
				
	            break;
	        case R.id.an_hour:
	        	highlightSelectedButton(0);
				break;
				
	        case R.id.half_a_day:
	        	highlightSelectedButton(1);
				break;
				
	        case R.id.a_day:
	        	highlightSelectedButton(2);
				break;
	        	
	        case R.id.alce_centerSubmit :
	        	
	        	//Check the entered text, the active count and the data access state before saving
        		Boolean okayToSave = true;
        		String dialogMessage = "";
	        	// The length rule counts tags and query together. For example, "ab" plus "c" is 3
	        	// characters and is rejected.
	        	String tempStringCheck = tagsEditText.getText().toString () + queryEditText.getText().toString();
	        	
	        	if(tempStringCheck.length() < 4) {
	        		okayToSave = false;
	        		dialogMessage = "It is not recommended to create a Living Search with less than 4 characters.";
	        	}
	        	
	        	//myApp counter check.
	        	
	        	if((myApp.myLeapsAll.getActiveLeapCount() >= 10) && (calledFromNew == true)){
	        		okayToSave = false;
	        		dialogMessage = "You have exceeded the limit of 10 active Living Searches - please modify or delete another to add a new one.";
	        	}
	        	
	        	// The checks run in order and each failure overwrites the message, so only the
	        	// last one shows: busy beats the 10-item limit, which beats length. The limit
	        	// applies only to new items, so edits still work at 10.
	        	if(myApp.dataAccessBusy() == true) {
	        		okayToSave = false;
	        		dialogMessage = "Still busy processing results, please try again in a few seconds...";
	        	}
	        	
	        	if(okayToSave == false) {
	        		//display error message as a dialog
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		        	builder.setMessage(dialogMessage)
		        	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	           // OK only dismisses the dialog; nothing is saved and the screen
		        	           // stays open.
		        	           public void onClick(DialogInterface dialog, int id) {
		        	               // User clicked OK
		        	        	   
		        	           }
		        	       });

		        	AlertDialog alert = builder.create();
		        	
		        	alert.show();
	        	}
	        	else {
		        	if(calledFromNew == true){
			        	//SAVE NEW
			        	TextView tempTv = (TextView) findViewById(R.id.alce_query);
			        	myLeapItem.setQuery(tempTv.getText().toString().trim());
			
			        	TextView tempTv1 = (TextView) findViewById(R.id.alce_hashtags);
			        	myLeapItem.setHashtags(tempTv1.getText().toString().trim());
			        	
			        	myLeapItem.setDuration(monitorForPeriod);
			        	
			        	myLeapItem.setId(-1);
			        	
			        	myApp.createLeap(myLeapItem);
		        	}
		        	else {
			        	//UPDATE SELECTED
			        	myLeapItem.setDuration(monitorForPeriod);
			        	// This update path stores both fields untrimmed, while the create path
			        	// trims them.
			        	myLeapItem.setHashtags(tagsEditText.getText().toString ());
			        	myLeapItem.setQuery(queryEditText.getText().toString ());
			        	
			        	myApp.updateLeap(myLeapItem, myNumber);
		        	}
		        	
		        	//Delay the return while the save is still in progress
		        	
		        	if(myApp.dataAccessBusy() == true) {
		        		myProgressIndicator.setVisibility(View.VISIBLE);
		        		
			        	Debug.print("Delaying return until save complete...");
			        	
			        	delayedFinishTimer.removeCallbacks(delayedFinishCallback);
		
			        	delayedFinishTimer.postDelayed(delayedFinishCallback, delay);
		        	}
		        	else {
		        		myProgressIndicator.setVisibility(View.GONE);
		        		
		            	Debug.print("...save finished, close Activity.");
		            	
		            	delayedFinishTimer.removeCallbacks(delayedFinishCallback);
		            	
			        	Intent in1 = new Intent();
			            setResult(RESULT_FIRST_USER,in1);
			            
			    		String toastString = "Your Living Search for '"+myLeapItem.getQuery().trim();
	
			    		if(myLeapItem.getHashtags().trim().length() > 0){ 
			        		toastString = toastString+" " +myLeapItem.getHashtags().trim();
			    		}
			    		
			    		if(calledFromNew == false) {
			    			toastString = toastString+"' has been updated.";
			    		}
			    		else {
			    			toastString = toastString+"' has been created.";
			    		}
			    		Toast.makeText(LeapsCreateEditActivity.this, toastString, Toast.LENGTH_SHORT).show();
	
			            finish();
		        	}
	        	}
	            break;	
        }
        
    } //Close Onclick
    
    
    /**
     * period (0, 1 or 2) indexes butArray and becomes monitorForPeriod, the duration saved with
     * the item. Any value outside 0–2 throws at the padding call.
     */
    private void highlightSelectedButton(int period) {
		deselectOtherButtons(period);

		
    	if(period == 0) {
    		butArray[period].setBackgroundResource(R.drawable.alert_time_hour_on);
    	}
    	else if(period == 1) {
    		butArray[period].setBackgroundResource(R.drawable.alert_time_day_on);
    	}
    	else if(period == 2) {
    		butArray[period].setBackgroundResource(R.drawable.alert_time_week_on);
    	}
    	
    	// Padding is set after the background because a new background drawable can replace the
    	// view's padding with its own.
    	butArray[period].setPadding(0, pixels, 0, pixels);
    	
		monitorForPeriod = period;
    }
    
    private void hideSoftKeyboard(EditText currentET) {
	    // Only acts when an EditText has focus, but the window token is taken from the field
	    // passed in.
	    if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText) {
	        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(currentET.getWindowToken(), 0);
	    }
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * shown hides it.
     */
    private void showSoftKeyboard(EditText currentET) {
	        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED ,0);
    }
    
    private void deselectOtherButtons(int period) {
    	
		for(int i = 0; i < butArray.length; i++) {
			if(!(period == i)) {
				butArray[i].setPadding(0, pixels, 0, pixels);
				
				if(i == 0) {
					butArray[i].setBackgroundResource(R.drawable.alert_time_hour_off);
				}
				else if(i == 1) {
					butArray[i].setBackgroundResource(R.drawable.alert_time_day_off);
				}
				else if(i == 2) {
					butArray[i].setBackgroundResource(R.drawable.alert_time_week_off);
				}
			} 
		} 
    }
    
    /**
     * The bubble shows the total unread count and is hidden when that count is zero.
     */
    public void updateLeapCounter(){
    	int value = myApp.getLeapsAll().getTotalLeapUnreadCount();

    	TextView leapCounter = (TextView) findViewById(R.id.alce_bubble);
    	leapCounter.setText(String.valueOf(value)); 
    	
    	View bubbleLayout = findViewById(R.id.alce_bubble_layout);
    		
    	if(value > 0){
    		bubbleLayout.setVisibility(View.VISIBLE);
    	} else {
    		bubbleLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * myNumber must select a saved item. Its stored duration goes straight to
     * highlightSelectedButton, so it must be 0–2.
     */
    public void loadExistingData(){
    	//Populate existing Leaps data
    	myLeapItem = myApp.myLeapsAll.getSavedLeaps(myNumber);
    	
    	TextView tempTv = (TextView) findViewById(R.id.alce_query);
    	tempTv.setText(myLeapItem.getQuery());

    	TextView tempTv1 = (TextView) findViewById(R.id.alce_hashtags);
    	tempTv1.setText(myLeapItem.getHashtags());
    	
    	Debug.print("Loading Existing with with Duration: "+myLeapItem.getDuration());
    	monitorForPeriod = myLeapItem.getDuration();
    	highlightSelectedButton(monitorForPeriod);
    }
    
    /**
     * A new item starts with the launch query and tags and defaults to the third duration button
     * (a_day, index 2).
     */
    public void loadNewData(){
    	myLeapItem = new LeapsSavedItem();
    	
    	TextView tempTv = (TextView) findViewById(R.id.alce_query);
    	tempTv.setText(queryString);

    	TextView tempTv1 = (TextView) findViewById(R.id.alce_hashtags);
    	tempTv1.setText(tagsString);
    	
    	monitorForPeriod = 2;
    	highlightSelectedButton(2);

    }
}
