// Stand-in for com.facebook.android.Facebook of the Facebook Android SDK 3.x (deprecated API; not
// served by any registry). It works on the shared active com.facebook.Session.
// authorize() opens no browser: it asks the stub server for a token
// (GET https://graph.facebook.com/oauth/access_token?client_id=<appId>&scope=<perms>) and opens,
// caches and activates the session for it.
package com.facebook.android;

import java.io.IOException;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.Session;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public final Session getSession() {
		return Session.getActiveSession();
	}

	public boolean isSessionValid() {
		Session session = getSession();
		return session != null && session.isOpened();
	}

	/** Signs in on a background thread; the listener is called on the main thread. */
	public void authorize(final Activity activity, String[] permissions, final DialogListener listener) {
		final Bundle params = new Bundle();
		params.putString("client_id", appId);
		params.putString("scope", TextUtils.join(",", permissions));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Runnable report;
				try {
					JSONObject json = Util.parseJson(Util.openUrl(Util.GRAPH_BASE_URL + "oauth/access_token",
							"GET", params));
					String token = json.getString("access_token");
					Session.openActiveSessionWithAccessToken(activity, token);
					final Bundle values = new Bundle();
					values.putString("access_token", token);
					report = new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					};
				} catch (final FacebookError e) {
					report = new Runnable() {
						public void run() {
							listener.onFacebookError(e);
						}
					};
				} catch (final Exception e) {
					report = new Runnable() {
						public void run() {
							listener.onError(new DialogError(e.getMessage()));
						}
					};
				}
				handler.post(report);
			}
		}.start();
	}

	/** A Graph API call with the session's access_token; returns the answer's body. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (isSessionValid()) {
			params.putString("access_token", getSession().getAccessToken());
		}
		return Util.openUrl(Util.GRAPH_BASE_URL + graphPath, httpMethod, params);
	}

	/** Revokes the token on the server, then closes the session and clears the active one and the cache. */
	String logout(Context context) throws IOException {
		Session session = getSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);
		}
		String response = request("me/permissions", new Bundle(), "DELETE");
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		return response;
	}
}
