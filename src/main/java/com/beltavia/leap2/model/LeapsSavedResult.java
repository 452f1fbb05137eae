/*
 * Turns one JSON object into a saved-result record, or builds an empty one with blank strings and
 * zero ids. The JSON constructor reads each key in its own try block, so a missing or unreadable
 * key leaves just that field at its Java default (null or 0) while the other fields still load.
 * Fields it never reads, such as iconUrl, label and sponsored, stay null or false. The shared
 * Factory, reached through getFactory, is the ModelFactory form of that constructor, and its
 * two-argument create also stamps the request id.
 */
package com.beltavia.leap2.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LeapsSavedResult implements Serializable
{
	private static final long serialVersionUID = -7847150762345708853L;

	/**
	 * One Factory instance is shared by all callers; being static, it is not part of the
	 * serialized state.
	 */
	private static ModelFactory<LeapsSavedResult> factory = new Factory();

	private String title;
	private String url;
	private String description;
	private String iconUrl;
	private String label;
	private String thumbnail;
	private String source;
	private boolean sponsored;
	/**
	 * Not read from JSON; both constructors start it false.
	 */
	private boolean hasBeenRead;
	private String createdDate;
	private long itemId;
	/**
	 * Both constructors set this to 0; no JSON key feeds it.
	 */
	private int type;
	private String userName;
	private long userId;

	/**
	 * Only the two-argument Factory create or a direct setRequestId call sets this; neither
	 * constructor touches it, so it otherwise stays 0.
	 */
	private long requestId;

    public LeapsSavedResult(JSONObject json) throws JSONException {
        // Every field is optional; missing or malformed values are skipped
        try {
            this.setTitle(json.getString("title"));
        } catch (Exception ignored) {}

        try {
            this.setUrl(json.getString("url"));
        } catch (Exception ignored) {}

        try {
            this.setDescription(json.getString("description"));
        } catch (Exception ignored) {}

        try {
            this.setThumbnail(json.getString("thumbnail"));
        } catch (Exception ignored) {}

        try {
            this.setSource(json.getString("source"));
        } catch (Exception ignored) {}

        try {
            this.setHasBeenRead(false);
        } catch (Exception ignored) {}

        try {
            this.setCreatedDate(json.getString("created_at"));
        } catch (Exception ignored) {}
        
        // A failed getLong, for example when "id" is absent, leaves itemId at 0, the same value
        // the empty constructor uses.
        try {
            this.setItemId(json.getLong("id"));
        } catch (Exception ignored) {}
        // Set outside any try block because assigning a constant cannot fail.
        this.setType(0);
        try {
            this.setUserName(json.getString("user_name"));
        } catch (Exception ignored) {}
        try {
            this.setUserId(json.getLong("user_id"));
        } catch (Exception ignored) {}
    }
    
    /**
     * Fills every string field with "" instead of null, so an object built this way has no null
     * strings; requestId is still left at 0.
     */
    public LeapsSavedResult() {
    	this.setTitle("");
        this.setUrl("");
        this.setDescription("");
        this.setIconUrl("");
        this.setLabel("");
        this.setThumbnail("");
        this.setSource("");
        this.setSponsored(false);
        this.setHasBeenRead(false);
        this.setCreatedDate("");
        this.setItemId(0L);
        this.setType(0);
        this.setUserName("");
        this.setUserId(0);
    }
    
    //Getters & setters
    
    public String getTitle() {
            return title;
    }
    public void setTitle(String title) {
            this.title = title;
    }
    public String getUrl() {
            return url;
    }
    public void setUrl(String url) {
            this.url = url;
    }
    public String getDescription() {
            return description;
    }
    public void setDescription(String description) {
            this.description = description;
    }
    public String getIconUrl() {
            return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
    }
    public String getLabel() {
            return label;
    }
    public void setLabel(String label) {
            this.label = label;
    }
    public String getThumbnail() {
            return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
    }
    public String getSource() {
            return source;
    }
    public void setSource(String source) {
            this.source = source;
    }
    public boolean getHasBeenRead() {
            return hasBeenRead;
    }
    public void setHasBeenRead(boolean hasBeenRead) {
            this.hasBeenRead = hasBeenRead;
    }
    public String getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
    public boolean isSponsored() {
            return sponsored;
    }
    public void setSponsored(boolean sponsored) {
            this.sponsored = sponsored;
    }
    /**
     * Takes a boxed Long that is unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
    public long getItemId() {
        return itemId;
    }
    public void setType(int type) {        
        this.type = type;
    }
    public int getType() {
        return type;
    }
	public void setUserName(String userName) {
	    this.userName = userName;
	}
	public String getUserName() {
	    return userName;
	}
    public void setUserId(long userId) {
            this.userId = userId;
    }
    public long getUserId() {
        return userId;
    }
	
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	public long getRequestId(){
	     return requestId;
	}
	
	public static ModelFactory<LeapsSavedResult> getFactory() {
		return factory;
	}

	private static class Factory implements ModelFactory<LeapsSavedResult> {
		
			@Override
			public LeapsSavedResult create(JSONObject jsonObject) throws JSONException {
				   
					return new LeapsSavedResult(jsonObject);
			}
		
			/**
			 * Builds the same object as the one-argument create, then stores the caller's id as
			 * requestId.
			 */
			@Override
			public LeapsSavedResult create(JSONObject jsonObject, long id) throws JSONException {
				   LeapsSavedResult tempItem = new LeapsSavedResult(jsonObject);
				   tempItem.setRequestId(id);
				   return tempItem;
			}
    }
}
