// Stand-in for com.facebook.android.DialogError of the Facebook Android SDK 3.x (deprecated API;
// not served by any registry): the sign-in could not reach the server.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
