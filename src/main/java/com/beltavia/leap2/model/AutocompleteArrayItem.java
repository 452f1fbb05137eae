/*
 * Turns a JSON object's "word" string and "next" array into a word and a list of strings, tagged
 * with a response ID by the factory's two-argument create. Each key is read in its own try block,
 * so a missing or wrongly typed key leaves only that field null while the other is still read.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteArrayItem {
	private static ModelFactory<AutocompleteArrayItem> factory = new Factory();

	/** Leap word */
	private String word;
	/** Leap nextArray */
	private List<String> nextArray;
	/** The request ID that generated this Leap */
	private long responseId;


	/**
	 * Every read is wrapped in a catch-all, so a bad or absent key never throws out of the
	 * constructor; a null jsonIn leaves both fields null.
	 */
	public AutocompleteArrayItem(JSONObject jsonIn) throws JSONException {
		try {
			setWord( jsonIn.getString("word") );
		} catch (Exception e) {
		}
		try {
			setNextArray( jsonIn.getJSONArray("next"));
		} catch (Exception e) {
		}

	}

	public void setResponseId(long requestIdIn) {
		responseId = requestIdIn;
	}

	public long getResponseId() {
		return responseId;
	}

	/**
	 * Only word is filled with ""; nextArray stays null and responseId 0.
	 */
	public AutocompleteArrayItem() {
		setWord("");
	}

	public String getWord() {
		return word;
	}

	public void setWord(String wordIn) {
		word = wordIn;
	}

	/**
	 * If the conversion throws, nextArray keeps its earlier value, which is null for a freshly
	 * built item.
	 */
	public void setNextArray(JSONArray nextArrayIn) throws JSONException {
		try{
			nextArray = JsonUtil.optStringList(nextArrayIn);
		}catch (Exception e) {
			
		}
		
	}

	public List<String> getNextArray(){
		return nextArray;
	}

	public static ModelFactory<AutocompleteArrayItem> getFactory() {
		return factory;
	}

	private static class Factory implements ModelFactory<AutocompleteArrayItem> {
		public Factory() {}
		
		@Override
		public AutocompleteArrayItem create(JSONObject jsonIn) throws JSONException {
			return new AutocompleteArrayItem(jsonIn);
		}

		/**
		 * Parses first, then stamps responseIdIn on the new item.
		 */
		@Override
		public AutocompleteArrayItem create(JSONObject jsonIn, long responseIdIn) throws JSONException {
			AutocompleteArrayItem tempItem = new AutocompleteArrayItem(jsonIn);
			tempItem.setResponseId(responseIdIn);
			return tempItem;
		}
	}


}
