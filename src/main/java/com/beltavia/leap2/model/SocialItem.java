/*
 * Holds one social feed item parsed from JSON: the same display fields as a search result plus a
 * thumbnail, an item id, a type, a user name and a user id. Parsing goes key by key, and every
 * failed read writes an explicit fallback, so each string field ends up with either the read value
 * or an empty string. The request id and request position never come from the JSON; the shared
 * factory's second create sets the id, and only setRequestPosition changes the position.
 */
package com.beltavia.leap2.model;

import org.json.JSONException;
import org.json.JSONObject;

//====================================================================================================//
public class SocialItem 
{
//--------------------------------------------------------------------------------------------------// 
    private long requestId;
    private int requestPosition;
    private String title;
    private String url;
    private String description;

    private String iconUrl;
    private String label;
    private String thumbnailUrl;

    private boolean sponsored;
    private String createdDate;
    private long itemId;
    private int type;
    private String userName;
    private long userId;

    /**
     * One stateless factory instance is shared by every caller of getFactory.
     */
    private static ModelFactory<SocialItem> factory = new Factory();

//==================================================================================================// 
    private static class Factory implements ModelFactory<SocialItem> 
    {
        public SocialItem create( JSONObject jsonObject ) throws JSONException 
        {
            return new SocialItem( jsonObject );
        }
        
        /**
         * Parses first and then overwrites the 0 request id with the caller's value; the request
         * position is left at 0.
         */
        public SocialItem create( JSONObject jsonObject, long requestId ) throws JSONException 
        {
            SocialItem tempItem = new SocialItem( jsonObject );
            tempItem.setRequestId( requestId );
            
            return tempItem;
        }
    }
    
//==================================================================================================// 
    public SocialItem( JSONObject jsonObject ) throws JSONException
    {
        // Each read has a catch that writes a fallback, "" for strings, false for the flag and 0
        // for numbers. Because of this a missing key never leaves a null, and no JSONException
        // escapes even though the constructor declares one.
        try {this.setTitle( jsonObject.getString("title") );}
        catch( Exception e ) {this.setTitle("");}

        try {this.setUrl( jsonObject.getString("url") );}
        catch( Exception e ) {this.setUrl("");};
        
        try {this.setDescription( jsonObject.getString("description") );}
        catch( Exception e ) {this.setDescription("");};
    
        try {this.setIconUrl( jsonObject.getString("icon") );}
        catch( Exception e ) {this.setIconUrl("");};
        
        try {this.setLabel( jsonObject.getString("label") );}
        catch( Exception e ) {this.setLabel("");};
        
        try {this.setThumbnailUrl( jsonObject.getString("thumbnail") );}
        catch( Exception e ) {this.setThumbnailUrl("");};
        
        // The key really is "sponsored?"; a value other than a boolean or a "true"/"false" string
        // falls back to false, the same as a missing key.
        try {this.setSponsored( jsonObject.getBoolean("sponsored?") );}
        catch( Exception e ) {this.setSponsored( false );};
        
        try {this.setCreatedDate( jsonObject.getString("created_at") );}
        catch( Exception e ) {this.setCreatedDate("");};

        // getLong takes a number or a numeric string. A missing or unusable id falls back to 0L,
        // so an item id of 0 means either a real zero or no usable id.
        try {this.setItemId( jsonObject.getLong("id") );}
        catch( Exception e ) {this.setItemId(0L);};

        // The type is not read from the JSON: every item built here gets 0, and only a later
        // setType call changes it.
        this.setType(0);

        try {this.setUserName( jsonObject.getString("user_name") );}
        catch( Exception e ) {this.setUserName("");};
        
        // The int 0 widens to long here. As with the item id, a missing or non-numeric user_id and
        // a real 0 look the same afterwards.
        try {this.setUserId( jsonObject.getLong("user_id") );}
        catch( Exception e ) {this.setUserId(0);};
    }
    
//--------------------------------------------------------------------------------------------------// 
    public SocialItem() {

        // Sets every field except requestId and requestPosition, which keep their Java default of
        // 0. These values match the JSON constructor's fallbacks one for one, so a default item
        // equals one parsed from an empty JSON object, e.g. title "", sponsored false, itemId 0,
        // userId 0.
        this.setTitle("");
        this.setUrl("");
        this.setDescription("");
        this.setIconUrl("");
        this.setLabel("");
        this.setThumbnailUrl("");
        this.setSponsored( false );
        this.setCreatedDate("");
        this.setItemId(0L);
        this.setType(0);
        this.setUserName("");
        this.setUserId(0);
    }

//--------------------------------------------------------------------------------------------------// 
    public void setRequestId( long id ) {
        // The only writer of requestId; nothing in either constructor reads or sets it.
        this.requestId = id;
    }

//--------------------------------------------------------------------------------------------------// 
    public long getRequestId() {
        return requestId;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setRequestPosition( int position ) {
        // requestPosition has no JSON key and no factory path, so it stays 0 until this is called.
        this.requestPosition = position;
    }

//--------------------------------------------------------------------------------------------------// 
    public int getRequestPosition() {
        return requestPosition;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getTitle() {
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
    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setThumbnailUrl( String url ) {
        this.thumbnailUrl = url;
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
    public static ModelFactory<SocialItem> getFactory() {
        // Returns the same static instance on every call.
        return factory;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setCreatedDate( String date ) {
        this.createdDate = date;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getCreatedDate() {
        return this.createdDate;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setItemId( Long id ) {
        // Takes a boxed Long that is unboxed into the primitive field. A long argument is
        // autoboxed on the way in, and a null argument throws NullPointerException on unboxing.
        this.itemId = id;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public long getItemId() {
        return this.itemId;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setType( int type ) {
        // This is the only way to give type a value other than the 0 that both constructors set.
        this.type = type;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public int getType() {
        return this.type;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setUserName( String name ) {
        this.userName = name;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getUserName() {
        return this.userName;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setUserId( long id ) {
        this.userId = id;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public long getUserId() {
        return this.userId;
    }
}
