/*
 * Runs the main screen's search flows end to end: first launch and registration, typing with
 * suggestions and hashtags, Go with web, social, related and local results, taps on tiles, menu
 * and history rows, voice input and the key rejected by StandinServer. Activity tests launch
 * Leap2Activity through Host, act on real views and settle before asserting. Two tests swap the
 * AsyncTask executor for a list, so requests wait and answer one at a time in the order the test
 * chooses. The image request classes are also driven directly, with Proxy listeners that record
 * each callback's second argument, to check that answers go to the right request and that a cancel
 * stops only its own request.
 */
package com.beltavia.leap2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.leap2.Host;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.MainMenuItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.model.UserProfile;
import com.beltavia.leap2.server.requests.GrabImageServerRequest;
import com.beltavia.leap2.server.requests.GrabLeapsImageServerRequest;
import com.beltavia.leap2.server.requests.GrabSocialImageServerRequest;
import com.beltavia.leap2.server.requests.GrabTtjImageServerRequest;
import com.beltavia.leap2.server.requests.GrabiconServerRequest;
import com.beltavia.leap2.server.requests.IconServerRequest.IconServerRequestListenerGrabicon;
import com.beltavia.leap2.server.requests.ImageImageServerRequest.ImageImageServerRequestListenerGrabImage;
import com.beltavia.leap2.server.requests.ImageLeapsServerRequest.ImageLeapsServerRequestListenerGrabImage;
import com.beltavia.leap2.server.requests.ImageSocialServerRequest.ImageSocialServerRequestListenerGrabImage;
import com.beltavia.leap2.server.requests.TtjImageServerRequest.TtjImageServerRequestListenerGrabImage;
import com.beltavia.leap2.util.MapItemizedOverlay;
import com.beltavia.leap2.views.LeapMultiLocalView;
import com.beltavia.leap2.views.LeapMultiWebViewG;
import com.google.android.maps.MapView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/**
 * The main screen's search jobs, through Leap2Activity and its real views against the server
 * stand-in: first start, a query and Go, the tabs, taps on tiles and suggestions, and voice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSearchJobsTest {


	@Test
	public void firstStartRegistersAndFillsTheHomeTilesWithImages() {
		// A first launch must have registered: UserProfile holds a key, and a trends request was
		// made under that key.
		Leap2Activity a = Host.launch().get();

		String key = UserProfile.getInstance(a).getKey();
		assertNotNull(key);
		String[] titles = {"Royals", "Storms", "Pizza"};
		int[] tiles = {R.id.ttjview_tile01, R.id.ttjview_tile02, R.id.ttjview_tile03};
		// The first three tiles must show the trend titles in server order, each with a drawable
		// loaded and its image container visible.
		for (int i = 0; i < tiles.length; i++) {
			View tile = a.findViewById(tiles[i]);
			assertEquals(titles[i], ((TextView) tile.findViewById(R.id.tile_text_title)).getText().toString());
			assertNotNull(((ImageView) tile.findViewById(R.id.tile_image)).getDrawable());
			assertEquals(View.VISIBLE, tile.findViewById(R.id.tile_image_container).getVisibility());
		}
		// Only three trends come back, so the fourth tile stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ttjview_tile04).getVisibility());
		assertTrue(requested("/users/" + key + "/trends?"));
	}

	@Test
	public void typingSuggestsAndGoShowsWebSocialNewsAndRelatedResults() {
		Leap2Activity a = Host.launch().get();

		type(a, "red sox");
		// Moving the main looper's clock two seconds runs the work posted with a delay while
		// typing, which the suggestions below depend on.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Host.settle();
		assertEquals("Suggested terms to add...", text(a, R.id.main_bubbleheader));
		assertTrue(items(a, R.id.relatedlistcomponent).contains("red sox tickets"));
		assertTrue(texts(a.findViewById(R.id.mainhashtagsuggest)).contains("#mlb"));

		a.findViewById(R.id.searchbar_go).performClick();
		Host.settle();
		LeapMultiWebViewG web = a.findViewById(R.id.webViewMultiple);
		assertEquals(View.VISIBLE, a.findViewById(R.id.webViewFrame).getVisibility());
		// The web cards hold the result URLs in the order the server returned them.
		assertEquals("http://redsox.example/news", web.getWebViewUrl(0));
		assertEquals("http://tickets.example/redsox", web.getWebViewUrl(1));
		String social = texts(a.findViewById(R.id.socialresultslistcomponent));
		assertTrue(social, social.contains("Red Sox score again in the ninth."));
		assertTrue(social, social.contains("Red Sox trade for a new pitcher"));
		assertTrue(items(a, R.id.rpv_relatedlistcomponent).contains("red sox tickets"));
	}

	@Test
	public void aSocialPostOpenedBeforeTheNewsArriveStaysOpenWhenTheNewsGoesInAboveIt() {
		Leap2Activity a = Host.launch().get();
		// the app's requests wait here and are answered one by one, so the post can be opened
		// between the social and the news answers
		List<Runnable> requests = new ArrayList<Runnable>();
		// Started tasks are collected instead of run, so answer() can run them one by one in start
		// order.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		type(a, "kansas city");
		a.findViewById(R.id.searchbar_go).performClick();
		ListView social = a.findViewById(R.id.socialresultslistcomponent);
		// Answering until the social list has three rows puts "bbqlover" at row 2 before any news
		// result is in.
		while (social.getCount() < 3)
			answer(requests);
		assertEquals("bbqlover", ((SocialItem) social.getItemAtPosition(2)).getTitle());
		// The post is opened now, between the social answer and the news answer.
		social.performItemClick(social.getChildAt(2), 2, 2);

		while (!requests.isEmpty())
			answer(requests);

		// The news row lands at 2 and pushes the post down to 3.
		assertEquals("news.example", ((SocialItem) social.getItemAtPosition(2)).getTitle());
		// Building row 3 afresh with no convertView shows the post still open, with its @ label
		// and reply control.
		View post = social.getAdapter().getView(3, null, social);
		assertEquals("@bbqlover", ((TextView) post.findViewById(R.id.srlabel1a)).getText().toString());
		assertNotNull(post.findViewById(R.id.srtweetreply));
	}

	@Test
	public void imagesTabShowsThumbnails() {
		Leap2Activity a = Host.launch().get();
		search(a, "pizza");

		a.findViewById(R.id.img_button2).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewFrame).getVisibility());
		assertEquals("Pizza slice", text(a, R.id.lmivfootertext));
		ImageView thumbnail = (ImageView) ((ViewGroup) a.findViewById(R.id.lmivgallery)).getChildAt(0);
		// The first thumbnail must no longer be the loading placeholder, so its image arrived.
		assertNotEquals(R.drawable.imageloading, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}

	/** Icons, thumbnails, social icons, tile images and leap images fetched two at a time. */
	@Test
	public void imageRequestsRunningTogetherEachAnswerWithTheirOwnNumberOrUrl() {
		Host.device();
		List<String> icons = new ArrayList<String>(), thumbs = new ArrayList<String>(), social = new ArrayList<String>();
		List<String> tiles = new ArrayList<String>(), leaps = new ArrayList<String>();
		// Each kind is started twice, with numbers 1 and 2 paired with IMG[1] and IMG[2], so every
		// answer can be matched to its request.
		for (int n = 1; n <= 2; n++) {
			new GrabiconServerRequest(app(), IMG[n], n).asyncExecute(NONE, listener(IconServerRequestListenerGrabicon.class, icons, ""));
			new GrabImageServerRequest(app(), IMG[n], n).asyncExecute(NONE, listener(ImageImageServerRequestListenerGrabImage.class, thumbs, ""));
			new GrabSocialImageServerRequest(app(), IMG[n], n).asyncExecute(NONE, listener(ImageSocialServerRequestListenerGrabImage.class, social, ""));
			new GrabTtjImageServerRequest(app(), IMG[n], n).asyncExecute(NONE, listener(TtjImageServerRequestListenerGrabImage.class, tiles, ""));
			new GrabLeapsImageServerRequest(app(), IMG[n]).asyncExecute(NONE, listener(ImageLeapsServerRequestListenerGrabImage.class, leaps, ""));
		}
		// The leap images are started last in each round; the other lists are checked once both
		// leap answers are in.
		Host.waitUntil(() -> leaps.size() == 2);
		for (List<String> got : Arrays.asList(icons, thumbs, social, tiles))
			assertEquals(Arrays.asList("1", "2"), got);
		// Leap image requests take no number, so their answers carry the URL instead.
		assertEquals(Arrays.asList(IMG[1], IMG[2]), leaps);
	}

	/** Cancelling the first of two image requests of a kind stops that one; the second answers. */
	@Test
	public void cancellingAnImageRequestStopsItAndNotTheOneStartedAfterIt() {
		Host.device();
		List<String> icons = new ArrayList<String>(), thumbs = new ArrayList<String>(), social = new ArrayList<String>();
		List<String> tiles = new ArrayList<String>(), leaps = new ArrayList<String>();
		GrabiconServerRequest icon = new GrabiconServerRequest(app(), IMG[1], 1);
		// The first request is cancelled only after the second has started, so the cancel has to
		// pick out its own request.
		icon.asyncExecute(NONE, listener(IconServerRequestListenerGrabicon.class, icons, "first "));
		new GrabiconServerRequest(app(), IMG[2], 2).asyncExecute(NONE, listener(IconServerRequestListenerGrabicon.class, icons, "second "));
		icon.cancelAsyncExecute();
		GrabImageServerRequest thumb = new GrabImageServerRequest(app(), IMG[1], 1);
		thumb.asyncExecute(NONE, listener(ImageImageServerRequestListenerGrabImage.class, thumbs, "first "));
		new GrabImageServerRequest(app(), IMG[2], 2).asyncExecute(NONE, listener(ImageImageServerRequestListenerGrabImage.class, thumbs, "second "));
		thumb.cancelAsyncExecute();
		GrabSocialImageServerRequest post = new GrabSocialImageServerRequest(app(), IMG[1], 1);
		post.asyncExecute(NONE, listener(ImageSocialServerRequestListenerGrabImage.class, social, "first "));
		new GrabSocialImageServerRequest(app(), IMG[2], 2).asyncExecute(NONE, listener(ImageSocialServerRequestListenerGrabImage.class, social, "second "));
		post.cancelAsyncExecute();
		GrabTtjImageServerRequest tile = new GrabTtjImageServerRequest(app(), IMG[1], 1);
		tile.asyncExecute(NONE, listener(TtjImageServerRequestListenerGrabImage.class, tiles, "first "));
		new GrabTtjImageServerRequest(app(), IMG[2], 2).asyncExecute(NONE, listener(TtjImageServerRequestListenerGrabImage.class, tiles, "second "));
		tile.cancelAsyncExecute();
		GrabLeapsImageServerRequest leap = new GrabLeapsImageServerRequest(app(), IMG[1]);
		leap.asyncExecute(NONE, listener(ImageLeapsServerRequestListenerGrabImage.class, leaps, "first "));
		new GrabLeapsImageServerRequest(app(), IMG[2]).asyncExecute(NONE, listener(ImageLeapsServerRequestListenerGrabImage.class, leaps, "second "));
		leap.cancelAsyncExecute();

		// Only one leap answer is expected, since the first was cancelled.
		Host.waitUntil(() -> leaps.size() == 1);
		for (List<String> got : Arrays.asList(icons, thumbs, social, tiles))
			assertEquals(Arrays.asList("second 2"), got);
		assertEquals(Arrays.asList("second " + IMG[2]), leaps);
	}

	@Test
	public void localTabShowsCardsAndPinsAndItsButtonsSendIntents() {
		Leap2Activity a = Host.launch().get();
		search(a, "pizza");

		a.findViewById(R.id.img_button4).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.localViewFrame).getVisibility());
		String card = texts(a.findViewById(R.id.lmlvgallery));
		assertTrue(card, card.contains("1. Joe's Pizza\n1 Main St\nKansas City, MO 64105\n816-555-0100"));
		MapView map = a.findViewById(R.id.lmlv_mapview);
		MapItemizedOverlay pins = (MapItemizedOverlay) map.getOverlays().get(0);
		// The pizza search gives a single place, so the overlay holds one pin at the coordinates
		// StandinServer answered with.
		assertEquals(1, pins.size());
		assertEquals(39102400, pins.getItem(0).getPoint().getLatitudeE6());
		assertEquals(-94598600, pins.getItem(0).getPoint().getLongitudeE6());

		// getNextStartedActivity takes each intent off the queue, so each read gets the one the
		// tap just before it started.
		a.findViewById(R.id.lmlv_callbutton_layout).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:816-555-0100", dial.getDataString());
		a.findViewById(R.id.gil_navigate).performClick();
		Intent navigate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigate.getAction());
		// The navigation query joins the two address lines with a space.
		assertEquals("google.navigation:q=1 Main St Kansas City, MO 64105", navigate.getDataString());
		a.findViewById(R.id.gil_add_addr).performClick();
		Intent contact = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals("Joe's Pizza", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("816-555-0100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// The contact form gets the name, phone and one-line address of the selected place.
		assertEquals("1 Main St Kansas City, MO 64105", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void localResultsReplacedWhileTheirPinsAreLookedUpGetOnlyTheNewPins() {
		Leap2Activity a = Host.launch().get();
		search(a, "pizza");
		a.findViewById(R.id.img_button4).performClick();
		Host.settle();
		LeapMultiLocalView local = a.findViewById(R.id.lmlvcomponent);
		// the pins of both result sets are looked up once both are in
		List<Runnable> lookups = new ArrayList<Runnable>();
		// The pin lookups are held, so two result sets go in before any lookup answers.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		local.updateContent(new LocalItem[] {place("Smoky Barbecue"), place("Corner Coffee")});
		local.updateContent(new LocalItem[] {place("Joe's Pizza")});
		// Running every held lookup lets the replaced set's lookup finish too.
		while (!lookups.isEmpty())
			answer(lookups);

		MapView map = a.findViewById(R.id.lmlv_mapview);
		// Only the newer set's single pin ends up on the map; the older set's two places add none.
		assertEquals(1, ((MapItemizedOverlay) map.getOverlays().get(0)).size());
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void tappingAHomeTileShowsItsResults() {
		Leap2Activity a = Host.launch().get();

		a.findViewById(R.id.ttjview_tile01).performClick();
		// Advancing the clock a second runs the search the tile tap posts with a delay.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.settle();
		// The query shows in the ellipsized label, lower case, as the tile's search term.
		assertEquals("royals", text(a, R.id.searchbar_ellipsetext));
		assertEquals(View.VISIBLE, a.findViewById(R.id.webViewFrame).getVisibility());
		assertEquals("http://royals.example/", ((LeapMultiWebViewG) a.findViewById(R.id.webViewMultiple)).getWebViewUrl(0));
		String social = texts(a.findViewById(R.id.socialresultslistcomponent));
		assertTrue(social, social.contains("What a game tonight, go Royals!"));
		assertTrue(social, social.contains("Royals win in extra innings"));
		assertTrue(items(a, R.id.rpv_relatedlistcomponent).contains("royals baseball"));
	}

	@Test
	public void tappingARelatedTermOrAnAutocompleteItemPutsItInTheQueryWithItsSuggestions() {
		Leap2Activity a = Host.launch().get();
		search(a, "red sox");

		((ListView) a.findViewById(R.id.rpv_relatedlistcomponent)).performItemClick(null, 0, 0);
		// Tapping a related term puts it in the query, brings back Go, and asks for its
		// autocomplete with spaces encoded as %20.
		Host.settle();
		assertEquals("red sox baseball", text(a, R.id.searchbar_textentry));
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchbar_go).getVisibility());
		assertTrue(requested("/autocomplete/?query=red%20sox%20baseball&"));
		assertTrue(items(a, R.id.relatedlistcomponent).contains("red sox baseball mlb"));

		ListView suggestions = a.findViewById(R.id.relatedlistcomponent);
		String tapped = suggestions.getItemAtPosition(0).toString();
		// A suggestion tap replaces the query with that row, and the new suggestions all extend it
		// by a space and more words.
		suggestions.performItemClick(null, 0, 0);
		assertEquals(tapped, text(a, R.id.searchbar_textentry));
		List<String> rows = items(a, R.id.relatedlistcomponent);
		assertFalse(rows.isEmpty());
		for (String row : rows)
			assertTrue(row, row.startsWith(tapped + " "));
	}

	@Test
	public void tappingAHashtagAddsItToTheQueryAndTappingAgainTakesItOut() {
		Leap2Activity a = Host.launch().get();
		type(a, "red sox");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Host.settle();

		TextView first = a.findViewById(R.id.htsbtn1);
		TextView mlb = a.findViewById(R.id.htsbtn3);
		assertEquals("#mlb", texts(mlb));
		// Hashtags are appended in the order tapped, each after a space.
		first.performClick();
		mlb.performClick();
		assertEquals("red sox " + texts(first) + " #mlb", text(a, R.id.searchbar_textentry));

		// Tapping a hashtag again takes out only that one and keeps the others in order; with none
		// left, the original query remains.
		first.performClick();
		assertEquals("red sox #mlb", text(a, R.id.searchbar_textentry));
		mlb.performClick();
		assertEquals("red sox", text(a, R.id.searchbar_textentry));
	}

	@Test
	public void swipingToAWebCardWithNoResultLoadsNothing() {
		Leap2Activity a = Host.launch().get();
		search(a, "android");
		LeapMultiWebViewG web = a.findViewById(R.id.webViewMultiple);
		assertEquals("http://tech.example/android", web.getWebViewUrl(0));
		// The third card's URL is read now, so it can be checked unchanged after the swipe.
		String third = web.getWebViewUrl(2);

		((Gallery) a.findViewById(R.id.lmwvgallery)).setSelection(1);
		Host.settle();

		assertEquals(1, web.getSelectedPosition());
		// Selecting the empty second card loads nothing and leaves the other cards as they were.
		assertEquals(third, web.getWebViewUrl(2));

		// On the empty card: Share has nothing to share, the footer button toggles, Back returns
		int seen = StandinServer.requests().size();
		a.findViewById(R.id.img_button5).performClick();
		Host.settle();
		assertEquals("Nothing to share...", ShadowToast.getTextOfLatestToast());
		List<String> sent = StandinServer.requests().subList(seen, StandinServer.requests().size());
		// Any requests sent while the toast shows must include no bit.ly call.
		assertFalse(sent.toString(), sent.stream().anyMatch(r -> r.contains("bit.ly")));
		// The footer's right button toggles the top: the first tap hides it and the second shows
		// it again.
		a.findViewById(R.id.lmwvfooterright).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.linearLayoutTopView).getVisibility());
		a.findViewById(R.id.lmwvfooterright).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutTopView).getVisibility());
		ListView social = a.findViewById(R.id.socialresultslistcomponent);
		// A social row opens the single web view over the cards; Back then brings back the card
		// frame.
		social.performItemClick(social.getChildAt(1), 1, 1);
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.webViewFrameSingle).getVisibility());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.webViewFrame).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.webViewFrameSingle).getVisibility());
	}

	@Test
	public void eachCardViewsSettingsButtonOpensSettings() {
		Leap2Activity a = Host.launch().get();
		search(a, "pizza");
		// Each pair is a tab button and that tab's own settings button.
		int[][] tabsAndButtons = {{R.id.img_button3, R.id.lmwvfooterconfig}, {R.id.img_button2, R.id.lmivfooterleft},
				{R.id.img_button4, R.id.lmlvfooterconfig}};
		for (int[] tabAndButton : tabsAndButtons) {
			a.findViewById(tabAndButton[0]).performClick();
			Host.settle();
			a.findViewById(tabAndButton[1]).performClick();
			// Each settings button starts SettingsActivity for a result with request code 123402.
			ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
			assertEquals(123402, settings.requestCode);
		}
	}

	@Test
	public void aFlingOnTheTabBarPushesTheTopUpAndPullsItDown() {
		Leap2Activity a = Host.launch().get();
		search(a, "royals");
		View top = a.findViewById(R.id.linearLayoutTopView);
		assertEquals(View.VISIBLE, top.getVisibility());

		// Direction -1 swipes up, which hides the top; 1 swipes down and shows it again.
		fling(a.findViewById(R.id.horizbarview), -1);
		assertEquals(View.GONE, top.getVisibility());
		fling(a.findViewById(R.id.horizbarview), 1);
		assertEquals(View.VISIBLE, top.getVisibility());

		// a tap still reaches the tab button under it
		View bar = a.findViewById(R.id.horizbarview), images = a.findViewById(R.id.img_button2);
		int[] barAt = new int[2], imagesAt = new int[2];
		bar.getLocationInWindow(barAt);
		images.getLocationInWindow(imagesAt);
		// The centre of the images button is converted to the bar's own coordinates, since the
		// touch is sent to the bar.
		float x = imagesAt[0] - barAt[0] + images.getWidth() / 2f, y = imagesAt[1] - barAt[1] + images.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart are a tap, not a fling, so the bar has to let
		// it through to the button beneath.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewFrame).getVisibility());
	}

	@Test
	public void tappingAMenuHistoryItemSearchesIt() {
		Leap2Activity a = Host.launch().get();
		search(a, "red sox");
		search(a, "pizza");

		a.findViewById(R.id.searchbar_settings).performClick();
		ListView menu = a.findViewById(R.id.mmenulistview);
		int row = 0;
		// The row is found by its text rather than a fixed position, since the menu also holds
		// rows that are not history.
		while (!"red sox".equals(((MainMenuItem) menu.getItemAtPosition(row)).getText()))
			row++;
		menu.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.settle();
		assertEquals("red sox", text(a, R.id.searchbar_ellipsetext));
		assertEquals("http://redsox.example/news", ((LeapMultiWebViewG) a.findViewById(R.id.webViewMultiple)).getWebViewUrl(0));
	}

	@Test
	public void tappingASearchBarHistoryItemBeforeAnyAutocompleteReplyShowsItsSuggestions() {
		Leap2Activity a = Host.launch().get();
		a.findViewById(R.id.ttjview_tile01).performClick();
		// The tile search is the only search made, so history holds just "royals" and no
		// autocomplete reply has come in yet.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.settle();

		a.findViewById(R.id.searchbar_search_back_icon).performClick();
		assertEquals("Search History", text(a, R.id.main_bubbleheader));
		assertEquals("[royals]", items(a, R.id.relatedlistcomponent).toString());
		((ListView) a.findViewById(R.id.relatedlistcomponent)).performItemClick(null, 0, 0);
		// Tapping the history row switches the bubble from history to suggestions for that term,
		// with both related terms and hashtags.
		Host.settle();
		assertEquals("Suggested terms to add...", text(a, R.id.main_bubbleheader));
		assertTrue(items(a, R.id.relatedlistcomponent).contains("royals baseball"));
		assertTrue(texts(a.findViewById(R.id.mainhashtagsuggest)).contains("#baseball"));
	}

	@Test
	public void aVoiceResultSearchesOnTheTabItNames() {
		// Must come before the launch, so that the voice button finds a recognizer.
		installVoiceRecognizer();
		Leap2Activity a = Host.launch().get();

		a.findViewById(R.id.searchbar_voice_clear).performClick();
		ShadowActivity.IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		assertEquals(123401, voice.requestCode);
		// The first result's leading word names the tab and the rest is the query: "images red
		// barn" searches images for "red barn".
		shadowOf(a).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("images red barn", "image red bar"))));
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewFrame).getVisibility());
		assertEquals("Red barn", text(a, R.id.lmivfootertext));
		assertTrue(requested("/images?query=red%20barn&"));
	}

	@Test
	public void whileTypingTheButtonClearsTheTextThenStartsVoiceOnTheEmptyField() {
		installVoiceRecognizer();
		Leap2Activity a = Host.launch().get();
		type(a, "royals");

		// With text in the field the button only clears it and starts no activity; pressed again
		// on the empty field, it starts the recognizer.
		a.findViewById(R.id.searchbar_voice_clear).performClick();
		assertEquals("", text(a, R.id.searchbar_textentry));
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());

		a.findViewById(R.id.searchbar_voice_clear).performClick();
		ShadowActivity.IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(voice);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
	}

	@Test
	public void aLaunchWithVoiceResultsSearchesOnTheTabItNames() {
		// registered by an earlier start
		Host.launch();
		// Voice results arriving with the launch intent are used the same way: "local pizza"
		// searches the local tab for "pizza".
		Intent voice = new Intent(Intent.ACTION_MAIN).putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("local pizza")));
		// setup runs the activity through create, start and resume.
		Leap2Activity a = Robolectric.buildActivity(Leap2Activity.class, voice).setup().get();
		Host.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.localViewFrame).getVisibility());
		assertTrue(texts(a.findViewById(R.id.lmlvgallery)).contains("1. Joe's Pizza"));
	}

	@Test
	public void aSearchWithNoResultsSaysSo() {
		Leap2Activity a = Host.launch().get();
		search(a, "zzzz");

		// With no results, both loading areas say so and the lower loading frame stays shown.
		assertEquals("Sorry. No Results.", text(a, R.id.upperLoadingMessage));
		assertEquals("Sorry. No Results.", text(a, R.id.lowerLoadingMessage));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lowerLoadingFrame).getVisibility());
	}

	@Test
	public void aRejectedKeyIsReplacedAndTheSearchRunsAgain() {
		Leap2Activity a = Host.launch().get();
		// StandinServer rejects the key "k0"; the app must get a new key, tell the user, and run
		// the search again with the new key.
		UserProfile.getInstance(a).setKey("k0");
		search(a, "red sox");

		String key = UserProfile.getInstance(a).getKey();
		assertNotEquals("k0", key);
		assertEquals("http://redsox.example/news", ((LeapMultiWebViewG) a.findViewById(R.id.webViewMultiple)).getWebViewUrl(0));
		assertTrue(ShadowToast.showedToast("Error configuring communications with the server.  Let me try "
				+ "and clear this up...  Please try again in a moment."));
	}

	// ---------------------------------------------------------------- helpers

	/** A speech recognizer on the device, as the voice button looks for one. */
	private static void installVoiceRecognizer() {
		// Registering this ResolveInfo for the speech intent makes PackageManager queries for that
		// intent find one activity.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	/** Taps the search bar and types the text, as the user does. */
	private static void type(Leap2Activity a, String text) {
		// ACTION_DOWN at 0,0 on the label is the tap that switches the bar to its text field.
		a.findViewById(R.id.searchbar_ellipsetext).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((EditText) a.findViewById(R.id.searchbar_textentry)).setText(text);
	}

	/** Runs the first task that waits and lets the app take its result. */
	private static void answer(List<Runnable> waiting) {
		// remove(0) takes tasks in start order; idling the main looper then runs what the task
		// posted back to the main thread, such as its result.
		waiting.remove(0).run();
		ShadowLooper.idleMainLooper();
	}

	private static LocalItem place(String title) {
		// Only the title is set; every other field keeps its default.
		LocalItem place = new LocalItem();
		place.setTitle(title);
		return place;
	}

	/** Types the text, taps Go and lets the replies arrive. */
	private static void search(Leap2Activity a, String text) {
		type(a, text);
		a.findViewById(R.id.searchbar_go).performClick();
		Host.settle();
	}

	/** A quick vertical swipe over the view, down (1) or up (-1). */
	private static void fling(View view, int direction) {
		// Starts 200 px down the view's centre line and moves 60 then 120 px within 40 ms; -1
		// makes the moves negative, which is upwards.
		float x = view.getWidth() / 2f, y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + direction * 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y + direction * 120, 0));
		Host.settle();
	}

	/** Two images the server stand-in draws, at 1 and 2. */
	private static final String[] IMG = {null, "http://api.example/img/royals.png", "http://api.example/img/pizza.png"};
	/**
	 * Empty parameters for the image requests' asyncExecute.
	 */
	private static final Map<String, String> NONE = new HashMap<String, String>();

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A listener of an image request kind: notes the tag and the number or URL of each answer ("error" before a failed one's). */
	@SuppressWarnings("unchecked")
	private static <L> L listener(Class<L> kind, List<String> got, String tag) {
		// Any method called on the proxy adds one entry: tag, then "error " if it was
		// onServerRequestError, then args[1]; a "second " listener answering number 2 adds "second
		// 2".
		return (L) Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind}, (proxy, method, args) -> {
			got.add(tag + (method.getName().equals("onServerRequestError") ? "error " : "") + args[1]);
			return null;
		});
	}

	/** Whether a request since the server started contains the text. */
	private static boolean requested(String part) {
		// There is no starting mark, unlike the count-based checks, so any request the server has
		// recorded so far counts.
		for (String request : StandinServer.requests())
			if (request.contains(part))
				return true;
		return false;
	}

	private static String text(Leap2Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of a list view's adapter. */
	private static List<String> items(Leap2Activity a, int id) {
		ListView list = a.findViewById(id);
		List<String> out = new ArrayList<String>();
		// Goes through the list view's own count and positions, so each row is the item's
		// toString.
		for (int i = 0; i < list.getCount(); i++)
			out.add(list.getItemAtPosition(i).toString());
		return out;
	}

	/** The texts of the visible text views under the view, one a line. */
	private static String texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		// Joining with newlines lets tests match multi-line card text, such as a place's name,
		// address and phone.
		return String.join("\n", out);
	}

	private static void collect(View view, List<String> out) {
		// A view that isn't VISIBLE is skipped with its whole subtree, so hidden tiles and rows
		// add no text.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
