/*
 * Shows the saved leaps in a list that makes its own LeapsSavedListArrayAdapter in each
 * constructor and passes new data to it through updateContent. Tapping a blank placeholder row,
 * one whose item id is negative, opens the create/edit screen with an empty query and tags.
 * Tapping any other row opens the results screen for that leap.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.activity.LeapsCreateEditActivity;
import com.beltavia.leap2.activity.LeapsResultsListActivity;
import com.beltavia.leap2.model.LeapsAll_v1_wrapper;
import com.beltavia.leap2.model.LivingImagesCached;
import com.beltavia.leap2.util.LocalDebug;

public class LeapsSavedListView extends ListView {
	
	private Context mContext;
	private LeapsSavedListView myThis = this;
	private LeapsSavedListArrayAdapter mAdapter;
	private LocalDebug Debug = new LocalDebug(true,true,"LSLV");
	
	
	public LeapsSavedListView(Context context) {
		super(context);
		mContext = context;
		// initControl also stores the adapter in mAdapter, so the assignment here just keeps the
		// same reference.
		mAdapter = initControl();
		// Row children can't take focus, so taps reach the item click listener.
		setItemsCanFocus(false);
		setListeners();
	}
	
	public LeapsSavedListView(Context context, AttributeSet attrs) {
		super (context, attrs);
		mContext = context;
		mAdapter = initControl();
		setItemsCanFocus(false);
		setListeners();
	}
	
	/**
	 * Calling this again replaces the adapter with an empty one. Earlier content is gone until
	 * updateContent runs again.
	 */
	public LeapsSavedListArrayAdapter initControl(){

    	mAdapter = new LeapsSavedListArrayAdapter(mContext);
        setAdapter(mAdapter);
        
        return mAdapter;
    }
	
	public LeapsSavedListArrayAdapter getLeapsSavedListAdapter(){
		return mAdapter;
	}
	
	public LeapsSavedListArrayAdapter getMyAdapter(){
		return mAdapter;
	}
	
	private void setListeners(){
        
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
            	Debug.print("List Item Clicked!!! - #"+position);
            	
            	// If Blank, open create activity
            	if (mAdapter.getItem(position).getId() < 0) {
            		Intent myIntent = new Intent(mContext, LeapsCreateEditActivity.class);
                  	myIntent.putExtra("calledFromNew", true);
                  	myIntent.putExtra("queryString", "");
                  	myIntent.putExtra("tagsString", "");
                  	mContext.startActivity(myIntent);
            		
            	} else {
            		// Otherwise
            		Intent myIntent = new Intent(mContext, LeapsResultsListActivity.class);
                  	// The results screen gets both the list position and the wrapper's id for that
                  	// position.
                  	myIntent.putExtra("number", position);
                  	myIntent.putExtra("leapIdNumber", mAdapter.getSelectedId(position));
                  	mContext.startActivity(myIntent);
            	}
            }  
        });   
	}
	
	public void updateContent(LeapsAll_v1_wrapper content, LivingImagesCached tBmpArray) {
		
		mAdapter.updateContent(content, tBmpArray);
		
	}

}
