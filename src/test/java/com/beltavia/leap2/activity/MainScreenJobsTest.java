/*
 * Drives Leap2Activity end to end under Robolectric: Host launches it, the helpers type into the
 * search bar and tap real views, and the assertions check both the screen and what StandinServer
 * recorded. Most tests first note how many requests or feedback calls StandinServer already holds,
 * then act, then read only the entries added since through since and feedbackSince, so earlier
 * searches in the same test don't reach the assertions. Host.settle follows each action that
 * starts server work, so the answers are in before anything is checked. Share tests read the text
 * out of the chooser intent the activity started last. Back and forward tests drive page
 * navigation through the WebView shadow's client and recorded history.
 */
package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.MainMenuItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.util.ShortHorizBarView;
import com.beltavia.leap2.views.LeapMultiImageView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.beltavia.leap2.views.RelatedTabView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * The main screen's jobs through Leap2Activity and its real views against the server stand-in:
 * sharing, history, feedback, the empty-query and no-network answers, Back and the sliding menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	// ------------------------------------------------------------------ share

	@Test
	public void shareFromTheWebSendsThePageShortenedByBitly() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		// Counting the requests already made lets since(seen) return only what the share tap adds.
		int seen = StandinServer.requests().size();

		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		assertEquals(List.of("GET http://api.bit.ly/v3/shorten?&login=leap2user&apiKey=leap2key&format=xml"
				+ "&longUrl=http%3A%2F%2Froyals.example%2F"), since(seen));
		String text = sharedText(a);
		// The (?s) flag lets .* match across the newlines in the title and the closing app line,
		// and \w+ accepts whatever short code the shorten answer held.
		assertTrue(text, text.matches("(?s)http://bit\\.ly/\\w+\nwebsite:\".*\"\n\nDownload the Leap2 app at: .*"));
	}

	@Test
	public void shareFromImagesSendsTheImageShortenedByBitly() {
		Leap2Activity a = Host.launch().get();
		search(a, "storms");
		// Switching to the images tab first makes the shortened URL the selected image's address,
		// not the page's.
		tab(a, R.id.img_button2);
		int seen = StandinServer.requests().size();

		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		assertEquals(List.of("GET http://api.bit.ly/v3/shorten?&login=leap2user&apiKey=leap2key&format=xml"
				+ "&longUrl=http%3A%2F%2Fapi.example%2Fimg%2Fstorm-clouds.png"), since(seen));
		assertTrue(sharedText(a), sharedText(a).matches("(?s)http://bit\\.ly/\\w+\nimage:\"Storm clouds\"\n\n.*"));
	}

	@Test
	public void shareFromLocalSendsTheAddressAndTheMapShortenedByBitly() {
		Leap2Activity a = Host.launch().get();
		search(a, "pizza");
		tab(a, R.id.img_button4);
		int seen = StandinServer.requests().size();

		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		// The map URL is encoded twice: a comma in the address is first written as %2C inside the
		// maps query, and that query is then encoded again as longUrl, which turns %2C into %252C.
		assertEquals(List.of("GET http://api.bit.ly/v3/shorten?&login=leap2user&apiKey=leap2key&format=xml"
				+ "&longUrl=https%3A%2F%2Fmaps.google.com%2Fmaps%3Fq%3Dmaps%2B1%2BMain%2BSt%252C%2BKansas%2BCity%252C%2BMO"), since(seen));
		assertTrue(sharedText(a), sharedText(a).matches(
				"(?s)Joe's Pizza\n1 Main St\nKansas City, MO 64105\n816-555-0100\nhttp://joespizza.example/\nMap: http://bit\\.ly/\\w+\n\n.*"));
	}

	@Test
	public void shareFromASocialLinkSendsThePostText() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		// Opening a social link leaves no tab selected on the bar ("none"), which is the state the
		// share button has to handle here.
		tapSocialLink(a, 1);
		assertEquals("none", bar(a).getHBSelectedName());
		int seen = StandinServer.requests().size();

		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		// A social post is shared as its title, text and link in plain text, so no shorten request
		// is made at all.
		assertEquals(List.of(), since(seen));
		assertEquals("Royals win in extra innings -- A walk-off single gave the Royals the win.: http://news.example/royals-win",
				sharedText(a));
	}

	@Test
	public void shareFromAPageOpenedFromImagesShortensItAndLogsTheImageCard() {
		ActivityController<Leap2Activity> c = Host.launch();
		Leap2Activity a = c.get();
		search(a, "storms");
		tab(a, R.id.img_button2);
		// Tapping the image footer text opens that image's page in the single web view, which
		// again leaves no tab selected.
		a.findViewById(R.id.lmivfootertext).performClick();
		assertEquals("none", bar(a).getHBSelectedName());
		int seen = StandinServer.requests().size();

		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		// The first request after the tap must shorten the page opened from the image.
		assertTrue(since(seen).get(0), since(seen).get(0).contains("longUrl=http%3A%2F%2Fpics.example%2Fstorm"));
		assertTrue(sharedText(a), sharedText(a).startsWith("http://bit.ly/"));
		// The id is read while the images view still holds its selection; the "" + turns it into a
		// string whatever type the getter returns.
		String image = "" + ((LeapMultiImageView) a.findViewById(R.id.lmivcomponent)).getSelectedRequestId();
		int sent = StandinServer.feedback().size();
		// Feedback goes out only when the activity stops, so the controller is paused and stopped
		// before it is read.
		c.pause().stop();
		Host.settle();
		assertTrue(feedbackSince(sent).toString(), feedbackSince(sent).contains(image + "/0/share"));
	}

	// ------------------------------------------------------------------ history

	@Test
	public void historySurvivesARestart() {
		ActivityController<Leap2Activity> c = Host.launch();
		search(c.get(), "royals");
		search(c.get(), "pizza");
		// Destroying the first activity and launching a fresh one shows that history is stored
		// outside the activity instance.
		c.pause().stop().destroy();

		Leap2Activity a = Host.launch().get();
		a.findViewById(R.id.searchbar_search_back_icon).performClick();

		// History rows come newest first, in both the search bar's list and the sliding menu.
		assertEquals(List.of("pizza", "royals"), rows(a, R.id.relatedlistcomponent));
		assertEquals(List.of("pizza", "royals"), menuHistory(a));
	}

	@Test
	public void longPressDeletesOneHistoryItem() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		search(a, "pizza");
		a.findViewById(R.id.searchbar_search_back_icon).performClick();
		ListView list = (ListView) a.findViewById(R.id.relatedlistcomponent);

		// Calling the long-click listener directly at position 0 targets the newest row, "pizza";
		// the dialog quotes the item it will delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("\"pizza\"", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// In this dialog the negative button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();

		assertEquals(List.of("royals"), rows(a, R.id.relatedlistcomponent));
		assertEquals(List.of("royals"), menuHistory(a));
	}

	@Test
	public void clearButtonClearsAllHistoryAndTheOpenedMenuShowsNone() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		a.findViewById(R.id.searchbar_search_back_icon).performClick();

		// Clear empties the list at once, with no dialog and no settle needed.
		a.findViewById(R.id.main_button_clearhistory).performClick();
		assertEquals(List.of(), rows(a, R.id.relatedlistcomponent));

		// The menu opened after a clear must rebuild its history rows too, not keep the old ones.
		a.findViewById(R.id.searchbar_settings).performClick();
		assertEquals(List.of(), menuHistory(a));
	}

	// ------------------------------------------------------------------ feedback

	@Test
	public void feedbackIsSentOnStop() {
		ActivityController<Leap2Activity> c = Host.launch();
		Leap2Activity a = c.get();
		search(a, "royals");
		tapSocialLink(a, 1);
		// Both ids are read before the stop, while the web card and the opened news item are still
		// selected.
		String web = "" + ((LeapMultiWebViewG) a.findViewById(R.id.webViewMultiple)).getSelectedRequestId();
		String news = "" + socialItem(a, 1).getRequestId();
		int sent = StandinServer.feedback().size();

		c.pause().stop();
		Host.settle();

		// Each viewed item is reported once, at position 0, with the web card first and then the
		// news item.
		assertEquals(List.of(web + "/0/view", news + "/0/view"), feedbackSince(sent));
	}

	@Test
	public void feedbackWaitsWhileSettingsAreOpenAndGoesOnTheNextStop() {
		ActivityController<Leap2Activity> c = Host.launch();
		search(c.get(), "royals");
		tapSocialLink(c.get(), 1);
		// Row 1 of the menu opens settings in this test; while settings are open, a stop holds the
		// feedback back.
		c.get().findViewById(R.id.searchbar_settings).performClick();
		menu(c.get()).performItemClick(null, 1, 0);
		int sent = StandinServer.feedback().size();

		c.pause().stop();
		Host.settle();
		assertEquals(sent, StandinServer.feedback().size());

		// Coming back and stopping again sends the two held items, the web card and the news post.
		c.restart().resume().pause().stop();
		Host.settle();
		assertEquals(sent + 2, StandinServer.feedback().size());
	}

	// ------------------------------------------------------------------ empty query, no network

	@Test
	public void anEmptyQuerySearchesNothingAndHasNothingToShare() {
		Leap2Activity a = Host.launch().get();
		int seen = StandinServer.requests().size();

		// Enter on an empty field starts no search, so the web tab that follows has no page and
		// share shows a toast instead of calling bit.ly.
		enter(a);
		tab(a, R.id.img_button3);
		a.findViewById(R.id.img_button5).performClick();
		Host.settle();

		assertEquals(List.of(), since(seen));
		assertEquals("Nothing to share...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingNetworkIsToldAndNothingIsSent() {
		Leap2Activity a = Host.launch().get();
		// With no active network info, the activity's connectivity check finds no network.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int seen = StandinServer.requests().size();

		// Only after the tap on the label does the editable field take the text.
		startTyping(a);
		((EditText) a.findViewById(R.id.searchbar_textentry)).setText("royals");
		enter(a);
		Host.settle();

		assertEquals("Network appears to be unavailable...", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), since(seen));
	}

	@Test
	public void aWarningToastFromTheMainScreenShowsItsMessage() {
		Leap2Activity a = Host.launch().get();

		// built as the main screen builds its notification center
		new LeapNotificationCenterActivity(a).showWarningToast("Location services are off");

		// The toast uses a custom view, and its toastText view holds the message.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
		assertEquals("Location services are off", text.getText().toString());
	}

	// ------------------------------------------------------------------ Back

	@Test
	public void backClosesTheMenuThenResetsToHomeThenFinishes() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		a.findViewById(R.id.searchbar_settings).performClick();

		// The first Back only closes the open menu; the web tab stays selected.
		back(a);
		assertFalse(menu(a).isShown());
		assertEquals("web", bar(a).getHBSelectedName());

		// The second Back goes to the home tab and clears the query, but doesn't finish.
		back(a);
		assertEquals("home", bar(a).getHBSelectedName());
		assertEquals("", ((EditText) a.findViewById(R.id.searchbar_textentry)).getText().toString());
		assertFalse(a.isFinishing());

		// Back on the home tab finishes the activity.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWithTheTopHiddenOnTheWebGoesBackInThePage() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		// The footer's right button hides the top of the screen (linearLayoutTopView goes GONE).
		a.findViewById(R.id.lmwvfooterright).performClick();
		WebView card = webView(a.findViewById(R.id.webViewMultiple), "http://royals.example/");
		// Each simulated link tap comes after a user interaction, as a real tap would.
		a.onUserInteraction();
		shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "http://royals.example/tickets");
		// The shadow doesn't record loads on its own, so the two entries are pushed by hand to
		// give the page a history to go back in.
		shadowOf(card).pushEntryToHistory("http://royals.example/");
		shadowOf(card).pushEntryToHistory("http://royals.example/tickets");

		// With the top hidden, Back steps back in the page instead of leaving the web tab, and the
		// top stays hidden.
		back(a);

		assertEquals("http://royals.example/", card.getUrl());
		assertEquals(View.GONE, a.findViewById(R.id.linearLayoutTopView).getVisibility());
		assertEquals("web", bar(a).getHBSelectedName());
	}

	@Test
	public void forwardOnTheSecondWebCardStepsItsOwnPageAndShowsWhileThereIsMore() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		((Gallery) a.findViewById(R.id.lmwvgallery)).setSelection(1);
		Host.settle();
		a.findViewById(R.id.lmwvfooterright).performClick();
		LeapMultiWebViewG web = a.findViewById(R.id.webViewMultiple);
		String page = web.getWebViewUrl(1);
		WebView card = webView(web, page);
		View forward = a.findViewById(R.id.lmwvfooterrightinside);
		// After this the second card's history is page, tickets, seats, and the two Backs put it
		// back at page, with two entries ahead.
		followLinks(a, card, page, page + "tickets", page + "seats");
		back(a);
		back(a);
		assertEquals(page, card.getUrl());

		a.onUserInteraction();
		forward.performClick();
		assertEquals(page + "tickets", card.getUrl());
		// Forward stays visible while one more entry lies ahead, and the back-in-page button shows
		// now that there is one behind.
		assertEquals(View.VISIBLE, forward.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lmwvfooterleft).getVisibility());
		a.onUserInteraction();
		forward.performClick();
		assertEquals(page + "seats", card.getUrl());
		// On the last entry the forward button turns INVISIBLE, so it keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, forward.getVisibility());

		// Back after going forward steps back one page and stays on the web tab.
		back(a);
		assertEquals(page + "tickets", card.getUrl());
		assertEquals("web", bar(a).getHBSelectedName());
	}

	@Test
	public void forwardOnAPageOpenedFromSocialShowsWhileThereIsMore() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		tapSocialLink(a, 1);
		a.findViewById(R.id.lswvfooterright).performClick();
		WebView page = a.findViewById(R.id.lswvwebview);
		String start = page.getUrl();
		View forward = a.findViewById(R.id.lswvfooterrightmiddle);
		// Same sequence on the single web view opened from a social post, which has its own footer
		// ids.
		followLinks(a, page, start, "http://news.example/more", "http://news.example/most");
		back(a);
		back(a);
		assertEquals(start, page.getUrl());

		a.onUserInteraction();
		forward.performClick();
		assertEquals("http://news.example/more", page.getUrl());
		assertEquals(View.VISIBLE, forward.getVisibility());
		a.onUserInteraction();
		forward.performClick();
		assertEquals("http://news.example/most", page.getUrl());
		assertEquals(View.INVISIBLE, forward.getVisibility());
	}

	@Test
	public void aWebCardSavesNoPasswordsAndOpensAPdfLinkInTheViewerOnly() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		WebView card = webView(a.findViewById(R.id.webViewMultiple), "http://royals.example/");
		// The card's WebSettings must have password saving turned off.
		assertFalse(card.getSettings().getSavePassword());

		a.onUserInteraction();
		// The client takes the .pdf link itself (returns true) and loads it through the docs
		// viewer, with the original URL appended unencoded.
		assertTrue(shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "http://royals.example/schedule.pdf"));
		assertEquals("https://docs.google.com/gview?embedded=true&url=http://royals.example/schedule.pdf", card.getUrl());
	}

	@Test
	public void backFromAPageOpenedFromImagesReturnsToTheImages() {
		Leap2Activity a = Host.launch().get();
		search(a, "storms");
		tab(a, R.id.img_button2);
		a.findViewById(R.id.lmivfootertext).performClick();
		// The page opened from an image shows in the single web view frame.
		assertEquals(View.VISIBLE, a.findViewById(R.id.webViewFrameSingle).getVisibility());

		// Back closes that frame and shows the images frame again, with the images tab selected.
		back(a);

		assertEquals("images", bar(a).getHBSelectedName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewFrame).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.webViewFrameSingle).getVisibility());
	}

	@Test
	public void backAfterAFailedLowerSearchOnlyStepsTheRelatedTabDown() {
		Leap2Activity a = Host.launch().get();
		// "zzqx" finds nothing below, which puts the related tab in mode 2.
		search(a, "zzqx");
		RelatedTabView related = (RelatedTabView) a.findViewById(R.id.main_rpv);
		assertEquals(2, related.getMode());

		// Back only steps the related tab from mode 2 to 1; the web tab stays selected.
		back(a);

		assertEquals(1, related.getMode());
		assertEquals("web", bar(a).getHBSelectedName());
	}

	// ------------------------------------------------------------------ sliding menu

	@Test
	public void theSettingsIconOpensTheMenuAndAHistoryRowSearchesIt() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		search(a, "pizza");

		a.findViewById(R.id.searchbar_settings).performClick();
		assertTrue(menu(a).isShown());
		assertEquals(List.of("pizza", "royals"), menuHistory(a));
		int seen = StandinServer.requests().size();

		// Position 8 lands on the older "royals" history row in this menu; tapping it closes the
		// menu, fills the query and runs a web search for it.
		menu(a).performItemClick(null, 8, 0);
		Host.settle();

		assertFalse(menu(a).isShown());
		assertEquals("royals", ((EditText) a.findViewById(R.id.searchbar_textentry)).getText().toString());
		assertTrue(since(seen).toString(), since(seen).stream().anyMatch(r -> r.contains("/web?query=royals")));
	}

	// ------------------------------------------------------------------ helpers

	/** Taps the search bar, types the text, presses Go and lets the answers arrive. */
	private static void search(Leap2Activity a, String text) {
		// The field takes text only after the label tap, so the order matters.
		startTyping(a);
		((EditText) a.findViewById(R.id.searchbar_textentry)).setText(text);
		a.findViewById(R.id.searchbar_go).performClick();
		Host.settle();
	}

	private static void startTyping(Leap2Activity a) {
		// A single ACTION_DOWN on the ellipsized label is enough to switch the bar into its
		// editable field.
		View label = a.findViewById(R.id.searchbar_ellipsetext);
		label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void enter(Leap2Activity a) {
		// Only a key-up is sent, through the activity's own dispatch.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static void back(Leap2Activity a) {
		// Only a key-down is sent; the settle lets whatever Back started finish before the next
		// assertion.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	private static void tab(Leap2Activity a, int button) {
		a.findViewById(button).performClick();
		Host.settle();
	}

	/** Taps a row of the social list; a news row opens its "more" link. */
	private static void tapSocialLink(Leap2Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.socialresultslistcomponent);
		// The row's current child view is passed along with its position, which also serves as the
		// id.
		list.performItemClick(list.getChildAt(row), row, row);
		Host.settle();
	}

	private static SocialItem socialItem(Leap2Activity a, int row) {
		// The adapter item at the row, cast to the model the social list holds.
		return (SocialItem) ((ListView) a.findViewById(R.id.socialresultslistcomponent)).getAdapter().getItem(row);
	}

	/** The web view under root that shows url. */
	private static WebView webView(View root, String url) {
		// Depth-first search: a view is checked before its children, and the first WebView whose
		// current URL equals url wins; null if none matches.
		if (root instanceof WebView && url.equals(((WebView) root).getUrl()))
			return (WebView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) root).getChildAt(i), url);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps links in the page from its first url on, as the web view reports and records them. */
	private static void followLinks(Leap2Activity a, WebView page, String first, String... links) {
		// After followLinks(a, p, "p", "t", "s") the recorded history is p, t, s, with s current.
		shadowOf(page).pushEntryToHistory(first);
		for (String link : links) {
			a.onUserInteraction();
			// Each link goes through the page's own client, as a tap in the page would.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
			shadowOf(page).pushEntryToHistory(link);
		}
	}

	private static ShortHorizBarView bar(Leap2Activity a) {
		return (ShortHorizBarView) a.findViewById(R.id.horizbarview);
	}

	private static ListView menu(Leap2Activity a) {
		return (ListView) a.findViewById(R.id.mmenulistview);
	}

	/**
	 * Keeps only the history rows of the menu, in menu order, so headers and other items are
	 * skipped.
	 */
	private static List<String> menuHistory(Leap2Activity a) {
		List<String> history = new ArrayList<String>();
		for (int i = 0; i < menu(a).getAdapter().getCount(); i++) {
			MainMenuItem item = (MainMenuItem) menu(a).getAdapter().getItem(i);
			if (item.getItemType() == MainMenuItem.ITEMTYPE_HISTORY)
				history.add(item.getText());
		}
		return history;
	}

	private static List<String> rows(Leap2Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		// Each row is the adapter item's toString, which for history is the query text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}

	private static List<String> since(int seen) {
		List<String> all = StandinServer.requests();
		// subList is a view on StandinServer's live list, so callers read it right away.
		return all.subList(seen, all.size());
	}

	/** The feedback calls after the first seen ones, as request_id/position/interaction. */
	private static List<String> feedbackSince(int seen) {
		List<String> feedback = new ArrayList<String>();
		// A key missing from a feedback call shows as "null" in the result string.
		for (Map<String, String> f : StandinServer.feedback().subList(seen, StandinServer.feedback().size()))
			feedback.add(f.get("request_id") + "/" + f.get("position") + "/" + f.get("interaction"));
		return feedback;
	}

	/** The text of the ACTION_SEND inside the chooser the app started last. */
	private static String sharedText(Leap2Activity a) {
		// peek leaves the intent in place, so sharedText can be called several times in one test.
		Intent chooser = shadowOf(a).peekNextStartedActivity();
		// The app must wrap the send in a chooser; the send itself travels as the chooser's
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
