/*
 * Carries one local result from JSON to the views: the JSON constructor reads ten string keys,
 * each in its own try, and the empty constructor makes placeholders. Parsing code gets items
 * through the shared ModelFactory from getFactory, whose two create methods wrap the JSON
 * constructor. Each field is a String or a long, so the whole item serializes with the fixed
 * serialVersionUID.
 */
package com.beltavia.leap2.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//====================================================================================================//
/**
 * One local search result: a place with its address and phone number.
 */
public class LocalItem implements Serializable
{
//--------------------------------------------------------------------------------------------------// 
    private static final long serialVersionUID = 1L;

    /**
     * Which request the item belongs to; only setRequestId sets it, and the two-argument create
     * calls that.
     */
    private long requestId;
    private String title;
    private String url;
    private String description;
    private String iconUrl;
    private String label;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phone;

    /**
     * One stateless factory shared by every caller and handed out through getFactory.
     */
    private static ModelFactory<LocalItem> factory = new Factory();

//==================================================================================================// 
    private static class Factory implements ModelFactory<LocalItem> 
    {
        /**
         * Form for callers that have no request id to attach.
         */
        public LocalItem create( JSONObject jsonObject ) throws JSONException 
        {
            return new LocalItem( jsonObject );
        }
        
        /**
         * The request id is applied after parsing; the one-argument create leaves it at 0.
         */
        public LocalItem create( JSONObject jsonObject, long requestId ) throws JSONException 
        {
            LocalItem tempItem = new LocalItem( jsonObject );
            tempItem.setRequestId( requestId );
            
            return tempItem;
        }
    }
    
//==================================================================================================// 
    public LocalItem( JSONObject jsonObject ) throws JSONException
    {
        // As in SocialItem, every catch writes "", so a missing or mistyped key never leaves a
        // field null; the views use these strings without null checks.
        try {this.setTitle( jsonObject.getString("title") );}
        catch( Exception e ) {this.setTitle("");}

        // A null jsonObject also lands in every catch, through a NullPointerException, and yields
        // an item of empty strings. No catch rethrows, so the declared JSONException never
        // escapes.
        try {this.setUrl( jsonObject.getString("url") );}
        catch( Exception e ) {this.setUrl("");};
        
        try {this.setDescription( jsonObject.getString("description") );}
        catch( Exception e ) {this.setDescription("");};
    
        // The icon link is read from key "icon"; this is the only field whose key differs from its
        // own name.
        try {this.setIconUrl( jsonObject.getString("icon") );}
        catch( Exception e ) {this.setIconUrl("");};
        
        try {this.setLabel( jsonObject.getString("label") );}
        catch( Exception e ) {this.setLabel("");};
        
        try {this.setAddress( jsonObject.getString("address") );}
        catch( Exception e ) {this.setAddress("");};
        
        try {this.setCity( jsonObject.getString("city") );}
        catch( Exception e ) {this.setCity("");};
        
        try {this.setState( jsonObject.getString("state") );}
        catch( Exception e ) {this.setState("");};
        
        try {this.setZip( jsonObject.getString("zip") );}
        catch( Exception e ) {this.setZip("");};
        
        try {this.setPhone( jsonObject.getString("phone") );}
        catch( Exception e ) {this.setPhone("");};
    }
    
//--------------------------------------------------------------------------------------------------// 
    public LocalItem() {

        // Placeholder items are shown before results arrive, so every string starts as "".
        this.setTitle("");
        this.setUrl("");
        this.setDescription("");
        this.setIconUrl("");
        this.setLabel("");
        this.setAddress("");
        this.setCity("");
        this.setState("");
        this.setZip("");
        this.setPhone("");
    }

//--------------------------------------------------------------------------------------------------// 
    public void setRequestId( long id ) {
        // Overwrites any id already set, including one given by the two-argument create.
        this.requestId = id;
    }

//--------------------------------------------------------------------------------------------------// 
    public long getRequestId() {
        return requestId;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getTitle() {
        // Never null unless null was passed to setTitle, since both constructors give every string
        // field a value.
        return this.title;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setTitle( String title ) {
        // Stores the value as given: null or padded text is kept as it is, and the same holds for
        // every setter here.
        this.title = title;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getUrl() {
        // The link under JSON key "url", or "" when the key was absent.
        return this.url;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setUrl( String url ) {
        // Accepts any string; nothing checks that it is a valid link.
        this.url = url;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public String getDescription() {
        // The text under key "description", or "" when absent.
        return this.description;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setDescription( String description ) {
        this.description = description;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setIconUrl( String iconUrl ) {
        this.iconUrl = iconUrl;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getLabel() {
        // The text under key "label"; "" when absent.
        return this.label;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setLabel( String label ) {
        this.label = label;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getAddress() {
        // Street part only; city, state and zip are separate fields.
        return this.address;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setAddress( String address ) {
        this.address = address;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getCity() {
        // The city under key "city"; "" when absent.
        return this.city;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setCity( String city ) {
        this.city = city;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getState() {
        // The state as sent; no length or format is checked.
        return this.state;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setState( String state ) {
        this.state = state;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getZip() {
        // The zip as sent; it is not checked for five digits here.
        return this.zip;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setZip( String zip ) {
        this.zip = zip;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getPhone() {
        // The phone number as sent, without formatting.
        return this.phone;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public void setPhone( String phone ) {
        this.phone = phone;
    }
      
//--------------------------------------------------------------------------------------------------// 
    public static ModelFactory<LocalItem> getFactory() {
        // Always the same instance, created when the class is loaded.
        return factory;
    }
}
