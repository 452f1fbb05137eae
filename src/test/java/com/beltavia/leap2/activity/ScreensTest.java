/*
 * Robolectric tests open each screen with the intent extras its callers send, then use shown() to
 * check that it isn't finishing, has no action bar and that every listed view is visible, and use
 * text() to read what those views display. Tests that need saved data call livingSearch() first.
 * It creates a search tagged with a per-run hashtag, lets the app settle and stores the search's
 * index in leap. After each test, deleteLivingSearch() finds that search again by its tag and
 * deletes it. query() rebuilds, from the saved query and hashtags, the label the list and result
 * screens show.
 */
package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsAll_v1_wrapper;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.LeapsSavedResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest opens from the intent its callers send and shows its layout: it
 * is not finishing, the views it looks up are shown, with the texts it sets, under no action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
	/**
	 * The nanoTime suffix makes the hashtag unique, so find() matches only this run's search even
	 * if another search with the same query exists.
	 */
	private final String tag = "#screens" + System.nanoTime();
	/**
	 * Stays -1 until livingSearch() runs, so deleteLivingSearch() does nothing for tests that
	 * create no search.
	 */
	private int leap = -1;

	@Test
	public void launcherOpensTheMainScreen() {
		Activity main = Host.launch().get();
		shown(main, R.id.mainsearchbarview, R.id.horizbarview, R.id.main_ttj, R.id.ttjview_tile01);
	}

	@Test
	public void createOpensFromTheMainScreenWithTheSearchTyped() {
		// The typed query has a trailing space, and the screen is expected to show it trimmed:
		// "red sox " becomes "red sox".
		Activity a = open(LeapsCreateEditActivity.class, new Intent().putExtra("calledFromNew", true)
				.putExtra("queryString", "red sox ").putExtra("tagsString", "#go"));
		shown(a, R.id.alce_back, R.id.alce_viewleaps, R.id.an_hour, R.id.half_a_day, R.id.a_day, R.id.alce_copy);
		assertEquals("red sox", text(a, R.id.alce_query));
		assertEquals("#go", text(a, R.id.alce_hashtags));
		assertEquals("Submit", text(a, R.id.alce_centerSubmit));
		assertEquals(a.getString(R.string.leapitcopy), text(a, R.id.alce_copy));
	}

	@Test
	public void editOpensWithTheSavedSearch() {
		livingSearch();
		// With calledFromNew false and a saved index, the screen opens in edit mode: the submit
		// button reads Update and the view-leaps frame stays hidden.
		Activity a = open(LeapsCreateEditActivity.class, new Intent().putExtra("number", leap).putExtra("calledFromNew", false));
		shown(a, R.id.alce_back, R.id.an_hour, R.id.half_a_day, R.id.a_day, R.id.alce_copy);
		assertFalse(a.findViewById(R.id.alce_viewleapsframe).isShown());
		assertEquals("red sox", text(a, R.id.alce_query));
		// The hashtags field is trimmed before comparing, matching the trim that find() applies to
		// saved hashtags.
		assertEquals(tag, text(a, R.id.alce_hashtags).trim());
		assertEquals("Update", text(a, R.id.alce_centerSubmit));
		assertEquals(a.getString(R.string.leapitcopyupdate), text(a, R.id.alce_copy));
	}

	@Test
	public void listOpensWithTheSavedSearches() {
		livingSearch();
		Activity a = open(LeapsListActivity.class, new Intent());
		// Settling after setup lets the list fill its rows before the children are read.
		Host.settle();
		shown(a, R.id.all_back, R.id.all_listcomponent);
		assertFalse(a.findViewById(R.id.all_nolivingmessage).isShown());
		ListView list = (ListView) a.findViewById(R.id.all_listcomponent);
		// getChildAt counts from the first visible row, so index 3 with first visible 1 gives
		// child 2; the row must be on screen or this returns null.
		View row = list.getChildAt(leap - list.getFirstVisiblePosition());
		assertEquals(query(), ((TextView) row.findViewById(R.id.lisl_label0)).getText().toString());
	}

	@Test
	public void resultsListOpensFromTheListRow() {
		livingSearch();
		Activity a = open(LeapsResultsListActivity.class, new Intent().putExtra("number", leap)
				.putExtra("leapIdNumber", app.getLeapsAll().getSavedLeaps(leap).getId()));
		shown(a, R.id.alrl_back, R.id.alrl_listcomponent, R.id.alrl_prev, R.id.alrl_edit, R.id.alrl_share, R.id.alrl_delete,
				R.id.alrl_next);
		assertFalse(a.findViewById(R.id.alrl_copy).isShown());
		assertEquals(query(), text(a, R.id.alrl_query));
		assertTrue(text(a, R.id.alrl_expiration).matches("exp: \\d\\d/\\d\\d/\\d{4}"));
		// The count is shown in spaced parentheses, at least 1 and with no leading zero, for
		// example "( 12 )".
		assertTrue(text(a, R.id.alrl_itemcount).matches("\\( [1-9]\\d* \\)"));
	}

	@Test
	public void resultOpensFromTheResultsRow() {
		livingSearch();
		LeapsAll_v1_wrapper all = app.getLeapsAll();
		LeapsSavedResult result = all.getSavedLeapsResults(leap, 0);
		Activity a = open(LeapsResultActivity.class, new Intent().putExtra("number", leap).putExtra("numberResult", 0)
				.putExtra("leapIdNumber", all.getSavedLeaps(leap).getId()).putExtra("leapIdNumberResult", result.getItemId()));
		shown(a, R.id.alr_back, R.id.alr_card_view, R.id.alr_card_icon, R.id.alr_card_follow, R.id.alr_card_tweetreply,
				R.id.alr_prev, R.id.alr_edit, R.id.alr_share, R.id.alr_delete, R.id.alr_next);
		assertEquals(query(), text(a, R.id.alr_query));
		// Result index 0 is shown one-based, so it reads "1 of N" where N is the saved result
		// count.
		assertEquals("1 of " + all.getSavedLeapResultCount(leap), text(a, R.id.alr_card_countoutof));
		assertEquals(result.getUserName(), text(a, R.id.alr_card_label1));
		assertEquals("@" + result.getTitle(), text(a, R.id.alr_card_label1a));
		// The description is stored as HTML, so it is converted to plain text before comparing it
		// with what the card shows.
		assertEquals(Html.fromHtml(result.getDescription()).toString(), text(a, R.id.alr_card_label2));
	}

	@Test
	public void webviewOpensOnTheLinkOfAResult() {
		String url = "http://buzz.example/soxnation/1";
		// No living search is made here; the id extras are fixed values, and the page that loads
		// comes only from targetUrl.
		Activity a = open(LeapsResultWebviewActivity.class, new Intent().putExtra("targetUrl", url).putExtra("number", 0)
				.putExtra("numberResult", 0).putExtra("leapIdNumber", 101).putExtra("leapIdNumberResult", 106L));
		shown(a, R.id.alrw_back, R.id.alrw_webViewSingle, R.id.lswvwebview);
		assertEquals("buzz.example/soxnation/1", text(a, R.id.lswvfootertext));
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.lswvwebview)).getLastLoadedUrl());
	}

	/** Deletes the living search a test made, as the app does, so the stand-in keeps no leftovers. */
	@After
	public void deleteLivingSearch() {
		// The search is found again by its tag rather than by trusting leap, since its index in
		// the saved list may have moved.
		if (leap >= 0 && find() >= 0) {
			app.deleteLeap(find());
			Host.settle();
		}
	}

	/** A living search with its results, made as the app makes one: created, then pulled by the list chain. */
	private void livingSearch() {
		Host.launch();
		LeapsSavedItem item = new LeapsSavedItem();
		item.setQuery("red sox");
		item.setHashtags(tag);
		item.setDuration(1);
		app.createLeap(item);
		// Settling lets the app's pending work run, so the result count asserted below has been
		// filled.
		Host.settle();
		leap = find();
		// At least one result is required because the results screens read result 0 and expect a
		// non-empty count.
		assertTrue(leap >= 0 && app.getLeapsAll().getSavedLeapResultCount(leap) > 0);
	}

	private int find() {
		// Scans the saved searches in order and returns the first whose trimmed hashtags equal
		// this run's tag.
		for (int i = 0; i < app.getLeapsAll().getTotalLeapCount(); i++)
			if (tag.equals(app.getLeapsAll().getSavedLeaps(i).getHashtags().trim()))
				return i;
		return -1;
	}

	private String query() {
		LeapsSavedItem item = app.getLeapsAll().getSavedLeaps(leap);
		// With query "red sox" and tag "#screens42", this gives "red sox #screens42".
		return item.getQuery() + " " + item.getHashtags();
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// and visible before the checks run.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void shown(Activity a, int... ids) {
		assertFalse(a.isFinishing());
		assertNull(a.getActionBar());
		for (int id : ids)
			assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
