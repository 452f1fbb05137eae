/*
 * One Robolectric test that parses a two-trend reply with TtjServerRequest.parseOutput. The trend
 * without a type comes back with an empty type, its web results and null image results; the trend
 * typed images keeps its one image result.
 */
package com.beltavia.leap2.server.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.beltavia.leap2.model.TtjItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trends reply (the home tiles) as TtjServerRequest reads it. */
@RunWith(RobolectricTestRunner.class)
public class TtjServerRequestTest {

	@Test
	public void aTrendWithoutATypeIsReadAsWebResultsAndTheOthersAreKept() throws Exception {
		TtjServerRequest request = new TtjServerRequest(RuntimeEnvironment.getApplication());
		List<TtjItem> items = request.parseOutput(LocalServerRequestTest.body("{\"status\":\"success\",\"request_id\":106,\"action\":\"Trends\","
				+ "\"response\":{\"trends\":[{\"title\":\"T1\",\"query\":\"q1\",\"results\":[{\"title\":\"A\",\"url\":\"http://a.example\"}]},"
				+ "{\"title\":\"T2\",\"type\":\"images\",\"query\":\"q2\",\"results\":[{\"title\":\"p\",\"thumbnail\":\"http://api.example/img/p1.png\"}]}]}}"),
				null);

		assertEquals(2, items.size());
		assertEquals("T1", items.get(0).getTitle());
		assertEquals("", items.get(0).getType());
		assertEquals("http://a.example", items.get(0).getSearchResults().get(0).getUrl());
		// Null rather than an empty list for a trend read as web results.
		assertNull(items.get(0).getImageResults());
		assertEquals(1, items.get(1).getImageResults().size());
	}
}
