/*
 * Holds one text value read from the "hashtags" key of a JSON object and the ID of the request
 * that produced it. The shared Factory's two-argument create parses and then sets the ID; the
 * one-argument form leaves it at 0.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HashTagSuggest implements Serializable {
	private static final long serialVersionUID = 4703249841743813093L;
	/**
	 * JSON key whose value becomes the hashtag suggestion text.
	 */
	private static final String HashTagSuggestResponse = "hashtags";

	private static ModelFactory<HashTagSuggest> factory = new Factory();

	/** Suggested hashtags */
	private String hashtagsuggest;
	/** The request ID that generated this Leap */
	private long requestId;

	/**
	 * Only the hashtag text is read; requestId is set later through setRequestId.
	 */
	public HashTagSuggest(JSONObject jsonIn) {
		setHashTagSuggest(JsonUtil.optStringOrNull(jsonIn, HashTagSuggestResponse));
	}

	public void setRequestId(long requestIdIn) {
		requestId = requestIdIn;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getHashTagSuggest() {
		return hashtagsuggest;
	}

	public void setHashTagSuggest(String hashtagsuggest) {
		this.hashtagsuggest = hashtagsuggest;
	}

	public static ModelFactory<HashTagSuggest> getFactory() {
		return factory;
	}
	
	
	//inner class
	private static class Factory implements ModelFactory<HashTagSuggest> {
		public Factory() {
		}

		public HashTagSuggest create(JSONObject jsonIn) {
			return new HashTagSuggest(jsonIn);
		}

		/**
		 * Parsing happens before the ID is set, so the item returned always carries requestIdNum.
		 */
		@Override
		public HashTagSuggest create(JSONObject jsonIn, long requestIdNum) throws JSONException {
			HashTagSuggest tempItem = new HashTagSuggest(jsonIn);
			tempItem.setRequestId(requestIdNum);
			return tempItem;
		}
	}


}
