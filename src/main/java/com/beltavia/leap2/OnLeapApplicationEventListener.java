/*
 * A single callback through which ApplicationClass reports each finished update to one listener.
 */
package com.beltavia.leap2;

/**
 * Told by ApplicationClass when the saved living searches have been updated. visual is true when
 * the lists or results were refreshed and false once only the thumbnail images were fetched.
 */
public interface OnLeapApplicationEventListener {

	public void dataUpdated(boolean visual);
	
}
