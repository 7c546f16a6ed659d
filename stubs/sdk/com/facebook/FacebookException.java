// Stand-in for com.facebook.FacebookException of the Facebook Android SDK 3.x (not served by any
// registry). Only what the app and the other stand-in classes use.
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
