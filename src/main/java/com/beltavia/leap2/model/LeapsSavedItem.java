/*
 * Describes one saved leap search: its id, query and hashtags, a duration stored as an index into
 * a three-entry hours table, an expiration text, result counts by source, a status, a frequency, a
 * headline and a request id. It is built either with fixed defaults or from a JSON object. A JSON
 * field that is missing or of the wrong type is skipped and leaves that field untouched. The
 * static Factory serves both JSON paths through ModelFactory, and its second method also stores
 * the request id.
 */
package com.beltavia.leap2.model;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LeapsSavedItem implements Serializable {
	
	
	private static final long serialVersionUID = -609726416643535829L;
	private int id;
	private String query;
	private String hashtags;
	private String command;
	private int duration;
	private static final int numberOfDurations = 3;
	/**
	 * Index 0 means 6 hours, 1 means 24 and 2 means 168; the duration field holds this index, not
	 * the hours.
	 */
	private static final int durationInHours[] = {6,24,168};
	private String expiration;
	
	private int numbResultsNews;
	private int numbResultsBuzz;
	private int numbResultsWeb;
	private int numbResultsTotal;

	private String status;
	private int frequency;

	private String headline;
	private long requestId;
	
	
	/**
	 * Unlike the no-argument constructor, fields not read here keep Java defaults: null for
	 * strings and 0 for numbers, so an absent id is 0.
	 */
	public LeapsSavedItem(JSONObject json) throws JSONException {
		// Missing or invalid fields are skipped:
		try {this.setId(json.getInt("id"));
		} catch (Exception err){
		}
		// The JSON query text is split into the query proper and its hashtags.
		try {this.setQueryAndHash(json.getString("query"));
		} catch (Exception err){
		}
		try {this.setExpiration(json.getString("expiration"));
		} catch (Exception err){
		}
		try {this.setNumbResultsTotal(json.getInt("total"));
		} catch (Exception err){
		}
		try {this.setStatus(json.getString("status"));
		} catch (Exception err){
		}
		try {this.setCommand(json.getString("command"));
		} catch (Exception err){
		}
		// The JSON gives hours, which setDurationInHours turns into an index. A value not in the
		// table leaves the index at 0.
		try {this.setDurationInHours(json.getInt("duration"));
		} catch (Exception err){
		}
		try {this.setHeadline(json.getString("headline"));
		} catch (Exception err){
		}

	}


	public LeapsSavedItem() {
		this.setQuery("");
		this.setDuration(0);
		this.setExpiration("");
		// -1 here; the wrapper sets 0 on the items it uses as empty slots.
		this.setId(-1);
		this.setNumbResultsWeb(0);
		this.setNumbResultsNews(0);
		this.setNumbResultsBuzz(0);
		this.setStatus("");
		this.setHashtags("");
		this.setCommand("");
		this.setFrequency(60);
		this.setHeadline("");
	}

	// Maps the stored duration index to hours.
	public int getDurationInHours() {
		// For example, a duration index of 1 returns 24. An index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return durationInHours[getDuration()];
	}
	
	// Stores the duration index matching the given hours; unknown values are ignored.
	public void setDurationInHours(int value) {
		for(int i = 0;i < numberOfDurations;i++){
			if (value == durationInHours[i])
				this.setDuration(i);
		}
	}

	public String getQuery() {
		return query;
	}
	public void setQuery(String value) {
		this.query = value;
	}

	// Splits the hashtags out of the text into hashtags and keeps the rest as the query.
	public void setQueryAndHash (String text) {

		boolean done = false;
		String tempString = text, tag;
		int hashloc;
		int hashend;

		query = "";
		hashtags = "";
		
		do{
			hashloc = tempString.indexOf("#");

			if (hashloc != -1){
				// A tag runs from the '#' to the next space, or to the end of the text.
				hashend = tempString.indexOf(" ",hashloc);

				if (hashend == -1)
					hashend = tempString.length();

				tag = tempString.substring(hashloc, hashend);
				// Each tag is stored with a leading space. For "go #a #b now", hashtags becomes "
				// #a #b" and the query becomes "go   now", since trim only strips the ends.
				hashtags += " " + tag;
				// Every whole-tag occurrence is removed, so a repeated tag is recorded once and a
				// longer tag starting with this one is kept. Each pass removes at least one '#', so
				// the loop always ends.
				tempString = tempString.replaceAll(Pattern.quote(tag) + "(?= |$)", "");

			}
			else
				done = true;
		}while (!done);

		query = tempString.trim();		
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int value) {
		this.duration = value;
	}

	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String value) {
		this.expiration = value;
	}

	public int getId() {
		return id;
	}
	public void setId(int value) {
		this.id = value;
	}

	public int getNumbResultsNews() {
		return numbResultsNews;
	}
	public void setNumbResultsNews(int value) {
		this.numbResultsNews = value;
	}

	public int getNumbResultsBuzz() {
		return numbResultsBuzz;
	}
	public void setNumbResultsBuzz(int value) {
		this.numbResultsBuzz = value;
	}

	public int getNumbResultsWeb() {
		return numbResultsWeb;
	}
	
	public void setNumbResultsTotal(int value) {
		this.numbResultsTotal = value;
	}
	
	public int getNumbResultsTotal() {
		return this.numbResultsTotal;
	}

	public void setNumbResultsWeb(int value) {
		this.numbResultsWeb = value;
	}


	public String getStatus() {
		return status;
	}
	public void setStatus(String value) {
		this.status = value;
	}

	public String getCommand() {
		return command;
	}
	public void setCommand(String value) {
		this.command = value;
	}

	public String getHashtags() {
		return hashtags;
	}
	public void setHashtags(String value) {
		this.hashtags = value;
	}

	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int value) {
		this.frequency = value;
	}

	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String value) {
		this.headline = value;
	}


	public void setRequestId(long value) {
		requestId = value;
	}
	public long getRequestId() {
		return requestId;
	}


	

	/**
	 * A single shared factory instance, returned by getFactory.
	 */
	private static ModelFactory<LeapsSavedItem> factory = new Factory();
	
	public static ModelFactory<LeapsSavedItem> getFactory(){
		return factory;
	}

	private static class Factory implements ModelFactory<LeapsSavedItem>{

		// Use for creating when no request id is used
		@Override
		public LeapsSavedItem create(JSONObject json) throws JSONException {
			return new LeapsSavedItem(json);
		}

		// Use for creating when request id is used
		@Override
		public LeapsSavedItem create(JSONObject json, long id) throws JSONException {
			LeapsSavedItem newItem = new LeapsSavedItem(json);
			newItem.setRequestId(id);
			return newItem;
		}
		
	}



}
