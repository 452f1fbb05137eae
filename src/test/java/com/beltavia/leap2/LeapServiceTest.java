/*
 * Robolectric tests of LeapService together with the app that starts it. They set the service's
 * lock prefs and the stored active-search count, advance the main looper's clock 300 s to let the
 * service's timed check fire, and then read StandinServer's request log, the notification manager
 * and the app's saved searches. startService plays Android's part by building the service from the
 * last intent the app asked to start.
 */
package com.beltavia.leap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltavia.leap2.activity.Leap2Activity;
import com.beltavia.leap2.activity.LeapsListActivity;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.views.MainMenuListView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandinServer;

/** LeapService, the background side of the living searches, with the app that starts it. */
@RunWith(RobolectricTestRunner.class)
public class LeapServiceTest {


	@Test
	public void newResultsGiveANotificationThatOpensTheListAndTheMainMenuCountsThem() throws Exception {
		Leap2Activity main = Host.launch().get();
		// create waits until the app is no longer busy, so the search is stored before the service
		// starts.
		String word = create();
		// the first active search starts the service
		startService();

		StandinServer.addBuzz("fan" + word, word + " one");
		StandinServer.addBuzz("pal" + word, word + " two");
		// Marks where this test's requests begin in the shared log.
		int from = StandinServer.requests().size();
		// The 300 s of clock lets the service's timed check fire, and settle then lets its
		// requests and their answers finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		Host.settle();

		List<String> sent = StandinServer.requests().subList(from, StandinServer.requests().size());
		assertTrue(sent.contains("GET http://api.example/users/" + UserProfile.getInstance(app()).getKey() + "/living"));
		// The two buzz items added for the word give a stored count of 2, which the notification
		// text repeats.
		assertEquals(2, prefs("LeapServiceSettings").getInt("LeapCount", 0));
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Leap2 Living Searches", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2 new results for your Living Searches", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LeapsListActivity.class.getName(), open.getComponent().getClassName());

		// Opens the list screen from the notification's own intent. After its refresh, the
		// notification is gone and both results count as unread.
		Robolectric.buildActivity(LeapsListActivity.class, open).setup();
		Host.waitUntil(() -> !app().dataAccessBusy());
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		assertEquals(2, app().getLeapsAll().getTotalLeapUnreadCount());
		MainMenuListView menu = main.findViewById(R.id.mmenulistview);
		// Row 4 of the main menu is the alerts entry, and its count view shows the unread total.
		View alerts = menu.getAdapter().getView(4, null, menu);
		assertEquals("View Alerts / Results", ((TextView) alerts.findViewById(R.id.mm_command_text)).getText().toString());
		assertEquals("2", ((TextView) alerts.findViewById(R.id.mm_command_count)).getText().toString());
	}

	@Test
	public void firstStartClearsLeftLocksAndTheServiceStopsWithNoActiveSearch() {
		Host.device();
		// All three lock requests are left set, as they would be after a process stopped while
		// holding them.
		prefs("LeapServiceAMasterLock").edit().putBoolean("MasterLockRequest", true).commit();
		prefs("LeapServiceMainLock").edit().putBoolean("MainLockRequest", true).commit();
		prefs("LeapServiceServiceLock").edit().putBoolean("ServiceLockRequest", true).commit();
		// as ApplicationClass leaves them before it starts the service
		assertTrue(prefs("LeapFirstLockMasterLock").getBoolean("FirstStart", false));
		// While the locks are set, conditionallyLoadLeaps returns false.
		assertFalse(app().conditionallyLoadLeaps(true));

		LeapService service = startService();

		assertFalse(prefs("LeapServiceAMasterLock").getBoolean("MasterLockRequest", true));
		assertFalse(prefs("LeapServiceMainLock").getBoolean("MainLockRequest", true));
		assertFalse(prefs("LeapServiceServiceLock").getBoolean("ServiceLockRequest", true));
		assertFalse(prefs("LeapFirstLockMasterLock").getBoolean("FirstStart", true));
		// No active count was stored, so after clearing the locks the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// main takes the lock again and starts its refresh
		assertTrue(app().conditionallyLoadLeaps(true));
		Host.settle();
	}

	@Test
	public void theServiceSkipsItsCheckWhileMainHoldsTheLockAndStopsOnceNoSearchIsActive() {
		Host.device();
		// One active search keeps the service running past its first check.
		prefs("LeapActiveLeapsCount").edit().putInt("ActiveCount", 1).commit();
		LeapService service = startService();
		// These locks are set after the start, so main holds the lock when the timed check fires.
		prefs("LeapServiceMainLock").edit().putBoolean("MainLockRequest", true).commit();
		prefs("LeapServiceAMasterLock").edit().putBoolean("MasterLockRequest", true).commit();
		int from = StandinServer.requests().size();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		Host.settle();
		// No new request and an unset service lock show that the check was skipped, while the
		// service stays running.
		assertEquals(from, StandinServer.requests().size());
		assertFalse(prefs("LeapServiceServiceLock").getBoolean("ServiceLockRequest", false));
		assertFalse(shadowOf(service).isStoppedBySelf());

		// With the count at 0, the next timed check stops the service even though main's lock is
		// still set.
		prefs("LeapActiveLeapsCount").edit().putInt("ActiveCount", 0).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theServiceStopsOnceItsListHasNoActiveSearchAndTheNextSearchStartsItAgain() {
		Host.launch();
		create();
		LeapService service = startService();
		// Deleting the only search leaves no active search, and waitUntil lets the delete finish.
		app().deleteLeap(0);
		Host.waitUntil(() -> !app().dataAccessBusy());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		Host.settle();
		// After the next timed check, the stored active count is 0 and the service has stopped.
		assertEquals(0, prefs("LeapActiveLeapsCount").getInt("ActiveCount", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());

		create();
		// Creating a search queues a new start of LeapService.
		assertEquals(LeapService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	/** Creates a living search for a new word, as the create screen does, and returns the word. */
	private static String create() {
		// nanoTime in base 36 gives a word that no earlier search used, so only this test's buzz
		// items match it.
		String word = "w" + Long.toString(System.nanoTime(), 36);
		LeapsSavedItem item = new LeapsSavedItem();
		item.setQuery(word);
		app().createLeap(item);
		Host.waitUntil(() -> !app().dataAccessBusy());
		return word;
	}

	private static ApplicationClass app() {
		return (ApplicationClass) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	/** Does what Android does with the app's last startService: creates the service and starts it. */
	private static LeapService startService() {
		Intent intent = null;
		// Drains every queued service start and keeps only the last one. If none was queued,
		// intent stays null and the next line fails the test.
		for (Intent next = shadowOf(app()).getNextStartedService(); next != null; next = shadowOf(app()).getNextStartedService())
			intent = next;
		assertEquals(LeapService.class.getName(), intent.getComponent().getClassName());
		ServiceController<LeapService> controller = Robolectric.buildService(LeapService.class, intent);
		// Passes no flags and start id 1, then returns the running service.
		return controller.create().startCommand(0, 1).get();
	}

}
