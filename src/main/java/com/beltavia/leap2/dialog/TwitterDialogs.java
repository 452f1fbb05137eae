/*
 * Shows a dialog for one Twitter action (reply, re-tweet, direct message, favorite or follow) and
 * sends the action when Post is pressed. showDialog first checks the ids that the chosen action
 * needs. The dialog is built only when a token is stored. The Post click passes the edited text or
 * id to the matching TwitterUtils async call. Results come back through the listener registered in
 * the constructor and are shown as a toast. The EditText field is shared state: it is set by
 * showDialog and read later by the keyboard and send helpers.
 */
package com.beltavia.leap2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TwitterUtils;

public class TwitterDialogs {
	
	private LocalDebug Debug = new LocalDebug(true,false,"D_TD");
	TwitterUtils twitterUtils;
	Context mContext;
	private EditText tweetText;
	
	/**
	 * Registered with TwitterUtils by the constructor. Each async result is both logged and shown
	 * as a long toast.
	 */
	private com.beltavia.leap2.util.TwitterUtils.OnTwitterResponseReceived twitterResponse = 
			new com.beltavia.leap2.util.TwitterUtils.OnTwitterResponseReceived() 
			{
		@Override
		public void gotResponse(String Result) {
			Debug.print("gotResponse: " + Result);
			Toast.makeText(mContext,"gotResponse: " + Result, Toast.LENGTH_LONG).show();
		}
	};

	public TwitterDialogs(Context iContext) {
		Debug.print("Init Twitter Dialogs...");
		
		// Save context instance
		this.mContext = iContext;
		
		// Set Utils.
		twitterUtils = new com.beltavia.leap2.util.TwitterUtils(this.mContext);

		// Set response handler.
		twitterUtils.setListener(this.twitterResponse);
	}

	/**
	 * Authentication is judged only by whether the stored token is non-empty.
	 */
	public boolean isTwitterAuth() {
	   return (twitterUtils.getTwitterToken().length() > 0);
	}
	
	/**
	 * iType must match one of the exact strings below. Any other value passes the checks and shows
	 * the dialog with " Post ", but its Post button only dismisses the dialog.
	 */
	public void showDialog(String message, String iType, String dmToField, long tweetId, long userId) {
		// Define a few variables so that they are scoped enough to access.
		final String type = iType;
		// Final copies let the anonymous click listener capture these values.
		final long finalTweetId = tweetId;
		final long finalUserId = userId;
				
		// Check on some basic information.
		if (iType.equals("Send Direct Message")) {
			// An id below 1, such as 0, means the action cannot be addressed. The user gets a
			// toast and no dialog opens.
			if (userId < 1) {
				Toast.makeText(this.mContext, "Not enough info to send " +
						"a direct message to this user (this can happen on " +
						"results pulled in a previous version).", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (iType.equals("Favorite")) {
			if (tweetId < 1) {
				Toast.makeText(this.mContext, "Not enough info favorite this " +
						"tweet (this can happen on " +
						"results pulled in a previous version).", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (iType.equals("Follow")) {
			if (userId < 1) {
				Toast.makeText(this.mContext, "Not enough info to follow this " +
						"user (this can happen on " +
						"results pulled in a previous version).", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (iType.equals("Re-Tweet")) {
			// No special checks at this time.
		} else if (iType.equals("Reply")) {
			// No special checks at this time.
		}

		// Check for authentication.
		if (this.twitterUtils.getTwitterToken().length() > 0) {

			// Reached only when a token is stored. Without one, showDialog returns without showing
			// anything.
			final Dialog dialog = new Dialog(this.mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_twitter_post);

			Button dialogButtonPost = (Button) dialog.findViewById(R.id.dtp_ButtonPost);
			Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dtp_ButtonCancel);

			TextView title = (TextView) dialog.findViewById(R.id.dtp_headertext);
			title.setText(iType);
			
			// Set up the To field... 
			TextView toText = (TextView) dialog.findViewById(R.id.dtp_totext);
			// Only a direct message shows the recipient field. Reply, Re-Tweet and any other type
			// fall through to the " Post " label.
			if (iType.equals("Send Direct Message")) {
				toText.setText(dmToField);
				toText.setVisibility(View.VISIBLE);
				dialogButtonPost.setText(" Send ");
			} else if (iType.equals("Favorite")) {
				toText.setVisibility(View.GONE);
				dialogButtonPost.setText(" Favorite ");
			} else if (iType.equals("Follow")) {
				toText.setVisibility(View.GONE);
				dialogButtonPost.setText(" Follow ");
			} else {
				toText.setVisibility(View.GONE);
				dialogButtonPost.setText(" Post ");
			}

			// Kept in a field because showKeyboard, sendTweet and sendDirectMessage read it later.
			// Each showDialog call replaces it.
			tweetText = (EditText) dialog.findViewById(R.id.dtp_text);
			tweetText.setText(message);

			ImageView image = (ImageView) dialog.findViewById(R.id.dtp_image_left);
			image.setImageResource(R.drawable.twitter_white);

			// If iType matches none of the cases, the layout's own right-hand image stays.
			image = (ImageView) dialog.findViewById(R.id.dtp_image_right);
			if (iType.equals("Reply"))
				image.setImageResource(R.drawable.icon_tweetreply);
			if (iType.equals("Send Direct Message"))
				image.setImageResource(R.drawable.icon_tweetdm);
			if (iType.equals("Re-Tweet"))
				image.setImageResource(R.drawable.icon_tweetretweet);
			if (iType.equals("Favorite"))
				image.setImageResource(R.drawable.icon_tweetfav);
			if (iType.equals("Follow"))
				image.setImageResource(R.drawable.twitterfollow_small);

			// If user hit post.
			dialogButtonPost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Perform the selected action.
					if (type.equals("Reply"))
						TwitterDialogs.this.sendTweet();
					if (type.equals("Re-Tweet"))
						TwitterDialogs.this.sendTweet();
					if (type.equals("Send Direct Message"))
						TwitterDialogs.this.sendDirectMessage(finalUserId);
					if (type.equals("Favorite"))
						TwitterDialogs.this.setFavorite(finalTweetId);
					if (type.equals("Follow"))
						TwitterDialogs.this.setFollow(finalUserId);
					
					// The dialog closes right after dispatch. The async call goes on, and its
					// result arrives later through twitterResponse.
					dialog.dismiss();
				}
			});

			// If user hit cancel.
			dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});       

			// Lets get this popup up!
			showKeyboard();
			dialog.show();
		}
	}
	
	private void showKeyboard() {
		// Force keyboard to be shown...
		tweetText.requestFocus();
		InputMethodManager imm =
				(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(tweetText, 0);

		// Move cursor to end of reply.
		tweetText.setSelection(tweetText.getText().length());

	}
	
	private void sendTweet() {
		// Failures are printed and swallowed, so the click handler never throws. The user sees
		// nothing unless the response listener fires.
		try {
			Debug.print("Sending Twitter Message: " + tweetText.getText().toString());
			twitterUtils.sendTweetAsync(tweetText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFavorite(long tweetId) {
		try {
			Debug.print("Setting Twitter Message Favorite: " + tweetId);
			twitterUtils.createFavoriteAsync(tweetId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFollow(long userId) {
		try {
			Debug.print("Setting Twitter Follow: " + userId);
			twitterUtils.followUserAsync(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendDirectMessage(long userId) {
		try {
			Debug.print("Send Direct Message: " + userId);
			twitterUtils.directMessageAsync(userId, tweetText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			Debug.print("Message: "+e.getMessage());
		} catch (AssertionError ae) {
			ae.printStackTrace();
			Debug.print("AE Message: "+ae.getMessage());
		}
	}
}
