/*
 * Feeds a ListView with social and news rows, inflating one of three row layouts per item and
 * keeping three arrays in step with the item list: an icon bitmap, a highlighted flag and a
 * retained link URL per position. Tapping a row's logo goes through itemTapped, which either
 * clears the highlight or reports the row's link to the listener and then highlights the row;
 * highlighting triggers a redraw that shows the expanded form. The update methods must resize or
 * shift those arrays whenever items are added, inserted or cleared, because getView indexes them
 * by the same position as getItem. Twitter actions and link taps are forwarded to the registered
 * OnSocialResultsListViewEventListener.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.dialog.TwitterDialogs;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TimeUtils;

import java.util.List;

/**
 * ArrayAdapter for handling the social and news results in a ListView
 */
public class SocialResultsArrayAdapter extends ArrayAdapter<SocialItem>{

	/**
	 * Logger tagged SRAA, used by the click handlers and the span rewriting.
	 */
	LocalDebug Debug = new LocalDebug(true,true,"SRAA");

	////////////////////////////////////////////////////////////////////////
	//   Class members
	private final Context _context;
	/**
	 * Receiver for link taps, Twitter actions and alerts; the click handlers call it without a
	 * null check, so it has to be set before rows are tapped.
	 */
	private OnSocialResultsListViewEventListener _OnSocialResultsListViewEventListener = null;
	/**
	 * Per-position arrays, indexed like getItem; these one-slot defaults are replaced by
	 * initArrays in both constructors.
	 */
	private Bitmap[] socialIconsBitmaps = new Bitmap[1];
	private boolean[] highlight = {true};
	private String[] itemLinkUrl = {""};
	int currentValue=0;
	private boolean isTransparent = true;
	private boolean isHighlight = false;
	private int currentPosition;

	public SocialResultsArrayAdapter(Context context) {
		super(context, R.layout.list_item_socialresults);
		_context = context;
		initArrays(0);
	}

	public SocialResultsArrayAdapter(Context context, List<SocialItem> values) {
		super(context, R.layout.list_item_socialresults, values);
		_context = context;
		// Sizes the per-position arrays to the initial list so getView can index them for every
		// item.
		initArrays(values.size());
	}


	public void setOnSocialResultsListViewEventListener(OnSocialResultsListViewEventListener listener) {
		_OnSocialResultsListViewEventListener = listener;
	}


	// -------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Check whether we are a news result, or a social result item
		if (getItem(position).getType() == 1) {

			// Type 1 items are news rows; every other type falls through to the social layouts
			// below. A new row is inflated on each call and convertView is not reused.
			rowView = inflater.inflate(R.layout.list_item_newsresults, parent, false);
			rowView.setClickable(false);

			TextView textName = (TextView) rowView.findViewById(R.id.srlabel1);
			TextView textTime = (TextView) rowView.findViewById(R.id.srlabel1b);
			TextView textContent = (TextView) rowView.findViewById(R.id.srlabel2);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.srlogo);

			LinearLayout rlayout = (LinearLayout) rowView.findViewById(R.id.srrl);

			Spanned tempSS;
			String tempString = getItem(position).getDescription();
			// A highlighted news row shows the whole description with a trailing ellipsis; a
			// collapsed one is shortened and gets an inline "more" link to the item URL.
			if (highlight[position]) {

				// Highlight background
				// This handles the news result selected state

				rlayout.setBackgroundResource(R.drawable.socialselected);
				tempString = tempString + "...";

			} else {

				// Not highlighted
				//
				rlayout.setBackgroundResource(R.drawable.socialunselected);

				// Determine reasonable length of desc to show.
				int lastSpace = tempString.lastIndexOf(" ", 120);

				// lastIndexOf searches backward from index 120, so a long description whose last
				// space at or before that index is at 117 is cut to its first 117 characters; a
				// result of -1 or 0 keeps the text whole.
				if (lastSpace > 0) {
					tempString = tempString.substring(0, lastSpace);
				}

				// Html.fromHtml turns this anchor into a URLSpan; its text "more" starts with
				// neither # nor @, so modifySpansPullSharedLink keeps it and stores the item URL
				// as this row's link, which itemTapped later reports.
				tempString = tempString + "... "
						+	"<a href="
						+ getItem(position).getUrl()
						+ ">more</a>";

			}

			tempSS = Html.fromHtml(tempString);

			textContent.setText(tempSS, TextView.BufferType.SPANNABLE);

			// The cast holds because the text was set with BufferType.SPANNABLE; the span offsets
			// match textContent's string, which modifySpansPullSharedLink slices by.
			Spannable tempSSS = (Spannable)textContent.getText();
			textContent.setText(modifySpansPullSharedLink(tempSSS,position, textContent.getText().toString()), TextView.BufferType.SPANNABLE);

			if (getItem(position).getTitle().length() > 0) {
				textName.setText(getItem(position).getTitle()+" - ");
			} else {
				textName.setText("");
			}

			// Load icon from bitmap or set final icon
			if (socialIconsBitmaps[position] == null) {
				// Slots hold the default avatar from initArrays unless an insert cleared them, in
				// which case the generic news image is shown.
				imageView.setImageResource(R.drawable.avatar_generic_news_r);
			} else
			{
				imageView.setImageBitmap(socialIconsBitmaps[position]);
			}

			// Set time element
			textTime.setText(TimeUtils.getShortDateString(getItem(position).getCreatedDate()));


			// Final section defines onclick behavior for the user's logo
			final SocialItem tempObject = getItem(position);
			// Copies for the click listener, which runs after this call returns; a tap toggles the
			// row through itemTapped.
			final int tempPosition = position;

			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Debug.print("Clicked Tweeter Name: @"+ tempObject.getTitle() + " ... " + tempObject.getUrl());
					itemTapped(tempPosition);
				}


			});


		//////////////////
			///// SOCIAL /////
		//////////////////
		} else {

			// Highlighted social rows use the expanded layout with reply, direct message, retweet,
			// favorite, follow and alert buttons; each Twitter action opens a dialog only when
			// TwitterDialogs reports authorization, otherwise the listener gets
			// twitterNotAuthorized.
			if (highlight[position]) {

				// Set up final components of the expanded view button taps
				//
				rowView =  inflater.inflate(R.layout.list_item_socialresults_expanded, parent, false);
				TextView textTime = (TextView) rowView.findViewById(R.id.srlabel1b);
				ImageView replyIcon = (ImageView) rowView.findViewById(R.id.srtweetreply);
				final SocialItem tempObject = getItem(position);
				final int positionFinal = position;
				// One TwitterDialogs per inflated row, captured by the five Twitter handlers
				// below.
				TwitterDialogs twitterDialogs = new TwitterDialogs(this.getContext());
				replyIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Reply");
						if (twitterDialogs.isTwitterAuth()) {
							twitterDialogs.showDialog("@"+ tempObject.getTitle() + " ", "Reply", "", tempObject.getItemId(), tempObject.getUserId());
						}
						else {
							_OnSocialResultsListViewEventListener.twitterNotAuthorized();
						}
					}
				});

				ImageView directMessageIcon = (ImageView) rowView.findViewById(R.id.srtweetdm);
				directMessageIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Direct Message");
						if (twitterDialogs.isTwitterAuth()) {
							twitterDialogs.showDialog(" ", "Send Direct Message", "@"+tempObject.getTitle(), tempObject.getItemId(), tempObject.getUserId());
						}
						else {
							_OnSocialResultsListViewEventListener.twitterNotAuthorized();
						}
					}
				});

				ImageView retweetIcon = (ImageView) rowView.findViewById(R.id.srtweetretweet);
				retweetIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Retweet");
						if (twitterDialogs.isTwitterAuth()) {
							// The retweet text is the description with its HTML markup removed,
							// prefixed by RT.
							twitterDialogs.showDialog("RT " + Html.fromHtml(tempObject.getDescription()).toString(), "Re-Tweet", "", tempObject.getItemId(), tempObject.getUserId());
						}
						else {
							_OnSocialResultsListViewEventListener.twitterNotAuthorized();
						}
					}
				});

				ImageView favoriteIcon = (ImageView) rowView.findViewById(R.id.srtweetfav);
				favoriteIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Favorite");
						if (twitterDialogs.isTwitterAuth()) {
							twitterDialogs.showDialog(Html.fromHtml(tempObject.getDescription()).toString(), "Favorite", "", tempObject.getItemId(), tempObject.getUserId());
						}
						else {
							_OnSocialResultsListViewEventListener.twitterNotAuthorized();
						}
					}
				});

				ImageView followIcon = (ImageView) rowView.findViewById(R.id.srfollow);
				followIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Follow");
						// feedbackFollow is reported with the request id before, and regardless
						// of, the authorization check.
						_OnSocialResultsListViewEventListener.feedbackFollow(tempObject.getRequestId(), positionFinal);

						if (twitterDialogs.isTwitterAuth()) {
							twitterDialogs.showDialog(Html.fromHtml(tempObject.getDescription()).toString(), "Follow", "", tempObject.getItemId(), tempObject.getUserId());
						}
						else {
							_OnSocialResultsListViewEventListener.twitterNotAuthorized();
						}
					}
				});

				ImageView alertIcon = (ImageView) rowView.findViewById(R.id.sralert);
				alertIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Debug.print("Clicked Set Alert");
						_OnSocialResultsListViewEventListener.setLivingSearchAlert();
					}
				});


				// Expanded rows show getTimeString; collapsed social rows use getTimeDeltaString
				// and news rows getShortDateString.
				textTime.setText(TimeUtils.getTimeString(getItem(position).getCreatedDate()));

			} else {

				// Not expanded view..
				//
				rowView =  inflater.inflate(R.layout.list_item_socialresults, parent, false);
				TextView textTime = (TextView) rowView.findViewById(R.id.srlabel1b);
				textTime.setText(TimeUtils.getTimeDeltaString(getItem(position).getCreatedDate()));

			}

			rowView.setClickable(false);
			TextView textName = (TextView) rowView.findViewById(R.id.srlabel1);
			TextView textId = (TextView) rowView.findViewById(R.id.srlabel1a);
			TextView textContent = (TextView) rowView.findViewById(R.id.srlabel2);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.srlogo);
			RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.srrl);


			// Social descriptions are shown whole; modifySpansPullSharedLink drops hashtag and
			// mention links and keeps the other URL spans, whose URL becomes the row's link.
			Spanned tempSS = Html.fromHtml(getItem(position).getDescription());
			textContent.setText(tempSS, TextView.BufferType.SPANNABLE);

			Spannable tempSSS = (Spannable)textContent.getText();

			textContent.setText(modifySpansPullSharedLink(tempSSS,position, textContent.getText().toString()), TextView.BufferType.SPANNABLE);


			// An empty title blanks both the handle and the user name.
			if (getItem(position).getTitle().length() > 0) {
				textId.setText("@"+getItem(position).getTitle());
				textName.setText(getItem(position).getUserName());
			} else {
				textId.setText("");
				textName.setText("");
			}

			if (socialIconsBitmaps[position] == null) {
				// A slot is null only after an insert cleared it; the url drawable is the
				// fallback.
				imageView.setImageResource(R.drawable.url);
			} else
			{
				imageView.setImageBitmap(socialIconsBitmaps[position]);
			}

			final SocialItem tempObject = getItem(position);
			final int tempPosition = position;
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Debug.print("Clicked Tweeter Name: @"+ tempObject.getTitle() + " ... " + tempObject.getUrl());
					itemTapped(tempPosition);
				}


			});
		}


		return rowView;
	}

	/**
	 * Toggles a single-selection highlight: tapping the highlighted row collapses all rows,
	 * tapping any other reports its retained link, if any, and then highlights it, which redraws
	 * every row.
	 */
	public void itemTapped(final int position) {

		Debug.print("Clicked Tweeter Name: @"+ getItem(position).getTitle() + " ... " + itemLinkUrl[position] );

		// Toggle between 2 states.. if nothing is highlighted, need to first highlight.
		if (highlight[position])
		{
			clearHighlights();
		} else {
			// itemLinkUrl is filled only when getView found a kept span for this row, so rows
			// without a link are highlighted without notifying the listener.
			if (!itemLinkUrl[position].equals("")) {
				_OnSocialResultsListViewEventListener.linkTapped(itemLinkUrl[position], position, getItem(position));
	  		}
			setHighlighted(position);
		}

	}

	public int getItemsCount() {
		return getCount();
	}

	protected CharSequence getItemText(int index) {
		return getItem(index).getDescription();
	}

	/**
	 * Returns the first highlighted position; with none highlighted it also returns 0, the same as
	 * when row 0 is selected.
	 */
	public int getSelectedItemIndex () {
		for (int i =0; i < highlight.length; i++){
			if (highlight[i])
				return i;
		}
		return 0;
	}


	public SocialItem getSocialItem(int index) {
		return getItem(index);
	}


	/**
	 * Replaces all three arrays with new ones of the given length, each slot getting a decoded
	 * default avatar, false and an empty link.
	 */
	private void initArrays(int length) {

		socialIconsBitmaps = new Bitmap[length];
		itemLinkUrl = new String[length];
		highlight  = new boolean[length];

		for (int i = 0; i < length; i++) {
			// Free it first
			if (socialIconsBitmaps[i] != null) {
				socialIconsBitmaps[i].recycle();
			}
			socialIconsBitmaps[i] = null;

			loadBitmap(i, R.drawable.avatar_generic_r);
			highlight[i] = false;
			itemLinkUrl[i] = new String("");

		}

	}

	/**
	 * Grows the three arrays by length, copying old slots to the same indices and filling the new
	 * tail like initArrays. Example: 6 slots grown by 3 gives 9, with slots 6 to 8 holding the
	 * default avatar.
	 */
	private void expandArrays(int length) {

		int oldLength = socialIconsBitmaps.length;

		Bitmap[] temp_socialIconsBitmaps = socialIconsBitmaps;
		boolean[] temp_highlight = highlight;
		String [] temp_itemLinkUrl = itemLinkUrl;

		socialIconsBitmaps = new Bitmap[oldLength+length];
		itemLinkUrl = new String[oldLength+length];
		highlight  = new boolean[oldLength+length];

		// Copy in old values
		for (int i = 0; i < oldLength; i++)
		{
			socialIconsBitmaps[i] = temp_socialIconsBitmaps[i];
			highlight[i] = temp_highlight[i];
			itemLinkUrl[i] = temp_itemLinkUrl[i];
		}

		for (int i = oldLength; i < length+oldLength; i++) {
			// Free it first
			if (socialIconsBitmaps[i] != null) {
				socialIconsBitmaps[i].recycle();
			}
			socialIconsBitmaps[i] = null;

			loadBitmap(i, R.drawable.avatar_generic_r);
			highlight[i] = false;
			itemLinkUrl[i] = new String("");
		}
	}

	/**
	 * After an insert at index, moves the icon, highlight and link of the rows below it down one
	 * slot with their rows. The last slot, a spare from expandArrays, drops off. Slot index is
	 * emptied, not recycled, since its old icon now belongs to the next row.
	 */
	private void shiftArrays(int index) {
		// arraycopy treats overlapping source and destination as if through a temporary copy, so
		// each slot moves down intact; with index 2 in a length-5 array, slots 2 and 3 move to 3
		// and 4 and the old slot 4 is lost.
		System.arraycopy(socialIconsBitmaps, index, socialIconsBitmaps, index + 1, socialIconsBitmaps.length - index - 1);
		System.arraycopy(highlight, index, highlight, index + 1, highlight.length - index - 1);
		System.arraycopy(itemLinkUrl, index, itemLinkUrl, index + 1, itemLinkUrl.length - index - 1);
		socialIconsBitmaps[index] = null;
	}

	public String getIconUrl(int index) {
		return getItem(index).getThumbnailUrl();
	}

	public int getType(int index) {
		return getItem(index).getType();
	}

	/**
	 * The previous bitmap is recycled before the new one is stored, so it can't be drawn again
	 * once replaced; invalidating makes the list redraw with the new icon.
	 */
	public void setIconBitmap (int index, Bitmap tBmp) {
		// Free it first
		if (socialIconsBitmaps[index] != null) {
			socialIconsBitmaps[index].recycle();
		}
		socialIconsBitmaps[index] = null;

		socialIconsBitmaps[index] = tBmp;

		notifyDataSetInvalidated();
	}

	public void loadBitmap(int index, int id) {
		// Free it first
		if (socialIconsBitmaps[index] != null) {
			socialIconsBitmaps[index].recycle();
		}
		socialIconsBitmaps[index] = null;

		// decodeStream reads the raw resource into a new bitmap on each call, so every slot holds
		// its own copy of the default avatar.
		socialIconsBitmaps[index] = BitmapFactory.decodeStream(_context.getResources().openRawResource(id));
	}


	/**
	 * Every flag is cleared before index is set, then the list is invalidated so getView builds
	 * the expanded or selected layout for that row.
	 */
	public void setHighlighted (int index) {
		for (int i = 0; i < highlight.length; i ++)
		{
			highlight[i] = false;
		}
		isHighlight = true;
		highlight[index] = true;
		notifyDataSetInvalidated();
	}


	public void clearHighlights () {
		isHighlight = false;
		for (int i = 0; i < highlight.length; i++)
		{
			highlight[i] = false;
		}
		notifyDataSetInvalidated();
	}


	/**
	 * Rebuilds the list in reverse order of content, so the last element becomes row 0. Items with
	 * an empty description are skipped, so the arrays, sized to content.length, can be longer than
	 * the item count.
	 */
	public void updateContentFromBottom(SocialItem[] content) {

		//Clear out everything
		clearContent();
		initArrays(content.length);

		for (int i = content.length - 1; i >= 0; i--) {
			// Free it first
			if (socialIconsBitmaps[i] != null) {
				socialIconsBitmaps[i].recycle();
			}
			socialIconsBitmaps[i] = null;

			loadBitmap(i, R.drawable.avatar_generic_r);
			highlight[i] = false;

			if (content[i].getDescription().length() > 0)
				add(content[i]);

		}
		notifyDataSetChanged();
	}


	public void notifyThereIsAChange() {
		notifyDataSetChanged();
	}

	/**
	 * Like updateContentFromBottom but keeps content order. Example: three items where the middle
	 * one has an empty description give two rows and arrays of length three.
	 */
	public void updateContent(SocialItem[] content) {

		//Clear out everything
		clearContent();
		initArrays(content.length);

		for (int i =0; i < content.length; i++) {
			// Free it first
			if (socialIconsBitmaps[i] != null) {
				socialIconsBitmaps[i].recycle();
			}
			socialIconsBitmaps[i] = null;

			loadBitmap(i, R.drawable.avatar_generic_r);
			highlight[i] = false;

			if (content[i].getDescription().length() > 0)
				add(content[i]);

		}
		notifyDataSetChanged();
	}

	// Interleaves the news content into the existing items, appending the rest at the end
	public void updateNewsContent(SocialItem [] content){

		// Number of existing rows before merging; it grows with each news turn, so the loop also
		// walks over inserted rows.
		int contentIndex = getCount();
		// The arrays grow by the full news count up front, so insert and shiftArrays never run
		// past their end.
		expandArrays(content.length);

		int x = 0;
		int offSet = 0;
		// x gives a news turn at every third position. Example: six old rows and four news items
		// give s0, s1, N0, s2, s3, N1, s4, s5, after which the loop ends and the other two news
		// items are appended.
		for(int i = 0;i < contentIndex;i++){

			if(x == 2){
				if (offSet < content.length) {
					// check for empty social item, padding
					if (content[offSet].getDescription().length() > 0){
						insert(content[offSet], i);
						// Moves the per-row state of rows from i on down one slot to follow the
						// insert; slot i is then reset for the new item.
						shiftArrays(i);
					}

					// Free it first
					if (socialIconsBitmaps[i] != null) {
						socialIconsBitmaps[i].recycle();
					}
					socialIconsBitmaps[i] = null;

					highlight[i] = false;

					offSet++;
					contentIndex++;
				}
				x=0;
			} else {
				x++;
			}
		}


		// Add the remaining news items to the end of the old content
		for (int i = offSet; i < content.length; i++) {
			if (content[i].getDescription().length() > 0)
				add(content[i]);
		}

		notifyDataSetChanged();
	}



	public void updateNewsContentFromBottom(SocialItem [] content){

		// The loop walks from the end toward row 0, so an insert never moves a row still to be
		// visited.
		int contentIndex = getCount();
		expandArrays(content.length);

		// Define offsets to use in adding the result arguments.
		int ix = 0;
		int offSet = 0;


		// Since ix is reset and then incremented in the same pass, a turn falls on every second
		// index counting down from count - 2. Example: six old rows and three news items give N2,
		// s0, s1, N1, s2, s3, N0, s4, s5.
		for(int i = contentIndex; i >= 0; i--){

			if(ix == 2){

				if (offSet < content.length){

					// check for empty social item, filter empty item
					if (content[offSet].getDescription().length() > 0){
						insert(content[offSet], i);
						shiftArrays(i);
					}

					// Free it first
					if (socialIconsBitmaps[i] != null) {
						socialIconsBitmaps[i].recycle();
					}
					socialIconsBitmaps[i] = null;

					highlight[i] = false;
					offSet++;
				}

				// Reset the counter
				ix=0;
			}

			ix++;

		}


		// Add the remaining news items to the start of the old content
		for (int i = offSet; i < content.length; i++) {
			if (content[i].getDescription().length() > 0) {
				insert(content[i],0);
				shiftArrays(0);
			}

		}

		notifyDataSetChanged();

	}

	/**
	 * Resets the icon and highlight of every current row, then empties the item list; the arrays
	 * keep their length until the next initArrays.
	 */
	public void clearContent() {

		for (int i = 0; i < getItemsCount(); i++)
		{
			// Free it first
			if (socialIconsBitmaps[i] != null) {
				socialIconsBitmaps[i].recycle();
			}
			socialIconsBitmaps[i] = null;

			loadBitmap(i, R.drawable.avatar_generic_r);
			highlight[i] = false;

		}
		clear();
		notifyDataSetChanged();

	}

	public String getSearchText(int value){
		return getItem(value).getDescription();

	}

	/**
	 * Type 0 items share only their text; any other type appends ": " and the item URL.
	 */
	public String getShareText(int value) {
		if (getItem(value).getType() == 0){
			return Html.fromHtml(getItem(value).getDescription()).toString();
		}
		return  Html.fromHtml(getItem(value).getDescription()).toString()+ ": "+ getItem(value).getUrl();

	}

	/**
	 * Replaces each URLSpan with a ClickableSpan over the same range and flags, whose tap reports
	 * the URL and item to the listener and then highlights the row.
	 */
	Spannable modifySpans(Spannable inputSpan, final int position) {

		URLSpan[] spans = inputSpan.getSpans(0, inputSpan.length(),
				URLSpan.class);
		for (URLSpan span : spans) {
			int start = inputSpan.getSpanStart(span);
			int end = inputSpan.getSpanEnd(span);
			int flags = inputSpan.getSpanFlags(span);
			inputSpan.removeSpan(span);
			final  String tempString = span.getURL().toString();
			final SocialItem itemFinal = getItem(position);
			ClickableSpan clickableSpan = new ClickableSpan() {

				public void onClick(View view) {
					Debug.print("+++: clicked url: " + tempString);
					_OnSocialResultsListViewEventListener.linkTapped(tempString, position, itemFinal);
					setHighlighted(position);
				}
			};
			inputSpan.setSpan(clickableSpan, start, end, flags);
		}
		return inputSpan;
	}

	/**
	 * Removes the URL spans of hashtags and mentions and keeps the others,
	 * retaining the URL of a kept span as the link of the item.
	 */
	Spannable modifySpansPullSharedLink(Spannable inputSpan,int position, String inputText) {

		// Get span elements
		URLSpan[] spans = inputSpan.getSpans(0, inputSpan.length(),URLSpan.class);

		for (URLSpan span : spans) {

			int start = inputSpan.getSpanStart(span);
			int end = inputSpan.getSpanEnd(span);
			int flags = inputSpan.getSpanFlags(span);

			// Each span is removed and put back only if its text does not start with # or @; when
			// several are kept, the last one's URL stays as the row's link.
			inputSpan.removeSpan(span);

			String tempUrlString = span.getURL().toString();
			// start and end can index inputText because it is the same text the spans are attached
			// to.
			String tempSpanString = inputText.substring(start, end);

			Debug.print("SOCIAL MODIFICATION:  url: " + tempUrlString + " String: "+ tempSpanString);

			if (tempSpanString.startsWith("#") || tempSpanString.startsWith("@")) {
				// hashtags and mentions are left without a link
			}
			else {
				inputSpan.setSpan(span, start, end, flags );
				itemLinkUrl[position] = tempUrlString; // Retain the url
			}

		}
		return inputSpan;
	}

}
