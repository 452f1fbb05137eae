/*
 * Robolectric tests that feed LocalServerRequest.parseOutput a fixed JSON reply and check the
 * LocalItems it builds, that an error reply flags the UserProfile and gives null, and that
 * UriManager fills the local search template into a full URL. body turns the JSON into the UTF-8
 * bytes parseOutput reads, and each parse passes null as its second argument.
 */
package com.beltavia.leap2.server.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.UserProfile;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local results reply as LocalServerRequest reads it, and the URL it is asked with. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerRequestTest {

	/** A reply body as the request reads it off the connection (the trends test uses it too). */
	static ByteArrayOutputStream body(String json) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(json.getBytes("UTF-8"));
		return out;
	}

	@Test
	public void successGivesLocalItemsWithTheRequestIdAndEmptyMissingKeys() throws Exception {
		LocalServerRequest request = new LocalServerRequest(RuntimeEnvironment.getApplication());
		// The second item has only a title, so it shows that missing keys read as empty strings,
		// not null.
		List<LocalItem> items = request.parseOutput(body("{\"status\":\"success\",\"request_id\":104,\"action\":\"Search Local\","
				+ "\"response\":{\"local\":[{\"title\":\"Cafe\",\"address\":\"1 Main St\",\"city\":\"Kansas City\",\"state\":\"MO\","
				+ "\"zip\":\"64105\",\"phone\":\"816-555-0100\",\"url\":\"http://c.example\"},{\"title\":\"Bar\"}]}}"), null);

		assertEquals(2, items.size());
		LocalItem cafe = items.get(0);
		assertEquals("Cafe", cafe.getTitle());
		assertEquals("1 Main St", cafe.getAddress());
		assertEquals("Kansas City", cafe.getCity());
		assertEquals("MO", cafe.getState());
		assertEquals("64105", cafe.getZip());
		assertEquals("816-555-0100", cafe.getPhone());
		assertEquals("http://c.example", cafe.getUrl());
		// The envelope's request_id 104 is copied onto the item as a long.
		assertEquals(104L, cafe.getRequestId());
		assertEquals("", items.get(1).getPhone());
		assertEquals("", items.get(1).getDescription());
	}

	@Test
	public void invalidKeyErrorFlagsTheProfileAndGivesNull() throws Exception {
		LocalServerRequest request = new LocalServerRequest(RuntimeEnvironment.getApplication());
		assertNull(request.parseOutput(body("{\"status\":\"error\",\"response\":{\"errors\":\"User Key is not valid\"}}"), null));
		// The error shows only as null from parseOutput and as the flag on the profile from
		// UserProfile.getInstance.
		assertTrue(UserProfile.getInstance(RuntimeEnvironment.getApplication()).getErrors());
	}

	@Test
	public void placeholdersAreFilledWithEncodedValues() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// USER is filled with USERS_PATH, which yields the users segment of the path.
		params.put(UriManager.USER, UriManager.USERS_PATH);
		params.put(UriManager.USER_KEY, "k1");
		params.put(UriManager.SEARCH_ICON, "local");
		// The expected query shows the encoding: space becomes %20, + becomes %2B and # becomes
		// %23, so a literal + can't be read as a space.
		params.put(UriManager.QUERY, "red sox+#mlb");
		params.put(UriManager.QUANTITY, "8");
		params.put(UriManager.LATITUDE, "39.1");
		params.put(UriManager.LONGITUDE, "-94.6");
		// direct=true comes from the template, since no parameter supplies it.
		assertEquals("http://api.example/users/k1/local?query=red%20sox%2B%23mlb&direct=true&results=8&latitude=39.1&longitude=-94.6",
				UriManager.getFullUrl(UriManager.buildCanonicalizedUri(UriManager.getSocialLocalImageUriTemplate(), params), false, false));
	}
}
