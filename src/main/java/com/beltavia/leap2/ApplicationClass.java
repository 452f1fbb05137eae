/*
 * Keeps the app's saved searches and their results in one wrapper object, which is stored as a
 * Base64 string of a Java-serialized object in SharedPreferences, and keeps an image cache beside
 * it. A refresh starts in conditionallyLoadLeaps, which first takes a lock built from boolean
 * flags in three preference files. Once the lock is held, asynchronous server requests run one
 * after another, each started by the previous request's listener: the list of searches, then for
 * each position a results pull followed by a reset command, then image downloads one URL at a
 * time, then deletion of old searches. The handlers share myLeapsAll,
 * currentLeapCountForResultsPull, currentLivingCmd and the public inprocess flags. Two registered
 * listeners are told through notifyOfDataUpdated whenever a pass or the image chain ends.
 */
package com.beltavia.leap2;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.widget.Toast;

import com.beltavia.leap2.model.LeapsAll_v1;
import com.beltavia.leap2.model.LeapsAll_v1_wrapper;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.LivingImagesCached;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.GrabLeapsImageServerRequest;
import com.beltavia.leap2.server.requests.ImageLeapsServerRequest;
import com.beltavia.leap2.server.requests.LivingCmdServerRequest;
import com.beltavia.leap2.server.requests.LivingListServerRequest;
import com.beltavia.leap2.server.requests.LivingResultsServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.util.FeedbackQueue;
import com.beltavia.leap2.util.GAM;
import com.beltavia.leap2.util.LocalDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ApplicationClass extends Application {
	
	private LocalDebug Debug = new LocalDebug( true , true , "LEAP_APP" );
	
	/**
	 * Each name opens its own SharedPreferences file: the stored data object, the active search
	 * count, three lock flags, and the FirstStart flag.
	 */
	public static final String PREFS_NAME = "LeapPrefLeapsAllFile";
	public static final String PREFS_NAME_ACNT = "LeapActiveLeapsCount";
	public static final String PREFS_NAME_ALOCK = "LeapServiceAMasterLock";
	public static final String PREFS_NAME_SLOCK = "LeapServiceServiceLock";
	public static final String PREFS_NAME_MLOCK = "LeapServiceMainLock";
	public static final String PREFS_NAME_FLOCK = "LeapFirstLockMasterLock";
	/**
	 * Seconds between forced checks; conditionallyLoadLeaps multiplies it by 1000 to compare it
	 * with a SystemClock.elapsedRealtime() difference in milliseconds, so 300 means 300000 ms.
	 */
	private static final int lastTimeCheckedInterval = 300;
	
    private PendingIntent mAlarmSender;
	/**
	 * Created in onCreate as a LIFO queue bound to this context; it is public so other components
	 * can reach it through the application object.
	 */
	public FeedbackQueue mFQ;
	/**
	 * Created in onCreate; most reply and error handlers below record an event through it.
	 */
	public GAM mGA;

	/**
	 * The wrapper is built before loadLeapsAllObject() because the load writes into it. When
	 * nothing is stored, the freshly built wrapper stays; when the stored one cannot be read, a
	 * fresh one replaces it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// FirstStart is written before LeapService is started at the end of this method.
		setFirstStartForService();
		
		mGA = new GAM( this );
		
		mFQ = new FeedbackQueue( FeedbackQueue.LIFO_TYPE , this );
		
		myImagesCached = new LivingImagesCached( this );
		
		Debug.print("Loading LeapAll Object...");
		myLeapsAll = new LeapsAll_v1_wrapper();
		loadLeapsAllObject();
		
		// A null data object after loading means the stored string could not be decoded, so an
		// empty wrapper is built again.
		if ( myLeapsAll.getDataObject() == null ) { Debug.print("Null storage, leaving empty initialized version..."); initDataStructures(); }
		
		Debug.print("Starting service...");
		// The service starts last, after the data object has been loaded or rebuilt.
		startService( new Intent ( this , LeapService.class ) );
		
		Debug.print("onCreate completed for LeapsDataAccessApplication");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Tries to take the lock that is shared through three preference files, and returns true only
	 * when this call set MasterLockRequest. A granted lock must be paired with releaseServiceLock,
	 * which in the refresh chain is called by the handler that ends the pass.
	 */
	private boolean requestServiceLock() {
		
		boolean requestGrant = false;
		boolean mainRequest = false;
		
		Debug.print("SLOCK: Requesting service lock: MAIN");
		
		// Master lock: while MasterLockRequest is set, the lock is held
		SharedPreferences settingsA = getSharedPreferences( PREFS_NAME_ALOCK , MODE_PRIVATE );
		SharedPreferences.Editor editorA = settingsA.edit();
		
		// Main lock request flag
		SharedPreferences settingsM = getSharedPreferences( PREFS_NAME_MLOCK , MODE_PRIVATE );
		SharedPreferences.Editor editorM = settingsM.edit();
		
		// Service lock request flag
		SharedPreferences settingsS = getSharedPreferences( PREFS_NAME_SLOCK , MODE_PRIVATE );
		
		// When the main flag is already set, nothing is written and false is returned, so a second
		// request from this side while it holds the lock is refused rather than granted twice.
		mainRequest = settingsM.getBoolean("MainLockRequest", false );
		if ( mainRequest == false ) {
			//main has no pending lock, so lets request one
			editorM.putBoolean("MainLockRequest", true );
			editorM.commit();
			
            // grab service and master lock status
            // if neither is true - request lock
			boolean serviceRequest = settingsS.getBoolean("ServiceLockRequest", false);
			boolean masterRequest = settingsA.getBoolean("MasterLockRequest", false);
			
			// The lock is granted only when neither the service flag nor the master flag is set.
			// Granting sets the master flag, which stays set until releaseServiceLock clears it.
			if ( serviceRequest == false && masterRequest == false ) {
				//grant permission request
				editorA.putBoolean("MasterLockRequest", true );
				editorA.commit();
				
				requestGrant = true;
				Debug.print("SLOCK: Got Lock. MAIN");
			} else {
				Debug.print("SLOCK: Could not get lock. MAIN");
				// On refusal the main flag is withdrawn. It is therefore set only while this side
				// holds the lock, and the next request can try again.
				editorM.putBoolean("MainLockRequest", false );
				editorM.commit();
			}
		}
		
		return requestGrant;
	}
	
	/**
	 * Clears MasterLockRequest and then MainLockRequest, but only when MainLockRequest is set.
	 * Without it nothing is written, so a call after a refused request, or a second release,
	 * leaves flags set by others untouched.
	 */
	private void releaseServiceLock() {
		Debug.print("SLOCK: Releasing service lock if we got it: MAIN");
		
		// Master lock: while MasterLockRequest is set, the lock is held
		SharedPreferences settingsA = getSharedPreferences( PREFS_NAME_ALOCK , MODE_PRIVATE );
		SharedPreferences.Editor editorA = settingsA.edit();
		
		// Main lock request flag
		SharedPreferences settingsM = getSharedPreferences( PREFS_NAME_MLOCK , MODE_PRIVATE );
		SharedPreferences.Editor editorM = settingsM.edit();
		
		boolean mainRequest = settingsM.getBoolean("MainLockRequest", false );
		boolean masterRequest = settingsA.getBoolean("MasterLockRequest", false );
		
		if ( mainRequest == true ) {
			if ( masterRequest == true ) {
				Debug.print("SLOCK: Releasing Master: MAIN");
				editorA.putBoolean( "MasterLockRequest" , false );
				editorA.commit();
			}
			
			Debug.print("SLOCK: Releasing Main: MAIN");
			editorM.putBoolean( "MainLockRequest" , false );
			editorM.commit();
			
		} else {
			Debug.print("SLOCK: We don't have lock: MAIN");
		}
	}
	
	/**
	 * Writes FirstStart = true every time it runs. onCreate calls it, and updateActiveLeapsCount
	 * calls it when the active count goes from zero to positive, each time just before LeapService
	 * is started.
	 */
	private void setFirstStartForService() {
		Debug.print("SLOCK: setFirstStartForService: MAIN");
		SharedPreferences settingsF = getSharedPreferences( PREFS_NAME_FLOCK , MODE_PRIVATE );
		SharedPreferences.Editor editorF = settingsF.edit();
		
		editorF.putBoolean( "FirstStart" , true );
		editorF.commit();
	}
	
	/**
	 * Returns true only when a refresh chain was started. In that case the lock stays held and is
	 * released by the list, results or reset handlers when the chain ends. Returns false when the lock
	 * was refused, or when no check was needed, in which case the lock is released before
	 * returning.
	 */
	public boolean conditionallyLoadLeaps( boolean ignoreCheck ) {
		boolean loadingLeaps = false;
		
		if ( requestServiceLock() == false ) {
			loadingLeaps = false;
		} else {
			loadingLeaps = true;
			Debug.print("<< Conditionally load - IN PROCESS...>>");
			
			SharedPreferences settings = getSharedPreferences( "LeapServiceSettings" , MODE_PRIVATE );
			// LeapCount is read and then cleared to 0 only after the lock is granted. A refused
			// call leaves the count in place for the next call.
			int newResultCount = settings.getInt( "LeapCount" , 0 );
			Debug.print("Clearing Notify Count: " + newResultCount );
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt( "LeapCount" , 0 );
	        editor.commit();
	        
	        // elapsedRealtime counts milliseconds since boot, so the stored stamp is only
	        // comparable within one boot.
	        long nowTime = SystemClock.elapsedRealtime();
	        long lastTime = settings.getLong( "lastTimeChecked" , 0 );
	        // Example: lastTime 1000000 and now 1400000 give 400000 ms, which is above 300000, so
	        // a check is forced even when the count is zero. A lastTime of 0 never forces a check;
	        // it only seeds the stamp below.
	        if ( ( nowTime - lastTime > ( lastTimeCheckedInterval * 1000 ) ) && ( lastTime > 0 )   ) {
	        	Debug.print("TimeCheck: forcing a check - it has been " + ( ( nowTime - lastTime ) / 1000 ) + " sec.");
	        	ignoreCheck = true;
	        } else if ( ( lastTime == 0 ) || ( (nowTime - lastTime) < 0 ) ) {
	        	Debug.print("TimeCheck: resetting... " + ( ( nowTime - lastTime ) / 1000 ) + " sec.");
	        	editor.putLong( "lastTimeChecked" , nowTime );
	        	editor.commit();
	        } else {
	        	Debug.print("TimeCheck: forcing a check not needed - it has been " + ( ( nowTime - lastTime ) / 1000 ) + " sec.");
	        }
	        
			// A check runs when the service counted new results, or when the caller or the timer
			// asked for one. The stamp then moves to now, so the next forced check is at least 300
			// s away.
			if ( ( newResultCount > 0 ) || ( ignoreCheck == true ) ) {
				Debug.print("Yes - please check: " + newResultCount );
				
				editor.putLong( "lastTimeChecked" , nowTime );
	        	editor.commit();
	        	
				loadingLeaps = true;
				// loadLeaps only starts the asynchronous chain. The lock stays held, and true is
				// returned before any reply arrives.
				loadLeaps();
			} else {
				Debug.print("No - check not needed: " + newResultCount );
				releaseServiceLock();
				loadingLeaps = false;
			}
		}
		return loadingLeaps;
	}
	
	///// LEAPschema stuff /////
    
    private void initDataStructures() {
    	// Replaces the wrapper instead of clearing it, so any reference taken earlier through
    	// getLeapsAll keeps pointing at the old object.
    	myLeapsAll = new LeapsAll_v1_wrapper();
    }
    
    /**
     * Builds two active saved searches and five results and adds them to the wrapper: three
     * results go to position 0 and two to position 1. Nothing is saved or sent to the server.
     */
    @SuppressWarnings("unused")
	private void insertDemoData() {
    	
    	///// DEMO STUFF:
    	// Data Adds:
    	LeapsSavedItem tempSavedLeaps = new LeapsSavedItem();
    	tempSavedLeaps.setId( 9 );
    	tempSavedLeaps.setQuery( "red sox" );
    	tempSavedLeaps.setHashtags( "#sux" );
    	tempSavedLeaps.setExpiration( "2012-07-22 11:16:51" );
    	tempSavedLeaps.setDuration( 1 );
    	tempSavedLeaps.setNumbResultsBuzz( 3 );
    	tempSavedLeaps.setNumbResultsNews( 0 );
    	tempSavedLeaps.setNumbResultsWeb( 0 );
    	tempSavedLeaps.setStatus( "active" );
    	myLeapsAll.addSavedLeap( tempSavedLeaps , true );
    	
    	LeapsSavedItem tempSavedLeaps1 = new LeapsSavedItem();
    	tempSavedLeaps1.setId( 8 );
    	tempSavedLeaps1.setQuery( "yankees" );
    	tempSavedLeaps1.setHashtags( "#rule" );
    	tempSavedLeaps1.setExpiration( "2012-07-22 11:16:51" );
    	tempSavedLeaps1.setDuration( 2 );
    	tempSavedLeaps1.setNumbResultsBuzz( 3 );
    	tempSavedLeaps1.setNumbResultsNews( 0 );
    	tempSavedLeaps1.setNumbResultsWeb( 0 );
    	tempSavedLeaps1.setStatus( "active" );
    	myLeapsAll.addSavedLeap( tempSavedLeaps1 , true );
    	
    	LeapsSavedResult tempSavedLeapsResult = new LeapsSavedResult();
    	tempSavedLeapsResult.setTitle( "YANKEESNEWZ" );
    	tempSavedLeapsResult.setUrl( "http://twitter.com/#!/YANKEESNEWZ/status/212232548972109824" );
    	tempSavedLeapsResult.setDescription( "<a href=\"http://twitter.com/#!/search?q=%23Yankees\">#Yankees</a> 2012 U.S. Open Golf Odds: Tiger Woods The Early Favorite <a href=\"http://t.co/8j9oXCT4\">t.co/8j9oXCT4</a>" );
    	tempSavedLeapsResult.setIconUrl( "http://www.google.com/s2/favicons?domain=twitter.com" );
    	tempSavedLeapsResult.setLabel( "twitter.com" );
    	tempSavedLeapsResult.setSponsored( false );
    	tempSavedLeapsResult.setThumbnail( "http://a0.twimg.com/profile_images/1689314970/73x73_NYY_Twitter_ALEC__1__normal.jpg" );
    	tempSavedLeapsResult.setSource( "<a href=\"http://twitterfeed.com\" rel=\"nofollow\">twitterfeed</a>" );
    	myLeapsAll.addSavedLeapResult( 0, tempSavedLeapsResult );
    	
    	LeapsSavedResult tempSavedLeapsResult1 = new LeapsSavedResult();
    	tempSavedLeapsResult1.setTitle( "sample_user_one" );
    	tempSavedLeapsResult1.setUrl( "http://twitter.com/#!/sample_user_one/status/100000000000000001" );
    	tempSavedLeapsResult1.setDescription( "<a href=\"http://twitter.com/sample_user_two\">@sample_user_two</a> will the Canadians become Yankees??" );
    	tempSavedLeapsResult1.setIconUrl( "http://www.google.com/s2/favicons?domain=twitter.com" );
    	tempSavedLeapsResult1.setLabel( "twitter.com" );
    	tempSavedLeapsResult1.setSponsored( false );
    	tempSavedLeapsResult1.setThumbnail( "http://a0.twimg.com/profile_images/0000000001/sample_user_one_normal.jpg" );
    	tempSavedLeapsResult1.setSource( "<a href=\"http://twitterfeed.com\" rel=\"nofollow\">twitterfeed</a>" );
    	myLeapsAll.addSavedLeapResult( 0, tempSavedLeapsResult1 );
    	
    	LeapsSavedResult tempSavedLeapsResult2 = new LeapsSavedResult();
    	tempSavedLeapsResult2.setTitle( "SN_Baseball" );
    	tempSavedLeapsResult2.setUrl( "http://twitter.com/#!/SN_Baseball/status/212232484547604482" );
    	tempSavedLeapsResult2.setDescription( "Risers and fallers: Dodgers, Yankees power up; Phils falter <a href=\"http://t.co/LlZBUXSm\">t.co/LlZBUXSm</a></a>" );
    	tempSavedLeapsResult2.setIconUrl( "http://www.google.com/s2/favicons?domain=twitter.com" );
    	tempSavedLeapsResult2.setLabel( "twitter.com" );
    	tempSavedLeapsResult2.setSponsored( false );
    	tempSavedLeapsResult2.setThumbnail( "http://a0.twimg.com/profile_images/1963324032/April_2012_600px_normal.jpg" );
    	tempSavedLeapsResult2.setSource( "<a href=\"http://twitterfeed.com\" rel=\"nofollow\">twitterfeed</a>" );
    	myLeapsAll.addSavedLeapResult( 0, tempSavedLeapsResult2 );
    	
    	LeapsSavedResult tempSavedLeapsResult3 = new LeapsSavedResult();
    	tempSavedLeapsResult3.setTitle( "sample_user_three" );
    	tempSavedLeapsResult3.setUrl( "http://twitter.com/#!/sample_user_three/status/100000000000000003" );
    	tempSavedLeapsResult3.setDescription( "<a href=\"http://twitter.com/sample_user_four\">@sample_user_four</a> Red Sux, I mean Sox are back to normal." );
    	tempSavedLeapsResult3.setIconUrl( "http://www.google.com/s2/favicons?domain=twitter.com" );
    	tempSavedLeapsResult3.setLabel( "twitter.com" );
    	tempSavedLeapsResult3.setSponsored( false );
    	tempSavedLeapsResult3.setThumbnail( "http://a0.twimg.com/profile_images/0000000003/sample_user_three_normal.jpg" );
    	tempSavedLeapsResult3.setSource( "<a href=\"http://twitterfeed.com\" rel=\"nofollow\">twitterfeed</a>" );
    	myLeapsAll.addSavedLeapResult( 1, tempSavedLeapsResult3 );

    	LeapsSavedResult tempSavedLeapsResult4 = new LeapsSavedResult();
    	tempSavedLeapsResult4.setTitle( "sample_user_five" );
    	tempSavedLeapsResult4.setUrl( "http://twitter.com/#!/sample_user_five/status/100000000000000005" );
    	tempSavedLeapsResult4.setDescription( "Yanks sweep Mets. Nats sweep Sux. Love it RT <a href=\"http://twitter.com/sample_user_six\">@sample_user_six</a>: Red Sox fan typically goes silent when the bandwagon is unloading. <a href=\"http://twitter.com/#!/search?q=%23Frontrunners\">#Frontrunners</a>" );
    	tempSavedLeapsResult4.setIconUrl( "http://www.google.com/s2/favicons?domain=twitter.com" );
    	tempSavedLeapsResult4.setLabel( "twitter.com" );
    	tempSavedLeapsResult4.setSponsored( false );
    	tempSavedLeapsResult4.setThumbnail( "http://a0.twimg.com/profile_images/0000000005/sample_user_five_normal.jpg" );
    	tempSavedLeapsResult4.setSource( "<a href=\"http://twitterfeed.com\" rel=\"nofollow\">twitterfeed</a>" );
    	myLeapsAll.addSavedLeapResult( 1, tempSavedLeapsResult4 );
    }
    
    // getter methods
    public LeapsAll_v1_wrapper getLeapsAll() {
    	return myLeapsAll;
    }

    /**
     * Both arguments are positions, not ids: number indexes the saved leaps and numberResult
     * indexes that leap's results. The change is saved at once.
     */
    public void markAsRead( int number , int numberResult ) {
    	myLeapsAll.markAsRead( number , numberResult );
        saveLeapsAllObject( "Mark as Read: " + number + " result: " + numberResult );
    }
    
    /**
     * Nothing changes locally here. The command carries the query and hashtags joined by one
     * space, the duration in hours and the leap's id, and the local copy is updated only when
     * livingCmdListener receives the reply. numb is not read.
     */
    public void updateLeap( LeapsSavedItem item , int numb ) {
    	this.callLivingCmdMethod( "update" , item.getQuery() + " " + item.getHashtags() , item.getDurationInHours() , item.getId() );
    }
    
    /**
     * Takes a position and sends that leap's server id with an empty query and a zero duration.
     * The local entry is removed only when the delete reply arrives.
     */
    public void deleteLeap( int numb ) {
    	this.callLivingCmdMethod( "delete", "" , 0 , myLeapsAll.getSavedLeaps( numb ).getId() );
    }
    
    /**
     * Local only: no server command is sent, and the change is saved at once.
     */
    public void deleteResult( int numb , int numbResult ) {
    	myLeapsAll.deleteResult( numb , numbResult );
    	
        saveLeapsAllObject( "Delete: " + numb + " result: " + numbResult );
    }
    
    /**
     * Holds the duration from the latest createLeap call, in getDuration() units, until the create
     * reply arrives and is given this value.
     */
    private int pendingCreateDuration = 0;
    public void addLeap( LeapsSavedItem item ) {
    	// nothing
    }
    
    /**
     * Sends id 0, because the server assigns the id. getDuration() is kept instead of the hour
     * value because the create reply's duration is overwritten with it before the leap is stored.
     */
    public void createLeap( LeapsSavedItem item ) {
    	pendingCreateDuration = item.getDuration();
    	this.callLivingCmdMethod( "create" , item.getQuery() + " " + item.getHashtags() , item.getDurationInHours() , 0 );
    }
    
    /**
     * Does not save. The results listener adds a whole reply and then saves once.
     */
    public void addResult( int numb, LeapsSavedResult item ) {
    	myLeapsAll.addSavedLeapResult( numb, item );
    }
    
    /**
     * Bitmaps are inserted into, and looked up in, the LivingImagesCached built in onCreate, keyed
     * by the image URL the image chain used.
     */
    public void addBitmap( String name , Bitmap tBmp ) {
		myImagesCached.insertBitmap( name , tBmp );
    }
    
    public Bitmap getResultBitmap( String name ) {
    	return myImagesCached.getBitmap( name );
    }
    
    private LivingImagesCached myImagesCached;
		
    /**
     * Cursor for the image chain. It stays null until resetNextBitmapUrl assigns it.
     */
    private Enumeration<String> myImagesNames = null;
    
    /**
     * Hands out URLs one at a time from the enumeration set by resetNextBitmapUrl, and returns
     * null once the enumeration is exhausted. The image chain takes that null as its end.
     * resetNextBitmapUrl must run first, because myImagesNames is null before then.
     */
    public String getNextBitmapUrl() {
    	String tReturnString;
    	
    	if ( myImagesNames.hasMoreElements() == true ) {
    		tReturnString = myImagesNames.nextElement();
    	} else {
    		tReturnString = null;
    	}
    	return tReturnString;
    }
    
    private boolean bitmapUrlExists( String name ) {
    	return myImagesCached.checkBitmapCache( name );
    }
    
    /**
     * Takes a fresh enumeration from the wrapper. Each refresh pass calls this just before it
     * starts the image chain, so that chain walks the URLs of the current data.
     */
    public void resetNextBitmapUrl() {
    	Debug.print("Loaded Array of Image URLs");
    	myImagesNames = myLeapsAll.getUrlEnumeration();
    }
	
	public LivingImagesCached getLeapsBitmaps() {
		return myImagesCached;
	}
	
	/**
	 * pruneItems decides what to drop. The image chain also calls it when it runs out of URLs.
	 */
	public void pruneBitmapCache() {
		Debug.print("Pruning Items from Cache...");
		myImagesCached.pruneItems();
	}
	
	/**
	 * Serializes the wrapper's data object and commits it, together with the wrapper's version
	 * number, to PREFS_NAME. commit() writes synchronously, so the data is stored when this
	 * returns. who only labels the log line.
	 */
	public void saveLeapsAllObject( String who ) {
		String tempObjectString = objectToString( myLeapsAll.getDataObject() );
		
		Debug.print("Saving LeapsAll... " + who + " ... String Length: " + tempObjectString.length() );
		
		SharedPreferences settings = getSharedPreferences( PREFS_NAME , MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putInt( "LeapsAllObjectVersion" , myLeapsAll.getVersionNumber() ); // set current deeply nested class version
        
        editor.putString( "LeapsAllObject" , tempObjectString );
        
        editor.commit();
        Debug.print("LeapsAll Object Saved, version: " + myLeapsAll.getVersionNumber() );
	}
	
	/**
	 * Reads back what saveLeapsAllObject stored. An empty string leaves the wrapper untouched, and
	 * so does a stored version other than LeapsAll_v1.objectVersion. A matching version is decoded
	 * and put into the wrapper, which receives null when decoding fails.
	 */
	public void loadLeapsAllObject() {
		SharedPreferences settings = getSharedPreferences( PREFS_NAME , MODE_PRIVATE );
		
		int tempVersionNumber = settings.getInt( "LeapsAllObjectVersion" , 1 ); // just load with version 1 for now
        String tempObjectString = settings.getString( "LeapsAllObject" , "" );
        
        if ( tempObjectString.equals( "" ) ) {
        	Debug.print("No object Found... defaulting.");
        } else {
        	if ( tempVersionNumber == LeapsAll_v1.objectVersion ) { // RECAST CODE WITH THE CORRECT VERSION
        		Debug.print("Loaded LeapsAll Object, version: " + tempVersionNumber );
        		myLeapsAll.putDataObject( (LeapsAll_v1) stringToObject( tempObjectString ) ); // default for now
        	}
        }
	}
	
	// UTILITY METHODS 
	// save objects as string
	public String objectToString( Serializable object ) {
    	
    	// Java serialization followed by Base64.DEFAULT, which wraps lines. stringToObject()
    	// decodes with the same flag. Returns null on IOException.
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	ObjectOutputStream objOut;
    	String returnString = null;

    	try {
    		objOut = new ObjectOutputStream(out);
    		objOut.writeObject( object );
        
    		byte[] data = out.toByteArray();
    		out.close();

    		// Encode Base64
    		out = new ByteArrayOutputStream();
    		Base64OutputStream b64 = new Base64OutputStream( out , Base64.DEFAULT );
    		b64.write( data );
    		b64.close();
        		
    		out.close();
        	
    	    returnString = new String( out.toByteArray() );
        } catch (IOException e) {
        	Debug.print("ERROR:" + e.toString());
        	Debug.print("ERROR:" + e.getMessage());
        	Debug.print("ERROR:" + e.getCause());
        	e.printStackTrace();
        }
        return returnString;
    }
	
    // read objects back from string
    public Object stringToObject( String encodedObject ) {
    	Object returnObject;
    	    		
		try {
			ObjectInput in = new ObjectInputStream( new Base64InputStream( (new ByteArrayInputStream( encodedObject.getBytes() ) ) , Base64.DEFAULT ) );
			returnObject = in.readObject();
		} catch (Exception e) {
			Debug.print("ERROR:" + e.toString());
			Debug.print("ERROR:" + e.getMessage());
			Debug.print("ERROR:" + e.getCause());
			e.printStackTrace();
			returnObject = null;
		}  		
    	
    	return returnObject;
    }
    
    
	///// DATA MEMBERS
    public LeapsAll_v1_wrapper myLeapsAll;
    
	/////// SERVER REQUESTS /////////////////////////

	//grabimage
	private ImageLeapsServerRequest.ImageLeapsServerRequestListenerGrabImage<android.graphics.Bitmap> imageLeapsRequestListener;
	/**
	 * Kept so that the next image call can cancel a download that is still running.
	 */
	private ImageLeapsServerRequest<android.graphics.Bitmap> imageLeapsServerRequest;
	
	// LivingSearch Command
	private ServerRequest.ServerRequestListener<List<LeapsSavedItem>> livingCmdServerRequestListener;
	/**
	 * The latest request and listener of each kind are held in these fields, and each call
	 * replaces them.
	 */
	private ServerRequest<List<LeapsSavedItem>> livingCmdServerRequest;
	
	// LivingSearch List
	private ServerRequest.ServerRequestListener<List<LeapsSavedItem>> livingListServerRequestListener;
	private ServerRequest<List<LeapsSavedItem>> livingListServerRequest;
	
	// LivingSearch Results
	private ServerRequest.ServerRequestListener<List<LeapsSavedResult>> livingResultsServerRequestListener;
	private ServerRequest<List<LeapsSavedResult>> livingResultsServerRequest;
	
	//request parameters for the above requests
	HashMap<String, String> requestLivingResultsParameters;
	HashMap<String, String> requestLivingListParameters;
	HashMap<String, String> requestLivingCmdParameters;
	HashMap<String, String> requestImageLeapsParameters;
	
	/**
	 * Position, in the saved leaps, of the leap whose results are being pulled. The results
	 * listener stores results under it, and the reset and error handlers step it forward.
	 * loadLeaps and the list handler reset it to 0.
	 */
	private int currentLeapCountForResultsPull = 0;
	/**
	 * Command of the latest callLivingCmdMethod call. It labels log lines and picks the branch in
	 * the command error handler.
	 */
	private String currentLivingCmd = "";
	
	// inprogress boolean indicators - used to manage current connections during navigation changes / methods
	public boolean inprocess_GetList = false;
	public boolean inprocess_GetResults = false;
	public boolean inprocess_GetImages = false;
	public boolean inprocess_Command = false;
	
	/**
	 * Cached URLs are not fetched; the chain moves on as if a download had finished with nothing
	 * to store.
	 */
	private void callLeapsImageMethod( String url ) {
		
		Debug.print("Checking Cache... url: " + url );
		if ( myImagesCached.checkBitmapCache( url ) == true ) {
			Debug.print("Already in Cache... url: " + url );
			
			updateImageLeapsAndMoveToNext( null , url , true );
		} else {
			Debug.print("Calling LeapsImageMethod with url: " + url );

			// listener that receives the result of the image request
			this.imageLeapsRequestListener = createImageLeapsListener();
			
			// Only one image request runs at a time: a running one is cancelled before the new
			// request replaces it.
			if ( this.imageLeapsServerRequest != null ) {
				//cancel any currently running server requests
				this.imageLeapsServerRequest.cancelAsyncExecute();
			}
			this.imageLeapsServerRequest = new GrabLeapsImageServerRequest( this , url );
			
			this.requestImageLeapsParameters = this.getRequestImageLeapsParameters( url );
			
			//assign the parameters and listener to the server request and call asyncExecute( )
			this.imageLeapsServerRequest.asyncExecute( this.requestImageLeapsParameters , this.imageLeapsRequestListener );
		}
	}
	
	
	/**
	 * Both callbacks feed updateImageLeapsAndMoveToNext, so the chain continues after a success
	 * and after an error alike.
	 */
	private ImageLeapsServerRequest.ImageLeapsServerRequestListenerGrabImage<android.graphics.Bitmap> createImageLeapsListener() {
		return new ImageLeapsServerRequest.ImageLeapsServerRequestListenerGrabImage<android.graphics.Bitmap>() {

			@Override
			public void onServerRequestCompleteGrabicon( Bitmap response, String returnUrl) {
				Debug.print("Got data back from GrabIcon for Leaps: " + returnUrl );
				updateImageLeapsAndMoveToNext( response , returnUrl , false );
			}

			@Override
			public void onServerRequestError(Exception err, String url) {
				Debug.print("** Network Error on Icon Load (returnUrl: " + url + ")" );
				Debug.print("Debug: onServerRequestError( ) Grabicon" + err  );

				// A failed download stores nothing and does not stop the chain. The next uncached
				// URL is requested.
				updateImageLeapsAndMoveToNext( null , url , true );
			}
		};
	}
	
	/**
	 * Advances the image chain. It stores a downloaded bitmap unless noAction is set, skips every
	 * URL already cached, and requests the first missing one. When the enumeration runs out,
	 * listeners are told with visual false, the cache is pruned and deleteOldLeaps may send a
	 * delete. A null returnUrl ends the chain with only the notification.
	 */
	private void updateImageLeapsAndMoveToNext( Bitmap response , String returnUrl , boolean noAction ) {
		Debug.print("-Adding Leaps Icon (" + returnUrl + ")" );
		
		if ( returnUrl != null ) {
			if ( noAction == false ) {
				Debug.print("-Assigning Leaps Icon (" + returnUrl + ")" );
				
				this.addBitmap( returnUrl , response );
			}
			
			String returnUrlCurrent = this.getNextBitmapUrl();
			// Ends at the first URL not yet cached, or at null when the enumeration is exhausted.
			// Each skipped URL is used up from myImagesNames.
			while ( ( returnUrlCurrent != null ) && ( this.bitmapUrlExists( returnUrlCurrent ) == true ) ) {
				if ( returnUrlCurrent != null ) {
					Debug.print("Skipping url: " + returnUrlCurrent );
				}
				returnUrlCurrent = this.getNextBitmapUrl();
			}
			
			if ( returnUrlCurrent != null ) {
				Debug.print("Requesting Leaps ICON: From Numb: " + returnUrlCurrent );
				
				this.callLeapsImageMethod( returnUrlCurrent );
			} else {
				this.notifyOfDataUpdated( false );
				
				this.myImagesCached.pruneItems();
				
				this.deleteOldLeaps();
			}
		} else {
			this.notifyOfDataUpdated( false );
		}
	}
	
	/**	creates and returns a set of HashMap<String, String> values that will be inserted into the request 
	 * 
	 */
	private HashMap<String, String> getRequestImageLeapsParameters( String urlString ) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put( "{url}" , urlString );
		
		return parameters;
	}
	
	/**
	 * Starts the refresh chain from position 0: the list request, then for each position a results
	 * request followed by a reset command, then the image chain. Each step is started by the
	 * previous step's listener.
	 */
	public void loadLeaps() {
		
		Debug.print("Load Leaps...");
		this.currentLeapCountForResultsPull = 0;
		
		this.callLivingGetList();
	}
	
	/**
	 * Linear scan of the saved leaps by server id. The loop does not stop at a match, so the last
	 * matching position wins, and -1 means no match. Example: ids [4, 7, 7] with id 7 give 2.
	 */
	private int indexOfLeapId( int id ) {
		int returnNumb = -1;
		boolean found = false;
		
		for ( int i = 0 ; i < myLeapsAll.getTotalLeapCount() ; i++ ) {
			if ( myLeapsAll.getSavedLeaps( i ).getId() == id ) {
				found = true;
				returnNumb = i;
			}
		}
		
		if ( found == false ) {
			returnNumb = -1;
		}
		
		return returnNumb;
	}
	
	/**
	 * Starts one command request and marks inprocess_Command. The reply is handled by
	 * livingCmdListener, which branches on the command the server echoes back; the error handler
	 * branches on currentLivingCmd.
	 */
	private void callLivingCmdMethod( String command , String query , int duration , int inputId ) {
		
		this.inprocess_Command = true;
		
		this.currentLivingCmd = command;
		Debug.print("-- Calling Living Cmd Method: " + command );
		
		// listener that receives the result of the command request
		this.livingCmdServerRequestListener = this.livingCmdListener();
		
		// delete, reset and update pass the command to the five-argument constructor. create and
		// any other string use the four-argument one, which takes no command.
		if ( command.equals( "delete" ) ) {
			this.livingCmdServerRequest = new LivingCmdServerRequest( this , query , duration , command , inputId );
		} else if ( command.equals( "reset" ) ) {
			this.livingCmdServerRequest = new LivingCmdServerRequest( this , query , duration , command , inputId );
		} else if ( command.equals( "update" ) ) {
			this.livingCmdServerRequest = new LivingCmdServerRequest( this , query , duration , command , inputId );
		} else if ( command.equals( "create" ) ) {
			this.livingCmdServerRequest = new LivingCmdServerRequest( this , query , duration , inputId );
		} else {
			this.livingCmdServerRequest = new LivingCmdServerRequest( this , query , duration , inputId );
		}
		
		this.requestLivingCmdParameters = this.getRequestLivingCmdParameters( command , query , duration , inputId );
		
		//assign the parameters and listener to the server request and call asyncExecute( )
		this.livingCmdServerRequest.asyncExecute( this.requestLivingCmdParameters , this.livingCmdServerRequestListener );
	}
	
	
	/**	creates and returns a set of HashMap<String, String> values that will be inserted into the requests 
	 * 
	 */
	private HashMap<String, String> getRequestLivingCmdParameters( String command , String query , int duration , int inputId  ) {
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put( "{users}" , "users" );
		// The user key comes from UserProfile.getInstance(this) on every call.
		parameters.put( "{userkey}" , UserProfile.getInstance( this ).getKey() );
		// Only delete, reset and update carry the id; create sends 0, and it is left out of the
		// map. The query and duration go to the constructor, not into this map.
		if ( command.equals( "delete" ) || command.equals( "reset" ) || command.equals( "update" ) ) {
			parameters.put( "{llidstring]" , String.valueOf( inputId ) );
		}

		return parameters;
	}
	
	/**
	 * Only the first item of a reply is examined. Its getCommand() value picks the branch, so a
	 * reply for a different command than currentLivingCmd is still applied. A null or empty reply
	 * (an error status) is handled as a failed command.
	 */
	private ServerRequest.ServerRequestListener<List<LeapsSavedItem>> livingCmdListener() {
		final ApplicationClass ac = this;
		
		return new ServerRequest.ServerRequestListener<List<LeapsSavedItem>>(){

			@Override
			public void onServerRequestComplete( List<LeapsSavedItem> item ) {
				
				if ( item != null ) {
					if ( item.size() > 0 ) {
						Debug.print("Complete LIVING CMD Leap - " + currentLivingCmd + " / " + item.get( 0 ).getCommand() );

						// Update: the local leap with the reply's id gets the reply's expiration,
						// query, hashtags and status, but not its duration, and moves to the top.
						// When several leaps share the id, the last one is used.
						if ( item.get( 0 ).getCommand().equals( "update" ) ) { 
							mGA.GARegisterEvent( "API" , "Update Living Search" , item.get( 0 ).getQuery() + " " + item.get( 0 ).getHashtags() , item.get( 0 ).getDuration() );

                            int numb = -1;
                            for ( int i = 0 ; i < myLeapsAll.getTotalLeapCount() ; i++ ) {
                                if ( myLeapsAll.getSavedLeaps( i ).getId() == item.get( 0 ).getId() ) {
                                    numb = i;
                                }
                            }

                            // When no local leap has that id, nothing is saved and no list refresh
                            // starts.
                            if ( numb > -1 ) {
                                Debug.print("Updating: Query: " + item.get( 0 ).getQuery() );
                                Debug.print("Updating: Hashtag: " + item.get( 0 ).getHashtags() );
                                Debug.print("Updating: Duration: " + item.get( 0 ).getDuration() );
                                myLeapsAll.getSavedLeaps( numb ).setExpiration( item.get( 0 ).getExpiration() );
                                myLeapsAll.getSavedLeaps( numb ).setQuery( item.get( 0 ).getQuery() );
                                myLeapsAll.getSavedLeaps( numb ).setHashtags( item.get( 0 ).getHashtags() );
                                myLeapsAll.getSavedLeaps( numb ).setStatus( item.get( 0 ).getStatus() );
                                myLeapsAll.moveLeapToTop( numb );

                                saveLeapsAllObject( "Update: " + numb );

                                inprocess_Command = false;

                                // A fresh list request merges server state again and walks every
                                // leap's results again. This chain starts without
                                // requestServiceLock, and the releases at its end act only if the
                                // main flag is set.
                                callLivingGetList();
                            }
						}
						
						if ( item.get( 0 ).getCommand().equals( "create" ) ) {
							mGA.GARegisterEvent( "API" , "Create Living Search" , item.get( 0 ).getQuery() + " " + item.get( 0 ).getHashtags() , item.get( 0 ).getDuration() );

                            // The reply's duration is replaced by the value createLeap kept before
                            // the leap is stored, so the stored duration is in the same units as
                            // the item that was submitted.
                            item.get( 0 ).setDuration( pendingCreateDuration );

                            myLeapsAll.addSavedLeap( item.get( 0 ) , true );
                            saveLeapsAllObject( "Create." );

                            inprocess_Command = false;

                            // The list refresh brings the new leap's results through the normal
                            // results and reset steps.
                            callLivingGetList();
						}
						
						// Delete: the local leap with the reply's id is removed and the data
						// saved. When the id is not found locally, inprocess_Command is cleared
						// after the branches instead.
						if ( item.get( 0 ).getCommand().equals( "delete" ) ) {
							mGA.GARegisterEvent( "API" , "Delete Living Search" , item.get( 0 ).getQuery() + " " + item.get( 0 ).getHashtags() , item.get( 0 ).getDuration() );

                            int numb = -1;
                            for ( int i = 0 ; i < myLeapsAll.getTotalLeapCount() ; i++ ) {
                                if ( myLeapsAll.getSavedLeaps( i ).getId() == item.get( 0 ).getId() ) {
                                    numb = i;
                                }
                            }

                            if ( numb > -1 ) {
                                myLeapsAll.deleteLeap( numb );
                                saveLeapsAllObject( "Delete: " + numb );
                                inprocess_Command = false;
                            }

                            // Runs whether or not the id was found. It sends another delete while
                            // the wrapper still names an id to drop, so deletes follow one another
                            // until getToDeleteId returns null or a delete fails.
                            deleteOldLeaps();
						}
						
						// Reset: the match only decides the log line, and nothing local changes.
						// The step below advances currentLeapCountForResultsPull; with three
						// leaps, the reply for position 2 makes it 3, fails the < 3 test and ends
						// the pass.
						if ( item.get( 0 ).getCommand().equals( "reset" ) ) {
						 	mGA.GARegisterEvent( "API" , "Reset Living Search" , item.get( 0 ).getQuery() + " " + item.get( 0 ).getHashtags() , item.get( 0 ).getDuration() );
						 	
						 	int numb = -1;
	                    	for ( int i = 0 ; i < myLeapsAll.getTotalLeapCount() ; i++ ) {
	                    		if ( myLeapsAll.getSavedLeaps( i ).getId() == item.get( 0 ).getId() ) {
	                    			numb = i;
	                    		}
	                    	}
						 	
	                    	if ( numb > -1 ) {
	                        	Debug.print("Successfully reset: " + item.get( 0 ).getId() );
	                    	}
	                    	
	                    	inprocess_Command = false;
	                    	
	                    	// move on to the results of the next leap
	                    	currentLeapCountForResultsPull = currentLeapCountForResultsPull + 1;
	        	    		// While positions remain, the next leap's results are pulled. Its
	        	    		// reply sends the next reset, which brings the chain back here.
	        	    		if ( currentLeapCountForResultsPull < myLeapsAll.getTotalLeapCount() ) {
	        	    			callLivingGetResults( myLeapsAll.getSavedLeaps( currentLeapCountForResultsPull ).getId() );
	        	    		} else {
	        	    			Debug.print("Done reset - check expired");
	        	    			// At the end of a pass, expired leaps are moved to the bottom
	        	    			// once, before listeners are told with visual true.
	        	    			myLeapsAll.moveExpiredToBottom();
	        	    			
	        	    			inprocess_GetResults = false;
	        	 		   		inprocess_Command = false;
	        	 		   		
	        	 		   		notifyOfDataUpdated( true );
	        	 		   		
	        	 		   		resetNextBitmapUrl();
	        	 		   		// The lock is released before the image downloads start, so a new
	        	 		   		// refresh can be granted while images are still loading.
	        	 		   		releaseServiceLock();
	        	    			callLeapsImageMethod( getNextBitmapUrl() );
	        	 		   	}
						}
						
						// Reached after whichever branch ran, so each non-empty reply ends with
						// inprocess_Command false. This includes a reply whose command matches no
						// branch.
						inprocess_Command = false;
					}
				}
				// The null test comes first, so size() is never called on a null reply.
				if ( ( item == null ) || ( item.size() == 0 ) ) {
					onServerRequestError( new IOException( "No living search in the reply" ) );
				}
			}

			@Override
			public void onServerRequestError(Exception e) {
				Debug.print("Debug: onServerRequestError( ) LIVING CMD: " + currentLivingCmd + " err: " + e  );
				Debug.toast("Debug: onServerRequestError( ) LIVING CMD: " + currentLivingCmd + " err: " + e , ac );
				
				inprocess_Command = false;
				inprocess_GetResults = false;
				
				// Only a failed reset keeps the chain going, stepping to the next leap exactly as
				// a successful reset does. A failed delete, create or update only records the
				// error and shows a toast, and no list refresh follows.
				if ( currentLivingCmd.equals( "reset" ) ) {
					mGA.GARegisterEvent( "ERROR" , "Reset Living Search" , "Failed to reset living search" , 0 );
					
					currentLeapCountForResultsPull = currentLeapCountForResultsPull + 1;
   	    			if ( currentLeapCountForResultsPull < myLeapsAll.getTotalLeapCount() ) {
   	    				callLivingGetResults( myLeapsAll.getSavedLeaps( currentLeapCountForResultsPull ).getId() );
   	    			} else {
	    	    		Debug.print("Done reset - check expired");
	    	    		myLeapsAll.moveExpiredToBottom();
	
	    		   		notifyOfDataUpdated( true );
		    	 		   		
		    	 		resetNextBitmapUrl();
		    	 		releaseServiceLock();
		    	    	callLeapsImageMethod( getNextBitmapUrl() );
	    			}
				} else if ( currentLivingCmd.equals( "delete" ) ) {
					mGA.GARegisterEvent( "ERROR" , "Delete Living Search" , "Failed to delete living search" , 0 );
					Toast.makeText( ac , currentLivingCmd + " failed with a server error.  Please try again.", Toast.LENGTH_LONG).show();
				} else if ( currentLivingCmd.equals( "create" ) ) {
					mGA.GARegisterEvent( "ERROR" , "Create Living Search" , "Failed to create living search" , 0 );
					Toast.makeText( ac , currentLivingCmd + " failed with a server error.  Please try again.", Toast.LENGTH_LONG).show();
				} else if ( currentLivingCmd.equals( "update" ) ) {
					mGA.GARegisterEvent( "ERROR" , "Update Living Search" , "Failed to update living search" , 0 );
					Toast.makeText( ac , currentLivingCmd + " failed with a server error.  Please try again.", Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	/**
	 * A new request and listener are built on each call. inprocess_GetList stays true until the
	 * reply or error handler clears it.
	 */
	private void callLivingGetList() {
		
		this.inprocess_GetList = true;
		
		Debug.print("-- Calling Living Get List" );
		
		// listener that receives the result of the list request
		this.livingListServerRequestListener = this.createLivingListListener();
		
		this.livingListServerRequest = new LivingListServerRequest( this );
		
		this.requestLivingListParameters = this.getRequestLivingListParameters( );
		
		//assign the parameters and listener to the server request and call asyncExecute( )
		this.livingListServerRequest.asyncExecute( this.requestLivingListParameters , this.livingListServerRequestListener );
	}
	
	
	/**	creates and returns a set of HashMap<String, String> values that will be inserted into the requests 
	 * 
	 */
	private HashMap<String, String> getRequestLivingListParameters(  ) {
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put( "{users}" , "users" );
		parameters.put( "{userkey}" , UserProfile.getInstance( this ).getKey() );

		return parameters;
	}
	
	/**
	 * Merges the server's list into the wrapper by id, drops local leaps that the server no longer
	 * lists, stores the active count, and then starts the results pull at position 0.
	 */
	private ServerRequest.ServerRequestListener<List<LeapsSavedItem>> createLivingListListener() {
		final ApplicationClass ac = this;
		
		return new ServerRequest.ServerRequestListener<List<LeapsSavedItem>>() {
			@Override
			public void onServerRequestComplete( List<LeapsSavedItem> itemList ) {

		    	Debug.print("Complete List Leap - ");
		    	mGA.GARegisterEvent( "API" , "Living Search Query" , "" , 0 );
		    	
		    	// A null list skips the merge, but the pass still continues with the leaps already
		    	// stored.
		    	if ( itemList != null ) {

		    		int matchedNumber;
		    		Boolean isAChange = false;
		    		
		    		for ( int i = 0 ; i < itemList.size() ; i++ ) {
		    			matchedNumber = indexOfLeapId( itemList.get( i ).getId() );
		    			
		    			// A negative index means the server id is not stored locally, so the item
		    			// is added as a new saved leap.
		    			if ( matchedNumber < 0 ) {
		    				Debug.print("Adding saved leap from server.");
		    				myLeapsAll.addSavedLeap( itemList.get( i ) , true );
		    				
		    				isAChange = true;
		    			} else {
		    				// Known leaps take the server's expiration, query, hashtags, status
		    				// and duration. isAChange is set for every matched leap whether or not
		    				// a field changed, so any non-empty list triggers a save.
		    				Debug.print("Updating saved leap from server.");
		    	    		myLeapsAll.getSavedLeaps( matchedNumber ).setExpiration( itemList.get( i ).getExpiration() );
		    	    		myLeapsAll.getSavedLeaps( matchedNumber ).setQuery( itemList.get( i ).getQuery() );
		    	    		myLeapsAll.getSavedLeaps( matchedNumber ).setHashtags( itemList.get( i ).getHashtags() );
		    	    		myLeapsAll.getSavedLeaps( matchedNumber ).setStatus( itemList.get( i ).getStatus() );
		    	    		myLeapsAll.getSavedLeaps( matchedNumber ).setDuration( itemList.get( i ).getDuration() );
		    	    		
		    	    		isAChange = true;
		    			}
		    		}
		    		
		    		//now check if you have additional leaps that didn't come in the server request
		    		//and possibly delete them
	    			for ( int i = 0 ; i < myLeapsAll.getTotalLeapCount() ; i++ ) {
	    				// Second loop: each local leap whose id is missing from the server list is
	    				// deleted.
	    				boolean found = false;
	    				for ( int j = 0 ; j < itemList.size() ; j++ ) {
		    				if ( myLeapsAll.getSavedLeaps( i ).getId() == itemList.get( j ).getId() ) {
		    					found = true;
		    				}
		    			}
	    				
	    				if ( found == false ) {
	    					myLeapsAll.deleteLeap( i );
	    					// Deleting shifts later leaps down by one, so i steps back to examine
	    					// the leap that moved into position i. Example: local ids 5, 7, 9
	    					// against server ids 7, 9, 11: id 11 was added in the first loop, then
	    					// 5 is deleted here and i returns to 0 to check 7.
	    					i--;
	    					isAChange = true;
	    				}
	    			}
		    		
		    		if ( isAChange == true ) {
		    			saveLeapsAllObject( "BackFill." );
		    		}
		    	}
		    	
		    	// The flag is cleared and the active count is stored even when the list came back
		    	// null.
		    	inprocess_GetList = false;
		    	
		    	updateActiveLeapsCount();
	    		
				// The results pull starts from position 0 of the merged list.
				currentLeapCountForResultsPull = 0;
				// With no leaps there are no results to pull, so listeners are notified right away,
				// the lock is released and no images are fetched.
				if ( myLeapsAll.getTotalLeapCount() > 0 ) {
					callLivingGetResults( myLeapsAll.getSavedLeaps( 0 ).getId() );
				} else {
					notifyOfDataUpdated( true );
					releaseServiceLock();
				}
			}

			// A failed list ends the pass here: no results or images are fetched, listeners are
			// told with visual true, and the lock is released.
			@Override
			public void onServerRequestError(Exception err) {
				
				mGA.GARegisterEvent( "ERROR" , "Living Search Query" , "Failed to receive living search list" , 0 );
				
				Debug.print("Debug: onServerRequestError( ) List Leap " + err  );
				Debug.toast("Debug: onServerRequestError( ) List Leap " + err , ac );
			
				inprocess_GetList = false;
				
				notifyOfDataUpdated( true );
				releaseServiceLock();
			}
		};
	}
	
	/**
	 * Writes getActiveLeapCount() to ActiveCount and starts LeapService again when the stored
	 * count goes from zero or less to a positive value. Example: stored 0 and new 2 set FirstStart
	 * and start the service; stored 3 and new 2 only store 2.
	 */
	private void updateActiveLeapsCount() {
		
		int newCount = myLeapsAll.getActiveLeapCount();
		Debug.print("PREFS: updating Active Leap Count: " + newCount );
		SharedPreferences settingsA = getSharedPreferences( PREFS_NAME_ACNT , MODE_PRIVATE );
		SharedPreferences.Editor editorA = settingsA.edit();
		int currentCount = settingsA.getInt( "ActiveCount" , 0 );
		editorA.putInt( "ActiveCount" , newCount );
		editorA.commit();
		
		if ( ( currentCount <= 0 ) && ( newCount > 0 ) ) {
			setFirstStartForService();
			Debug.print("Starting service...");
			startService( new Intent ( this , LeapService.class ) );
		}
	}
	
	/**
	 * Pulls results for one leap by server id. The listener stores them under
	 * currentLeapCountForResultsPull, so callers must set that position to match the id before
	 * calling.
	 */
	private void callLivingGetResults( int inputId ) {
		
		this.inprocess_GetResults = true;

		Debug.print("-- Calling Living Get Results" );
		
		// listener that receives the result of the results request
		this.livingResultsServerRequestListener = this.createLivingResultsListener();
		
		this.livingResultsServerRequest = new LivingResultsServerRequest( this );
		
		this.requestLivingResultsParameters = this.getRequestLivingResultsParameters( inputId );
		
		//assign the parameters and listener to the server request and call asyncExecute( )
		this.livingResultsServerRequest.asyncExecute( this.requestLivingResultsParameters , this.livingResultsServerRequestListener );
		
	}
	
	
	/**	creates and returns a set of HashMap<String, String> values that will be inserted into the requests 
	 * 
	 */
	private HashMap<String, String> getRequestLivingResultsParameters( int inputId ) {
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put( "{users}" , "users" );
		parameters.put( "{userkey}" , UserProfile.getInstance( this ).getKey() );
		parameters.put( "{llidstring]" , String.valueOf( inputId ) );
			
		return parameters;
	}

	/**
	 * On success the results are stored, the leap is marked for promotion, and a reset is sent.
	 * The reset reply then moves the chain to the next leap. A null reply (an error status) sends
	 * no reset and moves on as a failed pull does.
	 */
	private ServerRequest.ServerRequestListener<List<LeapsSavedResult>> createLivingResultsListener() {
		final ApplicationClass ac = this;
		
		return new ServerRequest.ServerRequestListener<List<LeapsSavedResult>>() {
			@Override
			public void onServerRequestComplete( List<LeapsSavedResult> itemList ) {
		    	
		    	Debug.print("Complete List Leap Results - ");
		    	mGA.GARegisterEvent( "API" , "Living Search Results Query" , "" , 0 );
		    	
		    	if ( itemList != null ) {

		    		// Walks the reply from its last item to its first, so the items reach
		    		// addResult in reverse of reply order, all under the current position.
		    		for ( int i = itemList.size() - 1 ; i >= 0 ; i-- ) {
		    			Debug.print("Adding Result for: " + currentLeapCountForResultsPull + " of size: " + itemList.size() );
		    			addResult( currentLeapCountForResultsPull , itemList.get( i ) );
		    		}
		    		
		    		// One save covers the whole reply, before the leap is marked for promotion and
		    		// its reset is sent.
		    		saveLeapsAllObject( "Add Results for: " + currentLeapCountForResultsPull );
		    		
		    		// mark row for promotion
		    		myLeapsAll.markForPromotion( myLeapsAll.getSavedLeaps( currentLeapCountForResultsPull ).getId() );
		    		
		    		// send reset for row here
		    		callLivingCmdMethod( "reset" , "" , 0 , myLeapsAll.getSavedLeaps( currentLeapCountForResultsPull ).getId() );
		    		
		    	} else {
		    		onServerRequestError( new IOException( "No results in the reply" ) );
		    	}
			}

			// Handles a network error as well as a null reply. No reset is sent, and the pass
			// moves to the next position directly.
			@Override
			public void onServerRequestError(Exception err) {
				
				Debug.print("Debug: onServerRequestError( ) List Leap Results: " + err  );
				Debug.toast("Debug: onServerRequestError( ) List Leap Results: " + err , ac );
			
				inprocess_GetResults = false;
		    		
				// After the last position, the pass ends with expired leaps moved down, the lock
				// released and the image chain started. notifyOfDataUpdated(true) is not called on
				// this ending, so listeners hear of the data through the image chain's
				// notifyOfDataUpdated(false).
				currentLeapCountForResultsPull = currentLeapCountForResultsPull + 1;
	    		if ( currentLeapCountForResultsPull < myLeapsAll.getTotalLeapCount() ) {
	    			callLivingGetResults( myLeapsAll.getSavedLeaps( currentLeapCountForResultsPull ).getId() );
	    		} else {
	    			Debug.print("No resets, so - check expired");
			   		myLeapsAll.moveExpiredToBottom();
			   		
	    			resetNextBitmapUrl();
	    			releaseServiceLock();
	    			callLeapsImageMethod( getNextBitmapUrl() );
	    		}
				
			}
		};
	}
	
	/**
	 * True while any of the four in-process flags is set. inprocess_GetList and
	 * inprocess_GetResults follow the refresh pass, and inprocess_Command follows the latest
	 * command.
	 */
	public boolean dataAccessBusy( ) {
		boolean busy = false;
		
		if ( ( this.inprocess_GetList == true ) || ( this.inprocess_GetResults == true ) || 
				( this.inprocess_GetImages == true ) || ( this.inprocess_Command == true ) ) {
			busy = true;
		}
		
		return busy;
	}
	
	
	private String myActivityToNotify = "";
	
	public void setActivityToNotify( String inputString ) {
		myActivityToNotify = inputString; 
	}
	
	
	/**
	 * There is at most one main listener and one list listener. A new setter call replaces the
	 * previous one, and null detaches it because notifyOfDataUpdated skips null slots.
	 */
	private OnLeapApplicationEventListener mainEL = null;
	private OnLeapApplicationEventListener listEL = null;
	
	public void setOnLeapApplicationEventListenerMain( OnLeapApplicationEventListener listener ){
		mainEL = listener;
	}
	public void setOnLeapApplicationEventListenerList( OnLeapApplicationEventListener listener ){
		listEL = listener;
	}

	/**
	 * Each notification first promotes marked searches and saves, so listeners read the promoted
	 * order from the wrapper. visual is true at the end of a list or results pass and false after
	 * the image chain.
	 */
	private void notifyOfDataUpdated( boolean visual ) {
		myLeapsAll.promoteLivingSearches(); //always promote living searches to top
		
		saveLeapsAllObject( "Living Search Promotion" );
		
		if ( mainEL != null ) {
			mainEL.dataUpdated( visual );
		}
		if ( listEL != null ) {
			listEL.dataUpdated( visual );
		}
	}
	
	private int currentlySelectedSearch = 0;
	private int currentlySelectedSearchResult = 0;
	
	public int getCurrentlySelectedSearch() {
		return currentlySelectedSearch;
	}
	
	public void setCurrentlySelectedSearch( int value ) {
		currentlySelectedSearch = value;
	}
	
	public int getCurrentlySelectedSearchResult() {
		return currentlySelectedSearchResult;
	}
	
	public void setCurrentlySelectedSearchResult( int value ) {
		currentlySelectedSearchResult = value;
	}
	
	private int SanityLeapId = 0;
	private long SanityLeapResultId = 0;

	public int getSanityLeapId() {
		return SanityLeapId;
	}

	public void setSanityLeapId(int sanityLeapId) {
		SanityLeapId = sanityLeapId;
	}

	public long getSanityLeapResultId() {
		return SanityLeapResultId;
	}

	public void setSanityLeapResultId(long sanityLeapResultId) {
		SanityLeapResultId = sanityLeapResultId;
	}
	
	/**
	 * Asks the wrapper for one id to drop; null means there is none. Otherwise a delete command is
	 * sent, and its reply calls this method again, so old leaps are removed one per round trip.
	 */
	private void deleteOldLeaps() {
		Integer tempInt = myLeapsAll.getToDeleteId();
		
		if ( tempInt != null ) {
			Debug.print("Deleting old living that fell off... " + tempInt );
			callLivingCmdMethod( "delete" , "" , 0 , tempInt );
		}
	}
}
