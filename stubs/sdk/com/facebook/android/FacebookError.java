// Stand-in for com.facebook.android.FacebookError of the Facebook Android SDK 3.x (deprecated API;
// not served by any registry): an error answer of the Graph API.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
