/*
 * Holds one grouped block of results parsed from JSON: a title, description, image url, type and
 * query, plus a "results" array turned into a typed list. The type string chooses the list:
 * "images" yields ImageItem objects, "local" yields LocalItem objects and anything else yields
 * SearchItem objects. Each list is built by passing the array and that class's factory to
 * JsonUtil.optModelObjectList, and the other two lists stay null. Like the other models, it
 * exposes a shared factory whose second create also sets the request id.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//====================================================================================================//
public class TtjItem
{
	
//--------------------------------------------------------------------------------------------------// 
    private long requestId;
    private String title;
    private String imageUrl;
    private String description;
    private String type;
    private String query;
    private List<SearchItem> searchResults;
    private List<ImageItem> imageResults;
    private List<LocalItem> localResults;
    /**
     * One stateless factory instance is shared by every caller of getFactory.
     */
    private static ModelFactory<TtjItem> factory = new Factory();

//==================================================================================================// 
    private static class Factory implements ModelFactory<TtjItem> 
    {
        public TtjItem create( JSONObject jsonObject ) throws JSONException 
        {
            return new TtjItem( jsonObject );
        }
        
        /**
         * Parses the whole item, including its nested results, before setting the id; requestId is
         * not passed on to the nested items.
         */
        public TtjItem create( JSONObject jsonObject, long requestId ) throws JSONException 
        {
            TtjItem tempItem = new TtjItem( jsonObject );
            tempItem.setRequestId( requestId );

            return tempItem;
        }
    }
    
//==================================================================================================// 
    public TtjItem( JSONObject jsonObject ) throws JSONException
    {
        // Each scalar key sits in its own try block, so a missing one leaves only that field null;
        // a missing type reads as "", as in the empty item, and so as web results.
        try {this.setTitle( jsonObject.getString("title") );}
        catch( Exception e ) {};
        
        try {this.setDescription( jsonObject.getString("description") );}
        catch( Exception e ) {};

        try {this.setImageUrl( jsonObject.getString("image_url") );}
        catch( Exception e ) {};

        try {this.setType( jsonObject.getString("type") );}
        catch( Exception e ) {this.setType( "" );};
        
        try {this.setQuery( jsonObject.getString("query") );}
        catch( Exception e ) {};

        // The comparison is exact and case-sensitive, so "Images" goes to the search branch.
        // getJSONArray is outside any try block, so a missing or non-array "results" throws
        // JSONException out of the constructor and, through the factory, out of create. Only the
        // scalar keys above fail quietly.
        if( type.equals("images") )
        	this.setImageResults( jsonObject.getJSONArray("results") );
        else if( type.equals("local") )
        	this.setLocalResults( jsonObject.getJSONArray("results") );
        else
        	this.setSearchResults( jsonObject.getJSONArray("results") );
    }
    
//--------------------------------------------------------------------------------------------------// 
    public TtjItem() {
       
        // Gives title, description, imageUrl and type empty strings. query and all three result
        // lists stay null, so every list getter returns null on a default item.
        this.setTitle("");
        this.setDescription("");
        this.setImageUrl("");
        this.setType("");
    }

//--------------------------------------------------------------------------------------------------// 
    public void setRequestId( long requestId ) {
        this.requestId = requestId;
    }

//--------------------------------------------------------------------------------------------------// 
    public long getRequestId() {
        return requestId;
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
    public String getImageUrl() {    
        return this.imageUrl;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setImageUrl( String url ) {
        this.imageUrl = url;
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
    public String getType() {
        return this.type;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setType( String type ) {
        this.type = type;
    }
  
//--------------------------------------------------------------------------------------------------// 
    public String getQuery() {
        return this.query;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setQuery( String query ) {
        this.query = query;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public void setSearchResults( JSONArray jsonArrIn ) throws JSONException{
    	// Any exception from the conversion is swallowed, and searchResults keeps its previous
    	// value, which is null on a fresh item. The throws clause is never exercised, since the
    	// whole body sits inside the catch.
    	try {
    		searchResults = JsonUtil.optModelObjectList( jsonArrIn, SearchItem.getFactory() );
    	} 
    	catch( Exception e ) {}
    }

//--------------------------------------------------------------------------------------------------// 
    public void setImageResults( JSONArray jsonArrIn ) throws JSONException {
    	try {
    		// Same pattern as setSearchResults: on any failure imageResults keeps its previous
    		// value, null on a fresh item.
    		imageResults = JsonUtil.optModelObjectList( jsonArrIn, ImageItem.getFactory() );
    	} 
    	catch(Exception e) {}
    }
//--------------------------------------------------------------------------------------------------// 
    public void setLocalResults( JSONArray jsonArrIn ) throws JSONException {
    	try {
    		// Same pattern again: a failed conversion leaves localResults unchanged, null on a
    		// fresh item.
    		localResults = JsonUtil.optModelObjectList( jsonArrIn, LocalItem.getFactory() );
    	} 
    	catch(Exception e) {}
    }
//--------------------------------------------------------------------------------------------------// 
    public List<SearchItem> getSearchResults() {
    	// Null unless setSearchResults stored a list; the JSON constructor calls it only when the
    	// type is neither "images" nor "local".
    	return searchResults;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public List<ImageItem> getImageResults() {
    	// Null unless setImageResults stored a list, which the JSON constructor does only for type
    	// "images".
    	return imageResults;
    }
    
//--------------------------------------------------------------------------------------------------// 
    public List<LocalItem> getLocalResults() {
    	// Null unless setLocalResults stored a list, which the JSON constructor does only for type
    	// "local".
    	return localResults;
    }

    //--------------------------------------------------------------------------------------------------// 
    public static ModelFactory<TtjItem> getFactory() {
    	return factory;
    }
}
