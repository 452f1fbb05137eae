/*
 * Records a search term with the time it was entered, shown through TimeUtils as a time-delta
 * string. Equality and hashing use the term alone, so two items for the same term are equal
 * whatever their timestamps.
 */
package com.beltavia.leap2.model;

import com.beltavia.leap2.util.TimeUtils;

import java.util.Date;

public class HistoryItem {
	private String searchTerm;
	
	private Date timestamp;


	/**
	 * The term is trimmed on the way in; a null stringValue throws NullPointerException.
	 */
	public HistoryItem( String stringValue) {
		searchTerm = stringValue.trim();
		timestamp = new Date();
	}
	
	public HistoryItem( String stringValue, long iTimestamp) {
		searchTerm = stringValue.trim();
		// A timestamp of 0 means "use now": HistoryItem("cats", 0) stamps the current time, while
		// HistoryItem(" cats ", 1000L) stores "cats" at 1000 ms after the epoch.
		if (iTimestamp == 0)
			timestamp = new Date();
		else
		{
			timestamp = new Date();
			timestamp.setTime(iTimestamp);
		}
	}
	
	/**
	 * Replacing the term also resets the timestamp to the current time.
	 */
	public void setSearchTerm( String stringValue ) {
		searchTerm  = stringValue.trim();
		timestamp   = new Date();
	} 

	public String getSearchTerm() { return searchTerm.trim(); }

	public long getNumericTimeStamp() { return timestamp.getTime(); }

	/**
	 * Changes the existing Date in place rather than replacing it.
	 */
	public void setNumericTimeStamp(long numericTimeStamp) { timestamp.setTime(numericTimeStamp); }

	public String getFormattedTimeStamp() { return TimeUtils.getTimeDeltaString(timestamp); }
	
	
	@Override
    public boolean equals(Object inputItem) {

        boolean resultBool = false;
        
		if(inputItem == this) {
            resultBool = true;
        } else if(inputItem == null || inputItem.getClass() != this.getClass()) {
        	resultBool = false;
        } else {
        	HistoryItem compareItem = (HistoryItem) inputItem;
	        // Case-sensitive match on the stored trimmed term; timestamps are ignored.
	        resultBool = (this.searchTerm.equals(compareItem.getSearchTerm()));
        }
		
        return resultBool;
	}

	// Equal items (same term) must hash alike.
	@Override
	public int hashCode() {
		return searchTerm.hashCode();
	}

}
