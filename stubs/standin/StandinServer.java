// Stand-in for the app's servers, for tests on a plain JVM: the app's API (api.example), the bit.ly
// shorten call bitlyj 2.0.0 makes (api.bit.ly) and the Twitter calls made through twitter4j 3.0.6
// (api.twitter.com). One local HTTP server reached through the JVM's http.proxyHost/http.proxyPort.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is computed from the request and from the items of stubs/standin/data.json, which
 * carry "words" (plus the words of their title and description) and are returned when they share
 * words with the query. State (user keys, living searches, tokens) lives in memory for the JVM.
 * "Now" is taken from new Date() rather than System.currentTimeMillis(), which a test sandbox may
 * replace with a fake clock.
 */
public class StandinServer {

	private static final String DATA_FILE = "stubs/standin/data.json";
	private static final String IMG = "http://api.example/img/";
	private static final String KEY_ERROR = "User Key is not valid";

	private static HttpServer server;
	private static JSONObject data;
	/** Items per kind (web, news, buzz, images, local), each with its words. */
	private static Map<String, List<Item>> items = new HashMap<String, List<Item>>();
	private static Set<String> userKeys = new LinkedHashSet<String>();
	private static Map<String, Map<Integer, Living>> living = new HashMap<String, Map<Integer, Living>>();
	/** Twitter: screen name -> {token, secret, user id, password}, and token -> screen name. */
	private static Map<String, String[]> twitterUsers = new HashMap<String, String[]>();
	private static Map<String, String> twitterTokens = new HashMap<String, String>();
	private static Map<String, String> shortUrls = new HashMap<String, String>();
	private static List<String> requests = new ArrayList<String>();
	private static List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();
	private static List<String> twitter = new ArrayList<String>();
	private static long counter = 100;

	private static class Item {
		JSONObject json;
		/** Words it is found by (title, description and "words"); tags: its "words", else all. */
		Set<String> words;
		Set<String> tags;
	}

	private static class Living {
		int id;
		String query;
		int duration;
		Date expires;
		String headline = "";
		List<JSONObject> pending = new ArrayList<JSONObject>();
	}

	/**
	 * Starts the server once per JVM (later calls only return the port) and points plain-http
	 * traffic and twitter4j at it. Must run before twitter4j builds its configuration.
	 *
	 * @return the port the server listens on (127.0.0.1)
	 */
	public static synchronized int start() throws IOException, JSONException {
		if (server == null) {
			byte[] bytes;
			if (Files.exists(Paths.get(DATA_FILE))) {
				bytes = Files.readAllBytes(Paths.get(DATA_FILE));
			} else {
				bytes = readAll(StandinServer.class.getResourceAsStream("data.json"));
			}
			data = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
			for (String kind : Arrays.asList("web", "news", "buzz", "images", "local")) {
				List<Item> list = new ArrayList<Item>();
				JSONArray array = data.getJSONArray(kind);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					list.add(item(kind, o.getString("title"), o.getString("description"), o));
				}
				items.put(kind, list);
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandinServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String port = String.valueOf(server.getAddress().getPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("http.nonProxyHosts", "");
			// twitter4j reads these itself; it also falls back to http.proxyHost/http.proxyPort.
			// xAuth forces "https://" on an access token URL that starts with "http://", so that
			// one is written with an upper-case scheme, which java.net.URL accepts as http.
			System.setProperty("twitter4j.http.useSSL", "false");
			// Twitter serves API 1.1 only over HTTPS; here every call goes as plain HTTP through
			// the local proxy.
			System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", "http://api.twitter.com/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", "http://api.twitter.com/oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", "http://api.twitter.com/oauth/authenticate");
			System.setProperty("twitter4j.oauth.accessTokenURL", "HTTP://api.twitter.com/oauth/access_token");
		}
		return server.getAddress().getPort();
	}

	/** Every request received, as "METHOD http://host/path?query". */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The parameters of every feedback call (request_id, position, interaction). */
	public static synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** The parameters of every register call (safesearch, device, code, ...). */
	public static synchronized List<Map<String, String>> registrations() {
		return new ArrayList<Map<String, String>>(registrations);
	}

	/** Twitter calls that succeeded: "status TEXT", "favorite ID", "message USERID TEXT", "follow USERID". */
	public static synchronized List<String> twitter() {
		return new ArrayList<String>(twitter);
	}

	/**
	 * Adds a buzz item; it is found by later buzz searches and becomes a new result of every living
	 * search whose query shares a word with it.
	 *
	 * @return the id of the new item
	 */
	public static synchronized long addBuzz(String title, String description) throws JSONException {
		JSONObject o = new JSONObject();
		long id = ++counter;
		o.put("url", "http://buzz.example/" + title + "/" + id);
		o.put("user_name", title);
		o.put("user_id", Math.abs((long) title.hashCode()));
		Item item = item("buzz", title, description, o);
		item.json.put("id", id);
		items.get("buzz").add(item);
		for (Map<Integer, Living> searches : living.values()) {
			for (Living l : searches.values()) {
				if (score(item.words, words(l.query)) > 0) {
					addResult(l, item);
				}
			}
		}
		return id;
	}

	// ------------------------------------------------------------------ transport

	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
		Map<String, String> params = new HashMap<String, String>();
		parseForm(uri.getRawQuery(), params);
		parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		List<String> path = new ArrayList<String>();
		for (String s : uri.getPath().split("/")) {
			if (s.length() > 0) {
				path.add(s);
			}
		}
		Object[] reply;
		try {
			synchronized (StandinServer.class) {
				requests.add(ex.getRequestMethod() + " http://" + host + uri.getRawPath()
						+ (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
				if (host.equals("api.example")) {
					reply = api(ex.getRequestMethod(), path, params);
				} else if (host.equals("api.bit.ly")) {
					reply = bitly(path, params);
				} else if (host.equals("api.twitter.com")) {
					reply = twitter(path, params, ex.getRequestHeaders().getFirst("Authorization"));
				} else {
					reply = new Object[] {404, "text/plain", "unknown host " + host};
				}
			}
		} catch (Exception e) {
			reply = new Object[] {500, "text/plain", e.toString()};
		}
		byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
		ex.sendResponseHeaders((Integer) reply[0], body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Object[] json(Object o) {
		return new Object[] {200, "application/json", o};
	}

	// ------------------------------------------------------------------ the app's API

	private static Object[] api(String method, List<String> path, Map<String, String> p) throws Exception {
		if (path.size() == 3 && path.get(0).equals("api") && path.get(2).equals("users")) {
			String key = "k" + (++counter);
			userKeys.add(key);
			registrations.add(p);
			return json(new JSONObject().put("status", "success")
					.put("response", new JSONObject().put("user", new JSONObject().put("key", key))));
		}
		if (path.size() == 2 && path.get(0).equals("img") && path.get(1).endsWith(".png")) {
			return new Object[] {200, "image/png", png(path.get(1))};
		}
		if (path.size() < 3 || !path.get(0).equals("users")) {
			return new Object[] {404, "text/plain", "not found"};
		}
		if (!userKeys.contains(path.get(1))) {
			return json(error(KEY_ERROR));
		}
		String op = path.get(2);
		String query = p.containsKey("query") ? p.get("query") : "";
		int results = p.containsKey("results") ? Integer.parseInt(p.get("results")) : 10;
		if (items.containsKey(op)) {
			String action = op.equals("images") ? "Search Images" : "Search " + Character.toUpperCase(op.charAt(0)) + op.substring(1);
			return json(success(action).put("response", new JSONObject().put(op, search(op, query, results))));
		} else if (op.equals("autocomplete")) {
			return json(success("Autocomplete").put("response", new JSONObject().put("autocomplete", autocomplete(query, results))));
		} else if (op.equals("related") || op.equals("hashtags")) {
			JSONArray array = new JSONArray();
			for (String w : relatedWords(query)) {
				if (array.length() < results) {
					array.put(op.equals("related") ? query.trim() + " " + w : w);
				}
			}
			return json(new JSONObject().put("status", "success").put("response", new JSONObject().put(op, array)));
		} else if (op.equals("trends")) {
			JSONArray array = new JSONArray();
			JSONArray trends = data.getJSONArray("trends");
			for (int i = 0; i < trends.length(); i++) {
				JSONObject t = trends.getJSONObject(i);
				array.put(new JSONObject().put("title", t.getString("title")).put("description", t.getString("description"))
						.put("image_url", img(t.getString("title"))).put("type", t.getString("type")).put("query", t.getString("query"))
						.put("results", search(t.getString("type"), t.getString("query"), 8)));
			}
			return json(success("Trends").put("response", new JSONObject().put("trends", array)));
		} else if (op.equals("locations") && path.size() == 4) {
			JSONObject zip = data.getJSONObject("zips").optJSONObject(path.get(3));
			if (zip == null) {
				return json(error("Location not found"));
			}
			return json(new JSONObject().put("status", "success").put("response", zip));
		} else if (op.equals("feedback")) {
			feedback.add(p);
			return json(new JSONObject().put("status", "success"));
		} else if (op.equals("living")) {
			return json(living(method, path, p));
		}
		return new Object[] {404, "text/plain", "not found"};
	}

	/**
	 * Routed by path, whatever the method: .../living (list, or create when the body has a query),
	 * .../living/ID (results since the last reset), .../living/ID/update|delete|reset/.
	 */
	private static JSONObject living(String method, List<String> path, Map<String, String> p) throws Exception {
		Map<Integer, Living> mine = living.get(path.get(1));
		if (mine == null) {
			mine = new LinkedHashMap<Integer, Living>();
			living.put(path.get(1), mine);
		}
		if (path.size() == 3 && method.equals("POST") && p.containsKey("query")) {
			Living l = new Living();
			l.id = (int) ++counter;
			l.query = p.get("query");
			setDuration(l, p.get("duration"));
			for (Item item : items.get("buzz")) {
				if (score(item.words, words(l.query)) > 0) {
					addResult(l, item);
				}
			}
			mine.put(l.id, l);
			return success("Living Search Create").put("response", new JSONObject().put("living_search", livingJson(l)));
		} else if (path.size() == 3) {
			JSONArray array = new JSONArray();
			for (Living l : mine.values()) {
				array.put(livingJson(l));
			}
			return success("Living Search List").put("response", new JSONObject().put("living_searches", array));
		}
		Living l = mine.get(Integer.valueOf(path.get(3)));
		if (l == null) {
			return error("Living Search not found");
		}
		if (path.size() == 4) {
			return success("Living Search Results").put("response", new JSONObject().put("buzz", new JSONArray(l.pending)));
		}
		String command = path.get(4);
		if (command.equals("update")) {
			if (p.containsKey("query")) {
				l.query = p.get("query");
			}
			if (p.containsKey("duration")) {
				setDuration(l, p.get("duration"));
			}
		} else if (command.equals("delete")) {
			mine.remove(l.id);
		} else if (command.equals("reset")) {
			l.pending.clear();
		} else {
			return error("Unknown command " + command);
		}
		String action = "Living Search " + Character.toUpperCase(command.charAt(0)) + command.substring(1);
		return success(action).put("response", new JSONObject().put("living_search", livingJson(l)));
	}

	private static void setDuration(Living l, String hours) {
		l.duration = hours != null ? Integer.parseInt(hours) : 24;
		l.expires = new Date(new Date().getTime() + l.duration * 3600000L);
	}

	private static void addResult(Living l, Item item) throws JSONException {
		JSONObject result = new JSONObject(item.json.toString());
		result.put("source", "buzz");
		l.pending.add(result);
		l.headline = item.json.getString("description");
	}

	private static JSONObject livingJson(Living l) throws JSONException {
		return new JSONObject().put("id", l.id).put("query", l.query).put("expiration", date(l.expires))
				.put("status", l.expires.after(new Date()) ? "active" : "expired").put("duration", l.duration)
				.put("headline", l.headline).put("counts", new JSONObject().put("total", l.pending.size()));
	}

	/** Items of one kind sharing words with the query, most shared words first; all for an empty query. */
	private static JSONArray search(String kind, String query, int max) {
		Set<String> q = words(query);
		List<Item> found = new ArrayList<Item>();
		for (int best = q.size(); best >= (q.isEmpty() ? 0 : 1); best--) {
			for (Item item : items.get(kind)) {
				if (score(item.words, q) == best) {
					found.add(item);
				}
			}
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < found.size() && i < max; i++) {
			array.put(found.get(i).json);
		}
		return array;
	}

	/**
	 * Words seen with the whole query (the app shows each after the query), each with up to 3
	 * words seen with the query and that word as next.
	 */
	private static JSONArray autocomplete(String query, int max) throws JSONException {
		JSONArray array = new JSONArray();
		for (String w : relatedWords(query)) {
			if (array.length() < max) {
				JSONArray next = new JSONArray();
				for (String n : relatedWords(query + " " + w)) {
					if (next.length() < 3) {
						next.put(n);
					}
				}
				array.put(new JSONObject().put("word", w).put("next", next));
			}
		}
		return array;
	}

	/** Tags of the items that match the query, not in the query, most frequent first. */
	private static List<String> relatedWords(String query) {
		Set<String> q = words(query);
		final Map<String, Integer> count = new HashMap<String, Integer>();
		for (List<Item> list : items.values()) {
			for (Item item : list) {
				if (score(item.words, q) > 0) {
					for (String w : item.tags) {
						if (!q.contains(w)) {
							count.put(w, count.containsKey(w) ? count.get(w) + 1 : 1);
						}
					}
				}
			}
		}
		List<String> result = new ArrayList<String>(new TreeSet<String>(count.keySet()));
		result.sort((a, b) -> count.get(b) - count.get(a));
		return result;
	}


	/** Completes a data item with the keys the app reads, computed from its title, url and kind. */
	private static Item item(String kind, String title, String description, JSONObject o) throws JSONException {
		Item item = new Item();
		item.words = words(title + " " + description + " " + o.optString("words"));
		item.tags = o.has("words") ? words(o.getString("words")) : item.words;
		item.json = new JSONObject(o.toString());
		item.json.remove("words");
		item.json.put("title", title).put("description", description);
		item.json.put("label", URI.create(o.getString("url")).getHost());
		item.json.put(kind.equals("images") || kind.equals("buzz") ? "thumbnail" : "icon", img(title));
		item.json.put("sponsored?", false);
		if (kind.equals("buzz") || kind.equals("news")) {
			item.json.put("id", ++counter);
			item.json.put("created_at", date(new Date()));
		}
		return item;
	}

	private static JSONObject success(String action) throws JSONException {
		return new JSONObject().put("status", "success").put("request_id", ++counter).put("action", action);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("response", new JSONObject().put("errors", message));
	}

	// ------------------------------------------------------------------ bit.ly

	/** /v3/shorten?login=..&apiKey=..&format=xml&longUrl=..: the same long URL always gets the same code. */
	private static Object[] bitly(List<String> path, Map<String, String> p) {
		String xml;
		// login and apiKey are never checked and format is ignored, so the reply is always XML;
		// bit.ly rejects bad credentials and answers JSON unless format asks otherwise.
		String longUrl = p.get("longUrl");
		if (!path.equals(Arrays.asList("v3", "shorten")) || longUrl == null) {
			xml = "<response><status_code>500</status_code><status_txt>MISSING_ARG_URI</status_txt><data/></response>";
		} else {
			boolean isNew = !shortUrls.containsKey(longUrl);
			if (isNew) {
				shortUrls.put(longUrl, Long.toString(++counter, 36));
			}
			String hash = shortUrls.get(longUrl);
			xml = "<response><status_code>200</status_code><status_txt>OK</status_txt><data>"
					+ "<url>http://bit.ly/" + hash + "</url><hash>" + hash + "</hash><global_hash>" + hash + "</global_hash>"
					+ "<long_url>" + longUrl.replace("&", "&amp;").replace("<", "&lt;") + "</long_url>"
					+ "<new_hash>" + (isNew ? 1 : 0) + "</new_hash></data></response>";
		}
		return new Object[] {200, "text/xml", xml};
	}

	// ------------------------------------------------------------------ Twitter

	private static Object[] twitter(List<String> path, Map<String, String> p, String authorization) throws JSONException {
		if (path.equals(Arrays.asList("oauth", "access_token"))) {
			// The OAuth signature, nonce and timestamp are never checked, here or for later calls;
			// Twitter refuses a request whose signature does not verify.
			String name = p.get("x_auth_username");
			String password = p.get("x_auth_password");
			String[] user = name != null ? twitterUsers.get(name) : null;
			if (name == null || name.length() == 0 || password == null || password.length() == 0
					|| (user != null && !user[3].equals(password))) {
				return new Object[] {401, "text/plain", "Invalid user name or password"};
			}
			// An unknown name with any non-empty password becomes a new account here, with made-up
			// token and secret; Twitter refuses credentials of users that do not exist.
			if (user == null) {
				long id = ++counter;
				user = new String[] {id + "-t" + Long.toString(counter * 7919, 36), "s" + Long.toString(counter * 104729, 36), String.valueOf(id), password};
				twitterUsers.put(name, user);
				twitterTokens.put(user[0], name);
			}
			return new Object[] {200, "text/plain", "oauth_token=" + user[0] + "&oauth_token_secret=" + user[1]
					+ "&user_id=" + user[2] + "&screen_name=" + name};
		}
		String me = null;
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization != null ? authorization : "");
		if (m.find()) {
			me = twitterTokens.get(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
		}
		if (me == null) {
			return new Object[] {401, "application/json", "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}"};
		}
		JSONObject meJson = user(Long.parseLong(twitterUsers.get(me)[2]), me);
		String call = String.join("/", path);
		if (call.equals("1.1/statuses/update.json")) {
			// Any text is accepted, even a repeat or a missing status; Twitter refuses a duplicate
			// status and one without text.
			twitter.add("status " + p.get("status"));
			return json(status(++counter, p.get("status"), meJson));
		} else if (call.equals("1.1/favorites/create.json")) {
			long id = Long.parseLong(p.get("id"));
			// An unknown id still succeeds with empty text, and favoriting twice is accepted;
			// Twitter answers an error for a status it does not have or one already favorited.
			JSONObject status = status(id, "", meJson);
			for (Item item : items.get("buzz")) {
				if (item.json.getLong("id") == id) {
					status = status(id, item.json.getString("description"), buzzUser(item.json.getLong("user_id")));
				}
			}
			twitter.add("favorite " + id);
			return json(status.put("favorited", true));
		} else if (call.equals("1.1/direct_messages/new.json")) {
			// Any user_id gets a recipient, named user plus the id when no buzz item carries it;
			// Twitter refuses a message to a user that does not exist.
			JSONObject to = buzzUser(Long.parseLong(p.get("user_id")));
			twitter.add("message " + p.get("user_id") + " " + p.get("text"));
			return json(new JSONObject().put("id", ++counter).put("text", p.get("text")).put("created_at", twitterDate())
					.put("sender_id", meJson.getLong("id")).put("recipient_id", to.getLong("id"))
					.put("sender_screen_name", me).put("recipient_screen_name", to.getString("screen_name"))
					.put("sender", meJson).put("recipient", to));
		} else if (call.equals("1.1/friendships/create.json")) {
			// Any numeric user_id is followed successfully, even one no buzz item has; Twitter
			// answers not found for a user that does not exist.
			twitter.add("follow " + p.get("user_id"));
			return json(buzzUser(Long.parseLong(p.get("user_id"))).put("following", true));
		}
		return new Object[] {404, "application/json", "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}"};
	}

	private static JSONObject status(long id, String text, JSONObject user) throws JSONException {
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
				.put("created_at", twitterDate()).put("source", "web").put("user", user);
	}

	/** The user of the buzz items with this id, or a generic name. */
	private static JSONObject buzzUser(long id) throws JSONException {
		String name = "user" + id;
		for (Item item : items.get("buzz")) {
			if (item.json.getLong("user_id") == id) {
				name = item.json.getString("user_name");
			}
		}
		return user(id, name);
	}

	private static JSONObject user(long id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", name)
				.put("screen_name", name).put("created_at", twitterDate())
				.put("profile_image_url", img(name));
	}

	private static String twitterDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	// ------------------------------------------------------------------ helpers

	private static Set<String> words(String text) {
		Set<String> words = new LinkedHashSet<String>();
		for (String w : text.toLowerCase(Locale.US).split("[^a-z0-9]+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		return words;
	}

	private static int score(Set<String> itemWords, Set<String> query) {
		int n = 0;
		for (String w : query) {
			if (itemWords.contains(w)) {
				n++;
			}
		}
		return n;
	}

	private static String img(String name) {
		return IMG + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + ".png";
	}

	private static String date(Date d) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(d);
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** A 32x32 PNG of one colour derived from the name. */
	private static byte[] png(String name) throws IOException {
		int size = 32;
		int rgb = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		d.writeInt(body.length);
		d.writeBytes(type);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}
}
