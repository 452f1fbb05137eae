/*
 * Adapts a list of strings to list_item_related rows, each showing one string in its label.
 * Besides the ArrayAdapter's own item list, it keeps parallel per-item arrays of text, icon ids,
 * bitmaps and flags, all rebuilt by initArrays to one common length. updateContent replaces both
 * stores together, but the arrays keep empty strings while the adapter list skips them, so
 * getItemsCount can exceed getCount.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;

import java.util.List;

public class RelatedArrayAdapter extends ArrayAdapter<String> {

	LocalDebug Debug = new LocalDebug(false, false, "RAA");
	
	private String[] searchText = {""};
	private int[] searchIcons = {R.drawable.url};
	private Bitmap[] searchIconsBitmaps = new Bitmap[1];
	private boolean[] highlight = new boolean[1];
	private boolean[] customEntry = new boolean[1];
	
	int currentValue = 0;
	
	private boolean isTransparent = true;
	private boolean isHighlight = false;
	
	private final Context context;
	
	/**
	 * ArrayAdapter uses the passed list itself as its item store, so later add and clear calls
	 * change the caller's list; searchText starts as a copy with one slot per value.
	 */
	public RelatedArrayAdapter(Context context, List<String> values) {
		super(context, R.layout.list_item_related, values);
		this.context = context;
		initArrays(values.size());
		for (int i=0; i<values.size(); i++) {
			searchText[i] = values.get(i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_related, parent,
				false);
		TextView textView = (TextView) rowView.findViewById(R.id.lir_label);
		
		textView.setText(getItem(position));

		return rowView;
	}
	
	public int getItemsCount() {
		return searchText.length;
	}
	
	protected CharSequence getItemText(int current) {
		return searchText[current];
	}
		  
	private void initArrays(int numItems) {
		searchText = new String[numItems];
		searchIcons = new int[numItems];
		searchIconsBitmaps = new Bitmap[numItems];
		highlight = new boolean[numItems];
		customEntry = new boolean[numItems];
		for (int i=0; i<numItems; i++) {
			searchText[i] = "na";
			searchIcons[i] = R.drawable.url;
			searchIconsBitmaps[i] = null;
			highlight[i] = false;
			customEntry[i] = false;
		}
	}
	
	public void setIcon(int position, int iconId) {
		searchIcons[position] = iconId;
		notifyDataSetChanged();
	}
	
	public void setIconBitmap(int position, Bitmap tBmp) {
		searchIconsBitmaps[position] = tBmp;
		notifyDataSetChanged();
	}

	public void setIconBitmapOffset(Bitmap tBmp, int offset) {
		// Stores at the middle index plus offset only when that index lies inside the array: with
		// 5 items and offset -1 the index is 1, while offset 3 gives 5 and is ignored.
		if (getItemsCount()/2 + offset >= 0)
			if ((getItemsCount()/2 + offset) <= (searchIconsBitmaps.length - 1)) {
				searchIconsBitmaps[getItemsCount()/2 + offset] = tBmp;
				notifyDataSetChanged();
			}
	}

	public void setIconBitmap(Bitmap tBmp, int tIndex) {
		getCount();
		// Counts back from the adapter's item count, not the array length: with getCount() 4 and
		// tIndex 1 the bitmap goes to slot 3, so tIndex must run from 1 to getCount().
		searchIconsBitmaps[(getCount() - tIndex)] = tBmp;
		notifyDataSetChanged();
	}
	
	public void updateContent(String[] Items) {		
		// Remove all existing items
		clearContent();
		
		// Add all the new Items
		initArrays(Items.length);
		for (int i = 0; i<Items.length; i++) {
			searchText[i] = Items[i];
			searchIcons[i] = R.drawable.url;
        	searchIconsBitmaps[i] = null;
			highlight[i] = false;
			customEntry[i] = false;
			
			// Empty strings stay in searchText but are not added to the adapter: for {"a", "",
			// "b"}, getItemsCount is 3 and getCount is 2. Items must hold no null entries, since
			// length() is called on each.
			if (searchText[i].length() > 0)
				add(searchText[i]);
		}
		
        currentValue = getItemsCount()/2;
        
        notifyDataSetChanged();
	}
	
	public void clearContent() {
		for (int i = 0; i<searchText.length; i++) {
			searchText[i] = "";
			searchIcons[i] = R.drawable.url;
        	searchIconsBitmaps[i] = null;
			highlight[i] = false;
			customEntry[i] = false;
		}
		// clear() empties the adapter list, which is the list passed to the constructor; the
		// arrays keep their length, blanked, until initArrays replaces them.
		clear();
		notifyDataSetChanged();
	}
	
	public String getSearchText(int index) {
		return searchText[index];
	}
	
}
