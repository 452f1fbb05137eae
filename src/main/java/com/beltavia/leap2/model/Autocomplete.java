/*
 * Holds one text value read from the "autocomplete" key of a JSON object, plus the ID of the
 * request that produced it. A single shared Factory builds instances through ModelFactory: the
 * two-argument create parses the JSON and then stamps the ID, while the one-argument form leaves
 * the ID at 0.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Autocomplete implements Serializable {
	private static final long serialVersionUID = 502164345243423L;
	/**
	 * JSON key whose value becomes the autocomplete text.
	 */
	private static final String AutocompleteRespons = "autocomplete";

	/**
	 * One factory instance is shared by every caller of getFactory.
	 */
	private static ModelFactory<Autocomplete> factory = new Factory();

	/** Leap word */
	private String autocomplete;
	/** The request ID that generated this Leap */
	private long requestId;

	/**
	 * Only the text is read here; requestId stays 0 until setRequestId is called.
	 */
	public Autocomplete(JSONObject jsonIn) {
		setAutocomplete(JsonUtil.optStringOrNull(jsonIn, AutocompleteRespons));
	}

	public void setRequestId(long requestIdIn) {
		requestId = requestIdIn;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getAutocomplete() {
		return autocomplete;
	}

	public void setAutocomplete(String autocomplete) {
		this.autocomplete = autocomplete;
	}

	public static ModelFactory<Autocomplete> getFactory() {
		return factory;
	}
	
	
	//inner class
	private static class Factory implements ModelFactory<Autocomplete> {
		public Factory() {
		}

		public Autocomplete create(JSONObject jsonIn) {
			return new Autocomplete(jsonIn);
		}

		/**
		 * Builds from JSON first, then sets the ID, so the returned item always carries
		 * requestIdNum.
		 */
		public Autocomplete create(JSONObject jsonIn,long requestIdNum) throws JSONException {

			Autocomplete tempItem = new Autocomplete(jsonIn);
			tempItem.setRequestId(requestIdNum);
			return tempItem;
		}
	}


}
