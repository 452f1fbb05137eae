package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.OnLeapApplicationEventListener;
import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.views.LeapsSavedListView;

/**
 * Lists the saved Living Searches and refreshes whenever the application reports updated data.
 */
public class LeapsListActivity extends Activity {

	private LocalDebug Debug = new LocalDebug(true, true, "LLA");

	//Constants
	public static final String PREFS_NAME = "LeapServiceSettings";
	public static final String PREFS_NAME_MLOCK = "LeapServiceMainLock";
	public static final String PREFS_NAME_SLOCK = "LeapServiceServiceLock";
	public static final String PREFS_NAME_ALOCK = "LeapServiceAMasterLock";

	private Button backButton;
	private LeapsSavedListView myListView;
	private ApplicationClass myApp;
	private TextView bubbleText;
	
	
	/**
	 * Once the application reports new data, this hides the loading indicators shown in onStart
	 * and refreshes the counter, the list and whether the list or the empty message shows.
	 */
	private OnLeapApplicationEventListener eventListener_Application = new OnLeapApplicationEventListener() {
		
		@Override
		public void dataUpdated(boolean notifyUser) {
			Debug.print("GOT DATA UPDATED FROM APPLICATION");
			
			//Turn off the progress bar when data is back to start
			findViewById(R.id.list_ProgressBar).setVisibility(View.GONE);

			findViewById(R.id.all_listcomponentProgressLayout).setVisibility(View.GONE);

			updateLeapCounter();
			updateListView();
			showHideListOrMessage();
		}
	};
	
	
	 /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leapslist);
		
		backButton = (Button) findViewById(R.id.all_back);
		backButton.setOnClickListener(new View.OnClickListener() {
		   	public void onClick(View v) {
		   		finish();
		   	}
		});
		
		myListView = (LeapsSavedListView) findViewById(R.id.all_listcomponent);
		
		//Set the reference to the Application Object
		myApp = (ApplicationClass) getApplication();
		
        initApplicationListener();
        
		myApp.mGA.GARegisterScreen("alertlist");
    }
	
    @Override
    public void onStart() {
        super.onStart();
        
        // A true result means a load was started, so the progress views stay visible until
        // dataUpdated hides them.
        if(myApp.conditionallyLoadLeaps(false) == true) {

			LinearLayout leapCounterView = (LinearLayout) findViewById(R.id.all_bubblebg);
			leapCounterView.setVisibility(View.VISIBLE);
        	
			findViewById(R.id.list_ProgressBar).setVisibility(View.VISIBLE);
			
			findViewById(R.id.all_listcomponentProgressLayout).setVisibility(View.VISIBLE);
        }
        
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the list clears every notification this app has posted.
		mNM.cancelAll();
		
		updateLeapCounter();
        updateListView();
		
    	showHideListOrMessage();
        
    }
    
    public void updateListView(){
    	myListView.updateContent(myApp.myLeapsAll, myApp.getLeapsBitmaps());
    }
    
    public void updateLeapCounter(){
    	int value = myApp.myLeapsAll.getTotalLeapUnreadCount();

    	TextView leapCounter = (TextView) findViewById(R.id.all_bubble);
    	leapCounter.setText(String.valueOf(value)); 
    	
    	View bubbleBg = findViewById(R.id.all_bubblebg);
    		
    	if(value > 0){
    		bubbleBg.setVisibility(View.VISIBLE);
    	} else {
    		bubbleBg.setVisibility(View.GONE);
    	}
    }
    
    private void showHideListOrMessage(){
    	// With no saved searches, an empty-state message is shown on opaque light grey
    	// (0xffeeeeee) in place of the list. Otherwise the list is shown on opaque black.
    	if(myApp.myLeapsAll.getTotalLeapCount() == 0) {
    		findViewById(R.id.all_nolivingmessage).setVisibility(View.VISIBLE);

    		findViewById(R.id.all_listcomponentFrame).setVisibility(View.GONE);
    		findViewById(R.id.all_master).setBackgroundColor(0xffeeeeee);
    	} else {
    		findViewById(R.id.all_nolivingmessage).setVisibility(View.GONE);
    		
    		findViewById(R.id.all_listcomponentFrame).setVisibility(View.VISIBLE);
    		findViewById(R.id.all_master).setBackgroundColor(Color.BLACK);
    	}
    }
    
    private void initApplicationListener()
    {
    	myApp.setOnLeapApplicationEventListenerList(eventListener_Application);
    }
}
