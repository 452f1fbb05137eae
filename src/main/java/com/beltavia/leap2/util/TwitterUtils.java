/*
 * Wraps twitter4j to act as the user whose OAuth access token and secret are stored in the
 * LeapPrefFile shared preferences, offering a blocking status update plus asynchronous tweet,
 * favorite, direct message and follow requests. The tokens are read once in the constructor, so a
 * token saved later is only used by a new instance. Each asynchronous method builds a fresh
 * AsyncTwitter, sets consumer credentials and then the access token, registers a one-off
 * TwitterAdapter and fires the request. Results arrive on twitter4j's worker threads and are
 * reported as toasts posted through the Handler created on the constructing thread.
 */
package com.beltavia.leap2.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.leap2.R;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.auth.AccessToken;

///
///     This is the utils class for Twitter for posting messages 
///

public class TwitterUtils  
{
	private LocalDebug Debug = new LocalDebug(true, false, "U_TU");
	/**
	 * Callback for a text reply; setListener stores the single current instance in mListener.
	 */
	public interface OnTwitterResponseReceived
    {
        // Defines a callback to be used when twitter responds
        
        public void gotResponse(String reply);
    }

    private OnTwitterResponseReceived mListener;
    private Context mContext;
    /**
     * Bound to the looper of the thread that runs the constructor, so the constructor must run on
     * a thread with a Looper, normally the UI thread, or new Handler() throws.
     */
    private Handler myHandler;

    private String twitterToken;
    private String twitterTokenSecret;

    public TwitterUtils(Context iContext)
    {
    	Debug.print("Init Twitter Utils...");
        mContext = iContext;
        myHandler = new Handler()
        {

        };
        // Runs after mContext is assigned, because getUserTokens needs it for the preferences
        // lookup.
        getUserTokens();
    }

    public void setListener(OnTwitterResponseReceived iListener)
    {
        // Replaces any listener set earlier; null clears it.
        mListener = iListener;
    }

    private void getUserTokens()
    {
        // Missing keys leave both tokens as "", and each request is still sent with them.
        SharedPreferences settings = mContext.getSharedPreferences("LeapPrefFile", Context.MODE_PRIVATE);
        twitterToken = settings.getString("TwitterToken", "");
        twitterTokenSecret = settings.getString("TwitterTokenSecret", "");
    }

    public String getTwitterToken()
    {
        return twitterToken;
    }
    public String getTwitterTokenSecret()
    {
        return twitterTokenSecret;
    }
    
    public void sendTweet(String msg) throws Exception
    {
        
    	// Blocks until the update completes and lets any TwitterException reach the caller;
    	// Android refuses network calls on the main thread, so call this from a background thread.
    	AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
		Twitter twitter = new TwitterFactory().getInstance();
        // Consumer credentials identify the app and are set before the user's access token is
        // attached, as twitter4j requires.
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);
		twitter.updateStatus(msg);
        
    }

    public void sendTweetAsync(String msg)
    {

        AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
        AsyncTwitterFactory factory = new AsyncTwitterFactory();
        AsyncTwitter twitter = factory.getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);
        // A new listener on a new instance, so each callback only ever sees this one request.
        twitter.addListener(new TwitterAdapter()
        {
            public void updatedStatus(Status status)
            {
                handlerDisplayMessageToast("Tweet successfully sent.");
            }

            // Only the update call is issued on this instance, so any other method reaching here
            // is treated as impossible and raises AssertionError on the callback thread.
            public void onException(TwitterException te, TwitterMethod method)
            {
                if (method == TwitterMethod.UPDATE_STATUS)
                {
                    te.printStackTrace();
                    handlerDisplayMessageToast("ERROR: " + te.getErrorMessage());
                }
                else
                {
                    throw new AssertionError("Should not happen");
                }
            }
        });
        // Returns at once; the outcome arrives later in the listener above.
        twitter.updateStatus(msg);
    }

    public void createFavoriteAsync(Long tweetId)
    {
        AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
        AsyncTwitterFactory factory = new AsyncTwitterFactory();
        AsyncTwitter twitter = factory.getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);
        twitter.addListener(new TwitterAdapter()
        {
            public void createdFavorite(Status status)
            {
                handlerDisplayMessageToast("Successfully created Favorite.");
            }

            public void onException(TwitterException te, TwitterMethod method)
            {
                if (method == TwitterMethod.CREATE_FAVORITE)
                {
                    te.printStackTrace();
                    handlerDisplayMessageToast("ERROR: " + te.getErrorMessage());
                }
                else
                {
                    throw new AssertionError("Should not happen");
                }
            }
        });
        // tweetId is unboxed for the call, so a null value throws NullPointerException before any
        // request is sent.
        twitter.createFavorite(tweetId);
    }

    public void directMessageAsync(long userId, String message) throws Exception
    {
        AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
        AsyncTwitterFactory factory = new AsyncTwitterFactory();
        AsyncTwitter twitter = factory.getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);
        twitter.addListener(new TwitterAdapter()
        {
            public void sentDirectMessage(DirectMessage message)
            {
                // The recipient's screen name comes from the DirectMessage returned by the server.
                handlerDisplayMessageToast("Direct Message successfully sent to: " + message.getRecipientScreenName());
            }

            public void onException(TwitterException te, TwitterMethod method)
            {
                if (method == TwitterMethod.SEND_DIRECT_MESSAGE)
                {
                	// Logged through Debug instead of a stack trace, then shown to the user as a
                	// toast.
                	Debug.print("Error Message: " + te.getErrorMessage());
                    handlerDisplayMessageToast("ERROR: " + te.getErrorMessage());
                }
                else
                {
                    throw new AssertionError("Should not happen");
                }
            }
        });
        twitter.sendDirectMessage(userId, message);
    }

    public void followUserAsync(long userId)
    {
        AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
        AsyncTwitterFactory factory = new AsyncTwitterFactory();
        AsyncTwitter twitter = factory.getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);
        twitter.addListener(new TwitterAdapter()
        {
            public void createdFriendship(User user)
            {
                // getName is the user's display name, not the screen name.
                handlerDisplayMessageToast("Successfully followed " + user.getName());
            }

            public void onException(TwitterException te, TwitterMethod method)
            {
                if (method == TwitterMethod.CREATE_FRIENDSHIP)
                {
                    te.printStackTrace();
                    handlerDisplayMessageToast("ERROR: " + te.getErrorMessage());
                }
                else
                {
                    throw new AssertionError("Should not happen");
                }
            }

        });
        twitter.createFriendship(userId);
    }
    
    private void handlerDisplayMessageToast(String message)
    {
        final String finalMessage = message;
        // Posting moves the toast onto myHandler's thread, since the twitter4j callbacks that call
        // this method run on worker threads without a Looper.
        myHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(mContext, finalMessage, Toast.LENGTH_LONG);
                toast.show();
            }

        });
    }

    private void displayMessageToast(String message)
    {
    	Debug.print("DisplayMessageDialog: " + message);
    	// Shows the toast at once on the calling thread with the application context, so unlike
    	// handlerDisplayMessageToast the caller must already be on a Looper thread.
    	Toast toast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds the Twitter post dialog from dialog_twitter_post without a title bar; the message is
     * only logged, the recipient line is hidden, the left image becomes the Twitter icon and both
     * buttons simply dismiss it.
     */
    private void displayMessageDialog(String message)
    {
    	Debug.print("DisplayMessageDialog: " + message);
    	final Dialog dialog = new Dialog(mContext);
  		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
  		dialog.setContentView(R.layout.dialog_twitter_post);
  		Button dialogButtonPost = (Button) dialog.findViewById(R.id.dtp_ButtonPost);
  		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dtp_ButtonCancel);
		TextView header = (TextView) dialog.findViewById(R.id.dtp_headertext);
		
		TextView to = (TextView) dialog.findViewById(R.id.dtp_totext);
		to.setVisibility(View.GONE);
		
		dialogButtonPost.setText(" Post ");
		ImageView left = (ImageView) dialog.findViewById(R.id.dtp_image_left);
		left.setImageResource(R.drawable.twitter_white);
		
		ImageView right = (ImageView) dialog.findViewById(R.id.dtp_image_right);
		
  		dialogButtonPost.setOnClickListener(new View.OnClickListener()
  		{    
            public void onClick(View v)
            {
                dialog.dismiss();
            }
  		});
  		dialogButtonCancel.setOnClickListener(new View.OnClickListener()
  		{    
            public void onClick(View v)
            {
                dialog.dismiss();
            }
  		});
  		dialog.show();

    }
    
}
