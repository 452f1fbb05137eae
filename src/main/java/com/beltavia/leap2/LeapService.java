/*
 * Runs a repeating check on a Handler bound to the main thread. onStartCommand lowers stale lock
 * flags and schedules checkCallback one interval later, and checkLeaps then takes the service side
 * of the preference lock and sends one LivingListServerRequest. The listener releases the lock
 * before it reads the answer, then stores the new active count, raises LeapCount and notifies.
 * Every path through checkLeaps and the listener ends either by posting the next check or by
 * calling stopSelf. State shared with ApplicationClass lives only in SharedPreferences, while
 * lastTotal belongs to this instance and starts at 0 on each creation.
 */
package com.beltavia.leap2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.beltavia.leap2.activity.LeapsListActivity;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.LivingListServerRequest;
import com.beltavia.leap2.server.requests.ServerRequest;
import com.beltavia.leap2.util.LocalDebug;

import java.util.HashMap;
import java.util.List;

/**
 * Background service started by ApplicationClass. While living searches are active it checks them
 * on the server every 300 s, under the lock it shares with ApplicationClass, adds the number of new
 * results to LeapCount and posts a notification that opens the list. It stops itself when no
 * search is active. It cannot be bound.
 */
public class LeapService extends Service {

	private LocalDebug Debug = new LocalDebug( true , true , "LEAP_SERVICE" );
	
	// The same preference files ApplicationClass uses for its side of the lock
	private static final String PREFS_NAME = "LeapServiceSettings";
	private static final String PREFS_NAME_ACNT = "LeapActiveLeapsCount";
	/**
	 * Three flags form the lock: this service raises MasterLockRequest while it holds the lock and
	 * ServiceLockRequest while it asks for or holds it, and it only reads MainLockRequest as the
	 * other side's claim.
	 */
	private static final String PREFS_NAME_ALOCK = "LeapServiceAMasterLock";
	private static final String PREFS_NAME_SLOCK = "LeapServiceServiceLock";
	private static final String PREFS_NAME_MLOCK = "LeapServiceMainLock";
	private static final String PREFS_NAME_FLOCK = "LeapFirstLockMasterLock";
	
	// Same interval as ApplicationClass's lastTimeCheckedInterval, in milliseconds
	private static final int checkInterval = 300 * 1000;
	/**
	 * A fixed id, so each new notification replaces the one already shown instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "living_searches";
	
	private Handler checkTimer = new Handler();
	
	/**
	 * Sum of the server's counts.total at the last check. The server counts the results since the
	 * last reset, so only a rise above this sum is new.
	 */
	private int lastTotal = 0;
	
	/**
	 * One shared instance, so removeCallbacks in onStartCommand and onDestroy can find and drop a
	 * pending check.
	 */
	private Runnable checkCallback = new Runnable() {
		public void run() {
			checkLeaps();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Each start clears the locks of an earlier run when FirstStart is set, then (re)schedules the
	 * next check. With no active search the service stops at once.
	 */
	@Override
	public int onStartCommand( Intent intent , int flags , int startId ) {
		// Runs before the count test, so leftover flags are lowered even when the service stops
		// right away.
		clearLocksOnFirstStart();
		
		if ( getSharedPreferences( PREFS_NAME_ACNT , MODE_PRIVATE ).getInt( "ActiveCount" , 0 ) <= 0 ) {
			Debug.print("No active living searches, stopping.");
			stopSelf();
		} else {
			// Dropping a pending check first makes a repeated start restart the 300 s wait instead
			// of queueing a second check.
			checkTimer.removeCallbacks( checkCallback );
			checkTimer.postDelayed( checkCallback , checkInterval );
		}
		// The intent is never read, so a sticky restart by the system, which may pass a null
		// intent, behaves like any other start.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		checkTimer.removeCallbacks( checkCallback );
		super.onDestroy();
	}
	
	/**
	 * FirstStart is raised by ApplicationClass before it starts this service. Flags still set then
	 * are left from an earlier run or an unfinished chain, so all three are lowered.
	 */
	private void clearLocksOnFirstStart() {
		SharedPreferences settingsF = getSharedPreferences( PREFS_NAME_FLOCK , MODE_PRIVATE );
		
		if ( settingsF.getBoolean( "FirstStart" , false ) == true ) {
			Debug.print("SLOCK: First start, clearing locks: SERVICE");
			getSharedPreferences( PREFS_NAME_ALOCK , MODE_PRIVATE ).edit().putBoolean( "MasterLockRequest" , false ).commit();
			getSharedPreferences( PREFS_NAME_MLOCK , MODE_PRIVATE ).edit().putBoolean( "MainLockRequest" , false ).commit();
			getSharedPreferences( PREFS_NAME_SLOCK , MODE_PRIVATE ).edit().putBoolean( "ServiceLockRequest" , false ).commit();
			
			// Lowered only after all three flags, so a later start in the same run does not clear
			// a lock this service holds.
			settingsF.edit().putBoolean( "FirstStart" , false ).commit();
		}
	}
	
	/**
	 * Service-side half of ApplicationClass.requestServiceLock: the service raises its own flag,
	 * then takes the master flag only when neither main's flag nor the master flag is set.
	 */
	private boolean requestServiceLock() {
		boolean requestGrant = false;
		
		SharedPreferences settingsA = getSharedPreferences( PREFS_NAME_ALOCK , MODE_PRIVATE );
		SharedPreferences settingsM = getSharedPreferences( PREFS_NAME_MLOCK , MODE_PRIVATE );
		SharedPreferences settingsS = getSharedPreferences( PREFS_NAME_SLOCK , MODE_PRIVATE );
		
		// When ServiceLockRequest is already set, nothing changes and false comes back, so
		// checkLeaps waits one more period.
		if ( settingsS.getBoolean( "ServiceLockRequest" , false ) == false ) {
			settingsS.edit().putBoolean( "ServiceLockRequest" , true ).commit();
			
			boolean mainRequest = settingsM.getBoolean( "MainLockRequest" , false );
			boolean masterRequest = settingsA.getBoolean( "MasterLockRequest" , false );
			
			if ( mainRequest == false && masterRequest == false ) {
				settingsA.edit().putBoolean( "MasterLockRequest" , true ).commit();
				requestGrant = true;
				Debug.print("SLOCK: Got Lock. SERVICE");
			} else {
				Debug.print("SLOCK: Could not get lock. SERVICE");
				// Lowering its own flag again matters: if it stayed set, every later request would
				// stop at the first test and no check would ever run again.
				settingsS.edit().putBoolean( "ServiceLockRequest" , false ).commit();
			}
		}
		return requestGrant;
	}
	
	/**
	 * Lowers the master flag first, then the service flag. Both listener methods call this before
	 * anything else, so the lock is held only while a request is out.
	 */
	private void releaseServiceLock() {
		Debug.print("SLOCK: Releasing service lock: SERVICE");
		getSharedPreferences( PREFS_NAME_ALOCK , MODE_PRIVATE ).edit().putBoolean( "MasterLockRequest" , false ).commit();
		getSharedPreferences( PREFS_NAME_SLOCK , MODE_PRIVATE ).edit().putBoolean( "ServiceLockRequest" , false ).commit();
	}
	
	/**
	 * One check: stop when no search is active; otherwise, with the lock, ask the server for the
	 * list. Without the lock the check waits for the next period.
	 */
	private void checkLeaps() {
		if ( getSharedPreferences( PREFS_NAME_ACNT , MODE_PRIVATE ).getInt( "ActiveCount" , 0 ) <= 0 ) {
			Debug.print("No active living searches, stopping.");
			stopSelf();
		} else if ( requestServiceLock() == true ) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put( "{users}" , "users" );
			parameters.put( "{userkey}" , UserProfile.getInstance( this ).getKey() );
			
			// asyncExecute returns at once; the lock stays raised until one of the listener's two
			// methods runs.
			new LivingListServerRequest( this ).asyncExecute( parameters , createLivingListListener() );
		} else {
			checkTimer.postDelayed( checkCallback , checkInterval );
		}
	}
	
	private ServerRequest.ServerRequestListener<List<LeapsSavedItem>> createLivingListListener() {
		return new ServerRequest.ServerRequestListener<List<LeapsSavedItem>>() {
			@Override
			public void onServerRequestComplete( List<LeapsSavedItem> itemList ) {
				// Released first, whatever came back, so the other side can take the lock while
				// the results are counted.
				releaseServiceLock();
				
				// A null list changes nothing stored: ActiveCount, LeapCount and lastTotal keep
				// their values, and the next check is scheduled.
				if ( itemList != null ) {
					int total = 0;
					int active = 0;
					// Example: totals 2, 0 and 5 with statuses "active", something else and
					// "active" give total 7 and active 2.
					for ( int i = 0 ; i < itemList.size() ; i++ ) {
						total = total + itemList.get( i ).getNumbResultsTotal();
						if ( "active".equals( itemList.get( i ).getStatus() ) ) {
							active++;
						}
					}
					// As ApplicationClass.updateActiveLeapsCount does, so that it starts the
					// service again once a search is active
					getSharedPreferences( PREFS_NAME_ACNT , MODE_PRIVATE ).edit().putInt( "ActiveCount" , active ).commit();
					
					// Example: lastTotal 5, total 8 and a stored LeapCount of 1 store LeapCount 4
					// and show 4. A total at or below lastTotal adds nothing and posts nothing.
					if ( total > lastTotal ) {
						SharedPreferences settings = getSharedPreferences( PREFS_NAME , MODE_PRIVATE );
						int leapCount = settings.getInt( "LeapCount" , 0 ) + ( total - lastTotal );
						settings.edit().putInt( "LeapCount" , leapCount ).commit();
						
						showNotification( leapCount );
					}
					// Updated even when the total fell, so later rises are measured from the new,
					// lower sum.
					lastTotal = total;
					if ( active == 0 ) {
						Debug.print("No active living searches, stopping.");
						stopSelf();
						return;
					}
				}
				checkTimer.postDelayed( checkCallback , checkInterval );
			}
			
			@Override
			public void onServerRequestError( Exception err ) {
				Debug.print("Debug: onServerRequestError( ) List Leap " + err );
				// An error leaves every stored count unchanged; the lock is still released, so the
				// next period can try again.
				releaseServiceLock();
				checkTimer.postDelayed( checkCallback , checkInterval );
			}
		};
	}
	
	/**
	 * The notification opens the list of living searches, which cancels it again.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification( int leapCount ) {
		NotificationManager mNM = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		
		// Request code 0 with the same intent each time gives back the same PendingIntent;
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity( this , 0 ,
				new Intent( this , LeapsListActivity.class ) , PendingIntent.FLAG_IMMUTABLE );
		
		Notification.Builder builder;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			mNM.createNotificationChannel( new NotificationChannel( CHANNEL_ID , getString( R.string.service_id1 ) , NotificationManager.IMPORTANCE_DEFAULT ) );
			builder = new Notification.Builder( this , CHANNEL_ID );
		} else {
			builder = new Notification.Builder( this );
		}
		
		builder.setSmallIcon( R.drawable.twitteralert_small )
				.setContentTitle( getString( R.string.service_id1 ) )
				.setContentText( getString( R.string.service_id2 , leapCount ) )
				.setNumber( leapCount )
				.setContentIntent( contentIntent )
				.setAutoCancel( true );
		
		mNM.notify( NOTIFICATION_ID , builder.build() );
	}
}
