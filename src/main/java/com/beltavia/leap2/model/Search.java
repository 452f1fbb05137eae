/*
 * Parses a search response object that must carry an "action" string and a "response" object. For
 * the "Search Web" action it keeps up to the first three result URLs in webUrl and raises the
 * static webMethodCall flag. For any other action webUrl stays null. The shared Factory wraps the
 * constructor, and its two-argument create also stores the request id.
 */
package com.beltavia.leap2.model;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search implements Serializable
{
	private static final String WEB="web";
	private static final String MAPS="maps";
	private static final String VIDEO="video";
	private static final String IMAGES="images";
	private static final String NEWS="news";
	private static final String LOCAL="local";
	private static final String SHOPPING="shopping";
	private static final String ANSWERS="answers";
	private static final String BUZZ="buzz";
	
	private static final String ACTION="action";
	private static final String SEARCH_WEB="Search Web";
	private static final String SEARCH_MAPS="Search Maps";
	private static final String SEARCH_VIDEO="Search Video";
	private static final String SEARCH_IMAGES="Search Images";
	private static final String SEARCH_NEWS="Search News";
	private static final String SEARCH_LOCAL="Search Local";
	private static final String SEARCH_SHOPPING="Search Shopping";
	private static final String SEARCH_ANSWERS="Search Answers";
	private static final String SEARCH_BUZZ="Search Buzz";
	
	//Static vars to track what webmethod was called
	private static boolean webMethodCall = false;
	private static final long serialVersionUID = 5021645375083834504L;
	private static ModelFactory<Search> factory = new Factory();

	
	/**
	 * An instance field set by its initializer before the constructor body runs, so the response
	 * lookup uses "response".
	 */
	private String RESPONSE="response";
	/**
	 * Stays null unless the action was "Search Web".
	 */
	private LinkedList<String> webUrl;
	private String maps;
	private String images;
	private String video;
	private String answers;
	private String news;
	private String buzz;
	private String shopping;
	private long requestId;
    
    public Search(JSONObject json) throws JSONException {
    	//TODO: need to differentiate the webmethodcalled;
        String action = json.getString(ACTION);
        // getString and getJSONObject throw JSONException when their key is absent, so both keys
        // are required for every action. The action is matched by exact, case-sensitive equality,
        // so "search web" matches no branch.
        JSONObject jsonRespons = json.getJSONObject(RESPONSE);
        
        //check against the webmethodcall and fwd to the appropriate parsemethod;
    	if (action.equals(SEARCH_WEB)) {
    		JSONArray webUrl = jsonRespons.getJSONArray(WEB);
             setWebUrl(webUrl);
             	// Set only after setWebUrl succeeds; if an entry lacks a url, the exception leaves
             	// the flag unchanged.
             	setWebMethodcall(true);
    	}
    	// To Do : Set up the other view manager then to call the appropriate function to set it up 
    	else if(action.equals(SEARCH_MAPS))
    	{
    		JSONArray maps = jsonRespons.getJSONArray(MAPS);
    	}
    	else if(action.equals(SEARCH_IMAGES))
    	{
    		JSONArray images = jsonRespons.getJSONArray(IMAGES);
    	}
    	else if(action.equals(SEARCH_VIDEO))
    	{
    		JSONArray video = jsonRespons.getJSONArray(VIDEO);
    	}
    	else if(action.equals(SEARCH_SHOPPING))
    	{
    		JSONArray shopping = jsonRespons.getJSONArray(SHOPPING);
    	}
    	else if(action.equals(SEARCH_ANSWERS))
    	{
    		JSONArray answers = jsonRespons.getJSONArray(ANSWERS);
    	}
    	else if(action.equals(SEARCH_NEWS))
    	{
    		JSONArray news = jsonRespons.getJSONArray(NEWS);
    	}
    	else if(action.equals(SEARCH_BUZZ))
    	{
    		JSONArray buzz = jsonRespons.getJSONArray(BUZZ);
    	}
    	else if(action.equals(SEARCH_LOCAL))
    	{
    		JSONArray local = jsonRespons.getJSONArray(LOCAL);
    	}
    }
    
    public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	
	public long getRequestId(){
	     return requestId;
	}
	/**
	 * The flag is static, so one value is shared by every Search object and is not written when an
	 * instance is serialized; in this class only a "Search Web" parse sets it true.
	 */
	public static boolean getWebmethodcall(){
		return webMethodCall;
	}
    
	public static void setWebMethodcall(boolean webMethodCall){
		Search.webMethodCall =webMethodCall;
	}
    
	// Keeps the urls of the first three web results
	private void setWebUrl(JSONArray jsonArray) throws JSONException {
		// Each entry read needs a "url" key, or it throws JSONException. With five entries, only
		// indices 0 to 2 are kept; with two, both are.
		LinkedList<String> webUrl = new LinkedList<String>();
		for(int i = 0;i<3 && i<jsonArray.length();i++){
			webUrl.add(jsonArray.getJSONObject(i).getString("url"));
		}
		// Assigned only after every entry is read, so a failure partway through the loop leaves
		// the field null.
		this.webUrl = webUrl;
	}
	

	public String getMaps() {
		return maps;
	}

	public void setMaps(String maps) {
		this.maps = maps;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getLocal() {
		return buzz;
	}

	public void setLocal(String local) {
		this.buzz = local;
	}

    /**
     * Returns the stored list itself, which holds at most three entries.
     */
    public LinkedList<String> getWebUrl(){
		return webUrl;
	}
    
    public String getShoppingUrl(){
		return shopping;
	}
    
    public void setShoppingUrl(String shoppingUrl) {
		this.shopping = shoppingUrl;
	}
    public static ModelFactory<Search> getFactory() {
		return factory;
	}
    /**
     * The two-argument create parses first, then stores the caller's id as requestId; any
     * JSONException from parsing passes through to the caller.
     */
    private static class Factory implements ModelFactory<Search> {
		
		@Override
		public Search create(JSONObject jsonObject) throws JSONException {
				return new Search(jsonObject);
		}
		
		@Override
		public Search create(JSONObject jsonObject, long id) throws JSONException {
			   Search tempItem = new Search(jsonObject);
			   tempItem.setRequestId(id);
			   return tempItem;
		}
	}
}
