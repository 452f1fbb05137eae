/*
 * Shows related or history strings in a ListView through a RelatedArrayAdapter. It forwards item
 * clicks, long presses and touch down and up to one registered OnRelatedListViewEventListener.
 * Both update methods load the strings into the same adapter, record which kind was loaded in
 * mMode, and scroll back to the top; mMode then decides whether long presses are reported.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.util.LocalDebug;

import java.util.ArrayList;
import java.util.List;

public class RelatedListView extends ListView {

	
	private String[] ITEMS = {};

    public static final int RLV_RELATED = 0;
    public static final int RLV_HISTORY = 1;
    
    /**
     * Backing list handed to the adapter, so the adapter's add and clear also change it;
     * setNewList refills it before building a new adapter on it.
     */
    private List<String> ItemsList = new ArrayList<String>();
    
    /**
     * Starts at RLV_RELATED (0) until one of the update methods changes it.
     */
    private int mMode = 0;
	
	private RelatedArrayAdapter mAdapter;
    
    private LocalDebug Debug = new LocalDebug(true, true, "RLV");
    
    private OnRelatedListViewEventListener _OnRelatedListViewEventListener = null;

    private Context mContext;
    
    public RelatedListView(Context context) {
        super(context);
        mContext = context;
        
        // mContext is set first because the adapter keeps this context to inflate its rows.
        mAdapter = setNewList(ITEMS);
        setItemsCanFocus(false);
        setRelatedListViewListener();
    }

    public RelatedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        mAdapter = setNewList(ITEMS);
        setItemsCanFocus(false);
        setRelatedListViewListener();
    }
    
    public RelatedArrayAdapter setNewList(String[] mItems) {
	    	ItemsList.clear();
	    	for (int i=0; i<mItems.length; i++) {
		    	ItemsList.add(mItems[i]);
	    	}
	        
	    	mAdapter = new RelatedArrayAdapter(mContext, ItemsList);
	        setAdapter(mAdapter);
    	return mAdapter;
    }
    
    public void hideRelatedList() {
    	setVisibility(View.GONE);
    }
    
    public void showRelatedList() {
    	setVisibility(View.VISIBLE);
    }
    
    public int getMode() {
    	return mMode;
    }
    
    public boolean isHistory() {
    	return mMode==RLV_HISTORY;
    }
    
    public void clearContent() {
    	mAdapter.clearContent();
    }
    
    public void updateRelatedContent(String[] srText) {
    	mMode = RLV_RELATED;
    	mAdapter.updateContent(srText);
    	smoothScrollToPosition(0,0);
    }
    
    public void updateHistoryContent(String[] srText) {
    	mMode = RLV_HISTORY;
    	mAdapter.updateContent(srText);
    	smoothScrollToPosition(0,0);
    }
    
    public void setRelatedListViewEventListener(OnRelatedListViewEventListener _listener) {
    	_OnRelatedListViewEventListener = _listener;
    }

	private void setRelatedListViewListener() {
		
		setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
                   // If no listener is set, or the listener itself throws, the exception is caught
                   // here, logged, and the click is dropped.
                   try {
              	 	Debug.print("onItemClick "+getItemAtPosition(position).toString());
              	 	_OnRelatedListViewEventListener.itemSelected(getItemAtPosition(position).toString(), position);
                   } catch (Exception ex) {
                  	 	Debug.print("Cannot get the selected index"+ex.toString());
                   }
            }
	    });

		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		     @Override           
		             public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		             	Debug.print("onItemLongClick "+getItemAtPosition(position).toString());
		             	
		             	// Only history mode reports long presses, but returning true consumes the
		             	// press in both modes, so no click follows it.
		             	if (mMode == RLV_HISTORY)
		             		_OnRelatedListViewEventListener.itemLongPressed(position);
		             	
		                 return true;
		             }

		         });
		
		setOnTouchListener(new View.OnTouchListener() {
			
			     @Override
		         public boolean onTouch(View v, MotionEvent event) {
			         // These touch calls are not wrapped in try/catch, so a listener must be set
			         // before the first touch.
			         if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Debug.print("Action: DOWN... "+event.toString());
						_OnRelatedListViewEventListener.actionDown();
			         }
			         if (event.getAction() == MotionEvent.ACTION_UP) {
							Debug.print("Action: UP... "+event.toString());
							_OnRelatedListViewEventListener.actionUp();
				     }
				     // Returning false leaves the event to ListView, so scrolling, clicks and long
				     // presses keep working.
				     return false;
			     }
			 });
	}
    
}
