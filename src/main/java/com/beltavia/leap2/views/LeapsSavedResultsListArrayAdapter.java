/*
 * Supplies the rows of a list of saved results for one saved leap, drawing each LeapsSavedResult
 * with read or unread styling, a relative time and a cached thumbnail. updateContent is the entry
 * point: it empties the list, keeps the wrapper and image cache, sizes the per-row highlight and
 * icon arrays and adds each result whose title is not empty. getView reads those arrays and the
 * image cache on every call, so updateContent must run before rows are drawn. setHighlighted
 * clears every flag before setting one, and modifySpans turns URL spans into links that report to
 * the listener and highlight their row.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsAll_v1_wrapper;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.LivingImagesCached;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TimeUtils;

import java.util.List;

public class LeapsSavedResultsListArrayAdapter //
		extends//
		ArrayAdapter<LeapsSavedResult> {
	/**
	 * Logger whose print calls trace creation times, taps and link clicks.
	 */
	LocalDebug Debug = new LocalDebug(true, true, "LSLAA");
	// this is for callback to the adapter consumer
	private OnLeapsSavedListViewEventListener _OnLeapsSavedListViewEventListener = null;
	private final Context context;
	/**
	 * Set by updateContent; getSelectedId reads saved leaps from it by index.
	 */
	private LeapsAll_v1_wrapper leapsAllContent;
	/**
	 * Thumbnail cache keyed by the thumbnail's string form; set by updateContent and read on every
	 * getView call.
	 */
	private LivingImagesCached myLeapsBitmaps;

	/**
	 * Per-row icon slots; both constructors replace this one-element array through initArrays.
	 */
	private Bitmap[] leapsSavedIconsBitmaps = new Bitmap[1];
	/**
	 * Per-row highlight flags read by getView; after setHighlighted exactly one is true.
	 */
	private boolean[] highlight = { true };
	int currentValue = 0;
	private int currentPosition;
	private boolean isTransparent = true;
	/**
	 * True after setHighlighted and false after clearHighlights.
	 */
	private boolean isHighlight = false;

	/**
	 * Starts empty, so both per-row arrays get length zero until updateContent sizes them.
	 */
	public LeapsSavedResultsListArrayAdapter(Context context) {
		super(context, R.layout.list_item_savedleaps);
		this.context = context;

		initArrays(0);
	}

	/**
	 * Sizes the per-row arrays to the given list, one slot per value.
	 */
	public LeapsSavedResultsListArrayAdapter(Context context, //
			List<LeapsSavedResult> values) {
		super(context, R.layout.list_item_savedleaps, values);
		this.context = context;

		initArrays(values.size());
	}

	public void setOnLeapsSavedListViewEventListener(
			OnLeapsSavedListViewEventListener listener) {
		this._OnLeapsSavedListViewEventListener = listener;
	}

	/**
	 * Inflates a fresh row on every call without reusing convertView, then styles it from the
	 * item: background from the highlight flag, weight and colour from the read state, plain-text
	 * description, title-driven header fields and a thumbnail.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_item_savedleapsresult,
				parent, false);
		// disable click as whole control is handled
		rowView.setClickable(false);

		TextView textName = (TextView) rowView.findViewById(R.id.lisl_label1);
		TextView textId = (TextView) rowView.findViewById(R.id.lisl_label1a);
		TextView textTime = (TextView) rowView.findViewById(R.id.lisl_label1b);
		TextView textContent = (TextView) rowView.findViewById(R.id.lisl_label2);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.lisl_logo);
		RelativeLayout rlayout = (RelativeLayout) rowView
				.findViewById(R.id.lisl_layout);

		// Uses the same id as rlayout, so this is the same view; the drawable set below is applied
		// after the highlight colour.
		View readIndicator = rowView.findViewById(R.id.lisl_layout);

		// background shows whether this row is the highlighted one
		if (highlight[position]) {
			rlayout.setBackgroundColor(Color.GRAY);
		} else {
			rlayout.setBackgroundColor(Color.WHITE);
		}

		// The 0xff prefix makes colours fully opaque; read rows use the lighter 0x777777 grey,
		// unread rows the darker 0x222222.
		if (getItem(position).getHasBeenRead()) {
			textName.setTypeface(null, Typeface.NORMAL);
			textName.setTextColor(0xff777777);
			textContent.setTextColor(0xff777777);
			readIndicator
					.setBackgroundResource(R.drawable.itembg_livingsearch_read);
		} else {
			textName.setTypeface(null, Typeface.BOLD);
			textName.setTextColor(0xff222222);
			textContent.setTextColor(0xFF222222);
			readIndicator
					.setBackgroundResource(R.drawable.itembg_livingsearch_on);
		}

		// description is shown as plain text with the HTML markup stripped
		textContent.setText(Html.fromHtml(getItem(position).getDescription())
				.toString());

		if (getItem(position) != null) {
			// A non-empty title shows as a handle, e.g. title "leap" shows "@leap"; an empty title
			// blanks name and handle and shows the fixed time "00:00".
			if (getItem(position).getTitle().length() > 0) {
				textId.setText("@" + getItem(position).getTitle());
				if (getItem(position).getUserName() == null) {
					textName.setText("");
				} else {
					textName.setText(getItem(position).getUserName());
				}
				Debug.print("TIME: "
						+ getItem(position).getCreatedDate()
						+ " / "
						+ TimeUtils.getTimeString(getItem(position)
								.getCreatedDate()) + " / "
						+ TimeUtils.getTimeDeltaString(getItem(position)
								.getCreatedDate()));
				// Shows the time since creation from TimeUtils rather than the absolute time
				// logged above.
				textTime.setText(TimeUtils.getTimeDeltaString(getItem(position)
						.getCreatedDate()));
			} else {
				textId.setText("");
				textName.setText("");
				textTime.setText("00:00");
			}

		}

		// The cache is keyed by the thumbnail's toString; a miss falls back to the generic avatar
		// below.
		Bitmap tempBmp = myLeapsBitmaps.getBitmap(getItem(position)
				.getThumbnail().toString());
		if (tempBmp == null) {
			// no bitmap was retrieved from url
			imageView.setImageResource(R.drawable.avatar_generic_r);
		} else {
			// round the bitmap corners
			tempBmp = ImageHelper.getRoundedCornerBitmap(tempBmp, 5, 100, 100);
			imageView.setImageBitmap(tempBmp);
		}

		return rowView;
	}

	// called when a saved result list item is selected
	public void itemTapped(int position) {
		// Only logs the tapped item's description; selection itself is reported by
		// LeapsSavedResultsListView's click listener.
		Debug.print("Clicked Saved Leap: @" + getItem(position).getDescription());
	}

	/**
	 * Returns the result's own item id, which LeapsSavedResultsListView passes as the last
	 * argument of itemSelected.
	 */
	public long getSelectedResultId(int position) {
		return getItem(position).getItemId();
	}

	/**
	 * Looks up the saved leap by index in the wrapper set by updateContent, not in this adapter's
	 * items, and returns its id.
	 */
	public int getSelectedId(int savedLeapIndex) {
		return leapsAllContent.getSavedLeaps(savedLeapIndex).getId();
	}

	public int getItemsCount() {
		return this.getCount();
	}

	protected CharSequence getItemText(int index) {
		return this.getItem(index).getDescription();
	}

	/**
	 * Replaces both per-row arrays with new ones of the given length, every slot null or false;
	 * length 0 gives empty arrays.
	 */
	private void initArrays(int length) {
		leapsSavedIconsBitmaps = new Bitmap[length];
		highlight = new boolean[length];

		for (int i = 0; i < length; i++) {
			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;
		}
	}

	public String getIconUrl(int index) {
		return null;
	}

	/**
	 * Stores the bitmap in the row's slot and redraws; index must be below the length given to
	 * initArrays.
	 */
	public void setIconBitmap(int index, Bitmap tBmp) {
		leapsSavedIconsBitmaps[index] = tBmp;
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag first so only index stays highlighted, e.g. highlighting 2 after 0 leaves
	 * just row 2 grey; index must fall inside the array.
	 */
	public void setHighlighted(int index) {
		int count;

		// need to loop through and reset all the highlighting
		for (count = 0; count < highlight.length; count++) {
			highlight[count] = false;
		}
		isHighlight = true;
		highlight[index] = true;
		notifyDataSetChanged();
	}

	public void clearHighlights() {
		isHighlight = false;
		int count;

		// need to loop through and reset all the highlighting
		for (count = 0; count < highlight.length; count++) {
			highlight[count] = false;
		}
		notifyDataSetChanged();
	}

	// Adapter methods
	public void updateContent(LeapsAll_v1_wrapper content,
			int savedLeapIndex, LivingImagesCached tBmpArray) {
		// Clearing runs against the old array sizes, before initArrays replaces them for the new
		// content.
		this.clearContent();

		// adds new list to adapter
		leapsAllContent = content;
		myLeapsBitmaps = tBmpArray;

		LeapsSavedResult[] tempSavedLeapsResults = leapsAllContent
				.getSavedLeapsResultsArray(savedLeapIndex);
		// Sizes both per-row arrays to the number of results the wrapper returns for this saved
		// leap.
		initArrays(tempSavedLeapsResults.length);
		for (int i = 0; i < tempSavedLeapsResults.length; i++) {
			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;
			// results without a title are not listed
			if (!tempSavedLeapsResults[i].getTitle().equals("")) {
				add(tempSavedLeapsResults[i]);
			}
		}
		// Invalidated rather than changed, so the list treats the old data as gone and redraws
		// from scratch.
		notifyDataSetInvalidated();
	}

	public void clearContent() {

		// reset the per-item state of the current items
		for (int i = 0; i < this.getItemsCount(); i++) {
			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;
		}
		// Removes all adapter items; the per-row arrays keep their length until initArrays runs
		// again.
		clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the description as stored, HTML markup included, unlike the stripped text getView
	 * shows.
	 */
	public String getSearchText(int value) {
		return getItem(value).getDescription();
	}

	/**
	 * Replaces each URL span with a ClickableSpan over the same range and flags; a click logs the
	 * URL, passes it to the listener's linkTapped and highlights the row at position.
	 */
	Spannable modifySpans(Spannable inputSpan, int position) {
		URLSpan[] spans = inputSpan.getSpans(0, inputSpan.length(),
				URLSpan.class);

		for (URLSpan span : spans) {
			int start = inputSpan.getSpanStart(span);
			int end = inputSpan.getSpanEnd(span);
			int flags = inputSpan.getSpanFlags(span);

			// The old span is removed before the new one is set so the range does not carry both.
			inputSpan.removeSpan(span);

			final String tempString = span.getURL();
			// Copied into final locals so the anonymous span can capture them.
			final int tempPosition = position;

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					// Respond to click

					Debug.print("+++: clicked url: " + tempString);
					// Needs a listener set through setOnLeapsSavedListViewEventListener before any
					// link is clicked.
					_OnLeapsSavedListViewEventListener.linkTapped(tempString);
					setHighlighted(tempPosition);
				}
			};
			inputSpan.setSpan(clickableSpan, start, end, flags);
		}

		return inputSpan;
	}
}// End of class
