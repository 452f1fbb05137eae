/*
 * Wraps a ListView around its own LeapsSavedResultsListArrayAdapter, created in either
 * constructor, and turns row clicks into an itemSelected callback. The caller sets myNumber
 * through identifySelection to say which saved leap the list shows; on a click that number, the
 * row position, the saved leap's id and the result's item id go to the listener, and the scroll
 * offset captured before the callback is restored after it.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.util.LocalDebug;

public class LeapsSavedResultsListView extends ListView {
	public int myNumber;
	/**
	 * Reference to this list for use inside the anonymous click listener.
	 */
	private LeapsSavedResultsListView myThis = this;
	private LocalDebug Debug = new LocalDebug(true, true, "LSLV");
	// this is for callback to the adapter consumer
	private OnLeapsSavedResultsListViewEventListener _OnLeapsSavedResultsListViewEventListener = null;
	private LeapsSavedResultsListArrayAdapter mAdapter;
	private Context mContext;

	public LeapsSavedResultsListView(Context context) {
		super(context);
		mContext = context;
		mAdapter = initControl();
		// Keeps focus on the rows rather than on views inside them.
		this.setItemsCanFocus(false);
		setListeners();

	}

	public LeapsSavedResultsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = initControl();
		this.setItemsCanFocus(false);
		setListeners();
	}

	/**
	 * Creates a new adapter, attaches it and returns it; it also sets mAdapter itself, which the
	 * constructors assign again.
	 */
	public LeapsSavedResultsListArrayAdapter initControl() {
		mAdapter = new LeapsSavedResultsListArrayAdapter(mContext);
		this.setAdapter(mAdapter);
		return mAdapter;
	}

	public LeapsSavedResultsListArrayAdapter getLeapsSavedResultsListAdapter() {
		return mAdapter;

	}

	/**
	 * myNumber is the saved-leap index the click listener passes to getSelectedId.
	 */
	public void identifySelection(int value) {
		myNumber = value;
	}

	public void hideList() {
		this.setVisibility(GONE);
	}

	public void showList() {
		this.setVisibility(VISIBLE);
	}

	public void setOnLeapsSavedResultsListViewEventListener(
			OnLeapsSavedResultsListViewEventListener listener) {
		this._OnLeapsSavedResultsListViewEventListener = listener;
	}

	private LeapsSavedResultsListArrayAdapter getMyAdapter() {
		return mAdapter;
	}

	private void setListeners() {

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// remember the scroll position so it can be restored
				int idx = myThis.getFirstVisiblePosition();
				// pos is the first visible child's top offset, 0 when no child is laid out.
				int pos = 0;
				View vfirst = myThis.getChildAt(0);
				if (vfirst != null) {
					pos = vfirst.getTop();
				}
				Debug.print("List Item Clicked!!! - #" + position);
				// Requires a listener set beforehand; getSelectedId reads the adapter's wrapper,
				// so updateContent must have run.
				_OnLeapsSavedResultsListViewEventListener.itemSelected(
						myNumber, position, mAdapter.getSelectedId(myNumber),
						mAdapter.getSelectedResultId(position));

				// Puts the first visible row back at its captured offset so the list keeps its
				// scroll position after the callback.
				myThis.setSelectionFromTop(idx, pos);
			}
		});

	}

}// End of class
