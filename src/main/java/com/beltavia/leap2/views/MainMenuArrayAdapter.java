/*
 * Builds the main-menu rows from MainMenuItem values, choosing one of five layouts by item type:
 * command, command with count, saved result, history, or a header for any other type. Each row
 * also gets an icon picked by icon type, and non-header rows show a divider image only at
 * positions listed in divitArray. Taps on a row's icon go through itemTapped to the listener with
 * the item's command, position and text. The defaults from loadDefaults are re-added by
 * clearContent and updateHistory, which also appends history rows, so loadDefaults and
 * setDivitArray must come before those methods or getView.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.MainMenuItem;
import com.beltavia.leap2.util.LocalDebug;

import java.util.ArrayList;
import java.util.List;

public class MainMenuArrayAdapter //
		extends//
		ArrayAdapter<MainMenuItem> {
	LocalDebug Debug = new LocalDebug(true, true, "MMAA");

	// this is for callback to the adapter consumer
	private OnMainMenuListViewEventListener _OnMainMenuListViewEventListener = null;

	/**
	 * Position whose count setAlertCount changes; with MainMenuListView's defaults that is row 4,
	 * "View Alerts / Results", after the APPLICATION: header, Settings, Help and the ALERTS:
	 * header.
	 */
	private final int ALERTITEMNUMBER = 4;
	private final Context _context;
	/**
	 * Positions that show the divider image; getView reads it for every non-header row, so it must
	 * be set first.
	 */
	private List<Integer> divitArray;
	/**
	 * Default items kept so clearContent and updateHistory can rebuild the list from them.
	 */
	private List<MainMenuItem> myMenuItems;

	// //////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	public MainMenuArrayAdapter(Context context) {
		super(context, R.layout.list_item_socialresults);
		_context = context;
		this.clear();
	}

	public MainMenuArrayAdapter(Context context, //
			List<MainMenuItem> values) {
		super(context, R.layout.list_item_socialresults, values);
		_context = context;
		// Empties the adapter right after the superclass is given the values, so both constructors
		// start with no items until clearContent or updateHistory adds them.
		this.clear();
	}

	public void setOnEventListener(OnMainMenuListViewEventListener listener) {
		this._OnMainMenuListViewEventListener = listener;
	}

	/**
	 * Keeps the list reference only; its items are added later by clearContent or updateHistory.
	 */
	public void loadDefaults(List<MainMenuItem> values) {
		myMenuItems = values;
	}

	/**
	 * Inflates a new row on every call without reusing convertView; the item-type branch picks the
	 * layout and fills its text fields, then the icon and tap handler are set for every type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		TextView iTextView, textCount, textCount2;
		ImageView iImageView;

		if (this.getItem(position).getItemType() == MainMenuItem.ITEMTYPE_COMMAND) {
			rowView = inflater.inflate(R.layout.list_item_mainmenu_command,
					parent, false);
			// disable click as whole control is handled
			rowView.setClickable(false);
			iTextView = (TextView) rowView.findViewById(R.id.mm_command_text);
			iImageView = (ImageView) rowView.findViewById(R.id.mm_command_icon);
			ImageView divitImage = (ImageView) rowView
					.findViewById(R.id.mm_command_divit);

			// Position is boxed and compared by value, e.g. position 4 shows the divider with the
			// default list of 1, 4 and 7.
			if (divitArray.contains(position)) {
				divitImage.setVisibility(View.VISIBLE);
			} else {
				divitImage.setVisibility(View.GONE);
			}

			iTextView.setText(this.getItem(position).getText());
		} else if (this.getItem(position).getItemType() == MainMenuItem.ITEMTYPE_COMMAND_WITH_COUNT) {
			rowView = inflater.inflate(
					R.layout.list_item_mainmenu_command_with_count, parent,
					false);
			// disable click as whole control is handled
			rowView.setClickable(false);
			iTextView = (TextView) rowView.findViewById(R.id.mm_command_text);
			iImageView = (ImageView) rowView.findViewById(R.id.mm_command_icon);
			ImageView divitImage = (ImageView) rowView
					.findViewById(R.id.mm_command_divit);

			if (divitArray.contains(position)) {
				divitImage.setVisibility(View.VISIBLE);
			} else {
				divitImage.setVisibility(View.GONE);
			}

			textCount = (TextView) rowView.findViewById(R.id.mm_command_count);
			// The count shows as decimal text, e.g. 3 shows "3".
			textCount.setText(Integer.toString(this.getItem(position).getCount()));
			iTextView.setText(this.getItem(position).getText());
		} else if (this.getItem(position).getItemType() == MainMenuItem.ITEMTYPE_SAVEDRESULT) {
			rowView = inflater.inflate(R.layout.list_item_mainmenu_saved_result,
					parent, false);
			// disable click as whole control is handled
			rowView.setClickable(false);
			iTextView = (TextView) rowView.findViewById(R.id.mm_command_text);
			iImageView = (ImageView) rowView.findViewById(R.id.mm_command_icon);
			ImageView divitImage = (ImageView) rowView
					.findViewById(R.id.mm_command_divit);

			if (divitArray.contains(position)) {
				divitImage.setVisibility(View.VISIBLE);
			} else {
				divitImage.setVisibility(View.GONE);
			}

			textCount = (TextView) rowView.findViewById(R.id.mm_command_count);
			// Saved results put the date-time in the count field, the item text in the second line
			// and the URL in the main text field.
			textCount.setText(this.getItem(position).getDateTime());
			textCount2 = (TextView) rowView.findViewById(R.id.mm_command_text2);
			textCount2.setText(this.getItem(position).getText());
			iTextView.setText(this.getItem(position).getUrl());
		} else if (this.getItem(position).getItemType() == MainMenuItem.ITEMTYPE_HISTORY) {
			rowView = inflater.inflate(
					R.layout.list_item_mainmenu_history, parent, false);
			// disable click as whole control is handled
			rowView.setClickable(false);
			iTextView = (TextView) rowView.findViewById(R.id.mm_command_text);
			iImageView = (ImageView) rowView.findViewById(R.id.mm_command_icon);
			ImageView divitImage = (ImageView) rowView
					.findViewById(R.id.mm_command_divit);

			if (divitArray.contains(position)) {
				divitImage.setVisibility(View.VISIBLE);
			} else {
				divitImage.setVisibility(View.GONE);
			}

			textCount = (TextView) rowView.findViewById(R.id.mm_command_count);
			textCount.setText(this.getItem(position).getDateTime());
			iTextView.setText(this.getItem(position).getText());
		} else {
			// Any other item type, headers included, uses the header layout, which has no divider.
			rowView = inflater.inflate(R.layout.list_item_mainmenu_header,
					parent, false);
			// disable click as whole control is handled
			rowView.setClickable(false);
			iTextView = (TextView) rowView.findViewById(R.id.mm_header_text);
			iImageView = (ImageView) rowView.findViewById(R.id.mm_header_icon);
			iTextView.setText(this.getItem(position).getText());
		}

		// The icon depends only on the icon type, not the item type; unmatched values fall to the
		// default image.
		switch (getItem(position).getIconType()) {
		case MainMenuItem.ICONTYPE_SETTINGS:
			iImageView.setImageResource(R.drawable.menu_icon_settings);
			break;
		case MainMenuItem.ICONTYPE_VIEW_LIST:
			iImageView.setImageResource(R.drawable.menu_icon_view);
			break;
		case 2:
			iImageView.setImageResource(R.drawable.url);
			break;
		case MainMenuItem.ICONTYPE_ADD_TO_LIST:
			iImageView.setImageResource(R.drawable.menu_icon_add);
			break;
		case MainMenuItem.ICONTYPE_SEARCH_LIST:
			iImageView.setImageResource(R.drawable.menu_icon_alerts);
			break;
		case MainMenuItem.ICONTYPE_SAVED_RESULT:
			iImageView.setImageResource(R.drawable.menu_icon_saved);
			break;
		case MainMenuItem.ICONTYPE_RESULT_WEB:
			iImageView.setImageResource(R.drawable.menu_icon_web);
			break;
		case MainMenuItem.ICONTYPE_RESULT_IMAGE:
			iImageView.setImageResource(R.drawable.menu_icon_images);
			break;
		case MainMenuItem.ICONTYPE_RESULT_LOCAL:
			iImageView.setImageResource(R.drawable.menu_icon_local);
			break;
		case MainMenuItem.ICONTYPE_HISTORY_HEAD:
			iImageView.setImageResource(R.drawable.menu_icon_history);
			break;
		case MainMenuItem.ICONTYPE_HISTORY_ITEM:
			iImageView.setImageResource(R.drawable.menu_icon_historyitem);
			break;
		case MainMenuItem.ICONTYPE_APPLICATION_HEAD:
			iImageView.setImageResource(R.drawable.menu_icon_application);
			break;
		case MainMenuItem.ICONTYPE_HELP:
			iImageView.setImageResource(R.drawable.menu_icon_help);
			break;
		default:
			iImageView.setImageResource(R.drawable.url);
			break;
		}
		
		// Final copy of the item so the click handler can log its text.
		final MainMenuItem tempObject = getItem(position);
		
		// Only the icon gets a tap handler here; whole-row clicks come through MainMenuListView's
		// onItemClick, which also calls itemTapped.
		iImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Debug.print("Main Menu Item Tapped: " + tempObject.getText());
				itemTapped(position);
				
			}
		});

		
		
		return rowView;
	}

	public void itemTapped(int position) {
		// The listener must be set through setOnEventListener before any tap.
		_OnMainMenuListViewEventListener.itemSelected(getItemCommand(position),
				position, getItemText(position));
	}

	public int getItemsCount() {
		return this.getCount();
	}

	protected String getItemText(int index) {
		return this.getItem(index).getText();
	}

	public int getItemType(int index) {
		return this.getItem(index).getItemType();
	}

	public int getItemCommand(int index) {
		return this.getItem(index).getItemCommand();
	}

	public void addMenuItem(MainMenuItem inputItem) {
		// ArrayAdapter's add notifies the list by default, so no explicit redraw follows.
		this.add(inputItem);
	}

	public void deleteMenuItem(MainMenuItem inputItem) {
		// remove matches by equals; an item not in the list leaves it unchanged.
		this.remove(inputItem);
	}

	// Adapter methods

	public void clearContent() {
		// Resets to the defaults only, dropping any history rows; myMenuItems must have been set
		// by loadDefaults.
		clear();
		for (int i = 0; i < myMenuItems.size(); i++) {
			this.add(myMenuItems.get(i));
		}
		notifyDataSetChanged();
	}

	public void setDivitArray(List<Integer> value) {
		divitArray = value;
	}
	
	public void setAlertCount(int value) {
		// Changes the count on that item in place and redraws; the list must hold at least five
		// items.
		getItem(ALERTITEMNUMBER).setCount(value);
		notifyDataSetChanged();
	}
	
	public void updateHistory(ArrayList<MainMenuItem> iItems) {
		// Rebuilds from scratch, defaults first, then history rows in order, so with seven
		// defaults the first history row lands at index 7.
		clear();
		for (int i = 0; i < myMenuItems.size(); i++) {
			this.add(myMenuItems.get(i));
		}
		
		for (int i = 0; i < iItems.size(); i++) {
			this.add(iItems.get(i));		
		}
		notifyDataSetChanged();
	}
	
}// End of class
