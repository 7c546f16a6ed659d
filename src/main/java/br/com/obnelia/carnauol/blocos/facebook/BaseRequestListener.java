/*
 * Each of the four failure callbacks writes one error-level log line under the shared tag, naming
 * the kind of failure, then the exception's message and its stack trace, and returns; the state
 * object passed with the request is ignored.
 */
package br.com.obnelia.carnauol.blocos.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

/**
 * A Facebook request listener that only logs failures; subclasses handle onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	private static final String TAG = "Facebook";

	public void onIOException(IOException e, final Object state) {
		Log.e(TAG, "Network error: " + e.getMessage(), e);
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e(TAG, "Resource not found: " + e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e(TAG, "Invalid URL: " + e.getMessage(), e);
	}

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e(TAG, "Facebook error: " + e.getMessage(), e);
	}
}
