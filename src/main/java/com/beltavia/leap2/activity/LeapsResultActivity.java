/*
 * Shows one saved result of a saved search as a card, located by a search index and a result index
 * that are kept both in fields and in the shared ApplicationClass selection. onCreate and onStart
 * first compare the ids stored at those indices with the ids passed in or saved earlier, and on a
 * mismatch return "finish" = "YES" to the caller and close. Otherwise onStart marks the result
 * read, refreshes the unread counter and fills the card through loadResultData. Previous and next
 * buttons and horizontal swipes move the result index, update the shared selection and sanity id,
 * then slide the card out, reload it and slide it back in. Footer and tweet buttons open the
 * editor, share the card text, delete after confirmation or open a Twitter compose dialog.
 */
package com.beltavia.leap2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.R;
import com.beltavia.leap2.dialog.TwitterDialogs;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.ShareUrlHelper;
import com.beltavia.leap2.util.TimeUtils;
import com.beltavia.leap2.util.ViewUtils;

import java.io.IOException;

public class LeapsResultActivity extends Activity implements View.OnClickListener {

	LocalDebug Debug = new LocalDebug(true, true, "LRA");
	/**
	 * Length in milliseconds of each slide-out and slide-in, so a full card change takes about
	 * twice this.
	 */
	private static final int ANIM_DURATION = 500;
	private ApplicationClass myApp;
	private Context myContext;

	/**
	 * Request code used when starting the editor; onActivityResult does not compare against it.
	 */
	private static final int EDIT_REQUEST_CODE = 123408;

	/**
	 * Result shown on the card; assigned only in loadResultData and read by the tweet buttons.
	 */
	private LeapsSavedResult currentResult;

	private TextView backButton;
	private ImageView buttonPrev;
	private ImageView buttonEdit;
	private ImageView buttonShare;
	private ImageView buttonDelete;
	private ImageView buttonNext;
	private ImageView twitFollow;
	private ImageView twitReply;
	private ImageView twitDirectMessage;
	private ImageView twitReTweet;
	private ImageView twitFavorite;
	
	/**
	 * Index of the saved search in myApp's list; together with myNumberResult it locates the shown
	 * result.
	 */
	private int myNumber = 0;
	/**
	 * Zero-based index of the shown result within that search, kept between 0 and the result count
	 * minus one by hitPrevious and hitNext.
	 */
	private int myNumberResult = 0;
	/**
	 * Ids received in the launch extras, compared with the ids stored at the indices to detect
	 * that the lists have shifted.
	 */
	private int myLeapId = 0;
	private long myLeapResultId = 0;
	private View cardView;

	private TwitterDialogs twitterDialogs;
	
	/**
	 * Touch-down coordinates kept until ACTION_UP so onTouchEvent can measure the swipe distance.
	 */
	private float downXValue;
	private float downYValue;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leapsresult);

		myApp = (ApplicationClass) getApplication();

		myContext = this;
		

		// Without extras all four values keep their zero defaults, so the check below compares the
		// first result of the first search against id 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myNumber = extras.getInt("number");
			myNumberResult = extras.getInt("numberResult");
			myLeapId = extras.getInt("leapIdNumber");
			myLeapResultId = extras.getLong("leapIdNumberResult");
		}

		// ---- the stored ids no longer match, so we're out of sync

		if (	(myApp.getLeapsAll().getSavedLeaps(myNumber).getId() != myLeapId) 
			|| 	(myApp.getLeapsAll().getSavedLeapsResults(myNumber, myNumberResult).getItemId() != myLeapResultId) 
			) {
			
			
			// Logs both sides of the failed comparison.
			Debug.print("LeapID from N: " + myApp.getLeapsAll().getSavedLeaps(myNumber).getId());
			Debug.print("LeapId from Bundle: " + myLeapId);
			
			Debug.print("LeapResultID from N: " + myApp.getLeapsAll().getSavedLeapsResults(myNumber, myNumberResult).getItemId());
			Debug.print("LeapResultId from Bundle: " + myLeapResultId);

			// Closing with "finish" = "YES" tells the caller its lists need refreshing; finish()
			// only schedules the close, so the lines below still run and wire up the views.
			Toast.makeText(this, "Updating results...", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("finish", "YES");
			setResult(RESULT_OK, intent);
			LeapsResultActivity.this.finish();
			
			
		}

		// Publishes the indices and ids so that onStart, which reads them back from myApp, checks
		// the same values.
		myApp.setCurrentlySelectedSearch(myNumber);
		myApp.setCurrentlySelectedSearchResult(myNumberResult);
		
		myApp.setSanityLeapId(myLeapId);
		myApp.setSanityLeapResultId(myLeapResultId);

		// -- This is to configure the TOP navigation back button
		backButton = (TextView) this.findViewById(R.id.alr_back);
		// onClick dispatches on the view id for this and every button wired below.
		backButton.setOnClickListener(this);

		// ----------------------------------------------------------------
		// -- Configure the FOOTER regions
		buttonPrev = (ImageView) this.findViewById(R.id.alr_prev);
		buttonEdit = (ImageView) this.findViewById(R.id.alr_edit);
		buttonShare = (ImageView) this.findViewById(R.id.alr_share);
		buttonDelete = (ImageView) this.findViewById(R.id.alr_delete);
		buttonNext = (ImageView) this.findViewById(R.id.alr_next);

		buttonPrev.setOnClickListener(this);
		buttonEdit.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		
		// The five tweet action icons on the card share the same onClick dispatcher as the footer.
		twitFollow = (ImageView) this.findViewById(R.id.alr_card_follow);
		twitReply = (ImageView) this.findViewById(R.id.alr_card_tweetreply);
		twitDirectMessage = (ImageView) this.findViewById(R.id.alr_card_tweetdm);
		twitReTweet = (ImageView) this.findViewById(R.id.alr_card_tweetretweet);
		twitFavorite = (ImageView) this.findViewById(R.id.alr_card_tweetfav);

        twitFollow.setOnClickListener(this);
        twitReply.setOnClickListener(this);
        twitDirectMessage.setOnClickListener(this);
        twitReTweet.setOnClickListener(this);
        twitFavorite.setOnClickListener(this);
        
		// ---------------------------------------
		cardView = findViewById(R.id.alr_card_view);
		
		myApp.mGA.GARegisterScreen("alertresult");


	}

	@SuppressWarnings("deprecation")
	public void onStart() {
		super.onStart();

		
        // A new TwitterDialogs is built on each start; the tweet buttons use it to test
        // authorization and to show the compose dialog.
        twitterDialogs = new TwitterDialogs(this);
		// Indices are read back from myApp because hitPrevious, hitNext and onActivityResult
		// change the shared selection, not only these fields.
		myNumber = myApp.getCurrentlySelectedSearch();
		myNumberResult = myApp.getCurrentlySelectedSearchResult();

		// Same id check as in onCreate, but against the stored sanity ids; on mismatch the caller
		// gets "finish" = "YES" and nothing is marked read or loaded.
		if (	(myApp.getLeapsAll().getSavedLeaps(myNumber).getId() != myApp.getSanityLeapId())
			|| 	(myApp.getLeapsAll().getSavedLeapsResults(myNumber, myNumberResult).getItemId() != myApp.getSanityLeapResultId()) ) {
			Toast.makeText(this, "Updating results...", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("finish", "YES");
			setResult(RESULT_OK, intent);
			LeapsResultActivity.this.finish();
			return;
		}

		// The result is marked read before updateLeapCounter runs, so the counter shown already
		// reflects this result, and the card is filled last.
		markMeRead();
		updateLeapCounter();

		loadResultData();

		ImageView tempIv = (ImageView) this.findViewById(R.id.alr_leap_logo);

		myApp.myLeapsAll.getSavedLeapUnreadCount(myNumber);
		if (TimeUtils.isGreaterThanNow(String
				.valueOf(myApp.myLeapsAll.getExpiration(myNumber)))) {
		}

		if (myApp.myLeapsAll.getStatus(myNumber).equals("expired")) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Debug.print("onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child returning RESULT_FIRST_USER resets the selection to search 0.
		if (resultCode == RESULT_FIRST_USER) {
			this.myNumber = 0;
			this.myApp.setCurrentlySelectedSearch(myNumber);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns "finish" = "NO", unlike the mismatch path in onCreate and onStart, which
		// returns "YES".
		case R.id.alr_back:
			Debug.print("Calling Finish!!!");
			Intent intent = new Intent();
			intent.putExtra("finish", "NO");
			setResult(RESULT_OK, intent);
			LeapsResultActivity.this.finish();
			break;

		case R.id.alr_prev:

			hitPrevious();

			break;

		case R.id.alr_edit: 
			
			ViewUtils.makeTapAnimation(R.anim.tap_alert_settings, buttonEdit, getApplicationContext());
			Debug.print("... EDIT");
			
			// The editor receives the two indices and a false "calledFromNew" flag, but not the
			// ids.
			Intent myIntent = new Intent(this, LeapsCreateEditActivity.class);
			myIntent.putExtra("number", myNumber);
			myIntent.putExtra("numberResult", myNumberResult);
			myIntent.putExtra("calledFromNew", false);
			this.startActivityForResult(myIntent, EDIT_REQUEST_CODE);

			break;

		case R.id.alr_share:

			ViewUtils.makeTapAnimation(R.anim.tap_alert_share, buttonShare, getApplicationContext());
			Debug.print("... SHARE");

			//----- record the share action
            myApp.mFQ.add(-1L, (int)myApp.myLeapsAll.getSavedLeapsResults(myNumber, myNumberResult).getItemId(), "share");
            
			//----- grab card text
			TextView tempTv = (TextView) this.findViewById(R.id.alr_card_label1);
			// Share text is the name label, a newline, then the description label, e.g.
			// "name\ndescription"; an IOException from ShareUrlHelper is printed and the click
			// ends without sharing.
			String shareText = tempTv.getText().toString();
			tempTv = (TextView) this.findViewById(R.id.alr_card_label2);
			shareText = (shareText + "\n").concat(tempTv.getText().toString());
			try{			
				ShareUrlHelper.sendShareUrl(this, shareText);
				
			}catch(IOException e){
				e.printStackTrace();
			}

		break;

		case R.id.alr_delete: {
			ViewUtils.makeTapAnimation(R.anim.tap_alert_delete, buttonDelete, getApplicationContext());
			Debug.print("... DELETE");

			// While myApp reports data access as busy, delete is refused with a toast instead of
			// opening the confirmation dialog.
			if (myApp.dataAccessBusy()) {
				Toast.makeText(
						this,
						"Still processing results - please try to delete again in a few seconds...",
						Toast.LENGTH_LONG).show();
				
			} else {
				showDeleteDialog();
			}
			
		}
			break;

		case R.id.alr_next:

			hitNext();

			break;
			
		//---- Tweet buttons
		case R.id.alr_card_follow:
            Debug.print("Clicked Follow");
            // Follow is the only tweet action that also records an entry through myApp.mFQ, as
            // share does.
            myApp.mFQ.add(-1L, (int)myApp.myLeapsAll.getSavedLeapsResults(myNumber, myNumberResult).getItemId(), "follow");
            
            if(twitterDialogs.isTwitterAuth()){
            	// Follow and favorite prefill the dialog with the description's HTML converted to
            	// plain text; currentResult's item id and user id are passed along.
            	twitterDialogs.showDialog(Html.fromHtml(currentResult.getDescription()).toString(), "Follow", "", currentResult.getItemId(), currentResult.getUserId());
            } else {
            	twitterNotAuthorized();
            }
			break;
			
		case R.id.alr_card_tweetreply:
            Debug.print("Clicked Reply");
            if(twitterDialogs.isTwitterAuth()){
            	// Reply prefills "@" plus the title and a trailing space, e.g. "@name ".
            	twitterDialogs.showDialog("@"+currentResult.getTitle()+" ", "Reply", "", currentResult.getItemId(), currentResult.getUserId());
            } else {
            	twitterNotAuthorized();
            }
			break;
			
		case R.id.alr_card_tweetdm:
            Debug.print("Clicked Direct Message");
            if(twitterDialogs.isTwitterAuth()){
            	// Direct message passes a single space as the text and "@" plus the title as the
            	// third argument.
            	twitterDialogs.showDialog(" ", "Send Direct Message", "@" + currentResult.getTitle(), currentResult.getItemId(), currentResult.getUserId());
            } else {
            	twitterNotAuthorized();
            }
			break;
			
		case R.id.alr_card_tweetretweet:
            Debug.print("Clicked Retweet");
            if(twitterDialogs.isTwitterAuth()){
            	// Retweet prefixes the plain-text description with "RT ".
            	twitterDialogs.showDialog("RT " + Html.fromHtml(currentResult.getDescription()).toString(), "Re-Tweet", "", currentResult.getItemId(), currentResult.getUserId());
            } else {
            	twitterNotAuthorized();
            }
            break;
            
		case R.id.alr_card_tweetfav:
            Debug.print("Clicked Favorite");
            if(twitterDialogs.isTwitterAuth()){
            	twitterDialogs.showDialog(Html.fromHtml(currentResult.getDescription()).toString(), "Favorite", "", currentResult.getItemId(), currentResult.getUserId());
            } else {
            	twitterNotAuthorized();
            }
			break;

		default:
			break;
		}

	}

	//--------------------------------------------------------------------------------------------//
	//--- Allows swiping
	//--------------------------------------------------------------------------------------------//

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		float currentX, currentY, differenceX, differenceY;
		// The superclass result is returned unchanged; swipes here only trigger navigation.
		boolean consume = super.onTouchEvent(evt);

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = evt.getX();
			downYValue = evt.getY();
			break;
		case MotionEvent.ACTION_UP:
			currentX = evt.getX();
			// differenceX is down minus up, so a finger moving right gives a negative value: down
			// at 300 and up at 180 gives 120, above 50, so it counts as a left swipe and shows the
			// next result. Movements of 50 pixels or less either way do nothing, and differenceY
			// is only logged.
			differenceX = downXValue - currentX;

			currentY = evt.getY();
			differenceY = downYValue - currentY;
			Debug.print("Touch Event:" + "DistanceX: " + differenceX + "DistanceY: " + differenceY);
			if (differenceX < -50) {
				Debug.print("Swipe RIGHT");
				hitPrevious();
			} else if (differenceX > 50) {
				Debug.print("Swipe LEFT");
				hitNext();
			}
			break;
		}
		return consume;
	}

	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	private void showDeleteDialog() {
		// Inflates safe_search_dialog into a non-cancelable AlertDialog and hands it to
		// createDeleteDialog; the dialog shown is the one createDeleteDialog returns.
		LayoutInflater factory = LayoutInflater.from(this);
		View deleteDialogView = factory.inflate(R.layout.safe_search_dialog,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(deleteDialogView).setCancelable(false);
		AlertDialog dialog = builder.create();

		Dialog myDialog = createDeleteDialog(this, dialog);

		myDialog.show();

	}

	@SuppressWarnings("deprecation")
	private Dialog createDeleteDialog(Activity activity,
			final AlertDialog settingsDialog) {

		// Non-cancelable confirmation: only its two buttons dismiss it, and only the positive one
		// changes data.
		return new AlertDialog.Builder(activity)
				.setTitle("Delete Living Search Result?")
				.setMessage("This will delete this Living Search result - are you sure?")
				.setPositiveButton("Yes - Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Deletes through myApp by the current indices, then closes with
								// "finish" = "NO" like the back button.
								myApp.deleteResult(myNumber, myNumberResult);
								Intent intent = new Intent();
								intent.putExtra("finish", "NO");
								setResult(RESULT_OK, intent);
								LeapsResultActivity.this.finish();

							}
						})
				.setNegativeButton("No - Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).setCancelable(false).create();

	}

	// ---------------------------------------------------------
	public void updateLeapCounter() {
		// Shows the unread count of the current search in parentheses, e.g. 4 becomes "( 4 )".
		int value = myApp.myLeapsAll.getSavedLeapUnreadCount(myNumber);
		TextView leapCounter = (TextView) this.findViewById(R.id.alr_itemcount);
		leapCounter.setText("( " + String.valueOf(value) + " )");

	}

	// ---------------------------------------------------------
	public void loadResultData() {

		// currentResult is set here and nowhere else; the tweet buttons in onClick read it, so this
		// must run (from onStart) before they are usable.
		currentResult = myApp.myLeapsAll.getSavedLeapsResults(myNumber,
				myNumberResult);

		// Header shows the search's query followed by a space and its hashtags.
		TextView tempTV = (TextView) this.findViewById(R.id.alr_query);
		tempTV.setText(myApp.myLeapsAll.getSavedLeaps(myNumber).getQuery()
				+ " " + myApp.myLeapsAll.getSavedLeaps(myNumber).getHashtags());

		tempTV = (TextView) this.findViewById(R.id.alr_card_countoutof);
		// The position is shown one-based: index 2 of 5 results reads "3 of 5".
		tempTV.setText(String.valueOf(myNumberResult + 1) + " of "
				+ myApp.myLeapsAll.getSavedLeapResultCount(myNumber));

		tempTV = (TextView) this.findViewById(R.id.alr_card_label1b);
		String dateCommentString = TimeUtils.getShortDateString(currentResult
				.getCreatedDate());
		tempTV.setText(dateCommentString);

		tempTV = (TextView) this.findViewById(R.id.alr_expiration);
		String expDate = TimeUtils
				.getDateString(String.valueOf(myApp.myLeapsAll
						.getExpiration(myNumber)));
		tempTV.setText("exp: " + expDate);
		ImageView tempIv = (ImageView) this.findViewById(R.id.alr_card_icon);
		// A missing bitmap falls back to the generic avatar drawable; otherwise ImageHelper rounds
		// the bitmap's corners before display.
		Bitmap tempBmp = myApp.getResultBitmap(currentResult.getThumbnail());
		

		if (tempBmp == null) {
			tempIv.setImageResource(R.drawable.avatar_generic_r);
		} else {
			tempBmp = ImageHelper.getRoundedCornerBitmap(tempBmp, 5, 100, 100);
			tempIv.setImageBitmap(tempBmp);
		}

		TextView tempTv = (TextView) this.findViewById(R.id.alr_card_label1);
		// With an empty title both name labels are cleared; otherwise label1 shows the user name
		// and label1a shows "@" plus the title.
		if (currentResult.getTitle().length() > 0) {
			tempTv.setText(currentResult.getUserName());
		} else {
			tempTv.setText("");
		}
		tempTv = (TextView) this.findViewById(R.id.alr_card_label1a);
		if (currentResult.getTitle().length() > 0) {
			tempTv.setText("@" + currentResult.getTitle());
		} else {
			tempTv.setText("");
		}


		TextView tempTv1 = (TextView) this.findViewById(R.id.alr_card_label2);
		Spanned tempSS = android.text.Html.fromHtml(currentResult.getDescription());
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast below needs and
		// which Linkify and modifySpans edit in place.
		tempTv1.setText(tempSS, TextView.BufferType.SPANNABLE);
		
		Spannable tempSSS = (Spannable)tempTv1.getText();
        // Linkify adds URLSpans for every link pattern it finds alongside those from HTML anchors;
        // modifySpans then swaps all of them for in-app handlers.
        Linkify.addLinks(tempSSS, Linkify.ALL);  
        //makes it clickable and underlined
        tempTv1.setMovementMethod(LinkMovementMethod.getInstance());  
        tempTv1.setText(modifySpans(tempSSS), TextView.BufferType.SPANNABLE);
			
		tempIv = (ImageView) this.findViewById(R.id.alr_prev);
		// Alpha 34 of 255 dims the previous button on the first result and the next button on the
		// last; with 3 results, index 2 dims next and index 0 dims previous.
		if (myNumberResult == 0) {
			tempIv.setAlpha(34);
		} else {
			tempIv.setAlpha(255);
		}

		tempIv = (ImageView) this.findViewById(R.id.alr_next);
		if (myNumberResult == myApp.getLeapsAll()
				.getSavedLeapResultCount(myNumber) - 1) {
			tempIv.setAlpha(34);
		} else {
			tempIv.setAlpha(255);
		}
	}

	//--------------------------------------------------------
	public void twitterNotAuthorized() {

		// The positive button opens SettingsActivity; the negative one only closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					startSettingsActivity();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked

					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage(
				
				"You need to Activate Twitter.  Do you want to configure this now?").setPositiveButton("Open Settings...",
				dialogClickListener).setNegativeButton("Cancel",
				dialogClickListener).show();

	}

	// ------------------------------------------------------
	private void startSettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	// ---------------------------------------------------------
	private void markMeRead() {
		// Marks by the current indices; it is called each time the shown result changes, before
		// updateLeapCounter.
		myApp.markAsRead(myNumber, myNumberResult);
	}

	// Replaces URL spans with spans that open the link in the in-app web view
	Spannable modifySpans(Spannable inputSpan) {

		// Each URLSpan's start, end and flags are read before removal so a ClickableSpan can be
		// set over exactly the same range with the same flags, leaving the text unchanged while
		// the click target changes.
		URLSpan[] spans = inputSpan.getSpans(0, inputSpan.length(), URLSpan.class);

		for (URLSpan span : spans) {

			int start = inputSpan.getSpanStart(span);
			int end = inputSpan.getSpanEnd(span);
			int flags = inputSpan.getSpanFlags(span);

			inputSpan.removeSpan(span);

			// The URL is copied into a final local for the anonymous class, whereas the index and
			// id extras are read from the fields at click time.
			final String tempString = span.getURL();

			ClickableSpan clickableSpan = new ClickableSpan(){
				@Override
				public void onClick(View view) {
					Debug.print("WAWA+++: clicked url: " + tempString);

					// The web view activity receives the same four extras keys that onCreate
					// reads, plus the target URL.
					Intent myIntent = new Intent(myContext, LeapsResultWebviewActivity.class);
					myIntent.putExtra("targetUrl", tempString);
					myIntent.putExtra("number", myNumber);
					myIntent.putExtra("numberResult", myNumberResult);
					myIntent.putExtra("leapIdNumber", myLeapId);
					myIntent.putExtra("leapIdNumberResult", myLeapResultId);

					startActivity(myIntent);

				}
			};
			inputSpan.setSpan(clickableSpan, start, end, flags);
		}
		return inputSpan;
	}

	private void hitPrevious() {
		Debug.print("... PREV");

		// Index, shared selection and its sanity id change now, but the card text is reloaded only
		// when the slide-out ends (see startRightListener). At index 0 the button is dimmed and the card
		// shakes instead.
		if (myNumberResult > 0) {
			// Going from index 1 to 0 also swaps in the "off" back image instead of playing the
			// tap animation.
			myNumberResult = myNumberResult - 1;
			this.myApp.setCurrentlySelectedSearchResult(myNumberResult);
			// Updating the sanity id keeps the onStart check passing when this activity restarts
			// after navigation.
			this.myApp.setSanityLeapResultId(myApp.getLeapsAll().getSavedLeapsResults(myNumber, myNumberResult).getItemId());

			markMeRead();
			updateLeapCounter();

			if (myNumberResult == 0) {
				buttonPrev.setImageResource(R.drawable.alert_btn_back_off);	
			} else {
				ViewUtils.makeTapAnimation(R.anim.tap_alert_back, buttonPrev, getApplicationContext());
			}

			slideOffToRight();
		} else {

			// At the first result only the button image changes and the card bounces with
			// direction -1.
			buttonPrev.setImageResource(R.drawable.alert_btn_back_off);

			bounceOnHoriz(250, -1);

		}

	}

	private void hitNext() {

		Debug.print("... NEXT - myNumberResult: " + myNumberResult + "  / SavedLeapCount-1: " + (myApp.getLeapsAll().getSavedLeapResultCount(myNumber) - 1 ));

		// Moves forward only while another result exists: with 3 results, index 1 goes to 2, which
		// equals 3 - 1, so the forward button turns off; at index 2 the card bounces instead.
		if (myNumberResult < (myApp.getLeapsAll().getSavedLeapResultCount(myNumber) - 1 ) ) {
			myNumberResult = myNumberResult + 1;

			this.myApp.setCurrentlySelectedSearchResult(myNumberResult);
			this.myApp.setSanityLeapResultId(myApp.getLeapsAll().getSavedLeapsResults(myNumber, myNumberResult).getItemId());

			markMeRead();
			updateLeapCounter();

			if (myNumberResult == (myApp.getLeapsAll().getSavedLeapResultCount(myNumber) - 1 ) ) {	
				buttonNext.setImageResource(R.drawable.alert_btn_forward_off);
			} else {
				ViewUtils.makeTapAnimation(R.anim.tap_alert_forward, buttonNext, getApplicationContext());
			}
			slideOffToLeft();
		} else {

			buttonNext.setImageResource(R.drawable.alert_btn_forward_off);

			bounceOnHoriz(250, 1);			
		}

	}

	//---------------------------------------------------------------------------------------//
	//---------------------------------------------------------------------------------------//

	Animation.AnimationListener startLeftListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the slide-out to the left ends: the hidden card is refilled for the new
			// index and then enters from the right.
			cardView.setVisibility(View.GONE);

			loadResultData();
			slideInFromRight();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	//---------------------------------------------------------------------------------------//

	private void slideOffToLeft() {

		// Moves the card from its place to one full width left over ANIM_DURATION, accelerating.
		TranslateAnimation animSOTF = new TranslateAnimation(0,
				-cardView.getWidth(), 0, 0);
		animSOTF.setAnimationListener(startLeftListener);
		animSOTF.setDuration(ANIM_DURATION);
		animSOTF.setInterpolator(new AccelerateInterpolator(1.0f));

		cardView.startAnimation(animSOTF);
	}

	private void slideInFromRight() {
		// The card must be visible again before the entry slide starts.
		cardView.setVisibility(View.VISIBLE);
		// Starts one card width to the right and ends in place; no listener is attached, so
		// nothing follows it.
		TranslateAnimation animSIFR = new TranslateAnimation(cardView.getWidth(), 0,
				0, 0);
		animSIFR.setDuration(ANIM_DURATION);
		animSIFR.setInterpolator(new AccelerateInterpolator(1.0f));
		cardView.startAnimation(animSIFR);
	}

	//---------------------------------------------------------------------------------------//

	Animation.AnimationListener startRightListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Mirror of startLeftListener for the rightward slide started by hitPrevious.
			cardView.setVisibility(View.GONE);

			loadResultData();
			slideInFromLeft();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	
	//---------------------------------------------------------------------------------------//

	private void slideOffToRight() {

		TranslateAnimation animSOTR = new TranslateAnimation(0,
				cardView.getWidth(), 0, 0);
		animSOTR.setAnimationListener(startRightListener);
		animSOTR.setDuration(ANIM_DURATION);
		animSOTR.setInterpolator(new AccelerateInterpolator(1.0f));
		cardView.startAnimation(animSOTR);

	}

	private void slideInFromLeft() {
		cardView.setVisibility(View.VISIBLE);
		// Enters from one card width to the left and ends in place.
		TranslateAnimation animSIFL = new TranslateAnimation(cardView.getWidth()
				* -1, 0, 0, 0);
		animSIFL.setDuration(ANIM_DURATION);
		animSIFL.setInterpolator(new AccelerateInterpolator(-1.0f));
		cardView.startAnimation(animSIFL);
	}

	//---------------------------------------------------------------------------------------//
	
	private void bounceOnHoriz(int speed, int direction) {

		// The set holds two translations of speed ms each, the second starting after the first
		// ends: the first begins direction * 50 pixels off and returns to 0, the second begins the
		// same distance on the other side and returns to 0.
		AnimationSet as = new AnimationSet(true);

		TranslateAnimation anim1 = new TranslateAnimation(direction * 50f, 0, 0,
				0);
		anim1.setDuration(speed);
		anim1.setInterpolator(new AccelerateInterpolator(1.0f));
		as.addAnimation(anim1);

		TranslateAnimation anim2 = new TranslateAnimation((direction * -1) * 50f,
				0, 0, 0);
		anim2.setDuration(speed);
		anim2.setInterpolator(new AccelerateInterpolator(1.0f));
		anim2.setStartOffset(speed);
		as.addAnimation(anim2);

		cardView.startAnimation(as);

	}
	
	//---------------------------------------------------------------------------------------//
	
}
