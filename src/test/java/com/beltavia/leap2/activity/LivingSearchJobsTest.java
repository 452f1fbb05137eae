/*
 * Robolectric tests of living searches, driven through the app's real activities against
 * StandinServer, whose request log records what was sent. Each test launches the app through Host,
 * then creates searches with createSearch, or on the server with createOnServer. It runs a refresh
 * with refreshThroughList and checks the views, toasts, dialogs and started intents. The helpers
 * wait on the app's dataAccessBusy flag and advance the main looper's clock, so refreshes,
 * animations and requests finish before the asserts.
 */
package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsAll_v1_wrapper;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.util.OnSearchBarEventListener;
import com.beltavia.leap2.util.SearchBarView;
import com.beltavia.leap2.views.MainMenuListView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * Living searches (alerts) through the real activities against the stand-in server: create, the
 * list and its refresh chain, one search's results, one result's card.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingSearchJobsTest {


	@Test
	public void mainScreenOpensTheCreateScreenWhichCreatesTheSearch() throws Exception {
		Leap2Activity main = Host.launch().get();
		SearchBarView bar = main.findViewById(R.id.mainsearchbarview);
		// The text is split at the first '#': the query keeps what comes before it, and tagsString
		// keeps the rest, leading space included.
		bar.setSearchText("royals #kc #kcfan", false, false); // a tag that starts a longer one

		searchBarListener(bar).openCreateLiving(bar.getSearchText());
		Intent fromBar = shadowOf(main).getNextStartedActivity();
		assertEquals(LeapsCreateEditActivity.class.getName(), fromBar.getComponent().getClassName());
		assertEquals("royals", fromBar.getStringExtra("queryString"));
		assertEquals(" #kc #kcfan", fromBar.getStringExtra("tagsString"));

		bar.setSearchText("royals #kc", false, false);

		MainMenuListView menu = main.findViewById(R.id.mmenulistview);
		// Position 5 of the main menu starts the create screen with the bar's current text.
		menu.performItemClick(null, 5, 5); // "Set an Alert"
		Intent intent = shadowOf(main).getNextStartedActivity();
		LeapsCreateEditActivity create = Robolectric.buildActivity(LeapsCreateEditActivity.class, intent).setup().get();
		// The create screen shows the query and the tags in separate fields.
		assertEquals("royals", text(create, R.id.alce_query));
		assertEquals("#kc", text(create, R.id.alce_hashtags));

		int from = StandinServer.requests().size();
		// half_a_day gives a 24-hour duration, as the saved item shows below.
		create.findViewById(R.id.half_a_day).performClick();
		create.findViewById(R.id.alce_centerSubmit).performClick();
		Host.waitUntil(create::isFinishing);

		assertEquals("Your Living Search for 'royals #kc' has been created.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(create).getResultCode());
		// The create request is a POST to the user's living URL.
		assertTrue(requestsSince(from).contains("POST " + living()));
		// as the server lists it after the create
		LeapsSavedItem saved = app().getLeapsAll().getSavedLeaps(0);
		// Query and hashtags are stored apart, and joined they give back the typed text.
		assertEquals("royals #kc", saved.getQuery() + saved.getHashtags());
		assertEquals(24, saved.getDurationInHours());
	}

	@Test
	public void createScreenRefusesShortQueriesAnEleventhSearchAndWhileBusy() {
		Host.launch();
		LeapsCreateEditActivity create = Robolectric.buildActivity(LeapsCreateEditActivity.class,
				new Intent(app(), LeapsCreateEditActivity.class).putExtra("calledFromNew", true)
						.putExtra("queryString", "abc").putExtra("tagsString", "")).setup().get();
		int from = StandinServer.requests().size();

		// "abc" has 3 characters, one below the minimum of 4 named in the message.
		create.findViewById(R.id.alce_centerSubmit).performClick();
		assertEquals("It is not recommended to create a Living Search with less than 4 characters.", latestDialogMessage());

		((TextView) create.findViewById(R.id.alce_query)).setText("royals");
		// Ten active searches added straight to the list reach the limit, so an eleventh is
		// refused.
		for (int i = 1; i <= 10; i++) {
			LeapsSavedItem active = new LeapsSavedItem();
			active.setId(i);
			active.setStatus("active");
			app().getLeapsAll().addSavedLeap(active, true);
		}
		create.findViewById(R.id.alce_centerSubmit).performClick();
		assertEquals("You have exceeded the limit of 10 active Living Searches - please modify or delete another to add a new one.",
				latestDialogMessage());

		// The ten searches are still present, yet the busy message shows, so the busy check runs
		// before the limit check.
		app().loadLeaps(); // a refresh under way
		create.findViewById(R.id.alce_centerSubmit).performClick();
		assertEquals("Still busy processing results, please try again in a few seconds...", latestDialogMessage());

		// settle lets the refresh end. None of the three submits sent a create request.
		Host.settle();
		assertFalse(create.isFinishing());
		assertFalse(requestsSince(from).contains("POST " + living()));
	}

	@Test
	public void listShowsEachSearchWithItsUnreadCountAfterTheRefreshChainAndItsEmptyState() throws Exception {
		Host.launch();
		// Built before any search exists, so the empty message shows and the list frame is gone.
		LeapsListActivity empty = Robolectric.buildActivity(LeapsListActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.all_nolivingmessage).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.all_listcomponentFrame).getVisibility());

		String a = uniqueWord();
		String b = uniqueWord();
		int idA = createSearch(a);
		int idB = createSearch(b);
		StandinServer.addBuzz("fan" + a, a + " one");
		StandinServer.addBuzz("pal" + a, a + " two");
		StandinServer.addBuzz("fan" + b, b + " three");
		// Two buzz items carry word a and one carries word b.
		int from = StandinServer.requests().size();
		LeapsListActivity list = refreshThroughList();

		// list, then results and reset for each search, then the new thumbnails
		List<String> sent = requestsSince(from);
		List<String> chain = new ArrayList<String>();
		for (String r : sent)
			if (r.contains("/living"))
				chain.add(r);
		// The two searches can be refreshed in either order, so the first per-search request
		// decides which one is first.
		int first = chain.get(1).endsWith("/" + idA) ? idA : idB;
		int second = first == idA ? idB : idA;
		assertEquals(List.of("GET " + living(), "GET " + living() + "/" + first, "POST " + living() + "/" + first + "/reset/",
				"GET " + living() + "/" + second, "POST " + living() + "/" + second + "/reset/"), chain);
		// Thumbnails are fetched only after the last reset, which is chain entry 4.
		assertTrue(sent.indexOf("GET http://api.example/img/fan" + a + ".png") > sent.indexOf(chain.get(4)));

		assertEquals(View.VISIBLE, list.findViewById(R.id.all_listcomponentFrame).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.all_nolivingmessage).getVisibility());
		// The bubble shows the total unread: 2 + 1 = 3.
		assertEquals("3", text(list, R.id.all_bubble));
		List<String> shown = shownSearches(list);
		assertEquals(2, shown.size());
		// Each row reads "query unread", so search a with 2 results gives a + " 2".
		assertTrue(shown.containsAll(List.of(a + " 2", b + " 1")));
	}

	@Test
	public void aStoredListThatCannotBeReadStartsEmpty() {
		// The current list in its stored form. Only its first half is saved below, so it cannot be
		// read back.
		String stored = app().objectToString(app().getLeapsAll().getDataObject());
		app().getSharedPreferences(ApplicationClass.PREFS_NAME, 0).edit()
				.putString("LeapsAllObject", stored.substring(0, stored.length() / 2)).commit();
		app().onCreate(); // the app's process starts again and reads it, cut short

		Host.launch();
		LeapsListActivity list = Robolectric.buildActivity(LeapsListActivity.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.all_nolivingmessage).getVisibility());
		// The new search is stored as the only one, so nothing of the cut data survives.
		createSearch(uniqueWord());
		assertEquals(1, app().getLeapsAll().getTotalLeapCount());
	}

	@Test
	public void listWhoseOnlySearchTheServerDroppedShowsTheEmptyMessageOnceTheRefreshEnds() throws Exception {
		Host.launch();
		// deleted elsewhere (another device): the list opens with it and the refresh drops it
		deleteOnServer(createSearch(uniqueWord()));

		LeapsListActivity list = refreshThroughList();

		// The refresh removed the search, and the list screen then switches to its empty state.
		assertEquals(0, app().getLeapsAll().getTotalLeapCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.all_nolivingmessage).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.all_listcomponentFrame).getVisibility());
	}

	@Test
	public void searchesTheServerDroppedAllLeaveTheList() throws Exception {
		Host.launch();
		createSearch(uniqueWord());
		createSearch(uniqueWord());
		createSearch(uniqueWord());
		LeapsAll_v1_wrapper leaps = app().getLeapsAll();
		// Slot 0 is kept, and the other two are deleted on the server, so only slot 0 remains,
		// with 0 unread.
		String kept = leaps.getSavedLeaps(0).getQuery();
		// deleted elsewhere (another device): the server no longer lists them
		deleteOnServer(leaps.getSavedLeaps(1).getId());
		deleteOnServer(leaps.getSavedLeaps(2).getId());

		LeapsListActivity list = refreshThroughList();

		assertEquals(List.of(kept + " 0"), shownSearches(list));
	}

	@Test
	public void aSearchMadeElsewhereShowsWithItsTagsAfterARefreshThatFoundNoneAndOneThatFailed() throws Exception {
		Host.launch();
		refreshThroughList(); // no search yet
		String a = uniqueWord();
		createOnServer(a + " #kc #kcroyals", 24); // on another device, a tag that starts another

		String proxyPort = System.getProperty("http.proxyPort");
		// Every request sent through the proxy now fails. The finally block restores the old port
		// so that the next refresh reaches the server.
		System.setProperty("http.proxyPort", String.valueOf(closedPort())); // no network
		try {
			refreshThroughList();
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		// The failed refresh added nothing, so the search made elsewhere is still absent.
		assertEquals(0, app().getLeapsAll().getTotalLeapCount());

		LeapsListActivity list = refreshThroughList();
		assertEquals(1, shownSearches(list).size());
		LeapsSavedItem saved = app().getLeapsAll().getSavedLeaps(0);
		assertEquals(a, saved.getQuery());
		// The query stops at the first tag, and the tags keep their leading space, as for a search
		// made in the app.
		assertEquals(" #kc #kcroyals", saved.getHashtags());
	}

	@Test
	public void aRefreshWhoseResultsTheServerRefusesEndsAndTheNextOneBringsThem() throws Exception {
		Host.launch();
		String a = uniqueWord();
		createSearch(a);
		StandinServer.addBuzz("fan" + a, a + " one");
		UserProfile profile = UserProfile.getInstance(app());
		String key = profile.getKey();
		profile.setKey("k0"); // a key the server does not know: it answers each request with an error
		// This refresh gets an error for each request and must still end.
		refreshThroughList();
		profile.setKey(key);

		// With the right key back, the next refresh brings the one buzz item as unread.
		assertEquals(List.of(a + " 1"), shownSearches(refreshThroughList()));
	}

	@Test
	public void anExpiredSearchKeepsItsPlaceInAFullList() throws Exception {
		Host.launch();
		String expired = uniqueWord();
		// A duration of 0 hours makes the search already run out on the server.
		createOnServer(expired, 0); // on another device, already run out
		// Nine more make ten, the limit, and the expired search must not be pushed out.
		for (int i = 0; i < 9; i++)
			createSearch(uniqueWord());

		List<String> shown = shownSearches(refreshThroughList());
		assertEquals(10, shown.size());
		assertTrue(shown.contains(expired + " 0"));
	}

	@Test
	public void resultsScreenGoesToTheNextAndPreviousSearchAndSharesIt() throws Exception {
		Host.launch();
		String a = uniqueWord();
		String b = uniqueWord();
		createSearch(a);
		createSearch(b);
		StandinServer.addBuzz("fan" + a, a + " one");
		LeapsListActivity list = refreshThroughList();
		// openRow taps row 0. Which search that is can vary, so other is chosen from the title
		// shown.
		LeapsResultsListActivity results = openRow(list);
		String first = text(results, R.id.alrl_query).trim();
		String other = first.equals(a) ? b : a;
		// Only a has a buzz item, so a shows ( 1 ) and b shows ( 0 ).
		assertEquals(first.equals(a) ? "( 1 )" : "( 0 )", text(results, R.id.alrl_itemcount));

		results.findViewById(R.id.alrl_next).performClick();
		// animate lets the slide to the next search end before its title is read.
		animate();
		assertEquals(other, text(results, R.id.alrl_query).trim());
		results.findViewById(R.id.alrl_prev).performClick();
		animate();
		assertEquals(first, text(results, R.id.alrl_query).trim());

		results.findViewById(R.id.alrl_share).performClick();
		assertEquals("Leap Living Search for: " + first + " \n\nDownload the Leap2 app at: http://shareapp.example",
				sharedText(results));
	}

	@Test
	public void resultsScreenEditsTheSearchOnTheServerAndDeletesIt() throws Exception {
		Host.launch();
		String a = uniqueWord();
		int id = createSearch(a);
		LeapsResultsListActivity results = openRow(refreshThroughList());

		results.findViewById(R.id.alrl_edit).performClick();
		Intent intent = shadowOf(results).getNextStartedActivity();
		LeapsCreateEditActivity edit = Robolectric.buildActivity(LeapsCreateEditActivity.class, intent).setup().get();
		// Editing opens the same create screen, now with an Update button and the search's query.
		assertEquals("Update", text(edit, R.id.alce_centerSubmit));
		assertEquals(a, text(edit, R.id.alce_query));
		((TextView) edit.findViewById(R.id.alce_hashtags)).setText("#news");
		int from = StandinServer.requests().size();
		edit.findViewById(R.id.alce_centerSubmit).performClick();
		Host.waitUntil(edit::isFinishing);
		assertEquals("Your Living Search for '" + a + " #news' has been updated.", ShadowToast.getTextOfLatestToast());
		// The update goes to the search's own /update/ URL.
		assertTrue(requestsSince(from).contains("POST " + living() + "/" + id + "/update/"));
		assertEquals(" #news", app().getLeapsAll().getSavedLeaps(0).getHashtags());

		results.findViewById(R.id.alrl_delete).performClick();
		// Confirms the delete in the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(results::isFinishing);
		assertTrue(requestsSince(from).contains("POST " + living() + "/" + id + "/delete/"));
		assertEquals(0, app().getLeapsAll().getTotalLeapCount());
	}

	@Test
	public void editingASearchDeletedElsewhereSaysItFailedAndLeavesTheAppFree() throws Exception {
		Host.launch();
		int id = createSearch(uniqueWord());
		LeapsResultsListActivity results = openRow(refreshThroughList());
		// The search is deleted on the server after the results screen opened, so the update below
		// gets an error.
		deleteOnServer(id);

		results.findViewById(R.id.alrl_edit).performClick();
		LeapsCreateEditActivity edit = Robolectric.buildActivity(LeapsCreateEditActivity.class,
				shadowOf(results).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.alce_centerSubmit).performClick();
		Host.waitUntil(edit::isFinishing);
		assertTrue(ShadowToast.showedToast("update failed with a server error.  Please try again."));
		// The failed update still clears the busy flag.
		assertFalse(app().dataAccessBusy());
	}

	@Test
	public void resultCardMovesMarksReadSharesDeletesAndOpensItsLink() throws Exception {
		Host.launch();
		String a = uniqueWord();
		createSearch(a);
		// One buzz item carries a link, which the card later shows as a clickable span.
		StandinServer.addBuzz("fan" + a, a + " see http://link.example/" + a);
		StandinServer.addBuzz("pal" + a, a + " second");
		LeapsResultsListActivity results = openRow(refreshThroughList());
		ListView rows = results.findViewById(R.id.alrl_listcomponent);
		// Row 0 opens the card on the fan result, 1 of 2.
		rows.performItemClick(null, 0, 0);
		LeapsResultActivity card = Robolectric.buildActivity(LeapsResultActivity.class,
				shadowOf(results).getNextStartedActivity()).setup().get();
		assertEquals("1 of 2", text(card, R.id.alr_card_countoutof));
		assertEquals("@fan" + a, text(card, R.id.alr_card_label1a));
		assertEquals("( 1 )", text(card, R.id.alr_itemcount)); // this one is read

		card.findViewById(R.id.alr_next).performClick();
		animate();
		assertEquals("2 of 2", text(card, R.id.alr_card_countoutof));
		// Moving to the second result marks it read too, leaving ( 0 ).
		assertEquals("( 0 )", text(card, R.id.alr_itemcount));
		card.findViewById(R.id.alr_prev).performClick();
		animate();
		assertEquals("1 of 2", text(card, R.id.alr_card_countoutof));
		swipe(card, 300, 100); // to the left: the next one
		assertEquals("2 of 2", text(card, R.id.alr_card_countoutof));
		swipe(card, 100, 300);
		assertEquals("1 of 2", text(card, R.id.alr_card_countoutof));

		card.findViewById(R.id.alr_edit).performClick();
		Intent edit = shadowOf(card).getNextStartedActivity();
		assertEquals(LeapsCreateEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the result's index, 0 here.
		assertEquals(0, edit.getIntExtra("numberResult", -1));

		card.findViewById(R.id.alr_share).performClick();
		assertEquals("fan" + a + "\n" + a + " see http://link.example/" + a + "\n\nDownload the Leap2 app at: http://shareapp.example",
				sharedText(card));

		Spanned description = (Spanned) ((TextView) card.findViewById(R.id.alr_card_label2)).getText();
		// Clicking the first link span starts the web view screen with the link's URL.
		description.getSpans(0, description.length(), ClickableSpan.class)[0].onClick(card.findViewById(R.id.alr_card_label2));
		Intent link = shadowOf(card).getNextStartedActivity();
		assertEquals("http://link.example/" + a, link.getStringExtra("targetUrl"));
		LeapsResultWebviewActivity web = Robolectric.buildActivity(LeapsResultWebviewActivity.class, link).setup().get();
		web.findViewById(R.id.lswvfooterrightshare).performClick();
		// Sharing from the web view shortens the link first, and the wait lets that request answer
		// before the chooser starts.
		Host.waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertTrue(StandinServer.requests().toString().contains("api.bit.ly/v3/shorten?&login=leap2user&apiKey=leap2key&format=xml&longUrl=http%3A%2F%2Flink.example%2F" + a));
		assertTrue(sharedText(web).startsWith("http://bit.ly/"));

		card.findViewById(R.id.alr_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the delete's queued work so that the card finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(card.isFinishing());
		// After a delete, the result intent carries finish "NO"; the moved-result test below gets
		// "YES".
		assertEquals("NO", shadowOf(card).getResultIntent().getStringExtra("finish"));
		assertEquals(1, app().getLeapsAll().getSavedLeapResultCount(0));
		// The deleted fan result is gone, and pal has moved to slot 0.
		assertEquals("pal" + a, app().getLeapsAll().getSavedLeapsResults(0, 0).getTitle());
	}

	@Test
	public void resultCardStaysOnTheResultMovedToWhenTheUserComesBack() throws Exception {
		Host.launch();
		String a = uniqueWord();
		createSearch(a);
		StandinServer.addBuzz("fan" + a, a + " one");
		StandinServer.addBuzz("pal" + a, a + " two");
		LeapsResultsListActivity results = openRow(refreshThroughList());
		((ListView) results.findViewById(R.id.alrl_listcomponent)).performItemClick(null, 0, 0);
		ActivityController<LeapsResultActivity> card = Robolectric.buildActivity(LeapsResultActivity.class,
				shadowOf(results).getNextStartedActivity()).setup();
		card.get().findViewById(R.id.alr_next).performClick();
		animate();

		// away (its link open) and back
		card.pause().stop().restart().resume();

		assertFalse(card.get().isFinishing());
		// The card keeps the position it moved to instead of returning to the one it opened with.
		assertEquals("2 of 2", text(card.get(), R.id.alr_card_countoutof));
	}

	@Test
	public void resultCardWhoseResultMovedWhileItWasAwayClosesAndMarksNothingRead() throws Exception {
		Host.launch();
		String a = uniqueWord();
		createSearch(a);
		StandinServer.addBuzz("fan" + a, a + " one");
		LeapsResultsListActivity results = openRow(refreshThroughList());
		((ListView) results.findViewById(R.id.alrl_listcomponent)).performItemClick(null, 0, 0);
		ActivityController<LeapsResultActivity> card = Robolectric.buildActivity(LeapsResultActivity.class,
				shadowOf(results).getNextStartedActivity()).setup();

		// away from the card (its link open), a newer result arrives in front of it
		card.pause().stop();
		// The refresh adds a new unread result.
		StandinServer.addBuzz("pal" + a, a + " two");
		refreshThroughList();
		// fan was marked read when the card opened, so the one unread result is the new pal.
		assertEquals(1, app().getLeapsAll().getSavedLeapUnreadCount(0));
		card.restart().resume();

		assertTrue(card.get().isFinishing());
		assertEquals("YES", shadowOf(card.get()).getResultIntent().getStringExtra("finish"));
		// Still 1: the card closed without marking read the result that is now at its index.
		assertEquals(1, app().getLeapsAll().getSavedLeapUnreadCount(0));
	}

	@Test
	public void deletingAResultKeepsTheOtherResultsOfAnyLaterSearch() {
		LeapsAll_v1_wrapper leaps = app().getLeapsAll();
		// Four active searches make slot 3 the last one, and the results below go only to that
		// slot.
		for (int i = 1; i <= 4; i++) {
			LeapsSavedItem item = new LeapsSavedItem();
			item.setId(i);
			item.setStatus("active");
			leaps.addSavedLeap(item, true);
		}
		// a full search: r1 newest in slot 0 to r20 in slot 19
		for (int i = 20; i >= 1; i--) {
			LeapsSavedResult result = new LeapsSavedResult();
			result.setTitle("r" + i);
			leaps.addSavedLeapResult(3, result);
		}

		// Deleting slot 1 (r2) keeps r1 in slot 0, moves r3 to slot 1 and r20 to slot 18, and
		// leaves an empty-titled result in slot 19.
		app().deleteResult(3, 1);

		assertEquals(19, leaps.getSavedLeapResultCount(3));
		assertEquals("r1", leaps.getSavedLeapsResults(3, 0).getTitle());
		assertEquals("r3", leaps.getSavedLeapsResults(3, 1).getTitle());
		assertEquals("r20", leaps.getSavedLeapsResults(3, 18).getTitle());
		assertEquals("", leaps.getSavedLeapsResults(3, 19).getTitle());
	}

	// ---------------------------------------------------------------- helpers

	private static ApplicationClass app() {
		return (ApplicationClass) RuntimeEnvironment.getApplication();
	}

	private static String living() {
		// Built from the current profile key, so it follows a test that changes the key.
		return "http://api.example/users/" + UserProfile.getInstance(app()).getKey() + "/living";
	}

	/** A word no stand-in item has, so only the buzz a test adds matches the test's searches. */
	private static String uniqueWord() {
		return "w" + Long.toString(System.nanoTime(), 36);
	}

	private static List<String> requestsSince(int from) {
		List<String> all = StandinServer.requests();
		// from is a size taken earlier, so the result holds only the requests sent since then.
		return all.subList(from, all.size());
	}


	/** Lets a slide or bounce animation end. */
	private static void animate() {
		// Two seconds of clock covers the slide and bounce animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** What the create screen hands to the app for a new search; returns its id once stored. */
	private static int createSearch(String query) {
		LeapsSavedItem item = new LeapsSavedItem();
		item.setQuery(query);
		item.setDuration(2);
		// The id is looked up by query after the store. The unique word makes exactly one search
		// match.
		app().createLeap(item);
		Host.waitUntil(() -> !app().dataAccessBusy());
		LeapsAll_v1_wrapper leaps = app().getLeapsAll();
		for (int i = 0; i < leaps.getTotalLeapCount(); i++)
			if (leaps.getSavedLeaps(i).getQuery().equals(query))
				return leaps.getSavedLeaps(i).getId();
		throw new AssertionError("not stored: " + query);
	}

	/** The list screen opened once the 300 s between checks have passed: it runs the refresh chain. */
	private static LeapsListActivity refreshThroughList() {
		// 301 s, one more than the 300 s between checks, makes the list screen's refresh due when
		// it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		LeapsListActivity list = Robolectric.buildActivity(LeapsListActivity.class).setup().get();
		Host.waitUntil(() -> !app().dataAccessBusy());
		return list;
	}

	/** The list screen's search rows (not its blank rows), as "query unread". */
	private static List<String> shownSearches(LeapsListActivity list) {
		ListView rows = list.findViewById(R.id.all_listcomponent);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Blank rows lack lisl_label0, which is how they are skipped.
			if (row.findViewById(R.id.lisl_label0) != null)
				shown.add(text(row, R.id.lisl_label0).trim() + " " + text(row, R.id.lisl_bubble));
		}
		return shown;
	}

	/** Taps the list's first row and opens the results screen it starts. */
	private static LeapsResultsListActivity openRow(LeapsListActivity list) {
		ListView rows = list.findViewById(R.id.all_listcomponent);
		rows.performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(LeapsResultsListActivity.class, intent).setup().get();
	}

	private static void deleteOnServer(int id) throws Exception {
		// The form repeats the id that the URL names.
		postToServer(living() + "/" + id + "/delete/", "identifier=" + id);
	}

	/** A search made on another device: the server has it, the app does not yet. */
	private static void createOnServer(String query, int hours) throws Exception {
		// Encoded so that spaces and '#' reach the server intact; for example, " #kc" is sent as
		// "+%23kc".
		postToServer(living(), "query=" + URLEncoder.encode(query, "UTF-8") + "&duration=" + hours);
	}

	/** Posts the form straight to the server, as another device's app would. */
	private static void postToServer(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test, so a failed setup is not taken for app
		// behaviour.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** A loopback port nothing listens on: requests sent through it fail as with no network. */
	private static int closedPort() throws Exception {
		// Port 0 asks the system for a free port. The socket is closed on return, so nothing
		// listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void swipe(Activity activity, float fromX, float toX) {
		// DOWN at time 0 and UP at 100 ms on the same y, moving only in x. For example, 300 to 100
		// is a swipe to the left.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 200, 0));
		animate();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The text of the share chooser the activity started last. */
	private static String sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Shares go through a chooser, and the text is in the SEND intent the chooser wraps.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The search bar's listener, as the bar holds it (no view of the bar calls openCreateLiving). */
	private static OnSearchBarEventListener searchBarListener(SearchBarView bar) throws Exception {
		// Read by reflection because the field is private.
		Field field = SearchBarView.class.getDeclaredField("_onSearchBarEventListener");
		field.setAccessible(true);
		return (OnSearchBarEventListener) field.get(bar);
	}
}
