package com.beltavia.leap2.util;

import com.beltavia.leap2.model.ModelFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for JSON. has helper methods for global use in the app.
 * 
 */
public class JsonUtil {

	/** Response Actions. */
	private static final String ACTION = "action";
	/**
	 * These values are compared with the "action" field of a response in getJsonObjects.
	 */
	private static final String ACTION_AUTOCOMPLETEARRAY = "Autocomplete";
	private static final String ACTION_TTJ_TRENDS = "Trends";
	private static final String WEB = "web";
	private static final String ANSWERS = "answers";
	private static final String MAPS = "maps";
	private static final String IMAGES = "images";
	private static final String VIDEO = "video";
	private static final String NEWS = "news";
	private static final String BUZZ = "buzz";
	private static final String LOCAL = "local";
	private static final String SHOPPING ="shopping";
	private static final String TRENDS = "trends";
	private static final String AUTOCOMPLETEARRAY_DATA = "autocomplete";

	/** Living Search APIS. */
	private static final String LIVING_RESULTS = "Living Search Results";
	private static final String LIVING_DELETE = "Living Search Delete";
	private static final String LIVING_UPDATE = "Living Search Update";
	private static final String LIVING_CREATE = "Living Search Create";
	private static final String LIVING_LIST = "Living Search List";
	private static final String LIVING_RESET = "Living Search Reset";

	/** Data coming back from Search API call. */
	private static final String SEARCH_WEB ="Search Web";
	private static final String SEARCH_ANSWERS = "Search Answers";
	private static final String SEARCH_MAPS = "Search Maps";
	private static final String SEARCH_IMAGES= "Search Images";
	private static final String SEARCH_VIDEO = "Search Video";
	private static final String SEARCH_NEWS = "Search News";
	private static final String SEARCH_BUZZ = "Search Buzz";
	private static final String SEARCH_LOCAL = "Search Local";
	private static final String SEARCH_SHOPPING = "Search Shopping";
	
	/** Data coming back from Living Search actions. */
	private static final String LIVING_RESULTS_DATA = "buzz";
	private static final String LIVING_LIST_DATA = "living_searches";
	private static final String LIVING_CREATE_DATA = "living_search";
	private static final String LIVING_DELETE_DATA = "living_search";
	private static final String LIVING_RESET_DATA = "living_search";
	private static final String LIVING_UPDATE_DATA = "living_search";


	/** Tag for logging. */
	private static final String TAG = JsonUtil.class.getSimpleName();

	/** Key of the response object. */
	private static String RESPONSE = "response";
	
	/**
	 * Returns null for a null array, unlike optStringList. The result has the same length as the
	 * array, with each element converted by optString.
	 */
	public static String[] optStringArray(JSONArray jsonArray){
		String[] strings = null;
		if(jsonArray != null){
			int jsonArraySize = jsonArray.length();
			strings = new String[jsonArraySize];
			for(int i=0;i<jsonArraySize;i++){
				strings[i] = jsonArray.optString(i);
			}
		}
		
		return strings;
	}

	/**
	 * Never returns null; a null array gives an empty list.
	 */
	public static List<String> optStringList(JSONArray jsonArray){
		List<String> strings = new ArrayList<String>();
		if (jsonArray != null) {
			int jsonArraySize = jsonArray.length();

			for(int i=0;i<jsonArraySize;i++){
				strings.add(jsonArray.optString(i));
			}
		}
		
		return strings;
	}
	
	/**
	 * @param jsonArray
	 *            to iterate on
	 * @param factory
	 *            use to create each model instance
	 * @return a list of model objects
	 */
	public static <T> List<T> optModelObjectList(JSONArray jsonArray,
			ModelFactory<T> factory) {
		// Elements that are not objects are skipped, and a factory JSONException is printed and
		// skipped. The list can therefore be shorter than the array.
		List<T> modelObjects = new ArrayList<T>();

		if (jsonArray != null) {
			int jsonArraySize = jsonArray.length();
			for (int i = 0; i < jsonArraySize; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					try {
						modelObjects.add(factory.create(jsonObject));
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			}
		}
		return modelObjects;
	}

	/**
	 * @param jsonArray
	 *            to iterate on
	 * @param factory
	 *            use to create each model instance
	 * @return a list of model objects
	 */
	public static <T> List<T> optModelObjectList(JSONArray jsonArray,
			ModelFactory<T> factory, long requestToken) {
		// Same skipping rules as the two-argument version. The same requestToken is passed to
		// every create call.
		List<T> modelObjects = new ArrayList<T>();

		if (jsonArray != null) {
			int jsonArraySize = jsonArray.length();
			for (int i = 0; i < jsonArraySize; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					try {
						modelObjects.add(factory.create(jsonObject, requestToken ));
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			}
		}
		return modelObjects;
	}

	/**
	 * @param jsonObject
	 *            the source json data
	 * @param factory
	 *            use to create the model instance
	 * @return a list holding the single model object, empty if the json object is null
	 */
	public static <T> List<T> optModelObjectSearch(JSONObject jsonObject,
			ModelFactory<T> factory) throws JSONException {
		// Unlike the list versions, a factory JSONException is thrown to the caller rather than
		// swallowed.
		List<T> modelObjects = new ArrayList<T>();

		if (jsonObject != null) {
			modelObjects.add(factory.create(jsonObject));
		}
		return modelObjects;
	}
	
	/**
	 * Creates a model object from a {@link JSONObject} using the specified
	 * {@link ModelFactory}.
	 * 
	 * @param jsonObject
	 *            the source json data
	 * @param factory
	 *            the factory used to parse the json data
	 * @return the model object resulting from the json object
	 */
	public static <T> T optModelObject(JSONObject jsonObject,
			ModelFactory<T> factory) {

		// Null is returned both for a null input and for a failed parse; callers cannot tell the
		// two apart.
		T modelObject = null;

		if (jsonObject != null) {
			try {
				modelObject = factory.create(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return modelObject;
	}

	/**
	 * @return null if the specified key does not exist otherwise the value for
	 *         the specified key will be parsed as a string.
	 */
	public static String optStringOrNull(JSONObject jsonObject, String key) {
		// jsonObject must not be null. isNull is true both for a missing key and for a JSON null
		// value.
		String result = null;
		// Check if the key exists and is not null since the optString call
		// convert nulls to an empty string

		if (!jsonObject.isNull(key)) {
			result = jsonObject.optString(key);
		}
		return result;
	}

	/**
	 * Parse the response from search api calls. Obtain the array of objects returned.
	 * 
	 * @param jsonObject
	 * @return JsonArray
	 * @throws JSONException
	 */
	public static JSONArray getJsonObjects(JSONObject jsonObject) throws JSONException {
		// Throws JSONException if "action" or "response" is missing. An action that matches no
		// branch returns null.
		JSONArray jsonObjectResponse = null;
		String action = jsonObject.getString(ACTION);
		JSONObject jsonResponse = jsonObject.getJSONObject(RESPONSE);
	
		/* Obtain the search result from each search API action */

		if (action.equals(SEARCH_WEB)) {
			jsonObjectResponse = jsonResponse.getJSONArray(WEB);
		} else if (action.equals(SEARCH_MAPS)) {
			jsonObjectResponse = jsonResponse.getJSONArray(MAPS);
		} else if (action.equals(SEARCH_IMAGES)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(IMAGES);
		} else if (action.equals(SEARCH_VIDEO)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(VIDEO);
		} else if (action.equals(SEARCH_SHOPPING)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(SHOPPING);
		} else if (action.equals(SEARCH_ANSWERS)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(ANSWERS);
		} else if (action.equals(SEARCH_NEWS)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(NEWS);
		} else if (action.equals(SEARCH_BUZZ)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(BUZZ);
		} else if (action.equals(SEARCH_LOCAL)) {
			jsonObjectResponse =  jsonResponse.getJSONArray(LOCAL);
		} else if (action.equals(LIVING_LIST)){	
			// Each living search is flattened into one object holding its own fields plus
			// counts.total, tagged with command "list". get is strict, so any missing field throws
			// for the whole response.
			JSONArray livingSearches = jsonResponse.getJSONArray(LIVING_LIST_DATA);
			jsonObjectResponse = new JSONArray();
			
			for (int i = 0; i < livingSearches.length(); i++) {
				JSONObject livingSearch = livingSearches.getJSONObject(i);
				JSONObject counts = livingSearch.getJSONObject("counts");
				JSONObject entry = new JSONObject();
				entry.put("id", livingSearch.get("id"));
				entry.put("query", livingSearch.get("query"));
				entry.put("expiration", livingSearch.get("expiration"));
				entry.put("status", livingSearch.get("status"));
				entry.put("duration", livingSearch.get("duration"));				
				entry.put("headline", livingSearch.get("headline"));
				entry.put("total", counts.get("total"));
				entry.put("command", "list");
				jsonObjectResponse.put(entry);
			}
		}
		else if (action.equals(LIVING_CREATE)) {
			// The single object is wrapped in a one-element array so callers handle every action
			// as a list. Unlike "list", duration and headline are not copied. command records
			// which action produced the entry.
			JSONObject livingSearch = jsonResponse.getJSONObject(LIVING_CREATE_DATA);
			JSONObject counts = livingSearch.getJSONObject("counts");
			
			jsonObjectResponse = new JSONArray();	
			JSONObject entry = new JSONObject();
			entry.put("id", livingSearch.get("id"));
			entry.put("query", livingSearch.get("query"));
			entry.put("expiration", livingSearch.get("expiration"));
			entry.put("status", livingSearch.get("status"));
			entry.put("total", counts.get("total"));
			entry.put("command", "create");
			jsonObjectResponse.put(entry);
		}
		else if (action.equals(LIVING_DELETE)) {
			JSONObject livingSearch = jsonResponse.getJSONObject(LIVING_DELETE_DATA);
			JSONObject counts = livingSearch.getJSONObject("counts");
			
			jsonObjectResponse = new JSONArray();	
			JSONObject entry = new JSONObject();
			entry.put("id", livingSearch.get("id"));
			entry.put("query", livingSearch.get("query"));
			entry.put("expiration", livingSearch.get("expiration"));
			entry.put("status", livingSearch.get("status"));
			entry.put("total", counts.get("total"));
			entry.put("command", "delete");
			jsonObjectResponse.put(entry);
		}
		else if (action.equals(LIVING_RESET)) {
			JSONObject livingSearch = jsonResponse.getJSONObject(LIVING_RESET_DATA);
			JSONObject counts = livingSearch.getJSONObject("counts");
			
			jsonObjectResponse = new JSONArray();	
			JSONObject entry = new JSONObject();
			entry.put("id", livingSearch.get("id"));
			entry.put("query", livingSearch.get("query"));
			entry.put("expiration", livingSearch.get("expiration"));
			entry.put("status", livingSearch.get("status"));
			entry.put("total", counts.get("total"));
			entry.put("command", "reset");
			jsonObjectResponse.put(entry);
		}
		else if (action.equals(LIVING_UPDATE)) {
			JSONObject livingSearch = jsonResponse.getJSONObject(LIVING_UPDATE_DATA);
			JSONObject counts = livingSearch.getJSONObject("counts");
			
			jsonObjectResponse = new JSONArray();	
			JSONObject entry = new JSONObject();
			entry.put("id", livingSearch.get("id"));
			entry.put("query", livingSearch.get("query"));
			entry.put("expiration", livingSearch.get("expiration"));
			entry.put("status", livingSearch.get("status"));
			entry.put("total", counts.get("total"));
			entry.put("command", "update");
			jsonObjectResponse.put(entry);
		}
		else if (action.equals(LIVING_RESULTS)){			
			// Returned as-is, without the flattening used by the other living-search actions.
			jsonObjectResponse = jsonResponse.getJSONArray(LIVING_RESULTS_DATA);
		}
		else if (action.equals(ACTION_TTJ_TRENDS)){
			jsonObjectResponse =  jsonResponse.getJSONArray(TRENDS);
		}		
		else if (action.equals(ACTION_AUTOCOMPLETEARRAY)){
			jsonObjectResponse = jsonResponse.getJSONArray(AUTOCOMPLETEARRAY_DATA);
		}		
		return jsonObjectResponse;		
	}

}
