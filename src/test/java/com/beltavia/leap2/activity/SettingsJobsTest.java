/*
 * Robolectric tests that click through the app's screens and check three kinds of evidence: the
 * views and the "LeapPrefFile" SharedPreferences of each activity, the toasts and dialogs
 * Robolectric records, and the HTTP requests, registrations and Twitter calls that StandinServer
 * logs. Each test takes the size of one of those logs before an action and reads only the entries
 * added after it, through since or twitterSince, so calls made at launch or in earlier steps can't
 * satisfy an assertion. openSettings and back work as a pair, with a Save or Cancel click between
 * them, because back asserts that Settings is already finishing before it forwards the result to
 * the stopped main screen.
 */
package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.ApplicationClass;
import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsSavedItem;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.SocialItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * Settings, Help, the acknowledgements and the Twitter actions, opened as their callers open them
 * (the main menu's Settings for result 123402 and Help, the Twitter offers of the social results
 * and of a living search result card), against the stand-in. The main screen gets the settings
 * back as Android 10+ delivers them: restarted and started first, then onActivityResult, then
 * resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** Taps a row of the sliding main menu (1 Settings, 2 Help). */
	private static void menu(Leap2Activity main, int position) {
		// Builds the row view from the adapter and passes it to performItemClick, so the list's
		// item-click listener runs as for a real tap; the position also serves as the row id.
		ListView list = (ListView) main.findViewById(R.id.mmenulistview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Settings from the main menu, with the main screen stopped behind it. */
	private static ActivityController<SettingsActivity> openSettings(ActivityController<Leap2Activity> main) {
		menu(main.get(), 1);
		// Takes the intent the menu tap queued instead of starting Settings itself, so Settings
		// gets exactly the extras the main screen sent.
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(123402, started.requestCode);
		// The main screen is paused and stopped before Settings is built, as in a real launch, so
		// that back's restart follows a stop.
		main.pause().stop();
		// setup runs create, start, post-create, resume and visible, so the returned Settings is
		// ready for clicks.
		return Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
	}

	/** Settings closes; the main screen comes back and gets its result. */
	private static void back(ActivityController<Leap2Activity> main, ActivityController<SettingsActivity> settings) {
		// Settings must already have been closed by Save or Cancel; until then the result code and
		// intent read below are not final.
		assertTrue(settings.get().isFinishing());
		main.restart();
		// receiveResult matches the request intent to its request code and calls the main screen's
		// onActivityResult with Settings' result, here between restart and resume.
		shadowOf(main.get()).receiveResult(settings.getIntent(), shadowOf(settings.get()).getResultCode(),
				shadowOf(settings.get()).getResultIntent());
		main.resume();
		// The tests read StandinServer's logs right after back, so they depend on this settle
		// letting the lookups and registrations that the result starts finish.
		Host.settle();
	}

	/**
	 * Types the query and taps Go; the settle lets the search's requests finish before the caller
	 * reads them.
	 */
	private static void search(Leap2Activity main, String text) {
		((EditText) main.findViewById(R.id.searchbar_textentry)).setText(text);
		main.findViewById(R.id.searchbar_go).performClick();
		Host.settle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Signs in on the Twitter row of Settings through its name and password dialog. */
	private static void signIn(SettingsActivity settings, String name, String password) {
		// The tap opens an AlertDialog whose custom view holds the name field as child 0 and the
		// password field as child 1; the indexes below depend on that order.
		click(settings, R.id.sett_twitter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup entries = (ViewGroup) shadowOf(dialog).getView();
		((EditText) entries.getChildAt(0)).setText(name);
		((EditText) entries.getChildAt(1)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	/** Runs one Twitter action: its button, then Post (or Send, Favorite, Follow) in the dialog it opens. */
	private static void post(View button, String text) {
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null text types nothing, as for retweet, favorite and follow, which are confirmed
		// without text.
		if (text != null)
			((EditText) dialog.findViewById(R.id.dtp_text)).setText(text);
		// dtp_ButtonPost is the confirm button in every one of these dialogs, whatever its label
		// says.
		dialog.findViewById(R.id.dtp_ButtonPost).performClick();
		Host.settle();
	}

	/** Answers the code's "You need to Activate Twitter" dialog with Open Settings. */
	private static void openSettingsFromTwitterOffer() {
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You need to Activate Twitter.  Do you want to configure this now?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so any activity start is
		// recorded before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * count is a log size taken before the action; a count larger than the list makes subList
	 * throw IndexOutOfBoundsException.
	 */
	private static List<String> twitterSince(int count) {
		List<String> calls = StandinServer.twitter();
		return calls.subList(count, calls.size());
	}

	/**
	 * The same slicing, over the HTTP request log.
	 */
	private static List<String> since(int count) {
		List<String> requests = StandinServer.requests();
		return requests.subList(count, requests.size());
	}

	/**
	 * True only when one single request contains every part, e.g. one URL holding
	 * "/buzz?query=pizza" and both coordinates; parts spread over different requests don't match.
	 * With no parts, any non-empty list matches.
	 */
	private static boolean any(List<String> requests, String... parts) {
		for (String r : requests) {
			boolean all = true;
			for (String p : parts)
				all &= r.contains(p);
			if (all)
				return true;
		}
		return false;
	}

	@Test
	public void settingsAndAcknowledgementsOpenFromTheirCallersWithTheirViews() {
		ActivityController<Leap2Activity> main = Host.launch();
		// The preferences are written after launch but before Settings opens, so Settings reads
		// them when it fills its views; commit writes them at once.
		main.get().getSharedPreferences("LeapPrefFile", 0).edit().putString("settingZipCode", "64105")
				.putBoolean("isHelpOn", false).putString("TwitterToken", "t1").commit();
		ActivityController<SettingsActivity> settings = openSettings(main);
		SettingsActivity s = settings.get();

		assertEquals("64105", ((EditText) s.findViewById(R.id.sett_enterzipcode)).getText().toString());
		// Neither toggle's key is written above, so both are expected to default to checked.
		assertTrue(((CheckBox) s.findViewById(R.id.sett_safesearch_toggle)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.sett_analytics_toggle)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.sett_help_toggle)).isChecked());
		// Only TwitterToken is set, and that is enough for the row to offer sign-out.
		assertEquals("Sign out of Twitter", ((Button) s.findViewById(R.id.sett_twitter)).getText().toString());

		click(s, R.id.sett_acknowledgements);
		// The Acknowledgements button uses a plain startActivity, unlike the menu's Settings,
		// which is started for a result.
		Intent ackIntent = shadowOf(s).getNextStartedActivity();
		assertEquals(AckActivity.class.getName(), ackIntent.getComponent().getClassName());
		AckActivity ack = Robolectric.buildActivity(AckActivity.class, ackIntent).setup().get();
		assertEquals("Acknowledgements", ((TextView) ack.findViewById(R.id.ack_header)).getText().toString());
		click(ack, R.id.ack_buttonsave);
		assertTrue(ack.isFinishing());

		((CheckBox) s.findViewById(R.id.sett_safesearch_toggle)).setChecked(false);
		// Cancel after unchecking safe search gives RESULT_CANCELED, and isSafeButtonOn still
		// reads true, so the change was dropped.
		click(s, R.id.sett_buttoncancel);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		assertTrue(s.getSharedPreferences("LeapPrefFile", 0).getBoolean("isSafeButtonOn", true));
	}

	@Test
	public void helpShowsTheTutorialPages() {
		ActivityController<Leap2Activity> main = Host.launch();
		// Position 2 is Help; it is also started for a result, though its request code isn't
		// checked.
		menu(main.get(), 2);
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(TutorialActivity.class.getName(), started.intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started.intent).setup().get();
		ImageView page = (ImageView) tutorial.findViewById(R.id.tutorial_image);
		Button prev = (Button) tutorial.findViewById(R.id.tutorial_prev);
		Button next = (Button) tutorial.findViewById(R.id.tutorial_next);

		// getCreatedFromResId gives the drawable resource the image was set from, so pages are
		// identified without comparing bitmaps.
		assertEquals(R.drawable.tut_1bg, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertFalse(prev.isEnabled());
		next.performClick();
		assertEquals(R.drawable.tut_2bg, shadowOf(page.getDrawable()).getCreatedFromResId());
		// Two pages: Next is disabled on the second, as Prev is on the first.
		assertFalse(next.isEnabled());
		prev.performClick();
		assertEquals(R.drawable.tut_1bg, shadowOf(page.getDrawable()).getCreatedFromResId());
		click(tutorial, R.id.tutorial_exit);
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void changedZipIsLookedUpAndTheSearchRunsThere() {
		ActivityController<Leap2Activity> main = Host.launch();
		search(main.get(), "pizza");
		ActivityController<SettingsActivity> settings = openSettings(main);
		((EditText) settings.get().findViewById(R.id.sett_enterzipcode)).setText("02215");
		// The request count is taken after Save, so the slice holds only what the main screen does
		// with the result.
		click(settings.get(), R.id.sett_buttonsave);
		int count = StandinServer.requests().size();
		back(main, settings);

		List<String> after = since(count);
		assertTrue(after.toString(), any(after, "/locations/02215"));
		// The repeated search runs at latitude 42.3467 and longitude -71.0972, the coordinates
		// looked up for 02215; pizza was searched before Settings opened, so the main screen
		// reruns its last query.
		assertTrue(after.toString(), any(after, "/buzz?query=pizza", "latitude=42.3467", "longitude=-71.0972"));
	}

	@Test
	public void zipRules() {
		ActivityController<Leap2Activity> main = Host.launch();
		// not five digits: refused in Settings, which stays open
		ActivityController<SettingsActivity> settings = openSettings(main);
		((EditText) settings.get().findViewById(R.id.sett_enterzipcode)).setText("641");
		// 641 has three digits, so Save shows the invalidZipcode toast and leaves Settings open;
		// the same Settings is reused for the next save.
		click(settings.get(), R.id.sett_buttonsave);
		assertEquals(settings.get().getString(R.string.invalidZipcode), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.get().isFinishing());
		// unchanged: not looked up
		((EditText) settings.get().findViewById(R.id.sett_enterzipcode)).setText("66101");
		click(settings.get(), R.id.sett_buttonsave);
		int count = StandinServer.requests().size();
		back(main, settings);
		assertFalse(any(since(count), "/locations/"));
		// unknown to the server: the lookup fails with the main screen's network message
		settings = openSettings(main);
		((EditText) settings.get().findViewById(R.id.sett_enterzipcode)).setText("99999");
		click(settings.get(), R.id.sett_buttonsave);
		count = StandinServer.requests().size();
		back(main, settings);
		// 99999 is still requested, and the failure is reported on the main screen through its
		// network-error toast, since Settings has already closed.
		assertTrue(any(since(count), "/locations/99999"));
		assertEquals("Error connecting to the network...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedSafeSearchRegistersTheUserAgainWithTheNewValue() {
		ActivityController<Leap2Activity> main = Host.launch();
		ActivityController<SettingsActivity> settings = openSettings(main);
		((CheckBox) settings.get().findViewById(R.id.sett_safesearch_toggle)).setChecked(false);
		click(settings.get(), R.id.sett_buttonsave);
		// Taken after Save and before back, so any new registration is one the main screen sends
		// when it gets the result.
		int count = StandinServer.registrations().size();
		back(main, settings);
		List<Map<String, String>> registrations = StandinServer.registrations();
		assertEquals(count + 1, registrations.size());
		// The first registration after the snapshot carries the unchecked box as the string
		// "false" under safesearch.
		assertEquals("false", registrations.get(count).get("safesearch"));
		// saved again unchanged: no new registration
		settings = openSettings(main);
		// Saving with no change, now starting from false, must not register again, so the count
		// stays at count + 1.
		click(settings.get(), R.id.sett_buttonsave);
		back(main, settings);
		assertEquals(count + 1, StandinServer.registrations().size());
	}

	@Test
	public void twitterFromASocialResultAfterSigningInThroughTheOffer() {
		ActivityController<Leap2Activity> main = Host.launch();
		search(main.get(), "tonight");
		// the web page's home button brings the social results down
		click(main.get(), R.id.lmwvfooterright);
		Host.settle();
		ListView social = (ListView) main.get().findViewById(R.id.socialresultslistcomponent);
		// The first social result is read from the adapter before any tap; its title, user id,
		// description and item id build the expected Twitter calls.
		SocialItem tweet = (SocialItem) social.getItemAtPosition(0);
		social.performItemClick(social.getChildAt(0), 0, 0);
		Host.settle();

		// not signed in: the code's dialog offers Settings
		social.getChildAt(0).findViewById(R.id.srtweetreply).performClick();
		openSettingsFromTwitterOffer();
		// The offer starts Settings for result 123402, the same request code as the main menu, so
		// back delivers the sign-in like any other Settings result.
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(123402, started.requestCode);
		main.pause().stop();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
		signIn(settings.get(), "socialreader", "pw1");
		click(settings.get(), R.id.sett_buttonsave);
		back(main, settings);

		int count = StandinServer.twitter().size();
		View row = social.getChildAt(0);
		post(row.findViewById(R.id.srtweetreply), "@" + tweet.getTitle() + " Great game");
		post(row.findViewById(R.id.srtweetdm), "See you there");
		assertEquals("Direct Message successfully sent to: " + tweet.getTitle(), ShadowToast.getTextOfLatestToast());
		post(row.findViewById(R.id.srtweetretweet), null);
		post(row.findViewById(R.id.srtweetfav), null);
		post(row.findViewById(R.id.srfollow), null);
		// The log shows how each action maps to a call: reply and retweet post statuses, retweet
		// prefixing RT to the description; DM and follow go to the user id, and favorite to the
		// tweet's item id.
		assertEquals(Arrays.asList("status @" + tweet.getTitle() + " Great game", "message " + tweet.getUserId() + " See you there",
				"status RT " + tweet.getDescription(), "favorite " + tweet.getItemId(), "follow " + tweet.getUserId()),
				twitterSince(count));
		assertEquals("Successfully followed " + tweet.getTitle(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterFromALivingSearchResultCard() {
		ActivityController<Leap2Activity> main = Host.launch();
		ApplicationClass app = (ApplicationClass) main.get().getApplication();
		// The leap for "tonight" with duration 2 is created and settled before
		// conditionallyLoadLeaps(true) loads it back with its results.
		LeapsSavedItem alert = new LeapsSavedItem();
		alert.setQuery("tonight");
		alert.setHashtags("");
		alert.setDuration(2);
		app.createLeap(alert);
		Host.settle();
		app.conditionallyLoadLeaps(true);
		Host.settle();
		// The first result of the first leap; the card below is opened on the same indexes and
		// ids.
		LeapsSavedResult result = app.getLeapsAll().getSavedLeapsResults(0, 0);
		// as the results list opens a card
		Intent intent = new Intent(main.get(), LeapsResultActivity.class).putExtra("number", 0).putExtra("numberResult", 0)
				.putExtra("leapIdNumber", app.getLeapsAll().getSavedLeaps(0).getId()).putExtra("leapIdNumberResult", result.getItemId());
		ActivityController<LeapsResultActivity> card = Robolectric.buildActivity(LeapsResultActivity.class, intent).setup();

		// not signed in: the card's dialog offers Settings
		click(card.get(), R.id.alr_card_tweetfav);
		openSettingsFromTwitterOffer();
		// The card starts Settings without a result, so nothing is delivered back; after Save the
		// card is only restarted and resumed.
		Intent started = shadowOf(card.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		card.pause().stop();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
		signIn(settings.get(), "cardreader", "pw2");
		click(settings.get(), R.id.sett_buttonsave);
		card.restart().resume();

		int count = StandinServer.twitter().size();
		LeapsResultActivity c = card.get();
		post(c.findViewById(R.id.alr_card_tweetreply), "@" + result.getTitle() + " Great game");
		post(c.findViewById(R.id.alr_card_tweetdm), "See you there");
		post(c.findViewById(R.id.alr_card_tweetretweet), null);
		post(c.findViewById(R.id.alr_card_tweetfav), null);
		post(c.findViewById(R.id.alr_card_follow), null);
		assertEquals(Arrays.asList("status @" + result.getTitle() + " Great game", "message " + result.getUserId() + " See you there",
				"status RT " + result.getDescription(), "favorite " + result.getItemId(), "follow " + result.getUserId()),
				twitterSince(count));
	}

	@Test
	public void twitterRowSignsOutAndRefusesAWrongPassword() {
		Host.device();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SharedPreferences prefs = settings.getSharedPreferences("LeapPrefFile", 0);
		Button row = (Button) settings.findViewById(R.id.sett_twitter);
		signIn(settings, "rulesreader", "right");
		assertEquals("Sign out of Twitter", row.getText().toString());
		// A successful sign-in stores a non-empty TwitterTokenSecret; the default "" makes a
		// missing key fail this check.
		assertFalse(prefs.getString("TwitterTokenSecret", "").isEmpty());

		// A tap on the signed-in row signs out with no dialog and sets both keys to "", which the
		// default "x" tells apart from a removed key.
		click(settings, R.id.sett_twitter);
		assertEquals("", prefs.getString("TwitterToken", "x"));
		assertEquals("", prefs.getString("TwitterTokenSecret", "x"));
		assertEquals("Sign in to Twitter", row.getText().toString());

		// The wrong password leaves the token empty and the row on sign-in; only the toast reports
		// the failure.
		signIn(settings, "rulesreader", "wrong");
		assertEquals("Twitter sign-in failed. Please check your user name and password.", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("TwitterToken", ""));
		assertEquals("Sign in to Twitter", row.getText().toString());
	}
}
