/*
 * Holds one search result parsed from a JSON object: title, url, description, icon url, label,
 * sponsored flag and creation date, plus a request id that is set from outside. Callers reach
 * parsing through the shared factory from getFactory; both of its create methods run the JSON
 * constructor, and the second also stamps the request id. Each key is read on its own, so a
 * missing or badly typed value costs only that field, not the whole item.
 */
package com.beltavia.leap2.model;

import org.json.JSONException;
import org.json.JSONObject;

//====================================================================================================//
public class SearchItem
{
//--------------------------------------------------------------------------------------------------// 
    private long requestId;
    private String title;
    private String url;
    private String description;
    private String iconUrl;
    private String label;
    private boolean sponsored;
    private String createdDate;

    /**
     * One stateless factory instance is shared by every caller of getFactory, so it carries no
     * per-request data.
     */
    private static ModelFactory<SearchItem> factory = new Factory();

//==================================================================================================// 
    private static class Factory implements ModelFactory<SearchItem> 
    {
        /**
         * The item comes back with requestId at 0, the default for a long field, because the JSON
         * holds no request id.
         */
        public SearchItem create(JSONObject jsonObject) throws JSONException 
        {
            return new SearchItem(jsonObject);
        }
        
        /**
         * The item is fully parsed before the id is set, so the id replaces the 0 the constructor
         * leaves; this is the factory's only path that sets it.
         */
        public SearchItem create(JSONObject jsonObject, long requestId) throws JSONException 
        {
            SearchItem tempItem = new SearchItem(jsonObject);
            tempItem.setRequestId(requestId);
            
            return tempItem;
        }
    }
    
//==================================================================================================// 
    public SearchItem( JSONObject jsonObject ) throws JSONException
    {
        // Each key has its own try block, so a missing key or a value of the wrong type skips only
        // that setter and the field keeps its Java default, null for strings. Every read is
        // caught, so no JSONException actually leaves this constructor despite the throws clause.
        try {this.setTitle( jsonObject.getString("title") );}
        catch( Exception e ) {};

        try {this.setUrl( jsonObject.getString("url") );}
        catch( Exception e ) {};
        
        try {this.setDescription( jsonObject.getString("description") );}
        catch( Exception e ) {};
    
        try {this.setIconUrl( jsonObject.getString("icon") );}
        catch( Exception e ) {};
        
        try {this.setLabel( jsonObject.getString("label") );}
        catch( Exception e ) {};
        
        // The key is "sponsored?" with the question mark. getBoolean accepts a boolean or the
        // strings "true" and "false" in any case; anything else, or no key, leaves sponsored
        // false.
        try {this.setSponsored( jsonObject.getBoolean("sponsored?") );}
        catch( Exception e ) {};
        
        // The date is kept as the raw string from created_at, with no parsing, so its format is
        // whatever the JSON carries.
        try {this.setCreatedDate( jsonObject.getString("created_at") );}
        catch( Exception e ) {};
    }
    
//--------------------------------------------------------------------------------------------------// 
    public SearchItem() {
        
        // Unlike the JSON constructor, this gives the text fields empty strings rather than null,
        // so they can be used without null checks; createdDate is not set here and stays null.
        this.setTitle("");
        this.setUrl("");
        this.setDescription("");
        this.setIconUrl("");
        this.setLabel("");
        this.setSponsored( false );
    }

//--------------------------------------------------------------------------------------------------// 
    public void setRequestId( long requestId ) {
        // Neither constructor sets requestId, so it stays 0 until this or the factory's second
        // create is called.
        this.requestId = requestId;
    }

//--------------------------------------------------------------------------------------------------// 
    public long getRequestId() {
        return requestId;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getTitle()
    {
        return this.title;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setTitle( String title ) {
        this.title = title;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getUrl() {
        return this.url;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setUrl( String url ) {
        this.url = url;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getDescription() {
        return this.description;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setDescription( String description ) {
        this.description = description;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getIconUrl() {
        return this.iconUrl;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setIconUrl( String iconUrl ) {
        this.iconUrl = iconUrl;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getLabel() {
        return this.label;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setLabel( String label ) {
        this.label = label;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public boolean isSponsored() { 
        return sponsored; 
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setSponsored(boolean sponsored) { 
        this.sponsored = sponsored; 
    }
      
//--------------------------------------------------------------------------------------------------// 
    public static ModelFactory<SearchItem> getFactory()
    {
        // Returns the same static instance on every call.
        return factory;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getCreatedDate() {
        return this.createdDate;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setCreatedDate( String createdDate ) {
        this.createdDate = createdDate;
    }
}
