/*
 * Checked exception carrying a message; the icon request code throws it when the server answers
 * HTTP 401.
 */
package com.beltavia.leap2.server.requests;

public class AuthorizationException extends Exception {

	private static final long serialVersionUID = 5048248539467790307L;

	public AuthorizationException(String detailMessage) {
		super(detailMessage);
	}

}
