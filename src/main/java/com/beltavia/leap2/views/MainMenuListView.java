/*
 * Hosts the main menu as a ListView over its own MainMenuArrayAdapter. On construction it builds
 * seven fixed items, three headers and four commands, hands them and the divider positions to the
 * adapter, and fills the list from them; history entries are later appended after those defaults.
 * Row clicks go straight to the adapter's itemTapped, which reports to the listener set through
 * setAdapterEventListener.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.model.HistoryItem;
import com.beltavia.leap2.model.MainMenuItem;
import com.beltavia.leap2.util.LocalDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainMenuListView extends ListView {
	private MainMenuListView myThis = this;
	private LocalDebug Debug = new LocalDebug(true, true, "MMLV");
	private MainMenuArrayAdapter mAdapter;
	private Context mContext;

	public MainMenuListView(Context context) {
		super(context);
		mContext = context;
		mAdapter = initControl();
		this.setItemsCanFocus(false);
		setListeners();

	}

	public MainMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = initControl();
		this.setItemsCanFocus(false);
		setListeners();
	}

	/**
	 * Order matters: loadDefaults must give the new adapter its items and divider positions before
	 * clearContent copies those items in, and both happen before the adapter is attached.
	 */
	public MainMenuArrayAdapter initControl() {
		mAdapter = new MainMenuArrayAdapter(mContext);
		loadDefaults();

		mAdapter.clearContent();
		this.setAdapter(mAdapter);
		return mAdapter;
	}

	public void setAdapterEventListener(OnMainMenuListViewEventListener inputValue) {
		mAdapter.setOnEventListener(inputValue);
	}

	/**
	 * Reports the adapter's item count, the defaults plus any history rows.
	 */
	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	private void setListeners() {
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Debug.print("List Item Clicked!!! - #" + position);

				// based on the choice made call the correct function
				mAdapter.itemTapped(position);
			}
		});
	}

	// allows scrolling down the view to match the current selection
	private void scrolltoposition(int pos) {
		smoothScrollToPosition(pos);
	}

	public void addMenuItem(MainMenuItem inputItem) {
		mAdapter.addMenuItem(inputItem);		
	}
	
	public void deleteMenuItem(MainMenuItem inputItem) {
		mAdapter.deleteMenuItem(inputItem);		
	}
	
	/**
	 * Builds fresh default items and divider list, then resets the adapter to those defaults only;
	 * history rows go, and since the items are new objects an alert count set earlier returns to
	 * 0.
	 */
	public void clearResults() {
		loadDefaults();
		mAdapter.clearContent();
	}
	
	/**
	 * Builds the fixed rows in display order; their positions matter, since the adapter's alert
	 * count goes to index 4 and dividers appear at 1, 4 and 7.
	 */
	private void loadDefaults() {
		
		List<MainMenuItem> fixedMenuItems = new ArrayList<MainMenuItem>();

		MainMenuItem tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_HEADER);
		tempItem.setText("APPLICATION:");
		tempItem.setIconType(MainMenuItem.ICONTYPE_APPLICATION_HEAD);
		tempItem.setItemCommand(MainMenuItem.COMMAND_NONE);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_COMMAND);
		tempItem.setText("Settings");
		tempItem.setIconType(MainMenuItem.ICONTYPE_SETTINGS);
		tempItem.setItemCommand(MainMenuItem.COMMAND_SETTINGS);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_COMMAND);
		tempItem.setText("Help");
		tempItem.setIconType(MainMenuItem.ICONTYPE_HELP);
		tempItem.setItemCommand(MainMenuItem.COMMAND_HELP);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_HEADER);
		tempItem.setText("ALERTS:");
		tempItem.setIconType(MainMenuItem.ICONTYPE_SEARCH_LIST);
		tempItem.setItemCommand(MainMenuItem.COMMAND_NONE);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_COMMAND_WITH_COUNT);
		tempItem.setText("View Alerts / Results");
		tempItem.setIconType(MainMenuItem.ICONTYPE_VIEW_LIST);
		tempItem.setCount(0);
		tempItem.setItemCommand(MainMenuItem.COMMAND_VIEW_ALERTS);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_COMMAND);
		tempItem.setText("Set an Alert");
		tempItem.setIconType(MainMenuItem.ICONTYPE_ADD_TO_LIST);
		tempItem.setItemCommand(MainMenuItem.COMMAND_SET_ALERT);
		fixedMenuItems.add(tempItem);

		tempItem = new MainMenuItem(MainMenuItem.ITEMTYPE_HEADER);
		tempItem.setText("SEARCH HISTORY:");
		tempItem.setIconType(MainMenuItem.ICONTYPE_HISTORY_HEAD);
		tempItem.setItemCommand(MainMenuItem.COMMAND_NONE);
		fixedMenuItems.add(tempItem);
		
		mAdapter.loadDefaults(fixedMenuItems);
		
		// positions of the rows that show a divider
		List<Integer> divitArray = Arrays.asList(1, 4, 7);	 
		// With seven defaults, dividers fall on Settings (1), "View Alerts / Results" (4) and the
		// first history row (7).
		mAdapter.setDivitArray(divitArray);
	}
		
	/**
	 * Passes the count to the "View Alerts / Results" row, index 4 in the default order.
	 */
	public void setAlertCount(int value) {
		mAdapter.setAlertCount(value);
	}
	
	/**
	 * Wraps each entry in a history-type menu item and has the adapter rebuild defaults plus those
	 * rows, e.g. 15 entries give 10 rows at positions 7 to 16.
	 */
	public void updateHistory(ArrayList<HistoryItem> iItems) {
		ArrayList<MainMenuItem> historyRows = new ArrayList<MainMenuItem>();
		int shownCount = iItems.size();
		
		// only the first ten history entries are shown
		if (shownCount > 10) {
			shownCount = 10;
		}
		
		for (int i = 0; i < shownCount; i++) {
			MainMenuItem historyRow = new MainMenuItem(MainMenuItem.ITEMTYPE_HISTORY);
			historyRow.setHistoryItem(iItems.get(i));
			historyRows.add(historyRow);
		}		
		
		mAdapter.updateHistory(historyRows);
	}
	
}// End of class
