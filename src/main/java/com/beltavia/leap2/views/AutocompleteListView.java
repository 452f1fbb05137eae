/*
 * A list view that owns one AutocompleteArrayAdapter and switches it between autocomplete results
 * and history search terms, recording which one is showing in mMode. Both constructors build an
 * empty adapter through setNewList and install click, long-click and touch listeners that forward
 * to the registered OnAutocompleteListViewEventListener. A click reports the row text and its
 * position, and a long press reports its position only in history mode. Touch down and up are
 * reported without consuming the event. The event listener has to be set through
 * setAutocompleteListViewEventListener before those events arrive.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.util.LocalDebug;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteListView extends ListView {
    
    /**
     * Empty, so both constructors start the list with no rows.
     */
    private String[] ITEMS=new String[0];
    /**
     * Reused by setNewList, which clears and refills it before handing it to a new adapter.
     */
    private List<String> ItemsList=new ArrayList<String>();
    private AutocompleteArrayAdapter mAdapter;
    private Context mContext;
    public final static int ALV_AUTOCOMPLETE=0;
    public final static int ALV_HISTORY=1;
    private int mMode=ALV_AUTOCOMPLETE;
    private LocalDebug Debug=new LocalDebug(true,true,"ALV");
    private OnAutocompleteListViewEventListener _OnAutocompleteListViewEventListener=null;
    
    public AutocompleteListView(Context context) {
        super(context);
        mContext=context;
        mAdapter=setNewList(ITEMS);
        
        // Keeps focus off child views inside rows so that taps reach the item click listener.
        this.setItemsCanFocus(false);
        setAutocompleteListViewListener();
    }
    
    public AutocompleteListView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext=context;

        mAdapter=setNewList(ITEMS);
        
        this.setItemsCanFocus(false);
        setAutocompleteListViewListener();
    }

    /**
     * Builds and installs a fresh adapter each time; code still holding the previous adapter no
     * longer changes what this view shows.
     */
    public AutocompleteArrayAdapter setNewList(String[] items) {
        ItemsList.clear();
        for (int n=0;n<items.length;n++) {
            ItemsList.add(items[n]);
        }
        
        mAdapter = new AutocompleteArrayAdapter(mContext, ItemsList);
        setAdapter(mAdapter);
        
        return mAdapter;
    }
    
    public void hideAutocompleteList() {
        this.setVisibility(GONE);
    }
    
    public void showAutocompleteList() {
        this.setVisibility(VISIBLE);
    }
    
    public int getMode() {
        return mMode;
    }
    
    public boolean isHistory() {
        if (mMode==ALV_HISTORY)
            return true;
        else
            return false;
    }
    
    public void clearContent() {
        mAdapter.clearContent();
    }
    
    public void updateAutocompleteContent(ArrayList<String> resultList) {
        // Mode is recorded first so that isHistory and the long-press handler match the data now
        // shown.
        mMode=ALV_AUTOCOMPLETE;
        mAdapter.updateContent(resultList);
        // Scrolls back toward row 0 with a boundary of 0, so new results are seen from the top.
        smoothScrollToPosition(0, 0);
        Debug.print("Updated Autocomplete");
    }
    
    public void updateHistoryContent(ArrayList<HistoryItem> historyList) {
        mMode=ALV_HISTORY;
        mAdapter.updateHistoryContent(historyList);
        smoothScrollToPosition(0, 0);
        Debug.print("Updated History");
    }
    
    public void setAutocompleteListViewEventListener(OnAutocompleteListViewEventListener listener) {
        _OnAutocompleteListViewEventListener=listener;
    }
    
    private void setAutocompleteListViewListener() {
        setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Any exception raised while reading the row or notifying the listener is logged
                // and dropped, so the click never propagates an error.
                try {
                    Debug.print("onItemClick " + getItemAtPosition(position).toString());
                    // The text is the adapter item at the tapped row, which may differ from
                    // getSearchText(position) when blank entries were skipped.
                    _OnAutocompleteListViewEventListener.itemSelected(getItemAtPosition(position).toString(), position);
                }
                catch ( Exception e) {
                    Debug.print("Cannot get the selected index"+e.toString());
                }
                
            }
        });
        
        // Long presses are only reported in history mode
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) {
                Debug.print("onItemLongClick " + getItemAtPosition(position).toString());
                
                if (mMode==ALV_HISTORY)
                    _OnAutocompleteListViewEventListener.itemLongPressed(position);
                
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent mEvent) {
                if (mEvent.getAction()==MotionEvent.ACTION_DOWN) {
                    Debug.print("Action: DOWN... "+mEvent.toString());
                    _OnAutocompleteListViewEventListener.actionDown();
                }
                if (mEvent.getAction()==MotionEvent.ACTION_UP) {
                    Debug.print("Action: UP... "+mEvent.toString());
                    _OnAutocompleteListViewEventListener.actionUp();
                }
                // Returning false lets the list view handle the touch as well, so scrolling and
                // item clicks keep working.
                return false;
            }
        });
    }
    
}
