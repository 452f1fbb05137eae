package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * Settings, Help and the acknowledgements, opened as the main screen opens them: the main menu's
 * Settings (for result 123402) and Help. The main screen gets the settings back as Android 10+
 * delivers them: restarted and started first, then onActivityResult, then resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** Taps a row of the sliding main menu (1 Settings, 2 Help). */
	static void menu(Leap2Activity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.mmenulistview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Settings from the main menu, with the main screen stopped behind it. */
	static ActivityController<SettingsActivity> openSettings(ActivityController<Leap2Activity> main) {
		menu(main.get(), 1);
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(123402, started.requestCode);
		main.pause().stop();
		return Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
	}

	/** Settings closes; the main screen comes back and gets its result. */
	static void back(ActivityController<Leap2Activity> main, ActivityController<SettingsActivity> settings) {
		assertTrue(settings.get().isFinishing());
		main.restart();
		shadowOf(main.get()).receiveResult(settings.getIntent(), shadowOf(settings.get()).getResultCode(),
				shadowOf(settings.get()).getResultIntent());
		main.resume();
		Host.settle();
	}

	static void search(Leap2Activity main, String text) {
		((EditText) main.findViewById(R.id.searchbar_textentry)).setText(text);
		main.findViewById(R.id.searchbar_go).performClick();
		Host.settle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Signs in on the Twitter row of Settings through its name and password dialog. */
	static void signIn(SettingsActivity settings, String name, String password) {
		click(settings, R.id.sett_twitter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup entries = (ViewGroup) shadowOf(dialog).getView();
		((EditText) entries.getChildAt(0)).setText(name);
		((EditText) entries.getChildAt(1)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	private static List<String> since(int count) {
		List<String> requests = StandinServer.requests();
		return requests.subList(count, requests.size());
	}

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
		main.get().getSharedPreferences("LeapPrefFile", 0).edit().putString("settingZipCode", "64105")
				.putBoolean("isHelpOn", false).putString("TwitterToken", "t1").commit();
		ActivityController<SettingsActivity> settings = openSettings(main);
		SettingsActivity s = settings.get();

		assertEquals("64105", ((EditText) s.findViewById(R.id.sett_enterzipcode)).getText().toString());
		assertTrue(((CheckBox) s.findViewById(R.id.sett_safesearch_toggle)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.sett_analytics_toggle)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.sett_help_toggle)).isChecked());
		assertEquals("Sign out of Twitter", ((Button) s.findViewById(R.id.sett_twitter)).getText().toString());

		click(s, R.id.sett_acknowledgements);
		Intent ackIntent = shadowOf(s).getNextStartedActivity();
		assertEquals(AckActivity.class.getName(), ackIntent.getComponent().getClassName());
		AckActivity ack = Robolectric.buildActivity(AckActivity.class, ackIntent).setup().get();
		assertEquals("Acknowledgements", ((TextView) ack.findViewById(R.id.ack_header)).getText().toString());
		click(ack, R.id.ack_buttonsave);
		assertTrue(ack.isFinishing());

		click(s, R.id.sett_buttoncancel);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}

	@Test
	public void helpShowsTheTutorialPages() {
		ActivityController<Leap2Activity> main = Host.launch();
		menu(main.get(), 2);
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(TutorialActivity.class.getName(), started.intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started.intent).setup().get();
		ImageView page = (ImageView) tutorial.findViewById(R.id.tutorial_image);
		Button prev = (Button) tutorial.findViewById(R.id.tutorial_prev);
		Button next = (Button) tutorial.findViewById(R.id.tutorial_next);

		assertEquals(R.drawable.tut_1bg, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertFalse(prev.isEnabled());
		next.performClick();
		assertEquals(R.drawable.tut_2bg, shadowOf(page.getDrawable()).getCreatedFromResId());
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
		click(settings.get(), R.id.sett_buttonsave);
		int count = StandinServer.requests().size();
		back(main, settings);

		List<String> after = since(count);
		assertTrue(after.toString(), any(after, "/locations/02215"));
		assertTrue(after.toString(), any(after, "/buzz?query=pizza", "latitude=42.3467", "longitude=-71.0972"));
	}

	@Test
	public void zipRules() {
		ActivityController<Leap2Activity> main = Host.launch();
		// not five digits: refused in Settings, which stays open
		ActivityController<SettingsActivity> settings = openSettings(main);
		((EditText) settings.get().findViewById(R.id.sett_enterzipcode)).setText("641");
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
		assertTrue(any(since(count), "/locations/99999"));
		assertEquals("Error connecting to the network...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedSafeSearchRegistersTheUserAgainWithTheNewValue() {
		ActivityController<Leap2Activity> main = Host.launch();
		ActivityController<SettingsActivity> settings = openSettings(main);
		((CheckBox) settings.get().findViewById(R.id.sett_safesearch_toggle)).setChecked(false);
		click(settings.get(), R.id.sett_buttonsave);
		int count = StandinServer.registrations().size();
		back(main, settings);
		List<Map<String, String>> registrations = StandinServer.registrations();
		assertEquals(count + 1, registrations.size());
		assertEquals("false", registrations.get(count).get("safesearch"));
		// saved again unchanged: no new registration
		settings = openSettings(main);
		click(settings.get(), R.id.sett_buttonsave);
		back(main, settings);
		assertEquals(count + 1, StandinServer.registrations().size());
	}
}
