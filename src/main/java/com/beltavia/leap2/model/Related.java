/*
 * Holds the single "related" string that JsonUtil.optStringOrNull returns for a JSON object, plus
 * a request id. The Factory from getFactory wraps the constructor, and its two-argument create
 * also sets the request id.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Related implements Serializable
{

	private static final String RelatedResponse="related";
	
	private static final long serialVersionUID = -3358490078831943601L;
	private static ModelFactory<Related> factory = new Factory();
	private String related;
	/**
	 * Stays 0 unless the two-argument create or setRequestId sets it.
	 */
	private long requestId;
    
    public Related(JSONObject jsonObject) {
     	setRelated(
        		JsonUtil.optStringOrNull(jsonObject, RelatedResponse)
		);
     	
    }

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}
	
	public long getRequestId(){
	     return requestId;
	}
	
	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}
	
	public static ModelFactory<Related> getFactory() {
			return factory;
	}
		
	private static class Factory implements ModelFactory<Related> {
		
		/**
		 * Declares no JSONException, since the constructor throws none.
		 */
		@Override
		public Related create(JSONObject jsonObject) {
			   
				return new Related(jsonObject);
		}
		
		@Override
		public Related create(JSONObject jsonObject, long id) throws JSONException {
			Related tempItem =  new Related(jsonObject);
			tempItem.setRequestId(id);
			   return tempItem;
		}
	}
	
}
