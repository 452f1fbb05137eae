/*
 * Builds the rows of the saved-leaps list from LeapsSavedItem entries. It adds detail looked up by
 * position in a LeapsAll_v1_wrapper and thumbnails from a LivingImagesCached. updateContent loads
 * the data, skips entries with id 0 and pads the list with blank placeholder entries. Rows whose
 * item id is negative use the blank layout and trigger creation in the hosting list. Two parallel
 * arrays keep per-position icon and highlight state. Their length must cover the item count,
 * because clearContent and setHighlighted index them by position.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.LivingImagesCached;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TimeUtils;

import java.util.List;

public class LeapsSavedListArrayAdapter extends ArrayAdapter<LeapsSavedItem> {

	private static final int MAXBLANKS = 3;

	LocalDebug Debug = new LocalDebug(true, true, "LSLAA");
	private OnLeapsSavedListViewEventListener _OnLeapsSavedListViewEventListener = null;
	private int currentPosition;
	private Bitmap[] leapsSavedIconsBitmaps = new Bitmap[1];
	private boolean[] highlight = { true };
	int currentValue = 0;

	private boolean isTransparent = true;
	private boolean isHighlight = false;
	private final Context context;

	private LeapsAll_v1_wrapper myLeapsAll;
	private LivingImagesCached myLeapsBitmaps;

	public LeapsSavedListArrayAdapter(Context context) {
		super(context, R.layout.list_item_savedleaps);
		this.context = context;
		initArrays(0);
	}

	public LeapsSavedListArrayAdapter(Context context, List<LeapsSavedItem> values) {
		super(context, R.layout.list_item_savedleaps, values);
		this.context = context;
		initArrays(values.size());
	}

	public void setOnLeapsSavedListViewEventListener(OnLeapsSavedListViewEventListener listener) {
		_OnLeapsSavedListViewEventListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (getItem(position).getId() < 0) {
			// Blank Entry:
			rowView = inflater.inflate(R.layout.list_item_savedleaps_blank, parent, false);
		} else {

			rowView = inflater.inflate(R.layout.list_item_savedleaps, parent, false);
			rowView.setClickable(false);
			TextView textQuery = (TextView) rowView.findViewById(R.id.lisl_label0);
			TextView textName = (TextView) rowView.findViewById(R.id.lisl_label1);
			TextView textContent = (TextView) rowView.findViewById(R.id.lisl_label2);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.lisl_logo);

			TextView textBubble = (TextView) rowView.findViewById(R.id.lisl_bubble);
			View bubbleBg = rowView.findViewById(R.id.lisl_bubblebackground);
			ImageView imageArrow = (ImageView) rowView.findViewById(R.id.lisl_arrow);

			RelativeLayout rlayout = (RelativeLayout) rowView.findViewById(R.id.lisl_layout);

			int unreadCount = myLeapsAll.getSavedLeapUnreadCount(position);
			textBubble.setText(String.valueOf(unreadCount));

			// The bubble background is shown only when there are unread results. The count text is
			// set either way.
			if (unreadCount > 0) {
				bubbleBg.setVisibility(View.VISIBLE);
			} else {
				bubbleBg.setVisibility(View.GONE);
			}

			// Either an expiration that passes TimeUtils.isGreaterThanNow or a status of "expired"
			// marks the row as expired.
			boolean isExpired = false;

			if (TimeUtils.isGreaterThanNow(getItem(position).getExpiration())) {
				isExpired = true;
			}

			if (getItem(position).getStatus().equals("expired")) {
				isExpired = true;
			}

			// Expired styling wins over unread styling. Otherwise unread rows get the "on"
			// background, black text and no arrow, and read rows get the "off" background with the
			// arrow shown.
			if (isExpired) {
				rlayout.setBackgroundResource(R.drawable.itembg_livingsearch_exp);
				textQuery.setTextColor(0xFF808285);
			} else {
				if (unreadCount > 0) {
					imageArrow.setVisibility(View.GONE);
					rlayout.setBackgroundResource(R.drawable.itembg_livingsearch_on);
					textQuery.setTextColor(Color.BLACK);
				} else {
					imageArrow.setVisibility(View.VISIBLE);
					rlayout.setBackgroundResource(R.drawable.itembg_livingsearch_off);
					textQuery.setTextColor(0xFF808285);
				}
			}

			// The first result of the saved leap supplies the name line and description. With user
			// u1 and title t the name reads "u1 @t - " plus the time delta. A null user gives " @t
			// - " plus the delta. An empty title clears both fields, and a null result leaves the
			// inflated text untouched.
			if (myLeapsAll.getSavedLeapsResults(position, 0) != null) {
				if (myLeapsAll.getSavedLeapsResults(position, 0).getTitle().length() > 0) {
					if (myLeapsAll.getSavedLeapsResults(position, 0).getUserName() == null) {
						textName.setText(" @" + myLeapsAll.getSavedLeapsResults(position, 0).getTitle() + " - "
								+ TimeUtils.getTimeDeltaString(myLeapsAll.getSavedLeapsResults(position, 0).getCreatedDate()));
					} else {
						textName.setText(myLeapsAll.getSavedLeapsResults(position, 0).getUserName() + " @" + myLeapsAll.getSavedLeapsResults(position, 0).getTitle() + " - "
								+ TimeUtils.getTimeDeltaString(myLeapsAll.getSavedLeapsResults(position, 0).getCreatedDate()));
					}

					// Parsing the HTML and then calling toString keeps only the plain text,
					// dropping markup and links.
					textContent.setText(Html.fromHtml(myLeapsAll.getSavedLeapsResults(position, 0).getDescription()).toString());
				} else {
					textName.setText("");
					textContent.setText("");
				}

			}

			textQuery.setText(getItem(position).getQuery() + " " + getItem(position).getHashtags());

			Bitmap tempBmp = null;

			// Thumbnails are looked up in the cache by the first result's thumbnail string. A
			// cache miss shows the generic avatar, and a hit is drawn with rounded corners.
			tempBmp = myLeapsBitmaps.getBitmap(myLeapsAll.getSavedLeapsResults(position, 0).getThumbnail().toString());
			if (tempBmp == null) {
				tempBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_generic_r);
			} else {
				tempBmp = ImageHelper.getRoundedCornerBitmap(tempBmp, 5, 100, 100);
			}
			imageView.setImageBitmap(tempBmp);

		}
		return rowView;
	}

	public void itemTapped(int position) {
		Debug.print("Clicked Saved Leap: @" + getItem(position).getQuery());
	}

	public int getItemsCount() {
		return getCount();
	}

	protected CharSequence getItemText(int index) {
		return getItem(index).getQuery();
	}

	/**
	 * Replaces both arrays, so all previous icon and highlight state is lost.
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
	 * The index must be below the array length set by the last initArrays call.
	 */
	public void setIconBitmap(int index, Bitmap tBmp) {
		leapsSavedIconsBitmaps[index] = tBmp;
		notifyDataSetChanged();
	}

	/**
	 * Only one row is highlighted at a time, because every other slot is cleared first.
	 */
	public void setHighlighted(int index) {
		for (int i = 0; i < highlight.length; i++) {
			highlight[i] = false;
		}
		isHighlight = true;
		highlight[index] = true;
		notifyDataSetChanged();
	}

	public void clearHighlights() {
		isHighlight = false;

		for (int i = 0; i < highlight.length; i++) {
			highlight[i] = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * This rebuilds the list from scratch. Blank entries are added as follows: under 3 items,
	 * enough to reach 3; under 10, exactly one; otherwise none. So 1 item gets 2 blanks, 5 get 1
	 * and 12 get none. Every blank is the same LeapsSavedItem instance.
	 */
	public void updateContent(LeapsAll_v1_wrapper content, LivingImagesCached tBmpArray) {
		clearContent();
		myLeapsAll = content;
		myLeapsBitmaps = tBmpArray;

		LeapsSavedItem[] tempSavedLeaps = myLeapsAll.getSavedLeapsArray();
		// Room for the saved leaps plus the blank rows appended below
		initArrays(tempSavedLeaps.length + MAXBLANKS);
		for (int i = 0; i < tempSavedLeaps.length; i++) {

			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;

			if (tempSavedLeaps[i].getId() != 0) {
				add(tempSavedLeaps[i]);
			}

		}

		int numBlanksToAdd = 0;
		if (getCount() < MAXBLANKS) {
			numBlanksToAdd = MAXBLANKS - getCount();
		}
		if (numBlanksToAdd < 1 && (getCount() < 10)) {
			numBlanksToAdd = 1;
		}
		Debug.print("Adding in blanks: " + numBlanksToAdd + "(" + getCount() + ")");

		LeapsSavedItem blankSavedLeaps = new LeapsSavedItem();
		for (int i = 0; i < numBlanksToAdd; i++) {

			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;
			add(blankSavedLeaps);

		}

		// Invalidation tells the list to drop its current views rather than just refresh them.
		notifyDataSetInvalidated();
	}

	public void clearContent() {
		// The array slots are reset up to the current count before clear() empties the items.
		for (int i = 0; i < getItemsCount(); i++) {
			leapsSavedIconsBitmaps[i] = null;
			highlight[i] = false;
		}
		this.clear();
		notifyDataSetChanged();
	}

	public String getSearchText(int value) {
		return getItem(value).getQuery();
	}

	/**
	 * Each URLSpan is swapped for a ClickableSpan with the same range and flags. A tapped link
	 * then goes to the listener's linkTapped and highlights its row instead of opening the URL
	 * directly. The old span is removed first so it doesn't also handle the click.
	 */
	Spannable modifySpans(Spannable inputSpan, final int position) {
		URLSpan[] spans = inputSpan.getSpans(0, inputSpan.length(), URLSpan.class);
		for (URLSpan span : spans) {

			int start = inputSpan.getSpanStart(span);
			int end = inputSpan.getSpanEnd(span);
			int flags = inputSpan.getSpanFlags(span);

			inputSpan.removeSpan(span);

			final String tempString = span.getURL();

			ClickableSpan clickableSpan = new ClickableSpan() {
				public void onClick(View view) {
					Debug.print("+++: clicked url: " + tempString);
					_OnLeapsSavedListViewEventListener.linkTapped(tempString);
					setHighlighted(position);
				}
			};

			inputSpan.setSpan(clickableSpan, start, end, flags);

		}

		return inputSpan;

	}

	public int getSelectedId(int position) {
		// The id comes from the wrapper at this position, not from the adapter's own item.
		return myLeapsAll.getSavedLeaps(position).getId();
	}

}
